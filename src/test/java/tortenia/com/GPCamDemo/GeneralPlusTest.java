package tortenia.com.GPCamDemo;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import tortenia.com.GPCamLib.CamWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GeneralPlus camera (phone on 192.168.25.x): connecting and the live screen's camera
 * controls, against the CamWrapper stand-in.
 */
public class GeneralPlusTest extends AppTestCase {

    /**
     * Fetched after the base class has cleared CamWrapper's instance field, so each test starts
     * from new camera values; tests set its fields to steer what the app reads.
     */
    private CamWrapper camera;
    /**
     * Kept as a controller, not just the activity, so a test can pause and resume the main screen.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void onCameraWifi() throws Exception {
        // The 192.168.25.x address is what the connect path accepts; the tests then expect
        // commands to go to 192.168.25.1.
        setWifiAddress("192.168.25.9");
        camera = CamWrapper.getComWrapperInstance();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
    }

    private JH_Activity connect() {
        return openLiveScreen(main);
    }

    /**
     * Compares the resource id that the drawable was created from, as the shadow records it, so no
     * bitmaps need comparing.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Gives 0 when the view has no background, so "no charging overlay" can be asserted as 0.
     */
    private static int backgroundOf(View view) {
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(JH_Activity live, int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    /**
     * The connect runs on another thread. The test checks its results through the status value,
     * the command address, the menu file saved under Menu_A/GoPlusCam, the camera clock and the
     * extras on the live screen's intent.
     */
    @Test
    public void connectFetchesTheMenuSendsTheTimeAndOpensTheLiveScreen() {
        // Back on the main screen, a tap right away only asks to wait.
        mainScreen.pause().resume();
        click(main, R.id.imgbtn_connect);
        assertEquals("One moment please...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, camera.GPCamGetStatus());

        // With 600 ms of app clock gone since the resume, the same tap now starts the connect
        // instead of the wait toast.
        idle(600);
        click(main, R.id.imgbtn_connect);
        assertEquals(View.VISIBLE, main.findViewById(R.id.WaitView).getVisibility());
        // waitFor spins the main looper in real time until the live screen's start has been
        // recorded, because the connect thread posts it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(2, camera.GPCamGetStatus());
        assertEquals("192.168.25.1", CamWrapper.COMMAND_URL);
        assertTrue(new File(main.getExternalFilesDir("Menu_A"), "GoPlusCam/Menu.xml").isFile());
        // The clock is sent on its own, possibly after the activity start, so it gets its own
        // wait.
        waitFor(() -> camera.clock != null);
        // Only the date prefix is compared, so the seconds at which the test runs don't matter.
        assertTrue(camera.clock.startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.WaitView).getVisibility());
        JH_Activity live = opened(main, JH_Activity.class);
        // The stream URL uses the same camera address, on port 8080 with the stream action.
        assertEquals("http://192.168.25.1:8080/?action=stream", live.getIntent().getStringExtra("url"));
        assertTrue(MyApp.bStart);
    }

    @Test
    public void liveScreenShowsTheCamerasStatus() {
        // Free space shows as MB / 1000 with two decimals: 12345 becomes "12.35G", 12050 becomes
        // "12.05G", and 12996 rounds up to "13.00G". Battery level 2 shows the dian3 icon.
        camera.battery = 2;
        camera.freeSpaceMB = 12345;
        JH_Activity live = connect();
        // Connecting sets newFile; firmwareAboveOneMarksTheNewFileFormat covers how the version
        // decides it.
        assertTrue(camera.newFile);
        assertEquals(R.drawable.dian3, imageOf(live.findViewById(R.id.imgview_battery_status)));
        assertEquals(0, backgroundOf(live.findViewById(R.id.imgview_battery_status1)));
        assertEquals(R.drawable.xiaoji, imageOf(live.findViewById(R.id.tfs)));
        assertEquals(R.drawable.camera_select, imageOf(live.findViewById(R.id.imgview_multi_shot_status)));
        assertEquals("SD Space:12.35G", text(live, R.id.tv_tfs));
        assertEquals("1080FHD 1920x1080 30fps", text(live, R.id.tv_res_status));
        camera.freeSpaceMB = 12050;
        // 300 ms of app clock is enough for the screen to read the changed status again.
        idle(300);
        assertEquals("SD Space:12.05G", text(live, R.id.tv_tfs));
        camera.freeSpaceMB = 12996;
        idle(300);
        assertEquals("SD Space:13.00G", text(live, R.id.tv_tfs));

        // Charging swaps the icon to dian5 and adds the chongdian1 background. Zero free space
        // shows tf_fill and turns the shot button's image to camera_off.
        camera.charging = true;
        camera.freeSpaceMB = 0;
        idle(300);
        assertEquals(R.drawable.dian5, imageOf(live.findViewById(R.id.imgview_battery_status)));
        assertEquals(R.drawable.chongdian1, backgroundOf(live.findViewById(R.id.imgview_battery_status1)));
        assertEquals(R.drawable.tf_fill, imageOf(live.findViewById(R.id.tfs)));
        assertEquals(R.drawable.camera_off, imageOf(live.findViewById(R.id.imgview_multi_shot_status)));
    }

    /**
     * The lifecycle calls go through Instrumentation, as when the user leaves and comes back. The
     * free space is changed only afterwards, so the new value appearing within 6 s shows that
     * status reading started again after the restart.
     */
    @Test
    public void afterLeavingAndComingBackTheStatusIsReadAgain() {
        JH_Activity live = connect();
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(live);
        system.callActivityOnStop(live);
        system.callActivityOnRestart(live);
        system.callActivityOnStart(live);
        system.callActivityOnResume(live);
        camera.freeSpaceMB = 12345;
        idle(6000);
        assertEquals("SD Space:12.35G", text(live, R.id.tv_tfs));
    }

    @Test
    public void shotTakesAPictureAndFlashes() {
        JH_Activity live = connect();
        click(live, R.id.imgview_multi_shot_status);
        assertEquals(1, camera.photos);
        assertEquals(View.VISIBLE, live.findViewById(R.id.view).getVisibility());
        idle(300);
        assertEquals(View.GONE, live.findViewById(R.id.view).getVisibility());
    }

    /**
     * With no card, the first tap is refused by the camera. After the 2 s wait, a second tap shows
     * no flash, and no photo is counted for either tap.
     */
    @Test
    public void withoutACardTheCameraRefusesTheShotAndLaterShotsSkipTheFlash() {
        camera.card = false;
        JH_Activity live = connect();
        assertEquals(R.drawable.tf_not, imageOf(live.findViewById(R.id.tfs)));
        click(live, R.id.imgview_multi_shot_status);
        // The refusal reaches the main thread as a posted message, so a short idle comes before
        // the toast is read.
        idle(10);
        assertEquals("请先插入TF卡!", ShadowToast.getTextOfLatestToast());
        assertEquals("未检测到TF卡!", text(live, R.id.tv_tfs));
        idle(2000);
        click(live, R.id.imgview_multi_shot_status);
        assertEquals(View.GONE, live.findViewById(R.id.view).getVisibility());
        assertEquals(0, camera.photos);
    }

    /**
     * The timer must read 00:00:0x after 3 s of app clock. While recording, shots only bring the
     * isRecording toast, and disconnect leaves the link at status 2 and the screen open.
     */
    @Test
    public void recordingShowsItsTimeRefusesShotsAndDisconnectAndStopsBackToIdle() {
        JH_Activity live = connect();
        click(live, R.id.imgbtn_recordorcapture);
        idle(3000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.imgbtn_recordorcapture1).getVisibility());
        assertEquals(View.VISIBLE, live.findViewById(R.id.tv_time_remain).getVisibility());
        assertTrue(text(live, R.id.tv_time_remain).matches("00:00:0\\d"));
        assertEquals("REC", text(live, R.id.rec));

        String recording = live.getString(R.string.isRecording);
        click(live, R.id.imgview_multi_shot_status);
        assertEquals(recording, ShadowToast.getTextOfLatestToast());
        assertEquals(0, camera.photos);
        click(live, R.id.imgbtn_disconnect);
        assertEquals(2, camera.GPCamGetStatus());
        assertFalse(live.isFinishing());

        // Stopping hides the stop button and timer again and clears the REC label.
        click(live, R.id.imgbtn_recordorcapture1);
        idle(300);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.imgbtn_recordorcapture1).getVisibility());
        assertEquals(View.INVISIBLE, live.findViewById(R.id.tv_time_remain).getVisibility());
        assertEquals("", text(live, R.id.rec));
    }

    @Test
    public void disconnectStopsTheCameraLinkAndClosesTheScreen() {
        JH_Activity live = connect();
        click(live, R.id.imgbtn_disconnect);
        // Status 0 means the link was stopped, not just the screen closed.
        assertEquals(0, camera.GPCamGetStatus());
        assertTrue(live.isFinishing());
    }

    @Test
    public void backDisconnectsToo() {
        JH_Activity live = connect();
        // A back key-down on its own is enough to disconnect.
        live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, camera.GPCamGetStatus());
        assertTrue(live.isFinishing());
    }

    /**
     * When the camera can't be reached, the live screen still opens, but with no url extra, status
     * 0 and bStart false. Its photo and video buttons then only show the device_info_not_found
     * toast.
     */
    @Test
    public void outOfReachTheConnectGivesUpAndMenuAsksToConnect() throws Exception {
        camera.reachable = false;
        idle(2100);
        click(main, R.id.imgbtn_connect);
        assertEquals(View.VISIBLE, main.findViewById(R.id.WaitView).getVisibility());
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.WaitView).getVisibility());
        assertEquals(0, camera.GPCamGetStatus());
        assertFalse(MyApp.bStart);
        JH_Activity live = opened(main, JH_Activity.class);
        assertEquals(null, live.getIntent().getStringExtra("url"));
        idle(3500);
        // Toast counts are taken relative to this point, since connecting may already have shown
        // toasts.
        int toasts = ShadowToast.shownToastCount();
        click(live, R.id.paizhao_bendi);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(live.getString(R.string.device_info_not_found), ShadowToast.getTextOfLatestToast());
        idle(2100); // showToast repeats a text once a short toast's 2 s are over
        click(live, R.id.shexiang);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // The menu button asks for the Wi-Fi connection through a toast, possibly posted from
        // another thread, and starts no activity.
        click(main, R.id.imgbtn_menu);
        waitFor(() -> main.getString(R.string.Please_concet_the_WIFI).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void aDroppedLinkClosesTheLiveScreen() {
        JH_Activity live = connect();
        camera.reachable = false;
        // runUntil advances the app clock in 50 ms steps, so the screen's periodic status check
        // notices the lost link and finishes.
        runUntil(live::isFinishing);
        assertEquals(0, camera.GPCamGetStatus());
    }

    /**
     * Builds the Bundle the handler reads (CmdType, DataSize, Data) and calls dispatchMessage, so
     * the handling runs at once, without the looper. The handler comes from the private
     * m_FromWrapperHandler field.
     */
    private static void reply(JH_Activity live, int type, byte... data) throws Exception {
        android.os.Handler handler = (android.os.Handler) field(JH_Activity.class, "m_FromWrapperHandler").get(live);
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putInt("CmdType", type);
        bundle.putInt("DataSize", data.length);
        bundle.putByteArray("Data", data);
        android.os.Message message = handler.obtainMessage(0);
        message.setData(bundle);
        handler.dispatchMessage(message);
    }

    @Test
    public void cameraErrorsShowTheirToastOrCloseTheScreen() throws Exception {
        JH_Activity live = connect();
        // For type 3 replies, the first data byte picks the reaction. Two of the codes shown only
        // raise a toast, and the third closes the screen.
        reply(live, 3, (byte) 0xF7, (byte) 0xFF);
        assertEquals("TF卡所剩空间不足！", ShadowToast.getTextOfLatestToast());
        reply(live, 3, (byte) 0xFA, (byte) 0xFF);
        assertEquals("TF卡正在工作中！", ShadowToast.getTextOfLatestToast());
        assertFalse(live.isFinishing());
        reply(live, 3, (byte) 0xC0, (byte) 0xFF);
        assertTrue(live.isFinishing());
    }

    /**
     * Writes a Menu.xml holding just a Setup category, plus a Version setting when version is
     * non-null. It then sets newFile to before and runs only onCreate of a new live screen, which
     * is where the version is checked.
     */
    private void firmware(String version, boolean before) throws Exception {
        File menu = new File(app.getExternalFilesDir("Menu_A"), "GoPlusCam/Menu.xml");
        menu.getParentFile().mkdirs();
        String setting = version == null ? "" : "<Setting name=\"Version\" id=\"0x0209\" default=\"0x00\"><Value name=\"" + version + "\" id=\"0x00\"/></Setting>";
        java.nio.file.Files.write(menu.toPath(), ("<Menu><Category name=\"Setup\">" + setting + "</Category></Menu>").getBytes());
        // The parsed menu is kept in a static field; clearing it makes the new screen read the
        // file just written.
        field(JH_Activity.class, "m_xmlGategory").set(null, null);
        camera.newFile = before;
        Robolectric.buildActivity(JH_Activity.class).create();
    }

    @Test
    public void firmwareAboveOneMarksTheNewFileFormat() throws Exception {
        firmware("V1.0.0.0", true);
        assertFalse(camera.newFile);
        firmware("V1.0.0.1", false);
        assertTrue(camera.newFile);
        firmware("V2.1", false);
        assertTrue(camera.newFile);
        firmware(null, false);
        assertTrue(camera.newFile);
        firmware("V1.x.0", false);
        assertFalse(camera.newFile);
        firmware("1.0.0.1", false);
        assertFalse(camera.newFile);
    }
}
