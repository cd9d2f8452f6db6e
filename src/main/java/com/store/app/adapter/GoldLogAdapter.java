/*
 * Lists gold log entries in rows of tokenrecordlist, reusing recycled rows through
 * GoldLogViewHolder. Each row shows a signed whole-number amount, plus the tracked date and the
 * detail text exactly as GoldLogBean gives them.
 */
package com.store.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.GoldLogBean;

import java.util.List;

public class GoldLogAdapter extends BaseAdapter {

    private Context context;
    private List<GoldLogBean> logs;

    public GoldLogAdapter(Context context, List<GoldLogBean> logs) {
	this.context = context;
	this.logs = logs;
    }

    @Override
    public int getCount() {
	return logs.size();
    }

    @Override
    public Object getItem(int position) {
	return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	GoldLogViewHolder viewHolder = null;

	if (convertView == null) {
	    viewHolder = new GoldLogViewHolder();
	    convertView = LayoutInflater.from(this.context).inflate(R.layout.tokenrecordlist, null);
	    viewHolder.amountText = (TextView) convertView.findViewById(R.id.amount);
	    viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
	    viewHolder.detailText = (TextView) convertView.findViewById(R.id.detail);
	    convertView.setTag(viewHolder);
	} else {
	    viewHolder = (GoldLogViewHolder) convertView.getTag();
	}

	// 获取数据
	GoldLogBean log = logs.get(position);
	
	String amount = log.getAmount();
	if(!TextUtils.isEmpty(amount)) {
	    // Drops the fractional part by splitting on a literal dot, which the regex needs escaped:
	    // -12.50 gives -12 and 8.00 gives 8.
	    String i = amount.split("\\.")[0];
	    String s = "";
	    // Values without a minus sign get a plus, so 8.00 shows +8 and 0.5 shows +0; negative
	    // values keep their own sign.
	    if(i.contains("-")) {
		s = "";
	    } else {
		s = "+";
	    }
	    viewHolder.amountText.setText(s + i);
	} else {
	    viewHolder.amountText.setText("");
	}
	
	String time = log.getTracked_date();
	// Time and detail are set only when non-empty; otherwise the view keeps whatever text it
	// already had.
	if(!TextUtils.isEmpty(time)) {
	    viewHolder.timeText.setText(time);
	}
	
	String detail = log.getDetail();
	if(!TextUtils.isEmpty(detail)) {
	    viewHolder.detailText.setText(detail);
	}

	return convertView;
    }

    public class GoldLogViewHolder {
	public TextView amountText;
	public TextView timeText;
	public TextView detailText;
    }

}
