/*
 * Lists button skins in a grid and applies the one the user picks. On create it shows a loading
 * dialog with a 15 s timeout and asks for a network-only location fix. The fix sets isChina, which
 * picks the primary or backup server templates, and then sends message 10 to uiHandler. Tapping a
 * grid item asks for confirmation. openSkinAt then either restores the default skin and opens the
 * main screen, or builds the skin page URL from the entry's first field and fetches it on a
 * background thread. Per-key values and names are kept in two 14-slot arrays and joined with #.
 */
package com.torrorix.keydiyentry.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.application.MApplication;
import com.torrorix.keydiyentry.data.AppSettings;
import com.torrorix.keydiyentry.util.NetworkUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.AlertDialogBuilder;
import com.torrorix.keydiyentry.view.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingForSkinActivity extends BluetoothConnectActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AMapLocationListener
{
    /**
     * In the page templates, openSkinAt replaces every % with the selected entry's first field.
     */
    public String chinaPageUrl = "http://203.0.113.10:8081/btnPage.aspx?KeyID=%";
    String chinaImageUrl = "http://203.0.113.10:8081/keyimg/#/%G.png";
    
    public String backupPageUrl = "http://203.0.113.20/btnPage.aspx?KeyID=%";
    String backupImageUrl = "http://203.0.113.20/keyimg/#/%G.png";

    private LocationManagerProxy locationManager;
	
	private ImageView backButton = null;
	private GridView skinGrid = null;
	
	static int imageLoaded = 0;
	
	String skinListText = null;
	String pageUrl = null;
	
	DisplayImageOptions imageOptions;
	
	String[] skinEntries = null;
	String[] previewUrls = null;
	
	private String[] pageParams = null;
	
	String pageText = null;
	
	String[] pageEntries = null;
	
	SkinGridAdapter skinAdapter = null;
	LoadingDialog loadingDialog = null;
	
	private String country = null;
	
	boolean isChina = false;
	int selectedIndex = 0;
	/**
	 * Both arrays have 14 fixed slots. joinKeyValues and joinKeyNames join every slot, so a slot that was
	 * never set joins as the text "null".
	 */
	private String[] keyValues = new String[14];
	private String[] keyNames = new String[14];
	
	String joinedValues = null;
	String joinedNames = null;
	String[] pageParts = null;
	
	/**
	 * Returns the name that the hash-code file-name generator derives from the URL.
	 */
	String encodeCacheName(String url)
	{
		com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator generator = new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator();
		String encodedName = generator.generate(url);
		
		File path = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(this, "Android/data/com.torrorix.keydiy");
		
		new File(path + "/" + encodedName);
		
		return encodedName;
	}
	
	/**
	 * Binds the views and adapter and builds the image options. With a network, it starts the 15 s
	 * timeout, the loading dialog and the location request; without one, it shows only a toast and
	 * nothing loads.
	 */
	private void initUi()
	{
		userStore = new AppSettings(this, "torrorix_keydiy_saveUser");
		app = (MApplication) getApplication();
		
		loadingDialog = LoadingDialog.create(this);
		
		backButton = (ImageView) this.findViewById(R.id.skin_img_back);
		skinGrid = (GridView) this.findViewById(R.id.skin_gridView);
		
		skinAdapter = new SkinGridAdapter(this);

		backButton.setOnClickListener(this);
		app.addActivity(this);
		
		skinGrid.setAdapter(skinAdapter);
		skinGrid.setOnItemClickListener(this);
		
		// Images show a stub while loading and fallback images for empty URIs or failures. They
		// decode as RGB_565, cache in memory and on disk, and fade in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_error)
				.showImageOnFail(2130837628)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300))
				.build();
		
		loadingDialog.setLoadingText(this.getResources().getString(
				R.string.Skin_loading_wait));
		
		if (NetworkUtils.isNetworkAvailable(this))
		{
			// The timeout is posted before the location request, so timeoutRunnable still runs
			// after 15 s if no fix arrives; onDestroy removes it.
			uiHandler.postDelayed(timeoutRunnable, 15000);
			loadingDialog.show();
			this.startLocation();
		}
		else
		{
			ToastUtil.show(this,
					this.getResources().getString(R.string.network_error));
		}
	}

	private void startLocation()
	{
		// 初始化定位，只采用网络定位
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.setGpsEnable(false);
		// Errors from the location request are swallowed, which leaves the load to the 15 s
		// timeout.
		try
		{
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1L, 2.0F, this);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Created during field initialization, before onCreate, so initUi can already post to it.
	 */
	Handler uiHandler = new SkinMessageHandler(this);
	
	com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new SkinImageLoadListener();
	
	Runnable timeoutRunnable = new SkinDelayedStartTask(this);
	
	/**
	 * Splits on a literal token and, unlike String.split, keeps every empty piece. For example,
	 * "a##b" split on "#" gives [a, "", b], and "a#" gives [a, ""]. Text without the token comes
	 * back as one element, and a null text or token returns null.
	 */
	public String[] splitString(String text, String token)
	{
		if (text == null || token == null)
		{
			return null;
		}
		
		List<String> lists = new ArrayList<String>();
		int index;
		
		while (true)
		{
			index = text.indexOf(token);
			if (index == -1)
			{
				lists.add(text);
				break;
			}
			
			lists.add(text.substring(0, index));
			text = text.substring(index + token.length());
		}
		
		return lists.toArray(new String[0]);
	}
	
	/**
	 * Starts from slot 0 and appends "#" plus each later slot, so all 14 slots give at least 13
	 * separators. For example, slot 0 "A" and slot 1 "B" give "A#B#" followed by the remaining
	 * slots.
	 */
	public void joinKeyValues()
	{
		joinedValues = keyValues[0];
		
		for (int x = 1; x < keyValues.length; x++)
		{
			joinedValues += "#" + keyValues[x];
		}
	}
	
	/**
	 * skinEntries must be filled and index in range; a null entry does nothing.
	 */
	public void openSkinAt(int index)
	{
		if (skinEntries[index] != null)
		{
			// Any entry containing KEYDIY means the built-in skin. The saved image name goes back
			// to "none", app.exitAll() runs, and then the main control screen starts.
			if (skinEntries[index].indexOf("KEYDIY") >= 0)
			{
				restoreDefaultSkin();
				app.exitAll();
				startActivity(new Intent(SettingForSkinActivity.this,
					MainControlActivity.class));
			}
			else
			{
				// Entries are comma-separated, and the first field fills the page template. For
				// example, entry "12,X" gives the isChina-selected template with every % replaced
				// by 12.
				pageParams = skinEntries[index].split(",");
				
				if (isChina)
				{
					pageUrl = chinaPageUrl.replaceAll("%",
						pageParams[0]);
				}
				else
				{
					pageUrl = backupPageUrl.replaceAll("%",
						pageParams[0]);
				}
				
				uiHandler.sendEmptyMessage(4);
				// The page is fetched on a new thread, so the network call stays off the UI
				// thread.
				new Thread(new SkinPageFetchTask(this)).start();
			}
		}
	}
	
	/**
	 * index must be between 0 and 13; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void setKeyValue(String value, int index)
	{
		keyValues[index] = value;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id)
	{
		// A tap only asks for confirmation. The tapped position goes to SkinItemClickListener,
		// which handles the confirm button.
		new AlertDialogBuilder(this).builder().setMessage(
			this.getResources().getString(R.string.confirm_key_info))
			.setPositiveButton(this.getResources().getString(R.string.btn_confirm),
				new SkinItemClickListener(this, position))
			.setNegativeButton(this.getResources().getString(R.string.cancel),
				new SkinNoOpClickListener(this)).show();
	}
	
	/**
	 * Builds one preview URL per entry from its second comma field. For example, entry "12,X"
	 * gives the selected server's background-image path with AUDILED replaced by X. Entries with
	 * fewer than two fields leave null in their slot, so the result keeps the input's length and
	 * order.
	 */
	public String[] buildImageUrls(String[] entries)
	{
		String[] parts = null;
		String prefix = this.isChina ? "http://203.0.113.10:8081/keyImg/bgImg/AUDILED.png" : "http://203.0.113.20/keyImg/bgImg/AUDILED.png";
		
		String[] result = new String[entries.length];
		
		for (int x = 0; x < entries.length; x++)
		{
			parts = entries[x].split(",");
			if (parts.length >= 2)
			{
				result[x] = prefix.replaceAll("AUDILED", parts[1]);
			}
		}
		
		return result;
	}
	
	/**
	 * Same joining as joinKeyValues, applied to the key names.
	 */
	public void joinKeyNames()
	{
		joinedNames = keyNames[0];
		
		for (int x = 1; x < keyNames.length; x++)
		{
			joinedNames += "#" + keyNames[x];
		}
	}
	
	/**
	 * Same 0 to 13 range as setKeyValue.
	 */
	public void setKeyName(String name, int index)
	{
		keyNames[index] = name;
	}

	/**
	 * "none" is also the image name BleMessageHandler gives newly saved devices.
	 */
	public void restoreDefaultSkin()
	{
		userStore.setImageName("none");
	}
	
	@Override
	public void onBackPressed()
	{
		// super finishes the activity; finishWithAnimation then adds the slide transition to that
		// exit.
		super.onBackPressed();
		finishWithAnimation();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.skin_img_back:
				finishWithAnimation();
				break;
			default:
				break;
		}
	}
	
	private void finishWithAnimation()
	{
		finish();
		// overridePendingTransition is called right after finish() so that it applies to this
		// exit.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_for_skin);
		initUi();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops and releases location updates, drops the pending timeout, cancels a showing
		// loading dialog and unregisters from the app. Errors from removeCallbacks are ignored.
		if (locationManager != null)
		{
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
		if (uiHandler != null)
		{
			try
			{
				uiHandler.removeCallbacks(this.timeoutRunnable);
			}
			catch (Exception e)
			{
			}
		}
		
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.cancel();
			loadingDialog = null;
		}
		else
		{
			loadingDialog = null;
		}
		
		app.removeActivity(this);
	}
	
	/**
	 * Only the AMapLocation overload is used; the platform Location callback is left empty.
	 */
	@Override
	public void onLocationChanged(Location location)
	{
	}
	 
	@Override
	public void onLocationChanged(AMapLocation location)
	{
		// Error code 0 means a valid fix. The country decides isChina, and message 10 then
		// continues loading on uiHandler.
		if (location != null
			&& location.getAMapException().getErrorCode() == 0)
		{
			country = location.getCountry();
			
			// Either listed country name sets isChina; any other country uses the backup server
			// templates.
			if (country.contains("中国")  || country.contains("China"))
			{
				isChina = true;
			}
			else
			{
				isChina = false;
			}
			
			uiHandler.sendEmptyMessage(10);
		}
		else if (location != null)
		{
			// Codes 32 and 33 show connection and socket error toasts. Other errors are silent and
			// leave the load to the timeout.
			switch (location.getAMapException().getErrorCode())
			{
				case 32:
					ToastUtil.show(getApplicationContext(), this
						.getResources().getString(R.string.network_error_connection));
					break;
				case 33:
					ToastUtil.show(getApplicationContext(), this
						.getResources().getString(R.string.network_error_socket));
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public void onProviderDisabled(String provider)
	{
	}
	
	@Override
	public void onProviderEnabled(String provider)
	{
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		// The analytics pause here pairs with the resume call in onResume.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
}
