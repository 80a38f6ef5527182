/*
 * Lists products from ApplySuccessBean. Each row has a cover sized to the screen, a name, a price,
 * the total count, the applicant count and a marker that is always shown. Every row's report
 * button shares one click listener, which reads the row position from the button's tag. When
 * report_status is "1" the listener shows a message; otherwise it opens FillInApplyReportActivity
 * with the product_id. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.tormetra.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.BaseActivity;
import com.tormetra.FillInApplyReportActivity;
import com.tormetra.R;
import com.tormetra.bean.ApplySuccessBean;
import com.tormetra.newcache.BitmapManager;
import com.tormetra.tools.Constant;

import java.util.ArrayList;

public class ApplySuccessAdapter extends BaseAdapter {
    /**
     * The cover spans the screen minus 22dp and keeps a 284:117 ratio. For example, 1080px at
     * density 3 gives 1080 - 66 = 1014, and 1014 * 117 / 284 ≈ 417.7, cut to 417.
     */
    private float  fengmianWidth;
    private float  fengmianHeight;
    private ArrayList<ApplySuccessBean.ApplyProductListBean> productListBean;
    private BaseActivity mActivity;
    /**
     * Holds only the holder of the row bound last; getView reassigns it on every call.
     */
    private ViewHolder viewHolder;

    public ApplySuccessAdapter(BaseActivity mActivity, ArrayList<ApplySuccessBean.ApplyProductListBean> productListBean) {
        this.mActivity = mActivity;
        this.productListBean = productListBean;
        fengmianWidth=mActivity.windowsWidth-22*Constant.density;
        fengmianHeight=(fengmianWidth*117/284);
    }

    @Override
    public int getCount() {
        return productListBean.size();
    }

    @Override
    public Object getItem(int position) {

        // No item object or id is exposed; the listener works from the position tag alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Widgets are looked up, sized and given the shared listener only when a row is newly
        // inflated; a recycled row brings them in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mActivity.getLayoutInflater().inflate(R.layout.applysuccess_adapter, null);
            viewHolder.freeapply_iv = (ImageView) convertView.findViewById(R.id.freeapply_iv);
            viewHolder.freeapply_iv.getLayoutParams().height=(int)fengmianHeight;
            viewHolder.freeapply_iv.getLayoutParams().width=(int)fengmianWidth;
            viewHolder.freeapply_tv_name = (TextView) convertView.findViewById(R.id.freeapply_tv_name);
            viewHolder.freeapply_tv_num = (TextView) convertView.findViewById(R.id.freeapply_tv_num);
            viewHolder.freeapply_tv_pice = (TextView) convertView.findViewById(R.id.freeapply_tv_pice);
            viewHolder.freeapply_tv_applynum = (TextView) convertView.findViewById(R.id.freeapply_tv_applynum);
            viewHolder.applysuccess_quan = (TextView) convertView.findViewById(R.id.applysuccess_quan);
            viewHolder.freeapply_rlyt_apply_btn = (TextView) convertView.findViewById(R.id.freeapply_rlyt_apply_btn);

            viewHolder.freeapply_rlyt_apply_btn.setOnClickListener(listener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag is set on every bind because a recycled button may have shown another position,
        // and the listener reads its position from here.
        viewHolder.freeapply_rlyt_apply_btn.setTag(position);
        BitmapManager.getInstance(mActivity).display(viewHolder.freeapply_iv, productListBean.get(position).cover,null);

        viewHolder.freeapply_tv_name.setText(productListBean.get(position).product_name);

        viewHolder.freeapply_tv_pice.setText("￥ " + productListBean.get(position).price);
        viewHolder.freeapply_tv_num.setText("共 " + productListBean.get(position).totalCount + " 份");
        viewHolder.freeapply_tv_applynum.setText("已有 " + productListBean.get(position).exchangeCount + " 人申请");
        // Shown for every row; nothing in this adapter hides it again.
        viewHolder.applysuccess_quan.setVisibility(View.VISIBLE);
        return convertView;
    }

    private View.OnClickListener listener=new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Only the report button is handled, and it is the only view given this listener.
            switch (v.getId()) {
                case R.id.freeapply_rlyt_apply_btn: {
                    int position = (Integer) v.getTag();
                	// A report_status of "1" shows a message that a trial report was already
                	// filled in, and nothing opens.
                	if("1".equals(productListBean.get(position).report_status)){
                		Toast.makeText(mActivity, "您已填写过试用报告", Toast.LENGTH_LONG).show();
                		return;
                	}
                    Intent intent = new Intent(mActivity, FillInApplyReportActivity.class);
                    intent.putExtra("id", productListBean.get(position).product_id);
                    mActivity.startActivity(intent);
                    break;
                }
            }
        }
    };

    class ViewHolder {
        TextView freeapply_tv_applynum;
        TextView freeapply_rlyt_apply_btn;
        TextView freeapply_tv_name;
        TextView freeapply_tv_num;
        TextView freeapply_tv_pice;
        ImageView freeapply_iv;
        public TextView applysuccess_quan;
    }
}
