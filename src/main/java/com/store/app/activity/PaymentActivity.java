/*
 * Lets a store operator type an amount on an on-screen keypad, then fetches a payment code from
 * the server and shows the amount, store name and a QR image built from that code. The submit
 * click checks the typed text and calls requestPaymentCode(1). onExecuteSuccess stores the
 * returned flow number and security code in pendingCodes and posts handler message 3, which builds
 * the JSON payload and calls createQRImage. createQRImage then posts message 4, which swaps the
 * keypad for the code view and starts the countdown. An EventBus EventType1 whose security code is
 * in pendingCodes closes the screen.
 */
package com.store.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.EventType1;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements RequestCallback {
	/**
	 * Countdown length in seconds; the timer runs DEFAULT_SECONDS * 1000 ms with one tick per
	 * second, and secondsLeft is reset to this value each time the timer starts.
	 */
	private static final int DEFAULT_SECONDS = 120;
	/** 二维码宽度 */
	private int qrWidth = 1200;
	/** 二维码高度 */
	private int qrHeight = 1200;
	/**
	 * 收款金额
	 */
	private TextView amountView;
	/**
	 * 店铺名称
	 */
	private TextView shopNameView;
	/**
	 * 输入框中的金额
	 */
	private TextView payeeAmountView;
	private ImageView qrImage;
	private LinearLayout keyboardLayout;
	private LinearLayout codeLayout;
	private TextView unusedView;
	/**
	 * 交易倒计时
	 */
	private TextView timeView;
	private TextView submitButton;
	private TextView cancelButton;
	private TextView bottomCancelView;
	private ProgressDialog progressDialog;

	private LinearLayout spareLayout;

	/**
	 * 流水号
	 */
	private String flowNo;
	private String securityCode;

	private Context context;

	private ApiClient apiClient;
	/**
	 * Only read by handler message 3, where a value of 1 turns on the matching amount check.
	 */
	private int subtractFlag = 0;
	private int thresholdFlag = 0;
	/**
	 * 达到阈值的金额
	 */
	private int thresholdAmount = 0;
	private int unusedCounter = 0;
	/**
	 * 阈值
	 */
	private int thresholdValue = 0;
	/**
	 * 送出的卡
	 */
	private int voucher = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registered so onEvent receives EventType1 posts; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.payment);
		// Must exist before any server reply, because onExecuteSuccess adds to it and onEvent
		// reads it.
		pendingCodes = new ArrayList<String>();
		// Runs after setContentView because it looks up the bottom cancel view.
		initBottomCancel();
		apiClient = new ApiClient(this);
		ExitApplication.getInstance().addActivity(this);
		context = this;
		timeView = (TextView) findViewById(R.id.tv_time);

		shopNameView = (TextView) findViewById(R.id.tv_shop);

		keyboardLayout = (LinearLayout) findViewById(R.id.inputkeyboard);
		findViewById(R.id.retreat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		amountView = (TextView) findViewById(R.id.show_amount);

		payeeAmountView = (TextView) findViewById(R.id.payee_amount);

		qrImage = (ImageView) findViewById(R.id.two_dimension);

		codeLayout = (LinearLayout) findViewById(R.id.code_interface);
		submitButton = (TextView) findViewById(R.id.submit);
		submitButton.setBackgroundResource(R.drawable.border_gray_80ffffff);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejects a leading zero unless a dot follows it: "0023" fails on its first two
				// characters "00", "0.5" passes, and "0" alone skips this check but then fails
				// money <= 0.
				amountText = payeeAmountView.getText().toString();
				Log.v("dev", "转化之前：" + amountText);
				String moneyHead2 = "";
				if (!amountText.equals("")) {
					double money = Double.parseDouble(amountText);
					Log.v("dev", "转化为double的值：" + money);
					if (amountText.length() > 1) {
						// 截取前两位判断是否为0x，金额存在如0023,0034等
						moneyHead2 = amountText.substring(0, 2);
						String headDand = moneyHead2.substring(0, 1);
						// 金额开头存在0
						if (headDand.equals("0") && (!moneyHead2.equals("0."))) {
							Toast.makeText(PaymentActivity.this, "输入金额无效", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					Log.v("dev", "moneyHead2:" + moneyHead2);
					if (moneyHead2.equals("00")) {
						Toast.makeText(PaymentActivity.this, "输入金额无效", Toast.LENGTH_SHORT).show();
						return;
					}

					if (money <= 0) {
						Toast.makeText(PaymentActivity.this, "输入金额无效", Toast.LENGTH_SHORT).show();
						return;
					}

					// The dialog is dismissed by handler messages 1, 2 and 4, by onAfinalFail, by
					// onExecuteFail and at the end of onExecuteSuccess.
					progressDialog = new ProgressDialog(v.getContext());
					progressDialog.setCancelable(true);
					progressDialog.setMessage("生成中...");
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setProgress(0);
					progressDialog.setMax(100);
					progressDialog.show();

					// Task id 1 sends the reply to the taskId == 1 branch of onExecuteSuccess and
					// a failure to the taskId == 1 branch of onExecuteFail.
					apiClient.requestPaymentCode(1);
				} else {
					Toast.makeText(PaymentActivity.this, "请输入收款金额", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelButton = (TextView) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		keyOne = (TextView) findViewById(R.id.pay_one);
		keyOne.setOnClickListener(keypadListener);
		keyTwo = (TextView) findViewById(R.id.pay_two);
		keyTwo.setOnClickListener(keypadListener);
		keyThree = (TextView) findViewById(R.id.pay_three);
		keyThree.setOnClickListener(keypadListener);
		keyFour = (TextView) findViewById(R.id.pay_four);
		keyFour.setOnClickListener(keypadListener);
		keyFive = (TextView) findViewById(R.id.pay_five);
		keyFive.setOnClickListener(keypadListener);

		keySix = (TextView) findViewById(R.id.pay_six);
		keySix.setOnClickListener(keypadListener);

		keySeven = (TextView) findViewById(R.id.pay_seven);
		keySeven.setOnClickListener(keypadListener);

		keyEight = (TextView) findViewById(R.id.pay_eight);
		keyEight.setOnClickListener(keypadListener);

		keyNine = (TextView) findViewById(R.id.pay_nine);
		keyNine.setOnClickListener(keypadListener);

		keyZero = (TextView) findViewById(R.id.pay_zero);
		keyZero.setOnClickListener(keypadListener);

		keySpace = (TextView) findViewById(R.id.pay_space);
		keySpace.setOnClickListener(keypadListener);

		keyDelete = (TextView) findViewById(R.id.pay_del);
		keyDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the last character; an empty field is left unchanged.
				amountText = payeeAmountView.getText().toString();
				if (amountText.length() != 0) {
					amountText = amountText.substring(0, amountText.length() - 1);
					payeeAmountView.setText(amountText);
				}
			}
		});
		// onTick counts secondsLeft down itself instead of reading millisUntilFinished. onFinish
		// requests a new payment code, and its reply goes through messages 3 and 4 again, so a
		// fresh QR image replaces the old one.
		countDownTimer = new CountDownTimer(DEFAULT_SECONDS * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				Log.v("dev", millisUntilFinished + "");
				secondsLeft--;
				// Stops the display from going below 0.
				if (secondsLeft >= 0)
					timeView.setText("" + secondsLeft);
			}

			public void onFinish() {
				Log.v("dev", "倒计时结束了，重新开启注册");
				apiClient.requestPaymentCode(1);
				timeView.setText("0");

			}
		};
		// Created in onCreate on the UI thread and bound to its looper. Callbacks post numbered
		// messages here instead of changing views directly: 0 closes, 1 and 2 show errors, 3
		// builds the QR payload and 4 shows the code view.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					finish();
					break;
				case 1:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(PaymentActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(PaymentActivity.this, "请检查本地网络！", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Log.v("dev", "subtract:" + subtractFlag);
					if (subtractFlag == 1) {
						if (Double.parseDouble(amountText) >= thresholdAmount) {
						}
					}
					// When threshold checking is on, an amount below thresholdValue sends no
					// voucher; for example, with thresholdValue 50 the amount "30.5" sets voucher
					// to 0.
					if (thresholdFlag == 1) {
						if (Double.parseDouble(amountText) < thresholdValue) {
							voucher = 0;
						}
					}
					// The payload combines the server-issued security code and flow number with
					// the amount text exactly as typed, and the QR image encodes this JSON string.
					JSONObject json = new JSONObject();
					try {
						json.put("type", "R");
						json.put("security_code", securityCode);
						json.put("flow_no", flowNo);
						json.put("member_id", MainActivity.member_id);
						json.put("member_type_key", "stores");
						Log.v("dev", "提交 money:" + amountText);
						json.put("amount", amountText);
						json.put("receive_type", "S");
						Log.v("dev", "give_number:" + voucher);
						json.put("voucher", voucher + "");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (!TextUtils.isEmpty(amountText)) {
						amountView.setText(NumberUtils.formatDecimal(amountText));
					}
					// Uses a fixed demo name when no store name has been loaded.
					if (TextUtils.isEmpty(StoreInfoLoader.storesName)) {
						shopNameView.setText("示例小店");
					} else {
						Log.v("dev", "显示店铺名称：" + StoreInfoLoader.storesName);
						shopNameView.setText(StoreInfoLoader.storesName);
					}

					createQRImage(json.toString());
					break;
				case 4:// 完成
					keyboardLayout.setVisibility(View.GONE);
					codeLayout.setVisibility(View.VISIBLE);
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Resetting secondsLeft makes the on-screen count start again from
					// DEFAULT_SECONDS for each new code, since onTick decrements it rather than
					// reading the timer.
					if (countDownTimer != null) {
						countDownTimer.start();
						secondsLeft = DEFAULT_SECONDS;
					}

				default:
					break;

				}
			}
		};
		payeeAmountView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only restyles the button: active when the field has text, grey when it is empty.
				// The real check happens on click.
				if (s.length() > 0) {
					submitButton.setBackgroundResource(R.drawable.border5px_blue_00c3e2);
					submitButton.setTextColor(Color.parseColor("#ffffff"));
				} else {
					submitButton.setBackgroundResource(R.drawable.border_gray_80ffffff);
					submitButton.setTextColor(Color.parseColor("#333333"));
				}
			}
		});
	}

	/**
	 * Called by EventBus for each posted EventType1. Only an event that carries one of this
	 * screen's issued codes hides the code view and closes the screen; any other event is ignored.
	 */
	public void onEvent(EventType1 eventBean) {
		Log.v("dev", "收到onEvent");
		boolean isContain = pendingCodes.contains(eventBean.getSecurity_code());
		if (isContain) {
			codeLayout.setVisibility(View.GONE);
			com.hint.toast.view.HintToast.makeText(PaymentActivity.this, eventBean.getEXTRA_MESSAGE(), 1, true).setStyle(1).show();
			finish();

		}
	}

	private Handler handler;

	/**
	 * 输入键盘
	 */

	private TextView keyOne;
	private TextView keyTwo;
	private TextView keyThree;
	private TextView keyFour;
	private TextView keyFive;
	private TextView keySix;
	private TextView keySeven;
	private TextView keyEight;
	private TextView keyNine;
	private TextView keyZero;
	private TextView keySpace;
	private TextView keyDelete;

	// 键盘监听
	View.OnClickListener keypadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Blocks every key once two decimal places exist: "12.34" splits into "12" and "34",
			// so input stops, while "12.3" still accepts one more digit.
			amountText = payeeAmountView.getText().toString();
			if (amountText.contains(".")) {
				String[] sp = amountText.split("\\.");
				if (sp.length > 1) {
					if (sp[1].length() > 1) {
						return;
					}
				}
			}
			switch (v.getId()) {
			case R.id.pay_one:
				appendDigit("1");
				break;
			case R.id.pay_two:
				appendDigit("2");
				break;
			case R.id.pay_three:
				appendDigit("3");
				break;
			case R.id.pay_four:
				appendDigit("4");
				break;
			case R.id.pay_five:
				appendDigit("5");
				break;
			case R.id.pay_six:
				appendDigit("6");
				break;
			case R.id.pay_seven:
				appendDigit("7");
				break;
			case R.id.pay_eight:
				appendDigit("8");
				break;
			case R.id.pay_nine:
				appendDigit("9");
				break;
			// Ignored if a dot is already present; on an empty field it inserts "0." so the text
			// still parses as a number.
			case R.id.pay_space:
				amountText = payeeAmountView.getText().toString();
				if (!amountText.contains(".")) {
					if (amountText.equals("")) {
						appendDigit("0.");
					} else {
						appendDigit(".");
					}
				}
				break;
			case R.id.pay_zero:
				appendDigit("0");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 倒计时计时器
	 */
	private CountDownTimer countDownTimer;
	private int secondsLeft = DEFAULT_SECONDS;
	private String amountText;
	private String errorMessage;
	private List<String> pendingCodes;

	// 按键输入
	private void appendDigit(String digit) {
		// Appends only while at most one character follows the dot: for "7.5", length 3 minus dot
		// index 1 gives 2, so "7.55" is allowed; after that the result is 3 and further digits are
		// dropped.
		amountText = payeeAmountView.getText().toString();
		if (amountText.indexOf(".") != -1) {
			int needtwo = amountText.indexOf(".");
			if (amountText.length() - needtwo <= 2) {
				amountText += digit;
			}
		} else {

			amountText += digit;
		}
		payeeAmountView.setText(amountText);
	}

	/**
	 * Encodes the string as a UTF-8 QR code of qrWidth x qrHeight. It copies each module into the
	 * pixel array row by row, at index y * qrWidth + x, black for set bits and white otherwise,
	 * then shows the bitmap. Message 4 is posted only after success, so a WriterException leaves
	 * the keypad on screen.
	 */
	public void createQRImage(String url) {
		try {
			// Empty input returns without drawing anything or posting message 4.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// 图像数据转换，使用了矩阵转换
			QRCodeWriter qrCodeWriter = new QRCodeWriter();
			BitMatrix bitMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hst);
			int[] pixels = new int[qrWidth * qrHeight];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < qrHeight; y++) {
				for (int x = 0; x < qrWidth; x++) {
					if (bitMatrix.get(x, y))
						pixels[y * qrWidth + x] = 0xff000000;
					else
						pixels[y * qrWidth + x] = 0xffffffff;
				}
			}

			// 生成二维码图片的格式，使用ARGB_8888
			Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
			qrImage.setImageBitmap(bitmap);
			handler.sendEmptyMessage(4);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfinalFail() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onExecuteSuccess(int taskId, final String data, String extarDate) {

		if (taskId == 1) {
			try {
				// Both codes are kept so onEvent can match a later notification. Each new request
				// adds two more entries, so codes from earlier QR images still match.
				JSONObject json = new JSONObject(data);
				flowNo = json.getString("flow_no");
				securityCode = json.getString("security_code");
				pendingCodes.add(flowNo);
				pendingCodes.add(securityCode);

				// Hands off to handler message 3, which builds the payload from the codes stored
				// just above.
				handler.sendEmptyMessage(3);
			} catch (Exception e) {
			}
		} else if (taskId == 2) {
			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("transaction_status");
				if (status.equals("completed")) {
					ToastUtils.showToast(this, "收款成功");
				}

			} catch (Exception e) {
			}
		} else if (taskId == 3) {
			try {
				JSONObject json = new JSONObject(data);
				String status = json.getString("   ");
				if (status.equals("completed")) {
					ToastUtils.showToast(this, "收款成功");
				}
			} catch (Exception e) {
			}
		}

		// Runs for every task id, including after a parse error in any branch.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Cancels the timer and calls onFinish directly, which sends another
		// requestPaymentCode(1). The timer is then set to null, so message 4 and later calls skip
		// it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer.onFinish();
			countDownTimer = null;
		}
	}

	@Override
	public void onExecuteFail(int taskId, String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Only tasks 1 and 3 show a failure message; a task 3 failure also closes the screen.
		if (taskId == 1) {
			ToastUtils.showToast(this, message);
		} else if (taskId == 3) {
			ToastUtils.showToast(this, "二维码已失效");
			finish();
		}

	}

	private void initBottomCancel() {
		bottomCancelView = (TextView) findViewById(R.id.tv_bottom_canel);
		bottomCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the timer and runs onFinish before finish(), which runs cancel and
				// onFinish again because the timer is still non-null at that point.
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer.onFinish();
				}
				finish();
			}
		});
	}
}
