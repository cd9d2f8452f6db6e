/*
 * Loads an existing purchase coupon by the "item_id" extra, pre-fills an editable form with it,
 * and re-issues it as a new coupon through ApiClient. Replies come back through the
 * RequestCallback methods, and the int request code picks the branch: 3 is the detail load, 4 is a
 * picture upload, 1 is the final add. When the user replaces pictures, the gallery or camera
 * result is cropped and kept as streams. On submit those streams are uploaded one after another,
 * with uploadStep tracking progress. The resulting doc ids, merged with the coupon's existing
 * pic_path ids, go to resultHandler, which sends the add request.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * Purchase Coupon - re-issue
 */
public class AddCoupons1_RebuildActivity extends BaseActivity implements RequestCallback {

    /**
     * Request codes given to startActivityForResult and matched in onActivityResult. Results from
     * the cropper arrive under UCrop.REQUEST_CROP instead.
     */
    private static final int REQUEST_PICK_IMAGE = 5;
    private static final int REQUEST_CAPTURE_IMAGE = 6;
    private static final int REQUEST_CODE_EXTRA = 7;

    /**
     * Identifies which of the two picture views a picked image belongs to. It is stored in
     * imageSlot when the source dialog opens.
     */
    private static final int IMAGE_SLOT_ONE = 1;
    private static final int IMAGE_SLOT_TWO = 2;

    /**
     * Created in initData with this activity as its callback. The first int argument of each call
     * matches the requestCode branch in onExecuteSuccess and onExecuteFail that handles its reply.
     */
    private ApiClient couponPresenter;
    private TextView titleView, rightTextView;
    private EditText nameEdit, detailEdit, marketPriceEdit, voucherAmountEdit;
    private EditText couponPropEdit, minConsumptionEdit, circulationEdit, perLimitEdit;
    private TextView dateView, postView;
    private LinearLayout rightLayout;
    private ImageView image1View, image2View;
    /**
     * Stays null until the detail reply (request 3) is parsed. Submit refuses to re-issue while it
     * is null, and its pic_path holds the current picture doc ids, comma-separated when there are
     * two.
     */
    private CouponBean couponBean;
    private BitmapBean bitmapBean;
    /**
     * Validated form values, filled in by the submit listener. resultHandler reads them again
     * after uploads finish, so they must stay unchanged between submit and the add request.
     */
    private String couponName, couponDesc, faceValue, voucherAmount, cashAmount;
    /**
     * settlePrice keeps "100" unless a price watcher manages to compute it from both amount
     * fields. perLimit defaults to "0", which is also sent when the limit field is left empty.
     */
    private String settlePrice = "100", issuedCount, validDate, minConsumption, perLimit = "0";
    /**
     * Set by showImageSourceDialog before the picker or camera starts. It is read in
     * onActivityResult to decide which view and stream receive the cropped image.
     */
    private int imageSlot = IMAGE_SLOT_ONE;
    private String itemId;

    /**
     * Read only by ImageUploadTask, which uploads these bitmaps itself instead of going through
     * couponPresenter.
     */
    Bitmap firstBitmap = null;
    Bitmap secondBitmap = null;
    /**
     * Set from the cropped image of the matching slot. On submit, a non-null stream means that
     * slot has a new picture to upload, and null means the existing picture id is reused.
     */
    InputStream firstStream = null;
    InputStream secondStream = null;

