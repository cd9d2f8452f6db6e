/*
 * Collects an activity's name, goods name, price, deadline and target head count, checks them in
 * post(), and submits them through ApiClient. The image comes from the gallery or the camera. It
 * passes through UCrop and is loaded into a compressed BitmapBean. On submit, a newly chosen image
 * is uploaded first with request code 4, and the doc_id it returns feeds the create request with
 * code 1. An image passed in through the intent instead reuses its pic_id through messageHandler.
 * post() stores the form values in fields that the callbacks and the handler read later, so a
 * create call always follows a completed validation.
 */
package com.store.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.OneYuanBuyUpdateBean;
import com.store.app.location.MultipartEntity;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.widget.DateTimeButton;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropStarter;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：创建活动
 */

public class OneYuanBuy_CreatActivity extends BaseActivity implements RequestCallback {

    private TextView titleView;
    private LinearLayout postLayout;

    /**
     * 图片选择与裁剪的回调
     */
    private static final int REQUEST_PICK_IMAGE = 5;
    /**
     * 拍照回调
     */
    private static final int REQUEST_CAPTURE_IMAGE = 6;
    /**
     * Name of the file the camera writes into, set just before the capture starts. It is static
     * and also saved in onSaveInstanceState, so onActivityResult can rebuild the same path even if
     * the activity was recreated while the camera was open.
     */
    private static String photoFileName = "";

    private EditText activityNameEdit;
    private EditText shopNameEdit;
    private EditText goodsPriceEdit;
    private EditText limitCountEdit;
    private TextView endDateText;//活动截止时间

    /**
     * Picking a date here only fills endDateText; post() reads the deadline back from that text.
     */
    private DateTimeButton dateButton;// 选择日期控件
    private ImageView imageView;
    private TextView postView;

    /**
     * 表单数据
     */
    private String activityName;//活动名称
    private String shopName;//商品名称
    private String price;//商品价格
    private String endDate;//截止时间
    private String limitCount;//达标人次

    /**
     * 是否已用传入的图片初始化显示，为true时可沿用原图片id
     */
    private boolean initImage;

    // 用于获取所有接口的助手类
    private ApiClient requestHelper;

    /**
     * Filled only after a crop succeeds; post() uploads its getIsBm() stream, so it is null until
     * the user has cropped an image.
     */
    private BitmapBean bitmapBean;

    /**
     * Server id of the image handed in through the "pic_id" extra, sent unchanged when the user
     * keeps that image.
     */
    private String picId;

    private static final int REQUEST_CODE_SPARE = 7;

    /**
     * What codes for messageHandler; with MSG_UPLOAD_DONE, obj holds the image id string.
     */
    private static final int MSG_UPLOAD_FAILED = 1;
    private static final int MSG_UPLOAD_DONE = 2;

