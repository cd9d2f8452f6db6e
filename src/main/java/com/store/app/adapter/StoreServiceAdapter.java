/*
 * Supplies a RecyclerView with store-service icons, one cell per image URL in the list.
 * onCreateViewHolder inflates a cell, caches its image and label views, and hides the label, so
 * cells show only the picture. onBindViewHolder then loads the URL for the position through the
 * shared image loader.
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

import java.util.List;

public class StoreServiceAdapter extends RecyclerView.Adapter<StoreServiceAdapter.StoreServiceViewHolder> {


	/**
	 * Shared by all cells: images are cached in memory, and a default picture shows while loading
	 * or after a failure. Bitmaps are decoded as RGB_565 at the exact target size.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showImageOnLoading(R.drawable.default_picture_s)
			.showImageOnFail(R.drawable.default_picture_s)
			.showStubImage(R.drawable.default_picture_s)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();


	private Context context;
	private LayoutInflater inflater;

	private List<String> items;

	public StoreServiceAdapter(List<String> items, Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public StoreServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent without attaching keeps the layout's own layout parameters and leaves
		// attachment to the RecyclerView.
		View view = inflater.inflate(R.layout.item_stores_service, parent, false);
		StoreServiceViewHolder holder = new StoreServiceViewHolder(view);
		holder.iconImage = (ImageView) view.findViewById(R.id.stores_service_img);
		holder.labelText = (TextView) view.findViewById(R.id.stores_service_tv);
		// Hidden once at creation; binding never touches the label, so it stays hidden in recycled
		// cells too.
		holder.labelText.setVisibility(View.GONE);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		return holder;
	}

	@Override
	public void onBindViewHolder(StoreServiceViewHolder holder, int position) {

		String url = items.get(position);
		// Each bind replaces the icon, so a reused cell shows the default picture until this
		// position's URL has loaded.
		ImageLoader.getInstance().displayImage(url, holder.iconImage, imageOptions);
	}

	@Override
	public int getItemCount() {
		// The count follows the list size at each call, so items added by the caller appear once
		// the adapter is notified.
		return items.size();
	}

	public static class StoreServiceViewHolder extends RecyclerView.ViewHolder {
		ImageView iconImage;
		TextView labelText;

		public StoreServiceViewHolder(View itemView) {
			super(itemView);
		}


	}

}
