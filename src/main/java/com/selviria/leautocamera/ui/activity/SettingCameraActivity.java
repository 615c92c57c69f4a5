/*
 * Shows the dash cam's settings and sends each change back through one CameraClient. init fills
 * the version label and calls loadSettings, whose reply is mapped twice, into SettingInfo and
 * AdasInfo, and handed to the bind helpers. These check each radio group's button by tag and each
 * switch by its on value, then attach listeners that call setSetting with the shared mSetReply.
 * The dialog actions (second resolution, Wi-Fi password, card info, about) first fetch from the
 * camera, then build their dialog through runOnUiThread. Refused commands show a failed-setting
 * toast through Reply.
 */
package com.selviria.leautocamera.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.leauto.cameracmdlibrary.connect.CameraClient;
import com.letv.leauto.cameracmdlibrary.connect.RemoteCamHelper;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessage;
import com.letv.leauto.cameracmdlibrary.connect.model.CameraMessageCallback;
import com.selviria.leautocamera.R;
import com.selviria.leautocamera.domain.AdasInfo;
import com.selviria.leautocamera.domain.SettingInfo;
import com.selviria.leautocamera.net.http.GsonUtils;
import com.selviria.leautocamera.ui.base.BaseActivity;
import com.selviria.leautocamera.ui.view.customview.SelectButton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The camera's settings screen: its settings fill the radio groups (a button's tag is its
 * value) and the switches; a change is sent to the camera.
 */
public class SettingCameraActivity extends BaseActivity {

    RadioButton rb_def_low;
    SelectButton bt_notiy_knock;
    RadioButton rb_def_high;
    RadioButton rb_sens_high;
    RelativeLayout rl_about_activity;
    SelectButton bt_geek_experience;
    RadioButton rb_delay_high;
    RadioGroup rg_definition;
    SelectButton bt_sound;
    RelativeLayout rl_update_pwd;
    LinearLayout ll_geek_experience;
    TextView tv_app_version;
    SelectButton bt_notiy_offset;
    SelectButton bt_notiy_start;
    RadioGroup rg_sensitivity;
    TextView navigation_bar_title;
    RadioButton rb_delay_low;
    SelectButton bt_notiy_light;
    RadioButton rb_live_resolution_lagre;
    RadioGroup rg_resolution;
    ImageButton navigation_bar_right_ib;
    RelativeLayout rl_update_fw;
    RadioGroup rg_live_resolution;
    RadioGroup rg_livedelay;
    RadioButton rb_resolution_mid_hdr;
    RadioButton rb_live_resolution_mid;
    RadioButton rb_resolution_lagre;
    RadioButton rb_live_resolution_little;
    AppBarLayout appBar;
    RadioButton rb_sens_low;
    RadioButton rb_sens_mid;
    SelectButton bt_record;
    SelectButton bt_mark;
    ImageButton navigation_bar_left_ib;
    RadioButton rb_resolution_little;
    RadioButton rb_delay_mid;
    RadioButton rb_resolution_mid;

    /**
     * Setting key used both to read the options or current value and to write the new one, so the
     * read and the write name the same setting.
     */
    private static final String SECOND_RESOLUTION = "second_resolution";
    private static final String WIFI_PASSWORD = "wifi_password";

    /**
     * One client serves the reads and writes on this screen; goAboutActivity is the one action
     * that goes through RemoteCamHelper directly.
     */
    private final CameraClient mCameraClient = new CameraClient();

    /** A reply to a command: a refusal shows as a failed setting. */
    private abstract class Reply implements CameraMessageCallback {
        /**
         * Every command issued with a Reply subclass, mSetReply included, handles a refusal with
         * this same toast, so subclasses only supply onReceiveMessage.
         */
        @Override
        public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
            showToastSafe(getString(R.string.setting_failed));
        }

