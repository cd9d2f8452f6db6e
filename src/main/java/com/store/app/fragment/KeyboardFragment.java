/*
 * Turns taps on an on-screen number pad into a cash amount and, on confirm, adds it to the
 * cashier's item list. Digit keys and the space key, which inserts the decimal point, go through
 * keyClickListener and appendDigit, which allow at most two decimal places. The delete key trims
 * the last character. Every key and delete press writes the new text to both keyboardText and
 * moneyText. Confirm re-reads the display and checks it before posting a GoodsListBean and
 * signalling CashierActivity.handler.
 */
package com.store.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.store.app.R;
import com.store.app.activity.CashierActivity;
import com.store.app.bean.GoodsListBean;

/**
 * 数字键盘输入收银金额
 */
public class KeyboardFragment extends Fragment {
    private View rootView;
    
    
    private TextView payOne;
    private TextView payTwo;
    private TextView payThree;
    private TextView payFour;
    private TextView payFive;
    private TextView paySix;
    private TextView paySeven;
    private TextView payEight;
    private TextView payNine;
    private TextView payZero;
    private TextView paySpace;
    private TextView payDel;
    private Button payAffirm;

    /**
     * Text written by the last key or delete press; confirm uses it as the item price, so it must
     * stay in step with keyboardText.
     */
    private String moneyText;
    private TextView keyboardText;
    private TextView spareTextView1;
    private TextView spareTextView2;
    private TextView spareTextView3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_keyboard, container, false);
        initViews();
        return rootView;
    }

    public void initViews(){
    	keyboardText = (TextView) rootView.findViewById(R.id.tv_keyboard_text);
    	
    	payAffirm = (Button) rootView.findViewById(R.id.pay_affirm);
    	payAffirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Double moneyDouble;
				// An empty display makes confirm do nothing. The keys only build digits with at
				// most one point, so "12." parses as 12.0.
				if (!TextUtils.isEmpty(keyboardText.getText().toString().trim())) {
					moneyDouble = Double.parseDouble(keyboardText.getText().toString().trim());
				}else {
					return;
				}
				
				String moneyHead2 = "";	// 金额的前两位
				// A leading zero is allowed only when the point follows it: "05" is rejected here,
				// while "0.5" goes on to the range checks.
				if (keyboardText.getText().toString().trim().length() > 1) {
					moneyHead2 = keyboardText.getText().toString().trim().substring(0, 2);
					if (moneyHead2.substring(0,1).equals("0") && !moneyHead2.equals("0.")) {
						Toast.makeText(getActivity(), "输入金额无效", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				Log.v("zyl", "moneyHead2:" + moneyHead2);
				if(moneyHead2.equals("00")){
					Toast.makeText(getActivity(), "输入金额无效", Toast.LENGTH_SHORT).show();
				}else if (moneyDouble<=0) {
					Toast.makeText(getActivity(), "输入金额无效", Toast.LENGTH_SHORT).show();
				}else if (Double.parseDouble(keyboardText.getText().toString().trim()) > 2000) {
					Toast.makeText(getActivity(), "金额超过2000,请重新输入！", Toast.LENGTH_SHORT).show();
					keyboardText.setText("");
				} else {
					// Quantity is fixed at 1, the name is left empty and the price comes from
					// moneyText rather than a fresh read of the display.
					GoodsListBean templatePageBean = new GoodsListBean();
					templatePageBean.setCount(1);
					templatePageBean.setPrice(moneyText+"");
					templatePageBean.setGoodsName("");
					CashierActivity.goodsListBeanList.add(templatePageBean);

					// Message 1 is sent only after the add, so the activity's handler sees the new
					// entry; the display is then cleared for the next amount.
					CashierActivity.handler.sendEmptyMessage(1);
					keyboardText.setText("");
					
				}

			}
		});
    	
    	keyboardText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Switches the confirm button between its normal and pressed drawables depending on
            // whether any amount is shown.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(TextUtils.isEmpty(s)) {
                    payAffirm.setBackgroundResource(R.drawable.rect_button_ok_normal);
                }else{
                    payAffirm.setBackgroundResource(R.drawable.rect_button_ok_press);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    	
    	payOne = (TextView) rootView.findViewById(R.id.pay_one);
    	payOne.setOnClickListener(keyClickListener);
    	payTwo = (TextView) rootView.findViewById(R.id.pay_two);
    	payTwo.setOnClickListener(keyClickListener);
    	payThree = (TextView) rootView.findViewById(R.id.pay_three);
    	payThree.setOnClickListener(keyClickListener);
    	payFour = (TextView) rootView.findViewById(R.id.pay_four);
    	payFour.setOnClickListener(keyClickListener);
    	payFive = (TextView) rootView.findViewById(R.id.pay_five);
    	payFive.setOnClickListener(keyClickListener);
    	paySix = (TextView) rootView.findViewById(R.id.pay_six);
    	paySix.setOnClickListener(keyClickListener);
    	paySeven = (TextView) rootView.findViewById(R.id.pay_seven);
    	paySeven.setOnClickListener(keyClickListener);
    	payEight = (TextView) rootView.findViewById(R.id.pay_eight);
    	payEight.setOnClickListener(keyClickListener);
    	payNine = (TextView) rootView.findViewById(R.id.pay_nine);
    	payNine.setOnClickListener(keyClickListener);
    	payZero = (TextView) rootView.findViewById(R.id.pay_zero);
    	payZero.setOnClickListener(keyClickListener);
    	paySpace = (TextView) rootView.findViewById(R.id.pay_space);
    	paySpace.setOnClickListener(keyClickListener);
    	payDel = (TextView) rootView.findViewById(R.id.pay_del);
    	payDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting from an empty display does nothing; otherwise the last digit or point
				// is dropped and moneyText updated to match.
				moneyText = keyboardText.getText().toString();
				if (moneyText.length()== 0) {
					
				}else {
					moneyText = moneyText.substring(0, moneyText.length()-1);
					keyboardText.setText(moneyText);
				}
				
			}
		});
    }
    
    
    View.OnClickListener keyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			moneyText = keyboardText.getText().toString();
			Log.v("zyl", "moneytext:" + moneyText);
			// Once two decimals exist, every key is blocked: "12.34" splits into "12" and "34",
			// and length 2 returns. "12." splits into just ["12"], so typing continues.
			if(moneyText.contains(".") ){// 有小数点
				String[] parts = moneyText.split("\\.");
				if (parts.length>1 && parts[1].length() >1) {// 最多两位小数，不再追加
					return;
				}
			}
			switch (v.getId()) {
			case R.id.pay_one:
				appendDigit("1");
				break;
			case R.id.pay_two:
				appendDigit("2");
				break;
			case R.id.pay_three:
				appendDigit("3");
				break;
			case R.id.pay_four:
				appendDigit("4");
				break;
			case R.id.pay_five:
				appendDigit("5");
				break;
			case R.id.pay_six:
				appendDigit("6");
				break;
			case R.id.pay_seven:
				appendDigit("7");
				break;
			case R.id.pay_eight:
				appendDigit("8");
				break;
			case R.id.pay_nine:
				appendDigit("9");
				break;
			case R.id.pay_zero:
				appendDigit("0");
				break;
			case R.id.pay_space:
				moneyText = keyboardText.getText().toString();
				Log.v("zyl", "moneytext:" + moneyText);
				// A second point is ignored; on an empty display the point becomes "0." so the
				// text always starts with a digit.
				if(moneyText.contains(".") ){// 有小数点
					
				}else {
					if (moneyText.equals("")) {
						appendDigit("0.");
					}else {
						appendDigit(".");
					}
				}
				break;
			}

		}
	
	};
	
	/**
	 * With a point present, appends only while fewer than two digits follow it: for "12.3", length
	 * 4 minus point index 2 gives 2, so "12.34" is allowed; "12.34" gives 3 and stays unchanged.
	 */
	private void appendDigit(String smallStr) {
		moneyText = keyboardText.getText().toString();
		
		if (moneyText.indexOf(".") != -1) {// 有小数点
			int ponitIndex = moneyText.indexOf(".");// 小数点的位置
			if ((moneyText.length() - ponitIndex) <= 2) {// 小数点后不足两位
				moneyText = moneyText+smallStr;
			}else {
				
			}
		}else {
			moneyText = moneyText+smallStr;
		}
		
		keyboardText.setText(moneyText);
	}
}
