/*
 * Lets a merchant create the 摇一摇 (shake) activity from a name, a prize name, a price and a
 * picture, and sends it with createShakeActivity. The picture is picked or photographed, cropped
 * with uCrop, and uploaded under request code 1, and the server's doc_id is stored in picId.
 * Submit validates the form and sends it under request code 2. The RequestCallback methods branch
 * on these codes. A "title" extra in the starting intent pre-fills every field and the existing
 * picture id, so editing without a new picture is possible.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.OneYuanBuyUpdateBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;
import com.yalantis.ucrop.UCropStarter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

/**
 * 创建摇一摇活动
 */
public class CreateYYYActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private ImageView returnView;
    private TextView titleView;

    private EditText activityNameEdit; // 活动名称

    private EditText goodsNameEdit; // 商品名称
    private EditText goodsPriceEdit; // 商品售价

    private TextView submitView;
    private ImageView picView; // 添加图片

    /**
     * Lets getPic skip building a second dialog while one is already visible.
     */
    private Dialog pickDialog; // 图片选择对话框

    /**
     * The cropped image loaded after cropping; getIsBm() is uploaded, and getBitmap() is shown
     * only after the upload reply.
     */
    private BitmapBean pictureBean;

    /**
     * Used for the gallery pick and also passed to UCropStarter when a crop starts.
     */
    private static final int pickRequestCode = 5;
    private static final int captureRequestCode = 6;

    /**
     * Static, so one value is shared by every instance in the process; it names the camera's
     * output file in AppConstants.SCREENSHOT_DIR and is written to the saved state so a recreated
     * activity can still find the photo.
     */
    private static String photoFileName = "";
    private ApiClient presenter;
    /**
     * Id of the uploaded picture. It must be non-empty to submit, and it comes from a successful
     * upload or from the "pic_id" extra.
     */
    private String picId;
    private String initialPicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            photoFileName = savedInstanceState.getString("photoFileName", photoFileName);
        setContentView(R.layout.activity_create_activity);
        // Views are looked up first because initIntentData writes the pre-filled values into them.
        initViews();
        initIntentData();
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initIntentData() {
        // Every reply to this client is delivered back to this activity's callback methods.
        presenter = new ApiClient(this);

        // Pre-filling depends only on the "title" extra; a missing "award_name" or "award_value"
        // simply leaves that field blank.
        if(getIntent() != null && getIntent().getStringExtra("title") != null)
        {
            activityNameEdit.setText(getIntent().getStringExtra("title"));
            goodsNameEdit.setText(getIntent().getStringExtra("award_name"));
            goodsPriceEdit.setText(getIntent().getStringExtra("award_value"));

            com.nostra13.universalimageloader.core.DisplayImageOptions local_options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.default_picture_s)
                    .showImageOnFail(R.drawable.default_picture_s)
                    .showStubImage(R.drawable.default_picture_s)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            initialPicId = getIntent().getStringExtra("pic_id");
            // Starting with the existing id lets an unchanged picture satisfy the picture check
            // when resubmitting.
            picId = initialPicId;

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"), picView, local_options);
        }
    }

    private void initViews() {
        returnView = (ImageView) findViewById(R.id.public_ll_return);
        returnView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("摇一摇");

        activityNameEdit = (EditText) findViewById(R.id.et_activity_name);
        goodsNameEdit = (EditText) findViewById(R.id.et_goods_name);
        goodsPriceEdit = (EditText) findViewById(R.id.et_goods_price);

        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);

        picView = (ImageView) findViewById(R.id.iv_add_pic);
        picView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 提交
            case R.id.tv_submit:
                submitInfo();
                break;

            // 添加图片
            case R.id.iv_add_pic:
                getPic();
                break;

            // 返回
            case R.id.public_ll_return:
                finish();
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the gallery and camera paths end in the cropper; only the cropped output is ever
        // uploaded.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            if ( data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    UCropStarter.start(uri, this, pickRequestCode, pickRequestCode);
                }
            }

        }
        else if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            // The camera result intent is ignored; the file path is rebuilt from photoFileName,
            // which getPic passed to the camera as EXTRA_OUTPUT.
            Uri localUri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, photoFileName));
            if (localUri != null) {
                BitmapUtils.processImage(localUri);
                UCropStarter.start(localUri, this, pickRequestCode, pickRequestCode);
            }
        }


        // 裁剪完成
        if (requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Handled in its own if, apart from the chain above, because the cropper answers with
            // UCrop.REQUEST_CROP rather than the pick or capture code.
            if ( data != null) {
                Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(data);


                pictureBean = BitmapUtils.loadBitmapBean(resultUri.getPath(), CreateYYYActivity.this);

                // Upload happens only when getIsBm() is non-null; otherwise nothing changes and
                // the old picture stays.
                if(pictureBean.getIsBm() != null)
                    presenter.uploadImage(1, pictureBean.getIsBm());
            }
        }
        else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            // 裁剪失败
            Toast.makeText(CreateYYYActivity.this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }

    public void getPic() {
        // A new source dialog is built only when none is showing, so double taps do not open two.
        if (pickDialog == null || !pickDialog.isShowing())
            pickDialog = new AlertDialog.Builder(this).setTitle("请选择图片来源")
                    .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 of the list opens the gallery; item 1 opens the camera.
                            if (which == 0) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, pickRequestCode);
                            } else if (which == 1) {
                                String status = Environment.getExternalStorageState();
                                // Without mounted external storage the camera choice does nothing.
                                if (status.equals(Environment.MEDIA_MOUNTED)) {
                                    // A device with no capture app throws
                                    // ActivityNotFoundException, which is caught, so nothing
                                    // happens.
                                    try {
                                        photoFileName = "";
                                        // The name is a millisecond timestamp with ".png"; it is
                                        // set before launching so the result handler can locate
                                        // the photo.
                                        photoFileName = new Date().getTime() + ".png";//用日期作为文件名，确保唯一性
                                        File dir = AppConstants.SCREENSHOT_DIR;
                                        if (!dir.exists())
                                            dir.mkdirs();
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Uri imageUri = Uri.fromFile(new File(dir, photoFileName));// 创建图片地址的URI,用于保存拍照后的照片
                                        intent.putExtra("orientation", 0);
                                        // The camera saves its full-size image into this file URI.
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        startActivityForResult(intent, captureRequestCode);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                }
                            }
                        }
                    }).show();
    }

    // 提交活动信息至服务器
    private void submitInfo() {
        // When CommonUtils.isFastDoubleClick() returns true, the tap is ignored entirely.
        if(!CommonUtils.isFastDoubleClick()) {

            // Each field is trimmed before checking, so whitespace-only input is rejected; checks
            // stop at the first empty field with its own toast.
            String actName = activityNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(actName)) {
                Toast.makeText(CreateYYYActivity.this, "请输入活动名称", Toast.LENGTH_SHORT).show();
                return;
            }

            String goodsName = goodsNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(goodsName)) {
                Toast.makeText(CreateYYYActivity.this, "请输入商品名称", Toast.LENGTH_SHORT).show();
                return;
            }


            String goodsPrice = goodsPriceEdit.getText().toString().trim();
            if (TextUtils.isEmpty(goodsPrice)) {
                Toast.makeText(CreateYYYActivity.this, "请输入商品价格", Toast.LENGTH_SHORT).show();
                return;
            }

            // picId is set only after an upload reply, so a picture still uploading fails this
            // check.
            if (TextUtils.isEmpty(picId)) {
                Toast.makeText(CreateYYYActivity.this, "请上传图片", Toast.LENGTH_SHORT).show();
                return;
            }


            // Closed again by whichever callback answers.
            showProgressDialog("创建摇一摇", "提交中……", true);

            // Request code 2 makes onExecuteSuccess treat the reply as the publish result.
            presenter.createShakeActivity(2, actName, goodsName, NumberUtils.formatDecimal(goodsPrice), picId);
        }
    }

    @Override
    public void onAfinalFail() {
        // Network-level failure: the dialog is closed and a generic network toast shown.
        dismissProgressDialog();
        com.store.app.utils.ToastUtils.showToast(CreateYYYActivity.this,
                "请检查本地网络");
    }

    @Override
    public void onExecuteSuccess(int requestCode, String result, String message) {
        dismissProgressDialog();

        // Upload reply: doc_id is read from the JSON result, and a parse failure keeps the
        // previous picId and preview.
        if (requestCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                picId = jsonObject.getString("doc_id");
                // The new preview is shown only after the server has returned an id for it.
                picView.setImageBitmap(pictureBean.getBitmap());
            } catch (Exception e) {
            }
        }
        else if (requestCode == 2) {
            com.store.app.utils.ToastUtils.showToast(CreateYYYActivity.this, "发布成功！");
            // Two EventBus events are posted on publish success, then the screen finishes.
            EventBus.getDefault().post(new OneYuanBuyUpdateBean(1));
            EventBus.getDefault().post(new EventBusBean(203));
            CreateYYYActivity.this.finish();
        }
    }

    @Override
    public void onExecuteFail(int requestCode, String errorMsg) {
        // The server message is shown and the form is left as entered for another try.
        dismissProgressDialog();
        com.store.app.utils.ToastUtils.showToast(CreateYYYActivity.this, errorMsg);
    }
}
