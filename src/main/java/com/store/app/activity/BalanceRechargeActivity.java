/*
 * Lets the user type a recharge amount, checks it and opens BalancePaymentActivity with the
 * formatted amount, while showing the cash balance from StoreInfoLoader. It is registered with
 * EventBus for its whole lifetime, and a CouponGoCashBean of type 1, posted after a successful
 * payment, closes it.
 */
package com.store.app.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.NumberUtils;

import de.greenrobot.event.EventBus;

/**
 * 余额充值
 */
@TargetApi(19)
public class BalanceRechargeActivity extends BaseActivity {

	private LinearLayout backButton;
	private TextView walletView;
	private EditText couponInput;
	private TextView submitButton;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_balancerecharge);
		initViews();
		showWallet();
		bindClicks();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.retreat);
		walletView = (TextView) findViewById(R.id.wallet);
		couponInput = (EditText) findViewById(R.id.et_coupon);
		submitButton = (TextView) findViewById(R.id.submit);
	}

	private void showWallet() {
		// Reads the static balance once at creation, so the display does not change while this
		// screen stays open. The double is turned into a string, e.g. 1234.5 gives "1234.5",
		// before formatting.
		walletView.setText(NumberUtils.formatThousands(StoreInfoLoader.cashBalance + ""));
	}
	private void bindClicks() {
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String money = couponInput.getText().toString();
				if (TextUtils.isEmpty(money)) {
					Toast.makeText(BalanceRechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
					return;
				}
				// Compared through NumberUtils on the entered text; "0" and anything not greater
				// than it are rejected before the payment screen opens.
				if (!NumberUtils.isGreater(money, "0")) {
					Toast.makeText(BalanceRechargeActivity.this, "充值金额需大于0", Toast.LENGTH_SHORT).show();
					return;
				}
				// The formatted value, not the raw input, is what the payment screen shows and
				// sends to the server.
				money = NumberUtils.formatDecimal(money);
				Intent i = new Intent(BalanceRechargeActivity.this, BalancePaymentActivity.class);
				i.putExtra("money", money);
				startActivity(i);
			}
		});
	}
	
	/**
	 * EventBus picks this public onEvent method by its parameter type; events of type 2 are
	 * ignored here.
	 */
	public void onEvent(CouponGoCashBean bean){
		if (bean.type == 1) {
			finish();
		}
	}
}
