/*
 * Binds featured store goods to rows of feature_production_item, reusing recycled rows through
 * FeatureGoodsViewHolder. Each row gets an image whose URL is looked up in imageUrls by the good's
 * image_info key, the item name and a yen-prefixed market price. It also gets a specification line
 * and, only for a nonzero rebate, a rebate label. The add button's image and text are made visible
 * on every bind.
 */
package com.store.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.R;
import com.store.app.bean.StorePreviewFeatureGoodBean;

import java.util.List;
import java.util.Map;

public class FeatureGoodsAdapter extends BaseAdapter {

	private List<StorePreviewFeatureGoodBean.ListBean> goods;
	private Context context;
	private boolean checked = false;
	/**
	 * Maps a good's image_info value to the URL to load; a missing key yields null, which the
	 * loader treats as an empty address and shows default_picture_s.
	 */
	private Map<String, String> imageUrls;

	public FeatureGoodsAdapter(
			List<StorePreviewFeatureGoodBean.ListBean> goods, Context context, Map<String, String> imageUrls) {
		this.goods = goods;
		this.context = context;
		this.imageUrls = imageUrls;
	}

	@Override
	public int getCount() {
		// A null goods list counts as empty, so the list shows no rows instead of throwing.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FeatureGoodsViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new FeatureGoodsViewHolder();

			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.feature_production_item, null);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_feature);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.tv_price);
			viewHolder.detailText = (TextView) convertView
					.findViewById(R.id.tv_detail);
			viewHolder.addBtnImage = (ImageView) convertView.findViewById(R.id.addBtnCard);
			viewHolder.addBtnText = (TextView) convertView.findViewById(R.id.addBtnCard_tv);
			viewHolder.returnText = (TextView) convertView.findViewById(R.id.iv_feature_return);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FeatureGoodsViewHolder) convertView.getTag();
		}
		
		// Forced visible on every bind, whatever the good, so neither view stays hidden on a
		// recycled row.
		viewHolder.addBtnImage.setVisibility(View.VISIBLE);
		viewHolder.addBtnText.setVisibility(View.VISIBLE);

		// 获取数据
		StorePreviewFeatureGoodBean.ListBean good = goods.get(position);

		// 设置图片
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_picture_s)
				.showImageForEmptyUri(R.drawable.default_picture_s)
				.showImageOnFail(R.drawable.default_picture_s).build();
		// The URL comes from imageUrls, not from the good itself; the options are rebuilt on each
		// call and show default_picture_s while loading, for an empty or missing URL, and on
		// failure.
		ImageLoader.getInstance().displayImage(imageUrls.get(good.getImage_info()),
				viewHolder.image, options);

		// 设置名称
		viewHolder.titleText.setText(good.getItem_name());

		// 设置价格
		viewHolder.priceText.setText("¥" + good.getMarket_price());

		// 设置规格
		if (!TextUtils.isEmpty(good.getSpecification())) {
			// An empty specification still shows the label with nothing after it, so the line is
			// never blank.
			viewHolder.detailText.setText("规格:" + good.getSpecification());
		} else {
			viewHolder.detailText.setText("规格:");
		}
		
		// 设置返利
		String rebate = good.getRebate();
		// The rebate is hidden when empty or spelled 0, 0.0 or 0.00; any other text shows, for
		// example 5 gives 返¥5元, while 0.000 still shows because only those three spellings are
		// checked.
		if(!TextUtils.isEmpty(rebate) && !rebate.equals("0") && !rebate.equals("0.0") && !rebate.equals("0.00")) {
			viewHolder.returnText.setVisibility(View.VISIBLE);
			viewHolder.returnText.setText("返¥" + rebate + "元");
		} else {
			// GONE removes the label from the layout and also clears any rebate that a recycled
			// row showed before.
			viewHolder.returnText.setVisibility(View.GONE);
		}

		return convertView;
	}

	class FeatureGoodsViewHolder {
		private ImageView image;
		private TextView titleText;
		private TextView priceText;
		private TextView detailText;
		private ImageView addBtnImage;
		private TextView addBtnText;
		private TextView returnText;
	}

}
