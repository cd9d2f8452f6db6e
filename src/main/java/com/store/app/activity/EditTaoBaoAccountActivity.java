/*
 * Edits an account name taken from the launching intent and, after a confirmation dialog, opens
 * BindTaoBaoAccountActivity. The name is read from the "account_no" extra into the input. The
 * submit area checks that the trimmed input is non-empty before showing the dialog, whose OK
 * button dismisses it and starts the bind screen. A help button in the header opens
 * WebViewMoreActivity on a help page. The request callbacks only show a network message or error
 * text, and successes are ignored.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;

public class EditTaoBaoAccountActivity extends BaseActivity implements RequestCallback {

	private ApiClient shopRequest;
	private ImageView returnIcon;
	private TextView titleView;

	private EditText accountInput;

	private LinearLayout submitLayout;
	/**
	 * Kept as a field so the listeners built in confirmAccount can dismiss the dialog that is
	 * shown at the end of that method.
	 */
	private Dialog confirmDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_taobao_account);
		initViews();
		fillAccount();
	}

	private void fillAccount() {
		shopRequest = new ApiClient(this);
		// The intent must carry a non-null "account_no", because its length is used to put the
		// cursor at the end of the text.
		String accountNo = getIntent().getStringExtra("account_no");
		accountInput.setText(accountNo);
		accountInput.setSelection(accountNo.length());
	}

	@Override
	public void onAfinalFail() {
		showToast("请检查本地网络!");
	}

	@Override
	public void onExecuteSuccess(int whichApi, String ret, String error_code) {
	}

	@Override
	public void onExecuteFail(int whichApi, String error_code) {
		showToast(error_code);
	}

	private void initViews() {
		returnIcon = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("绑定淘宝会员名");

		accountInput = (EditText) findViewById(R.id.et_taobao_account);

		submitLayout = (LinearLayout) findViewById(R.id.submit);

		returnIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmAccount();
			}
		});
		TextView help = (TextView) findViewById(R.id.public_tv_right);
		help.setBackgroundResource(R.drawable.super_return_help);
		help.setOnClickListener(new View.OnClickListener() {

			//绑定帮助
			@Override
			public void onClick(View v) {
				// Passes the help page address to the web view screen as the "url" extra.
				Intent intent = new Intent(EditTaoBaoAccountActivity.this,WebViewMoreActivity.class);
				intent.putExtra("url", "http://help.store.example/?id=1009");
				startActivity(intent);
			}
		});
	}

	private void confirmAccount() {

		// Input made only of spaces counts as empty and shows a toast instead of the dialog.
		if (TextUtils.isEmpty(accountInput.getText().toString().trim())) {
			Toast.makeText(EditTaoBaoAccountActivity.this, "请输入淘宝会员名!", Toast.LENGTH_SHORT).show();
		} else {

			AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
			confirmBuilder.create();
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_taobao, null);
			TextView ok = (TextView) view.findViewById(R.id.tv_ok);
			TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);

			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					openBindActivity();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});

			confirmBuilder.setView(view);
			// Listeners are attached before show(), and the returned dialog is stored so they can
			// close it.
			confirmDialog = confirmBuilder.show();
		}
	}

	/**
	 * 打开绑定Activity
	 */
	private void openBindActivity() {
		Intent intent = new Intent(this, BindTaoBaoAccountActivity.class);
		// Tells the next screen which activity opened it, as the simple class name; the typed
		// account text is not added to this intent.
		intent.putExtra("startActivity", getClass().getSimpleName());
		startActivity(intent);
	}
}
