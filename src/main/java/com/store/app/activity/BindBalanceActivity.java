/*
 * Screen for binding a bank card: the bank is picked on ChooseBankActivity, the holder name and
 * card number are typed in, and submit sends them with request code 1 through ApiClient, whose
 * callbacks come back to this activity as RequestCallback.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

/**
 * 绑定银行卡
 */
public class BindBalanceActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

	/**
	 * Request code for the bank chooser, matched in onActivityResult.
	 */
	private static final int REQUEST_CHOOSE_BANK = 1;

	private ImageView backButton;
	private TextView titleView;
	private TextView bankNameView;
	private EditText cardholderInput;
	private EditText cardNoInput;
	private ApiClient apiClient;

	private String bankCode;
	private String bankName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity already registered this activity, so addActivity finds it and returns.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bind_balance);
		apiClient = new ApiClient(this);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("绑定银行卡");
		backButton.setOnClickListener(this);
		bankNameView = (TextView) findViewById(R.id.tv_bank_name);
		bankNameView.setOnClickListener(this);
		cardholderInput = (EditText) findViewById(R.id.et_cardholder);
		cardNoInput = (EditText) findViewById(R.id.et_card_no);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ll_return:
			finish();
			break;
		case R.id.tv_bank_name:
			startActivityForResult(new Intent(this, ChooseBankActivity.class), REQUEST_CHOOSE_BANK);
			break;
		case R.id.tv_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String cardholder = cardholderInput.getText().toString().trim();
		String cardNo = cardNoInput.getText().toString().trim();
		// Checks run in order and stop at the first missing value with its own toast; the bank
		// comes first because bankCode is set only by the chooser result.
		if (TextUtils.isEmpty(bankCode)) {
			showToast("请选择银行");
		} else if (TextUtils.isEmpty(cardholder)) {
			showToast("请输入持卡人姓名");
		} else if (TextUtils.isEmpty(cardNo)) {
			showToast("请输入银行卡号");
		} else {
			// Request code 1 is what onExecuteSuccess checks before closing; the three trailing
			// arguments are sent empty.
			apiClient.applyCapitalAccount(1, cardNo, cardholder, bankCode, bankName, "", "", "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 88 from this request is accepted; any other result keeps the earlier
		// choice.
		if (requestCode == REQUEST_CHOOSE_BANK && resultCode == 88) {
			bankCode = data.getStringExtra("bank_code");
			bankName = data.getStringExtra("bank_name");
			bankNameView.setText(bankName);
		}
	}

	@Override
	public void onAfinalFail() {
		showToast("请检查本地网络！");
	}

	@Override
	public void onExecuteSuccess(int requestCode, String data, String message) {
		if (requestCode == 1) {
			showToast("绑定成功");
			// RESULT_OK tells the calling screen the card was bound.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onExecuteFail(int requestCode, String message) {
		// The server message is shown as it is, and the screen stays open for another try.
		showToast(message);
	}
}
