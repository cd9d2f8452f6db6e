/*
 * Fills a grid of goods cells from img_text_tag, one cell per GoodsBean, showing the name, the
 * market price and the image at path_url. Every call inflates a new cell. Tapping a cell adds a
 * one-unit GoodsListBean with that good's name and price to the static
 * CashierActivity.goodsListBeanList, the list that CartAdapter's buttons edit, and sends message 1
 * to CashierActivity.handler.
 */
package com.store.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.R;
import com.store.app.activity.CashierActivity;
import com.store.app.bean.GoodsBean;
import com.store.app.bean.GoodsListBean;

import java.util.List;

/*
 *商品列表中的GridView的适配器
 **/
public class GoodsGridAdapter extends BaseAdapter{
    
	private List<GoodsBean> goods;
    private Context context;
    
    public GoodsGridAdapter(Context context, List<GoodsBean> goods)
    {
        this.context = context;
        this.goods = goods;
    }
    
    @Override
    public int getCount(){
        return goods.size();
    }

    @Override
    public Object getItem(int position){
        return goods.get(position);
    }
 
    @Override
    public long getItemId(int position){
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh cell and looks up its views, with
        // nothing carried over.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.img_text_tag, null);

        LinearLayout llAll = (LinearLayout) view.findViewById(R.id.ll_all);
        ImageView itemImage = (ImageView) view.findViewById(R.id.ItemImage);
        TextView txName = (TextView) view.findViewById(R.id.trade_name);
        TextView txPrice = (TextView) view.findViewById(R.id.commodity_prices);
        
        txName.setText(goods.get(position).getGoods_name());
        txPrice.setText(goods.get(position).getMarket_price() + "");
        // The options are rebuilt on each call; default_picture_s covers loading, an empty or null
        // path_url, and a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_picture_s)
		.showImageForEmptyUri(R.drawable.default_picture_s)
		.showImageOnFail(R.drawable.default_picture_s)
		.build();
        ImageLoader.getInstance().displayImage(goods.get(position).getPath_url(), itemImage, options);
        // The whole cell is the click target; position is final so the listener can read it when
        // the cell is tapped.
        llAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap appends a new entry with count 1, even when the same good is already in
				// the list, so two taps give two entries rather than one entry with count 2. The
				// price is stored as text made from the market price.
				GoodsListBean goodsListBean = new GoodsListBean();
				
				goodsListBean.setCount(1);
				goodsListBean.setGoodsName(goods.get(position).getGoods_name());
				goodsListBean.setPrice(goods.get(position).getMarket_price() + "");
				CashierActivity.goodsListBeanList.add(goodsListBean);
				
				// Message 1 follows an addition here, while CartAdapter's buttons send message 2
				// after their edits.
				CashierActivity.handler.sendEmptyMessage(1);
			}
        	
        });

        return view;
    }

}
