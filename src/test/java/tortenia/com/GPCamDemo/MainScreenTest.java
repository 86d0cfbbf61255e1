/*
 * Drives MainActivity through Robolectric, with the phone's Wi-Fi address set per test to decide
 * what Connect, Menu, Help, Privacy and Back do. Each test builds a screen through openMain, then
 * clicks or presses keys and checks the latest toast, the next started activity, view visibility
 * or the static MyApp model and language fields. The subnet picks the camera model: 192.168.32.x
 * gives model 1, 192.168.33.x model 2 and 192.168.25.x model 0, while the other addresses tried
 * here make Connect and Menu ask for the camera Wi-Fi.
 */
package tortenia.com.GPCamDemo;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    /**
     * Builds, creates, starts and resumes the screen, then lets 2100 ms of scheduled main-thread
     * work pass so startup tasks have run before the test acts.
     */
    private MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2100);
        return main;
    }

    @Test
    public void connectAndMenuOffTheCameraSubnetsAskForTheCameraWifi() throws Exception {
        setWifiAddress("192.168.1.20");
        MainActivity main = openMain();
        String askForWifi = main.getString(R.string.Please_concet_the_WIFI);

        // 192.168.1.x is outside every camera subnet, so Connect and Menu both refuse with the
        // same toast; the toast record is reset between them so the second check cannot pass on
        // the first toast.
        click(main, R.id.imgbtn_connect);
        assertEquals(askForWifi, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(main, R.id.imgbtn_menu);
        assertEquals(askForWifi, ShadowToast.getTextOfLatestToast());
        // Neither refused button may start another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void withoutWifiTheAddressIsZerosAndConnectAsksForTheCameraWifi() {
        // No Wi-Fi address is set in this test, so the reported local address is all zeros.
        MainActivity main = openMain();
        assertEquals("0.0.0.0", NetWorkUtils.getLocalIpAddress(app));
        click(main, R.id.imgbtn_connect);
        assertEquals(main.getString(R.string.Please_concet_the_WIFI), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheHelpText() {
        MainActivity main = openMain();
        click(main, R.id.imgbtn_help);
        HelpActivity help = opened(main, HelpActivity.class);
        assertTrue(shows(help, help.getString(R.string.help_text)));
    }

    @Test
    public void privacyButtonAndTheAlertsOkOpenThePrivacyPolicy() {
        MainActivity main = openMain();
        click(main, R.id.imgbtn_pri);
        PrivacyPolicyActivity policy = opened(main, PrivacyPolicyActivity.class);
        assertTrue(shows(policy, policy.getString(R.string.privacy_text)));

        // The alert's OK hides the alert and opens the privacy policy again, which is why
        // PrivacyPolicyActivity is expected a second time.
        click(main, R.id.btn_ok);
        assertEquals(View.GONE, main.findViewById(R.id.AlertView).getVisibility());
        opened(main, PrivacyPolicyActivity.class);
    }

    @Test
    public void subnetPicksTheCameraModel() throws Exception {
        setWifiAddress("192.168.32.7");
        MainActivity main = openMain();
        // On 192.168.32.x, Menu sets model 1 and opens SetUp2Activity.
        click(main, R.id.imgbtn_menu);
        assertEquals(1, MyApp.nModel);
        opened(main, SetUp2Activity.class);

        setWifiAddress("192.168.33.7");
        main = openMain();
        // On 192.168.33.x the menu is hidden and Connect sets model 2; Rtl_Activity is only
        // checked after 100 ms more.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgbtn_menu).getVisibility());
        click(main, R.id.imgbtn_connect);
        assertEquals(2, MyApp.nModel);
        idle(100);
        opened(main, Rtl_Activity.class);

        setWifiAddress("192.168.25.7");
        main = openMain();
        // 192.168.25.x shows the menu again and gives model 0.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgbtn_menu).getVisibility());
        assertEquals(0, MyApp.nModel);
    }

    @Test
    public void oneBackShowsTheExitHintAndASecondSoonAfterExits() {
        MainActivity main = openMain();
        // The first Back only shows the exit hint and leaves the screen open.
        pressBack(main);
        assertEquals("Press the exit procedure again", ShadowToast.getTextOfLatestToast());
        assertEquals(false, main.isFinishing());

        // System.exit must not end the test JVM, so a security manager turns the exit into an
        // ExitCalled carrying the status; the empty checkPermission allows every other check,
        // including putting the old manager back.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            pressBack(main);
            fail("did not exit");
        } catch (ExitCalled exit) {
            assertEquals(0, exit.status);
        } finally {
            // Restored in finally so later tests do not run under the exit trap, whether or not
            // the exit happened.
            System.setSecurityManager(system);
        }
    }

    /**
     * A complete key press needs both the down and the up event.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * A SecurityException subtype, so checkExit may throw it and it travels out of System.exit and
     * the key dispatch to the test's catch.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    @Test
    public void chineseLanguageShowsTheChineseStrings() {
        // MyApp.nLanguage is static, so it is set before each openMain; ending on 0 leaves English
        // for the tests that follow.
        MyApp.nLanguage = 1;
        MainActivity main = openMain();
        assertEquals("连接", ((Button) main.findViewById(R.id.imgbtn_connect)).getText().toString());
        MyApp.nLanguage = 0;
        main = openMain();
        assertEquals("Connect", ((Button) main.findViewById(R.id.imgbtn_connect)).getText().toString());
    }
}
