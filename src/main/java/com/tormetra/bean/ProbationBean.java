/*
 * Data holder for one probation item: id, name, title and cover image.
 */
package com.tormetra.bean;

public class ProbationBean {
    public String id;
    public String name;
    public String title;
    public String cover; //图片
}
