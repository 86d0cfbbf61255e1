/*
 * Tests Rtl_Activity, opened by Connect on MainActivity: 192.168.33.x gives model 2, and
 * 192.168.32.x gives model 1, whose camera exchanges UDP frames with a LoopbackCamera that answers
 * through allStates. connect waits for the first 640-pixel-wide frame; connectModel1 also waits
 * until the app has sent its query and the power indicator shows. Tests then click the phone and
 * card buttons and check local and card files, gallery inserts, frames the camera received,
 * background resource ids and reflected fields such as device and RecHandler. The After method
 * closes the camera so its port is free for the next test.
 */
package tortenia.com.GPCamDemo;

import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.joyhonest.wifination.wifination;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortenia.com.GPCamDemo.LoopbackCamera.frame;

/**
 * The JoyHonest live screen (Rtl_Activity), reached by Connect on 192.168.32.x (model 1, with the
 * camera's UDP side on loopback) and 192.168.33.x (model 2), against the wifination stand-in.
 */
public class RtlTest extends AppTestCase {

    /**
     * Set only by connectModel1.
     */
    private LoopbackCamera camera;
    /**
     * Kept so tests can drive pause, stop and destroy themselves.
     */
    private ActivityController<Rtl_Activity> controller;
    private Rtl_Activity live;

    @After
    public void closeCamera() {
        if (camera != null)
            camera.close();
    }

    /** Answers the all-state query: PIR, power, card present and the rest as given. */
    private static byte[] allStates(int pir, int power, int card) {
        // Only pir, power and card vary between tests; the other data bytes are fixed.
        return frame(1, 0x88, pir, power, 0, 0, 0, 0, 0, 0, 4, 0, card, 0, 0);
    }

