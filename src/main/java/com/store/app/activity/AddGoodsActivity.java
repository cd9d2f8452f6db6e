/*
 * Runs the screen where a store adds a goods item: the user fills in fields, picks a category and
 * attaches a cropped picture, then the item is posted to the goods service. initViews starts a
 * category request, and onExecuteSuccess fills the spinner from its result. The picture comes from
 * getPic, which opens the gallery or camera; onActivityResult sends that file through
 * CropImageActivity and loads the cropped result into the bitmap field. Saving runs in two stages.
 * doCommit validates and starts UploadImageThread, and the ActivityHandler gets the returned
 * doc_id and calls validateAndSubmit again to send the form. All network results come back to the
 * handler as messages, where 0 means submitted, 1 means failure with a String reason, and
 * MSG_IMAGE_UPLOADED means the image was stored.
 */
package com.store.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.cropimg.CropImageActivity;
import com.store.app.net.ApiConfig;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.location.MultipartEntity;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品
 */
public class AddGoodsActivity extends BaseActivity implements OnClickListener
, RequestCallback{

	/**
	 * Request codes passed to startActivityForResult; onActivityResult branches on
	 * REQUEST_GALLERY, REQUEST_CAMERA and REQUEST_CROP.
	 */
	private static final int REQUEST_CAPTURE = 0;// 拍照
	private static final int REQUEST_PICK_CROP = 1;//挑选、裁剪图片
	/**
	 * Callback id given to ApiClient for the category query and matched in onExecuteSuccess and
	 * onExecuteFail.
	 */
	private static final int REQUEST_CATEGORY_LOAD=2;	// 查询 商品类别列表
	/**
	 * Message.what for a finished upload; ActivityHandler also uses 0 and 1, so this value must
	 * stay different from both.
	 */
	private static final int MSG_IMAGE_UPLOADED = 3;
	private static final int REQUEST_GALLERY = 5;
	private static final int REQUEST_CAMERA = 6;
	private static final int REQUEST_CROP = 7;
	/**
	 * Static, so every instance shares it. getPic sets it before starting the camera, and
	 * onActivityResult rebuilds the photo path from it, so the two must agree on
	 * AppConstants.SCREENSHOT_DIR.
	 */
	private static String photoFileName="";
	private static final File cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Consulted on every non-"succ" server reply; when logoutOnTokenError returns true, no failure
	 * message is posted.
	 */
	private LogoutUtils responseChecker;
	/**
	 * Created in onCreate on the main thread; the upload thread and the HTTP callbacks post here
	 * so that UI changes happen on that thread.
	 */
	private Handler handler;
	private EditText nameEdit;
	private EditText barcodeEdit;
	private EditText specEdit;
	private EditText priceEdit;
	private EditText costEdit;
	private EditText stockEdit;
	private EditText shelfLifeEdit;
	//返利价格
	private EditText rebateEdit ;
	private TextView expirationDateText;
	private ImageView backButton;
	private ImageView picImage;
	private Spinner categorySpinner;
	private Switch sellSwitch;
	private Switch showSwitch;
	private Switch exchangeSwitch;
	private File photoFile;
	private String picturePath = "";
	/**
	 * Null until a crop result is loaded. doCommit, the gift-voucher check, isAddShopCheck and
	 * UploadImageThread all treat null as "no picture".
	 */
	Bitmap bitmap = null;
	private TextView shopToggleText;
	/**
	 * spinnerMaps, categoryIds and categoryNames are filled together in one loop, so index i
	 * refers to the same category in each list and matches spinner position i.
	 */
	private List<Map<String,String>> spinnerMaps=new ArrayList<Map<String,String>>();
	private List<String> categoryIds = new ArrayList<String>();
	private List<String> categoryNames=new ArrayList<String>();
	/**
	 * Stays null until the spinner reports a selection, and is sent as category_id exactly as it
	 * stands.
	 */
	private String selectedCategoryId;

	private void initRebateView(){
		rebateEdit = (EditText) findViewById(R.id.et_fanli);
	}
	/**
	 * Only shows a toast and returns nothing; the rebate rule that actually blocks saving is in
	 * validateAndSubmit.
	 */
	private void validateRebate(){
		if(TextUtils.isEmpty(rebateEdit.getText().toString().trim())){
			Toast.makeText(this, "返利不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("zyl", "AddGoodsActivity onCreate");
		setContentView(R.layout.activity_add_goods2);
		// Must follow setContentView, because findViewById searches the inflated layout.
		initRebateView();
		ExitApplication.getInstance().addActivity(this);
		 
		// The handler has to exist before any save can start, since the upload thread and the HTTP
		// callbacks post to it.
		handler = new ActivityHandler(this);
		responseChecker = new LogoutUtils(this);
		
	
		initViews();
		initListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	 
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.retreat);
		nameEdit = (EditText) findViewById(R.id.et_name);
		barcodeEdit = (EditText) findViewById(R.id.et_barcode);
		specEdit = (EditText) findViewById(R.id.et_spec);
		categorySpinner=(Spinner) findViewById(R.id.spinner);
		costEdit = (EditText) findViewById(R.id.et_cost);
		priceEdit = (EditText) findViewById(R.id.et_price);
		stockEdit = (EditText) findViewById(R.id.et_store);
		picImage = (ImageView) findViewById(R.id.img_pic);
		expirationDateText = (TextView) findViewById(R.id.et_expiration_date);
		shelfLifeEdit = (EditText) findViewById(R.id.et_expiration);
		
		
		showSwitch=(Switch) findViewById(R.id.sh);
		sellSwitch = (Switch) findViewById(R.id.sp);
		exchangeSwitch=(Switch) findViewById(R.id.lq);
		// The reply arrives in onExecuteSuccess under REQUEST_CATEGORY_LOAD; until then the
		// spinner has no adapter.
		ApiClient presenter = new ApiClient(this);
		presenter.setCategoryRequest(REQUEST_CATEGORY_LOAD);
		
		shopToggleText = (TextView) findViewById(R.id.sp_tv);
		// Lets tapping the label toggle the sell switch. Turning it off always works, but turning
		// it on needs isAddShopCheck to pass, and that method toasts the first missing field.
		shopToggleText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(sellSwitch.isChecked()){
					sellSwitch.setChecked(false);
					return;
				}
				if (isAddShopCheck()) {
					sellSwitch.setChecked(true);
				}else{
					return;
				}
			}
		});
