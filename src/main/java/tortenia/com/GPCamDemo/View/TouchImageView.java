package tortenia.com.GPCamDemo.View;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image of a photo viewer.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }
}
