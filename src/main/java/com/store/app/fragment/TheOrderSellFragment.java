/*
 * Shows the store's sell orders in a paged, pull-to-refresh list. The list view's refresh listener
 * asks the requester for page 1 with CODE_2, and its load listener asks for currentPage with
 * CODE_1. Results come back through onExecuteSuccess, onExecuteFail or onAfinalFail. Those methods
 * parse JSON into OrderSellBean objects, update the orders list that the adapter displays, and
 * stop the matching loading indicator. currentPage is the next page to fetch and moves only when a
 * response is accepted, while the adapter calls onComplete to have the list emptied and reloaded
 * from page 1.
 */
package com.store.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.R;
import com.store.app.adapter.OrderSellAdapter;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.bean.OrderAdapterBean;
import com.store.app.bean.OrderSellBean;
import com.store.app.bean.OrderSellGoodsBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;
import com.store.app.widget.AutoListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the ApiClient's result callback, with results keyed by the request code passed in, and
 * as the adapter's completion listener.
 */
public class TheOrderSellFragment extends Fragment implements
        OrderSellAdapter.OnCompleteListener,RequestCallback {

    private View rootView;
    private ApiClient requester;
    /**
     * Backing list shared with OrderSellAdapter by reference. It is reassigned only in
     * onCreateView, just before the adapter is built on it; everywhere else it is changed in
     * place.
     */
    private List<OrderSellBean> orders;
    /**
     * Next page number to request. It is 1 after create, refresh or onComplete, and is advanced
     * only by an accepted response.
     */
    private int currentPage;
    private OrderSellAdapter adapter;
    /**
     * Rows per page, sent as a string with every request; set to 15 in onCreateView.
     */
    private int pageSize;
    private AutoListView listView;
    private ImageView noNetIcon;
    private ImageView noTextIcon;
    private TextView loadFailText;

    // action code
    private static final int CODE_0 = 0;
    /**
     * CODE_1 tags an append-next-page request and CODE_2 a replace-with-first-page request;
     * onExecuteSuccess and onExecuteFail branch on these values.
     */
    private static final int CODE_1 = 1;
    private static final int CODE_2 = 2;
    private static final int CODE_3 = 3;
    private static final int CODE_6 = 6;
    private static final int CODE_7 = 7;
    private static final int CODE_8 = 8;
    private static final int CODE_10 = 10;
    private static final int CODE_11 = 11;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theordersell, container, false);

        // Paging state is reset here, so a recreated view starts again from page 1 with an empty
        // list.
        currentPage = 1;
        pageSize = 15;
        orders = new ArrayList<>();

        // initViews must run first because it creates requester, listView and adapter, which
        // initListeners and the load call below rely on.
        initViews();
        initListeners();
        // Runs after initListeners so the load listener set there is already attached.
        listView.callLoadListener();
        // The check keeps a second onCreateView on the same instance from registering twice.
        // Unregistering happens in onDestroy, so the registration outlives view recreation.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        // The fragment is passed as the RequestCallback, so every result of this requester arrives
        // in onExecuteSuccess, onExecuteFail or onAfinalFail.
        requester = new ApiClient(this, getActivity());

        noNetIcon = (ImageView) rootView.findViewById(R.id.loadfail_nonet);
        noTextIcon = (ImageView) rootView.findViewById(R.id.loadfail_notext);
        loadFailText = (TextView)rootView.findViewById(R.id.loadfail_tv);

        listView = (AutoListView) rootView.findViewById(R.id.lv_goods);
        listView.setDivider(null);

        // The adapter gets the same orders list, and this fragment as its OnCompleteListener.
        adapter = new OrderSellAdapter(orders, getActivity(),this);
        listView.setAdapter(adapter);

    }

    private void initListeners() {
        listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reset before the request so a refresh always asks for page 1. The current rows
                // stay visible until the CODE_2 result replaces them.
                currentPage = 1;
                requester.loadSellOrderList(CODE_2, ""+currentPage, ""+pageSize, "");

            }
        });

        listView.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                // currentPage is not incremented here. The CODE_1 result does that only when its
                // page_no matches, so a failed load retries the same page.
                requester.loadSellOrderList(CODE_1, "" + currentPage, "" + pageSize, "");

            }
        });
    }

    @Override
    public void onAfinalFail() {
        if(getActivity()!=null){
            ToastUtils.showToast(getActivity(), "请检查本地网络！");
        }
        if(listView!=null){
            listView.finishLoad();
            listView.refreshComplete();
        }

    }

    @Override
    public void onExecuteSuccess(int code, String result, String otherResult) {
        Log.v("store", "fragment result:"+result);
        // Appends the next page. Orders are parsed into olist first, so a missing required key
        // throws before orders is touched, and the catch only stops the load indicator.
        if (code == CODE_1) {
            try {
                JSONObject json = new JSONObject(result);

                Log.v("store", "data2:" + json.toString());
                // 解析订单列表
                Map<String,String> doc_url_map= CommonUtils.parseJsonToMap(json.getString("doc_url"));
                List<OrderSellBean> olist = new ArrayList<>();
                JSONArray orderSellArray = json.getJSONArray("list");

                String payed_num = json.getString("payed_num");
                // payed_num is posted to other subscribers before the list is parsed, so it is
                // sent even if a later field fails to parse.
                EventBus.getDefault().post(new CouponUpdateBean(99,payed_num));
                Log.v("store","payed_num:"+payed_num);

                for (int i = 0; i < orderSellArray.length(); i++) {

                    OrderSellBean sellBean = new OrderSellBean();
                    sellBean.setType("1");

                    JSONObject jsonObject = orderSellArray.getJSONObject(i);
                    sellBean.setOrder_no(jsonObject.getString("order_no"));
                    sellBean.setOrder_status(jsonObject.getString("status"));
                    sellBean.setContact_person(jsonObject.getString("contact_person"));
                    sellBean.setContact_tel(jsonObject.getString("contact_tel"));
                    // getString fields are required and throw if missing. optString fields such as
                    // delivery_address, rebate_fee and loaded_code fall back to an empty string.
                    sellBean.setDelivery_address(jsonObject.optString("delivery_address"));

                    sellBean.setOrder_date(jsonObject.getString("order_date"));

                    sellBean.setAllCount(jsonObject.getString("item_num"));
                    sellBean.setAllPrice(jsonObject.getString("total_fee"));
                    sellBean.setOrder_id(jsonObject.getString("order_id"));
                    sellBean.setRemark(jsonObject.getString("remark"));
                    sellBean.setRebate_fee(jsonObject.optString("rebate_fee"));
                    sellBean.setLoaded_code(jsonObject.optString("loaded_code"));


                    List<OrderSellGoodsBean> orderSellGoodsBeanList = new ArrayList<>();
                    JSONArray goodsArray = jsonObject.getJSONArray("itemList");
                    for (int j = 0; j < goodsArray.length(); j++) {
                        JSONObject goodsObject = goodsArray.getJSONObject(j);
                        OrderSellGoodsBean goodsBean = new OrderSellGoodsBean();
                        goodsBean.setGoodsName(goodsObject.getString("item_name"));
                        goodsBean.setGoodsCount(goodsObject.getString("item_qty"));
                        goodsBean.setGoodsPrice(goodsObject.getString("item_total_fee"));
                        goodsBean.setItem_image_info(goodsObject.getString("item_image_info"));
                        goodsBean.setSpecification(goodsObject.getString("item_specification"));
                        goodsBean.setType("1");

                        String pic_url= doc_url_map.get(goodsObject.getString("item_image_info"))==null?"":doc_url_map.get(goodsObject.getString("item_image_info"));
                        goodsBean.setPic_url(pic_url);

                        orderSellGoodsBeanList.add(goodsBean);
                    }
                    Log.v("store","orderSellGoodsBeanList.size:"+orderSellGoodsBeanList.size());
                    sellBean.setOrderSellGoodsBeanList(orderSellGoodsBeanList);
                    olist.add(sellBean);

                }
                // 页数
                JSONObject pageJson= json.getJSONObject("page");
                int page_no= pageJson.getInt("page_no");

                listView.finishLoad();

                // Only a response for the page still expected is kept. Example: a refresh sets
                // currentPage to 2, then a late load result for page 3 arrives; 3 is not 2, so it
                // is dropped and currentPage stays 2.
                if(page_no==currentPage) {
                    listView.setResultSize(olist.size());
                    orders.addAll(olist);
                    adapter.notifyDataSetChanged();
                    currentPage++;

                }

            }  catch (Exception e) {
                e.printStackTrace();
                listView.finishLoad();
            }

        } else if(code == CODE_2){
            // Refresh path: same parsing as CODE_1, but the result replaces the whole list instead
            // of being appended, and there is no page_no check.
            try {
                JSONObject json = new JSONObject(result);

                Log.v("store", "data2:" + json.toString());
                // 解析订单列表
                Map<String,String> doc_url_map= CommonUtils.parseJsonToMap(json.getString("doc_url"));
                List<OrderSellBean> olist = new ArrayList<>();
                JSONArray orderSellArray = json.getJSONArray("list");



                String payed_num = json.getString("payed_num");
                EventBus.getDefault().post(new CouponUpdateBean(99,payed_num));

                Log.v("store","payed_num:"+payed_num);

                for (int i = 0; i < orderSellArray.length(); i++) {

                    OrderSellBean sellBean = new OrderSellBean();
                    sellBean.setType("1");

                    JSONObject jsonObject = orderSellArray.getJSONObject(i);
                    sellBean.setOrder_no(jsonObject.getString("order_no"));
                    sellBean.setOrder_status(jsonObject.getString("status"));
                    sellBean.setContact_person(jsonObject.getString("contact_person"));
                    sellBean.setContact_tel(jsonObject.getString("contact_tel"));
                    sellBean.setDelivery_address(jsonObject.optString("delivery_address"));

                    sellBean.setOrder_date(jsonObject.getString("order_date"));

                    sellBean.setAllCount(jsonObject.getString("item_num"));
                    sellBean.setAllPrice(jsonObject.getString("total_fee"));
                    sellBean.setOrder_id(jsonObject.getString("order_id"));
                    sellBean.setRemark(jsonObject.getString("remark"));


                    sellBean.setRebate_fee(jsonObject.optString("rebate_fee"));
                    sellBean.setLoaded_code(jsonObject.optString("loaded_code"));


                    List<OrderSellGoodsBean> orderSellGoodsBeanList = new ArrayList<>();
                    JSONArray goodsArray = jsonObject.getJSONArray("itemList");
                    for (int j = 0; j < goodsArray.length(); j++) {
                        JSONObject goodsObject = goodsArray.getJSONObject(j);
                        OrderSellGoodsBean goodsBean = new OrderSellGoodsBean();
                        goodsBean.setGoodsName(goodsObject.getString("item_name"));
                        goodsBean.setGoodsCount(goodsObject.getString("item_qty"));
                        goodsBean.setGoodsPrice(goodsObject.getString("item_total_fee"));
                        goodsBean.setItem_image_info(goodsObject.getString("item_image_info"));
                        goodsBean.setSpecification(goodsObject.getString("item_specification"));
                        goodsBean.setType("1");
                        String pic_url= doc_url_map.get(goodsObject.getString("item_image_info"))==null?"":doc_url_map.get(goodsObject.getString("item_image_info"));

                        goodsBean.setPic_url(pic_url);

                        orderSellGoodsBeanList.add(goodsBean);
                    }
                    Log.v("store","orderSellGoodsBeanList.size:"+orderSellGoodsBeanList.size());
                    sellBean.setOrderSellGoodsBeanList(orderSellGoodsBeanList);
                    olist.add(sellBean);

                }

                listView.refreshComplete();
                listView.setResultSize(olist.size());

                // orders is cleared and refilled rather than reassigned, because the adapter holds
                // this same list object.
                orders.clear();
                orders.addAll(olist);
                adapter.notifyDataSetChanged();
                // The next load continues after the page just shown, so page_no 1 gives
                // currentPage 2. This runs after the list is replaced, so a missing page object
                // leaves the new rows in place with currentPage unchanged.
                currentPage = json.getJSONObject("page").getInt("page_no") + 1;

            }  catch (Exception e) {
                e.printStackTrace();
                listView.refreshComplete();
            }
        }
    }

    @Override
    public void onExecuteFail(int code, String errorInfo) {
        // Stops only the indicator that belongs to the failed request, then shows the error text
        // passed to the callback.
        if (listView != null && code == CODE_1)
            listView.finishLoad();
        if (listView != null && code == CODE_2)
            listView.refreshComplete();
        if(getActivity()!=null){
            Toast.makeText(getActivity(), errorInfo, Toast.LENGTH_SHORT).show();

        }

    }
    @Override
    public void onComplete() {
        Log.v("store","fragment 收到修改UI");
        orders.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        requester.loadSellOrderList(CODE_2,""+currentPage,""+pageSize,"");
    }
    /**
     * EventBus 2 register() rejects a subscriber without any onEvent method. This one receives
     * OrderAdapterBean posts and does nothing with them.
     */
    public void onEvent(OrderAdapterBean orderAdapterBean) {

    }
}
