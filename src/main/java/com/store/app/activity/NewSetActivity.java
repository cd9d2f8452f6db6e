/*
 * Drives a store settings screen with several sections: delivery range, opening hours and a
 * minimum amount; two on/off options labelled hpt and hyd; a list of shopping guides that can be
 * approved, refused or deleted; the assigned customer-service contact; and logout. Every server
 * call goes through ApiClient with an integer request code, and onExecuteSuccess and onExecuteFail
 * branch on that same code to update the views. Editable sections start locked; an edit button
 * unlocks one, cancel locks it again, and save sends an update whose success callback locks it.
 * Approving, refusing or deleting a guide, or an EventBus event of type 226, reloads the guide
 * list with code 5.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.easeui.widget.CircleImageView;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.database.DatabaseDao;
import com.store.app.database.DatabaseHelper;
import com.store.app.adapter.NewSubmitAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GuideShoppingNewBean;
import com.store.app.bean.HelperBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.hyphenate.ChatLoginManager;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.push.PushManager;
import com.store.app.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设置
 */
public class NewSetActivity extends BaseActivity implements View.OnClickListener, RequestCallback {


    /**
     * Default shared preferences; quit() blanks the stored tokens and store profile keys here.
     */
    SharedPreferences preferences;
    private EditText scopeEdit;
    private EditText startAmountEdit;
    private LinearLayout markerLayout;

    /**
     * Issues every request; the first argument is the request code that comes back in
     * onExecuteSuccess and onExecuteFail.
     */
    private ApiClient presenter;
    /**
     * Start and end of opening hours, each zero-padded as HH:mm when the time dialog is confirmed.
     */
    private String startTime;
    private String endTime;
    /**
     * Held as a field so the dialog's own cancel and submit listeners can dismiss it.
     */
    private Dialog timeDialog;

    /**
     * Holds the cancel and save controls for the hpt and hyd options; it is visible only while
     * those options are being edited.
     */
    private LinearLayout hsyzContainer;

    /**
     * Local selection for the two options: loaded from request 10 ("Y" means true), flipped by
     * taps on their rows, and sent as "Y" or "N" by request 11.
     */
    private boolean hptState = false;
    private boolean hydState = false;
    private TextView hptCheckView;
    private TextView hptTitleText;
    private TextView hptDescText;

    private TextView hydCheckView;
    private TextView hydTitleText;
    private TextView hydDescText;


    /**
     * Row that opens the time dialog; it is clickable only in edit mode for the first settings
     * section.
     */
    private RelativeLayout timeLayout;
    /**
     * Cancel and save controls for the range, hours and amount section, shown inside markerLayout.
     */
    private LinearLayout cancelMarkerLayout;
    private LinearLayout saveMarkerLayout;

    private TextView timeCenterLine;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView hsyzEditButton;
    private LinearLayout cancelHsyzLayout;
    private LinearLayout saveHsyzLayout;

    private LinearLayout hptLayout;
    private LinearLayout hydLayout;
    private TextView hptText;
    private TextView hydText;


    private TextView evaluationButton;

    private TextView callButton;

    private TextView historyButton;
    private TextView inviteButton;

    /**
     * Backing list of guideAdapter; the code 5 handler replaces its contents in place, so the
     * adapter keeps the same list object.
     */
    private List<GuideShoppingNewBean> guideList;
    private NewSubmitAdapter guideAdapter;
    private ListView shoppingListView;
    private CircleImageView headImage;
    private TextView kefuNameText;
    private TextView kefuTelText;
    private TextView kefuDescText;
    /**
     * Holds the approval dialog so its submit and cancel buttons can dismiss it.
     */
    private Dialog approveDialog;
    private TextView editButton;
    /**
     * Set from the assistant info response (code 4); while it is empty, the evaluation button only
     * shows a toast.
     */
    private String assistantId;

    /**
     * Options for the head image: cached in memory, with the default customer icon shown while
     * loading and on failure.
     */
    DisplayImageOptions imageOptions;
    private LinearLayout rl_about_us;
    private LinearLayout rl_advice1;


