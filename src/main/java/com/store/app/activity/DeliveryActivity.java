/*
 * Lets the user view and edit store delivery settings: a delivery range, a minimum order amount
 * and an opening-hours window. On creation it builds the views, wires the click listeners and asks
 * ApiClient for the current settings as request 1. The reply arrives in onExecuteSuccess, which
 * fills the inputs. Hours are picked in a dialog that writes checked times into the two time
 * labels. The submit button sends request 2 with those labels and inputs, and the screen closes
 * once that request succeeds.
 */
package com.store.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.store.app.BaseActivity;
import com.store.app.R;
import com.store.app.net.callback.RequestCallback;
import com.store.app.net.ApiClient;

import org.json.JSONObject;

public class DeliveryActivity extends BaseActivity implements View.OnClickListener, RequestCallback{

	private ImageView returnIcon;
	private TextView titleView;
	
	/**
	 * Created in initData and reused for both the load request (1) and the save request (2), so it
	 * must be set before any button can be tapped.
	 */
	private ApiClient shopRequest;
	/**
	 * Raw values from the loaded settings, plus the last start and end times formatted by the
	 * dialog as "HH:MM" text.
	 */
	private String deliveryRange,openingTime,overAmount,selectedStartTime,selectedEndTime;
	
	private EditText deliveryAreaInput,minSumInput;
	private TextView startTimeView,endTimeView;
	private LinearLayout timeLayout;
	private Button submitButton;
	
