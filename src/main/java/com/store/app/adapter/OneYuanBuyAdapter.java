/*
 * Binds one-yuan-buy activity entries to list rows, recycling rows through a holder kept in the
 * view tag. Each row shows the title, the award name, an activity-type label, an award image and a
 * status badge. The image URL is looked up through a picture map. The two badge helpers decide
 * which of the red and gray badge views is visible. The list and the map are held by reference
 * from the caller.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.R;
import com.store.app.bean.OneYuanBuyBean;

import java.util.List;
import java.util.Map;

public class OneYuanBuyAdapter extends BaseAdapter {
	/**
	 * Shared image options: the image is cached in memory, the default picture shows while loading
	 * and on failure, the image is scaled to fit the view exactly, and decoding uses RGB_565,
	 * which takes two bytes per pixel instead of four.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.showImageOnLoading(R.drawable.default_picture_s)
	.showImageOnFail(R.drawable.default_picture_s)
	.showStubImage(R.drawable.default_picture_s)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	class OneYuanBuyViewHolder {
		private ImageView image;
		private TextView title;
		private TextView time;
		private TextView activityType;
		private ImageView redImage,grayImage;
	}


	private Context context;
	/**
	 * Maps the award picture id from each bean to its image URL; it may be null, in which case no
	 * lookup is made.
	 */
	private Map<String, String> awardPicMap;
	private List<OneYuanBuyBean> oneYuanBuyList;

	public OneYuanBuyAdapter(List<OneYuanBuyBean> data, Map<String, String> awardPicMap, Context context) {
		oneYuanBuyList = data;
		this.awardPicMap=awardPicMap;
		this.context = context;
	}

	@Override
	public int getCount() {
		return oneYuanBuyList.size();
	}

	@Override
	public Object getItem(int position) {
		return oneYuanBuyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OneYuanBuyViewHolder oneYuanBuyViewHolder;
		if(convertView == null){
			oneYuanBuyViewHolder = new OneYuanBuyViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_oneyuanbuy, null);
			oneYuanBuyViewHolder.image = (ImageView) convertView.findViewById(R.id.oyb_item_img);
			oneYuanBuyViewHolder.title = (TextView) convertView.findViewById(R.id.oyb_item_title);
			oneYuanBuyViewHolder.time = (TextView) convertView.findViewById(R.id.oyb_item_time);
			oneYuanBuyViewHolder.activityType= (TextView) convertView.findViewById(R.id.tv_activity_type);
			oneYuanBuyViewHolder.redImage= (ImageView) convertView.findViewById(R.id.oyb_item_img_red);
			oneYuanBuyViewHolder.grayImage=(ImageView) convertView.findViewById(R.id.oyb_item_img_gray);
			convertView.setTag(oneYuanBuyViewHolder);
		} else{
			oneYuanBuyViewHolder = (OneYuanBuyViewHolder) convertView.getTag();
		}
		String title = oneYuanBuyList.get(position).getTitle();
		// The time view is filled with the award name, not with a time value.
		String time = oneYuanBuyList.get(position).getAward_name();
		oneYuanBuyViewHolder.time.setText(time);

		String activity_type = oneYuanBuyList.get(position).getActivity_type();

		// activity_type must be non-null because equals is called on it; DSK, YYY and GGL each get
		// their own label, and any other value falls back to the DSK label.
		if(activity_type.equals("DSK")){
			oneYuanBuyViewHolder.activityType.setText("定时开");
		}else if(activity_type.equals("YYY")){
			oneYuanBuyViewHolder.activityType.setText("摇一摇");
		}else if(activity_type.equals("GGL")){
			oneYuanBuyViewHolder.activityType.setText("刮刮乐");
		}else{
			oneYuanBuyViewHolder.activityType.setText("定时开");
		}
		
		oneYuanBuyViewHolder.title.setText(title);
		// url stays null when the map is absent or has no entry for the bean's award_pic_path1 id;
		// it is passed to the image loader either way.
		String url = null;
		if(awardPicMap != null){
			String id = oneYuanBuyList.get(position).getAward_pic_path1();
			url = awardPicMap.get(id);
		}

		ImageLoader.getInstance().displayImage(url, oneYuanBuyViewHolder.image,
				displayOptions); 

		// status must be non-null; processing alone gets the red badge, the five other known
		// statuses each get a gray badge, and an unmatched status touches neither badge view.
		String status = oneYuanBuyList.get(position).getStatus();

		if(status.equals("processing")){// 进行中processing 
			showRedBadge(oneYuanBuyViewHolder,R.drawable.oyb_tiem_jxz);
		}else if(status.equals("cancel")){//  已撤消cancel
			showGrayBadge(oneYuanBuyViewHolder,R.drawable.oyb_tiem_cancel);
		}else if(status.equals("exchanged")){ // 	已领奖exchanged
			showGrayBadge(oneYuanBuyViewHolder,R.drawable.oyb_tiem_ylq);
		}else if(status.equals("announced")){ // 	已开奖announced
			showGrayBadge(oneYuanBuyViewHolder,R.drawable.oyb_tiem_yjx);
		}else if(status.equals("unreached")){ // 	未达成unreached
			showGrayBadge(oneYuanBuyViewHolder,R.drawable.oyb_tiem_wdc);
		}else if(status.equals("finished")){ // 	已完成
			if(TextUtils.isEmpty(oneYuanBuyList.get(position).getLuck_code())){
				showGrayBadge(oneYuanBuyViewHolder,R.drawable.oyb_tiem_yjs);
			}else{
				showGrayBadge(oneYuanBuyViewHolder,R.drawable.oyb_tiem_yjs);
			}
		}
		return convertView;
	}
	/**
	 * Sets the given drawable as the red badge's background, shows the red badge and hides the
	 * gray one, so exactly one badge is visible after the call.
	 */
	private void showRedBadge(OneYuanBuyViewHolder oneYuanBuyViewHolder,int source){
		oneYuanBuyViewHolder.redImage.setVisibility(View.VISIBLE);
		oneYuanBuyViewHolder.redImage.setBackgroundResource(source);
		oneYuanBuyViewHolder.grayImage.setVisibility(View.GONE);
	}
	/**
	 * Mirror of showRedBadge: hides the red badge and shows the gray one with the given drawable
	 * as background.
	 */
	private void showGrayBadge(OneYuanBuyViewHolder oneYuanBuyViewHolder,int source){
		oneYuanBuyViewHolder.redImage.setVisibility(View.GONE);
		oneYuanBuyViewHolder.grayImage.setVisibility(View.VISIBLE);
		oneYuanBuyViewHolder.grayImage.setBackgroundResource(source);
	}
}
