/*
 * Renders HPTDetailsBean orders as rows with contact person, phone, order number, creation date,
 * quantity, an optional message and a status label. Fixed prefixes are put before the number,
 * date, quantity and message values. The bean's raw status string is mapped to a display label
 * inside getView, and anything unmatched, null included, gets a fallback unknown label. Row views
 * are recycled through a holder kept in the view tag.
 */
package com.store.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.HPTDetailsBean;

import java.util.List;

public class HPTDetailsAdapter extends BaseAdapter {

    private List<HPTDetailsBean> detailList;
    private Context context;

    public HPTDetailsAdapter(List<HPTDetailsBean> detailList, Context context) {
        this.detailList = detailList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return detailList.size();
    }

    @Override
    public Object getItem(int i) {
        return detailList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position stands in as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HPTDetailsBean bean = detailList.get(i);
        HPTDetailViewHolder holder;
        // Child lookups run only for a newly inflated row; recycled rows reuse the cached holder.
        if (view == null) {
            holder = new HPTDetailViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_order_hpt_details, null);
            holder.contactPersonText = view.findViewById(R.id.order_title);
            holder.contactTelText = view.findViewById(R.id.order_title2);
            holder.orderIdText = view.findViewById(R.id.order_id);
            holder.dateText = view.findViewById(R.id.order_date);
            holder.countText = view.findViewById(R.id.order_count);
            holder.messageText = view.findViewById(R.id.order_message);
            holder.stateText = view.findViewById(R.id.order_state);
            view.setTag(holder);
        } else {
            holder = (HPTDetailViewHolder) view.getTag();
        }

        holder.contactPersonText.setText(bean.getContact_person());
        holder.contactTelText.setText(bean.getContact_tel());
        // String concatenation turns a null order number into the text "null" after the prefix,
        // and the same holds for date and quantity.
        holder.orderIdText.setText("订单编号: " + bean.getOrder_no());
        //创建时间
        holder.dateText.setText("创建时间: " + bean.getOrder_date());
        //商品数量
        holder.countText.setText("商品数量: " + bean.getQty());
        // The message view is hidden for a null or empty message and has to be made visible again
        // otherwise, because a recycled row may arrive with it hidden from a previous item.
        if (TextUtils.isEmpty(bean.getDesc2())) {
            holder.messageText.setVisibility(View.GONE);
        } else {
            //留言
            holder.messageText.setVisibility(View.VISIBLE);
            holder.messageText.setText("订单留言: " + bean.getDesc2());
        }
        // Each match is written as constant.equals(tag), so a null status does not throw and keeps
        // the fallback label; for example "arrived" gets its own label, while "refunded" is not
        // listed here and shows the fallback.
        String tag = bean.getStatus();
        String text = "未知";
        if ("paid".equals(tag)) {
            text = "已支付";
        } else if ("delivered".equals(tag)) {
            text = "已发货";
        } else if ("received".equals(tag)) {
            text = "已收货";
        } else if ("cancelled".equals(tag)) {
            text = "订单取消";
        }else if ("arrived".equals(tag)) {
            text = "已到货";
        }
        holder.stateText.setText(text);
        Log.v("dev","order_titleorder_titleorder_titleorder_title:"+bean.getContact_person());
        return view;
    }

    /**
     * Holds the seven TextViews of one order row.
     */
    class HPTDetailViewHolder {
        //主收件人
        private TextView contactPersonText;
        //联系电话
        private TextView contactTelText;
        //订单编号
        private TextView orderIdText;
        //创建时间
        private TextView dateText;
        //商品数量
        private TextView countText;
        //订单留言
        private TextView messageText;
        //订单状态
        private TextView stateText;
    }
}
