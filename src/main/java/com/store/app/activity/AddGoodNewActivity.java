/*
 * Add-goods screen for a store manager: it requests categories, units and a generated goods code
 * from ApiClient, optionally pre-fills fields from a passed GoodsBean or barcode, and posts the
 * form as a new store good. Every server reply comes back through the RequestCallback methods,
 * keyed by a request code (1 categories, 2 image upload, 3 create, 5 units, 6 goods code).
 * Pictures flow from the gallery or camera through a UCrop crop, are uploaded, and are added to or
 * replace entries in picList according to picEditMode and editPicIndex. The unit-conversion dialog
 * must be submitted before the form can be sent, since it fills conversionText and the unit-count
 * fields.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.widget.EaseSwitchButton;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.PicAdapter;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GoodsBean;
import com.store.app.bean.PosterBean;
import com.store.app.dialog.SetGoodTypeDialog;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.utils.NumberUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropStarter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类 名 AddGoodNewActivity<P/>
 * 功 能 店长端:添加基本商品<P/>
 */

public class AddGoodNewActivity extends BaseActivity implements OnClickListener, RequestCallback {
    /**
     * 选择图片来源
     */
    private final static int REQUEST_PICK_IMAGE = 5;
    /**
     * 拍摄图片
     */
    private final static int REQUEST_CAPTURE_IMAGE = 6;
    /**
     * Request code whose result carries "desc1" and "image_detail" extras, read in
     * onActivityResult.
     */
    private final static int REQUEST_DETAIL = 99;
    // header
    private ImageView returnIcon;
    private TextView titleText;


