/*
 * Data holder for a page of collected feeds: four int counters and FeedListBean entries with
 * title, cover, content, tags and two time strings.
 */
package com.tormetra.bean;

import java.util.ArrayList;

public class MyCollecttBean {
    public int rowsPerPage;
    public int pageCount;
    public int pageIndex;
    public int rowCount;
    public ArrayList<FeedListBean> feedListBean;
    public static class FeedListBean {
        public String feed_id;
        public String title;
        public String cover;
        public String content;
        public String tags;
        public String time;
        public String add_time;
    }
}
