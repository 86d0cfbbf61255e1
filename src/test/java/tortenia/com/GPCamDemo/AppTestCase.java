package tortenia.com.GPCamDemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.joyhonest.wifination.wifination;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import tortenia.com.GPCamLib.CamWrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts from a fresh camera, empty event bus and default app
 * state, as a newly started app would, since Robolectric keeps static fields between tests.
 * Pictures are real: graphics run natively.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {

    static {
        // The host's part for bindService: bind the app's real services.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    protected Context app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((List<?>) field(EventBus.class, "subscribers").get(EventBus.getDefault())).clear();
        field(CamWrapper.class, "instance").set(null, null);
        field(JH_Activity.class, "m_xmlGategory").set(null, null);
        field(JH_Activity.class, "toast").set(null, null);
        field(JH_Activity.class, "oldMsg").set(null, null);
        field(MainActivity.class, "m_connectGPWifiDeviceThread").set(null, null);
        field(SetUpActivity.class, "m_xmlGategory").set(null, null);
        MyApp.nModel = 0;
        MyApp.nLanguage = 0;
        MyApp.bStart = false;
        MyApp.sLocalPhoto = MyApp.sLocalVideo = MyApp.sSDPath = null;
        wifination.nMenuLanguage = 0;
        System.clearProperty("wifination.card");
        System.clearProperty("wifination.reachable");
    }

    @After
    public void stopDevices() throws Exception {
        field(JH_Activity.class, "_bRunVLC").set(null, false);
        wifination.naStopRecord_All();
        wifination.naStop();
        wifination.naStopReadUdp();
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The event bus still delivers to this object. */
    protected static boolean subscribed(Object subscriber) throws Exception {
        return ((java.util.List<?>) field(org.simple.eventbus.EventBus.class, "subscribers").get(org.simple.eventbus.EventBus.getDefault())).contains(subscriber);
    }

    /** Puts the phone on Wi-Fi with this address. */
    protected void setWifiAddress(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Connect on the main screen, with the phone on the GeneralPlus camera's Wi-Fi, and the live
     * screen it opens once its controls are up.
     */
    protected static JH_Activity openLiveScreen(MainActivity main) {
        idle(2100);
        click(main, R.id.imgbtn_connect);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        JH_Activity live = opened(main, JH_Activity.class);
        idle(3500);
        return live;
    }

    /** Lets the app's clock run on by ms, running what falls due. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main thread until the condition holds, for things that come from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Lets the app's clock run in steps until the condition holds. */
    protected static void runUntil(BooleanSupplier condition) {
        waitFor(() -> {
            idle(50);
            return condition.getAsBoolean();
        });
    }

    /** Opens the activity that `from` started last, as the system would. */
    protected static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity shows a view with exactly this text. */
    protected static boolean shows(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        for (android.view.View view : found) {
            if (view.isShown() && ((android.widget.TextView) view).getText().toString().equals(text))
                return true;
        }
        return false;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
