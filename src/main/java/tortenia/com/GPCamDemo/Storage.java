/*
 * Converts dp sizes to screen pixels.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;

public class Storage {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dip2px(Context context, double dp) {
        // 3 dp at density 1.5: 4.5 + 0.5 truncates to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }
}
