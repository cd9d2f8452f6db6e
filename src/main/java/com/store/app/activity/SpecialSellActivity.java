/*
 * Drives the special-sale screen. It has a store settings panel for opening time, delivery range
 * and minimum amount, and a panel of two toggles named hpt and hyd. Each panel opens read-only, is
 * unlocked by its edit link and is saved through ApiClient. Below them is a list of pending guide
 * applications that the owner can agree to, refuse or delete. onCreate builds the views before
 * initData sends the loading requests. Each reply comes back to onExecuteSuccess or onExecuteFail
 * with the integer tag sent with its request, and the guide list is reloaded after every approve,
 * refuse or delete, or when an EventBus event of type 226 arrives.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.database.DatabaseDao;
import com.store.app.database.DatabaseHelper;
import com.store.app.adapter.NewSubmitAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GuideShoppingNewBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for all of its views itself and acts as the RequestCallback for the ApiClient it
 * creates, so every request reply is delivered back to this instance.
 */
public class SpecialSellActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    /**
     * Rows for the guide list, handed to NewSubmitAdapter in initView; each reload clears and
     * refills this same list instead of assigning a new one.
     */
    private List<GuideShoppingNewBean> list;
    SharedPreferences prefs;
    com.nostra13.universalimageloader.core.DisplayImageOptions options;
    /**
     * Hold the dialog currently shown so the inner button listeners can dismiss it; opening a new
     * picker or confirm dialog replaces the previous reference.
     */
    private Dialog timeDialog,confirmDialog;
    private RelativeLayout rl_time;
    private NewSubmitAdapter adapter;
    /**
     * Last "HH:mm" strings built by the time picker; they are overwritten on every submit, even
     * when the range is rejected and the labels stay unchanged.
     */
    private String startTime,endTime;
    private DatabaseDao dao;
    private DatabaseHelper helper;
    /**
     * Local on/off state of the hpt and hyd toggles: filled from the tag 10 reply, flipped by row
     * clicks, and sent as "Y" or "N" when the panel is saved.
     */
    private boolean hptState,hydState;
    private ApiClient api;
    private TextView tv_hsyz_edit,cb_hpt,tv_hpt_title,tv_hpt_desc,cb_hyd,tv_hyd_title,tv_hyd_desc,tv_hyd,tv_hpt,
            tv_time_center_line,tv_start_time,tv_end_time,tv_super_marker_edit;
    private EditText et_scope,et_start_amount;
    private LinearLayout ll_cancel_hsyz,ll_save_hzyz,ll_hsyz,ll_super_marker,ll_hpt,ll_hyd,ll_cancel_super_marker,ll_save_super_marker;
    private ListView lv;
    private ImageView public_ll_return;
    private TextView tvTitle;
    private TextView tv_invite;
    private TextView tv_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_sell);
        ExitApplication.getInstance().addActivity(this);
        // initView must run first, because initData attaches the adapter and list view that
        // initView creates.
        initView();
        initData();
        // Registered here and unregistered in onDestroy, so onEvent only reaches this activity
        // between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //选择时间的Dialog
    private void showTimePicker(){
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.time_dialog, null);

        TextView cancel,submit;
        final TimePicker tp_start,tp_end;
        cancel = (TextView) layout.findViewById(R.id.cancel);
        submit = (TextView) layout.findViewById(R.id.submit);
        tp_start = (TimePicker) layout.findViewById(R.id.tp_start);
        tp_end = (TimePicker) layout.findViewById(R.id.tp_end);

        // Both pickers always open in 24-hour mode at 00:00 and 23:59, not at the times currently
        // shown, so each edit starts from a full-day range.
        tp_start.setIs24HourView(true);
        tp_end.setIs24HourView(true);
        tp_start.setCurrentHour(0);
        tp_start.setCurrentMinute(0);
        tp_end.setCurrentHour(23);
        tp_end.setCurrentMinute(59);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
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
                //开始时间
                if(tp_start.getCurrentHour() < 10){
                    startTime = "0" + tp_start.getCurrentHour();
                    if(tp_start.getCurrentMinute() < 10){
                        startTime += ":0" + tp_start.getCurrentMinute();

                    }else {
                        startTime += ":" + tp_start.getCurrentMinute();
                    }
                }else {
                    startTime = "" + tp_start.getCurrentHour();
                    if(tp_start.getCurrentMinute() < 10){
                        startTime += ":0" + tp_start.getCurrentMinute();
                    }else {
                        startTime += ":" + tp_start.getCurrentMinute();
                    }
                }
                //结束时间
                if(tp_end.getCurrentHour() < 10){
                    endTime = "0" + tp_end.getCurrentHour();
                    if(tp_end.getCurrentMinute() < 10){
                        endTime += ":0" + tp_end.getCurrentMinute();
                    }else {
                        endTime += ":" + tp_end.getCurrentMinute();
                    }
                }else {
                    endTime = "" + tp_end.getCurrentHour();
                    if(tp_end.getCurrentMinute() < 10){
                        endTime += ":0" + tp_end.getCurrentMinute();
                    }else {
                        endTime += ":" + tp_end.getCurrentMinute();
                    }
                }
                // Only the hours are compared. 08:00 to 17:30 is accepted, but 08:00 to 08:45 or
                // 23:00 to 01:00 shows a toast and leaves the dialog open for correction. The
                // labels are updated only when the range is accepted.
                if(tp_end.getCurrentHour() > tp_start.getCurrentHour()){
                    tv_start_time.setText(startTime);
                    tv_end_time.setText(endTime);
                    timeDialog.dismiss();
                }else {
                    showToast("请选择合理的营业时间!");
                }
                Log.v("dev","startTime:" + startTime);
                Log.v("dev","endTime:" + endTime);
                Log.v("dev","起始时间：" + tp_start.getCurrentHour() + ":" + tp_start.getCurrentMinute());
                Log.v("dev","结束时间：" + tp_end.getCurrentHour() + ":" + tp_end.getCurrentMinute());
            }
        });
    }

    /**
     * 初始化数据
     * */
    private void initData() {
        // Creates the database helpers, the API client and preferences, then sends three requests:
        // store settings (tag 2), the pending guide list (tag 5) and hpt/hyd settings (tag 10).
        // Each reply is handled by the onExecuteSuccess branch with the same tag.
        helper = new DatabaseHelper(this);
        dao = new DatabaseDao(helper);
        api = new ApiClient(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        api.getStoreSettings(2);
        //设置适配器
        lv.setAdapter(adapter);
        // Called here on the still-empty list, and called again in the tag 5 branch after the rows
        // change.
        CommonUtils.setListViewHeight(lv);
        api.getGuideList(5);//加载待审核列表
        api.getStageSettings(10);
    }

    /**
     * 初始化控件信息
     * */
    private void initView() {
        // The settings inputs and toggle rows are disabled further down, so both panels start
        // read-only until their edit link is tapped.
        public_ll_return = (ImageView) findViewById(R.id.public_ll_return);
        public_ll_return.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("特卖");

        tv_super_marker_edit = (TextView) findViewById(R.id.tv_super_marker_edit);
        tv_super_marker_edit.setOnClickListener(this);
        tv_time_center_line = (TextView) findViewById(R.id.tv_time_center_line);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        et_scope = (EditText) findViewById(R.id.et_scope);
        et_start_amount = (EditText) findViewById(R.id.et_start_amount);
        ll_cancel_super_marker = (LinearLayout) findViewById(R.id.ll_cancel_super_marker);
        ll_cancel_super_marker.setOnClickListener(this);
        ll_save_super_marker = (LinearLayout) findViewById(R.id.ll_save_super_marker);
        ll_save_super_marker.setOnClickListener(this);
        ll_super_marker = (LinearLayout) findViewById(R.id.ll_super_marker);

        tv_hsyz_edit = (TextView) findViewById(R.id.tv_hsyz_edit);
        tv_hsyz_edit.setOnClickListener(this);
        cb_hpt = (TextView) findViewById(R.id.cb_hpt);
        tv_hpt_title = (TextView) findViewById(R.id.tv_hpt_title);
        tv_hpt_desc = (TextView) findViewById(R.id.tv_hpt_desc);
        ll_hpt = (LinearLayout) findViewById(R.id.ll_hpt);
        ll_hpt.setOnClickListener(this);

        cb_hyd = (TextView) findViewById(R.id.cb_hyd);
        tv_hyd_title = (TextView) findViewById(R.id.tv_hyd_title);
        tv_hyd_desc = (TextView) findViewById(R.id.tv_hyd_desc);
        ll_hyd = (LinearLayout) findViewById(R.id.ll_hyd);
        ll_hyd.setOnClickListener(this);
        ll_cancel_hsyz = (LinearLayout) findViewById(R.id.ll_cancel_hsyz);
        ll_cancel_hsyz.setOnClickListener(this);
        ll_save_hzyz = (LinearLayout) findViewById(R.id.ll_save_hzyz);
        ll_save_hzyz.setOnClickListener(this);
        ll_hsyz = (LinearLayout) findViewById(R.id.ll_hsyz);
        tv_history = (TextView) findViewById(R.id.tv_history);
        tv_history.setOnClickListener(this);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        tv_invite.setOnClickListener(this);
        lv = (ListView) findViewById(R.id.lv);

        tv_hpt = (TextView) findViewById(R.id.tv_hpt);
        tv_hyd = (TextView) findViewById(R.id.tv_hyd);

        // Disabled views get no clicks or typing, so the hpt and hyd rows cannot be toggled and
        // the inputs cannot be edited until the matching edit link enables them.
        ll_hpt.setEnabled(false);
        ll_hyd.setEnabled(false);
        et_scope.setEnabled(false);
        et_start_amount.setEnabled(false);

        list = new ArrayList<>();
        // The adapter reports row actions through these three callbacks. Each one asks for
        // confirmation, then sends a request tagged 7, 8 or 9. The request carries the row's
        // consumer id and mobile plus MainActivity.member_id and StoreInfoLoader.storesName, and
        // the matching success branch reloads the list.
        adapter = new NewSubmitAdapter(list, this, new NewSubmitAdapter.NewSubmitListener() {
            @Override
            public void onAgree(final GuideShoppingNewBean bean) {
                //审核通过对话框
                AlertDialog.Builder edPriceDialog = new AlertDialog.Builder(SpecialSellActivity.this);
                edPriceDialog.create();
                View edPriceView = LayoutInflater.from(SpecialSellActivity.this).inflate(
                        R.layout.if_argee_dialog, null);

                TextView submit = (TextView) edPriceView.findViewById(R.id.submit);
                TextView cancel = (TextView) edPriceView.findViewById(R.id.cancel);

                // The custom layout has its own buttons, so the dialog returned by show is kept in
                // confirmDialog for these listeners to dismiss; the dialog closes before the
                // approve request is sent.
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                        api.agreeGuide(7,bean.getConsumer_id(),bean.getMobile(),MainActivity.member_id
                                ,StoreInfoLoader.storesName);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDialog.dismiss();
                    }
                });

                edPriceDialog.setView(edPriceView);
                // Assigned right after the dialog appears and before any button can be tapped, so
                // the listeners above find confirmDialog set.
                confirmDialog = edPriceDialog.show();
            }

            @Override
            public void onRefuse(final GuideShoppingNewBean bean) {
                //拒绝申请对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(SpecialSellActivity.this);
                // A null negative listener still closes the dialog, so cancelling just dismisses
                // it without sending a request.
                builder.setMessage("确定拒绝?").setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        api.refuseGuide(8,bean.getConsumer_id(),bean.getMobile(),MainActivity.member_id
                                ,StoreInfoLoader.storesName);
                    }
                });
                builder.show();
            }
            @Override
            public void onDelete(final GuideShoppingNewBean bean) {
                //弹出提示框，二次确定
                AlertDialog.Builder builder = new AlertDialog.Builder(SpecialSellActivity.this);
                builder.setMessage("确定删除导购?").setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        api.deleteGuide(9,bean.getConsumer_id(),bean.getMobile(),MainActivity.member_id
                                ,StoreInfoLoader.storesName);
                    }
                });
                builder.show();
            }
        });
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        rl_time.setOnClickListener(this);
        // setOnClickListener marks the view clickable, so clickability has to be cleared after it.
        // The time row opens the picker only once the edit link makes it clickable again.
        rl_time.setClickable(false);

        // Limits the minimum amount to two decimals both while the user types and when the text is
        // set from the tag 2 reply.
        et_start_amount.addTextChangedListener(new DecimalLimitWatcher());
    }

    @Override
    public void onAfinalFail() {
        // Shown for the network-level failure callback, whichever request caused it.
        showToast("请检查本地网络！");
    }

    @Override
    public void onExecuteSuccess(int type, String result, String jsonType) {
        if (type == 1){
            Log.v("dev","退出接口成功：" + result);
        }else if(type == 2){
            // Store settings reply. All three getString calls run before any view is touched, so a
            // missing key throws and leaves all three fields unchanged.
            try{
                JSONObject jsonObject = new JSONObject(result);
                String deliveried_range = jsonObject.getString("deliveried_range");
                String opening_time = jsonObject.getString("opening_time");
                String over_amount = jsonObject.getString("over_amount");

                // An empty range shows "0" so the field is never blank, and the cursor is moved to
                // the end of the text.
                if(TextUtils.isEmpty(deliveried_range)){
                    et_scope.setText("0");
                }else {
                    et_scope.setText(deliveried_range);
                }
                et_scope.setSelection(et_scope.getText().toString().length());

                // Expects "start-end": "08:00-22:00" gives 08:00 and 22:00. An empty or "null"
                // side, as in "-22:00", falls back to 00:00 or 24:00. "08:00-" splits to a single
                // part because String.split drops trailing empty strings, so the labels keep their
                // earlier text, as they do when there is no dash.
                if(!TextUtils.isEmpty(opening_time)){
                    if(opening_time.contains("-")){
                        String[] time = opening_time.split("-");
                        if(time.length == 2){
                            if(TextUtils.isEmpty(time[0]) || time[0].equals("null")){
                                tv_start_time.setText("00:00");
                            }else {
                                tv_start_time.setText(time[0]);
                            }
                            if(TextUtils.isEmpty(time[1]) || time[1].equals("null")){
                                tv_end_time.setText("24:00");
                            }else {
                                tv_end_time.setText(time[1]);
                            }
                        }
                    }
                }
                // Setting this text runs DecimalLimitWatcher, so a reply such as "12.345" is shown
                // as "12.34".
                if(TextUtils.isEmpty(over_amount)){
                    et_start_amount.setText("0.00");
                }else {
                    et_start_amount.setText(over_amount);
                }
                et_start_amount.setSelection(et_start_amount.getText().toString().length());
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if(type == 3){
            // The store settings save succeeded, so the panel goes back to read-only with the same
            // steps as its cancel button.
            ll_super_marker.setVisibility(View.GONE);
            tv_super_marker_edit.setVisibility(View.VISIBLE);
            et_start_amount.setEnabled(false);
            et_scope.setEnabled(false);
            rl_time.setClickable(false);
        }else if(type == 5){
            //获取待审核列表
            try{
                JSONObject jsonObject = new JSONObject(result);
                Log.v("dev","data1:" + jsonObject.toString());
                Gson g = new Gson();
                JSONArray mylist = jsonObject.getJSONArray("list");
                list.clear();
                for (int i = 0;i < mylist.length();i++){
                    JSONObject son = mylist.getJSONObject(i);
                    GuideShoppingNewBean p = g.fromJson(son.toString(), GuideShoppingNewBean.class);
                    list.add(p);
                }
                adapter.notifyDataSetChanged();
                CommonUtils.setListViewHeight(lv);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(type == 7){
            //审核通过接口请求
            Log.v("dev","批准成功");
            // Approve, refuse and delete all refresh by asking for the whole list again rather
            // than editing rows locally.
            api.getGuideList(5);
        }else if(type == 8){
            Log.v("dev","拒绝成功");
            api.getGuideList(5);
        }else if(type == 9){
            Log.v("dev","删除成功");
            api.getGuideList(5);
        }else if(type == 10){
            try{
                JSONObject jsonObject = new JSONObject(result);
                String is_stage_hpt = jsonObject.getString("is_stage_hpt");
                String is_stage_hyd = jsonObject.getString("is_stage_hyd");

                // Only the exact string "Y" turns a toggle on; any other value, lowercase "y"
                // included, turns it off. Both rows are then redrawn from the new flags.
                if(is_stage_hpt.equals("Y")){
                    hptState = true;
                }else {
                    hptState = false;
                }
                if(is_stage_hyd.equals("Y")){
                    hydState = true;
                }else {
                    hydState = false;
                }

                refreshHPTItem();
                refreshHYDItem();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if(type == 11){
            // The hpt/hyd save succeeded, so the panel is hidden and the rows are locked again, as
            // with its cancel button.
            ll_hsyz.setVisibility(View.GONE);
            tv_hsyz_edit.setVisibility(View.VISIBLE);
            ll_hpt.setEnabled(false);
            ll_hyd.setEnabled(false);
        }
    }

    @Override
    public void onExecuteFail(int type, String result) {
        // A failure tagged 1 is only logged; a failure with any other tag shows the returned text
        // as a toast.
        if(type == 1){
            Log.v("dev","退出接口失败：" + result);
        }else {
            showToast(result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:
                this.finish();
                break;
            case R.id.tv_super_marker_edit:
                // Edit mode for the store panel unlocks the time row, range and amount, and swaps
                // the edit link for the save/cancel bar.
                rl_time.setClickable(true);
                et_start_amount.setEnabled(true);
                et_scope.setEnabled(true);
                ll_super_marker.setVisibility(View.VISIBLE);
                tv_super_marker_edit.setVisibility(View.GONE);
                break;
            case R.id.rl_time:
                showTimePicker();
                break;
            case R.id.ll_cancel_super_marker:
                // Cancel locks the inputs again but leaves any typed values on screen; the
                // server's values come back only when tag 2 is requested again.
                ll_super_marker.setVisibility(View.GONE);
                tv_super_marker_edit.setVisibility(View.VISIBLE);
                et_start_amount.setEnabled(false);
                et_scope.setEnabled(false);
                rl_time.setClickable(false);
                break;
            case R.id.ll_save_super_marker:
                //保存超市设置(交易时间、配送半径、起送金额)
                api.updateStoreSettings(3,tv_start_time.getText().toString().trim() + "-" + tv_end_time.getText().toString().trim()
                ,et_scope.getText().toString().trim(),et_start_amount.getText().toString().trim());

                break;
            case R.id.tv_hsyz_edit:
                ll_hsyz.setVisibility(View.VISIBLE);
                tv_hsyz_edit.setVisibility(View.GONE);
                ll_hpt.setEnabled(true);
                ll_hyd.setEnabled(true);
                break;
            case R.id.ll_hpt:
                // Toggling only changes local state and redraws the row; nothing is sent until the
                // save bar is tapped.
                hptState = !hptState;
                refreshHPTItem();
                break;
            case R.id.ll_hyd:
                hydState = !hydState;
                Log.v("dev","hyd");
                refreshHYDItem();
                break;
            case R.id.ll_cancel_hsyz:
                // Cancel hides the bar and locks the rows, but hptState and hydState keep any
                // toggles made while editing.
                ll_hsyz.setVisibility(View.GONE);
                tv_hsyz_edit.setVisibility(View.VISIBLE);
                ll_hpt.setEnabled(false);
                ll_hyd.setEnabled(false);
                break;
            case R.id.ll_save_hzyz:
                //保存hpt、hyd设置
                api.updateStageSettings(11,hptState ? "Y" : "N" ,hydState ? "Y" : "N");
                break;
            case R.id.tv_history:
                Intent historyIntent = new Intent(this,HistoryActivity.class);
                startActivity(historyIntent);
                break;
            case R.id.tv_invite:
                Intent memberIntent = new Intent(this,InvitationMemberActivity.class);
                startActivity(memberIntent);
                break;
            default:
                break;
        }
    }

    //数据刷新广播，刷新待审核列表
    //EventBus接收事件
    public void onEvent(EventBusBean eventBusBean){
        // Reloads the pending list when an event of type 226 is posted; events of any other type
        // are ignored.
        if(eventBusBean.type == 226){
            api.getGuideList(5);
        }
    }

    /**
     * hpt状态刷新
     */
    public void refreshHPTItem() {
        // Selected uses the pic_blue drawable and dark #333333 text, unselected uses not_selected
        // and light #999999, applied to the same four hpt views.
        if (hptState) {
            cb_hpt.setBackgroundResource(R.drawable.pic_blue);
            tv_hpt.setTextColor(Color.parseColor("#333333"));
            tv_hpt_title.setTextColor(Color.parseColor("#333333"));
            tv_hpt_desc.setTextColor(Color.parseColor("#333333"));
        } else {
            cb_hpt.setBackgroundResource(R.drawable.not_selected);
            tv_hpt.setTextColor(Color.parseColor("#999999"));
            tv_hpt_title.setTextColor(Color.parseColor("#999999"));
            tv_hpt_desc.setTextColor(Color.parseColor("#999999"));

        }
    }

    /**
     * hyd状态刷新
     */
    public void refreshHYDItem(){
        Log.v("dev","hydState:" + hydState);
        // Same styling rule as refreshHPTItem, applied to the hyd views.
        if (hydState) {
            cb_hyd.setBackgroundResource(R.drawable.pic_blue);
            tv_hyd.setTextColor(Color.parseColor("#333333"));
            tv_hyd_title.setTextColor(Color.parseColor("#333333"));
            tv_hyd_desc.setTextColor(Color.parseColor("#333333"));
        } else {
            cb_hyd.setBackgroundResource(R.drawable.not_selected);
            tv_hyd.setTextColor(Color.parseColor("#999999"));
            tv_hyd_title.setTextColor(Color.parseColor("#999999"));
            tv_hyd_desc.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * EditText保留小数点后两位
     */
    private class DecimalLimitWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Editing the Editable inside afterTextChanged fires the watcher again, so one
            // deletion per call is enough. A pasted "1.23456" is trimmed one character per pass
            // until two decimals remain.
            String editable = s.toString();

            //控制小数点的位数
            int posDot = editable.indexOf(".");
            // A result of -1 (no dot) or 0 (text starting with a dot) returns early, so ".123" is
            // left as it is.
            if(posDot <= 0){
                return;
            }
            // Counts the digits after the dot. For "12.345" the dot is at 2 and the length is 6,
            // so 6 - 2 - 1 = 3 > 2, and delete(5, 6) removes the third decimal, leaving "12.34".
            if(editable.length() - posDot - 1 > 2){//小数点后超过两位时删除多出的字符
                s.delete(posDot + 3,posDot + 4);
            }
        }


    }
}
