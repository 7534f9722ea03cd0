/*
 * Runs a settings screen for device sounds: a switch stores whether the open/close sound is on,
 * two rows each open a two-choice sheet for one sound slot, and a record button captures
 * microphone audio into a file. startRecorder and stopRecorder own the single MediaRecorder, and
 * finishRecording or discardRecording ends a take, using targetDirectory to pick the slot and
 * outputFilePath as the file. Settings live in userStore, where finishRecording writes a type of 2
 * and the file path for the matching slot. timerHandler receives timed messages during recording,
 * and onDestroy clears them and frees the recorder and player.
 */
package com.torrorix.keydiyentry.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.util.BleUuids;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.view.ActionSheetDialogBuilder;
import com.torrorix.keydiyentry.view.DialogButtonColor;
import com.torrorix.keydiyentry.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SettingForRecordActivity extends BluetoothConnectActivity implements  View.OnClickListener,CompoundButton.OnCheckedChangeListener{
private ImageView backButton = null;
private SwitchButton autoRecordSwitch = null;
private RelativeLayout firstSoundRow = null;
private RelativeLayout secondSoundRow = null;
TextView firstSoundLabel = null;
TextView secondSoundLabel = null;
Button recordButton = null;
Button playButton = null;
private MediaRecorder recorder;
String targetDirectory = null;
String outputFilePath = null;
private MediaPlayer player = null;
/**
 * Formats a millisecond time as yyyy-MM-dd hh-mm-ss in the default locale; hh is the 12-hour
 * clock, so 15:04:05 comes out as 03-04-05, the same as 03:04:05. If formatting throws, the result
 * is 123.
 */
final String formatTimestamp(long timestamp)
{
Date date = new Date(timestamp);
String formatted = "123";
try
{
SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh-mm-ss", Locale.getDefault());
formatted = dateFormat.format(date);
return formatted;
}
catch (Exception e) {
e.printStackTrace();  
}
return formatted;
}
TextView recordHintText = null;
/**
 * Set in startRecording; finishRecording measures the length of the take against it.
 */
long recordStartTime;
int pressState = 0;
ImageView waveImage1 = null;
ImageView waveImage2 = null;
ImageView waveImage3 = null;
RelativeLayout recordingPanel = null;
ImageView micIcon = null;
/**
 * True from the start of startRecorder until stopRecorder; a failed start clears it again.
 */
boolean isRecording = false;
double maxAmplitudeValue ;
Animation waveAnimation1 ;
Animation waveAnimation2 ;
Animation waveAnimation3 ;
int pulseMinPx; 
int pulseMaxPx; 

@SuppressLint("HandlerLeak") Handler timerHandler = new RecordUiHandler(this);

private void init(){
	backButton=(ImageView)findViewById(R.id.actionbar_back);
	autoRecordSwitch=(SwitchButton)findViewById(R.id.auto_record_button);
	firstSoundRow=(RelativeLayout)findViewById(R.id.auto_record_first_item);
	secondSoundRow=(RelativeLayout)findViewById(R.id.auto_record_second_item); 
	firstSoundLabel = ((TextView)findViewById(R.id.auto_record_second_hint_text));
	secondSoundLabel = ((TextView)findViewById(R.id.auto_record_second_text));
	recordButton = ((Button)findViewById(R.id.recording_button));
	playButton = ((Button)findViewById(R.id.recording_play_button));
	recordHintText=((TextView)findViewById(R.id.recording_press_hint));
	waveImage1=((ImageView)findViewById(R.id.recording_image_1));
	waveImage2=((ImageView)findViewById(R.id.recording_image_2));
	waveImage3=((ImageView)findViewById(R.id.recording_image_3));
	recordingPanel=((RelativeLayout)findViewById(R.id.recording_panel));
	micIcon = ((ImageView)findViewById(R.id.recording_mic));
	
	backButton.setOnClickListener(this);
	autoRecordSwitch.setOnCheckedChangeListener(this);
	firstSoundRow.setOnClickListener(this);
	secondSoundRow.setOnClickListener(this);
	recordButton.setOnClickListener(this);
	playButton.setOnClickListener(this);

	// At a density of 2.0, 4.5 dp gives 9 px and 65 dp gives 130 px, and the cast truncates.
	this.pulseMinPx = ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5F, getResources().getDisplayMetrics()));
	this.pulseMaxPx = ((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.0F, getResources().getDisplayMetrics()));

	// mkdir creates only one folder level, so these three are created in order. When storage is
	// not mounted a message is shown and finish is called, but finish only schedules the close, so
	// the rest of init still runs.
	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		File destDir = new File(Environment.getExternalStorageDirectory() + "/KeyDiyEntry/");
		if (!destDir.exists())
			destDir.mkdir();
		destDir = new File(BleUuids.RECORD_DIR_FIRST);
		if (!destDir.exists())
			destDir.mkdir();
		destDir = new File(BleUuids.RECORD_DIR_SECOND);
		if (!destDir.exists())
			destDir.mkdir();
	}else{
		ToastUtil.show(this, getResources().getString(2131296492));	
		finish();
	}
      // Without userStore the labels keep their layout text and the record button gets no touch
      // listener.
      if (this.userStore != null) {
           if (this.userStore.isOpenCloseSoundEnabled()) {
              this.autoRecordSwitch.setChecked(true);
            } else {
              this.autoRecordSwitch.setChecked(false);
            }
            // A type of 1 shows one label; any other value, including the 2 written by
            // finishRecording, shows the other.
            if (this.userStore.getUnlockSoundType() == 1){
              this.firstSoundLabel.setText(getResources().getString(R.string.record_callback_success));
            } else {
              this.firstSoundLabel.setText(getResources().getString(R.string.record_callback_failed));
            }
            if (this.userStore.getLockSoundType() == 1){
              this.secondSoundLabel.setText(getResources().getString(R.string.record_callback_success));
            } else {
              this.secondSoundLabel.setText(getResources().getString(R.string.record_callback_failed));
            }
            this.recordButton.setOnTouchListener(new RecordTouchListener(this));
          }
}


