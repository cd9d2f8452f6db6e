/*
 * Lists GroupBean entries as rows built from item_group and writes each group's name into its row.
 * Rows handed back for reuse keep their holder in the view tag, so view lookups happen only when a
 * row is inflated.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.easeui.widget.CircleImageView;
import com.store.app.R;
import com.store.app.bean.GroupBean;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private Context context;
    private List<GroupBean> groups;

    /**
     * The list is kept as given; getCount and getView read it live.
     */
    public GroupAdapter(Context context, List<GroupBean> groups) {
        this.context = context;
        this.groups = groups;
    }
    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not group identifiers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Inflate and cache child views only when no recycled row is supplied.
        if (convertView == null) {
            holder=new GroupViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_group,null);
            holder.nameText= (TextView) convertView.findViewById(R.id.name);
            holder.avatarView= (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.timeText= (TextView) convertView.findViewById(R.id.tv_time);

            convertView.setTag(holder);
        } else {
            holder= (GroupViewHolder) convertView.getTag();
        }
        // The name is set on every bind because a recycled row still shows the previous group's
        // name.
        holder.nameText.setText(groups.get(position).getName());
        return convertView;
    }


    class GroupViewHolder{
        TextView nameText;
        CircleImageView avatarView;
        TextView timeText;
    }

}
