/*
 * Runs a settings screen for key-fob functions with three parts: three function switches saved to
 * a CarSettings keyed by a device address, a shake-mode picker saved in userStore, and a remote
 * toggle whose state comes from the connected device. onResume registers gattReceiver and loads
 * settings from either the connected device's address or userStore's wanted MAC. When the device
 * is connected and verified, onResume also sends the one-byte query {100}. handleResponse keeps a
 * reply starting with 100 in lastResponse and treats a reply starting with 97 as the answer to a
 * write. onClick builds 9-byte commands in commandBuffer whose tail is copied from lastResponse,
 * so toggle and option writes go out only after a 100 reply has arrived.
 */
package com.torrorix.keydiyentry.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorix.keydiyentry.R;
import com.torrorix.keydiyentry.data.CarSettings;
import com.torrorix.keydiyentry.util.ToastUtil;
import com.torrorix.keydiyentry.service.KeyDiyEntryService;
import com.torrorix.keydiyentry.view.AlertDialogBuilder;
import com.torrorix.keydiyentry.view.SwitchButton;
import com.umeng.analytics.MobclickAgent;

/**
 * Both listener interfaces are implemented here, so onClick and onCheckedChanged each dispatch on
 * the id of the view that fired.
 */
public class SettingForFunctionActivity extends BluetoothConnectActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView backButton = null;
    private SwitchButton firstSwitch = null;
    private SwitchButton secondSwitch = null;
    private SwitchButton thirdSwitch = null;

    private SwitchButton enableSwitch = null;
    private ImageView toggleButton = null;

    /**
     * Holds the latest reply whose first byte was 100, stored as the array itself with no copy.
     * Outgoing commands copy bytes 2 to 8 or 3 to 8 from it, so it must hold at least 9 bytes or
     * System.arraycopy throws. While it is null, the toggle and option clicks send nothing.
     */
    byte[] lastResponse = null;

    private CarSettings settings = null;
    /**
     * Reused for every write. Byte 0 is set to 97, byte 1 to the requested on/off value and, for
     * the option rows, byte 2 to the option. The remaining bytes are overwritten from lastResponse
     * before each send.
     */
    byte[] commandBuffer = new byte[9];
    /**
     * Mirrors the toggle image. A 97 reply with byte 1 equal to 1 flips it, so its value before a
     * write decides whether that reply turns the toggle on or off.
     */
    private boolean toggleOn = false;
    /**
     * 0 after a toggle-button click, 1 or 2 after option one or two. On a successful 97 reply that
     * turns the toggle on, this picks which option check is shown.
     */
    private int pendingMode = 0;
    private RelativeLayout recordLayout = null;
    private LinearLayout detailLayout = null;
    private LinearLayout modeLayout = null;
    private RelativeLayout mode1Layout = null;
    private RelativeLayout mode4Layout = null;
    private RelativeLayout mode5Layout = null;
    private RelativeLayout mode0Layout = null;

    private ImageView mode1Check = null;
    private ImageView mode4Check = null;
    private ImageView mode5Check = null;
    private ImageView mode0Check = null;
    private ImageView optionOneCheck = null;

    private ImageView optionTwoCheck = null;

    private RelativeLayout optionOneLayout = null;

    private RelativeLayout optionTwoLayout = null;

    private RelativeLayout titleLayout = null;

    private void init() {
        backButton = (ImageView) findViewById(R.id.back_button);
        firstSwitch = (SwitchButton) findViewById(R.id.function_button_first);
        secondSwitch = (SwitchButton) findViewById(R.id.function_button_second);
        thirdSwitch = (SwitchButton) findViewById(R.id.function_button_third);

        toggleButton = (ImageView) findViewById(R.id.toggle_button);
        enableSwitch = (SwitchButton) findViewById(R.id.enable_switch);
        recordLayout = (RelativeLayout) findViewById(R.id.keyfob_learn_layout);
        detailLayout = (LinearLayout) findViewById(R.id.toggle_detail_layout);
        modeLayout = (LinearLayout) findViewById(R.id.mode_layout);
        mode0Layout = (RelativeLayout) findViewById(R.id.mode_0_layout);
        mode1Layout = (RelativeLayout) findViewById(R.id.mode_1_layout);
        mode4Layout = (RelativeLayout) findViewById(R.id.mode_4_layout);
        mode5Layout = (RelativeLayout) findViewById(R.id.mode_5_layout);

        mode0Check = (ImageView) findViewById(R.id.mode_0_check);
        mode1Check = (ImageView) findViewById(R.id.mode_1_check);
        mode4Check = (ImageView) findViewById(R.id.mode_4_check);
        mode5Check = (ImageView) findViewById(R.id.mode_5_check);
        optionOneCheck = (ImageView) findViewById(R.id.option_one_check);
        optionTwoCheck = (ImageView) findViewById(R.id.option_two_check);

        optionOneLayout = (RelativeLayout) findViewById(R.id.option_one_layout);
        optionTwoLayout = (RelativeLayout) findViewById(R.id.option_two_layout);

        titleLayout = (RelativeLayout) findViewById(R.id.change_main_title_layout);

        backButton.setOnClickListener(this);
        firstSwitch.setOnCheckedChangeListener(this);
        secondSwitch.setOnCheckedChangeListener(this);
        thirdSwitch.setOnCheckedChangeListener(this);
        toggleButton.setOnClickListener(this);
        enableSwitch.setOnCheckedChangeListener(this);
        recordLayout.setOnClickListener(this);
        mode0Layout.setOnClickListener(this);
        mode1Layout.setOnClickListener(this);
        mode5Layout.setOnClickListener(this);
        mode4Layout.setOnClickListener(this);
        optionOneLayout.setOnClickListener(this);
        optionTwoLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
    }

    /**
     * Reacts to a reply from the device, chosen by its first byte. Cases 97 and 100 read
     * values[1], and a 100 reply with values[1] equal to 1 also reads values[2], so those replies
     * need 2 or 3 bytes.
     */
    final void handleResponse(byte[] values) {
        // A null or empty reply is ignored. Any first byte other than 97 or 100 falls to the
        // default and changes nothing.
        if (values == null || values.length <= 0) {
            return;
        }
        switch (values[0]) {
            case 97:
                // For a 97 reply, byte 1 equal to 1 means the write took effect, so the current
                // toggle state is flipped. Byte 1 equal to 0 shows a failure toast. Any other
                // value does nothing.
                if (values[1] == 1) {
                    if (toggleOn) {
                        toggleOn = false;
                        toggleButton.setImageResource(R.drawable.toggle_normal);
                        detailLayout.setVisibility(View.GONE);
                    } else {
                        toggleOn = true;
                        toggleButton.setImageResource(R.drawable.toggle_selected);
                        detailLayout.setVisibility(View.VISIBLE);
                        // Example: option two was clicked, which set toggleOn to false and
                        // pendingMode to 2. The reply {97,1,...} then turns the toggle on and
                        // shows only the option-two check. A pendingMode outside 0 to 2 leaves
                        // both checks as they were.
                        if (pendingMode == 0 || pendingMode == 1) {
                            optionOneCheck.setVisibility(View.VISIBLE);
                            optionTwoCheck.setVisibility(View.GONE);
                        } else if (pendingMode == 2) {
                            optionOneCheck.setVisibility(View.GONE);
                            optionTwoCheck.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (values[1] == 0) {
                    ToastUtil.show(SettingForFunctionActivity.this,
                            getResources().getString(R.string.keyfob_control_switch_failed));
                }
                break;
            case 100:
                // A 100 reply is the device's current state: byte 1 is off (0) or on (1), and byte
                // 2 selects option one (0) or two (1). Other values in either byte leave the views
                // unchanged.
                lastResponse = values;
                if (values[1] == 0) {
                    toggleOn = false;
                    toggleButton.setImageResource(R.drawable.toggle_normal);
                    detailLayout.setVisibility(View.GONE);
                } else if (values[1] == 1) {
                    toggleOn = true;
                    toggleButton.setImageResource(R.drawable.toggle_selected);
                    detailLayout.setVisibility(View.VISIBLE);
                    if (values[2] == 0) {
                        optionOneCheck.setVisibility(View.VISIBLE);
                        optionTwoCheck.setVisibility(View.GONE);
                    } else if (values[2] == 1) {
                        optionOneCheck.setVisibility(View.GONE);
                        optionTwoCheck.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs settings to be non-null; onResume assigns it just before each call. For each stored
     * value, only 1 checks the matching switch and any other value unchecks it. The shake views
     * are then refreshed from userStore.
     */
    private void loadSettings() {
        if (settings.getAutoLockCarWindow() == 1) {
            firstSwitch.setChecked(true);
        } else {
            firstSwitch.setChecked(false);
        }
        if (settings.getFindCarPressTwo() == 1) {
            secondSwitch.setChecked(true);
        } else {
            secondSwitch.setChecked(false);
        }
        if (settings.getTrunkPressTwo() == 1) {
            thirdSwitch.setChecked(true);
        } else {
            thirdSwitch.setChecked(false);
        }
        updateModeViews();
    }

    /**
     * Does nothing when userStore is null. When shake is on, the check for the stored mode is
     * shown and the other three are hidden. A mode other than 0, 1, 4 or 5 leaves all four checks
     * as they were. When shake is off, only the switch is unchecked and modeLayout visibility is
     * left unchanged here.
     */
    private void updateModeViews() {
        if (userStore != null) {
            if (userStore.isShake()) {
                enableSwitch.setChecked(true);
                modeLayout.setVisibility(View.VISIBLE);

                switch (userStore.getShakeMode()) {
                    case 0:
                        mode0Check.setVisibility(View.VISIBLE);
                        mode1Check.setVisibility(View.GONE);
                        mode4Check.setVisibility(View.GONE);
                        mode5Check.setVisibility(View.GONE);
                        break;
                    case 1:
                        mode0Check.setVisibility(View.GONE);
                        mode1Check.setVisibility(View.VISIBLE);
                        mode4Check.setVisibility(View.GONE);
                        mode5Check.setVisibility(View.GONE);
                        break;
                    case 4:
                        mode0Check.setVisibility(View.GONE);
                        mode1Check.setVisibility(View.GONE);
                        mode4Check.setVisibility(View.VISIBLE);
                        mode5Check.setVisibility(View.GONE);
                        break;
                    case 5:
                        mode0Check.setVisibility(View.GONE);
                        mode1Check.setVisibility(View.GONE);
                        mode4Check.setVisibility(View.GONE);
                        mode5Check.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                enableSwitch.setChecked(false);
            }
        }
    }

    /**
     * Built once with this activity. It is registered in onResume and unregistered in onPause, so
     * it receives broadcasts only while the screen is resumed.
     */
    private BroadcastReceiver gattReceiver = new FunctionGattReceiver(SettingForFunctionActivity.this);

    /**
     * Covers connect, disconnect, service discovery and characteristic-change broadcasts. These
     * action strings must match the ones the broadcasts are sent with, or nothing is delivered.
     */
    private IntentFilter makeGattIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_CONNECTED");
        filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.torrorix.keydiyentry.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.torrorix.keydiyentry.CharacteristicChanged");
        return filter;
    }

    /**
     * Finishes and plays the same slide-out animation as the back button, so both ways of leaving
     * look alike.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.hold, R.anim.push_right_out);
    }

    /**
     * The three function switches save only when userStore has a wanted MAC. Otherwise they log
     * and store nothing, so a switch can show a state that was not saved. The stored value is read
     * from the switch itself rather than from isChecked: 1 when checked, 0 otherwise.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.function_button_first:
                if (userStore == null || userStore.getWantConnectMac() == null) {
                    Log.i("SettingForFunction", "donot wantconnect,not save");
                    return;
                } else if (firstSwitch == null || !firstSwitch.isChecked()) {
                    // The early return and the later break have the same effect; the 0 is stored
                    // either way.
                    settings.setAutoLockCarWindow(0);
                    return;
                }
                settings.setAutoLockCarWindow(1);
                break;
            case R.id.function_button_second:
                if (userStore == null || userStore.getWantConnectMac() == null) {
                    Log.i("SettingForFunction", "donot wantconnect,not save");
                    return;
                } else if (secondSwitch == null || !secondSwitch.isChecked()) {
                    settings.setFindCarPressTwo(0);
                    return;
                }
                settings.setFindCarPressTwo(1);
                break;
            case R.id.function_button_third:
                if (userStore == null || userStore.getWantConnectMac() == null) {
                    Log.i("SettingForFunction", "donot wantconnect,not save");
                    return;
                } else if (thirdSwitch == null || !thirdSwitch.isChecked()) {
                    settings.setTrunkPressTwo(0);
                    return;
                }
                settings.setTrunkPressTwo(1);
                break;
            // Turning shake on stores the flag and shows the saved mode's check. Turning it off
            // stores the flag, hides the modes and calls disableMode on the service when app and
            // service both exist.
            case R.id.enable_switch:
                if (userStore == null) {
                    return;
                }
                if (enableSwitch.isChecked()) {
                    userStore.setShakeEnabled(true);
                    modeLayout.setVisibility(View.VISIBLE);

                    if (userStore.getShakeMode() == 0) {
                        mode0Check.setVisibility(View.VISIBLE);
                        mode1Check.setVisibility(View.GONE);
                        mode4Check.setVisibility(View.GONE);
                        mode5Check.setVisibility(View.GONE);
                    } else if (userStore.getShakeMode() == 1) {
                        mode0Check.setVisibility(View.GONE);
                        mode1Check.setVisibility(View.VISIBLE);
                        mode4Check.setVisibility(View.GONE);
                        mode5Check.setVisibility(View.GONE);
                    } else if (userStore.getShakeMode() == 4) {
                        mode0Check.setVisibility(View.GONE);
                        mode1Check.setVisibility(View.GONE);
                        mode4Check.setVisibility(View.VISIBLE);
                        mode5Check.setVisibility(View.GONE);
                    } else if (userStore.getShakeMode() == 5) {
                        mode0Check.setVisibility(View.GONE);
                        mode1Check.setVisibility(View.GONE);
                        mode4Check.setVisibility(View.GONE);
                        mode5Check.setVisibility(View.VISIBLE);
                    }

                } else {
                    userStore.setShakeEnabled(false);
                    modeLayout.setVisibility(View.GONE);
                    if (app != null && app.getService() != null) {
                        app.getService().disableMode();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Navigation rows open other screens with a slide animation, option rows send a command to the
     * device, and mode rows only store a shake mode locally.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                this.finish();
                this.overridePendingTransition(R.anim.hold, R.anim.push_right_out);
                break;
            case R.id.toggle_button:
                // Reset to 0 so that, if this click leads to a 97 reply that turns the toggle on,
                // option one is shown.
                pendingMode = 0;
                // Unlike the option rows, this path does not check app for null before asking
                // whether it is connected.
                if (app.getConnected()) {
                    if (toggleOn) {
                        // Turning off sends {97,0} followed by bytes 2 to 8 of the last state
                        // reply. If no state reply has arrived, nothing is sent and no message is
                        // shown.
                        commandBuffer[0] = 97;
                        commandBuffer[1] = 0;
                        if (lastResponse != null) {
                            System.arraycopy(lastResponse, 2, commandBuffer, 2, 7);
                            app.getService().writeData(commandBuffer);
                        }
                    } else {
                        // Turning on is not sent directly; it first asks for confirmation in a
                        // dialog, and each button's listener receives this activity.
                        new AlertDialogBuilder(SettingForFunctionActivity.this).builder()
                                .setMessage(getResources().getString(R.string.auto_locking_connect_open))
                                .setPositiveButton(getResources().getString(R.string.keys_manage_dialog_positive),
                                        new FunctionCommandClickListener(SettingForFunctionActivity.this))
                                .setNegativeButton(getResources().getString(R.string.keys_manage_dialog_negative),
                                        new FunctionEmptyClickListener(SettingForFunctionActivity.this))
                                .show();
                    }
                } else {
                    ToastUtil.show(SettingForFunctionActivity.this,
                            getResources().getString(R.string.reconnect_layout_text));
                }
                break;
            case R.id.keyfob_learn_layout:
                Intent intent = new Intent();
                intent.setClass(SettingForFunctionActivity.this, SettingForRecordActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.open_next_set, R.anim.remain);
                break;
            case R.id.option_one_layout:
                // The check is updated before the device answers. toggleOn is cleared so that a
                // successful 97 reply turns the toggle on. Example: after the state reply
                // {100,1,1,...}, this click sends {97,1,0} followed by bytes 3 to 8 of that reply.
                toggleOn = false;
                pendingMode = 1;
                optionOneCheck.setVisibility(View.VISIBLE);
                optionTwoCheck.setVisibility(View.GONE);

                if (app != null && app.getConnected()) {
                    commandBuffer[0] = 97;
                    commandBuffer[1] = 1;
                    commandBuffer[2] = 0;
                    if (lastResponse != null) {
                        System.arraycopy(lastResponse, 3, commandBuffer, 3, 6);
                        if (app.getService() != null) {
                            app.getService().writeData(commandBuffer);
                        }
                    }
                } else {
                    ToastUtil.show(SettingForFunctionActivity.this,
                            getResources().getString(R.string.reconnect_layout_text));
                }
                break;
            case R.id.option_two_layout:
                // Same as option one, except byte 2 is 1 and pendingMode is 2, so the reply shows
                // the option-two check.
                toggleOn = false;
                pendingMode = 2;
                optionOneCheck.setVisibility(View.GONE);
                optionTwoCheck.setVisibility(View.VISIBLE);

                if (app != null && app.getConnected()) {
                    commandBuffer[0] = 97;
                    commandBuffer[1] = 1;
                    commandBuffer[2] = 1;
                    if (lastResponse != null) {
                        System.arraycopy(lastResponse, 3, commandBuffer, 3, 6);
                        if (app.getService() != null) {
                            app.getService().writeData(commandBuffer);
                        }
                    }
                } else {
                    ToastUtil.show(SettingForFunctionActivity.this,
                            getResources().getString(R.string.reconnect_layout_text));
                }
                break;
            // Mode rows change only the local check and the stored mode, with no device write. The
            // values 0, 1, 4 and 5 must match the cases in updateModeViews and the enable-switch
            // handler.
            case R.id.mode_1_layout:
                mode0Check.setVisibility(View.GONE);
                mode1Check.setVisibility(View.VISIBLE);
                mode4Check.setVisibility(View.GONE);
                mode5Check.setVisibility(View.GONE);

                if (userStore != null) {
                    userStore.setShakeMode(1);
                }
                break;
            case R.id.mode_0_layout:
                mode0Check.setVisibility(View.VISIBLE);
                mode1Check.setVisibility(View.GONE);
                mode4Check.setVisibility(View.GONE);
                mode5Check.setVisibility(View.GONE);

                if (userStore != null) {
                    userStore.setShakeMode(0);
                }
                break;
            case R.id.mode_4_layout:
                mode0Check.setVisibility(View.GONE);
                mode1Check.setVisibility(View.GONE);
                mode4Check.setVisibility(View.VISIBLE);
                mode5Check.setVisibility(View.GONE);

                if (userStore != null) {
                    userStore.setShakeMode(4);
                }
                break;
            case R.id.mode_5_layout:
                mode0Check.setVisibility(View.GONE);
                mode1Check.setVisibility(View.GONE);
                mode4Check.setVisibility(View.GONE);
                mode5Check.setVisibility(View.VISIBLE);

                if (userStore != null) {
                    userStore.setShakeMode(5);
                }
                break;
            // Opens the screen for changing the main title, with the same forward animation as the
            // learn row.
            case R.id.change_main_title_layout:
                Intent changeTitle = new Intent();
                changeTitle.setClass(SettingForFunctionActivity.this, ChangeMainTitleActivity.class);
                startActivity(changeTitle);
                this.overridePendingTransition(R.anim.open_next_set, R.anim.remain);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, and init can only find its
        // views after the layout is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_for_function);

        init();
        // Registers this screen with app; onDestroy removes it again.
        app.addActivity(SettingForFunctionActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (app != null) {
            app.removeActivity(SettingForFunctionActivity.this);
        }
        // Drops the toggle's image and the field reference when the screen is destroyed.
        toggleButton.setImageBitmap(null);
        toggleButton = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(SettingForFunctionActivity.this);
        // unregisterReceiver throws if the receiver is not registered. Every exception is
        // swallowed here so pause always completes.
        try {
            unregisterReceiver(gattReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(SettingForFunctionActivity.this);
        // Registered before the state query below is written, so a reply broadcast arriving right
        // after the write can be received.
        registerReceiver(gattReceiver, makeGattIntentFilter());

        // deviceVerified is a static flag on KeyDiyEntryService. Both it and the connection must
        // hold before settings are keyed to the live device's address.
        if (app.getConnected() && KeyDiyEntryService.deviceVerified) {
            if (app.getDevice() != null) {
                String address = app.getDevice().getAddress();
                if (address != null) {
                    settings = new CarSettings(getApplicationContext(), address);
                    loadSettings();
                }
            }

            // ask the device for the current switch state
            byte[] values = {100};
            // Sent even when the device or its address is null. A reply starting with 100 is the
            // case handleResponse keeps in lastResponse, which the toggle and option writes need.
            app.getService().writeData(values);
        } else {
            // When not connected and no MAC is wanted, only the shake views are refreshed, and
            // settings keeps whatever value it already had. With a wanted MAC, that device's saved
            // switches are shown while offline.
            if (userStore == null || userStore.getWantConnectMac() == null) {
                Log.i("SettingForFunction", "未连，未有意向连接");
                updateModeViews();
            } else {
                settings = new CarSettings(getApplicationContext(), userStore.getWantConnectMac());
                loadSettings();
            }
            // Only the image is reset to off; toggleOn keeps its previous value.
            toggleButton.setImageResource(R.drawable.toggle_normal);
        }
    }
}
