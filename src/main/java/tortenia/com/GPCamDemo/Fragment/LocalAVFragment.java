/*
 * Lists the files of the local video folder (or the photo folder, depending on MyApp.nBrowType) as
 * a grid of thumbnails. Tapping a cell plays its file in an embedded VideoView, and a long press
 * deletes the file after a confirmation dialog. onCreateView wires the views and then starts
 * _Init_Theard. That thread fills mList from the folder, loads or creates cached PNG thumbnails,
 * and sends the finished MyNode list to Ui_Update, which wraps it in a MyAdapter. nodes and mList
 * stay in the same order, so one grid position indexes both. bExit, set in onDestroyView, stops
 * the scan early.
 */
package tortenia.com.GPCamDemo.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import tortenia.com.GPCamDemo.Bean.MyNode;
import tortenia.com.GPCamDemo.JH_Activity;
import tortenia.com.GPCamDemo.LocalFileActivity;
import tortenia.com.GPCamDemo.MyApp;
import tortenia.com.GPCamDemo.R;
import tortenia.com.GPCamDemo.Storage;
import tortenia.com.GPCamDemo.View.TouchImageView;
import tortenia.com.GPCamDemo.WaitView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simple.eventbus.EventBus;

public class LocalAVFragment extends Fragment {


    /**
     * Message codes for Ui_Update; F_Init only ever sends OP_Hide_Info_Dialog.
     */
    private static final int Status_Start = 1;
    private static final int Status_Success = 2;
    private static final int Status_Fail = 3;
    private static final int Status_Progress = 4;
    private static final int OP_Update_Grid = 8;
    private static final int OP_Hide_Info_Dialog = 85;

    /**
     * Set false just before each scan starts and true in onDestroyView; F_Init checks it once per
     * file and again before sending its result.
     */
    private boolean bExit;

    private View view;
    private TextView TitleText_View;
    /**
     * After a scan this is the same list object as local_PhotolistFiles or local_VideolistFiles,
     * sorted; deleting from mList also deletes from that field.
     */
    private List<String> mList;
    private GridView gv;

    private LinearLayout Layout_video;
    private LinearLayout AVnull;
    private MyApp app;
    private RelativeLayout Brow_imageView;
    private VideoView Brow_videoView;

    private TouchImageView imageView;

    private List<String> local_PhotolistFiles;

    private List<String> local_VideolistFiles;

    /**
     * This is the very list MyAdapter shows, so removing an entry and calling notifyDataSetChanged
     * updates the grid with no new adapter.
     */
    private List<MyNode> nodes;
    private WaitView WaitView;

    public LocalFileActivity mActivity;

    /**
     * Grid position of the last long-pressed cell; both delete dialogs read it when their confirm
     * button is pressed.
     */
    private int index;

    public Button but_exit;

    private MyAdapter myAdapter;

    /**
     * Given to each new LocalFileActivity through setHandler; any message at all sets MyApp.itmen
     * to true, whatever it carries.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyApp.itmen = true;
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so posts
     * from _Init_Theard run there.
     */
    Handler Ui_Update = new Handler() {
        int state = Status_Start;

        @Override
        public void handleMessage(Message msg) {
            MyNode node;
            switch (msg.what) {
                case Status_Start:
                    node = (MyNode) msg.obj;
                    break;
                case Status_Success:
                    node = (MyNode) msg.obj;
                    break;
                case Status_Fail:
                    state = Status_Success;
                    break;
                case Status_Progress:
                    node = (MyNode) msg.obj;
                    break;
                // Redraws the grid after node fields change in place, without swapping in a new
                // list.
                case OP_Update_Grid:
                    myAdapter.notifyDataSetChanged();
                    break;

                // Takes F_Init's finished list as the new nodes and builds a fresh adapter over
                // it. The adapter constructor also forces landscape. The wait spinner, shown when
                // the scan began, is hidden here.
                case OP_Hide_Info_Dialog:
                    nodes = (List<MyNode>) msg.obj;
                    myAdapter = new MyAdapter(getActivity(), R.layout.my_grid_node, nodes);
                    gv.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                    WaitView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;

            }
        }

    };
    MediaController mc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before _Init_Theard starts, because F_Init reads the browse type to pick the video
        // or photo branch.
        MyApp.nBrowType = MyApp.Brow_Video;
        // The inflated view is kept in a field and reused if onCreateView runs again on the same
        // instance.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_grid_view, null);

