/*
 * Shows the gold balance held in StoreInfoLoader.goldBalance, pages through gold log entries, and
 * lets the user cash out the whole balance. Request code 1 is the exchange, code 6 is a load-more
 * page and code 7 is a refresh. Paged responses are parsed with Gson into GoldLogBean objects.
 * They are applied only when the response's page.page_no equals the page this screen expects,
 * after which pageNo advances. A successful exchange posts EventBusBean(222) on the default
 * EventBus and closes the screen.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.GoldLogAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GoldLogBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.NumberUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 佣金余额
 */
public class CommissionBalanceActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private ImageView returnView;
    private TextView titleView;
    private TextView goldNumberView;
    private LinearLayout submitView;

    private ApiClient presenter;

    /**
     * Next page expected. It is set to 1 in onCreate before initViews triggers the first load.
     */
    private int pageNo;
    private AutoListView listView;
    private GoldLogAdapter adapter;
    private List<GoldLogBean> goldLogs;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_balance);
        ExitApplication.getInstance().addActivity(this);
        pageNo = 1;
        initPresenter();
        initViews();
        showBalance();
    }

    private void showBalance() {
        // A null or empty balance shows "0"; otherwise NumberUtils.formatThousands formats the
        // balance for display.
        if (TextUtils.isEmpty(StoreInfoLoader.goldBalance)) {
            goldNumberView.setText("0");
        } else {
            goldNumberView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.goldBalance));
        }
    }

    private void initPresenter() {
        presenter = new ApiClient(this);
    }

    @Override
    public void onAfinalFail() {
        dismissProgressDialog();
        showToast("请检查本地网络");
        // Ends both list states, because a network failure does not say which request failed.
        if (listView != null) {
            listView.finishLoad();
            listView.refreshComplete();
        }
    }

    @Override
    public void onExecuteSuccess(int code, String result, String msg) {
        // Every success dismisses the progress dialog, which only the exchange shows.
        dismissProgressDialog();
        if (code == 1) {
            showToast("兑现成功！");
            Log.v("dev", "兑现成功");
            // Other screens can react to the 222 event before this one closes.
            EventBus.getDefault().post(new EventBusBean(222));
            finish();
        } else if (code == 6) {
            // JSON errors are swallowed here, leaving the list and pageNo unchanged.
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                Gson gson = new Gson();
                List<GoldLogBean> logBeans = new ArrayList<GoldLogBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    GoldLogBean logBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), GoldLogBean.class);
                    logBeans.add(logBean);
                }
                // Loading state ends whether or not the page turns out to be the expected one.
                listView.finishLoad();
                JSONObject pageObject = jsonObject.getJSONObject("page");
                int pageNo = pageObject.getInt("page_no");
                // The local pageNo shadows the field. Example: with the field at 2, a response for
                // page 2 is appended and the field becomes 3, while a late response for page 1 is
                // dropped.
                if (pageNo == this.pageNo) {
                    listView.setResultSize(logBeans.size());
                    goldLogs.addAll(logBeans);
                    adapter.notifyDataSetChanged();
                    this.pageNo++;
                }
            } catch (JSONException e) {
            }
        } else if (code == 7) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                Gson gson = new Gson();
                List<GoldLogBean> logBeans = new ArrayList<GoldLogBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    GoldLogBean logBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), GoldLogBean.class);
                    logBeans.add(logBean);
                }
                listView.refreshComplete();
                JSONObject pageObject = jsonObject.getJSONObject("page");
                int pageNo = pageObject.getInt("page_no");
                // A refresh sets pageNo to 1 before requesting, so a page_no of 1 matches. The
                // list is then cleared and refilled.
                if (pageNo == this.pageNo) {
                    listView.setResultSize(logBeans.size());
                    goldLogs.clear();
                    goldLogs.addAll(logBeans);
                    adapter.notifyDataSetChanged();
                    this.pageNo++;
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onExecuteFail(int code, String errMsg) {
        dismissProgressDialog();
        // Failures show errMsg and end the matching list state. A failed exchange (code 1) only
        // shows the message and leaves the screen open.
        showToast(errMsg);
        if (code == 6)
            listView.finishLoad();
        else if (code == 7)
            listView.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:
                finish();
                break;
            case R.id.submit:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.create();
                // Confirmation uses the golddialog layout. The shown dialog is kept in the dialog
                // field so both buttons can dismiss it.
                View dialogView = LayoutInflater.from(this).inflate(R.layout.golddialog, null);
                TextView ok = (TextView) dialogView.findViewById(R.id.tv_ok);
                TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Uses the "login_phone" value from the default SharedPreferences and
                        // falls back to StoreInfoLoader.contactTel when it is empty.
                        String phone = PreferenceManager.getDefaultSharedPreferences(CommissionBalanceActivity.this).getString("login_phone", "");
                        if (TextUtils.isEmpty(phone)) {
                            phone = StoreInfoLoader.contactTel;
                        }
                        showProgressDialog("", "正在兑现，请勿重复操作");
                        // Requests an exchange of the full StoreInfoLoader.goldBalance. The
                        // progress dialog is dismissed by whichever callback arrives.
                        presenter.exchangeGold(1, StoreInfoLoader.goldBalance, phone);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                builder.setView(dialogView);
                // builder.show() creates, shows and returns the dialog, so the field is set before
                // either button can be tapped.
                dialog = builder.show();
                break;
        }
    }

    private void initViews() {
        returnView = (ImageView) findViewById(R.id.public_ll_return);
        returnView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("金币");

        goldNumberView = (TextView) findViewById(R.id.tv_gold_number);
        listView = (AutoListView) findViewById(R.id.lv);
        submitView = (LinearLayout) findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        listView.setDivider(null);
        goldLogs = new ArrayList<GoldLogBean>();
        adapter = new GoldLogAdapter(CommissionBalanceActivity.this, goldLogs);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 and uses request code 7, which replaces the list.
                pageNo = 1;
                presenter.getGoldLogList(7, pageNo + "");
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                presenter.getGoldLogList(6, pageNo + "");
            }
        });
        // The first page is fetched through the load-more path (code 6) with pageNo already 1.
        listView.callLoadListener();
    }
}
