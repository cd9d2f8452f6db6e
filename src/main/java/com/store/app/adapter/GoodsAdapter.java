/*
 * Lists the goods of one shop inside the shopping cart, showing each item's buy count, title,
 * price, chosen specification, checked state and image. The row's check label and its plus and
 * minus buttons do not change the data themselves. Instead they post a ShopCarBean on the default
 * EventBus with an action code, the goods position and parentPosition. A subscriber elsewhere must
 * apply the change and refresh the lists. ShoppingCarAdapter creates one instance per shop row and
 * passes that row's position as parentPosition.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.ShopCarBean;
import com.store.app.bean.SpecificationsBean;
import com.store.app.bean.WypGoodsBean;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 商品列表信息
 *
 */
public class GoodsAdapter extends BaseAdapter {

    private Context context;

    /**
     * Index of the shop row that owns this list; it is sent with every event so a subscriber can
     * find the goods at shops[parentPosition], goods[position].
     */
    private int parentPosition;

    private List<WypGoodsBean> goods;

    /**
     * Argument order is goods, context, parent position. The list is kept by reference, not
     * copied.
     */
    public GoodsAdapter(List<WypGoodsBean> goods, Context context, int parenPosition) {
        this.goods = goods;
        this.context = context;
        this.parentPosition = parenPosition;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 图片显示配置
    com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageOnLoading(R.drawable.default_picture_s)
            .showImageOnFail(R.drawable.default_picture_s)
            .showStubImage(R.drawable.default_picture_s)
            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The bean is read before the row is set up. The position must be below goods.size().
        final WypGoodsBean goodsBean = goods.get(position);
        GoodsHolder holder;
        if (convertView == null) {
            holder = new GoodsHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shop_card, null);
            holder.addButton = (TextView) convertView.findViewById(R.id.btnAdd);
            holder.minusButton = (TextView) convertView.findViewById(R.id.btnJian);
            holder.countText = (TextView) convertView.findViewById(R.id.btnContent);
            holder.goodsImage = (ImageView) convertView.findViewById(R.id.img_head);
            holder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.txt_price);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.c_check);
            holder.checkLabel = (TextView) convertView.findViewById(R.id.c_check_lin);
            convertView.setTag(holder);
        } else {
            holder = (GoodsHolder) convertView.getTag();
        }

        // All values are set on every call, recycled rows too, so a reused row never keeps the
        // previous goods' text. Joining with "" turns numbers into text, and a null value shows as
        // "null".
        holder.countText.setText("" + goodsBean.getBuyCount());
        holder.nameText.setText("" + goodsBean.getTitle());
        holder.priceText.setText("" + goodsBean.getLastMoney());
        // The spec text comes from the spec list at getChooseIndexSpeci(). For example, index 1
        // with a one-entry list throws IndexOutOfBoundsException, and a null list throws
        // NullPointerException.
        holder.typeText.setText("" + goodsBean.getSpecificationsBeanList().get(goodsBean.getChooseIndexSpeci()).getDesc1());
        // The checkbox only shows the state; taps are handled through checkLabel.
        holder.checkBox.setChecked(goodsBean.ischecek());
        // imageOptions caches images in memory and shows default_picture_s while loading and on
        // failure. It decodes as RGB_565, which uses two bytes per pixel instead of the four of
        // ARGB_8888.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(goodsBean.getPic_show_url(), holder.goodsImage, imageOptions);

        // Action 2 carries the negated current state. For example, a checked item posts false, so
        // the subscriber can set the new state directly.
        holder.checkLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new ShopCarBean(2, !goodsBean.ischecek(), position, parentPosition));
            }
        });


        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 3 asks for one more; this adapter only posts the event and leaves the
                // count to the subscriber.
                EventBus.getDefault().post(new ShopCarBean(3, false, position, parentPosition));//增加
            }
        });

        holder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 4 asks for one less, handled like action 3.
                EventBus.getDefault().post(new ShopCarBean(4, false, position, parentPosition));//减少
            }
        });

        return convertView;
    }


    /**
     * Child views of one goods row, cached as the row view's tag.
     */
    class GoodsHolder {
        TextView minusButton;
        TextView countText;
        TextView addButton;
        ImageView goodsImage;
        TextView nameText;
        TextView priceText;
        TextView typeText;
        CheckBox checkBox;
        TextView checkLabel;
    }

}
