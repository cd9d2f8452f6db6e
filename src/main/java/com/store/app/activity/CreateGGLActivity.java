/*
 * Lets a merchant create the 刮刮乐 (scratch-card) activity from a name, a prize name, a price and a
 * picture. The picture comes from the gallery or the camera, goes through a uCrop crop step, and
 * is uploaded with request code 1. The returned doc_id is kept in picId. Submitting the form sends
 * it with request code 2, and both replies come back through the RequestCallback methods, which
 * branch on that code. When the starting intent carries a "title" extra, the form is pre-filled
 * with the existing picture id, so it can be resubmitted without a new upload.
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
 * 创建刮刮乐活动
 */
public class CreateGGLActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private ImageView returnView;
    private TextView titleView;

    private EditText activityNameEdit; // 活动名称

    private EditText goodsNameEdit; // 商品名称
    private EditText goodsPriceEdit; // 商品售价

    private TextView submitView;
    private ImageView picView; // 添加图片

    /**
     * Kept so getPic can tell whether a source dialog is already on screen.
     */
    private Dialog pickDialog; // 图片选择对话框

    /**
     * Holds the cropped image loaded in onActivityResult; its getIsBm() value is what gets
     * uploaded, and its bitmap becomes the preview only after the upload succeeds.
     */
    private BitmapBean pictureBean;

    /**
     * Request code for the gallery pick; the same value is also handed to UCropStarter whenever a
     * crop starts.
     */
    private static final int pickRequestCode = 5;
    private static final int captureRequestCode = 6;

    /**
     * Name of the file the camera writes into AppConstants.SCREENSHOT_DIR. It is static, so every
     * instance in the process shares one value, and it is also saved in onSaveInstanceState so it
     * survives recreation while the camera app is in front.
     */
    private static String photoFileName = "";
    private ApiClient presenter;

    private String activityName;
    private String awardName;
    private String awardValue;
    private String picUrl;


    /**
     * Server document id of the current picture. submitInfo refuses to submit while it is empty;
     * it is set only by a successful upload reply or from the "pic_id" extra.
     */
    private String picId;
    private String initialPicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera file name is restored first because a capture result may be delivered right
        // after the activity is recreated.
        if (savedInstanceState != null)
            photoFileName = savedInstanceState.getString("photoFileName", photoFileName);
        setContentView(R.layout.activity_create_activity);
        // initViews must run before initIntentData, which writes into the views it looks up.
        initViews();
        initIntentData();
        ExitApplication.getInstance().addActivity(this);
    }

    private void initIntentData() {
        // Created with this activity as the callback, so every reply lands in onExecuteSuccess,
        // onExecuteFail or onAfinalFail.
        presenter = new ApiClient(this);

        // Only the "title" extra switches on pre-filling; the other extras are read as they are,
        // so a missing one leaves its field blank.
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
            // picId starts as the existing picture id, so an unchanged picture passes the picture
            // check in submitInfo.
            picId = initialPicId;

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"), picView, local_options);
        }
    }

    private void initViews() {
        returnView = (ImageView) findViewById(R.id.public_ll_return);
        returnView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("刮刮乐");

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
        // Gallery and camera results both go to the cropper first; neither is uploaded directly.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    UCropStarter.start(uri, this, pickRequestCode, pickRequestCode);
                }
            }

        }
        else if (requestCode == captureRequestCode && resultCode == RESULT_OK) {
            // The result intent is not read here; the photo path is rebuilt from photoFileName,
            // the same name given to the camera through EXTRA_OUTPUT in getPic.
            Uri localUri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, photoFileName));
            if (localUri != null) {
                BitmapUtils.processImage(localUri);
                UCropStarter.start(localUri, this, pickRequestCode, pickRequestCode);
            }
        }


        // 裁剪完成
        if (requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // This check stands apart from the pick/capture chain above because the cropper
            // returns with its own request code, UCrop.REQUEST_CROP.
            if (data != null) {
                Uri resultUri = com.yalantis.ucrop.UCrop.getOutput(data);


                pictureBean = BitmapUtils.loadBitmapBean(resultUri.getPath(), CreateGGLActivity.this);

                // The upload runs only when the loaded bean has a non-null getIsBm(); otherwise
                // picId and the preview stay as they were.
                if(pictureBean.getIsBm() != null)
                    presenter.uploadImage(1, pictureBean.getIsBm());
            }
        }
        else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            // 裁剪失败
            Toast.makeText(CreateGGLActivity.this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }

    public void getPic() {
        // A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
        if (pickDialog == null || !pickDialog.isShowing())
            pickDialog = new AlertDialog.Builder(this).setTitle("请选择图片来源")
                    .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index in the item array: 0 for the album entry, 1 for
                            // the camera entry.
                            if (which == 0) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, pickRequestCode);
                            } else if (which == 1) {
                                String status = Environment.getExternalStorageState();
                                // The camera is offered only with mounted external storage;
                                // otherwise the tap does nothing.
                                if (status.equals(Environment.MEDIA_MOUNTED)) {
                                    // If no app can handle the capture intent, the
                                    // ActivityNotFoundException is caught and the tap has no
                                    // visible effect.
                                    try {
                                        photoFileName = "";
                                        // A millisecond timestamp plus ".png" gives each capture a
                                        // fresh name; it is stored before launching so
                                        // onActivityResult can find the file.
                                        photoFileName = new Date().getTime() + ".png";//用日期作为文件名，确保唯一性
                                        File dir = AppConstants.SCREENSHOT_DIR;
                                        if (!dir.exists())
                                            dir.mkdirs();
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Uri imageUri = Uri.fromFile(new File(dir, photoFileName));// 创建图片地址的URI,用于保存拍照后的照片
                                        intent.putExtra("orientation", 0);
                                        // EXTRA_OUTPUT makes the camera write the full image into
                                        // that file.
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

        // The whole submission is skipped whenever CommonUtils.isFastDoubleClick() returns true.
        if(!CommonUtils.isFastDoubleClick()) {
            // Fields are trimmed and checked in screen order; the first empty one shows its toast
            // and stops the submit, so a name made only of spaces counts as empty.
            String actName = activityNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(actName)) {
                Toast.makeText(CreateGGLActivity.this, "请输入活动名称", Toast.LENGTH_SHORT).show();
                return;
            }

            String goodsName = goodsNameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(goodsName)) {
                Toast.makeText(CreateGGLActivity.this, "请输入商品名称", Toast.LENGTH_SHORT).show();
                return;
            }


            String goodsPrice = goodsPriceEdit.getText().toString().trim();
            if (TextUtils.isEmpty(goodsPrice)) {
                Toast.makeText(CreateGGLActivity.this, "请输入商品价格", Toast.LENGTH_SHORT).show();
                return;
            }

            // A picture that is still uploading does not count yet, because picId changes only
            // when the upload reply arrives.
            if (TextUtils.isEmpty(picId)) {
                Toast.makeText(CreateGGLActivity.this, "请上传图片", Toast.LENGTH_SHORT).show();
                return;
            }


            // This dialog is closed in every callback, whether the request succeeded or failed.
            showProgressDialog("创建刮刮乐", "提交中……", true);

            // Request code 2 routes the reply to the publish branch of onExecuteSuccess.
            presenter.createScratchCard(2, actName, goodsName, NumberUtils.formatDecimal(goodsPrice), picId);
        }
    }

    @Override
    public void onAfinalFail() {
        // Reached on a network-level failure; the dialog is closed and a generic network message
        // is shown.
        dismissProgressDialog();
        com.store.app.utils.ToastUtils.showToast(CreateGGLActivity.this,
                "请检查本地网络");
    }

    @Override
    public void onExecuteSuccess(int requestCode, String result, String message) {
        dismissProgressDialog();

        // The upload reply is JSON holding doc_id; any parse error is swallowed and leaves picId
        // and the preview unchanged.
        if (requestCode == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                picId = jsonObject.getString("doc_id");
                // The preview switches to the cropped bitmap only once the server has accepted it.
                picView.setImageBitmap(pictureBean.getBitmap());
            } catch (Exception e) {
            }
        }
        else if (requestCode == 2) {
            com.store.app.utils.ToastUtils.showToast(CreateGGLActivity.this, "发布成功！");
            // On a successful publish, these two EventBus events are posted before the screen
            // closes.
            EventBus.getDefault().post(new OneYuanBuyUpdateBean(1));
            EventBus.getDefault().post(new EventBusBean(203));
            CreateGGLActivity.this.finish();
        }
    }

    @Override
    public void onExecuteFail(int requestCode, String errorMsg) {
        // Shows the server's error text; picId and the form are kept, so the user can retry.
        dismissProgressDialog();
        com.store.app.utils.ToastUtils.showToast(CreateGGLActivity.this, errorMsg);
    }
}
