/*
 * Binds a list of GuideShoppingAgreeBean entries to list rows, showing each entry's nick name,
 * mobile and address. The constructor keeps the caller's list as given, so row count and content
 * follow whatever the caller puts in it after notifying the adapter. A tap on a row's delete text
 * is passed to OnAgreeListener with that row's bean, and the caller decides what follows.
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
import com.store.app.bean.GuideShoppingAgreeBean;

import java.util.List;

/**
 * 已同意
 */
public class AgreeAdapter extends BaseAdapter {

    /**
     * Not copied here; getCount and getView read it on every call.
     */
    private List<GuideShoppingAgreeBean> agreements;
    private Context context;
    private OnAgreeListener listener;

    public AgreeAdapter(List<GuideShoppingAgreeBean> agreements, Context context, OnAgreeListener listener) {
        this.agreements = agreements;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return agreements.size();
    }

    @Override
    public Object getItem(int i) {
        return agreements.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final GuideShoppingAgreeBean bean = agreements.get(i);
        AgreeViewHolder holder;
        // Only a freshly inflated row looks up its child views; recycled rows reuse the holder
        // stored in the tag, which is why every text below is set again on each call.
        if (view == null) {
            holder = new AgreeViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_agree, null);
            holder.nameText = view.findViewById(R.id.tv_name);
            holder.phoneText = view.findViewById(R.id.tv_phone);
            holder.locationText = view.findViewById(R.id.tv_location);
            holder.deleteText = view.findViewById(R.id.tv_delete);
            view.setTag(holder);
        } else {
            holder = (AgreeViewHolder) view.getTag();
        }

        // A null or empty nick name falls back to a fixed placeholder label.
        if (TextUtils.isEmpty(bean.getNick_name())) {
            holder.nameText.setText("匿名");
        } else {
            holder.nameText.setText(bean.getNick_name());
        }
        holder.phoneText.setText(bean.getMobile());
        holder.locationText.setText(bean.getAddress());
        // A new listener is set on every bind so a recycled row reports the bean it now shows, not
        // an earlier one; the listener must be non-null by the time of a tap.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAgreeClick(bean);
            }
        });

        return view;
    }

    public class AgreeViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public TextView locationText;
        public TextView deleteText;
    }

    /**
     * Implemented by the hosting screen to act on the delete tap for one entry.
     */
    public interface OnAgreeListener {
        void onAgreeClick(GuideShoppingAgreeBean bean);
    }

}
