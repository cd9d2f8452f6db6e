/*
 * Shows the about screen: it adds itself to the app-wide exit list, loads the layout, shows the
 * installed version, makes the back row close the screen and sets the title text.
 */
package com.store.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.store.app.BaseActivity;
import com.store.app.ExitApplication;
import com.store.app.R;
import com.store.app.utils.CommonUtils;

public class AboutUsActivity extends BaseActivity {
	private TextView tv_version_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_about_us);
		initVersionView();
		
		findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("关于我们");
	}

	private void initVersionView() {
		tv_version_name = (TextView) findViewById(R.id.tv_version_name);
		// The version name gets a "V " prefix, so a version name of 2.1 shows as "V 2.1".
		tv_version_name.setText("V "+ CommonUtils.getAppVersionName());
	}
}