    /**
     * initViews runs before initData because initData attaches guideAdapter and sizes
     * shoppingListView, both created in initViews. Registration with EventBus comes last, after
     * presenter exists, since onEvent uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_set);

        ExitApplication.getInstance().addActivity(this);

        initViews();
        initData();
        EventBus.getDefault().register(this);
    }


    /**
     * Matches the register call in onCreate, so onEvent is not delivered to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //营业起止时间选择器(时，分)
    private TimePicker startPicker;
    private TimePicker endPicker;


    //选择营业时间
    @SuppressWarnings("deprecation")
    private void showTimeDialog() {
        // Builds and shows a dialog with two 24-hour pickers. The local timeLayout hides the field
        // of the same name inside this method. The pickers always open at 00:00 and 23:59, not at
        // the times currently shown.
        final LinearLayout timeLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.time_dialog, null);
        TextView cancel = (TextView) timeLayout.findViewById(R.id.cancel);
        TextView submit = (TextView) timeLayout.findViewById(R.id.submit);
        startPicker = (TimePicker) timeLayout.findViewById(R.id.tp_start);
        endPicker = (TimePicker) timeLayout.findViewById(R.id.tp_end);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        startPicker.setCurrentHour(0);
        startPicker.setCurrentMinute(0);
        endPicker.setCurrentHour(23);
        endPicker.setCurrentMinute(59);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(timeLayout);
        // show() returns the dialog it created; timeDialog keeps it so that cancel and submit can
        // close it.
        timeDialog = builder.show();
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pads the hour and minute to two digits each. For example, hour 8 and minute 5
                // give "08:05", and hour 14 and minute 30 give "14:30".
                if (startPicker.getCurrentHour() < 10) {
                    startTime = "0" + startPicker.getCurrentHour();
                    if (startPicker.getCurrentMinute() < 10) {
                        startTime += (":0" + startPicker.getCurrentMinute());
                    } else {
                        startTime += (":" + startPicker.getCurrentMinute());
                    }
                } else {
                    startTime = "" + startPicker.getCurrentHour();
                    if (startPicker.getCurrentMinute() < 10) {
                        startTime += (":0" + startPicker.getCurrentMinute());
                    } else {
                        startTime += (":" + startPicker.getCurrentMinute());
                    }
                }

                // Same padding for the end time. For example, the default 23 and 59 give "23:59".
                if (endPicker.getCurrentHour() < 10) {
                    endTime = "0" + endPicker.getCurrentHour();
                    if (endPicker.getCurrentMinute() < 10) {
                        endTime += (":0" + endPicker.getCurrentMinute());
                    } else {
                        endTime += (":" + endPicker.getCurrentMinute());
                    }
                } else {
                    endTime = "" + endPicker.getCurrentHour();
                    if (endPicker.getCurrentMinute() < 10) {
                        endTime += (":0" + endPicker.getCurrentMinute());
                    } else {
                        endTime += (":" + endPicker.getCurrentMinute());
                    }
                }
                // Only the hours are compared: start 09:00 with end 09:45 is rejected, while start
                // 09:50 with end 10:05 passes. On rejection the dialog stays open and the text
                // views keep their old values. startTime and endTime are still overwritten above
                // either way.
                if (endPicker.getCurrentHour() <= startPicker.getCurrentHour()) {
                    showToast("请选择合理的营业时间!");

                } else {
                    startTimeText.setText(startTime);
                    endTimeText.setText(endTime);
                    timeDialog.dismiss();
                }
                Log.v("zyl", "startTime:" + startTime);

                Log.v("zyl", "endTime:" + endTime);
                Log.v("zyl", "起始时间：" + startPicker.getCurrentHour() + ":" + startPicker.getCurrentMinute());
                Log.v("zyl", "结束时间：" + endPicker.getCurrentHour() + ":" + endPicker.getCurrentMinute());
            }
        });
    }

    private DatabaseHelper client;

    private DatabaseDao dataManager;

    // 初始化数据
    private void initData() {
        // Creates the local database access and the API client, then fires the first loads: store
        // settings (2), assistant info (4), guide list (5) and option states (10). Their results
        // arrive later in onExecuteSuccess.
        client = new DatabaseHelper(this);
        dataManager = new DatabaseDao(client);
        presenter = new ApiClient(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        presenter.getStoreSettings(2);
        presenter.getAssistantInfo(4);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.pic_icon_customer)
                .showImageOnFail(R.drawable.pic_icon_customer)
                .showStubImage(R.drawable.pic_icon_customer)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The list is sized once here while still empty, then resized after each guide list load.
        shoppingListView.setAdapter(guideAdapter);
        CommonUtils.setListViewHeight(shoppingListView);
        presenter.getGuideList(5);
        presenter.getStageSettings(10);

    }

    private ImageView backImage;
    private TextView titleText;
    private TextView rightText;
    private LinearLayout rightLayout;

    /**
     * Looks up every view and wires the click handlers to this activity's onClick. It starts the
     * range, amount and option rows disabled, and builds the guide adapter with confirm dialogs
     * for delete, approve and refuse.
     */
    private void initViews() {

        backImage = (ImageView) findViewById(R.id.public_ll_return);
        backImage.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText("设置");

        // The right-hand title bar action is labelled as logout; its layout routes to quit() in
        // onClick.
        rightText = (TextView) findViewById(R.id.public_tv_right);

        rightText.setText("退出登录");

        rightLayout = (LinearLayout) findViewById(R.id.public_ll_right);
        rightLayout.setOnClickListener(this);

        editButton = (TextView) findViewById(R.id.tv_super_marker_edit);
        editButton.setOnClickListener(this);

        timeCenterLine = (TextView) findViewById(R.id.tv_time_center_line);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);


