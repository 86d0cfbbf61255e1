/*
 * Drives SetUp2Activity against a LoopbackCamera. The camera records every frame the screen sends
 * and answers through a replaceable responder function, or pushes frames of its own with send.
 * Each test opens the screen and waits for the states query. The responder or a direct send then
 * decides what the screen sees, and the assertions read row views, toasts and the frames received.
 * Responders tell frames apart by their second and third bytes.
 */
package tortenia.com.GPCamDemo;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortenia.com.GPCamDemo.LoopbackCamera.frame;

/**
 * The model-1 settings screen against a camera played on loopback.
 */
public class SetUp2Test extends AppTestCase {

    /** All states: PIR 0, power 2, rotate 1, motion 0, loop delete 1, OSD 0, IR unsupported, 1024 MB, card in. */
    private static final byte[] ALL_STATES = frame(1, 0x88, 0, 2, 1, 0, 1, 0, 0xFF, 0, 4, 0, 1, 0, 0);

    /**
     * Made in openCamera and closed in closeCamera, so each test works with its own camera.
     */
    private LoopbackCamera camera;
    private ActivityController<SetUp2Activity> controller;
    private SetUp2Activity screen;

    @Before
    public void openCamera() throws Exception {
        camera = new LoopbackCamera();
    }

    @After
    public void closeCamera() {
        camera.close();
    }

    private void open() {
        controller = Robolectric.buildActivity(SetUp2Activity.class).setup();
        screen = controller.get();
    }

    private void openAnswered() {
        // Only the states query (second byte 1, third 0x88) gets ALL_STATES as its answer; any
        // other frame gets null and so goes unanswered.
        camera.responder = f -> f[1] == 1 && f[2] == (byte) 0x88 ? ALL_STATES : null;
        open();
        // Waiting for the main layout means the states have been applied before the caller reads
        // any row.
        waitFor(() -> screen.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);
    }

