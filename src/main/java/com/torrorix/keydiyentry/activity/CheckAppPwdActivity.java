/*
 * Guards the app with a four-digit PIN typed on an on-screen keypad. Each keypad press reaches
 * onClick, which maps the button to a digit (or 10 for delete) and passes it to inputDigit. The
 * first three digits are kept in digit1 to digit3 while pinLength counts them, and the fourth
 * completes the string that is compared with the password read from AppSettings. A match finishes
 * the activity, while a mismatch clears all entry state and shows a toast. The back key is
 * withheld, and a cancelled result for request 1 stops the service and the process.
 */
package com.torrorix.keydiyentry.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.application.MApplication;
import com.torrorix.keydiyentry.data.AppSettings;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;
import com.umeng.analytics.MobclickAgent;

public class CheckAppPwdActivity extends Activity implements OnClickListener {
	private AppSettings userPreferences = null;
	private MApplication app = null;
	private EditText pwdField1 = null;
	private EditText pwdField2 = null;
	private EditText pwdField3 = null;
	private EditText pwdField4 = null;
	private ImageButton digitButton1 = null;
	private ImageButton digitButton2 = null;
	private ImageButton digitButton3 = null;
	private ImageButton digitButton4 = null;
	private ImageButton digitButton5 = null;
	private ImageButton digitButton6 = null;
	private ImageButton digitButton7 = null;
	private ImageButton digitButton8 = null;
	private ImageButton digitButton9 = null;
	private ImageButton digitButton0 = null;
	private Button deleteButton = null;
	/**
	 * Number of digits typed so far, 0 to 3 between presses; it reaches 4 only inside inputDigit
	 * and is reset to 0 there on both outcomes.
	 */
	private int pinLength = 0;
	private String digit1 = null;
	private String digit2 = null;
	private String digit3 = null;
	private String enteredPassword = null;
	private BluetoothAdapter bluetoothAdapter;
	private Intent launchIntent = null;
	
