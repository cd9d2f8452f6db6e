/*
 * Builds the order-confirmation list, one row per store group. Each row shows the supplier name, a
 * goods count, a horizontal RecyclerView of goods thumbnails and a remark field. Typed remarks are
 * kept in a SparseArray keyed by row position, because row views are recycled and an edit text
 * alone would carry its text to other rows. Each row's watcher writes into that array using the
 * position currently stored in its holder. getView updates that position before restoring the
 * saved text.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.ShoppingInfo;

import java.util.List;

public class ConfirmPaymentAdapter extends BaseAdapter {
	private Context context;
	private List<ShoppingInfo> shoppingList;

	private LinearLayoutManager layoutManager;
	private DefaultItemAnimator itemAnimator;

	private SpacingItemDecoration spacingDecoration;

	/**
	 * Remark text per row position; entries outlive the recycled views and are read back each time
	 * a row is bound.
	 */
	private SparseArray<String> remarks = new SparseArray<String>();

	public ConfirmPaymentAdapter(Context context, List<ShoppingInfo> shoppingList) {
		this.context = context;
		this.shoppingList = shoppingList;

		layoutManager = new LinearLayoutManager(this.context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		itemAnimator = new DefaultItemAnimator();

		spacingDecoration = new SpacingItemDecoration(8);

	}

	@Override
	public int getCount() {
		return this.shoppingList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PaymentViewHolder holder;
		if (convertView == null) {
			holder = new PaymentViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_confirmpayment, null);
			holder.storeNameText = (TextView) convertView.findViewById(R.id.item_confir_storename);
			holder.goodsCountText = (TextView) convertView.findViewById(R.id.item_confir_goodnum);
			holder.goodsRecyclerView = (RecyclerView) convertView.findViewById(R.id.item_confir_recyclerview);

			// A LayoutManager can belong to only one RecyclerView at a time, so each inflated row
			// builds its own horizontal one.
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

			holder.goodsRecyclerView.setLayoutManager(layoutManager);
			holder.goodsRecyclerView.setItemAnimator(this.itemAnimator);

			// Added only when the row is inflated, so rebinding a recycled row does not stack
			// repeated decorations.
			holder.goodsRecyclerView.addItemDecoration(this.spacingDecoration);

			holder.remarkEdit = (EditText) convertView.findViewById(R.id.item_confir_remark);
			// The watcher captures the holder rather than a position, so after recycling it writes
			// to whichever position the row currently shows.
			final PaymentViewHolder watchedHolder = holder;
			holder.remarkEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					remarks.put(watchedHolder.position, s.toString());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (PaymentViewHolder) convertView.getTag();
		}
		// Must precede setText, because setText fires afterTextChanged, which saves the restored
		// text under holder.position. In the reverse order, this row's remark would be stored
		// under the position the view showed before.
		holder.position = position;
		// A position with no saved remark yields null, which the EditText shows as empty text.
		holder.remarkEdit.setText(remarks.get(position));

		ShoppingInfo shopping = shoppingList.get(position);
		//商品列表
		ConfirmGoodsAdapter adapter = new ConfirmGoodsAdapter(shopping.getBookedBeanList(), context);

		holder.goodsRecyclerView.setAdapter(adapter);

		holder.storeNameText.setText(shopping.getSupplierName());

		// Builds a label such as "共3件" for a group with three goods.
		holder.goodsCountText.setText("共" + shopping.getBookedBeanList().size() + "件");

		return convertView;
	}

	public static class PaymentViewHolder {

		public View rootView;
		public TextView storeNameText;
		public TextView goodsCountText;
		public RecyclerView goodsRecyclerView;
		public EditText remarkEdit;
		/**
		 * Position currently bound to this holder; read by the remark watcher.
		 */
		public int position;


	}

	public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spacing;

		public SpacingItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		/**
		 * Leaves outRect untouched, so the decoration adds no space between goods.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// 不添加额外的间距
		}
	}

}
