/*
 * Exercises SetUpActivity, a settings list built from a camera menu file, through the CamWrapper
 * singleton. The tests read its private values map by reflection to see what each action sent.
 * openFromMenu reaches the screen from MainActivity's menu button. loaded then waits for the
 * static ParseXMLThread field to clear and idles for the rebuild. Rows are found by walking the
 * view tree for a Line_type_text whose name label matches, and label and switchImage read that
 * row's children by position. Restarts are followed with restarted.
 */
package tortenia.com.GPCamDemo;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import tortenia.com.GPCamDemo.SelectPicPopupWindow.CenterPopupWindow.VersionActivity;
import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;
import tortenia.com.GPCamDemo.View.Line_ridio;
import tortenia.com.GPCamDemo.View.Line_type_Switch;
import tortenia.com.GPCamDemo.View.Line_type_text;
import tortenia.com.GPCamLib.CamWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GeneralPlus camera's settings (SetUpActivity), against the CamWrapper stand-in.
 */
public class SetUpTest extends AppTestCase {

    /**
     * Taken from getComWrapperInstance, so tests can preset camera values and read back what the
     * screens sent.
     */
    private CamWrapper camera;

    @Before
    public void onCameraWifi() throws Exception {
        setWifiAddress("192.168.25.9");
        camera = CamWrapper.getComWrapperInstance();
    }

    private String cameraValue(int id) throws Exception {
        // Values are keyed by setting id and print as the tests expect, for example 0x01 for a
        // one-byte value or the text itself for the Wi-Fi name. An id never set gives null and a
        // NullPointerException here.
        return ((Map<?, ?>) field(CamWrapper.class, "values").get(camera)).get(id).toString();
    }

    /** Waits for the screen's values from the camera, and the rebuild that shows them. */
    private SetUpActivity loaded(SetUpActivity settings) throws Exception {
        // The field is static and is read with a null target. The wait ends once it is null, and
        // the idle second after that lets the rebuilt rows appear.
        Field parse = field(SetUpActivity.class, "ParseXMLThread");
        waitFor(() -> get(parse) == null);
        idle(1000);
        return settings;
    }

    private static Object get(Field field) {
        // The checked exception is rethrown as an AssertionError so this helper can sit inside a
        // waitFor condition.
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private SetUpActivity openFromMenu() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu button finishes MainActivity and starts the settings screen, but not at once,
        // hence the wait for a started activity.
        click(main, R.id.imgbtn_menu);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(main.isFinishing());
        return loaded(opened(main, SetUpActivity.class));
    }

