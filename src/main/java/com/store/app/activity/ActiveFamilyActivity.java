/*
 * Scans a card's QR code, checks the card's status with the server, and lets the user activate a
 * card that is still unissued. A decoded code starting with "MTH" is stored in scannedCode and
 * sent as status query 2. An empty status opens the result panel, whose activate button sends
 * request 1; success of that shows a popup that can open BoundMemberActivity for the same code. A
 * failure or a rejected scan ends with a toast and a post of restartScanCode to handler, which
 * calls the inherited restartPreview so scanning resumes. The codes 1 and 2 route each ApiClient
 * reply to its branch in the callbacks.
 */
package com.store.app.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.EventBusBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.zxing.Capture_ZxingActivity;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * @Description 激活亲情卡
 */
public class ActiveFamilyActivity extends Capture_ZxingActivity implements RequestCallback {

    private PopupWindow popupWindow = null;
    private ApiClient apiRequest;
    /**
     * Static, so every instance of the activity shares it; it holds the last code that passed the
     * "MTH" check and is read later by doActivate and by the bind button.
     */
    private static String scannedCode;
    private Handler handler;
    /**
     * The only message code RestartScanHandler acts on; the delay sent with it sets how long a
     * toast stays up before scanning resumes (0, 3000 or 5000 ms here).
     */
    private static final int restartScanCode = 0x004;
    private View backButton;
    private TextView cardCodeText,cardStatusText,captionText;
    private RelativeLayout scanResultLayout,successPopupLayout;
    private String statusMessage;

    /**
     * Network-level failure: scanning restarts at once, with no delay, unlike the 3 s and 5 s
     * waits used after server replies.
     */
    @Override
    public void onAfinalFail() {
        ToastUtils.showToast(this, "请检查本地网络！");
        if (popupWindow!=null){
            popupWindow.dismiss();
        }
        handler.sendEmptyMessageDelayed(restartScanCode, 0);
    }

    @Override
    public void onExecuteSuccess(int what, String result, String msg) {
        // Code 1 is the activation sent by doActivate; the EventBusBean with 200 is posted before
        // the success popup appears, and scanning stays paused until the popup is tapped.
        if (what == 1) {
            EventBus.getDefault().post(new EventBusBean(200));
            successPopupLayout.setVisibility(View.VISIBLE);
        } else if (what == 2) {
            try {
                JSONObject jobj = new JSONObject(result);
                String status = jobj.getString("status");
                // An empty status means the card is unissued, so the panel shows the code with an
                // orange not-activated label and scanning waits for the user's choice; any other
                // status ends in a toast and a rescan after 3 s.
                if(status.equals("")){
                    scanResultLayout.setVisibility(View.VISIBLE);
                    cardCodeText.setText(scannedCode);
                    cardStatusText.setText("未激活");
                    cardStatusText.setTextColor(Color.parseColor("#f96116"));
                }else {
                    if (status.equals("Issue")) {
                        statusMessage = "该亲情卡已发卡";
                    } else if (status.equals("enable")) {
                        statusMessage = "该亲情卡已启用";
                    } else if (status.equals("activate")) {
                        statusMessage = "该亲情卡已激活";
                    } else if (status.equals("destroy")) {
                        statusMessage = "该亲情卡已注销";
                    } else {
                        statusMessage = "查询不到亲情卡状态";
                    }
                    ToastUtils.showToast(this, statusMessage);
                    handler.sendEmptyMessageDelayed(restartScanCode, 3000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int what, String result) {
        // Both request codes take the same path: the server's message is shown and scanning
        // resumes after 5 s.
        if (what == 1) {
            ToastUtils.showToast(this, result);
            handler.sendEmptyMessageDelayed(restartScanCode, 5000);
        } else if (what == 2) {
            ToastUtils.showToast(this, result);
            handler.sendEmptyMessageDelayed(restartScanCode, 5000);
        }
    }

    private void initViews(){
        successPopupLayout = (RelativeLayout) findViewById(R.id.ll_pop_success);
        ImageView occludeImg = (ImageView) findViewById(R.id.occlude);
        occludeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successPopupLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(restartScanCode);
            }
        });
        TextView bindTv = (TextView) findViewById(R.id.tv_binding);
        bindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successPopupLayout.setVisibility(View.GONE);
                handler.sendEmptyMessage(restartScanCode);
                Intent intent = new Intent(ActiveFamilyActivity.this, BoundMemberActivity.class);
                intent.putExtra("card_no",scannedCode);
                startActivity(intent);
            }
        });
        backButton = findViewById(R.id.retreat);
        scanResultLayout = (RelativeLayout) findViewById(R.id.rlyt_scan_result);
        cardCodeText = (TextView) findViewById(R.id.tv_card_code);
        cardStatusText = (TextView) findViewById(R.id.tv_card_status);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        captionText = (TextView) findViewById(R.id.cap_tv);
        // Positions the caption relative to the screen's vertical center: on a 1080 x 1920 screen,
        // scanCenter is 960 and threeEighthsWidth is 1080 / 8 * 3 = 405, so topMargin is 1365 plus
        // 20 dp in pixels. Dividing before multiplying truncates, e.g. width 1001 gives 125 * 3 =
        // 375.
        int width = LocationApplication.app.getDM().widthPixels;
        int height = LocationApplication.app.getDM().heightPixels;
        int scanCenter = height / 2;
        int threeEighthsWidth = width / 8 * 3;
        RelativeLayout.LayoutParams capParam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        capParam.topMargin = scanCenter + threeEighthsWidth + MainActivity.dip2px(20);
        capParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        captionText.setLayoutParams(capParam);
        captionText.setText("扫描未发行的亲情卡上的二维码，完成激活");
    }

    @Override
    public void finish() {
        super.finish();
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_activefamily);
        initViews();
        //透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setInintView();
        // The handler is created after initViews; the listeners set there reach it only when
        // clicked, which happens after onCreate returns.
        handler = new RestartScanHandler(this);
        apiRequest = new ApiClient(this);
    }

    /**
     * Takes a View so it can be bound as a click handler; it hides the result panel, sends
     * nothing, and resumes scanning at once. doCancelActivate below does the same.
     */
    public void doCancel(View view) {
        handler.sendEmptyMessage(restartScanCode);
        scanResultLayout.setVisibility(View.GONE);
    }

    public void doCancelActivate(View view) {
        handler.sendEmptyMessage(restartScanCode);
        scanResultLayout.setVisibility(View.GONE);
    }

    /**
     * Sends activation for scannedCode as request 1; scanning is not restarted here, and that is
     * left to the callbacks and the success popup.
     */
    public void doActivate(View view) {
        scanResultLayout.setVisibility(View.GONE);
        apiRequest.activateFamilyCard(1, scannedCode);

    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String str = result.getText();
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(this, "扫描错误!", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(restartScanCode, 5000);
        } else if (str.startsWith("MTH")) {
            apiRequest.queryFamilyCardStatus(2, str);
            scannedCode = str;
        } else {
            Toast.makeText(this, "此卡非亲情卡", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(restartScanCode, 5000);
        }
    }

    /**
     * Reaches the activity through a WeakReference and drops the message once it has been
     * collected; message codes other than restartScanCode are ignored.
     */
    private class RestartScanHandler extends Handler {
        private final WeakReference<ActiveFamilyActivity> activityRef;

        public RestartScanHandler(ActiveFamilyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ActiveFamilyActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case restartScanCode:
                        Log.v("zyl", "重新开启扫描");
                        activity.restartPreview();
                        break;
                }
            }
        }
    }
}