	/**
	 * Held as a field so the dialog's own button listeners can dismiss the instance that
	 * showTimeDialog opened.
	 */
	private Dialog timeDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		BindListeners();
		// Order matters: initData touches views looked up by initViews and starts the load whose
		// reply writes into them.
		initData();
	}
	/*
	 * 初始化view
	 */
	private void initViews(){
		setContentView(R.layout.activity_delivery);
		returnIcon = (ImageView)findViewById(R.id.public_ll_return);
		titleView = (TextView)findViewById(R.id.tvTitle);
		
		deliveryAreaInput = (EditText)findViewById(R.id.et_delivery_area);
		minSumInput = (EditText)findViewById(R.id.et_min_sum);
		startTimeView = (TextView)findViewById(R.id.tv_start_time);
		endTimeView = (TextView)findViewById(R.id.tv_end_time);
		timeLayout = (LinearLayout)findViewById(R.id.ll_time);
		submitButton = (Button)findViewById(R.id.bt_submit);
		
	}
	/*
	 * 绑定监听器
	 */
	private void BindListeners(){
		returnIcon.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	
	/*
	 * 初始化数据，包括加载数据和请求数据
	 */
	private void initData(){
		setHeaderTitle();
		shopRequest = new ApiClient(this);
		shopRequest.getStoreSettings(1);
	}
	
	private void setHeaderTitle() {
		titleView.setText("配送");
	}
	/*
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.public_ll_return:
			finish();
			break;
		
		case R.id.ll_time:
			showTimeDialog();
			break;
			
		case R.id.bt_submit:
			// Opening hours are sent as the two labels joined by a dash, e.g. "08:00-22:30"; range
			// and minimum amount go as trimmed text without any checks here.
			shopRequest.updateStoreSettings(2,startTimeView.getText().toString().trim()+"-"+endTimeView.getText().toString().trim(),deliveryAreaInput.getText().toString().trim(),minSumInput.getText().toString().trim());
			break;
		}
	}

	@Override
	public void onAfinalFail() {
		showToast("请检查本地网络!");
	}
	

	@Override
	public void onExecuteSuccess(int whichApi, String ret, String error_code) {
		 
		if(whichApi == 1){
			
			try {
				// All three keys are read before any view changes, so a missing key throws here
				// and leaves every input as laid out.
				JSONObject jo = new JSONObject(ret);
				deliveryRange = jo.getString("deliveried_range");
				openingTime = jo.getString("opening_time");
				overAmount = jo.getString("over_amount");
				
				//配送范围
				if(TextUtils.isEmpty(deliveryRange)){
					deliveryAreaInput.setText("0");
				}else{
					deliveryAreaInput.setText(deliveryRange);
				}
				// Puts the cursor after the filled text.
				deliveryAreaInput.setSelection(deliveryAreaInput.getText().toString().length());
				
				//营业时间
				if (!TextUtils.isEmpty(openingTime)) {
					if(openingTime.contains("-")){
						// Only a value with exactly two parts updates the labels: "08:00-22:30"
						// gives start 08:00 and end 22:30, while "-22:00" has an empty first part
						// and shows start 00:00. A trailing dash, as in "08:00-", leaves one part
						// after split, so neither label changes; a part spelled "null" counts as
						// missing.
						String[] str = openingTime.split("-");
						if(str.length==2){
						   if(!TextUtils.isEmpty(str[0])&&!str[0].equals("null")){
							   startTimeView.setText(str[0]);
						   }else {
							startTimeView.setText("00:00");
						}
						   if(!TextUtils.isEmpty(str[1])&&!str[1].equals("null")){
							   endTimeView.setText(str[1]);
						   }else {
							endTimeView.setText("24:00");
						}
						}
					}
				}
				//最低起送价
				if(TextUtils.isEmpty(overAmount)){
					minSumInput.setText("0.00");
				}else{
					minSumInput.setText(overAmount);
				}
				minSumInput.setSelection(minSumInput.getText().toString().length());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(whichApi == 2){
			// Request 2 was the save, so its success closes the screen.
			showToast("提交成功");
			finish();
		}

	}
	
	@Override
	public void onExecuteFail(int whichApi, String error_code) {
		
		// The error text from the request is shown as is, for either request.
		showToast(error_code);
	}
	
	/*
	 * 显示时间选择对话框
	 */
	private void showTimeDialog(){
		
		AlertDialog.Builder dateBuilder = null;
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.time_dialog, null);
		TextView cancel = (TextView)view.findViewById(R.id.cancel);
		TextView submit = (TextView)view.findViewById(R.id.submit);
		final TimePicker tp_start = (TimePicker)view.findViewById(R.id.tp_start);
		final TimePicker tp_end = (TimePicker)view.findViewById(R.id.tp_end);
		
		//设置TimePiker为24小时格式
		tp_start.setIs24HourView(true);
		tp_end.setIs24HourView(true);
		//设置初始时间00：00，23：59
		tp_start.setCurrentHour(0);
		tp_start.setCurrentMinute(0);
		tp_end.setCurrentHour(23);
		tp_end.setCurrentMinute(59);
		
		dateBuilder = new AlertDialog.Builder(DeliveryActivity.this); 
	    dateBuilder.setView(view);
	    // show() builds and displays the dialog in one step, and its result is kept for dismissal.
	    timeDialog = dateBuilder.show();
	    cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timeDialog.dismiss();
			}
		});
	    submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each part is zero-padded to two digits: hour 9 and minute 5 give "09:05", while
				// hour 14 and minute 30 give "14:30".
				if(tp_start.getCurrentHour()<10){
					selectedStartTime = "0"+tp_start.getCurrentHour();
					if(tp_start.getCurrentMinute()<10){
						selectedStartTime = selectedStartTime+":"+"0"+tp_start.getCurrentMinute();
					}else {
						selectedStartTime = selectedStartTime+":"+tp_start.getCurrentMinute();
					}
			
				}else {
					selectedStartTime = ""+tp_start.getCurrentHour();
					if(tp_start.getCurrentMinute()<10){
						selectedStartTime = selectedStartTime+":"+"0"+tp_start.getCurrentMinute();
					}else {
						selectedStartTime = selectedStartTime+":"+tp_start.getCurrentMinute();
					}
				}
				if(tp_end.getCurrentHour()<10){
					selectedEndTime = "0"+tp_end.getCurrentHour();
					if(tp_end.getCurrentMinute()<10){
						selectedEndTime = selectedEndTime+":"+"0"+tp_end.getCurrentMinute();
					}else {
						selectedEndTime = selectedEndTime+":"+tp_end.getCurrentMinute();
					}
			
				}else {
					selectedEndTime = ""+tp_end.getCurrentHour();
					if(tp_end.getCurrentMinute()<10){
						selectedEndTime = selectedEndTime+":"+"0"+tp_end.getCurrentMinute();
					}else {
						selectedEndTime = selectedEndTime+":"+tp_end.getCurrentMinute();
					}
				}
				//判断起始时间和终止时间是否合理
				if(tp_end.getCurrentHour() > tp_start.getCurrentHour()){
					startTimeView.setText(selectedStartTime);
					endTimeView.setText(selectedEndTime);
					timeDialog.dismiss();
				}else {
					showToast("请选择合理的营业时间!");
				}
				Log.v("DeliveryActivity", "startTime:"+selectedStartTime);
				Log.v("DeliveryActivity", "endTime:"+selectedEndTime);
				
				Log.v("DeliveryActivity", "起始时间："+tp_start.getCurrentHour()+":"+tp_start.getCurrentMinute());
				Log.v("DeliveryActivity", "结束时间："+tp_end.getCurrentHour()+":"+tp_end.getCurrentMinute());
			}
		});
	    
	}
}
