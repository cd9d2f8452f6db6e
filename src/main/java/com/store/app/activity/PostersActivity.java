/*
 * Lets a store edit up to five promotional posters, each an image plus a title. onCreate builds
 * five empty PosterBean slots and requests the store detail, whose reply fills the slots with
 * image URLs, ids and titles for display. Tapping a tile records its index and offers gallery or
 * camera. The chosen image is cropped, compressed and uploaded, and the returned doc id is stored
 * in that slot. Submit checks that every titled slot has an image id and that at least one slot
 * has one, then sends all five as a JSON array and closes on success. ApiClient replies are routed
 * back by the request code passed with each call.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.PosterBean;
import com.store.app.bean.StoresDetailsBean;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
import com.store.app.utils.BitmapUtils;
import com.store.app.utils.CommonUtils;
import com.yalantis.ucrop.UCropStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostersActivity extends BaseActivity implements View.OnClickListener,
        RequestCallback {
    /**
     * One client serves all three calls, each issued with a request code (1 store detail, 2 submit
     * posters, 3 upload image); onExecuteSuccess branches on that same code.
     */
    private ApiClient apiRequest;
    /**
     * The five poster tiles map to slots 0 to 4 of posters; selectedPosterView is set alongside
     * selectedIndex on each tap.
     */
    private ImageView backButton, posterOne, posterTwo, posterThree,
            posterFour, selectedPosterView, posterFive;
    /**
     * Result of compressing the last cropped image; its stream is uploaded, and its bitmap is
     * shown on the tile once the upload returns a doc id.
     */
    private BitmapBean bitmapBean;
    /**
     * Bitmap drawn by the MSG_SHOW_IMAGE handler onto the tile named by pendingIndex; the handler
     * does nothing while it is null.
     */
    private Bitmap pendingBitmap;
    private TextView submitView;
    private EditText titleEditOne, titleEditTwo, titleEditThree, titleEditFour,
            titleEditFive;
    /**
     * Set on every tile tap before the source dialog opens, so it names the tile the user is
     * currently picking an image for.
     */
    private int selectedIndex = 0;// 当前选中的海报索引为0,其它索引依次为1、2、3...
    /**
     * Copied from selectedIndex only when an upload starts, so the upload reply lands on the tile
     * chosen for that image even if another tile is tapped meanwhile.
     */
    private int pendingIndex = 0;// 显示的海报索引为0
    /**
     * The gallery and camera codes must differ so onActivityResult can tell the two results apart;
     * the crop result arrives under UCrop.REQUEST_CROP instead.
     */
    private static final int REQUEST_PICK_IMAGE = 5;// 相册选择图片的requestCode
    private static final int REQUEST_CAPTURE_IMAGE = 6;// 拍照获取图片的requestCode
    private static final int REQUEST_UNUSED = 7;

    /**
     * Message code that handler reads to paint pendingBitmap.
     */
    private static final int MSG_SHOW_IMAGE = 8;// 显示图片

    /**
     * Name of the photo file the camera writes into AppConstants.SCREENSHOT_DIR; it is saved in
     * onSaveInstanceState and read back in onCreate, so the file can still be found if the
     * activity is recreated while the camera is open.
     */
    private static String captureFileName = "";

    /**
     * One PosterBean per tile, in tile order; initViews adds exactly five, and every later get(0)
     * to get(4) relies on that.
     */
    private List<PosterBean> posters = new ArrayList<PosterBean>();

    /**
     * Created on the main thread as a field initializer, so its messages run there and
     * setImageBitmap happens on the UI thread; only MSG_SHOW_IMAGE is handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_IMAGE:
                    Log.v("zyl", "显示图片：" + pendingIndex);
                    if (pendingBitmap != null) {
                        // A pendingIndex of 0 to 4 picks the tile; any other value leaves all
                        // tiles unchanged.
                        if (pendingIndex == 0) {// index为0,显示第1个海报
                            posterOne.setImageBitmap(pendingBitmap);
                        } else if (pendingIndex == 1) {// index为1,显示第2个海报
                            posterTwo.setImageBitmap(pendingBitmap);
                        } else if (pendingIndex == 2) {// index为2,显示第3个海报
                            posterThree.setImageBitmap(pendingBitmap);
                        } else if (pendingIndex == 3) {// index为3,显示第4个海报
                            posterFour.setImageBitmap(pendingBitmap);
                        } else if (pendingIndex == 4) {// index为4,显示第5个海报
                            posterFive.setImageBitmap(pendingBitmap);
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
        // The camera file name is restored before anything else, so a result delivered after
        // recreation still points at the photo just taken.
        if (savedInstanceState != null)
            captureFileName = savedInstanceState.getString("captureFileName", captureFileName);
        setContentView(R.layout.activity_salespromotion_posters);
        Log.v("zyl", "PostersActivity onCreate");
        // initViews must run first because it creates the five PosterBean slots that the
        // store-detail reply writes into.
        initViews();

        // 请求接口获取门店、活动信息
        apiRequest = new ApiClient(this);
        // Request code 1 routes the reply to the store-detail branch of onExecuteSuccess.
        apiRequest.getStoreDetail(1);
    }

    @Override
    public void onAfinalFail() {
        ToastUtils.showToast(this, "请检查本地网络！");
    }

    @Override
    public void onExecuteSuccess(int requestCode, String result,
                                 String message) {
        // The reply carries detail, whose activity_pic_info is itself a JSON array string of
        // path_id/title pairs, and doc_url, a map from path_id to image URL. Entry i fills slot i:
        // for example, an entry {path_id "a", title "Sale"} at i = 0 gives slot 0 the URL mapped
        // to "a" and the title Sale.
        if (requestCode == 1) {// 获取门店、活动信息
            try {
                JSONObject jobj = new JSONObject(result);
                StoresDetailsBean store = new Gson().fromJson(
                        jobj.getJSONObject("detail").toString(),
                        StoresDetailsBean.class);
                // 图片id对应路径地址的Map
                Map<String, String> path_url = CommonUtils.parseJsonToMap(jobj
                        .getJSONObject("doc_url").toString());
                JSONArray array = new JSONArray(store.getActivity_pic_info());// 门店活动图片信息

                for (int i = 0; i < array.length(); i++) {
                    String path_id = array.getJSONObject(i).getString("path_id");
                    // An id with no entry in doc_url gives a null URL, which refreshUI treats as
                    // no image and skips.
                    String path = path_url.get(path_id);
                    String title = array.getJSONObject(i).getString("title");
                    Log.v("zyl", "path_url：" + path);
                    Log.v("zyl", "title：" + title);
                    posters.get(i).setPathUrl(path);
                    posters.get(i).setTitle(title);
                    posters.get(i).setPath_id(path_id);
                }
                // The UI is redrawn once, after all entries are copied, rather than once per
                // entry.
                refreshUI();

            } catch (Exception e) {
            }
        } else if (requestCode == 2) {// 提交海报信息
            ToastUtils.showToast(this, "提交成功");
            finish();
        } else if (requestCode == 3) {// 上传图片文件
            try {
                JSONObject jobj = new JSONObject(result);
                // The server's doc_id for the uploaded file becomes the slot's path_id, which is
                // what submit sends; the tile shows the local cropped bitmap rather than a
                // downloaded copy.
                String path_id = jobj.getString("doc_id");
                if (pendingIndex == 0 && bitmapBean != null) {
                    posters.get(0).setPath_id(path_id);
                    posterOne.setImageBitmap(bitmapBean.getBitmap());
                } else if (pendingIndex == 1 && bitmapBean != null) {
                    posters.get(1).setPath_id(path_id);
                    posterTwo.setImageBitmap(bitmapBean.getBitmap());
                } else if (pendingIndex == 2 && bitmapBean != null) {
                    posters.get(2).setPath_id(path_id);
                    posterThree.setImageBitmap(bitmapBean.getBitmap());
                } else if (pendingIndex == 3 && bitmapBean != null) {
                    posters.get(3).setPath_id(path_id);
                    posterFour.setImageBitmap(bitmapBean.getBitmap());
                } else if (pendingIndex == 4 && bitmapBean != null) {
                    posters.get(4).setPath_id(path_id);
                    posterFive.setImageBitmap(bitmapBean.getBitmap());
                }
            } catch (Exception e) {
            }

        }
    }

    // 刷新UI
    public void refreshUI() {
        // Each tile loads only when its slot has a URL, so empty slots keep whatever the layout
        // shows; ImageLoader fetches the image asynchronously.
        if (!TextUtils.isEmpty(posters.get(0).getPathUrl())) {
            ImageLoader.getInstance().displayImage(posters.get(0).getPathUrl(), posterOne);
        }
        if (!TextUtils.isEmpty(posters.get(1).getPathUrl())) {
            ImageLoader.getInstance().displayImage(posters.get(1).getPathUrl(), posterTwo);
        }
        if (!TextUtils.isEmpty(posters.get(2).getPathUrl())) {
            ImageLoader.getInstance().displayImage(posters.get(2).getPathUrl(),
                    posterThree);
        }
        if (!TextUtils.isEmpty(posters.get(3).getPathUrl())) {
            ImageLoader.getInstance().displayImage(posters.get(3).getPathUrl(),
                    posterFour);
        }
        if (!TextUtils.isEmpty(posters.get(4).getPathUrl())) {
            ImageLoader.getInstance().displayImage(posters.get(4).getPathUrl(),
                    posterFive);
        }

        // Titles are written for all five slots, replacing whatever the user had typed in the edit
        // fields.
        titleEditOne.setText(posters.get(0).getTitle() == null ? "" : posters.get(0).getTitle());
        titleEditTwo.setText(posters.get(1).getTitle() == null ? "" : posters.get(1).getTitle());
        titleEditThree.setText(posters.get(2).getTitle() == null ? "" : posters.get(2).getTitle());
        titleEditFour.setText(posters.get(3).getTitle() == null ? "" : posters.get(3).getTitle());
        titleEditFive.setText(posters.get(4).getTitle() == null ? "" : posters.get(4).getTitle());
    }

    @Override
    public void onExecuteFail(int requestCode, String error) {
        ToastUtils.showToast(this, error);
    }

    // 初始化界面
    private void initViews() {
        // 返回按钮
        backButton = (ImageView) findViewById(R.id.retreat);
        posterOne = (ImageView) findViewById(R.id.poster_one);
        posterTwo = (ImageView) findViewById(R.id.poster_two);
        posterThree = (ImageView) findViewById(R.id.poster_three);
        posterFour = (ImageView) findViewById(R.id.poster_four);
        posterFive = (ImageView) findViewById(R.id.poster_five);
        submitView = (TextView) findViewById(R.id.submit);

        backButton.setOnClickListener(this);
        posterOne.setOnClickListener(this);
        posterTwo.setOnClickListener(this);
        posterThree.setOnClickListener(this);
        posterFour.setOnClickListener(this);
        posterFive.setOnClickListener(this);
        submitView.setOnClickListener(this);

        titleEditOne = (EditText) findViewById(R.id.et1);
        titleEditTwo = (EditText) findViewById(R.id.et2);
        titleEditThree = (EditText) findViewById(R.id.et3);
        titleEditFour = (EditText) findViewById(R.id.et4);
        titleEditFive = (EditText) findViewById(R.id.et5);

        // Exactly five slots, one per tile, are created here so that refreshUI, submit and the
        // upload reply can index 0 to 4 directly.
        posters.add(0, new PosterBean());
        posters.add(1, new PosterBean());
        posters.add(2, new PosterBean());
        posters.add(3, new PosterBean());
        posters.add(4, new PosterBean());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retreat:
                finish();
                break;
            case R.id.submit:
                // 请求编辑海报接口
                String title1 = titleEditOne.getText().toString().trim();
                String title2 = titleEditTwo.getText().toString().trim();
                String title3 = titleEditThree.getText().toString().trim();
                String title4 = titleEditFour.getText().toString().trim();
                String title5 = titleEditFive.getText().toString().trim();

                // A slot with a typed title but no uploaded image id blocks submission, and the
                // first such slot in order 1 to 5 triggers the toast. For example, a title typed
                // only in tile 3 with no image there gives the toast and nothing is sent.
                if (!TextUtils.isEmpty(title1) && TextUtils.isEmpty(posters.get(0).getPath_id())) {
                    ToastUtils.showToast(this, "请先上传图片");
                    return;
                } else if (!TextUtils.isEmpty(title2) && TextUtils.isEmpty(posters.get(1).getPath_id())) {
                    ToastUtils.showToast(this, "请先上传图片");
                    return;
                } else if (!TextUtils.isEmpty(title3) && TextUtils.isEmpty(posters.get(2).getPath_id())) {
                    ToastUtils.showToast(this, "请先上传图片");
                    return;
                } else if (!TextUtils.isEmpty(title4) && TextUtils.isEmpty(posters.get(3).getPath_id())) {
                    ToastUtils.showToast(this, "请先上传图片");
                    return;
                } else if (!TextUtils.isEmpty(title5) && TextUtils.isEmpty(posters.get(4).getPath_id())) {
                    ToastUtils.showToast(this, "请先上传图片");
                    return;
                } else if (TextUtils.isEmpty(posters.get(0).getPath_id()) && TextUtils.isEmpty(posters.get(1).getPath_id())
                        && TextUtils.isEmpty(posters.get(2).getPath_id()) && TextUtils.isEmpty(posters.get(3).getPath_id())
                        && TextUtils.isEmpty(posters.get(4).getPath_id())) {
                    // Reached only when every titled slot has an image but no slot has an image at
                    // all, so there is nothing to submit.
                    ToastUtils.showToast(this, "请先上传图片");
                    return;
                }

                // All five slots are sent in tile order, including slots with no image, each with
                // the current trimmed title.
                JSONArray jArr = new JSONArray();
                try {
                    JSONObject jo_poster1 = new JSONObject();
                    JSONObject jo_poster2 = new JSONObject();
                    JSONObject jo_poster3 = new JSONObject();
                    JSONObject jo_poster4 = new JSONObject();
                    JSONObject jo_poster5 = new JSONObject();

                    jo_poster1.put("path_id", posters.get(0).getPath_id());
                    jo_poster1.put("title", "" + titleEditOne.getText().toString().trim());

                    jo_poster2.put("path_id", posters.get(1).getPath_id());
                    jo_poster2.put("title", "" + titleEditTwo.getText().toString().trim());

                    jo_poster3.put("path_id", posters.get(2).getPath_id());
                    jo_poster3.put("title", "" + titleEditThree.getText().toString().trim());

                    jo_poster4.put("path_id", posters.get(3).getPath_id());
                    jo_poster4.put("title", "" + titleEditFour.getText().toString().trim());

                    jo_poster5.put("path_id", posters.get(4).getPath_id());
                    jo_poster5.put("title", "" + titleEditFive.getText().toString().trim());

                    jArr.put(jo_poster1);
                    jArr.put(jo_poster2);
                    jArr.put(jo_poster3);
                    jArr.put(jo_poster4);
                    jArr.put(jo_poster5);

                    // Request code 2 makes the success branch show a toast and finish the
                    // activity.
                    apiRequest.editPosters(2, jArr);
                } catch (Exception e) {
                }

                break;

            // 第一张海报设置为当前选中海报
            case R.id.poster_one:
                // The tile is recorded before the dialog opens; the index is used later, when the
                // cropped image is uploaded.
                selectedIndex = 0;
                selectedPosterView = posterOne;

                get_picture();
                break;
            // 第二张海报设置为当前选中海报
            case R.id.poster_two:
                selectedIndex = 1;
                selectedPosterView = posterTwo;

                get_picture();
                break;
            // 第三张海报设置为当前选中海报
            case R.id.poster_three:
                selectedIndex = 2;
                selectedPosterView = posterThree;

                get_picture();
                break;
            // 第四张海报设置为当前选中海报
            case R.id.poster_four:
                selectedIndex = 3;
                selectedPosterView = posterFour;

                get_picture();
                break;
            // 第五张海报设置为当前选中海报
            case R.id.poster_five:
                selectedIndex = 4;
                selectedPosterView = posterFive;

                get_picture();
                break;
        }
    }

    /**
     * 获取照片选择对话框
     */
    public void get_picture() {
        // Both choices start another activity and come back through onActivityResult; dismissing
        // the dialog leaves selectedIndex set but starts nothing.
        new AlertDialog.Builder(this).setTitle("请选择图片来源")
                .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 从相册获取
                            // 激活系统图库，选择一张图片
                            Intent intent = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // REQUEST_PICK_IMAGE lets onActivityResult pass the chosen URI on to
                            // the cropper.
                            startActivityForResult(intent,
                                    REQUEST_PICK_IMAGE);
                        } else if (which == 1) {// 从相机获取

                            String state = Environment.getExternalStorageState();
                            // Without mounted external storage the camera option does nothing,
                            // since the photo must be written to a file in SCREENSHOT_DIR.
                            if (state.equals(Environment.MEDIA_MOUNTED)) {
                                try {
                                    captureFileName = "";
                                    // The current time in milliseconds names the file, so each
                                    // capture gets a new name.
                                    captureFileName = String.valueOf(new Date().getTime())
                                            + ".png";// 拍照图片放到SD卡临时目录
                                    File dir = AppConstants.SCREENSHOT_DIR;
                                    if (!dir.exists())
                                        dir.mkdirs();
                                    Intent captureIntent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera app writes the full-size photo to this file URI
                                    // through EXTRA_OUTPUT; onActivityResult rebuilds the same
                                    // path from captureFileName and does not read the returned
                                    // Intent in the camera case.
                                    Uri uri = Uri.fromFile(new File(dir, captureFileName));
                                    captureIntent.putExtra("orientation", 0);
                                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(captureIntent, REQUEST_CAPTURE_IMAGE);
                                } catch (ActivityNotFoundException e) {
                                }
                            }
                        }
                    }
                }).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the restore in onCreate so the pending photo's name survives recreation.
        outState.putString("captureFileName", captureFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the gallery, camera or cropper ends here, with no change to any slot.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // 相册读取照片
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    // The picked image goes to the cropper rather than being uploaded directly;
                    // the cropped file comes back under UCrop.REQUEST_CROP.
                    Log.d("lxp", uri.toString());
                    // 启动图片裁切
                    UCropStarter.start(uri,
                            PostersActivity.this, 16, REQUEST_PICK_IMAGE);
                }
            }
            // 相机获取照片
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // The photo location is rebuilt from captureFileName, which must still hold the name
            // set when the camera was launched.
            File dir = AppConstants.SCREENSHOT_DIR;
            File paths = new File(dir, captureFileName);
            Uri uri = Uri.fromFile(paths);
            if (uri != null) {
                Log.d("lxp", uri.toString());
                Log.d("lxp", uri.getPath());
                // BitmapUtils.compressImageFile runs on the captured file before cropping starts;
                // its return value is only logged.
                Log.d("lxp", "==============" +  BitmapUtils.compressImageFile(uri));
                // 启动图片裁切
                UCropStarter.start(uri,
                        PostersActivity.this, 16, REQUEST_PICK_IMAGE);
            }
        }
        // 图片裁切完之后的回调
        else if (requestCode == com.yalantis.ucrop.UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (data != null) {

                // 获得压缩后bitmap
                bitmapBean = BitmapUtils.loadCompressedBitmapBean(com.yalantis.ucrop.UCrop.getOutput(data)
                        .getPath(), PostersActivity.this);

                // Something is uploaded only when getIsBm() is non-null; otherwise the slot keeps
                // its previous image and id.
                if (bitmapBean.getIsBm() != null) {// 上传裁切后的图片
                    // The target tile is fixed now, and request code 3 routes the reply to the
                    // branch that stores the doc id in this slot.
                    pendingIndex = selectedIndex;
                    apiRequest.uploadImage(3, bitmapBean.getIsBm());
                }
            }

        } else if (resultCode == com.yalantis.ucrop.UCrop.RESULT_ERROR) {
            // A crop error shows a toast and leaves the slot as it was.
            Toast.makeText(this, "图片剪切失败！", Toast.LENGTH_SHORT).show();
        }
    }
}
