/*
 * Sets or changes the app password kept in userStore. An empty stored password counts as none: the
 * old-password field is hidden and the title asks for a first password, and otherwise the title
 * reads as a change. On save the checks run in order and stop at the first failure, which shows a
 * toast and keeps the screen open. A successful save closes the screen.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

public class SettingForAppPwdActivity extends BluetoothConnectActivity implements View.OnClickListener {
	
	private ImageView backImage = null;
	private ClearEditText oldPassword = null;
	private ClearEditText newPassword = null;
	private ClearEditText confirmPassword = null;
	private TextView titleText = null;
	private Button cancelButton = null;
	private Button saveButton = null;
	
	private void init(){
		backImage = (ImageView) findViewById(R.id.btn_back_header);//返回
		titleText = (TextView) findViewById(R.id.setting_password_title);
		
		oldPassword = (ClearEditText) findViewById(R.id.setting_apppassword_old);
		newPassword = (ClearEditText) findViewById(R.id.setting_apppassword_new);
		confirmPassword = (ClearEditText) findViewById(R.id.setting_apppassword_new_repeat);
		cancelButton = (Button) findViewById(R.id.btn_cancel_footer);
		saveButton = (Button) findViewById(R.id.btn_save_footer);
		
		backImage.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		if(userStore !=null){
			if(userStore.getAppPassword().equals("")){
				titleText.setText(getResources().getString(R.string.set_firstTimePassword));
				oldPassword.setVisibility(View.GONE);
			}else{
				titleText.setText(getResources().getString(R.string.set_modifyPassword));

			}
		}
	}
	
	/**
	 * Shared by the back key, the header back button and the cancel button, so all three leave
	 * with the same transition.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeActivity();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.btn_back_header:
				closeActivity();
				break;
			case R.id.btn_cancel_footer:
				closeActivity();
				break;
			case R.id.btn_save_footer:
				
				String appOldPwdString = oldPassword.getText().toString();
				String appNewPwdString = newPassword.getText().toString();
				String appNewRepeat_PwdString = confirmPassword.getText().toString();
				
				String originalPwd = userStore.getAppPassword();
				// The old password is checked only when one is stored; with none stored, any old
				// text passes.
				if( !originalPwd.equals("") && !appOldPwdString.equals(originalPwd)){//需要验证密码
					ToastUtil.show(this, getResources().getString(R.string.setting_apppassword_oldpwd_wrong));
					break;
				}
				if(!appNewPwdString.equals(appNewRepeat_PwdString)) {//新密码/重复密码
					ToastUtil.show(this, getResources().getString(R.string.password_not_same));
					break;
				}
				// An empty new password skips this length check, so an empty value can reach the
				// save below.
				if( !appNewPwdString.equals("") && appNewPwdString.length()<4){
					ToastUtil.show(this, getResources().getString(R.string.password_wrong_digits));
					break;
				}
				
				// Saved only when the old or the new entry is exactly 4 characters long. Example:
				// with "1234" stored, old "1234" and new and repeat left empty, "" is saved, which
				// counts as no password next time. With nothing stored and new "12345", the checks
				// above pass but neither length is 4, so the save is refused.
				if( appOldPwdString.length() == 4 
						|| appNewPwdString.length() == 4 ){
					userStore.setAppPassword(appNewPwdString);
					ToastUtil.show(this, getResources().getString(R.string.setting_apppassword_save_success));
					finish();
					overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
				}else{
					ToastUtil.show(this, getResources().getString(R.string.password_wrong_digits));
				}
				break;
			default:
				break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_activity_setting_apppassword);
        
        init();
        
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
