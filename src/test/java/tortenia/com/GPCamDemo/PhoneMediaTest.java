/*
 * Exercises photos and videos taken to the phone from JH_Activity, reached through MainActivity on
 * a 192.168.25.x address. connected grants both storage permissions before opening the live
 * screen; the permission tests open it without them and answer the request by hand through
 * answerPermissions. Results are checked through the files in MyApp.sLocalPhoto and
 * MyApp.sLocalVideo, the flash view, toasts and the recording indicators, and camera-key presses
 * arrive as EventBus posts tagged Key_Pressed.
 */
package tortenia.com.GPCamDemo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Photos and videos taken on the phone from the GeneralPlus live screen (JH_Activity).
 */
public class PhoneMediaTest extends AppTestCase {

    /**
     * Order matters: answerPermissions reports its results for these names in this same order.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private JH_Activity live;

    /**
     * Every test here runs on the 192.168.25.x subnet, which MainScreenTest shows as model 0.
     */
    @Before
    public void onCameraWifi() throws Exception {
        setWifiAddress("192.168.25.9");
    }

    private JH_Activity connected() {
        // Granting before the screen opens lets the photo button save at once, without a
        // permission prompt.
        shadowOf((android.app.Application) app).grantPermissions(STORAGE);
        live = openLiveScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        return live;
    }

    /**
     * A folder that does not exist gives a null list and counts as 0 instead of failing.
     */
    private static int files(String folder) {
        String[] names = new File(folder).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void photoIsSavedByDateWithAFlashFromTheIconOrTheCameraKey() {
        connected();
        click(live, R.id.paizhao_bendi);
        File[] photos = new File(MyApp.sLocalPhoto).listFiles();
        assertEquals(1, photos.length);
        // The name is the date and time down to milliseconds, dash separated, ending in .png.
        assertTrue(photos[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.png"));
        assertTrue(photos[0].length() > 0);
        // The flash view shows at once and is gone within 250 ms.
        assertEquals(View.VISIBLE, live.findViewById(R.id.view).getVisibility());
        idle(250);
        assertEquals(View.GONE, live.findViewById(R.id.view).getVisibility());

        // A camera-key post with value 1 takes a second photo, just as the icon does.
        EventBus.getDefault().post(1, "Key_Pressed");
        assertEquals(2, files(MyApp.sLocalPhoto));
    }

    @Test
    public void withoutTheCameraThePhotoIsRefused() {
        // Opened directly, without MainActivity and its Connect step, so no camera device is
        // known.
        JH_Activity live = Robolectric.buildActivity(JH_Activity.class).setup().get();
        click(live, R.id.paizhao_bendi);
        assertEquals(live.getString(R.string.device_info_not_found), ShadowToast.getTextOfLatestToast());
        // No photo path is set when the photo is refused.
        assertEquals(null, MyApp.sLocalPhoto);
    }

    private void answerPermissions(Activity activity, int result) {
        // The permission request appears as an activity started for result; answering it with
        // RESULT_OK plus the names and results extras delivers the grant or refusal, with the same
        // result for both permissions.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
    }

    @Test
    public void thePhotoAsksForStorageFirstAndARefusalClosesTheScreen() {
        live = openLiveScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(live, R.id.paizhao_bendi);
        answerPermissions(live, PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This APP requires SD card reading and writing authority", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button closes the live screen; idle(1) lets queued work run before
        // isFinishing is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1);
        assertTrue(live.isFinishing());
        assertEquals(null, MyApp.sLocalPhoto);
    }

    @Test
    public void grantedWhenAskedThePhotoIsTaken() {
        live = openLiveScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(live, R.id.paizhao_bendi);
        answerPermissions(live, PackageManager.PERMISSION_GRANTED);
        // Once granted through the prompt, the pending photo is taken without a second click.
        assertEquals(1, files(MyApp.sLocalPhoto));
    }

    @Test
    public void videoRecordsBetweenTwoTapsAndLeavingIsRefusedMeanwhile() {
        connected();
        // The first tap starts recording: REC label, remaining-time text and the lit button
        // background.
        click(live, R.id.shexiang);
        assertEquals("REC", ((TextView) live.findViewById(R.id.rec)).getText().toString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv_time_remain1).getVisibility());
        assertEquals(R.drawable.luxiang_on, shadowOf(live.findViewById(R.id.shexiang).getBackground()).getCreatedFromResId());
        // Records for 2000 ms so the file has content.
        idle(2000);

        // Disconnect is refused with a toast while recording, and the screen stays open.
        click(live, R.id.imgbtn_disconnect);
        assertEquals(live.getString(R.string.isRecording), ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());

        // Camera key value 2 stops the recording, hides the time and leaves one non-empty .mp4.
        EventBus.getDefault().post(2, "Key_Pressed");
        assertEquals(View.INVISIBLE, live.findViewById(R.id.tv_time_remain1).getVisibility());
        File[] videos = new File(MyApp.sLocalVideo).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4") && videos[0].length() > 0);
    }
}
