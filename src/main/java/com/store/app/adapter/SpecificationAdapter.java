/*
 * Lists specification choices as cells of gridview_item_guige, each showing desc1 of a
 * SpecificationsBean. One position is highlighted with red text on guige_select, and the rest use
 * gray text on guige_default. Every call inflates a new cell, and the selection is read only
 * inside getView, so a new selection shows once the grid is redrawn.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.SpecificationsBean;

import java.util.List;

public class SpecificationAdapter extends BaseAdapter{
	private Context context;
	private List<SpecificationsBean> specs;
	/**
	 * Starts at 0 as the int default, so the first item is highlighted before any selection is
	 * set.
	 */
	private int selectedPosition;
	
	public SpecificationAdapter(Context context, List<SpecificationsBean> specs) {
		this.context = context;
		this.specs = specs;
	}

	@Override
	public int getCount() {
		return specs.size();
	}

	@Override
	public Object getItem(int position) {
		return specs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.gridview_item_guige, null);
        
        TextView txName = (TextView) view.findViewById(R.id.tv_content);
        txName.setText(specs.get(position).getDesc1());
        // Both branches set the text color and the background, so a cell's look depends only on
        // whether it is the selected one.
        if(selectedPosition == position){
        	txName.setTextColor(Color.RED);
        	txName.setBackgroundResource(R.drawable.guige_select);
        }else{
        	txName.setTextColor(Color.parseColor("#666666"));
        	txName.setBackgroundResource(R.drawable.guige_default);
        }
        return view;
	}
	
    /**
     * Stores the index without redrawing; an index outside the list leaves no cell highlighted.
     */
    public void setSelectedPosition(int selectedPosition) {
 
     this.selectedPosition = selectedPosition;
 
    }
 
    public int getSelectedPosition() {
     return selectedPosition;

    }
}
