/*
 * Shows one task, identified by the processing_id extra, as a header, a list of required document
 * photos and an event log, all drawn by TaskOverlayAdapter. On start it requests the sub-task
 * detail with flag 1 and the log list with flag 5. Tapping a row lets the user pick or capture a
 * photo, which is compressed and uploaded with flag 4, and the returned doc_id is stored on that
 * row. Submit sends every row's path_id and title with flag 2 and refuses if any row lacks a
 * docId. The click position, pending bitmap and static photoFileName carry state from the tap
 * through the picker result to the upload response.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.TaskOverlayAdapter;
import com.store.app.bean.BitmapBean;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.SubTaskDetailsBean;
import com.store.app.bean.TaskDetailsListBean;
import com.store.app.bean.TaskHeadBean;
import com.store.app.bean.TaskLogBean;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.utils.AppConstants;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待提交详情
 */

public class WillSubmitTaskDetailsActivity extends BaseActivity implements RequestCallback {

    /**
     * 返回控件
     */
    private ImageView backButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * 列表
     */
    private ListView listView;
    /**
     * 加载数据列表
     */
    private List<TaskDetailsListBean> details = new ArrayList<TaskDetailsListBean>();
    /**
     * Shares the details and logs lists with this activity, so the callbacks fill those lists in
     * place and then call notifyDataSetChanged.
     */
    private TaskOverlayAdapter adapter;

    /**
     * 加载日志
     */
    private List<TaskLogBean> logs = new ArrayList<TaskLogBean>();
    private LinearLayout submitButton;
    /**
     * Read from the intent; identifies the task in both start-up requests and in the final submit.
     */
    private String processingId;

    private ApiClient api;

    /**
     * Static and also saved in onSaveInstanceState so the camera result can rebuild the photo path
     * after this activity is recreated.
     */
    private static String photoFileName = "";
    private static final int REQUEST_PICK_IMAGE = 5;
    private static final int REQUEST_CAPTURE_IMAGE = 6;

    /**
     * clickedPosition is set when a row is tapped and copied into currentPosition once an image
     * comes back; the upload response with flag 4 writes to currentPosition.
     */
    private int currentPosition = 0;  //记录当前正在操作的位置
    private int clickedPosition = 0;

    /**
     * Kept until the upload answers so its bitmap can be shown in the row that receives the
     * returned doc_id.
     */
    private BitmapBean pickedBitmap;

    /**
     * 取消
     */
    private LinearLayout cancelButton;

    /**
     * Held so getPic can skip opening a second chooser while one is already showing.
     */
    private Dialog photoSourceDialog;


