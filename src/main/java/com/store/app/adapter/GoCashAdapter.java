/*
 * Shows a fixed array of text labels, one per row of item_coupongocash, and highlights at most one
 * of them. setSelectedPosition only stores the index, and getView compares each row with it. The
 * selected row gets the scalefun_2 background with white text, and every other row gets the
 * coupongocash background with main_color_blue text. The list has to be redrawn after the
 * selection changes for the new highlight to appear.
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

public class GoCashAdapter extends BaseAdapter{
	
	private String[] labels;//文字标签
	/**
	 * -1 matches no row, so nothing is highlighted until a selection is set; an index past the end
	 * likewise highlights nothing.
	 */
	private int selectedPosition = -1;// 选中的位置
    
    private Context context;//运行上下文
    
    public GoCashAdapter(Context context, String[] labels)
    {
        this.context = context;
        this.labels = labels;
    }
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
    
	@Override
    public int getCount(){
        return labels.length;
    }

    @Override
    public Object getItem(int position){
        return getLabel(position);
    }
 
    public String getLabel(int position)
    {
        return labels[position];
    }
 
    @Override
    public long getItemId(int position){
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	GoCashViewHolder viewHolder = null;	//声明一个
    	if(convertView == null) {
    		viewHolder = new GoCashViewHolder();	//new一个
    		convertView = LayoutInflater.from(context).inflate(R.layout.item_coupongocash, null);
    		viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_coupon);
    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (GoCashViewHolder) convertView.getTag();
    	}
    	
    	viewHolder.textView.setText(labels[position]);
    	
    	// Both branches set the background and the text color, so a recycled row never keeps the
    	// highlight of the row it showed before.
    	if(selectedPosition==position) {
    		viewHolder.textView.setBackgroundResource(R.drawable.scalefun_2);
    		viewHolder.textView.setTextColor(context.getResources().getColor(R.color.white));
    	} else {
    		viewHolder.textView.setBackgroundResource(R.drawable.coupongocash);
    		viewHolder.textView.setTextColor(context.getResources().getColor(R.color.main_color_blue));
    	}
    	return convertView;
    }
    
    class GoCashViewHolder{
    	private TextView textView;
    	private ImageView imageView;
    }

}
