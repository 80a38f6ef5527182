/*
 * Data holder for one page of ApplyReportBean items with four int counters.
 */
package com.tormetra.bean;

import java.util.ArrayList;

public class ApplyReportBeanObj {
	public int rowsPerPage;
	public int pageCount;
	public int pageIndex;
	public int rowCount;
	public ArrayList<ApplyReportBean> applyReportList;
}
