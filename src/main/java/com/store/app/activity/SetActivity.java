/*
 * Runs the settings screen. It shows the store name, the app version and a QR code built from the
 * member id, and links to the help, guide, feedback, about and bound-account screens. Two requests
 * go through ApiClient and return through the RequestCallback methods, keyed by apiID: 1 is the
 * logout call, whose results are only logged, and 2 is the bound-account query. The account is
 * cached in the default SharedPreferences under "account_id" and "account_no". loadTaobaoAccount
 * queries the server only when "account_id" is missing, and logout removes both keys.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hyphenate.EMCallBack;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.database.DatabaseDao;
import com.store.app.database.DatabaseHelper;
import com.store.app.http.StoreInfoLoader;
import com.store.app.hyphenate.ChatLoginManager;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.push.PushManager;
import com.store.app.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    /**
     * onActivityResult matches this code to take the account name returned by
     * BindTaoBaoAccountActivity.
     */
    private static final int REQUEST_BIND_TAOBAO = 100;

    private TextView titleView;
    //店铺二维码图片
    private ImageView qrImageView;
    //如何使用帮助
    private LinearLayout helperLayout;
    //购物指引
    private LinearLayout guideLayout;
    //绑定淘宝账号按钮
    private LinearLayout bindTaobaoLayout;
    //绑定淘宝账号
    private TextView taobaoNameView;

    //意见与反馈
    private LinearLayout adviceLayout;
    /**
     * The default SharedPreferences, assigned in onCreate. It holds the login tokens and the
     * cached account keys that loadTaobaoAccount and the click handlers read.
     */
    SharedPreferences preferences;
    //关于我们
    private LinearLayout aboutUsLayout;

    //版本号
    private TextView versionView;

    private TextView quitView;

    private DatabaseDao accountManager;
    private DatabaseHelper accountHelper;
    private ApiClient requestHelper;

    //二维码宽度
    private int qrWidth = 1200;
    //二维码高度
    private int qrHeight = 1200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set);
        initViews();
        //设置店铺名字
        if (null != StoreInfoLoader.storesName) {
            ((TextView) findViewById(R.id.tv_name)).setText(StoreInfoLoader.storesName);
        }
        // Must exist before loadTaobaoAccount and the logout button use it to send requests.
        requestHelper = new ApiClient(this);
        this.adviceLayout = (LinearLayout) findViewById(R.id.ll_advice);
        this.adviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Records an analytics event before opening the feedback screen; the same pattern
                // appears on the about-us row.
                MobclickAgent.onEvent(SetActivity.this, "017");//统计
                Intent i = new Intent(SetActivity.this, AdviceActivity.class);
                startActivity(i);
            }
        });
        preferences = PreferenceManager.getDefaultSharedPreferences(SetActivity.this);

        this.aboutUsLayout = (LinearLayout) findViewById(R.id.ll_about_us);
        this.aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(SetActivity.this, "016");//统计
                Intent i = new Intent(SetActivity.this, AboutUsActivity.class);
                startActivity(i);
            }
        });

        //进入界面购物指引
        guideLayout = (LinearLayout) findViewById(R.id.ll_guide);
        guideLayout.setOnClickListener(new View.OnClickListener() {//设置界面购物指引按钮
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SetActivity.this, GuideShoppingActivity.class);
                startActivity(i);
            }
        });


        this.versionView = (TextView) findViewById(R.id.tv_version);
        this.versionView.setText("V " + CommonUtils.getAppVersionName());

        this.accountHelper = new DatabaseHelper(this);
        this.accountManager = new DatabaseDao(accountHelper);
        ExitApplication.getInstance().addActivity(this);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.titleView.setText("设置");
        findViewById(R.id.public_ll_return).setOnClickListener(this);

        this.quitView = (TextView) findViewById(R.id.quit);
        this.quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(SetActivity.this);
                dialog.setMessage("确定退出登录？").setNegativeButton("取消", null);
                dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    	// The logout path first signs out of the chat service, then clears the
                    	// push alias and tags, then clears the in-memory data and the stored
                    	// members. The server logout, request 1, is sent before the stored tokens
                    	// below are blanked.
                    	logout();
                        PushManager.setAlias(SetActivity.this, "", null);
                        PushManager.setTags(SetActivity.this, null, null);
                        LocationApplication.getData().clear();
                        accountManager.clearMembers();
                        requestHelper.logout(1);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Most keys are overwritten with "" rather than removed, and each change is
                        // committed on its own. account_id and account_no are removed, so the next
                        // member's bound account is queried again.
                        editor.putString("app_token", "").commit();
                        editor.putString("security_code", "").commit();
                        editor.putString("user_token", "").commit();
                        editor.putString("user_security_code", "").commit();
                        editor.putString("member_id", "").commit();
                        editor.putString("member_id", "").commit();
                        editor.putString("area_id", "").commit();
                        editor.putString("stores_name", "").commit();
                        editor.putString("store_desc", "").commit();
                        editor.putString("contact_person", "").commit();
                        editor.putString("stores_type_key", "").commit();
                        editor.putString("business_type_key", "").commit();
                        editor.putString("contact_tel", "").commit();
                        editor.putString("address", "").commit();
                        editor.putString("neighbor_pic_path", "").commit();
                        editor.putString("longitude", "").commit();
                        editor.putString("latitude", "").commit();
                        editor.putString("im_user_id","").commit();
                        editor.remove("account_id").commit();
                        editor.remove("account_no").commit();

                        Intent intent = new Intent();//直接跳到主界面
                        // With CLEAR_TOP, the activities above an existing MainActivity in the
                        // task are closed. This screen also finishes itself.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(SetActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();
            }
        });

        //二维码
        this.qrImageView = (ImageView) findViewById(R.id.iv_erweima);
        // The QR code is drawn only when a member id is known; otherwise the image view keeps its
        // layout content.
        if (null != MainActivity.member_id) {
            createQRImage(MainActivity.member_id);
        }
        loadTaobaoAccount();
    }

    private void initViews() {
        helperLayout = (LinearLayout) findViewById(R.id.ll_helper);
        helperLayout.setOnClickListener(this);
        bindTaobaoLayout = (LinearLayout) findViewById(R.id.ll_bind_taobao);
        bindTaobaoLayout.setOnClickListener(this);
        taobaoNameView = (TextView) findViewById(R.id.tv_taobao_name);
    }
    
    /**
	 * 加载绑定的淘宝账号
	 */
	private void loadTaobaoAccount() {
		// A missing "account_id" returns the "notQuery" default and triggers request 2. Any stored
		// value counts as cached, even the "" saved after an empty query result, and then the
		// stored account_no is shown.
		if (!"notQuery".equals(preferences.getString("account_id", "notQuery"))) {
			String accountNo = preferences.getString("account_no", "");
			taobaoNameView.setText(accountNo);
		} else {// 从网络获取淘宝帐号
			// Without a member id, nothing is queried and the label stays blank.
			if (!TextUtils.isEmpty(MainActivity.member_id)) {
				requestHelper.queryAccounts(2, MainActivity.member_id, "stores");
			}

		}
	}
	
	public void logout() {
		// Passes false to the chat logout. Both outcomes are only logged, and nothing in this
		// class depends on them.
		ChatLoginManager.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {
				Log.v("dev_a", "退出环信成功");
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				Log.v("dev_a", "退出环信失败："+message);
			}
		});
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:
                finish();
                break;
            case R.id.ll_helper:
                Intent intent = new Intent(this, ContactHelperActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_bind_taobao:
                // A missing or empty cached account_no leads to the bind screen. Otherwise the
                // edit screen opens with the current name.
                String accountNo = preferences.getString("account_no", "");
                if (TextUtils.isEmpty(accountNo)) {
                    // The simple class name, "SetActivity", goes to the bind screen as its
                    // "startActivity" extra.
                    startBindTaobaoActivity(getClass().getSimpleName());
                } else {
                    startEditTaobaoActivity(accountNo);
                }

                break;
            default:
                break;
        }
    }

    
	/**
	 * 绑定账号
	 */
	private void startBindTaobaoActivity(String className) {
		Intent intent = new Intent(this, BindTaoBaoAccountActivity.class);
		intent.putExtra("startActivity", className);
		startActivityForResult(intent, REQUEST_BIND_TAOBAO);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful bind updates the label. The preferences are not written here.
        if (requestCode == REQUEST_BIND_TAOBAO && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra("account_no");
            taobaoNameView.setText(accountName);
        }
    }
    
    /**
	 * 修改绑定淘宝帐号
	 * 
	 * @param account
	 */
	private void startEditTaobaoActivity(String account) {
		Intent intent = new Intent(this, EditTaoBaoAccountActivity.class);
		intent.putExtra("account_no", account);
		// The edit screen is started without asking for a result, so the label here is not
		// refreshed when it returns.
		startActivity(intent);
	}
    @Override
    public void onAfinalFail() {
    	// Called for a network failure of either request, including the logout call.
    	showToast("请检查本地网络！");
    }

    @Override
    public void onExecuteSuccess(int apiID, String httpResult, String reserved) {
        if (apiID == 1) {
			Log.v("dev_a", "退出接口成功："+httpResult);
		} else if (apiID == 2) {
			Log.d("dev_b", "设置 querySuccess:" + httpResult);
			try {
				JSONObject result = new JSONObject(httpResult);
				JSONArray accountArray = result.getJSONArray("list");
				SharedPreferences.Editor editor = preferences.edit();
				// For an empty list, "" is stored for both keys, so later visits treat the account
				// as cached and skip the query. The bind screen then opens straight away.
				if (accountArray.length() == 0) {
					editor.putString("account_id", "").apply();
					editor.putString("account_no", "").apply();
					taobaoNameView.setText("");
					startBindTaobaoActivity(getClass().getSimpleName());
				} else {
					// Only the first returned account is used. Its id and name are cached with
					// apply, which writes in the background, and the edit screen opens at once.
					JSONObject accountObj = accountArray.getJSONObject(0);
					String account_id = accountObj.getString("account_id");
					String account = accountObj.getString("account_no");
					Log.d("dev_b", "account_id:" + account_id);
					Log.d("dev_b", "account_no:" + account);
					editor.putString("account_id", account_id).apply();
					editor.putString("account_no", account).apply();
					taobaoNameView.setText(account);
					startEditTaobaoActivity(account);
				}
			} catch (JSONException e) {
				// A JSON error happens before any preference is written, so the cache stays as it
				// was and the next onCreate queries again.
				e.printStackTrace();
			}
		}
    }

    @Override
    public void onExecuteFail(int apiID, String mErrorMessage) {
    	// A failed account query, request 2, only dismisses nothing and is silently ignored; only
    	// logout failures are logged.
    	if (apiID == 1) {
			Log.v("dev_a", "退出接口失败："+mErrorMessage);
		}
    }
    /**
     * 生成二维码。并展示在图片控件中
     *
     * @param content 需要生成二维码的内容
     */
    public void createQRImage(String content) {
        try {
            // The UTF-8 character-set hint lets member ids with non-ASCII characters encode
            // correctly.
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            //生成二维矩阵,编码时指定大小
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hst);

            //二维矩阵转为一维像素数组,也就是一直横着排了
            int[] pixels = new int[qrWidth * qrHeight];
            // The matrix is flattened row by row: the module at (x, y) goes to index y*qrWidth +
            // x, so (5, 2) lands at 2405 when the width is 1200. Set modules become opaque black
            // and the rest opaque white.
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrWidth + x] = 0xff000000;
                    } else {
                        pixels[y * qrWidth + x] = 0xffffffff;
                    }
                }
            }

            //生成二维码图片的格式,使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            // The stride equals qrWidth because the rows are packed with no padding. A 1200×1200
            // ARGB_8888 bitmap holds 5,760,000 bytes.
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            qrImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the stack trace is printed and the image view is left without a
            // QR bitmap.
            e.printStackTrace();
        }
    }
}
