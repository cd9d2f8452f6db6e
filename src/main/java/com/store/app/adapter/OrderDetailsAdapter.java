/*
 * Feeds a list view with one row per WypDetailsListBean, showing the goods title, specification,
 * sale price, quantity and one picture. getView inflates or recycles a row, caches its children in
 * a DetailItemHolder kept in the view tag, and then fills them from the bean at that position. The
 * picture URL comes from parsing the bean's goods_pic_info JSON and resolving the first entry's
 * "path_id" through the bean's map; it is loaded with the shared displayOptions.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.R;
import com.store.app.bean.WypDetailsListBean;

import java.util.List;

import org.json.JSONArray;

public class OrderDetailsAdapter extends BaseAdapter {

    private Context context;
    private List<WypDetailsListBean> details;

    public OrderDetailsAdapter(Context context, List<WypDetailsListBean> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view asks for no rows and getView is never
        // reached with a null list.
        return details != null ? details.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list, consistent with the zero count.
        return details != null ? details.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailItemHolder holder;
        // Recycled rows reuse the holder from the tag, so each text field is set again on every
        // call.
        if (convertView == null) {
            holder = new DetailItemHolder();
            convertView = View.inflate(context, R.layout.item_order_details, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.order_details_goods_icon);
            holder.goodsName = (TextView) convertView.findViewById(R.id.order_details_goods_name);
            holder.norms = (TextView) convertView.findViewById(R.id.order_details_goods_norms);
            holder.price = (TextView) convertView.findViewById(R.id.order_details_goods_price);
            holder.number = (TextView) convertView.findViewById(R.id.order_details_goods_number);

            convertView.setTag(holder);
        } else {
            holder = (DetailItemHolder) convertView.getTag();
        }

        WypDetailsListBean bean = details.get(position);

        // Only the first entry of goods_pic_info becomes the row icon. The text fields are set
        // before the picture lookup, so an empty array, a missing "path_id" or an absent map entry
        // skips only the icon.
        holder.goodsName.setText(bean.getGoods_title());
        holder.norms.setText(bean.getSpecification());
        holder.price.setText(bean.getSale_price());
        // The quantity follows "x" and two spaces; e.g. a qty of 3 gives "x  3".
        holder.number.setText("x  " + bean.getQty());
        try {
            JSONArray jsonArray = new JSONArray(bean.getGoods_pic_info());
            String url = bean.getMap().get(jsonArray.getJSONObject(0).getString("path_id")).toString();
            ImageLoader.getInstance().displayImage(url, holder.icon, displayOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class DetailItemHolder {
        ImageView icon;
        TextView goodsName;
        TextView norms;
        TextView price;
        TextView number;
    }

    /**
     * Same options as the order list: caching in memory, one placeholder for loading, failure and
     * stub, exact scaling and RGB_565 bitmaps.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s).showImageOnFail(R.drawable.default_picture_s).showStubImage(R.drawable.default_picture_s).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
}
