/*
 * Shows the store's coupons in an AutoListView and sends taps to coupon add or edit screens.
 * initData loads the list with request type 2, while pull-to-refresh and the reload button use
 * type 1. Both replies rebuild the shared coupons list from the JSON "list" array and call
 * showLoadResult to switch between the list, an empty view and a failure view. Type 1 callbacks
 * end the refresh, and type 2 callbacks disable load-more. onCreate calls initViews before
 * initData and initListeners, because both use the views it looks up. A CouponUpdateBean event of
 * type 1 reloads the list.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.CouponAdapter;
import com.store.app.bean.CouponBean;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.TokenUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponNewActivity extends BaseActivity implements View.OnClickListener,
        RequestCallback {
    private AutoListView listView;
    private Map<String, String> params = new HashMap<>();
    private TextView titleView;
    private TextView reloadButton;
    private TextView firstBuyButton, secondBuyButton;
    private ApiClient couponApi;
    private List<CouponBean> coupons;
    private CouponAdapter adapter;
    private int pageIndex = 1;
    private RelativeLayout loadFailContainer;
    private LinearLayout nullLayout;
    private LinearLayout loadFailLayout;
    private ImageView loadFailNoNetIcon, loadFailNoTextIcon;
    private TextView loadFailText;
    private LinearLayout cashGetLayout;
    private LinearLayout freeGetLayout;
    /**
     * Overlay for choosing which kind of coupon to add. While it is visible, finish() hides it
     * instead of closing the activity.
     */
    private RelativeLayout dialogView;
    /**
     * 1 shows the failure layout, 2 shows the empty layout, and any other value hides the whole
     * container so the list is visible.
     */
    public void showLoadResult(int type){
        if(type==1){
            loadFailContainer.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.VISIBLE);
            nullLayout.setVisibility(View.GONE);
        }else if(type==2){
            loadFailContainer.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.GONE);
            Log.v("dev", "加载内容为空");
            nullLayout.setVisibility(View.VISIBLE);
        }else{
            loadFailContainer.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_coupon_new);
        initViews();
        initData();
        initListeners();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * The coupons list is created before the adapter, so the adapter and the callbacks share the
     * same list object. The callbacks clear and refill it in place rather than replacing it, which
     * is why notifyDataSetChanged is enough.
     */
    private void initData() {
        coupons = new ArrayList<>();
        TokenUtils.restoreUserToken(this);
        this.couponApi = new ApiClient(this);
        this.adapter = new CouponAdapter(this, this.coupons);
        this.listView.setAdapter(this.adapter);
        this.couponApi.loadCouponList(2);
    }

    private void initListeners() {
        this.listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            public void onRefresh() {
                couponApi.loadCouponList(1);
            }
        });
        // Opens the add-coupon chooser overlay instead of going straight to a screen.
        this.firstBuyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialogView.setVisibility(View.VISIBLE);
            }
        });
        this.secondBuyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CouponNewActivity.this, ValidateCouponActivity.class);
                startActivity(intent);
            }
        });
        View rl = findViewById(R.id.public_ll_return);
        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        this.reloadButton = ((TextView) findViewById(R.id.tv_reload));
        this.reloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isFastClick stops repeated taps from firing several reloads. The list is emptied
                // and redrawn before the request, so old rows disappear at once.
                if ((!CommonUtils.isFastClick()) && (CouponNewActivity.this.listView != null)) {
                    coupons.clear();
                    adapter.notifyDataSetChanged();
                    couponApi.loadCouponList(1);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int kucun = 0;
                // Position 0 is skipped and the rest are shifted by one: a tap at position 1 opens
                // coupons[0], and position 3 opens coupons[2].
                if (position >= 1) {
                    CouponBean couponBean = coupons.get(position-1);
                    Log.v("dev", "couponBean==" + (couponBean==null));
                    if (couponBean != null) {
                        try{
                            // Remaining stock is issued minus used; for example, issued "100" and
                            // used "30" give 70. If either value fails to parse, kucun stays 0.
                            kucun = Integer.parseInt(couponBean.getIssued_num()) - Integer.parseInt(couponBean.getUsed_num());
                        }catch (Exception e){}
                        Log.v("dev","优惠券 kucun："+kucun);
                        String category_id = couponBean.getCategory_id();
                        Log.v("dev","couponBean.getStatus():" + couponBean.getStatus());
                        // Each of the two fixed category ids selects a pair of screens. An
                        // off_shelf coupon opens the rebuild screen with only item_id, and any
                        // other status opens the edit screen with item_id and kucun. A coupon in
                        // any other category does nothing when tapped.
                        if ("a30b4937-0474-11e6-b922-fcaa1490ccaf".equals(category_id)) {
                            if ("off_shelf".equals(couponBean.getStatus())) {
                                Intent intent = new Intent(CouponNewActivity.this, AddCoupons1_RebuildActivity.class);
                                intent.putExtra("item_id",couponBean.getItem_id());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(CouponNewActivity.this, AddCoupons1Activity.class);
                                intent.putExtra("item_id",couponBean.getItem_id());
                                intent.putExtra("kucun",kucun);
                                startActivity(intent);
                            }
                        } else if ("ac3446f0-0474-11e6-b922-fcaa1490ccaf".equals(category_id)) {
                            if ("off_shelf".equals(couponBean.getStatus())) {
                                Intent intent = new Intent(CouponNewActivity.this, AddCoupons3_RebuildActivity.class);
                                intent.putExtra("item_id",couponBean.getItem_id());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(CouponNewActivity.this, AddCoupons3Activity.class);
                                intent.putExtra("item_id",couponBean.getItem_id());
                                intent.putExtra("kucun",kucun);
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }
    private void initViews() {
        this.loadFailContainer = (RelativeLayout) findViewById(R.id.loadfail);
        this.firstBuyButton = ((TextView) findViewById(R.id.oneyuanbuy_btn1));
        this.secondBuyButton = ((TextView) findViewById(R.id.oneyuanbuy_btn2));
        this.titleView = ((TextView) findViewById(R.id.tvTitle));
        this.titleView.setText("优惠券");
        this.listView = ((AutoListView) findViewById(R.id.onebuy_listview));
        this.loadFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        this.nullLayout = (LinearLayout) findViewById(R.id.ll_load_null);
        this.loadFailContainer.setVisibility(View.GONE);
        this.loadFailNoNetIcon = (ImageView) findViewById(R.id.loadfail_nonet);
        this.loadFailNoTextIcon = (ImageView) findViewById(R.id.loadfail_notext);
        this.loadFailText = (TextView) findViewById(R.id.loadfail_tv);

        this.cashGetLayout = (LinearLayout) findViewById(R.id.ll_cash_get);
        cashGetLayout.setOnClickListener(this);
        this.freeGetLayout = (LinearLayout) findViewById(R.id.ll_free_get);
        freeGetLayout.setOnClickListener(this);
        dialogView = (RelativeLayout) findViewById(R.id.rl_dialog_view);
        dialogView.setOnClickListener(this);
    }

    /**
     * On this failure both list modes are stopped, load-more disabled and refresh completed,
     * because it is not tied to a request type. Then the failure layout is shown.
     */
    public void onAfinalFail() {
        this.listView.setLoadEnable(false);
        this.listView.refreshComplete();
        showLoadResult(1);
    }

    public void onExecuteSuccess(int type, String json, String url) {
        if (type == 1) {
            // The refresh completes before parsing, so the spinner stops even when the reply
            // cannot be parsed.
            this.listView.refreshComplete();
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray list = jsonObject.getJSONArray("list");
                Gson gson = new Gson();
                // When the reply has no "list" array, getJSONArray throws before this clear, so
                // the previous rows stay in coupons.
                this.coupons.clear();
                for (int i = 0; i < list.length(); i++) {
                    CouponBean couponBean = gson.fromJson(list.getString(i),
                            CouponBean.class);
                    this.coupons.add(couponBean);
                }
                adapter.notifyDataSetChanged();
                // An empty array shows the empty layout; any rows hide the container and reveal
                // the list.
                if(coupons.size()==0){
                    showLoadResult(2);
                }else{
                    showLoadResult(3);
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                showLoadResult(1);
            }
        } else if (type == 2) {
            // Type 2 is the initial load and the event-driven one. Load-more is switched off
            // because every reply replaces the whole list.
            this.listView.setLoadEnable(false);
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray list = jsonObject.getJSONArray("list");
                Gson gson = new Gson();
                this.coupons.clear();
                for (int i = 0; i < list.length(); i++) {
                    CouponBean couponBean = gson.fromJson(list.getString(i),
                            CouponBean.class);
                    this.coupons.add(couponBean);
                }
                adapter.notifyDataSetChanged();
                if(coupons.size()==0){
                    showLoadResult(2);
                }else{
                    showLoadResult(3);
                }
            } catch (JSONException e) {
                showLoadResult(1);
                e.printStackTrace();

            }
        }

    }

    public void onExecuteFail(int type, String msg) {
        // The failure layout is shown for either type, then the list state that matches the type
        // is reset.
        showLoadResult(1);
        if (type == 1) {
            this.listView.refreshComplete();
        } else if (type == 2) {
            this.listView.setLoadEnable(false);
        }
    }

    /**
     * Reloads with type 2 and selects position 1, the first coupon row under the offset used by
     * the item click handler. The catch covers any failure of setSelection.
     */
    public void onEvent(CouponUpdateBean couponUpdateBean) {
        if (couponUpdateBean.type == 1) {
            this.couponApi.loadCouponList(2);
            try {
                this.listView.setSelection(1);
            } catch (Exception e) {
            }

            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dialog_view:
                dialogView.setVisibility(View.GONE);
                break;
            case R.id.ll_cash_get:
                dialogView.setVisibility(View.GONE);
                startActivity(new Intent(this,AddCoupons1Activity.class));
                break;
            case R.id.ll_free_get:
                dialogView.setVisibility(View.GONE);
                startActivity(new Intent(this,AddCoupons3Activity.class));
                break;
        }
    }
    @Override
    public void finish() {
        if (dialogView.getVisibility() == View.VISIBLE) {
            dialogView.setVisibility(View.GONE);
        } else {
            super.finish();
        }
    }
}
