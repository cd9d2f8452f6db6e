/*
 * Edits one store goods item whose GoodsBean arrives as an intent extra. initViews fills the form
 * from that bean and starts an asynchronous category load, which onExecuteSuccess turns into the
 * spinner's entries. Image taps go gallery or camera, then crop, then a decoded bitmap. On save,
 * doCommit checks the form with validateInput; when a new bitmap exists, UploadImageThread uploads
 * it first and sends back the new document id. validateInput then builds and signs the edit
 * request. Worker threads and HTTP callbacks post their outcome to MainHandler as message codes (0
 * success, 1 error text, MSG_UPLOAD_DONE, MSG_PREVIEW_LOADED), and that handler updates the UI.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.bean.GoodsBean;
import com.store.app.cropimg.CropImageActivity;
import com.store.app.location.MultipartEntity;
import com.store.app.http.HttpRequestUtil;
import com.store.app.utils.LogoutUtils;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.http.AsyncHttpUtils;
import com.store.app.utils.http.ServerUrls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener ,RequestCallback{
    /**
     * onExecuteSuccess uses this flag to treat the result as the category JSON object that maps
     * category ids to names.
     */
    private static final int CATEGORY_LOAD_FLAG = 2;
    private static final int REQUEST_CAPTURE = 0;
    private static final int REQUEST_PICK = 1;
    /**
     * Message code that carries an uploaded image's doc id to MainHandler. It must stay distinct
     * from the literal codes 0 (success) and 1 (error text) used elsewhere.
     */
    private static final int MSG_UPLOAD_DONE = 3;
    /**
     * The codes from here to REQUEST_CROP are the ones onActivityResult handles: gallery and
     * camera results both go on to cropping, and the crop result becomes the bitmap.
     */
    private static final int REQUEST_GALLERY = 0x5;
    private static final int REQUEST_CAMERA = 0x6;
    private static final int REQUEST_CROP = 0x8;
    /**
     * getPic sets this before launching the camera, and the REQUEST_CAMERA branch of
     * onActivityResult reads it to rebuild the photo's path. Because it is static, its value is
     * shared by every instance of this activity.
     */
    private static String photoFileName = "";
    /**
     * Only openCamera reads this directory.
     */
    private static final File CAMERA_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * Passed to setCategoryRequest to choose which category list is loaded.
     */
    private static final int CATEGORY_TYPE = 2;

    private EditText rebateEdit;
    private Switch showSwitch;
    private Switch sellSwitch;
    private Switch exchangeSwitch;

    /**
     * Path of the picked or captured image file that is handed to CropImageActivity.
     */
    private String imagePath = "";
    /**
     * Cropped image chosen in this session, or null if none. Both doCommit and isAddShopCheck read
     * null as "no new image", and a non-null value makes save upload it before submitting.
     */
    Bitmap bitmap = null;
    /**
     * Doc id of the item's existing image, taken from the bean. When it is non-empty, save can
     * submit without uploading a new picture.
     */
    private String imageInfo = "";

    private TextView nameView;
    private ImageView picView;
    private TextView barcodeView;
    private EditText specEdit;
    private Spinner categorySpinner;
    /**
     * Set only by the spinner's selection listener and sent as category_id. It stays null until
     * the spinner reports a selection.
     */
    private String categoryId;
    /**
     * This list and the two below it are filled in step, in the order onExecuteSuccess reads the
     * category keys. Index i in categoryIds therefore belongs to spinner position i.
     */
    private List<Map<String, String>> categoryMaps = new ArrayList<>();
    private List<String> categoryIds = new ArrayList<>();
    private List<String> categoryNames = new ArrayList<>();
    private EditText costEdit;
    private EditText priceEdit;
    private EditText storeEdit;
    private TextView expirationDateView;
    private EditText expirationEdit;
    /**
     * Message code whose obj is an image URL for MainHandler to show in picView.
     */
    private static final int MSG_PREVIEW_LOADED = 0x7;
    private GoodsBean bean;
    private ApiClient categoryLoader;
    /**
     * Created in onCreate, so it delivers messages on the main thread. Background work reaches the
     * views only through it.
     */
    private Handler handler;
	private TextView spTextView;
	/**
	 * Consulted when the edit request fails, to detect token errors.
	 */
	private LogoutUtils errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bean must be read before initViews, which dereferences it everywhere. categoryLoader
        // must exist before initViews calls setCategoryRequest, and setListeners needs the views
        // initViews looked up. The caller must put the bean under the class's simple name, or the
        // Log call on the next lines throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        ExitApplication.getInstance().addActivity(this);
        handler = new MainHandler(this);
        bean = (GoodsBean) getIntent().getSerializableExtra(GoodsBean.class.getSimpleName());
        Log.v("dev", "bean:"+bean.toString());
        Log.v("dev", "商品url:"+bean.getGoodsUrl());
        categoryLoader = new ApiClient(this);
        errorHandler = new LogoutUtils(this);
        initViews();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Takes a View, as layout-declared click handlers do. The view must be a TextView or the cast
     * throws. It hands the view to the inherited showInputDialog.
     */
    public void doInput(View view)
    {
    	showInputDialog((TextView)view);
    }
    
    /**
     * Each field is filled only when the bean's value is neither empty nor the text "null".
     * Concatenating a null object with "" gives "null", so a missing cost, price, stock or date is
     * left blank rather than shown as "null".
     */
    private void initViews() {
        nameView = (TextView) findViewById(R.id.et_name);
        picView = (ImageView) findViewById(R.id.img_pic);
        rebateEdit = (EditText) findViewById(R.id.et_fanli);
        if(!TextUtils.isEmpty(bean.getRebate()))
        {
        	rebateEdit.setText(""+bean.getRebate());
        }
        imageInfo = bean.getImage_info();
        String item_name = bean.getItem_name();
        // A name or barcode that is already known is shown read-only, so only the other fields can
        // be edited.
        if (!TextUtils.isEmpty(item_name)&&!item_name.equals("null")) {
            nameView.setText(item_name);
            nameView.setEnabled(false);
        }
        barcodeView = (TextView) findViewById(R.id.et_barcode);
        String barcode = bean.getBarcode();
        if (!TextUtils.isEmpty(barcode)&&!barcode.equals("null")) {
            barcodeView.setText(barcode);
            barcodeView.setEnabled(false);
        }
        specEdit = (EditText) findViewById(R.id.et_spec);
        String specification = bean.getSpecification();
        if (!TextUtils.isEmpty(specification)&&!specification.equals("null")) {
            specEdit.setText(specification);
        }
        categorySpinner = (Spinner) findViewById(R.id.spinner);
        // Starts the category load. Its data is handled in onExecuteSuccess under
        // CATEGORY_LOAD_FLAG, which fills the spinner and preselects the bean's category.
        categoryLoader.setCategoryRequest(CATEGORY_TYPE);
        costEdit = (EditText) findViewById(R.id.et_cost);
        String cost_price = bean.getCost_price()+"";
        if (!TextUtils.isEmpty(cost_price)&&!cost_price.equals("null")) {
            costEdit.setText(cost_price);
        }
        Log.v("dev", "etCost:"+costEdit.getText());
        // A stored cost of "0.00" is shown empty so the optional field reads as unset. On submit,
        // an empty cost is sent back as "0.00".
        if(costEdit.getText().toString().trim().equals("0.00"))
        {
        	costEdit.setText("");
        }
        Log.v("dev", "etCost2:"+costEdit.getText());
        priceEdit = (EditText) findViewById(R.id.et_price);
        String market_price = bean.getMarket_price()+"";
        if (!TextUtils.isEmpty(market_price)&&!market_price.equals("null")) {
            priceEdit.setText(market_price);
        }
        storeEdit = (EditText) findViewById(R.id.et_store);
        String sale_qty = bean.getSale_qty()+"";
        if (!TextUtils.isEmpty(sale_qty)&&!sale_qty.equals("null")) {
            storeEdit.setText(sale_qty);
        }
        expirationDateView = (TextView) findViewById(R.id.et_expiration_date);
        String production_date = bean.getProduction_date()+"";
        Log.v("dev", "生成日期为:"+production_date);
        Log.v("dev", "生成日期为:"+production_date.split(" ")[0]);
        if (!TextUtils.isEmpty(production_date)&&!production_date.equals("null")) {
            // Only the text before the first space is shown, so a value like "DAY TIME" becomes
            // "DAY". A value with no space is shown whole.
            expirationDateView.setText(production_date.split(" ")[0]);
        }
        expirationEdit = (EditText) findViewById(R.id.et_expiration);
        String durability_period = bean.getDurability_period()+"";
        if (!TextUtils.isEmpty(durability_period)&&!durability_period.equals("null")) {
            expirationEdit.setText(durability_period);
        }
       
        showSwitch = ((Switch) findViewById(R.id.sh));
        // Each switch is checked only for the exact flag "Y". Any other value, null included,
        // leaves it off.
        if("Y".equals(bean.getIs_show()))
        {
        	showSwitch.setChecked(true);
        }
        else
        {
        	showSwitch.setChecked(false);
        }
        sellSwitch = ((Switch) findViewById(R.id.sp));
        if("Y".equals(bean.getIs_sell()))
        {
        	sellSwitch.setChecked(true);
        }
        else
        {
        	sellSwitch.setChecked(false);
        }
        exchangeSwitch = ((Switch) findViewById(R.id.lq));
        if("Y".equals(bean.getIs_exchange()))
        {
        	exchangeSwitch.setChecked(true);
        }
        else
        {
        	exchangeSwitch.setChecked(false);
        }
        spTextView = ((TextView) findViewById(R.id.sp_tv));
        // Tapping this label turns selling off at once. Turning it on requires isAddShopCheck to
        // pass, and that check shows a toast naming the first missing requirement.
        spTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(sellSwitch.isChecked())
            	{
            		sellSwitch.setChecked(false);
            	}
            	else
            	{
            		if(isAddShopCheck())
            		{
            			sellSwitch.setChecked(true);
            		}
            	}
            }
        });
        // A barcode passed from GoodsCaptureActivity replaces the bean's barcode, even when that
        // field is disabled, and focus moves to the name.
        String codeType = getIntent().getStringExtra(GoodsCaptureActivity.class.getSimpleName());
        if (!TextUtils.isEmpty(codeType)&&!codeType.equals("null")) {
            barcodeView.setText("" + codeType);
            nameView.requestFocus();
        }
        Log.i("mylog",bean.getGoodsUrl());
        // Shows the item's current image by URL. A bitmap the user picks later replaces it in
        // onActivityResult.
        ImageLoader.getInstance().displayImage(bean.getGoodsUrl(), picView);
        rebateEdit.setEnabled(true);
        
    }

    private void setListeners() {
        findViewById(R.id.retreat).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        // Tapping the date field opens the picker. onClick dispatches it by id.
        expirationDateView.setOnClickListener(this);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i is valid in categoryIds because the adapter was built from
                // categoryNames, which is filled in the same order.
                categoryId = categoryIds.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPic();
            }
        });

    }

    private void showDatePicker() {
        // The picker always opens on today's date, not on the date already in the field.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        int cyear = c.get(Calendar.YEAR);
        int cmonth = c.get(Calendar.MONTH);
        int cday = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, cyear, cmonth, cday);
        dialog.show();
    }

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The formatted date goes into expirationDateView. validateInput reads it back and
            // sends it as production_date.
            expirationDateView.setText(CommonUtils.formatDate(c));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retreat:
                finish();
                break;
            case R.id.save:
                doCommit(v);
                break;
            case R.id.et_expiration_date:
                showDatePicker();
                break;
        }

    }

    public void doCommit(View view) {
    	Log.v("dev", "提交之前："+(bitmap == null));
        // There are three paths. With no new bitmap and no existing image, save stops. With only
        // an existing image, validateInput checks and submits in one step using that image id.
        // With a new bitmap, it validates in check-only mode, then uploads. The upload's
        // MSG_UPLOAD_DONE calls validateInput again in submit mode, so the checks run twice on
        // that path.
        if (bitmap == null && TextUtils.isEmpty(imageInfo)) {
            Toast.makeText(this, "请添加商品图片！", Toast.LENGTH_SHORT).show();
            return;
        }
    	if(bitmap == null && !TextUtils.isEmpty(imageInfo))
    	{
    		validateInput(imageInfo,false);
    		return;
    	}
        if (validateInput("",true)) {
            showProgressDialog("添加商品", "提交中……");
            new UploadImageThread().start();
            return;
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast and focus on the field.
     * When isvolidate is true it returns after the checks. Otherwise it also builds, signs and
     * enqueues the edit request, using image_id as image_info.
     */
    private boolean validateInput(String image_id ,boolean isvolidate) {
        if (TextUtils.isEmpty(nameView.getText().toString().trim())) {
            showToast(R.string.please_input_name);
            nameView.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(barcodeView.getText().toString().trim())) {
            showToast("请输入条码");
            barcodeView.requestFocus();
            return false;
        }

        String spec = specEdit.getText().toString().trim();
        if (TextUtils.isEmpty(spec)) {
            showToast("请输入规格");
            specEdit.requestFocus();
            return false;
        }
        String ql = storeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(ql)) {
            showToast("请输入库存");
            storeEdit.requestFocus();
            return false;
        }
        else
        {
        	// Text that does not parse as an int, such as "abc" or "1.5", leaves qlnum at 0. It is
        	// then rejected by the "must be greater than 0" check below.
        	int qlnum = 0;
        	try{
        		qlnum = Integer.parseInt(ql);
        	}catch(Exception e)
        	{
        		
        	}
        	if(qlnum <=0)
        	{
        		showToast("库存必须大于0");
                storeEdit.requestFocus();
                return false;
        	}
        	// Stock text of 9 or more characters is rejected, so the largest accepted value is
        	// 99999999 (8 digits).
        	if(ql.length()>=9)
        	{
        		showToast("您输入的库存数量超上限");
                storeEdit.requestFocus();
                return false;
        	}
        }
        String mp = priceEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mp)) {
            showToast("请输入售价");
            priceEdit.requestFocus();
            return false;
        }
        else
        {
        	// The toast this branch shows says the price must be greater than 0.
        	if(!NumberUtils.isGreater(mp,"0") )
        	{
        		showToast("售价需大于0");
                priceEdit.requestFocus();
                return false;
        	}
        	// The length limit counts the decimal point: "123456.78" (9 characters) passes, while
        	// "1234567.89" (10) is rejected.
        	if(mp.length()>=10)
        	{
        		showToast("您输入的售价超上限");
                priceEdit.requestFocus();
                return false;
        	}
        }
        
        String cost = costEdit.getText().toString().trim();
        // Cost is optional here and is checked only when entered. isAddShopCheck, by contrast,
        // requires it when selling is on.
        if (!TextUtils.isEmpty(cost)) {
         if(!NumberUtils.isGreater(cost,"0") )
         {
        	showToast("您输入的进货价需大于0");
         	costEdit.requestFocus();
         	return false;
         }
        }
        // This length is taken from the untrimmed text, so surrounding spaces count toward the
        // 9-character limit.
        int s = costEdit.getText().toString().length();
        if (s>=9) {
            showToast("您输入的进价超上限");
            costEdit.requestFocus();
            return false;
        }
        s = expirationEdit.getText().toString().length();
        if (s>=9) {
            showToast("您输入的保质期超上限");
            expirationEdit.requestFocus();
            return false;
        }
        // Selling online adds the stricter checks in isAddShopCheck: specification, stock, price,
        // cost and an image.
        if(sellSwitch.isChecked())
        {
        	if(!isAddShopCheck())
        	{
        		return false;
        	}
        }
        
        if(exchangeSwitch.isChecked())
        {
        	// Exchange needs an image: either the image_id passed in or a new bitmap. On
        	// doCommit's check-only call image_id is "", so only the bitmap counts there.
        	if(TextUtils.isEmpty(image_id)&&bitmap == null)
        	{
        		
        		Toast.makeText(getApplicationContext(), "商品如需支持礼券兑换,必须上传图片", Toast.LENGTH_SHORT).show();
        		return false;
        	}
        }
        String obtainRebate = rebateEdit.getText().toString().trim();
        if(TextUtils.isEmpty(obtainRebate))
        {
        	// An empty rebate counts as 0 for the comparison below and is also sent as "0".
        	obtainRebate = "0";
        }
        
        // The price must be at least the rebate. For example, price "10" with rebate "12" is
        // rejected, and price "10" with rebate "10" passes.
        if(!NumberUtils.isGreaterOrEqual(priceEdit.getText().toString().trim(), obtainRebate))
        {
        	Toast.makeText(getApplicationContext(), "返利价格不能大于售价", Toast.LENGTH_SHORT).show();
        	return false;
        }


        // Check-only callers stop here, before anything is sent.
        if(isvolidate)//如果是校验
        {
        	return true;
        }
        String price = priceEdit.getText().toString().trim();
        // The formatted price is sent as both market_price and vip_price.
        price = NumberUtils.formatDecimal(price);

        cost = costEdit.getText().toString().trim();

        // An empty cost is sent as "0.00", which initViews displays as an empty field again.
        cost = TextUtils.isEmpty(cost) ? "0.00" : cost;

        cost = NumberUtils.formatDecimal(cost);

        String Date = expirationDateView.getText().toString().trim();
        // An empty production date is replaced by a fixed default date string before sending.
        Date = TextUtils.isEmpty(Date) ? "1900-01-01" : Date;



        String expiration = expirationEdit.getText().toString().trim();
        // An empty shelf life is sent as "0".
        expiration = TextUtils.isEmpty(expiration)?"0":expiration;

        String fq = showSwitch.isChecked()?"Y":"N";

        String kt = sellSwitch.isChecked()?"Y":"N";

        String lq = exchangeSwitch.isChecked()?"Y":"N";

        // fb (the form that is sent) and formparams (used only for signing) receive the same three
        // fields in the same order. The signature is computed from formparams with the user's
        // security code after those three are added, and is appended only to fb.
        FormEncodingBuilder fb = new FormEncodingBuilder();
        List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
        JSONObject bodys = new JSONObject();
        try {
            bodys.put("item_store_id", bean.getItem_store_id());
            bodys.put("category_id", categoryId);
            bodys.put("desc1", "");
            Log.v("dev", "提交的图片信息："+image_id);
            bodys.put("image_info", image_id);
            bodys.put("cost_price", cost);
            bodys.put("market_price", price);
            bodys.put("vip_price", price);
            bodys.put("sale_qty", ql);
            bodys.put("durability_period", expiration);
            bodys.put("supplier", "");
            bodys.put("specification", spec);
            bodys.put("production_date", Date);
            bodys.put("is_show", fq);
            bodys.put("is_sell", kt);
            bodys.put("is_exchange", lq);
            bodys.put("rebate", obtainRebate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        formparams.add(new BasicNameValuePair("params", bodys.toString()));
        fb.add("params", bodys.toString());
        formparams.add(new BasicNameValuePair("service", "goods.itemStoreEdit"));
        fb.add("service", "goods.itemStoreEdit");
        formparams.add(new BasicNameValuePair("user_token", MainActivity.user_token));
        fb.add("user_token", MainActivity.user_token);
        String str = CommonUtils.sign(formparams, MainActivity.user_security_code);
        fb.add("sign", str);
        RequestBody body = fb.build();
        Request request = new Request.Builder()
                .url(ServerUrls.getUrl(ServerUrls.GOODS))
                .post(body)
                .build();
        // Every message MainHandler receives dismisses this dialog.
        showProgressDialog("编辑商品", "提交中……");
        // The callback does not touch views. Every outcome is posted to handler, which shows it.
        AsyncHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                String resp = response.body().string();
                try {
                    JSONObject json = new JSONObject(resp);
                    // A response with rsp_code "succ" leads to success (code 0). Otherwise, unless
                    // logoutOnTokenError reports it handled a token error, the server's error_msg
                    // is shown through code 1.
                    if (json.getString("rsp_code").equals("succ")) {
                        handler.sendEmptyMessage(0);
                    } else {
                        if(!errorHandler.logoutOnTokenError(json)) {
                            String errorMsg = json.getString("error_msg");
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = errorMsg;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "系统错误……";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = getString(R.string.network_error);
                handler.sendMessage(msg);
            }
        });
        // Returns true once the request is queued. The server's answer arrives later through
        // handler.
        return true;
    }

    @Override
    public void onAfinalFail() {
    }

    @Override
    public void onExecuteSuccess(int flag, String result, String msg) {
        // Flag 1 is treated as a successful edit and posts message 0.
        if (flag == 1) {
            handler.sendEmptyMessage(0);
        }
        // The result is a JSON object with category ids as keys and names as values. For example,
        // {"7":"Drinks"} adds "7" to categoryIds and "Drinks" to categoryNames at the same index.
        // The lists are appended to without clearing, so a repeated load adds entries again.
        if (flag == CATEGORY_LOAD_FLAG) {
            try {
                JSONObject json = new JSONObject(result);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    Map<String, String> map = new HashMap<>();
                    String key = keys.next();
                    String value = json.getString(key);
                    map.put(key, value);
                    categoryIds.add(key);
                    categoryNames.add(value);
                    categoryMaps.add(map);
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner, categoryNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                categorySpinner.setAdapter(adapter);
                // Selects the position whose id equals the bean's category. If none matches, the
                // adapter's default first position stays. In both cases categoryId is set when the
                // spinner reports the selection.
                for (int i = 0; i < categoryNames.size(); i++) {
                    if (categoryIds.get(i).equals(bean.getCategory_id())) {
                        categorySpinner.setSelection(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onExecuteFail(int flag, String msg) {
        // Only flag 1 failures are shown to the user, through message code 1.
        if (flag == 1) {
            Message msgObj = Message.obtain();
            msgObj.what = 1;
            msgObj.obj = msg;
            handler.sendMessage(msgObj);
        }
    }
    
    
    /**
     * Holds the activity through a WeakReference and skips messages when it is gone. Every message
     * first dismisses the progress dialog.
     */
    private class MainHandler extends Handler {
        private final WeakReference<GoodsDetailActivity> activityRef;

        public MainHandler(GoodsDetailActivity role) {
            this.activityRef = new WeakReference<>(role);
        }

        @Override
        public void handleMessage(Message msg) {
            GoodsDetailActivity role = activityRef.get();
            if (role != null) {
                role.dismissProgressDialog();
                switch (msg.what) {
                    case 0:
                        // Hides the soft keyboard before the activity closes.
                        InputMethodManager imm = (InputMethodManager) nameView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(nameView.getApplicationWindowToken(), 0);
                        }
                        role.showToast("提交成功");
                        // Returns RESULT_OK with the launching intent to the caller.
                        role.setResult(RESULT_OK, role.getIntent());
                        role.finish();
                        break;
                    case 1:
                        GoodsDetailActivity.this.dismissProgressDialog();

                        role.showToast((String) msg.obj);
                        break;
                    case MSG_UPLOAD_DONE: {
                        // The doc id from UploadImageThread becomes image_info. validateInput
                        // re-reads the form in submit mode and sends the edit.
                        String container_code = (String) msg.obj;
                        validateInput(container_code,false);
                        break;
                    }
                    case MSG_PREVIEW_LOADED: {
                        String pic_url = (String) msg.obj;
                        ImageLoader.getInstance().displayImage(pic_url, picView);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    
    private class PreviewPathThread extends Thread {
        @Override
        public void run() {
            try {
                List<BasicNameValuePair> bodys = new ArrayList<>();
                bodys.add(new BasicNameValuePair("app_token", MainActivity.app_token));
                bodys.add(new BasicNameValuePair("doc_ids", imageInfo));
                JSONObject resObj = HttpRequestUtil.postForm(bodys, com.store.app.net.ApiConfig.BASE_URL+"/ops-storage/storage/preview");
                if (resObj.getString("rsp_code").equals("succ")) {
                    JSONArray jsonArray = resObj.getJSONArray("data");
                    JSONObject jo = (JSONObject) jsonArray.get(0);
                    String doc_path = jo.getString("doc_path");
                    Message msg = Message.obtain();
                    msg.what = MSG_PREVIEW_LOADED;
                    msg.obj = doc_path;
                    handler.sendMessage(msg);
                    Log.v("mylog", "获取图片路径成功:" + doc_path);
                } else {
                    Log.v("mylog", "获取图片路径失败:");
                    return;
                }
            } catch (Exception ex) {
            }
        }
    }

    private class UploadImageThread extends Thread {
        @Override
        public void run() {
            String imageData = "";
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Only reached from doCommit after it found bitmap non-null. The image is encoded as
            // PNG in memory and streamed as the multipart file part.
            bitmap.compress(Bitmap.CompressFormat.PNG, 10, os);
            InputStream is = new ByteArrayInputStream(os.toByteArray());
            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                HttpPost post = new HttpPost(com.store.app.net.ApiConfig.BASE_URL+"/ops-storage/storage/upload");
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("app_token", MainActivity.app_token);
                entity.addPart("category", "oss_community");
                entity.addPart("subffix", "jpg");
                entity.addFile("up_load_file", "pic.jpg", is);
                post.setEntity(entity);
                HttpResponse response = httpclient.execute(post);
                String status = response.getStatusLine().toString();
                imageData = EntityUtils.toString(response.getEntity());
                JSONObject res = new JSONObject(imageData);
                // Only rsp_code "succ" yields data.doc_id and MSG_UPLOAD_DONE. Any other code
                // sends the same upload-failure text as message code 1.
                if (res.getString("rsp_code").equals("succ")) {
                    JSONObject jo = res.getJSONObject("data");
                    String doc_id = jo.getString("doc_id");
                    Message msg = Message.obtain();
                    msg.what = MSG_UPLOAD_DONE;
                    msg.obj = doc_id;
                    handler.sendMessage(msg);
                    Log.v("mylog", "上传图片成功："+doc_id);
                }
                else
                {
                	Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = "图片上传失败";
                    handler.sendMessage(msg);
                }
                is.close();
                os.close();
            } catch (Exception e) {
            	Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = "图片上传失败";
                handler.sendMessage(msg);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            // A gallery result without data is ignored.
            if (data == null) {
            } else {
                Uri uri = data.getData();
                // A URI with an authority is resolved to a file path by querying its DATA column.
                // Otherwise the URI's own path is used as the file path. Both paths then go to
                // CropImageActivity.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    // A null cursor means the image could not be resolved, so the user is told and
                    // cropping is skipped.
                    if (null == cursor) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    Intent cropIntent = new Intent(this, CropImageActivity.class);
                    cropIntent.putExtra("path", imagePath);
                    startActivityForResult(cropIntent, REQUEST_CROP);
                } else {
                    imagePath = uri.getPath();
                    Intent cropIntent = new Intent(this, CropImageActivity.class);
                    cropIntent.putExtra("path", imagePath);
                    startActivityForResult(cropIntent, REQUEST_CROP);
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The path is rebuilt from the same directory and photoFileName that getPic gave the
            // camera as its output file.
            imagePath = new File(AppConstants.SCREENSHOT_DIR, photoFileName)
                    .getAbsolutePath();
            Intent cropIntent = new Intent(this, CropImageActivity.class);
            cropIntent.putExtra("path", imagePath);
            startActivityForResult(cropIntent, REQUEST_CROP);

        } else if (requestCode == REQUEST_CROP && resultCode == RESULT_OK) {
            // The cropped file's path comes back in the "path" extra. An empty path shows a
            // crop-failure toast and keeps the previous image.
            if (data != null) {
                String resultPath = data.getStringExtra("path");
                if (TextUtils.isEmpty(resultPath)) {
                    Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
                } else {
                    // Setting bitmap here is what makes the next save upload a new image instead
                    // of reusing imageInfo.
                    bitmap = com.store.app.utils.BitmapUtils.decodeFile(resultPath, 500);
                    picView.setImageBitmap(bitmap);
                }
            }
        } 
    }

    protected void openCamera() {
        if (!CAMERA_DIR.exists()) {
            if (!CAMERA_DIR.mkdirs()) {
                return;
            }
        }
        cameraFile = new File(CAMERA_DIR, CommonUtils.createPhotoName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    protected void openGallery() {
        Intent photoPickerIntent = getPhotoPickIntent();
        startActivityForResult(photoPickerIntent, REQUEST_PICK);
    }

    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 9);
        intent.putExtra("aspectY", 16);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        return intent;
    }

    private File cameraFile;

    public void getPic() {
        new AlertDialog.Builder(GoodsDetailActivity.this)
                .setTitle("请选择图片来源")
                .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Item 0 picks from the gallery. Item 1 launches the camera, but only when
                        // external storage is mounted; otherwise nothing happens.
                        if (item == 0) {
                            Intent groupIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(groupIntent, REQUEST_GALLERY);
                        } else if (item == 1) {
                            String sdStatus = Environment.getExternalStorageState();
                            if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                                try {
                                    photoFileName = "";
                                    // The file is named from the current millisecond time, so a
                                    // count N becomes "N.png". onActivityResult finds the photo
                                    // through this name.
                                    photoFileName = String.valueOf((new Date()).getTime()) + ".png";// 用当前时间给取得的图片命名
                                    File file = AppConstants.SCREENSHOT_DIR;
                                    if (!file.exists()) {
                                        file.mkdirs();// 创建照片的存储目录
                                    }
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    Uri uri = Uri.fromFile(new File(file, photoFileName));
                                    intent.putExtra("orientation", 0);
                                    // The camera writes the full image to this file URI rather
                                    // than returning it in the result intent.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, REQUEST_CAMERA);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        }
                    }
                }).show();
    }
    /**
     * 添加到网店前的校验
     */
	public boolean isAddShopCheck() {
			// Checks, in order: specification, stock above 0, price above 0, cost entered and
			// above 0, and an image (a new bitmap or the existing imageInfo). The first failure
			// shows a toast naming that requirement and returns false. It reads the untrimmed
			// field text, unlike validateInput.
			try 
			{
				String qlstr;
				String str = specEdit.getText().toString();
				if(TextUtils.isEmpty(str))
				{
					Toast.makeText(this, "添加到网店需要添加商品规格", Toast.LENGTH_SHORT).show();
					return false;
				}
				qlstr = storeEdit.getText().toString();
				if(TextUtils.isEmpty(qlstr))
				{
					Toast.makeText(this, "添加到网店需要添加库存", Toast.LENGTH_SHORT).show();
					return false;
				}
				if(Integer.parseInt(qlstr)<=0)
				{
					Toast.makeText(this, "添加到网店库存需大于0", Toast.LENGTH_SHORT).show();
					return false;
				}
				str = priceEdit.getText().toString();
				if(TextUtils.isEmpty(str))
				{
					Toast.makeText(this, "添加到网店需要添加售价", Toast.LENGTH_SHORT).show();
					return false;
				}
				if(Double.parseDouble(str)<=0)
				{
					Toast.makeText(this, "添加到网店售价需大于0", Toast.LENGTH_SHORT).show();
					return false;
				}
				str = costEdit.getText().toString();
				if(TextUtils.isEmpty(str))
				{
					Toast.makeText(this, "添加到网店需要添加进价", Toast.LENGTH_SHORT).show();
					return false;
				}
				if(Double.parseDouble(str)<=0)
				{
					Toast.makeText(this, "添加到网店进价需大于0", Toast.LENGTH_SHORT).show();
					return false;
				}
				if(bitmap == null&&TextUtils.isEmpty(imageInfo))
				{
					Toast.makeText(this, "添加到网上便利店需要上传商品图片", Toast.LENGTH_SHORT).show();
					return false;
				}
			}catch(Exception e)
			{}
			return true;
	}

}
