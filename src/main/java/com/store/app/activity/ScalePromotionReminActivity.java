/*
 * A plain screen with no window title that shows a promotion-rules heading and a back arrow that
 * closes it.
 */
package com.store.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.store.app.ExitApplication;
import com.store.app.R;

public class ScalePromotionReminActivity extends Activity
{

    private TextView  titleView,contentView;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature is requested before setContentView, which Android requires for
        // window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Registers this activity with the ExitApplication instance.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_scalepromotionremin);
       initViews();
    }
    
    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("促销规则");
        
       
        findViewById(R.id.public_ll_return).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
                
            }
        });
        
        contentView = (TextView) findViewById(R.id.text);
        
        
        
    }
}
