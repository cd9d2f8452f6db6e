/*
 * Lists group-buy activity orders page by page and lets the user open an activity's details or
 * confirm its receipt. Requests go through an ApiClient that calls back with a type code: 1 is a
 * refresh that replaces the items and the picture URL map, 2 appends a loaded page, and 3, a
 * confirmed receipt, starts a new refresh. The items and docUrls collections are shared by
 * reference with the adapter, so they are changed in place and then followed by
 * notifyDataSetChanged. The first refresh is started at the end of initListeners, once the
 * listeners are attached.
 */
package com.store.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.R;
import com.store.app.activity.HPTOpenDetailActivity;
import com.store.app.adapter.GroupOrderAdapter;
import com.store.app.bean.HPTOpenBean;
import com.store.app.dialog.TipsDialog;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TheOrderHuoPinTuanFragment extends Fragment implements RequestCallback {
    private View rootView;
    private AutoListView listView;
    private LinearLayout loadFailLayout;

    private GroupOrderAdapter adapter;

    private ApiClient orderApi;

    /**
     * Reset to 1 by a refresh and advanced before each load request is sent.
     */
    private int pageNo = 1;
    private int pageSize = 15;

    private List<HPTOpenBean.ListBean> items = new ArrayList<>();

    /**
     * Maps picture ids to URLs for the adapter; a refresh clears it, a load only adds entries.
     */
    private Map<String, String> docUrls = new HashMap<>();


    private ImageView noNetImage;
    private ImageView noTextImage;
    private TextView loadFailText;

    private TipsDialog confirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_huopingtuan, container, false);
        initViews();
        initListeners();
        return rootView;
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        orderApi = new ApiClient(this, getActivity());
        noNetImage = (ImageView) rootView.findViewById(R.id.loadfail_nonet);//没有网络的时候的图片
        noTextImage = (ImageView) rootView.findViewById(R.id.loadfail_notext);//异常情况的处理图片
        loadFailText = (TextView) rootView.findViewById(R.id.loadfail_tv);//错误信息
        listView = (AutoListView) rootView.findViewById(R.id.lv);
        // Receives the same items and docUrls instances, so in-place changes reach it without
        // resetting the adapter.
        adapter = new GroupOrderAdapter(getActivity(), items, docUrls);
        listView.setAdapter(adapter);
        listView.setDivider(null);
    }

    private void initListeners() {
        adapter.setOrderClickListener(new GroupOrderAdapter.OrderClickListener() {
            @Override
            public void onConfirmClick(final HPTOpenBean.ListBean item) {
                // Stored in a field so its own callbacks can dismiss it; confirming sends type 3
                // for the item's activity id.
                confirmDialog = new TipsDialog(getActivity(), R.style.dialog_with_alpha, new TipsDialog.Callback2() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        orderApi.confirmActivityReceipt(3, item.getActivity_id());
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
                confirmDialog.setTitleVisible(true);
                confirmDialog.setTitleText("提示");
                confirmDialog.setContentText("是否确认收货？");
            }

            @Override
            public void onLookClick(HPTOpenBean.ListBean item) {
                Intent intent = new Intent(getActivity(), HPTOpenDetailActivity.class);
                intent.putExtra("activity_id", item.getActivity_id());
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                orderApi.loadHptOpenList(1,
                        pageNo,
                        pageSize);
            }
        });
        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Incremented before the request, so the first load after a refresh asks for page
                // 2.
                pageNo++;
                orderApi.loadHptOpenList(2,
                        pageNo,
                        pageSize);
            }
        });

        // Sends the first request; it must follow setOnRefreshListener to find a listener.
        listView.callRefreshListener();
    }


    @Override
    public void onAfinalFail() {
        endListLoading();
        showFailMessage("网络异常，请稍后重试");
    }

    /**
     * Ends both list indicators, because the failure callbacks do not say which request failed.
     */
    private void endListLoading() {
        if (listView != null) {
            listView.refreshComplete();
            listView.finishLoad();
        }
    }

    private void showFailMessage(String message) {
        if (getActivity() != null && message != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onExecuteSuccess(int type, String result, String failDetailInfo) {
        if (type == 1) {
            Log.i("mylog", "aa " + result);
            // Assumes the reply parses and both getList() and getDoc_url() are non-null.
            HPTOpenBean bean = new Gson().fromJson(result, HPTOpenBean.class);
            items.clear();
            listView.refreshComplete();
            items.addAll(bean.getList());
            // Picture URLs of earlier pages are dropped with their rows.
            docUrls.clear();
            docUrls.putAll(bean.getDoc_url());
            listView.setResultSize(bean.getList().size());
            adapter.notifyDataSetChanged();
        } else if (type == 2) {
            HPTOpenBean bean = new Gson().fromJson(result, HPTOpenBean.class);
            listView.finishLoad();
            items.addAll(bean.getList());
            docUrls.putAll(bean.getDoc_url());
            listView.setResultSize(bean.getList().size());
            adapter.notifyDataSetChanged();
        } else if (type == 3) {
            // A confirmed receipt reloads the list from page 1.
            listView.callRefreshListener();
        }
    }

    @Override
    public void onExecuteFail(int errorCode, String errorMessage) {
        endListLoading();
        showFailMessage(errorMessage);
    }
}
