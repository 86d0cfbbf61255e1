/*
 * Gives a context whose resources resolve in a chosen language, which screens wrap their base
 * context with in attachBaseContext.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

public class MyContextWrapper extends ContextWrapper {

    public MyContextWrapper(Context base) {
        super(base);
    }

    /**
     * A context whose resources are in the given language ("en" or "zh").
     */
    public static MyContextWrapper wrap(Context context, String language) {
        // Copies the current configuration so that only the locale changes.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return new MyContextWrapper(context.createConfigurationContext(config));
    }
}
