/*
 * Screen for creating a free-to-claim coupon, or, when started with an item_id extra, for showing
 * an existing coupon read-only and asking for it to be taken off sale. In create mode the user
 * fills the fields, picks an expiry date and one or two images (from the album or camera, then
 * cropped). Submit validates everything, uploads the images one at a time through ApiClient, joins
 * the returned doc ids and posts the coupon through uploadHandler. Every ApiClient call carries a
 * request-type number that the callbacks branch on: 1 add, 2 off-shelf, 3 detail, 4 upload. The
 * image streams, uploadStep, the doc id fields and captureFileName carry state between these
 * separate callbacks.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.CouponBean;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.net.ApiClient;
import com.store.app.location.MultipartEntity;
import com.store.app.http.StoreInfoLoader;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the payout button, and RequestCallback to receive every
 * network result from the ApiClient held in presenter.
 */
public class AddCoupons3Activity extends BaseActivity implements View.OnClickListener, RequestCallback {
    /**
     * Filled from the detail response in edit mode and used only to populate the read-only form.
     */
    private CouponBean couponBean;
	private TextView titleView;// 标题
	private LinearLayout rightLayout;// 右侧布局
	private TextView rightText;// 右侧文本
	private EditText nameEdit;// 名称
	private EditText detailEdit;// 描述
	private EditText minConsumptionEdit;// 最低消费
	private EditText circulationEdit;// 发行量
	private TextView dateView;// 有效日期
	private ImageView frontImageView;// 正面图片
	private ImageView backImageView;// 反面图片
	private TextView submitView;// 提交
	private TextView payoutView;// 付款记录
	private ApiClient presenter;// 网络请求封装类

