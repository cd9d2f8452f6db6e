/*
 * Shows a shopping cart grouped by shop, lets the user check shops or goods and change quantities,
 * and submits the checked goods as an order. The cart list comes from the launching Intent and is
 * the list the adapter draws, so every change is made on it in place and followed by
 * notifyDataSetChanged. Row actions reach the activity as EventBus ShopCarBean events, after which
 * the check-all box and the three price labels are recomputed. Network replies come back through
 * RequestCallback and are told apart by tag: 1 for the per-shop promotion query started in
 * onCreate, and 2 for order creation.
 */
package com.store.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.ShoppingCarAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.ShopCarBean;
import com.store.app.bean.ShoppingInfo;
import com.store.app.bean.WypGoodsBean;
import com.store.app.http.StoreInfoLoader;
import com.store.app.utils.ToastUtils;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.NumberUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShoppingCarActivity extends BaseActivity implements RequestCallback {

    private ListView listView;
    private ShoppingCarAdapter adapter;
    /**
     * Cart grouped by shop, each ShoppingInfo holding its goods. It is read from the "listData"
     * extra, handed to the adapter, edited in place by events and taps, and posted back over
     * EventBus on finish.
     */
    private List<ShoppingInfo> shoppingInfoList;
    private ImageView backButton;
    private TextView titleView;
    private TextView allMoneyView;
    private TextView allPriceView;
    private LinearLayout payLayout;
    private CheckBox checkAllBox;
    private TextView checkAllLabel;
    /**
     * Issues the tagged requests, 1 for promotion and 2 for order creation, whose replies are
     * handled in onExecuteSuccess or onExecuteFail.
     */
    private ApiClient presenter;
    private EditText storeNameEdit;
    private EditText telEdit;
    private EditText locationEdit;
    private TextView relFeeView;
    List<ShoppingInfo> selectedShoppingList;
    List<ShoppingInfo> pendingShoppingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        ExitApplication.getInstance().addActivity(this);
        // The launcher must put a serializable List<ShoppingInfo> under "listData"; initViews and
        // queryPromotion use it right away.
        shoppingInfoList = (List<ShoppingInfo>) getIntent().getSerializableExtra("listData");
        EventBus.getDefault().register(this);
        presenter = new ApiClient(this);
        // initViews must run first: it finds payLayout and the three EditTexts that initPayButton
        // and loadAddress then use.
        initViews();
        initPayButton();
        loadAddress();
        // Runs last because it needs presenter and the list. Its reply, tag 1, fills in each
        // shop's starting price and shipping fee and reprices the cart.
        queryPromotion();
    }

    /**
     * Fills the disabled contact fields from the static StoreInfoLoader values, falling back to
     * default SharedPreferences for address and area. The location field is set only when both
     * parts are non-empty, with the area text first.
     */
    private void loadAddress() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (TextUtils.isEmpty(StoreInfoLoader.address)) {
            StoreInfoLoader.address = preferences.getString("address", "");
        }
        if (TextUtils.isEmpty(StoreInfoLoader.areaDesc)) {
            StoreInfoLoader.areaDesc = preferences.getString("area_desc", "");
        }
        if (!TextUtils.isEmpty(StoreInfoLoader.contactPerson)) {
            storeNameEdit.setText(StoreInfoLoader.contactPerson);
        }
        locationEdit.setEnabled(false);
        telEdit.setEnabled(false);
        storeNameEdit.setEnabled(false);

        if (!TextUtils.isEmpty(StoreInfoLoader.contactTel)) {
            telEdit.setText(StoreInfoLoader.contactTel);
        }
        if (!TextUtils.isEmpty(StoreInfoLoader.address) && !TextUtils.isEmpty(StoreInfoLoader.areaDesc)) {
            locationEdit.setText(StoreInfoLoader.areaDesc + StoreInfoLoader.address);
        }
    }

    /**
     * Joins every shop's supplier id with a trailing comma, so ids "5" and "9" give "5,9,", and
     * sends the result as request tag 1.
     */
    public void queryPromotion(){
        String supplierIds = "";
        for (int i = 0; i < shoppingInfoList.size(); i++) {
            supplierIds += shoppingInfoList.get(i).getSupplierId() + ",";
        }
        presenter.queryPromotion(1, supplierIds);
    }

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish, so listeners elsewhere get the cart as edited here, including
        // removed goods and changed counts. After a successful order the list has already been
        // cleared, so the posted list is empty.
        EventBus.getDefault().post(shoppingInfoList);
        EventBus.getDefault().post(new EventBusBean(210));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only type 208 is handled: it stores data as the real_fee of the shop at index, the value
     * that calRelFee sums.
     */
    public void onEvent(EventBusBean eventBusBean) {
        if(eventBusBean.type==208){
            shoppingInfoList.get(eventBusBean.index).setReal_fee(eventBusBean.data);
        }
    }
    /**
     * Handles a row action. Type 1 sets a shop's check and all its goods, type 2 sets one good and
     * rederives its shop's check, type 3 raises a quantity and type 4 lowers it. Position is the
     * shop for type 1 and the good within parentPosition otherwise. Every path except the two
     * stock-limit returns ends by refreshing the check-all box and the prices.
     */
    public void onEvent(ShopCarBean carBean) {
        Log.v("","onEvent isCheck():"+carBean.isCheck());
        Log.v("","onEvent getPosition():"+carBean.getPosition());
        // Logs the cart's check state before the change; the matching loop after the change logs
        // it again.
        for(int i=0;i<shoppingInfoList.size();i++) {
            Log.v("",shoppingInfoList.get(i).getSupplierName()+"   isCheck:"+shoppingInfoList.get(i).isCheck());
            for(int j=0;j<shoppingInfoList.get(i).getBookedBeanList().size();j++){
                Log.v("",shoppingInfoList.get(i).getBookedBeanList().get(j).getTitle()+"   isCheck:"+shoppingInfoList.get(i).getBookedBeanList().get(j).ischecek());
            }
        }
        if (carBean.getType() == 1) {
            if (carBean.isCheck()) {
                Log.v("","");
                shoppingInfoList.get(carBean.getPosition()).setIsCheck(true);
                for (int i = 0; i < shoppingInfoList.get(carBean.getPosition()).getBookedBeanList().size(); i++) {
                    shoppingInfoList.get(carBean.getPosition()).getBookedBeanList().get(i).setIschecek(true);
                }
                adapter.notifyDataSetChanged();
            } else {
                Log.v("","");
                shoppingInfoList.get(carBean.getPosition()).setIsCheck(false);
                for (int i = 0; i < shoppingInfoList.get(carBean.getPosition()).getBookedBeanList().size(); i++) {
                    shoppingInfoList.get(carBean.getPosition()).getBookedBeanList().get(i).setIschecek(false);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (carBean.getType() == 2) {
            if (carBean.isCheck()) {
                shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).setIschecek(true);
                // The loop skips position, which was just set. For example, with goods A, B and C
                // where A and B are already checked, checking C also checks the shop.
                boolean isAllselected = true;
                for (int i = 0; i < shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().size(); i++) {
                    if (i != carBean.getPosition()) {
                        if (!shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(i).ischecek()) {
                            isAllselected = false;
                        }
                    }
                }
                if (isAllselected) {
                    shoppingInfoList.get(carBean.getParentPosition()).setIsCheck(true);
                } else {
                    shoppingInfoList.get(carBean.getParentPosition()).setIsCheck(false);
                }
                adapter.notifyDataSetChanged();
            } else {
                // Unchecking any one good always unchecks its shop.
                shoppingInfoList.get(carBean.getParentPosition()).setIsCheck(false);
                shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).setIschecek(false);
                adapter.notifyDataSetChanged();
            }
        } else if (carBean.getType() == 3) {
            int i_max_count = 0;
            // An empty max_buy_qty leaves the limit at 0, which takes the stock-only branch below.
            if (!TextUtils.isEmpty(shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).getMax_buy_qty())) {
                i_max_count = Integer.parseInt(shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).getMax_buy_qty());
            }
            int countCount = shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).getBuyCount();
            String minQty = shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).getMin_buy_qty();
            // Quantities move in steps of min_buy_qty, or 1 when it is empty, both when adding and
            // when removing.
            int i_min_count = TextUtils.isEmpty(minQty) ? 1 : Integer.parseInt(minQty);
            WypGoodsBean wypGoodsBean = shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition());
            // Stock is read from the specification currently chosen for this good.
            int sale_qty = Integer.parseInt(wypGoodsBean.getSpecificationsBeanList().get(wypGoodsBean.getChooseIndexSpeci()).getSale_qty());
            // Example: count 4, step 2 and sale_qty 5 give 6 > 5, so a toast shows and the method
            // returns before any refresh. With sale_qty 10 the count becomes 6.
            if(i_max_count<=0){
                if(countCount + i_min_count>sale_qty){
                    ToastUtils.showToast(this,"");
                    return;
                }else{
                    shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).setBuyCount(countCount + i_min_count); // 给加上相应的个数
                }
            }else {
                Log.v("", "countCount：" + countCount);
                Log.v("", "i_min_count：" + i_min_count);
                Log.v("", "sale_qty：" + sale_qty);
                // The purchase limit is checked before stock. For example, count 4, step 2 and max
                // 5 show the limit toast and leave the count unchanged. Unlike the stock case this
                // branch does not return, so the list, box and prices still refresh.
                if (countCount + i_min_count > i_max_count) {
                    ToastUtils.showToast(this, "已达到限购数量");
                } else if (countCount + i_min_count > sale_qty) {
                    ToastUtils.showToast(this, "");
                    return;
                } else {
                    shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).setBuyCount(countCount + i_min_count); // 给加上相应的个数
                }
            }
            adapter.notifyDataSetChanged();
        } else if (carBean.getType() == 4) {
            String minQty = shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).getMin_buy_qty();
            int i_min_count = TextUtils.isEmpty(minQty) ? 1 : Integer.parseInt(minQty);
            int countCount = shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).getBuyCount();
            // Example with step 2: count 6 becomes 4, count 2 removes the good, and a count below
            // the step is left as it is.
            if (countCount > i_min_count) {
                shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().get(carBean.getPosition()).setBuyCount(countCount - i_min_count); // 给减去相应的个数
            } else if (countCount == i_min_count) {
                shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().remove(carBean.getPosition());
            }
            // A shop left with no goods is dropped from the cart, which shifts the positions of
            // the shops after it.
            if (shoppingInfoList.get(carBean.getParentPosition()).getBookedBeanList().size() == 0) {
                shoppingInfoList.remove(carBean.getParentPosition());
            }
            adapter.notifyDataSetChanged();
        }
        for(int i=0;i<shoppingInfoList.size();i++) {
            Log.v("","修改后数据："+shoppingInfoList.get(i).getSupplierName()+"   isCheck:"+shoppingInfoList.get(i).isCheck());
            for(int j=0;j<shoppingInfoList.get(i).getBookedBeanList().size();j++){
                Log.v("","修改后数据："+shoppingInfoList.get(i).getBookedBeanList().get(j).getTitle()+"   isCheck:"+shoppingInfoList.get(i).getBookedBeanList().get(j).ischecek());
            }
        }
        refreshCheckBoxState();
        refreshPrice();
    }

    /**
     * Checks the box when no shop is unchecked, so an empty cart also shows it checked.
     */
    public void refreshCheckBoxState() {
        boolean flag = true;
        for (int i = 0; i < shoppingInfoList.size(); i++) {
            Log.v("",""+i+"  isCheck"+shoppingInfoList.get(i).isCheck());
            if (!shoppingInfoList.get(i).isCheck()) {
                flag = false;
            }
        }
        if (flag) {
            checkAllBox.setChecked(true);
        } else {
            checkAllBox.setChecked(false);
        }
    }

    /**
     * Shows the checked goods total, the shipping total and their sum, with the sum added through
     * NumberUtils on the two formatted strings.
     */
    public void refreshPrice() {
        String allPrice = calAlldMoney();
        String f_rel_fee = calRelMoney();
        relFeeView.setText(f_rel_fee);
        allMoneyView.setText(allPrice);
        allPriceView.setText(NumberUtils.addStrings(allPrice,f_rel_fee));
    }

    /**
     * Sums buyCount times lastMoney over checked goods only. For example, 3 at 2.50 and 1 at 4
     * give a total of 11.5 before formatDecimal.
     */
    public String calAlldMoney() {
        String f_all_money = "";
        for (int i = 0; i < shoppingInfoList.size(); i++) {
            List<WypGoodsBean> bookedBeanList = shoppingInfoList.get(i).getBookedBeanList();
            for (int j = 0; j < bookedBeanList.size(); j++) {
                WypGoodsBean wypGoodsBean = bookedBeanList.get(j);
                if (wypGoodsBean.ischecek()) {
                    int countCount = wypGoodsBean.getBuyCount();
                    String f_last_money = wypGoodsBean.getLastMoney();
                    f_all_money = NumberUtils.addStrings(f_all_money,NumberUtils.multiplyStrings(countCount + "",f_last_money));
                }
            }
        }
        return NumberUtils.formatDecimal(f_all_money);
    }

    /**
     * For each shop, takes the same checked subtotal as calAlldMoney. It adds the shop's
     * shipping_fee only when that subtotal is above 0 and below the shop's starting_price.
     * Example: subtotal 30 with starting price 50 and fee 5 adds 5, while a subtotal of 60 or 0
     * adds nothing.
     */
    private String calRelMoney() {
        String relMoney = "";
        String shopMoney;
        for (int i = 0; i < shoppingInfoList.size(); i++) {
            ShoppingInfo shoppingInfo = shoppingInfoList.get(i);
            List<WypGoodsBean> bookedBeanList = shoppingInfo.getBookedBeanList();
            shopMoney = "";
            for (int j = 0; j < bookedBeanList.size(); j++) {
                WypGoodsBean wypGoodsBean = bookedBeanList.get(j);
                if (wypGoodsBean.ischecek()) {
                    int countCount = wypGoodsBean.getBuyCount();
                    String f_last_money = wypGoodsBean.getLastMoney();
                    shopMoney = NumberUtils.addStrings(shopMoney,NumberUtils.multiplyStrings(countCount + "",f_last_money));
                }
            }
            Log.v("",i+"   "+shopMoney);
            if (NumberUtils.isGreater(shopMoney,"0")) {
                // The empty branch means a shop at or above its starting price adds no fee.
                if (NumberUtils.isGreaterOrEqual(shopMoney,shoppingInfo.getStarting_price())) { //满足起送金额
                }else{
                    relMoney = NumberUtils.addStrings(relMoney,shoppingInfo.getShipping_fee());
                }
            }
        }
        Log.v("","relMoney:"+relMoney);
        return NumberUtils.formatDecimal(relMoney);
    }

    /**
     * Adds the real_fee values stored by type 208 events across every shop, checked or not.
     */
    public String calRelFee(){
        String relFee = "";
        for (int i = 0; i < shoppingInfoList.size(); i++) {
            relFee = NumberUtils.addStrings(relFee,shoppingInfoList.get(i).getReal_fee());
        }
        return NumberUtils.formatDecimal(relFee);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
        relFeeView = (TextView) findViewById(R.id.tv_rel_fee);
        Log.v("",""+shoppingInfoList.size());
        // The adapter is given shoppingInfoList itself. Edits made here are followed by
        // notifyDataSetChanged so the rows are redrawn.
        adapter = new ShoppingCarAdapter(shoppingInfoList, this);
        listView.setAdapter(adapter);
        backButton = (ImageView) findViewById(R.id.public_ll_return);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCarActivity.this.finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("");
        allMoneyView = (TextView) findViewById(R.id.allMoney);
        allPriceView = (TextView) findViewById(R.id.all_price);
        payLayout = (LinearLayout) findViewById(R.id.btnPay);
        checkAllBox = (CheckBox) findViewById(R.id.c_check);
        checkAllLabel = (TextView) findViewById(R.id.tv_check);
        checkAllLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label, not the box, drives select-all: it flips the box and then copies the
                // new state to every shop and good.
                checkAllBox.setChecked(!checkAllBox.isChecked());
                if (checkAllBox.isChecked()) {
                    for (int i = 0; i < shoppingInfoList.size(); i++) {
                        List<WypGoodsBean> bookedBeanList = shoppingInfoList.get(i).getBookedBeanList();
                        shoppingInfoList.get(i).setIsCheck(true);
                        for (int j = 0; j < bookedBeanList.size(); j++) {
                            bookedBeanList.get(j).setIschecek(true);
                        }
                    }
                } else {
                    for (int i = 0; i < shoppingInfoList.size(); i++) {
                        List<WypGoodsBean> bookedBeanList = shoppingInfoList.get(i).getBookedBeanList();
                        shoppingInfoList.get(i).setIsCheck(false);
                        for (int j = 0; j < bookedBeanList.size(); j++) {
                            bookedBeanList.get(j).setIschecek(false);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                refreshPrice();
            }
        });
        // The first prices come from the incoming check states and fee fields, before the
        // promotion reply arrives.
        refreshCheckBoxState();
        refreshPrice();
        // These are found after the first pricing, which does not touch them; loadAddress fills
        // them next.
        storeNameEdit = (EditText) findViewById(R.id.etStoreName);
        telEdit = (EditText) findViewById(R.id.compay_edit_tel);
        locationEdit = (EditText) findViewById(R.id.tv_location);
    }

    /**
     * 去结算
     */
    private void initPayButton() {
        payLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps caught by isFastClick are ignored.
                if(CommonUtils.isFastClick()){

                }else {
                    if (shoppingInfoList.size() == 0) {
                        ToastUtils.showToast(ShoppingCarActivity.this, "");
                    } else {
                        // flg ends true if at least one good in any shop is checked.
                        boolean flg = false;
                        for (int i = 0; i < shoppingInfoList.size(); i++) {
                            String store_name = shoppingInfoList.get(i).getSupplierName();
                            List<WypGoodsBean> bookedBeanList = shoppingInfoList.get(i).getBookedBeanList();
                            for (int j = 0; j < bookedBeanList.size(); j++) {
                                if(bookedBeanList.get(j).ischecek()){
                                    flg = true;
                                }
                            }
                        }
                        if(!flg){
                            ToastUtils.showToast(ShoppingCarActivity.this,"");
                        }else {
                            // Reads the shown total, goods plus shipping, so a cart whose total is
                            // not above 0 is refused.
                            if (!NumberUtils.isGreater(allPriceView.getText().toString().trim(), "0")) {
                                ToastUtils.showToast(ShoppingCarActivity.this, "应付价格不能小于0");
                            } else {
                                // The order is built from the checked goods; the cart then gets
                                // back every shop and item, so a failed order loses none.
                                List<ShoppingInfo> cart = new ArrayList<ShoppingInfo>(shoppingInfoList);
                                // cart is a shallow copy that holds the same ShoppingInfo objects.
                                // cartGoods keeps a copy of each shop's goods list by shop index,
                                // so the full lists can be put back after pruning.
                                List<List<WypGoodsBean>> cartGoods = new ArrayList<List<WypGoodsBean>>();
                                for (int i = 0; i < cart.size(); i++) {
                                    cartGoods.add(new ArrayList<WypGoodsBean>(cart.get(i).getBookedBeanList()));
                                }
                                for (int i = 0; i < shoppingInfoList.size(); i++) {
                                    for (int j = 0; j < shoppingInfoList.get(i).getBookedBeanList().size(); j++) {
                                        // Unchecked goods are removed in place. The j-- stops the
                                        // next good, which slides into slot j, from being skipped.
                                        // Shops left empty are removed with i-- for the same
                                        // reason.
                                        if(!shoppingInfoList.get(i).getBookedBeanList().get(j).ischecek()){
                                            shoppingInfoList.get(i).getBookedBeanList().remove(shoppingInfoList.get(i).getBookedBeanList().get(j));
                                            j--;
                                        }
                                    }
                                    if(shoppingInfoList.get(i).getBookedBeanList().size()==0){
                                        shoppingInfoList.remove(i);
                                        i--;
                                    }
                                }
                                // Tag 2 routes the reply to the order branch of onExecuteSuccess.
                                presenter.createOrder(2, shoppingInfoList);
                                shoppingInfoList.clear();
                                // Restores the shops and then reassigns each one its full goods
                                // list by index, which relies on cart and cartGoods sharing the
                                // same order.
                                shoppingInfoList.addAll(cart);
                                for (int i = 0; i < cart.size(); i++) {
                                    cart.get(i).setBookedBeanList(cartGoods.get(i));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAfinalFail() {

    }

    @Override
    public void onExecuteSuccess(int tag, String result, String msg) {
        if(tag==1){
            try{
                // The reply's promotion object is keyed by supplier id. A missing key or field
                // throws a JSONException, which is caught here, so the loop stops and the later
                // shops keep their previous values. Prices are recomputed either way.
                JSONObject obj = new JSONObject(result).getJSONObject("promotion");
                for(int i=0;i<shoppingInfoList.size();i++){
                    JSONObject o = obj.getJSONObject(shoppingInfoList.get(i).getSupplierId());
                    shoppingInfoList.get(i).setStarting_price(o.getString("starting_price"));
                    shoppingInfoList.get(i).setShipping_fee(o.getString("shipping_fee"));
                    adapter.notifyDataSetChanged();
                }
            }catch(Exception e){

            }
            refreshPrice();
        }else if (tag == 2) {
            // On order success, opens the order screen with showFragmentIndex "1", then clears the
            // cart before finish posts it.
            Intent intent = new Intent(this, TheSingleOrderActivity.class);
            intent.putExtra("showFragmentIndex", "1");
            startActivity(intent);
            shoppingInfoList.clear();
            finish();
        }
    }


    @Override
    public void onExecuteFail(int tag, String result) {
        // Any failed request, promotion or order, shows the result text.
        ToastUtils.showToast(ShoppingCarActivity.this,result);
    }
}
