/*
 * Shows a member's trade records as rows of date, contact, type and amount, reusing row views
 * through a holder stored in each row's tag. Each value is appended to "" before display, so it
 * shows as its string form whatever its type, and null appears as "null". The list given to the
 * constructor is read directly, and positions serve as item ids.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.MemberTradRecordBean;

import java.util.List;

public class TradeRecordAdapter extends BaseAdapter {

    private List<MemberTradRecordBean> records;
    private Context context;

    public TradeRecordAdapter(List<MemberTradRecordBean> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        //定义一个viewHolder
        TradeRecordViewHolder holderViewHolder;
        if (convertView == null) {

            holderViewHolder = new TradeRecordViewHolder();

            //将我们的item布局资源文件转换成view对象
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trade_record, null);

            //加载完convertView之后就不用在这初始化了
            holderViewHolder.timeTextView = (TextView) convertView.findViewById(R.id.item_time);
            holderViewHolder.accountTextView = (TextView) convertView.findViewById(R.id.item_acount);
            holderViewHolder.typeTextView = (TextView) convertView.findViewById(R.id.item_type);
            holderViewHolder.moneyTextView = (TextView) convertView.findViewById(R.id.item_money);

            //给view设置一个自定义标签内容，加载savedViewHolder到标签内容中，所以，也就在标签包含了上面初始化数据
            convertView.setTag(holderViewHolder);
        } else {
            //convertView有数据，取出内部标签保含的VIewHolder,不用每次都findViewById（）
            holderViewHolder = (TradeRecordViewHolder) convertView.getTag();
        }

        //更新view视图
        holderViewHolder.timeTextView.setText(records.get(i).getDate()+"");
        holderViewHolder.accountTextView.setText(records.get(i).getContact()+"");
        holderViewHolder.typeTextView.setText(records.get(i).getType()+"");
        holderViewHolder.moneyTextView.setText(records.get(i).getAmount()+"");

        return convertView;
    }

    /**
     * Caches the four text views of one inflated row, found once when the row is created.
     */
    class TradeRecordViewHolder {
        private TextView timeTextView;
        private TextView accountTextView;
        private TextView typeTextView;
        private TextView moneyTextView;
    }
}
