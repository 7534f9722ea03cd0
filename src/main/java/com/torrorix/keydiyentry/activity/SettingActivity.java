/*
 * Settings menu whose rows open sub-screens, check for an app update or confirm leaving the app.
 * One Intent is made in init and reused, with its target class reset on each click. A new-version
 * badge compares the installed version code with the code kept in userStore. init shows the badge
 * and records hasNewVersion when the installed code is higher, and opening help stores the
 * installed code and hides the badge. So the badge appears after each upgrade until help is
 * opened.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.AlertDialogBuilder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends BluetoothConnectActivity implements View.OnClickListener {

	private ImageView backImage = null;
	private LinearLayout extraLayout = null;
	private LinearLayout appPwdLayout = null;
	private LinearLayout bleLayout = null;
	private LinearLayout skinLayout = null;
	private LinearLayout dealersLayout = null;
	private LinearLayout functionLayout = null;
	private LinearLayout exitLayout = null;
	private RelativeLayout helpLayout = null;
	private RelativeLayout updateLayout = null;
	private TextView versionText = null;
	/**
	 * Reused by every navigation row; each click only replaces its target class before
	 * startActivity.
	 */
	private Intent intent = null;
	private TextView newBadge = null;
	
	private void init(){
		intent = new Intent();
		
		backImage = (ImageView) findViewById(R.id.btn_back_header);
		appPwdLayout = (LinearLayout) findViewById(R.id.setting_layout_apppassword);
		bleLayout = (LinearLayout) findViewById(R.id.setting_layout_ble);
		updateLayout = (RelativeLayout) findViewById(R.id.setting_layout_version);
		versionText = (TextView) findViewById(R.id.setting_app_version);
		skinLayout = (LinearLayout) findViewById(R.id.setting_layout_skin);
		dealersLayout = (LinearLayout) findViewById(R.id.setting_layout_dealers);
		functionLayout =  (LinearLayout) findViewById(R.id.setting_layout_function);
		helpLayout =  (RelativeLayout) findViewById(R.id.setting_layout_help);
		exitLayout =  (LinearLayout) findViewById(R.id.setting_layout_exit);
		newBadge = (TextView)findViewById(R.id.relativeLayout1_nofity_new);
		backImage.setOnClickListener(this);
		appPwdLayout.setOnClickListener(this);
		bleLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		skinLayout.setOnClickListener(this);
		dealersLayout.setOnClickListener(this);
		functionLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		
		versionText.setText("V "+DeviceUtils.getVersionName(this));
		
		// Example: installed code 12 and stored code 11 shows the badge; once help is opened the
		// stored code becomes 12 and the next init leaves it hidden. If the stored code is ever
		// higher, the badge stays hidden.
		int appVer = DeviceUtils.getVersionCode(this);
		int storedCode = userStore.getVersionCode();
		if(appVer > storedCode){
			// Only ever set to true here; nothing in this class clears it.
			userStore.setHasNewVersion(true);
			newBadge.setVisibility(View.VISIBLE);
		}
	}
	
	private void checkForUpdate(){
		// With the automatic popup turned off, the check's result goes to SettingUpdateListener
		// instead of a built-in dialog; incremental updates are allowed.
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new SettingUpdateListener(this));
		UmengUpdateAgent.forceUpdate(this);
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
			case R.id.setting_layout_apppassword: 
				intent.setClass(this, SettingForAppPwdActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_from_top, R.anim.activity_exit_to_top);
				break;
			case R.id.setting_layout_ble: 
				intent.setClass(this, SettingForBleActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_from_top, R.anim.activity_exit_to_top);
				break;
			case R.id.setting_layout_version: 
				// The toast tells the user a check has started; the result comes later through the
				// listener set in checkForUpdate.
				ToastUtil.show(this, getResources().getString(R.string.setting_auto_check_version));
				checkForUpdate();
				break;
			case R.id.setting_layout_skin: 
				intent.setClass(this, SettingForSkinActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_from_top, R.anim.activity_exit_to_top);
				break;
			case R.id.setting_layout_dealers: 
				intent.setClass(this, SettingForDealersActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_from_top, R.anim.activity_exit_to_top);
				break;
			case R.id.setting_layout_function: 
				intent.setClass(this, SettingForFunctionActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_from_top, R.anim.activity_exit_to_top);
				break;
			case R.id.setting_layout_help: 
				int appVer = DeviceUtils.getVersionCode(this);
				int storedCode = userStore.getVersionCode();
				if(appVer > storedCode){
					// Storing the installed code makes the comparison in init false from now on,
					// so the badge stays hidden until the version code rises again.
					userStore.setVersionCode(appVer);//存储新版本
					newBadge.setVisibility(View.GONE);
				}

				intent.setClass(this, HelpActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_enter_from_top, R.anim.activity_exit_to_top);
				break;
			// The app is left only through ExitAppClickListener when the user confirms; the cancel
			// button gets SettingEmptyClickListener.
			case R.id.setting_layout_exit: new AlertDialogBuilder(this).builder()
							.setMessage(getResources().getString(R.string.notice_exit_app))
							.setPositiveButton(getResources().getString(R.string.confirm), new ExitAppClickListener(this))
							.setNegativeButton(getResources().getString(R.string.cancel), new SettingEmptyClickListener(this)).show();
				break;
			default: 
				break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        
        init();
        
        // Unlike in onDestroy, app is not null-checked here.
        app.addActivity(this);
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
