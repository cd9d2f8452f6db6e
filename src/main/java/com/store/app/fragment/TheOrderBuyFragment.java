package com.store.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.store.app.R;
import com.store.app.activity.ConfirmPaymentActivity;
import com.store.app.activity.OrderDetailsActivity;
import com.store.app.activity.WebViewMoreActivity;
import com.store.app.adapter.OrderBuyAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.OrderBuyBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.AppConstants;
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
 * Lists the store's purchase orders page by page with confirm-receipt, logistics, cancel, pay and
 * detail actions. Request codes are 1 load more, 2 refresh, 3 cancel order and 4 confirm receipt.
 */
public class TheOrderBuyFragment extends Fragment implements RequestCallback {


	private List<OrderBuyBean> orderList;
	private OrderBuyAdapter adapter;
	private AutoListView listView;
	private ApiClient orderApi;
	private LinearLayout emptyLayout;
	private ImageView noNetImage;
	private ImageView noTextImage;
	private TextView loadFailText;//加载失败...

	private int pageSize;// 页容量

	private int pageNo;// 页码
	private static final int MSG_LOAD_COMPLETE = 0;
	private static final int MSG_LOAD_FAILED = 1;
	private static final int MSG_REFRESH_COMPLETE = 2;
	private static final int MSG_REFRESH_FAILED = 3;
	private static final int MSG_STOP_LOADING = 6;
	private static final int MSG_SHOW_TOAST = 7;
	private static final int MSG_MODITY_FAILED = 8;
	private static final int MSG_DELETE_FAILED = 10;
	AlertDialog.Builder dialogBuilder;
	private static final int MSG_CONFIRM_RECEIPT_FAILED = 11;
	private View rootView;

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOAD_COMPLETE:
					Log.v("dbg","onLoadComplete");
					listView.finishLoad();
					// Only a response whose page_no equals pageNo is appended, and pageNo then
					// grows by one. A duplicate or late page is dropped.
					if (msg.arg1 == pageNo) {
						List<OrderBuyBean> list = (List<OrderBuyBean>) msg.obj;
						listView.setResultSize(list.size());
						orderList.addAll(list);
						adapter.notifyDataSetChanged();
						pageNo++;
						if (orderList.size() == 0) {
						}
					}
					break;
				case MSG_LOAD_FAILED:
					listView.setResultSize(0);
					listView.finishLoad();
					Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				// Refresh replaces all rows without checking page_no, so a reload from page 1
				// leaves pageNo at 2.
				case MSG_REFRESH_COMPLETE:
					listView.finishLoad();
					listView.refreshComplete();
					List<OrderBuyBean> list2 = (List<OrderBuyBean>) msg.obj;
					listView.setResultSize(list2.size());
					orderList.clear();
					orderList.addAll(list2);
					adapter.notifyDataSetChanged();
					pageNo = msg.arg1 + 1;
					break;

				case MSG_REFRESH_FAILED:
					listView.refreshComplete();
					Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_SHOW_TOAST:
					Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_STOP_LOADING:
					listView.callRefreshListener();
					break;
				case MSG_CONFIRM_RECEIPT_FAILED://确认收货失败
					Toast.makeText(getActivity(),"确认收货失败!",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_theorderbuy, container, false);
		// orderList must exist before initViews hands it to the adapter.
		orderList = new ArrayList<>();
		pageNo = 1;
		pageSize = 15;
		initViews();
		initListeners();
		// Listeners are set first, and the first request asks for page "1" with "15" rows.
		listView.callLoadListener();
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * EventBus calls this by its name. Only type 206 reloads the list from page 1, and every other
	 * type is ignored.
	 */
	public void onEvent(EventBusBean eventBusBean){
		Log.v("dbg","收到信号要去刷新页面");
		if(eventBusBean.type == 206){
				pageNo = 1 ;
			orderApi.getWypOrderListPage(2, pageNo + "", pageSize + "");
		}

	}
	private void initViews() {

		orderApi = new ApiClient(this, getActivity());
		noNetImage = (ImageView) rootView.findViewById(R.id.loadfail_nonet);
		noTextImage = (ImageView) rootView.findViewById(R.id.loadfail_notext);
		loadFailText = (TextView) rootView.findViewById(R.id.loadfail_tv);
		listView = (AutoListView)rootView. findViewById(R.id.lv_goods);
		listView.setDivider(null);
		adapter = new OrderBuyAdapter(orderList,getActivity(), new OrderBuyAdapter.OrderActionListener() {
			@Override
			public void onConfirm(final OrderBuyBean bean) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage("是否确认收货？").setNegativeButton("取消", null);
				// Confirm receipt is request code 4, and its success reloads from page 1.
				dialog.setPositiveButton("确认",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						orderApi.confirmReceipt(4, bean.getOrder_id());

					}
				});
				dialog.show();
			}