    private static Line_type_text row(View view, String name) {
        // Searches depth-first in child order; the first row whose name matches wins, and null
        // means no match anywhere below view.
        if (view instanceof Line_type_text && name.equals(label(view, 1)))
            return (Line_type_text) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Line_type_text row = row(((ViewGroup) view).getChildAt(i), name);
                if (row != null)
                    return row;
            }
        }
        return null;
    }

    private static Line_type_text row(SetUpActivity settings, String name) {
        Line_type_text row = row(settings.findViewById(R.id.Main_Layout), name);
        // Failing with the row name is clearer than a later NullPointerException in label.
        assertTrue("no row " + name, row != null);
        return row;
    }

    /** Text of the row's name (1) or value (2). */
    private static String label(View row, int part) {
        // A row's first child holds the name at index 1, the value at index 2 and, in switch rows,
        // the on/off image at index 3. Null text reads as an empty string.
        CharSequence text = ((TextView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(part)).getText();
        return text == null ? "" : text.toString();
    }

    private static int switchImage(View row) {
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(3);
        // getCreatedFromResId gives the drawable resource the image came from, which the tests
        // compare with slect_on and slect_off.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static LinearLayout dialogContent() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog fails here rather than handing back stale views.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.Main_Layout1);
    }

    private SetUpActivity restarted(SetUpActivity settings, long ms) throws Exception {
        // Screens that restart do so after a delay, so the idle must come before the isFinishing
        // check. The reopened screen is then loaded like the first one.
        idle(ms);
        assertTrue(settings.isFinishing());
        return loaded(opened(settings, SetUpActivity.class));
    }

    @Test
    public void menuConnectsAndListsTheMenuWithItsValues() throws Exception {
        SetUpActivity settings = openFromMenu();
        // 2 is the status once the menu has connected; the back test expects 0 after the
        // disconnect.
        assertEquals(2, camera.GPCamGetStatus());
        assertEquals("SETTING", ((TextView) settings.findViewById(R.id.tv_setting)).getText().toString());
        assertEquals("1080FHD 1920x1080 30fps", label(row(settings, "Resolution"), 2));
        assertEquals("GPCAM_01", label(row(settings, "Wi-Fi name"), 2));
        assertEquals("English", label(row(settings, "Language"), 2));
        assertTrue(row(settings, "Record audio") instanceof Line_type_Switch);
    }

    @Test
    public void rowsShowTheValuesTheCameraReportsOverTheMenuFile() throws Exception {
        // The camera is connected and given the menu path before the screen exists. Resolution
        // (0x0000) is preset to 2 and the Wi-Fi name (0x0300) to an 8-byte text.
        File folder = new File(app.getExternalFilesDir("Menu_A"), "GoPlusCam");
        camera.GPCamConnectToDevice("192.168.25.1", 8081);
        camera.SetGPCamSetDownloadPath(folder.getPath());
        camera.SetGPCamSendGetParameterFile("Menu.xml");
        camera.GPCamSendSetParameter(0x0000, 1, new byte[]{2});
        camera.GPCamSendSetParameter(0x0300, 8, "CAM_0002".getBytes());
        Intent intent = new Intent(app, SetUpActivity.class);
        SetUpActivity settings = Robolectric.buildActivity(SetUpActivity.class, intent).setup().get();
        // Before the parse ends the row shows 1080FHD. After loaded it shows the camera's value 2
        // as 720P, along with the preset name.
        assertEquals("1080FHD 1920x1080 30fps", label(row(settings, "Resolution"), 2));
        loaded(settings);
        assertEquals("720P 1280x720 30fps", label(row(settings, "Resolution"), 2));
        assertEquals("CAM_0002", label(row(settings, "Wi-Fi name"), 2));
    }

    @Test
    public void switchRowsToggleAndSend() throws Exception {
        SetUpActivity settings = openFromMenu();
        // Record audio starts on; each click flips the image and sends the new value to 0x0005,
        // first 0x00 and then 0x01.
        assertEquals(R.drawable.slect_on, switchImage(row(settings, "Record audio")));
        row(settings, "Record audio").performClick();
        assertEquals("0x00", cameraValue(0x0005));
        assertEquals(R.drawable.slect_off, switchImage(row(settings, "Record audio")));
        row(settings, "Record audio").performClick();
        assertEquals("0x01", cameraValue(0x0005));
    }

    @Test
    public void aChoiceRowSendsTheChosenIndexAndShowsIt() throws Exception {
        SetUpActivity settings = openFromMenu();
        row(settings, "Loop recording").performClick();
        LinearLayout choices = dialogContent();
        // Loop recording offers six choices. The one at index 3 is sent as 0x03 and its label
        // becomes the row's value.
        assertEquals(6, choices.getChildCount());
        ((Line_ridio) choices.getChildAt(3)).performClick();
        assertEquals("0x03", cameraValue(0x0003));
        assertEquals("3 Minute", label(row(settings, "Loop recording"), 2));
    }

    /**
     * Types into the current dialog's set_et and presses set_ok. Both lookups need the dialog
     * still showing, so after a refused entry the same dialog takes the next try.
     */
    private void enter(String text) {
        ((EditText) dialogContent().findViewById(R.id.set_et)).setText(text);
        dialogContent().findViewById(R.id.set_ok).performClick();
    }

    @Test
    public void wifiNameMustBeEightLettersDigitsOrDashesAndReloadsTheScreen() throws Exception {
        SetUpActivity settings = openFromMenu();
        row(settings, "Wi-Fi name").performClick();
        // Six characters fail the length check. Eight characters with a space fail the character
        // check. Neither reaches the camera, which keeps GPCAM_01. A dash is accepted.
        enter("CAM_01");
        assertEquals("修改失败!wifi名长度需8位!", ShadowToast.getTextOfLatestToast());
        enter("CAM 0001");
        assertEquals("wifi名需6位的数字或者字母组成!", ShadowToast.getTextOfLatestToast());
        assertEquals("GPCAM_01", cameraValue(0x0300));
        enter("CAM-0001");
        assertEquals("CAM-0001", cameraValue(0x0300));
        // The new name is shown once the screen has restarted itself about a second after saving.
        settings = restarted(settings, 1000);
        assertEquals("CAM-0001", label(row(settings, "Wi-Fi name"), 2));
    }

    @Test
    public void wifiPasswordKeepsTheLengthOfTheCurrentOne() throws Exception {
        SetUpActivity settings = openFromMenu();
        row(settings, "Wi-Fi password").performClick();
        // The required length is that of the current password, 8 here. Four digits fail on length
        // and a letter fails the digits rule; eight digits are sent to 0x0301.
        enter("1234");
        assertEquals("修改失败!wifi密码长度需8位!", ShadowToast.getTextOfLatestToast());
        enter("1234567a");
        assertEquals("密码需8位的数字组成!", ShadowToast.getTextOfLatestToast());
        enter("87654321");
        assertEquals("87654321", cameraValue(0x0301));

        // Setting a five-character password on the camera and reloading makes 5 the required
        // length, so the same eight digits are now refused.
        camera.GPCamSendSetParameter(0x0301, 5, "12345".getBytes());
        settings = restarted(settings, 1000);
        row(settings, "Wi-Fi password").performClick();
        enter("87654321");
        assertEquals("修改失败!wifi密码长度需5位!", ShadowToast.getTextOfLatestToast());
        enter("54321");
        assertEquals("54321", cameraValue(0x0301));
    }

    @Test
    public void formatAndRestoreDefaultsAskFirst() throws Exception {
        // With three photos on the camera, No on the format dialog keeps them and OK clears them
        // to 0.
        camera.photos = 3;
        SetUpActivity settings = openFromMenu();
        row(settings, "Format SD card").performClick();
        assertEquals("是否格式化TF卡", ((TextView) dialogContent().findViewById(R.id.set_title)).getText().toString());
        dialogContent().findViewById(R.id.set_no).performClick();
        assertEquals(3, camera.photos);
        row(settings, "Format SD card").performClick();
        dialogContent().findViewById(R.id.set_ok).performClick();
        assertEquals(0, camera.photos);

        // Loop recording (0x0003) is first moved off 0, so restoring defaults shows up as a change
        // to 0x00.
        camera.GPCamSendSetParameter(0x0003, 1, new byte[]{4});
        row(settings, "Restore defaults").performClick();
        dialogContent().findViewById(R.id.set_no).performClick();
        assertEquals("0x04", cameraValue(0x0003));
        row(settings, "Restore defaults").performClick();
        dialogContent().findViewById(R.id.set_ok).performClick();
        assertEquals("0x00", cameraValue(0x0003));
    }

    @Test
    public void versionAndUpgradeOpenTheFirmwareScreen() throws Exception {
        SetUpActivity settings = openFromMenu();
        // Firmware upgrade finishes the settings screen, leaves it unsubscribed and opens
        // VersionActivity; set_no just closes that screen.
        row(settings, "Firmware upgrade").performClick();
        assertTrue(settings.isFinishing());
        assertFalse(subscribed(settings));
        VersionActivity upgrade = opened(settings, VersionActivity.class);
        click(upgrade, R.id.set_no);
        assertTrue(upgrade.isFinishing());

        // This time the settings screen is built directly rather than through the menu. Its
        // version row opens the same screen, where set_ok reports success and closes.
        settings = loaded(Robolectric.buildActivity(SetUpActivity.class).setup().get());
        row(settings, "Firmware version").performClick();
        upgrade = opened(settings, VersionActivity.class);
        click(upgrade, R.id.set_ok);
        assertEquals("升级成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void languageSwitchesTheAppAndTheMenuToChinese() throws Exception {
        SetUpActivity settings = openFromMenu();
        // Choice 1 is Chinese; it goes to MyApp.nLanguage and to the shared preferences under
        // nLanguage.
        row(settings, "Language").performClick();
        ((Line_ridio) dialogContent().getChildAt(1)).performClick();
        assertEquals(1, MyApp.nLanguage);
        assertEquals(1, SharedPreferencesUtils.get(app, "nLanguage", -1));
        // After the restart, titles and row names come from the Chinese menu, so rows are looked
        // up by their Chinese names. The resolution value text is unchanged.
        settings = restarted(settings, 1000);
        assertEquals("设置", ((TextView) settings.findViewById(R.id.tv_setting)).getText().toString());
        assertEquals("简体中文", label(row(settings, "语言"), 2));
        assertEquals("1080FHD 1920x1080 30fps", label(row(settings, "分辨率"), 2));
    }

    @Test
    public void backDisconnectsAndReturnsToTheMainScreen() throws Exception {
        SetUpActivity settings = openFromMenu();
        // Back disconnects (status 0), finishes the screen and starts MainActivity again.
        click(settings, R.id.back);
        assertEquals(0, camera.GPCamGetStatus());
        assertTrue(settings.isFinishing());
        opened(settings, MainActivity.class);
    }
}