        MyApp.checkDeviceHasNavigationBar(getActivity());
        app = MyApp.getInstance();

        WaitView = (WaitView) view.findViewById(R.id.WaitView);
        WaitView.setVisibility(View.INVISIBLE);

        TitleText_View = (TextView) view.findViewById(R.id.Title_textView);
        gv = (GridView) view.findViewById(R.id.gridView1);
        Layout_video = (LinearLayout) view.findViewById(R.id.Layout_video);
        Brow_imageView = (RelativeLayout) view.findViewById(R.id.Brow_imageView1);
        Brow_imageView.setVisibility(View.INVISIBLE);
        Brow_videoView = (VideoView) view.findViewById(R.id.Brow_videoView2);
        Brow_videoView.setVisibility(View.VISIBLE);


        Layout_video.setVisibility(View.INVISIBLE);
        gv.setVisibility(View.VISIBLE);
        mc = new MediaController(getActivity());
        Brow_videoView.setMediaController(mc);


        local_PhotolistFiles = new ArrayList<String>();
        local_VideolistFiles = new ArrayList<String>();
        AVnull = view.findViewById(R.id.AVnull);
        @SuppressWarnings("deprecation")
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Column count is the screen width divided by the pixel size dip2px returns for 100, minus
        // one. For example, a width of 1920 with 300 returned gives 1920/300 = 6, then 5 columns.
        gv.setNumColumns(width / Storage.dip2px(getActivity(), 100) - 1);
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered for the delete dialog, which opens without the position as an
                // argument.
                index = position;
                Alert_dialogs();
                return true;
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Shows the exit button and hands mHandler to a new LocalFileActivity. Playback
                // mode is marked only by the grid being INVISIBLE, which Exit tests.
                but_exit.setVisibility(View.VISIBLE);
                MyApp.itmen = true;
                mActivity = new LocalFileActivity();
                mActivity.setHandler(mHandler);