        scopeEdit = (EditText) findViewById(R.id.et_scope);
        startAmountEdit = (EditText) findViewById(R.id.et_start_amount);

        cancelMarkerLayout = (LinearLayout) findViewById(R.id.ll_cancel_super_marker);
        cancelMarkerLayout.setOnClickListener(this);
        saveMarkerLayout = (LinearLayout) findViewById(R.id.ll_save_super_marker);
        saveMarkerLayout.setOnClickListener(this);
        markerLayout = (LinearLayout) findViewById(R.id.ll_super_marker);

        hsyzEditButton = (TextView) findViewById(R.id.tv_hsyz_edit);
        hsyzEditButton.setOnClickListener(this);

        hptCheckView = (TextView) findViewById(R.id.cb_hpt);
        hptTitleText = (TextView) findViewById(R.id.tv_hpt_title);
        hptDescText = (TextView) findViewById(R.id.tv_hpt_desc);
        hptLayout = (LinearLayout) findViewById(R.id.ll_hpt);
        hptLayout.setOnClickListener(this);

        hydCheckView = (TextView) findViewById(R.id.cb_hyd);
        hydTitleText = (TextView) findViewById(R.id.tv_hyd_title);
        hydDescText = (TextView) findViewById(R.id.tv_hyd_desc);
        hydLayout = (LinearLayout) findViewById(R.id.ll_hyd);
        hydLayout.setOnClickListener(this);
        cancelHsyzLayout = (LinearLayout) findViewById(R.id.ll_cancel_hsyz);
        cancelHsyzLayout.setOnClickListener(this);
        saveHsyzLayout = (LinearLayout) findViewById(R.id.ll_save_hzyz);
        saveHsyzLayout.setOnClickListener(this);


        hsyzContainer = (LinearLayout) findViewById(R.id.ll_hsyz);
        historyButton = (TextView) findViewById(R.id.tv_history);
        historyButton.setOnClickListener(this);
        inviteButton = (TextView) findViewById(R.id.tv_invite);
        inviteButton.setOnClickListener(this);

        shoppingListView = (ListView) findViewById(R.id.lv);

        headImage = (CircleImageView) findViewById(R.id.iv_head);
        kefuNameText = (TextView) findViewById(R.id.tv_kefu_name);
        kefuTelText = (TextView) findViewById(R.id.tv_kefu_tel);

        callButton = (TextView) findViewById(R.id.tv_call);
        callButton.setOnClickListener(this);
        evaluationButton = (TextView) findViewById(R.id.tv_evaluation);
        evaluationButton.setOnClickListener(this);

        hptText = (TextView) findViewById(R.id.tv_hpt);
        hydText = (TextView) findViewById(R.id.tv_hyd);

