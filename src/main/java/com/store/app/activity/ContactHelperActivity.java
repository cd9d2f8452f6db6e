/*
 * Shows the user's assigned customer-service assistant. onCreate requests the profile with tag 1;
 * Gson maps the JSON to HelperBean, which fills the name, phone, remark and avatar and stores
 * assistantId. The submit button opens EvaluateServiceActivity for that assistant and the call
 * button dials the shown phone, so both depend on the profile having loaded.
 */
package com.store.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.hyphenate.easeui.widget.CircleImageView;
import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.bean.HelperBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

import org.json.JSONObject;

public class ContactHelperActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    private ImageView backButton;
    private TextView titleText;
    private TextView submitButton;
    private CircleImageView headImage;
    private TextView nameText;
    private TextView phoneText;
    private TextView callButton;
    private TextView descText;
    /**
     * Avatar display options; they must be set before the tag 1 branch displays the head picture.
     */
    DisplayImageOptions displayOptions;
    private ApiClient presenter;
    /**
     * Set only from a loaded profile and null until then, which the submit handler checks.
     */
    private String assistantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacn_helper);
        bindViews();
        presenter = new ApiClient(this);
        presenter.getAssistantInfo(1);
        // Memory caching and RGB_565 keep repeated avatar loads light; the same customer icon
        // appears while loading, on failure and as the stub.
        displayOptions  = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.pic_icon_customer)
                .showImageOnFail(R.drawable.pic_icon_customer)
                .showStubImage(R.drawable.pic_icon_customer)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onAfinalFail() {

    }

    @Override
    public void onExecuteSuccess(int type, String s, String s2) {
        if (type == 1) {
            Gson gson = new Gson();
            HelperBean myHelperBean;
            try {
                JSONObject object = new JSONObject(s);
                // Parsing through JSONObject first means invalid JSON throws here and skips every
                // view update.
                myHelperBean = gson.fromJson(object.toString(),HelperBean.class);
                String head_pic_path = myHelperBean.getHead_pic_path();
                String name = myHelperBean.getName();
                String mobile = myHelperBean.getMobile();
                String remark = myHelperBean.getRemark();
                assistantId = myHelperBean.getAssistant_id();
                nameText.setText(name);
                phoneText.setText(mobile);
                descText.setText(remark);
                // 客服头像
                if (!TextUtils.isEmpty(head_pic_path)) {
                    ImageLoader.getInstance().displayImage(head_pic_path, headImage,displayOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int type, String s) {

    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tvTitle);
        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        headImage = (CircleImageView) findViewById(R.id.iv_head);
        nameText = (TextView) findViewById(R.id.tv_name);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        callButton = (TextView) findViewById(R.id.tv_calls);
        callButton.setOnClickListener(this);
        descText = (TextView) findViewById(R.id.tv_desc);
        titleText.setText("我的客服");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.public_ll_return:
                finish();
                break;
            case R.id.submit:
                // Empty covers both a profile that has not loaded and one whose assistant_id is
                // empty.
                if (TextUtils.isEmpty(assistantId)) {
                    Toast.makeText(this, "还未绑定我的客服", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, EvaluateServiceActivity.class);
                intent.putExtra("assistant_id", assistantId);
                startActivity(intent);
                break;
            case R.id.tv_calls:
                // Reads the number back from the label, which is empty until the profile loads, so
                // a tap before then does nothing.
                String phone = phoneText.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    // ACTION_CALL dials at once and needs the CALL_PHONE permission.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                }
                break;
        }
    }
}
