/*
 * Binds a list of BookedBean items to ListView rows, inflating a tail_cargo_item layout only when
 * no recycled row is available and keeping the child views in a BookedViewHolder stored as the
 * row's tag. For each row, getView fills in the title, the remaining stock, the discount price and
 * a struck-through market price. It also picks an image URL from the bean's picture JSON and hands
 * it to the shared ImageLoader, then sets the pay-way and button labels from the payment way.
 * Tapping the buy button posts that row's bean on the default EventBus, so a subscriber for
 * BookedBean events handles the purchase.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功 能开售提醒列表adapter
 */
public class BookedListAdapter extends BaseAdapter {
    private Context context;
    // 图片加载选项，占位图均为 bg4
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.bg4)
            .showImageOnFail(R.drawable.bg4)
            .showStubImage(R.drawable.bg4)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)     // 设置图片的解码类型
            .build();
    /**
     * The constructor replaces this with the caller's list, keeping a reference rather than a
     * copy, so changes the caller makes show up after the list is refreshed.
     */
    private List<BookedBean> bookedList = new ArrayList<BookedBean>();

    public BookedListAdapter(Context context, List<BookedBean> bookedList) {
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
        // Row ids are just positions, so an id follows the slot and not the bean when the list
        // changes.
        return position;
    }

    // 创建View方法
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // position is final because the buy button's click listener below captures it.
        final BookedBean bookedBean = bookedList.get(position);
        BookedViewHolder viewHolder = null;
        // A null convertView means there is no recycled row to reuse. In that case a row is
        // inflated and its child views are cached in a holder set as the tag; otherwise the holder
        // is read back, so findViewById runs once per row view.
        if (convertView == null) {
            viewHolder = new BookedViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tail_cargo_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.balanceView = (TextView) convertView.findViewById(R.id.tv_banlance_count);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.oldPriceView = (TextView) convertView.findViewById(R.id.tv_old_price);
            viewHolder.buyButton = (TextView) convertView.findViewById(R.id.bt_go);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.payWayView = (TextView) convertView.findViewById(R.id.tvPayWay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BookedViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(bookedBean.getTitle());
        // This is set on every bind because the row may be a recycled one from any earlier
        // position. Note that setFlags replaces all paint flags with just the strike-through flag.
        viewHolder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        String saleQty = bookedBean.getSale_qty();
        // Stock defaults to 0. A value that fails to parse, such as null or non-numeric text,
        // leaves 0, and a negative count is clamped, so "-3" shows as 0 and "12" shows as 12.
        int num = 0;
        try {
            num = Integer.parseInt(saleQty);
            if (num < 0) {
                num = 0;
            }
        } catch (Exception e) {
        }
        // The text reads label, then count, then unit with no spaces; for example 12 with a unit
        // of 件 gives 剩余库存：12件.
        viewHolder.balanceView.setText("剩余库存：" + num + bookedBean.getGoods_unit());
        // Appending "" turns the price into a String, so setText never treats it as a string
        // resource id.
        viewHolder.priceView.setText(bookedBean.getDiscount_price() + "");
        viewHolder.oldPriceView.setText("¥" + bookedBean.getMarket_price());
        // If nothing below assigns a URL, the empty string is passed to ImageLoader, which leaves
        // the bg4 background set further down as the visible picture.
        String imageUrl = "";
        // When pic_info is present, it is parsed as a JSON array, and the path_id of its first
        // object is the key into the pic_info_url map; for example, [{"path_id":"p1"}] with
        // {"p1":"u1"} yields u1. A parse error is printed and keeps the empty URL.
        if (!TextUtils.isEmpty(bookedBean.getPic_info())) {
            try {
                JSONArray jsonArray = new JSONArray(bookedBean.getPic_info());
                JSONObject data = jsonArray.getJSONObject(0);
                String picId = data.getString("path_id");
                Map<?, ?> map = CommonUtils.parseJsonToMap(bookedBean.getPic_info_url());
                imageUrl = (String) map.get(picId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When there is no pic_info, the first value of the pic_info_url map is used, unless
            // that string is empty or the literal "{}". Which value comes first depends on the
            // iteration order of the map CommonUtils returns.
            if (TextUtils.isEmpty(bookedBean.getPic_info_url()) || "{}".equals(bookedBean.getPic_info_url())) {
                imageUrl = "";
            } else {
                Map<?, ?> map = CommonUtils.parseJsonToMap(bookedBean.getPic_info_url());

                Collection<?> values = map.values();
                Iterator<?> it = values.iterator();
                imageUrl = (String) it.next();
            }
        }
        // Resetting the background on every bind keeps a recycled row from showing the previous
        // item's picture behind the new load.
        viewHolder.imageView.setBackgroundResource(R.drawable.bg4);
        ImageLoader.getInstance().displayImage(imageUrl, viewHolder.imageView, imageOptions);
        // Only "online" gives 在线支付 with 立即抢购; any other value falls to 货到付款 with 立即抢订.
        if (bookedBean.getPayment_way().equals("online")) {
            viewHolder.payWayView.setText("在线支付");
            viewHolder.buyButton.setText("立即抢购");
        } else {
            viewHolder.payWayView.setText("货到付款");
            viewHolder.buyButton.setText("立即抢订");
        }
        // A new listener is set on each bind and replaces the one left from the row's previous
        // position, so a recycled button posts the bean it now shows.
        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The bean is looked up by position when the click happens, so the post reflects
                // the list at that moment rather than the bean captured at bind time.
                EventBus.getDefault().post(bookedList.get(position));
            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one tail_cargo_item row. It is only valid as the tag of views
     * inflated in getView.
     */
    public class BookedViewHolder {
        private TextView nameView;
        private TextView balanceView;
        private TextView oldPriceView;
        private TextView priceView;
        private TextView buyButton;
        private ImageView imageView;
        private TextView payWayView;
    }

}
