/*
 * Feeds a list view with one row per OrderBuyBean: getView inflates or reuses a row, caches its
 * child views in an OrderItemHolder, fills the text fields, loads up to five product pictures, and
 * shows or hides the status text and action buttons according to the order's status string.
 * Picture URLs come from parsing the order's goods_pic_list JSON for each entry's "path_id" and
 * looking that id up in the order's map. They are collected into the picUrls field, which every
 * getView call clears and refills. Taps on the buttons and the picture area go to the
 * OrderActionListener given to the constructor, which receives the row's bean.
 */
package com.store.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.R;
import com.store.app.bean.OrderBuyBean;
import com.store.app.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBuyAdapter extends BaseAdapter {



    /**
     * Backing list read directly by getCount, getItem and getView; it is kept by reference, not
     * copied, and must be non-null because getCount calls size() on it without a check.
     */
    private List<OrderBuyBean> orders;
    private Context context;
    /**
     * Receives every tap on a row's cancel, confirm, logistics, pay and picture-container views;
     * getView calls it without a null check, so it must be set before any row is clicked.
     */
    private OrderActionListener listener;
    // 水平布局管理器
    private LinearLayoutManager layoutManager;
    // 当前条目的图片路径集合
    private List<String> picUrls;




    /**
     * 构造方法
     * @param orders
     * @param listener
     */
    public OrderBuyAdapter(List<OrderBuyBean> orders, Context context, OrderActionListener listener) {
        this.orders = orders;
        this.context = context;
        this.listener = listener;
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Scratch list reused across rows: getView clears it at the start of each call, so its
        // contents describe only the row most recently bound.
        picUrls = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot in the list rather than a
        // particular order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OrderBuyBean order = orders.get(position);
        final OrderItemHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // children are looked up once. Otherwise the holder stored in the tag is reused, so every
        // view below must be set on each call or a recycled row would keep the previous order's
        // values.
        if (convertView == null) {
            holder = new OrderItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_wyp, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.state = (TextView) convertView.findViewById(R.id.tv_order_state);
            holder.orderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
            holder.createTime = (TextView) convertView.findViewById(R.id.tv_order_create_time);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            holder.logistics = (TextView) convertView.findViewById(R.id.tv_logistics);
            holder.deliveryFee = (TextView) convertView.findViewById(R.id.tv_del_fee);
            holder.confirm = (TextView) convertView.findViewById(R.id.tv_ok);
            holder.pay = (TextView) convertView.findViewById(R.id.tv_pay);

            // 图片
            holder.picOne = (ImageView) convertView.findViewById(R.id.iv_one);
            holder.picTwo = (ImageView) convertView.findViewById(R.id.iv_two);
            holder.picThree = (ImageView) convertView.findViewById(R.id.iv_three);
            holder.picFour = (ImageView) convertView.findViewById(R.id.iv_four);
            holder.picFive = (ImageView) convertView.findViewById(R.id.iv_five);

            holder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_show_price);
            holder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.rl_bottom_btn);
            holder.picContainer = (LinearLayout) convertView.findViewById(R.id.ll_contain);

            // The tag ties the holder to the row view so the else branch can fetch it without
            // repeating the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (OrderItemHolder) convertView.getTag();
        }

        // The fee label is shown only when NumberUtils.isGreater reports the fee as greater than
        // "0"; e.g. a fee of "5" shows "(配送费5)". The GONE branch hides a label that a recycled row
        // may still display.
        if (NumberUtils.isGreater(order.getDelivery_fee(), "0")) {
            holder.deliveryFee.setVisibility(View.VISIBLE);
            holder.deliveryFee.setText("(配送费"+order.getDelivery_fee()+")");
        } else {
            holder.deliveryFee.setVisibility(View.GONE);
        }

        // 商家名称
        holder.title.setText(order.getSupplier());
        // 订单号
        holder.orderNo.setText(order.getOrder_no());
        // 下单日期
        holder.createTime.setText(order.getOrder_date());

        // 商品数量
        holder.count.setText(order.getItem_num() + "");
        // 付款金额的总额
        holder.money.setText(order.getTotal_fee());

        // ======================================================== 解析图片JSON ===================================================
        // 清空图片

        picUrls.clear();
        // 得到图片信息数组字符串
        String goods_pic_list = order.getGoods_pic_list();
        // 解析图片信息数组字符串

        try {
            // Each element must be an object with a "path_id", which is resolved through the
            // order's map; an id with no map entry adds null to the list. A parse failure is only
            // printed and keeps the entries added before it, so a malformed string yields fewer
            // pictures or none.
            JSONArray jsonArray = new JSONArray(goods_pic_list);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // 得到图片id
                String pic_id = jsonObject.getString("path_id");
                String pic_url = order.getMap().get(pic_id);
                // 根据id在map中获取它的下载地址,并添加到集合中
                picUrls.add(pic_url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // =========================================================== 判断图片集合是否有图片 ======================================
        if (picUrls.size() == 0) {
            // 没有图片数据就隐藏图片
            holder.picContainer.setVisibility(View.GONE);
        } else {

            Log.v("zyl", "下标为："+position+"时候的图片集合大小:" + picUrls.size());
            holder.picContainer.setVisibility(View.VISIBLE);
            // Each branch sets all five visibilities because the row may be recycled from one that
            // showed more pictures; e.g. with three URLs, slots one to three are shown and loaded
            // while four and five are hidden.
            if(picUrls.size() == 1) {

                holder.picOne.setVisibility(View.VISIBLE);
                holder.picTwo.setVisibility(View.GONE);
                holder.picThree.setVisibility(View.GONE);
                holder.picFour.setVisibility(View.GONE);
                holder.picFive.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(picUrls.get(0), holder.picOne, displayOptions);

            }else if(picUrls.size() == 2) {

                holder.picOne.setVisibility(View.VISIBLE);
                holder.picTwo.setVisibility(View.VISIBLE);
                holder.picThree.setVisibility(View.GONE);
                holder.picFour.setVisibility(View.GONE);
                holder.picFive.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(picUrls.get(0), holder.picOne, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(1), holder.picTwo, displayOptions);

            }else if(picUrls.size() == 3) {

                holder.picOne.setVisibility(View.VISIBLE);
                holder.picTwo.setVisibility(View.VISIBLE);
                holder.picThree.setVisibility(View.VISIBLE);
                holder.picFour.setVisibility(View.GONE);
                holder.picFive.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(picUrls.get(0), holder.picOne, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(1), holder.picTwo, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(2), holder.picThree, displayOptions);

            }else if(picUrls.size() == 4) {

                holder.picOne.setVisibility(View.VISIBLE);
                holder.picTwo.setVisibility(View.VISIBLE);
                holder.picThree.setVisibility(View.VISIBLE);
                holder.picFour.setVisibility(View.VISIBLE);
                holder.picFive.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(picUrls.get(0), holder.picOne, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(1), holder.picTwo, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(2), holder.picThree, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(3), holder.picFour, displayOptions);
            }else if(picUrls.size() >= 5) {

                holder.picOne.setVisibility(View.VISIBLE);
                holder.picTwo.setVisibility(View.VISIBLE);
                holder.picThree.setVisibility(View.VISIBLE);
                holder.picFour.setVisibility(View.VISIBLE);
                holder.picFive.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(picUrls.get(0), holder.picOne, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(1), holder.picTwo, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(2), holder.picThree, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(3), holder.picFour, displayOptions);
                ImageLoader.getInstance().displayImage(picUrls.get(4), holder.picFive, displayOptions);

            }
        }
        // ================================================================= 判断图片集合结束 =======================================

        holder.bottomBar.setVisibility(View.VISIBLE);

        String status = order.getStatus();

        // The bottom bar and price layout are made visible before the status check, so a recycled
        // row hidden by a "payed", "cancelled" or "activing" order starts visible again; the
        // branches below hide them again where needed.
        holder.priceLayout.setVisibility(View.VISIBLE);

        // Only a non-empty status sets the state text and the four buttons; with a null or empty
        // status they keep whatever they already hold.
        if (!TextUtils.isEmpty(status)) {
            // Statuses are matched exactly and case-sensitively: "non_paid" shows cancel and pay,
            // "delivered" shows logistics and confirm, and "received" shows only logistics.
            // "payed" and "cancelled" hide the whole bottom bar, and any other value shows "未知"
            // with the bar hidden.
            if (status.equals("processing")) {// 处理中
                holder.state.setText("处理中");
                holder.cancel.setVisibility(View.VISIBLE);// 取消
                holder.logistics.setVisibility(View.GONE);// 物流
                holder.confirm.setVisibility(View.GONE);// 确认
                holder.pay.setVisibility(View.GONE);// 去支付
            } else if (status.equals("delivered")) {// 已发货
                holder.state.setText("已发货");
                holder.cancel.setVisibility(View.GONE);// 取消
                holder.logistics.setVisibility(View.VISIBLE);// 物流
                holder.confirm.setVisibility(View.VISIBLE);// 确认
                holder.pay.setVisibility(View.GONE);// 去支付
            } else if (status.equals("payed")) {// 已付款
                holder.bottomBar.setVisibility(View.GONE);
                holder.state.setText("已付款");
                holder.cancel.setVisibility(View.GONE);
                holder.logistics.setVisibility(View.GONE);
                holder.confirm.setVisibility(View.GONE);
                holder.pay.setVisibility(View.GONE);
            } else if (status.equals("received")) {// 已收货
                holder.state.setText("已收货");
                holder.cancel.setVisibility(View.GONE);
                holder.logistics.setVisibility(View.VISIBLE);
                holder.confirm.setVisibility(View.GONE);
                holder.pay.setVisibility(View.GONE);
            } else if (status.equals("activing")) {// 预售中
                // A presale order hides the price block as well and leaves only the cancel button.
                holder.priceLayout.setVisibility(View.GONE);
                holder.state.setText("预售中");
                holder.cancel.setVisibility(View.VISIBLE);
                holder.logistics.setVisibility(View.GONE);
                holder.confirm.setVisibility(View.GONE);
                holder.pay.setVisibility(View.GONE);
            } else if (status.equals("cancelled")) {// 已取消
                holder.bottomBar.setVisibility(View.GONE);
                holder.state.setText("已取消");
                holder.cancel.setVisibility(View.GONE);
                holder.logistics.setVisibility(View.GONE);
                holder.confirm.setVisibility(View.GONE);
                holder.pay.setVisibility(View.GONE);
            } else if (status.equals("non_paid")) {// 待支付
                holder.state.setText("待支付");
                holder.cancel.setVisibility(View.VISIBLE);
                holder.logistics.setVisibility(View.GONE);
                holder.confirm.setVisibility(View.GONE);
                holder.pay.setVisibility(View.VISIBLE);
            }else {
                // 未知
                holder.bottomBar.setVisibility(View.GONE);
                holder.state.setText("未知");
                holder.cancel.setVisibility(View.GONE);
                holder.logistics.setVisibility(View.GONE);
                holder.confirm.setVisibility(View.GONE);
                holder.pay.setVisibility(View.GONE);
            }
        }

        /**
         * 设置各按钮和图片容器的点击事件
         */
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each callback captures the final order of this call, and every bind replaces the
                // previous listener, so a recycled row reports the order it now shows. Buttons set
                // to GONE keep their listener but cannot be tapped.
                listener.onCancel(order);
            }
        });

        holder.confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(order);
            }
        });

        holder.logistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLogistics(order);
            }
        });

        // Taps on the picture strip go to onDetail; the strip is GONE when no picture URL was
        // found, so such rows offer no detail tap here.
        holder.picContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDetail(order);
            }
        });

        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPay(order);
            }
        });


        return convertView;
    }

    /**
     * Holds the row's child views found once at inflation; getView stores it as the row view's tag
     * and reads it back on recycling.
     */
    public class OrderItemHolder {

        /**
         * 商家名称
         */
        public TextView title;
        public TextView state;
        /**
         * 订单号
         */
        public TextView orderNo;
        public LinearLayout listLayout;
        public RecyclerView recyclerView;
        public TextView createTime;
        public TextView count;
        public TextView money;
        public TextView cancel;
        /**
         * 查看物流
         */
        public TextView logistics;
        public TextView confirm;
        public TextView pay;
        /**
         * 配送费
         */
        public TextView deliveryFee;
        public LinearLayout detailLayout;
        public RelativeLayout priceLayout;
        /**
         * 底部栏
         */
        public RelativeLayout bottomBar;
        /**
         * 商品图片的容器布局
         */
        public LinearLayout picContainer;


        /**
         *  图片集合
         */
        public ImageView picOne;

        public ImageView picTwo;

        public ImageView picThree;

        public ImageView picFour;

        public ImageView picFive;
    }

    /**
     * 订单点击回调
     */
    public interface OrderActionListener {

        /**
         * Called from the cancel button, which is visible for "processing", "activing" and
         * "non_paid" orders.
         */
        public void onCancel(OrderBuyBean order);

        /**
         * Called from the confirm button, which is visible only for "delivered" orders.
         */
        public void onConfirm(OrderBuyBean order);

        /**
         * Called from the logistics button, which is visible for "delivered" and "received"
         * orders.
         */
        public void onLogistics(OrderBuyBean order);

    /**
     * 点击商品图片区域
     * @param order
     */
    void onDetail(OrderBuyBean order);

        /**
         * 点击去支付
         * @param order
         */
    void onPay(OrderBuyBean order);
}

    /**
     * Shared options for every picture: caching in memory, one placeholder used while loading, on
     * failure and as the stub, exact scaling, and RGB_565 bitmaps, which take two bytes per pixel
     * and have no alpha.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s).showImageOnFail(R.drawable.default_picture_s).showStubImage(R.drawable.default_picture_s).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
}