    /**
     * 记录是否必须修改，
     * 如果此值为false时，则沿用已提交的path_id作为docId
     */
    private boolean mustModify = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            photoFileName = savedInstanceState.getString("photoFileName", photoFileName);
        setContentView(R.layout.activity_will_submit_task_detials);
        ExitApplication.getInstance().addActivity(this);
        initViews();
        // api is created again here, replacing the one from initViews; flags 1 and 5 tell the two
        // responses apart in onExecuteSuccess, whichever arrives first.
        if (getIntent() != null) {
            processingId = getIntent().getStringExtra("processing_id");
            api = new ApiClient(this);
            api.getSubTaskDetail(1, processingId);
            api.getTaskLogList(5, processingId);
        }

    }


    private void initViews() {
        // Also created here so the submit handler has a client even when the intent branch in
        // onCreate is skipped.
        api = new ApiClient(this);

        backButton = (ImageView) findViewById(R.id.public_ll_return);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("详情");
        listView = (ListView) findViewById(R.id.lv);
        // A row tap only records the position and opens the chooser; the row itself changes later,
        // when the upload response arrives.
        adapter = new TaskOverlayAdapter(this, details, logs, new TaskOverlayAdapter.OnDetailClickListener() {
            @Override
            public void onDetailClick(TaskDetailsListBean detailsListBean, int position) {
                clickedPosition = position;
                getPic();
            }
        });
        listView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WillSubmitTaskDetailsActivity.this.finish();
            }
        });
        cancelButton = (LinearLayout) findViewById(R.id.ll_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WillSubmitTaskDetailsActivity.this.finish();
            }
        });
        submitButton = (LinearLayout) findViewById(R.id.ll_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string means buildSubmitJson has already shown a prompt, so nothing is
                // sent.
                String submitJson = buildSubmitJson();
                if (!TextUtils.isEmpty(submitJson)) {
                    api.submitTaskData(2, processingId, submitJson);
                }
            }
        });
    }

    /**
     * 构建提交的json
     *
     * @return
     */
    private String buildSubmitJson() {
        // Returns an empty string after a toast when there are no rows or any row has no docId.
        // Otherwise two rows give [{"path_id":"a","title":"t1"},{"path_id":"b","title":"t2"}].
        // Rows get a docId from an upload or, for a task submitted before, from their existing
        // path_id.
        String submitJson = "";
        if (details.size() == 0) {
            Log.v("zyl", "没有数据");
            showToast("请补充完整资料信息!");

        } else {
            JSONArray jsonArray = new JSONArray();
            try {
                for (int i = 0; i < details.size(); i++) {
                    if (TextUtils.isEmpty(details.get(i).getDocId())) {
                        showToast("请补充完整资料信息!");
                        return "";
                    }
                    JSONObject json = new JSONObject();
                    json.put("path_id", "" + details.get(i).getDocId());
                    json.put("title", "" + details.get(i).getTitle());
                    jsonArray.put(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            submitJson = jsonArray.toString();
        }
        return submitJson;
    }


    @Override
    public void onAfinalFail() {
        showToast("请检查本地网络！");
    }

    @Override
    public void onExecuteSuccess(int flag, String result, String extra) {
        switch (flag) {
            case 1:
                try {
                    JSONObject json = new JSONObject(result);
                    String respCode = json.getString("detail");
                    Gson gson = new Gson();
                    SubTaskDetailsBean bean = gson.fromJson(json.getString("detail").toString(), SubTaskDetailsBean.class);
                    TaskHeadBean headBean = new TaskHeadBean();
                    headBean.setTv_expiration_date(bean.getExpried_date());
                    headBean.setTv_reward(bean.getAmount());
                    headBean.setTv_content(bean.getDesc1());
                    headBean.setTv_content_title(bean.getTask_name());
                    headBean.setPayment_way_key(bean.getPayment_way_key());
                    adapter.setHeadBean(headBean);
                    // No submitted date means the task was never submitted, so every row needs a
                    // new upload; otherwise each row starts with its path_id as docId, and
                    // submitting without changes resends the same ids.
                    if (TextUtils.isEmpty(bean.getSubmitted_date())) {   //未提交过则无值
                        mustModify = true;
                    } else {
                        mustModify = false;
                    }
                    Log.v("zyl", "ifMustMod:" + mustModify);
                    // doc_url maps each path_id to a picture URL and json_data lists the rows in
                    // order; a row with path_id p1 shows the picture stored under p1 in doc_url,
                    // or none if that key is absent.
                    Map<String, String> picUrlMap = CommonUtils.parseJsonToMap(json.getString("doc_url"));
                    JSONArray jsonArray = new JSONArray(bean.getJson_data());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        String pathId = jsonobject.getString("path_id");
                        String title = jsonobject.getString("title");
                        Log.v("zyl", "获取到的标题：" + title);
                        String picUrl = picUrlMap.get(pathId);
                        TaskDetailsListBean detailsListBean = new TaskDetailsListBean();
                        detailsListBean.setPicUrl(picUrl);
                        detailsListBean.setTitle(title);
                        if (mustModify == false) {
                            Log.v("zyl", "添加docId：" + pathId);
                            detailsListBean.setDocId(pathId);
                        }
                        details.add(detailsListBean);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Posts codes 225 and 224 on EventBus for subscribers elsewhere, then closes the
                // screen.
                EventBus.getDefault().post(new EventBusBean(225));
                EventBus.getDefault().post(new EventBusBean(224));
                showToast("提交成功！");
                finish();
                break;
            case 4:
                if (details != null) {
                    // The row fixed when the image came back gets the local bitmap first, then the
                    // doc_id from the response; if doc_id is missing the row shows the picture but
                    // keeps its earlier docId.
                    details.get(currentPosition).setBitmap(pickedBitmap.getBitmap());
                    try {
                        JSONObject json = new JSONObject(result);
                        String docId = json.getString("doc_id");
                        details.get(currentPosition).setDocId(docId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5:
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONArray list = jo.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // Each log entry becomes a TaskLogBean built from event_desc and
                        // tracked_date and is appended to logs.
                        TaskLogBean bean = new TaskLogBean(item.getString("event_desc"), item.getString("tracked_date"));
                        logs.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }


    }


    @Override
    public void onExecuteFail(int flag, String message) {
        // Every failed request only shows the server's message; no retry is made.
        showToast(message);

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the content Uri is resolved to a file path, loaded compressed and
        // uploaded at once with flag 4, with no crop step.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Log.v("zyl", "uri.getPath():" + uri.getPath());
                    String realPath = BitmapUtils.getRealPathFromUri(WillSubmitTaskDetailsActivity.this, uri);
                    currentPosition = clickedPosition;
                    pickedBitmap = BitmapUtils.loadCompressedBitmapBean(realPath, WillSubmitTaskDetailsActivity.this);
                    api.uploadImage(4, pickedBitmap.getIsBm());
                }
            }
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) {
            // Camera result: the photo was written to SCREENSHOT_DIR under photoFileName, so the
            // Uri is rebuilt from that name; the file is compressed first, then loaded and
            // uploaded the same way as a gallery pick.
            File appDir = AppConstants.SCREENSHOT_DIR;
            File imgFile = new File(appDir, photoFileName);
            Uri uri = Uri.fromFile(imgFile);
            if (uri != null) {
                BitmapUtils.compressImageFile(uri);     //拍照上传时图片处理
                String realPath = BitmapUtils.getRealPathFromUri(WillSubmitTaskDetailsActivity.this, uri);
                currentPosition = clickedPosition;
                pickedBitmap = BitmapUtils.loadCompressedBitmapBean(realPath, WillSubmitTaskDetailsActivity.this);
                api.uploadImage(4, pickedBitmap.getIsBm());
            }
        }
    }

    public void getPic() {
        // A new dialog is built each time; the check only prevents stacking a second chooser while
        // the first is showing.
        if (photoSourceDialog == null || !photoSourceDialog.isShowing()) {
            photoSourceDialog = new AlertDialog.Builder(WillSubmitTaskDetailsActivity.this).setTitle("请选择图片来源")
                    .setItems(new String[]{"相册", "相机"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, REQUEST_PICK_IMAGE);
                            } else if (which == 1) {
                                // The camera option works only when external storage is mounted;
                                // if no camera app exists, ActivityNotFoundException is caught and
                                // nothing happens.
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                    try {
                                        photoFileName = "";
                                        photoFileName = String.valueOf(new java.util.Date().getTime())
                                                + ".png";
                                        File appDir = AppConstants.SCREENSHOT_DIR;
                                        if (!appDir.exists()) {
                                            appDir.mkdirs();
                                        }
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        Uri uri = Uri.fromFile(new File(appDir,
                                                photoFileName));
                                        intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION,
                                                0);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
                                    } catch (ActivityNotFoundException e) {

                                    }
                                }
                            }
                        }
                    }).show();
        }

    }


}
