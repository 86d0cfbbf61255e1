/*
 * Feeds a list view with one image per path string. The constructor wraps each string in a
 * PictureVideo, and getView decodes that item's bitmap through FileUtil each time a row is bound.
 * Recycled rows are reused through a holder kept in the view's tag.
 */
package tortenia.com.GPCamDemo.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import tortenia.com.GPCamDemo.Bean.PictureVideo;
import tortenia.com.GPCamDemo.R;
import tortenia.com.GPCamDemo.Util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PictureVideo> pictureVideos = new ArrayList<PictureVideo>();

    public LocalVideoAdapter(String[] imageIds, Context context) {
        inflater = LayoutInflater.from(context);
        for (int i = 0; i < imageIds.length; i++) {
            pictureVideos.add(new PictureVideo(imageIds[i]));
        }
    }

    public int getCount() {
        if (pictureVideos != null) {
            return pictureVideos.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return pictureVideos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled convertView already carries its holder as its tag, so only new rows are inflated
     * and searched; the bitmap is still loaded again on every call, recycled rows included.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.video_iv_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bitmap video = FileUtil.getBitmapFormUrl(pictureVideos.get(position)
                .getImageId());
        holder.image.setImageBitmap(video);
        return convertView;
    }
    /**
     * Inside this adapter, this nested class, not the package-level ViewHolder, is the one the
     * casts refer to.
     */
    class ViewHolder {

        ImageView image;
    }

}
