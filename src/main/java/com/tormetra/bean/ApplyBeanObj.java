/*
 * Data holder for one page of ApplyBean items with four int counters.
 */
package com.tormetra.bean;

import java.util.ArrayList;

public class ApplyBeanObj {
	public int rowsPerPage;
	public int pageCount;
	public int pageIndex;
	public int rowCount;
	public ArrayList<ApplyBean> ApplyBeanList;
}
