/*
 * Shows TaskLogBean entries as a vertical timeline, with each row an item_view layout holding a
 * time, a title, a dot and a connecting line. Recycled rows are reused through a LogViewHolder
 * kept in the view tag. The first row gets the open dot and every other row the closed one, and
 * the last row hides its line so the timeline stops there.
 */
package com.store.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.TaskLogBean;

import java.util.List;

public class LogAdapter extends BaseAdapter {
    private Context context;
    private List<TaskLogBean> logList;

    public LogAdapter(Context context, List<TaskLogBean> logList) {
        this.context = context;
        this.logList = logList;
    }

    @Override
    public int getCount() {
        return logList.size();
    }

    @Override
    public Object getItem(int position) {
        return logList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.v("zyl", "getView:" + position);
        LogViewHolder holder = null;
        // Inflate and cache the child views only when there is no recycled row; otherwise reuse
        // the holder stored in the tag.
        if (convertView == null) {
            holder = new LogViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.show_time);
            holder.titleView = (TextView) convertView.findViewById(R.id.show_title);
            holder.dotView = (TextView) convertView.findViewById(R.id.image);
            holder.lineView = convertView.findViewById(R.id.line_normal);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content);
            convertView.setTag(holder);
        } else {
            holder = (LogViewHolder) convertView.getTag();
        }
        // Both branches set the dot because a recycled row may have been position 0 before and
        // would otherwise keep its open dot.
        if (position == 0) {
            holder.dotView.setBackgroundResource(R.drawable.pic_point_open);
        } else {
            holder.dotView.setBackgroundResource(R.drawable.pic_point_close);
        }
        holder.timeView.setText(logList.get(position).getTime());
        holder.titleView.setText(logList.get(position).getTitle());
        // Only the last position hides the line, and VISIBLE is set in the else branch so a
        // recycled former last row gets its line back. With a single entry, row 0 gets both the
        // open dot and no line.
        if (position == logList.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        int timeHeight = holder.timeView.getLayoutParams().height;
        int titleHeight = holder.titleView.getLayoutParams().height;

        Log.v("zyl", "得到的总高度：" + holder.contentLayout.getLayoutParams().height);

        return convertView;
    }

    /**
     * Holds one item_view row's child views. It is attached as the tag and read back when the row
     * is recycled.
     */
    private class LogViewHolder {
        LinearLayout contentLayout;
        TextView timeView;
        TextView titleView;
        TextView dotView;
        View lineView;
    }
}