        // 默认不可编辑
        hptLayout.setEnabled(false);
        hydLayout.setEnabled(false);
        scopeEdit.setEnabled(false);
        startAmountEdit.setEnabled(false);

        guideList = new ArrayList<GuideShoppingNewBean>();
        // The adapter calls back per guide row. Each confirmed action sends the guide's consumer
        // id and mobile together with MainActivity.member_id and StoreInfoLoader.storesName. Its
        // success handler (9, 7 or 8) reloads the list.
        guideAdapter = new NewSubmitAdapter(guideList, this, new NewSubmitAdapter.NewSubmitListener() {

            @Override
            public void onDelete(final GuideShoppingNewBean bean) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(NewSetActivity.this);
                builder.setMessage("确定删除导购?")
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Request code 9; the confirm dialog closes on its own through the
                        // DialogInterface button.
                        presenter.deleteGuide(9, bean.getConsumer_id(),
                                bean.getMobile(),
                                MainActivity.member_id, StoreInfoLoader.storesName);
                    }
                });

                builder.show();
            }


            @Override
            public void onAgree(final GuideShoppingNewBean bean) {
                // Uses a custom layout with its own buttons rather than dialog buttons, so both
                // buttons must dismiss approveDialog themselves.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewSetActivity.this);
                builder.create();
                View contentView = LayoutInflater.from(NewSetActivity.this).inflate(R.layout.if_argee_dialog, null);
                TextView submit = (TextView) contentView.findViewById(R.id.submit);
                TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
                submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismisses first, then sends approval with request code 7.
                        approveDialog.dismiss();
                        presenter.agreeGuide(7, bean.getConsumer_id(), bean.getMobile(), MainActivity.member_id, StoreInfoLoader.storesName);
                    }

                });
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        approveDialog.dismiss();
                    }
                });
                builder.setView(contentView);
                approveDialog = builder.show();

            }

            @Override
            public void onRefuse(final GuideShoppingNewBean bean) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(NewSetActivity.this);
                builder.setMessage("确定拒绝?")
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Request code 8; on success the list is reloaded.
                        presenter.refuseGuide(8, bean.getConsumer_id(), bean.getMobile(), MainActivity.member_id, StoreInfoLoader.storesName);
                    }
                });
                builder.show();
            }

        });


        timeLayout = (RelativeLayout) findViewById(R.id.rl_time);
        // setOnClickListener makes a view clickable, so setClickable(false) has to come after it
        // to keep the time row locked until edit mode.
        timeLayout.setOnClickListener(this);

        timeLayout.setClickable(false);

        kefuDescText = (TextView) findViewById(R.id.tv_kefu_desc);

        // Limits the minimum amount to two decimal places while typing.
        startAmountEdit.addTextChangedListener(new DecimalInputWatcher());

        rl_about_us = (LinearLayout) findViewById(R.id.ll_about_us);
        rl_about_us.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(NewSetActivity.this,
                                AboutUsActivity.class);
                startActivity(intent);
            }
        });
        rl_advice1 = (LinearLayout) findViewById(R.id.ll_advice);
        rl_advice1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(NewSetActivity.this, AdviceActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * Trims the minimum amount text so that at most two digits follow the first dot.
     */
    private class DecimalInputWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Nothing happens when there is no dot (index -1) or when the dot is the first
            // character (index 0). Otherwise one character at posDot+3 is deleted per call.
            // Because editing the Editable inside afterTextChanged calls the watcher again, a
            // pasted "1.2345" becomes "1.235" and then "1.23".
            String temp = s.toString();
            int posDot = temp.indexOf(".");
            // 判断Edittext的内容的是否有.
            if (posDot <= 0) {
                return;
            } else if (temp.length() - posDot - 1 > 2) {
                // 如果.后面的内容长度大于2
                //删除多余的长度。
                s.delete(posDot + 3, posDot + 4);
            }

        }
    }

    @Override
    public void onAfinalFail() {
        // Network-level failure, shown the same way whatever the request.
        showToast("请检查本地网络！");
    }

    /**
     * Single success entry point for all request codes. Each code matches at most one branch: 1
     * logout, 2 store settings, 3 settings saved, 4 assistant info, 5 guide list, 7/8/9 guide
     * actions, 10 option states, 11 options saved. Parse errors are caught per branch and only
     * printed, so the views keep whatever they showed before.
     */
    @Override
    public void onExecuteSuccess(int request, String data,
                                 String arg1) {

        if (request == 1) {
            Log.v("zyl", "退出接口成功：" + data);
        } else if (request == 2) {
            try {
                JSONObject dataObject = new JSONObject(data);
                String deliveredRange =
                        dataObject.getString("deliveried_range");
                String openingTime = dataObject.getString("opening_time");
                String overAmount = dataObject.getString("over_amount");

                // An empty range shows as "0". The cursor is then moved to the end of the text.
                if (TextUtils.isEmpty(deliveredRange)) {
                    scopeEdit.setText("0");
                } else {
                    scopeEdit.setText(deliveredRange);
                }

                scopeEdit.setSelection(scopeEdit.getText().toString().length());


                // Expects "start-end", for example "08:00-22:00". A literal "null" or empty part
                // falls back to "00:00" or "24:00". Text without a dash, or that splits into
                // anything other than two parts, leaves both time views unchanged.
                if (!TextUtils.isEmpty(openingTime)) {
                    if (openingTime.contains("-")) {
                        String[] openingTImeArray = openingTime.split("-");
                        if (openingTImeArray.length == 2) {
                            if (TextUtils.isEmpty(openingTImeArray[0]) || openingTImeArray[0].equals("null")) {
                                startTimeText.setText("00:00");
                            } else {
                                startTimeText.setText(openingTImeArray[0]);
                            }

                            if (TextUtils.isEmpty(openingTImeArray[1]) || openingTImeArray[1].equals("null")) {
                                endTimeText.setText("24:00");
                            } else {
                                endTimeText.setText(openingTImeArray[1]);
                            }

                        }
                    }
                }

                // An empty amount shows as "0.00".
                if (TextUtils.isEmpty(overAmount)) {
                    startAmountEdit.setText("0.00");
                } else {
                    startAmountEdit.setText(overAmount);
                }

                startAmountEdit.setSelection(startAmountEdit.getText().toString().length());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request == 3) {
            // 操作成功
            markerLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            startAmountEdit.setEnabled(false);
            scopeEdit.setEnabled(false);
            timeLayout.setClickable(false);
        } else if (request == 4) {

            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(data);
                String jsonString = jsonObject.toString();
                // The response object is re-serialised and mapped onto HelperBean by Gson. The ""
                // + prefix turns missing fields into the text "null" instead of passing null to
                // setText.
                HelperBean bean = gson.fromJson(jsonString, HelperBean.class);
                String headPicPath = bean.getHead_pic_path();
                String name = bean.getName();
                String mobile = bean.getMobile();
                String remark = bean.getRemark();
                kefuDescText.setText("" + remark);
                assistantId = bean.getAssistant_id();
                kefuNameText.setText("" + name);
                kefuTelText.setText("" + mobile);
                // With no head picture path, the CircleImageView keeps its layout default.
                if (!TextUtils.isEmpty(headPicPath)) {
                    ImageLoader.getInstance().displayImage(headPicPath, headImage, imageOptions);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (request == 5) {
            try {
                JSONObject jsonObject = new JSONObject(data);

                Log.v("zyl", "data1:" + jsonObject.toString());

                Gson gson = new Gson();
                // Requires a "list" array; if it is missing, the exception is caught and the old
                // entries stay. Each element is mapped to a GuideShoppingNewBean by Gson.
                JSONArray array = jsonObject.getJSONArray("list");
                guideList.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String jsonString = object.toString();
                    GuideShoppingNewBean bean = gson.fromJson(jsonString,
                            GuideShoppingNewBean.class);
                    guideList.add(bean);
                }
                guideAdapter.notifyDataSetChanged();
                // Resized after the data change so that every row shows within the enclosing
                // layout.
                CommonUtils.setListViewHeight(shoppingListView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request == 7) {
            // Guide approved; reloads with code 5 so the row shows its new status.
            Log.v("zyl", "批准成功");
            presenter.getGuideList(5);
        } else if (request == 8) {
            Log.v("zyl", "拒绝成功");
            presenter.getGuideList(5);
        } else if (request == 9) {
            Log.v("zyl", "删除成功");
            presenter.getGuideList(5);
        } else if (request == 10) {
            try {
                JSONObject dataObject = new JSONObject(data);
                String hptstate = dataObject.getString("is_stage_hpt");
                String hydstate = dataObject.getString("is_stage_hyd");
                // Any value other than "Y" counts as off. The rows are then repainted to match.
                if (hptstate.equals("Y")) {
                    hptState = true;
                } else {
                    hptState = false;
                }
                if (hydstate.equals("Y")) {
                    hydState = true;
                } else {
                    hydState = false;
                }
                refreshHPTItem();
                refreshHYDItem();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request == 11) {
            // Options saved, so the option section goes back to read-only; the states are kept as
            // saved.
            hsyzContainer.setVisibility(View.GONE);
            hsyzEditButton.setVisibility(View.VISIBLE);
            hptLayout.setEnabled(false);
            hydLayout.setEnabled(false);
        }
    }

    @Override
    public void onExecuteFail(int request, String message) {

        // A failed logout call (1) is only logged, since quit() has already cleared local data.
        // Every other failure shows the server message as a toast.
        if (request == 1) {
            Log.v("zyl", "退出接口失败：" + message);
        } else {
            showToast(message);
        }
    }

    /**
     * Dispatches every click registered with this listener by view id. The about-us and advice
     * rows have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:
                finish();
                break;
            case R.id.public_ll_right:
                quit();
                break;
            case R.id.tv_call:
                String kefuMobile = kefuTelText.getText().toString().trim();
                if (!TextUtils.isEmpty(kefuMobile)) {
                    // ACTION_CALL dials the number directly rather than opening the dialer; the
                    // text is trimmed first, and an empty number only shows a toast.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + kefuMobile));
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "还未绑定我的客服", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_evaluation:
                if (TextUtils.isEmpty(assistantId)) {
                    Toast.makeText(this, "还未绑定我的客服", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, EvaluateServiceActivity.class);
                    intent.putExtra("assistant_id", assistantId);
                    startActivity(intent);
                }

                break;
            case R.id.tv_super_marker_edit:

                // Unlocks the range, amount and time row and shows the cancel and save controls in
                // place of the edit button.
                timeLayout.setClickable(true);
                startAmountEdit.setEnabled(true);
                scopeEdit.setEnabled(true);
                markerLayout.setVisibility(View.VISIBLE);

                editButton.setVisibility(View.GONE);
                break;
            case R.id.rl_time:
                showTimeDialog();
                break;
            // Only locks the section again; values typed so far stay in the fields until the next
            // load.
            case R.id.ll_cancel_super_marker:
                markerLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                startAmountEdit.setEnabled(false);
                scopeEdit.setEnabled(false);
                timeLayout.setClickable(false);
                break;
            case R.id.ll_save_super_marker:
                // Sends hours joined as "start-end", the same format the code 2 handler splits.
                // For example, "08:00" and "22:00" become "08:00-22:00". The section stays
                // editable until code 3 succeeds.
                presenter.updateStoreSettings(3, startTimeText.getText().toString().trim() + "-" + endTimeText.getText().toString().trim(),
                        scopeEdit.getText().toString().trim(), startAmountEdit.getText().toString().trim());
                break;
            case R.id.tv_hsyz_edit:
                hsyzContainer.setVisibility(View.VISIBLE);
                hsyzEditButton.setVisibility(View.GONE);
                hptLayout.setEnabled(true);
                hydLayout.setEnabled(true);
                break;
            // Rows respond only after tv_hsyz_edit enables them; each tap flips the local state
            // and repaints, and nothing is sent until save.
            case R.id.ll_hpt:
                hptState = !hptState;
                refreshHPTItem();
                break;
            case R.id.ll_hyd:
                hydState = !hydState;
                Log.v("zyl", "hyd");
                refreshHYDItem();
                break;
            // Hides the controls and disables the rows; hptState and hydState keep any taps made
            // since the last load.
            case R.id.ll_cancel_hsyz:
                hsyzContainer.setVisibility(View.GONE);
                hsyzEditButton.setVisibility(View.VISIBLE);
                hptLayout.setEnabled(false);
                hydLayout.setEnabled(false);
                break;
            case R.id.ll_save_hzyz:

                // Booleans go out as "Y" or "N", the same values read back in the code 10 handler.
                presenter.updateStageSettings(11, hptState ? "Y" : "N", hydState ? "Y" : "N");
                break;
            case R.id.tv_history:
                startActivity(new Intent(this, HistoryActivity.class));
                break;
            case R.id.tv_invite:
                startActivity(new Intent(this, InvitationMemberActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * EventBus delivers events here by method name. Type 226 reloads the guide list; other types
     * are ignored.
     */
    public void onEvent(EventBusBean eventBusBean) {
        if (eventBusBean.type == 226) {
            presenter.getGuideList(5);
        }
    }

    /**
     * Asks for confirmation, then ends the session locally and on the server and returns to
     * MainActivity.
     */
    public void quit() {

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setMessage("确定退出登录？")
                .setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Signs out of the chat service and clears the push alias and tags. It then
                // empties the in-memory and database member data before asking the server to log
                // out with code 1.
                logout();
                PushManager.setAlias(NewSetActivity.this, "", null);
                PushManager.setTags(NewSetActivity.this, null, null);
                LocationApplication.getData().clear();
                dataManager.clearMembers();
                presenter.logout(1);
                // Blanks the tokens, security codes, member id, store profile, location and chat
                // user id keys so no account data remains in preferences.
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("app_token", "").commit();
                edit.putString("security_code", "").commit();
                edit.putString("user_token", "").commit();
                edit.putString("user_security_code", "").commit();
                edit.putString("member_id", "").commit();
                edit.putString("member_id", "").commit();
                edit.putString("area_id", "").commit();
                edit.putString("stores_name", "").commit();
                edit.putString("store_desc", "").commit();
                edit.putString("contact_person", "").commit();
                edit.putString("stores_type_key", "").commit();
                edit.putString("business_type_key", "").commit();
                edit.putString("contact_tel", "").commit();
                edit.putString("address", "").commit();
                edit.putString("neighbor_pic_path", "").commit();
                edit.putString("longitude", "").commit();
                edit.putString("latitude", "").commit();
                edit.putString("im_user_id", "").commit();
                Intent intent = new Intent();
                // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity;
                // finish() also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(NewSetActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        builder.show();
    }

    /**
     * The chat logout result is only logged; quit() does not wait for it.
     */
    public void logout() {
        ChatLoginManager.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                Log.v("zyl", "退出环信成功");
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.v("zyl", "退出环信失败：" + message);
            }
        });
    }

    /**
     * Repaints the hpt row from hptState: blue check and dark text (#333333) when on, grey check
     * and grey text (#999999) when off.
     */
    public void refreshHPTItem() {
        if (hptState) {
            hptCheckView.setBackgroundResource(R.drawable.pic_blue);
            hptText.setTextColor(Color.parseColor("#333333"));
            hptTitleText.setTextColor(Color.parseColor("#333333"));
            hptDescText.setTextColor(Color.parseColor("#333333"));
        } else {
            hptCheckView.setBackgroundResource(R.drawable.not_selected);
            hptText.setTextColor(Color.parseColor("#999999"));
            hptTitleText.setTextColor(Color.parseColor("#999999"));
            hptDescText.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Same repaint for the hyd row from hydState.
     */
    public void refreshHYDItem() {
        Log.v("zyl", "hydState:" + hydState);
        if (hydState) {
            hydCheckView.setBackgroundResource(R.drawable.pic_blue);
            hydText.setTextColor(Color.parseColor("#333333"));
            hydTitleText.setTextColor(Color.parseColor("#333333"));
            hydDescText.setTextColor(Color.parseColor("#333333"));
        } else {
            hydCheckView.setBackgroundResource(R.drawable.not_selected);
            hydText.setTextColor(Color.parseColor("#999999"));
            hydTitleText.setTextColor(Color.parseColor("#999999"));
            hydDescText.setTextColor(Color.parseColor("#999999"));
        }
    }
}
