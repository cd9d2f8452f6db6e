/*
 * Re-issues an existing coupon as a new free-claim coupon. The screen first requests the coupon's
 * details (request type 3) and fills the form and both image slots from the reply; the user can
 * then edit the fields, replace either image with a cropped gallery or camera picture, and pick an
 * expiry date. On submit the input is checked, and then addCoupon is called either with the stored
 * picture ids or after the changed images are uploaded (type 4). A two-image upload runs as a
 * chain tracked by uploadStep. Every server reply comes back through the RequestCallback methods,
 * keyed by the integer request type.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.CouponBean;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.location.MultipartEntity;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.DocUrlParser;
import com.store.app.utils.NumberUtils;
import com.yalantis.ucrop.UCropStarter;
import com.yalantis.ucrop.UCrop;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重发优惠券
 */
public class AddCoupons3_RebuildActivity extends BaseActivity implements RequestCallback {
    private TextView titleView;

    private LinearLayout rightLayout;

    private TextView rightTextView;

    private EditText nameEdit;

    private EditText descEdit;

    private EditText minAmountEdit;

    private EditText circulationEdit;

    private TextView dateView;

    private ImageView image1View;

    private ImageView image2View;

    private TextView submitButton;

    private String name;

    private String desc;

    private String minAmount;

    private String circulation;

    private String validDate;

    /**
     * Sent unchanged as the last addCoupon argument on both submit paths.
     */
    private String couponStatus = "0";

    private static final int REQUEST_GALLERY = 5;

    private static final int REQUEST_CAMERA = 6;

    private static final int REQUEST_CROP_FAILED = 7;

    private static final int SLOT_ONE = 1;

    private static final int SLOT_TWO = 2;

    /**
     * Set by pickImage before the source dialog opens, and read only when the crop result returns,
     * to decide which stream and preview receive the picture.
     */
    private int pickSlot = SLOT_ONE;

    /**
     * Comes from the "item_id" intent extra and is the only key used to fetch the coupon being
     * re-issued.
     */
    private String itemId;

    /**
     * Read only by UploadThread, which uploads these bitmaps itself instead of going through
     * presenter.
     */
    Bitmap bitmap1 = null;

    Bitmap bitmap2 = null;

    /**
     * Name of the camera output file under AppConstants.SCREENSHOT_DIR. It is saved and restored
     * with instance state so the camera result can still locate the file if the activity is
     * recreated while the camera app is open.
     */
    private static String photoFileName = "";

    private BitmapBean bitmapBean;

    /**
     * A null stream means that slot was not replaced, so the coupon's existing picture id for that
     * position is kept; non-null means a freshly cropped image waits to be uploaded.
     */
    InputStream stream1 = null;

    InputStream stream2 = null;

    /**
     * Request types used with it here: 1 adds the coupon, 3 fetches coupon details, 4 uploads one
     * image.
     */
    private ApiClient presenter;

    /**
     * Progress of the two-image upload chain: 0 while the first image is uploading, 1 while the
     * second is. The submit listener sets it to 0 only when both slots hold new images.
     */
    private int uploadStep = -1;

    /**
     * Null until the detail reply is parsed in onExecuteSuccess; submit refuses to proceed while
     * it is null.
     */
    private CouponBean coupon;

