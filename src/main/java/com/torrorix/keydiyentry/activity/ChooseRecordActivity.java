/*
 * Shows a titled list screen chosen by the "_flag" extra: 1 selects the name-list title, 2 selects
 * the ID-list title, and any other value leaves the layout's own title. When external storage is
 * mounted, init makes sure the app's root folder and the name and ID folders exist. Leaving
 * through the back key or the back button returns RESULT_CANCELED with an empty intent to the
 * caller.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.adapter.RecordAdapter;
import com.torrorix.keydiyentry.util.BleUuids;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ChooseRecordActivity extends BluetoothConnectActivity implements OnClickListener {
	private ImageView backButton = null;
	private RecordAdapter adapter = null;
	private int flag = 0;
	private TextView titleView = null;

	private void init() {
		adapter = new RecordAdapter(this);
		
		backButton = (ImageView) findViewById(R.id.back_button);
		titleView = (TextView) findViewById(R.id.title_panel);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			// getInt returns 0 when the key is missing, so flag stays 0 and no title is set.
			flag = extras.getInt("_flag");
		}

		backButton.setOnClickListener(this);
		
		// Folders are created only when external storage is mounted. The root folder is made
		// first, and mkdir creates only the last path element, returning false rather than
		// throwing when it cannot.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File rootDir = new File(Environment.getExternalStorageDirectory() + "/KeyDiyEntry");
			
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
			
			File nameDir = new File(BleUuids.NAME_DIR);
			
			if (!nameDir.exists()) {
				nameDir.mkdir();
			}
			
			File idDir = new File(BleUuids.ID_DIR);
			
			if (!idDir.exists()) {
				idDir.mkdir();
			}
		}
		
		if(flag == 1) {
			titleView.setText(getResources().getString(R.string.name_list_title));
		} else if(flag == 2) {
			titleView.setText(getResources().getString(R.string.id_list_title));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// The cancel result is set before finish so the caller receives it.
		setResult(RESULT_CANCELED, new Intent());
		finish();
		overridePendingTransition(R.anim.next_out, R.anim.next_enter);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back_button:
				setResult(RESULT_CANCELED, new Intent());
				finish();
				overridePendingTransition(R.anim.next_out, R.anim.next_enter);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.name_list);
		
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
