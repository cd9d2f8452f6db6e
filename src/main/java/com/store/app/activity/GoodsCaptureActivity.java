/*
 * Scans a barcode through the capture screen it extends, looks the code up on the server, and
 * opens AddGoodNewActivity, either to create a new item for that code or prefilled with the item
 * found. handleDecode stores the scanned text in barCode and sends request 1; onExecuteSuccess and
 * onExecuteFail read barCode back when they launch the next screen. A RESULT_OK from a launched
 * screen is passed back to this screen's caller.
 */
package com.store.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.GoodsBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import java.lang.reflect.Type;

/**
 * 扫描商品条形码的Activity
 */
public class GoodsCaptureActivity extends Capture_ZxingActivity implements RequestCallback{

	private TextView hintText; //提示文本
	/**
	 * Request codes passed to startActivityForResult; onActivityResult looks only at the result
	 * code, never at these.
	 */
	private static final int REQUEST_NEW_BARCODE = 1; //请求新建商品的标识码
	private static final int REQUEST_EXISTING_GOODS = 2; //请求已有商品的标识码
	private ApiClient goodsApi;
	/**
	 * Set on each decode and read by the callbacks, so it holds the most recent scan.
	 */
	public String barCode;

	@Override
	public void onAfinalFail() {
		ToastUtils.showToast(this, "\u8bf7\u68c0\u67e5\u672c\u5730\u7f51\u7edc!");
		dismissProgressDialog();
	}

	
	@Override
	public void onExecuteSuccess(int whichTask, String jsonString, String errMsg) {
		dismissProgressDialog();
		if (whichTask == 1) {  // 根据条形码获取商品信息
			Type type = new TypeToken<GoodsBean>() {}.getType();
			GoodsBean goodsBean = new Gson().fromJson(jsonString, type);
			Intent intent = null;
			// The item counts as missing when the reply gives no bean or one with an empty
			// item_name. Both branches open AddGoodNewActivity, with the barcode extra for a new
			// item and the whole bean for an existing one.
			if (goodsBean == null || TextUtils.isEmpty(goodsBean.getItem_name())) {  //商品不存在
				intent = new Intent(this,AddGoodNewActivity.class);
				intent.putExtra("barcode", barCode);
				startActivityForResult(intent, REQUEST_NEW_BARCODE);
				finish();
			}else {  //商品存在
				intent = new Intent(this,AddGoodNewActivity.class);
				intent.putExtra("goods_bean", goodsBean);
				startActivityForResult(intent, REQUEST_EXISTING_GOODS);
				finish();
			}
		}
	}

	@Override
	public void onExecuteFail(int whichTask, String errMsg) {
		dismissProgressDialog();
		// A failed lookup is handled like an unknown barcode, but this screen is not finished, so
		// returning from the add screen comes back here and onActivityResult can pass on a
		// RESULT_OK.
		if (whichTask == 1) {  // 根据条形码获取商品信息
			Intent intent = new Intent(this,AddGoodNewActivity.class);
			intent.putExtra("barcode", barCode);
			startActivityForResult(intent, REQUEST_NEW_BARCODE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_capture2);
		Log.v("zyl", "GoodsCaptureActivity");
		goodsApi = new ApiClient(this);  //初始化商品使用的接口
		ExitApplication.getInstance().addActivity(this);  //退出程序单例
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// The layout must be set first, because both methods below find views in it; initBeepSound
		// wires the back button and places the hint text.
		setInintView();  //初始化控件
		initBeepSound();  //初始化
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored and scanning stays open; RESULT_OK is
		// returned to the caller together with this screen's own starting intent.
		switch (resultCode) {
		case Activity.RESULT_OK:
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			break;
		}
	}
	
	/**
	 * 初始化返回按钮和提示文本
	 */
	private void initBeepSound() {
		findViewById(R.id.retreat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hintText = (TextView) findViewById(R.id.cap_tv); //提示文本
		int width = LocationApplication.app.getDM().widthPixels;  //获取屏幕分辨率
		int hight = LocationApplication.app.getDM().heightPixels;
		// Integer division runs first: a 1080x1920 screen gives 1080/8*3 = 405 plus 1920/2 = 960,
		// so 1365 pixels from the top, and 20 dp is added below.
		int topMargin = width / 8 * 3 + hight / 2;  //计算出文本距离顶部的距离
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = topMargin + MainActivity.dip2px(20); //距离顶部的距离
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);;
		hintText.setLayoutParams(params);  //设置布局样式
		hintText.setText("\u626b\u63cf\u5546\u54c1\u4e0a\u7684\u6761\u5f62\u7801\uff0c\u5373\u53ef\u81ea\u52a8\u6dfb\u52a0\u5546\u54c1");  //提示文本
	}
	/**
	 * 处理条码扫描的结果
	 */
	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();  //播放提示音和振动
		barCode = result.getText();  //获取到条形码
		// An empty decode only shows a toast; no request is sent, and barCode now holds the empty
		// text.
		if (barCode.equals("")) {  //条形码为空
			Toast.makeText(GoodsCaptureActivity.this, "\u626b\u63cf\u9519\u8bef!", Toast.LENGTH_SHORT).show();
		}else {  //条形码不为空
			showProgressDialog("\u67e5\u8be2\u5546\u54c1", "\u52a0\u8f7d\u4e2d\u2026\u2026");
			// Request code 1 routes the reply to the barcode branch in both callbacks.
			goodsApi.findItemByBarcode(1, barCode);
		}
	}
}
