/*
 * Lists the store's coupons and lets the user open or add them. On creation it requests the coupon
 * list with request code 2 and the account balance with code 3 through ApiClient. Pull-to-refresh
 * and the reload button request the list again with code 1. Replies arrive through the
 * RequestCallback methods: list replies are parsed with Gson, their picture ids are resolved to
 * URLs using the reply's doc_url map, and showLoadResult switches between the list, an empty view
 * and a failure view. A popup under the title bar's right button opens the add screens, and an
 * EventBus CouponUpdateBean of type 1 reloads the list.
 */
package com.store.app.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.CouponAdapter;
import com.store.app.bean.CouponBean;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.DocUrlParser;
import com.store.app.utils.TokenUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private TextView titleView;
    private TextView rightTextView;
    private LinearLayout rightContainer;
    private PopupWindow popupWindow;
    private View popupView;
    private TextView couponItem;
    private TextView cashItem;
    private TextView freeItem;
    private AutoListView couponList;
    private ApiClient requester;

    /**
     * Backing list shared with couponAdapter. Every list reply clears and refills it in place.
     */
    private List<CouponBean> coupons;
    private CouponAdapter couponAdapter;
    private RelativeLayout loadFailLayout;
    private LinearLayout emptyLayout;//无数据布局
    private ImageView noNetIcon;
    private ImageView noTextIcon;
    private TextView failText;
    private LinearLayout failLayout;
    private TextView reloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_coupon);
        requester = new ApiClient(this);
        // initView must run first, because initData attaches the adapter and the refresh listener
        // to couponList, which initView looks up.
        initView();
        initData();
        // Registers for onEvent(CouponUpdateBean). onDestroy unregisters, so the bus no longer
        // holds this activity after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        coupons = new ArrayList<CouponBean>();
        couponAdapter = new CouponAdapter(this, coupons);
        couponList.setAdapter(couponAdapter);
        TokenUtils.restoreUserToken(this);
        couponList.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh uses code 1, and the reply to that code also ends the refresh animation.
                requester.loadCouponList(1);
            }
        });
        // The first load uses code 2 and the balance uses code 3. ApiClient hears only a request
        // code here, with no page argument.
        requester.loadCouponList(2);
        requester.loadBalance(3);
    }

    private void initView() {
        loadFailLayout = (RelativeLayout) findViewById(R.id.loadfail);
        failLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_load_null);
        reloadButton = (TextView) findViewById(R.id.tv_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick filters out repeated taps. The list is emptied and the adapter
                // notified before the list is requested again with code 1.
                if (!CommonUtils.isFastClick()) {
                    if (couponList != null) {
                        coupons.clear();
                        couponAdapter.notifyDataSetChanged();
                        requester.loadCouponList(1);
                    }
                }
            }
        });
        noNetIcon = (ImageView) findViewById(R.id.loadfail_nonet);
        noTextIcon = (ImageView) findViewById(R.id.loadfail_notext);
        failText = (TextView) findViewById(R.id.loadfail_tv);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("优惠券");
        rightTextView = (TextView) findViewById(R.id.public_tv_right);
        rightTextView.setText("新增");
        couponList = (AutoListView) findViewById(R.id.lv_coupons);
        findViewById(R.id.public_ll_return).setOnClickListener(this);
        rightContainer = (LinearLayout) findViewById(R.id.public_ll_right);
        rightContainer.setOnClickListener(this);

        // The popup content is inflated once with no parent, and its item views send their clicks
        // to this activity's onClick.
        popupView = LayoutInflater.from(this).inflate(R.layout.activity_coupon_popwindow_view, null);
        couponItem = (TextView) popupView.findViewById(R.id.tv_coupon);
        cashItem = (TextView) popupView.findViewById(R.id.tv_cash);
        freeItem = (TextView) popupView.findViewById(R.id.tv_free);
        couponItem.setOnClickListener(this);
        cashItem.setOnClickListener(this);
        freeItem.setOnClickListener(this);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and position n maps to coupons[n - 1]; for example,
                // tapping position 1 opens coupons[0]. Only the two category ids below open an
                // edit screen, which receives the bean under "bean". Other categories do nothing.
                if (position >= 1) {
                    CouponBean bean = coupons.get(position - 1);
                    Log.v("zyl", "couponBean==" + (bean == null));
                    String category_id = bean.getCategory_id();
                    if (("a30b4937-0474-11e6-b922-fcaa1490ccaf").equals(category_id)) {
                        Intent intent = new Intent(CouponActivity.this, AddCoupons1Activity.class);
                        intent.putExtra("bean",bean);
                        startActivity(intent);
                    } else if (("ac3446f0-0474-11e6-b922-fcaa1490ccaf").equals(category_id)) {
                        Intent intent = new Intent(CouponActivity.this, AddCoupons3Activity.class);
                        intent.putExtra("bean",bean);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_ll_return:
                finish();
                break;
            case R.id.public_ll_right:
                Log.v("zyl", "click");
                showOrHidePopWindow();
                break;
            case R.id.tv_cash:
                // Each add entry opens its screen and then calls showOrHidePopWindow, which
                // dismisses the popup because it is currently showing.
                startActivity(new Intent(CouponActivity.this,
                        AddCoupons1Activity.class));
                showOrHidePopWindow();
                break;
            case R.id.tv_free:
                startActivity(new Intent(CouponActivity.this,
                        AddCoupons3Activity.class));
                showOrHidePopWindow();
                break;
        }
    }

    /**
     * Toggles the add menu. A showing popup is dismissed. Otherwise the popup is built on first
     * use and shown 10dp to the left of and 5dp below the right title container.
     */
    public void showOrHidePopWindow(){
        if(popupWindow != null && popupWindow.isShowing()){
            Log.v("zyl","隐藏");
            popupWindow.dismiss();
        }else {
            Log.v("zyl","创建");
            if(popupWindow == null){
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                // Outside-touchable together with a background drawable lets a tap outside the
                // popup dismiss it. Focusable lets the popup take key events such as Back.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.showAsDropDown(rightContainer, CommonUtils.dpToPx(this, -10.0F), CommonUtils.dpToPx(this, 5.0F));
            }else {
                Log.v("zyl","只是去显示");
                popupWindow.showAsDropDown(rightContainer, CommonUtils.dpToPx(this, -10.0F), CommonUtils.dpToPx(this, 5.0F));
            }
        }
    }

    @Override
    public void onAfinalFail() {
        // On a network failure, load-more is turned off, any refresh animation stops, and the
        // failure view is shown.
        couponList.setLoadEnable(false);
        couponList.refreshComplete();
        showLoadResult(1);
    }

    /**
     * @param i 1请检查本地网络2无数据3显示数据
     */
    public void showLoadResult(int i) {
        if (i == 1) {
            loadFailLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else if (i == 2) {
            Log.v("zyl", "无数据");
            loadFailLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            // Value 3, or any value other than 1 or 2, hides the whole overlay so the list is
            // visible.
            loadFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onExecuteSuccess(int request_code, String data, String extra) {
        if (request_code == 1) {
            // The refresh animation is ended before parsing, so it stops even when the reply's
            // JSON is malformed.
            couponList.refreshComplete();
            try {
                JSONObject object = new JSONObject(data);
                JSONArray jsonArray = object.getJSONArray("list");
                Gson gson = new Gson();
                coupons.clear();
                //找出图片路径
                Map<String, Object> docMap = DocUrlParser.parseDocUrl(object.getString("doc_url"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    CouponBean bean = gson.fromJson(jsonArray.getString(i), CouponBean.class);
                    String pic_path = bean.getPic_path();
                    // pic_path holds one id, or two comma-separated ids, that are looked up in
                    // docMap. Example: "a,b" sets url1 from docMap["a"] and url2 from docMap["b"],
                    // and any id after the second is ignored. An empty pic_path leaves both URLs
                    // unset.
                    if (!TextUtils.isEmpty(pic_path)) {
                        if (pic_path.contains(",")) {
                            bean.setUrl1(docMap.get(pic_path.split(",")[0]).toString());
                            bean.setUrl2(docMap.get(pic_path.split(",")[1]).toString());
                        } else {
                            bean.setUrl1(docMap.get(pic_path).toString());
                        }
                    }
                    coupons.add(bean);
                }
                couponAdapter.notifyDataSetChanged();
                // An empty result switches to the empty view; otherwise the overlay is hidden and
                // the rows show.
                if (coupons.size() == 0) {
                    showLoadResult(2);
                } else {
                    showLoadResult(3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON shows the failure view instead of the list.
                showLoadResult(1);
            }
        } else if (request_code == 2) {
            // Code 2 is the first load or an event-driven reload. Load-more is turned off, and the
            // reply is parsed the same way as code 1, but no refresh animation is ended here.
            couponList.setLoadEnable(false);
            try {
                JSONObject jo = new JSONObject(data);
                JSONArray arr = jo.getJSONArray("list");
                Gson gson = new Gson();
                coupons.clear();
                Map<String, Object> docMap = DocUrlParser.parseDocUrl(jo.getString("doc_url"));
                for (int i = 0; i < arr.length(); i++) {
                    CouponBean bean = gson.fromJson(arr.getString(i), CouponBean.class);
                    String pic_path = bean.getPic_path();
                    if (!TextUtils.isEmpty(pic_path)) {
                        if (pic_path.contains(",")) {
                            bean.setUrl1(docMap.get(pic_path.split(",")[0]).toString());
                            bean.setUrl2(docMap.get(pic_path.split(",")[1]).toString());
                        } else {
                            bean.setUrl1(docMap.get(pic_path).toString());
                        }
                    }
                    coupons.add(bean);
                }
                couponAdapter.notifyDataSetChanged();
                if (coupons.size() == 0) {
                    showLoadResult(2);
                } else {
                    showLoadResult(3);
                }
            } catch (JSONException e) {
                showLoadResult(1);
                e.printStackTrace();
            }
        } else if (request_code == 3) {
            try {
                JSONObject jo = new JSONObject(data);
                // Balance values arrive as strings and are parsed into StoreInfoLoader's static
                // fields. For example, cash_balance "12.50" becomes 12.5, and voucher_balance must
                // be an integer string. CouponBalanceActivity later reads voucherBalance.
                StoreInfoLoader.cashBalance = Double.parseDouble(jo.getString("cash_balance"));
                StoreInfoLoader.voucherBalance = Integer.parseInt(jo.getString("voucher_balance"));
                StoreInfoLoader.goldBalance = jo.getString("gold");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExecuteFail(int request_code, String error_msg) {
        // Any failed request, including the balance request with code 3, shows the failure view.
        // Codes 1 and 2 also reset their list state.
        showLoadResult(1);
        if (request_code == 1) {
            couponList.refreshComplete();
        } else if (request_code == 2) {
            couponList.setLoadEnable(false);
        }
    }

    public void onEvent(CouponUpdateBean bean){
        // EventBus delivers CouponUpdateBean here. Type 1 reloads the list through the code 2
        // path, and other types are ignored.
        if(bean.type == 1){
            requester.loadCouponList(2);
        }
    }
}
