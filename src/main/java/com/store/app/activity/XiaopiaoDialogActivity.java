/*
 * Shows a checkout receipt full-screen. Amounts, payment type, trade number and date come from
 * string extras; the cashier phone comes from default SharedPreferences. The store name and goods
 * list are read from the static fields StoreInfoLoader.storesName and
 * CashierActivity.goodsListBeanList. The change and total lines are worked out from these strings
 * with NumberUtils, with the branch chosen by payType. Closing by the X button or by Back clears
 * the shared goods list, sends message 1 to CashierActivity.handler and returns RESULT_OK.
 */
package com.store.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.ReceiptGoodsAdapter;
import com.store.app.bean.GoodsListBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.NumberUtils;
import com.store.app.utils.CommonUtils;

import java.util.List;

/**
 * 结算小票弹窗
 */
public class XiaopiaoDialogActivity extends BaseActivity {
    private TextView titleView;
    private TextView orderNoView;
    private LinearLayout bottomLayout1, bottomLayout2, bottomLayout3;
    private TextView timeView;
    private TextView terminalView;
    private ListView goodsListView;
    private TextView originalPriceView; //原价
    private TextView discountView; //会员优惠价
    private TextView reductionView; //会员优惠_返现
    private TextView giftAmountView; //会员优惠_送币
    private TextView deductionView;//其它抵扣（抵扣金额）
    private TextView deliveryFeeView;//配送费用
    private TextView payTypeView; //支付方式
    private TextView changeView; // 找零
    private TextView purchaseCouponView;
    private TextView totalView;//合计
    private ImageView closeButton;
    /**
     * These defaults do not survive onCreate, since getStringExtra returns null for any missing
     * extra and overwrites them.
     */
    private String originalPrice = "";
    private String discountPrice = "0.00";
    private String payType;
    private String needPay = "0";
    private String change = ""; //找零
    private String outTradeDate = "";
    private String outTradeNo = "";
    private String deduction = "0.00";//抵扣
    private String reduction = "0.00";//返现
    private String giftAmount = "0";//送币

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_xiaopiao);
        // -1 is MATCH_PARENT, so the dialog-styled window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
        //获取activity传来值

        originalPrice = getIntent().getStringExtra("price_original");
        discountPrice = getIntent().getStringExtra("discount_price");
        needPay = getIntent().getStringExtra("needPay");
        payType = getIntent().getStringExtra("pay_type");
        change = getIntent().getStringExtra("change");
        outTradeDate = getIntent().getStringExtra("outtradeno_date");
        outTradeNo = getIntent().getStringExtra("outtradeno");
        deduction = getIntent().getStringExtra("dikou");
        giftAmount = getIntent().getStringExtra("songbi");
        reduction = getIntent().getStringExtra("fangxian");


        // The views must be bound before populateViews writes to them.
        bindViews();
        populateViews();
    }

    private void populateViews() {
        //小票单号
        orderNoView.setText(outTradeNo);
        timeView.setText(outTradeDate);//小票时间
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(XiaopiaoDialogActivity.this);
        // When no login phone is stored, the terminal view keeps its layout text.
        String terminal = preferences.getString("login_phone", "");//结算人
        if (!TextUtils.isEmpty(terminal)) {
            terminalView.setText(terminal);
        }
        titleView.setText(StoreInfoLoader.storesName);//小票标题
        //商品列表
        List<GoodsListBean> goodsListBeanList = CashierActivity.goodsListBeanList;
        // The list is shared static state owned by CashierActivity. The adapter is set only for a
        // non-empty list, and the height is measured after the adapter is attached so the rows are
        // counted.
        if (goodsListBeanList != null && goodsListBeanList.size() > 0) {
            ReceiptGoodsAdapter adapter1 = new ReceiptGoodsAdapter(this, goodsListBeanList);
            goodsListView.setAdapter(adapter1);
            goodsListView.setDivider(null);
            CommonUtils.setListViewHeight(goodsListView);
        }
        originalPriceView.setText(originalPrice);//原价
        //会员优惠_优惠价_返现_送币
        if (payType.equals("") || payType.equals("") || payType.equals("")) {
            if (!TextUtils.isEmpty(discountPrice)) {
                discountView.setText(discountPrice);
            }
            if (!TextUtils.isEmpty(discountPrice)) { // 勿修改判断条件
                reductionView.setText(NumberUtils.formatDecimal(reduction));
            }
            if (!TextUtils.isEmpty(discountPrice)) {// 勿修改判断条件
                // Shown without formatting, unlike the reduction and deduction values; a null
                // giftAmount prints as null.
                giftAmountView.setText(""+(giftAmount));
            }
            
        }
        //抵扣
        if (!TextUtils.isEmpty(deduction)) {// 勿修改判断条件
            // Only the deduction is formatted with formatDecimal; the original price is shown as
            // received.
            deductionView.setText(NumberUtils.formatDecimal(deduction));
        }
        Log.v("", "支付方式为：" + payType);
        Log.v("", "change：" + change);
        if ("".equals(payType)) {
            try {
                // For "0.00" the change text is only the computed amount. For any other change
                // value, the change string is appended after it.
                if(change.equals("0.00")){
                    changeView.setText(NumberUtils.subtractStrings(NumberUtils.addStrings(originalPrice, change), deduction));
                }else{
                    changeView.setText(NumberUtils.subtractStrings(NumberUtils.addStrings(originalPrice, change), deduction)+""+change);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // If the string arithmetic throws, the line falls back to the raw original price.
                changeView.setText(originalPrice);
            }
        } else if (!payType.equals("") && !payType.equals("") && !payType.equals("")) {
            changeView.setText(NumberUtils.subtractStrings(originalPrice, deduction));
        } else {
            changeView.setText(NumberUtils.subtractStrings(needPay, deduction));
        }
        // The total follows the same choice as the last two change branches: originalPrice or
        // needPay, less the deduction.
        if (!payType.equals("") && !payType.equals("") && !payType.equals("")) {
            totalView.setText(NumberUtils.subtractStrings(originalPrice, deduction));
        } else {
            totalView.setText(NumberUtils.subtractStrings(needPay, deduction));
        }
        //支付方式文字
        if ("".equals(payType)) {
            payTypeView.setText("");
        } else if ("".equals(payType)) {
            payTypeView.setText("");
        } else if ("".equals(payType)) {
            payTypeView.setText("");
        } else if (payType.equals("")) {
            payTypeView.setText("");
        } else if (payType.equals("")) {
            payTypeView.setText("");
        } else if ("".equals(payType)) {
            payTypeView.setText("");
        } else if ("".equals(payType)) {
            payTypeView.setText("");
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //清空数据
                CashierActivity.goodsListBeanList.clear();
                CashierActivity.handler.sendEmptyMessage(1);
                Intent intent = new Intent();
                intent.setClass(XiaopiaoDialogActivity.this, SumNewActivity.class);
                // The result must be set before finish() for the caller to receive RESULT_OK; the
                // intent's target class only travels as result data.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    //物理返回按钮
    @Override
    public void onBackPressed() {
        //清空数据
        CashierActivity.goodsListBeanList.clear();

        // setResult runs before super.onBackPressed(), which finishes the activity, so Back
        // returns the same result as the close button.
        CashierActivity.handler.sendEmptyMessage(1);
        Intent intent = new Intent();
        intent.setClass(XiaopiaoDialogActivity.this, SumNewActivity.class);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        finish();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.xp_title);
        orderNoView = (TextView) findViewById(R.id.xp_danhao);
        timeView = (TextView) findViewById(R.id.xp_shijian);
        terminalView = (TextView) findViewById(R.id.xp_zhongduan);
        goodsListView = (ListView) findViewById(R.id.xp_listview);
        originalPriceView = (TextView) findViewById(R.id.xp_relat2_tv2);
        discountView = (TextView) findViewById(R.id.xp_hyyh_jm);
        reductionView = (TextView) findViewById(R.id.xp_hyyh_fx);
        giftAmountView = (TextView) findViewById(R.id.xp_hyyh_sb);
        deductionView = (TextView) findViewById(R.id.xp_qtdk);
        deliveryFeeView = (TextView) findViewById(R.id.xp_psfy);
        payTypeView = (TextView) findViewById(R.id.xp_zffs);
        changeView = (TextView) findViewById(R.id.xp_qtdk_1);
        purchaseCouponView = (TextView) findViewById(R.id.xp_gmcp);
        totalView = (TextView) findViewById(R.id.xp_relat3_tv2);
        bottomLayout1 = (LinearLayout) findViewById(R.id.xp_bottom_lin1);
        bottomLayout2 = (LinearLayout) findViewById(R.id.xp_bottom_lin2);
        bottomLayout3 = (LinearLayout) findViewById(R.id.xp_bottom_lin3);
        closeButton = (ImageView) findViewById(R.id.xp_x);

    }
}
