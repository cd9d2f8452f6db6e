/*
 * Lists the orders that match a code handed in by the caller. onCreate builds the views and the
 * adapter first, then reads the "loaded_code" extra, sends request 1 through ApiClient and shows a
 * progress dialog. Results come back through the RequestCallback methods, and each of them closes
 * that dialog. A success refills the same orders list in place and notifies the adapter, so the
 * adapter keeps pointing at one list for the life of the screen.
 */
package com.store.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.adapter.SearchOrderAdapter;
import com.store.app.bean.SearchOrderBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卖单搜索
 *
 */
public class SearchOrderActivity extends BaseActivity implements RequestCallback {
	private ImageView backButton;
	private TextView titleView;
	private ListView listView;
	private List<SearchOrderBean> orders;
	private SearchOrderAdapter adapter;
	private ApiClient requestHelper;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_order);
		
		initViews();
		
		// If the extra is absent, this is null and is passed on to searchOrder as it is.
		String result=getIntent().getStringExtra("loaded_code");
		requestHelper = new ApiClient(this);
		// The 1 is the request id that comes back as apiID, and onExecuteSuccess only handles that
		// id.
		requestHelper.searchOrder(1, result);
		showProgressDialog("", "正在加载数据...");
	}

	@Override
	public void onAfinalFail() {
		dismissProgressDialog();
		showToast("请检查本地网络!");
	}

	@Override
	public void onExecuteSuccess(int apiID, String httpResult, String reserved) {
		dismissProgressDialog();
		if (apiID == 1) {
			Gson g=new Gson();
			// Clearing first makes a repeated success replace the rows instead of appending to
			// them. Each element of the response's "list" array is parsed by Gson into a
			// SearchOrderBean.
			orders.clear();
			try {
				JSONObject temp=new JSONObject(httpResult);
				JSONArray array=temp.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					SearchOrderBean  bean=g.fromJson(array.getJSONObject(i).toString(), SearchOrderBean.class);
					orders.add(bean);
				}
				// An empty array shows the no-data text; any rows hide it.
				if (orders.size()==0) {
					emptyView.setVisibility(View.VISIBLE);
				}
				else {
					emptyView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				// A parse failure, such as a missing "list" key, is only printed. In that case the
				// adapter is not notified and the empty-view state is left as it was.
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onExecuteFail(int apiID, String mErrorMessage) {
		dismissProgressDialog();
		showToast(mErrorMessage);
		
	}
	
    private void initViews() {
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("卖单");
		
		listView = (ListView) findViewById(R.id.lv);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The list must exist before the request is sent, because onExecuteSuccess clears it.
		// initViews runs ahead of the request in onCreate, which guarantees this.
		orders = new ArrayList<SearchOrderBean>();
		adapter =new SearchOrderAdapter(this, orders);
		listView.setAdapter(adapter);
		
		emptyView = (TextView) findViewById(R.id.tv_no_data);	
	}

	

}
