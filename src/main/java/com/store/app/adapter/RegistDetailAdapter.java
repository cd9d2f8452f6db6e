/*
 * Lists registration records as rows of creation date and member mobile number, reusing row views
 * through a holder stored in each row's tag. The list passed to the constructor is read directly,
 * and positions serve as item ids.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.RegistDetailBean;

import java.util.List;

public class RegistDetailAdapter extends BaseAdapter {

    private List<RegistDetailBean> details;
    private Context context;

    public RegistDetailAdapter(List<RegistDetailBean> details, Context context) {
        this.details = details;
        this.context = context;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        //定义一个viewHolder
        RegistDetailViewHolder holderViewHolder;
        // Inflating only when convertView is null means the view lookups run once per row view.
        if (convertView == null) {

            holderViewHolder = new RegistDetailViewHolder();

            //将我们的item布局资源文件转换成view对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_regist_deail, null);

            //加载完convertView之后就不用在这初始化了
            holderViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.tv_time);
            holderViewHolder.accountTextView = (TextView) convertView.findViewById(R.id.tv_acount);

            //给view设置一个自定义标签内容，加载savedViewHolder到标签内容中，所以，也就在标签包含了上面初始化数据
            convertView.setTag(holderViewHolder);
        } else {
            //convertView有数据，取出内部标签保含的VIewHolder,不用每次都findViewById（）
            holderViewHolder = (RegistDetailViewHolder) convertView.getTag();
        }

        //更新view视图
        holderViewHolder.timeTextView.setText(details.get(i).getCreated_date());
        holderViewHolder.accountTextView.setText(details.get(i).getMember_mobile());

        return convertView;
    }

    /**
     * Caches the two text views of one inflated row.
     */
    class RegistDetailViewHolder {
        private TextView timeTextView;
        private TextView accountTextView;
    }
}
