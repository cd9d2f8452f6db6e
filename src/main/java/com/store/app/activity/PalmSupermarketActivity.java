/*
 * Menu screen that opens separate activities for stores, goods, promotions, delivery settings or
 * the store preview. It binds the title bar and five entry views and routes every click through
 * the single onClick switch. Nothing is loaded or kept, and the back button just finishes.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.R;

public class PalmSupermarketActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;
	private TextView rightView;
	
	private TextView  storeView ;//门店管理
	private TextView  goodsView ;//商品管理
	private TextView  promoteSaleView ;//促销管理
	private TextView deliveryView;//配送设置
	private TextView  previewView;//预览页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();						//1.初始化控件
		setListeners();						//2.设置监听
		initPage();							//设置标题等
	}

	private void initViews() {
		// The layout must be set before the findViewById calls below; otherwise they return null
		// and setListeners would fail on its first setOnClickListener.
		setContentView(R.layout.activity_palm_supermarket);
				
		backButton=(ImageView)findViewById(R.id.public_ll_return);
		titleView=(TextView)findViewById(R.id.tvTitle);
		rightView=(TextView)findViewById(R.id.public_tv_right);
		
		storeView =(TextView)findViewById(R.id.tv_store);
		goodsView =(TextView)findViewById(R.id.tv_goods);
		promoteSaleView =(TextView)findViewById(R.id.tv_promote_sale);
		deliveryView = (TextView) findViewById(R.id.tv_delivery);
		previewView =(TextView)findViewById(R.id.tv_preview);
	}

	/**
	 * The activity itself is the listener for every view, so a new entry needs both a registration
	 * here and a case in onClick.
	 */
	private void setListeners() {
		backButton.setOnClickListener(this);
		rightView.setOnClickListener(this);
		storeView.setOnClickListener(this);
		goodsView.setOnClickListener(this);
		promoteSaleView.setOnClickListener(this);
		
		deliveryView.setOnClickListener(this);
		previewView.setOnClickListener(this);
	}

	private void initPage() {
		setTitleText();
	}

	private void setTitleText() {
		titleView.setText("掌上超市");
	}

	@Override
	public void onClick(View v) {
		// Ids without a case, including the right title view's, fall to default and have no
		// effect.
		switch (v.getId()) {
		case R.id.public_ll_return://返回上一个页面
			finish();
			break;
		case R.id.tv_store:
			startActivity(new Intent(this, StoresActivity.class));
			break;
		case R.id.tv_goods:
			startActivity(new Intent(this, GoodsActivity.class));
			break;
		case R.id.tv_promote_sale:
			startActivity(new Intent(this, ScalePromotion_funActivity.class));
			break;
		case R.id.tv_delivery:
			openDeliveryPage();
			break;
		case R.id.tv_preview://进入预览页面
			startActivity(new Intent(this, StorePreviewActivity.class));
			break;	
		default:
			break;
		}
	}
	private void openDeliveryPage() {
		startActivity(new Intent(this, DeliveryActivity.class));
	}
}
