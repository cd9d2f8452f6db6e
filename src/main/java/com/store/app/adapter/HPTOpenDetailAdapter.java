/*
 * Shows HPTOpenDetailPeopleBean.ListBean entries, one row per person's order, with phone, name,
 * order number, creation date, loaded code, a status label and an address. The status text comes
 * from the static toStatusLabel, which is public and so can be used without an adapter instance.
 * Recycled rows reuse a holder kept in the view tag, and every field is rewritten on each bind.
 */
package com.store.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.HPTOpenDetailPeopleBean;

import java.util.List;

public class HPTOpenDetailAdapter extends BaseAdapter {
    private Context context;
    private List<HPTOpenDetailPeopleBean.ListBean> peopleList;

    public HPTOpenDetailAdapter(Context context, List<HPTOpenDetailPeopleBean.ListBean> peopleList) {
        this.context = context;
        this.peopleList = peopleList;
    }

    @Override
    public int getCount() {
        return peopleList.size();
    }

    @Override
    public Object getItem(int position) {
        return peopleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeopleViewHolder holder;
        // Views are looked up only when a row is inflated.
        if (convertView == null) {
            holder = new PeopleViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hpt_open_detail, null);
            holder.phoneText = convertView.findViewById(R.id.txt_phone);
            holder.nameText = convertView.findViewById(R.id.txt_name);
            holder.statusText = convertView.findViewById(R.id.txt_statue);
            holder.orderNumberText = convertView.findViewById(R.id.txt_order_number);
            holder.createTimeText = convertView.findViewById(R.id.txt_create_time);
            holder.codeText = convertView.findViewById(R.id.txt_code);
            holder.addressText = convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (PeopleViewHolder) convertView.getTag();
        }

        HPTOpenDetailPeopleBean.ListBean bean = peopleList.get(position);

        holder.phoneText.setText(bean.getContact_tel());
        holder.nameText.setText(bean.getContact_person());
        holder.orderNumberText.setText(bean.getOrder_no());
        holder.createTimeText.setText(bean.getOrder_date());
        holder.codeText.setText(bean.getLoaded_code());

        //状态
        holder.statusText.setText(toStatusLabel(bean.getStatus()));

        // A null or empty address shows a fixed fallback label instead of blank text.
        if (TextUtils.isEmpty(bean.getAddress())) {
            holder.addressText.setText("未知");
        } else {
            holder.addressText.setText(bean.getAddress());
        }

        return convertView;
    }

    /**
     * Maps a status string to a label by exact, case-sensitive match against five known values;
     * null or any other value, such as "arrived", returns an empty string, which leaves the status
     * view blank. Putting the constant first in equals keeps a null status from throwing.
     */
    public static String toStatusLabel(String status) {
        String text = "";
        if ("paid".equals(status)) {
            text = "已支付";
        } else if ("received".equals(status)) {
            text = "已收货";
        } else if ("cancelled".equals(status)) {
            text = "已取消";
        } else if ("refunded".equals(status)) {
            text = "已返款";
        } else if ("delivered".equals(status)) {
            text = "已发货";
        }
        return text;
    }

    /**
     * Caches the seven TextViews of one row.
     */
    class PeopleViewHolder {
        TextView phoneText;
        TextView nameText;
        TextView statusText;
        TextView orderNumberText;
        TextView createTimeText;
        TextView codeText;
        TextView addressText;
    }


}
