/*
 * Splash screen that shows its layout and runs WelcomeRunnable on its handler after 600 ms.
 * onDestroy removes the pending runnable so that it does not run after the screen is gone. onPause
 * and onResume report to the analytics agent.
 */
package com.torrorix.keydiyentry.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.torrorix.keydiyentry.R;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity
{
	private Handler handler = new Handler();
	private Runnable startRunnable = new WelcomeRunnable(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		// The 600 ms delay keeps the welcome layout on screen before WelcomeRunnable runs.
		handler.postDelayed(startRunnable, 600);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (handler != null)
		{
			handler.removeCallbacks(startRunnable);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
}