    /**
     * Handler created on the activity's thread, so its messages are handled there even when they
     * are posted from UploadThread. Message 1 reports an upload failure; message 2 carries the
     * comma-joined picture ids to use for the coupon.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 图片上传失败
                    dismissProgressDialog();
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
                    break;
                case 2: // 图片上传成功
                    Log.i("mylog", "图片id " + (String) msg.obj);
                    // Same argument list as the direct submit call, except that the picture
                    // argument is the uploaded id list. The reply returns as type 1, which
                    // dismisses the progress dialog.
                    presenter.addCoupon(1, "ac3446f0-0474-11e6-b922-fcaa1490ccaf", name,
                            desc, (String) msg.obj, "0", "0", "0", "0", name, "0", "0", minAmount,
                            circulation, validDate, couponStatus);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, so a camera result delivered to a recreated activity
        // rebuilds the same file path.
        if (savedInstanceState != null)
            photoFileName = savedInstanceState.getString("photoFileName", photoFileName);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_addcoupons3);
        itemId = getIntent().getStringExtra("item_id");
        // findViews must run first because initData and bindListeners both use the view fields it
        // assigns.
        findViews();
        initData();
        bindListeners();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        titleView.setText("免费领取型");
        rightTextView.setText("取消");
        rightTextView.setVisibility(View.INVISIBLE);
        presenter = new ApiClient(this);
        //获取优惠券信息
        presenter.getCouponDetail(3, itemId);
        submitButton.setText("再发");
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //图片1
        image1View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pickImage(SLOT_ONE);
            }
        });
        image2View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pickImage(SLOT_TWO);
            }
        });

        //选择日期
        dateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        //提交
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Name and description are trimmed before their length limits of 50 and 200
                // characters are checked, so surrounding spaces do not count.
                name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "请输入名称！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.length() > 50) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "输入名称字数过多！", Toast.LENGTH_SHORT).show();
                    return;
                }
                desc = descEdit.getText().toString().trim();
                if (TextUtils.isEmpty(desc)) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "请输入描述！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (desc.length() > 200) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "输入描述字数过多！", Toast.LENGTH_SHORT).show();
                    return;
                }

                circulation = circulationEdit.getText().toString();
                if (TextUtils.isEmpty(circulation)) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "请输入发行量！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The value returned by formatInteger is what gets parsed, length-checked and
                // finally sent.
                circulation = NumberUtils.formatInteger(circulation);
                // A non-numeric string, or one beyond int range such as "3000000000", throws and
                // gets the same message as zero or a negative value.
                try {
                    Integer i = Integer.valueOf(Integer.parseInt(circulation));
                    if (i <= 0) {
                        Toast.makeText(AddCoupons3_RebuildActivity.this, "输入的发行量需大于0！", Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "输入的发行量需大于0！", Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // The 10-character limit applies to the formatted string after parsing has
                // succeeded.
                if (circulation.length() > 10) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "您输入的数字过大！", Toast.LENGTH_SHORT)
                    .show();
                    return;
                }
                // validDate is set only by the date picker, so submitting without choosing a date
                // stops here.
                if (TextUtils.isEmpty(validDate)) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "请选择有效日期！", Toast.LENGTH_SHORT)
                    .show();
                    return;
                }
                // The minimum amount is not trimmed or parsed; it is only checked for being
                // non-empty and at most 8 characters long.
                minAmount = minAmountEdit.getText().toString();
                if (TextUtils.isEmpty(minAmount)) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "请输入最低消费金额！", Toast.LENGTH_SHORT)
                    .show();
                    return;
                }
                if (minAmount.length() > 8) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "您输入的数字过大！", Toast.LENGTH_SHORT)
                    .show();
                    return;
                }
                if (coupon == null) {
                    Toast.makeText(AddCoupons3_RebuildActivity.this, "再发优惠券失败", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // With neither slot replaced, nothing is uploaded and the coupon's stored pic_path
                // is sent as it is.
                if (stream1 == null && stream2 == null) {
                    showProgressDialog("重发优惠券", "提交中……");
                    presenter.addCoupon(1, "ac3446f0-0474-11e6-b922-fcaa1490ccaf",
                            name, desc, coupon.getPic_path(), "0", "0", "0", "0",
                            name, "0", "0", minAmount, circulation, validDate, couponStatus);
                } else {
                    showProgressDialog("添加优惠券", "提交中……");
                    // Both slots replaced: stream1 is uploaded first, and onExecuteSuccess type 4
                    // starts the upload of stream2 once the first id arrives.
                    if (stream1 != null && stream2 != null) {
                        uploadStep = 0;
                        presenter.uploadImage(4, stream1);
                    } else {
                        // One slot replaced: a single upload is sent, and onExecuteSuccess merges
                        // its id with the other stored id.
                        InputStream is = null;
                        if (stream1 != null) {
                            is = stream1;
                        } else {
                            is = stream2;
                        }
                        presenter.uploadImage(4, is);
                    }
                }
            }
        });
    }

    /**
     * 选择图片
     *
     * @param index 图片位置
     */
    private void pickImage(int index) {
        pickSlot = index;
        new AlertDialog.Builder(this).setTitle("请选择图片来源")
                .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Item 0 opens the gallery picker and item 1 opens the camera.
                        if (arg1 == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_GALLERY);
                        } else if (arg1 == 1) {
                            // When external storage is not mounted, choosing the camera does
                            // nothing.
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                try {
                                    // 清空photoFileName缓存
                                    photoFileName = "";
                                    // A fresh name built from the current epoch milliseconds plus
                                    // ".png" is used for every capture, so earlier captures are
                                    // not overwritten.
                                    photoFileName = new Date().getTime() + ".png";
                                    File imageDir = AppConstants.SCREENSHOT_DIR;
                                    if (!imageDir.exists()) {
                                        imageDir.mkdirs();
                                    }
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    Uri uri = Uri.fromFile(new File(imageDir, photoFileName));
                                    intent.putExtra("orientation", 0);
                                    // EXTRA_OUTPUT makes the camera write the full image to this
                                    // file, and onActivityResult rebuilds the same path from
                                    // photoFileName.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // If no app handles the capture intent, the exception is
                                    // caught and nothing is shown.
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        }
                    }
                }).show();
    }

    /**
     * 初始化View
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        rightLayout = (LinearLayout) findViewById(R.id.public_ll_right);
        rightTextView = (TextView) findViewById(R.id.public_tv_right);

        nameEdit = (EditText) findViewById(R.id.addcoupns1_edit_name);
        descEdit = (EditText) findViewById(R.id.addcoupns1_edit_detail);
        minAmountEdit = (EditText) findViewById(R.id.addcoupns1_edit_minconsumption);
        circulationEdit = (EditText) findViewById(R.id.addcoupns1_edit_circulation);
        dateView = (TextView) findViewById(R.id.addcoupns1_tv_date);
        image1View = (ImageView) findViewById(R.id.addcoupns1_img1);
        image2View = (ImageView) findViewById(R.id.addcoupns1_img2);
        submitButton = (TextView) findViewById(R.id.addcoupns1_tv_post);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // A picked image is not used directly; it goes through the cropper, and only
                    // the crop result fills a slot.
                    UCropStarter.start(uri, this, 9, REQUEST_GALLERY);
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            Uri uri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, photoFileName));
            if (uri != null) {
                // The captured file is compressed before it is handed to the same cropper as a
                // gallery image.
                BitmapUtils.compressImageFile(uri);
                UCropStarter.start(uri, this, 9, REQUEST_GALLERY);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) { // 裁剪完成
            if (data != null) {
                final Uri resultUri = UCrop.getOutput(data);
                // The crop output is loaded as a BitmapBean that holds both a preview bitmap and a
                // stream to upload; a null stream leaves both slots unchanged.
                bitmapBean = BitmapUtils.loadCompressedBitmapBean(resultUri.getPath(), this);
                if (bitmapBean.getIsBm() != null) {
                    if (pickSlot == SLOT_ONE) {
                        stream1 = bitmapBean.getIsBm();
                        image1View.setImageBitmap(bitmapBean.getBitmap());
                    } else if (pickSlot == SLOT_TWO) {
                        stream2 = bitmapBean.getIsBm();
                        image2View.setImageBitmap(bitmapBean.getBitmap());
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) { // 裁剪出错
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAfinalFail() {
        dismissProgressDialog();
        Toast.makeText(this, "添加失败！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onExecuteSuccess(int type, String result, String oper) {
        Log.v("hcw", "onExecuteSuccess:" + result);
        // After a successful add, a CouponUpdateBean is posted on the default EventBus so that
        // subscribers can refresh, and then the screen closes.
        if (type == 1) // 添加优惠券
        {
            dismissProgressDialog();
            Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new CouponUpdateBean(1));
            finish();
        } else if (type == 2) //提交
        {
            Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new CouponUpdateBean(1));
            finish();
        } else if (type == 3) //获取优惠券
        {
            try {
                // Only the first element of "detail" is read. An empty array throws JSONException,
                // which is caught, leaving coupon null and the form empty, so submit then refuses
                // to proceed.
                JSONObject jsonObject = new JSONObject(result);
                JSONArray array = jsonObject.getJSONArray("detail");
                JSONObject obj = (JSONObject) array.get(0);
                coupon = new Gson().fromJson(obj.toString(), CouponBean.class);
                if (coupon != null) {
                    nameEdit.setText(coupon.getTitle());
                    descEdit.setText(coupon.getDesc1());
                    circulationEdit.setText(coupon.getIssued_num());
                    minAmountEdit.setText(coupon.getLimit_amount());
                    String docUrl = jsonObject.getString("doc_url");
                    Map docMap = DocUrlParser.parseDocUrlMap(docUrl);
                    // pic_path holds one or two comma-separated picture ids that are mapped to
                    // URLs through the doc_url map; for example "A,B" gives url1 from A and url2
                    // from B, while a single "A" sets only url1.
                    String path = coupon.getPic_path();
                    if (!TextUtils.isEmpty(path)) {
                        if (path.contains(",")) {
                            coupon.setUrl1(DocUrlParser.urlOf(docMap, path.split(",")[0]));
                            coupon.setUrl2(DocUrlParser.urlOf(docMap, path.split(",")[1]));
                        } else {
                            coupon.setUrl1(DocUrlParser.urlOf(docMap, path));
                        }
                    }
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                            coupon.getUrl1(),
                            image1View);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                            coupon.getUrl2(),
                            image2View);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 4) {
            Log.d("pdn","图片上传成功");
                try {
                    // The uploaded picture id is read from the top-level "doc_id" field of the
                    // reply.
                    JSONObject doc = new JSONObject(result);
                    String docResult = doc.getString("doc_id");
                    Message message = Message.obtain();
                    message.what = 2;
                    // 两张图片需要上传
                    if (stream1 != null && stream2 != null) {
                        if (uploadStep == 0) {
                            docId1 = docResult;
                            uploadStep = 1;
                            presenter.uploadImage(4, stream2);
                        } else if (uploadStep == 1) {
                            docId2 = docResult;
                            // The coupon is added only when both ids are non-empty.
                            if (!TextUtils.isEmpty(docId1) && !TextUtils.isEmpty(docId2)) {
                                docIds = docId1 + "," + docId2;
                                Log.d("pdn","docResult======"+docIds);
                                message.obj = docIds;
                                uploadHandler.sendMessage(message);
                            }
                        }
                    } else { //只需要上传一张图片
                        // Merges the one new id N with the stored ids. With stored "A,B", a new
                        // first image gives "N,B" and a new second image gives "A,N". With stored
                        // "A", a new first image gives "N" and a new second image gives "A,N".
                        // With nothing stored, the result is "N" in either slot.
                        String picPath = coupon.getPic_path() == null ? "" : coupon.getPic_path();
                        String[] pathArr = picPath.split(",");
                        if (pathArr.length > 1) {
                            if (stream1 != null) {
                                docIds = docResult + "," + pathArr[1];
                            } else {
                                docIds = pathArr[0] + "," + docResult;
                            }
                        } else {
                            if (stream1 != null || picPath.isEmpty()) {
                                docIds = docResult;
                            } else {
                                docIds = picPath + "," + docResult;
                            }
                        }
                        message.obj = docIds;
                        uploadHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Hold the ids from the first and second uploads of the chain; docIds is the joined value
     * passed to addCoupon through the handler.
     */
    String docId1 = null;
    String docId2 = null;
    String docIds = null;

    @Override
    public void onExecuteFail(int type, String errorMsg) {
        Log.v("hcw", "onExecuteFail:" + errorMsg);
        // Only the add and image upload requests dismiss the progress dialog here.
        if (type == 1) {
            dismissProgressDialog();
            Toast.makeText(this, "添加失败！", Toast.LENGTH_SHORT).show();
        } else if (type == 4) {
            dismissProgressDialog();
            Toast.makeText(this, "图片上传失败！", Toast.LENGTH_SHORT).show();
        } else if (type == 2) {
            Toast.makeText(this, "提交失败！", Toast.LENGTH_SHORT).show();
            finish();
        } else if (type == 3) {
            Toast.makeText(this, "获取优惠券失败！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, year, monthOfYear, dayOfMonth);
        // Subtracting one second keeps today selectable while earlier days stay blocked.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The time " 23:59:59" is appended so the coupon stays valid until the end of the
            // chosen day; only the text before the first space is shown.
            validDate = CommonUtils.formatDate(c) + " 23:59:59";
            dateView.setText(validDate.split(" ")[0]);
        }

    };

    /**
     * Uploads bitmap1 and bitmap2 over a direct multipart POST to the storage upload endpoint and
     * reports through uploadHandler with the same message codes as the presenter path.
     */
    private class UploadThread extends Thread {

        @Override
        public void run() {
            // Fewer than two bitmaps: whichever one is set is uploaded and merged with the stored
            // ids.
            if (bitmap1 == null || bitmap2 == null) {
                Bitmap bitmap;
                if (bitmap1 != null) {
                    bitmap = bitmap1;
                } else {
                    bitmap = bitmap2;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Android ignores the quality argument for PNG, because PNG is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
                InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                DefaultHttpClient httpclient = new DefaultHttpClient();
                try {
                    HttpPost httppost = new HttpPost(StoreInfoLoader.serverUrl
                            + "/ops-storage/storage/upload");
                    MultipartEntity mutiEntity = new MultipartEntity();
                    mutiEntity.addTextPart("app_token", MainActivity.app_token);
                    mutiEntity.addTextPart("category", "oss_community");
                    mutiEntity.addTextPart("subffix", "jpg");
                    mutiEntity.addStreamPart("up_load_file", "pic.jpg",
                            isBm);
                    httppost.setEntity(mutiEntity);

                    HttpResponse response = httpclient.execute(httppost);
                    response.getStatusLine().toString();
                    String jResult = EntityUtils.toString(response.getEntity());
                    JSONObject jo = new JSONObject(jResult);
                    String rspCode = jo.getString("rsp_code");
                    // Only a "succ" rsp_code counts as success; any other code, and any exception
                    // including a null pic_path, posts message 1.
                    if (rspCode.equals("succ")) {
                        JSONObject doc = jo.getJSONObject("data");
                        String docResult = doc.getString("doc_id");
                        Message message = Message.obtain();
                        message.what = 2;
                        // 区分图片位置
                        String[] pathArr = coupon.getPic_path().split(",");
                        if (pathArr.length > 1) {
                            if (bitmap1 != null) {
                                message.obj = docResult + "," + pathArr[1];
                            } else {
                                message.obj = pathArr[0] + "," + docResult;
                            }
                        } else {
                            if (bitmap1 != null) {
                                message.obj = docResult;
                            } else {
                                message.obj = coupon.getPic_path() + "," + docResult;
                            }
                        }
                        uploadHandler.sendMessage(message);
                        Log.v("hcw", "上传图片成功：" + docResult);
                    } else {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = "图片上传失败";
                        uploadHandler.sendMessage(message);
                    }
                    isBm.close();
                    baos.close();
                } catch (Exception e) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = "图片上传失败";
                    uploadHandler.sendMessage(message);
                }
            } else {
                String firstDocId = null;
                String secondDocId = null;
                // The two uploads run one after the other; the first failure posts message 1 and
                // returns, so a partial id list is never sent.
                for (int i = 0; i < 2; i++) {
                    Bitmap bitmap = null;
                    if (i == 0) {
                        bitmap = bitmap1;
                    } else if (i == 1) {
                        bitmap = bitmap2;
                    }
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);
                    InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    try {
                        HttpPost httppost = new HttpPost(StoreInfoLoader.serverUrl
                                + "/ops-storage/storage/upload");
                        MultipartEntity mutiEntity = new MultipartEntity();
                        mutiEntity.addTextPart("app_token", MainActivity.app_token);
                        mutiEntity.addTextPart("category", "oss_community");
                        mutiEntity.addTextPart("subffix", "jpg");
                        mutiEntity.addStreamPart("up_load_file", "pic.jpg",
                                isBm);
                        httppost.setEntity(mutiEntity);

                        HttpResponse response = httpclient.execute(httppost);
                        response.getStatusLine().toString();
                        String jResult = EntityUtils.toString(response.getEntity());
                        JSONObject jo = new JSONObject(jResult);
                        String rspCode = jo.getString("rsp_code");
                        if (rspCode.equals("succ")) {
                            JSONObject doc = jo.getJSONObject("data");
                            String docResult = doc.getString("doc_id");
                            if (i == 0) {
                                firstDocId = docResult;
                            } else if (i == 1) {
                                secondDocId = docResult;
                            }
                            isBm.close();
                            baos.close();
                        } else {
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = "图片上传失败";
                            uploadHandler.sendMessage(message);
                            return;
                        }
                    } catch (Exception e) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = "图片上传失败";
                        uploadHandler.sendMessage(message);
                        return;
                    }
                }
                // Message 2 is sent only when both uploads returned non-empty ids.
                if (!TextUtils.isEmpty(firstDocId) && !TextUtils.isEmpty(secondDocId)) {
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = firstDocId + "," + secondDocId;
                    uploadHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = "图片上传失败";
                    uploadHandler.sendMessage(message);
                }
            }
        }
    }
}
