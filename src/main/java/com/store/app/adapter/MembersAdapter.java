/*
 * Turns a list of member records into rows showing mobile number, nickname, cash balance and gold.
 * Row views are reused through a holder kept in each view's tag. The rows are filled straight from
 * the bean's public fields.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.MembersDTBean;

import java.util.ArrayList;
import java.util.List;

public class MembersAdapter extends BaseAdapter {

    /**
     * The empty list is replaced by the constructor's argument, and the adapter reads that list
     * directly, so changes to it show after notifyDataSetChanged.
     */
    private List<MembersDTBean> members = new ArrayList<>();

    private Context context;


    public MembersAdapter(List<MembersDTBean> members, Context context) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        //定义一个viewHolder
        MembersViewHolder holder;
        if (convertView == null) {
            holder = new MembersViewHolder();

            //将我们的item布局资源文件转换成view对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_member_dta, null);

            //加载完convertView之后就不用在这初始化了
            holder.mobileTextView = (TextView) convertView.findViewById(R.id.tv_acount);
            holder.nickNameTextView = (TextView) convertView.findViewById(R.id.tv_nick_name);
            holder.goldTextView = (TextView) convertView.findViewById(R.id.tv_gold);
            holder.numTextView = (TextView) convertView.findViewById(R.id.tv_num);

            //给view设置一个自定义标签内容，加载savedViewHolder到标签内容中，所以，也就在标签包含了上面初始化数据
            convertView.setTag(holder);
        } else {
            //convertView有数据，取出内部标签保含的VIewHolder,不用每次都findViewById（）
            holder = (MembersViewHolder) convertView.getTag();
        }
        //更新view视图

        holder.mobileTextView.setText(members.get(i).mobile);
        holder.nickNameTextView.setText(members.get(i).nick_name);
        holder.numTextView.setText(members.get(i).cash_balance);
        holder.goldTextView.setText(members.get(i).gold);
        return convertView;
    }

    /**
     * Caches the four text views of one inflated row.
     */
    class MembersViewHolder {
        private TextView mobileTextView;
        private TextView nickNameTextView;
        private TextView numTextView;
        private TextView goldTextView;


    }
}
