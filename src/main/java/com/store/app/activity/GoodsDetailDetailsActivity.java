/*
 * Lets the user edit a description and up to five titled poster images, then hands the result back
 * to the calling screen. The five slots sit in posterList in the same order as posterOne to
 * posterFive and title1 to title5. Tapping a slot records its index and asks for gallery or
 * camera. The picked or captured image then goes through a crop screen, the cropped bitmap is
 * uploaded, and the returned doc_id becomes that slot's path_id. Submitting packs each slot's
 * path_id and title into a JSON array and returns it with the description, under the same extra
 * keys that onCreate reads.
 */
package com.store.app.activity;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.PosterBean;
import com.store.app.bean.StoresDetailsBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.BitmapUtils;
import com.yalantis.ucrop.UCropStarter;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsDetailDetailsActivity extends BaseActivity implements View.OnClickListener,RequestCallback {
	
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a camera capture; the
	 * crop result is matched through UCrop.REQUEST_CROP instead.
	 */
	private static final int REQUEST_PICK = 5;
	private static final int REQUEST_CAMERA = 6;
	private static final int REQUEST_SPARE = 7;
	private static final int MSG_SHOW_IMAGE = 8;


	private ImageView backButton;
	private TextView submitView;
	private EditText descEdit;

	private String desc;

	/**
	 * Slot the pending upload belongs to; it is copied from selectedIndex only when an upload
	 * starts, and the flag 3 response writes the doc_id into this slot.
	 */
	private int selectedSlot=0;//index


	/**
	 * Slot the user last tapped, set in onClick before the source dialog opens; it can change
	 * while a pick or crop is still running, which is why the upload uses selectedSlot.
	 */
	private int selectedIndex = 0;
	/**
	 * Name of the file the camera writes into AppConstants.SCREENSHOT_DIR; being static it belongs
	 * to the class, and onActivityResult reads it back to rebuild the capture Uri.
	 */
	private static String photoName = "";/**拍照文件名**/

	private ImageView targetImage;
	private Bitmap posterBitmap;

	private ImageView posterOne;
	private ImageView posterTwo;
	private ImageView posterThree;
	private ImageView posterFour;
	private ImageView posterFive;

	private EditText title1;
	private EditText title2;
	private EditText title3;
	private EditText title4;
	private EditText title5;

	/**
	 * Most recent cropped image, loaded in onActivityResult; its bitmap is shown in the slot when
	 * the upload response arrives.
	 */
	private BitmapBean bitmapBean;

	private ApiClient uploader;


	private String imageDetail;

	/**
	 * Holds exactly five entries added by initViews, and each index is one poster slot.
	 */
	private List<PosterBean> posterList=new ArrayList<PosterBean>();

	/**
	 * Draws posterBitmap into slot selectedSlot. It does nothing when the bitmap is null or selectedSlot is
	 * outside 0-4.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SHOW_IMAGE:
					Log.v("dbg","显示图片："+selectedSlot);
					if (posterBitmap != null) {
						if (selectedSlot == 0) {
							posterOne.setImageBitmap(posterBitmap);
						} else if (selectedSlot == 1) {
							posterTwo.setImageBitmap(posterBitmap);
						} else if (selectedSlot == 2) {
							posterThree.setImageBitmap(posterBitmap);
						} else if (selectedSlot == 3) {
							posterFour.setImageBitmap(posterBitmap);
						} else if (selectedSlot == 4) {
							posterFive.setImageBitmap(posterBitmap);
						}
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detials_details);
		initViews();
		// Must exist before a crop completes, since onActivityResult uploads through it.
		uploader = new ApiClient(this);
		desc=getIntent().getStringExtra("desc1");
		imageDetail=getIntent().getStringExtra("image_detail");
		// Runs after initViews because it writes into the five posterList entries created there.
		initData();

	}

	/**
	 * 初始化数据
	 * */
	private void initData(){
		if(!TextUtils.isEmpty(desc)){
			descEdit.setText(desc);
			// Places the cursor at the end of the restored text.
			descEdit.setSelection(descEdit.getText().length());
		}
		// imageDetail has the same shape as the array built on submit, for example
		// [{"path_id":"a","title":"x"}], which fills slot 0 only and leaves slots 1-4 untouched.
		if(!TextUtils.isEmpty(imageDetail)){
			try {
				JSONArray	jsonArray = new JSONArray(imageDetail);
				// Stops at the shorter of the array and the five slots, so extra items are
				// ignored.
				for(int i=0;i<jsonArray.length()&&i<posterList.size();i++){
					JSONObject item=jsonArray.getJSONObject(i);
					// path_id is copied only when present; submit omits the key for a slot whose
					// path_id is null.
					if(item.has("path_id")){
						posterList.get(i).setPath_id(item.getString("path_id"));
					}
					// optString yields an empty string for a missing title, so titles read here
					// are never null.
					posterList.get(i).setTitle(item.optString("title"));
				}
				// Nothing here sets pathUrl, so at this point refreshUI restores the titles but
				// loads no images.
				refreshUI();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called when the request could not reach the network; only a toast is shown.
	 */
	@Override
	public void onAfinalFail() {
		ToastUtils.showToast(GoodsDetailDetailsActivity.this, "请检查本地网络！");
	}

	@Override
	public void onExecuteSuccess(int flag, String jsonStr, String returnFlag) {
		// Flag 1 carries store details: detail.activity_pic_info is a JSON array of path_id and
		// title pairs, and doc_url maps each path_id to an image URL.
		if(flag==1){
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				StoresDetailsBean detailsBean = new Gson().fromJson(jsonObject.getJSONObject("detail").toString(), StoresDetailsBean.class);
				Map<String,String> stringMap= CommonUtils.parseJsonToMap(jsonObject.getJSONObject("doc_url").toString());

				// Item i fills slot i; a path_id absent from doc_url gives a null pathUrl, which
				// refreshUI skips through TextUtils.isEmpty.
				JSONArray jsonArray = new JSONArray(detailsBean.getActivity_pic_info());
				for(int i=0;i<jsonArray.length();i++){

					String pathId = jsonArray.getJSONObject(i).getString("path_id");
					String pathUrl=stringMap.get(pathId);
					String title=jsonArray.getJSONObject(i).getString("title");

					Log.v("dbg","path_url："+pathUrl);
					Log.v("dbg","title："+title);
					posterList.get(i).setPathUrl(pathUrl);
					posterList.get(i).setTitle(title);
					posterList.get(i).setPath_id(pathId);
				}
				refreshUI();
			} catch (Exception e) {
			}
		}else if(flag==2){
			// Flag 2 is a finished submission: the screen closes with a toast and without
			// setResult.
			ToastUtils.showToast(GoodsDetailDetailsActivity.this, "提交成功");
			finish();
		}else if(flag==3){
			// Flag 3 answers the upload started in onActivityResult: the returned doc_id becomes
			// the path_id of selectedSlot, and the locally cropped bitmap is shown there. Nothing
			// changes when bitmapBean is null.
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String doc_id = jsonObject.getString("doc_id");

				if ((selectedSlot == 0) && (bitmapBean != null)) {
					posterList.get(0).setPath_id(doc_id);
					posterOne.setImageBitmap(bitmapBean.getBitmap());
				} else if ((selectedSlot == 1) && (bitmapBean != null)) {
					posterList.get(1).setPath_id(doc_id);
					posterTwo.setImageBitmap(bitmapBean.getBitmap());
				} else if ((selectedSlot == 2) && (bitmapBean != null)) {
					posterList.get(2).setPath_id(doc_id);
					posterThree.setImageBitmap(bitmapBean.getBitmap());
				} else if ((selectedSlot == 3) && (bitmapBean != null)) {
					posterList.get(3).setPath_id(doc_id);
					posterFour.setImageBitmap(bitmapBean.getBitmap());
				} else if ((selectedSlot == 4) && (bitmapBean != null)) {
					posterList.get(4).setPath_id(doc_id);
					posterFive.setImageBitmap(bitmapBean.getBitmap());
				}
			}catch (Exception e){

			}

		}
	}

	/**
	 * Pushes posterList into the five image views and title fields; an image view whose slot has
	 * an empty or null URL keeps what it already shows.
	 */
	public void refreshUI(){
		if(!TextUtils.isEmpty(posterList.get(0).getPathUrl())){
			ImageLoader.getInstance().displayImage(posterList.get(0).getPathUrl(), posterOne);
		}
		if(!TextUtils.isEmpty(posterList.get(1).getPathUrl())){
			ImageLoader.getInstance().displayImage(posterList.get(1).getPathUrl(), posterTwo);
		}
		if(!TextUtils.isEmpty(posterList.get(2).getPathUrl())){
			ImageLoader.getInstance().displayImage(posterList.get(2).getPathUrl(), posterThree);
		}
		if(!TextUtils.isEmpty(posterList.get(3).getPathUrl())){
			ImageLoader.getInstance().displayImage(posterList.get(3).getPathUrl(), posterFour);
		}
		if(!TextUtils.isEmpty(posterList.get(4).getPathUrl())){
			ImageLoader.getInstance().displayImage(posterList.get(4).getPathUrl(), posterFive);
		}
		// Titles are always written, so an empty title clears its field.
		title1.setText(""+posterList.get(0).getTitle());
		title2.setText(""+posterList.get(1).getTitle());
		title3.setText(""+posterList.get(2).getTitle());
		title4.setText(""+posterList.get(3).getTitle());
		title5.setText(""+posterList.get(4).getTitle());
	}

	@Override
	public void onExecuteFail(int errorNo, String failMsg) {
		// The failure message passed in is shown as a toast.
		ToastUtils.showToast(GoodsDetailDetailsActivity.this, failMsg);
	}

	/**
	 * Must run after setContentView; besides binding views it seeds posterList with the five slots
	 * that every later index 0-4 access depends on.
	 */
	private void initViews(){

		descEdit= (EditText) findViewById(R.id.et_desc1);
		backButton = (ImageView) findViewById(R.id.retreat);
		posterOne=(ImageView)findViewById(R.id.poster_one);
		posterTwo=(ImageView)findViewById(R.id.poster_two);
		posterThree=(ImageView)findViewById(R.id.poster_three);
		posterFour=(ImageView)findViewById(R.id.poster_four);
		posterFive=(ImageView)findViewById(R.id.poster_five);

		submitView=(TextView) findViewById(R.id.submit);
		backButton.setOnClickListener(this);
		posterOne.setOnClickListener(this);
		posterTwo.setOnClickListener(this);
		posterThree.setOnClickListener(this);
		posterFour.setOnClickListener(this);
		posterFive.setOnClickListener(this);
		submitView.setOnClickListener(this);
		title1= (EditText) findViewById(R.id.et1);
		title2= (EditText) findViewById(R.id.et2);
		title3= (EditText) findViewById(R.id.et3);
		title4= (EditText) findViewById(R.id.et4);
		title5= (EditText) findViewById(R.id.et5);

		posterList.add(0, new PosterBean());
		posterList.add(1, new PosterBean());
		posterList.add(2, new PosterBean());
		posterList.add(3, new PosterBean());
		posterList.add(4, new PosterBean());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.retreat:
				finish();
				break;
			case R.id.submit:
				Log.v("dbg","保存");
				String tit1 = title1.getText().toString().trim();
				String tit2 = title2.getText().toString().trim();
				String tit3 = title3.getText().toString().trim();
				String tit4 = title4.getText().toString().trim();
				String tit5 = title5.getText().toString().trim();

				// Builds one object per slot in slot order, for example
				// [{"path_id":"a","title":"x"},{"title":""},...], where a null path_id leaves that
				// key out because JSONObject.put removes a key given null.
				JSONArray jsonArray=new JSONArray();

				try{
					JSONObject object1=new JSONObject();
					JSONObject object2=new JSONObject();
					JSONObject object3=new JSONObject();
					JSONObject object4=new JSONObject();
					JSONObject object5=new JSONObject();

					object1.put("path_id",posterList.get(0).getPath_id());
					object1.put("title",""+title1.getText().toString().trim());

					object2.put("path_id",posterList.get(1).getPath_id());
					object2.put("title",""+title2.getText().toString().trim());

					object3.put("path_id",posterList.get(2).getPath_id());
					object3.put("title",""+title3.getText().toString().trim());

					object4.put("path_id",posterList.get(3).getPath_id());
					object4.put("title",""+title4.getText().toString().trim());

					object5.put("path_id",posterList.get(4).getPath_id());
					object5.put("title",""+title5.getText().toString().trim());

					jsonArray.put(object1);
					jsonArray.put(object2);
					jsonArray.put(object3);
					jsonArray.put(object4);
					jsonArray.put(object5);

					Intent intent = new Intent();
					// Returned under image_detail and desc1, the same keys onCreate reads, so the
					// caller can hand the result back to reopen the screen with the same content.
					intent.putExtra("image_detail",""+jsonArray.toString());
					// Unlike the titles, the description is not trimmed.
					intent.putExtra("desc1",""+descEdit.getText().toString());
					setResult(RESULT_OK, intent);
					finish();

				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.poster_one:
				// Each slot records its index before the source dialog opens; the index is read
				// only when the crop result arrives.
				selectedIndex = 0;
				targetImage = posterOne;
				get_picture();
				break;
			case R.id.poster_two:
				selectedIndex = 1;
				targetImage = posterTwo;
				get_picture();
				break;
			case R.id.poster_three:
				selectedIndex = 2;
				targetImage = posterThree;
				get_picture();
				break;
			case R.id.poster_four:
				selectedIndex = 3;
				targetImage = posterFour;
				get_picture();
				break;
			case R.id.poster_five:
				selectedIndex = 4;
				targetImage = posterFive;
				get_picture();
				break;

			default:
				break;
		}
	}


	/**
	 * 获取照片
	 **/
	public void get_picture() {
		// Item 0 opens the gallery and item 1 the camera; both come back through onActivityResult
		// with their own request code.
		new AlertDialog.Builder(this).setTitle("请选择图片来源").setItems(new String[] { "相册", "相机" }, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(pickIntent, REQUEST_PICK);
				} else if (which == 1) {
					// The camera starts only when external storage is mounted; otherwise this
					// choice does nothing.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							photoName = "";
							// Milliseconds plus .png gives each capture a new file, which
							// onActivityResult finds again by the same name.
							photoName = System.currentTimeMillis()+ ".png";
							File folder = AppConstants.SCREENSHOT_DIR;
							if (!folder.exists()) {
								folder.mkdirs();
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri imgUrlPortrait = Uri.fromFile(new File(folder,photoName));
							intent.putExtra("orientation", 0);
							// EXTRA_OUTPUT makes the camera app write the image to this file, so
							// the result Intent is not read for captures.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUrlPortrait);
							startActivityForResult(intent, REQUEST_CAMERA);
						} catch (ActivityNotFoundException anf) {
						}
					}
				}
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and captures are ignored.
		if (resultCode == RESULT_CANCELED) {
		} else if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
			// A pick result without an Intent or a Uri is dropped.
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					Log.d("trace", uri.toString());
					// The picked image goes to the crop screen, whose result returns with
					// UCrop.REQUEST_CROP.
					UCropStarter.start(uri, this, 16, 5);

				}
			}
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// Rebuilds the capture Uri from the static photoName set in get_picture.
			Uri setImgUri = Uri.fromFile(new File(AppConstants.SCREENSHOT_DIR, photoName));
			if (setImgUri != null) {
				Log.d("trace", setImgUri.toString());
				// compressImageFile is called here, before cropping, and its return value is only
				// logged.
				Log.d("trace", "==============" + BitmapUtils.compressImageFile(setImgUri));

				UCropStarter.start(setImgUri, this, 16, 5);
			}
		} else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
			if (data != null) {

				final Uri resultUri = UCrop.getOutput(data);

				// getIsBm of this bean is what gets uploaded, and getBitmap is what the flag 3
				// response later shows.
				bitmapBean = BitmapUtils.loadCompressedBitmapBean(resultUri.getPath(), this);

				if (bitmapBean.getIsBm() != null) {

					// Fixes the slot for this upload, so tapping another slot before the response
					// arrives does not redirect the doc_id.
					selectedSlot=selectedIndex;

					// Flag 3 routes the response to the doc_id branch of onExecuteSuccess.
					uploader.uploadImage(3, bitmapBean.getIsBm());


				}
			}
		} else if (resultCode == UCrop.RESULT_ERROR) {
			// Reached for crop failures, since UCrop.RESULT_ERROR matches none of the RESULT_OK
			// branches above.
			Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();

		}
	}

}