    /** The setting answer the service still waits for, null once the answer has been taken. */
    private Object confirmListener() {
        // Reaches the pending setting answer through binder, service and msgHandler by reflection.
        // Any reflective failure becomes an AssertionError, so the test fails at once.
        try {
            Object binder = field(SetUp2Activity.class, "mDeviceCommunicateBinder").get(screen);
            Object service = binder.getClass().getMethod("getDeviceStateService").invoke(binder);
            Object handler = field(service.getClass(), "msgHandler").get(service);
            return field(handler.getClass(), "confirmListener").get(handler);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private boolean selected(int id) {
        return screen.findViewById(id).isSelected();
    }

    @Test
    public void theRowsTheCameraSupportsReplaceTheSpinner() {
        open();
        // Waiting for exactly one states query puts the spinner check in the time while the answer
        // is still outstanding.
        waitFor(() -> camera.count(1, 0x88) == 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.load_state_progress).getVisibility());
        camera.send(ALL_STATES);
        waitFor(() -> screen.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, screen.findViewById(R.id.load_state_progress).getVisibility());
        // With ALL_STATES, rotate 1 reads Mirror, motion 0 leaves iv_md off and loop delete 1
        // turns iv_dc on. The unsupported IR value hides that row entirely.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_rotate).getVisibility());
        assertEquals("Mirror", ((TextView) screen.findViewById(R.id.tv_rotate)).getText().toString());
        assertFalse(selected(R.id.iv_md));
        assertTrue(selected(R.id.iv_dc));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_osd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_ir).getVisibility());
        assertEquals("1024M", ((TextView) screen.findViewById(R.id.tv_sd)).getText().toString());
        // The unanswered test sees its failure toast within 2000 ms, so idling 2500 ms here shows
        // that the answer stopped that failure.
        idle(2500);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAnswerTheSpinnerGoesAndTheFailureShows() {
        open();
        waitFor(() -> camera.count(1, 0x88) == 1);
        idle(2000);
        // The spinner ends INVISIBLE, not GONE, while the main layout stays GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.load_state_progress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.main_layout).getVisibility());
        assertEquals("获取可配置项失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdRowShowsNoCardOrTheCapacityAndATapQueriesStateThenCapacity() {
        openAnswered();
        // Only the state is answered: an answer to a query that is no longer awaited would reach
        // the next one, as replies are not matched to requests.
        camera.responder = f -> f[2] == 9 ? frame(1, 9, 0) : null;
        // A tap sends the card-state query (third byte 9) and then the capacity query (third byte
        // 8), which is left unanswered.
        click(screen, R.id.ll_sd);
        waitFor(() -> camera.count(1, 8) == 1);
        // A state answer ending in 0 gives the no-card text.
        assertEquals(screen.getString(R.string.no_sd), ((TextView) screen.findViewById(R.id.tv_sd)).getText().toString());
        assertEquals(1, camera.count(1, 9));

        // A state answer ending in 1 brings back the 1024M that ALL_STATES reported, since the
        // capacity query still gets no answer.
        camera.responder = f -> f[2] == 9 ? frame(1, 9, 1) : null;
        click(screen, R.id.ll_sd);
        waitFor(() -> camera.count(1, 8) == 2);
        assertEquals("1024M", ((TextView) screen.findViewById(R.id.tv_sd)).getText().toString());
    }

    @Test
    public void rotateSendsTheChoiceAndShowsWhatTheCameraThenReports() {
        openAnswered();
        // Every setting frame is acknowledged, and the rotate state query (third byte 3) reports
        // 2. Dialog item 2 must therefore both be sent as frame(2, 3, 2) and come back as Flip.
        camera.responder = f -> f[1] == 2 ? frame(2, 3, 1) : f[1] == 1 && f[2] == 3 ? frame(1, 3, 2) : null;
        click(screen, R.id.ll_rotate);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(2);
        waitFor(() -> "Flip".equals(((TextView) screen.findViewById(R.id.tv_rotate)).getText().toString()));
        assertTrue(camera.received.stream().anyMatch(f -> java.util.Arrays.equals(f, frame(2, 3, 2))));
    }

    @Test
    public void aSwitchFlipsOnlyWhenTheCameraConfirms() {
        openAnswered();
        camera.responder = f -> f[1] == 2 ? frame(2, 4, 1) : null;
        click(screen, R.id.ll_motion_detection);
        waitFor(() -> selected(R.id.iv_md));
        assertEquals(1, camera.received.stream().filter(f -> java.util.Arrays.equals(f, frame(2, 4, 1))).count());

        // This reply ends in 0, where the motion reply ended in 1. Waiting for confirmListener to
        // clear proves the reply was consumed, and iv_dc stays selected.
        camera.responder = f -> f[1] == 2 ? frame(2, 5, 0) : null;
        click(screen, R.id.ll_circular_delete);
        waitFor(() -> camera.count(2, 5) == 1 && confirmListener() == null);
        assertTrue(selected(R.id.iv_dc));
        assertTrue(camera.received.stream().anyMatch(f -> java.util.Arrays.equals(f, frame(2, 5, 0))));

        camera.responder = f -> f[1] == 2 ? frame(2, 6, 1) : null;
        click(screen, R.id.ll_osd);
        waitFor(() -> selected(R.id.iv_osd));
    }

    @Test
    public void cameraUpdatesChangeTheRowsAndBackEndsUdp() throws Exception {
        openAnswered();
        // Frames made with a first value of 3 come unasked from the camera. Here 3, 7, 1 both
        // reveals the IR row that ALL_STATES hid and selects it.
        camera.send(frame(3, 7, 1));
        waitFor(() -> screen.findViewById(R.id.ll_ir).getVisibility() == View.VISIBLE && selected(R.id.iv_ir));
        camera.send(frame(3, 6, 1));
        waitFor(() -> selected(R.id.iv_osd));

        // Back finishes the screen, and running the lifecycle to destroy lets it release its
        // sockets.
        click(screen, R.id.back);
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        // Both ports are free again once reading has stopped.
        for (int port : new int[]{20001, 20002})
            new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)).close();
    }
}
