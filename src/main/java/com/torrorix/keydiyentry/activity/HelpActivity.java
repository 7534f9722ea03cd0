/*
 * Shows the help layout and closes with the open/close transition, from either the header back
 * button or the back key. It joins the application's activity list in onCreate and leaves it in
 * onDestroy.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.application.MApplication;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends BluetoothConnectActivity implements View.OnClickListener {

	private LinearLayout contentLayout = null;
	/**
	 * This class's own app field, set in init from getApplication(). onCreate and onDestroy use it
	 * without a null check, so init must run first.
	 */
	private MApplication app = null;
	private ImageView backImage = null;
	
	private void init(){
		contentLayout = (LinearLayout)findViewById(R.id.help_layout);
		app = (MApplication) getApplication();
		backImage = (ImageView) findViewById(R.id.btn_back_header);
		
		backImage.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_header: 
			finish();
			overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
			break;
		default: 
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);
        
        init();
        
        app.addActivity(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	app.removeActivity(this);
    	// Lets go of the layout's background drawable and the layout reference, so neither is kept
    	// after the screen is destroyed.
    	contentLayout.setBackground(null);
    	contentLayout = null;
    }
    
    @Override
    protected void onPause() {
            super.onPause();
            MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
            super.onResume();
            MobclickAgent.onResume(this);
    }
    
	
}
