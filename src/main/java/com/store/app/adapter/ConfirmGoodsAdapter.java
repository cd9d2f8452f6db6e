/*
 * Feeds a RecyclerView with goods thumbnails, one cell per goods bean. The RecyclerView calls
 * onCreateViewHolder to inflate a cell and capture its image view. It then calls onBindViewHolder
 * for each position, which loads that bean's picture URL into the cell through the shared
 * Universal Image Loader instance.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.bean.WypGoodsBean;

import java.util.List;

public class ConfirmGoodsAdapter extends RecyclerView.Adapter<ConfirmGoodsAdapter.GoodsViewHolder> {

	private List<WypGoodsBean> goods;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Shared by all cells: images are cached in memory, and a default picture shows while loading
	 * or after a failure. Bitmaps are decoded as RGB_565, two bytes per pixel, scaled exactly to
	 * the target size.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.default_picture_s)
			.showImageOnFail(R.drawable.default_picture_s)
			.showStubImage(R.drawable.default_picture_s)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ConfirmGoodsAdapter(List<WypGoodsBean> goods, Context context) {
		this.goods = goods;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public ConfirmGoodsAdapter.GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent without attaching lets the layout's own layout parameters apply while
		// the RecyclerView handles attachment itself.
		View view = inflater.inflate(R.layout.item_confim_recycler, parent, false);
		ConfirmGoodsAdapter.GoodsViewHolder holder = new ConfirmGoodsAdapter.GoodsViewHolder(view);

		holder.imageView = (ImageView) view.findViewById(R.id.item_conffim_recycler_img);
		return holder;
	}

	@Override
	public void onBindViewHolder(ConfirmGoodsAdapter.GoodsViewHolder holder, int position) {
		WypGoodsBean bean = goods.get(position);
		// Each bind replaces the image, so a reused cell shows the default picture until this
		// position's URL has loaded.
		ImageLoader.getInstance().displayImage(bean.getPic_show_url(), holder.imageView, imageOptions);

	}

	@Override
	public int getItemCount() {
		// A null list counts as zero items, so the RecyclerView shows nothing instead of throwing.
		return goods == null ? 0 : goods.size();
	}

	public static class GoodsViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		TextView labelText;

		public GoodsViewHolder(View itemView) {
			super(itemView);
		}

	}
}
