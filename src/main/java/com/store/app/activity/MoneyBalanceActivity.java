/*
 * Shows the user's cash balance, frozen amount and credit balance, plus a paged log of balance
 * changes with pull-to-refresh and load-more. The frozen and credit values come from intent
 * extras. The cash figure comes from the static StoreInfoLoader.cashBalance and is updated when a
 * balance reply arrives. Every ApiClient request carries a code that onExecuteSuccess and
 * onExecuteFail use to route the reply: 1 usable balance, 2 bank card, 5 balances, 6 next log
 * page, 7 first log page. A CouponGoCashBean event of type 2 reloads the balances and the log.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.BalanceLogAdapter;
import com.store.app.bean.CouponGoCashBean;
import com.store.app.bean.MoneyLogBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.ToastUtils;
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

public class MoneyBalanceActivity extends BaseActivity implements View.OnClickListener, RequestCallback {
    private LinearLayout backLayout;
    private TextView walletView;
    private TextView walletLockView;
    private TextView creditView;
    private AutoListView listView;
    private LinearLayout submitLayout;
    private LinearLayout rechargeLayout;
    private ApiClient request;
    private LinearLayout helperLayout;
    private AlertDialog balanceDialog;
    /**
     * Next log page to request; reset to 1 by a refresh and advanced only after a reply for that
     * page is applied.
     */
    private int pageNo;
    private List<MoneyLogBean> logs;
    private BalanceLogAdapter logAdapter;
    private String cashFrozen = "";
    private String creditBalance = "";
    /**
     * Passed to the withdrawal screen; stays "0" until a code 1 reply sets it.
     */
    private String usableCashBalance="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balancerecord);
        cashFrozen = getIntent().getStringExtra("cash_froze");
        creditBalance = getIntent().getStringExtra("credit_balance");
        pageNo = 1;
        // initRequest must run before initViews, because initViews ends by firing the refresh
        // listener, which uses request.
        initRequest();
        initViews();
        loadData();
        ExitApplication.getInstance().addActivity(this);
    }


    private void initRequest() {
        request = new ApiClient(this);
        // Lets onEvent(CouponGoCashBean) receive events; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.retreat);
        walletView = (TextView) findViewById(R.id.tv_wallet);
        walletLockView = (TextView) findViewById(R.id.tv_wallet_lock);
        creditView = (TextView) findViewById(R.id.tv_xinyong);
        listView = (AutoListView) findViewById(R.id.lv);
        submitLayout = (LinearLayout) findViewById(R.id.submit);
        rechargeLayout = (LinearLayout) findViewById(R.id.recharge);
        backLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);

        //提现规则
        helperLayout = (LinearLayout) findViewById(R.id.ll_helper);
        helperLayout.setOnClickListener(this);


        listView.setDivider(null);
        logs = new ArrayList<MoneyLogBean>();
        logAdapter = new BalanceLogAdapter(this, logs);
        listView.setAdapter(logAdapter);
        // A refresh resets to page 1 and uses code 7, whose reply replaces the log. Load-more asks
        // for the current pageNo with code 6, whose reply is appended.
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                request.queryBalanceLog(7, "" + pageNo);

            }
        });

        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                request.queryBalanceLog(6, "" + pageNo);
            }
        });
        // Triggers the first page load once both listeners are set.
        listView.callRefreshListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadData() {
        request.queryUsableBalance(1);
        // Frozen and credit values are shown only when the extras are non-empty; otherwise the
        // views keep their layout text.
        if (!TextUtils.isEmpty(cashFrozen)) {
            walletLockView.setText(cashFrozen);
        }

        if (!TextUtils.isEmpty(creditBalance)) {
            creditView.setText(creditBalance);
        }
        // Shows the cash balance already held in StoreInfoLoader. Only the usable balance is
        // requested above, so this figure changes only when a code 5 reply or an event updates it.
        walletView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.cashBalance));
    }

    @Override
    public void onAfinalFail() {
        // Stops both the load-more and the refresh indicators, since the failed request's code is
        // not known here.
        if (listView != null) {
            listView.finishLoad();
            listView.refreshComplete();
        }
        ToastUtils.showToast(this, "请检查本地网络！",Toast.LENGTH_SHORT);
    }

    @Override
    public void onExecuteSuccess(int type, String json, String msg) {
        if (type == 1) {
            try {
                JSONObject usable = new JSONObject(json);
                usableCashBalance = usable.getString("usable_cash_balance");
                Log.v("zyl","设置可用金额："+usableCashBalance);
            } catch (Exception e) {}

        } else if (type == 2) {
            try {
                JSONObject rows = new JSONObject(json);

                // An empty JSON object means no bank card is bound, so a dialog is shown whose
                // button leads to BindBalanceActivity. Otherwise the card's institution and
                // account, plus the usable balance, go to WithDrawalsActivity.
                if (!rows.toString().equals("{}")) {
                    String bankname = rows.getString("publishing_institutions");
                    String bankno = rows.getString("capital_account");
                    Intent intent = new Intent(MoneyBalanceActivity.this, WithDrawalsActivity.class);
                    intent.putExtra("bankname", bankname);
                    intent.putExtra("bankno", bankno);
                    intent.putExtra("usable_cash_balance", usableCashBalance);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.create();
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View bondDialog = inflater.inflate(R.layout.balancedialog, null);
                    TextView commit = (TextView) bondDialog.findViewById(R.id.balandia_check);
                    commit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            balanceDialog.dismiss();
                            Intent intent = new Intent(MoneyBalanceActivity.this, BindBalanceActivity.class);
                            startActivity(intent);
                        }
                    });
                    builder.setView(bondDialog);
                    // Kept in balanceDialog so the button's listener can dismiss it.
                    balanceDialog = builder.show();
                }
            } catch (Exception e) {

            }

        } else if (type == 5) {
            try {
                JSONObject rows = new JSONObject(json);
                // The voucher balance must parse as an int and the cash as a double; if either
                // parse fails, nothing is stored. A missing "gold" field leaves cash and voucher
                // already updated but the displayed text unchanged.
                int wallet = Integer.parseInt(rows.getString("voucher_balance"));
                double cash = Double.parseDouble(rows.getString("cash_balance"));

                StoreInfoLoader.cashBalance = cash;
                StoreInfoLoader.voucherBalance = wallet;
                StoreInfoLoader.goldBalance = rows.getString("gold");
                walletView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.cashBalance));
            } catch (Exception e) {

            }
        } else if (type == 6) {
            try {
                JSONObject rows = new JSONObject(json);
                JSONArray array = rows.getJSONArray("list");
                Gson gson = new Gson();
                List<MoneyLogBean> logs = new ArrayList<MoneyLogBean>();
                for (int i = 0; i < array.length(); i++) {
                    MoneyLogBean log = gson.fromJson(array.getJSONObject(i).toString(), MoneyLogBean.class);
                    logs.add(log);
                }

                listView.finishLoad();
                // A reply is applied only when its page_no equals pageNo, so a late reply for an
                // older page is dropped. For example, after page 1 is shown pageNo is 2: a reply
                // with page_no 2 is appended and pageNo becomes 3, while one with page_no 1 is
                // ignored. The indicator is stopped either way.
                if (rows.getJSONObject("page").getInt("page_no") == pageNo) {
                    listView.setResultSize(logs.size());
                    this.logs.addAll(logs);
                    logAdapter.notifyDataSetChanged();
                    pageNo++;
                }
            } catch (JSONException e) {}
        } else if (type == 7) {
            try {
                JSONObject rows = new JSONObject(json);
                JSONArray array = rows.getJSONArray("list");

                Gson gson = new Gson();
                List<MoneyLogBean> logs = new ArrayList<MoneyLogBean>();
                for (int i = 0; i < array.length(); i++) {
                    MoneyLogBean log = gson.fromJson(array.getJSONObject(i).toString(), MoneyLogBean.class);
                    logs.add(log);
                }

                listView.refreshComplete();
                // Same page check as load-more, but the log is replaced. Since a refresh sets
                // pageNo to 1, only a page_no 1 reply is applied, and pageNo then becomes 2.
                if (rows.getJSONObject("page").getInt("page_no") == pageNo) {
                    listView.setResultSize(logs.size());
                    this.logs.clear();
                    this.logs.addAll(logs);
                    logAdapter.notifyDataSetChanged();
                    pageNo++;
                }
            } catch (JSONException e) {}
        }
    }

    @Override
    public void onExecuteFail(int type, String msg) {
        // Stops the indicator that matches the failed request's code before showing the server
        // message.
        if (type == 6) {
            listView.finishLoad();
        } else if (type == 7) {
            listView.refreshComplete();
        }
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retreat:
                finish();
                break;
            case R.id.submit:// 提现
                // Withdrawal starts with a bank card lookup; its code 2 reply chooses between the
                // withdrawal screen and the card binding dialog.
                request.queryBankCard(2);
                break;

            case R.id.ll_helper:
                // 提现规则
            {
                Intent intent = new Intent();
                intent.setClass(MoneyBalanceActivity.this, WebViewTGActivity.class);
                intent.putExtra("url", "https://help.app.example/?id=1001");
                intent.putExtra("title", "提现规则");
                startActivity(intent);

                break;
            }

            case R.id.recharge:// 充值
                Intent rechargeIntent = new Intent(this, BalanceRechargeActivity.class);
                startActivity(rechargeIntent);
                break;
        }
    }

    /**
     * 刷新余额与流水
     */
    public void onEvent(CouponGoCashBean bean) {
        Log.v("zyl", "onEvent 更新流水");
        // Type 2 shows the stored cash figure at once, then requests the first log page (7), the
        // balances (5) and the usable balance (1) again.
        if (bean.type == 2) {
            walletView.setText(NumberUtils.formatThousands("" + StoreInfoLoader.cashBalance));

            pageNo = 1;
            request.queryBalanceLog(7, "" + pageNo);
            request.loadBalance(5);
            request.queryUsableBalance(1);
        }
    }
}
