/*
 * Shows HistoryBean entries as two-line rows, the event description and its tracked date, using
 * the item_history layout. It reads the caller's list directly, so additions appear once the
 * adapter is notified.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.HistoryBean;

import java.util.List;

public class HistoryAdapter2 extends BaseAdapter {

    private List<HistoryBean> historyList;
    private Context context;

    public HistoryAdapter2(List<HistoryBean> historyList, Context context) {
        this.historyList = historyList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int i) {
        return historyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position is the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HistoryBean bean = historyList.get(i);
        HistoryViewHolder holder;
        // Only inflation does lookups; the holder in the tag serves recycled rows.
        if (view == null) {
            holder = new HistoryViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_history, null);
            holder.descText = view.findViewById(R.id.tv_desc);
            holder.dateText = view.findViewById(R.id.tv_date);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) view.getTag();
        }

        // Both texts are set on every bind so a recycled row never keeps an earlier entry's text.
        holder.descText.setText(bean.getEvent_desc());
        holder.dateText.setText(bean.getTracked_date());

        return view;
    }

    public class HistoryViewHolder {
        public TextView descText;
        public TextView dateText;
    }

}
