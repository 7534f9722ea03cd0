/*
 * Manages the SQLite database "torrorix_dada", which has one table of devices; each row holds a
 * name, a MAC address, a password and four skin strings. Each public operation calls openDatabase
 * to fill the shared database field, runs one query or statement, and then closes the handle.
 * Updates, deletes and password lookups select rows by the device_mac_addr column. toContentValues
 * maps a DeviceInfo onto the stored columns.
 */
package com.torrorix.keydiyentry.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrorix.keydiyentry.model.DeviceInfo;

import java.util.ArrayList;

/**
 * 数据库操作类
 */
public class DeviceDatabase extends SQLiteOpenHelper {

	/**
	 * Set by openDatabase and used by the operation that called it until closeDatabase closes it.
	 */
	private SQLiteDatabase database = null;

	/**
	* 此类的构造函数<br>
	*
	* @param context 上下文
	*/
	public DeviceDatabase(Context context) {
		// Passes schema version 1. Raising it makes the helper call onUpgrade, not onCreate, on
		// existing installs.
		super(context, "torrorix_dada", null, 1);
	}

	/**
	 * table_id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert; toContentValues never
	 * sets it. device_mac_addr has no unique constraint, so several rows can share a MAC.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		String createTable = "CREATE TABLE keydiy_table_name"
				+ " ( table_id"
				+ " INTEGER PRIMARY KEY,"
				+ "device_name TEXT,"
				+ "device_mac_addr TEXT,"
				+ "device_password TEXT,"
				+ "skin_imageNameData TEXT,"
				+ "skin_allnormalimagenamedata TEXT,"
				+ "skin_allPressImageNameData TEXT,"
				+ "skin_imageInforData TEXT"
				+ " )";
		db.execSQL(createTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 打开数据库
	 */
	private void openDatabase() {
		// getWritableDatabase creates the file and runs onCreate on first use.
		this.database = this.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	private void closeDatabase() {
		if (this.database != null) {
			this.database.close();
		}
	}

	/**
	 * 获取所有设备
	 *
	 * @return ArrayList->
	 */
	public ArrayList getAllDevices(){
		ArrayList devices = new ArrayList();
		// 打开数据库
		openDatabase();
		// There is no selection and no order, so every row comes back in whatever order SQLite
		// yields.
		Cursor cursor = database.query("keydiy_table_name", new String[]{
				"table_id",
				"device_name",
				"device_mac_addr",
				"device_password",
				"skin_imageNameData",
				"skin_allnormalimagenamedata",
				"skin_allPressImageNameData",
				"skin_imageInforData"
		}, null, null,
				null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// The loop stops once moveToNext passes the last row, where the position equals
			// getCount. For an empty table, moveToFirst already leaves the position at 0, which
			// equals the count, so the result is an empty list.
			while (cursor.getPosition() != cursor.getCount()) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setDeviceName(cursor
						.getString(cursor
								.getColumnIndex("device_name")));
				deviceInfo.setMacAddress(cursor
						.getString(cursor
								.getColumnIndex("device_mac_addr")));
				deviceInfo.setPassword(cursor
						.getString(cursor
								.getColumnIndex("device_password")));
				deviceInfo.setSkinImageName(cursor
						.getString(cursor
								.getColumnIndex("skin_imageNameData")));
				deviceInfo.setNormalImageNames(cursor
						.getString(cursor
								.getColumnIndex("skin_allnormalimagenamedata")));
				deviceInfo.setPressImageNames(cursor
						.getString(cursor
								.getColumnIndex("skin_allPressImageNameData")));
				deviceInfo.setImageInfo(cursor
						.getString(cursor
								.getColumnIndex("skin_imageInforData")));
				devices.add(deviceInfo);
				cursor.moveToNext();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// 关闭数据库
			closeDatabase();
		}else
		{
			// A null cursor gives a null result rather than an empty list, so callers see both
			// cases.
			devices = null;
		}
		return devices;
	}

	/**
	 * 插入新的设备
	 *
	 * @param deviceInfo
	 */
	public void insertDevice(DeviceInfo deviceInfo) {
		try{
			// 打开数据库
			openDatabase();
			// No table_id or uniqueness check is involved, so each call adds a new row even when
			// the MAC is already stored.
			database.insert("keydiy_table_name", null,
					toContentValues(deviceInfo));
		}catch(Exception e)
		{

		}
		// 关闭数据库
		closeDatabase();
	}

	/**
	 * 更新设备
	 *
	 * @param deviceInfo
	 * @param mac
	 */
	public void updateDevice(DeviceInfo deviceInfo, String mac) {
		// 打开数据库
		openDatabase();
		// Every row with this MAC gets all columns overwritten, including NULL for null fields of
		// deviceInfo.
		if (mac != null) {
			database.update("keydiy_table_name",
					toContentValues(deviceInfo),
					"device_mac_addr =?" ,
					new String[] { mac });
			// 关闭数据库
			closeDatabase();
		}
	}

	/**
	 * 删除设备记录
	 *
	 * @param mac
	 */
	public void deleteDevice(String mac) {
		// 打开数据库
		openDatabase();

		// Removes every row whose device_mac_addr equals mac.
		database.delete(
				"keydiy_table_name",
				"device_mac_addr =?",
				new String[] { mac });
		// 关闭数据库
		closeDatabase();
	}


	/**
	 * 更新设备名称
	 *
	 * @param name
	 * @param mac
	 */
	public void updateDeviceName(String name, String mac) {
		// 打开数据库
		openDatabase();
		if (mac != null) {
			ContentValues cv = new ContentValues();
			cv.put("device_name", name);
			// Only device_name changes; every other column of each matching row keeps its value.
			database.update("keydiy_table_name", cv,
					"device_mac_addr =?" ,
					new String[] { mac });
			// 关闭数据库
			closeDatabase();
		}
	}

	/**
	 * toContentValues
	 * @param deviceInfo DeviceInfo
	 * @return ContentValues
	 */
	public ContentValues toContentValues(DeviceInfo deviceInfo) {
		ContentValues values = null;

		// A null deviceInfo yields null values.
		if(deviceInfo == null)
		{

		}else
		{
			values = new ContentValues();
			values.put("device_name",
					deviceInfo.getDeviceName());
			values.put("device_mac_addr", deviceInfo.getMacAddress());
			values.put("device_password", deviceInfo.getPassword());
			if(deviceInfo.getSkinImageName() == null)
			{
				// This changes the caller's object as well as the stored value, so a null skin
				// name becomes "none" on both.
				deviceInfo.setSkinImageName("none");
			}
			values.put("skin_imageNameData", deviceInfo.getSkinImageName());
			values.put("skin_allnormalimagenamedata", deviceInfo.getNormalImageNames());
			values.put("skin_allPressImageNameData", deviceInfo.getPressImageNames());
			values.put("skin_imageInforData", deviceInfo.getImageInfo());
		}

		return values;
	}

	/**
	 * 根据Mac地址获取密码
	 *
	 * @param mac
	 * @return String->
	 */
	public String getPasswordByMac(String mac){
		String password = null;
		// 打开数据库
		openDatabase();
		// The query selects only the id, name, MAC and password columns of the rows whose MAC
		// equals mac.
		Cursor cursor = database.query(
				"keydiy_table_name",
				new String[] { "table_id", "device_name",
						"device_mac_addr", "device_password"},
				"device_mac_addr =?",
				new String[] { mac }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// With several matching rows, each one overwrites password, so the last row in cursor
			// order wins. For example, rows with passwords "a" then "b" return "b". No match
			// leaves the result null.
			while (cursor.getPosition() != cursor.getCount()) {
				password = cursor
						.getString(cursor.getColumnIndex("device_password"));
				cursor.moveToNext();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// 关闭数据库
			closeDatabase();
		}
		return password;
	}

	/**
	 * 更新密码
	 *
	 * @param password
	 * @param mac
	 */
	public void updatePassword(String password, String mac) {
		// 打开数据库
		openDatabase();
		if (mac != null) {
			ContentValues cv = new ContentValues();
			// Only device_password changes in each row matching mac.
			cv.put("device_password", password);
			database.update("keydiy_table_name", cv,
					"device_mac_addr =?",
					new String[] { mac });
			// 关闭数据库
			closeDatabase();
		}
	}

}
