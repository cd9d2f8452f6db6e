/*
 * Shows CouponDeatailBean records as rows with a date, a detail text and an amount, reusing
 * recycled row views through a holder kept in the view tag. The adapter only reads the caller's
 * list, so changes to it appear once the adapter is notified.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.CouponDeatailBean;

import java.util.List;

public class CouponDetailAdapter extends BaseAdapter {

    private List<CouponDeatailBean> couponList;
    private Context context;

    public CouponDetailAdapter(List<CouponDeatailBean> couponList, Context context) {
        this.couponList = couponList;
        this.context = context;
    }
    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is used as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponDetailViewHolder holder;
        // Child views are looked up once per inflated row; later binds fetch them from the tag.
        if (convertView == null) {
            holder=new CouponDetailViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_coupon_deail,null);
            holder.timeText= (TextView) convertView.findViewById(R.id.tv_time);
            holder.amountText= (TextView) convertView.findViewById(R.id.tv_acount);
            holder.numText= (TextView) convertView.findViewById(R.id.tv_num);

            convertView.setTag(holder);
        } else {
            holder= (CouponDetailViewHolder) convertView.getTag();
        }
        holder.timeText.setText(couponList.get(position).getTransaction_date());
        // The holder field amountText receives the detail text and numText receives the amount;
        // the ids tv_acount and tv_num decide where each one appears.
        holder.amountText.setText(couponList.get(position).getDetail());
        holder.numText.setText(couponList.get(position).getAmount());
        return convertView;
    }

    /**
     * Holds the three TextViews of one row so findViewById runs only when a row is inflated.
     */
    class CouponDetailViewHolder{
        private TextView timeText;
        private TextView amountText;
        private TextView numText;
    }

}
