/*
 * Lists GuideShoppingAgreeBean search results with name, mobile and address, and passes taps on
 * each row's action text to OnInviteListener with that row's bean. The item_search_memeber
 * layout's tv_delete view serves as the invite button, and its label is overwritten on every bind.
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

/*
* 搜索会员
* */
public class SearchMemberAdapter extends BaseAdapter {

    private List<GuideShoppingAgreeBean> memberList;
    private Context context;
    /**
     * Receives the tapped row's bean; it must be non-null when a tap happens.
     */
    private OnInviteListener listener;

    public SearchMemberAdapter(List<GuideShoppingAgreeBean> memberList, Context context, OnInviteListener listener) {
        this.memberList = memberList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public Object getItem(int i) {
        return memberList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position is the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final GuideShoppingAgreeBean bean = memberList.get(i);
        InviteViewHolder holder;
        // Inflate and cache lookups only when there is no row to recycle.
        if (view == null) {
            holder = new InviteViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_search_memeber, null);
            holder.nameText = view.findViewById(R.id.tv_name);
            holder.phoneText = view.findViewById(R.id.tv_phone);
            holder.locationText = view.findViewById(R.id.tv_location);
            // The invite action is bound to the view with id tv_delete.
            holder.inviteButton = view.findViewById(R.id.tv_delete);
            view.setTag(holder);
        } else {
            holder = (InviteViewHolder) view.getTag();
        }
        // The label is set on every bind and replaces whatever text the layout gives this view.
        holder.inviteButton.setText("邀请");
        // A null or empty nick name gives a fixed placeholder.
        if (TextUtils.isEmpty(bean.getNick_name())) {
            holder.nameText.setText("匿名");
        } else {
            holder.nameText.setText(bean.getNick_name());
        }
        holder.phoneText.setText(bean.getMobile());
        holder.locationText.setText(bean.getAddress());
        // Setting the listener on each bind keeps it tied to the bean now shown.
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onInvite(bean);
            }
        });

        return view;
    }

    public class InviteViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public TextView locationText;
        public TextView inviteButton;
    }

    /**
     * Lets the hosting screen decide what inviting a member does.
     */
    public interface OnInviteListener {
        void onInvite(GuideShoppingAgreeBean bean);
    }

}
