/*
 * Shows a paged list of banks fetched through ApiClient and returns the tapped bank's code and
 * name to the caller with result code 88. onCreate builds the list and adapter, then initViews
 * attaches them and ends by firing the refresh listener, so the first page is requested as a
 * refresh. Request code 1 is a load-more that appends a page, and code 2 is a refresh that
 * replaces the list. Both parse the response's "list" array into BankInfo objects and advance
 * pageNo, the next page to ask for.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.BankAdapter;
import com.store.app.bean.BankInfo;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择银行
 */
public class ChooseBankActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private ImageView backButton;
    private TextView titleView;
    private ApiClient presenter;

    private List<BankInfo> bankList;
    private BankAdapter bankAdapter;
    private AutoListView bankListView;

    /**
     * Next page number to request: refresh resets it to 1, and each parsed response increments it.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bank);
        presenter = new ApiClient(this);
        // Must run before initViews, which hands bankAdapter to the list view; in the other order
        // the adapter would still be null.
        initData();
        initViews();
    }

    public void initData() {
        bankList = new ArrayList<>();
        bankAdapter = new BankAdapter(ChooseBankActivity.this, bankList);
    }

    @Override
    public void onAfinalFail() {
        showToast("请检查本地网络！");
    }

    @Override
    public void onExecuteSuccess(int code, String result, String msg) {
        if (code == 1) {
            try {
                // Loading state is ended before parsing, so a malformed response still releases
                // the list view.
                bankListView.finishLoad();
                BankInfo bankInfo;
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                List<BankInfo> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    bankInfo = new BankInfo();
                    bankInfo.setBank_code(jsonArray.getJSONObject(i).getString("bank_code"));
                    bankInfo.setBank_name(jsonArray.getJSONObject(i).getString("bank_name"));
                    lists.add(bankInfo);
                }
                if (lists != null) {
                    // Reports how many items this page held, and appends rather than replaces
                    // because this is a load-more.
                    bankListView.setResultSize(lists.size());
                    bankList.addAll(lists);
                    bankAdapter.notifyDataSetChanged();
                    // Example: a refresh of page 1 leaves pageNo at 2, so the next onLoad requests
                    // "2".
                    pageNo++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (code == 2) {
            try {
                bankListView.refreshComplete();
                BankInfo bankInfo;
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                List<BankInfo> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    bankInfo = new BankInfo();
                    bankInfo.setBank_code(jsonArray.getJSONObject(i).getString("bank_code"));
                    bankInfo.setBank_name(jsonArray.getJSONObject(i).getString("bank_name"));
                    lists.add(bankInfo);
                }
                if (lists != null) {
                    bankListView.setResultSize(lists.size());
                    // Clearing first makes a refresh replace the shown banks instead of
                    // duplicating them.
                    bankList.clear();
                    bankList.addAll(lists);
                    bankAdapter.notifyDataSetChanged();
                    pageNo++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int code, String errMsg) {
        if (code == 1) {
            bankListView.setResultSize(0);
            bankListView.finishLoad();
        } else if (code == 2) {
            bankListView.refreshComplete();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("选择银行");
        backButton.setOnClickListener(this);
        bankListView = (AutoListView) findViewById(R.id.lv_bank);
        bankListView.setAdapter(bankAdapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v("dev", "onItemClick position" + position);
                // List positions are offset by one from bankList. Position 0 and positions past
                // the end are ignored, and position 1 maps to bankList index 0.
                if (position < 1 || position > bankList.size()) {
                    return;
                }

                Intent data = new Intent();
                data.putExtra("bank_code", bankList.get(position - 1).getBank_code());
                data.putExtra("bank_name", bankList.get(position - 1).getBank_name());
                Log.v("dev", "bank_code:" + bankList.get(position - 1).getBank_code());
                Log.v("dev", "bank_name:" + bankList.get(position - 1).getBank_name());
                // The caller receives result code 88 with the "bank_code" and "bank_name" extras.
                setResult(88, data);
                finish();
            }
        });
        bankListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from the first page; onExecuteSuccess code 2 then
                // replaces the list.
                pageNo = 1;
                presenter.getBankList(2, pageNo + "");
            }
        });
        bankListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                presenter.getBankList(1, pageNo + "");
            }
        });
        // Starts the first fetch through the refresh path (request code 2).
        bankListView.callRefreshListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:
                finish();
                break;
        }
    }


}
