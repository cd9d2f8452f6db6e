/*
 * Shows the cart as one row per shop, each with a nested ListView of its goods. Every bind builds
 * a new GoodsAdapter for that shop, passing the row position so goods events name their shop. The
 * subtotal is the sum of price × count over the checked goods, computed with NumberUtils string
 * arithmetic. The delivery-fee text is then chosen by comparing that subtotal with the shop's
 * starting price. The shop check label posts a ShopCarBean of action 1 on EventBus, and a
 * subscriber is expected to update the data and refresh.
 */
package com.store.app.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.bean.ShopCarBean;
import com.store.app.bean.ShoppingInfo;
import com.store.app.bean.WypGoodsBean;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 购物车adapter
 */
public class ShoppingCarAdapter extends BaseAdapter {

    private List<ShoppingInfo> shops;

    private Context context;

    public ShoppingCarAdapter(List<ShoppingInfo> shops, Context context) {
        this.shops = shops;
        this.context = context;
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Field reassigned at the start of each getView call and used only within it.
     */
    ShoppingCarHolder holder = null;
    GoodsAdapter goodsAdapter;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("", "getView:" + position);
        final ShoppingInfo shop = shops.get(position);
        // New rows are inflated and their views cached in a holder tag; recycled rows reuse that
        // tag.
        if (convertView == null) {
            holder = new ShoppingCarHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shopping_car_item, null);
            holder.supplierText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.goodsList = (ListView) convertView.findViewById(R.id.lv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.c_check);
            holder.checkLabel = (TextView) convertView.findViewById(R.id.c_check_lin);
            holder.warehouseText = (TextView) convertView.findViewById(R.id.tv_warehouse);
            holder.feeText = (TextView) convertView.findViewById(R.id.tv_distribution_fee);
            holder.subtotalText = (TextView) convertView.findViewById(R.id.tv_subtotal);
            convertView.setTag(holder);
        } else {
            holder = (ShoppingCarHolder) convertView.getTag();
        }
        // The nested list is made non-focusable, disabled and non-clickable, so it does not take
        // focus or row clicks from the outer list.
        holder.goodsList.setFocusable(false);
        holder.goodsList.setEnabled(false);
        holder.goodsList.setClickable(false);

        holder.warehouseText.setText(shop.getWarehouse());
        holder.checkBox.setChecked(shop.isCheck());


        // The shop position is passed as parentPosition, so events from the goods rows carry this
        // shop's index.
        GoodsAdapter adapter = new GoodsAdapter(shop.getBookedBeanList(), context, position);
        holder.goodsList.setAdapter(adapter);

        // Runs after setAdapter, so the height can be worked out from this shop's goods rather
        // than a recycled row's old ones.
        CommonUtils.setListViewHeight(holder.goodsList);


        holder.supplierText.setText(shop.getSupplierName());
        // Shows the sum of the checked goods' prices.
        holder.subtotalText.setText(sumCheckedPrice(shop.getBookedBeanList()));


        // There are three cases, read from the subtotal text. For example, with a starting price
        // of 50: a subtotal not above 0 takes the first branch, 60 takes the second (at least the
        // starting price), and 30 takes the third, which shows the shipping fee and the threshold.
        if (!NumberUtils.isGreater(holder.subtotalText.getText().toString().trim(), "0")) {

            String sttr = "" + shop.getStarting_price() + "";
            holder.feeText.setText(Html.fromHtml(sttr));

        } else if (NumberUtils.isGreaterOrEqual(holder.subtotalText.getText().toString().trim(), shop.getStarting_price())) {
            String isStartStr = "" + shop.getStarting_price() + "";
            holder.feeText.setText(Html.fromHtml(isStartStr));
        } else {
            // Html.fromHtml renders the font tag, so the threshold part shows in black.
            String notStartStr = shop.getShipping_fee() + "  <font color='#000000'>(满" + shop.getStarting_price() + "";
            holder.feeText.setText(Html.fromHtml(notStartStr));
        }

        holder.checkLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 carries the negated shop check state and only the shop position, with
                // no goods index.
                EventBus.getDefault().post(new ShopCarBean(1, !shop.isCheck(), position));
            }
        });


        return convertView;
    }


    class ShoppingCarHolder {
        private TextView supplierText;//供应商
        private ListView goodsList;//商品列表
        private CheckBox checkBox;//选中
        private TextView checkLabel;//选中
        private TextView warehouseText;//仓库
        private TextView feeText;//配送费
        private TextView subtotalText;//小计

    }


    /**
     * Starts from an empty string and, for each checked item, adds price × buy count. For example,
     * checked items at 12.5 × 2 and 3 × 1 add both products. With no checked goods, the empty
     * start value is returned.
     */
    public String sumCheckedPrice(List<WypGoodsBean> list) {
        String sum = "";
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).ischecek()) {
                sum = NumberUtils.addStrings(sum, NumberUtils.multiplyStrings(list.get(i).getLastMoney(), "" + list.get(i).getBuyCount()));
            }

        }
        return sum;
    }

    // 动态设置listview的高度
    public static void measureListView(ListView myListView) {

        // Measures every row by creating it with getView(i, null, list) and measure(0, 0), which
        // lets it take its natural size. It then sums the heights and adds a divider between each
        // pair of rows. For example, three rows of 100 px with 2 px dividers give 300 + 2 × 2 =
        // 304.
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter != null) {
            Log.v("", "子适配器的数量：" + myListAdapter.getCount());
            int totalHeight = 0;
            for (int i = 0; i < myListAdapter.getCount(); i++) {
                View listItemView = myListAdapter.getView(i, null, myListView);
                listItemView.measure(0, 0);
                Log.v("", "子控件高度：" + listItemView.getMeasuredHeight());
                totalHeight += listItemView.getMeasuredHeight();//统计所有子项的总高度
            }
            // The list must already have layout params, that is, it must sit in a parent;
            // otherwise params is null here.
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
            Log.v("", "算出来的高度为：" + params.height);
            myListView.setLayoutParams(params);

        }
    }

}
