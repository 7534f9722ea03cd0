/*
 * Lets the user edit the main title held in the shared userStore. init copies the stored title
 * into the text field, the save button writes the field back, and back or cancel leave without
 * writing. Every exit uses the same pair of slide transitions. The screen is registered with app
 * from onCreate until onDestroy, and analytics sessions follow onResume and onPause.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

public class ChangeMainTitleActivity extends BluetoothConnectActivity implements OnClickListener {
	private ImageView backButton = null;
	private ClearEditText titleEdit = null;
	private Button cancelButton = null;
	private Button saveButton = null;
	
	/**
	 * Must run after setContentView, since every view lookup here reads the inflated title_panel
	 * layout.
	 */
	private void init() {
		backButton = (ImageView) findViewById(R.id.back_button);
		titleEdit = (ClearEditText) findViewById(R.id.title_entry);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		saveButton = (Button) findViewById(R.id.save_button);
		
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		
		if(userStore != null) {
			titleEdit.setText("" + userStore.getMainTitle());
			
			// Guards the length() call; when a title exists the cursor moves to its end, e.g.
			// after "Home" it sits at offset 4.
			if(userStore.getMainTitle() != null) {
				titleEdit.setSelection(userStore.getMainTitle().length());
			} 
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();
		overridePendingTransition(R.anim.next_out, R.anim.next_enter);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back_button:
			case R.id.cancel_button:
				finish();
				overridePendingTransition(R.anim.next_out, R.anim.next_enter);
				break;
				
			case R.id.save_button:
				String title = titleEdit.getText().toString();
				
				// An empty field is still stored, as an empty title.
				if(title != null && userStore != null) {
					userStore.setMainTitle(title);
				}
				
				finish();
				overridePendingTransition(R.anim.next_out, R.anim.next_enter);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.title_panel);
		
		init();
		
		if(app != null) {
			app.addActivity(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(app != null) {
			app.removeActivity(this);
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
