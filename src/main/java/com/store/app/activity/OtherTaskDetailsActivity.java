/*
 * Shows one task's details. On creation it reads a processing id from the launching intent and
 * sends two requests with it: code 1 for the task detail and code 5 for its log list. Both lists
 * are handed to TaskMixedAdapter by reference in initViews, so onExecuteSuccess only has to append
 * to them and call notifyDataSetChanged. Code 1 also sets the adapter's header from the detail.
 * The two responses are handled independently, so either may arrive first.
 */
package com.store.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.TaskMixedAdapter;
import com.store.app.bean.SubTaskDetailsBean;
import com.store.app.bean.TaskDetailsListBean;
import com.store.app.bean.TaskHeadBean;
import com.store.app.bean.TaskLogBean;
import com.store.app.net.ApiClient;
import com.store.app.net.callback.RequestCallback;
import com.store.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherTaskDetailsActivity extends BaseActivity implements
		RequestCallback {

	private TaskMixedAdapter adapter;
	private ListView listView;
	private ImageView backButton;
	private TextView titleView;
	private String processingId;
	private Dialog loadingDialog;
	private ApiClient apiClient;

	/**
	 * Shared with the adapter, so appending here and then notifying is how rows appear.
	 */
	private List<TaskDetailsListBean> detailList = new ArrayList<TaskDetailsListBean>();
	private List<TaskLogBean> logList = new ArrayList<TaskLogBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_task_detials);
		ExitApplication.getInstance().addActivity(this);
		initViews();

		// The request codes 1 and 5 sent here select the branch taken in onExecuteSuccess.
		if (getIntent() != null) {
			processingId = getIntent().getStringExtra("processing_id");
			apiClient = new ApiClient(this);
			apiClient.getSubTaskDetail(1,
					processingId);
			apiClient
					.getTaskLogList(5, processingId);
		}
	}

	private void initViews() {
		apiClient = new ApiClient(this);
		backButton = (ImageView) findViewById(R.id.public_ll_return);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText("详情");
		listView = (ListView) findViewById(R.id.lv);
		adapter = new TaskMixedAdapter(this, detailList, logList,
				new TaskMixedAdapter.OnDetailClickListener() {

					// 详情图片
					@Override
					public void onDetailClick(TaskDetailsListBean bean,
							int position) {
					}
				});
		listView.setAdapter(adapter);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Called when a request cannot reach the network; only a toast is shown and both lists stay as
	 * they are.
	 */
	@Override
	public void onAfinalFail() {
		showToast("请检查本地网络！");
	}

	@Override
	public void onExecuteSuccess(int requestCode, String result, String msg) {
		if (requestCode == 1) {
			try {
				// The detail arrives as a JSON string under "detail", which Gson maps onto
				// SubTaskDetailsBean; selected fields are then copied into a TaskHeadBean for the
				// list header.
				JSONObject jb = new JSONObject(result);
				String detail = jb.getString("detail");
				Gson gson = new Gson();
				SubTaskDetailsBean bean = gson.fromJson(jb.getString("detail")
						.toString(), SubTaskDetailsBean.class);
				TaskHeadBean taskInfo = new TaskHeadBean();
				taskInfo.setTv_expiration_date(bean.getExpried_date());
				taskInfo.setTv_reward(bean.getAmount());
				taskInfo.setPayment_way_key(bean.getPayment_way_key());
				taskInfo.setTv_content(bean.getDesc1());
				taskInfo.setTv_content_title(bean.getTask_name());
				adapter.setHeadBean(taskInfo);

				String doc = jb.getString("doc_url");
				// doc_url is turned into a map from path_id to picture URL, and each entry of the
				// bean's json_data array is joined to it by path_id, so a path_id absent from the
				// map gives a row with a null picture URL.
				Map<String, String> doc_url = CommonUtils.parseDocUrl(doc);
				JSONArray array = new JSONArray(bean.getJson_data());
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					String path_id = object.getString("path_id");
					String title = object.getString("title");
					String url = doc_url.get(path_id);
					TaskDetailsListBean detailsBean = new TaskDetailsListBean();
					detailsBean.setPicUrl(url);
					detailsBean.setTitle(title);
					detailList.add(detailsBean);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 5) {
			try {
				JSONObject jb = new JSONObject(result);
				// Each element of "list" becomes one log row built from its event_desc and
				// tracked_date, kept in server order.
				JSONArray array = jb.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					TaskLogBean logBean = new TaskLogBean(
							object.getString("event_desc"),
							object.getString("tracked_date"));
					logList.add(logBean);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExecuteFail(int requestCode, String result) {
		showToast(result);
	}

}
