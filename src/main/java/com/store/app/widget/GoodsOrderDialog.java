/*
 * Shows a popup where the user picks one specification of a goods item and a quantity, then hands
 * the goods, the count and the total to a listener. createPopupWindow must run first: it finds and
 * wires the views, then sends request 1 through ApiClient with the goods id. onExecuteSuccess
 * parses the specification list and the detail object into a WypGoodsBean and calls bindGoods,
 * which installs the grid, minus, plus and submit handlers. A failed request turns the loading
 * overlay into a retry button. The handlers share state mostly through the on-screen texts,
 * reading count, stock, price and minimum back out of the TextViews as numbers.
 */
package com.store.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.store.app.R;
import com.store.app.adapter.SpecificationAdapter;
import com.store.app.bean.SpecificationsBean;
import com.store.app.bean.WypGoodsBean;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.NumberUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsOrderDialog implements RequestCallback {
	private Context context;
	private ImageView goodsImage;
	private TextView priceText;
	private GridView specGrid;
	private TextView minBuyText;
	private TextView maxBuyText;
	private LinearLayout limitLayout;
	private TextView stockText;
	private TextView reduceText;
	private TextView addText;
	private TextView countText;
	private TextView sumText;
	private TextView addressText;
	private Button submitButton;
	private PopupWindow popupWindow;
	private View contentView;

	private LinearLayout loadingLayout;
	private ProgressBar loadingProgress;
	private TextView loadingText;
	private WypGoodsBean goods;

	private LinearLayout topLayout, dismissLayout;

	private String goodsId;
	private ApiClient presenter;

	private final static int REQUEST_GOODS = 11;
	private final static int REQUEST_STOCK = 12;
	public DismissListener dismissListener;
	public AddToCartListener addToCartListener;
	private LogoutUtils loadingDialog;
	/**
	 * Sum of sale_qty over all specifications, shown as the stock while none is selected; reset to
	 * 0 when there is at most one specification.
	 */
	private int totalStock = 0;
	/**
	 * Either the min-max of the specification prices or empty; empty makes bindGoods preselect the
	 * first specification instead of showing a range.
	 */
	private String priceRange = "0";
	/**
	 * The id is kept for the first request and for every retry started from showRetry.
	 */
	public GoodsOrderDialog(String goodsId) {
		this.goodsId = goodsId;
	}

	/**
	 * Builds the popup and starts loading; nothing here shows the returned window, and its content
	 * fills in only when the response arrives.
	 */
	public PopupWindow createPopupWindow(final Context context) {
		loadingDialog = new LogoutUtils(context);
		this.context = context;
		popupWindow = new PopupWindow(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.goods_order_dialog, null);
		goodsImage = (ImageView) contentView.findViewById(R.id.iv);
		priceText = (TextView) contentView.findViewById(R.id.tv_price);
		specGrid = (GridView) contentView.findViewById(R.id.gv_guige);
		minBuyText = (TextView) contentView.findViewById(R.id.tv_qiding);
		maxBuyText = (TextView) contentView.findViewById(R.id.tv_xiangou);
		limitLayout = (LinearLayout) contentView.findViewById(R.id.ll_xiangou);
		stockText = (TextView) contentView.findViewById(R.id.tv_kucun);
		reduceText = (TextView) contentView.findViewById(R.id.tv_reduce);
		addText = (TextView) contentView.findViewById(R.id.tv_add);
		countText = (TextView) contentView.findViewById(R.id.tv_buy_count);
		sumText = (TextView) contentView.findViewById(R.id.tv_sum);
		submitButton = (Button) contentView.findViewById(R.id.bt_submit);
		addressText = (TextView) contentView.findViewById(R.id.tv_address);
		topLayout = (LinearLayout) contentView
				.findViewById(R.id.lin_top_null);

		loadingLayout = (LinearLayout) contentView
				.findViewById(R.id.loading);
		loadingProgress = (ProgressBar) contentView
				.findViewById(R.id.loading_progress);
		loadingText = (TextView) contentView.findViewById(R.id.loading_tv);
		// The overlay starts visible; showRetry offers a retry only while it is still visible, and
		// it is hidden once the goods bind.
		loadingLayout.setVisibility(View.VISIBLE);
		dismissLayout = (LinearLayout) contentView
				.findViewById(R.id.lin_dismiss);

		popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// On older platform versions a popup without a background ignores outside touches, so an
		// empty drawable is set for the outside-touchable setting to work.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
		// Any dismissal, including a tap on the top area, the close row or the invalid-goods case,
		// is forwarded to the optional listener.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.dissmiss();
				}
			}
		});

		topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// The request goes out only after all views are found, because the callbacks write to
		// them; request code 1 is the code the callbacks check.
		presenter = new ApiClient(this, context);
		presenter.request(1, goodsId);
		return popupWindow;
	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String tag) {
		if (requestCode == 1) {
			Gson g = new Gson();
			Type type = new TypeToken<WypGoodsBean>() {
			}.getType();
			try {
				JSONObject json = new JSONObject(result);
				JSONArray standard_listJsonArray = json.getJSONArray("standard_list");
				List<SpecificationsBean> beanList = new ArrayList<>();
				List<Double> doubleListPrice = new ArrayList<>();
				// Reset so that a retried response does not add to stock summed from an earlier
				// one.
				totalStock = 0;
				DecimalFormat decimalFormat = new DecimalFormat("######0.00");
				for (int i = 0; i < standard_listJsonArray.length(); i++) {
					JSONObject itemObj = standard_listJsonArray
							.getJSONObject(i);
					SpecificationsBean bean = new SpecificationsBean();
					bean.setDesc1(itemObj.optString("desc1"));
					bean.setGoods_stock_id(itemObj
							.optString("goods_stock_id"));
					bean.setSale_qty(itemObj.optString("sale_qty"));
					bean.setSales_price(itemObj.optString("sales_price"));
					bean.setSku(itemObj.optString("sku"));
					bean.setStock_qty(itemObj.optString("stock_qty"));
					beanList.add(bean);
					// Prices are normalized through formatDecimal before parsing; a non-numeric
					// price throws and aborts the whole response.
					doubleListPrice.add(Double.parseDouble(NumberUtils.formatDecimal(itemObj.optString("sales_price"))));
					// sale_qty must be an integer string; it is summed as the total stock, so
					// specifications with 3 and 4 give 7.
					totalStock+=Integer.parseInt(itemObj.optString("sale_qty"));
				}
				// Min and max are compared after formatting so that equal prices collapse to no
				// range; prices 10 and 15 give the two formatted values joined by a dash. An empty
				// standard_list makes Collections.min throw, which ends in the catch.
				if(NumberUtils.formatDecimal(Collections.min(doubleListPrice)+"").equals(NumberUtils.formatDecimal(Collections.max(doubleListPrice)+""))){
					priceRange = "";
				}else{
					priceRange = NumberUtils.formatDecimal(Collections.min(doubleListPrice)+"")
							+"-" +NumberUtils.formatDecimal(Collections.max(doubleListPrice)+"");
				}
				// With zero or one specification there is nothing to choose, so the total and the
				// range are cleared and bindGoods preselects index 0.
				if(standard_listJsonArray.length()<=1){
					totalStock = 0 ;
					priceRange ="";
				}
				Log.v("GoodsOrder","allStock:"+totalStock);
				Log.v("GoodsOrder","doubleListPrice max:"+Collections.max(doubleListPrice));
				Log.v("GoodsOrder","doubleListPrice min :"+Collections.min(doubleListPrice));
				JSONObject detail = json.getJSONObject("detail");
				Log.v("GoodsOrder","json list:"+detail.toString());
				// Gson maps the detail object onto WypGoodsBean by field name.
				goods = g.fromJson(detail.toString(), type);

				// Goods without a warehouse id or a supplier id get a toast and the popup closes
				// before anything is bound.
				if(TextUtils.isEmpty(goods.getWarehouse_id())
						| TextUtils.isEmpty(goods.getSupplier_id())){
					com.store.app.utils.ToastUtils.showToast(context,"商品信息错误！");
					popupWindow.dismiss();
				}else{
					// pic_info is itself a JSON array string; the first entry's path_id is the key
					// into the doc_url map that holds the image URL.
					JSONArray pic_info = new JSONArray(goods.getPic_info());
					String picTag = pic_info.getJSONObject(0).getString("path_id");
					String doc_url = json.getString("doc_url");
					Log.v("GoodsOrder", "docMap:" + doc_url);
					Map<String,String> docMap = CommonUtils.parseJsonToMap(doc_url);
					String pic_show_url = docMap.get(picTag);
					goods.setPic_show_url(pic_show_url);
					goods.setSpecificationsBeanList(beanList);
					loadingLayout.setVisibility(View.GONE);
					// The first specification seeds quantity and price on the bean until the user
					// picks another one in the grid.
					goods.setReal_qty(beanList.get(0).getSale_qty());
					goods.setLastMoney(beanList.get(0).getSales_price());
					// These keys are plain string concatenations, such as supplier id followed by
					// warehouse id.
					goods.setSupidAndwarehouse(goods.getSupplier_id()+goods.getWarehouse_id());
					goods.setGoodsidAndstockId(goods.getGoods_id()+goods.getSpecificationsBeanList().get(0).getGoods_stock_id());
					bindGoods();
					// Must follow bindGoods, which fills minBuyText and stockText. If the minimum
					// order exceeds the shown stock, for example 5 against 3, the plus button is
					// disabled and grayed.
					if(Integer.parseInt(minBuyText.getText().toString().trim())>Integer.parseInt(stockText.getText().toString().trim())){
						addText.setEnabled(false);
						addText.setBackgroundResource(R.drawable.wyp_add_gray);
					}else{
						addText.setEnabled(true);
						addText.setBackgroundResource(R.drawable.wyp_add_bg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExecuteFail(int requestCode, String errorMsg) {
		if (requestCode == 1) {
			showRetry();
		}
	}

	@Override
	public void onAfinalFail() {

	}

	public void setDismissListener(DismissListener listener) {
		this.dismissListener = listener;
	}

	public void setAddToCartListener(AddToCartListener listener) {
		this.addToCartListener = listener;
	}

	/**
	 * post receives the bean, the chosen count and the total text normalized by formatDecimal.
	 */
	public interface AddToCartListener {
		void post(WypGoodsBean goods, int count, String sum);
	}
	
	public interface DismissListener {
		void dissmiss();
	}
	
	/**
	 * Does nothing once the goods are bound, since the overlay is then gone. A click restores the
	 * progress and resends request 1, whose response again goes to onExecuteSuccess.
	 */
	private void showRetry() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingProgress.setVisibility(View.GONE);
			loadingText.setText("请点击重新加载");
			loadingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadingProgress.setVisibility(View.VISIBLE);
					loadingText.setText("加载中...");
					presenter.request(1, goodsId);
				}
			});
		}
	}

	/**
	 * Fills the views from goods and installs the handlers; it expects goods to carry a non-empty
	 * specification list and runs once per successful response.
	 */
	private void bindGoods() {

		final SpecificationAdapter adapter = new SpecificationAdapter(context,
				goods.getSpecificationsBeanList());
		specGrid.setAdapter(adapter);
		// Selecting a specification shows its stock and price, then clamps the current count to
		// what that stock allows.
		specGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									final int position, long arg3) {
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				stockText.setText(goods.getSpecificationsBeanList().get(position).getSale_qty());
				priceText.setText(goods.getSpecificationsBeanList().get(position).getSales_price());
				int currentCount = Integer.parseInt(countText.getText().toString().trim());
				int chooseStock = Integer.parseInt(stockText.getText().toString().trim());
				Log.v("GoodsOrder", "currentCount:"+currentCount);
				Log.v("GoodsOrder","chooseStock:"+ chooseStock);
				// When the count exceeds the new stock, the count is cut to the largest multiple
				// of the minimum order not above stock: stock 10 with minimum 3 gives 10 % 3 = 1,
				// so the count becomes 9. Stock below the minimum only disables plus and leaves
				// the count as it is.
				if(currentCount>chooseStock){
					int minBuy = TextUtils.isEmpty(goods.getMin_buy_qty()) ? 1 : Integer.parseInt(goods.getMin_buy_qty());
					if(chooseStock<minBuy){
						addText.setEnabled(false);
						Log.v("GoodsOrder","选中规格的库存小于最低起订量，不让它添加了");
					}else{
						int yshu = chooseStock%minBuy;
						if(yshu==0){
							Log.v("GoodsOrder","余数为0，则直接显示所剩库存");
							countText.setText(chooseStock+"");
							sumText.setText(NumberUtils.multiplyStrings(countText.getText().toString().trim(), priceText.getText().toString().trim()));
						}else if(yshu>0){
							Log.v("GoodsOrder","余数不为0，则直接显示所剩库存-余数");
							countText.setText((chooseStock-yshu)+"");
							sumText.setText(NumberUtils.multiplyStrings(countText.getText().toString().trim(), priceText.getText().toString().trim()));
						}
					}
				}else{
					addText.setEnabled(true);
				}
				// The total is recomputed from the selected price whichever branch above ran.
				sumText.setText(NumberUtils.multiplyStrings(goods
						.getSpecificationsBeanList().get(position)
						.getSales_price(), countText.getText().toString()
						.trim()));
				// The chosen index, its stock key and its price are stored on the bean, which is
				// what the submit listener receives.
				goods.setChooseIndexSpeci(position);
				goods.setGoodsidAndstockId(goods.getGoods_id()+goods.getSpecificationsBeanList().get(position).getGoods_stock_id());
				goods.setLastMoney(goods.getSpecificationsBeanList().get(position).getSales_price());
				// This check decides the final enabled state and background of plus for the stock
				// just shown.
				if(Integer.parseInt(minBuyText.getText().toString().trim())>Integer.parseInt(stockText.getText().toString().trim())){
					addText.setEnabled(false);
					addText.setBackgroundResource(R.drawable.wyp_add_gray);
				}else{
					addText.setEnabled(true);
					addText.setBackgroundResource(R.drawable.wyp_add_bg);
				}
			}
		});
		// The submit label depends only on whether payment_way is online.
		if(goods.getPayment_way().equals("online")){
			submitButton.setText("加入购物车");
		}else{
			submitButton.setText("提交订单");
		}
		Log.v("GoodsOrder","运费："+goods.getShipping_fee());
		String saleQty = goods.getSale_qty();
		try {
			Integer.parseInt(saleQty);
		} catch (Exception e) {
		}
		// 99 marks that no specification has been selected yet
		if(TextUtils.isEmpty(priceRange)){
			// priceRange is empty when there is at most one specification or all prices are equal;
			// the first specification is then preselected with its own stock and price. Otherwise
			// the range and the summed stock are shown, and the plus and submit handlers refuse to
			// act until a grid item is picked.
			adapter.setSelectedPosition(0);
			stockText.setText(goods.getSpecificationsBeanList()
					.get(0).getSale_qty());
			priceText.setText(""
					+ goods.getSpecificationsBeanList().get(0)
					.getSales_price());
		}else{
			adapter.setSelectedPosition(99);
			priceText.setText(priceRange);
			stockText.setText(totalStock+"");
		}
		// An empty minimum counts as 1 here and in the handlers.
		minBuyText.setText(TextUtils.isEmpty(goods.getMin_buy_qty()) ? "1" : goods.getMin_buy_qty());
		String maxBuy = goods.getMax_buy_qty();
		// The purchase-limit row appears only for a non-empty limit other than 0.
		if (!TextUtils.isEmpty(maxBuy) && !maxBuy.equals("0")) {
			limitLayout.setVisibility(View.VISIBLE);
			maxBuyText.setText(goods.getMax_buy_qty());
		} else {
			limitLayout.setVisibility(View.GONE);
		}

		dismissLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});

		// The initial total is the first specification's price times min_buy_qty, matching the
		// count set just below.
		sumText.setText(NumberUtils.multiplyStrings(goods
				.getSpecificationsBeanList().get(0).getSales_price(), goods
				.getMin_buy_qty()));
		countText.setText(TextUtils.isEmpty(goods.getMin_buy_qty()) ? "1" : goods.getMin_buy_qty());
		// Minus steps down by one minimum-order unit and never below the minimum; with minimum 2,
		// a count of 4 becomes 2 and the button turns gray because the floor is reached.
		reduceText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int count, min;
						count = Integer.parseInt(countText.getText().toString());
						String minCount = goods.getMin_buy_qty();
						// A missing or sub-1 minimum is treated as 1.
						if (TextUtils.isEmpty(minCount)
								|| Integer.parseInt(minCount) < 1) {
							min = 1;
						} else {
							min = Integer.parseInt(minCount);
						}
						if (count > min) {
							int num = count - min;
							if (num == min) {
								reduceText
										.setBackgroundResource(R.drawable.wyp_min_bg_gray);
							}
							countText.setText(num + "");
							sumText.setText(NumberUtils.multiplyStrings(priceText
									.getText().toString().trim(), countText
									.getText().toString().trim()));

						}
					}
				});

		// An empty limit becomes 0, and the plus handler treats any value at or below 0 as no
		// limit.
		final int finalMaxBuy = TextUtils.isEmpty(goods
				.getMax_buy_qty()) ? 0 : Integer.parseInt(goods
				.getMax_buy_qty());
		// Plus steps up by one minimum-order unit. With a limit, the limit is checked before the
		// stock: count 4, minimum 2 and limit 5 give 6, which is refused for the limit before the
		// stock is read.
		addText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(adapter.getSelectedPosition()==99){
					ToastUtils.showToast(context, "请选择规格！");
					return;
				}
				if (finalMaxBuy <= 0) {
					int currentCount = Integer.parseInt(countText.getText().toString()) ;
					int minCount = TextUtils.isEmpty(goods.getMin_buy_qty()) ? 1 : Integer.parseInt(goods.getMin_buy_qty());
					int countNum = currentCount+minCount;
					int stock = Integer.parseInt(stockText.getText().toString().trim());
					if (countNum > stock) {
						ToastUtils.showToast(context, "库存不足！");
					} else {
						countText.setText(countNum+"");
						sumText.setText(NumberUtils.multiplyStrings(priceText
								.getText().toString().trim(), countText
								.getText().toString().trim()));
					}

				} else {

					int countNum = Integer.parseInt(countText.getText().toString())+(TextUtils.isEmpty(goods.getMin_buy_qty()) ? 1 : Integer.parseInt(goods.getMin_buy_qty()));
					if (countNum > finalMaxBuy) {
						ToastUtils.showToast(context, "超过限购！");
					} else {
						int stock = Integer.parseInt(stockText.getText().toString().trim());
						if (countNum > stock) {
							ToastUtils.showToast(context, "库存不足！");
						}else{
							countText.setText(countNum+"");
							sumText.setText(NumberUtils.multiplyStrings(priceText
									.getText().toString().trim(), countText
									.getText().toString().trim()));
						}
					}
				}
			}
		});
		// Submit requires a chosen specification and a minimum order not above the shown stock
		// before handing the bean, count and total to the listener; the popup is not dismissed
		// here.
		submitButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(adapter.getSelectedPosition()==99){
							ToastUtils.showToast(context, "请选择规格！");
							return;
						}
						if(Integer.parseInt(minBuyText.getText().toString().trim())>Integer.parseInt(stockText.getText().toString().trim())){
							ToastUtils.showToast(context,"起订量大于库存，无法加入购物车！");
						}else{
							if (addToCartListener != null) {
								addToCartListener.post(goods, Integer.parseInt(countText.getText().toString()),NumberUtils.formatDecimal(sumText.getText().toString()));
							}
						}
					}
				});

		
		// Loads the image URL resolved from doc_url in onExecuteSuccess into the goods image
		// through the ImageLoader singleton.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(goods.getPic_show_url(),goodsImage);

	}
}