    /**
     * Non-null only after a crop loads a bitmap; post() uses it to choose between uploading a new
     * image and reusing picId.
     */
    Bitmap selectedBitmap = null;//点击获取到的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else so a camera result that arrives after recreation still
        // finds its file name.
        if (savedInstanceState != null)
            photoFileName = savedInstanceState.getString("photoFileName", photoFileName);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_oneyuanbuy_creat);
        // Order matters: loadIntentData and bindListeners both use the view fields that initViews
        // assigns.
        initViews();
        loadIntentData();
        bindListeners();
    }

    /**
     * Creates requestHelper, which post() and every callback depend on. It prefills the form only
     * when a non-empty "title" extra is present; otherwise the form stays blank and initImage
     * stays false. The deadline is never prefilled, so it must be picked again.
     */
    private void loadIntentData() {
        titleView.setText("定时开");
        requestHelper = new ApiClient(this);
        DisplayImageOptions options;
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {

            activityNameEdit.setText(title);
            shopNameEdit.setText(getIntent().getStringExtra("shopName"));
            goodsPriceEdit.setText(getIntent().getStringExtra("shopPrice"));
            limitCountEdit.setText(getIntent().getStringExtra("limitCount"));

            // Shows the default picture while loading or on failure, caches in memory and decodes
            // as RGB_565 to halve pixel size.
            options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageOnLoading(R.drawable.default_picture_s)
                    .showImageOnFail(R.drawable.default_picture_s)
                    .showStubImage(R.drawable.default_picture_s).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig
                            (Bitmap.Config.RGB_565).build();
            // Set as soon as the load starts, not when it finishes, so post() accepts this form
            // without a new image and sends picId.
            initImage = true;
            picId = getIntent().getStringExtra("pic_id");
            ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"), imageView,
                    options);
        }
    }

    /**
     * Both postLayout and postView lead to the same post(), so either button submits the form.
     */
    private void bindListeners() {

        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 图片的点击事件
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showImageSourceDialog();
            }
        });

        postLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                post();
            }
        });

        dateButton.setonDateListener(new DateTimeButton.OnDateListener() {
            @Override
            public void onDateSet(Calendar date) {
                // Only a non-empty formatted result replaces the shown deadline, so a failed
                // format keeps the earlier value.
                String s_date = CommonUtils.formatDateTime(date);
                Log.v("devlog", "s_date:" + s_date);
                if (!TextUtils.isEmpty(s_date)) {
                    endDateText.setText(s_date);
                }
            }
        });

        postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    /**
     * Checks fields in screen order. The first failure shows a toast and returns before any
     * request or progress dialog, leaving earlier fields stored but nothing sent.
     */
    public void post() {

        activityName = activityNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(activityName)) {
            Toast.makeText(this, "请输入活动名称！", Toast.LENGTH_SHORT).show();
            return;
        }

        shopName = shopNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(shopName)) {
            Toast.makeText(this, "请输入商品名称！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unlike the names, the price is not trimmed before NumberUtils.formatDecimal normalises
        // it.
        price = goodsPriceEdit.getText().toString();
        if (TextUtils.isEmpty(price)) {
            Toast.makeText(this, "请输入商品价格！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            price = NumberUtils.formatDecimal(price);
        }

        endDate = endDateText.getText().toString();
        if (TextUtils.isEmpty(endDate)) {
            Toast.makeText(this, "请选择截止日期！", Toast.LENGTH_SHORT).show();
            return;
        } else { //判断截止时间是否在10分钟之后

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date s_d = formatter.parse(endDate);
                Date n_d = new Date();
                // Integer division truncates to whole minutes. Example: a deadline 9 min 59 s
                // ahead gives 599000 / 60000 = 9 and is rejected, while exactly 10 minutes gives
                // 10 and passes.
                long cha_min = (s_d.getTime() - n_d.getTime()) / (60 * 1000);
                if (cha_min < 10) {
                    Toast.makeText(this, "请输入10分钟后的截止时间！", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {

            }
        }

        limitCount = limitCountEdit.getText().toString();
        if (TextUtils.isEmpty(limitCount)) {
            Toast.makeText(this, "请输入达标人次！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The count must parse as a positive int and the price must be at least 1 and not
            // above the count. Example: price 5.00 with count 3 fails since 5.0 > 3, and count 5
            // passes. A count such as "2.5" throws and lands in the catch below.
            try {
                Integer lim_count = Integer.parseInt(limitCount);
                if (lim_count <= 0) {
                    Toast.makeText(this, "输入的活动人数需大于0！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Double d_pr = Double.parseDouble(price);
                if (d_pr < 1.0) {
                    Toast.makeText(this, "输入的商品价格需大于或等于1！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (d_pr > lim_count) {
                    Toast.makeText(this, "达标人次不能小于商品价格，请重新设置！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            } catch (Exception e) {
                Toast.makeText(this, "输入的达标人次需大于0！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Without a newly cropped bitmap, the form passes only when an image was supplied through
        // the intent.
        if (selectedBitmap == null) {
            if (!initImage) {
                Log.v("devlog", "非初始化的情况");
                Toast.makeText(this, "请选择要上传的商品图片！", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Log.v("devlog", "是初始化的情况");
            }
        }

        // Checked after validation, so a rejected tap does not count; an accepted repeat tap stops
        // here before the dialog and any request.
        if (CommonUtils.isFastClick())
            return;
        Log.v("devlog", "isInitImage:" + initImage);

        // The dialog stays up through both the upload and the create request; only the failure
        // paths or the create success dismiss it.
        showProgressDialog("添加定时开", "提交中……", true);

        // A new image is uploaded with request code 4, and onExecuteSuccess turns its doc_id into
        // the create call.
        if (selectedBitmap != null) {
            // 先上传图片再获取图片id
            if (bitmapBean.getIsBm() != null) {
                requestHelper.uploadImage(4, bitmapBean.getIsBm());
            }
        } else {
            // Reusing the old image goes through messageHandler, so the create request runs on a
            // later main-thread turn with the same code as after an upload.
            Message message = Message.obtain();
            message.what = MSG_UPLOAD_DONE;
            message.obj = picId;
            messageHandler.sendMessage(message);
        }

        try {
            // Hides the soft keyboard so the progress dialog is not covered.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Item 0 opens the gallery and item 1 the camera. The camera path runs only when external
     * storage is mounted and otherwise does nothing.
     */
    private void showImageSourceDialog() {
        new AlertDialog.Builder(this).setTitle("请选择图片来源").setItems(
                new String[]{"相册", "相机"},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // 跳转至相册
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        } else if (which == 1) {
                            if (Environment.getExternalStorageState()
                                    .equals(Environment.MEDIA_MOUNTED)) {
                                try {
                                    photoFileName = "";
                                    // A fresh name per capture, the current millisecond count plus
                                    // ".png", keeps a new photo from overwriting an older one.
                                    photoFileName = String.valueOf(new Date()
                                            .getTime()) + ".png";
                                    File file = AppConstants.SCREENSHOT_DIR;
                                    if (!file.exists()) {
                                        file.mkdirs();
                                    }
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    // Passing this file URI as the "output" extra makes the camera
                                    // write the full image to that file.
                                    Uri uri = Uri.fromFile(new File(file,
                                            photoFileName));
                                    intent.putExtra("orientation", 0);
                                    intent.putExtra("output", uri);
                                    startActivityForResult(intent,
                                            REQUEST_CAPTURE_IMAGE);
                                } catch (ActivityNotFoundException e) {
                                }

                            }
                        }
                    }
                }).show();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        postLayout = (LinearLayout) findViewById(R.id.public_ll_right);

        activityNameEdit = (EditText) findViewById(R.id.oneyb_creat_edit_name);
        imageView = (ImageView) findViewById(R.id.oneyb_creat_img);
        shopNameEdit = (EditText) findViewById(R.id.oneyb_creat_goodsname);
        goodsPriceEdit = (EditText) findViewById(R.id.oneyb_creat_goodsprice);
        endDateText = (TextView) findViewById(R.id.oneyb_creat_date);
        dateButton = (DateTimeButton) findViewById(R.id.oneyb_creat_date_btn);
        limitCountEdit = (EditText) findViewById(R.id.oneyb_creat_person);
        postView = (TextView) findViewById(R.id.addcoupns1_tv_post);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    /**
     * Gallery and camera results are both sent to UCrop. Only the crop result, checked with
     * UCrop.REQUEST_CROP, sets bitmapBean and selectedBitmap. A RESULT_ERROR with any request code
     * shows the crop failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    UCropStarter.start(uri, this, REQUEST_PICK_IMAGE, REQUEST_PICK_IMAGE);
                }
            }

        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            // The camera was told to write to this file, so the photo is read from the same path
            // rebuilt from photoFileName rather than from data.
            Uri imageUri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, photoFileName));
            if (null != imageUri) {
                // The captured file is compressed in place before cropping, so UCrop works on the
                // smaller file.
                BitmapUtils.compressImageFile(imageUri);
                UCropStarter.start(imageUri, this, REQUEST_PICK_IMAGE, REQUEST_PICK_IMAGE);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                //获取地址后进行加载图片
                bitmapBean = BitmapUtils.loadCompressedBitmapBean(UCrop.getOutput(data)
                        .getPath(), this);
                // A bean without a stream leaves the earlier selection and preview unchanged.
                if (bitmapBean.getIsBm() != null) {
                    selectedBitmap = bitmapBean.getBitmap();
                    imageView.setImageBitmap(bitmapBean.getBitmap());
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }

    // ==========================================================
    // 网络请求回调开始
    // ==========================================================

    @Override
    public void onAfinalFail() {
        // Ends the submit flow: the progress dialog closes and a failure toast is shown.
        dismissProgressDialog();
        Toast.makeText(this, "发布失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Code 1 is the finished create request: it closes the dialog, posts two EventBus events and
     * finishes. Code 4 is the finished image upload: it reads "doc_id" from the top level of the
     * response and starts the create request with the fields post() stored.
     */
    @Override
    public void onExecuteSuccess(int requestCode, String rsp, String action) {
        Log.v("devlog", "onExecuteSuccess:" + rsp);
        if (requestCode == 1) {
            dismissProgressDialog();
            Toast.makeText(this, "发布成功！", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new OneYuanBuyUpdateBean(1));
            EventBus.getDefault().post(new EventBusBean(203));
            finish();
        } else if (requestCode == 4) {
            try {
                JSONObject res = new JSONObject(rsp);
                String pic_id = res.getString("doc_id");//图片的服务器id
                requestHelper.createOneYuanBuy(1, activityName, endDate,
                        shopName, price, limitCount, pic_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the two submit requests close the dialog and report failure; other request codes are
     * only logged.
     */
    @Override
    public void onExecuteFail(int requestCode, String rsp) {
        Log.v("devlog", "onExecuteFail:" + rsp);
        if (requestCode == 1 || requestCode == 4) {
            dismissProgressDialog();
            Toast.makeText(this, "发布失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created with the no-argument Handler while the activity is built on the main thread, so
     * handleMessage runs on the UI thread and may touch views and the dialog.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_UPLOAD_DONE carries an image id in obj and starts the create request.
                case MSG_UPLOAD_FAILED: {
                    dismissProgressDialog();
                    Toast.makeText(OneYuanBuy_CreatActivity.this, "图片上传失败！", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
                case MSG_UPLOAD_DONE: {
                    Log.i("mylog", "图片id " + (String) msg.obj);
                    // 还是加载进度条，直到发布活动
                    requestHelper.createOneYuanBuy(1,
                            activityName, endDate, shopName, price, limitCount,
                            (String) msg.obj);
                }
                break;
            }
        }
    };

    /**
     * 上传图片的子线程
     */
    private class ImageUploadThread extends Thread {
        /**
         * Compresses selectedBitmap and posts it as a multipart upload. Its result always reaches
         * messageHandler as MSG_UPLOAD_DONE with the doc_id, or as MSG_UPLOAD_FAILED, so UI work
         * stays on the main thread.
         */
        @Override
        public void run() {

            // Reads the shared field once; a null here throws at compress and ends in the catch as
            // an upload failure.
            Bitmap bitmap = selectedBitmap;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 10 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
            InputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());

            String resultStr = "";

            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                // The multipart body carries app_token, category, subffix and the image stream
                // under "up_load_file".
                HttpPost httpPost = new HttpPost(StoreInfoLoader.serverUrl
                        + "/ops-storage/storage/upload");
                MultipartEntity multipartEntity = new MultipartEntity();
                multipartEntity
                        .addTextPart("app_token", MainActivity.app_token);
                String category = "oss_community";
                multipartEntity.addTextPart("category", category);
                String subffix = "jpg";
                multipartEntity.addTextPart("subffix", subffix);
                multipartEntity.addStreamPart("up_load_file", "pic.jpg", isBm);
                httpPost.setEntity(multipartEntity);

                HttpResponse response = null;
                response = httpClient.execute(httpPost);

                StatusLine status = response.getStatusLine();
                String get_rsp = status.toString();
                HttpEntity entity = response.getEntity();
                resultStr = EntityUtils.toString(entity);
                JSONObject result = new JSONObject(resultStr);
                String returnCode = result.getString("rsp_code");
                String pic_id = "";

                // A successful upload must return rsp_code "succ" and data.doc_id. Every other
                // outcome, including an exception, ends in MSG_UPLOAD_FAILED.
                if (returnCode.equals("succ")) {
                    JSONObject reObj = result.getJSONObject("data");
                    pic_id = reObj.getString("doc_id");
                    Log.v("devlog", "图片上传成功：" + pic_id);
                } else {
                    Message message = Message.obtain();
                    message.what = MSG_UPLOAD_FAILED;
                    message.obj = "图片上传失败";
                    messageHandler.sendMessage(message);
                    return;
                }
                isBm.close();
                baos.close();

                // An empty doc_id counts as a failed upload, so the create request is never sent
                // without an image id.
                if (!TextUtils.isEmpty(pic_id)) {
                    Message message = Message.obtain();
                    message.what = MSG_UPLOAD_DONE;
                    message.obj = pic_id;
                    messageHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = MSG_UPLOAD_FAILED;
                    message.obj = "图片上传失败";
                    messageHandler.sendMessage(message);
                }

            } catch (Exception e) {
                Message message = Message.obtain();
                message.what = MSG_UPLOAD_FAILED;
                message.obj = "图片上传失败";
                messageHandler.sendMessage(message);
            }
        }
    }

}
