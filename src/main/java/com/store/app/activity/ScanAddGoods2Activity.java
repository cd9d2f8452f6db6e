/*
 * Lets the user complete a goods record that arrives as a GoodsBean in the launching intent,
 * attach a goods picture and check the form before saving. onCreate fills the form from the bean
 * and asks ApiClient for the category list. Replies come back through the RequestCallback methods,
 * where categories fill the spinner and an upload reply stores the document id and shows the
 * picture. A picture goes from getPic through onActivityResult and uCrop cropping to an upload.
 * UploadThread and submit replies reach the UI through ScanHandler, which dismisses the progress
 * dialog and then shows a toast or finishes the screen. Saving needs a selected image and then
 * runs validateForm's checks in order.
 */
package com.store.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.GoodsBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.location.MultipartEntity;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.NumberUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for save, back and the production date, and as the ApiClient
 * callback; each reply is routed by the requestType it was issued with.
 */
public class ScanAddGoods2Activity extends BaseActivity implements OnClickListener, RequestCallback {
    /**
     * Category id for the spinner position last selected; only the spinner listener sets it, so it
     * stays null until that listener fires.
     */
    private String selectedCategoryId;
    /**
     * 提交商品成功
     */
    private static final int MSG_SUBMIT_OK = 0;
    /**
     * 图片上传成功
     */
    private static final int MSG_UPLOAD_OK = 3;
    /**
     * 提交商品
     */
    private static final int REQUEST_SUBMIT = 1;
    /**
     * 获取分类列表
     */
    private static final int REQUEST_CATEGORY = 2;

    /**
     * Passed to ApiClient.setCategoryRequest; it shares the value 2 with REQUEST_CATEGORY, which
     * onExecuteSuccess checks.
     */
    private static final int CATEGORY_TYPE = 2;

    /**
     * Request type for the picture upload started in onActivityResult; its reply is handled in
     * onExecuteSuccess.
     */
    private static final int UPLOAD_PIC = 4;

    /**
     * Request codes for the gallery and camera activities started in getPic; onActivityResult
     * matches on them.
     */
    private static final int REQUEST_PICK_IMAGE = 5;
    private static final int REQUEST_CAPTURE_IMAGE = 6;

    /**
     * Request code that onActivityResult expects for a crop result.
     */
    private static final int REQUEST_CROP = 69;

    /**
     * Name of the file the camera writes into AppConstants.SCREENSHOT_DIR; getPic sets it before
     * launching the camera and onActivityResult rebuilds the path from it. Because it is static,
     * every instance in the process shares it.
     */
    private static String captureFileName = "";

    /**
     * Folder used by openCamera, resolved once when the class loads.
     */
    private static final File CAMERA_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    private File cameraFile;
    /**
     * ScanHandler created on the thread that runs onCreate, so messages from UploadThread and from
     * the callbacks are handled there.
     */
    private Handler handler;


    private EditText nameInput;
    private EditText barcodeInput;
    private EditText specInput;
    private Spinner categorySpinner;
    private EditText  costInput;
    private EditText priceInput;
    private EditText  storeInput;
    private TextView productionDateView;
    private TextView  durabilityView;
    private ImageView picView;
    private EditText rebateInput;
    private Switch showSwitch;
    private Switch exchangeSwitch;
    private TextView shopLabel;
    private Switch sellSwitch;


    private String tempImageName = "";
    /**
     * Bitmap of the last picture whose upload reply was parsed; only onExecuteSuccess sets it, and
     * the gift-exchange check, the online-shop check and UploadThread read it.
     */
    private Bitmap selectedBitmap = null;

    /**
     * Parallel lists filled from the category reply: index i in each refers to the same category,
     * and spinner position i indexes categoryIds.
     */
    private List<Map<String, String>> categoryMaps = new ArrayList<Map<String, String>>();
    private List<String> categoryIds = new ArrayList<String>();
    private List<String> categoryNames = new ArrayList<String>();
    private ApiClient apiRequest;
    /**
     * Used by UploadThread to decide whether a failed upload reply is a token error that it
     * handles itself.
     */
    private LogoutUtils errorChecker;


