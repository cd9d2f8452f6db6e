/*
 * Confirmation dialog with a title, a message, an optional text input and confirm and cancel
 * buttons that forward clicks to a Callback2. onCreate inflates the layout, sizes the window to
 * the screen width minus 100 pixels, centers it and makes it cancelable. The text setters and
 * getInputText dereference views found in onCreate, so they need the dialog to have been shown
 * first.
 */
package com.store.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.store.app.R;

/**
 * 消息确认提示对话框
 */
public class TipsDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Runs from onCreate after setContentView; it sets cancelable to true each time, which
     * overrides any earlier makeUncancelable call.
     */
    private void setCustomDialog() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mDisplayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();

        localLayoutParams.width = (mDisplayWidth - 100);
        Window localWindow = getWindow();
        localWindow.setAttributes(localLayoutParams);
        localWindow.setGravity(Gravity.CENTER);
        TipsDialog.this.setCancelable(true);
        TipsDialog.this.setCanceledOnTouchOutside(true);
    }

    private Button confirmButton;
    private Button cancelButton;
    private TextView titleTv;
    private TextView contentTv;
    private EditText contentEt;
    private Callback2 callback;
    private Activity activity;
    private Context context;

    /**
     * This constructor uses the default dialog theme and leaves the activity field null.
     */
    public TipsDialog(Context context, Callback2 callback) {
        super(context);
        this.context = context;
        this.callback = callback;
    }

    public TipsDialog(Activity activity, int themeId, Callback2 callback) {
        super(activity, themeId);
        this.context = activity;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Returns the trimmed input even while the field is hidden, and throws NullPointerException
     * before onCreate.
     */
    public String getInputText() {
        return contentEt.getText().toString().trim();
    }

    /**
     * Like the other text setters, this needs onCreate to have run, or contentTv is null.
     */
    public void setContentText(int res) {
        contentTv.setText(res);
    }

    public void setContentText(String res) {
        contentTv.setText(res);
    }

    public void setTitleText(int res) {
        titleTv.setText(res);
    }

    public void setTitleText(String res) {
        titleTv.setText(res);
    }

    /**
     * 是否显示header
     *
     * @param visible          true显示，false不显示
     */
    public void setTitleVisible(boolean visible) {
        if (visible) {
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }
    }

    /**
     * The null check makes a call before onCreate do nothing, unlike the text setters, which would
     * throw.
     */
    public void showInputField() {
        if (contentEt != null)
            contentEt.setVisibility(View.VISIBLE);
    }

    /**
     * Call this after show(): if it runs first, setCustomDialog in onCreate sets cancelable back
     * to true.
     */
    public void makeUncancelable() {
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_tips);
        setCustomDialog();

        confirmButton = (Button) findViewById(R.id.confirm_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        titleTv = (TextView) findViewById(R.id.quit_dialog_title_tv);
        contentTv = (TextView) findViewById(R.id.quit_dialog_content_tv);
        contentEt = (EditText) findViewById(R.id.et_content);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Neither button dismisses the dialog, so the callback must call dismiss to close it; a null
     * callback throws NullPointerException here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                callback.onConfirm();
                break;

            case R.id.cancel_btn:
                callback.onCancel();
                break;
        }
    }

    public interface Callback2 {
        void onConfirm();

        void onCancel();
    }
}
