/*
 * Updates the recording screen on the handler's thread for numbered messages sent by the recording
 * code. Messages 0, 1 and 2 each show and animate one of three wave images, but only while
 * pressState is 1. Message 3 stops and hides each wave that has an animation, message 4 finishes a
 * recording that is still pressed, and message 5 resizes the mic icon from maxAmplitudeValue. It
 * shares pressState, the wave fields and the amplitude value with the activity and its polling
 * thread, so the state checks here stop late messages from acting after the button has changed
 * state.
 */
package com.torrorix.keydiyentry.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.torrorix.keydiyentry.R;

/** Processes recording UI messages */
class RecordUiHandler extends Handler {
    /**
     * Activity whose views and shared recording state this handler reads and writes.
     */
    final SettingForRecordActivity activity;

    RecordUiHandler(SettingForRecordActivity settingForRecordActivity) {
        this.activity = settingForRecordActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                // pressState 1 means the button is still held. A frame that arrives after release
                // or cancel must not show a wave again.
                if (this.activity.pressState != 1) {
                    return;
                }
                this.activity.waveImage1.setVisibility(View.VISIBLE);
                // A fresh animation is loaded each time and stored on the activity; case 3 checks
                // this field to know the wave was started.
                this.activity.waveAnimation1 = AnimationUtils.loadAnimation(this.activity, R.anim.throphy);
                this.activity.waveImage1.setAnimation(this.activity.waveAnimation1);
                this.activity.waveAnimation1.startNow();
                return;
            case 1:
                if (this.activity.pressState != 1) {
                    return;
                }
                this.activity.waveImage2.setVisibility(View.VISIBLE);
                this.activity.waveAnimation2 = AnimationUtils.loadAnimation(this.activity, R.anim.throphy);
                this.activity.waveImage2.setAnimation(this.activity.waveAnimation2);
                this.activity.waveAnimation2.startNow();
                return;
            case 2:
                if (this.activity.pressState != 1) {
                    return;
                }
                this.activity.waveImage3.setVisibility(View.VISIBLE);
                this.activity.waveAnimation3 = AnimationUtils.loadAnimation(this.activity, R.anim.throphy);
                this.activity.waveImage3.setAnimation(this.activity.waveAnimation3);
                this.activity.waveAnimation3.startNow();
                return;
            case 3:
                // A wave is stopped only if its animation field was ever set. The fields are not
                // cleared here, so a later message 3 repeats the clear and cancel.
                if (this.activity.waveAnimation1 != null) {
                    this.activity.waveImage1.clearAnimation();
                    this.activity.waveAnimation1.cancel();
                    this.activity.waveImage1.setVisibility(View.GONE);
                }
                if (this.activity.waveAnimation2 != null) {
                    this.activity.waveImage2.clearAnimation();
                    this.activity.waveAnimation2.cancel();
                    this.activity.waveImage2.setVisibility(View.GONE);
                }
                if (this.activity.waveAnimation3 != null) {
                    this.activity.waveImage3.clearAnimation();
                    this.activity.waveAnimation3.cancel();
                    this.activity.waveImage3.setVisibility(View.GONE);
                    return;
                }
                return;
            case 4:
                // pressState is set to 2 first. This ends the polling loop and turns any extra
                // queued 4 messages into no-ops, so recording finishes only once.
                if (this.activity.pressState == 1) {
                    this.activity.pressState = 2;
                    this.activity.cancelWaveFrames();
                    this.activity.finishRecording();
                    return;
                }
                return;
            case 5:
                // The icon's own layout params are edited and set back, which applies the new
                // height.
                ViewGroup.LayoutParams pulseParams = this.activity.micIcon.getLayoutParams();
                // Maps amplitude to a height band: below 200 gives pulseMinPx, 200 to 400 twice
                // that, and so on up to 13 times below 28000, with pulseMaxPx above 28000. For
                // example 3000 falls between 1600 and 3200 and gives pulseMinPx * 5. A value
                // exactly on a boundary, such as 200 or 400, matches no branch and keeps the
                // icon's current height.
                if (this.activity.maxAmplitudeValue < 200.0d) {
                    pulseParams.height = this.activity.pulseMinPx;
                } else if (this.activity.maxAmplitudeValue > 200.0d && this.activity.maxAmplitudeValue < 400.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 2;
                } else if (this.activity.maxAmplitudeValue > 400.0d && this.activity.maxAmplitudeValue < 800.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 3;
                } else if (this.activity.maxAmplitudeValue > 800.0d && this.activity.maxAmplitudeValue < 1600.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 4;
                } else if (this.activity.maxAmplitudeValue > 1600.0d && this.activity.maxAmplitudeValue < 3200.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 5;
                } else if (this.activity.maxAmplitudeValue > 3200.0d && this.activity.maxAmplitudeValue < 5000.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 6;
                } else if (this.activity.maxAmplitudeValue > 5000.0d && this.activity.maxAmplitudeValue < 7000.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 7;
                } else if (this.activity.maxAmplitudeValue > 7000.0d && this.activity.maxAmplitudeValue < 10000.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 8;
                } else if (this.activity.maxAmplitudeValue > 10000.0d && this.activity.maxAmplitudeValue < 14000.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 9;
                } else if (this.activity.maxAmplitudeValue > 14000.0d && this.activity.maxAmplitudeValue < 17000.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 10;
                } else if (this.activity.maxAmplitudeValue > 17000.0d && this.activity.maxAmplitudeValue < 20000.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 11;
                } else if (this.activity.maxAmplitudeValue > 20000.0d && this.activity.maxAmplitudeValue < 24000.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 12;
                } else if (this.activity.maxAmplitudeValue > 24000.0d && this.activity.maxAmplitudeValue < 28000.0d) {
                    pulseParams.height = this.activity.pulseMinPx * 13;
                } else if (this.activity.maxAmplitudeValue > 28000.0d) {
                    pulseParams.height = this.activity.pulseMaxPx;
                }
                this.activity.micIcon.setLayoutParams(pulseParams);
                return;
            default:
                // Any other message code is ignored.
                return;
        }
    }
}
