/*
 * Shows the withdrawal-rules screen: a title, a back button that finishes, and a text body that
 * scrolls on its own.
 */
package com.store.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.store.app.ExitApplication;
import com.store.app.R;

/**
 * 提现规则
 *
 */
public class BalanceReminActivity extends Activity {

	private TextView titleView;
	private TextView contentView;
	@Override
	protected void onCreate(Bundle arg0) {
		// The no-title feature must be requested before any content view is set, so it comes
		// before super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_balanceremind);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("提现规则");
		findViewById(R.id.public_ll_return).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		contentView = (TextView) findViewById(R.id.text);
		// ScrollingMovementMethod lets the TextView scroll long rule text itself, without a
		// ScrollView around it.
		contentView.setMovementMethod(new ScrollingMovementMethod());  
	}
}
