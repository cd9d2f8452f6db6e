/*
 * Shows exactly five rows from item_sendstamps, each with a check image drawn from the matching
 * entry of the checks list. A tap on the image does not change the list itself. It posts a
 * SendStampsBean on EventBus with the row position and the opposite of its current state, and a
 * subscriber has to update the list and refresh.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.SendStampsBean;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SendStampsAdapter extends BaseAdapter {

    private Context context;


    /**
     * Must hold at least five non-null entries, because getView reads checks.get(position) for
     * positions 0–4 and unboxes the result.
     */
    private List<Boolean> checks;


    /**
     * Only replaces the reference; rows redraw after notifyDataSetChanged.
     */
    public void setChecks(List<Boolean> checks){
        this.checks = checks;
    }


    public SendStampsAdapter(Context context,List<Boolean> checks) {
        this.context = context;
        this.checks = checks;
    }


    @Override
    public int getCount() {
        // The row count is fixed at five, whatever the size of checks.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A field rather than a local, reassigned at the start of every getView call and used only
     * within it.
     */
    SendStampsHolder holder = null;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new SendStampsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sendstamps, null);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.item_sendstamp_check);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_sendstamp_title);
            holder.dateText = (TextView) convertView.findViewById(R.id.item_sendstamp_date);
            convertView.setTag(holder);
        } else {
            holder = (SendStampsHolder) convertView.getTag();
        }

        // The background is chosen on each call, so recycled rows show their current state.
        if(checks.get(position)){
            holder.checkImage.setBackgroundResource(R.drawable.sendstamps_check);
        }else{
            holder.checkImage.setBackgroundResource(R.drawable.sendstamps_nocheck);
        }

        holder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checks is read when the tap happens, so a list set through setChecks since the
                // row was drawn is honoured. For example, checks[2] == true posts (2, false).
                if(checks.get(position)){
                    EventBus.getDefault().post(new SendStampsBean(position,false));
                }else{
                    EventBus.getDefault().post(new SendStampsBean(position,true));
                }
            }
        });

        return convertView;
    }




    /**
     * Child views of one stamp row, cached as the row view's tag.
     */
    class SendStampsHolder {
        private ImageView checkImage;//选择
        private TextView titleText;//标题
        private TextView dateText;
    }

}
