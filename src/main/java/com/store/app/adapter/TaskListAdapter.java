/*
 * Renders TaskListBean entries as item_task rows, reusing recycled rows through a TaskViewHolder
 * kept in the view tag. Each row shows the task name, the description, the reward amount with its
 * unit, the deadline and an optional processing number. Every text and visibility is set on each
 * bind, so a recycled row never carries over data from its earlier position.
 */
package com.store.app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.TaskListBean;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    private List<TaskListBean> taskList;
    private LinearLayoutManager layoutManager;
    private Context context;

    public TaskListAdapter(Context context, List<TaskListBean> taskList) {
        this.context = context;
        this.taskList = taskList;
        this.layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    @Override
    public int getCount() {
        return taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder = null;
        // Inflate and look up the child views only for a new row, then keep the holder in the tag
        // so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new TaskViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_task_title);
            holder.descView = (TextView) convertView.findViewById(R.id.item_task_txt);
            holder.moneyView = (TextView) convertView.findViewById(R.id.item_task_money);
            holder.moneyTypeView = (TextView) convertView.findViewById(R.id.item_task_money_tpe);
            holder.dateView = (TextView) convertView.findViewById(R.id.item_task_date);
            holder.noLayout = (RelativeLayout) convertView.findViewById(R.id.item_task_title_no);
            holder.noTextView = (TextView) convertView.findViewById(R.id.item_task_title_no_tv2);
            convertView.setTag(holder);
        } else {
            holder = (TaskViewHolder) convertView.getTag();
        }
        holder.titleView.setText(taskList.get(position).getTask_name());
        holder.descView.setText(taskList.get(position).getDesc1());
        // Only the payment key "gold" labels the amount 金币; any other key, including null, shows
        // 元. The amount text itself is set identically in both branches.
        if ("gold".equals(taskList.get(position).getPayment_way_key())) {
            holder.moneyView.setText(taskList.get(position).getAmount());
            holder.moneyTypeView.setText("金币");
        } else {
            holder.moneyView.setText(taskList.get(position).getAmount());
            holder.moneyTypeView.setText("元");
        }
        // The label and the colon are joined first, so the expiry text follows directly, as in
        // 截止时间:<date> with no space.
        holder.dateView.setText("截止时间" + ":" + taskList.get(position).getExpried_date());
        String id = taskList.get(position).getProcessing_id();
        // A null or empty processing id hides the whole number block. A non-empty one shows the
        // block and its text, and because both branches set visibility, recycled rows never keep a
        // stale state.
        if (TextUtils.isEmpty(id)) {
            holder.noLayout.setVisibility(View.GONE);
        } else {
            holder.noLayout.setVisibility(View.VISIBLE);
            holder.noTextView.setText(id);
        }
        return convertView;
    }

    /**
     * Public fields hold one item_task row's child views. The holder lives in the row's tag
     * between binds.
     */
    public class TaskViewHolder {
        public TextView titleView;
        public TextView descView;
        public TextView moneyView;
        public TextView dateView;
        public TextView moneyTypeView;
        public RelativeLayout noLayout;
        public TextView noTextView;
    }
}