        /**
         * Notifications pushed by the camera are ignored for these one-off commands.
         */
        @Override
        public void onReceiveNotification(JSONObject jsonObject) {
        }
    }

    /** A reply to a setting that was sent: only a refusal shows. */
    private final CameraMessageCallback mSetReply = new Reply() {
        // Success stays silent because the control already shows the value the user picked.
        @Override
        public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
        }
    };

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    void init() {
        navigation_bar_title.setText(R.string.setting_camera_title);
        try {
            // The version name is read from the installed package; goAboutActivity later reuses
            // this label's text as the app version.
            tv_app_version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to an empty label if the package lookup fails.
            tv_app_version.setText("");
        }
        loadSettings();
    }

    /** The camera's settings fill the screen. */
    void loadSettings() {
        mCameraClient.getAllSettings(new CameraMessageCallback() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                // The settings object is turned back into a JSON string so GsonUtils can map the
                // same fields into two model types, one for the general settings and one for the
                // ADAS switches.
                String settings = String.valueOf(jsonObject.optJSONObject(CameraClient.KEY_SETTINGS));
                initViewStatus(GsonUtils.fromJson(settings, SettingInfo.class));
                initViewAdas(GsonUtils.fromJson(settings, AdasInfo.class));
            }

            @Override
            public void onReceiveErrorMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                // Unlike Reply, a failure here is reported as the camera not being connected,
                // since nothing could be loaded.
                showToastSafe(getString(R.string.setting_camera_not_connected));
            }

            @Override
            public void onReceiveNotification(JSONObject jsonObject) {
            }
        });
    }

    void updateFW() {
        // No firmware update is performed; the user only gets a not-supported toast.
        showToastSafe(getString(R.string.setting_not_supported));
    }

    /** Once confirmed, the camera goes back to its factory settings, and the screen shows them. */
    void clickReStoreFactory() {
        showConfirmDialog(getString(R.string.setting_restore_confirm), new OnDialogConfirmListener() {
            @Override
            public void onDialogConfirm() {
                // Reloading after the camera acknowledges the reset makes the controls show the
                // restored values; bind detaches listeners while doing so, so the reload sends
                // nothing back.
                mCameraClient.restoreFactory(new Reply() {
                    @Override
                    public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                        loadSettings();
                    }
                });
            }
        });
    }

    /** The second stream's resolution, one of the values that the camera offers for it. */
    void bt_second_resolution_two() {
        mCameraClient.getSettingOptions(SECOND_RESOLUTION, new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                // The camera lists the allowed values under "options" and the current one under
                // KEY_PARAM. checked stays -1 when none matches, which leaves every dialog item
                // unchecked. For options ["A","B"] with current "B", checked becomes 1, and with
                // duplicates the last match wins.
                JSONArray values = jsonObject.optJSONArray("options");
                final String[] options = new String[values.length()];
                int checked = -1;
                for (int i = 0; i < options.length; i++) {
                    options[i] = values.optString(i);
                    if (options[i].equals(jsonObject.optString(CameraMessage.KEY_PARAM))) {
                        checked = i;
                    }
                }
                // A final copy is needed so the anonymous Runnable can capture the index.
                final int current = checked;
                // The dialog is built on the UI thread, whichever thread delivers the reply.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSecondResolution(options, current);
                    }
                });
            }
        });
    }

    void showSecondResolution(final String[] options, int checked) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_second_resolution)
                .setSingleChoiceItems(options, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking an item sends the value at once and closes the dialog; there is
                        // no separate confirm button.
                        mCameraClient.setSetting(SECOND_RESOLUTION, options[which], mSetReply, false);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Sets the camera's clock to the phone's. */
    void synTime() {
        // The camera receives the phone's current time in its default time zone, as a zero-padded
        // date and 24-hour time; the reply only reports a refusal.
        mCameraClient.setSetting("camera_clock", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                mSetReply, false);
    }

    void goBack() {
        finish();
    }

    /** The camera's card: its size and free space. */
    void goSDCardInfo() {
        mCameraClient.getSdCardInfo(new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                // Total and free sizes are shown as the camera reports them; optLong gives 0 for a
                // missing field.
                showMessage(R.string.setting_sd_card_info, getString(R.string.setting_sd_card_text,
                        jsonObject.optLong("total"), jsonObject.optLong("free")));
            }
        });
    }

    /** The app's version, and the camera's firmware and MAC. */
    void goAboutActivity() {
        // The MSG_DEVICE_INFO message is built directly instead of through a CameraClient helper,
        // but a refusal still goes through Reply.
        RemoteCamHelper.getRemoteCam().sendCommand(new CameraMessage(CameraClient.MSG_DEVICE_INFO, new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                // The app version comes from the label set in init; a missing fw_ver or mac field
                // shows as empty text through optString.
                showMessage(R.string.setting_about, getString(R.string.setting_about_text, tv_app_version.getText(),
                        jsonObject.optString("fw_ver"), jsonObject.optString("mac")));
            }
        }));
    }

    /** The camera's Wi-Fi password, shown as the camera keeps it; a new one is sent as a setting. */
    void goSettingPwd() {
        // All settings are fetched again only to read the current Wi-Fi password, which pre-fills
        // the editor.
        mCameraClient.getAllSettings(new Reply() {
            @Override
            public void onReceiveMessage(CameraMessage cameraMessage, JSONObject jsonObject) {
                final String password = jsonObject.optJSONObject(CameraClient.KEY_SETTINGS).optString(WIFI_PASSWORD);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPassword(password);
                    }
                });
            }
        });
    }

    void showPassword(String password) {
        final EditText input = new EditText(this);
        input.setId(android.R.id.edit);
        input.setText(password);
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_update_pwd)
                .setView(input)
                .setPositiveButton(R.string.base_activity_diglog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Whatever text is in the field on confirm is sent as the new password;
                        // cancel sends nothing.
                        mCameraClient.setSetting(WIFI_PASSWORD, input.getText().toString(), mSetReply, false);
                    }
                })
                .setNegativeButton(R.string.base_activity_diglog_cancel, null)
                .show();
    }

    private void showMessage(final int title, final String message) {
        // Posting to the UI thread lets reply callbacks call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(SettingCameraActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.base_activity_diglog_confirm, null)
                        .show();
            }
        });
    }

    void initViewAdas(AdasInfo adasInfo) {
        // The ADAS switches keep "on" or "off" on the camera.
        bind(bt_notiy_offset, "adas_offset", adasInfo.getAdas_offset(), "on", "off");
        bind(bt_notiy_start, "adas_start", adasInfo.getAdas_start(), "on", "off");
        bind(bt_notiy_light, "adas_light", adasInfo.getAdas_light(), "on", "off");
    }

    void initViewStatus(SettingInfo settingInfo) {
        bind(rg_resolution, "resolution", settingInfo.getResolution());
        bind(rg_sensitivity, "sensitivity", settingInfo.getSensitivity());
        bind(rg_definition, "definition", settingInfo.getDefinition());
        bind(rg_live_resolution, "live_resolution", settingInfo.getLive_resolution());
        bind(rg_livedelay, "live_delay", settingInfo.getLive_delay());
        bind(bt_sound, "sound", settingInfo.getSound(), "on", "off");
        // Record mode uses "Auto" and "Manual" instead of on and off, and checked means Auto. For
        // example, the value "Manual" leaves the switch unchecked, and checking it sends "Auto".
        bind(bt_record, "record_mode", settingInfo.getRecord_mode(), "Auto", "Manual");
        bind(bt_mark, "mark", settingInfo.getMark(), "on", "off");
        bind(bt_notiy_knock, "knock_notify", settingInfo.getKnock_notify(), "on", "off");
        bind(bt_geek_experience, "geek_experience", settingInfo.getGeek_experience(), "on", "off");
        // Set here because bind changes the switch with its listener detached, so the listener's
        // own visibility update does not run for loaded values.
        ll_geek_experience.setVisibility(bt_geek_experience.isChecked() ? View.VISIBLE : View.GONE);
    }

    /** Checks the group's button whose tag is the value; a check then sends its tag. */
    private void bind(RadioGroup group, final String type, String value) {
        // Detaching the listener first stops the check below from sending the loaded value
        // straight back to the camera.
        group.setOnCheckedChangeListener(null);
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each button's tag holds the camera's value for that choice; if no tag matches, the
            // group keeps whatever it had checked.
            if (group.getChildAt(i).getTag().equals(value)) {
                group.check(group.getChildAt(i).getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The checked button's tag is sent as the new value.
                mCameraClient.setSetting(type, (String) radioGroup.findViewById(checkedId).getTag(), mSetReply, false);
            }
        });
    }

    private void bind(final SelectButton button, final String type, String value, final String on, final String off) {
        // Same detach-then-attach order as the group version, so that setChecked here does not
        // trigger a send.
        button.setOnCheckedChangeListener(null);
        // Checked only when the value equals on; any other value, null included, leaves the switch
        // off.
        button.setChecked(on.equals(value));
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mCameraClient.setSetting(type, checked ? on : off, mSetReply, false);
                // The geek switch also shows or hides its panel of extra options.
                if (button == bt_geek_experience) {
                    ll_geek_experience.setVisibility(checked ? View.VISIBLE : View.GONE);
                }
            }
        });
    }
}
