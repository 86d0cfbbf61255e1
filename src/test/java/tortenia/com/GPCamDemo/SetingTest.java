/*
 * Tests SetingActivity and the popup activities its rows open. Each popup sends one setting to the
 * CamWrapper singleton, and the choice popups also keep their label in SharedPreferencesUtils.
 * Before each test the main screen's live view is opened on the camera's network, so the camera is
 * connected before any settings screen is built. Sent values are read back from the camera's
 * private values map. Chosen rows are read from the background drawable of their mark image, and
 * started popups from the settings activity's shadow.
 */
package tortenia.com.GPCamDemo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import tortenia.com.GPCamDemo.SelectPicPopupWindow.AutoPowerActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.DefaultActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.FormatActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.SyschroniztionTimeActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.VersionActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.WifiNameActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.WifiPsdActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.DateActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.LoopRecordingActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.Resolution1Activity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.ResolutionActivity;
import tortenia.com.GPCamDemo.SelectPicPopupWindow.SysDateActivity;
import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;
import tortenia.com.GPCamLib.CamWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SetingActivity and its popups, reading the Menu.xml the camera saved when the app connected.
 */
public class SetingTest extends AppTestCase {

    /**
     * Shared with the screens under test; tests preset values through it and read back what was
     * sent.
     */
    private CamWrapper camera;

    @Before
    public void connected() throws Exception {
        setWifiAddress("192.168.25.9");
        openLiveScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        camera = CamWrapper.getComWrapperInstance();
    }

