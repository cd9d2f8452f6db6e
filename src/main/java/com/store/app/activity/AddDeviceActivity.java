/*
 * Android screen for registering a device: the user picks or takes a photo, crops it, enters a
 * name and location, and submits, which uploads the image. Tapping the picture opens a source
 * dialog; its choice starts the gallery or camera for a result, and onActivityResult passes that
 * image to the UCrop cropper and then loads the crop output into selectedBitmap and the preview.
 * Submit checks image, name and location in that order before calling the uploader with task key
 * 1. Upload outcomes come back through the RequestCallback methods, where only key 1 is handled.
 */
package com.store.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.yalantis.ucrop.UCropStarter;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Date;

import org.json.JSONObject;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    private ImageView titleLeftBtn, picView;
    private TextView tvTitle;
    private EditText deviceNameEdit, locationEdit;
    private Button submitButton;
    private String deviceName, location;
    /**
     * Static, so the camera file name chosen in getPic is still readable when the capture result
     * arrives and the path has to be rebuilt.
     */
    private static String captureFileName = "";
    /**
     * Stays null until a crop finishes; submit refuses to upload while it is null.
     */
    private BitmapBean selectedBitmap;
    private ApiClient uploader;
    private Dialog sourceDialog;

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private static final int REQUEST_PICK_IMAGE = 5;
    private static final int REQUEST_CAPTURE_IMAGE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        uploader = new ApiClient(this);
        initViews();
    }

    /**
     * Called when the request cannot run at all; shows a toast asking the user to check the local
     * network.
     */
    @Override
    public void onAfinalFail() {
        showToast("请检查本地网络!");
    }

    @Override
    public void onExecuteSuccess(int taskKey, String result, String msg) {
        // Only task key 1, the image upload started from onClick, is handled; any other key is
        // ignored.
        switch (taskKey) {
            case 1:
                try {
                    JSONObject json = new JSONObject(result);
                    // Reads doc_id from the JSON reply; a non-JSON reply or a missing key throws
                    // and is only printed.
                    json.getString("doc_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onExecuteFail(int taskKey, String result) {

    }

    /**
     * Binds the views and registers this activity as click listener for the back button, picture
     * and submit button, which onClick tells apart by id.
     */
    private void initViews() {
        titleLeftBtn = (ImageView) findViewById(R.id.public_ll_return);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        picView = (ImageView) findViewById(R.id.iv);
        deviceNameEdit = (EditText) findViewById(R.id.et_device_name);
        locationEdit = (EditText) findViewById(R.id.et_location);
        submitButton = (Button) findViewById(R.id.bt_submit);

        tvTitle.setText("添加设备");
        submitButton.setOnClickListener(this);
        titleLeftBtn.setOnClickListener(this);
        picView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                getPic();
                break;
            case R.id.bt_submit:
                // Checks run in order image, name, location; the first one that fails shows a
                // toast and returns, so no upload starts.
                if (selectedBitmap == null) {
                    showToast("请上传设备图片");
                    return;
                }
                // Trimmed first, so a name of only spaces counts as empty.
                deviceName = deviceNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(deviceName)) {
                    showToast("请输入设备名称");
                    return;
                }
                location = locationEdit.getText().toString().trim();
                if (TextUtils.isEmpty(location)) {
                    showToast("请输入设备所在位置");
                    return;
                }
                // Key 1 here matches the case in onExecuteSuccess that receives the reply.
                uploader.uploadImage(1, selectedBitmap.getIsBm());
                break;
            case R.id.public_ll_return:
                AddDeviceActivity.this.finish();
                break;

        }
    }

    public void getPic() {
        // Skips building a new dialog while one is already showing, so repeated taps do not stack
        // dialogs.
        if (sourceDialog == null || !sourceDialog.isShowing()) {
            AlertDialog.Builder sourceDialogBuilder = new AlertDialog.Builder(this);
            sourceDialog = sourceDialogBuilder.setTitle("请选择图片来源")
                    .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {

                        // 对话框的监听事件
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into the item array: 0 for the gallery, 1 for the
                            // camera.
                            if (which == 0) {
                                Intent intentFromGallery = new Intent(
                                        Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intentFromGallery, REQUEST_PICK_IMAGE);
                            } else if (which == 1) {
                                String status = Environment.getExternalStorageState();

                                // The camera is only launched when external storage is mounted;
                                // otherwise choosing it does nothing.
                                if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
                                    try {
                                        captureFileName = "";

                                        // Named from the current time in milliseconds, so a clock
                                        // value of 123456789 gives 123456789.png.
                                        captureFileName = new Date().getTime() + ".png";
                                        File appDir = AppConstants.SCREENSHOT_DIR;  //设置文件的存储地址
                                        // Creates the directory first so the camera app has
                                        // somewhere to write the file.
                                        if (!appDir.exists()) {
                                            appDir.mkdirs();
                                        }

                                        Intent intentFromCapture = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        Uri uri = Uri.fromFile(new File(appDir, captureFileName));
                                        intentFromCapture.putExtra("orientation", 0);
                                        // EXTRA_OUTPUT makes the camera write the full image to
                                        // this file, which is why the capture branch reads the
                                        // file rather than the returned Intent.
                                        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intentFromCapture,
                                                REQUEST_CAPTURE_IMAGE);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                }
                            }
                        }
                    }).show();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or capture falls through with no change.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            // A missing Intent or URI from the gallery is ignored and no crop starts.
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // 裁剪图片
                    UCropStarter.start(uri, this, REQUEST_PICK_IMAGE, 5);
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            Log.d("lxp","=========");
            // Rebuilds the same path the camera was told to write to, using the stored static file
            // name.
            File file = new File(AppConstants.SCREENSHOT_DIR,
                    captureFileName);
            Uri uri = Uri.fromFile(file);
            if (uri != null) {
                // Compresses the captured file through BitmapUtils before handing it to the
                // cropper.
                BitmapUtils.compressImageFile(uri);
                UCropStarter.start(uri, this, 5, 5);
            }
        }
        // 69: 裁剪完成, 96: 裁剪出错
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // The cropper reports back with UCrop.REQUEST_CROP; its output path is loaded into a
            // BitmapBean, which both fills the preview and allows submit.
            if (data != null) {
                final Uri resultUri = UCrop.getOutput(data);
                selectedBitmap = BitmapUtils.loadCompressedBitmapBean(resultUri.getPath(), this);
                picView.setImageBitmap(selectedBitmap.getBitmap()); //显示照片
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }


}
