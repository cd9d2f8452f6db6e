/*
 * Shows newly submitted GuideShoppingNewBean entries with name, mobile and address, and passes
 * agree, refuse and delete actions to NewSubmitListener. The bean's status picks which action area
 * is visible: "applied" shows the agree/refuse area, "approved" shows the delete area, and any
 * other status hides both. Each bind attaches fresh click listeners that carry the bean at the
 * current position, and the listener decides what each action does. Row views are recycled through
 * a holder in the view tag.
 */
package com.store.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.GuideShoppingNewBean;

import java.util.List;

/**
 * 最新提交
 */
public class NewSubmitAdapter extends BaseAdapter {

    private List<GuideShoppingNewBean> newSubmitList;
    private Context context;
    /**
     * Receives the row's bean for each action; it must be non-null by the time a button is tapped.
     */
    private NewSubmitListener listener;

    public NewSubmitAdapter(List<GuideShoppingNewBean> newSubmitList, Context context, NewSubmitListener listener) {
        this.newSubmitList = newSubmitList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return newSubmitList.size();
    }

    @Override
    public Object getItem(int i) {
        return newSubmitList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final GuideShoppingNewBean bean = newSubmitList.get(i);
        NewSubmitViewHolder holder;
        // Lookups happen only for inflated rows, and they include the two containers that status
        // toggles.
        if (view == null) {
            holder = new NewSubmitViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_new_submit, null);
            holder.nameText = view.findViewById(R.id.tv_name);
            holder.phoneText = view.findViewById(R.id.tv_phone);
            holder.locationText = view.findViewById(R.id.tv_location);
            holder.agreeButton = view.findViewById(R.id.tv_argee);
            holder.refuseButton = view.findViewById(R.id.tv_refuse);
            holder.deleteButton = view.findViewById(R.id.tv_delete);

            holder.appliedLayout = view.findViewById(R.id.ll_applied);
            holder.deleteLayout = view.findViewById(R.id.ll_delete);

            view.setTag(holder);
        } else {
            holder = (NewSubmitViewHolder) view.getTag();
        }

        // A null or empty nick name shows a fixed placeholder.
        if (TextUtils.isEmpty(bean.getNick_name())) {
            holder.nameText.setText("匿名");
        } else {
            holder.nameText.setText(bean.getNick_name());
        }
        holder.phoneText.setText(bean.getMobile());
        holder.locationText.setText(bean.getAddress());

        // Listeners are replaced on every bind, and the final bean captured here is the one at
        // this position.
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAgree(bean);
            }
        });
        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRefuse(bean);
            }
        });

        // getStatus() is called on directly, so each bean needs a non-null status. Both containers
        // are set in every branch because a recycled row may arrive with either one visible; a row
        // that last showed an "approved" item and is rebound to any other status would otherwise
        // keep its delete area.
        if (bean.getStatus().equals("applied")) {
            holder.appliedLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);
        } else if (bean.getStatus().equals("approved")) {
            holder.appliedLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.VISIBLE);
        }else{
            holder.appliedLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.GONE);
        }

        // The delete listener is attached whatever the status; it only comes into play while the
        // delete area is shown.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(bean);
            }
        });

        return view;
    }

    public class NewSubmitViewHolder {
        public TextView nameText;
        public TextView phoneText;
        public TextView locationText;
        public TextView agreeButton;
        public TextView refuseButton;
        public TextView deleteButton;

        public LinearLayout appliedLayout;
        public LinearLayout deleteLayout;
    }

    /**
     * Implemented by the host to handle the three row actions for a given bean.
     */
    public interface NewSubmitListener {
        void onAgree(GuideShoppingNewBean bean);

        void onRefuse(GuideShoppingNewBean bean);

        void onDelete(GuideShoppingNewBean bean);
    }

}
