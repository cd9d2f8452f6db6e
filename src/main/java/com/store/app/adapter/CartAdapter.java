/*
 * Shows the cashier's list of chosen goods, each row giving the goods name (or a default label
 * when the name is empty), the formatted price and the count. Every row is inflated fresh from
 * addmerchandise_list, so nothing carries over between rows. The delete, increase and reduce
 * buttons edit the static CashierActivity.goodsListBeanList at the row's position and then send
 * message 2 to CashierActivity.handler.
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
import com.store.app.activity.CashierActivity;
import com.store.app.bean.GoodsListBean;
import com.store.app.utils.NumberUtils;

import java.util.List;

public class CartAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Labels are read from this list while the buttons change CashierActivity.goodsListBeanList by
	 * the same index, so the two must hold the same rows in the same order for a button to act on
	 * the row it sits in.
	 */
	private List<GoodsListBean> cartItems;
	
	public CartAdapter(Context context, List<GoodsListBean> cartItems) {
		this.context = context;
		this.cartItems = cartItems;
	}
	
	@Override
	public int getCount() {
		return cartItems.size();
	}

	@Override
	public Object getItem(int position) {
		return cartItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and the layout is inflated with a null parent, so each call
		// builds a new row.
		View view = LayoutInflater.from(this.context).inflate(R.layout.addmerchandise_list, null);
		TextView quantityText = (TextView) view.findViewById(R.id.quantity);
		TextView nameText = (TextView) view.findViewById(R.id.show_name);
		TextView amountText = (TextView) view.findViewById(R.id.show_amount);
		
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks that the index is still in range and the slot is non-null before
				// removing; a tap on a row whose index is now past the end of the list does
				// nothing instead of throwing.
				if(CashierActivity.goodsListBeanList.size() > 0 && CashierActivity.goodsListBeanList.size() > position){
					if(CashierActivity.goodsListBeanList.get(position) != null){
						CashierActivity.goodsListBeanList.remove(position);
						CashierActivity.handler.sendEmptyMessage(2);
					}
				} 
			}
		});
		view.findViewById(R.id.increase).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no upper bound: each tap adds one and sends message 2.
				int count = CashierActivity.goodsListBeanList.get(position).getCount();
				CashierActivity.goodsListBeanList.get(position).setCount(count + 1);
				
				CashierActivity.handler.sendEmptyMessage(2);
			}
		});
		view.findViewById(R.id.reduce).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int count = CashierActivity.goodsListBeanList.get(position).getCount();
				// The count stops at zero; a tap at zero changes nothing and sends no message, so
				// an entry can stay in the list with count 0.
				if(count > 0){
					CashierActivity.goodsListBeanList.get(position).setCount(count - 1);
					CashierActivity.handler.sendEmptyMessage(2);
				}
			}
		});
		
		if(!TextUtils.isEmpty(cartItems.get(position).getGoodsName())) {
			nameText.setText(cartItems.get(position).getGoodsName());
		} else {
			nameText.setText("商品");
		}
		
		amountText.setText(NumberUtils.formatDecimal(cartItems.get(position).getPrice()));
		quantityText.setText(cartItems.get(position).getCount() + "");
		
		return view;
	}

}
