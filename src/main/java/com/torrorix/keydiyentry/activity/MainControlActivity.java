/*
 * Drives the main remote-control screen for a Bluetooth key device. It shows either a fixed
 * four-key layout or a user skin built from stored images and fractional positions, and turns key
 * touches into handler messages. Key commands go out through the app's service. dispatchKeyCommand
 * sends at once only when no command flag is set; otherwise it records the flag, and each 0x55
 * reply given to handleReceivedData picks the next command from the flags. A GATT broadcast
 * receiver is registered in onResume and removed in onPause, and onResume also asks to enable
 * Bluetooth or auto-connects to a saved address. onCreate must call initScreenMetrics before
 * initSkinLayout, because the skin code reads the preferences, screen size and skin folder set
 * there.
 */
package com.torrorix.keydiyentry.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;
import com.torrorix.keydiyentry.util.Commands;
import com.torrorix.keydiyentry.util.ImageUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.AlertDialogBuilder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainControlActivity extends BluetoothConnectActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Built in the constructor, so it exists before any lifecycle call. onTouch posts codes 101 to
	 * 108 to it, one down/up pair per key.
	 */
	private Handler handler;
	/**
	 * Registered with createGattIntentFilter in onResume and unregistered in onPause, so it is
	 * attached only while the screen is resumed.
	 */
	private BroadcastReceiver gattStateReceiver;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Vertical shift subtracted from every skin key's y position: scaledDensity times 55, for
	 * example 110 px at scaledDensity 2.0.
	 */
	private float buttonOffsetY;
	/**
	 * Comma-separated pieces of DisplayMetrics.toString(); initScreenMetrics searches them for the
	 * scaledDensity entry.
	 */
	private String[] screenMetricsParts;

	/**
	 * Decoded skin background. Null means the default layout is showing, and onTouch checks this
	 * to choose which view ids to match.
	 */
	private Bitmap skinBitmap;
	/**
	 * Folder against which the skin background and every key image name from the preferences are
	 * resolved.
	 */
	private File skinDirectory;

	/** 底部栏设置按钮 */
	private ImageView settingsButton = null;
	/** 底部栏分享按钮 */
	private ImageView shareButton = null;
	/** 底部栏状态按钮 */
	ImageView statusIcon = null;
	/** 背景图布局 默认皮肤时用 */
	private LinearLayout rootLayout = null;
	/** 开锁 按键区域 默认皮肤时用 */
	private RelativeLayout keyLayoutOne = null;
	/** 关锁 按键区域 默认皮肤时用 */
	private RelativeLayout keyLayoutTwo = null;
	/** 天窗 按键区域 默认皮肤时用 */
	private RelativeLayout keyLayoutThree = null;
	/** 风暴 按键区域 默认皮肤时用 */
	private RelativeLayout keyLayoutFour = null;

	/** 第一个按键被按下 */
	static int pressedKeyOne = 0;
	/** 第二个按键被按下 */
	static int pressedKeyTwo = 0;

	/**
	 * Synchronized readers for the two static counters. This class sets each counter to 1 on touch
	 * down and adds one on each matching 0x55 reply.
	 */
	public static synchronized int getPressedKeyOne() {
		return pressedKeyOne;
	}

	public static synchronized int getPressedKeyTwo() {
		return pressedKeyTwo;
	}

	/** 双击返回键退出 */
	private long backPressIntervalMs = 2000;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always shows it.
	 */
	private long lastBackPressTime = 0;

	/** 用户属性 */
	com.torrorix.keydiyentry.data.AppSettings userPreferences = null;

	/**
	 * saveShareImage writes to this fixed path and showShareDialog reads from it, so a share
	 * always offers the latest capture.
	 */
	private static String SHARE_IMAGE_FILE_NAME = "/keydiy_share.jpg";
	private static String SHARE_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/KeyDiyEntry/" + SHARE_IMAGE_FILE_NAME;

	/** ************自定义皮肤用到的资源****************** */
	/** 皮肤键1 */
	private ImageView skinKeyImageOne = null;
	/** 皮肤键2 */
	private ImageView skinKeyImageTwo = null;
	/** 皮肤键3 */
	private ImageView skinKeyImageThree = null;
	/** 皮肤键4 */
	private ImageView skinKeyImageFour = null;
	/** 皮肤键5 */
	private ImageView skinKeyImageFive = null;

	/** 抬起时图片路径 */
	private String[] releasedImageNames = new String[14];
	/** 按下时图片路径 */
	private String[] pressedImageNames = new String[14];
	/** 皮肤图片的布局 */
	private String[] skinImageLayouts = new String[14];
	/** 原始的图片名称 { 包含抬起和按下时的 } */
	private String releasedImageNamesRaw = null;
	/**
	 * Together with releasedImageNamesRaw, this '#'-separated string is split in initSkinLayout
	 * into names aligned by index with skinImageLayouts. If either string is null, the default
	 * layout is kept.
	 */
	private String pressedImageNamesRaw = null;
	/** 自定义皮肤的背景图View */
	private View skinBackgroundView = null;

	/** 正在等待处理的命令及处理 */
	volatile boolean pendingCommandOne = false;
	volatile boolean pendingCommandTwo = false;
	volatile boolean pendingCommandThree = false;
	volatile boolean pendingCommandFour = false;

	byte[] lastReceivedData = null;

	/**
	 * Rebuilt from the connected device's address on every sendKeyTwoCommand call, so the window
	 * option is read fresh each time.
	 */
	private com.torrorix.keydiyentry.data.CarSettings carSettings = null;

	/**
	 * True only when the launching intent carried flag_pwd as true. Otherwise a saved app password
	 * opens the password check screen from onCreate.
	 */
	private boolean passwordVerified = false;

	/** 用户密码数据库 */
	private com.torrorix.keydiyentry.data.DeviceDatabase deviceDatabase = null;

	private TextView titleText = null;
	private TextView detailsButton = null;

	private LinearLayout titleLayout = null;

	public MainControlActivity() {
		super();

		// Created here so the handler and receiver are non-null before onCreate, since onTouch and
		// onResume use them without null checks.
		handler = new MainControlHandler(this);
		gattStateReceiver = new MainControlReceiver(this);
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to SHARE_IMAGE_PATH, creating the folder first and
	 * deleting any earlier file. Failures are only printed, not thrown, so onClick still goes on
	 * to open the share dialog.
	 */
	private void saveShareImage(Bitmap shareBitmap) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File fileDirectory = new File(Environment.getExternalStorageDirectory() + "/KeyDiyEntry/");
			if (!fileDirectory.exists()) {
				fileDirectory.mkdir();
			}
		}

		File targetFile;
		FileOutputStream fileOutputStream = null;
		targetFile = new File(SHARE_IMAGE_PATH);
		deleteFileIfMounted(targetFile);

		// A FileNotFoundException means the stream was never opened, so only the IOException
		// branch tries to close it.
		try {
			fileOutputStream = new FileOutputStream(targetFile);
			fileOutputStream.write(compressToJpeg(shareBitmap));
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				fileOutputStream.close();
			} catch (IOException closeFailed) {
			}
		}
	}

	/**
	 * Deletes only a regular file, and only while external storage is mounted. A directory at that
	 * path is left alone.
	 */
	private static void deleteFileIfMounted(File targetFile) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (targetFile.exists() && targetFile.isFile()) {
				targetFile.delete();
			}
		}
	}

	/**
	 * Treats byte 0 as the packet type and byte 1 as its payload. A null or empty array is
	 * ignored, and unknown types fall to the default branch.
	 */
	void handleReceivedData(byte[] receivedData) {
		if (receivedData != null && receivedData.length > 0) {
			switch (receivedData[0]) {
			/** 数据包头U */
			case 0x55: {
				/** 开锁成功 */
				if (receivedData[1] == 0x01) {
					// A 0x01 payload counts one more key-one acknowledgement. runOnUiThread keeps
					// the icon change on the main thread, whichever thread delivered the data.
					pressedKeyOne++;

					runOnUiThread(new ConnectedIconRunnable(this));
				}
				/** 关锁成功 */
				else if (receivedData[1] == 0x02) {
					pressedKeyTwo++;

					runOnUiThread(new ConnectingIconRunnable(this));
				}

				// Runs for every 0x55 reply, including payloads other than 0x01 and 0x02, so any
				// acknowledgement moves the pending queue on.
				dispatchPendingCommands(receivedData[1]);
			}

				break;

			/** 数据包头Z 设备密码校验返回 */
			case 0x5A: {
				if (receivedData.length >= 2) {
					// Only connection state 2, which onResume sets before an auto-connect, reacts
					// here, and only to a 0x01 payload. Every other state or payload is dropped.
					switch (KeyDiyEntryService.connectionState) {
					case 2: {
						switch (receivedData[1]) {
						case 0x01: {
							runOnUiThread(new ConnectionStateIconRunnable(this));
						}

							break;

						default:
							break;
						}
					}

						break;

					default:
						break;
					}
				}
			}

				break;

			/** 被抱死之后，会收到此命令 */
			case 0x5D: {
				// Java bytes are signed, so payloads 0x80 to 0xFF read as negative and pass this
				// test, as do 0x00 to 0x14.
				if (receivedData[1] <= 0x14) {
					new AlertDialogBuilder(this).builder()
							.setMessage(getResources().getString(R.string.dependOn))
							.setPositiveButton(
									getResources().getString(R.string.btn_sure),
									new MainControlEmptyClickListener(this)).show();
				}

			}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Quality 100 keeps full JPEG quality. The whole encoded image is held in memory until
	 * saveShareImage writes it.
	 */
	private byte[] compressToJpeg(Bitmap data) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		data.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

		return outputStream.toByteArray();
	}

	/** 初始化屏幕参数 */
	private void initScreenMetrics() {
		// Must exist before initSkinLayout, which reads the skin name, image lists and layout info
		// from it.
		userPreferences = new com.torrorix.keydiyentry.data.AppSettings(
				getApplicationContext(),
				"torrorix_keydiy_saveUser");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		/** 屏幕所有参数 */
		String screenMetrics = dm.toString();
		screenMetricsParts = screenMetrics.split(",");

		/** 屏幕宽度 */
		screenWidth = dm.widthPixels;
		/** 屏幕高度 */
		screenHeight = dm.heightPixels;

		// Starts at the pixel height and is replaced by scaledDensity when a metrics piece names
		// it. splitString returns the text after the first '=', so 'scaledDensity=2.0' gives 2.0
		// and a final offset of 110.
		buttonOffsetY = dm.heightPixels;
		for (int i = 0; i < screenMetricsParts.length; i++) {
			if (screenMetricsParts[i].indexOf("scaledDensity") >= 0) {
				buttonOffsetY = Float.parseFloat(splitString(screenMetricsParts[i],
						"=")[1]);
			}
		}
		buttonOffsetY = buttonOffsetY * 55;

		// Every skin file name stored in the preferences is looked up inside this cache folder.
		skinDirectory = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(
				MainControlActivity.this, "Android/data/com.torrorix.keydiy");

		// Opened here so onCreate can look up the saved device's password by address.
		deviceDatabase = new com.torrorix.keydiyentry.data.DeviceDatabase(
				getApplicationContext());
	}

	/** 按键按下时 */
	private void showPressedSkinImage(int keyNumber) {
		// Finds the first layout entry whose field 0 equals keyNumber. The match test runs before
		// the last-index check, so a match in the final entry still draws, while no match returns
		// without drawing.
		String[] layoutParts = null;
		int realPosition = 0;
		for (int i = 0; i < skinImageLayouts.length; i++) {
			String tempLayout = skinImageLayouts[i];

			layoutParts = tempLayout.split(",");
			if (Integer.parseInt(layoutParts[0]) == keyNumber) {
				realPosition = i;

				break;
			}

			if (i >= skinImageLayouts.length - 1) {
				return;
			}
		}

		// A stored name of the text 'null', in any case, means the item has no pressed image, and
		// the key is left as it is.
		if (pressedImageNames[realPosition + 1] != null
				&& !pressedImageNames[realPosition + 1]
						.equalsIgnoreCase("null")) {
			String tempString = skinDirectory + "/"
					+ pressedImageNames[++realPosition];
			File tempFile = new File(tempString);
			Bitmap itemSkinBitmap = BitmapFactory.decodeFile(String
					.valueOf(tempFile));

			// Layout fields 2 to 5 are fractions: x and y of position, then width and height of
			// size.
			Float buttonWidth = Float.parseFloat(layoutParts[4]);
			Float buttonHeight = Float.parseFloat(layoutParts[5]);
			Float layoutX = Float.parseFloat(layoutParts[2]);
			Float layoutY = Float.parseFloat(layoutParts[3]);
			// Layout fields are fractions: x of screen width, y of screen height less the status
			// bar. With 1080×1920, a 60 px status bar, x 0.25 and y 0.5, this gives x = 270 and y
			// = 930 before the buttonOffsetY shift below.
			Float buttonX = layoutX * screenWidth;
			Float buttonY = layoutY * (screenHeight - getStatusBarHeight());

			// Keys 1 to 5 map to the five skin image views. Any other number changes nothing.
			switch (keyNumber) {
			case 1: {
				// Every skin key is raised by buttonOffsetY, for example 165 px at scaledDensity 3.0,
				// so a y of 930 becomes 765.
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageOne.getLayoutParams();

				// Size uses the same bases as position. Width 0.2 on a 1080 px screen gives 216
				// px, and height 0.1 of 1860 usable px gives 186.
				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageOne.setX(buttonX);
				skinKeyImageOne.setY(buttonY);
				skinKeyImageOne.setLayoutParams(params);
				skinKeyImageOne.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			case 2: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageTwo.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageTwo.setX(buttonX);
				skinKeyImageTwo.setY(buttonY);
				skinKeyImageTwo.setLayoutParams(params);
				skinKeyImageTwo.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			case 3: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageThree.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageThree.setX(buttonX);
				skinKeyImageThree.setY(buttonY);
				skinKeyImageThree.setLayoutParams(params);
				skinKeyImageThree.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			case 4: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageFour.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageFour.setX(buttonX);
				skinKeyImageFour.setY(buttonY);
				skinKeyImageFour.setLayoutParams(params);
				skinKeyImageFour.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			case 5: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageFive.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageFive.setX(buttonX);
				skinKeyImageFive.setY(buttonY);
				skinKeyImageFive.setLayoutParams(params);
				skinKeyImageFive.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			default:
				break;
			}
		}
	}

	/** 绑定组件 */
	private void bindDefaultViews() {
		// Looks up the default layout's views and wires clicks and touches to this activity.
		// setContentView with activity_main_control must run first, or findViewById returns null
		// and the listener calls throw.
		rootLayout = (LinearLayout) findViewById(R.id.mainRoot);

		settingsButton = (ImageView) findViewById(R.id.settings_btn);
		shareButton = (ImageView) findViewById(R.id.share_btn);

		keyLayoutOne = (RelativeLayout) findViewById(R.id.layoutOne);
		keyLayoutTwo = (RelativeLayout) findViewById(R.id.layoutTwo);
		keyLayoutThree = (RelativeLayout) findViewById(R.id.layoutThree);
		keyLayoutFour = (RelativeLayout) findViewById(R.id.layoutFour);

		statusIcon = (ImageView) findViewById(R.id.bar_status_btn);

		titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
		titleText = (TextView) findViewById(R.id.titleTextView);

		detailsButton = (TextView) findViewById(R.id.details_btn);

		settingsButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		titleLayout.setOnClickListener(this);
		detailsButton.setOnClickListener(this);
		// Touches on these four areas reach onTouch, which matches them by the layoutOne to
		// layoutFour ids.
		keyLayoutOne.setOnTouchListener(this);
		keyLayoutTwo.setOnTouchListener(this);
		keyLayoutThree.setOnTouchListener(this);
		keyLayoutFour.setOnTouchListener(this);

		rootLayout.setBackground(ImageUtils.loadDrawable(
				getApplicationContext(), R.drawable.back));
	}

	/** 按键抬起时 */
	private void showReleasedSkinImage(int keyNumber) {
		// Mirrors showPressedSkinImage, but takes the image name at the matched entry's own index
		// in releasedImageNames.
		String[] layoutParts = null;
		int realPosition = 0;
		for (int i = 0; i < skinImageLayouts.length; i++) {
			String tempLayout = skinImageLayouts[i];

			layoutParts = tempLayout.split(",");
			if (Integer.parseInt(layoutParts[0]) == keyNumber) {
				realPosition = i;

				break;
			}

			if (i >= skinImageLayouts.length - 1) {
				return;
			}
		}

		if (releasedImageNames[realPosition] != null
				&& !releasedImageNames[realPosition].equalsIgnoreCase("null")) {
			String tempString = skinDirectory + "/"
					+ releasedImageNames[realPosition];
			File tempFile = new File(tempString);
			Bitmap itemSkinBitmap = BitmapFactory.decodeFile(String
					.valueOf(tempFile));
			Float buttonWidth = Float.parseFloat(layoutParts[4]);
			Float buttonHeight = Float.parseFloat(layoutParts[5]);
			Float layoutX = Float.parseFloat(layoutParts[2]);
			Float layoutY = Float.parseFloat(layoutParts[3]);
			Float buttonX = layoutX * screenWidth;
			Float buttonY = layoutY * (screenHeight - getStatusBarHeight());

			switch (keyNumber) {
			case 1: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageOne.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageOne.setX(buttonX);
				skinKeyImageOne.setY(buttonY);
				skinKeyImageOne.setLayoutParams(params);
				skinKeyImageOne.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			case 2: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageTwo.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageTwo.setX(buttonX);
				skinKeyImageTwo.setY(buttonY);
				skinKeyImageTwo.setLayoutParams(params);
				skinKeyImageTwo.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			case 3: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageThree.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageThree.setX(buttonX);
				skinKeyImageThree.setY(buttonY);
				skinKeyImageThree.setLayoutParams(params);
				skinKeyImageThree.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			case 4: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageFour.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageFour.setX(buttonX);
				skinKeyImageFour.setY(buttonY);
				skinKeyImageFour.setLayoutParams(params);
				skinKeyImageFour.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			case 5: {
				buttonY = buttonY - buttonOffsetY;
				ViewGroup.LayoutParams params = skinKeyImageFive.getLayoutParams();

				params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
				params.width = (int) (buttonWidth * screenWidth);

				skinKeyImageFive.setX(buttonX);
				skinKeyImageFive.setY(buttonY);
				skinKeyImageFive.setLayoutParams(params);
				skinKeyImageFive.setBackground(new BitmapDrawable(
						itemSkinBitmap));
			}

				break;

			default:
				break;
			}
		}
	}

	/** 初始化皮肤 */
	private void initSkinLayout() {
		// The skin name 'none', in any letter case, selects the default layout with no decoding.
		if (userPreferences.getImageName().equalsIgnoreCase("none")) {
			Log.i("MainControlActivity", "show default skin");
			setContentView(R.layout.activity_main_control);

			bindDefaultViews();
		} else {
			String imagePath = skinDirectory + "/" + userPreferences.getImageName();
			File imageFile = new File(imagePath);

			try
			{
				skinBitmap = BitmapFactory.decodeFile(String.valueOf(imageFile));
			}
			catch(Exception | OutOfMemoryError decodeFailed)
			{
				// When decoding throws or runs out of memory, retries at inSampleSize 2: half width
				// and half height, a quarter of the pixels. If that also fails, skinBitmap stays
				// null and the default layout is used.
				if (skinBitmap != null)
				{
					skinBitmap.recycle();
					System.gc();
					skinBitmap = null;
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				try
				{
					skinBitmap = BitmapFactory.decodeFile(String.valueOf(imageFile), options);
				}
				catch(Exception | OutOfMemoryError retryFailed)
				{
					skinBitmap = null;
				}
			}
			
			releasedImageNamesRaw = userPreferences.getAllNormalImageName();
			pressedImageNamesRaw = userPreferences.getAllPressImageName();

			// Falls back to the default layout when decoding failed or either name list is
			// missing. onTouch tests the same condition.
			if (skinBitmap == null || releasedImageNamesRaw == null
					|| pressedImageNamesRaw == null) {
				setContentView(R.layout.activity_main_control);
				bindDefaultViews();
			} else {
				LayoutInflater inflater = LayoutInflater.from(this);
				View layoutView = inflater.inflate(
						R.layout.activity_main_skin_control, null);

				setContentView(layoutView);

				skinBackgroundView = layoutView.findViewById(R.id.bg);
				try
				{
					// Sizes the background to the screen less the status bar. If the params are
					// not FrameLayout params, the cast throws and the inflated size stays.
					FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) skinBackgroundView.getLayoutParams();
					bgParams.height = screenHeight - getStatusBarHeight();
				}
				catch(Exception e)
				{}
				
				// Entries are aligned by index: element i of each split list describes the same
				// skin item.
				releasedImageNames = releasedImageNamesRaw.split("#");
				pressedImageNames = pressedImageNamesRaw.split("#");
				skinImageLayouts = userPreferences.getImageInfo().split("#");

				settingsButton = (ImageView) layoutView.findViewById(R.id.settings_btn);
				shareButton = (ImageView) layoutView.findViewById(R.id.share_btn);

				skinKeyImageOne = (ImageView) layoutView.findViewById(R.id.skin_img_btn_one);
				skinKeyImageTwo = (ImageView) layoutView.findViewById(R.id.skin_img_btn_two);
				skinKeyImageThree = (ImageView) layoutView.findViewById(R.id.skin_img_btn_three);
				skinKeyImageFour = (ImageView) layoutView.findViewById(R.id.skin_img_btn_four);
				skinKeyImageFive = (ImageView) layoutView.findViewById(R.id.skin_img_btn_five);
				statusIcon = (ImageView) layoutView.findViewById(R.id.bar_status_btn);

				// Uses the activity's findViewById, which searches the same tree after
				// setContentView(layoutView).
				titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
				titleText = (TextView) findViewById(R.id.titleTextView);

				detailsButton = (TextView) layoutView.findViewById(R.id.details_btn);

				settingsButton.setOnClickListener(this);
				shareButton.setOnClickListener(this);
				titleLayout.setOnClickListener(this);
				detailsButton.setOnClickListener(this);
				skinKeyImageOne.setOnTouchListener(this);
				skinKeyImageTwo.setOnTouchListener(this);
				skinKeyImageThree.setOnTouchListener(this);
				// skinKeyImageFive gets no touch listener. It is only redrawn when one of the four
				// keys changes state.
				skinKeyImageFour.setOnTouchListener(this);
				/** 把皮肤图片 设置为背景 */
				@SuppressWarnings("deprecation")
				BitmapDrawable drawableRoot = new BitmapDrawable(skinBitmap);

				skinBackgroundView.setBackground(drawableRoot);

				// Places each item that has a released image. The count is fixed at 14, the size
				// of the default arrays.
				for (int i = 0; i < 14; i++) {
					if (releasedImageNames[i] == null
							|| releasedImageNames[i].equalsIgnoreCase("null")) {
						continue;
					}

					/** 显示抬起时的图片 */
					String tempString = skinDirectory + "/" + releasedImageNames[i];
					File tempFile = new File(tempString);
					Bitmap itemSkinBitmap = BitmapFactory.decodeFile(String
							.valueOf(tempFile));
					String tempLayout = skinImageLayouts[i];
					String[] layoutParts = tempLayout.split(",");

					Float buttonWidth = Float.parseFloat(layoutParts[4]);
					Float buttonHeight = Float.parseFloat(layoutParts[5]);
					Float layoutX = Float.parseFloat(layoutParts[2]);
					Float layoutY = Float.parseFloat(layoutParts[3]);
					Float buttonX = layoutX * screenWidth;
					Float buttonY = layoutY
							* (screenHeight - getStatusBarHeight());

					// Only entries whose field 1 is 0 are placed by key number. Any other value
					// maps to 0xFF, which falls to the default branch and is skipped: '3,0,...'
					// positions key three, while '3,1,...' draws nothing here.
					int keyNumber = Integer.parseInt(layoutParts[1]) == 0 ? Integer
							.parseInt(layoutParts[0]) : 0xFF;

					switch (keyNumber) {
					case 1: {
						buttonY = buttonY - buttonOffsetY;
						ViewGroup.LayoutParams params = skinKeyImageOne.getLayoutParams();

						params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
						params.width = (int) (buttonWidth * screenWidth);

						skinKeyImageOne.setX(buttonX);
						skinKeyImageOne.setY(buttonY);
						skinKeyImageOne.setLayoutParams(params);
						skinKeyImageOne.setBackground(new BitmapDrawable(
								itemSkinBitmap));
					}

						break;

					case 2: {
						buttonY = buttonY - buttonOffsetY;
						ViewGroup.LayoutParams params = skinKeyImageTwo.getLayoutParams();

						params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
						params.width = (int) (buttonWidth * screenWidth);

						skinKeyImageTwo.setX(buttonX);
						skinKeyImageTwo.setY(buttonY);
						skinKeyImageTwo.setLayoutParams(params);
						skinKeyImageTwo.setBackground(new BitmapDrawable(
								itemSkinBitmap));
					}

						break;

					case 3: {
						buttonY = buttonY - buttonOffsetY;
						ViewGroup.LayoutParams params = skinKeyImageThree
								.getLayoutParams();

						params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
						params.width = (int) (buttonWidth * screenWidth);

						skinKeyImageThree.setX(buttonX);
						skinKeyImageThree.setY(buttonY);
						skinKeyImageThree.setLayoutParams(params);
						skinKeyImageThree.setBackground(new BitmapDrawable(
								itemSkinBitmap));
					}

						break;

					case 4: {
						buttonY = buttonY - buttonOffsetY;
						ViewGroup.LayoutParams params = skinKeyImageFour.getLayoutParams();

						params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
						params.width = (int) (buttonWidth * screenWidth);

						skinKeyImageFour.setX(buttonX);
						skinKeyImageFour.setY(buttonY);
						skinKeyImageFour.setLayoutParams(params);
						skinKeyImageFour.setBackground(new BitmapDrawable(
								itemSkinBitmap));
					}

						break;

					case 5: {
						buttonY = buttonY - buttonOffsetY;
						ViewGroup.LayoutParams params = skinKeyImageFive.getLayoutParams();

						params.height = (int) (buttonHeight * (screenHeight - getStatusBarHeight()));
						params.width = (int) (buttonWidth * screenWidth);

						skinKeyImageFive.setX(buttonX);
						skinKeyImageFive.setY(buttonY);
						skinKeyImageFive.setLayoutParams(params);
						skinKeyImageFive.setBackground(new BitmapDrawable(
								itemSkinBitmap));
					}

						break;

					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Synchronized, so two callers can't both see all flags clear and both send. With no flag set,
	 * it sets the key's flag and sends right away. With any flag set, it only sets the flag and
	 * leaves the send to dispatchPendingCommands after the next 0x55 reply. Numbers other than 1
	 * to 4 do nothing.
	 */
	final synchronized void dispatchKeyCommand(int keyNumber) {
		if (!pendingCommandOne && !pendingCommandTwo && !pendingCommandThree
				&& !pendingCommandFour) {
			switch (keyNumber) {
			/** 开锁指令 */
			case 1: {
				pendingCommandOne = true;
				sendKeyOneCommand();
			}

				break;

			/** 根据设定 发为关锁指令 车窗指令 */
			case 2: {
				pendingCommandTwo = true;
				sendKeyTwoCommand();
			}

				break;

			/** 天窗指令 */
			case 3: {
				pendingCommandThree = true;
				sendKeyThreeCommand();
			}

				break;

			/** 风暴指令 */
			case 4: {
				pendingCommandFour = true;
				sendKeyFourCommand();
			}

				break;

			default:
				break;
			}
		} else {
			switch (keyNumber) {
			case 1: {
				pendingCommandOne = true;
			}

				break;

			case 2: {
				pendingCommandTwo = true;
			}

				break;

			case 3: {
				pendingCommandThree = true;
			}

				break;

			case 4: {
				pendingCommandFour = true;
			}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * Sends commandOne only when the app exists, reports a connection and has a service. When not
	 * connected it shows the connect toast, while a missing service sends nothing and shows no
	 * toast.
	 */
	private void sendKeyOneCommand() {
		if (app != null && app.getConnected()) {
			if (app.getService() != null) {
				app.getService().writeData(Commands.commandOne);
			}
		} else {
			ToastUtil.show(this, getResources()
					.getString(R.string.getConnected));
		}
	}

	/**
	 * Runs after every 0x55 reply, with that reply's second byte as keyNumber. With one flag set
	 * it resends that key's command. With several set it picks by the acknowledged key: for
	 * example, with flags one and three set, reply byte 1 sends key three's command and any other
	 * byte sends key one's.
	 */
	private void dispatchPendingCommands(int keyNumber) {
		if (pendingCommandOne && !pendingCommandTwo && !pendingCommandThree
				&& !pendingCommandFour) {
			sendKeyOneCommand();
		} else if (!pendingCommandOne && pendingCommandTwo
				&& !pendingCommandThree && !pendingCommandFour) {
			sendKeyTwoCommand();
		} else if (!pendingCommandOne && !pendingCommandTwo
				&& pendingCommandThree && !pendingCommandFour) {
			sendKeyThreeCommand();
		} else if (!pendingCommandOne && !pendingCommandTwo
				&& !pendingCommandThree && pendingCommandFour) {
			sendKeyFourCommand();
		} else if (pendingCommandOne && pendingCommandTwo
				&& !pendingCommandThree && !pendingCommandFour) {
			if (keyNumber == 1) {
				sendKeyTwoCommand();
			} else {
				sendKeyOneCommand();
			}
		} else if (pendingCommandOne && !pendingCommandTwo
				&& pendingCommandThree && !pendingCommandFour) {
			if (keyNumber == 1) {
				sendKeyThreeCommand();
			} else {
				sendKeyOneCommand();
			}
		} else if (pendingCommandOne && !pendingCommandTwo && !pendingCommandThree
				&& pendingCommandFour) {
			if (keyNumber == 1) {
				sendKeyFourCommand();
			} else {
				sendKeyOneCommand();
			}
		} else if (!pendingCommandOne && pendingCommandTwo
				&& pendingCommandThree && !pendingCommandFour) {
			if (keyNumber == 2) {
				sendKeyThreeCommand();
			} else {
				sendKeyTwoCommand();
			}
		} else if (!pendingCommandOne && pendingCommandTwo
				&& !pendingCommandThree && pendingCommandFour) {
			if (keyNumber == 2) {
				sendKeyFourCommand();
			} else {
				sendKeyTwoCommand();
			}
		} else if (!pendingCommandOne && !pendingCommandTwo
				&& pendingCommandThree && pendingCommandFour) {
			if (keyNumber == 3) {
				sendKeyFourCommand();
			} else {
				sendKeyThreeCommand();
			}
		} else if (pendingCommandOne && pendingCommandTwo
				&& pendingCommandThree && !pendingCommandFour) {
			// With three flags set, the key after the acknowledged one among those set is sent,
			// wrapping to the lowest. For flags one, two and three, reply 2 sends key three and
			// reply 3 sends key one.
			if (keyNumber == 1) {
				sendKeyTwoCommand();
			} else if (keyNumber == 2) {
				sendKeyThreeCommand();
			} else {
				sendKeyOneCommand();
			}
		} else if (pendingCommandOne && pendingCommandTwo && !pendingCommandThree
				&& pendingCommandFour) {
			if (keyNumber == 1) {
				sendKeyTwoCommand();
			} else if (keyNumber == 2) {
				sendKeyFourCommand();
			} else {
				sendKeyOneCommand();
			}
		} else if (pendingCommandOne && !pendingCommandTwo && pendingCommandThree
				&& pendingCommandFour) {
			if (keyNumber == 1) {
				sendKeyThreeCommand();
			} else if (keyNumber == 3) {
				sendKeyFourCommand();
			} else {
				sendKeyOneCommand();
			}
		} else if (!pendingCommandOne && pendingCommandTwo && pendingCommandThree
				&& pendingCommandFour) {
			if (keyNumber == 2) {
				sendKeyThreeCommand();
			} else if (keyNumber == 3) {
				sendKeyFourCommand();
			} else {
				sendKeyTwoCommand();
			}
		} else if (pendingCommandOne && pendingCommandTwo && pendingCommandThree
				&& pendingCommandFour) {
			// With all four flags set, reply 1 sends key two, 2 sends three, 3 sends four, and
			// anything else, 4 included, sends key one.
			if (keyNumber == 1) {
				sendKeyTwoCommand();
			} else if (keyNumber == 2) {
				sendKeyThreeCommand();
			} else if (keyNumber == 3) {
				sendKeyFourCommand();
			} else {
				sendKeyOneCommand();
			}
		} else if (!pendingCommandOne && !pendingCommandTwo
				&& !pendingCommandThree) {
			// Reached only with all four flags clear, since flag four alone matched an earlier
			// branch; nothing is sent.
			return;
		}
	}

	/** 发送第二条指令 */
	private void sendKeyTwoCommand() {
		// Unlike sendKeyOneCommand, a missing service skips both the send and the toast. A
		// connection without a device address also sends nothing.
		if (app.getService() != null) {
			if (app.getConnected()) {
				if (app.getDevice() != null
						&& app.getDevice().getAddress() != null) {
					carSettings = new com.torrorix.keydiyentry.data.CarSettings(
							getApplicationContext(), app.getDevice().getAddress());

					// A window option of 1 sends commandTwo; any other value sends commandThree.
					if (carSettings.getAutoLockCarWindow() == 1) {
						app.getService().writeData(Commands.commandTwo);
					} else {
						app.getService().writeData(Commands.commandThree);
					}
				}
			} else {
				ToastUtil.show(this, getResources()
						.getString(R.string.getConnected));
			}
		}
	}

	/** 发送第四条指令 */
	private void sendKeyThreeCommand() {
		// Checks only the connection and the device address, not the service, before writing
		// commandFour.
		if (app.getConnected()) {
			if (app.getDevice() != null
					&& app.getDevice().getAddress() != null) {
				app.getService().writeData(Commands.commandFour);
			}
		} else {
			ToastUtil.show(this, getResources()
					.getString(R.string.getConnected));
		}
	}

	/** 发送第5条指令 */
	private void sendKeyFourCommand() {
		// Uses the same checks as sendKeyThreeCommand and writes commandFive.
		if (app.getConnected()) {
			if (app.getDevice() != null
					&& app.getDevice().getAddress() != null) {
				app.getService().writeData(Commands.commandFive);
			}
		} else {
			ToastUtil.show(this, getResources()
					.getString(R.string.getConnected));
		}
	}

	/** 创建广播接收器的过滤器 */
	private IntentFilter createGattIntentFilter() {
		// The receiver fires only for broadcasts whose action string exactly matches one of these
		// three.
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.torrorix.keydiyentry.CharacteristicChanged");

		return intentFilter;
	}

	/** 获取状态栏高度 */
	private int getStatusBarHeight() {
		// Reads the platform's internal status_bar_height resource id by reflection and converts
		// it to pixels. Any failure leaves 0, and the layouts then use the full screen height.
		int statusBarHeight = 0;

		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object obj = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = getBaseContext().getResources()
					.getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusBarHeight;
	}

	/**
	 * Splits on the literal separator, not a regex, and keeps empty pieces, trailing ones too:
	 * 'a==b=' gives 'a', '', 'b', ''. Returns null if either argument is null, and a one-element
	 * array when the separator is absent.
	 */
	public String[] splitString(String string, String separator) {
		if (string == null || separator == null)
			return null;
		ArrayList<String> list = new ArrayList<String>();
		while (true) {
			int position = string.indexOf(separator);
			if (position == -1) {
				list.add(string);
				break;
			}

			list.add(string.substring(0, position));
			string = string.substring(position + separator.length());
		}
		return list
				.toArray(new String[0]);
	}

	/**
	 * Initialises the share library on each call, then fills the share sheet with the app name,
	 * share text and URL from resources, plus the image last saved at SHARE_IMAGE_PATH.
	 */
	private void showShareDialog() {
		ShareSDK.initSDK(this.getApplicationContext());
		
		OnekeyShare oks = new OnekeyShare();
		
		oks.disableSSOWhenAuthorize();

		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl(getResources().getString(R.string.shareUrl));
		oks.setText(getResources().getString(R.string.shareText));
		oks.setImagePath(SHARE_IMAGE_PATH);
		oks.setUrl(getResources().getString(R.string.shareUrl));
		oks.setComment("");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.shareapp.example/");

		oks.show(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the Bluetooth enable request from onResume. Declining it stops the
		// service, closes the app's activities and ends the process.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			/** 关闭服务 */
			stopService(new Intent(this, KeyDiyEntryService.class));

			if (app != null) {
				app.exitAll();
			}

			System.exit(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 友盟自动更新 */
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDeltaUpdate(true);
		UmengUpdateAgent.update(this);

		// requestWindowFeature must come before any setContentView, which initSkinLayout calls;
		// the platform throws if content was already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		initScreenMetrics();

		/** 根据皮肤设置自定义皮肤 */
		initSkinLayout();

		// Registers this activity with the app; onDestroy removes it again.
		app.addActivity(this);

		/** 是否来自登录页面 */
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			passwordVerified = bundle.getBoolean("flag_pwd");
		}

		/** 判断是否保存了密码 */
		if (userPreferences != null) {
			// An empty saved password skips the check. Otherwise the check screen opens unless the
			// launch extras marked it as already passed.
			if (!userPreferences.getAppPassword().equals("")
					&& !passwordVerified) {
				passwordVerified = false;
				// startActivity returns at once, so onCreate still goes on to load the device key.
				startActivity(new Intent(this, CheckAppPwdActivity.class));
			}
		}

		// Loads the saved device's password from the database into the app before the auto-connect
		// that onResume may start.
		String wantConnectMac = userPreferences.getWantConnectMac();

		if (wantConnectMac != null) {
			String strPassword = deviceDatabase.getPasswordByMac(wantConnectMac);

			app.setDeviceKey(strPassword);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Recycles the skin bitmap and clears view backgrounds so the large skin images can be
		// freed.
		if (skinBitmap != null) {
			skinBitmap.recycle();
			System.gc();
			skinBitmap = null;
		}

		if (skinKeyImageOne != null && skinKeyImageTwo != null
				&& skinKeyImageThree != null && skinKeyImageFour != null) {
			skinKeyImageOne.setBackgroundResource(0);
			skinKeyImageTwo.setBackgroundResource(0);
			skinKeyImageThree.setBackgroundResource(0);
			skinKeyImageFour.setBackgroundResource(0);

			skinKeyImageOne = null;
			skinKeyImageTwo = null;
			skinKeyImageThree = null;
			skinKeyImageFour = null;
		}

		if (rootLayout != null) {
			rootLayout = null;
		}

		if (skinBackgroundView != null) {
			skinBackgroundView.setBackgroundResource(0);
			skinBackgroundView = null;
		}

		if (app != null) {
			app.removeActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;

		// Back needs two presses within backPressIntervalMs. A first press at time t shows the
		// toast, and a press at t+1500 ms sends the task to the background instead of finishing. A
		// press at t+2500 ms instead shows the toast again and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long time = System.currentTimeMillis();
			if (time - lastBackPressTime >= backPressIntervalMs) {
				ToastUtil.show(this, getResources()
						.getString(R.string.appExit));

				lastBackPressTime = time;
			} else {
				moveTaskToBack(true);
			}

			// Back is always consumed here, so it never finishes the activity.
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_btn: {
			startActivity(new Intent(MainControlActivity.this,
					SettingActivity.class));

			overridePendingTransition(R.anim.activity_show_anim,
					R.anim.activity_close_anim);
		}

			break;

		case R.id.share_btn: {
			// The share button is hidden during the capture so it doesn't appear in the shared
			// image. It is shown again before the dialog opens.
			shareButton.setVisibility(View.INVISIBLE);

			Bitmap bitmap = ImageUtils.captureScreen(MainControlActivity.this);
			saveShareImage(bitmap);

			shareButton.setVisibility(View.VISIBLE);

			showShareDialog();
		}

			break;

		case R.id.details_btn: {
			startActivity(new Intent(MainControlActivity.this,
					DetailsActivity.class));

			overridePendingTransition(R.anim.activity_show_anim,
					R.anim.activity_close_anim);
		}

			break;

		case R.id.titleLayout:
		{
			startActivity(new Intent(MainControlActivity.this,
					ChangeMainTitleActivity.class));
			
			overridePendingTransition(R.anim.activity_show_anim,
					R.anim.activity_close_anim);
		}
		
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		/** 友盟应用统计 */
		MobclickAgent.onPause(this);

		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver isn't
			// registered, and the catch ignores it.
			unregisterReceiver(gattStateReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		/** 友盟应用统计 */
		MobclickAgent.onResume(this);

		// Registered on every resume and removed on every pause, so broadcasts sent while paused
		// are not received.
		registerReceiver(gattStateReceiver, createGattIntentFilter());

		// The last door state sets the bottom bar. 0 shows the details button; 1 hides it and
		// shows the locked icon; 2 hides it and shows the empty or connected icon by connection
		// state. Other values change nothing.
		if (userPreferences != null) {
			if (userPreferences.getLastOpenDoorState() == 0) {
				if (detailsButton != null) {
					detailsButton.setVisibility(View.VISIBLE);
				}
			} else if (userPreferences.getLastOpenDoorState() == 1) {
				if (detailsButton != null) {
					detailsButton.setVisibility(View.GONE);
				}

				if (statusIcon != null) {
					statusIcon.setBackgroundResource(R.drawable.status_lock);
				}
			} else if (userPreferences.getLastOpenDoorState() == 2) {
				if (detailsButton != null) {
					detailsButton.setVisibility(View.GONE);
				}

				if (app != null && !app.getConnected()) {
					if (statusIcon != null) {
						statusIcon
								.setBackgroundResource(R.drawable.status_empty);
					}
				} else {
					if (statusIcon != null) {
						statusIcon
								.setBackgroundResource(R.drawable.status_connected);
					}
				}
			}
			
			// An empty saved title falls back to the default title string.
			if ("".equals(userPreferences.getMainTitle()))
			{
				if (titleText != null)
				{
					titleText.setText(getResources().getString(R.string.main_title_text));
				}
			}
			else
			{
				if (titleText != null)
				{
					titleText.setText(userPreferences.getMainTitle());
				}
			}
		}

		// When Bluetooth is off, the enable request answers in onActivityResult with request code
		// 1.
		if (!bluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);

			startActivityForResult(enableBtIntent, 1);
		} else {
			if (!app.getConnected()) {
				String wantConnectMac = userPreferences
						.getWantConnectMac();

				if (wantConnectMac != null) {
					Log.i("MainControlActivity", "auto connect");

					// State 2 is set before connecting, so handleReceivedData reacts to the 0x5A
					// reply from this connection.
					KeyDiyEntryService.connectionState = 2;

					BluetoothDevice wantConnectDevice = bluetoothAdapter
							.getRemoteDevice(wantConnectMac);

					app.setDevice(wantConnectDevice);

					// With no service yet, the device is stored but no connection starts here.
					if (app.getService() != null)
					{
						app.getService().connect(wantConnectMac);
					}
				} else {
					Log.i("MainControlActivity", "user dont auto connect");
				}
			} else {
				Log.i("MainControlActivity", "当前已经连接");
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Uses the same condition as initSkinLayout's fallback to tell which layout is showing, so
		// it matches the ids of the views that received this listener.
		if (skinBitmap == null || releasedImageNamesRaw == null
				|| pressedImageNamesRaw == null) {
			// Touch down sends the key's odd code and touch up the next even one: 101/102 key one,
			// 103/104 key two, 105/106 key three, 107/108 key four. Only keys one and two also set
			// their static counter to 1.
			switch (v.getId()) {
			case R.id.layoutOne: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressedKeyOne = 1;
					handler.sendEmptyMessage(101);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(102);
				}
			}

				break;

			case R.id.layoutTwo: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressedKeyTwo = 1;
					handler.sendEmptyMessage(103);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(104);
				}
			}

				break;

			case R.id.layoutThree: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.sendEmptyMessage(105);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(106);
				}
			}

				break;

			case R.id.layoutFour: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.sendEmptyMessage(107);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(108);
				}
			}

				break;

			default:
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.skin_img_btn_one: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressedKeyOne = 1;

					// Every skin key press also redraws item 5 in its pressed state, and release
					// restores it, so that item follows whichever key is held.
					showPressedSkinImage(1);

					showPressedSkinImage(5);

					handler.sendEmptyMessage(101);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(102);

					showReleasedSkinImage(1);

					showReleasedSkinImage(5);
				}
			}

				break;

			case R.id.skin_img_btn_two: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pressedKeyTwo = 1;
					handler.sendEmptyMessage(103);

					showPressedSkinImage(2);

					showPressedSkinImage(5);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(104);

					showReleasedSkinImage(2);

					showReleasedSkinImage(5);
				}
			}

				break;

			case R.id.skin_img_btn_three: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showPressedSkinImage(3);

					showPressedSkinImage(5);

					handler.sendEmptyMessage(105);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(106);

					showReleasedSkinImage(3);

					showReleasedSkinImage(5);
				}
			}

				break;

			case R.id.skin_img_btn_four: {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.sendEmptyMessage(107);

					showPressedSkinImage(4);

					showPressedSkinImage(5);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.sendEmptyMessage(108);

					showReleasedSkinImage(4);

					showReleasedSkinImage(5);
				}
			}

				break;

			default:
				break;
			}
		}

		// Returning false leaves the event to the view's own touch handling.
		return false;
	}
}