    /**
     * Set as soon as a crop result loads, before the upload reply arrives; doCommit only checks
     * that it is non-null.
     */
    private BitmapBean selectedImage;// 当前被选中的图片
    /**
     * doc_id from the upload reply; it stays null until a reply with that key is parsed.
     */
    private String uploadedDocId;

    /**
     * Record the form starts from, read from the launching intent in onCreate.
     */
    private GoodsBean goodsBean;

    private void initRebateInput() {
        rebateInput = (EditText) findViewById(R.id.et_fanli);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: apiRequest must exist before initFields, which issues the category
        // request through it. The intent must carry a GoodsBean under its class's simple name,
        // because the logging lines dereference it straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scangoods3);
        initRebateInput();
        Log.v("devlog", "ScanAddGoods2Activity onCreate");
        ExitApplication.getInstance().addActivity(this);
        handler = new ScanHandler(this);
        goodsBean = (GoodsBean) getIntent().getSerializableExtra(
                GoodsBean.class.getSimpleName());
        Log.v("devlog", "bean:" + goodsBean.toString());
        Log.v("devlog", "bean.getItem_id():" + goodsBean.getItem_id());
        Log.v("devlog", "bean.getItem_code():" + goodsBean.getItem_code());

        apiRequest = new ApiClient(this);
        errorChecker = new LogoutUtils(this);
        initFields();
        bindListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 通过弹窗输入方式对商品进行编辑
    public void doInput(View view) {
        // The view must be a TextView, since it is cast before showInputDialog receives it.
        TextView tv = (TextView) view;

        showInputDialog(tv);
    }

    /**
     * A bean value counts as absent when it is empty or the literal text "null", and an absent
     * value leaves its field blank. Name, barcode and stock become read-only once filled, while
     * spec, cost, price and dates stay editable.
     */
    private void initFields() {
        picView=(ImageView) findViewById(R.id.img_pic);
        nameInput=(EditText) findViewById(R.id.et_name);
        String name = goodsBean.getItem_name().trim();
        if (TextUtils.isEmpty(name) || name.equals("null")) {
        } else {
            nameInput.setText(name);
            nameInput.setOnClickListener(null);
            nameInput.setEnabled(false);
        }
        barcodeInput=(EditText) findViewById(R.id.et_barcode);
        String barcode = goodsBean.getBarcode().trim();
        if (TextUtils.isEmpty(barcode) || barcode.equals("null")) {
        } else {
            barcodeInput.setText(barcode);
            barcodeInput.setOnClickListener(null);
            barcodeInput.setEnabled(false);
        }
        specInput=(EditText) findViewById(R.id.et_spec);
        String spec = goodsBean.getSpecification().trim();
        if (TextUtils.isEmpty(spec) || spec.equals("null")) {
        } else {
            specInput.setText(spec);
        }
        categorySpinner=(Spinner) findViewById(R.id.spinner);

        apiRequest.setCategoryRequest(CATEGORY_TYPE);
        costInput=(EditText) findViewById(R.id.et_cost);
        // Concatenating with "" turns the getter's value into text; a null value becomes "null",
        // which the test below treats as absent.
        String cost = goodsBean.getCost_price()+"".trim();
        if (TextUtils.isEmpty(cost) || cost.equals("null")) {
        } else {
            costInput.setText(cost);
        }
        // A zero cost shown as 0.00 is cleared so the field is empty; validateForm later submits
        // an empty cost as 0.00.
        if(costInput.getText().toString().trim().equals("0.00")){
            costInput.setText("");
        }
        priceInput=(EditText) findViewById(R.id.et_price);
        String price = goodsBean.getMarket_price()+"".trim();
        if (TextUtils.isEmpty(price) || price.equals("null")) {
        } else {
            priceInput.setText(price);
        }
        storeInput=(EditText) findViewById(R.id.et_store);
        String stock = goodsBean.getSale_qty()+"".trim();
        if (TextUtils.isEmpty(stock) || stock.equals("null")) {
        } else {
            storeInput.setText(stock);
            storeInput.setOnClickListener(null);
            storeInput.setEnabled(false);
        }
        productionDateView=(TextView) findViewById(R.id.et_expiration_date);
        String productionDate = goodsBean.getProduction_date()+"".trim();
        if (TextUtils.isEmpty(productionDate) || productionDate.equals("null")) {
        } else {
            productionDateView.setText(productionDate);
        }
        durabilityView=(TextView) findViewById(R.id.et_expiration);
        String durability = goodsBean.getDurability_period()+"".trim();
        Log.v("devlog",
                "保质期为：" + durability);
        // A durability of "0" is also treated as no value.
        if (TextUtils.isEmpty(durability) || durability.equals("null")||durability.equals("0")) {
        } else {
            durabilityView.setText(durability);
        }
        showSwitch=(Switch) findViewById(R.id.sh);

        // Each switch is on only when the bean holds exactly "Y"; null or any other text leaves it
        // off.
        String isShow = goodsBean.getIs_show();
        if ("Y".equals(isShow)) {
            showSwitch.setChecked(true);
        } else {
            showSwitch.setChecked(false);
        }

        exchangeSwitch=(Switch) findViewById(R.id.lq);
        String isExchange = goodsBean.getIs_exchange();
        if ("Y".equals(isExchange)) {
            exchangeSwitch.setChecked(true);
        } else {
            exchangeSwitch.setChecked(false);
        }

        sellSwitch=(Switch) findViewById(R.id.sp);
        String isSell = goodsBean.getIs_sell();
        if ("Y".equals(isSell)) {
            sellSwitch.setChecked(true);
        } else {
            sellSwitch.setChecked(false);
        }

        shopLabel=(TextView) findViewById(R.id.sp_tv);
        // Tapping the label toggles the sell switch. Turning it off needs no checks; turning it on
        // happens only if isAddShopCheck passes, and that check shows the toast for the first
        // missing item.
        shopLabel.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View view) {
                if (sellSwitch.isChecked()) {
                    sellSwitch.setChecked(false);
                } else {
                    boolean flag = isAddShopCheck();
                    if (flag) {
                        sellSwitch.setChecked(true);
                    }

                }
            }
        });
        // A code passed from GoodsCaptureActivity overrides the barcode text, and focus then moves
        // to the name field.
        String code = getIntent().getStringExtra(
                GoodsCaptureActivity.class.getSimpleName());
        if (TextUtils.isEmpty(code) || code.equals("null")) {
        } else {
            barcodeInput.setText("" + code);
            nameInput.requestFocus();
        }
    }

    private void bindListeners() {
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.retreat).setOnClickListener(this);
        productionDateView.setOnClickListener(this);
        // A position maps straight into categoryIds because the adapter is built from
        // categoryNames, which is filled in step with it.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // 获取被选中的分类ID
                selectedCategoryId = categoryIds.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        picView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPic();
            }
        });

    }

    /**
     * Keeps the current time of day and replaces only year, month and day; monthOfYear is
     * zero-based like Calendar.MONTH, so it is set without adjustment.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DATE, dayOfMonth);

            String formattedDate = CommonUtils.formatDate(cal);
            productionDateView.setText(formattedDate);
        }
    };

    /**
     * Opens the picker at today's date each time, not at the date already shown.
     */
    private void showDatePicker() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);
        new DatePickerDialog(this, dateSetListener, year, month, day).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                doCommit(v);
                break;

            case R.id.retreat:
                finish();
                break;
            case R.id.et_expiration_date:
                showDatePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Needs only that a cropped picture has loaded. selectedImage is set before its upload ends,
     * so uploadedDocId may still be null when it is passed on.
     */
    public void doCommit(View view) {
        if (selectedImage == null) {
            Toast.makeText(ScanAddGoods2Activity.this, "请添加商品图片！", Toast.LENGTH_SHORT).show();
        } else {
            validateForm(uploadedDocId, false);
        }
    }
    /**
     * Runs the checks in a fixed order and stops at the first failure, showing a toast and
     * focusing that field before returning false. With checkOnly true it returns true right after
     * the rebate check. Otherwise it also builds the cost, production date and durability strings
     * and shows the progress dialog, which ScanHandler dismisses when it handles any message.
     */
    private boolean validateForm(String picId, boolean checkOnly) {
        // 名称
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            showToast(R.string.please_input_name);
            nameInput.requestFocus();
            return false;
        }
        // 条码
        if (TextUtils.isEmpty(barcodeInput.getText().toString().trim())) {
            showToast("请输入条码");
            barcodeInput.requestFocus();
            return false;
        }
        // 规格
        if (TextUtils.isEmpty(specInput.getText().toString().trim())) {
            showToast("请输入规格");
            specInput.requestFocus();
            return false;
        }
        //商品库存
        String storeText = storeInput.getText().toString().trim();
        if (TextUtils.isEmpty(storeText)) {
            showToast("请输入库存");
            storeInput.requestFocus();
            return false;
        }
        // A non-numeric entry leaves store at 0, so it fails the next check; for example "12a"
        // gives 0 and the "must be greater than 0" toast. Text too long for an int also throws and
        // ends up here.
        int store = 0;
        try {
            store = Integer.parseInt(storeText);
        } catch (Exception e) {
        }
        if (store <= 0) {
            showToast("库存必须大于0");
            storeInput.requestFocus();
            return false;
        }
        // Nine or more characters are refused, so 99999999 is the largest stock that passes.
        if (storeText.length() >= 9) {
            showToast("您输入的库存数量超上限");
            storeInput.requestFocus();
            return false;
        }
        // 价格

        final String priceText = priceInput.getText().toString().trim();
        if (TextUtils.isEmpty(priceText)) {
            showToast("请输入售价");
            priceInput.requestFocus();
            return false;
        }
        if (!NumberUtils.isGreater(priceText, "0")) {
            showToast("售价需大于0");
            priceInput.requestFocus();
            return false;
        }
        // Ten or more characters are refused: "1234567.89" has ten and fails, while "123456.78"
        // has nine and passes.
        if (priceText.length() >= 10) {
            showToast("您输入的售价超上限");
            priceInput.requestFocus();
            return false;
        }
        // Cost is optional, but when entered it must be above 0.
        if (!TextUtils.isEmpty(costInput.getText().toString().trim())
                && !NumberUtils.isGreater(costInput.getText().toString().trim(), "0")) {
            showToast("您输入的进货价需大于0");
            costInput.requestFocus();
            return false;
        }
        // This check counts the untrimmed text, so spaces count toward the nine-character limit.
        if (costInput.getText().toString().length() >= 9) {
            showToast("您输入的进价超上限");
            costInput.requestFocus();
            return false;
        }
        if (durabilityView.getText().toString().length() >= 9) {
            showToast("您输入的保质期超上限");
            durabilityView.requestFocus();
            return false;
        }
        // 处理数据
        final String price = NumberUtils.formatDecimal(priceText);
        // With the sell switch on, the online-shop checks must also pass; they show their own
        // toast.
        if (sellSwitch.isChecked() && !isAddShopCheck()) {
            return false;
        }

        // 若使用了礼券兑换，需要上传图片
        if (exchangeSwitch.isChecked() && selectedBitmap == null) {
            Toast.makeText(getApplicationContext(), "商品如需支持礼券兑换,必须上传图片",
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // 返利不能大于售价
        final String fanli = rebateInput.getText().toString().trim();

        // An empty rebate counts as 0, so with no rebate any valid price passes. With price 10, a
        // rebate of 12 fails and a rebate of 10 passes, since equal is allowed.
        String rebate2 = TextUtils.isEmpty(fanli) ? "0" : fanli;

        if (!NumberUtils.isGreaterOrEqual(priceInput.getText().toString().trim(), rebate2)) {
            Toast.makeText(getApplicationContext(), "返利价格不能大于售价", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (checkOnly) {
            return true;
        }
        // An empty cost becomes 0.00 before formatting; empty date fields stay empty strings.
        final String cost = NumberUtils.formatDecimal(TextUtils
                .isEmpty(costInput.getText().toString().trim()) ? "0.00" : costInput
                .getText().toString().trim());
        final String productionDate = TextUtils.isEmpty(productionDateView
                .getText().toString().trim()) ? "" : productionDateView
                .getText().toString().trim();
        final String durability = TextUtils.isEmpty(durabilityView.getText()
                .toString().trim()) ? "" : durabilityView.getText().toString()
                .trim();
        showProgressDialog("添加商品", "提交中……");

        return true;

    }
    @Override
    public void onAfinalFail() {

    }

    @Override
    public void onExecuteSuccess(int requestType, String result, String message) {
        // A successful submit is handed to ScanHandler, which closes the keyboard, reports success
        // and finishes with RESULT_OK.
        if (requestType == REQUEST_SUBMIT) {
            handler.sendEmptyMessage(MSG_SUBMIT_OK);
        }
        if (requestType == REQUEST_CATEGORY) {

            try {

                // The category response arrives in result as a JSON object of id keys and
                // name values. org.json does not promise key order, so the spinner order may
                // differ from the server's. The three lists are only appended to, so a further
                // response adds its entries again.
                JSONObject jsonData = new JSONObject(result);

                // 遍历JSONObject并将键值对保存到Map对象中
                Iterator<String> keys = jsonData.keys();

                while (keys.hasNext()) {
                    Map<String, String> kv = new HashMap<String, String>();
                    String key = keys.next();
                    String value = jsonData.getString(key);
                    kv.put(key, value);
                    categoryIds.add(key);
                    categoryNames.add(value);
                    categoryMaps.add(kv);
                }
                // 设置Spinner适配器并绑定数据源
                ArrayAdapter<String> adapter = new ArrayAdapter<>(
                        this, R.layout.item_spinner, categoryNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                categorySpinner.setAdapter(adapter);
                // Compares each category name with the bean's getCategory_id value and selects the
                // matching position. There is no break, so the last match wins; with no match the
                // adapter's first entry stays selected.
                for (int i = 0; i < categoryNames.size(); i++) {
                    if (categoryNames.get(i).equals(goodsBean.getCategory_id())) {
                        categorySpinner.setSelection(i);
                    }
                }
            } catch (Exception e) {
                // A parse or adapter error is only printed, and the lists keep whatever entries
                // were appended before it.
                e.printStackTrace();
            }

        } else if(requestType == UPLOAD_PIC){
            // Here the upload reply carries doc_id at the top level. The preview and
            // selectedBitmap are updated only after it is read, so a reply without it leaves both
            // unchanged.
            try {

                JSONObject json = new JSONObject(result);
                uploadedDocId = json.getString("doc_id");
                Log.v("devlog",
                        "上传图片成功：" + uploadedDocId);

                picView.setImageBitmap(selectedImage.getBitmap());
                selectedBitmap = selectedImage.getBitmap();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int requestType, String exceptionMessage) {
        // Only submit failures are reported; failed category or upload requests end without a
        // message.
        if (requestType == REQUEST_SUBMIT) {
            // The handler shows msg.obj as a toast.
            Message msg = Message.obtain();
            msg.what = REQUEST_SUBMIT;
            msg.obj = exceptionMessage;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery and camera results go into uCrop, and the crop result then starts the upload.
        // One picture therefore flows through pick or capture, crop, upload and onExecuteSuccess.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            // 从相册选择图片
            if (data != null) {
                Uri imageUri = data.getData();
                if (imageUri != null) {
                    com.yalantis.ucrop.UCropStarter.start(imageUri, this, 5, 5);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // 从相机拍摄图片
            Uri imageUri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, captureFileName));
            if (imageUri != null) {
                BitmapUtils.compressImageFile(imageUri);
                com.yalantis.ucrop.UCropStarter.start(imageUri, this, 5, 5);
            }
        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            // 裁剪图片
            if (data != null) {
                Uri croppedUri = com.yalantis.ucrop.UCrop.getOutput(data);

                String pp = croppedUri.getPath();
                selectedImage =  BitmapUtils.loadCompressedBitmapBean(pp,this);
                // The upload starts only when getIsBm returns non-null for the loaded bean;
                // otherwise selectedImage is kept but nothing is uploaded.
                if(selectedImage.getIsBm()!=null){
                    apiRequest.uploadImage(UPLOAD_PIC, selectedImage.getIsBm());
                }
            }
        } else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开相机拍照
     */
    protected void openCamera() {
        // Returns without launching the camera if the folder can neither be found nor created.
        if (!CAMERA_DIR.exists()) {
            if (!CAMERA_DIR.mkdirs()) {
                return;
            }
        }

        cameraFile = new File(CAMERA_DIR, CommonUtils.createImageFileName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, 0);
    }

    /**
     * 从相册中选择图片
     */
    protected void openGallery() {
        startActivityForResult(getPhotoPickIntent(), 1);
    }

    /**
     * 调用系统的图片剪切功能
     *
     * @return 选择并剪切图片的Intent
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9);
        intent.putExtra("aspectY", 16);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);// 如果return-data为true,则直接返回bitmap
        return intent;
    }

    /**
     * Offers two sources: index 0 is the gallery and index 1 the camera, matching the order of the
     * item array. The camera is launched only when external storage is mounted; otherwise choosing
     * it does nothing.
     */
    public void getPic() {
        new AlertDialog.Builder(this).setTitle("请选择图片来源")
                .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            // 本地相册获取图片
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intent, REQUEST_PICK_IMAGE);
                        } else if (item == 1) {
                            // 拍照
                            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                                try {
                                    captureFileName = "";
                                    // A fresh name is made from the current time in milliseconds
                                    // for each shot, so a new photo gets its own file.
                                    captureFileName = String.valueOf(new Date().getTime())
                                            + ".png";
                                    final File dir = AppConstants.SCREENSHOT_DIR;
                                    // 创建存放图片的目录
                                    if (!dir.exists()) {
                                        // The camera app needs the folder to exist before it can
                                        // write the output file there.
                                        dir.mkdirs();
                                    }
                                    // 把文件地址转换成Uri格式
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    Uri uri = Uri.fromFile(new File(dir, captureFileName));
                                    // 设置系统相机拍摄照片完成后图片文件的存放地址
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
     * Checks name, barcode, spec, stock, price, cost and uploaded picture in that order for the
     * online shop, on untrimmed text, and stops at the first failure with its own toast. Unlike
     * validateForm, it requires a cost: an empty cost with the sell switch on fails with the cost
     * toast.
     */
    public boolean isAddShopCheck() {
        try {
            final String nameText = nameInput.getText().toString();
            final String barcodeText = barcodeInput.getText().toString();
            final String specText = specInput
                    .getText().toString();
            final String storeText = storeInput.getText()
                    .toString();
            final String priceText = priceInput.getText()
                    .toString();
            final String costText = costInput.getText()
                    .toString();

            if (TextUtils.isEmpty(nameText)) {
                Toast.makeText(this, "添加到网店需要添加商品名", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            if (TextUtils.isEmpty(barcodeText)) {
                Toast.makeText(this, "添加到网店需要添加条码", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(specText)) {
                Toast.makeText(this, "添加到网店需要添加商品规格", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            if (TextUtils.isEmpty(storeText)) {
                Toast.makeText(this, "添加到网店需要添加库存", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            if (Integer.parseInt(storeText) <= 0) {
                Toast.makeText(this, "添加到网店库存需大于0", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(priceText)) {
                Toast.makeText(this, "添加到网店需要添加售价", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            if (Double.parseDouble(priceText) <= 0) {
                Toast.makeText(this, "添加到网店售价需大于0", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (TextUtils.isEmpty(costText)) {
                Toast.makeText(this, "添加到网店需要添加进价", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
            if (Double.parseDouble(costText) <= 0) {
                Toast.makeText(this, "添加到网店进价需大于0", Toast.LENGTH_SHORT).show();
                return false;
            }
            // selectedBitmap is set only after an upload reply, so a cropped picture that is still
            // uploading fails this check.
            if (selectedBitmap == null) {
                Toast.makeText(this, "添加到网上便利店需要上传商品图片", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Handles messages on the thread that created it, reaching the activity through a
     * WeakReference and ignoring messages once the activity is gone.
     */
    private class ScanHandler extends Handler {
        private final WeakReference<ScanAddGoods2Activity> activityRef;

        public ScanHandler(ScanAddGoods2Activity activity) {
            activityRef = new WeakReference<ScanAddGoods2Activity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ScanAddGoods2Activity activity = activityRef.get();
            if (activity != null) {
                // Every message closes the progress dialog, whatever its type.
                activity.dismissProgressDialog();

                switch (msg.what) {
                    // 图片上传成功
                    case MSG_UPLOAD_OK:
                        // The doc id from UploadThread is passed in, and validateForm runs the
                        // whole form check again with it.
                        String picId = (String) msg.obj;
                        activity.validateForm(picId, false);
                        break;



                    case MSG_SUBMIT_OK:

                        // Hides the keyboard before finishing, using the name field's window
                        // token.
                        InputMethodManager imm = (InputMethodManager) activity.nameInput
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(activity.nameInput
                                            .getApplicationWindowToken(),
                                    0);
                        }

                        activity.showToast("提交成功");
                        // Returns the launching intent unchanged as the result data.
                        activity.setResult(Activity.RESULT_OK, activity.getIntent());
                        activity.finish();

                        break;

                    // 请求错误
                    case REQUEST_SUBMIT:
                        // REQUEST_SUBMIT also serves as the error message code, and msg.obj must
                        // hold the text to show.
                        activity.showToast((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Uploads selectedBitmap as a multipart POST off the main thread and reports back only through
     * handler: the doc id on success, or an error text otherwise. selectedBitmap must be non-null
     * when the thread runs, because compress is called before the try.
     */
    private class UploadThread extends Thread {

        @Override
        public void run() {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is encoded as PNG into memory, then read back as a stream for the file
            // part.
            selectedBitmap.compress(Bitmap.CompressFormat.PNG, 10, baos);// 把压缩后的数据存放到baos中

            InputStream in = new ByteArrayInputStream(baos.toByteArray());

            DefaultHttpClient client = new DefaultHttpClient();
            HttpPost post;

            try {
                post = new HttpPost(StoreInfoLoader.serverUrl
                        + "/ops-storage/storage/upload");

                MultipartEntity entity = new MultipartEntity();// 创建MultipartEntity对象
                entity.addTextPart("app_token", MainActivity.app_token);

                entity.addTextPart("category", "oss_community");
                entity.addTextPart("subffix", "jpg");
                entity.addStreamPart("up_load_file", "pic.jpg", in);
                post.setEntity(entity);
                HttpResponse res = client.execute(post);
                res.getStatusLine().toString();
                String strResult = EntityUtils.toString(res.getEntity());
                JSONObject json = new JSONObject(strResult);

                // Only rsp_code "succ" counts as success; here the doc id is nested under data,
                // unlike the upload reply parsed in onExecuteSuccess.
                if (json.getString("rsp_code").equals("succ")) {

                    JSONObject uploadData = json.getJSONObject("data");
                    String docId = uploadData.getString("doc_id");
                    Message msg = Message.obtain();
                    msg.what = MSG_UPLOAD_OK;
                    msg.obj = docId;
                    handler.sendMessage(msg);
                    Log.v("mylog",
                            "上传图片成功："
                                    + docId);

                } else {
                    // When logoutOnTokenError returns true, this thread sends no message.
                    if (!errorChecker.logoutOnTokenError(json)) {
                        Message msg = Message.obtain();
                        msg.what = REQUEST_SUBMIT;
                        msg.obj = "图片上传失败";
                        handler.sendMessage(msg);
                    }
                }
                in.close();
                baos.close();

            } catch (Exception e) {
                // Any network, parse or missing-key error reports the same failure text as a
                // rejected reply.
                Message msg = Message.obtain();

                msg.what = REQUEST_SUBMIT;
                msg.obj = "图片上传失败";
                handler.sendMessage(msg);

            }


        }
    }
}