/**
 * The start time is taken before the recorder is set up, so the duration check in finishRecording
 * includes setup time.
 */
final void startRecording(){
	this.recordStartTime = System.currentTimeMillis();
	startRecorder();
}

final void finishRecording(){
	stopRecorder();
	// A take of 4000 ms or more gets one message and a shorter one another, so 3500 ms gives the
	// short message; the file is kept either way.
	if (System.currentTimeMillis() - this.recordStartTime >= 4000L){
		ToastUtil.show(this, getResources().getString(R.string.record_savetips_long));
	}else{
		ToastUtil.show(this, getResources().getString(R.string.record_savetips_short));
	}
	this.recordButton.setVisibility(View.GONE);
	this.playButton.setVisibility(View.VISIBLE);
	this.recordHintText.setVisibility(View.GONE);
	this.recordingPanel.setVisibility(View.GONE);
	// targetDirectory must equal one of the two record-folder constants exactly; the matching slot
	// gets type 2 and the file path, and its label is switched. Any other value leaves userStore
	// and the labels unchanged.
	if (this.targetDirectory != null)
	    if (this.targetDirectory.equals(BleUuids.RECORD_DIR_FIRST)) {
	        if (this.userStore != null) {
	          this.userStore.setUnlockSoundType(2);
	          this.userStore.setUnlockSoundName(this.outputFilePath);
	        }
	        this.firstSoundLabel.setText(getResources().getString(R.string.record_callback_failed));
	    } else {
	      if (this.targetDirectory.equals(BleUuids.RECORD_DIR_SECOND)){
	    	  if (this.userStore != null) {
	    		  this.userStore.setLockSoundType(2);
	    		  this.userStore.setLockSoundName(this.outputFilePath);
	    	  }
	      
	    this.secondSoundLabel.setText(getResources().getString(R.string.record_callback_failed));
	      }
	    }
   }

  /**
   * Stops the recorder first so it has closed the file before deletion; File.delete signals
   * failure by returning false, which is ignored here.
   */
  final void discardRecording()
  {
    stopRecorder();
    ToastUtil.show(this, getResources().getString(R.string.record_discard));
    File file = new File(this.outputFilePath);
    file.delete();
  }

  /**
   * Does nothing when no output path is set. The source is the microphone, the format the platform
   * default, and the encoder AMR-NB. A failed prepare or start shows a message and releases the
   * recorder.
   */
  private void startRecorder()
  {
	  System.out.println("PATH_FILENAME:" + this.outputFilePath);
	  if (this.outputFilePath != null) {
	      this.isRecording = true;
	      this.recorder = new MediaRecorder();
	      // MediaRecorder requires this order: source, then output format, then encoder and output
	      // file, then prepare and start.
	      this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	      this.recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
	      this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	      this.recorder.setOutputFile(this.outputFilePath);
	      try {
	        this.recorder.prepare();
	        this.recorder.start();
	      } catch (IllegalStateException e) {
	        e.printStackTrace();
	        ToastUtil.show(this, getResources().getString(R.string.record_failed));
	        stopRecorder();
	      } catch (IOException e) {
	        e.printStackTrace();
	        ToastUtil.show(this, getResources().getString(R.string.record_failed));
	        stopRecorder();
	      }
	  }
  }

  private void stopRecorder()
  {
    // Cleared before stopping. MediaRecorder.stop throws when no audio was captured; the
    // recorder is then released all the same.
    this.isRecording = false;
    try {
      if (this.recorder != null) {
        this.recorder.stop();
        this.recorder.release();
        this.recorder = null;
      }
    } catch (Exception e) {
      this.recorder.release();
      this.recorder = null;
    }
  }

  /**
   * Queues messages 0, 1 and 2 at 0, 1 and 2 seconds; what each message does is decided by
   * timerHandler.
   */
  final void scheduleWaveFrames(){
    this.timerHandler.sendEmptyMessageDelayed(0, 0L);
    this.timerHandler.sendEmptyMessageDelayed(1, 1000L);
    this.timerHandler.sendEmptyMessageDelayed(2, 2000L);
  }

  /**
   * Sends message 3 at once; messages 0 to 2 that are still pending are not removed here.
   */
  final void cancelWaveFrames(){
    this.timerHandler.sendEmptyMessage(3);
  }

  /**
   * MediaRecorder.getMaxAmplitude returns the largest sample since its previous call, so each call
   * covers only the time since the one before; the result is 0 when no recorder exists.
   */
  public double getMaxAmplitude(){
    if (this.recorder != null) {
      return this.recorder.getMaxAmplitude();
    }
    return 0.0D;
  }