    private String cameraValue(int id) throws Exception {
        // An id not yet set gives null and a NullPointerException rather than a failed assertion.
        return ((Map<?, ?>) field(CamWrapper.class, "values").get(camera)).get(id).toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int background(Activity activity, int id) {
        // Switches and choice marks show their state through the background, so this returns the
        // resource the background was created from. Tests compare it with slect_on/off or
        // xiao_on/off.
        return shadowOf(((ImageView) activity.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsTheStoredChoicesAndOpensEachPopup() {
        // The stored Resolution label is shown as it is in videoPX.
        SharedPreferencesUtils.put(app, "Resolution", "1080P 1440x1080 30fps");
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        assertEquals("1080P 1440x1080 30fps", text(settings, R.id.videoPX));
        assertEquals("12M(4032x3024)", text(settings, R.id.resolution));
        assertEquals("GoPlusCam", text(settings, R.id.wifi_id));
        assertEquals("Ver:1.0", text(settings, R.id.version));

        Object[][] rows = {{R.id.seting1, ResolutionActivity.class}, {R.id.seting2, LoopRecordingActivity.class},
                {R.id.seting5, Resolution1Activity.class}, {R.id.seting6, DateActivity.class},
                {R.id.seting7, AutoPowerActivity.class}, {R.id.seting8, SysDateActivity.class},
                {R.id.seting81, SyschroniztionTimeActivity.class}, {R.id.seting9, FormatActivity.class},
                {R.id.seting10, DefaultActivity.class}, {R.id.action_fwupgrade, VersionActivity.class},
                {R.id.seting12, WifiNameActivity.class}, {R.id.seting13, WifiPsdActivity.class}};
        // getNextStartedActivity removes the intent it returns, so each click is checked only
        // against the activity that click started.
        for (Object[] row : rows) {
            click(settings, (Integer) row[0]);
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void audioAndStampSwitchesSendTheValueTheyShow() throws Exception {
        SetingActivity settings = Robolectric.buildActivity(SetingActivity.class).setup().get();
        // The audio switch starts on. Each click flips the background and sends the value now
        // shown to 0x0005; the stamp switch does the same on 0x0006.
        assertEquals(R.drawable.slect_on, background(settings, R.id.videoAudio));
        click(settings, R.id.videoAudio);
        assertEquals(R.drawable.slect_off, background(settings, R.id.videoAudio));
        assertEquals("0x00", cameraValue(0x0005));
        click(settings, R.id.videoAudio);
        assertEquals(R.drawable.slect_on, background(settings, R.id.videoAudio));
        assertEquals("0x01", cameraValue(0x0005));
        click(settings, R.id.videoStamp);
        assertEquals(R.drawable.slect_off, background(settings, R.id.videoStamp));
        assertEquals("0x00", cameraValue(0x0006));
    }

    @Test
    public void eachChoicePopupShowsTheStoredChoiceSendsAndStoresTheNewOne() throws Exception {
        // popup, stored key, stored label and its row's mark, row to choose, its label, its mark, setting id, value sent
        Object[][] popups = {
                {ResolutionActivity.class, "Resolution", "720P 1280x720 30fps", R.id.P720_iv, R.id.P1080, "1080P 1440x1080 30fps", R.id.P1080_iv, 0x0000, "0x01"},
                {Resolution1Activity.class, "Resolution1", "5M(2592x1944)", R.id.M5_iv, R.id.M1, "1.3M(1280x960)", R.id.M1_iv, 0x0100, "0x06"},
                {LoopRecordingActivity.class, "LoopRecording", "Off", R.id.Off_iv, R.id.minute10, "10 Minute", R.id.minute10_iv, 0x0003, "0x05"},
                {DateActivity.class, "Date", "Date", R.id.date_iv, R.id.date_time, "Date/Time", R.id.date_time_iv, 0x0107, "0x02"},
                {AutoPowerActivity.class, "AutoPower", "1 Minute", R.id.minute1_iv, R.id.minute5, "5 Minute", R.id.minute5_iv, 0x0202, "0x03"},
                {SysDateActivity.class, "SysDate", "YY/MM/DD", R.id.YMD_iv, R.id.DMY, "DD/MM/YY", R.id.DMY_iv, 0x0205, "0x02"}};
        // The stored label decides which row's mark starts on. Tapping another row sends its
        // value, stores its label under the same key and moves the mark. For example,
        // LoopRecording stored as Off marks Off_iv, and tapping minute10 sends 0x05 to 0x0003 and
        // stores 10 Minute.
        for (Object[] p : popups) {
            // Stored before the popup is built, so the popup sees it when it is created.
            SharedPreferencesUtils.put(app, (String) p[1], p[2]);
            // asSubclass fails fast on a listed class that is not an Activity and gives
            // buildActivity the type it needs.
            Activity popup = Robolectric.buildActivity(((Class<?>) p[0]).asSubclass(Activity.class)).setup().get();
            // The class in the message tells which popup in the loop failed.
            assertEquals(p[0] + " mark", R.drawable.xiao_on, background(popup, (Integer) p[3]));
            click(popup, (Integer) p[4]);
            assertEquals(p[0] + " sent", p[8], cameraValue((Integer) p[7]));
            assertEquals(p[5], SharedPreferencesUtils.get(app, (String) p[1], ""));
            assertEquals(R.drawable.xiao_on, background(popup, (Integer) p[6]));
            assertEquals(R.drawable.xiao_off, background(popup, (Integer) p[3]));
        }
    }

    @Test
    public void timeFormatDefaultsAndUpgradeAskThenSend() throws Exception {
        // Clearing the clock first lets a No be told apart from a send, because No must leave it
        // null.
        camera.clock = null; // set by the connect
        Activity time = Robolectric.buildActivity(SyschroniztionTimeActivity.class).setup().get();
        click(time, R.id.set_no);
        assertEquals(null, camera.clock);
        time = Robolectric.buildActivity(SyschroniztionTimeActivity.class).setup().get();
        click(time, R.id.set_ok);
        // OK sends the current time. Only the yyyy-MM-dd date at the start is compared, so elapsed
        // seconds do not matter.
        assertTrue(camera.clock.startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));

        camera.photos = 2;
        click(Robolectric.buildActivity(FormatActivity.class).setup().get(), R.id.set_ok);
        assertEquals(0, camera.photos);

        // Auto power (0x0202) is moved to 2 first, so OK on the defaults popup visibly resets it
        // to 0x00.
        camera.GPCamSendSetParameter(0x0202, 1, new byte[]{2});
        click(Robolectric.buildActivity(DefaultActivity.class).setup().get(), R.id.set_ok);
        assertEquals("0x00", cameraValue(0x0202));

        Activity upgrade = Robolectric.buildActivity(VersionActivity.class).setup().get();
        click(upgrade, R.id.set_ok);
        assertEquals("升级成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(upgrade.isFinishing());
    }

    /**
     * Fills the popup's text field and presses OK on whichever popup the caller built.
     */
    private static void enter(Activity popup, String text) {
        ((EditText) popup.findViewById(R.id.set_et)).setText(text);
        click(popup, R.id.set_ok);
    }

    @Test
    public void wifiNameAndPasswordRefuseBadInputAndSendTheRest() throws Exception {
        Activity name = Robolectric.buildActivity(WifiNameActivity.class).setup().get();
        // The name popup opens prefilled with GoPlus.
        assertEquals("GoPlus", ((EditText) name.findViewById(R.id.set_et)).getText().toString());
        // Names here are six characters. Five characters fail on length, and a dash fails the
        // character rule, leaving GPCAM_01 on the camera. An underscore passes, and the accepted
        // name is also stored under wifiName.
        enter(name, "CAM01");
        assertEquals("修改失败!wifi名长度需6位!", ShadowToast.getTextOfLatestToast());
        enter(Robolectric.buildActivity(WifiNameActivity.class).setup().get(), "CAM-01");
        assertEquals("wifi名需6位的数字或者字母组成！", ShadowToast.getTextOfLatestToast());
        assertEquals("GPCAM_01", cameraValue(0x0300));
        enter(Robolectric.buildActivity(WifiNameActivity.class).setup().get(), "CAM_01");
        assertEquals("CAM_01", cameraValue(0x0300));
        assertEquals("CAM_01", SharedPreferencesUtils.get(app, "wifiName", ""));

        // The password must be five digits. Four digits fail on length, a letter fails the digits
        // rule, and 54321 is sent to 0x0301.
        enter(Robolectric.buildActivity(WifiPsdActivity.class).setup().get(), "1234");
        assertEquals("修改失败!wifi密码长度需5位", ShadowToast.getTextOfLatestToast());
        enter(Robolectric.buildActivity(WifiPsdActivity.class).setup().get(), "1234a");
        assertEquals("密码需5位的数字组成!", ShadowToast.getTextOfLatestToast());
        enter(Robolectric.buildActivity(WifiPsdActivity.class).setup().get(), "54321");
        assertEquals("54321", cameraValue(0x0301));
    }
}
