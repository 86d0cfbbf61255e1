/*
 * Drives the app from its launcher intent under Robolectric. The intro screen must hand over to
 * boot_Activity and then to MainActivity, and the first start must choose and store a language
 * index from the default locale. Tests change the JVM default locale, so the value captured when
 * the test object is built is put back after every test.
 */
package tortenia.com.GPCamDemo;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import tortenia.com.GPCamDemo.Util.SharedPreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    private final Locale systemLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(systemLocale);
    }

    /**
     * Fails unless the manifest's launcher entry is SplashActivity, then creates, starts and
     * resumes that activity with the same intent.
     */
    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherPlaysTheIntroThenOpensTheMainScreenThroughBoot() {
        SplashActivity splash = launch();
        idle(100);
        // At idle(100) the splash must not have started anything yet. After the further idle(4500)
        // it has finished and opened boot_Activity, which finishes once it has opened
        // MainActivity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        idle(4500);
        assertTrue(splash.isFinishing());
        boot_Activity boot = opened(splash, boot_Activity.class);
        assertTrue(boot.isFinishing());
        MainActivity main = opened(boot, MainActivity.class);
        assertTrue(!main.isFinishing());
    }

    @Test
    public void firstRunStoresTheSystemLanguage() {
        Locale.setDefault(Locale.CHINA);
        launch();
        assertEquals(1, MyApp.nLanguage);
        assertEquals(1, SharedPreferencesUtils.get(app, "nLanguage", -1));
    }

    @Test
    public void firstRunOutsideChineseStoresEnglish() {
        Locale.setDefault(Locale.GERMANY);
        launch();
        assertEquals(0, SharedPreferencesUtils.get(app, "nLanguage", -1));
    }

    @Test
    public void storedLanguageIsKeptAndOneAboveChineseIsClampedBack() {
        // Under a Chinese locale a stored 0 wins over the locale. A stored 5 lies outside 0..1 and
        // comes back as 1, both in MyApp.nLanguage and in the preferences.
        Locale.setDefault(Locale.CHINA);
        SharedPreferencesUtils.put(app, "nLanguage", 0);
        launch();
        assertEquals(0, MyApp.nLanguage);

        SharedPreferencesUtils.put(app, "nLanguage", 5);
        launch();
        assertEquals(1, MyApp.nLanguage);
        assertEquals(1, SharedPreferencesUtils.get(app, "nLanguage", -1));
    }
}
