/*
 * Binds DeviceStateService under Robolectric and drives its binder against a LoopbackCamera, whose
 * responder builds the reply to each frame it receives. The results of each call and the
 * unsolicited updates are kept as function=value strings in separate lists. Replies travel over
 * the loopback link, so each test waits for the expected count before checking.
 */
package tortenia.com.GPCamDemo.service;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import tortenia.com.GPCamDemo.AppTestCase;
import tortenia.com.GPCamDemo.LoopbackCamera;

import static org.junit.Assert.assertEquals;
import static tortenia.com.GPCamDemo.LoopbackCamera.frame;

/**
 * The service's calls as Rtl_Activity makes them for model 1, against a camera on loopback.
 */
public class DeviceStateServiceTest extends AppTestCase {

    private LoopbackCamera camera;
    private DeviceStateService.DeviceCommunicateBinder binder;
    private final List<String> results = new ArrayList<>();
    private final List<String> updates = new ArrayList<>();

    @Before
    public void bind() throws Exception {
        camera = new LoopbackCamera();
        DeviceStateService service = Robolectric.setupService(DeviceStateService.class);
        binder = (DeviceStateService.DeviceCommunicateBinder) service.onBind(new Intent(app, DeviceStateService.class));
        binder.setUpdateListener((function, value) -> updates.add(function + "=" + value));
    }

    @After
    public void closeCamera() {
        camera.close();
    }

    @Test
    public void queryStateGetsEveryStateOfTheAllStateAnswer() {
        // The 14 data bytes split into 11 states. States 1 to 7 and 9 to 11 take one byte each,
        // and state 8 takes the three bytes 1,2,3, read as 0x010203 = 66051.
        camera.responder = f -> frame(1, 0x88, 1, 0x11, 0, 1, 0, 1, 2, 1, 2, 3, 1, 0, 1);
        binder.queryState((byte) 0x88, (function, value) -> results.add(function + "=" + value));
        waitFor(() -> results.size() == 11);
        assertEquals("[1=1, 2=17, 3=0, 4=1, 5=0, 6=1, 7=2, 8=66051, 9=1, 10=0, 11=1]", results.toString());
    }

    @Test
    public void settingStateGetsTheCameraConfirmation() {
        // The responder echoes the request's function byte (index 2) with data 1. The camera must
        // have received exactly one frame(2, 7, 2), the setting of function 7 to value 2.
        camera.responder = f -> frame(2, f[2], 1);
        binder.settingState((byte) 7, (byte) 2, (function, value) -> results.add(function + "=" + value));
        waitFor(() -> results.size() == 1);
        assertEquals("[7=1]", results.toString());
        assertEquals(1, camera.received.stream().filter(f -> java.util.Arrays.equals(f, frame(2, 7, 2))).count());
    }

    @Test
    public void sdControlTakesTheNextUpdateAheadOfTheUpdateListener() {
        // The echo of function 0x0b with the request's first data byte (index 4) goes only to the
        // control call's listener. A later unsolicited frame for 0x0a goes only to the update
        // listener.
        camera.responder = f -> frame(3, f[2], f[4]);
        binder.sdCameraControl((byte) 0x0b, (byte) 1, (function, value) -> results.add(function + "=" + value));
        waitFor(() -> results.size() == 1);
        assertEquals("[11=1]", results.toString());
        assertEquals("[]", updates.toString());

        camera.send(frame(3, 0x0a, 1));
        waitFor(() -> updates.size() == 1);
        assertEquals("[10=1]", updates.toString());
        assertEquals(1, results.size());
    }
}
