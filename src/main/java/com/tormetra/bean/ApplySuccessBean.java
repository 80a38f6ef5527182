/*
 * Data holder for a list of ApplyProductListBean records. Each record pairs a product with
 * delivery details (consignee, mobile, address) and exchange and report status codes with display
 * names.
 */
package com.tormetra.bean;

import java.util.ArrayList;

public class ApplySuccessBean {
    public String APIVersion;
    public String TimeStamp;
    public String result_code;
    public int rowsPerPage;
    public int pageCount;
    public int pageIndex;
    public int rowCount;
    public ArrayList<ApplyProductListBean> productListBean ;
	/**
	 * Static nested, so records can be built without an enclosing ApplySuccessBean; every field,
	 * counts and prices included, is a string.
	 */
	public static class ApplyProductListBean{
	    public String id;
	    public String consignee;
	    public String mobile;
	    public String address;
	    public String product_name;
	    public String cover;
	    public String price;
	    public String totalCount;
	    public String exchangeCount;
	    public String product_id;
	    public String exchange_status; // 2为待发放、3为已发放、4为积分返还、1为积分被冻结
	    public String exchange_status_name;
	    public String report_status;
	    public String report_status_name;
	    public String exchangeTime;
	}
}