    /**
     * Progress of a two-picture upload: 0 while the first stream is uploading, 1 while the second
     * is. A single-picture upload leaves it unchanged.
     */
    private int uploadStep = -1;
    /**
     * File name of the photo the camera app is asked to write. It is also saved in the instance
     * state so the path survives if the activity is recreated while the camera is open.
     */
    private static String pendingPhotoName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved photo name is restored first so onActivityResult can rebuild the capture path
        // even after process or activity recreation. Views must be bound before initData writes to
        // them, and listeners are attached last.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            pendingPhotoName = savedInstanceState.getString("pendingPhotoName", pendingPhotoName);
        // Registers this screen with ExitApplication's activity list.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_addcoupons1);
        // Id of the coupon to copy. It is used only for the detail request in initData.
        itemId = getIntent().getStringExtra("item_id");
        bindViews();
        initData();
        setListeners();
    }

    /**
     * Looks up every view used by the screen; all later methods assume these fields are set.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);

        rightLayout = (LinearLayout) findViewById(R.id.public_ll_right);
        rightTextView = (TextView) findViewById(R.id.public_tv_right);
        nameEdit = (EditText) findViewById(R.id.addcoupns1_edit_name);
        detailEdit = (EditText) findViewById(R.id.addcoupns1_edit_detail);
        marketPriceEdit = (EditText) findViewById(R.id.addcoupns1_edit_rule1);
        voucherAmountEdit = (EditText) findViewById(R.id.addcoupns1_edit_rule2);
        couponPropEdit = (EditText) findViewById(R.id.addcoupns1_edit_rule3);
        perLimitEdit = (EditText) findViewById(R.id.addcoupns1_edit_xiangou);
        minConsumptionEdit = (EditText) findViewById(R.id.addcoupns1_edit_minconsumption);
        circulationEdit = (EditText) findViewById(R.id.addcoupns1_edit_circulation);
        dateView = (TextView) findViewById(R.id.addcoupns1_tv_date);
        image1View = (ImageView) findViewById(R.id.addcoupns1_img1);
        image2View = (ImageView) findViewById(R.id.addcoupns1_img2);
        postView = (TextView) findViewById(R.id.addcoupns1_tv_post);
    }

    /**
     * Sets the fixed header texts, hides the right-hand cancel label and starts the detail request
     * (code 3), whose reply fills the form and the pictures.
     */
    private void initData() {
        titleView.setText("现金购买型");
        rightTextView.setText("取消");
        rightTextView.setVisibility(View.INVISIBLE);
        couponPresenter = new ApiClient(this);
        // Request code 3 routes the reply to the branch in onExecuteSuccess that parses the coupon
        // into couponBean.
        couponPresenter.getCouponDetail(3, itemId);
        // The submit button is relabelled for re-issuing.
        postView.setText("再发");
    }

    /**
     * Wires back, picture, date and submit clicks, plus two watchers that keep settlePrice in step
     * with the amount fields.
     */
    private void setListeners() {
        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        image1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog(IMAGE_SLOT_ONE);
            }
        });
        image2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog(IMAGE_SLOT_TWO);
            }
        });
        // Recomputes settlePrice whenever the market price changes and both amount fields parse as
        // numbers. If either is empty or unparsable, the previous settlePrice is kept.
        marketPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (!TextUtils.isEmpty(voucherAmountEdit.getText().toString())) {
                        try {
                            Double marketPrice = Double.parseDouble(s.toString());
                            Double voucherAmount = Double.parseDouble(voucherAmountEdit.getText().toString());
                            // The settle price is the market price minus 20% of the voucher
                            // amount. For example, 100 and 50 give 100 - 10 = 90.0, which is
                            // concatenated into the string "90.0" before formatting.
                            String difference = marketPrice - voucherAmount * 0.2 + "";
                            settlePrice = "" + NumberUtils.formatDecimal(difference + "");
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the market price watcher: it fires on voucher amount edits and reads the
        // market price from its field.
        voucherAmountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (!TextUtils.isEmpty(marketPriceEdit.getText().toString())) {
                        try {
                            Double marketPrice = Double.parseDouble(marketPriceEdit.getText().toString());
                            Double voucherAmount = Double.parseDouble(s.toString());
                            // Same formula as the other watcher, so either field's edit yields the
                            // same settlePrice for the same pair of values.
                            String difference = marketPrice - voucherAmount * 0.2 + "";
                            settlePrice = "" + NumberUtils.formatDecimal(difference + "");
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The chosen date becomes validDate, which submit requires.
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // Validates the form in a fixed order and stops at the first failing rule with a toast. It
        // then either re-issues with the existing pictures or starts uploading the new ones.
        postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(couponName)) {
                    Toast.makeText(AddCoupons1_RebuildActivity.this, "请输入名称！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name may have at most 50 characters and the description at most 200, counted
                // after trimming.
                if (couponName.length() > 50) {
                    Toast.makeText(AddCoupons1_RebuildActivity.this, "输入名称字数过多！", Toast.LENGTH_SHORT).show();
                    return;
                }
                couponDesc = detailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(couponDesc)) {
                    Toast.makeText(AddCoupons1_RebuildActivity.this, "请输入描述！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (couponDesc.length() > 200) {
                    Toast.makeText(AddCoupons1_RebuildActivity.this, "输入描述字数过多！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Face value and voucher amount are read untrimmed, unlike the name, description
                // and cash amount.
                faceValue = marketPriceEdit.getText().toString();
                voucherAmount = voucherAmountEdit.getText().toString();
                if (TextUtils.isEmpty(faceValue)) {
                    Toast.makeText(AddCoupons1_RebuildActivity.this, "请输入面值！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    cashAmount = couponPropEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(cashAmount)) {
                        Toast.makeText(AddCoupons1_RebuildActivity.this, "请输入面值抵用的现金！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(voucherAmount)) {
                        Toast.makeText(AddCoupons1_RebuildActivity.this, "请输入赠送礼券！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // These are character-count limits on the raw text, not value limits. For
                    // example, "123456789" has 9 characters and is rejected.
                    if (cashAmount.length() > 8 || faceValue.length() > 8 || voucherAmount.length() > 8) {
                        Toast.makeText(AddCoupons1_RebuildActivity.this, "您输入的面值或礼券数额过大！", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    } else {
                        // The face value is normalised by NumberUtils.formatDecimal and must then
                        // parse to more than zero. A parse failure gets the same toast as zero.
                        faceValue = NumberUtils.formatDecimal(faceValue);
                        try {
                            Double member = Double.valueOf(Double.parseDouble(faceValue));
                            if (member.doubleValue() <= 0.0) {
                                Toast.makeText(AddCoupons1_RebuildActivity.this, "输入的面值需大于0元！", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                        } catch (Exception e) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "输入的面值需大于0元！", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The cash amount is normalised as an integer string and must be positive.
                        cashAmount = NumberUtils.formatInteger(cashAmount);
                        try {
                            Double member = Double.valueOf(Double.parseDouble(cashAmount));
                            if (member.doubleValue() <= 0.0) {
                                Toast.makeText(AddCoupons1_RebuildActivity.this, "输入的抵用金额需大于0元！",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "输入的抵用金额需大于0元！",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        voucherAmount = NumberUtils.formatInteger(voucherAmount);
                        // A negative settle price, meaning 20% of the voucher exceeds the market
                        // price, blocks submission. An unparsable value passes silently and is
                        // still run through formatDecimal.
                        if (!TextUtils.isEmpty(settlePrice)) {
                            try {
                                Double member = Double.valueOf(Double.parseDouble(settlePrice));
                                if (member.doubleValue() < 0.0) {
                                    Toast.makeText(AddCoupons1_RebuildActivity.this, "您输入的面值和送券不符合规定！",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {
                            }
                            settlePrice = NumberUtils.formatDecimal(settlePrice);
                        }
                        Log.v("coupon", "settle_price:" + settlePrice);
                        // The issued quantity is required; its range checks come after the
                        // per-user limit comparison below.
                        issuedCount = circulationEdit.getText().toString();
                        if (TextUtils.isEmpty(issuedCount)) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "请输入发行量！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // An empty per-user limit means "0". Otherwise it is compared with the
                        // issued quantity before either is normalised.
                        perLimit = perLimitEdit.getText().toString();
                        if (TextUtils.isEmpty(perLimit)) {
                            perLimit = "0";
                        } else {
                            int limit;
                            int issuedCountLimit;
                            try {
                                // A NumberFormatException here, from non-digit text or a value
                                // beyond int range, is reported as a number that is too large.
                                limit = Integer.parseInt(perLimit);
                                issuedCountLimit = Integer.parseInt(issuedCount);
                            } catch (NumberFormatException e) {
                                Toast.makeText(AddCoupons1_RebuildActivity.this, "您输入的数字过大！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // For example, a limit of 5 with an issued quantity of 3 is rejected,
                            // while 3 and 3 is accepted.
                            if (limit > issuedCountLimit) {
                                Toast.makeText(AddCoupons1_RebuildActivity.this, "限购量需小于或等于发行量！",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Applies only when no limit was entered, because otherwise issuedCount
                        // has already parsed as an int. Longer than 10 characters is rejected.
                        if (issuedCount.length() > 10) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "您输入的数字过大！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // After normalisation the quantity must parse as an int greater than zero.
                        issuedCount = NumberUtils.formatInteger(issuedCount);
                        try {
                            Integer member = Integer.valueOf(Integer.parseInt(issuedCount));
                            if (member.intValue() <= 0) {
                                Toast.makeText(AddCoupons1_RebuildActivity.this, "输入的发行量需大于0！",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "输入的发行量需大于0！", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // validDate is set only by the date picker, so the user must pick a date
                        // even though the other fields were pre-filled.
                        if (TextUtils.isEmpty(validDate)) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "请选择有效日期！", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // The minimum spend is required and limited to 8 characters, with no
                        // numeric check here.
                        minConsumption = minConsumptionEdit.getText().toString();
                        if (TextUtils.isEmpty(minConsumption)) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "请输入最低消费金额！", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        if (minConsumption.length() > 8) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "您输入的数字过大！", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        // couponBean is null if the detail reply has not arrived or failed to
                        // parse; without it the existing picture ids are unknown.
                        if (couponBean == null) {
                            Toast.makeText(AddCoupons1_RebuildActivity.this, "再发优惠券失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // No new picture picked: re-issue with the existing picture ids
                        if (firstStream == null && secondStream == null) {
                            // With no new picture, the coupon's current pic_path ids are sent as
                            // they are, using request code 1.
                            showProgressDialog("再发优惠券", "提交中……");
                            // The fixed id string and the three "0" arguments are also passed by
                            // resultHandler's success branch, so both add calls must be kept
                            // identical.
                            couponPresenter.addCoupon(1, "a30b4937-0474-11e6-b922-fcaa1490ccaf",
                                    couponName, couponDesc, couponBean.getPic_path(), faceValue,
                                    "0", "0", "0", cashAmount,
                                    voucherAmount, settlePrice, minConsumption, issuedCount,
                                    validDate, perLimit);
                            return;
                        }
                        // The progress dialog stays up across uploads and the add request. It is
                        // dismissed by an upload or add failure, or by the add success.
                        showProgressDialog("再发优惠券", "提交中……");
                        // With two new pictures the uploads are chained: only the first starts
                        // here, and onExecuteSuccess starts the second when uploadStep is 0.
                        if (firstStream != null && secondStream != null) {
                            uploadStep = 0;
                            couponPresenter.uploadImage(4, firstStream);
                        } else {
                            // Exactly one stream is set here. Its uploaded id is later merged with
                            // the remaining existing picture id.
                            InputStream streamToUpload = firstStream != null ? firstStream : secondStream;
                            couponPresenter.uploadImage(4, streamToUpload);
                        }

                        return;
                    }
                }
            }
        });
    }

    /**
     * Remembers the target slot, then offers gallery (index 0) or camera (index 1). The camera is
     * used only when external storage is mounted.
     */
    private void showImageSourceDialog(int slotId) {
        imageSlot = slotId;
        new AlertDialog.Builder(this).setTitle("请选择图片来源")
                .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        } else if (which == 1) {
                            String state = Environment.getExternalStorageState(); // 判断是否有SD卡
                            if (state.equals(Environment.MEDIA_MOUNTED)) {
                                try {
                                    // A fresh millisecond-timestamp file name per capture keeps a
                                    // new photo from overwriting an earlier one.
                                    pendingPhotoName = "";
                                    pendingPhotoName = new Date().getTime() + ".png";
                                    // The target directory is created if missing, because the
                                    // camera app writes straight into it.
                                    File dir = AppConstants.SCREENSHOT_DIR;
                                    if (!dir.exists()) {
                                        dir.mkdirs();
                                    }
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Passing a file URI as EXTRA_OUTPUT makes the camera write
                                    // the full image to that file. onActivityResult rebuilds the
                                    // same path from pendingPhotoName.
                                    Uri uri = Uri.fromFile(new File(dir, pendingPhotoName));
                                    intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                                } catch (ActivityNotFoundException e) {

                                }
                            }
                        }
                    }
                }).show();
    }

    /**
     * Saves the pending photo name so onCreate can restore it after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pendingPhotoName", pendingPhotoName);
    }

    /**
     * Gallery and camera results are sent to the cropper. The crop result then becomes the stream
     * and preview of the slot stored in imageSlot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                // Return from 相册
                uri = data.getData();
                if (uri != null) {
                    // The cropper replies under UCrop.REQUEST_CROP, handled by the third branch.
                    UCropStarter.start(uri, this, 9, 5);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // The result intent is not used here; the photo's location comes from
            // pendingPhotoName, set before the camera started.
            uri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, pendingPhotoName));
            if (uri != null) {
                // The captured file goes through BitmapUtils.compressImageFile before it is
                // cropped.
                BitmapUtils.compressImageFile(uri);
                UCropStarter.start(uri, this, 9, 5);
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Cropped picture returned
            if (data != null) {
                uri = UCrop.getOutput(data);
                // Loads the cropped file into a bean that carries both a preview bitmap and an
                // upload stream.
                bitmapBean = BitmapUtils.loadCompressedBitmapBean(uri.getPath(), this);
                // Only a non-null stream is stored, so a failed load leaves the slot's previous
                // picture in place.
                if (bitmapBean.getIsBm() != null) {
                    if (imageSlot == IMAGE_SLOT_ONE) {
                        firstStream = bitmapBean.getIsBm();
                        image1View.setImageBitmap(bitmapBean.getBitmap());
                    } else if (imageSlot == IMAGE_SLOT_TWO) {
                        secondStream = bitmapBean.getIsBm();
                        image2View.setImageBitmap(bitmapBean.getBitmap());
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // The error branch tests only the result code, so a crop error toast can follow any
            // request.
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ids collected by the chained two-picture upload. combinedDocIds holds the comma-joined value
     * finally sent.
     */
    String docIdOne = null;
    String docIdTwo = null;
    String combinedDocIds = null;
    /**
     * Created during construction on the main thread, so messages from onExecuteSuccess or
     * ImageUploadTask are handled there. what 1 reports an upload failure; what 2 carries the
     * comma-joined picture ids in obj.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // Fail
                    dismissProgressDialog();
                    Toast.makeText(AddCoupons1_RebuildActivity.this, "图片上传失败！",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case 2: { // Success
                    Log.i("mylog", "图片id " + (String) msg.obj);
                    // Sends the add request (code 1) with the uploaded ids as the picture field;
                    // its reply reaches onExecuteSuccess or onExecuteFail.
                    couponPresenter.addCoupon(1, "a30b4937-0474-11e6-b922-fcaa1490ccaf",
                            couponName, couponDesc, (String) msg.obj, faceValue, "0",
                            "0", "0", cashAmount, voucherAmount, settlePrice, minConsumption,
                            issuedCount, validDate, perLimit);
                    break;
                }
            }
        }
    };

    /**
     * Generic failure callback: it closes the progress dialog and reports that adding failed.
     */
    @Override
    public void onAfinalFail() {
        // handling failure
        Log.i("mylog", "aaaaaaaaaa");
        dismissProgressDialog();
        Toast.makeText(this, "添加失败！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches on the request code: 1 finishes a successful re-issue, 3 fills the form from the
     * loaded coupon, and 4 advances or completes the picture uploads.
     */
    @Override
    public void onExecuteSuccess(int requestCode, String des, String op) {
        Log.v("coupon", "onExecuteSuccess:" + des);
        if (requestCode == 1) {
            dismissProgressDialog();
            Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
            // Other screens that subscribe to CouponUpdateBean on the default EventBus are told
            // coupons changed before this screen closes.
            EventBus.getDefault().post(new CouponUpdateBean(1));
            finish();
        } else if (requestCode == 2) {
            // Code 2 shows a submit toast and posts the same update event, without touching the
            // progress dialog.
            Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new CouponUpdateBean(1));
            finish();
        } else if (requestCode == 3) {
            try {
                // The reply's "detail" array is expected to hold the coupon as its first element;
                // an empty array throws before couponBean is set.
                JSONObject jsonObject1 = new JSONObject(des);
                JSONArray jsonArray = jsonObject1.getJSONArray("detail");
                JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                Gson gson = new Gson();
                couponBean = gson.fromJson(jsonObject.toString(), CouponBean.class);
                if (couponBean != null) {
                    nameEdit.setText(couponBean.getTitle());
                    detailEdit.setText(couponBean.getDesc1());
                    // setText fires the price watchers. Because the voucher field is filled after
                    // the market price, settlePrice is computed from the loaded pair when both
                    // parse.
                    marketPriceEdit.setText(couponBean.getMarket_price());
                    voucherAmountEdit.setText(couponBean.getVoucher_amount());
                    couponPropEdit.setText(couponBean.getCoupon_prop());
                    circulationEdit.setText(couponBean.getIssued_num());
                    minConsumptionEdit.setText(couponBean.getLimit_amount());
                    // This local shadows the perLimit field. The limit field is filled only when
                    // the loaded value is non-empty.
                    String perLimit = couponBean.getPer_limit();
                    if (!TextUtils.isEmpty(perLimit)) {
                        perLimitEdit.setText(perLimit);
                    }

                    // "doc_url" sits beside "detail" at the reply's top level and maps doc ids to
                    // image URLs through DocUrlParser.
                    String docUrlStr = jsonObject1.getString("doc_url");
                    Map docUrlMap = DocUrlParser.parseDocUrlMap(docUrlStr);
                    String picPath = couponBean.getPic_path();
                    if (!TextUtils.isEmpty(picPath)) {
                        // For example, pic_path "a,b" gives url1 for id "a" and url2 for id "b". A
                        // single id fills only url1.
                        if (picPath.contains(",")) {
                            couponBean.setUrl1(DocUrlParser.urlOf(docUrlMap, picPath.split(",")[0]));
                            couponBean.setUrl2(DocUrlParser.urlOf(docUrlMap, picPath.split(",")[1]));
                        } else {
                            couponBean.setUrl1(DocUrlParser.urlOf(docUrlMap, picPath));
                        }
                    }

                    // Both previews are requested even when url2 was not set.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(couponBean.getUrl1(), image1View);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(couponBean.getUrl2(), image2View);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 4) {
            // Parses the uploaded file's "doc_id". The message is only sent once every needed id
            // is known.
            Log.d("upload", "图片上传成功");
            try {
                JSONObject jsonObject = new JSONObject(des);
                String docId = jsonObject.getString("doc_id");
                Message msg = Message.obtain();
                msg.what = 2;

                if (firstStream != null && secondStream != null) {
                    // First of two uploads: its id is kept and the second stream is uploaded next.
                    if (uploadStep == 0) {
                        docIdOne = docId;
                        uploadStep = 1;
                        couponPresenter.uploadImage(4, secondStream);
                    } else if (uploadStep == 1) {
                        docIdTwo = docId;
                        // The handler is messaged only when both ids are non-empty.
                        if (!TextUtils.isEmpty(docIdOne) && !TextUtils.isEmpty(docIdTwo)) {
                            combinedDocIds = docIdOne + "," + docIdTwo;
                            Log.d("upload", "docResult======" + combinedDocIds);
                            msg.obj = combinedDocIds;
                            resultHandler.sendMessage(msg);
                        }
                    }

                } else {
                    // Only one picture replaced: keep the other existing picture id
                    String picPath = couponBean.getPic_path() == null ? "" : couponBean.getPic_path();
                    // A single new id replaces its own slot's old id. For example, pic_path "a,b"
                    // gives "new,b" when slot one changed, or "a,new" when slot two changed.
                    String[] picPathArr = picPath.split(",");
                    if (picPathArr.length > 1) {
                        if (firstStream != null) {
                            combinedDocIds = docId + "," + picPathArr[1];
                        } else {
                            combinedDocIds = picPathArr[0] + "," + docId;
                        }
                    } else {
                        // With one or no existing id, a new first picture gives just the new id,
                        // and so does an empty pic_path. A new second picture with "a" gives
                        // "a,new".
                        if (firstStream != null || picPath.isEmpty()) {
                            combinedDocIds = docId;
                        } else {
                            combinedDocIds = picPath + "," + docId;
                        }
                    }
                    msg.obj = combinedDocIds;
                    resultHandler.sendMessage(msg);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failure of the add (1) or upload (4) closes the progress dialog. Failures of 2 or 3 close
     * the screen, because without the loaded coupon it cannot re-issue.
     */
    @Override
    public void onExecuteFail(int requestCode, String msg) {
        Log.v("coupon", "onExecuteFail:" + msg);
        Log.i("mylog", "fffffff" + msg);
        if (requestCode == 1) {
            dismissProgressDialog();
            Toast.makeText(this, "添加失败！", Toast.LENGTH_SHORT).show();
        } else if (requestCode == 2) {
            Toast.makeText(this, "提交失败！", Toast.LENGTH_SHORT).show();
            finish();
        } else if (requestCode == 3) {
            Toast.makeText(this, "获取优惠券失败！", Toast.LENGTH_SHORT).show();
            finish();
        } else if (requestCode == 4) {
            dismissProgressDialog();
            Toast.makeText(this, "图片上传失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a date picker starting at today.
     */
    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int Year = calendar.get(Calendar.YEAR);
        int Month = calendar.get(Calendar.MONTH);
        int Day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, Year, Month, Day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The minimum is one second before now, so today can be chosen but earlier days cannot.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Stores the chosen day as the end of that day and shows only the part before the first space.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The time " 23:59:59" is appended after CommonUtils.formatDate's output, so the
            // coupon stays valid through the whole chosen day.
            validDate = CommonUtils.formatDate(calendar) + " 23:59:59";
            dateView.setText(validDate.split(" ")[0]);
        }
    };

    /**
     * Uploads the picked bitmaps directly and passes the resulting doc ids to the handler.
     */
    private class ImageUploadTask extends Thread {
        /**
         * Uploads firstBitmap and secondBitmap with its own HTTP client. Each result or failure is
         * posted to resultHandler using the same what codes as the ApiClient path.
         */
        @Override
        public void run() {
            InputStream stream = null;
            // With both bitmaps set, they are uploaded in order. Any failed upload posts what 1
            // and stops, so no partial id pair is sent.
            if (firstBitmap != null && secondBitmap != null) {
                String idFirst = null;
                String idSecond = null;
                for (int i = 0; i < 2; i++) {
                    Bitmap img = null;
                    if (i == 0) {
                        img = firstBitmap;
                    } else if (i == 1) {
                        img = secondBitmap;
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Each bitmap is compressed into memory and posted as a multipart stream part.
                    img.compress(Bitmap.CompressFormat.PNG, 10, out);
                    InputStream stream1 = new ByteArrayInputStream(out.toByteArray());
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    try {
                        // The form fields sent are app_token, category, subffix and the file part
                        // "up_load_file".
                        HttpPost post = new HttpPost(StoreInfoLoader.serverUrl + "/ops-storage/storage/upload");
                        MultipartEntity entity = new MultipartEntity();
                        entity.addTextPart("app_token", MainActivity.app_token);
                        entity.addTextPart("category", "oss_community");
                        entity.addTextPart("subffix", "jpg");
                        entity.addStreamPart("up_load_file", "pic.jpg", stream1);
                        post.setEntity(entity);
                        HttpResponse response = httpClient.execute(post);
                        String str = response.getStatusLine().toString();
                        String res = EntityUtils.toString(response.getEntity());
                        JSONObject jsonObject = new JSONObject(res);
                        // Only an rsp_code of "succ" counts as success, and the id is then read
                        // from data.doc_id.
                        if (jsonObject.getString("rsp_code").equals("succ")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            String docId = jsonObject1.getString("doc_id");
                            if (i == 0) {
                                idFirst = docId;
                            } else if (i == 1) {
                                idSecond = docId;
                            }
                            stream1.close();
                            out.close();
                        } else {
                            // fail
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = "图片上传失败";
                            resultHandler.sendMessage(msg);
                            return;
                        }
                    } catch (Exception e) {
                        // fail
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "图片上传失败";
                        resultHandler.sendMessage(msg);
                        return;
                    }
                }
                // Two ids are required before success is posted as "first,second".
                if (!TextUtils.isEmpty(idFirst) && !TextUtils.isEmpty(idSecond)) {
                    // correct
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = idFirst + "," + idSecond;
                    resultHandler.sendMessage(msg);
                } else {
                    // fail
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "图片上传失败";
                    resultHandler.sendMessage(msg);
                }
            } else {
                // Exactly one bitmap is set in this branch. It is uploaded alone and merged with
                // couponBean's pic_path using the same slot rules as onExecuteSuccess.
                Bitmap img = firstBitmap != null ? firstBitmap : secondBitmap;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                img.compress(Bitmap.CompressFormat.PNG, 10, out);
                stream = new ByteArrayInputStream(out.toByteArray());

                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost post = new HttpPost(StoreInfoLoader.serverUrl + "/ops-storage/storage/upload");
                    MultipartEntity entity = new MultipartEntity();
                    entity.addTextPart("app_token", MainActivity.app_token);
                    entity.addTextPart("category", "oss_community");
                    entity.addTextPart("subffix", "jpg");
                    entity.addStreamPart("up_load_file", "pic.jpg", stream);
                    post.setEntity(entity);
                    HttpResponse response = httpClient.execute(post);
                    String str = response.getStatusLine().toString();
                    String res = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getString("rsp_code").equals("succ")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        String docId = jsonObject1.getString("doc_id");
                        // correct
                        Message msg = Message.obtain();
                        msg.what = 2;
                        // For example, pic_path "a,b" with a new first bitmap gives "new,b". With
                        // single id "a", a new second bitmap gives "a,new".
                        String[] picPathArr = couponBean.getPic_path().split(",");
                        if (picPathArr.length > 1) {
                            if (firstBitmap != null) {
                                msg.obj = docId + "," + picPathArr[1];
                            } else {
                                msg.obj = picPathArr[0] + "," + docId;
                            }
                        } else {
                            if (firstBitmap != null) {
                                msg.obj = docId;
                            } else {
                                msg.obj = couponBean.getPic_path() + "," + docId;
                            }
                        }
                        resultHandler.sendMessage(msg);
                        Log.v("coupon", "上传图片成功：" + docId);
                    } else {
                        // fail
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "图片上传失败";
                        resultHandler.sendMessage(msg);
                    }
                    // The streams are closed after success or a reported failure; an exception
                    // skips this and posts what 1.
                    stream.close();
                    out.close();
                } catch (Exception e) {
                    // fail
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "图片上传失败";
                    resultHandler.sendMessage(msg);
                }
            }
        }
    }

}
