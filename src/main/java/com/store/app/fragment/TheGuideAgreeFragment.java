/*
 * Lists shopping guides page by page and lets the user remove one after confirming in a dialog.
 * Loads and refreshes go through ApiClient.getGuideAgreeList, with tag 1 for the next page and tag
 * 2 for a refresh from page 1. A delete uses tag 3, and when it succeeds the list refreshes again.
 * Replies reach the RequestCallback methods, are parsed into GuideShoppingAgreeBean lists and
 * passed as Messages to the handler, which updates agreeList, the adapter and currentPage. An
 * EventBus event of type 223 also reloads from page 1.
 */
package com.store.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.store.app.MainActivity;
import com.store.app.R;
import com.store.app.adapter.AgreeAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GuideShoppingAgreeBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TheGuideAgreeFragment extends Fragment implements RequestCallback {
    /**
     * Codes read by the handler's switch; onExecuteSuccess sends the first four of them.
     */
    private static final int MSG_LOAD_SUCCESS = 0;
    private static final int MSG_LOAD_FAIL = 1;
    private static final int MSG_REFRESH_SUCCESS = 2;
    private static final int MSG_REFRESH_FAIL = 3;
    private static final int MSG_STOP_LOAD = 6;
    private static final int MSG_SHOW_TOAST = 7;
    private static final int MSG_RESERVED_8 = 8;
    private static final int MSG_RESERVED_10 = 10;
    private static final int MSG_CONFIRM_RECEIPT_FAIL = 11;

    private View rootView;
    private AutoListView listView;
    /**
     * Backing list shared with the adapter; handleMessage changes it in place, so it is never
     * reassigned after onCreateView.
     */
    private List<GuideShoppingAgreeBean> agreeList;
    private AgreeAdapter adapter;
    private LinearLayout nullLayout;
    private ImageView noNetImage, noTextImage;
    private TextView failText;
    private Dialog dialog;
    /**
     * currentPage is the next page the load path asks for, starting at 1; pageSize stays 15 and is
     * sent as a string.
     */
    private int currentPage, pageSize;
    private ApiClient requestHelper;

    AlertDialog.Builder dialogBuilder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guide_shopping, container, false);
        agreeList = new ArrayList<>();
        currentPage = 1;
        pageSize = 15;
        // initViews creates requestHelper and listView, which initListeners and the load call
        // below both need.
        initViews();
        initListeners();
        // Runs the load path once so page 1 is requested as soon as the view is created.
        listView.callLoadListener();
        // Unregistering waits until onDestroy, so a recreated view can find the subscriber already
        // registered; the check avoids registering it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Type 223 reloads from page 1 with tag 2 so the reply replaces the list; other types are
     * ignored.
     */
    public void onEvent(EventBusBean event) {
        if (event.type == 223) {
            currentPage = 1;
            requestHelper.getGuideAgreeList(2, currentPage + "", pageSize + "");
        }

    }

    /**
     * 初始化View
     */
    private void initViews() {
        // requestHelper must exist before the adapter callback and the listeners can send
        // requests.
        requestHelper = new ApiClient(this, getActivity());

        noNetImage = (ImageView) rootView.findViewById(R.id.loadfail_nonet);
        noTextImage = (ImageView) rootView.findViewById(R.id.loadfail_notext);
        failText = (TextView) rootView.findViewById(R.id.loadfail_tv);

        listView = (AutoListView) rootView.findViewById(R.id.lv_goods);
        listView.setDivider(null);
        // When the adapter reports a tapped guide, a confirmation dialog opens. Only the positive
        // button sends deleteGuide, with tag 3, the guide's consumer_id and mobile, and the static
        // MainActivity.member_id and StoreInfoLoader.storesName. The negative button has no
        // listener and just closes the dialog.
        adapter = new AgreeAdapter(agreeList, getActivity(), new AgreeAdapter.OnAgreeListener() {
            @Override
            public void onAgreeClick(final GuideShoppingAgreeBean bean) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("确定删除导购?")
                        .setNegativeButton("取消", null);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        requestHelper.deleteGuide(3, bean.getConsumer_id(), bean.getMobile(), MainActivity.member_id, StoreInfoLoader.storesName);
                    }
                });
                builder.show();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 初始化监听器
     */
    private void initListeners() {


        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1; MSG_REFRESH_SUCCESS then sets currentPage
                // from the reply.
                currentPage = 1;
                requestHelper.getGuideAgreeList(2, currentPage + "", pageSize + "");
            }
        });

        listView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // The load asks for currentPage without changing it; the counter moves only when a
                // matching reply arrives.
                requestHelper.getGuideAgreeList(1, currentPage + "", pageSize + "");
            }
        });
    }

    @Override
    public void onAfinalFail() {
        if (getActivity() != null) {
            ToastUtils.showToast(getActivity(), "请检查本地网络");
        }
        if (listView != null) {
            listView.finishLoad();
            listView.refreshComplete();
        }

    }

    @Override
    public void onExecuteSuccess(int status, String data, String second_data) {
        if (status == 1) {

            try {
                JSONObject json = new JSONObject(data);
                Log.v("applog", "data1:" + json.toString());
                Gson gson = new Gson();
                JSONArray jsonArray = json.getJSONArray("list");
                List<GuideShoppingAgreeBean> agrees = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned back into JSON text and mapped onto
                    // GuideShoppingAgreeBean by Gson field names.
                    GuideShoppingAgreeBean data1 = gson.fromJson(jsonArray.getJSONObject(i).toString(), GuideShoppingAgreeBean.class);
                    agrees.add(data1);
                }
                Message msg = Message.obtain();
                msg.what = MSG_LOAD_SUCCESS;
                JSONObject page = json.getJSONObject("page");
                // arg1 carries the server's page_no so the handler can check it against
                // currentPage.
                msg.arg1 = page.getInt("page_no");
                msg.obj = agrees;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                handler.obtainMessage(MSG_LOAD_FAIL, "加载失败").sendToTarget();
            }
        } else if (status == 2) {
            try {
                JSONObject json = new JSONObject(data);
                Gson gson = new Gson();
                JSONArray jsonArray = json.getJSONArray("list");
                List<GuideShoppingAgreeBean> tasks = new ArrayList<GuideShoppingAgreeBean>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    GuideShoppingAgreeBean task = gson.fromJson(jsonArray.getJSONObject(i).toString(), GuideShoppingAgreeBean.class);
                    tasks.add(task);
                }
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH_SUCCESS;
                JSONObject page = json.getJSONObject("page");
                msg.arg1 = page.getInt("page_no");
                msg.obj = tasks;
                handler.sendMessage(msg);

            } catch (Exception e) {
                handler.obtainMessage(MSG_REFRESH_FAIL, "加载失败").sendToTarget();
            }
        } else if (status == 3) {
            currentPage = 1;
            requestHelper.getGuideAgreeList(2, currentPage + "", pageSize + "");
        }
    }

    @Override
    public void onExecuteFail(int status, String errMsg) {
        if (!errMsg.contains("重新登") && getActivity() != null) {
            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
        }
        if (listView != null && status == 1)
            listView.finishLoad();
        if (listView != null && status == 2)
            listView.refreshComplete();
    }

    /**
     * Created with the looper of the thread that constructs the fragment; every change to
     * agreeList and the adapter that follows a reply happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_LOAD_SUCCESS:
                    Log.v("applog", "onLoadComplete");
                    listView.finishLoad();
                    // Appends only the expected page: with currentPage 2, a page_no 2 reply is
                    // added and currentPage becomes 3, while a stale page 1 reply after a refresh
                    // is dropped.
                    if (msg.arg1 == currentPage) {
                        List<GuideShoppingAgreeBean> tasks = (List<GuideShoppingAgreeBean>) msg.obj;
                        listView.setResultSize(tasks.size());
                        agreeList.addAll(tasks);
                        adapter.notifyDataSetChanged();
                        currentPage++;
                        if (agreeList.size() == 0) {
                        }
                    }
                    break;
                case MSG_LOAD_FAIL:
                    // Reports an empty result to the list before ending the load.
                    listView.setResultSize(0);
                    listView.finishLoad();

                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_REFRESH_SUCCESS:
                    // Ends both states, then replaces the list with exactly the reply and sets
                    // currentPage to page_no + 1, so 2 after page 1.
                    listView.finishLoad();
                    listView.refreshComplete();
                    List<GuideShoppingAgreeBean> tasks = (List<GuideShoppingAgreeBean>) msg.obj;
                    listView.setResultSize(tasks.size());
                    agreeList.clear();
                    agreeList.addAll(tasks);
                    adapter.notifyDataSetChanged();
                    currentPage = msg.arg1 + 1;
                    break;
                case MSG_REFRESH_FAIL:
                    listView.refreshComplete();
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_STOP_LOAD:
                    // Starts a refresh through the list's refresh listener, which resets to page
                    // 1.
                    listView.callRefreshListener();
                    break;
                case MSG_SHOW_TOAST:
                    Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CONFIRM_RECEIPT_FAIL:
                    Toast.makeText(getActivity(), "确认收货失败!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

}