	private void initViews() {
		// Settings opened under this preferences name; inputDigit reads the stored app password
		// from it.
		userPreferences = new AppSettings(this.getApplicationContext(), "torrorix_keydiy_saveUser");
		app = (MApplication)getApplication();
		
		pwdField1 = (EditText)findViewById(R.id.pwdField1);
		pwdField2 = (EditText)findViewById(R.id.pwdField2);
		pwdField3 = (EditText)findViewById(R.id.pwdField3);
		pwdField4 = (EditText)findViewById(R.id.pwdField4);
		
		digitButton0 = (ImageButton)findViewById(R.id.pad_0);
		digitButton1 = (ImageButton)findViewById(R.id.pad_1);
		digitButton2 = (ImageButton)findViewById(R.id.pad_2);
		digitButton3 = (ImageButton)findViewById(R.id.pad_3);
		digitButton4 = (ImageButton)findViewById(R.id.pad_4);
		digitButton5 = (ImageButton)findViewById(R.id.pad_5);
		digitButton6 = (ImageButton)findViewById(R.id.pad_6);
		digitButton7 = (ImageButton)findViewById(R.id.pad_7);
		digitButton8 = (ImageButton)findViewById(R.id.pad_8);
		digitButton9 = (ImageButton)findViewById(R.id.pad_9);
		deleteButton = (Button)findViewById(R.id.pad_delete);
		
		digitButton0.setOnClickListener(this);
		digitButton1.setOnClickListener(this);
		digitButton2.setOnClickListener(this);
		digitButton3.setOnClickListener(this);
		digitButton4.setOnClickListener(this);
		digitButton5.setOnClickListener(this);
		digitButton6.setOnClickListener(this);
		digitButton7.setOnClickListener(this);
		digitButton8.setOnClickListener(this);
		digitButton9.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	// digit 10 stands for the delete key; the fourth digit triggers the password check
	private void inputDigit(int digit) {
		if(digit == 10) {
			// When nothing has been typed, pinLength is already 0 and delete does nothing.
			if(pinLength != 0) {
				pinLength--;
				
				// After the decrement, pinLength equals the index of the digit just removed. Only
				// 0 to 2 can occur, because a fourth digit never stays entered. For example, with
				// three digits typed, delete sets pinLength to 2 and clears pwdField3 and digit3.
				switch(pinLength) {
					case 0:
						pwdField1.setText("");
						digit1 = null;
						break;
					case 1:
						pwdField2.setText("");
						digit2 = null;
						break;
					case 2:
						pwdField3.setText("");
						digit3 = null;
						break;
				}
			}
		} else {
			// Always true between presses, since pinLength is reset to 0 whenever it reaches 4.
			if(pinLength <= 3) {
				pinLength++;
				
				switch(pinLength) {
					case 1:
						// The field shows a fixed placeholder and never the digit; the real digit
						// goes into digit1.
						pwdField1.setText("0");
						digit1 = Integer.toString(digit);
						break;
					case 2:
						pwdField2.clearFocus();
						pwdField2.setText("0");
						digit2 = Integer.toString(digit);
						break;
					case 3:
						pwdField3.clearFocus();
						pwdField3.setText("0");
						digit3 = Integer.toString(digit);
						break;
					case 4:
						pwdField4.clearFocus();
						pwdField4.setText(".");
						// Concatenates the decimal strings, e.g. presses 1, 2, 3, 4 give "1234".
						enteredPassword = digit1 + digit2 + digit3 + Integer.toString(digit);
						
						// A missing settings object or stored password rejects every entry;
						// otherwise the comparison ignores case.
						if(userPreferences == null || userPreferences.getAppPassword() == null || !userPreferences.getAppPassword().equalsIgnoreCase(enteredPassword)) {
							pinLength = 0;
							digit1 = null;
							digit2 = null;
							digit3 = null;
							enteredPassword = null;
							
							pwdField1.setText("");
							pwdField2.setText("");
							pwdField3.setText("");
							pwdField4.setText("");
							
							ToastUtil.show(CheckAppPwdActivity.this, getResources().getString(R.string.password_incorrect));
							
							return;
						}
							
						// The entered digits are cleared on success as well, before finishing.
						pinLength = 0;
						digit1 = null;
						digit2 = null;
						digit3 = null;
						enteredPassword = null;
						
						this.finish();
						// No enter animation, only an exit one.
						overridePendingTransition(0, R.anim.next_exit);
						break;
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// For request 1, a cancel stops the service, finishes the tracked activities and ends the
		// process.
		if(requestCode == 1 && resultCode == RESULT_CANCELED) {
			Intent stopIntent = new Intent(this, KeyDiyEntryService.class);
			
			stopService(stopIntent);
			
			if(app != null) {
				app.exitAll();
			}
			
			System.exit(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.pad_1:
				inputDigit(1);
				break;
			case R.id.pad_2:
				inputDigit(2);
				break;
			case R.id.pad_3:
				inputDigit(3);
				break;
			case R.id.pad_4:
				inputDigit(4);
				break;
			case R.id.pad_5:
				inputDigit(5);
				break;
			case R.id.pad_6:
				inputDigit(6);
				break;
			case R.id.pad_7:
				inputDigit(7);
				break;
			case R.id.pad_8:
				inputDigit(8);
				break;
			case R.id.pad_9:
				inputDigit(9);
				break;
			case R.id.pad_0:
				inputDigit(0);
				break;
			case R.id.pad_delete:
				inputDigit(10);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_app_password);
		
		initViews();
		// Relies on initViews having assigned app, so these two calls must stay in this order.
		app.addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(app != null) {
			app.removeActivity(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			// Returning false without calling super skips Activity's default back handling for
			// this key, which would otherwise finish the screen.
			case KeyEvent.KEYCODE_BACK:
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
