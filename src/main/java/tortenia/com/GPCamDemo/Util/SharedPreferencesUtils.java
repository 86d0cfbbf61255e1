package tortenia.com.GPCamDemo.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings. An Integer is kept as an int, any other value as its text, and a read
 * takes the type of its default.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else
            editor.putString(key, String.valueOf(value));
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer)
            return preferences.getInt(key, (Integer) defaultValue);
        return preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
