/*
 * Shows a task's details and lets the user accept it. onCreate reads task_id and requests the
 * detail under code 1; the response fills the adapter's header bean and one row per attached
 * document. The submit button sends an accept request under code 2 with the saved login phone. On
 * success it opens WillSubmitTaskDetailsActivity with the returned processing_id, posts
 * EventBusBean(224) on the default bus, and finishes.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.adapter.TaskDetailsAdapter;
import com.store.app.bean.EventBusBean;
import com.store.app.bean.NewTaskDetialsBean;
import com.store.app.bean.TaskDetailsListBean;
import com.store.app.bean.TaskHeadBean;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;
import com.store.app.utils.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewTaskDetailsActivity extends BaseActivity implements RequestCallback{
	
	private ImageView backView;// 返回按钮
	private TextView titleView; // 标题	
	private List<TaskDetailsListBean> detailList;
	private ListView listView; 
	private LinearLayout submitLayout;
	private TaskDetailsAdapter taskAdapter;
	private String taskId;
	private ApiClient taskPresenter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_task_details);
		ExitApplication.getInstance().addActivity(this);
		initViews();
		if(getIntent()!=null){
			taskId=getIntent().getStringExtra("task_id");
			// The ApiClient is created only in this branch, and the submit listener relies on it.
			taskPresenter=new ApiClient(this);
			// taskId is null if the "task_id" extra is absent, and it is passed on as is.
			taskPresenter.getTaskDetail(1, taskId);
		}
	}
	
	private void initViews() {
		submitLayout=(LinearLayout)findViewById(R.id.submit);
		backView=(ImageView)findViewById(R.id.public_ll_return);
		titleView=(TextView)findViewById(R.id.tvTitle);
		titleView.setText("详情");
		listView=(ListView)findViewById(R.id.lv);
		// The list is shared with the adapter; rows are appended to it and the adapter is
		// notified.
		detailList=new ArrayList<TaskDetailsListBean>();
		taskAdapter=new TaskDetailsAdapter(this, detailList);
		listView.setAdapter(taskAdapter);		
		
		submitLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone comes from default SharedPreferences under "login_phone". If it is
				// empty, tapping submit does nothing and shows no feedback.
				String phone = PreferenceManager.getDefaultSharedPreferences(
						NewTaskDetailsActivity.this).getString("login_phone", "");
				if (!TextUtils.isEmpty(phone)) {
					taskPresenter.acceptTask(2, taskId, phone);
				}
			}
		});
		

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onAfinalFail() {
		showToast("请检查本地网络！");
	}

	@Override
	public void onExecuteSuccess(int requestType, String result, String followerCount) {
		if(requestType==1){
			try {
				JSONObject rootObject=new JSONObject(result);
				// The value is read and thrown away; a missing "detail" key throws here and is
				// caught below.
				rootObject.getString("detail");//任务字段
				// "detail" holds a JSON string that Gson maps to the bean; its fields are then
				// copied into the header bean.
				NewTaskDetialsBean taskDetialsBean=new Gson().fromJson(rootObject.getString("detail").toString(), NewTaskDetialsBean.class);
				TaskHeadBean detialsBean=new TaskHeadBean();				
				detialsBean.setTv_expiration_date(taskDetialsBean.getExpried_date());
				detialsBean.setTv_reward(taskDetialsBean.getAmount());
				detialsBean.setPayment_way_key(taskDetialsBean.getPayment_way_key());
				detialsBean.setTv_content(taskDetialsBean.getDesc1());
				detialsBean.setTv_content_title(taskDetialsBean.getTask_name());
				taskAdapter.setHeadBean(detialsBean);

				// doc_url is parsed into a path_id to image URL map. Each json_data item looks up
				// its image here, and an unknown path_id gives a null picUrl.
				Map<String, String> imgURLMap = CommonUtils.parseJsonToMap(rootObject.getString("doc_url"));				
				// json_data is itself a JSON array string whose items have path_id and title.
				JSONArray jsonArray=new JSONArray(taskDetialsBean.getJson_data());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item=jsonArray.getJSONObject(i);
					String path_id=item.getString("path_id");
					String title=item.getString("title");					
					String imageUrl = imgURLMap.get(path_id);
					TaskDetailsListBean detailsBean=new TaskDetailsListBean();
					detailsBean.setPicUrl(imageUrl);
					detailsBean.setTitle(title);
					detailList.add(detailsBean);
				}
				// Notified once after all rows are added; an exception partway through skips this
				// call.
				taskAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(requestType==2){
			try {
				JSONObject jsObj = new JSONObject(result);
				// A missing processing_id throws and is caught, so no navigation or event happens.
				String processing_id = jsObj.getString("processing_id");
				Intent intent = new Intent(NewTaskDetailsActivity.this,WillSubmitTaskDetailsActivity.class);
				intent.putExtra("processing_id", processing_id);
				startActivity(intent);
				// Posted before finish so other screens on the default bus receive code 224.
				EventBus.getDefault().post(new EventBusBean(224));
				finish();				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExecuteFail(int requestType, String message) {
		showToast(message);
	}

}