			@Override
			public void onLogistics(OrderBuyBean bean) {
				Intent intent = new Intent(getActivity(), WebViewMoreActivity.class);
				// The URL is baseUrl, LOGISTICS_URL and the order id joined with no separator,
				// so the id is appended exactly as the bean holds it.
				String url = AppConstants.baseUrl + AppConstants.LOGISTICS_URL + bean.getOrder_id();

				intent.putExtra("url", url );
				startActivity(intent);
			}

			@Override
			public void onCancel(OrderBuyBean bean) {
				showCancelOrderDialog(bean.getOrder_id());
			}

			@Override
			public void onPay(OrderBuyBean bean) {
				// A tap that isFastClick flags is ignored, so a quick double tap opens one payment
				// screen.
				if(!CommonUtils.isFastClick()) {
					Intent intent = new Intent(getActivity(), ConfirmPaymentActivity.class);
					intent.putExtra("sale_fee", bean.getSale_fee());
					intent.putExtra("delivery_fee", bean.getDelivery_fee());
					intent.putExtra("total_fee", bean.getTotal_fee());
					Log.v("dbg","传递过去的total_fee："+bean.getTotal_fee());
					intent.putExtra("order_id", bean.getOrder_id());
					startActivity(intent);
				}
			}

			@Override
			public void onDetail(OrderBuyBean bean) {
				// Extras are read by key on the receiving side, so a renamed key here needs the
				// same change there.
				Intent intent1 = new Intent(getActivity(), OrderDetailsActivity.class);
				intent1.putExtra("order_id", bean.getOrder_id());
				intent1.putExtra("total_fee", bean.getTotal_fee());
				intent1.putExtra("sale_fee", bean.getSale_fee());
				intent1.putExtra("delivery_fee", bean.getDelivery_fee());
				intent1.putExtra("item_num", bean.getItem_num());
				intent1.putExtra("payment_way_key", bean.getPayment_way_key());
				intent1.putExtra("order_date", bean.getOrder_date());
				intent1.putExtra("contact_tel", bean.getContact_tel());
				intent1.putExtra("contact_person", bean.getContact_person());
				// The delivery address travels under "deliver_address", not "delivery_address".
				intent1.putExtra("deliver_address", bean.getDelivery_address());
				intent1.putExtra("remark", bean.getRemark());
				intent1.putExtra("order_no", bean.getOrder_no());
				intent1.putExtra("status", bean.getStatus());
				startActivity(intent1);
			}
		});

			listView.setAdapter(adapter);
	}
	private void initListeners() {
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNo = 1;
				orderApi.getWypOrderListPage(2, pageNo + "", pageSize + "");
			}
		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				orderApi.getWypOrderListPage(1, pageNo + "", pageSize + "");
			}
		});
	}

	@Override
	public void onAfinalFail() {
		if (getActivity() != null)
			ToastUtils.showToast(getActivity(), "请检查本地网络！");
		if(listView != null) {
			listView.finishLoad();
			listView.refreshComplete();
		}
	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String statusCode) {
		if (requestCode == 1){// 加载更多
			try {
				JSONObject data1 = new JSONObject(result);
				Log.v("dbg", "data1:" + data1.toString());
				Gson gson = new Gson();

				// doc_url is parsed once per page, and the same map is set on every row. A missing
				// doc_url, list or page throws and drops the whole page.
				Map<String,String> map = CommonUtils.parseJsonToMap(data1.getString("doc_url"));
				JSONArray jsonArray = data1.getJSONArray("list");
				List<OrderBuyBean> list = new ArrayList<OrderBuyBean>();

				for (int i = 0; i < jsonArray.length(); i++) {
					OrderBuyBean orderBuyBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), OrderBuyBean.class);
					orderBuyBean.setMap(map);
					list.add(orderBuyBean);
				}
				Message msg = Message.obtain();
				msg.what = MSG_LOAD_COMPLETE;
				int resultPageNo = data1.getJSONObject("page").getInt("page_no");
				msg.arg1 = resultPageNo;
				Log.v("dbg","订单数据："+data1.getString("list"));
				msg.obj = list;
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				messageHandler.obtainMessage(MSG_LOAD_FAILED, "加载失败").sendToTarget();
			}
		}else if (requestCode == 2){// 下拉刷新
			try {
				JSONObject data = new JSONObject(result);
				Gson gson = new Gson();

				// Same parsing as load more. Any failure is caught and a refresh failure is posted.
				Map<String,String> map = CommonUtils.parseJsonToMap(data.getString("doc_url"));
				JSONArray jsonArray = data.getJSONArray("list");
				List<OrderBuyBean> list = new ArrayList<OrderBuyBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					OrderBuyBean orderBuyBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), OrderBuyBean.class);
					orderBuyBean.setMap(map);
					list.add(orderBuyBean);
				}
				Message msg = Message.obtain();
				msg.what = MSG_REFRESH_COMPLETE;
				int resultPageNo = data.getJSONObject("page").getInt("page_no");
				msg.arg1 = resultPageNo;
				Log.v("dbg", "订单数据：" + data.getString("list"));
				msg.obj = list;
				messageHandler.sendMessage(msg);
			} catch (Exception e) {
				messageHandler.obtainMessage(MSG_REFRESH_FAILED, "加载失败").sendToTarget();
			}
		} else if (requestCode == 3) {// 取消订单
			// After a cancel succeeds, the list is read again from page 1.
			pageNo = 1;
			orderApi.getWypOrderListPage(2, pageNo + "", pageSize + "");
		}
		else if (requestCode == 4) {// 确认收货
			pageNo = 1;
			orderApi.getWypOrderListPage(2, pageNo + "", pageSize + "");
		}
		}

	@Override
	public void onExecuteFail(int requestCode, String errMsg) {
		// Errors containing "重新登" are not toasted here, and errMsg must not be null. The activity
		// check covers a detached fragment.
		if (listView != null && requestCode == 1)
			listView.finishLoad();
		if (listView != null && requestCode == 2)
			listView.refreshComplete();
		if (!errMsg.contains("重新登")){
			if (getActivity() != null)
				Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
		}
	}
	private Dialog cancelDialog;
	/**
	 * Shows the cancel dialog, and the order is cancelled only with a reason typed in.
	 */
	private void showCancelOrderDialog(final String orderId){
		LinearLayout mView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.goto_cancle_order, null);
		TextView cancel =(TextView) mView.findViewById(R.id.cancel);
		TextView submit = (TextView)mView.findViewById(R.id.submit);
		final EditText remarkInput = (EditText) mView.findViewById(R.id.order_remark);
		//创建AlertDialog对话框
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setView(mView);
		cancelDialog = dialogBuilder.show();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty reason is rejected, and the dialog then stays open. A reason of
				// spaces passes.
				if(TextUtils.isEmpty(remarkInput.getText().toString())){
					Toast.makeText(getActivity(),"请输入取消订单的理由",Toast.LENGTH_SHORT).show();
				}else {
					// Request 3 carries the order id and the reason, and the dialog closes once it
					// is sent.
					orderApi.cancelPsOrder(3,orderId,remarkInput.getText().toString());
					cancelDialog.dismiss();
				}
			}
		});
	}
}
