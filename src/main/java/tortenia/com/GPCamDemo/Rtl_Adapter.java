/*
 * Shows a list of Rtl_node entries in an adapter view, one row per node, with the node's thumbnail
 * or a placeholder icon, its name and its size. Rows are recycled: a holder with the three child
 * views is stored as each row's tag and reused when Android passes back a convert view. The
 * placeholder icon depends on the global MyApp.nBrowType, so a video browse shows the video
 * placeholder.
 */
package tortenia.com.GPCamDemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Rtl_Adapter extends BaseAdapter {

    private int viewResourceId;
    private LayoutInflater mInflater;
    private List<Rtl_node> mfilelist;
    private Context context;
    /**
     * Keeps the caller's list itself rather than a copy, so getCount and getView read whatever
     * that list holds when the view is next refreshed.
     */
    public Rtl_Adapter(Context context, int textViewResourceId, List<Rtl_node> objects) {

        this.context = context;
        viewResourceId = textViewResourceId;
        mfilelist = objects;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mfilelist.size();
    }

    //获取项ID
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int _Index) {
        // Returns the boxed position, not the node; code that needs the node must index the list
        // itself.
        return _Index;
    }

    /**
     * Caches the row's child views so a recycled row needs no findViewById lookups.
     */
    class MyViewHolder {
        ImageView icon;
        TextView  Name_View;
        TextView  Size_View;
    }


    @Override
    public View getView(int _Index, View _ConvertView, ViewGroup _Parent) {
        int nIcon = R.drawable.image_default;
        if (MyApp.nBrowType == MyApp.Brow_Video) {
            nIcon = R.drawable.video_default;
        }
        Rtl_node node = mfilelist.get(_Index);
        MyViewHolder mHolder=null;
        // A null convert view means a fresh row: inflate it without a parent, look up the children
        // once and attach the holder as its tag.
        if (_ConvertView == null) {
            //建立视图变量，并载入视图资源
            _ConvertView = mInflater.inflate(viewResourceId, null);
            mHolder = new MyViewHolder();
            //获取组件对象
            mHolder.icon = (ImageView)  _ConvertView.findViewById(R.id.imageView);
            mHolder.Name_View = (TextView) _ConvertView.findViewById(R.id.text_Name);
            mHolder.Size_View = (TextView) _ConvertView.findViewById(R.id.text_Size);
            //保存视图
            _ConvertView.setTag(mHolder);
        }
        else {
            //取出保存的视图再重新赋值
            mHolder = (MyViewHolder) _ConvertView.getTag();
        }
        if(node != null && mHolder != null) {
            // The placeholder is set explicitly because a recycled row may still show the bitmap
            // of the node it held before.
            if (node.mBmp != null) {
                mHolder.icon.setImageBitmap(node.mBmp);
            }
            else {
                mHolder.icon.setImageResource(nIcon);
            }
            mHolder.Name_View.setText(node.sFileName);
            mHolder.Size_View.setText(node.sSize);

        }
        return _ConvertView;
    }
}
