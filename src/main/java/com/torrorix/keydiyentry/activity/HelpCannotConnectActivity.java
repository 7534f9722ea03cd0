/*
 * Shows the cannot-connect help as a dialog-like screen that reports the user's choice as its
 * result: RESULT_FIRST_USER (1) for closing through the header button or the back key, and
 * RESULT_FIRST_USER+1 (2) for retry. Each exit slides the screen out to the bottom, with no enter
 * animation for the screen beneath.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.torrorix.keydiyentry.R;
import com.umeng.analytics.MobclickAgent;

public class HelpCannotConnectActivity extends BluetoothConnectActivity implements View.OnClickListener {

	private ImageView backImage = null;
	private Button retryButton = null;
	
	private void init(){
		
		backImage = (ImageView) findViewById(R.id.btn_back_header);
		retryButton = (Button)findViewById(R.id.dialog_nofity_retry);
		
		backImage.setOnClickListener(this);
		retryButton.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed() finishes the screen, so it reaches the
		// caller.
		setResult(RESULT_FIRST_USER, new Intent());
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.activity_exit_to_bottom);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_header: 
			setResult(RESULT_FIRST_USER, new Intent());
			finish();
			overridePendingTransition(0, R.anim.activity_exit_to_bottom);
			break;
		case R.id.dialog_nofity_retry: 
			// The caller tells retry apart from close by this value: 2 here, against 1 for the
			// other exits.
			setResult(RESULT_FIRST_USER+1, new Intent());
			finish();
			overridePendingTransition(0, R.anim.activity_exit_to_bottom);
			break;
		default:
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_no_ble); 
        
        init();
        
        // app comes from BluetoothConnectActivity and may be null, so it is checked both here and
        // before removal in onDestroy.
        if(app != null){
			app.addActivity(this);
		}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(app != null){
			app.removeActivity(this);
		}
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
