/*
 * Shows five selectable rows with a select-all toggle, keeping the selection in one Boolean list
 * that is shared with the adapter. onCreateView inflates the layout, builds the views and the
 * adapter, wires the select-all listener and registers with EventBus; onDestroy unregisters.
 * Per-row changes arrive as SendStampsBean events and are written into the same list, and any
 * uncheck clears the select-all state. Network replies come back through RequestCallback: a
 * success with request code 1 or 2 is parsed into order beans and the paid count is broadcast as a
 * CouponUpdateBean, while failures produce toasts.
 */
package com.store.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.R;
import com.store.app.adapter.SendStampsAdapter;
import com.store.app.bean.CouponUpdateBean;
import com.store.app.bean.OrderSellBean;
import com.store.app.bean.OrderSellGoodsBean;
import com.store.app.bean.SendStampsBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;
import com.store.app.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendStamps_1Fragment extends Fragment implements RequestCallback{

	/**
	 * Inflated layout; initViews finds every child view through it, so it must be assigned before
	 * initViews runs.
	 */
	private View mRootView;
	private ListView listView;
	private SendStampsAdapter adapter;

	private ImageView checkAllButton;
	private TextView sendButton;
	/**
	 * Mirrors the select-all icon: true only after the select-all button has been pressed and no
	 * row has been unchecked since.
	 */
	private boolean allChecked = false;

	/**
	 * One entry per adapter row, indexed by row position. The same list object is handed to the
	 * adapter and passed back through setChecks after every change.
	 */
	private List<Boolean> checkStates = new ArrayList<Boolean>();
	
	/**
	 * Built with this fragment as the callback, so replies arrive in onExecuteSuccess,
	 * onExecuteFail or onAfinalFail.
	 */
	private ApiClient requester;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_sendstamps_1, container,
				false);
		initViews();
		initListeners();

		// EventBus throws when an already registered subscriber registers again. onCreateView can
		// run more than once before onDestroy, so the guard keeps registration to one.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

	}

	private void initViews() {
		
		// ApiClient takes the fragment as callback and the activity as context; getActivity is
		// attached at this point because onCreateView called this.
		requester = new ApiClient(this, getActivity());

		listView = (ListView) mRootView.findViewById(R.id.lv_goods);
		checkAllButton = (ImageView) mRootView
				.findViewById(R.id.sendstamp_all_check);
		sendButton = (TextView) mRootView.findViewById(R.id.sendstamp_send);

		listView.setDivider(null);

		// Reset on every view creation: five false entries give rows 0 to 4 an unchecked state,
		// and allChecked is cleared so the icon and the list agree.
		checkStates.clear();
		allChecked = false;
		checkStates.add(false);
		checkStates.add(false);
		checkStates.add(false);
		checkStates.add(false);
		checkStates.add(false);
		adapter = new SendStampsAdapter(getActivity(),checkStates);
		listView.setAdapter(adapter);

	}

	private void initListeners() {
		checkAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles between the two states; each branch swaps the icon and writes the same
				// value into every entry.
				if (allChecked) {
					allChecked = false;
					checkAllButton
							.setBackgroundResource(R.drawable.sendstamps_nocheck);
					// Entries are overwritten in place rather than replacing the list, so the
					// adapter's reference stays valid.
					for (int i = 0; i < checkStates.size(); i++) {
						checkStates.set(i, false);
					}
					adapter.setChecks(checkStates);
					adapter.notifyDataSetChanged();
				} else {
					allChecked = true;
					checkAllButton
							.setBackgroundResource(R.drawable.sendstamps_check);
					for (int i = 0; i < checkStates.size(); i++) {
						checkStates.set(i, true);
					}
					adapter.setChecks(checkStates);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * EventBus calls this when a row reports a check change. The position indexes checkStates, so
	 * a position outside 0 to 4 makes set throw IndexOutOfBoundsException.
	 */
	public void onEvent(SendStampsBean stampsBean) {
		int position = stampsBean.getPosition();
		boolean isCheck = stampsBean.ischeck();
		checkStates.set(position, isCheck);
		adapter.setChecks(checkStates);
		adapter.notifyDataSetChanged();
		// Only an uncheck changes select-all. Checking rows 0 to 4 one by one leaves allChecked
		// false and the icon unchecked.
		if (!isCheck && allChecked) {
			allChecked = false;
			checkAllButton.setBackgroundResource(R.drawable.sendstamps_nocheck);
		}
	}

	@Override
	public void onAfinalFail() {
		// The reply can arrive after the fragment has been detached, when getActivity returns null
		// and a toast has no context.
		if (getActivity() != null)
			ToastUtils.showToast(getActivity(), "请检查本地网络！");
		
	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String msg) {
		Log.v("storeapp", "fragment result:" + result);
		// Codes 1 and 2 parse the same response shape; only code 1 also reads the page object.
		if(requestCode==1){
			try {
				JSONObject data = new JSONObject(result);
				Log.v("storeapp","data2:"+data.toString());
				// doc_url holds a JSON object that maps image ids to URLs; its map is used below
				// to resolve each goods image.
				Map<String,String> docUrlMap = CommonUtils.parseJsonToMap(data.getString("doc_url"));
				List<OrderSellBean> orderSellBeanList = new ArrayList<OrderSellBean>();
				JSONArray itemArray = data.getJSONArray("list");
				String payed_num = data.getString("payed_num");
				// Posted before the list is walked, so subscribers receive the paid count even if
				// a later field is missing and parsing stops in the catch.
				EventBus.getDefault().post(new CouponUpdateBean(99,payed_num));
				Log.v("storeapp","payed_num:"+payed_num);
				for(int i = 0;i<itemArray.length();i++){
					OrderSellBean orderSellBean = new OrderSellBean();
					orderSellBean.setType("1");
					JSONObject itemObject = itemArray.getJSONObject(i);
					orderSellBean.setOrder_no(itemObject.getString("order_no"));
					orderSellBean.setOrder_status(itemObject.getString("status"));
					orderSellBean.setContact_person(itemObject.getString("contact_person"));
					orderSellBean.setContact_tel(itemObject.getString("contact_tel"));
					// optString returns an empty string for a missing delivery_address or
					// rebate_fee. Every getString field is required, and one missing key abandons
					// the whole response.
					orderSellBean.setDelivery_address(itemObject.optString("delivery_address"));
					orderSellBean.setOrder_date(itemObject.getString("order_date"));
					orderSellBean.setAllCount(itemObject.getString("item_num"));
					orderSellBean.setAllPrice(itemObject.getString("total_fee"));
					orderSellBean.setOrder_id(itemObject.getString("order_id"));
					orderSellBean.setRemark(itemObject.getString("remark"));
					orderSellBean.setRebate_fee(itemObject.optString("rebate_fee"));
					List<OrderSellGoodsBean> orderSellGoodsBeanList = new ArrayList<OrderSellGoodsBean>();
					JSONArray goodsArray = itemObject.getJSONArray("itemList");
					for(int j =0;j<goodsArray.length();j++){
						JSONObject goodsObject = goodsArray.getJSONObject(j);
						OrderSellGoodsBean orderSellGoodsBean = new OrderSellGoodsBean();
						orderSellGoodsBean.setGoodsName(goodsObject.getString("item_name"));
						orderSellGoodsBean.setGoodsCount(goodsObject.getString("item_qty"));
						orderSellGoodsBean.setGoodsPrice(goodsObject.getString("item_total_fee"));
						orderSellGoodsBean.setItem_image_info(goodsObject.getString("item_image_info"));
						orderSellGoodsBean.setSpecification(goodsObject.getString("item_specification"));
						orderSellGoodsBean.setType("1");
						// The image id is looked up in the doc_url map; when no URL is found the
						// picture URL becomes an empty string, never null.
						String doc_url = docUrlMap.get(goodsObject.getString("item_image_info"));
						orderSellGoodsBean.setPic_url((doc_url==null)? "":doc_url);
						orderSellGoodsBeanList.add(orderSellGoodsBean);
					}
					Log.v("storeapp","orderSellGoodsBeanList.size:"+orderSellGoodsBeanList.size());
					orderSellBean.setOrderSellGoodsBeanList(orderSellGoodsBeanList);
					orderSellBeanList.add(orderSellBean);
				}
				// getJSONObject and getInt throw if page or page_no is absent, which lands in the
				// catch after the beans are built.
				JSONObject page = data.getJSONObject("page");
				int page_no = page.getInt("page_no");
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestCode==2){
			try {
				JSONObject data = new JSONObject(result);
				Log.v("storeapp","data2:"+data.toString());
				Map<String,String> docUrlMap = CommonUtils.parseJsonToMap(data.getString("doc_url"));
				List<OrderSellBean> orderSellBeanList = new ArrayList<OrderSellBean>();
				JSONArray itemArray = data.getJSONArray("list");
				String payed_num = data.getString("payed_num");
				EventBus.getDefault().post(new CouponUpdateBean(99,payed_num));
				Log.v("storeapp","payed_num:"+payed_num);
				for(int i = 0;i<itemArray.length();i++){
					OrderSellBean orderSellBean = new OrderSellBean();
					orderSellBean.setType("1");
					JSONObject itemObject = itemArray.getJSONObject(i);
					orderSellBean.setOrder_no(itemObject.getString("order_no"));
					orderSellBean.setOrder_status(itemObject.getString("status"));
					orderSellBean.setContact_person(itemObject.getString("contact_person"));
					orderSellBean.setContact_tel(itemObject.getString("contact_tel"));
					orderSellBean.setDelivery_address(itemObject.optString("delivery_address"));
					orderSellBean.setOrder_date(itemObject.getString("order_date"));
					orderSellBean.setAllCount(itemObject.getString("item_num"));
					orderSellBean.setAllPrice(itemObject.getString("total_fee"));
					orderSellBean.setOrder_id(itemObject.getString("order_id"));
					orderSellBean.setRemark(itemObject.getString("remark"));
					orderSellBean.setRebate_fee(itemObject.optString("rebate_fee"));
					List<OrderSellGoodsBean> orderSellGoodsBeanList = new ArrayList<OrderSellGoodsBean>();
					JSONArray goodsArray = itemObject.getJSONArray("itemList");
					for(int j =0;j<goodsArray.length();j++){
						JSONObject goodsObject = goodsArray.getJSONObject(j);
						OrderSellGoodsBean orderSellGoodsBean = new OrderSellGoodsBean();
						orderSellGoodsBean.setGoodsName(goodsObject.getString("item_name"));
						orderSellGoodsBean.setGoodsCount(goodsObject.getString("item_qty"));
						orderSellGoodsBean.setGoodsPrice(goodsObject.getString("item_total_fee"));
						orderSellGoodsBean.setItem_image_info(goodsObject.getString("item_image_info"));
						orderSellGoodsBean.setSpecification(goodsObject.getString("item_specification"));
						orderSellGoodsBean.setType("1");
						String doc_url = docUrlMap.get(goodsObject.getString("item_image_info"));
						orderSellGoodsBean.setPic_url((doc_url==null)? "":doc_url);
						orderSellGoodsBeanList.add(orderSellGoodsBean);
					}
					Log.v("storeapp","orderSellGoodsBeanList.size:"+orderSellGoodsBeanList.size());
					orderSellBean.setOrderSellGoodsBeanList(orderSellGoodsBeanList);
					orderSellBeanList.add(orderSellBean);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onExecuteFail(int requestCode, String error) {
		// Shows the server's error text whenever the fragment is still attached.
		if(getActivity() !=null )
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		
	}
	
}