                MyNode node = nodes.get(position);
                {
                    TitleText_View.setVisibility(View.INVISIBLE);
                    Brow_imageView.setVisibility(View.INVISIBLE);
                    Layout_video.setVisibility(View.VISIBLE);
                    gv.setVisibility(View.INVISIBLE);
                    // The node's file path goes straight to the VideoView, whatever type the node
                    // has.
                    Brow_videoView.setVideoPath(node.sPath);
                    Brow_videoView.start();
                    Brow_videoView.requestFocus();

                }

            }
        });


        but_exit = (Button) view.findViewById(R.id.but_exit);
        but_exit.setVisibility(View.GONE);
        // Exit either leaves playback or leaves the screen; itmen is cleared in both cases.
        view.findViewById(R.id.but_exit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                but_exit.setVisibility(View.GONE);
                Exit();
                MyApp.itmen = false;
                mActivity = new LocalFileActivity();
                mActivity.setHandler(mHandler);
            }
        });

        bExit = false;
        // The spinner stays up until the OP_Hide_Info_Dialog message hides it.
        WaitView.setVisibility(View.VISIBLE);
        new _Init_Theard().start();

        // Paired with the unregister in onDestroyView, so each onCreateView call must be matched
        // by one onDestroyView.
        EventBus.getDefault().register(this);
        MyApp.F_SetOrg(getActivity());
        MyApp.nBrowType = MyApp.Brow_Video;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the scan loop and keeps F_Init from sending its list to a destroyed view.
        bExit = true;
        EventBus.getDefault().unregister(this);
    }


    /**
     * Decodes in two passes. The first reads only the bounds, and the second sets inSampleSize to
     * outHeight/640, truncated and at least 1. A 3000-pixel-high image gives 4; a 480-high image
     * gives 0, raised to 1 (full size).
     */
    private Bitmap LoadBitmap(String sPath) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(sPath, opts);

        opts.inJustDecodeBounds = false;
        float height = 640;
        int nSclse = (int) (opts.outHeight / height);

        if (nSclse <= 0)
            nSclse = 1;
        opts.inSampleSize = nSclse;

        bitmap = BitmapFactory.decodeFile(sPath, opts);


        return bitmap;
    }


    /**
     * Uses the grid's visibility as the mode flag. INVISIBLE means a video is showing, so playback
     * stops and the grid and title come back. Otherwise it opens JH_Activity and finishes the host
     * with no transition animation.
     */
    private void Exit() {
        if (gv.getVisibility() == View.INVISIBLE) {
            Brow_videoView.stopPlayback();
            Brow_imageView.setVisibility(View.INVISIBLE);
            Layout_video.setVisibility(View.INVISIBLE);
            gv.setVisibility(View.VISIBLE);
            TitleText_View.setVisibility(View.VISIBLE);
            MyApp.checkDeviceHasNavigationBar(getActivity());
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), JH_Activity.class);
            startActivity(intent);

            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
        }
    }


    private class _Init_Theard extends Thread {
        @Override
        public void run() {
            F_Init();
        }
    }

    /**
     * Runs on _Init_Theard. Builds a new node list from the current folder listing, one node per
     * path and in the same order as mList, then hands it to the UI thread, where it becomes nodes.
     * The scan touches no activity, which is gone once the screen is left.
     */
    private void F_Init() {
        final List<MyNode> list;
        // Read once, so the folder list, the thumbnail kind and the node type all follow one
        // branch even if MyApp.nBrowType changes mid-scan.
        int nType = MyApp.nBrowType;

        if (nType == MyApp.Brow_Photo) {
            F_GetAllPhotoLocal();

            list = new ArrayList<MyNode>();

            if (mList != null) {
                for (String sPath : mList) {
                    // bExit is checked per file so a long thumbnail run can stop early; the list
                    // then holds only the files handled so far.
                    if (bExit)
                        break;
                    Bitmap bitmap = GetSuonuitu(sPath);
                    MyNode node = new MyNode(nType);
                    node.bitmap = bitmap;
                    node.sPath = sPath;

                    list.add(node);
                }
            }
        } else {
            F_GetAllVideoLocal();

            list = new ArrayList<MyNode>();

            if (mList != null) {
                for (String sPath : mList) {
                    if (bExit)
                        break;
                    Bitmap bitmap = getVideoThumbnail(sPath);
                    // Video nodes get type 0, while photo nodes take nType. The adapter shows the
                    // progress bar only when nType equals MyNode.TYPE_Remote.
                    MyNode node = new MyNode(0);
                    node.bitmap = bitmap;
                    node.sPath = sPath;

                    list.add(node);
                }
            }
        }
        // Posted whether or not bExit is set. The runnable reads the final list, which is complete
        // when it is posted.
        Ui_Update.post(new Runnable() {

            @Override
            public void run() {
                if (list.size() == 0) {
                    TitleText_View.setText(R.string.NoFile1);
                    AVnull.setVisibility(View.VISIBLE);
                } else {
                    String sInfo = String.format(TitleText_View.getContext().getString(R.string.Total_files), list.size());
                    TitleText_View.setText(sInfo);
                    AVnull.setVisibility(View.GONE);
                }
            }
        });


        // The list becomes nodes only through this message, so a scan stopped by bExit leaves the
        // old grid in place.
        if (!bExit) {
            Message msg = new Message();
            msg.what = OP_Hide_Info_Dialog;
            msg.obj = list;
            Ui_Update.sendMessage(msg);
        }
    }


    /**
     * Checks the cache file first, named from the full file name. For example, /x/clip.mp4 maps to
     * clip.mp4.v_thb.png in the app cache directory. On a miss it grabs a frame and writes it to
     * the cache.
     */
    private Bitmap getVideoThumbnail(String sPath) {
        Bitmap bitmap = null;

        String sName = getFileName(sPath);
        String sSub = app.getCacheDir() + "/" + sName + ".v_thb.png";
        bitmap = BitmapFactory.decodeFile(sSub);

        if (bitmap != null)
            return bitmap;


        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sPath);
            // 获取视频的一帧图像的bitme对象
            bitmap = retriever.getFrameAtTime(1);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException should_not_happen) {
            should_not_happen.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();

            }

        }
        // F_SaveBitmap ignores a null bitmap, so a failed frame grab is not cached and the next
        // scan tries again.
        F_SaveBitmap(bitmap, sSub);
        return bitmap;

    }

    /**
     * Photo version of getVideoThumbnail. It uses the .thb.png cache suffix and a target height of
     * 100. A 3000-high image gives 30, which the decoder rounds down to 16, about 187 pixels high.
     */
    private Bitmap GetSuonuitu(String sPath) {

        Bitmap bitmap = null;

        String sName = getFileName(sPath);
        String sSub = app.getCacheDir() + "/" + sName + ".thb.png";
        bitmap = BitmapFactory.decodeFile(sSub);

        if (bitmap != null)
            return bitmap;

        BitmapFactory.Options opts = new BitmapFactory.Options();

        opts.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(sPath, opts);

        opts.inJustDecodeBounds = false;
        float height = 100;
        int nSclse = (int) (opts.outHeight / height);

        if (nSclse <= 0)
            nSclse = 1;
        opts.inSampleSize = nSclse;

        bitmap = BitmapFactory.decodeFile(sPath, opts);
        F_SaveBitmap(bitmap, sSub);
        return bitmap;

    }

    /**
     * Returns everything after the last slash, extension included, but only when the path has both
     * a slash and a dot somewhere. "/sd/Video/clip.mp4" gives "clip.mp4"; a path with no slash
     * gives null.
     */
    private String getFileName(String pathandname) {


        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");
        if (start != -1 && end != -1) {

            return pathandname.substring(start + 1);
        } else {
            return null;
        }

    }

    /**
     * Deletes any old file, opens a new stream and writes a PNG; PNG is lossless, so the quality
     * value 90 is ignored. If the file cannot be opened, it returns without writing.
     */
    private void F_SaveBitmap(Bitmap bitmap, String filePath) {
        Log.e("WIFI", "保存图片");
        if (bitmap == null)
            return;

        File f = new File(filePath);
        if (f.exists())
            f.delete();

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
        // try-with-resources closes fOut after the flush, even when the flush throws.
        try (FileOutputStream out = fOut) {
            out.flush();

            Log.i("WIFI", "已经保存");

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Takes every entry in app.sLocalPhoto, with no extension filter. The result is sorted by full
     * path string, so "IMG_10" sorts before "IMG_9".
     */
    private void F_GetAllPhotoLocal() {
        MyApp app = MyApp.getInstance();
        String folderPath = app.sLocalPhoto;

        local_PhotolistFiles.clear();


        if (folderPath != null) {
            File file = new File(folderPath);
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {
                File files_part = files[i];
                String path = files_part.getPath();

                local_PhotolistFiles.add(path);
            }
        }

        mList = local_PhotolistFiles;
        Collections.sort(mList, new MapComparator());

    }

    private void F_GetAllVideoLocal() {
        MyApp app = MyApp.getInstance();
        String folderPath = app.sLocalVideo;

        local_VideolistFiles.clear();
        if (folderPath != null) {
            File file = new File(folderPath);
            File[] files = file.listFiles();

            for (int i = 0; i < files.length; i++) {
                File files_part = files[i];
                String path = files_part.getPath();
                // Keeps only names ending in MP4, in any letter case, because the path is
                // upper-cased before the test.
                if (path.toUpperCase().endsWith("MP4"))
                    local_VideolistFiles.add(path);

            }
        }
        mList = local_VideolistFiles;
        Collections.sort(mList, new MapComparator());

    }

    /**
     * Plain String.compareTo, the same order Collections.sort would give with no comparator.
     */
    class MapComparator implements Comparator<String> {
        @Override
        public int compare(String arg0, String arg1) {
            return arg0.compareTo(arg1);
        }
    }

    /**
     * Holds the list it was given by reference, not a copy. The constructor locks the host
     * activity to landscape each time an adapter is built.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<MyNode> mfilelist;
        private LayoutInflater mInflater;
        private int viewResourceId;

        MyAdapter(Context c, int viewResourceId, List<MyNode> folderlist) {
            context = c;
            this.viewResourceId = viewResourceId;
            this.mfilelist = folderlist;
            mInflater = LayoutInflater.from(c);

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        public int getCount() {
            return mfilelist.size();
        }

        /**
         * Returns the position itself rather than the node; callers read nodes directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated once and its child views are cached
         * in the tag; recycled rows reuse them. The progress bar runs to 1000, so nPre counts
         * tenths of a percent.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder Holder;

            MyNode node = mfilelist.get(position);

            if (convertView == null) {
                convertView = mInflater.inflate(viewResourceId, null);
                Holder = new MyViewHolder();

                Holder.progressBar = (ProgressBar) convertView.findViewById(R.id.Grid_progressBar1);
                Holder.progressBar.setProgress(0);
                Holder.progressBar.setMax(1000);

                Holder.icon = (ImageView) convertView.findViewById(R.id.Grid_imageView1);
                Holder.video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
                Holder.caption = (TextView) convertView.findViewById(R.id.Grid_textView1);
                Holder.sUrl = "";

                convertView.setTag(Holder);
            } else {
                Holder = (MyViewHolder) convertView.getTag();
            }

            if (node != null) {
                if (node.bitmap != null)
                    Holder.icon.setImageBitmap(node.bitmap);
                else {

                    Resources res = context.getResources();
                    // Decodes the loading placeholder from resources on every bind of a node that
                    // has no bitmap.
                    Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.loading01);
                    Holder.icon.setImageBitmap(bmp);
                }

                if (node.nType == MyNode.TYPE_Remote) {
                    Holder.progressBar.setVisibility(View.VISIBLE);

                    // nStatus 2 shows a full bar with no caption; 1 shows nPre with a blue
                    // percentage; any other value shows an empty bar.
                    if (node.nStatus == 2) {
                        Holder.progressBar.setProgress(1000);
                        Holder.caption.setVisibility(View.INVISIBLE);
                    } else if (node.nStatus == 1) {
                        Holder.progressBar.setProgress(node.nPre);
                        Holder.caption.setTextColor(Color.BLUE);
                        Holder.caption.setVisibility(View.VISIBLE);
                        // nPre is raised to at least 10 and written back to the node, so the
                        // caption never reads below 1%. For example, 457 reads "45%".
                        if (node.nPre < 10)
                            node.nPre = 10;
                        Holder.caption.setText(getString(R.string.downloading) + " " + (node.nPre / 10) + "%");
                    } else {
                        Holder.progressBar.setProgress(0);
                        Holder.caption.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Holder.progressBar.setVisibility(View.INVISIBLE);
                    Holder.caption.setVisibility(View.INVISIBLE);
                }
            }
            // The video overlay image is shown on every cell, whatever the node type.
            Holder.video_bg.setVisibility(View.VISIBLE);
            return convertView;
        }

        public class MyViewHolder {
            TextView caption;
            ImageView icon;
            ProgressBar progressBar;
            String sUrl;
            ImageView video_bg;
        }
    }

    /**
     * Prefixes each name from getImageNames with the same relative directory and decodes every
     * file at full size. A file that cannot be decoded adds null to the list.
     */
    private static List<Bitmap> getDiskBitmap() {
        List<Bitmap> list = new ArrayList<Bitmap>();
        String[] str = getImageNames("sdcard/DroneGam_WIFI/Photo");
        String[] strpath = new String[str.length];
        for (int i = 0; i < str.length; i++) {
            strpath[i] = "sdcard/DroneGam_WIFI/Photo/" + str[i];
        }
        for (int p = 0; p < strpath.length; p++) {
            list.add(BitmapFactory.decodeFile(strpath[p]));
        }
        return list;
    }

    /**
     * Makes two passes over f.list(). The first counts matching non-directory entries to size the
     * array exactly; the second fills it. Both passes must use the same test or the array will not
     * match. Order follows File.list, which promises no order.
     */
    public static String[] getImageNames(String sDirPath) {
        String[] after_str = null;
        File f = new File(sDirPath);
        String[] path = f.list();           //获取该路径下的所有文件的名字
        int length = 0;

        //下面的代码获取图片的个数
        for (int i = 0; i < path.length; i++) {
            File file = new File(sDirPath + "/" + path[i]);
            if (!file.isDirectory()) { // 判断是否说文件夹
                String file_name = file.getName(); // 文件的名字
                if (isImageFile(file_name)) {
                    length += 1;
                }
            }

        }
        //下面的代码将文件夹中的图片名字生成数组
        after_str = new String[length];
        int num = 0;
        for (int i = 0; i < path.length; i++) {
            File file = new File(sDirPath + "/" + path[i]);
            if (!file.isDirectory()) { // 判断是否说文件夹
                String file_name = file.getName(); // 文件的名字
                if (isImageFile(file_name)) {
                    after_str[num] = file.getName();
                    num++;
                }

            }
        }
        return after_str;
    }

    /**
     * Takes the text after the last dot and compares it, ignoring case, with jpg, png, bmp and
     * mp4, so "A.JPG" matches. A name with no dot is tested whole.
     */
    private static boolean isImageFile(String file_name) {
        String end = file_name.substring(file_name.lastIndexOf(".") + 1, file_name.length());
        if (end.equalsIgnoreCase("jpg")) {
            return true;
        } else if (end.equalsIgnoreCase("png")) {
            return true;
        } else if (end.equalsIgnoreCase("bmp")) {
            return true;

        } else if (end.equalsIgnoreCase("mp4")) {
            return true;

        }
        return false;
    }

    /**
     * Standard AlertDialog form of the delete confirmation. OK removes the same index from nodes
     * and mList, deletes the file and its cached thumbnail, updates the title count and refreshes
     * the grid.
     */
    protected void Alert_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.Sure_you_want_to_delete);

        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The index is checked against nodes, since the list may have shrunk since the
                // long press.
                if (index >= 0 && index < nodes.size()) {
                    MyNode node = nodes.get(index);


                    nodes.remove(index);
                    if (mList != null && index < mList.size())
                        mList.remove(index);

                    String sPath1 = node.sPath;
                    File f1 = new File(sPath1);
                    if (f1.exists())
                        f1.delete();

                    // getFileName keeps the extension, matching how the thumbnail methods named
                    // the cache file, so the same cache file is found and deleted.
                    String sName = getFileName(sPath1);
                    String sSub = getActivity().getCacheDir() + "/" + sName + ".thb.png";

                    if (MyApp.nBrowType == MyApp.Brow_Video) {
                        sSub = getActivity().getCacheDir() + "/" + sName + ".v_thb.png";
                    }

                    File f = new File(sSub);
                    if (f.exists())
                        f.delete();

                    if (nodes.size() == 0) {
                        TitleText_View.setText(R.string.NoFile);
                    } else {
                        String sInfo = String.format(getActivity().getString(R.string.Total_files), nodes.size());
                        TitleText_View.setText(sInfo);
                    }
                    myAdapter.notifyDataSetChanged();

                }
                MyApp.checkDeviceHasNavigationBar(getActivity());


            }
        });
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MyApp.checkDeviceHasNavigationBar(getActivity());

            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Custom-styled delete dialog. It inflates a shell layout with transparent backgrounds and
     * places the confirm layout inside Main_Layout1 at 150 dip high. Its OK does the same deletion
     * as Alert_dialog and then updates the empty-folder panel.
     */
    protected void Alert_dialogs() {
        LayoutInflater inflaterHome = LayoutInflater.from(getActivity());
        final View vHome = inflaterHome.inflate(R.layout.dialog_ridio, null);
        vHome.setBackgroundColor(0);

        LinearLayout Main_Layout1 = (LinearLayout) vHome.findViewById(R.id.Main_Layout1);
        Main_Layout1.setBackgroundColor(0);
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogss).create();
        View view = View.inflate(getActivity(), R.layout.activity_syschroniztion_time, null);
        view.setBackgroundColor(0);
        TextView tv = (TextView) view.findViewById(R.id.set_title);
        tv.setText(R.string.Sure_you_want_to_delete);
        ImageView iv_ok = (ImageView) view.findViewById(R.id.set_ok);
        iv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index >= 0 && index < nodes.size()) {
                    MyNode node = nodes.get(index);
                    nodes.remove(index);

                    if (mList != null && index < mList.size())
                        mList.remove(index);

                    String sPath1 = node.sPath;
                    File f1 = new File(sPath1);
                    if (f1.exists())
                        f1.delete();

                    String sName = getFileName(sPath1);
                    String sSub = getActivity().getCacheDir() + "/" + sName + ".thb.png";

                    if (MyApp.nBrowType == MyApp.Brow_Video) {
                        sSub = getActivity().getCacheDir() + "/" + sName + ".v_thb.png";
                    }

                    File f = new File(sSub);
                    if (f.exists())
                        f.delete();

                    if (nodes.size() == 0) {
                        TitleText_View.setText(R.string.NoFile);
                    } else {
                        String sInfo = String.format(getActivity().getString(R.string.Total_files), nodes.size());
                        TitleText_View.setText(sInfo);
                    }
                    myAdapter.notifyDataSetChanged();
                }
                MyApp.checkDeviceHasNavigationBar(getActivity());
                mAlertDialog.dismiss();
                // Click listeners already run on the UI thread, where runOnUiThread runs the
                // action at once. The empty-state check therefore sees the list after the removal.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (nodes.size() == 0) {
                            AVnull.setVisibility(View.VISIBLE);
                        } else {
                            AVnull.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });

        ImageView iv_no = (ImageView) view.findViewById(R.id.set_no);
        iv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApp.checkDeviceHasNavigationBar(getActivity());
                mAlertDialog.dismiss();
            }
        });
        // Width fills the parent; the height is then replaced by 150 dip in pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.height = Storage.dip2px(getActivity().
                getApplicationContext(), 150);
        Main_Layout1.addView(view, lp);

        // Zero spacing on all four sides lets the transparent shell fill the dialog window.
        mAlertDialog.setView(vHome, 0, 0, 0, 0);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }


}
