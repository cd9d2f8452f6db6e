/*
 * Screen for binding an external member name: one text field, and submit either edits the stored
 * account or creates a new one, depending on which screen started it. On success the name, and for
 * a new account its id, are saved to the default SharedPreferences and returned to the caller.
 */
package com.store.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定淘宝会员名
 */
public class BindTaoBaoAccountActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

	private ImageView backButton;
	private TextView titleView;
	private EditText accountInput;
	private ApiClient apiClient;
	private SharedPreferences preferences;

	private String startActivity;
	private String accountNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity already registered this activity, so this call returns at once.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_bind_taobao_account);
		// The launching screen's simple class name, or null; it picks edit or create in submit.
		startActivity = getIntent().getStringExtra("startActivity");
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		apiClient = new ApiClient(this);
		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("绑定淘宝会员名");
		backButton.setOnClickListener(this);
		accountInput = (EditText) findViewById(R.id.et_taobao_account);
		findViewById(R.id.tv_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ll_return:
			finish();
			break;
		case R.id.tv_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		accountNo = accountInput.getText().toString().trim();
		if (TextUtils.isEmpty(accountNo)) {
			showToast("请输入淘宝会员名!");
			return;
		}
		// login_phone and account_id fall back to empty strings when never saved.
		String mobile = preferences.getString("login_phone", "");
		// When started from EditTaoBaoAccountActivity, edits the account whose id was saved
		// earlier, with request code 2; any other or missing starter creates one with request code
		// 1.
		if (EditTaoBaoAccountActivity.class.getSimpleName().equals(startActivity)) {
			apiClient.editExternalAccount(2, preferences.getString("account_id", ""), "taobao", accountNo,
					LocationApplication.userId, mobile, MainActivity.member_id, "stores");
		} else {
			apiClient.createExternalAccount(1, LocationApplication.userId, mobile, "stores",
					MainActivity.member_id, "taobao", accountNo);
		}
	}

	@Override
	public void onAfinalFail() {
		showToast("请检查本地网络!");
	}

	@Override
	public void onExecuteSuccess(int requestCode, String data, String message) {
		SharedPreferences.Editor editor = preferences.edit();
		// Only create responses carry a new account_id; a parse failure is printed and the name is
		// still saved below.
		if (requestCode == 1) {
			try {
				editor.putString("account_id", new JSONObject(data).getString("account_id")).apply();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// accountNo is the value captured at submit; it is stored and returned in the account_no
		// extra with RESULT_OK.
		editor.putString("account_no", accountNo).apply();
		Intent intent = new Intent();
		intent.putExtra("account_no", accountNo);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onExecuteFail(int requestCode, String message) {
		showToast(message);
	}
}
