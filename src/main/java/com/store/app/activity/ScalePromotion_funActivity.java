/*
 * Shows the promotion menu: five tappable rows, each opening its own screen, and a return button
 * that closes this one. onCreate registers the activity with ExitApplication and inflates the
 * layout. It then runs initViews, setTitle and setClickListeners in that order, because the last
 * two use the views the first one looks up.
 */
package com.store.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.LocationApplication;
import com.store.app.R;

public class ScalePromotion_funActivity extends BaseActivity {
		
		private TextView  titleTextView;
		
		private RelativeLayout couponGoSendLayout;
		private RelativeLayout couponNewLayout;
		private RelativeLayout posterLayout;
		private RelativeLayout oneYuanBuyLayout;
		private RelativeLayout deductionLayout;
		

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Adds this screen to ExitApplication's activity list before any view work is done.
			ExitApplication.getInstance().addActivity(this);
			setContentView(R.layout.activity_scalepromotion_fun);
			
			initViews();			
			setTitle();
			setClickListeners();						
		}

		/**
		 * The display width comes from LocationApplication's DisplayMetrics. Below 500 pixels, for
		 * example on a 480-px-wide screen, the four row headings are reset to 20sp and their
		 * subtitles to 12sp, overriding the layout's sizes. At 500 pixels or more, the XML sizes
		 * stay as they are.
		 */
		private void initViews() {
			titleTextView=(TextView) findViewById(R.id.tvTitle);			
			// The rows are found by position ids. relat1 opens CouponGoSendActivity, relat2
			// CouponNewActivity, relat3 PostersActivity, relat4 OneYuanBuyActivity and relat5
			// DeductionActivity, so reordering the layout means moving these lookups and their
			// listeners together.
			couponGoSendLayout = (RelativeLayout)findViewById(R.id.scalefun_relat1);	
			couponNewLayout = (RelativeLayout)findViewById(R.id.scalefun_relat2);	
			posterLayout = (RelativeLayout)findViewById(R.id.scalefun_relat3);	
			oneYuanBuyLayout = (RelativeLayout)findViewById(R.id.scalefun_relat4);	
			deductionLayout = (RelativeLayout)findViewById(R.id.scalefun_relat5);
			
			/*android适配代码 start*/
			if (LocationApplication.app.getDM().widthPixels < 500) {
				/*重设textsize*/
				((TextView)findViewById(R.id.coupon)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				((TextView)findViewById(R.id.deduction)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				((TextView)findViewById(R.id.one_pay)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				((TextView)findViewById(R.id.poster)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				((TextView)findViewById(R.id.below_coupon)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				((TextView)findViewById(R.id.below_deduction)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				((TextView)findViewById(R.id.below_one_pay)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				((TextView)findViewById(R.id.below_poster)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
			/*android适配代码 end*/
						
		}
		
		private void setTitle() {
			titleTextView.setText("促销");
		}
		
		/**
		 * Each row listener starts its screen with an explicit Intent and no extras, and leaves
		 * this activity on the back stack. Only the return button calls finish.
		 */
		private void setClickListeners() {
			findViewById(R.id.public_ll_return).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();			
						}

					});			
			
			couponGoSendLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(ScalePromotion_funActivity.this,CouponGoSendActivity.class);
					startActivity(intent);
				}
				
			});
			
			couponNewLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(ScalePromotion_funActivity.this,CouponNewActivity.class);
					startActivity(intent);
				}
				
			});
			
			posterLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(ScalePromotion_funActivity.this,PostersActivity.class);		
					startActivity(intent);
				}
				
			});
			
			oneYuanBuyLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(ScalePromotion_funActivity.this,OneYuanBuyActivity.class);
					startActivity(intent);
				}
				
			});			
			deductionLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(ScalePromotion_funActivity.this,DeductionActivity.class);
					startActivity(intent);
				}
				
			});
			
		}
		
	
}