@Override
public void onBackPressed(){
// The default handling already finishes the activity; the second finish is paired with the slide
// transition.
super.onBackPressed();
finish();
overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_out);
}

/**
 * Writes the switch state straight to userStore on each change, with no separate save step.
 */
@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
	switch (buttonView.getId()) {
	case R.id.auto_record_button:
		if(this.autoRecordSwitch.isChecked()){
			this.userStore.setOpenCloseSoundEnabled(true);
		}else{
			this.userStore.setOpenCloseSoundEnabled(false);
		}
	}
}
@Override
public void onClick(View v){
    switch (v.getId()){
    default:
      return;
    case R.id.actionbar_back:
              finish();
              overridePendingTransition(R.anim.slide_left_out, R.anim.slide_right_out);
              return;
    case R.id.recording_play_button:
    	// A new player is created on each tap, after the last one is released. On failure it is
    	// released and set to null, so the completion listener is attached only to a player that
    	// started.
    	if ((this.targetDirectory != null) && (this.outputFilePath != null)) {
    		try {
    	        if (this.player != null) {
    	          this.player.release();
    	        }
    	        this.player = new MediaPlayer();
    	        this.player.setDataSource(outputFilePath);
    	        this.player.prepare();
    	        this.player.setLooping(false);
    	        this.player.start();
    	      }catch (Exception e) {
    	        if (this.player != null) {
    	          this.player.release();
    	          this.player = null;
    	        }
    	      }
    	      if (this.player != null)
    	        this.player.setOnCompletionListener(new PlaybackCompletionListener(this));
    	    }
    	    return;
    case R.id.auto_record_first_item:
              // Each sheet item carries its own callback object that handles the choice; this
              // row's pair serves the first slot and the next row's pair the second.
              new ActionSheetDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(getResources().getString(R.string.auto_record_hint_first)).addSheetItem(this.getResources().getString(R.string.record_callback_success), DialogButtonColor.Blue, new RecordUnlockDefaultCallback(this)).addSheetItem(this.getResources().getString(R.string.record_callback_failed), DialogButtonColor.Blue, new RecordUnlockRecordingCallback(this)).show();
              return;
    case R.id.auto_record_second_item:
              new ActionSheetDialogBuilder(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(getResources().getString(R.string.auto_record_hint_failed)).addSheetItem(getResources().getString(R.string.record_callback_success), DialogButtonColor.Blue, new RecordLockDefaultCallback(this)).addSheetItem(this.getResources().getString(R.string.record_callback_failed), DialogButtonColor.Blue, new RecordLockRecordingCallback(this)).show();
    			return;
    }
}

@Override
protected void onCreate(Bundle savedInstanceState){
super.onCreate(savedInstanceState);
requestWindowFeature(Window.FEATURE_NO_TITLE);
setContentView(R.layout.activity_setting_for_record);
init();
if (this.app != null)
    this.app.addActivity(this);      
}

@Override
protected void onDestroy(){
super.onDestroy();
// Removes message codes 0 to 5 so that no delayed message from scheduleWaveFrames runs after the
// screen is gone.
if (this.timerHandler != null){
    this.timerHandler.removeMessages(0);
    this.timerHandler.removeMessages(1);
    this.timerHandler.removeMessages(2);
    this.timerHandler.removeMessages(3);
    this.timerHandler.removeMessages(4);
    this.timerHandler.removeMessages(5);
}
// A recording still running is stopped, which frees the microphone.
stopRecorder();
	// Failures while releasing the player are ignored, so the activity is still removed from app
	// below.
	try{
	    if (this.player != null) {
	      this.player.release();
	      this.player = null;
	    }
	  }
	  catch (Exception e)
	  {
	  }
if (this.app != null)
		this.app.removeActivity(this);
}
@Override
protected void onPause(){
super.onPause();
MobclickAgent.onPause(this);
}
@Override
protected void onResume(){
super.onResume();
MobclickAgent.onResume(this);
 
}
}