    private Rtl_Activity connect(String ip) throws Exception {
        setWifiAddress(ip);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.imgbtn_connect);
        // Built from the intent Connect started.
        controller = Robolectric.buildActivity(Rtl_Activity.class, shadowOf(main).getNextStartedActivity()).setup();
        live = controller.get();
        // Runs until a 640-wide bitmap is shown, that is, until frames arrive.
        runUntil(() -> hasFrame());
        return live;
    }

    private Rtl_Activity connectModel1(int pir, int power, int card) throws Exception {
        // Bound before connecting so the app's first query already finds the camera; the responder
        // answers only cmd 1 frames.
        camera = new LoopbackCamera();
        camera.responder = f -> f[1] == 1 ? allStates(pir, power, card) : null;
        connect("192.168.32.5");
        // Waits until the app has sent at least one cmd 1, function 0x88 frame and the power
        // indicator has appeared.
        waitFor(() -> camera.count(1, 0x88) > 0 && live.findViewById(R.id.power_indicator).getVisibility() == View.VISIBLE);
        return live;
    }

    private boolean hasFrame() {
        ImageView picture = live.findViewById(R.id.imageView);
        // Only a bitmap 640 pixels wide counts; no picture, or another kind of drawable, returns
        // false.
        return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 640;
    }

    private int background(int id) {
        // The resource id the view's background was created from, which tells which state drawable
        // is shown.
        return shadowOf(live.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Inserts recorded by the shadow content resolver, used to check gallery entries.
     */
    private List<ShadowContentResolver.InsertStatement> galleryInserts() {
        return shadowOf(app.getContentResolver()).getInsertStatements();
    }

    private static int files(String folder) {
        String[] names = new File(folder).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void framesShowAndATapOnThePictureSlidesTheToolPanelsOutAndBack() throws Exception {
        connect("192.168.33.5");
        assertEquals(2, MyApp.nModel);
        assertEquals(R.drawable.camera_select, background(R.id.but_Photo));
        assertEquals(R.drawable.luxiang_select, background(R.id.but_Video));
        View left = live.findViewById(R.id.leftView);
        click(live, R.id.imageView);
        idle(500);
        // After 500 ms the left panel has slid off by its own width; the second tap brings it back
        // to x = 0, within half a pixel.
        assertEquals(-left.getWidth(), left.getX(), 0.5);
        click(live, R.id.imageView);
        idle(500);
        assertEquals(0, left.getX(), 0.5);
    }

    @Test
    public void phonePhotoIsSavedToThePhoneAndTheGalleryWithAFlash() throws Exception {
        connect("192.168.33.5");
        click(live, R.id.but_Photo);
        assertEquals(1, files(MyApp.sLocalPhoto));
        // Model 2 saves under the Sports_DV_GP4225 folder and inserts the picture into the
        // external images store.
        assertTrue(MyApp.sLocalPhoto.contains("Sports_DV_GP4225"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryInserts().get(0).getUri());
        assertEquals(View.VISIBLE, live.findViewById(R.id.snapview).getVisibility());
        // The flash view hides within 200 ms.
        idle(200);
        assertEquals(View.GONE, live.findViewById(R.id.snapview).getVisibility());
    }

    @Test
    public void phonePhotoIsIgnoredUntilAFrameHasCome() throws Exception {
        setWifiAddress("192.168.33.5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.imgbtn_connect);
        // Created, started and resumed without waiting for a frame, so the photo click comes
        // before any frame.
        live = Robolectric.buildActivity(Rtl_Activity.class, shadowOf(main).getNextStartedActivity()).create().start().resume().get();
        idle(20);
        // Waits until the screen's private device state reports not connected; the photo then
        // saves no file.
        waitFor(() -> !((tortenia.com.GPCamDemo.Bean.DeviceState) get(live, "device")).isConnected());
        click(live, R.id.but_Photo);
        assertEquals(0, files(MyApp.sLocalPhoto));
    }

    /**
     * Reads a private field by reflection, turning a reflection failure into a test failure.
     */
    private static Object get(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void phoneVideoCountsItsTimeBlinksAndIsSavedOnTheSecondTap() throws Exception {
        // pir 0, power 2, card 1.
        connectModel1(0, 2, 1);
        click(live, R.id.but_Video);
        TextView time = live.findViewById(R.id.RecTimeView);
        assertEquals(View.VISIBLE, time.getVisibility());
        // At 500 ms the blink shows the lit background.
        idle(500);
        assertEquals(R.drawable.luxiang_on, background(R.id.but_Video));
        // 500 + 4600 = 5100 ms of recording gives five whole seconds, shown as "00:05".
        idle(4600);
        assertEquals("00:05", time.getText().toString());

        // The second tap stops recording, hides the timer and leaves one .mp4 in the local video
        // folder, inserted as an external video.
        click(live, R.id.but_Video);
        assertEquals(View.INVISIBLE, time.getVisibility());
        File[] videos = new File(MyApp.sLocalVideo).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4") && videos[0].length() > 0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, galleryInserts().get(0).getUri());
    }

    @Test
    public void model1CardPhotoAndVideoGoThroughTheServiceAndFollowTheCardState() throws Exception {
        connectModel1(0, 2, 1);
        // Power 2 from allStates shows dian3, and card 1 enables the card photo and browse
        // buttons.
        assertEquals(R.drawable.dian3, shadowOf(((ImageView) live.findViewById(R.id.power_indicator)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.camera_select, background(R.id.but_Photo_SD));
        assertEquals(R.drawable.file, background(R.id.but_Brow_SD));

        // From here cmd 3 frames are acknowledged by echoing their function and first data byte.
        camera.responder = f -> f[1] == 3 ? frame(3, f[2], f[4]) : null;
        click(live, R.id.but_Photo_SD);
        // A card photo goes out once as cmd 3, function 0x0a with data 1.
        waitFor(() -> camera.count(3, 0x0a) == 1);
        assertTrue(camera.received.stream().anyMatch(f -> Arrays.equals(f, frame(3, 0x0a, 1))));

        click(live, R.id.but_Video_SD);
        // Card recording is followed through the device state; stopping sends cmd 3, function 0x0b
        // with data 0.
        waitFor(() -> ((tortenia.com.GPCamDemo.Bean.DeviceState) get(live, "device")).isSDRecording());
        idle(300);
        assertEquals(R.drawable.luxiang_on, background(R.id.but_Video_SD));
        click(live, R.id.but_Video_SD);
        waitFor(() -> !((tortenia.com.GPCamDemo.Bean.DeviceState) get(live, "device")).isSDRecording());
        assertTrue(camera.received.stream().anyMatch(f -> Arrays.equals(f, frame(3, 0x0b, 0))));

        // Two frames the camera sends unasked; afterwards the card buttons turn off and
        // unclickable and the power indicator shows chongdian1.
        camera.send(frame(3, 9, 0));
        camera.send(frame(3, 2, 0x11));
        waitFor(() -> background(R.id.but_Photo_SD) == R.drawable.camera_off);
        assertFalse(live.findViewById(R.id.but_Photo_SD).isClickable());
        assertEquals(R.drawable.file_off, background(R.id.but_Brow_SD));
        waitFor(() -> shadowOf(((ImageView) live.findViewById(R.id.power_indicator)).getDrawable()).getCreatedFromResId() == R.drawable.chongdian1);
    }

    @Test
    public void leavingWhileTheCardRecordsEndsItsBlink() throws Exception {
        connectModel1(0, 2, 1);
        camera.responder = f -> f[1] == 3 ? frame(3, f[2], f[4]) : null;
        click(live, R.id.but_Video_SD);
        waitFor(() -> ((tortenia.com.GPCamDemo.Bean.DeviceState) get(live, "device")).isSDRecording());
        // Destroying the screen mid-recording must leave no SDRecRunnable pending on RecHandler.
        controller.pause().stop().destroy();
        android.os.Handler blink = (android.os.Handler) field(Rtl_Activity.class, "RecHandler").get(live);
        assertFalse(blink.hasCallbacks(live.SDRecRunnable));
    }

    @Test
    public void model1CameraInPirModeHidesTheCardPhotoAndVideo() throws Exception {
        // pir 1 with power 0; the card photo and video buttons become invisible.
        connectModel1(1, 0, 1);
        waitFor(() -> live.findViewById(R.id.but_Photo_SD).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.but_Video_SD).getVisibility());
    }

    @Test
    public void model2CardPhotoAndVideoGoOntoTheCard() throws Exception {
        connect("192.168.33.5");
        idle(300);
        assertEquals(R.drawable.camera_select, background(R.id.but_Photo_SD));
        File card = new File(app.getFilesDir(), "card");
        // On model 2 a card photo writes one file into card/photo; the card video toggles
        // bSDRecording on the library's device and leaves one file in card/video.
        click(live, R.id.but_Photo_SD);
        assertEquals(1, files(new File(card, "photo").getPath()));
        click(live, R.id.but_Video_SD);
        // 600 ms lets recording start before it is checked.
        idle(600);
        assertTrue(wifination.gp4225_Device.bSDRecording);
        click(live, R.id.but_Video_SD);
        idle(300);
        assertFalse(wifination.gp4225_Device.bSDRecording);
        assertEquals(1, files(new File(card, "video").getPath()));
    }

    @Test
    public void model2WithoutACardGreysTheCardButtons() throws Exception {
        // The wifination.card property points at a folder that is never created, so the card
        // buttons grey out and the card video button is not clickable.
        System.setProperty("wifination.card", new File(app.getFilesDir(), "no-card").getPath());
        connect("192.168.33.5");
        idle(300);
        assertEquals(R.drawable.camera_off, background(R.id.but_Photo_SD));
        assertEquals(R.drawable.file_off, background(R.id.but_Brow_SD));
        assertFalse(live.findViewById(R.id.but_Video_SD).isClickable());
    }

    @Test
    public void aCameraGoneAwayIsDisconnectedAfterTwoReportsAndTheRecordingStops() throws Exception {
        connectModel1(0, 2, 1);
        click(live, R.id.but_Video);
        assertEquals(View.VISIBLE, live.findViewById(R.id.RecTimeView).getVisibility());
        // From now on the link is reported unreachable.
        System.setProperty("wifination.reachable", "false");
        // The camera reports its status every 500 ms, now without the link bit.
        idle(500);
        // One report without the link keeps recording; after the second, at 1000 ms, the phone
        // recording stops and is saved, and photos are refused.
        assertEquals(View.VISIBLE, live.findViewById(R.id.RecTimeView).getVisibility());
        idle(500);
        assertEquals(View.INVISIBLE, live.findViewById(R.id.RecTimeView).getVisibility());
        assertEquals(1, files(MyApp.sLocalVideo));
        click(live, R.id.but_Photo);
        assertEquals(0, files(MyApp.sLocalPhoto));
    }

    @Test
    public void backStopsTheRecordingTheStreamAndUdp() throws Exception {
        connect("192.168.33.5");
        click(live, R.id.but_Video);
        // Back finishes the screen and saves the running recording; after destroy the record time
        // is 0.
        click(live, R.id.but_back);
        assertTrue(live.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, files(MyApp.sLocalVideo));
        assertEquals(0, wifination.naGetRecordTime());
        ImageView picture = live.findViewById(R.id.imageView);
        Object shown = picture.getDrawable();
        idle(500);
        // The same drawable 500 ms later means no more frames are drawn.
        assertTrue(shown == picture.getDrawable());
        // Binding fails while another socket holds loopback port 20001, so this bind succeeding
        // shows the port is free after the screen is destroyed.
        new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 20001)).close();
    }
}