    /**
     * Form inputs read by submitGoods; ownCodeEdit and mnemonicEdit are also filled from the
     * goods-code reply (request 6).
     */
    private EditText nameEdit, barcodeEdit, ownCodeEdit, mnemonicEdit, priceEdit, returnMoneyEdit, shelfLifeEdit, stockWarningEdit, venderEdit, timeWarningEdit;
    private EaseSwitchButton cashierSwitch, localLifeSwitch, discountSwitch, adRecommendSwitch;
    private CheckBox weightCheckBox;
    private TextView submitText, cancelText;
    private TextView costText;
    private Spinner categorySpinner;
    private TextView purchaseUnitLabel, minPackUnitLabel, expirationUnitLabel, dateUnitLabel;
    /**
     * saleUnitSpinner, purchaseUnitSpinner and minPackUnitSpinner all share the unitNames list,
     * each with its own default entry.
     */
    private Spinner  minPackUnitSpinner, expirationUnitSpinner, dateUnitSpinner, saleUnitSpinner, purchaseUnitSpinner;
    /**
     * Unit names currently chosen in the three unit spinners, kept current by their item-selected
     * listeners and used to build the conversion text and spec strings.
     */
    private String purchaseUnit, saleUnit, minPackUnit;
    /**
     * Despite the names, these hold the three counts entered in the conversion dialog (purchase,
     * sale, minimum package), which buildUnitJson sends to the server.
     */
    private String purchaseUnitName, saleUnitName, minPackUnitName;
    private RecyclerView picRecyclerView;
    private ImageView addPicIcon;
    private RelativeLayout conversionLayout;
    private TextView conversionText;
    private EditText purchaseSpecEdit, locationEdit, priceSpecEdit, discountEdit, grossProfitEdit;
    /**
     * Cropped image waiting for its upload reply; request 2 sets its doc id and paths before it
     * enters picList.
     */
    private BitmapBean pendingBitmap;
    /**
     * Set only when the intent carries "goods_bean"; its presence makes initData pre-fill name,
     * barcode, price and shelf life.
     */
    private GoodsBean editingGoods;
    /**
     * Barcode passed by the caller, used to pre-fill the barcode field only when no GoodsBean was
     * given.
     */
    private String initialBarcode;
    private ApiClient presenter;
    private Dialog pickDialog;
    /**
     * Holds the category key (from categoryNames), not the displayed value, for the spinner
     * position selected.
     */
    private String selectedCategoryCode;
    /**
     * Static and saved in onSaveInstanceState so the camera result can still rebuild the photo's
     * file path after the activity is recreated while the camera app runs.
     */
    private static String capturedFileName = "";
    /**
     * Parallel lists filled from the category reply: key, display value and a one-entry map at the
     * same index.
     */
    private List<String> categoryNames = new ArrayList<String>();
    private List<String> categoryValues = new ArrayList<String>();
    private List<Map<String, String>> categoryMaps = new ArrayList<Map<String, String>>();
    /**
     * MODE_ADD appends the next uploaded picture, MODE_EDIT replaces the one at editPicIndex.
     */
    private int picEditMode = 0;
    private static final int MODE_ADD = 0;
    private static  final int MODE_EDIT = 1;
    private JSONArray picJsonArray = new JSONArray();
    /**
     * Uploaded pictures shown in the horizontal list; at least one is required to submit, and the
     * first one's doc id is sent separately.
     */
    private List<BitmapBean> picList;
    private PicAdapter picAdapter;
    /**
     * Position tapped in the picture list; only read when picEditMode is MODE_EDIT.
     */
    private int editPicIndex;
    //打开 规格换算弹框
    private SetGoodTypeDialog conversionDialog;
    /**
     * Unit names from the units reply (request 5), cleared and refilled on each reply.
     */
    private List<String> unitNames = new ArrayList<>();
    private String desc1;
    private String imageDetail;
    private List<PosterBean> posterList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending camera file name before anything can handle the camera result.
        if (savedInstanceState != null)
            capturedFileName = savedInstanceState.getString("capturedFileName", capturedFileName);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_goods_xgp);
        if (getIntent() != null) {
            if (getIntent().getSerializableExtra("goods_bean") != null) {
                editingGoods = (GoodsBean) getIntent().getSerializableExtra("goods_bean");

            }
            if (getIntent().getStringExtra("barcode") != null) {
                initialBarcode = getIntent().getStringExtra("barcode");
            }
        }
        // Views must be bound first because initData writes to titleText, picRecyclerView and the
        // edit fields.
        findViews();
        initData();
    }

    // 初始化数据
    private void initData() {
        // header
        titleText.setText("添加商品");
        // Builds the picture list and adapter before any upload reply can add to picList.
        initPicList();
        presenter = new ApiClient(this);
        // Three startup requests; their replies arrive in onExecuteSuccess under codes 1, 5 and 6.
        presenter.setCategoryRequest(1); // 默认类别请求

        presenter.setUnitRequest(5);
        presenter.setCodeRequest(6);
        if (editingGoods != null) {
          // Fields equal to the literal text "null" are treated as empty, so the field is left
          // blank.
          String item_name=  editingGoods.getItem_name().trim();
            if(!TextUtils.isEmpty(item_name)&&!item_name.equals("null")){
                nameEdit.setText(item_name +"");
            }
            String barcode  = editingGoods.getBarcode().trim();
            if(!TextUtils.isEmpty(barcode)&&!barcode.equals("null")){
                barcodeEdit.setText(barcode +"");
            }
          // Concatenating with an empty string turns the value into text, so a null price becomes
          // "null" and is skipped by the check below.
          String market_price  = editingGoods.getMarket_price()+"".trim();
            if(!TextUtils.isEmpty(market_price)&&!market_price.equals("null")){
                priceEdit.setText(market_price+"");
            }
            String durability_period  = editingGoods.getDurability_period()+"".trim();
            Log.v("zyl", "保质期为："  +durability_period);
            // A shelf life of "0" is also left blank so the field shows its hint rather than zero.
            if(!TextUtils.isEmpty(durability_period)&&!durability_period.equals("null")&&!durability_period.equals("0")){
                shelfLifeEdit.setText(durability_period+"");
            }
        } else {
            // Without a GoodsBean, only the barcode from the intent is pre-filled.
            if (!TextUtils.isEmpty(initialBarcode)&&!TextUtils.isEmpty(initialBarcode)&&!initialBarcode.equals("null")) {
                    barcodeEdit.setText(initialBarcode);
            }
        }
    }

    // 适配器
    private void reflashUnitType() {
        // Each refresh method builds a fresh adapter over the shared unitNames list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, unitNames);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        saleUnitSpinner.setAdapter(adapter);
        // 选取"包"为默认类别
        int index = unitNames.indexOf("包");
        // Falls back to the first unit when the default name is absent; for example, a list
        // without "包" selects index 0.
        saleUnitSpinner.setSelection(index == -1 ? 0 : index);
        saleUnitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps saleUnit in step with the spinner so the conversion text and spec strings
                // use the shown unit.
                saleUnit = unitNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void reflashPurchaseUnitType() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, unitNames);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        purchaseUnitSpinner.setAdapter(adapter);
        //选取"箱"为默认类别
        int index = unitNames.indexOf("箱");
        // Default purchase unit is "箱", or the first entry if it is missing.
        purchaseUnitSpinner.setSelection(index == -1 ? 0 : index);

        purchaseUnitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                purchaseUnit = unitNames.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void reflashMinpackUnitType() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, unitNames);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        minPackUnitSpinner.setAdapter(adapter);
        // 选取"支"为默认类别
        int index = unitNames.indexOf("支");
        // Default minimum package unit is "支", or the first entry if it is missing.
        minPackUnitSpinner.setSelection(index == -1 ? 0 : index);
        minPackUnitSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                minPackUnit = unitNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    // 适配器
    private void initPicList() {
        picList = new ArrayList<BitmapBean>();
        picRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        picAdapter = new PicAdapter(this, picList);
        picRecyclerView.setAdapter(picAdapter);
        picAdapter.setOnItemClickListener(new PicAdapter.OnPicClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Tapping an existing picture starts a replacement: the next uploaded image
                // overwrites this position instead of being appended.
                editPicIndex = pos;
                picEditMode = MODE_EDIT;
                getPic();
            }
        });
    }

    private void findViews() {

        picRecyclerView = (RecyclerView) findViewById(R.id.rv_show_goods_pic);
        addPicIcon = (ImageView) findViewById(R.id.iv_add_pic);

        mnemonicEdit = (EditText) findViewById(R.id.et_mnemonic_code);
        saleUnitSpinner = (Spinner) findViewById(R.id.spinner_select_sale_unit); //销售单位 可编辑
        purchaseUnitLabel = (TextView) findViewById(R.id.tv_purchase_unit);
        purchaseUnitSpinner = (Spinner) findViewById(R.id.spinner_select_purchase_unit); //采购单位 可编辑
        minPackUnitLabel = (TextView) findViewById(R.id.tv_min_package_unit);
        minPackUnitSpinner = (Spinner) findViewById(R.id.spinner_select_min_package_unit); //最小包装单位 可编辑

        conversionLayout = (RelativeLayout) findViewById(R.id.ll_conversion);
        conversionText = (TextView) findViewById(R.id.tv_conversion);

        expirationUnitLabel = (TextView) findViewById(R.id.tv_expiration_date_unit); //基本功能->保质期单位
        expirationUnitSpinner = (Spinner) findViewById(R.id.spinner_select_expiration_date_unit);

        locationEdit = (EditText) findViewById(R.id.et_location);
        purchaseSpecEdit = (EditText) findViewById(R.id.et_purchase_price_specifications); //进货价格规格
        priceSpecEdit = (EditText) findViewById(R.id.et_price_specifications); //售价格规格
        discountEdit = (EditText) findViewById(R.id.et_discount
        ); //折扣
        grossProfitEdit = (EditText) findViewById(R.id.et_gross_profit);

        dateUnitLabel = (TextView) findViewById(R.id.tv_date_unit);
        dateUnitSpinner = (Spinner) findViewById(R.id.spinner_select_date_unit);

        adRecommendSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_ad_recommend);//推广信息=>推荐到广告墙
        cancelText = (TextView) findViewById(R.id.tv_cancel);

        // Only the add-picture icon, conversion row, cancel, submit and return views are handled
        // by onClick; other views registered with it fall to the default branch.
        addPicIcon.setOnClickListener(this);
        conversionLayout.setOnClickListener(this);
        // Ad recommendation starts off; each switch toggles itself on click, and submitGoods reads
        // its state as "Y"/"N".
        adRecommendSwitch.closeSwitch();
        adRecommendSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adRecommendSwitch.isSwitchOpen()) {
                    adRecommendSwitch.closeSwitch();
                } else {
                    adRecommendSwitch.openSwitch();
                }
            }
        });
        cancelText.setOnClickListener(this);
        // 按钮注册事件

        submitText = (TextView) findViewById(R.id.tv_submit);
        // header
        returnIcon = (ImageView) findViewById(R.id.public_ll_return);
        titleText = (TextView) findViewById(R.id.tvTitle);
        // body
        nameEdit = (EditText) findViewById(R.id.et_name);
        barcodeEdit = (EditText) findViewById(R.id.et_barcode);
        categorySpinner = (Spinner) findViewById(R.id.spinner);
        priceEdit = (EditText) findViewById(R.id.et_price);
        costText = (TextView) findViewById(R.id.tv_cost);
        returnMoneyEdit = (EditText) findViewById(R.id.et_return_money);
        shelfLifeEdit = (EditText) findViewById(R.id.et_shelf_life);

        cashierSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_cashier);  //列入收银台默认关闭
        cashierSwitch.closeSwitch();
        cashierSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cashierSwitch.isSwitchOpen()) {
                    cashierSwitch.closeSwitch();
                } else {
                    cashierSwitch.openSwitch();
                }
            }
        });
        localLifeSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_local_life); //列入本地生活 默认关闭
        localLifeSwitch.closeSwitch();
        localLifeSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (localLifeSwitch.isSwitchOpen()) {
                    localLifeSwitch.closeSwitch();
                } else {
                    localLifeSwitch.openSwitch();
                }
            }
        });
        submitText.setOnClickListener(this);
        returnIcon.setOnClickListener(this);
        categorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Stores the key at the same index as the displayed value, since categoryNames and
                // categoryValues are filled together.
                selectedCategoryCode = categoryNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        weightCheckBox = (CheckBox) findViewById(R.id.cb_weight);
        stockWarningEdit = (EditText) findViewById(R.id.et_stock_call);
        stockWarningEdit.setOnClickListener(this);
        venderEdit = (EditText) findViewById(R.id.et_vender);
        venderEdit.setOnClickListener(this);
        timeWarningEdit = (EditText) findViewById(R.id.et_time_call);
        discountSwitch = (EaseSwitchButton) findViewById(R.id.sw_discount);
        // Unlike the other switches, the discount switch starts open, so "Y" is sent unless the
        // user turns it off.
        discountSwitch.openSwitch();
        discountSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (discountSwitch.isSwitchOpen()) {
                    discountSwitch.closeSwitch();
                } else {
                    discountSwitch.openSwitch();
                }
            }
        });

        ownCodeEdit = (EditText) findViewById(R.id.et_own_code);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_submit:
                submitGoods();
                break;
            case R.id.iv_add_pic:
                // A new picture from the icon is appended, as opposed to a tap on an existing
                // picture, which replaces it.
                picEditMode = MODE_ADD;
                getPic();
                break;
            case R.id.ll_conversion:
                showConversionDialog();
                break;
            case R.id.public_ll_return:
                finish();
                break;
            default:
                break;
        }
    }

    private void showConversionDialog() {
        // Dialog callback validates the sale and package counts, then writes the conversion text,
        // the unit counts and both spec fields.
        conversionDialog = new SetGoodTypeDialog(this, new SetGoodTypeDialog.SubmitListener() {
            @Override
            public void onSubmit(String purchase, String sell, String qty) {
                int sellCount;
                int qtyCount;
                try {
                    sellCount = Integer.parseInt(sell);
                    qtyCount = Integer.parseInt(qty);
                } catch (NumberFormatException e) {
                    showToast("换算数量需为整数");
                    return;
                }
                // Zero sale count is refused because the package-per-sale count below divides by
                // it.
                if (sellCount == 0) {
                    showToast("销售单位数量不能为0");
                    return;
                }
                showConversion(purchase, sell, qty);
                purchaseUnitName = purchase;
                saleUnitName = sell;
                minPackUnitName = qty;
                purchaseSpecEdit.setText(purchaseUnit+"("+sell+""+saleUnit+")");
                // Integer division: purchase "1", sell "2", qty "24" gives 12, so with units 箱/包/支
                // the fields read "箱(2包)" and "包(12支)"; qty "25" also gives 12.
                int qtyToSale = qtyCount/sellCount;
                priceSpecEdit.setText(saleUnit+"("+qtyToSale+minPackUnit+")");
            }
        });
        conversionDialog.show();
        // Prefills the dialog with the currently selected unit names.
        conversionDialog.setValues(purchaseUnit, saleUnit, minPackUnit, saleUnit);
    }

    private void showConversion(String purchase, String sell, String qty) {
        // Example: purchase "1", sell "2", qty "24" with units 箱, 包, 支 produces "1箱=2包=24支";
        // submitGoods requires this text to be non-empty.
        String conversion = "" + purchase + purchaseUnit + "=" + sell + saleUnit + "=" + qty + minPackUnit;
        conversionText.setText(conversion);
    }

    public void getPic() {
        // A new source dialog is built only when none is showing, so repeated taps do not stack
        // dialogs.
        if (pickDialog == null || (pickDialog != null && !pickDialog.isShowing())) {
            pickDialog = new AlertDialog.Builder(this).setTitle("请选择图片来源").setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // 点击相册按钮
                        case 0:
                            // Gallery result comes back under REQUEST_PICK_IMAGE and is sent to
                            // the cropper.
                            Intent intentPick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(intentPick, REQUEST_PICK_IMAGE);
                            break;
                        // 点击相机按钮
                        case 1:
                            // Camera is offered only while external storage is mounted; otherwise
                            // choosing it does nothing.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                try {
                                    capturedFileName = "";
                                    // Timestamp name in milliseconds keeps each photo's file
                                    // distinct; onActivityResult rebuilds the same path from this
                                    // field.
                                    capturedFileName = String.valueOf(new Date().getTime()) + ".png";
                                    File screenShotDir = AppConstants.SCREENSHOT_DIR;
                                    if (!screenShotDir.exists()) {
                                        screenShotDir.mkdirs();
                                    }
                                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                    Uri uri = Uri.fromFile(new File(screenShotDir, capturedFileName));
                                    intent.putExtra("orientation", 0);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    // If no camera app can handle the intent, the exception is
                                    // caught and nothing happens.
                                    startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                                } catch (ActivityNotFoundException e) {
                                    // 没有可用的相机应用
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    private void submitGoods() {
        Log.v("zyl", "submit");
        // Picture JSON is built from picList before validation, in list order.
        String goodsPic = buildPicJson();
        //主推条件
        String quoteNumber =ownCodeEdit.getText().toString().trim();
        String keyword =barcodeEdit.getText().toString().trim();
        String keywordNot = mnemonicEdit.getText().toString().trim();
        //基本信息
        String samleName = nameEdit.getText().toString().trim();
        String samleSupplier = venderEdit.getText().toString().trim();

        // Non-empty only after the conversion dialog has been submitted, which is why it gates
        // submission.
        String unitRate = conversionText.getText().toString().trim();
        String unitNameStr = buildUnitJson(); //规格单位 跟上面三个EDIT 互动
        String fruit = weightCheckBox.isChecked() ? "Y" : "N";

        String fruitExpire = shelfLifeEdit.getText().toString().trim();
        String etNo = locationEdit.getText().toString().trim();
        String salePrice = priceEdit.getText().toString().trim();
        String etMin = returnMoneyEdit.getText().toString().trim();
        //折扣
        String cDiscount = discountEdit.getText().toString().trim();
        String warningPeriod = timeWarningEdit.getText().toString().trim();
        //库存预警
        String stockLeft = stockWarningEdit.getText().toString().trim();

        //门槛信息
        String isRecommend = adRecommendSwitch.isSwitchOpen() ? "Y" : "N";
        String isCashier = cashierSwitch.isSwitchOpen() ? "Y" : "N";
        String isLocalAds = localLifeSwitch.isSwitchOpen() ? "Y" : "N";
        String isDiscount = discountSwitch.isSwitchOpen() ? "Y" : "N";


        // 助记码为空时取自编码后四位
        if(TextUtils.isEmpty(keywordNot)){
            // Mnemonic falls back to the last four characters of the own code: "GD00123456" gives
            // "3456", while a code shorter than four characters is used whole and an empty one
            // stays empty.
            keywordNot = quoteNumber.substring(Math.max(0, quoteNumber.length()-4));
        }

        // Checks run in order (barcode, name, conversion, price) and only the first failure is
        // reported; nothing is sent in these branches.
        if (TextUtils.isEmpty(keyword)){
            ToastUtils.showToast(AddGoodNewActivity.this,"请输入条形码");
             barcodeEdit.requestFocus();
        } else if (TextUtils.isEmpty(samleName)){
            ToastUtils.showToast(AddGoodNewActivity.this,"请输入商品名称");
            nameEdit.requestFocus();

        } else if (TextUtils.isEmpty(unitRate)){
            ToastUtils.showToast(AddGoodNewActivity.this,"请设置换算关系");

        } else if (TextUtils.isEmpty(salePrice)){
            ToastUtils.showToast(AddGoodNewActivity.this,"请输入售价");
            priceEdit.requestFocus();

        }else {
            if (TextUtils.isEmpty(warningPeriod)) {
                // Empty optional numbers are sent as zero ("0" or "0.00").
                warningPeriod = "0";
            }
         if (TextUtils.isEmpty(stockLeft)) {
                    stockLeft = "0.00";
                } else {
             int inventory_warning;
             try {
                 inventory_warning = Integer.parseInt(stockLeft);
             } catch (NumberFormatException e) {
                 showToast("库存预警需为整数");
                 stockWarningEdit.requestFocus();
                 return;
             }
             // Stock warning is a whole percentage up to 100 and is sent as a fraction: 30 becomes
             // "0.3".
             if (inventory_warning > 100) {
                 showToast("库存预警需小于或等于100");
                 stockWarningEdit.requestFocus();
                 return;
             }
             stockLeft = String.valueOf(inventory_warning / 100f);
            }
                if (TextUtils.isEmpty(etMin)) {
                    etMin = "0.00";
                } else {
                    // The return amount is accepted only when NumberUtils.isGreaterOrEqual reports
                    // the price at or above it; otherwise submission stops with a toast.
                    if (NumberUtils.isGreaterOrEqual(salePrice, etMin)) {

                    } else {
                        Toast.makeText(getApplicationContext(), "返现价格不能大于售价", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (TextUtils.isEmpty(cDiscount)) {
                    cDiscount = "0.00";
                } else {
                    int discount_value;
                    try {
                        discount_value = Integer.parseInt(cDiscount);
                    } catch (NumberFormatException e) {
                        showToast("折扣需为整数");
                        discountEdit.requestFocus();
                        return;
                    }
                    if (discount_value > 100) {
                        showToast("折扣需小于或等于100");
                        discountEdit.requestFocus();
                        return;
                    }
                    // Discount uses the same percentage rule as the stock warning: 85 becomes
                    // "0.85", values above 100 are refused.
                    cDiscount = String.valueOf(discount_value / 100f);
                }
                if (picList.size() == 0) {
                    ToastUtils.showToast(AddGoodNewActivity.this,"请上传图片");
                }else {
                    // The progress dialog is closed by whichever callback answers request 3.
                    showProgressDialog("", "正在提交数据...");
                    // The first picture's doc id is passed as the final argument alongside the
                    // full picture JSON.
                    presenter.createStoresGoods(3,// requestCode
                            quoteNumber,keyword,keywordNot,samleName, selectedCategoryCode,samleSupplier,saleUnit,purchaseUnit,minPackUnit,unitNameStr,
                            fruit,fruitExpire,etNo,salePrice,etMin,cDiscount,warningPeriod,stockLeft,isRecommend, isCashier, isLocalAds, isDiscount, goodsPic,picList.get(0).getDocId());

                }
        }
    }

    private String buildPicJson() {
        // Rebuilt from scratch each call, so removed or replaced pictures do not linger; an empty
        // list yields "[]".
        picJsonArray = new JSONArray();
        for (BitmapBean pic : picList) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("path", pic.getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            picJsonArray.put(obj);
        }
        return picJsonArray.toString();
    }
    private String buildUnitJson() {
        // org.json drops a key whose value is null, so unset counts are omitted from the JSON
        // rather than sent as null.
        JSONObject unitJson = new JSONObject();
        try {
            unitJson.put("purchase_unit", purchaseUnitName);
            unitJson.put("sale_unit", saleUnitName);
            unitJson.put("min_pack_unit", minPackUnitName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return unitJson.toString();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the camera file name so onCreate can restore it if the activity is recreated.
        outState.putString("capturedFileName", capturedFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri imgUri = data.getData();
                if (imgUri != null) {
                    // Gallery and camera images both go through the cropper; its output returns
                    // under UCrop.REQUEST_CROP.
                    UCropStarter.start(imgUri, this, REQUEST_PICK_IMAGE, REQUEST_PICK_IMAGE);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // Path is rebuilt from the saved file name because the camera result intent is not
            // read here.
            Uri imgUri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, capturedFileName));
            if (imgUri != null) {
                // 路径获取成功后压缩图片
                BitmapUtils.compressImageFile(imgUri);
                UCropStarter.start(imgUri, this, REQUEST_PICK_IMAGE, REQUEST_PICK_IMAGE);
            }
        }
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = UCrop.getOutput(data);
                String srcPath = uri.getPath();
                // Loads a compressed bitmap from the crop output; the upload starts only when that
                // bitmap is present, and its reply is request 2.
                pendingBitmap = BitmapUtils.loadCompressedBitmapBean(srcPath, this);
                if (pendingBitmap.getIsBm() != null) {
                    presenter.uploadImage(2, // requestCode
                            pendingBitmap.getIsBm());
                }

            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }else if(requestCode == REQUEST_DETAIL &&resultCode == RESULT_OK){
            // Results from the detail screen are only stored in desc1 and imageDetail.
            desc1 =data.getStringExtra("desc1");
            imageDetail = data.getStringExtra("image_detail");
            Log.v("zyl", "页面回来了 desc1："+desc1);
            Log.v("zyl", "页面回来了 image_detail："+imageDetail);

        }
    }

    @Override
    public void onAfinalFail() {
        // Network-level failure for any request: closes the progress dialog and asks the user to
        // check the connection.
        dismissProgressDialog();
        showToast("请检查本地网络!");
    }

    @Override
    public void onExecuteSuccess(int requestCode, String result, String message) {
        dismissProgressDialog();
        if (requestCode == 1) {
            try {
                // Each key/value pair becomes one spinner entry; the spinner displays values while
                // selection stores keys.
                JSONObject jsonObject = new JSONObject(result);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    Map<String, String> map = new HashMap<String, String>();
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                    categoryNames.add(key);
                    categoryValues.add(value);
                    categoryMaps.add(map);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner, categoryValues);
                adapter.setDropDownViewResource(R.layout.item_spinner);
                categorySpinner.setAdapter(adapter);
                categorySpinner.setSelection(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 2) {
            try {
                JSONObject obj = new JSONObject(result);
                String docId = obj.getString("doc_id");
                String doc_path = obj.getString("doc_path");
                String path = obj.getString("path");
                Log.v("zyl", "path:" + path);
                Log.v("zyl", "doc_path:" + doc_path);
                pendingBitmap.setDocId(docId);
                pendingBitmap.setDoc_path(doc_path);
                pendingBitmap.setPath(path);
                // The uploaded image goes to the end of the list or to the tapped position,
                // depending on how the picker was opened.
                if (picEditMode == MODE_ADD) {
                    picList.add(pendingBitmap);
                } else {
                    picList.set(editPicIndex, pendingBitmap);
                }
                picAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (requestCode == 3) {
            showToast("提交成功");
            // Posts event code 229 on EventBus before closing, so listeners elsewhere can react to
            // the new goods.
            EventBus.getDefault().post(new EventBusBean(229));
            finish();
        } else if (requestCode == 4) {
            // Reply code 4 triggers a fresh category request.
            presenter.setCategoryRequest(1);

        } else if (requestCode == 5) {
            try {
                // Clearing first keeps a repeated units reply from duplicating entries; each
                // element's "content" field is one unit name.
                unitNames.clear();
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String unitName = object.getString("content");
                    unitNames.add(unitName);
                }
                // Spinners are set up only when at least one unit arrived, so the default lookups
                // never run on an empty list.
                if (unitNames.size() != 0) {
                    reflashUnitType();
                    reflashPurchaseUnitType();
                    reflashMinpackUnitType();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 6) { //返回商品编码 并且显示
            try {
                String goodsCode = new JSONObject(result).getString("goods_code");
                ownCodeEdit.setText(goodsCode);
                // Mnemonic defaults to the last four characters of the generated code, for example
                // "3456" from "GD00123456"; parse errors are caught and logged.
                mnemonicEdit.setText(goodsCode.substring(goodsCode.length()-4));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int requestCode, String message) {
        // Server-side failure for any request: closes the progress dialog and shows the returned
        // message.
        dismissProgressDialog();
        showToast(message);
    }

}
