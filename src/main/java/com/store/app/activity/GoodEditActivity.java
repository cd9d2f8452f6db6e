/*
 * Provides the screen for editing an existing store goods item, which arrives in the intent as a
 * serialized bean together with a store id. onCreate binds the views. setupData then fills the
 * pictures and form from the bean and asks ApiClient for categories (request type 1) and units
 * (type 5). Every server reply comes back through onExecuteSuccess, which branches on the same
 * type numbers to fill the spinners, store uploaded pictures or close the screen. Pictures move
 * from gallery or camera, through a UCrop crop, to an upload (type 2), and are then appended or
 * swapped in according to picMode. Submitting validates and normalizes the form, then sends it
 * with editStoresGoods as type 3.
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
import android.widget.AdapterView;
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
import com.store.app.bean.GoodsDetailsNewBean;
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

public class GoodEditActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    /**
     * Category ids and labels are kept as parallel lists, so position i in the category spinner,
     * which shows categoryValues, maps to the id categoryKeys.get(i).
     */
    private List<String> categoryKeys = new ArrayList<>();
    private List<String> categoryValues = new ArrayList<>();
    private List<Map<String, String>> categoryMaps = new ArrayList<Map<String, String>>();
    private Dialog pickDialog;
    private ImageView backIcon;
    private TextView titleText;
    private TextView cancelText;
    private TextView submitText;
    private EditText vendorEdit;
    private EditText barcodeEdit;
    private EditText nameEdit;
    private Spinner categorySpinner;
    private static final int ADD_MODE = 0;
    private static final int EDIT_MODE = 1;
    /**
     * Decides what happens when an upload reply arrives: ADD_MODE appends the picture to picList,
     * and EDIT_MODE replaces the entry at editPicIndex.
     */
    private int picMode = ADD_MODE;
    private EditText ownCodeEdit;//自有编号
    private EditText mnemonicCodeEdit;//助记符号
    private Spinner saleUnitSpinner;//销售单位
    private TextView purchaseUnitText;//进货单位
    private Spinner purchaseUnitSpinner;
    private TextView minPackUnitText;//最小包装
    private Spinner minPackUnitSpinner;
    private RelativeLayout conversionLayout;//换算关系布局
    private TextView conversionText;//换算关系
    private TextView expirationDateUnitText;//有效期单位
    private Spinner expirationDateUnitSpinner;
    private EditText locationEdit;//存放位置
    private EditText purchasePriceSpecEdit;//采购价格规格
    private EditText priceSpecEdit;//零售价格规格
    private EditText priceEdit;//单价
    private TextView costText;//成本价
    private EditText discountEdit;//折扣
    private EditText rebateEdit;//返现金额
    private EditText grossProfitEdit;//毛利率
    private EditText expiredWarningEdit;//效期预警
    private EditText shelfLifeEdit;//保质期
    private TextView dateUnitText;//日期单位
    private Spinner dateUnitSpinner;
    private CheckBox weightCheckBox;
    private EaseSwitchButton cashierSwitch;
    // 到家零售开关
    private EaseSwitchButton localLifeSwitch;
    // 推荐到广告开关
    private EaseSwitchButton recommendSwitch;
    private EaseSwitchButton discountSwitch;
    private EaseSwitchButton extraSwitch;
    private EditText stockWarningEdit;//库存预警
    /**
     * These are set only by the three unit spinner listeners. They feed the conversion text, the
     * spec texts and the submitted form.
     */
    private String saleUnit, purchaseUnit, minPackUnit;
    /**
     * Set by the category spinner listener from categoryKeys, and sent as the category on submit.
     */
    private String categoryId;
    private ApiClient presenter;
    private List<BitmapBean> picList;
    private PicAdapter picAdapter;
    private RecyclerView picRecyclerView;
    private ImageView addPicIcon;
    /**
     * Request codes for the gallery and camera results, checked in onActivityResult.
     */
    private static final int REQUEST_PICK = 5;
    private static final int REQUEST_CAMERA = 6;
    /**
     * Static and also saved in the instance state, so the camera result can rebuild the photo path
     * after the activity is recreated while the camera app is open.
     */
    private static String imageFileName = "";
    //提交用的图片json数组
    private JSONArray picJsonArray = new JSONArray();
    /**
     * Holds the cropped picture between onActivityResult and the type 2 upload reply, which fills
     * in its ids and paths.
     */
    private BitmapBean picBean;
    private int editPicIndex;
    /**
     * The three conversion counts exactly as entered. They come either from the stored conversion
     * JSON or from the last dialog submit, and conversionJson sends them back.
     */
    private String conversionPurchaseUnit;
    private String conversionSaleUnit;
    private String conversionMinPackUnit;
    private static final int REQUEST_DETAIL = 99;//获取图文描述请求码
    private String tempDescription;
    private String descText;
    private String imageDetailText;
    private List<PosterBean> posterList;
    /**
     * Filled by the type 5 reply and shared as the item list of all three unit spinners.
     */
    private List<String> unitList = new ArrayList<String>();
    private SetGoodTypeDialog conversionDialog;
    private String storeId;
    private GoodsDetailsNewBean goodsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file name saved by onSaveInstanceState.
        if (savedInstanceState != null)
            imageFileName = savedInstanceState.getString("imageFileName", imageFileName);
        ExitApplication.getInstance().addActivity(GoodEditActivity.this);
        setContentView(R.layout.activity_add_goods_xgp);
        if (getIntent() != null) {
            // The bean and store id are read only when a "bean" extra is present.
            if (getIntent().getSerializableExtra("bean") != null) {
                goodsBean = (GoodsDetailsNewBean) getIntent().getSerializableExtra("bean");
                storeId = getIntent().getStringExtra("item_store_id");
                Log.v("zyl", "goodsDetailsNewBean：" + goodsBean.getGoods_name());
            }
        }
        // bindViews must run first, because setupData and refreshUi write into the views it looks
        // up.
        bindViews();
        setupData();
    }

    private void setupData() {
        titleText.setText("编辑商品");
        // Creates picList and its adapter, which loadPicDetails fills next.
        setupPicList();
        presenter = new ApiClient(this);
        // Asks for categories as type 1 and units as type 5. Both replies are handled
        // asynchronously in onExecuteSuccess.
        presenter.setCategoryRequest(1);
        presenter.setUnitRequest(5);
        loadPicDetails();//加载图片
    }

    /**
     * 解析出图片，并且显示出来
     */
    private void loadPicDetails() {
        try {
            // The URL array and the path array are read as parallel lists: entry i of one pairs
            // with entry i of the other. URL entries equal to "{}" are skipped together with their
            // path. A picture parse failure is logged and the form fields are still filled.
            try {
                // The URL array supplies doc_path for display, and the path array supplies path,
                // which picsJson later submits.
                JSONArray picUrlsJSONArray = new JSONArray(goodsBean.getPic_detail_info_url());
                JSONArray picPathsJSONArray = new JSONArray(goodsBean.getPic_detail_info());
                BitmapBean bean;
                picList.clear();
                for (int i = 0; i < picUrlsJSONArray.length(); i++) {
                    bean = new BitmapBean();
                    // An entry is skipped when it is an empty object. For example, URLs [{},
                    // {"path":"a"}] with paths [{}, {"path":"b"}] yield one bean with doc_path "a"
                    // and path "b".
                    if (!picUrlsJSONArray.getJSONObject(i).toString().equals("{}")) {
                        bean.setDoc_path(picUrlsJSONArray.getJSONObject(i).getString("path"));
                        bean.setPath(picPathsJSONArray.getJSONObject(i).getString("path"));
                        picList.add(bean);
                    }
                }
                picAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the pictures parse.
            refreshUi(goodsBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored conversion JSON and shows the three counts with their unit names. For
     * example, {"purchase_unit":"1","sale_unit":"12","min_pack_unit":"24"} with units 箱, 盒, 个
     * shows "1箱=12盒=24个". The counts are also kept in the conversion fields, so a submit without
     * opening the dialog resends them.
     */
    private void showConversionText(String conversionRelationStr,
                                    String purchaseUnitStr, String saleUnitStr, String minPackUnitStr) {
        try {
            JSONObject conversionJson = new JSONObject(conversionRelationStr);
            String purchase_unit = conversionJson.getString("purchase_unit");
            String sale_unit = conversionJson.getString("sale_unit");
            String min_pack_unit = conversionJson.getString("min_pack_unit");
            conversionPurchaseUnit = purchase_unit;
            conversionSaleUnit = sale_unit;
            conversionMinPackUnit = min_pack_unit;
            conversionText.setText("" + purchase_unit + purchaseUnitStr +
                    "=" + sale_unit + saleUnitStr +
                    "=" + min_pack_unit + minPackUnitStr);
        } catch (Exception e) {
            // A parse failure leaves the conversion text empty, and submitGoods then stops with
            // its "请设置换算关系" toast until the dialog is used.
            conversionText.setText("");
            e.printStackTrace();
        }
    }

    /**
     * Copies the bean's stored values into the form widgets. Each flag is treated as on only when
     * it equals "Y".
     */
    public void refreshUi(GoodsDetailsNewBean goodsDetailsNewBean) {
        // 刷新可编辑到Ui
        expiredWarningEdit.setText(goodsDetailsNewBean.getExpired_warning());
        grossProfitEdit.setText(goodsDetailsNewBean.getGross_profit());
        // The spec edits start out holding the bare unit names. The conversion dialog later
        // replaces them with texts such as "箱(12盒)".
        purchasePriceSpecEdit.setText(goodsDetailsNewBean.getPurchase_unit());
        priceSpecEdit.setText(goodsDetailsNewBean.getSale_unit());
        locationEdit.setText(goodsDetailsNewBean.getWarehouse());
        showConversionText(goodsDetailsNewBean.getConversion_relation()
                , goodsDetailsNewBean.getPurchase_unit()
                , goodsDetailsNewBean.getSale_unit()
                , goodsDetailsNewBean.getMin_pack_unit());
        mnemonicCodeEdit.setText(goodsDetailsNewBean.getQuick_code());
        ownCodeEdit.setText(goodsDetailsNewBean.getGoods_code());
        barcodeEdit.setText(goodsDetailsNewBean.getBarcode());
        nameEdit.setText(goodsDetailsNewBean.getGoods_name());
        String stockWarningValue = goodsDetailsNewBean.getStock_warning();
        // The stock warning is stored as a fraction and shown as a whole percentage, which is the
        // inverse of submitGoods. For example, "0.15" becomes 15 after multiplying by 100 and
        // rounding.
        stockWarningEdit.setText(TextUtils.isEmpty(stockWarningValue) ? ""
                : String.valueOf(Math.round(Float.parseFloat(stockWarningValue) * 100)));
        priceEdit.setText(goodsDetailsNewBean.getMarket_price());
        costText.setText(goodsDetailsNewBean.getCost_price());
        vendorEdit.setText(goodsDetailsNewBean.getManufacturer());
        shelfLifeEdit.setText(goodsDetailsNewBean.getDurability_period());
        rebateEdit.setText(goodsDetailsNewBean.getRebate());

        Log.v("zyl", "goodsDetailsNewBean.getCategory():" + goodsDetailsNewBean.getCategory());
        Log.v("zyl", "keyData.indexOf(goodsDetailsNewBean.getCategory()):"
                + categoryKeys.indexOf(goodsDetailsNewBean.getCategory()));
        // Selects the spinner item whose key matches the bean's category id. The type 1 reply
        // repeats this selection once the category list has been loaded.
        categorySpinner.setSelection(categoryKeys.indexOf(goodsDetailsNewBean.getCategory()));

        if (goodsDetailsNewBean.getIs_weighed().equals("Y")) {
            weightCheckBox.setChecked(true);
        } else {
            weightCheckBox.setChecked(false);
        }
        if (goodsDetailsNewBean.getIs_recommend().equals("Y")) {
            recommendSwitch.openSwitch();
        } else {
            recommendSwitch.closeSwitch();
        }
        if (goodsDetailsNewBean.getIs_show().equals("Y")) {
            cashierSwitch.openSwitch();
        } else {
            cashierSwitch.closeSwitch();
        }
        if (goodsDetailsNewBean.getIs_sell().equals("Y")) {
            localLifeSwitch.openSwitch();
        } else {
            localLifeSwitch.closeSwitch();
        }
        if (goodsDetailsNewBean.getIs_activity().equals("Y")) {
            discountSwitch.openSwitch();
        } else {
            Log.v("zyl", "没有选择折扣");
            discountSwitch.closeSwitch();
        }

    }

    /**
     * Builds the sale unit spinner over unitList and preselects the bean's sale unit. saleUnit
     * changes only when the spinner reports a selection.
     */
    private void setupSaleUnitSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, unitList);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        saleUnitSpinner.setAdapter(adapter);
        saleUnitSpinner.setSelection(unitList.indexOf(goodsBean.getSale_unit()));
        saleUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                saleUnit = unitList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Same as the sale unit spinner, but for the purchase unit, preselected from the bean and
     * tracked in purchaseUnit.
     */
    private void setupPurchaseUnitSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, unitList);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        purchaseUnitSpinner.setAdapter(adapter);
        purchaseUnitSpinner.setSelection(unitList.indexOf(goodsBean.getPurchase_unit()));
        purchaseUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                purchaseUnit = unitList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Same again for the minimum pack unit, tracked in minPackUnit.
     */
    private void setupMinPackUnitSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, unitList);
        adapter.setDropDownViewResource(R.layout.item_spinner);
        minPackUnitSpinner.setAdapter(adapter);
        minPackUnitSpinner.setSelection(unitList.indexOf(goodsBean.getMin_pack_unit()));
        minPackUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                minPackUnit = unitList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    private void setupPicList() {
        picList = new ArrayList<>();
        picRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        picAdapter = new PicAdapter(this, picList);
        picRecyclerView.setAdapter(picAdapter);
        // A tap on a picture records its position and switches to EDIT_MODE before opening the
        // picker. The actual replacement happens later, in the type 2 upload reply.
        picAdapter.setOnItemClickListener(new PicAdapter.OnPicClickListener() {
            @Override
            public void onItemClick(int position) {
                // 重新选择并替换所点的图片
                editPicIndex = position;
                picMode = EDIT_MODE;
                getPic();
            }
        });
    }


    /**
     * Looks up every view and wires the listeners. Each EaseSwitchButton starts closed and toggles
     * itself on tap, and refreshUi later sets it from the bean.
     */
    private void bindViews() {
        picRecyclerView = (RecyclerView) findViewById(R.id.rv_show_goods_pic);
        addPicIcon = (ImageView) findViewById(R.id.iv_add_pic);
        mnemonicCodeEdit = (EditText) findViewById(R.id.et_mnemonic_code);
        saleUnitSpinner = (Spinner) findViewById(R.id.spinner_select_sale_unit);
        purchaseUnitText = (TextView) findViewById(R.id.tv_purchase_unit);
        purchaseUnitSpinner = (Spinner) findViewById(R.id.spinner_select_purchase_unit);
        minPackUnitText = (TextView) findViewById(R.id.tv_min_package_unit);
        minPackUnitSpinner = (Spinner) findViewById(R.id.spinner_select_min_package_unit);
        conversionLayout = (RelativeLayout) findViewById(R.id.ll_conversion);
        conversionText = (TextView) findViewById(R.id.tv_conversion);
        expirationDateUnitText = (TextView) findViewById(R.id.tv_expiration_date_unit);
        expirationDateUnitSpinner = (Spinner) findViewById(R.id.spinner_select_expiration_date_unit);
        locationEdit = (EditText) findViewById(R.id.et_location);
        purchasePriceSpecEdit = (EditText) findViewById(R.id.et_purchase_price_specifications);
        priceSpecEdit = (EditText) findViewById(R.id.et_price_specifications);
        discountEdit = (EditText) findViewById(R.id.et_discount);
        grossProfitEdit = (EditText) findViewById(R.id.et_gross_profit);
        dateUnitText = (TextView) findViewById(R.id.tv_date_unit);
        dateUnitSpinner = (Spinner) findViewById(R.id.spinner_select_date_unit);
        recommendSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_ad_recommend);
        cancelText = (TextView) findViewById(R.id.tv_cancel);

        addPicIcon.setOnClickListener(this);
        conversionLayout.setOnClickListener(this);

        recommendSwitch.closeSwitch();
        recommendSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recommendSwitch.isSwitchOpen()) {
                    recommendSwitch.closeSwitch();
                } else {
                    recommendSwitch.openSwitch();
                }
            }
        });

        cancelText.setOnClickListener(this);
        submitText = (TextView) findViewById(R.id.tv_submit);
        backIcon = (ImageView) findViewById(R.id.public_ll_return);
        titleText = (TextView) findViewById(R.id.tvTitle);
        nameEdit = (EditText) findViewById(R.id.et_name);
        barcodeEdit = (EditText) findViewById(R.id.et_barcode);
        categorySpinner = (Spinner) findViewById(R.id.spinner);
        priceEdit = (EditText) findViewById(R.id.et_price);
        costText = (TextView) findViewById(R.id.tv_cost);
        rebateEdit = (EditText) findViewById(R.id.et_return_money);
        shelfLifeEdit = (EditText) findViewById(R.id.et_shelf_life);
        cashierSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_cashier);
        cashierSwitch.closeSwitch();
        cashierSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cashierSwitch.isSwitchOpen()) {
                    cashierSwitch.closeSwitch();
                } else {
                    cashierSwitch.openSwitch();
                }
            }
        });

        localLifeSwitch = (EaseSwitchButton) findViewById(R.id.sw_to_local_life);
        localLifeSwitch.closeSwitch();
        localLifeSwitch.setOnClickListener(new View.OnClickListener() {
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
        backIcon.setOnClickListener(this);
        // Keeps categoryId in step with the chosen spinner position through the parallel
        // categoryKeys list.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                categoryId = categoryKeys.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        weightCheckBox = (CheckBox) findViewById(R.id.cb_weight);
        stockWarningEdit = (EditText) findViewById(R.id.et_stock_call);
        stockWarningEdit.setOnClickListener(this);
        vendorEdit = (EditText) findViewById(R.id.et_vender);
        vendorEdit.setOnClickListener(this);
        expiredWarningEdit = (EditText) findViewById(R.id.et_time_call);


        discountSwitch = (EaseSwitchButton) findViewById(R.id.sw_discount);
        discountSwitch.closeSwitch();
        discountSwitch.setOnClickListener(new View.OnClickListener() {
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
        // Cancel and back both close the screen without saving anything.
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_submit:
                submitGoods();
                break;
            case R.id.iv_add_pic:
                // The add icon resets the mode so that the next uploaded picture is appended
                // rather than replacing one.
                picMode = ADD_MODE;
                getPic();
                break;
            case R.id.ll_conversion:
                showConversionDialog();
                break;
            case R.id.public_ll_return:
                //退出页面
                finish();
                break;
        }
    }

    private void showConversionDialog() {
        // The dialog returns three counts: value1 for purchase units, value2 for sale units and
        // value3 for minimum pack units. They are stored as entered after the integer checks.
        conversionDialog = new SetGoodTypeDialog(this, new SetGoodTypeDialog.SubmitListener() {
            @Override
            public void onSubmit(String value1, String value2, String value3) {
                int saleCount;
                int minPackCount;
                try {
                    saleCount = Integer.parseInt(value2);
                    minPackCount = Integer.parseInt(value3);
                } catch (NumberFormatException e) {
                    showToast("换算数量需为整数");
                    return;
                }
                if (saleCount == 0) {
                    showToast("销售单位数量不能为0");
                    return;
                }
                setConversionText(value1, value2, value3);
                conversionPurchaseUnit = value1;
                conversionSaleUnit = value2;
                conversionMinPackUnit = value3;
                // Builds the purchase spec from the current purchase unit, the sale count and the
                // sale unit. For example, 箱 with 12 and 盒 gives "箱(12盒)".
                purchasePriceSpecEdit.setText("" + purchaseUnit + "(" + value2 + saleUnit + ")");
                // Retail spec is the whole number of min-pack units per sale unit, and integer
                // division drops any remainder. With values 1, 12, 24 and units 箱, 盒, 个 this gives
                // "盒(2个)", since 24 / 12 = 2; 30 / 12 also gives 2. A value2 of 0 or non-integer
                // input is rejected with a toast at the start of this callback.
                priceSpecEdit.setText("" + saleUnit + "(" + minPackCount / saleCount
                        + minPackUnit + ")");
            }
        });
        conversionDialog.show();
        // Prefills the dialog with the currently selected unit names.
        conversionDialog.setValues(purchaseUnit, saleUnit, minPackUnit, saleUnit);
    }

    /**
     * Uses the current spinner units, not the stored bean units. With 1, 12, 24 and 箱, 盒, 个 this
     * shows "1箱=12盒=24个". Submit only checks that this text is non-empty.
     */
    private void setConversionText(String value1, String value2, String value3) {
        conversionText.setText("" + value1 + purchaseUnit + "=" + value2 + saleUnit + "=" + value3 + minPackUnit);
    }


    public void getPic() {
        // A new source dialog is built only when none is currently showing, so repeated taps do
        // not stack dialogs.
        if (pickDialog == null || !pickDialog.isShowing()) {
            pickDialog = new AlertDialog.Builder(this).setTitle("请选择图片来源")
                    .setItems(new String[]{"相册", "相机"},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        //选择相册
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, REQUEST_PICK);
                                    } else if (which == 1) {
                                        //拍照
                                        try {
                                            // The camera path runs only when external storage is
                                            // mounted. Otherwise choosing the camera does nothing.
                                            if (Environment.getExternalStorageState().equals(
                                                    Environment.MEDIA_MOUNTED)) {
                                                imageFileName = "";
                                                // Names the photo after the current time in
                                                // milliseconds plus ".png". REQUEST_CAMERA handling
                                                // rebuilds the same path from this static name.
                                                imageFileName = (new Date()).getTime() + ".png";
                                                File f = AppConstants.SCREENSHOT_DIR;
                                                if (!f.exists()) {
                                                    f.mkdirs();
                                                }
                                                Intent intent = new Intent(
                                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                                Uri photoUri = Uri.fromFile(new File(f, imageFileName));
                                                intent.putExtra("orientation", 0);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                                startActivityForResult(intent, REQUEST_CAMERA);
                                            }
                                        } catch (ActivityNotFoundException e) {

                                        }
                                    }
                                }
                            }
                    ).show();
        }
    }

    /**
     * Reads every field and validates them in this order: barcode, name, conversion, price, stock
     * warning, rebate, discount, pictures. The first failure shows a toast and returns, so nothing
     * is sent unless every check passes.
     */
    private void submitGoods() {
        Log.v("zyl", "submit");
        // The picture JSON is built before validation, from whatever picList holds at that moment.
        String picsJsonStr = picsJson();
        Log.v("zyl", "提交的图片：" + picsJsonStr);
        String goodsCode = ownCodeEdit.getText().toString().trim();
        String barcode = barcodeEdit.getText().toString().trim();
        String quickCode = mnemonicCodeEdit.getText().toString().trim();
        String goodsName = nameEdit.getText().toString().trim();
        String manufacturer = vendorEdit.getText().toString().trim();
        String conversionRelation = conversionText.getText().toString().trim();
        String isWeighed = weightCheckBox.isChecked() ? "Y" : "N";
        String durabilityPeriod = shelfLifeEdit.getText().toString().trim();
        String warehouse = locationEdit.getText().toString().trim();
        String marketPrice = priceEdit.getText().toString().trim();
        String rebate = rebateEdit.getText().toString().trim();
        String discount = discountEdit.getText().toString().trim();
        String expiredWarning = expiredWarningEdit.getText().toString().trim();
        String stockWarning = stockWarningEdit.getText().toString().trim();
        String isRecommend = recommendSwitch.isSwitchOpen() ? "Y" : "N";
        String isShow = cashierSwitch.isSwitchOpen() ? "Y" : "N";
        String isSell = localLifeSwitch.isSwitchOpen() ? "Y" : "N";
        String isActivity = discountSwitch.isSwitchOpen() ? "Y" : "N";
        if (TextUtils.isEmpty(quickCode)) {
            try {
                //获取4位助记码
                quickCode = goodsCode.substring(goodsCode.length() - 4);
            } catch (Exception e) {
            }
        }

        if (TextUtils.isEmpty(barcode)) {
            ToastUtils.showToast(this, "请输入条形码");
            barcodeEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(goodsName)) {
            ToastUtils.showToast(this, "请输入商品名称");
            nameEdit.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(conversionRelation)) {
            ToastUtils.showToast(this, "请设置换算关系");
            return;
        }
        // The conversion JSON is built from the stored counts, not from the displayed text.
        String conversionJsonStr = conversionJson();
        if (TextUtils.isEmpty(marketPrice)) {
            ToastUtils.showToast(this, "请输入售价");
            priceEdit.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(expiredWarning)) {
            // An empty expiry warning defaults to "7".
            expiredWarning = "7";
        }
        if (TextUtils.isEmpty(stockWarning)) {
            stockWarning = "0.00";
        } else {
            // Integer.parseInt accepts only whole numbers, so input such as "1.5" is rejected
            // with a toast. Values of 100 or less pass, negatives included, and are
            // stored as a fraction: "15" becomes "0.15".
            int stockWarningInt;
            try {
                stockWarningInt = Integer.parseInt(stockWarning);
            } catch (NumberFormatException e) {
                showToast("库存预警需为整数");
                stockWarningEdit.requestFocus();
                return;
            }
            if (stockWarningInt > 100) {
                showToast("库存预警需小于或等于100");
                stockWarningEdit.requestFocus();
                return;
            }
            // The boundary value 100 is sent as "1.0".
            stockWarning = String.valueOf(stockWarningInt / 100f);
        }
        if (TextUtils.isEmpty(rebate)) {
            rebate = "0.00";
        } else {
            // The rebate is sent only when NumberUtils.isGreaterOrEqual(marketPrice, rebate)
            // reports true. Otherwise a toast is shown and nothing is submitted.
            if (!NumberUtils.isGreaterOrEqual(marketPrice, rebate)) {// 返现价格大于售价
                Toast.makeText(getApplicationContext(), "返现价格不能大于售价", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (TextUtils.isEmpty(discount)) {
            discount = "0.00";
        } else {
            // Same rule as the stock warning: a whole number no greater than 100, stored divided
            // by 100, so "85" is sent as "0.85". Non-integer text is rejected with a toast.
            int discountInt;
            try {
                discountInt = Integer.parseInt(discount);
            } catch (NumberFormatException e) {
                showToast("折扣需为整数");
                discountEdit.requestFocus();
                return;
            }
            if (discountInt > 100) {
                showToast("折扣需小于或等于100");
                discountEdit.requestFocus();
                return;
            }
            discount = String.valueOf(discountInt / 100f);
        }
        // At least one picture is required.
        if (picList.size() == 0) {
            ToastUtils.showToast(this, "请上传图片");
            return;
        }

        Log.v("zyl", "mUploadBitmapBeans.size():" + picList.size());
        Log.v("zyl", "mUploadBitmapBeans.size() picPathJsonStr:" + picsJsonStr);
        //保存的方法
        presenter.editStoresGoods(3, storeId, goodsCode
                , barcode, quickCode, goodsName, categoryId, manufacturer
                , saleUnit, purchaseUnit, minPackUnit, conversionJsonStr
                , isWeighed, durabilityPeriod, warehouse, marketPrice, rebate
                , discount, expiredWarning, stockWarning, isRecommend
                , isShow, isSell, isActivity, picsJsonStr);
    }

    /**
     * Rebuilds the array on every call from each bean's path, never its doc_path, so the result
     * matches picList exactly, for example [{"path":"p1"},{"path":"p2"}].
     */
    private String picsJson() {
        picJsonArray = new JSONArray();
        for (BitmapBean bean : picList) {
            JSONObject picObject = new JSONObject();
            try {
                picObject.put("path", bean.getPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            picJsonArray.put(picObject);
        }
        return picJsonArray.toString();
    }

    /**
     * Built from the stored conversion that filled the form, or from the last conversion dialog
     * submit.
     */
    private String conversionJson() {
        // Keys match the ones showConversionText reads, so a stored conversion round-trips
        // unchanged when the dialog is not used.
        JSONObject conversionJson = new JSONObject();
        try {
            conversionJson.put("purchase_unit", conversionPurchaseUnit);
            conversionJson.put("sale_unit", conversionSaleUnit);
            conversionJson.put("min_pack_unit", conversionMinPackUnit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return conversionJson.toString();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the pending camera file name.
        outState.putString("imageFileName", imageFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            Uri uri;
            if (intent != null) {
                uri = intent.getData();
                if (uri != null) {
                    UCropStarter.start(uri, this, 5, 5);
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            File f = AppConstants.SCREENSHOT_DIR;
            // Rebuilds the camera output path from imageFileName, so it relies on the name set in
            // getPic or the one restored in onCreate.
            Uri uri = Uri.fromFile(new File(f, imageFileName));
            if (uri != null) {
                // The camera file is compressed in place before it is handed to the cropper.
                BitmapUtils.compressImageFile(uri);
                UCropStarter.start(uri, this, 5, 5);
            }
        }
        // This chain is separate from the pick and camera chain above. Its error branch tests only
        // the result code, whatever the request code.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (intent != null) {
                Uri uri = UCrop.getOutput(intent);
                String pStr = uri.getPath();
                picBean = BitmapUtils.loadCompressedBitmapBean(pStr, this);
                // Uploads only when the loaded bean carries data. picBean stays set until the
                // reply arrives.
                if (picBean.getIsBm() != null) {
                    presenter.uploadImage(2, picBean.getIsBm());
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            // Stores the description texts returned from the detail screen.
            descText = intent.getStringExtra("desc1");
            imageDetailText = intent.getStringExtra("image_detail");
            Log.v("zyl", "页面回来了 desc1：" + descText);
            Log.v("zyl", "页面回来了 image_detail：" + imageDetailText);
        }
    }


    @Override
    public void onAfinalFail() {
    }

    @Override
    public void onExecuteSuccess(int requestType, String result, String message) {
        if (requestType == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Iterator<String> it = jsonObject.keys();
                // Each JSON key is a category id and its value the label shown. For example,
                // {"12":"饮料"} adds key "12" and label "饮料" at the same position in both lists.
                while (it.hasNext()) {
                    Map<String, String> map = new HashMap<>();
                    String key = it.next();
                    String value = jsonObject.getString(key);
                    map.put(key, value);
                    categoryKeys.add(key);
                    categoryValues.add(value);
                    categoryMaps.add(map);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, categoryValues);
                adapter.setDropDownViewResource(R.layout.item_spinner);
                categorySpinner.setAdapter(adapter);

                // Reselects the bean's category now that the keys exist.
                categorySpinner.setSelection(categoryKeys.indexOf(goodsBean.getCategory()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 2) {
            //上传成功处理
            //接收到了json字符串
            try {
                JSONObject jsonObject = new JSONObject(result);
                String docId = jsonObject.getString("doc_id");
                String docPath = jsonObject.getString("doc_path");
                String path = jsonObject.getString("path");
                Log.v("zyl", "path:" + path);
                Log.v("zyl", "doc_path:" + docPath);
                // Fills the bean created in onActivityResult with the server's ids and paths. The
                // path is what picsJson later submits.
                picBean.setDocId(docId);
                picBean.setDoc_path(docPath);
                picBean.setPath(path);
                // The mode and index were set when the picker opened. If several uploads are in
                // flight, all of them share the last picBean.
                if (picMode == ADD_MODE) {
                    picList.add(picBean);
                } else {
                    picList.set(editPicIndex, picBean);
                }
                picAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestType == 3) {
            showToast("提交成功");
            setResult(RESULT_OK);
            finish();
        } else if (requestType == 4) {
            // Type 4 triggers a fresh category request, whose reply is handled as type 1.
            presenter.setCategoryRequest(1);
        } else if (requestType == 5) {
            try {
                // Clears the list before refilling it from each entry's "content". The spinners
                // are built only when at least one unit arrives.
                unitList.clear();
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    unitList.add(jsonObject.getString("content"));
                }
                if (unitList.size() != 0) {
                    setupSaleUnitSpinner();
                    setupPurchaseUnitSpinner();
                    setupMinPackUnitSpinner();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType == 6) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String goodsCode = jsonObject.getString("goods_code");
                ownCodeEdit.setText(goodsCode);
                // Fills the goods code and uses its last four characters as the mnemonic. A code
                // shorter than four characters throws, and the exception is only logged.
                mnemonicCodeEdit.setText(goodsCode.substring(goodsCode.length() - 4));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int requestType, String message) {
        showToast(message);
    }
}
