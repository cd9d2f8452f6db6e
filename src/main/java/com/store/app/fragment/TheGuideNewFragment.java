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
import com.store.app.adapter.NewSubmitAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.GuideShoppingNewBean;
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

/**
 * Lists shopping-guide applications page by page and lets the store agree to or refuse each one.
 * Request codes sent through orderApi are 1 load more, 2 refresh, 3 agree and 4 refuse, and each
 * comes back in onExecuteSuccess.
 */
public class TheGuideNewFragment extends Fragment implements RequestCallback {


	private List<GuideShoppingNewBean> guideList;
	private NewSubmitAdapter adapter;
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

	/**
	 * Parsed pages are posted here, so the rows and the adapter change only on the thread whose
	 * Looper created this handler.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_LOAD_COMPLETE:
					Log.v("dbg","onLoadComplete");
					listView.finishLoad();
					// A page is appended only when its page_no equals the page still expected, and
					// any other response is dropped. Example: with pageNo 2, page_no 2 appends and
					// sets pageNo to 3, and a late page_no 1 then changes nothing.
					if (msg.arg1 == pageNo) {
						List<GuideShoppingNewBean> list = (List<GuideShoppingNewBean>) msg.obj;
						listView.setResultSize(list.size());
						guideList.addAll(list);
						adapter.notifyDataSetChanged();
						pageNo++;
						if (guideList.size() == 0) {
						}
					}
					break;
				case MSG_LOAD_FAILED:
					listView.setResultSize(0);
					listView.finishLoad();
					Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				// Refresh does not compare page_no. It replaces every row and moves pageNo on from
				// 1 to 2, so the next load asks for page 2.
				case MSG_REFRESH_COMPLETE:
					listView.finishLoad();
					listView.refreshComplete();
					List<GuideShoppingNewBean> list2 = (List<GuideShoppingNewBean>) msg.obj;
					listView.setResultSize(list2.size());
					guideList.clear();
					guideList.addAll(list2);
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
	private Dialog cancelDialog;
	private Dialog agreeDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_guide_shopping, container, false);
		// guideList and the paging start values must exist before initViews, which passes
		// guideList to the adapter.
		guideList = new ArrayList<>();
		pageNo = 1;
		pageSize = 15;
		initViews();
		initListeners();
		// initListeners runs first so the load listener is set when this is called. The first
		// request asks for page "1" with "15" rows.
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
	 * greenrobot EventBus finds subscriber methods by the name onEvent and throws on register when
	 * a class has none, so this method is needed for the register call in onCreateView.
	 */
	public void onEvent(EventBusBean eventBusBean){
	}
	private void initViews() {

		orderApi = new ApiClient(this, getActivity());
		noNetImage = (ImageView) rootView.findViewById(R.id.loadfail_nonet);
		noTextImage = (ImageView) rootView.findViewById(R.id.loadfail_notext);
		loadFailText = (TextView) rootView.findViewById(R.id.loadfail_tv);
		listView = (AutoListView)rootView. findViewById(R.id.lv_goods);
		listView.setDivider(null);
		adapter = new NewSubmitAdapter(guideList,getActivity(), new NewSubmitAdapter.NewSubmitListener() {
			@Override
			public void onDelete(GuideShoppingNewBean orderBuyBean) {
			}

			@Override
			public void onRefuse(final GuideShoppingNewBean guideBean) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage("确定拒绝?").setNegativeButton("取消", null);
				// Refusal is request code 4, and its success reloads the list from page 1.
				dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						orderApi.refuseGuide(4, guideBean.getConsumer_id(), guideBean.getMobile(),MainActivity.member_id,StoreInfoLoader.storesName);

					}


				});
				dialog.show();
			}

			@Override
			public void onAgree(final GuideShoppingNewBean guideBean) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
				dialogBuilder.create();
				View mView = LayoutInflater.from(getActivity()).inflate(R.layout.if_argee_dialog, null);
				TextView confirmTv = (TextView) mView.findViewById(R.id.submit);
				TextView cancelTv = ( TextView)mView.findViewById(R.id.cancel);
				// These handlers read agreeDialog only when clicked, after show() below has
				// assigned it. The dialog is closed before request 3 is sent.
				confirmTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						agreeDialog.dismiss();
						orderApi.agreeGuide(3,guideBean.getConsumer_id(),guideBean.getMobile(),MainActivity.member_id,StoreInfoLoader.storesName);
					}
				});
				cancelTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						agreeDialog.dismiss();

					}
				});
				dialogBuilder.setView(mView);
				agreeDialog= dialogBuilder.show();
			}

		});

		listView.setAdapter(adapter);
	}
	private void initListeners() {
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restart from page 1. Request code 2 routes the answer to the refresh branch,
				// which replaces the rows.
				pageNo = 1;
				orderApi.getSaleAssistantAppliedPage(2, pageNo + "", pageSize + "");
			}
		});
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				// Sends the current pageNo, which advances only after a matching page reaches the
				// handler.
				orderApi.getSaleAssistantAppliedPage(1, pageNo + "", pageSize + "");
			}
		});
	}

	@Override
	public void onAfinalFail() {
		// The callback can arrive after the fragment is detached, so the toast needs a live
		// activity. refreshComplete ends a pending pull-to-refresh.
		if (getActivity() != null)
			ToastUtils.showToast(getActivity(), "请检查本地网络");
		if(listView != null) {
			listView.finishLoad();
			listView.refreshComplete();
		}
	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String statusCode) {
		if (requestCode == 1){// 加载更多
			// If the body lacks "list" or "page", the exception is printed and a load failure is
			// posted, so the rows and pageNo stay as they were.
			try {
				JSONObject data1 = new JSONObject(result);
				Log.v("dbg", "data1:" + data1.toString());
				Gson gson = new Gson();

				JSONArray jsonArray = data1.getJSONArray("list");
				List<GuideShoppingNewBean> list = new ArrayList<GuideShoppingNewBean>();

				for (int i = 0; i < jsonArray.length(); i++) {
					GuideShoppingNewBean orderBuyBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), GuideShoppingNewBean.class);
					list.add(orderBuyBean);
				}
				Message msg = Message.obtain();
				msg.what = MSG_LOAD_COMPLETE;
				// The handler compares this page_no with pageNo before appending.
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
				// Any parse failure here is caught and posts a refresh failure, which leaves the
				// rows unchanged.
				JSONObject data = new JSONObject(result);
				Gson gson = new Gson();

				JSONArray jsonArray = data.getJSONArray("list");
				List<GuideShoppingNewBean> list = new ArrayList<GuideShoppingNewBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					GuideShoppingNewBean orderBuyBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), GuideShoppingNewBean.class);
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
		} else if (requestCode == 3) {// 同意申请
			Log.v("dbg", "批准成功");
			// After agreeing, the list reloads from page 1 and event 223 is posted to other
			// subscribers. Refusal below reloads without posting.
			pageNo = 1;
			orderApi.getSaleAssistantAppliedPage(2, pageNo + "", pageSize + "");
			EventBus.getDefault().post(new EventBusBean(223));
		}
		else if (requestCode == 4) {// 拒绝申请
			Log.v("dbg", "拒绝成功");
			pageNo = 1;
			orderApi.getSaleAssistantAppliedPage(2, pageNo + "", pageSize + "");
		}
		}

	@Override
	public void onExecuteFail(int requestCode, String errMsg) {
		// Errors whose text contains "重新登" are not shown here, and errMsg must not be null. The
		// activity check covers a fragment that is already detached.
		if (listView != null && requestCode == 1)
			listView.finishLoad();
		if (listView != null && requestCode == 2)
			listView.refreshComplete();
		if (!errMsg.contains("重新登")){
			if (getActivity() != null)
				Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
		}
	}
}