	private String couponName;// 名称
	private String couponDesc;// 描述
	private String minConsumption;// 最低消费
	private String circulation;// 发行量
	private String expiredDate;// 有效期
	/**
	 * Sent unchanged as the last argument of addCoupon, because nothing here reassigns it.
	 */
	private String extraParam = "0";
	/**
	 * A non-empty value switches the screen into edit mode in onCreate.
	 */
	private String itemId;// 优惠券id
	private static final int REQUEST_ALBUM = 5;// 相册请求码
	private static final int REQUEST_CAMERA = 6;// 相机请求码
	private static final int REQUEST_OTHER = 7;// 其他请求码
	/**
	 * Slot ids are stored in imageSlot before a picker is launched, so the later crop result knows
	 * which image view and stream to fill.
	 */
	private static final int IMAGE_SLOT_FRONT = 1;
	private static final int IMAGE_SLOT_BACK = 2;
	/**
	 * Static, and also saved in onSaveInstanceState, so the camera result can still find its file
	 * after the activity is recreated.
	 */
	private static String captureFileName = "";
	private BitmapBean bitmapBean;
	private int imageSlot = IMAGE_SLOT_FRONT;
	private boolean isEdit = false;
	Bitmap frontBitmap = null;
	Bitmap backBitmap = null;
	/**
	 * Set from crop results, and null while a slot has no image. Submit needs at least one of the
	 * two, and the upload chain checks both to decide between one and two uploads.
	 */
	InputStream frontStream = null;
	InputStream backStream = null;
	/**
	 * 上传阶段标记：-1=无上传 0=正在上传front 1=正在上传back 
	 */
	private int uploadStep = -1;
	/**
	 * Runs on the main thread. Message 2 carries the doc id string (one id, or "front,back") and
	 * starts the coupon post as request type 1, whose result comes back to onExecuteSuccess.
	 * Message 1 reports an upload failure.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissProgressDialog();
				Toast.makeText(AddCoupons3Activity.this, "图片上传失败！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Log.i("mylog", "图片id " + (String) msg.obj);
				// The image ids from msg.obj go in as the picture argument, alongside the
				// validated name, description, minimum spend, circulation and expiry fields.
				presenter.addCoupon(1, "ac3446f0-0474-11e6-b922-fcaa1490ccaf", couponName, couponDesc, (String) msg.obj, "0", "0", "0",
						"0", couponName, "0", "0", minConsumption, circulation, expiredDate, extraParam);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending camera file name before any result is delivered, so
		// onActivityResult can rebuild the path.
		if (savedInstanceState != null)
			captureFileName = savedInstanceState.getString("captureFileName", captureFileName);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_addcoupons3);
		itemId = getIntent().getStringExtra("item_id");
		// Edit mode controls three things: the detail fetch, the disabled picker clicks and the
		// off-shelf behaviour of the submit button.
		if (!TextUtils.isEmpty(itemId)) {
			isEdit = true;
		}
		// findViews must run first, because initViews and bindListeners use the view fields it
		// assigns.
		findViews();
		initViews();
		bindListeners();
	}

	private void initViews() {
		titleView.setText("免费领取型");// 标题
		rightText.setText("取消");
		rightText.setVisibility(View.INVISIBLE);
		presenter = new ApiClient(this);
		// The detail comes back as request type 3 and fills the form in onExecuteSuccess.
		if (isEdit) {
			presenter.getCouponDetail(3, itemId);
		}
	}

	private void bindListeners() {
		// 返回
		findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 正面图片
		frontImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the image and date pickers stay inactive, so the loaded coupon
				// cannot be changed from this screen.
				if (!isEdit) {
					showImageSourceDialog(IMAGE_SLOT_FRONT);
				}
			}
		});
		// 反面图片
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEdit) {
					showImageSourceDialog(IMAGE_SLOT_BACK);
				}
			}
		});
		// 有效日期
		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEdit) {
					showDatePicker();
				}
			}
		});
		// 提交
		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // A repeated tap in quick succession is ignored, so one press cannot start two
                // uploads or two requests.
                if (CommonUtils.isFastClick()) {
                    return;
                }
				// In edit mode the submit button reads "下架" (set after the detail loads), and
				// pressing it asks for a reason before requesting removal.
				if (isEdit) {
					final EditText inputView = new EditText(AddCoupons3Activity.this);
					AlertDialog.Builder builder = new AlertDialog.Builder(AddCoupons3Activity.this);
					builder.setTitle("请输入申请下架原因").setView(inputView).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Sets the dialog's mShowing flag back to true, so the automatic
                                // dismiss after a button click closes the dialog. This also undoes
                                // an earlier false set by the confirm button.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);// 设置true，对话框关闭
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String str = inputView.getText().toString();
                            if (TextUtils.isEmpty(str)) {
                                try {
                                    // With an empty reason, mShowing is set to false so the
                                    // dismiss that follows the click skips the dialog and it stays
                                    // open for input.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);// 设置false，对话框开启
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(AddCoupons3Activity.this, "请输入下架原因...", Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);// 设置true，对话框关闭
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Sent as request type 2. Success and failure both end in finish
                                // from the callbacks.
                                presenter.applyOffShelf(2, itemId, str);
                                Toast.makeText(AddCoupons3Activity.this, "申请下架请求中...", Toast.LENGTH_SHORT).show();
                            }
						}
					});
					builder.show();
				} else {
					// Checks run in this order, and the first failure shows a toast and returns,
					// so nothing is uploaded until every field passes.
					couponName = nameEdit.getText().toString().trim();// 优惠券名称
					if (TextUtils.isEmpty(couponName)) {
						Toast.makeText(AddCoupons3Activity.this, "请输入名称！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The 50-character limit applies after trimming.
					if (couponName.length() > 50) {
						Toast.makeText(AddCoupons3Activity.this, "输入名称字数过多！", Toast.LENGTH_SHORT).show();
						return;
					}
					couponDesc = detailEdit.getText().toString().trim();// 优惠券描述
					if (TextUtils.isEmpty(couponDesc)) {
						Toast.makeText(AddCoupons3Activity.this, "请输入描述！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (couponDesc.length() > 200) {
						Toast.makeText(AddCoupons3Activity.this, "输入描述字数过多！", Toast.LENGTH_SHORT).show();
						return;
					}

					// Unlike the name and description, this text is not trimmed before its checks.
					circulation = circulationEdit.getText().toString();// 优惠券发行量
					if (TextUtils.isEmpty(circulation)) {
						Toast.makeText(AddCoupons3Activity.this, "请输入发行量！", Toast.LENGTH_SHORT).show();
						return;
					} else {
						circulation = NumberUtils.formatInteger(circulation);
					}
					// "0" or a negative count gives the toast here. Text that parseInt cannot
					// read, including a value beyond int range, goes to the catch and shows the
					// same message.
					try {
						if (Integer.valueOf(Integer.parseInt(circulation)) <= 0) {
							Toast.makeText(AddCoupons3Activity.this, "输入的发行量需大于0！", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (Exception e) {
						Toast.makeText(AddCoupons3Activity.this, "输入的发行量需大于0！", Toast.LENGTH_SHORT).show();
						return;
					}
					// The length limit is applied to the value returned by formatInteger.
					if (circulation.length() > 10) {
						Toast.makeText(AddCoupons3Activity.this, "您输入的数字过大！", Toast.LENGTH_SHORT).show();
						return;
					}
					// expiredDate is only set by the date picker listener, so a date must have
					// been chosen.
					if (TextUtils.isEmpty(expiredDate)) {
						Toast.makeText(AddCoupons3Activity.this, "请选择有效日期！", Toast.LENGTH_SHORT).show();
						return;
					}
					minConsumption = minConsumptionEdit.getText().toString();// 优惠券最低消费
					if (TextUtils.isEmpty(minConsumption)) {
						Toast.makeText(AddCoupons3Activity.this, "请输入最低消费金额！", Toast.LENGTH_SHORT).show();
						return;
					}
					// Minimum spend is only checked for emptiness and length. For example,
					// "12345.67" (8 characters) passes, and there is no numeric check here.
					if (minConsumption.length() > 8) {
						Toast.makeText(AddCoupons3Activity.this, "您输入的数字过大！", Toast.LENGTH_SHORT).show();
						return;
					}

					if (frontStream == null && backStream == null) {
						Toast.makeText(AddCoupons3Activity.this, "请选择要上传的图片！", Toast.LENGTH_SHORT).show();
						return;
					}
					showProgressDialog("添加优惠券", "提交中……");
					// With two images, uploadStep 0 marks the front upload. The back upload is
					// started from the type-4 success callback, never here.
					if (frontStream != null && backStream != null) {
						uploadStep = 0;
						presenter.uploadImage(4, frontStream);
					} else {
						// With one image, uploadStep is not touched. The type-4 handler sees only
						// one stream set and forwards the returned id directly.
						InputStream stream = (frontStream != null) ? frontStream : backStream;
						presenter.uploadImage(4, stream);
					}
				}
			}
		});
	}

	private void showImageSourceDialog(final int imageSlot) {
		// Recorded before the chooser opens, because the result arrives later in onActivityResult
		// with no slot information of its own.
		this.imageSlot = imageSlot;
		new AlertDialog.Builder(this).setTitle("请选择图片来源").setItems(new String[] { "相册", "相机" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// 从相册选取
				if (position == 0) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, REQUEST_ALBUM);
				} else if (position == 1) {// 从相机拍摄
					// When external storage is not mounted, choosing the camera does nothing.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							captureFileName = "";
							// The name is a millisecond timestamp plus ".png", so each capture
							// gets its own file in the screenshot directory.
							captureFileName = new Date().getTime() + ".png";
							File imgDir = AppConstants.SCREENSHOT_DIR;
							if (!imgDir.exists()) {
								imgDir.mkdirs();
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File file = new File(imgDir, captureFileName);
							Uri uri = Uri.fromFile(file);
							intent.putExtra("orientation", 0);
							// The camera writes the full image to this file. The result is later
							// found by captureFileName, not by the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, REQUEST_CAMERA);
						} catch (ActivityNotFoundException e) {
						}
					}

				}
			}
		}).show();
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightLayout = (LinearLayout) findViewById(R.id.public_ll_right);
		rightText = (TextView) findViewById(R.id.public_tv_right);
		nameEdit = (EditText) findViewById(R.id.addcoupns1_edit_name);
		detailEdit = (EditText) findViewById(R.id.addcoupns1_edit_detail);
		minConsumptionEdit = (EditText) findViewById(R.id.addcoupns1_edit_minconsumption);
		circulationEdit = (EditText) findViewById(R.id.addcoupns1_edit_circulation);
		dateView = (TextView) findViewById(R.id.addcoupns1_tv_date);
		frontImageView = (ImageView) findViewById(R.id.addcoupns1_img1);
		backImageView = (ImageView) findViewById(R.id.addcoupns1_img2);
		submitView = (TextView) findViewById(R.id.addcoupns1_tv_post);
		payoutView = (TextView) findViewById(R.id.addcoupns1_tv_payout);
		// The payout button is handled by this activity's own onClick, not by an anonymous
		// listener.
		payoutView.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("captureFileName", captureFileName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {// 相册
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					// Album images go straight to cropping. The stream is only set once the crop
					// returns.
					UCropStarter.start(uri, this, 2, 1);
				}
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {// 相机
			// The captured file is compressed in place before being cropped.
			File tempFile = new File(AppConstants.SCREENSHOT_DIR, captureFileName);
			Uri uri = Uri.fromFile(tempFile);
			if (uri != null) {
				BitmapUtils.compressImageFile(uri);
				UCropStarter.start(uri, this, 2, 1);
			}
		} else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {// 裁剪完成
			if (data != null) {
				String path = UCrop.getOutput(data).getPath();
				bitmapBean = BitmapUtils.loadCompressedBitmapBean(path, this);
				// A null stream leaves the slot's previous image and stream unchanged.
				if (bitmapBean.getIsBm() != null) {
					if (imageSlot == IMAGE_SLOT_FRONT) {
						frontStream = bitmapBean.getIsBm();
						frontImageView.setImageBitmap(bitmapBean.getBitmap());
					} else if (imageSlot == IMAGE_SLOT_BACK) {
						backStream = bitmapBean.getIsBm();
						backImageView.setImageBitmap(bitmapBean.getBitmap());
					}
				}
			}
		} else if (resultCode == UCrop.RESULT_ERROR) {// 裁剪出错
			Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addcoupns1_tv_payout://付款记录
			Intent intent=new Intent(this,PayoutActivity.class);
			intent.putExtra("item_id", itemId);
			// Forwards the "kucun" extra this screen received, defaulting to 0 when it is absent.
			intent.putExtra("kucun", getIntent().getIntExtra("kucun", 0));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAfinalFail() {
		dismissProgressDialog();
		Toast.makeText(this, "添加失败！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onExecuteSuccess(int requestType, String response, String params) {
		Log.v("zyl", "onExecuteSuccess:" + response);
		// Coupon created. An update event goes out on EventBus before this screen closes, so
		// subscribers can refresh.
		if (requestType == 1) {
			dismissProgressDialog();
			Toast.makeText(this, "添加成功！", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new CouponUpdateBean(1));
			finish();
		} else if (requestType == 2) {
			Toast.makeText(this, "提交成功！", Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post(new CouponUpdateBean(1));
			finish();
		}else if(requestType==3){
			try {
				JSONObject obj = new JSONObject(response);
				JSONArray detail = obj.getJSONArray("detail");
				JSONObject jsonObject = (JSONObject) detail.get(0);
				Gson gson = new Gson();
				couponBean = gson.fromJson(jsonObject.toString(),CouponBean.class);

				if (couponBean != null) {
					nameEdit.setText(couponBean.getTitle());//标题
					nameEdit.setEnabled(false);
					detailEdit.setText(couponBean.getDesc1());//描述
					detailEdit.setEnabled(false);
					circulationEdit.setText(couponBean.getIssued_num());//发行量
					circulationEdit.setEnabled(false);
					minConsumptionEdit.setText(couponBean.getLimit_amount());//最低消费
					minConsumptionEdit.setEnabled(false);
					try {
						// Shows only the part before the first space. Any exception, such as a
						// missing expiry, is swallowed so the rest of the form still loads.
						dateView.setText(couponBean.getExpired_date().split(" ")[0]);//有效期
					} catch (Exception e) {
					}
					
					Map docMap=DocUrlParser.parseDocUrl(obj.getString("doc_url"));
					String picPath=couponBean.getPic_path();
					if(!TextUtils.isEmpty(picPath)){
						// pic_path holds one id or two ids separated by a comma. For example,
						// "a,b" gives url1 from "a" and url2 from "b", while a single id sets only
						// url1.
						if(picPath.contains(",")){
							couponBean.setUrl1(DocUrlParser.urlOf(docMap, picPath.split(",")[0]));
							couponBean.setUrl2(DocUrlParser.urlOf(docMap, picPath.split(",")[1]));
						}else{
							couponBean.setUrl1(DocUrlParser.urlOf(docMap, picPath));
						}
					}
					ImageLoader.getInstance().displayImage(couponBean.getUrl1(),frontImageView);
					ImageLoader.getInstance().displayImage(couponBean.getUrl2(),backImageView);
					
					String status=couponBean.getStatus();
					// An off_shelf or reject status hides the whole bottom bar. Any other status
					// turns submit into the off-shelf button and shows the payout link.
					if("off_shelf".equals(status)|"reject".equals(status)){
						findViewById(R.id.bottom_layout).setVisibility(View.GONE);
					}else{
						submitView.setText("下架");
						payoutView.setVisibility(View.VISIBLE);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}		
		}else if(requestType==4){
			Log.d("lxp", "图片上传成功");
			try {
				JSONObject obj = new JSONObject(response);
				String doc_id = obj.getString("doc_id");
				Message msg = Message.obtain();
				msg.what = 2;
				if (frontStream != null && backStream != null) {
					// Step 0 stores the front id and starts the back upload. Step 1 stores the
					// back id and hands both on.
					if (uploadStep == 0) {
						frontDocId = doc_id;
						uploadStep = 1;
						presenter.uploadImage(4, backStream);
					} else if(uploadStep==1){
						backDocId = doc_id;
						if (!TextUtils.isEmpty(frontDocId)&&!TextUtils.isEmpty(backDocId)) {
							// For example, front id "a" and back id "b" produce "a,b" as the
							// picture argument.
							docIds = frontDocId + "," + backDocId;
							Log.d("lxp", "docResult======" + docIds);
							msg.obj = docIds;
							uploadHandler.sendMessage(msg);
						}	
					} 
				} else {
					// A single image's id is passed on as it is.
					msg.obj = doc_id;
					uploadHandler.sendMessage(msg);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * These fields hold ids across the two separate type-4 callbacks of a two-image upload.
	 */
	String frontDocId = null;
	String backDocId = null;
	String docIds=null;
	/**
	 * Calendar and DatePicker both use zero-based months, so monthOfYear is set without
	 * adjustment.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			// The time " 23:59:59" is appended to the chosen date. The label shows only the text
			// before the first space.
			expiredDate = CommonUtils.formatDate(cal) + " 23:59:59";
			dateView.setText(expiredDate.split(" ")[0]);
		}
	};

	@Override
	public void onExecuteFail(int requestType, String errorMsg) {
		Log.v("zyl", "onExecuteFail:" + errorMsg);
		if (requestType == 1) {
			dismissProgressDialog();
			Toast.makeText(this, "添加失败！", Toast.LENGTH_SHORT).show();
		} else if (requestType == 2) {
			Toast.makeText(this, "提交失败！", Toast.LENGTH_SHORT).show();
			finish();
		}else if(requestType==3){
			Toast.makeText(this, "获取优惠券失败！", Toast.LENGTH_SHORT).show();
			finish();
		}else if(requestType==4){
			dismissProgressDialog();
			Toast.makeText(this, "图片上传失败！", Toast.LENGTH_SHORT).show();
		}
	}

	private void showDatePicker() {
		// The dialog opens on today's date in the default locale.
		Calendar c = Calendar.getInstance(Locale.getDefault());
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog pickerDialog = new DatePickerDialog(this, dateSetListener, mYear, mMonth, mDay);
		pickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);// 设置可选择日期不能小于当前系统时间，此值为当前系统时间减去一秒
		pickerDialog.show();
	}

	private class ImageUploadThread extends Thread {
		@Override
		public void run() {
			if (frontBitmap != null && backBitmap != null) {
				String frontDocId = null;
				String backDocId = null;
				for (int n = 0; n < 2; n++) {
					Bitmap bitmap = null;
					if (n == 0) {
						bitmap = frontBitmap;
					} else if (n == 1) {
						bitmap = backBitmap;
					}
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 10, bao);
					InputStream binaryWrap = new ByteArrayInputStream(bao.toByteArray());
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						HttpPost httpPost = new HttpPost(StoreInfoLoader.serverUrl + "/ops-storage/storage/upload");
						MultipartEntity mpEntity = new MultipartEntity();
						mpEntity.addStringPart("app_token", MainActivity.app_token);
						mpEntity.addStringPart("category", "oss_community");
						mpEntity.addStringPart("subffix", "jpg");
						mpEntity.addFilePart("up_load_file", "pic.jpg", binaryWrap);
						httpPost.setEntity(mpEntity);
						HttpResponse response;
						response = httpClient.execute(httpPost);
						response.getStatusLine().toString();
						String result = EntityUtils.toString(response.getEntity());
						JSONObject obj = new JSONObject(result);
						if (obj.getString("rsp_code").equals("succ")) {
							JSONObject data = obj.getJSONObject("data");
							String doc_id = data.getString("doc_id");
							if (n == 0) {
								frontDocId = doc_id;
							} else if (n == 1) {
								backDocId = doc_id;
							}
							binaryWrap.close();
							bao.close();
							continue;
						} else {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = "图片上传失败";
							uploadHandler.sendMessage(msg);
							return;
						}
					} catch (Exception e) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = "图片上传失败";
						uploadHandler.sendMessage(msg);
						return;
					}
				}
				// 两张图片都必须上传成功
				if (!TextUtils.isEmpty(frontDocId) && !TextUtils.isEmpty(backDocId)) {
					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj = frontDocId + "," + backDocId;
					uploadHandler.sendMessage(msg);
				} else {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = "图片上传失败";
					uploadHandler.sendMessage(msg);
				}
			} else {
				Bitmap bitmap = (frontBitmap != null) ? frontBitmap : backBitmap;
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 10, bao);
				InputStream binaryWrap = new ByteArrayInputStream(bao.toByteArray());
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					HttpPost httpPost = new HttpPost(StoreInfoLoader.serverUrl + "/ops-storage/storage/upload");
					MultipartEntity mpEntity = new MultipartEntity();
					mpEntity.addStringPart("app_token", MainActivity.app_token);
					mpEntity.addStringPart("category", "oss_community");
					mpEntity.addStringPart("subffix", "jpg");
					mpEntity.addFilePart("up_load_file", "pic.jpg", binaryWrap);
					httpPost.setEntity(mpEntity);
					HttpResponse response;
					response = httpClient.execute(httpPost);
					response.getStatusLine().toString();
					String result = EntityUtils.toString(response.getEntity());
					JSONObject obj = new JSONObject(result);
					if (obj.getString("rsp_code").equals("succ")) {
						JSONObject data = obj.getJSONObject("data");
						String doc_id = data.getString("doc_id");
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = doc_id;
						uploadHandler.sendMessage(msg);
						Log.v("zyl", "上传图片成功：" + doc_id);
					} else {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = "图片上传失败";
						uploadHandler.sendMessage(msg);
					}
					binaryWrap.close();
					bao.close();
				} catch (Exception e) {
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = "图片上传失败";
					uploadHandler.sendMessage(msg);
				}
			}

		}
	}

}
