/*
 * Runs a settings screen for one paired device: it changes the six-character key, renames the
 * device in the local database, lists and deletes stored key entries, and opens a firmware update
 * screen. Requests go out through app.getService().writeData as byte packets whose first byte is
 * an opcode, and handleResponse reacts to reply packets by the same opcode. Startup follows a
 * fixed order: init sends 94 for the version, the 94 reply (while awaitingVersion is set) starts
 * the 84 listing at step 1, and each completed or empty 84 reply asks for the next step. The
 * typed* fields and selectedPosition carry the user's input from a click to the reply that arrives
 * later.
 */
package com.torrorix.keydiyentry.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.adapter.KeyEntryAdapter;
import com.torrorix.keydiyentry.adapter.OnItemDeleteListener;
import com.torrorix.keydiyentry.model.RawData;
import com.torrorix.keydiyentry.data.DeviceDatabase;
import com.torrorix.keydiyentry.util.DeviceUtils;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.AlertDialogBuilder;
import com.torrorix.keydiyentry.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SettingForKeyDiysActivity extends BluetoothConnectActivity implements View.OnClickListener,OnItemDeleteListener{
  private ImageView backButton = null;
  private ClearEditText oldKeyInput = null;
  private ClearEditText newKeyInput = null;
  private ClearEditText confirmKeyInput = null;
  private ClearEditText deviceNameInput = null;
  private ListView keyListView = null;
  private Button closeButton = null;
  private Button saveButton = null;
  private String pairedDeviceName = null;
  private String pairedDeviceMac = null;
  private String currentKey = null;
  private String typedOldKey = null;
  private String typedNewKey = null;
  private String typedConfirmKey = null;
  private String typedDeviceName = null;
  private Intent launchIntent = null;
  byte[] pendingBytes = null;
  /**
   * Index sent as the second byte of each 84 request; set to 1 when listing starts and raised by
   * one for each reply that finishes an entry or reports an empty slot.
   */
  private int requestStep = 0;
  /**
   * Number of 17-byte chunks the current 84 entry needs, computed from its total length in
   * handleResponse; receivedChunks counts the chunks accepted so far.
   */
  private int chunkCount;
  /**
   * Reassembly area for one 84 entry; 85 is also the largest total length accepted, and each
   * chunk's offset plus 17 must fit inside it.
   */
  private byte[] recvBuffer = new byte[85];
  private int fullChunks = 0;
  private int remainderBytes = 0;
  private int receivedChunks = 0;
  /**
   * Holds RawData entries in reply order and is handed whole to the adapter after each change, so
   * its positions match the list positions that confirmDelete receives.
   */
  ArrayList keyItems = new ArrayList();
  private KeyEntryAdapter keyAdapter = null;
  /**
   * Position chosen in the last confirmDelete; the 86 reply removes the item at this position, so
   * it must still be current when that reply arrives.
   */
  private int selectedPosition = 0;
  private DeviceDatabase keyDao = null;
  private TextView clearButton = null;
  TextView versionText = null;
  TextView firmwareUpdateButton = null;
  private int firmwareRequestCode = 1;
  /**
   * While true, a 94 reply also starts the key listing; onActivityResult clears it so that
   * re-reading the version after the firmware screen does not list the keys again.
   */
  private boolean awaitingVersion = false;
  Handler uiHandler = new KeyDiysHandler(this);
  /**
   * These strings are handed as extras to FwUpdateActivity; currentVersion is filled from the 94
   * reply.
   */
  String currentVersion = "";
  String newFirmwareVersion = "";
  String forcibleFlag = "";
  String imageUrlA = "";
  String imageUrlB = "";
  private BroadcastReceiver gattReceiver = new KeyDiysGattReceiver(this);

  
  
  /**
   * Binds views and listeners, reads the device name and MAC from the launch intent, loads the
   * stored key for that MAC, then sends the one-byte 94 request that starts the version-then-keys
   * sequence.
   */
  private void init(){
    this.backButton = ((ImageView)findViewById(R.id.actionbar_back));
    this.clearButton = ((TextView)findViewById(R.id.clear_button));
    this.versionText = ((TextView)findViewById(R.id.firmware_version_text));
    this.firmwareUpdateButton = ((TextView)findViewById(R.id.firmware_update_text));
    this.keyAdapter = new KeyEntryAdapter(this.getApplicationContext(), this);
    this.keyDao = new DeviceDatabase(this);
    this.oldKeyInput = ((ClearEditText)findViewById(R.id.old_key_text));
    this.newKeyInput = ((ClearEditText)findViewById(R.id.new_key_text));
    this.confirmKeyInput = ((ClearEditText)findViewById(R.id.new_key_confirm_text));
    this.deviceNameInput = ((ClearEditText)findViewById(R.id.device_name_text));
    this.keyListView = ((ListView)findViewById(R.id.key_list));
    this.closeButton = ((Button)findViewById(R.id.setting_ki_cancel_button));
    this.saveButton = ((Button)findViewById(R.id.setting_ki_ok_button));
    
    this.backButton.setOnClickListener(this);
    this.clearButton.setOnClickListener(this);
    this.closeButton.setOnClickListener(this);
    this.saveButton.setOnClickListener(this);
    this.firmwareUpdateButton.setOnClickListener(this);
   
    this.launchIntent = getIntent();
    this.pairedDeviceName = this.launchIntent.getStringExtra("paired_devicename");
    this.pairedDeviceMac = this.launchIntent.getStringExtra("paired_devicemacaddr");
    if (this.pairedDeviceName == null) {
      this.deviceNameInput.setText("");
    } else {
      this.deviceNameInput.setText(this.pairedDeviceName);
    }
    this.keyListView.setAdapter(this.keyAdapter);
    // Without a MAC, currentKey stays null, and the old-key check on save then always fails
    // because equals(null) is false.
    if (this.pairedDeviceMac != null) {
      this.currentKey = this.keyDao.getPasswordByMac(this.pairedDeviceMac);
    }
    // Set before the request goes out, so the 94 reply is treated as part of startup and goes on
    // to request the key list.
    awaitingVersion = true;
    if (this.app.getConnected()) {
      byte[] tmp = {94};
      this.app.getService().writeData(tmp);
    } else {
      ToastUtil.show(this, getResources().getString(R.string.string_disconnect));
    }
  }
  
  /**
   * Dispatches one reply packet on its first byte; null or empty packets and unknown opcodes are
   * ignored.
   */
  void handleResponse(byte[] inputBytes){

	  if (inputBytes != null && inputBytes.length > 0) {
		      switch (inputBytes[0]) {
		      	// Reply to the key change sent by onClick: a second byte of 0 means the device
		      	// refused the old key, while 1 means it took the new one, so the stored key and,
		      	// if one was typed, the name are updated and the screen closes. Any other value
		      	// does nothing.
		      	case 81:
			      if (inputBytes.length >= 2) {
				        switch (inputBytes[1]) {
				        case 0:
				          ToastUtil.show(this, getResources().getString(R.string.old_key_error));
				          break;
				        case 1:
				          this.keyDao.updatePassword(this.typedNewKey, this.pairedDeviceMac);
				          ToastUtil.show(this, getResources().getString(R.string.save_succeed));
				          if ((this.pairedDeviceMac != null) && (this.typedDeviceName != null) && (this.typedDeviceName.length() > 0)){
				            this.keyDao.updateDeviceName(this.typedDeviceName, this.pairedDeviceMac);
				          }
				          closeScreen();
				          break;
				        }
			      }
		        return;
		      case 84:
		    	  // A key entry arrives in chunks of 17 bytes; inputBytes[2] holds its total length
		    	  if ((inputBytes.length < 3) || (inputBytes[2] < 0) || (inputBytes[2] > this.recvBuffer.length)
		    			  || ((inputBytes[2] > 0) && (inputBytes[2] < 16))) {
		    		  // Lengths from 1 to 15 are refused because the first 16 bytes are the key;
		    		  // negative lengths and lengths over 85 would not fit recvBuffer.
		    		  return;
		    	  }
		    	  // Example: a total length of 50 gives 2 full chunks and a remainder of 16, so 3
		    	  // chunks; a length of 34 gives exactly 2. A length of 0 gives 0 chunks and marks
		    	  // an empty slot.
		    	  this.fullChunks = (inputBytes[2] / 17);
			      this.remainderBytes = (inputBytes[2] % 17);
			      if (this.remainderBytes > 0) {
			        this.chunkCount = (1 + this.fullChunks);
			      } else {
			        this.chunkCount = this.fullChunks;
			      }
			      // A chunk must carry 3 header bytes and 17 payload bytes, so at least 20 bytes,
			      // and its offset in byte 1 plus 17 must stay within recvBuffer; a chunk failing
			      // this is dropped without being counted.
			      if ((this.chunkCount > 0) && ((inputBytes.length < 20) || (inputBytes[1] < 0)
			    		  || (inputBytes[1] + 17 > this.recvBuffer.length))) {
			        return;
			      }
			      this.receivedChunks = (1 +this.receivedChunks);
			      // Chunks before the last are only copied, and the chunk that brings the count to
			      // chunkCount completes the entry. Where each chunk lands comes from its own
			      // offset byte, not from its arrival order.
			      if (this.receivedChunks < this.chunkCount){
			        System.arraycopy(inputBytes, 3, this.recvBuffer, inputBytes[1], 17);
			      } else if (this.receivedChunks == this.chunkCount) {
			        this.receivedChunks = 0;
			        System.arraycopy(inputBytes, 3, this.recvBuffer, inputBytes[1], 17);
			        byte[] keyBytes = new byte[16];
			        System.arraycopy(this.recvBuffer, 0, keyBytes, 0, 16);
			        // The name is whatever follows the 16 key bytes: with a total length of 50 it
			        // is 34 bytes, and with 16 it is empty.
			        byte[] nameBytes = new byte[inputBytes[2] - 16];
			        System.arraycopy(this.recvBuffer, 16, nameBytes, 0,  inputBytes[2] - 16);
			        String deviceName = null;
			        try { 
			        	// If the charset is unavailable, the name stays null and the entry is
			        	// still added.
			        	deviceName = new String(nameBytes, "Unicode");
			        }
			        catch (UnsupportedEncodingException e) {
			        	e.printStackTrace();
			        }
			        RawData r = new RawData();
			        r.setName(deviceName);
			        r.setData(keyBytes);
			        this.keyItems.add(r);
			        this.keyAdapter.setItems(this.keyItems);
			        DeviceUtils.fitListViewHeight(this.keyListView);
			        // A completed entry always asks for the next step, with no upper limit here;
			        // receivedChunks is reset so the next entry counts from zero.
			        this.requestStep =(1 + this.requestStep);
			        if (this.app.getConnected()) {
			        	byte[] tmp = {84, (byte)this.requestStep};
			        	this.receivedChunks = 0;
			        	this.app.getService().writeData(tmp);
			        }
			      }
			      // An empty slot asks for the next step only while requestStep is at most 3, so a
			      // step sent this way goes no higher than 4, and an empty reply at step 4 ends
			      // the listing.
			      if ((this.chunkCount == 0) && (this.requestStep <= 3)) {
			        this.requestStep = (1 + this.requestStep);
			        if (this.app.getConnected()) {
			        	byte[] tmp = {84, (byte)this.requestStep};
			        	this.receivedChunks = 0;
			        	this.app.getService().writeData(tmp);
			        }
			      }
			      return;
		      // Delete confirmation; the reply carries no position, so the item removed is the one
		      // saved in selectedPosition.
		      case 86:
			      ToastUtil.show(this, getResources().getString(R.string.del_succeed));
			      this.keyItems.remove(this.selectedPosition);
			      this.keyAdapter.setItems(this.keyItems);
			      DeviceUtils.fitListViewHeight(this.keyListView);
			      return;
		      case 94:
			      if ((inputBytes != null) && (inputBytes.length >= 5)) {
			        if (inputBytes[1] == 1) {
			          this.currentVersion = "1.0.0.0";
			        } else {
			          this.currentVersion = String.valueOf(inputBytes[1]) + "."		
			        		  + String.valueOf(inputBytes[2]) + "."
			        		  + String.valueOf(inputBytes[3]) + "."
			        		  + String.valueOf(inputBytes[4]);
			        }
			        this.uiHandler.sendEmptyMessage(1);
			      }
			      // Runs even when the version packet was too short, so any 94 reply during
			      // startup starts the key listing at step 1.
			      if (awaitingVersion) {
				        if (this.app.getConnected()) {
				          this.requestStep = 1;
				          byte[] tmp = {84, (byte)this.requestStep};
				          this.receivedChunks = 0;
				          this.app.getService().writeData(tmp);
				        }else{
				        ToastUtil.show(this, getResources().getString(R.string.string_disconnect));
				        }
			    }
		    	return;
		     default:
		    	 return;
		      }
	  }
  }
  
  /**
   * Actions registered in onResume for gattReceiver, covering connection changes, service
   * discovery and characteristic changes.
   */
  private IntentFilter createFilter(){
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED");
    filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED");
    filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED");
    filter.addAction("com.torrorix.keydiyentry.CharacteristicChanged");
    return filter;
  }
  
  /**
   * Finishes with the slide-out transition; each close path in this class goes through here.
   */
  private void closeScreen(){
    finish();
    overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_out);
  }
  
  /**
   * Stores the position before the dialog opens and also hands it to the confirm listener; the 86
   * reply later relies on selectedPosition.
   */
  @Override
  public void confirmDelete(int position){	
    this.selectedPosition = position;
    new AlertDialogBuilder(this).builder()
                    .setMessage(getResources().getString(R.string.del_key)).setPositiveButton(getResources().getString(R.string.eng_dlg_ok),new KeyDiysDeleteConfirmListener(this,position))
                    .setNegativeButton(getResources().getString(R.string.eng_dlg_cancel),new KeyDiysDeleteCancelListener(this)).show();
  }
  
  /**
   * Only a RESULT_CANCELED result for request code 1, the firmware screen's code, is handled:
   * awaitingVersion is cleared and the version is requested again, so the shown version can change
   * after an update without the keys being listed a second time.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
	  if(resultCode == RESULT_CANCELED){
		  switch (requestCode){
		  default:{
			  return;
		  }
		  
		  case 1:
			    System.out.println("收到反馈");
		        this.awaitingVersion = false;
		        if (this.app.getConnected()) {
		        	  byte[] tmp = {94};
				      this.app.getService().writeData(tmp);
		        }else{
		          ToastUtil.show(this, getResources().getString(R.string.string_disconnect));
		        }
		  }
	  }
  }  

  /**
   * The default handling already finishes the activity; closeScreen then adds the slide
   * transition.
   */
  @Override
  public void onBackPressed(){
    super.onBackPressed();
    closeScreen();
  }
  
  @Override
  public void onClick(View v){
    switch (v.getId()) {
    default:
      return;
    case R.id.actionbar_back:
      closeScreen();
      return;
    case R.id.clear_button:
      new AlertDialogBuilder(this).builder().setMessage(getResources().getString(R.string.string_clear_button_tips))
             .setPositiveButton(getResources().getString(2131296404), new KeyDiysClearConfirmListener(this))
             .setNegativeButton(getResources().getString(R.string.eng_dlg_cancel),new KeyDiysClearCancelListener(this)).show();
      return;
    case R.id.firmware_update_text:
              Intent intent = new Intent(this, FwUpdateActivity.class);
              Bundle map = new Bundle();
              map.putString("current_version", this.currentVersion);
              map.putString("newFirmwareVersion", this.newFirmwareVersion);
              map.putString("forcible", this.forcibleFlag);
              map.putString("newURL_Image_A", this.imageUrlA);
              map.putString("newURL_Image_B", this.imageUrlB);
              intent.putExtras(map);
              startActivityForResult(intent, this.firmwareRequestCode);
              overridePendingTransition(R.anim.slide_right_in, 2130968587);
              return;
      case R.id.setting_ki_cancel_button:
              closeScreen();
              return;
      case R.id.setting_ki_ok_button:
              // All four inputs are trimmed before any check, so spaces around a key are ignored.
              this.typedOldKey = this.oldKeyInput.getText().toString().trim();
              this.typedNewKey = this.newKeyInput.getText().toString().trim();
              this.typedConfirmKey = this.confirmKeyInput.getText().toString().trim();
              this.typedDeviceName = this.deviceNameInput.getText().toString().trim();
              // Three empty key fields mean a rename only: with no MAC nothing happens, and a
              // blank name shows a hint. Any mix of empty and filled key fields falls through to
              // the length checks.
              if ( ("".equals(this.typedOldKey)) && ("".equals(this.typedNewKey)) && ("".equals(this.typedConfirmKey))) {
	                if (this.pairedDeviceMac != null) {
			                if ((this.typedDeviceName != null) && (this.typedDeviceName.length() > 0)) {
			                  this.keyDao.updateDeviceName(this.typedDeviceName, this.pairedDeviceMac);
			                  ToastUtil.show(this, getResources().getString(R.string.save_name_succeed));
			                  try {
			                    // Blocks the UI thread for 100 ms before the screen closes.
			                    Thread.sleep(100L);
			                  } catch (Exception e) {
			                  }
			                  closeScreen();
			                } else {
			                  ToastUtil.show(this, getResources().getString(R.string.input_keyname_hint));
			                }
	                }
                return;
               }
              // Together with the next check, this requires exactly 6 characters: shorter input
              // gets one message and longer input another.
              if ((this.typedOldKey.length() < 6) || (this.typedNewKey.length() < 6) || (this.typedConfirmKey.length() < 6)) {
                ToastUtil.show(this, getResources().getString(R.string.string_input_key_limits));
                return;
              }
              if ((this.typedOldKey.length() != 6) || (this.typedNewKey.length() != 6) || (this.typedConfirmKey.length() != 6)) {
                  ToastUtil.show(this, getResources().getString(R.string.input_key_hint));
                  return;
                }
              // The old key is compared with the value loaded from the database in init; it is not
              // sent to the device.
              if (!this.typedOldKey.equals(this.currentKey)) {
                  ToastUtil.show(this, getResources().getString(R.string.old_key_warn));
                  return;
              }
              if (this.typedNewKey.equals(this.typedConfirmKey)) {
                    if ((this.app != null) && (this.app.getConnected()) ) {
                	    // The packet is opcode 81 followed by the six new-key characters, each
                	    // cast to a byte, which keeps only the low 8 bits of the char; the 81
                	    // reply decides whether the save happens.
                	    byte[] packet = new byte[7];
                	    packet[0] = 81;
                    	for (int i = 0; i < this.typedNewKey.length(); i++)
                    		packet[i + 1] = (byte)this.typedNewKey.charAt(i);
                    	if (this.app.getService() != null) {
                    		this.app.getService().writeData(packet);
                    	}
                    	// Leaves the switch just as return would; the outcome arrives later as an
                    	// 81 reply.
                    	break;
                      } else {
                    	   ToastUtil.show(this, getResources().getString(R.string.string_disconnect));
                          return;
                       }
                 } else {
                       ToastUtil.show(this, getResources().getString(R.string.confirm_key_warn));
                       return;
                 }
           } 
  }
 
  @Override
  protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting_for_keydiys);
		// Runs after setContentView because it looks up views in that layout.
		this.init();
		this.app.addActivity(this);
	}
  
  @Override
  protected void onDestroy(){
    super.onDestroy();
    this.app.removeActivity(this);
  }
  
  @Override
  protected void onPause(){
    super.onPause();
    MobclickAgent.onPause(this);
    // unregisterReceiver throws when the receiver is not registered, so failures are ignored;
    // onResume registers it again.
    try {
    	unregisterReceiver(this.gattReceiver);
    } catch (Exception e) {
    } 
  }
  
  @Override
  protected void onResume(){
    super.onResume();
    MobclickAgent.onResume(this);
	registerReceiver(this.gattReceiver, createFilter());
  }
}
