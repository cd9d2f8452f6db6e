/*
 * Shows one store item's details, loaded from the server by the id in the "item_store_id" extra,
 * and opens the edit, replenish and inventory screens from it. onCreate binds the views, sends
 * request 4 through ApiClient and builds the horizontal picture gallery. The reply arrives in
 * onExecuteSuccess, which parses it into goodsDetails, fills bitmapList for PicAdapter and calls
 * refreshUi to copy each field into its view. The sell button sends request 1, and its label flips
 * only when that request succeeds. goodsDetails stays null until the first successful load, so
 * edit and replenish clicks do nothing before then.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.PicAdapter;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.GoodsDetailsNewBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the click listener for its buttons and as the ApiClient callback, so every server
 * reply for this screen lands in the three RequestCallback methods below.
 */
public class GoodDetailsNewActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
	
	private TextView titleText; //标题
	private ImageView backButton; //返回按钮
	private EaseSwitchButton cashierSwitch; //收银
	private EaseSwitchButton localLifeSwitch; //本地生活
	private EaseSwitchButton discountSwitch; //折扣
	
	private TextView quickCodeText;
	private TextView barcodeText; //条形码
	private TextView goodsCodeText;
	private TextView nameText; //商品名称
	private TextView categoryText; //品类
	private TextView manufacturerText; //厂家
	private TextView saleUnitText; //销售单位
	private TextView purchaseUnitText; //进货单位
	private TextView minPackUnitText; //最小包装单位
	private TextView conversionText; //转换关系
	private RelativeLayout conversionLayout; //转换关系布局
	private TextView durabilityText; //保质期
	private TextView warehouseText; //存储位
	
	private TextView saleQtyText; //库存量
	private TextView unitText; //单位
	private TextView costText; //进价
	private TextView purchasePriceSpecText; //进货单位
	private TextView marketPriceText; //售价
	private TextView priceSpecText; //售价规格
	private TextView rebateText; //返利
	private TextView discountText; //折扣
	private TextView grossProfitText; //毛利
	private TextView expiredWarningText; //临近到期
	private TextView stockWarningText; //库存告急
	
	private TextView replenishButton; //补货按钮
	private TextView inventoryButton; //盘点按钮
	private TextView sellButton; //开售/停售 按钮
	
	private TextView editButton; //编辑按钮
	private CheckBox weighedCheckBox; //是否称重
	private EaseSwitchButton recommendSwitch; //广告推荐开关
	
	private RecyclerView picList; //图片列表
	private List<BitmapBean> bitmapList;
	private PicAdapter picAdapter;
	
	/**
	 * Null when the launching intent lacks "item_store_id"; it is still sent in the detail request
	 * and passed on to the edit, replenish and inventory screens.
	 */
	private String storeGoodsId; //商品id
	private Map<String,String> paramMap;
	private ApiClient goodsApi;
	/**
	 * Null until a request-4 reply parses; the edit and replenish cases check it before starting
	 * their screens.
	 */
	private GoodsDetailsNewBean goodsDetails; //商品详情
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);  //退出程序单例
		setContentView(R.layout.activity_goods_detail_xgp);
		// Both getIntent() and the extra are checked, so a missing id leaves storeGoodsId null
		// instead of throwing here.
		if (getIntent() != null && getIntent().getStringExtra("item_store_id") != null) {
			storeGoodsId = getIntent().getStringExtra("item_store_id");
		}
		// bindViews must run first, because initData writes to titleText and initRecyclerView
		// configures picList, and both are found there.
		bindViews();
		initData(); //初始化数据
		// The gallery list and adapter are created here, after initData has already sent the
		// detail request; onExecuteSuccess clears and refills this same list.
		initRecyclerView();
	}

	private void initRecyclerView() {
		bitmapList = new ArrayList<BitmapBean>();
		picList.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
		picList.addItemDecoration(new DividerItemDecoration(this,
				1, 10, -1));
		picAdapter = new PicAdapter(this, bitmapList);
		picList.setAdapter(picAdapter);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		titleText.setText("\u5546\u54c1\u8be6\u60c5");  //标题
		goodsApi = new ApiClient(this);
		showProgressDialog("", "\u6570\u636e\u52a0\u8f7d\u4e2d...");  //显示加载框
		// The 4 is the request code that onExecuteSuccess matches to send this reply to the detail
		// parser; the dialog opened above is closed by whichever callback answers.
		goodsApi.requestGoodsDetail(4,storeGoodsId);
	}
	
	/**
	 * 绑定控件
	 */
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);  //返回
		titleText = (TextView) findViewById(R.id.tvTitle);  //标题
		cashierSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_cashier); //收银
		localLifeSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_local_life); //本地生活
		discountSwitch = (EaseSwitchButton) findViewById(R.id.sw_discount); //折扣
		backButton.setOnClickListener(this);
		
		quickCodeText = (TextView) findViewById(R.id.tv_zbm);
		barcodeText = (TextView) findViewById(R.id.tv_barcode); //条码
		goodsCodeText = (TextView) findViewById(R.id.tv_zjm);
		nameText = (TextView) findViewById(R.id.tv_name); //商品名称
		categoryText = (TextView) findViewById(R.id.tv_type); //品类
		manufacturerText = (TextView) findViewById(R.id.tv_vender); //厂家
		saleUnitText = (TextView) findViewById(R.id.tv_sale_unit); //销售单位
		purchaseUnitText = (TextView) findViewById(R.id.tv_purchase_unit); //进货单位
		minPackUnitText = (TextView) findViewById(R.id.tv_min_package_unit); //最小包装单位
		conversionText = (TextView) findViewById(R.id.tv_conversion); //转换关系
		conversionLayout = (RelativeLayout) findViewById(R.id.ll_conversion); //转换关系布局
		durabilityText = (TextView) findViewById(R.id.tv_bzq); //保质期
		warehouseText = (TextView) findViewById(R.id.tv_clw); //存储位
		
		saleQtyText = (TextView) findViewById(R.id.tv_stock); //库存量
		unitText = (TextView) findViewById(R.id.tv_unit); //单位
		costText = (TextView) findViewById(R.id.tv_cost); //进价
		purchasePriceSpecText = (TextView) findViewById(R.id.tv_purchase_price_specifications); //进货单位
		marketPriceText = (TextView) findViewById(R.id.tv_price); //售价
		priceSpecText = (TextView) findViewById(R.id.tv_price_specifications); //售价规格
		rebateText = (TextView) findViewById(R.id.tv_return_money); //返利
		discountText = (TextView) findViewById(R.id.tv_discount); //折扣
		grossProfitText = (TextView) findViewById(R.id.tv_gross_profit); //毛利
		expiredWarningText = (TextView) findViewById(R.id.tv_ljyq); //临近到期
		stockWarningText = (TextView) findViewById(R.id.tv_stock_call); //库存告急
		
		replenishButton = (TextView) findViewById(R.id.tv_buhuo); //补货按钮
		replenishButton.setOnClickListener(this);
		inventoryButton = (TextView) findViewById(R.id.tv_pandian); //盘点按钮
		inventoryButton.setOnClickListener(this);
		sellButton = (TextView) findViewById(R.id.tv_kaishou); //开售/停售 按钮
		sellButton.setOnClickListener(this);
		
		//标题
		titleText = (TextView) findViewById(R.id.tvTitle);
		// Title clicks reach onClick but match no case there, so they do nothing.
		titleText.setOnClickListener(this);
		//返回按钮
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		backButton.setOnClickListener(this);
		
		weighedCheckBox = (CheckBox) findViewById(R.id.cb_weight); //是否称重
		//是否称重只用于显示，不能点击
		weighedCheckBox.setClickable(false);
		//编辑按钮
		editButton = (TextView) findViewById(R.id.public_tv_right);
		// The header's right-hand text becomes the edit button; its id routes clicks to the edit
		// case in onClick.
		editButton.setText("\u7f16\u8f91");
		editButton.setOnClickListener(this);
		recommendSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_ad_recommend); //广告推荐开关
		
		picList = (RecyclerView) findViewById(R.id.rv_show_goods_pic); //图片列表
		picList.setOnClickListener(this);
	}

	/**
     * 按钮点击事件
     */
	@Override
	public void onClick(View v) {
		// Shared by the cases that start another screen; each case builds its own intent.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.public_ll_return:  //返回键
			finish();
			break;
		case R.id.public_tv_right:  //编辑按钮
			// The whole bean goes into the extra, so GoodsDetailsNewBean has to be Serializable or
			// Parcelable for putExtra to accept it.
			if (goodsDetails != null) {
				intent = new Intent(this, GoodEditActivity.class);
				intent.putExtra("bean", goodsDetails);
				intent.putExtra("item_store_id", storeGoodsId);
				startActivity(intent);
			}
			break;
		case R.id.tv_buhuo: //补货按钮
			if (goodsDetails != null) {
				intent = new Intent(this, GoodReplenishmentActivity.class);
				// These keys must match the ones GoodReplenishmentActivity.fillFromIntent reads;
				// there the id is read from "stores_goods_id", not "item_store_id".
				intent.putExtra("zbm", goodsDetails.getQuick_code());
				intent.putExtra("barcode", goodsDetails.getBarcode());
				intent.putExtra("goods_name", goodsDetails.getGoods_name());
				intent.putExtra("price", goodsDetails.getMarket_price());
				// The sale unit is sent twice, as the price specification and as the quantity
				// unit, so both fields on the replenish screen show the same text.
				intent.putExtra("price_specifications", goodsDetails.getSale_unit());
				intent.putExtra("purchase_price_specifications", goodsDetails.getPurchase_unit());
				intent.putExtra("unit", goodsDetails.getSale_unit()); //单位
				intent.putExtra("bzq", goodsDetails.getDurability_period()); //保质期
				// Always empty, so the replenish screen's TextUtils.isEmpty check leaves its pcm
				// view as laid out.
				intent.putExtra("pcm", ""); //排出码
				intent.putExtra("clw", goodsDetails.getWarehouse()); //存储位
				intent.putExtra("stores_goods_id", storeGoodsId);
				// Sent as the raw JSON array string; the replenish screen parses it again for its
				// own gallery.
				intent.putExtra("pic_detail_info_url", goodsDetails.getPic_detail_info_url());
				startActivity(intent);
			}
			break;
		case R.id.tv_pandian: //盘点按钮
			intent = new Intent();
			intent.setClass(GoodDetailsNewActivity.this,WebViewTGActivity.class);
			intent.putExtra("title", "\u76d8\u70b9");
			// Inventory needs no loaded details: the query is appended straight after
			// GOODS_INVENTORY_URL with MainActivity.member_id as stores_id, so member_id "s1" and
			// item id "g9" give "...stores_id=s1&goods_id=g9".
			intent.putExtra("url", AppConstants.baseUrl + AppConstants.GOODS_INVENTORY_URL + 
					"stores_id=" + MainActivity.member_id + "&goods_id=" + storeGoodsId);
			startActivity(intent);
			break;
		case R.id.tv_kaishou://开售按钮
			// The button label is the only record of the selling state. A click sends "Y" when the
			// label equals this literal and "N" otherwise. The label only flips after the server
			// confirms, in onExecuteSuccess.
			if (sellButton.getText().equals("\u5f00\u552e")) {  //开售状态
				// Request code 1 routes the server's answer to the label flip in onExecuteSuccess.
				goodsApi.updateGoodsOffline(1, "Y",storeGoodsId);
			}else {  //停售状态
				goodsApi.updateGoodsOffline(1, "N",storeGoodsId);
			}
			break;
		}
	}

	@Override
	public void onAfinalFail() {
		// Only closes the dialog; unlike onExecuteFail, no message is shown, and after a failed
		// detail load the views keep their layout text.
		dismissProgressDialog();
	}

	@Override
	public void onExecuteSuccess(int requestCode, String obj, String errMsg) {
		dismissProgressDialog();
		if (requestCode == 4) {  //获取商品详情成功
			try {
				JSONObject object = new JSONObject(obj);
				// The reply wraps the bean under "detail"; getString hands its JSON text to Gson,
				// which maps it onto GoodsDetailsNewBean.
				goodsDetails = new Gson().fromJson(object.getString("detail").toString(),
						GoodsDetailsNewBean.class);
				Log.d("xgp",goodsDetails.toString());
				// The Pic_detail_info_url field holds a JSON array of objects, and each object's
				// "path" becomes one gallery item.
				JSONArray jsonArray = new JSONArray(goodsDetails.getPic_detail_info_url());
				// Cleared first, so a repeated load replaces the pictures instead of appending to
				// them.
				bitmapList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
						BitmapBean bitmapBean = new BitmapBean();
					// Objects whose text is exactly "{}" are skipped and add nothing to the
					// gallery.
					if (!jsonArray.getJSONObject(i).toString().equals("{}")) {
						if (jsonArray.getJSONObject(i).getString("path") != null) {
							bitmapBean.setDoc_path(jsonArray.getJSONObject(i).getString("path"));
							bitmapList.add(bitmapBean);
						}
						Log.v("zyl", "bitmapBean doc_path\uff1a" + bitmapBean.getDoc_path());
					}
				}
				picAdapter.notifyDataSetChanged();
				// refreshUi runs inside this try, so a parse or null failure in it is also caught
				// and printed, and views set before the failure keep their new values.
				refreshUi(goodsDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (requestCode == 1) { //开售/停售
			// Runs only after the server accepts the change and toggles between the two literals,
			// so the next click sends the opposite flag.
			if (sellButton.getText().equals("\u5f00\u552e")) { //开售状态
				sellButton.setText("\u505c\u552e");
			}else {
				sellButton.setText("\u5f00\u552e");
			}
		}
	}
	
	/**
	 * 更新界面
	 * @param bean
	 */
	public void refreshUi(GoodsDetailsNewBean bean){
		expiredWarningText.setText(bean.getExpired_warning()); //临近到期
		// Gross profit arrives as a fraction string and is shown scaled by 100: "0.25" becomes
		// 25.0 and is displayed as "25.0". A value that fails to parse throws to the catch in
		// onExecuteSuccess.
		float grossProfit = Float.parseFloat(bean.getGross_profit()) * 100;
		grossProfitText.setText(String.valueOf(grossProfit)); //毛利
		purchasePriceSpecText.setText(bean.getPurchase_unit()); //进货规格
		priceSpecText.setText(bean.getSale_unit());
		unitText.setText(bean.getSale_unit()); //单位
		warehouseText.setText(bean.getWarehouse()); //存储位
		saleUnitText.setText(bean.getSale_unit()); //销售单位
		purchaseUnitText.setText(bean.getPurchase_unit()); //进货单位
		minPackUnitText.setText(bean.getMin_pack_unit()); //最小包装单位
		// setConversionText combines the counts in the conversion JSON with the three unit names
		// passed alongside it.
		setConversionText(bean.getConversion_relation(),bean.getPurchase_unit(),bean.getSale_unit(),bean.getMin_pack_unit()); //转换关系
		goodsCodeText.setText(bean.getQuick_code());
		quickCodeText.setText(bean.getGoods_code());
		barcodeText.setText(bean.getBarcode()); //条码
		nameText.setText(bean.getGoods_name()); //商品名称
		saleQtyText.setText(bean.getSale_qty()); //库存量
		stockWarningText.setText(bean.getStock_warning()); //库存告急
		marketPriceText.setText(bean.getMarket_price()); //售价
		costText.setText(bean.getCost_price()); //进价
		manufacturerText.setText(bean.getManufacturer()); //厂家
		durabilityText.setText(bean.getDurability_period()); //保质期
		rebateText.setText(bean.getRebate()); //返利
		categoryText.setText(bean.getCategory()); //品类
		// Each flag below is compared with "Y" exactly; any other value, including lowercase "y",
		// leaves the checkbox unchecked or the switch closed.
		if (bean.getIs_weighed().equals("Y")) { //商品Y是称重，N：不是称重
			weighedCheckBox.setChecked(true);
		}else {
			weighedCheckBox.setChecked(false);
		}
		if (bean.getIs_recommend().equals("Y")) { //广告推荐开关
			recommendSwitch.openSwitch();
		}else {
			recommendSwitch.closeSwitch();
		}
		if (bean.getIs_show().equals("Y")) { //收银开关
			cashierSwitch.openSwitch();
		}else {
			cashierSwitch.closeSwitch();
		}
		if (bean.getIs_sell().equals("Y")) { //本地生活开关
			localLifeSwitch.openSwitch();
		}else {
			localLifeSwitch.closeSwitch();
		}
		if (bean.getIs_activity().equals("Y")) { //折扣开关
			discountSwitch.openSwitch();
		}else {
			Log.v("zyl", "\u6ca1\u6709\u9009\u62e9\u6298\u6263");
			discountSwitch.closeSwitch();
		}
		// Sets the label that onClick reads as the selling state: is_offline "Y" shows the label
		// that makes the next click send "N", and any other value shows the one that sends "Y".
		if (bean.getIs_offline().equals("Y")) { //停售/开售按钮
			sellButton.setText("\u505c\u552e");
		}else {
			sellButton.setText("\u5f00\u552e");
		}
	}
	
	/**
	 * 设置转换关系
	 * @param conversionStr
	 * @param saleUnit
	 */
	private void setConversionText(String conversionStr,String purchase_unit,
			String saleUnit,String min_package_unit) {
		// Builds "count unit = count unit = count unit" from the JSON counts and the unit names
		// passed in. For example, {"purchase_unit":"1","sale_unit":"12","min_pack_unit":"24"} with
		// box, bottle and cap gives "1box=12bottle=24cap".
		try {
			JSONObject object = new JSONObject(conversionStr);
			String purchase = object.getString("purchase_unit");
			String sale = object.getString("sale_unit");
			String min_package = object.getString("min_pack_unit");
			conversionText.setText(purchase + purchase_unit +
					"=" + sale + saleUnit + "=" + min_package + min_package_unit);
		} catch (Exception e) {
			// A conversion string that fails to parse or lacks one of the three keys clears the
			// text, so no older value is left on screen.
			conversionText.setText("");
			e.printStackTrace();
		}
	}

	@Override
	public void onExecuteFail(int requestCode, String errMsg) {
		// Shows the server's message and closes the dialog for both the detail load and the sell
		// toggle; after a failed toggle the label stays as it was.
		showToast(errMsg);
		dismissProgressDialog();
	}

}
