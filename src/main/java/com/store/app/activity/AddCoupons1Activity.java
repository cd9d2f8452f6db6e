/*
 * Screen for creating a cash-purchase coupon, and for viewing an existing one and asking for it to
 * be taken down. With no "item_id" extra, the submit button checks the form fields in a fixed
 * order and uploads the chosen image(s) through ApiClient. It then creates the coupon from the
 * returned document id(s) in resultHandler. With an "item_id" extra, it loads the coupon's details
 * into read-only fields, and the button asks for a reason and sends a take-down request. Every
 * ApiClient reply comes back through onExecuteSuccess or onExecuteFail, keyed by the int request
 * type: 1 add, 2 take down, 3 detail, 4 image upload.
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
import android.view.View.OnClickListener;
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
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金购买型
 *
 */

public class AddCoupons1Activity extends BaseActivity implements OnClickListener, RequestCallback {

    /**
     * Opens PayoutActivity through onClick(View); it is hidden once a detail load shows a coupon
     * that is neither off_shelf nor reject.
     */
    private TextView payoutButton; // 派发按钮

    private String itemId; // 优惠券ID

    private String couponName; // 优惠券名称
    private String couponDesc; // 优惠券详情
    private String faceValue; // 面值
    private String giftCount; // 赠送礼券数额
    private String cashThreshold; // 面值抵用的现金
    /**
     * Sent as-is to addCoupon unless the face-value or gift-count watchers recompute it, which
     * happens only once both fields hold text that parses as numbers.
     */
    private String settlePrice = "100"; // 结算价格
    private String minConsumption; // 最低消费金额
    /**
     * The submit handler sets this to "0" when the limit field is left empty, and that value is
     * sent with the coupon.
     */
    private String perUserLimit = "0"; // 用户限购量
    private String issueCount; // 发行量
    private String expireDate; // 有效期

    /**
     * Request codes for onActivityResult: gallery pick and camera capture. The crop result arrives
     * under UCrop.REQUEST_CROP instead.
     */
    private static final int REQUEST_PICK_IMAGE = 0x05;
    private static final int REQUEST_CAPTURE_IMAGE = 0x06;
    private static final int REQUEST_SPARE = 0x07;

    /**
     * Which ImageView and stream a finished crop fills; showImageSourcePicker records the slot
     * before the picker opens.
     */
    private static final int IMAGE_SLOT_FRONT = 1;
    private static final int IMAGE_SLOT_BACK = 2;

    /**
     * Defaults to the front slot, so a crop result with no earlier slot choice lands in image1View
     * and frontStream.
     */
    private int imageSlot = IMAGE_SLOT_FRONT;

    /**
     * Static and also saved in onSaveInstanceState, so the name of the camera's output file is
     * still known when the camera returns, even if the activity was recreated meanwhile.
     */
    private static String captureFileName = "";

    /**
     * Holds the last crop's compressed bitmap and its stream; only the stream and bitmap copied
     * into the slot fields are used later.
     */
    private BitmapBean bitmapBean;

    private ApiClient apiClient; // 接口调取

    /**
     * Stages of the two-image upload, so the type 4 success callback can tell whether the reply is
     * for the front or the back image.
     */
    private final static int UPLOAD_IMG_COUPON_FST = 0;
    private final static int UPLOAD_IMG_COUPON_SND = 1;
    /**
     * Starts at -1 (no stage) and is set only when both images are uploaded; a single-image upload
     * never reads it.
     */
    private int uploadStage = -1;

