/*
 * Dialog for entering a product's sales unit and minimum pack, sized to the screen width minus 100
 * pixels and centered. It finds its views in onCreate, which runs when the dialog is first shown,
 * so setValues works only after that. On submit it rejects a unit or minimum pack of "0", fills
 * blank inputs with "1", passes "1", unit and minimum pack to the listener, and dismisses. Each
 * edit to the unit field is mirrored into a preview field as the user types.
 */
package com.store.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.store.app.R;
import com.store.app.utils.ToastUtils;

public class SetGoodTypeDialog extends Dialog {
    /**
     * All view fields stay null until onCreate assigns them from R.layout.dialog_setgoodtype.
     */
    private TextView unitLabel,minPackLabel,priceLabel,stockLabel,defaultCountLabel,cancelTv,submitTv;
    private EditText previewEt,unitEt,minPackEt;

    private SubmitListener listener;
    private Activity activity;
    /**
     * The Activity is kept for reading the screen metrics and for showing toasts; the dialog uses
     * the R.style.dialog_with_alpha theme.
     */
    public SetGoodTypeDialog(Activity context, SubmitListener listener) {
        super(context, R.style.dialog_with_alpha);
        this.activity = context;
        this.listener = listener;
    }

    /**
     * Calling this before the dialog is shown dereferences labels that are still null and throws
     * NullPointerException.
     */
    public void setValues(String unitValue,String minPackValue,String priceValue,String stockValue){
       unitLabel.setText(unitValue);
       minPackLabel.setText(minPackValue);
       priceLabel.setText(priceValue);
       stockLabel.setText(stockValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setgoodtype);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mDisplayWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // Example: a 1080 px wide screen gives a 980 px dialog, leaving 50 px on each side once it
        // is centered.
        localLayoutParams.width = (mDisplayWidth - 100);
        Window localWindow = getWindow();
        localWindow.setAttributes(localLayoutParams);
        localWindow.setGravity(Gravity.CENTER);//居中显示
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        unitLabel =  findViewById(R.id.diasetgoodtype_tv5);
        minPackLabel =  findViewById(R.id.diasetgoodtype_tv6);
        priceLabel =  findViewById(R.id.diasetgoodtype_tv7);
        stockLabel =  findViewById(R.id.diasetgoodtype_tv8);
        defaultCountLabel =  findViewById(R.id.diasetgoodtype_tv9);
        unitEt =  findViewById(R.id.diasetgoodtype_tv10);
        minPackEt =  findViewById(R.id.diasetgoodtype_tv11);
        previewEt =  findViewById(R.id.diasetgoodtype_tv12);
        cancelTv =  findViewById(R.id.tv_cancle_submit);
        submitTv =  findViewById(R.id.tv_ok_submit);
        // The default count label shows "1", the same value always sent as the first listener
        // argument.
        defaultCountLabel.setText("1");
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetGoodTypeDialog.this.dismiss();
            }
        });

        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String  unitNum = unitEt.getText().toString().trim();
                String  minPackNum = minPackEt.getText().toString().trim();
                // Only the exact text "0" is rejected here; any other text, blank included, goes
                // on to the else branch.
                if("0".equals(unitNum)){
                    ToastUtils.showToast(activity,"销售单位不能为0");
                }else if("0".equals(minPackNum)){
                    ToastUtils.showToast(activity,"最小包装不能为0");
                }else {
                    // This first listener argument is fixed at "1" and never read from the inputs.
                    String noNumber = "1";
                    // Blank input is written back as "1" so the field shows what is submitted; an
                    // empty unit with minimum pack "6" submits ("1", "1", "6").
                    if(TextUtils.isEmpty(unitNum)){
                        unitEt.setText("1");
                        unitNum = unitEt.getText().toString().trim();
                    }
                    if(TextUtils.isEmpty(minPackNum)){
                        minPackEt.setText("1");
                        minPackNum = minPackEt.getText().toString().trim();
                    }
                    // With a null listener the dialog still closes, but nothing is reported.
                    if(listener!=null){
                        listener.onSubmit(noNumber,unitNum,minPackNum);
                    }
                    SetGoodTypeDialog.this.dismiss();
                }

            }
        });
        unitEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText on unitEt during submit also fires this watcher, so the preview shows
                // the "1" filled in for a blank unit.
                previewEt.setText(s.toString());
            }
        });

    }
    /**
     * Receives the three values as text, in the order fixed value, unit, minimum pack.
     */
    public interface SubmitListener{
        void onSubmit(String noNumValue,String unitValue,String minNumValue);
    }

}
