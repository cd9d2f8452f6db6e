/*
 * Shows a sales dashboard with figures for several selling sections and opens related screens from
 * their tiles. onCreate looks up every view before initPresenter sends seven ApiClient requests,
 * because each response is written straight into those TextViews. All responses arrive in
 * onExecuteSuccess, which picks a branch by the request code given when the call was made and
 * parses the result as a JSON object. Empty values leave a label's layout text in place, and a
 * parse error or missing key is logged and skips the rest of that branch.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.DeviceAdapter;
import com.store.app.bean.SpecialsellDeviceBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialSell_newActivity extends BaseActivity implements RequestCallback{
    private ImageView back;
    /**
     * Labels grouped by section prefix (zscs, zdsh, hpt, wyp, sqdg); each is filled only by the
     * response branch that reads its matching key.
     */
    private TextView title,tvzscsZrxs,tvzscsByxs,tvzscsLjxs,tvzdshZrxs,
            tvzdshByxs,tvzdshLjxs,tvhptOc,tvhptLjdd,tvhptLjxs,tvhptLjsy,
            tvwypOc,tvwypZrxs,tvwypByxs,tvwypLjxs,tvsqdgByxs,tvsqdgLjxs,tvsqdgLjfy;
    private ApiClient appClient;
    private List<SpecialsellDeviceBean> devices;
    private DeviceAdapter deviceAdapter;
    private RecyclerView recyclerView;
    /**
     * Clickable tiles for the sections; zscs and sqdg open other activities, while zdsh has no
     * listener.
     */
    private RelativeLayout zscsLayout,zdshLayout,accessLayout,sqdgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_sell_new2);
        ExitApplication.getInstance().addActivity(this);
        // initView must come before initPresenter, because the responses to the requests sent
        // there write into views looked up in initView.
        initView();
        initPresenter();
        initListener();
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right header button opens WebViewMoreActivity and passes a help page address in the
        // "url" extra.
        findViewById(R.id.public_ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(SpecialSell_newActivity.this, WebViewMoreActivity.class);
                intent.putExtra("url", "http://help.shop.example/?id=1008");
                startActivity(intent);

            }
        });
    }

    private void initView() {
        title = (TextView) findViewById(R.id.tvTitle);
        title.setText("特卖");

        back = (ImageView) findViewById(R.id.public_ll_return);
        tvzscsZrxs = (TextView) findViewById(R.id.tv_zscs_zrxs);
        tvzscsByxs = (TextView) findViewById(R.id.tv_zscs_byxs);
        tvzscsLjxs = (TextView) findViewById(R.id.tv_zscs_ljxs);
        tvzdshZrxs = (TextView) findViewById(R.id.tv_zdsh_zrxs);
        tvzdshByxs = (TextView) findViewById(R.id.tv_zdsh_byxs);
        tvzdshLjxs = (TextView) findViewById(R.id.tv_zdsh_ljxs);
        tvhptOc = (TextView) findViewById(R.id.hpt_openorclose);
        tvhptLjdd = (TextView) findViewById(R.id.tv_hpt_ljdd);
        tvhptLjxs = (TextView) findViewById(R.id.tv_hpt_ljxs);
        tvhptLjsy = (TextView) findViewById(R.id.tv_hpt_ljsy);
        tvwypOc = (TextView) findViewById(R.id.wyp_openorclose);
        tvwypZrxs = (TextView) findViewById(R.id.tv_wyp_zrxs);
        tvwypByxs = (TextView) findViewById(R.id.tv_wyp_byxs);
        tvwypLjxs = (TextView) findViewById(R.id.tv_wyp_ljxs);
        tvsqdgByxs = (TextView) findViewById(R.id.tv_sqdg_byxs);
        tvsqdgLjxs = (TextView) findViewById(R.id.tv_sqdg_ljxs);
        tvsqdgLjfy = (TextView) findViewById(R.id.tv_sqdg_ljfy);
        TextView right = (TextView)findViewById(R.id.public_tv_right);
        // The right header shows a drawable background instead of text.
        right.setBackgroundResource(R.drawable.super_return_help);


        recyclerView = (RecyclerView) findViewById(R.id.rv);
        initRecyclerView();

        zscsLayout = (RelativeLayout) findViewById(R.id.rl_zscs);
        zscsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(SpecialSell_newActivity.this, PalmSupermarketActivity.class));
            }
        });
        zdshLayout = (RelativeLayout) findViewById(R.id.rl_zdsh);
        accessLayout =(RelativeLayout) findViewById(R.id.rl_hsyz);
        accessLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // intentionally does nothing
            }
        });
        sqdgLayout = (RelativeLayout) findViewById(R.id.rl_sqdg);
        sqdgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The sqdg tile opens the guide management screen, SpecialSell_ShoperActivity.
                Intent intent=new Intent(SpecialSell_newActivity.this,SpecialSell_ShoperActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets up a horizontal list whose adapter is built over the devices list.
     */
    private void initRecyclerView(){
        devices = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
        deviceAdapter = new DeviceAdapter(this,devices);
        recyclerView.setAdapter(deviceAdapter);

    }

    /**
     * Sends all dashboard requests at once; codes 1 to 6 and 8 tell onExecuteSuccess which branch
     * parses each response.
     */
    private void initPresenter() {
        appClient = new ApiClient(this);
        appClient.loadPalmSupermarketStats(1);
        appClient.loadDeviceSalesStats(2);
        appClient.loadHptStats(3);
        appClient.loadSellGoodsCount(4);
        appClient.loadWypStats(5);
        appClient.loadShoppingGuideStats(6);
        appClient.getStageSettings(8);
    }

    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Network failures only show a toast, and every label keeps its current text.
     */
    public void onAfinalFail() {
        showToast("请检查本地网络!");
    }

    @Override
    public void onExecuteFail(int requestCode, String result) {
    }
    @Override
    public void onExecuteSuccess(int requestCode, String result,
                                 String otherResult) {
        Log.v("mylog", requestCode+" "+result);
        if (requestCode == 1) {
            try {
                JSONObject object = new JSONObject(result);
                Log.v("shoplog", "获取掌上便利店数据:" + object.toString());
                // getString throws if a key is absent; control then jumps to the catch, and the
                // labels after that point in the branch are left unchanged.
                String yesterday_sell_amount = object
                        .getString("yesterday_sell_amount");//昨日销售
                // Empty values are skipped so the label keeps its layout text; for example ""
                // leaves tvzscsZrxs as it was, while "12.50" replaces it.
                if (!TextUtils.isEmpty(yesterday_sell_amount)) {
                    tvzscsZrxs.setText(yesterday_sell_amount);
                }
                String accgod_num = object.getString("month_sell_amount");
                if (!TextUtils.isEmpty(accgod_num)) {
                    tvzscsByxs.setText(accgod_num);

                }
                String totle_amount = object.getString("totle_amount");
                if (!TextUtils.isEmpty(totle_amount)) {
                    tvzscsLjxs.setText(totle_amount);
                }
                // Read after the three labels are set, so a missing wait_delivery key no longer
                // affects what is shown.
                String wait_delivery = object.getString("wait_delivery");//待发货
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2) {
            try {
                JSONObject object = new JSONObject(result);
                String yesterday_sell_amount = object
                        .getString("yesterday_sell_amount");
                if (!TextUtils.isEmpty(yesterday_sell_amount)) {
                    tvzdshZrxs.setText(yesterday_sell_amount);
                }
                // Read before totle_amount, so if device_num is missing, the total and month
                // labels both stay unchanged.
                String device_num = object.getString("device_num");

                String totle_amount = object.getString("totle_amount");
                if (!TextUtils.isEmpty(totle_amount)) {
                    tvzdshLjxs.setText(totle_amount);

                }
                String month_sell_amount = object.getString("month_sell_amount");
                if (!TextUtils.isEmpty(month_sell_amount)) {
                    tvzdshByxs.setText(month_sell_amount);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            try {
                JSONObject object = new JSONObject(result);
                // Read first, so a response without participate_member sets none of the hpt
                // labels.
                String participate_member = object
                        .getString("participate_member");
                String order_num = object.getString("order_num");
                if (!TextUtils.isEmpty(order_num)) {
                    tvhptLjdd.setText(order_num);
                }
                String totle_amount = object.getString("totle_amount");
                if (!TextUtils.isEmpty(totle_amount)) {
                    tvhptLjxs.setText(totle_amount);
                }
                String totle_earnings = object.getString("totle_earnings");
                if (!TextUtils.isEmpty(totle_earnings)) {
                    tvhptLjsy.setText(totle_earnings);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 4) {
            try {
                JSONObject object = new JSONObject(result);
                String is_sell_goods_count = object
                        .getString("is_sell_goods_count");

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 5) {
            try {
                JSONObject object = new JSONObject(result);
                // Read first, so a response without cooperate_stores sets none of the wyp labels.
                String cooperate_stores = object
                        .getString("cooperate_stores");
                String yesterday_sell_amount = object
                        .getString("yesterday_sell_amount");
                if (!TextUtils.isEmpty(yesterday_sell_amount)) {
                    tvwypZrxs.setText(yesterday_sell_amount);
                }
                String month_sell_amount = object
                        .getString("month_sell_amount");
                if (!TextUtils.isEmpty(month_sell_amount)) {
                    tvwypByxs.setText(month_sell_amount);

                }
                String totle_amount = object
                        .getString("totle_amount");
                if (!TextUtils.isEmpty(totle_amount)) {
                    tvwypLjxs.setText(totle_amount);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 6) {
            try {
                JSONObject object = new JSONObject(result);
                // Read first, so a response without cooperate_member sets none of the sqdg labels.
                String cooperate_member = object
                        .getString("cooperate_member");

                String month_sell_amount = object
                        .getString("month_sell_amount");
                if (!TextUtils.isEmpty(month_sell_amount)) {
                    tvsqdgByxs.setText(month_sell_amount);

                }
                String totle_amount = object
                        .getString("totle_amount");
                if (!TextUtils.isEmpty(totle_amount)) {
                    tvsqdgLjxs.setText(totle_amount);

                }
                String totle_rebate = object
                        .getString("totle_rebate");
                if (!TextUtils.isEmpty(totle_rebate)) {
                    tvsqdgLjfy.setText(totle_rebate);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 7) {

        } else if (requestCode == 8) {
            try {
                JSONObject object = new JSONObject(result);
                // Both keys are read before either label is set, so if either key is missing,
                // neither label changes.
                String is_stage_hpt = object
                        .getString("is_stage_hpt");
                String is_stage_hyd = object
                        .getString("is_stage_hyd");
                // Only the exact value "Y" shows the first label; "N", "y" or any other string
                // shows the second.
                if (is_stage_hpt.equals("Y")) {
                    tvhptOc.setText("开通");
                } else {
                    tvhptOc.setText("关闭");
                }
                if (is_stage_hyd.equals("Y")) {
                    tvwypOc.setText("开通");
                } else {
                    tvwypOc.setText("关闭");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

}