    // 处理图片上传的结果
    private Handler resultHandler = new Handler()
    {
        // Runs on the thread that built the activity, so UploadImagesTask can post results here
        // from its background thread. What 1 means an upload failed; what 2 carries one document
        // id or two joined by a comma, and starts the add request.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1: // 图片上传失败
                    dismissProgressDialog();
                    Toast.makeText(AddCoupons1Activity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
                    break;

                case 2: // 返回图片信息ID
                    Log.i("mylog", "图片id " + (String)msg.obj);
                    // Request type 1 makes the success callback close the progress dialog, post a
                    // CouponUpdateBean and finish, or toast a failure. The picture argument is the
                    // id string from msg.obj, e.g. "id1,id2" when both sides were uploaded.
                    apiClient.addCoupon(1, "a30b4937-0474-11e6-b922-fcaa1490ccaf", couponName, couponDesc, (String)msg.obj, faceValue, "0", "0", "0",
                            cashThreshold, giftCount, settlePrice, minConsumption, issueCount, expireDate, perUserLimit);
                    break;

                default:
                    break;
            }
        }
    };

    private TextView titleView;
    private LinearLayout rightLayout;
    private TextView rightTextView; // 右上角取消按钮
    private EditText nameEdit;
    private EditText detailEdit;
    private EditText faceValueEdit;
    private EditText giftCountEdit;
    private EditText cashEdit;
    private EditText minConsumptionEdit;
    private EditText circulationEdit;
    private EditText limitEdit;
    private TextView dateView;
    private ImageView image1View;
    private ImageView image2View;
    private TextView postButton;

    private CouponBean coupon;

    /**
     * True when the intent carries a non-empty "item_id". Image pickers and the date picker then
     * do nothing, and the submit button becomes the take-down request.
     */
    private boolean isEditMode = false; // 编辑模式

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file name only when the system recreated the activity with
        // saved state.
        if (savedInstanceState != null)
            captureFileName = savedInstanceState.getString("captureFileName", captureFileName);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_addcoupons1);
        // Read before bindViews and initData, because initData uses the mode to decide whether to
        // request the coupon detail.
        itemId = getIntent().getStringExtra("item_id");
        if (!TextUtils.isEmpty(itemId))
        {
            isEditMode = true;
        }

        bindViews();
        initData();
        setListeners();
    }

    /**
     * Must run after bindViews, since it writes to the title and right-corner views. The apiClient
     * built here is used by every later request and receives its callbacks through this activity.
     */
    private void initData()
    {
        titleView.setText("现金购买型");
        rightTextView.setText("取消");
        rightTextView.setVisibility(View.INVISIBLE);
        apiClient = new ApiClient(this);

        // Request type 3; the success callback fills and disables the form fields, and a failure
        // toasts and closes the screen.
        if (isEditMode)
        {
            // 装载信息
            apiClient.getCouponDetail(3, itemId);
        }
    }

    /**
     * Attaches every listener; called last in onCreate, once views exist and apiClient is built.
     */
    private void setListeners()
    {
        // 返回
        findViewById(R.id.public_ll_return).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        image1View.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In edit mode the stored images are display-only, so taps on them are ignored.
                if (!isEditMode)
                {
                    showImageSourcePicker(IMAGE_SLOT_FRONT);
                }
            }
        });

        image2View.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!isEditMode)
                {
                    showImageSourcePicker(IMAGE_SLOT_BACK);
                }
            }
        });

        faceValueEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Recomputes settlePrice only when both the face value and gift count are present.
                // A parse failure is swallowed, leaving the previous settlePrice in place.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(giftCountEdit.getText().toString()))
                {
                    try
                    {
                        Double faceAmount = Double.parseDouble(s.toString());
                        Double giftAmount = Double.parseDouble(giftCountEdit.getText().toString());
                        // Settlement price = face value minus 20% of the gift amount, e.g. face 50
                        // and gift 100 give 50 - 100 * 0.2 = 30. A negative result, e.g. face 10
                        // and gift 100 giving -10, is rejected later by the submit checks.
                        Double settleAmount = faceAmount - giftAmount * 0.2;
                        settlePrice = "" + NumberUtils.formatDecimal("" + settleAmount);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        giftCountEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Mirror of the face-value watcher, so the result does not depend on which of the
                // two fields was edited last.
                if (!TextUtils.isEmpty(s.toString()) && !TextUtils.isEmpty(faceValueEdit.getText().toString()))
                {
                    try
                    {
                        Double faceAmount = Double.parseDouble(faceValueEdit.getText().toString());
                        Double giftAmount = Double.parseDouble(s.toString());
                        Double settleAmount = faceAmount - giftAmount * 0.2;
                        settlePrice = "" + NumberUtils.formatDecimal("" + settleAmount);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        dateView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The expiry date can only be chosen when creating; in edit mode it is shown from
                // the loaded coupon.
                if (!isEditMode)
                {
                    showDatePicker();
                }
            }
        });

        postButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps are dropped whenever CommonUtils.isFastClick() returns true, which keeps
                // one tap from sending the request twice.
                if (!CommonUtils.isFastClick())
                {
                    if (isEditMode)
                    {
                        // Edit mode: the button asks for a take-down reason in a dialog holding a
                        // plain EditText.
                        final EditText reasonEdit = new EditText(AddCoupons1Activity.this);
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddCoupons1Activity.this);

                        builder.setTitle("请输入申请下架原因").setView(reasonEdit).setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // 恢复Dialog可关闭状态
                                try
                                {
                                    // Sets the dialog's reflected mShowing field back to true, so
                                    // the dialog closes as usual. A previous empty-reason tap on
                                    // the positive button may have left it false.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                String reason = reasonEdit.getText().toString();
                                if (TextUtils.isEmpty(reason))
                                {
                                    // 不关闭Dialog
                                    try
                                    {
                                        // Setting mShowing to false makes the dialog skip its
                                        // automatic dismiss after this button, so it stays open
                                        // for the user to type a reason.
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, false);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                    Toast.makeText(AddCoupons1Activity.this, "请输入下架原因...", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    try
                                    {
                                        // Restores mShowing before the request so the dialog
                                        // closes after a non-empty reason is submitted.
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog, true);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    // Request type 2; success posts a CouponUpdateBean and
                                    // finishes, and failure toasts and also finishes.
                                    apiClient.applyOffShelf(2, itemId, reason);
                                    Toast.makeText(AddCoupons1Activity.this, "申请下架请求中...", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        // Create mode: each check below returns at the first failure with a toast,
                        // so the order of checks decides which message the user sees. Name is
                        // trimmed and limited to 50 characters, description to 200.
                        couponName = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(couponName))
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请输入名称！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (couponName.length() > 50)
                        {
                            Toast.makeText(AddCoupons1Activity.this, "输入名称字数过多！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        couponDesc = detailEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(couponDesc))
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请输入描述！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if (couponDesc.length() > 200)
                        {
                            Toast.makeText(AddCoupons1Activity.this, "输入描述字数过多！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        faceValue = faceValueEdit.getText().toString();
                        giftCount = giftCountEdit.getText().toString();

                        if (TextUtils.isEmpty(faceValue))
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请输入面值！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        cashThreshold = cashEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(cashThreshold))
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请输入面值抵用的现金！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (TextUtils.isEmpty(giftCount))
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请输入赠送礼券！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Length caps on the raw strings, checked before any parsing; e.g.
                        // "123456789" (9 characters) is rejected whatever its value.
                        if (cashThreshold.length() > 8 || faceValue.length() > 8 || giftCount.length() > 8)
                        {
                            Toast.makeText(AddCoupons1Activity.this, "您输入的面值或礼券数额过大！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Gift count must be a whole number no larger than
                        // StoreInfoLoader.voucherBalance, and a negative balance blocks submission
                        // outright. Balance 50 with gift 80 is rejected; an unparsable count such
                        // as "1.5" also lands in the catch and shows the same shortage toast.
                        if (StoreInfoLoader.voucherBalance >= 0)
                        {
                            try
                            {
                                int giftCountInt = Integer.parseInt(giftCount);
                                if (StoreInfoLoader.voucherBalance < giftCountInt)
                                {
                                    Toast.makeText(AddCoupons1Activity.this, "您的礼券不足,请重新发行！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(AddCoupons1Activity.this, "您的礼券不足,请重新发行！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        else
                        {
                            Toast.makeText(AddCoupons1Activity.this, "您的礼券不足,请重新发行！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Face value is formatted first, then parsed; zero, a negative value or an
                        // unparsable value all stop submission.
                        faceValue = NumberUtils.formatDecimal(faceValue);

                        try
                        {
                            Double marketPrice = Double.valueOf(Double.parseDouble(faceValue));
                            if (marketPrice.doubleValue() <= 0)
                            {
                                Toast.makeText(AddCoupons1Activity.this, "输入的面值需大于0元！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(AddCoupons1Activity.this, "输入的面值需大于0元！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Log.v("coupon", "格式化之前：" + cashThreshold);
                        // The cash amount is passed through formatInteger before the > 0 check, so
                        // the check runs on the formatted string.
                        cashThreshold = NumberUtils.formatInteger(cashThreshold);

                        Log.v("coupon", "s_rule3_edit:" + cashThreshold);

                        try
                        {
                            Double limitAmount = Double.parseDouble(cashThreshold);
                            Log.v("coupon", "double s_rule3_edit:" + limitAmount);
                            if (limitAmount <= 0)
                            {
                                Toast.makeText(AddCoupons1Activity.this, "输入的抵用金额需大于0元！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Log.v("coupon", "抛异常了");
                            Toast.makeText(AddCoupons1Activity.this, "输入的抵用金额需大于0元！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Formatted only after the balance check has already parsed the raw gift
                        // count.
                        giftCount = NumberUtils.formatInteger(giftCount);

                        // A negative computed settlement price blocks submission. A parse failure
                        // here is ignored and the value is still formatted and sent.
                        if (!TextUtils.isEmpty(settlePrice))
                        {
                            try
                            {
                                Double settlePriceDouble = Double.valueOf(Double.parseDouble(settlePrice));
                                if (settlePriceDouble.doubleValue() < 0)
                                {
                                    Toast.makeText(AddCoupons1Activity.this, "您输入的面值和送券不符合规定！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            catch (Exception e)
                            {

                            }

                            settlePrice = NumberUtils.formatDecimal(settlePrice);
                        }
                        Log.v("coupon", "settle_price:" + settlePrice);

                        issueCount = circulationEdit.getText().toString();
                        if (TextUtils.isEmpty(issueCount))
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请输入发行量！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The per-user limit is compared with the raw issue count before the issue
                        // count is length-checked or formatted. A non-numeric value in either
                        // field gives the "enter a correct number" toast.
                        perUserLimit = limitEdit.getText().toString();
                        if (TextUtils.isEmpty(perUserLimit))
                        {
                            perUserLimit = "0";
                        }

                        else
                        {
                            try
                            {
                                if (Integer.parseInt(perUserLimit) > Integer.parseInt(issueCount))
                                {
                                    Toast.makeText(AddCoupons1Activity.this, "限购量需小于或等于发行量！", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            catch (NumberFormatException e)
                            {
                                Toast.makeText(AddCoupons1Activity.this, "请输入正确的数字！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // Issue count is capped at 10 characters, then formatted, then required to
                        // parse to an int above 0; an int-overflowing value fails the parse and
                        // gets the same "must be greater than 0" toast.
                        if (issueCount.length() > 10)
                        {
                            Toast.makeText(AddCoupons1Activity.this, "您输入的数字过大！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        issueCount = NumberUtils.formatInteger(issueCount);

                        try
                        {
                            Integer issueCountInt = Integer.valueOf(Integer.parseInt(issueCount));
                            if (issueCountInt.intValue() <= 0)
                            {
                                Toast.makeText(AddCoupons1Activity.this, "输入的发行量需大于0！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            Toast.makeText(AddCoupons1Activity.this, "输入的发行量需大于0！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // expireDate is set only by dateSetListener, so the user must have picked
                        // a date in the date picker.
                        if (TextUtils.isEmpty(expireDate))
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请选择有效日期！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        minConsumption = minConsumptionEdit.getText().toString();
                        if (TextUtils.isEmpty(minConsumption))
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请输入最低消费金额！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (minConsumption.length() > 8)
                        {
                            Toast.makeText(AddCoupons1Activity.this, "您输入的数字过大！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // At least one cropped image is required; each stream is set only by a
                        // successful crop in onActivityResult.
                        if (frontStream == null && backStream == null)
                        {
                            Toast.makeText(AddCoupons1Activity.this, "请选择要上传的图片！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // 发送请求，提交数据
                        showProgressDialog("添加优惠券", "提交中……");

                        // With both images, uploads run one after another. The type 4 success
                        // callback uploads the back image and then joins the two ids, so
                        // uploadStage must be set before the first request goes out.
                        if (frontStream != null && backStream != null)
                        {
                            // 正反面都存在，则首先上传第一张
                            uploadStage = UPLOAD_IMG_COUPON_FST;
                            apiClient.uploadImage(4, frontStream);
                        }
                        else
                        {
                            // 否则只有一张有效

                            InputStream tempStream = (frontStream != null) ? frontStream : backStream;
                            // With one image, the single returned id goes straight to
                            // resultHandler and uploadStage is not used.
                            apiClient.uploadImage(4, tempStream);
                        }
                    }
                }

            }
        });

    } // end setListeners

    /**
     * Records the target slot before the dialog opens; the slot is read only when the crop result
     * arrives, so it must already be set by then.
     */
    private void showImageSourcePicker(int slot)
    {
        imageSlot = slot;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择图片来源").setItems(new String[] { "相册", "相机" }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int position)
                    {
                        if (position == 0)
                        {
                            // 到相册中去选择
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        }
                        else if (position == 1)
                        {
                            // The camera is offered only when external storage is mounted;
                            // otherwise choosing it does nothing.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                            {
                                // 启动系统相机拍摄照片
                                try
                                {
                                    captureFileName = "";
                                    // Names the output file after the current time in
                                    // milliseconds, e.g. "1700000000000.png". onActivityResult
                                    // rebuilds the same path from SCREENSHOT_DIR and this name.
                                    captureFileName = String.valueOf(new Date().getTime()) + ".png";
                                    File dir = AppConstants.SCREENSHOT_DIR;

                                    if (!dir.exists())
                                    {
                                        dir.mkdirs();
                                    }

                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    Uri dest = Uri.fromFile(new File(dir, captureFileName));

                                    // EXTRA_OUTPUT makes the camera write the full-size photo to
                                    // the file, rather than returning a thumbnail in the result
                                    // intent.
                                    intent.putExtra("orientation", 0);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, dest);
                                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                                }
                                catch (ActivityNotFoundException e)
                                {
                                    return;
                                }
                            }
                        }
                    }
                }).show();
    }

    /**
     * Looks up every view used by the activity; must run before initData and setListeners, which
     * use these fields.
     */
    private void bindViews()
    {
        titleView = (TextView)findViewById(R.id.tvTitle);
        rightLayout = (LinearLayout)findViewById(R.id.public_ll_right);
        rightTextView = (TextView)findViewById(R.id.public_tv_right);
        nameEdit = (EditText)findViewById(R.id.addcoupns1_edit_name);
        detailEdit = (EditText)findViewById(R.id.addcoupns1_edit_detail);
        faceValueEdit = (EditText)findViewById(R.id.addcoupns1_edit_rule1);
        giftCountEdit = (EditText)findViewById(R.id.addcoupns1_edit_rule2);
        cashEdit = (EditText)findViewById(R.id.addcoupns1_edit_rule3);
        minConsumptionEdit = (EditText)findViewById(R.id.addcoupns1_edit_minconsumption);
        circulationEdit = (EditText)findViewById(R.id.addcoupns1_edit_circulation);
        limitEdit = (EditText)findViewById(R.id.addcoupns1_edit_xiangou);
        dateView = (TextView)findViewById(R.id.addcoupns1_tv_date);
        image1View = (ImageView)findViewById(R.id.addcoupns1_img1);
        image2View = (ImageView)findViewById(R.id.addcoupns1_img2);
        postButton = (TextView)findViewById(R.id.addcoupns1_tv_post);

        // The payout button is handled by the activity's own onClick(View), unlike the other
        // buttons, which get anonymous listeners.
        payoutButton = (TextView)findViewById(R.id.addcoupns1_tv_payout);
        payoutButton.setOnClickListener(this);
    }

    // 保存压缩的位图文件流
    InputStream frontStream = null;
    /**
     * Compressed image streams for the front and back slots; null until a crop succeeds, and a new
     * crop for a slot replaces its stream.
     */
    InputStream backStream = null;

    /**
     * Keeps the camera file name across activity recreation; onCreate reads it back under the same
     * key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("captureFileName", captureFileName);
    }

    /**
     * Picked or captured images are sent to cropping first; only the crop result fills a slot. A
     * cancelled pick or capture matches no branch and changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK)
        {
            if (intent != null)
            {
                Uri originalUri = intent.getData();

                if (originalUri != null)
                {
                    // The gallery URI is passed straight to the cropper; the crop result returns
                    // under UCrop.REQUEST_CROP.
                    UCropStarter.start(originalUri, this, 2, 1);
                }
            }
        }
        else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK)
        {
            // Rebuilds the camera output path from captureFileName, which is why that name must
            // survive recreation.
            File dir = AppConstants.SCREENSHOT_DIR;
            Uri dest = Uri.fromFile(new File(dir, captureFileName));

            // The photo file is compressed in place before cropping starts.
            if (dest != null)
            {
                // 需要压缩照片
                BitmapUtils.compressImageFile(dest);

                UCropStarter.start(dest, this, 2, 1);
            }
        }
        else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK)
        {
            // 剪切完成
            if (intent != null)
            {
                // 图片压缩并且将图片缓存临时变量
                bitmapBean = BitmapUtils.loadCompressedBitmapBean(UCrop.getOutput(intent).getPath(), this);
                // A slot changes only when the compressed bean has a stream, and the preview
                // bitmap is set in the same step.
                if (bitmapBean.getIsBm() != null)
                {
                    if (imageSlot == IMAGE_SLOT_FRONT)
                    {
                        frontStream = bitmapBean.getIsBm();
                        image1View.setImageBitmap(bitmapBean.getBitmap());
                    }
                    else if (imageSlot == IMAGE_SLOT_BACK)
                    {
                        backStream = bitmapBean.getIsBm();
                        image2View.setImageBitmap(bitmapBean.getBitmap());
                    }
                }
            }
        }

        else if (resultCode == UCrop.RESULT_ERROR)
        {
            // 剪切出错
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Network-level failure: closes the progress dialog and toasts, whatever request was in
     * flight.
     */
    @Override
    public void onAfinalFail()
    {
        Log.i("mylog", "aaaaaaaaaa");
        dismissProgressDialog();
        Toast.makeText(AddCoupons1Activity.this, "请检查本地网络", Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches on the request type given when the call was made: 1 add, 2 take down, 3 detail, 4
     * image upload.
     */
    @Override
    public void onExecuteSuccess(int type, String result, String var)
    {
        Log.v("coupon", "onExecuteSuccess:" + result);
        if (type == 1)
        {
            dismissProgressDialog();
            Toast.makeText(AddCoupons1Activity.this, "添加成功！", Toast.LENGTH_SHORT).show();

            // 发送消息（优惠券更新）
            EventBus.getDefault().post(new CouponUpdateBean(1));
            finish();
        }
        else if (type == 2)
        {
            // No progress dialog is shown for the take-down request, so none is dismissed here.
            Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
            // 发送消息（优惠券更新）
            EventBus.getDefault().post(new CouponUpdateBean(1));
            finish();
        }
        else if (type == 3)
        {
            try
            {
                // The detail record is the first element of the "detail" array. A JSON error only
                // prints a stack trace, leaving the fields empty and editable.
                JSONObject json = new JSONObject(result);
                JSONObject detailJson = (JSONObject)json.getJSONArray("detail").get(0);

                coupon = new Gson().fromJson(detailJson.toString(), CouponBean.class);

                if (coupon != null)
                {
                    nameEdit.setText(coupon.getTitle());
                    nameEdit.setEnabled(false);

                    detailEdit.setText(coupon.getDesc1());
                    detailEdit.setEnabled(false);

                    faceValueEdit.setText(coupon.getMarket_price());
                    faceValueEdit.setEnabled(false);

                    giftCountEdit.setText(coupon.getVoucher_amount());
                    giftCountEdit.setEnabled(false);

                    cashEdit.setText(coupon.getCoupon_prop());
                    cashEdit.setEnabled(false);

                    circulationEdit.setText(coupon.getIssued_num());
                    circulationEdit.setEnabled(false);

                    minConsumptionEdit.setText(coupon.getLimit_amount());
                    minConsumptionEdit.setEnabled(false);

                    // The per-user limit is shown only when the server sent one, but the field is
                    // disabled either way.
                    String perLimit = coupon.getPer_limit();
                    if (!TextUtils.isEmpty(perLimit))
                    {
                        limitEdit.setText(perLimit);
                    }
                    limitEdit.setEnabled(false);

                    try
                    {
                        // Shows only the date part of the expiry, e.g. "2030-01-01 23:59:59"
                        // becomes "2030-01-01"; a missing date is ignored.
                        dateView.setText(coupon.getExpired_date().split(" ")[0]);
                    }
                    catch (Exception e)
                    {
                    }

                    // 图片ID处理
                    Map docUrlsMap = DocUrlParser.parseDocUrls(json.getString("doc_url"));
                    // pic_path holds one document id, or two joined by a comma. Each id is
                    // resolved to a URL through the map parsed from the response's "doc_url".
                    String docPath = coupon.getPic_path();
                    if (!TextUtils.isEmpty(docPath))
                    {
                        // With a comma only the first two ids are used; without one only url1 is
                        // set, and url2 keeps whatever value the bean already had.
                        if (docPath.contains(","))
                        {
                            String[] splitResult = docPath.split(",");
                            coupon.setUrl1(DocUrlParser.urlOf(docUrlsMap, splitResult[0]));
                            coupon.setUrl2(DocUrlParser.urlOf(docUrlsMap, splitResult[1]));
                        }
                        else
                        {
                            coupon.setUrl1(DocUrlParser.urlOf(docUrlsMap, docPath));
                        }

                    }

                    // Both images are requested even when url2 was never set.
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(coupon.getUrl1(), image1View);
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(coupon.getUrl2(), image2View);

                    // 得到当前商品的状态
                    String status = coupon.getStatus();
                    Log.v("coupon", "type:" + status);

                    // Coupons already off_shelf or rejected hide the whole bottom bar. Any other
                    // status turns the submit button into the take-down button and hides payout.
                    if ("off_shelf".equals(status) | "reject".equals(status))
                    {
                        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
                    }
                    else
                    {
                        // 点击下架
                        postButton.setText("下架");
                        payoutButton.setVisibility(View.GONE);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (type == 4)
        {
            // 上传图片
            Log.d("upload", "图片上传成功");

            try
            {
                JSONObject resultJson = new JSONObject(result);
                String docIdTemp = resultJson.getString("doc_id");

                // What 2 is the handler's "document id ready" code; msg.obj is filled only when an
                // id is ready to send.
                Message msg = Message.obtain();
                msg.what = 2;

                // The two-stage path applies only when both streams are set; checking the streams
                // rather than uploadStage keeps single-image uploads on the direct path.
                if (frontStream != null && backStream != null)
                {
                    // First reply: store the front id, advance the stage, then upload the back
                    // stream under the same request type.
                    if (uploadStage == UPLOAD_IMG_COUPON_FST)
                    {
                        firstDocId = docIdTemp;

                        uploadStage = UPLOAD_IMG_COUPON_SND;

                        // 上传第二张图片
                        apiClient.uploadImage(4, backStream);
                    }
                    else if (uploadStage == UPLOAD_IMG_COUPON_SND)
                    {
                        secondDocId = docIdTemp;

                        // The add request starts only when both ids are non-empty; otherwise
                        // nothing further happens and the progress dialog stays open.
                        if (!TextUtils.isEmpty(firstDocId) && !TextUtils.isEmpty(secondDocId))
                        {
                            // 成功,docid以逗号相隔
                            combinedDocIds = firstDocId + "," + secondDocId;

                            Log.d("upload", "docResult======" + combinedDocIds);
                            msg.obj = combinedDocIds;
                            resultHandler.sendMessage(msg);
                        }
                    }
                }
                else
                {
                    // Single-image case: the one id is passed on unchanged.
                    msg.obj = docIdTemp;
                    resultHandler.sendMessage(msg);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the add and upload failures close the progress dialog. Take-down and detail failures
     * close the whole screen, since neither can continue.
     */
    @Override
    public void onExecuteFail(int type, String result)
    {
        Log.v("coupon", "onExecuteFail:" + result);
        Log.i("mylog", "fffffff" + result);
        if (type == 1)
        {
            dismissProgressDialog();
            Toast.makeText(AddCoupons1Activity.this, "添加失败！", Toast.LENGTH_SHORT).show();
        }
        else if (type == 2)
        {
            Toast.makeText(this, "提交失败！", Toast.LENGTH_SHORT).show();
            finish();
        }
        else if (type == 3)
        {
            Toast.makeText(this, "获取优惠券失败！", Toast.LENGTH_SHORT).show();
            finish();
        }
        else if (type == 4)
        {
            dismissProgressDialog();
            Toast.makeText(AddCoupons1Activity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the chosen day as the formatted date plus " 23:59:59", so the coupon lasts through
     * the end of that day. Only the date part is displayed.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            expireDate = CommonUtils.formatDate(calendar) + " 23:59:59";
            dateView.setText(expireDate.split(" ")[0]);

        }
    };

    /**
     * Opens on today's date.
     */
    private void showDatePicker()
    {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dateDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        // The minimum date is set one second before now, so today itself can still be picked.
        long now = System.currentTimeMillis();
        // 设置最小日期是今天
        dateDialog.getDatePicker().setMinDate(now - 1000);
        dateDialog.show();
    }

    // 第一张图片的docId
    String firstDocId = null;

    // 第二张图片的docId
    String secondDocId = null;

    /**
     * Ids from the two-stage upload, joined as "first,second" before being handed to
     * resultHandler.
     */
    String combinedDocIds = null;

    /**
     * Handles the payout button registered in bindViews.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.addcoupns1_tv_payout:
                Intent it = new Intent(this, PayoutActivity.class);
                it.putExtra("item_id", itemId);

                // The stock count comes from this activity's own intent, default 0, and is passed
                // to PayoutActivity under the same "kucun" key.
                int kucunInt = getIntent().getIntExtra("kucun", 0);

                Log.v("coupon", "跳转到派发页面前：" + kucunInt);

                it.putExtra("kucun", kucunInt);

                startActivity(it);
                break;

            default:
                break;
        }
    }

    /**
     * Bitmaps read by UploadImagesTask.
     */
    Bitmap frontBitmap = null;
    Bitmap backBitmap = null;

    // 通过HttpClient直接上传位图
    private class UploadImagesTask extends Thread
    {
        /**
         * Posts images straight to the storage endpoint on a background thread and reports through
         * resultHandler: what 2 with the id(s), or what 1 on any failure.
         */
        @Override
        public void run()
        {
            // Single-image path: whichever bitmap is set is uploaded, and its doc_id goes to
            // resultHandler as is.
            if (frontBitmap == null || backBitmap == null)
            {

                Bitmap bitmap = frontBitmap != null ? frontBitmap : backBitmap;
                ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                // Each bitmap is encoded as PNG into memory and sent as a multipart stream part;
                // the text parts carry the app token, category and suffix.
                bitmap.compress(Bitmap.CompressFormat.PNG, 10, bos1);
                InputStream in1 = new ByteArrayInputStream(bos1.toByteArray());

                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response;
                try
                {
                    // Full URL is StoreInfoLoader.serverUrl followed by the storage upload path.
                    HttpPost post = new HttpPost(StoreInfoLoader.serverUrl + "/ops-storage/storage/upload");
                    MultipartEntity mutilpartEntity = new MultipartEntity();
                    mutilpartEntity.addTextPart("app_token", MainActivity.app_token);
                    mutilpartEntity.addTextPart("category", "oss_community");
                    mutilpartEntity.addTextPart("subffix", "jpg");
                    mutilpartEntity.addStreamPart("up_load_file", "pic.jpg", in1);

                    post.setEntity(mutilpartEntity);
                    response = client.execute(post);
                    response.getStatusLine().toString();
                    String result = EntityUtils.toString(response.getEntity());
                    JSONObject jsonResult = new JSONObject(result);

                    // Success is rsp_code "succ", with the id under data.doc_id; any other code,
                    // or any exception, posts what 1.
                    if (jsonResult.getString("rsp_code").equals("succ"))
                    {
                        String docId = jsonResult.getJSONObject("data").getString("doc_id");

                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = docId;
                        resultHandler.sendMessage(msg);

                        Log.v("coupon", "上传图片成功：" + docId);
                    }
                    else
                    {
                        // A non-"succ" code posts the failure message; the streams are still
                        // closed after this branch.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "图片上传失败";
                        resultHandler.sendMessage(msg);
                    }

                    in1.close();
                    bos1.close();
                }

                catch (Exception e)
                {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "图片上传失败";
                    resultHandler.sendMessage(msg);
                }

                return;
            }

            // Two-image path: the front is uploaded at index 0 and the back at 1. The first
            // failure posts what 1 and returns, so the back image is not uploaded when the front
            // one fails.
            String docIds[] = new String[2];
            for (int i = 0; i < 2; i++)
            {
                Bitmap bitmap = null;

                if (i == 0)
                {
                    bitmap = frontBitmap;
                }
                else if (i == 1)
                {
                    bitmap = backBitmap;
                }

                ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 10, bos1);
                InputStream in1 = new ByteArrayInputStream(bos1.toByteArray());

                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response;
                try
                {
                    HttpPost post = new HttpPost(StoreInfoLoader.serverUrl + "/ops-storage/storage/upload");
                    MultipartEntity mutilpartEntity = new MultipartEntity();
                    mutilpartEntity.addTextPart("app_token", MainActivity.app_token);
                    mutilpartEntity.addTextPart("category", "oss_community");
                    mutilpartEntity.addTextPart("subffix", "jpg");
                    mutilpartEntity.addStreamPart("up_load_file", "pic.jpg", in1);

                    post.setEntity(mutilpartEntity);
                    response = client.execute(post);
                    response.getStatusLine().toString();
                    String result = EntityUtils.toString(response.getEntity());
                    JSONObject jsonResult = new JSONObject(result);

                    // Each id goes into the array slot matching the loop index, keeping the
                    // front-then-back order in the joined string.
                    if (jsonResult.getString("rsp_code").equals("succ"))
                    {
                        String docId = jsonResult.getJSONObject("data").getString("doc_id");

                        if (i == 0)
                        {
                            docIds[0] = docId;
                        }
                        else if (i == 1)
                        {
                            docIds[1] = docId;
                        }
                    }
                    else
                    {
                        // On a failed upload the task stops and skips the remaining image.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "图片上传失败";
                        resultHandler.sendMessage(msg);

                        return;
                    }

                    in1.close();
                    bos1.close();
                }

                catch (Exception e)
                {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "图片上传失败";
                    resultHandler.sendMessage(msg);

                    return;
                }
            }

            // Both ids must be non-empty; they are joined with a comma, the same format the
            // ApiClient upload path builds.
            if (!TextUtils.isEmpty(docIds[0]) && !TextUtils.isEmpty(docIds[1]))
            {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = docIds[0] + "," + docIds[1];
                resultHandler.sendMessage(msg);
            }
            else
            {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = "图片上传失败";
                resultHandler.sendMessage(msg);
            }
        }
    } // end UploadImagesTask

} // end class