// 由商品条码扫描界面传入
		Intent intent = this.getIntent();
		// The scanner screen keys the barcode by its simple class name. When a barcode is present,
		// the field is filled and disabled and focus moves to the name.
		String barCode=intent.getStringExtra(GoodsCaptureActivity.class.getSimpleName());
		Log.v("zyl", "barCode:"+barCode);
		if(!TextUtils.isEmpty(barCode)){
			barcodeEdit.setText(""+barCode);
			barcodeEdit.setEnabled(false);
			nameEdit.requestFocus();
		}
	}

	private void initListeners() {
		findViewById(R.id.save).setOnClickListener(this);
		backButton.setOnClickListener(this);
		expirationDateText.setOnClickListener(this);
		picImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getPic();
			}
		});
		categorySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes categoryIds because the adapter was built from
				// categoryNames in the same order.
				selectedCategoryId=categoryIds.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The DatePicker month is zero-based, and so is Calendar.MONTH, so it passes through
			// unchanged; picking March 5 gives monthOfYear 2, which Calendar also reads as March.
			// The formatted text is later sent as production_date.
			final Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			expirationDateText.setText(CommonUtils.formatDate(c));
		}
	};

	/**
	 * 实现“到保质期”文本框弹出日期选择框
	 */
	private void showExpirationDatePicker() {
		final Calendar c = Calendar.getInstance(Locale.getDefault());
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		// The dialog opens on today's date in the default locale.
		DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, monthOfYear, dayOfMonth);
		dialog.show();
	}
	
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
			showExpirationDatePicker();
			break;

		default:
			break;
		}
	}
 
	/**
	 * Stage one of saving: a picture is required, then validateAndSubmit runs with just_validate
	 * true so nothing is sent yet. The goods post itself starts from the handler once the upload
	 * returns a doc_id.
	 */
	public void doCommit(View view){
		if(null==bitmap){
			Toast.makeText(this,"请添加商品图片！",Toast.LENGTH_SHORT).show();
		}else{
			if(validateAndSubmit("", true)){
				showProgressDialog("添加商品","提交中……");
				new UploadImageThread().start();
			}
		}
		 
	}
	/**
	 * 校验商品信息，just_validate 为 false 时提交到服务器
	 */
	private boolean validateAndSubmit(String doc_id, boolean just_validate) {
		// Checks run in field order, and the first failure toasts, focuses that field and returns
		// false. With just_validate false the method builds and enqueues the post and returns true
		// once it is queued, not when the server accepts it.
		final String item_name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(item_name)) {
			showToast(R.string.please_input_name);
			nameEdit.requestFocus();
			return false;
		}

		final String barcode = barcodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(barcode)) {
			showToast("请输入条码");
			barcodeEdit.requestFocus();
			return false;
		}

		final String specification = specEdit.getText().toString().trim();
		if (TextUtils.isEmpty(specification)) {
			showToast("请输入规格");
			specEdit.requestFocus();
			return false;
		}

		String stockText = stockEdit.getText().toString().trim();
		if (TextUtils.isEmpty(stockText)) {
			showToast("请输入库存");
			stockEdit.requestFocus();
			return false;
		}
		
		// Parse failures leave stockInt at 0, so text such as "abc" or "1.5" gets the "must be
		// greater than 0" message.
		int stockInt = 0;
		try{
			stockInt = Integer.parseInt(stockText);
		}catch(Exception e){
			
		}
		if(stockInt<=0){
			showToast("库存必须大于0");
			stockEdit.requestFocus();
			return false;
		}
		// Measured on the text: "12345678" (8 characters) passes, while "123456789" (9) is
		// refused.
		if(stockText.length()>=9){
			showToast("您输入的库存数量超上限");
			stockEdit.requestFocus();
			return false;
		}

		String priceText = priceEdit.getText().toString().trim();
		if (TextUtils.isEmpty(priceText)) {
			showToast("请输入售价");
			priceEdit.requestFocus();
			return false;
		}
		if (!NumberUtils.isGreater(priceText, "0")) {
			showToast("售价需大于0");
			priceEdit.requestFocus();
			return false;
		}
		// "123456.78" (9 characters) passes, while "1234567.89" (10) is refused.
		if(priceText.length()>=10){
			showToast("您输入的售价超上限");
			priceEdit.requestFocus();
			return false;
		}

		// Cost is optional; it is only compared with zero when it is non-empty. The length check
		// below uses the untrimmed text.
		if(!TextUtils.isEmpty(costEdit.getText().toString().trim())){
			if (!NumberUtils.isGreater(costEdit.getText().toString().trim(), "0")) {
				showToast("您输入的进货价需大于0");
				costEdit.requestFocus();
				return false;
			}
		}
		
		if(costEdit.getText().toString().length()>=9){
			showToast("您输入的进价超上限");
			costEdit.requestFocus();
			return false;
		}
		
		if(shelfLifeEdit.getText().toString().length()>=9){
			showToast("您输入的保质期超上限");
			shelfLifeEdit.requestFocus();
			return false;
		}
		// The formatted selling price is sent as both market_price and vip_price.
		final String vipPrice = NumberUtils.formatDecimal(priceText);
		// With the sell switch on, the stricter isAddShopCheck also applies; it additionally
		// requires a cost and a picture.
		if(sellSwitch.isChecked()){
			if (!isAddShopCheck()) {
				return false;
			}
		}
		if(exchangeSwitch.isChecked()){
			if(null==bitmap){
				Toast.makeText(this ,"商品如需支持礼券兑换,必须上传图片", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		// An empty rebate becomes "0". Equality is allowed, so price "10" with rebate "10" passes,
		// while rebate "10.01" fails; this check focuses no field.
		String rebate = rebateEdit.getText().toString().trim();
		if(TextUtils.isEmpty(rebate)){
			rebate = "0";
		}
		if(!NumberUtils.isGreaterOrEqual(priceEdit.getText().toString().trim(), rebate) ){
			Toast.makeText(getApplicationContext(), "返利价格不能大于售价", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		
		// Stage-one callers stop here, before any request is built.
		if(just_validate){
			return true;
		}
		
		// Empty optional fields get defaults ("0.00" cost, "1900-01-01" date, "0" shelf life), so
		// the server always receives a value.
		String costPrice = costEdit.getText().toString().trim();
		if(TextUtils.isEmpty(costPrice)){
			costPrice = "0.00";
		}
		costPrice = NumberUtils.formatDecimal(costPrice);
		
		
		// 保质到期时间
		String expiration4date = expirationDateText.getText().toString().trim();
		if (TextUtils.isEmpty(expiration4date)) {
			expiration4date = "1900-01-01";
		}

		// 保质期
		String expiration4months = shelfLifeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(expiration4months)) {
			expiration4months = "0";
		}
		
		// 显示
		String flagShow = showSwitch.isChecked() ? "Y" : "N";
		
		// 售卖
		String flagSell = sellSwitch.isChecked() ? "Y" : "N";
		
		// 礼券兑换
		String flagExchange = exchangeSwitch.isChecked() ? "Y" : "N";
		
		// 添加商品
		FormEncodingBuilder builder = new FormEncodingBuilder();
		// params mirrors the params, service and user_token form fields. The sign is computed from
		// this list alone, so a pair added only to builder is not part of its input.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("store_id", MainActivity.member_id);
			jObject.put("item_name", item_name);
			jObject.put("category_id", selectedCategoryId);
			jObject.put("brand_id", "自营");
			jObject.put("barcode", barcode);
			jObject.put("pack", "pack");
			jObject.put("is_show", flagShow);
			jObject.put("is_sell", flagSell);
			jObject.put("is_exchange", flagExchange);
			jObject.put("desc1", "");
			jObject.put("weight", "0");
			jObject.put("cost_price", costPrice);
			jObject.put("market_price", vipPrice);
			jObject.put("vip_price", vipPrice);
			jObject.put("sale_qty", stockText);
			jObject.put("durability_period", expiration4months);
			jObject.put("production_date", expiration4date);
			jObject.put("manufacturer", "未知");
			jObject.put("supplier", "未知");
			jObject.put("specification", specification);
			jObject.put("rebate", rebate);
			// doc_id is the upload's id on the handler path; an empty one sends image_info as "".
			if(TextUtils.isEmpty(doc_id)){
				jObject.put("image_info", "");
			}else {
				jObject.put("image_info", doc_id);
			}
			
			
		} catch (JSONException e) {
			// A JSONException is only logged, and the request is still sent with whatever keys
			// were put.
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("params", jObject.toString()));
		Log.i("mylog", "提交的代码 " + jObject.toString());
		builder.add("params", jObject.toString());
		params.add(new BasicNameValuePair("service", "goods.itemStoreAdd"));
		builder.add("service", "goods.itemStoreAdd");
		params.add(new BasicNameValuePair("user_token", MainActivity.user_token));
		builder.add("user_token", MainActivity.user_token);
		builder.add("sign", CommonUtils.sign(params, MainActivity.user_security_code));

		RequestBody body = builder.build();
		Request request = new Request.Builder().url(ServerUrls.getUrl(ServerUrls.GOODS)).post(body).build();
		// Shown again for stage two; ActivityHandler dismisses the dialog on every message it
		// gets.
		showProgressDialog("添加商品","提交中……");
		AsyncHttpUtils.enqueue(request, new com.squareup.okhttp.Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				String string = response.body().string();
				try {
					JSONObject json = new JSONObject(string);
					// "succ" becomes message 0. Any other code becomes message 1 with the server's
					// error_msg, unless the token check has handled it.
					if(json.getString("rsp_code").equals("succ")){
						handler.sendEmptyMessage(0);
					}else{
						if (responseChecker.logoutOnTokenError(json)) {
							return;
						} 
						string = json.getString("error_msg");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = string;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// An unparseable body is reported as message 1 with a generic system-error
					// text.
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = "系统错误……";
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				// A transport failure becomes message 1 with the network-error string.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = getString(R.string.network_error);
				handler.sendMessage(msg);
			}
		});
		return true;
	}

	/**
	 * Does the blocking image upload off the main thread, reading the bitmap field, and reports
	 * back only through handler messages.
	 */
	private class UploadImageThread extends Thread {
		public UploadImageThread() {
		}

		@Override
		public void run() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so Bitmap.compress ignores the quality argument for this format.
			bitmap.compress(CompressFormat.PNG, 10, baos);
			InputStream stream = new ByteArrayInputStream(baos.toByteArray()); // 将BitMap压缩成字节信息存入流中
			DefaultHttpClient client = new DefaultHttpClient();
			try { // 记得添加网络权限
				HttpPost httpPost = new HttpPost(ApiConfig.BASE_URL + "/ops-storage/storage/upload");
				MultipartEntity entity = new MultipartEntity();
				entity.addPart("app_token", MainActivity.app_token);
				entity.addPart("category", "oss_community");
				entity.addPart("subffix", "jpg");
				entity.addPart("up_load_file", "pic.jpg", stream);
				httpPost.setEntity(entity);
				// Blocks until the server replies; the status line read next is replaced by the
				// body text before parsing.
				HttpResponse response = client.execute(httpPost); // 开始执行POST请求
				String str = response.getStatusLine().toString();
				str = EntityUtils.toString(response.getEntity());
				JSONObject json = new JSONObject(str);
				// On "succ", data.doc_id is handed to the handler, which starts stage two.
				if(json.getString("rsp_code").equals("succ")){
					JSONObject data = json.getJSONObject("data");
					String doc_id = data.getString("doc_id");
					Message msg = Message.obtain();
					msg.what = MSG_IMAGE_UPLOADED;
					msg.obj = doc_id;
					handler.sendMessage(msg);
					Log.v("mylog", "上传图片成功："+doc_id);
				}else{
					// A failure message is posted only when the token check did not handle the
					// reply.
					if (!responseChecker.logoutOnTokenError(json)) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = "图片上传失败";
						handler.sendMessage(msg);
					}
				}
				
				stream.close();
				baos.close();
			} catch (Exception e) {// 异常
				// Any exception here, whether network, HTTP or JSON, is reported as message 1 with
				// the same upload-failed text.
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = "图片上传失败";
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Holds the activity weakly, so a queued message does not keep it alive; if it has gone, the
	 * message is dropped.
	 */
	private class ActivityHandler extends Handler {
		private final WeakReference<AddGoodsActivity> activityRef;

		public ActivityHandler(AddGoodsActivity activity) {
			this.activityRef = new WeakReference<AddGoodsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddGoodsActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Done before the switch, so every message type closes the progress dialog.
			activity.dismissProgressDialog();
			switch (msg.what) {
			
			case 0:// 提交成功
				// Hides the keyboard, then returns RESULT_OK with the launching intent before
				// finishing.
				InputMethodManager imm = (InputMethodManager) nameEdit.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(nameEdit.getApplicationWindowToken(), 0);
				}
				
				activity.showToast("提交成功");
				activity.setResult(RESULT_OK, activity.getIntent());
				activity.finish();
				break;
			case MSG_IMAGE_UPLOADED:// 上传图片成功
				String doc_id = (String) msg.obj;
				// Runs the same checks on the current field values and then posts with the
				// uploaded doc_id; if a field became invalid in the meantime, a toast is shown and
				// nothing is sent.
				validateAndSubmit(doc_id, false);
				break;
			case 1:// 失败
				String reason = (String) msg.obj;
				activity.showToast(reason);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A URI with an authority is resolved to a file path through the MediaStore DATA column;
		// otherwise the URI path is used directly. Either path goes to CropImageActivity under the
		// "path" extra.
		if (requestCode == REQUEST_GALLERY) { // 从相册单个选取
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						// 查询选择图片
						Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
						// 返回 没找到选择图片
						if (null == cursor) {
							// A null cursor means the query found nothing, so the crop step is
							// skipped.
							Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						// 光标移动至开头 获取图片路径
						cursor.moveToFirst();
						picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("path", picturePath);
						startActivityForResult(intent, REQUEST_CROP);
					} else {
						picturePath = uri.getPath();
						Intent intent = new Intent(this, CropImageActivity.class);
						intent.putExtra("path", picturePath);
						startActivityForResult(intent, REQUEST_CROP);
					}
				}
			}
		} else if (requestCode == REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				// The photo is found again from the static file name, the same file given to the
				// camera as EXTRA_OUTPUT in getPic.
				File f = new File(AppConstants.SCREENSHOT_DIR, photoFileName);
				picturePath = f.getAbsolutePath();
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", picturePath);
				startActivityForResult(intent, REQUEST_CROP);
			}
		} else if (requestCode == REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					String path = data.getStringExtra("path");
					// An empty "path" extra means the crop produced nothing, so the current
					// picture stays as it was.
					if (TextUtils.isEmpty(path)) {
						Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
						return;
					}
					// This bitmap becomes the picture for every later check and for the upload.
					bitmap = BitmapUtils.loadScaledBitmap(path, 500);
					picImage.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * 调用相机 拍照（仅在新建目录成功时启动）
	 */
	protected void capturePhoto() {
		if (!cameraDir.exists() && cameraDir.mkdirs()) {
			photoFile = new File(cameraDir, CommonUtils.newImageFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(intent, REQUEST_CAPTURE);
		}
	}

	/**
	 * 挑选图片并剪切图片
	 */
	protected void pickPhoto() {
		startActivityForResult(getPhotoPickIntent(), REQUEST_PICK_CROP);
	}
	/**
	 * 选择 裁剪图片
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9);
		intent.putExtra("aspectY", 16);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);

		return intent;
	}

	

	// 选择照片
	public void getPic() {
		// Choice 0 opens the gallery and choice 1 opens the camera; the camera only opens when
		// external storage is mounted, otherwise the tap does nothing.
		String[] items = new String[] { "相册", "相机" };
		new AlertDialog.Builder(this).setTitle("请选择图片来源").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(openAlbumIntent, REQUEST_GALLERY);
				} else if (which == 1 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						photoFileName = "";
						// The name is the current time in milliseconds plus ".png", so each
						// capture gets a new file.
						photoFileName = new Date().getTime() + ".png";
						File vFile = AppConstants.SCREENSHOT_DIR;
						if (!vFile.exists()) {
							vFile.mkdirs();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

						Uri imageUri = Uri.fromFile(new File(vFile, photoFileName));
						// 指定照片保存路径（SD卡）
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						intent.putExtra("orientation", 0);
						startActivityForResult(intent, REQUEST_CAMERA);
					} catch (ActivityNotFoundException e) {
					}

				}
			}

		}).show();
	}
 
	/**
	 * Checks in order name, barcode, specification, stock above 0, price above 0, cost above 0 and
	 * picture, toasting the first failure. It uses untrimmed text, unlike validateAndSubmit, so a
	 * name of only spaces passes here.
	 */
	public boolean isAddShopCheck(){
		try{
			if(TextUtils.isEmpty(nameEdit.getText().toString())){
				Toast.makeText(this, "添加到网店需要添加商品名", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(TextUtils.isEmpty(barcodeEdit.getText().toString())){
				Toast.makeText(this, "添加到网店需要添加条码", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(TextUtils.isEmpty(specEdit.getText().toString())){
				Toast.makeText(this, "添加到网店需要添加商品规格", Toast.LENGTH_SHORT).show();
				return false;
			}
			String stock = stockEdit.getText().toString();
			if(TextUtils.isEmpty(stock)){
				Toast.makeText(this, "添加到网店需要添加库存", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(Integer.parseInt(stock)<=0){
				Toast.makeText(this, "添加到网店库存需大于0", Toast.LENGTH_SHORT).show();
				return false;
			}
			String price = priceEdit.getText().toString();
			if(TextUtils.isEmpty(price)){
				Toast.makeText(this, "添加到网店需要添加售价", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(Double.parseDouble(price)<=0){
				Toast.makeText(this, "添加到网店售价需大于0", Toast.LENGTH_SHORT).show();
				return false;
			}
			String cost = costEdit.getText().toString();
			if(TextUtils.isEmpty(cost)){
				Toast.makeText(this, "添加到网店需要添加进价", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(Double.parseDouble(cost)<=0){
				Toast.makeText(this, "添加到网店进价需大于0", Toast.LENGTH_SHORT).show();
				return false;
			}
			if(null==bitmap){
				Toast.makeText(this, "添加到网上便利店需要上传商品图片", Toast.LENGTH_SHORT).show();
				return false;
			}
		}catch(Exception ex){
			
		}
		return true;
	}

	@Override
	public void onExecuteSuccess(int callbackId, String result, String msg) {
		// Each key of the result object is a category id and its value is the display name; each
		// entry is appended to all three lists and then position 0 is selected.
		switch (callbackId) {
		case REQUEST_CATEGORY_LOAD:
			try {
				JSONObject json = new JSONObject(result);
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					Map<String,String> map = new HashMap<String, String>();
					String id = it.next();
					String name = json.getString(id);
					map.put(id, name);
					categoryIds.add(id);
					categoryNames.add(name);
					spinnerMaps.add(map);
				}
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.item_spinner,categoryNames);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				categorySpinner.setAdapter(dataAdapter);
				
				categorySpinner.setSelection(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onExecuteFail(int callbackId, String msg) {
		switch (callbackId) {
		// A failed category load shows nothing and leaves the spinner without an adapter.
		case REQUEST_CATEGORY_LOAD:
			
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onAfinalFail() {
		
	}
	
	
}
