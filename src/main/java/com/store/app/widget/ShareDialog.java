/*
 * Shows share choices in a dialog anchored to the bottom of the screen. onCreate sets the layout,
 * stretches the window to the display width, places it at the bottom with its animation and then
 * calls initViews, which looks up the buttons and routes their clicks to onClick. onClick passes
 * the four share buttons to the matching ShareListener method and closes the dialog on cancel.
 */
package com.store.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.store.app.R;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener{
	private TextView friendCircleButton,weixinFriendButton,qqFriendButton,qqZoneButton,cancelButton;
	/**
	 * Kept so onCreate can read the display's width in pixels.
	 */
	private Activity activity;
	public interface ShareListener{
		void WeChatFriends(View v);
		void FriendCircle(View v);
		void QQFriends(View v);
		void QQZone(View v);
		void Email(View v);
		void SMS(View v);
		void Copy(View v);
	}
	/**
	 * Must be non-null: onClick calls it without a check.
	 */
	private ShareListener shareListener;
	
	public ShareDialog(Activity context,ShareListener shareListener) {
		super(context, R.style.dialog_with_alpha);
        this.activity = context;
        this.shareListener= shareListener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // 取得窗口属性
        WindowManager.LayoutParams params = this.getWindow()
                .getAttributes();
        // 设置窗口宽度为充满全屏
        params.width = metrics.widthPixels;
        // 设置窗口位置属于正下方
        Window window = this.getWindow();
        // The width change only takes effect once the attributes are written back to the window.
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Umengstyle);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The buttons exist only after setContentView, so the lookups have to follow it.
        initViews();
    }
    
    void initViews(){ 	
    	friendCircleButton = (TextView) findViewById(R.id.btn_friendCircle);
    	weixinFriendButton = (TextView) findViewById(R.id.btn_weixin_friend);
    	qqFriendButton = (TextView) findViewById(R.id.btn_qq_friend);
    	qqZoneButton = (TextView) findViewById(R.id.btn_qq_zone);
    	cancelButton = (TextView) findViewById(R.id.btn_cancle);
    	
    	friendCircleButton.setOnClickListener(this);
    	weixinFriendButton.setOnClickListener(this);
    	qqFriendButton.setOnClickListener(this);
    	qqZoneButton.setOnClickListener(this);
    	cancelButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_weixin_friend:
			shareListener.WeChatFriends(v);
			break;
			
		case R.id.btn_friendCircle:
			shareListener.FriendCircle(v);
			break;
			
		case R.id.btn_qq_friend:
			shareListener.QQFriends(v);
			break;
			
		case R.id.btn_qq_zone:
			shareListener.QQZone(v);
			break;
		case R.id.btn_cancle:
			dismiss();
			break;

		// Clicks from any other view are ignored.
		default:
			break;
		}
	}
}
