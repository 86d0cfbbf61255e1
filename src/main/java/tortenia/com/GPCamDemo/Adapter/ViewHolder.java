/*
 * Holds a row's image view so it can be stored as a view tag.
 */
package tortenia.com.GPCamDemo.Adapter;

import android.widget.ImageView;

class ViewHolder {
    public ImageView image;
}
