/*
 * Lists the store's shopping guides, with a history list beneath, and lets the user approve,
 * refuse or remove a guide after a confirmation dialog. onCreate builds the ApiClient before the
 * views because initView already sends the guide-list request (code 2). Each successful guide-list
 * load then requests the history (code 1), so the two lists refresh in that order. Successful
 * approve, refuse and remove results, and an EventBus event of type 226, all request both lists
 * again. The activity registers with EventBus in onCreate and unregisters in onDestroy, so events
 * stop arriving once it is destroyed.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.HistoryAdapter2;
import com.store.app.adapter.NewSubmitAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GuideShoppingNewBean;
import com.store.app.bean.HistoryBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every ApiClient result comes back through the RequestCallback methods below, which branch on the
 * request code passed when each call was made.
 */
public class SpecialSell_ShoperActivity extends BaseActivity implements
        RequestCallback {

    private ImageView back;
    private TextView title;
    /**
     * Holds the approve dialog returned by builder.show() in onAgree; its own submit and cancel
     * buttons close it through this field, and each new onAgree replaces the reference.
     */
    private Dialog dialog;
    private ListView shopperListview, historyListview;
    private ApiClient presenter;
    /**
     * Backing list handed to historyAdapter at construction; it is refilled in place rather than
     * replaced, so the adapter keeps reading the same instance.
     */
    private List<HistoryBean> historyBeanList;
    private HistoryAdapter2 historyAdapter;
    private TextView tvHistory;

    private NewSubmitAdapter shopperAdapter;
    /**
     * Backing list for shopperAdapter, refilled in place for the same reason as historyBeanList.
     */
    private List<GuideShoppingNewBean> guideShoppingNewBeanList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speciasellshoper);
        // Must run before initView, which calls presenter.getGuideList and uses presenter in the
        // dialog callbacks.
        initPresenter();
        initView();
        initListener();
        // Paired with the unregister in onDestroy; while registered, EventBus delivers posted
        // EventBusBean objects to onEvent.
        EventBus.getDefault().register(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initPresenter() {
        presenter = new ApiClient(this);
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.public_ll_return);
        title = (TextView) findViewById(R.id.tvTitle);
        shopperListview = (ListView) findViewById(R.id.lv_shopper);
        historyListview = (ListView) findViewById(R.id.lv_history);
        title.setText("社区导购");
        TextView right = (TextView) findViewById(R.id.public_tv_right);
        right.setText("邀请");

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyBeanList = new ArrayList<HistoryBean>();
        historyAdapter = new HistoryAdapter2(historyBeanList, this);
        historyListview.setAdapter(historyAdapter);

        guideShoppingNewBeanList = new ArrayList<GuideShoppingNewBean>();
        // Shown before the first request; the success and failure callbacks both dismiss it.
        showProgressDialog("", "加载中...");
        shopperAdapter = new NewSubmitAdapter(guideShoppingNewBeanList, this,
                new NewSubmitAdapter.NewSubmitListener() {

                    @Override
                    public void onDelete(final GuideShoppingNewBean bean) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SpecialSell_ShoperActivity.this);
                        builder.setMessage("确定解除导购?").setNegativeButton("取消", null);
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        // Sends the guide's consumer id and mobile together with
                                        // the member id and store name read from static fields.
                                        presenter.deleteGuide(9, bean.getConsumer_id(), bean.getMobile(), MainActivity.member_id, StoreInfoLoader.storesName);
                                    }
                                });
                        builder.show();
                    }

                    @Override
                    public void onAgree(final GuideShoppingNewBean bean) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SpecialSell_ShoperActivity.this);
                        builder.create();
                        LayoutInflater inflater = LayoutInflater
                                .from(SpecialSell_ShoperActivity.this);
                        View view = inflater.inflate(R.layout.if_argee_dialog,
                                null);
                        TextView submit = (TextView) view
                                .findViewById(R.id.submit);
                        TextView cancel = (TextView) view
                                .findViewById(R.id.cancel);

                        submit.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Closes the dialog before sending agreeGuide with code 7; a
                                // success leads to both lists being requested again.
                                dialog.dismiss();
                                presenter.agreeGuide(7, bean.getConsumer_id(), bean.getMobile(),
                                        MainActivity.member_id, StoreInfoLoader.storesName);
                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        builder.setView(view);
                        // Assigned after the click listeners are attached, which works because
                        // those listeners read dialog only when clicked, after this line has run.
                        dialog = builder.show();
                    }

                    @Override
                    public void onRefuse(final GuideShoppingNewBean bean) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SpecialSell_ShoperActivity.this);
                        builder.setMessage("确定拒绝?").setNegativeButton("取消", null);
                        builder.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        presenter.refuseGuide(8, bean.getConsumer_id(), bean.getMobile(), MainActivity.member_id, StoreInfoLoader.storesName);
                                    }
                                });
                        builder.show();

                    }

                });
        shopperListview.setAdapter(shopperAdapter);
        // First network load; its success branch requests the history list afterwards.
        presenter.getGuideList(2);

        tvHistory = (TextView) findViewById(R.id.tv_history);
    }

    private void initListener() {
        findViewById(R.id.public_ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SpecialSell_ShoperActivity.this, InvitationMemberActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called when the request cannot reach the network, as opposed to onExecuteFail, which carries
     * a message for the toast.
     */
    public void onAfinalFail() {
        dismissProgressDialog();
        ToastUtils.showToast(this, "请检查本地网络");
    }

    // request codes: 1 history, 2 shopper list, 7 approve, 8 refuse, 9 remove
    public void onExecuteSuccess(int requestCode, String result,
                                 String otherResult) {
        // Dismissed on every success whatever the code, including 7, 8 and 9, which show no
        // progress dialog of their own.
        dismissProgressDialog();
        if (requestCode == 1) {
            try {
                // Made visible before parsing, so the history header appears even if the list
                // below fails to parse.
                tvHistory.setVisibility(View.VISIBLE);
                JSONObject data = new JSONObject(result);
                Log.v("shoplog", "data1:" + data.toString());
                Gson gson = new Gson();

                // getJSONArray throws when "list" is absent; the catch then logs the error and the
                // previous history rows stay on screen.
                JSONArray jsonArray = data.getJSONArray("list");

                // Rows are parsed into a temporary list first, so the displayed history is
                // replaced only once every row has converted.
                List<HistoryBean> list = new ArrayList<HistoryBean>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    HistoryBean bean = gson.fromJson(jsonArray.getJSONObject(i)
                            .toString(), HistoryBean.class);

                    list.add(bean);
                }
                historyBeanList.clear();
                historyBeanList.addAll(list);
                historyAdapter.notifyDataSetChanged();
                // Called after the adapter is notified, so it works with the new row set.
                CommonUtils.setListViewHeight(historyListview);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            try {
                JSONObject data = new JSONObject(result);
                Log.v("shoplog", "data1:" + data.toString());

                Gson gson = new Gson();

                JSONArray jsonArray = data.getJSONArray("list");

                // Cleared before parsing, unlike the history branch, so the rows are rebuilt
                // directly in the adapter's list.
                guideShoppingNewBeanList.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    GuideShoppingNewBean bean = gson.fromJson(jsonArray
                            .getJSONObject(i).toString(),
                            GuideShoppingNewBean.class);

                    guideShoppingNewBeanList.add(bean);
                }
                shopperAdapter.notifyDataSetChanged();
                CommonUtils.setListViewHeight(shopperListview);
                // History is requested only after the guide list has loaded, so it always follows
                // it.
                presenter.loadShopperHistory(1,"0","0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (requestCode == 7) {
            Log.v("shoplog","批准成功");
            // After a successful approve both lists are requested again so they show the change;
            // the refuse and remove branches below do the same.
            presenter.getGuideList(2);
            presenter.loadShopperHistory(1,"0","0");
        } else if (requestCode == 8) {
            Log.v("shoplog","拒绝成功");
            presenter.getGuideList(2);
            presenter.loadShopperHistory(1,"0","0");
        }else if (requestCode == 9) {
            Log.v("shoplog","删除成功");
            presenter.getGuideList(2);
            presenter.loadShopperHistory(1,"0","0");
        }
    }

    /**
     * Shows the message supplied with the failure and closes the progress dialog.
     */
    public void onExecuteFail(int requestCode, String msg) {
        dismissProgressDialog();
        ToastUtils.showToast(this, msg);
    }

    /**
     * Only events of type 226 are acted on, requesting both lists again as after an approve,
     * refuse or remove; other types are ignored.
     */
    public void onEvent(EventBusBean bean) {
        if (bean.type == 226) {
            presenter.getGuideList(2);
            presenter.loadShopperHistory(1, "0", "0");
        }
    }
}
