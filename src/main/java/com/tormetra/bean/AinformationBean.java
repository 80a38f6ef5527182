/*
 * Serializable data holder for an information feed page: lists of Top, Channel and Feed items plus
 * four int counters, with each Channel carrying its own Sub list.
 */
package com.tormetra.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AinformationBean  implements Serializable{
	public ArrayList<Top> topList ;
	public ArrayList<Channel> channelList;
	public ArrayList<Feed> feedLsit ;
	public int rowsPerPage;
	public int pageCount;
	public int pageIndex;
	public int rowCount;
	
	/**
	 * These are inner, non-static classes: each Top, Channel, Sub or Feed needs an enclosing
	 * AinformationBean and serializes it along with itself.
	 */
	public class Top  implements Serializable{
		public String feed_id; // 文章(活动)ID
		public String feed_type; // 100:文章(活动),200:科室
		public String title;
		public String time;
		public String cover;
		public String content; //摘要
	}
	
	public class Channel  implements Serializable{
		public String id ;
		public String name ;
		public String Action ;
		public ArrayList<Sub> subList ;
	}

	public class Sub  implements Serializable{
		public String sid;
		public String name;
	}
	
	public  class Feed implements Serializable{
		public String feed_id; // 文章(活动)ID
		public String feed_type;
		public String title;
		public String time;
		public String content;
		public String cover;
	}
}
