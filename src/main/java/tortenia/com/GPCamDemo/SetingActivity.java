/*
 * Drives the camera settings screen. Each time it is created or resumed it sends set-mode 3 to the
 * camera, parses Menu.xml into a static category list, and fills each label from
 * SharedPreferences, using a default when nothing is stored. Tapping a row opens a separate
 * activity for that setting. The two image toggles flip a stored "1"/"2" flag, and settingIndex
 * picks which XML setting (2 or 3) they drive. The chosen setting and value IDs are then sent to
 * the camera as a one-byte parameter.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tortenia.com.GPCamDemo.SelectPicPopupWindow.AutoPowerActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.DefaultActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.FormatActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.SyschroniztionTimeActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.WifiNameActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.WifiPsdActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.VersionActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.DateActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.LoopRecordingActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.Resolution1Activity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.ResolutionActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.SysDateActivity;
import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;
import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

public class SetingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Row containers whose clicks are routed through onClick; seting11 is given a listener but has
     * no matching case there.
     */
    private RelativeLayout seting1, seting2, seting5, seting6, seting7, seting8, seting81, seting9, seting10, seting11, seting12, seting13,action_fwupgrade;
    private ImageView back, videoAudio, videoStamp;
    private TextView videoMinutes, videoPX, resolution, date, power, sys_date, wifi_id, wifi_psd, version;
    /**
     * Set when the firmware upgrade row is tapped and cleared again in onResume, so it is true
     * only between that tap and the return to this screen.
     */
    private boolean m_bGoFWUpgrade = false;

    GPXMLParse m_GPXMLParse;
    /**
     * Static, so every instance shares the list, and each init replaces it. setingSPBG reads
     * category 0 of it, so init must run before any toggle is pressed.
     */
    private static ArrayList<GPXMLParse.GPXMLCategory> m_xmlGategory;
    /**
     * Index into category 0's settings that the next toggle writes; each toggle click sets it
     * before calling setSPBG.
     */
    private int settingIndex = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seting_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Mode 3 is sent here and again in onResume, so the camera gets it on every return to this
        // screen.
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
        init();
    }

    /**
     * Called from both onCreate and onResume, so on first launch it runs twice. Each run re-parses
     * the XML, re-binds the views and re-reads every stored label, which shows any value a child
     * activity saved.
     */
    public void init() {
        m_GPXMLParse = new GPXMLParse();
        String strFilePath = MyApp.getMenuDir() + "/Menu.xml";
        m_xmlGategory = m_GPXMLParse.GetGPXMLInfo(strFilePath);
        MyApp.checkDeviceHasNavigationBar(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        seting1 = findViewById(R.id.seting1);
        seting1.setOnClickListener(this);
        seting2 = findViewById(R.id.seting2);
        seting2.setOnClickListener(this);
        seting5 = findViewById(R.id.seting5);
        seting5.setOnClickListener(this);
        seting6 = findViewById(R.id.seting6);
        seting6.setOnClickListener(this);
        seting7 = findViewById(R.id.seting7);
        seting7.setOnClickListener(this);
        seting8 = findViewById(R.id.seting8);
        seting8.setOnClickListener(this);
        seting81 = findViewById(R.id.seting81);
        seting81.setOnClickListener(this);
        seting9 = findViewById(R.id.seting9);
        seting9.setOnClickListener(this);
        seting10 = findViewById(R.id.seting10);
        seting10.setOnClickListener(this);
        seting11 = findViewById(R.id.seting11);
        seting11.setOnClickListener(this);
        seting12 = findViewById(R.id.seting12);
        seting12.setOnClickListener(this);
        seting13 = findViewById(R.id.seting13);
        seting13.setOnClickListener(this);
        videoPX = findViewById(R.id.videoPX);
        // Appending "" turns the stored value into text. The default is shown when the key has
        // never been saved.
        String mode1 = SharedPreferencesUtils.get(SetingActivity.this, "Resolution", "720P 1280x720 30fps") + "";
        videoPX.setText(mode1);

        resolution = findViewById(R.id.resolution);
        String mode2 = SharedPreferencesUtils.get(SetingActivity.this, "Resolution1", "12M(4032x3024)") + "";
        resolution.setText(mode2);

        date = findViewById(R.id.date);
        String mode3 = SharedPreferencesUtils.get(SetingActivity.this, "Date", "Off") + "";
        date.setText(mode3);

        power = findViewById(R.id.power);
        String mode4 = SharedPreferencesUtils.get(SetingActivity.this, "AutoPower", "Off") + "";
        power.setText(mode4);

        sys_date = findViewById(R.id.sys_date);
        String mode5 = SharedPreferencesUtils.get(SetingActivity.this, "SysDate", "YY/MM/DD") + "";
        sys_date.setText(mode5);

        videoMinutes = findViewById(R.id.videoMinutes);
        String mode6 = SharedPreferencesUtils.get(SetingActivity.this, "LoopRecording", "Off") + "";
        videoMinutes.setText(mode6);

        videoAudio = findViewById(R.id.videoAudio);
        videoAudio.setOnClickListener(this);
        // Only sets the image from the stored "fn" flag here; no parameter goes to the camera
        // unless setBG takes its null branch.
        setBG("fn", videoAudio);

        videoStamp = findViewById(R.id.videoStamp);
        videoStamp.setOnClickListener(this);
        setBG("fn1", videoStamp);

        action_fwupgrade = findViewById(R.id.action_fwupgrade);
        action_fwupgrade.setOnClickListener(this);

        wifi_id = findViewById(R.id.wifi_id);
        String mode7 = SharedPreferencesUtils.get(SetingActivity.this, "wifiName", "GoPlusCam") + "";
        wifi_id.setText(mode7);

        wifi_psd = findViewById(R.id.wifi_psd);
        String mode8 = SharedPreferencesUtils.get(SetingActivity.this, "wifiPsd", "12345") + "";
        wifi_psd.setText(mode8);

        version = findViewById(R.id.version);
        // Built from the installed package's version name, not from the camera.
        String version1 = getVersionName(SetingActivity.this);
        version.setText(version1);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each setting row only starts its own activity; the values it changes come back through
        // SharedPreferences when onResume calls init.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.seting1:
                intent = new Intent(SetingActivity.this, ResolutionActivity.class);
                startActivity(intent);
                break;
            case R.id.action_fwupgrade:
                // Recorded before the version screen starts; onResume clears it when this screen
                // is shown again.
                m_bGoFWUpgrade = true;
                intent = new Intent(SetingActivity.this, VersionActivity.class);
                startActivity(intent);
                break;
            case R.id.seting2:
                intent = new Intent(SetingActivity.this, LoopRecordingActivity.class);
                startActivity(intent);
                break;
            case R.id.seting5:
                intent = new Intent(SetingActivity.this, Resolution1Activity.class);
                startActivity(intent);
                break;
            case R.id.seting6:
                intent = new Intent(SetingActivity.this, DateActivity.class);
                startActivity(intent);
                break;
            case R.id.seting7:
                intent = new Intent(SetingActivity.this, AutoPowerActivity.class);
                startActivity(intent);
                break;
            case R.id.seting8:
                intent = new Intent(SetingActivity.this, SysDateActivity.class);
                startActivity(intent);
                break;
            case R.id.seting81:
                intent = new Intent(SetingActivity.this, SyschroniztionTimeActivity.class);
                startActivity(intent);
                break;
            case R.id.seting9:
                intent = new Intent(SetingActivity.this, FormatActivity.class);
                startActivity(intent);
                break;
            case R.id.seting10:
                intent = new Intent(SetingActivity.this, DefaultActivity.class);
                startActivity(intent);
                break;
            case R.id.seting12:
                intent = new Intent(SetingActivity.this, WifiNameActivity.class);
                startActivity(intent);
                break;
            case R.id.seting13:
                intent = new Intent(SetingActivity.this, WifiPsdActivity.class);
                startActivity(intent);
                break;
            case R.id.videoAudio:
                // The index must be set before setSPBG, because setingSPBG reads it to choose the
                // XML setting. Audio uses setting 2 and stamp uses setting 3.
                settingIndex = 2;
                setSPBG("fn", videoAudio);
                break;
            case R.id.videoStamp:
                settingIndex = 3;
                setSPBG("fn1", videoStamp);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_bGoFWUpgrade = false;
        CamWrapper.getComWrapperInstance().GPCamSendSetMode(3);
        init();
    }

    /**
     * Flips the flag and tells the camera in one step. A stored "1" shows the on image, stores "2"
     * and sends value index 0. Any other value, including a missing one, shows the off image,
     * stores "1" and sends value index 1. The image shown always matches setBG's reading of the
     * new flag.
     */
    public void setSPBG(String tag, ImageView imageView) {
        if (SharedPreferencesUtils.get(SetingActivity.this, tag, "").equals("1")) {
            imageView.setBackgroundResource(R.drawable.slect_on);
            SharedPreferencesUtils.put(SetingActivity.this, tag, "2");
            setingSPBG(settingIndex, 0);
        } else {
            imageView.setBackgroundResource(R.drawable.slect_off);
            SharedPreferencesUtils.put(SetingActivity.this, tag, "1");
            setingSPBG(settingIndex, 1);
        }
    }

    /**
     * Shows the toggle image from the stored flag without changing it: "1" shows off, and anything
     * else shows on.
     */
    public void setBG(String tag, ImageView imageView) {
        if (SharedPreferencesUtils.get(SetingActivity.this, tag, "") !=null) {
            if (SharedPreferencesUtils.get(SetingActivity.this, tag, "").equals("1")) {
                imageView.setBackgroundResource(R.drawable.slect_off);
            } else {
                imageView.setBackgroundResource(R.drawable.slect_on);
            }
        }else {
            imageView.setBackgroundResource(R.drawable.slect_on);
            int parseInt = 0;
            int headInt = 3;
            setingSPBG(headInt, parseInt);
        }
    }

    /**
     * Looks up setting head and its value at position parse in category 0. Both IDs are read as
     * hex after dropping their first two characters. Indexes outside the parsed lists throw
     * IndexOutOfBoundsException, and non-hex text throws NumberFormatException.
     */
    public void setingSPBG(int head, int parse){

        // For example, a value ID of "0x1A" becomes "1A", which parses to 26.
        int parseInt = Integer.valueOf(m_xmlGategory.get(0).aryListGPXMLSettings.get(head).aryListGPXMLValues.get(parse).strXMLValueID.substring(2).toString(), 16);
        int headInt = Integer.valueOf(m_xmlGategory.get(0).aryListGPXMLSettings.get(head).strXMLSettingID.substring(2).toString(), 16);

        byte[] parameter = new byte[1];
        // The cast keeps only the low 8 bits, so a parsed value of 0x1FF would be sent as 0xFF.
        parameter[0] = (byte) parseInt;
        // Sends the setting ID, a length of 1, and the single value byte.
        CamWrapper.getComWrapperInstance().GPCamSendSetParameter(headInt,1,parameter);

        // Stores the sent value back into the parsed setting as two uppercase hex digits with a
        // trailing space, so 26 becomes "0x1A ". This changes only the in-memory list, and the
        // next init replaces it.
        m_xmlGategory.get(0).aryListGPXMLSettings.get(head).strXMLSettingDefaultValue = String.format("0x%02X ", parseInt);
    }


    public String getVersionName(Context context) {

        String versionName = "";

        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo;

        try {

            // Flag 0 asks only for the basic package info, which is enough to read versionName.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

            // The error is only printed, so the method still returns, with versionName left empty.
            e.printStackTrace();

        }

        // Prefixes the label, so a failed lookup shows just "Ver:".
        return "Ver:" + versionName;

    }
}
