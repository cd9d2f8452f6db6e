/*
 * Collects a feedback text, a contact value and up to five pictures and submits them together.
 * Each picture is picked from the gallery, cropped with UCrop, compressed and uploaded at once; a
 * successful upload shows its thumbnail in the next free slot and stores the server's doc_id. The
 * submit button checks the fields and sends the text with the stored doc ids joined by commas.
 * Request codes 1 (submit) and 3 (upload) come back through the RequestCallback methods, which
 * decide whether the screen closes.
 */
package com.store.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.BitmapUtils;
import com.yalantis.ucrop.UCropStarter;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdviceActivity extends BaseActivity implements OnClickListener, RequestCallback {

	private ImageView addPhotoButton;
	private ImageView photoOne;
	private ImageView photoTwo;
	private ImageView photoThree;
	private ImageView photoFour;
	private ImageView photoFive;
	private TextView titleText;
	private Button submitButton;
	private EditText contactEdit;
	private EditText contentEdit;
	private TextView loadingText;

	/**
	 * Raised only when an upload succeeds, so it also chooses which thumbnail slot the next
	 * picture fills.
	 */
	private int photoCount = 0; // 已添加的照片数量
	private final int mode = 1;
	private ApiClient apiClient;
	/**
	 * Holds the last cropped picture so the upload success callback can show the same bitmap.
	 */
	private BitmapBean bitmapBean;

	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Server ids of the uploaded pictures, in upload order, joined by getDocIds for the submit
	 * request.
	 */
	private List<String> docIdList = new ArrayList<String>();

	private static final int MAX_PHOTOS = 5;
	private static String docIdCache = "";

	// 收到消息1时提交意见反馈
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Reads the fields as they are when the message arrives and submits without the
				// checks or progress dialog used by the submit button.
				String content = contentEdit.getText().toString().trim();
				String contact = contactEdit.getText().toString().trim();
				Log.v("zyl", "要提交的图片：" + getDocIds());
				apiClient.submitFeedback(1, getDocIds(), contact, content);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_advice);
		initViews();
		apiClient = new ApiClient(this);
	}

	/**
	 * 功能：初始化控件
	 */
	private void initViews() {
		loadingText = (TextView) findViewById(R.id.tv_show_text_load);
		addPhotoButton = (ImageView) findViewById(R.id.iv_addPhoto);
		photoOne = (ImageView) findViewById(R.id.iv_one);
		photoTwo = (ImageView) findViewById(R.id.iv_two);
		photoThree = (ImageView) findViewById(R.id.iv_three);
		photoFour = (ImageView) findViewById(R.id.iv_four);
		photoFive = (ImageView) findViewById(R.id.iv_five);
		titleText = (TextView) findViewById(R.id.tvTitle);
		titleText.setText("意见反馈");
		submitButton = (Button) findViewById(R.id.bt_submit);
		contactEdit = (EditText) findViewById(R.id.et_number);
		contentEdit = (EditText) findViewById(R.id.et_content);

		submitButton.setOnClickListener(this);
		findViewById(R.id.public_ll_return).setOnClickListener(this);
		addPhotoButton.setOnClickListener(this);

		// The login phone is prefilled as the contact; when it exists the field is locked so it
		// cannot be edited.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String phone = pref.getString("login_phone", "");
		contactEdit.setText(phone);
		if (!TextUtils.isEmpty(contactEdit.getText().toString().trim())) {
			contactEdit.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_ll_return:
			this.finish();
			break;
		case R.id.bt_submit:
			String content = contentEdit.getText().toString().trim();
			String contact = contactEdit.getText().toString().trim();
			// Checks run in order: empty content, then empty contact, then content over 150
			// characters; only the first failure is shown.
			if(TextUtils.isEmpty(content)) {
				Toast.makeText(this, "意见反馈内容不能为空！", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(contact)) {
				Toast.makeText(this, "请输入联系方式！", Toast.LENGTH_SHORT).show();
			} else if (content.length() > 150) {
				Toast.makeText(this, "意见反馈内容不能多余150个字！", Toast.LENGTH_SHORT).show();
			} else {
				showProgressDialog("", "提交中", false);
				apiClient.submitFeedback(1, getDocIds(), contact, content);
			}
			break;
		case R.id.iv_addPhoto:
			// Counts finished uploads only, so the limit of five is checked against pictures
			// already on the server.
			if(photoCount >= MAX_PHOTOS) {
				Toast.makeText(this, "很抱歉,最多上传5张图片！", Toast.LENGTH_SHORT).show();
			} else {
				Intent pictureImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 5 is matched in onActivityResult to send the chosen picture to the
				// cropper.
				startActivityForResult(pictureImage, 5);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a URI does nothing.
		if(requestCode == 5 && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				UCropStarter.start(uri,AdviceActivity.this,5,5);
			}
		}

		// 69：裁剪完成的返回码
		if(requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK){
			if (data != null) {
				final Uri resultUri = UCrop.getOutput(data);
				// The picture is compressed from the cropped file; it is uploaded only when the
				// bean carries a stream from getIsBm.
				bitmapBean = BitmapUtils.loadCompressedBitmapBean(resultUri.getPath(), this);
				if (bitmapBean.getIsBm() != null) {
					apiClient.uploadImage(3, bitmapBean.getIsBm());
				}
			}
		} else if (resultCode == UCrop.RESULT_ERROR) { // 96：裁剪出错
			Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onAfinalFail() {
		// A network failure during any request closes the screen, including during a picture
		// upload.
		dismissProgressDialog();
		Toast.makeText(AdviceActivity.this, "网络不通！", Toast.LENGTH_SHORT).show();
		AdviceActivity.this.finish();
	}

	@Override
	public void onExecuteSuccess(int type, String response, String docId) {
		// Called for every request code, also for uploads, which open no progress dialog.
		dismissProgressDialog();
		if(type == 1) {
			Toast.makeText(AdviceActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
			AdviceActivity.this.finish();
		} else if (type == 2) {
		} else if (type == 3) { // 上传图片
			loadingText.setVisibility(View.GONE);
			photoCount ++;
			// Slots fill in order: the third successful upload sets and shows photoThree.
			if(photoCount == 1) {
				photoOne.setVisibility(View.VISIBLE);
				photoOne.setImageBitmap(bitmapBean.getBitmap());
			} else if(photoCount == 2) {
				photoTwo.setVisibility(View.VISIBLE);
				photoTwo.setImageBitmap(bitmapBean.getBitmap());
			} else if(photoCount == 3) {
				photoThree.setVisibility(View.VISIBLE);
				photoThree.setImageBitmap(bitmapBean.getBitmap());
			} else if(photoCount == 4) {
				photoFour.setVisibility(View.VISIBLE);
				photoFour.setImageBitmap(bitmapBean.getBitmap());
			} else if(photoCount == 5) {
				photoFive.setVisibility(View.VISIBLE);
				photoFive.setImageBitmap(bitmapBean.getBitmap());
			}
			try {
				JSONObject json = new JSONObject(response);
				// The id is stored only when non-empty; a missing key throws and is caught after
				// the thumbnail is already shown.
				String docIds = json.getString("doc_id");
				if (!TextUtils.isEmpty(docIds)) {
					docIdList.add(docIds);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExecuteFail(int type, String msg) {
		dismissProgressDialog();
		// A failed submit closes the screen, while a failed upload keeps it open so the user can
		// try another picture.
		if(type == 1) {
			Toast.makeText(AdviceActivity.this, msg, Toast.LENGTH_SHORT).show();
			AdviceActivity.this.finish();
		} else if (type == 2) {
		} else if (type == 3) { // 上传图片
			Toast.makeText(AdviceActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Joins docIdList with commas and trims the last one: ids 7 and 9 give "7,9", and an empty
	 * list gives an empty string.
	 */
	public String getDocIds() {
		String docIds = "";

		for (int i = 0; i < docIdList.size(); i++) {
			docIds += docIdList.get(i) + ",";
		}

		if (!TextUtils.isEmpty(docIds)) {
			docIds = docIds.substring(0, docIds.length() - 1);
		}

		return docIds;
	}

}
