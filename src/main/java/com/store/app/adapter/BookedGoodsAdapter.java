/*
 * Binds a list of BookedBean records to rows of the exchange_item layout, one row per record.
 * getView reuses recycled rows through BookedGoodsViewHolder and fills in the title, the remaining
 * stock with its unit, a scaled discount price and a picture. The picture is loaded by Universal
 * Image Loader with the shared imageOptions. Tapping a row's button posts that row's BookedBean to
 * the default EventBus, so any subscriber for BookedBean receives it.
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
import com.store.app.bean.BookedBean;
import com.store.app.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 预定商品
 */
public class BookedGoodsAdapter extends BaseAdapter {
	
	/**
	 * The constructor always replaces this empty list with the caller's list itself, so the
	 * initial ArrayList is never read, and edits the caller makes to its list appear after
	 * notifyDataSetChanged.
	 */
	private List<BookedBean> bookedList = new ArrayList<>();
	private Context context;
	
	/**
	 * Built once per adapter and reused for every row: images are cached in memory, bg4 stands in
	 * while loading and on failure, and RGB_565 uses two bytes per pixel instead of the four of
	 * ARGB_8888.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.showImageOnLoading(R.drawable.bg4)
	.showImageOnFail(R.drawable.bg4)
	.showStubImage(R.drawable.bg4)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	public BookedGoodsAdapter(Context context, List<BookedBean> bookedList) {
		
		this.context = context;
		this.bookedList = bookedList;
	}

	@Override
	public int getCount() {
		
		return bookedList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return bookedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		BookedBean book = bookedList.get(position);
		BookedGoodsViewHolder viewHolder;
		
		// A null view means no row is available for reuse, so a new one is inflated, its child
		// views are looked up once and kept in the holder stored as the tag; a recycled row gets
		// them back from that tag.
		if(view == null) {
			viewHolder = new BookedGoodsViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.exchange_item, null);
			
			viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.stockText = (TextView) view.findViewById(R.id.tv_banlance_count);
			viewHolder.priceText = (TextView) view.findViewById(R.id.tv_price);
			viewHolder.goButton = (TextView) view.findViewById(R.id.bt_go);
			viewHolder.image = (ImageView) view.findViewById(R.id.iv);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (BookedGoodsViewHolder) view.getTag();
		}
		
		/*
		 * 名称
		 */
		viewHolder.nameText.setText(book.getTitle());
		
		/*
		 * 库存量
		 */
		viewHolder.stockText.setText("剩余库存：" + book.getSale_qty() + book.getGoods_unit());
		
		/*
		 * 折扣价
		 */
		String price = book.getDiscount_price();
		// The price is shown multiplied by 100 and truncated to int: "1.5" shows "150", "0.125"
		// shows "12". Text that does not parse is shown unchanged. An empty price shows nothing.
		if(!TextUtils.isEmpty(price)) {
			try {
				int i = (int) (Double.parseDouble(price) * 100);
				viewHolder.priceText.setText("" + i);
			} catch(Exception ex) {
				viewHolder.priceText.setText("" + book.getDiscount_price());
			}
		} else {
			viewHolder.priceText.setText("");
		}
		
		/*
		 * 图片
		 */
		String imgKey = "";
		// pic_info_url holds a JSON object whose first value is used as the image address; with
		// several entries, which value comes first depends on the map parseJsonToMap returns.
		// Empty text or "{}" skips the parse and leaves imgKey empty.
		if(!TextUtils.isEmpty(book.getPic_info_url()) && !"{}".equals(book.getPic_info_url())) {
			Map<String, String> map = CommonUtils.parseJsonToMap(book.getPic_info_url());
			Collection<String> collection = map.values();
			imgKey = collection.iterator().next();
		}
		// Sets bg4 as the background on every bind, including recycled rows, before the loader
		// fills in the image itself.
		viewHolder.image.setBackgroundResource(R.drawable.bg4);
		ImageLoader.getInstance().displayImage(imgKey, viewHolder.image, imageOptions);
		
		/*
		 * 去购买
		 */
		viewHolder.goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(bookedList.get(position));
			}
		});
		
		return view;
	}
	
	public class BookedGoodsViewHolder {
		
		private TextView nameText;
		private TextView stockText;
		private TextView priceText;
		private ImageView image;
		private TextView goButton;
	}
}
