/*
 * Shows the files of the local photo or video folder as a thumbnail grid, opens a tapped photo
 * full-screen and deletes a long-pressed file after a confirm dialog. onCreateView binds the views
 * and starts _Init_Theard, which runs F_Init: it lists and sorts the folder into mList, builds one
 * MyNode per path with a thumbnail from GetSuonuitu or getVideoThumbnail, and sends the list to
 * the Ui_Update handler. Ui_Update makes that list nodes and wraps it in a MyAdapter. Thumbnails
 * are cached as PNG files in the app cache directory by F_SaveBitmap. Because nodes is built in
 * mList order, a grid position is also an mList index, and the delete dialogs remove the same
 * index from both.
 */
package tortenia.com.GPCamDemo.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.view.WindowManager;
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

public class LocalPhotoFragment extends Fragment {
    /**
     * Message codes for Ui_Update; they share the what space with the Status_ codes below, so
     * their values must stay apart from 1 to 4.
     */
    private static final int OP_Update_Grid = 0x08;
    private static final int OP_Hide_Info_Dialog = 0x55;
    /**
     * Handed to each LocalFileActivity made in the click listeners; any message, whatever its
     * what, sets MyApp.itmen to true.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            MyApp.itmen = true;
        }
    };
    private MyAdapter myAdapter; //配接器
    private GridView gv;
    public Button but_exit;
    private RelativeLayout Brow_imageView;
    private VideoView Brow_videoView;
    private WaitView WaitView;
    private LinearLayout TVnull;
    /**
     * Set only from the scan result in Ui_Update, and from then on the same list object the
     * adapter reads, so removals here show on notifyDataSetChanged.
     */
    private List<MyNode> nodes;
    private ImageView imageView;//放大图片
    /**
     * Grid position of the last long-pressed item, read later by the delete dialogs when OK is
     * pressed.
     */
    private int index;
    private View view;
    private TextView TitleText_View;
    private List<String> local_PhotolistFiles;
    private List<String> local_VideolistFiles;
    /**
     * Points at local_PhotolistFiles or local_VideolistFiles itself, so removing from mList also
     * removes from that list.
     */
    private List<String> mList;
    public LocalFileActivity mActivity;
    private MyApp app;
    /**
     * Used both as Ui_Update message codes and as values compared with MyNode.nStatus in getView.
     */
    private static final int Status_Start = 0x01;
    private static final int Status_Success = 0x02;
    private static final int Status_Fail = 0x03;
    private static final int Status_Progress = 0x04;
    /**
     * Cleared before each scan starts and set in onDestroyView; the scan thread reads it between
     * files to stop early.
     */
    private boolean bExit;
    MediaController mc;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the scan thread starts, because F_Init reads nBrowType once to choose between
        // the photo and the video branch.
        MyApp.nBrowType = MyApp.Brow_Photo;
        // The inflated view is kept in the field and reused on later calls. The lookups and
        // listeners below are bound again each time, and a new scan thread is started and EventBus
        // registered on every call; onDestroyView stops the scan and unregisters.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_grid_view, null);
        MyApp.checkDeviceHasNavigationBar(getActivity());

        app = MyApp.getInstance();

        WaitView = (WaitView) view.findViewById(R.id.WaitView);
        WaitView.setVisibility(View.INVISIBLE);

        TitleText_View = (TextView) view.findViewById(R.id.Title_textView);
        gv = (GridView) view.findViewById(R.id.gridView1);

        Brow_imageView = (RelativeLayout) view.findViewById(R.id.Brow_imageView1);
        Brow_imageView.setVisibility(View.INVISIBLE);

        Brow_videoView = (VideoView) view.findViewById(R.id.Brow_videoView2);
        Brow_videoView.setVisibility(View.INVISIBLE);
        gv.setVisibility(View.VISIBLE);

        mc = new MediaController(getActivity());
        Brow_videoView.setMediaController(mc);

        local_PhotolistFiles = new ArrayList<String>();
        local_VideolistFiles = new ArrayList<String>();
        TVnull = (LinearLayout) view.findViewById(R.id.TVnull);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int width = outSize.x;
        // Columns are the screen width over 100 dp, less one: if 100 dp is 300 px on a 1920 px
        // wide screen, 1920 / 300 = 6, giving 5 columns.
        gv.setNumColumns(width / Storage.dip2px(getActivity(), 100) - 1);
        //長按刪除選擇的 gridvies 圖片
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept in the field because the dialog's OK handler runs later and needs to know
                // which item to delete.
                index = position;
                //刪除圖片
                Alert_dialogs();
                return true;
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The exit button is what closes the preview, through Exit, so it is shown
                // whenever a photo is opened.
                but_exit.setVisibility(View.VISIBLE);
                MyApp.itmen = true;
                mActivity = new LocalFileActivity();

                mActivity.setHandler(mHandler);
                MyNode node = nodes.get(position);
                //放大图片
                TitleText_View.setVisibility(View.INVISIBLE);
                Brow_videoView.setVisibility(View.INVISIBLE);
                gv.setVisibility(View.INVISIBLE);
                // A new ImageView is added on every tap; Exit removes it again, so only one
                // preview is in Brow_imageView at a time.
                imageView = new ImageView(getContext());
                // Decoded through LoadBitmap at roughly 640 px high, not from the grid thumbnail,
                // which is only about 100 px high.
                imageView.setImageBitmap(LoadBitmap(node.sPath));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);//设置ImageView填满整个屏幕
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                WindowManager wm = getActivity().getWindowManager();
                int width = wm.getDefaultDisplay().getWidth();//屏幕宽度
                int height = wm.getDefaultDisplay().getHeight();//屏幕高度
                Brow_imageView.addView(imageView, imageParams);
                Brow_imageView.setVisibility(View.VISIBLE);
            }
        });

        // Looked up after the item listener that uses it, which is fine because that listener only
        // runs on a later tap.
        but_exit = (Button) view.findViewById(R.id.but_exit);
        but_exit.setVisibility(View.GONE);
        // Hides the button and calls Exit, which either closes the preview or leaves to
        // JH_Activity, then clears MyApp.itmen.
        view.findViewById(R.id.but_exit).setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               but_exit.setVisibility(View.GONE);
                                                               Exit();
                                                               MyApp.itmen = false;
                                                               mActivity = new LocalFileActivity();
                                                               mActivity.setHandler(mHandler);
                                                           }
                                                       }
        );

        // Reset before the new scan thread starts, since onDestroyView left it true if this view
        // was shown before.
        bExit = false;
        new _Init_Theard().start();
        EventBus.getDefault().register(this);
        MyApp.F_SetOrg(this.getActivity());
        MyApp.nBrowType = MyApp.Brow_Photo;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the scan loop at the next file and makes F_Init return without sending the list,
        // so no adapter is built for that run.
        bExit = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment; the scan thread sends all view work here.
     */
    Handler Ui_Update = new Handler() {
        int i = 1;

        public void handleMessage(Message msg) {
            MyNode obj;
            switch (msg.what) {

                case OP_Update_Grid:
                    myAdapter.notifyDataSetChanged();
                    break;

                case Status_Start:
                    obj = (MyNode) msg.obj;
                    break;
                case Status_Success:
                    obj = (MyNode) msg.obj;
                    break;
                case Status_Fail:
                    i = 2;
                    break;
                case Status_Progress:
                    obj = (MyNode) msg.obj;
                    break;
                case OP_Hide_Info_Dialog:
                    // Despite its name, this case installs the scan result: nodes becomes the sent
                    // list, a new adapter wraps that same list, and the wait view is hidden.
                    nodes = (List<MyNode>) msg.obj;
                    myAdapter = new MyAdapter(getActivity(), R.layout.my_grid_node, nodes);
                    gv.setAdapter(myAdapter);//添加适配器
                    myAdapter.notifyDataSetChanged();
                    WaitView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };



    /**
     * Two-pass decode: the first pass only reads the size, the second decodes at a sample rate of
     * height / 640 rounded down, at least 1. A 3000 px high photo gives 3000 / 640 = 4.69, so
     * every 4th pixel; a 480 px one gives 0, so 1.
     */
    private Bitmap LoadBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//仅仅只是解码压缩边界
        //获取图片的信息，不用将图片加载到内存中
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        //获取图片的高度
        int outHeight = options.outHeight;
        //定义采样率，以高度640像素为准
        int sampleRate = (int) (outHeight / 640f);
        if (sampleRate > 0) {
            options.inSampleSize = sampleRate;
        } else {
            options.inSampleSize = 1;
        }
        return BitmapFactory.decodeFile(filePath, options);
    }

    private void Exit() {
        // An invisible grid means a preview is open, so the first branch closes it and shows the
        // grid again; otherwise the screen is left.
        if (gv.getVisibility() == View.INVISIBLE) {

            Brow_videoView.stopPlayback();
            Brow_imageView.setVisibility(View.INVISIBLE);
            // Removes the ImageView added by the last tap so the next tap does not stack a second
            // one.
            Brow_imageView.removeView(imageView);
            Brow_videoView.setVisibility(View.INVISIBLE);
            gv.setVisibility(View.VISIBLE);
            TitleText_View.setVisibility(View.VISIBLE);

            MyApp.checkDeviceHasNavigationBar(getActivity());
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), JH_Activity.class);
            startActivity(intent);
            getActivity().finish();
            // Called right after finish so the switch to JH_Activity shows no transition
            // animation.
            getActivity().overridePendingTransition(0, 0);
        }
    }


    /**
     * Called from the scan thread, so the wait view is shown through a posted Runnable on
     * Ui_Update's thread rather than set directly.
     */
    private void F_DispWait() {
        Ui_Update.post(new Runnable() {
            @Override
            public void run() {
                if (WaitView != null)
                    WaitView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Runs on _Init_Theard, off the UI thread. It lists the folder, builds one MyNode per file
     * with its thumbnail, then posts the UI work. Every view change goes through Ui_Update, and
     * the scan touches no activity, which is gone once the screen is left.
     */
    private void F_Init() {
        F_DispWait();
        final List<MyNode> list;
        // Read once so the list built, the thumbnail method and the type stored in each node all
        // follow the same branch.
        int nBrowType = MyApp.nBrowType;
        if (nBrowType == MyApp.Brow_Photo) {
            F_GetAllPhotoLocal();

            // Each scan fills a new list. It becomes nodes, and the adapter is built on it, only
            // when OP_Hide_Info_Dialog arrives, and from then on they share it. Removals in the
            // delete dialogs therefore show after notifyDataSetChanged without rebuilding the
            // adapter.
            list = new ArrayList<MyNode>();
            if (mList != null) {
                for (String filename2 : mList) {
                    // bExit is checked per file so a long scan can stop between thumbnails. The
                    // list then holds only the files done so far.
                    if (bExit) {
                        break;
                    }
                    // Returns the cached thumbnail when one exists; a null result, for a file that
                    // cannot be decoded, makes getView show the loading01 placeholder.
                    Bitmap bitmap = GetSuonuitu(filename2);

                    MyNode mPFile = new MyNode(nBrowType);
                    mPFile.bitmap = bitmap;
                    mPFile.sPath = filename2;
                    list.add(mPFile);
                }
            }
        } else {
            F_GetAllVideoLocal();

            list = new ArrayList<MyNode>();
            if (mList != null) {
                for (String filename3 : mList) {
                    if (bExit) {
                        break;
                    }
                    // Either the cached video thumbnail or one made from a frame near the start of
                    // the video.
                    Bitmap bitmap = getVideoThumbnail(filename3);

                    MyNode mVFile = new MyNode(0);
                    mVFile.bitmap = bitmap;
                    mVFile.sPath = filename3;
                    list.add(mVFile);
                }
            }
        }
        //顯示檔案數量
        Ui_Update.post(new Runnable() {
            @Override
            public void run() {
                if (list.size() == 0) {
                    TitleText_View.setText(R.string.NoFile1);
                    TVnull.setVisibility(View.VISIBLE);
                } else {

                    // Total_files takes the count as its one format argument, so 12 files format
                    // it with 12.
                    String sTotal = String.format(TitleText_View.getContext().getString(R.string.Total_files), list.size());
                    TitleText_View.setText(sTotal);
                    TVnull.setVisibility(View.GONE);
                }
            }
        });

        // On exit no message is sent, so the adapter is never created for this run.
        if (bExit) {
            return;
        }
        Message msg = new Message();
        msg.what = OP_Hide_Info_Dialog;
        msg.obj = list;
        Ui_Update.sendMessage(msg);
    }


    /**
     * Looks for a cached cacheDir/<name>.v_thb.png first, so "clip.mp4" uses "clip.mp4.v_thb.png".
     * On a miss it grabs a frame and scales it to 100 x 100. If the retriever throws, bitmap stays
     * null, nothing is cached and the next scan tries again.
     */
    private Bitmap getVideoThumbnail(String video) {
        String filename = getFileName(video);
        // The delete dialogs rebuild this same name from the activity's cache directory to remove
        // the thumbnail with its video.
        String sCache = app.getCacheDir() + "/" + filename + ".v_thb.png";
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(sCache);
        if (bitmap != null)
            return bitmap;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            // The time is in microseconds, so this asks for a frame at 1 µs, the start of the
            // video.
            bitmap = retriever.getFrameAtTime(1);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever is freed whether or not reading the frame
                // failed; release is declared to throw IOException on newer API levels, hence the
                // catch.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
            }
        }
        F_SaveBitmap(bitmap, sCache);

        return bitmap;
    }

    /**
     * Same cache scheme as getVideoThumbnail with the ".thb.png" suffix, so "a.jpg" is cached as
     * "a.jpg.thb.png". On a miss the sample rate is height / 100: a 3000 px high photo gives 30,
     * an 80 px one gives 0 and so 1.
     */
    private Bitmap GetSuonuitu(String filePath) {
        Bitmap bitmap;
        String filename = getFileName(filePath);
        String sCache = app.getCacheDir() + "/" + filename + ".thb.png";
        bitmap = BitmapFactory.decodeFile(sCache);
        if (bitmap != null)
            return bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//仅仅只是解码压缩边界
        //获取图片的信息，不用将图片加载到内存中
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        //获取图片的高度
        int outHeight = options.outHeight;
        //定义采样率，以高度100像素为准
        int sampleRate = (int) (outHeight / 100f);
        if (sampleRate > 0) {
            options.inSampleSize = sampleRate;
        } else {
            options.inSampleSize = 1;
        }
        bitmap = BitmapFactory.decodeFile(filePath, options);


        // Writes the thumbnail so the next scan reads it from the cache instead of decoding the
        // full photo again.
        F_SaveBitmap(bitmap, sCache);
        return bitmap;
    }

    /**
     * Returns the part after the last '/', extension included: ".../Photo/a.jpg" gives "a.jpg", so
     * its cache file is "a.jpg.thb.png". A name with no '.' is returned whole. Returns null when
     * the path has no '/'.
     */
    private String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        if (start != -1) {
            return pathandname.substring(start + 1);
        } else {
            return null;
        }

    }


    /**
     * Does nothing for a null bitmap, deletes any old file, then writes the bitmap as PNG. PNG is
     * lossless, so the quality value 90 has no effect. Write errors are only printed, so a failed
     * save just means no cache entry.
     */
    private void F_SaveBitmap(Bitmap bitmap, String tempName) {
        Log.e("WIFI", "保存图片");

        if (bitmap == null) return;
        File f = new File(tempName);
        if (f.exists()) {
            f.delete();
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            Log.i("WIFI", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Plain String order on full paths, by character code: capitals sort before lower case, so
     * "B.jpg" comes before "a.jpg".
     */
    class MapComparator implements Comparator<String> {

        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Lists every entry of sLocalPhoto, subfolders included, with no extension filter. A null path
     * or a folder that cannot be listed leaves an empty list, and F_Init then shows the no-file
     * state.
     */
    private void F_GetAllPhotoLocal() {
        MyApp app = MyApp.getInstance();
        String sLocalPath = app.sLocalPhoto;
        // Cleared first so a rescan does not append to the paths of the last one.
        local_PhotolistFiles.clear();
        if (sLocalPath != null) {

            File file = new File(sLocalPath);
            File[] fileArry = file.listFiles();
            if (fileArry != null) {
                for (int index = 0; index < fileArry.length; index++) {
                    local_PhotolistFiles.add(fileArry[index].getPath());
                }
            }
        }
        // mList aliases this list and is sorted in place, and F_Init builds nodes in this order,
        // which keeps grid positions and mList indexes aligned.
        mList = local_PhotolistFiles;
        Collections.sort(mList, new MapComparator());
    }

    /**
     * Same as F_GetAllPhotoLocal but for sLocalVideo and local_VideolistFiles.
     */
    private void F_GetAllVideoLocal() {
        MyApp app = MyApp.getInstance();
        String sLocalPath = app.sLocalVideo;
        local_VideolistFiles.clear();
        if (sLocalPath != null) {
            File file = new File(sLocalPath);
            File[] fileArry = file.listFiles();
            if (fileArry != null) {
                for (int index = 0; index < fileArry.length; index++) {
                    local_VideolistFiles.add(fileArry[index].getPath());
                }
            }
        }
        mList = local_VideolistFiles;
        Collections.sort(mList, new MapComparator());
    }

    /**
     * Confirm dialog with a custom layout. OK removes the item at index from nodes and mList,
     * deletes the file and its cached thumbnail, then updates the title, the grid and the empty
     * panel. Cancel only closes the dialog.
     */
    protected void Alert_dialogs() {
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ridio, null);
        outerView.setBackgroundColor(0);
        LinearLayout Layout = (LinearLayout) outerView.findViewById(R.id.Main_Layout1);
        Layout.setBackgroundColor(0);
        final android.app.AlertDialog passwordDialog = new android.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogss).create();
        View view2 = View.inflate(getActivity(), R.layout.activity_syschroniztion_time, null);
        view2.setBackgroundColor(0);

        TextView tv_text = (TextView) view2.findViewById(R.id.set_title);
        tv_text.setText(R.string.Sure_you_want_to_delete);
        ((ImageView) view2.findViewById(R.id.set_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked against the current size because the list may have shrunk since the long
                // press, for example through an earlier delete.
                if (index >= 0 && index < nodes.size()) {
                    MyNode node = nodes.get(index);
                    nodes.remove(index);
                    // Guarded on its own because mList can have a different length from nodes, for
                    // example after a later scan replaced it.
                    if (mList != null && index < mList.size()) {

                        mList.remove(index);
                    }
                    String video = node.sPath;
                    File file = new File(video);
                    if (file.exists()) file.delete();

                    String filename = getFileName(video);
                    // Rebuilds the cache name the scan used: "a.jpg" gives "a.jpg.thb.png", or
                    // "a.jpg.v_thb.png" in video mode, so the thumbnail goes with the file.
                    String sCache = getActivity().getCacheDir() + "/" + filename + ".thb.png";
                    if (MyApp.nBrowType == MyApp.Brow_Video)
                        sCache = getActivity().getCacheDir() + "/" + filename + ".v_thb.png";
                    file = new File(sCache);
                    if (file.exists()) file.delete();

                    if (nodes.size() == 0) {
                        TitleText_View.setText(R.string.NoFile);
                    } else {

                        String sTotal = String.format(getActivity().getString(R.string.Total_files), nodes.size());
                        TitleText_View.setText(sTotal);
                    }
                    // The adapter holds nodes itself, so this redraw shows the removal without
                    // building a new adapter.
                    myAdapter.notifyDataSetChanged();
                }
                MyApp.checkDeviceHasNavigationBar(getActivity());
                passwordDialog.dismiss();
                // The click already runs on the UI thread, so this only queues the empty-panel
                // update after the current handler returns.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nodes.size() == 0) {
                            TVnull.setVisibility(View.VISIBLE);
                        } else {
                            TVnull.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        ((ImageView) view2.findViewById(R.id.set_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.checkDeviceHasNavigationBar(getActivity());
                passwordDialog.dismiss();
            }
        });

        LinearLayout.LayoutParams ChunkH = new LinearLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT), ViewGroup.LayoutParams.MATCH_PARENT);
        // The dialog content is set to 150 dp high, converted to pixels for the layout params.
        ChunkH.height = Storage.dip2px(getActivity().getApplicationContext(), 150);
        Layout.addView(view2, ChunkH);

        passwordDialog.setView(outerView, 0, 0, 0, 0);
        // Outside taps are ignored, so the dialog closes only through OK or Cancel.
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.show();
    }

    /**
     * A standard AlertDialog that does the same delete steps as Alert_dialogs, but it does not
     * update the TVnull panel.
     */
    protected void Alert_dialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.Sure_you_want_to_delete);

        dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (index >= 0 && index < nodes.size()) {
                    MyNode node = nodes.get(index);
                    nodes.remove(index);
                    if (mList != null && index < mList.size()) {

                        mList.remove(index);
                    }
                    String video = node.sPath;
                    File file = new File(video);
                    if (file.exists()) file.delete();

                    String filename = getFileName(video);
                    String sCache = getActivity().getCacheDir() + "/" + filename + ".thb.png";
                    if (MyApp.nBrowType == MyApp.Brow_Video)
                        sCache = getActivity().getCacheDir() + "/" + filename + ".v_thb.png";
                    file = new File(sCache);
                    if (file.exists()) file.delete();

                    if (nodes.size() == 0) {
                        TitleText_View.setText(R.string.NoFile);
                    } else {

                        String sTotal = String.format(getActivity().getString(R.string.Total_files), nodes.size());
                        TitleText_View.setText(sTotal);
                    }
                    myAdapter.notifyDataSetChanged();
                }
                MyApp.checkDeviceHasNavigationBar(getActivity());
            }
        });
        dialog.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MyApp.checkDeviceHasNavigationBar(getActivity());
            }

        });
        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();

    }

    /**
     * Decodes every image named by getImageNames in that folder at full size; one list entry per
     * name, null where a file cannot be decoded.
     */
    private static List<Bitmap> getDiskBitmap() {
        List<Bitmap> list = new ArrayList<Bitmap>();
        String imageNames[] = getImageNames("sdcard/DroneGam_WIFI/Photo");
        String path[] = new String[imageNames.length];
        for (int i = 0; i < imageNames.length; i++) {
            path[i] = "sdcard/DroneGam_WIFI/Photo/" + imageNames[i];
        }
        for (String string : path) {
            Bitmap bitmap = BitmapFactory.decodeFile(string);
            list.add(bitmap);
        }
        return list;
    }

    /**
     * Counts the matching files in a first pass so the result array is exactly that long, then
     * fills it in a second pass. A folder with a.jpg, b.txt and a subfolder returns just "a.jpg".
     */
    public static String[] getImageNames(String path) {
        File mFile = new File(path);
        String files[] = mFile.list(); //files里面存在的是path路径下的文件
        int length = 0;
        for (int i = 0; i < files.length; i++) {
            File mFile2 = new File(path + "/" + files[i]);
            if (!mFile2.isDirectory() && isImageFile(mFile2.getName())) 
		{
                length++;
            }
        }
        String fileName[] = new String[length];
        int j = 0;
        for (int i = 0; i < files.length; i++) 
	{
            File mFile2 = new File(path + "/" + files[i]);	
	    	if (!mFile2.isDirectory() && isImageFile(mFile2.getName())) 
			{
                fileName[j] = mFile2.getName();
                j++;
            }
        }
        return fileName;
    }
    /**
     * Takes the text after the last '.', case-insensitive, and accepts jpg, png, bmp and mp4;
     * "IMG.JPG" gives "JPG" and true. With no '.', lastIndexOf is -1 and the whole name is
     * compared.
     */
    private static boolean isImageFile(String string) {
        int dotIndex = string.lastIndexOf(".");
        String subString = string.substring(dotIndex + 1, string.length());
        if (subString.equalsIgnoreCase("jpg")) {
            return true;
        }
        if (subString.equalsIgnoreCase("png")) {
            return true;
        }
        if (subString.equalsIgnoreCase("bmp")) {
            return true;
        }
        if (subString.equalsIgnoreCase("mp4")) {
            return true;
        }
        return false;

    }

    /**
     * Adapter over the list it is given, without copying it, so changes to nodes show after
     * notifyDataSetChanged.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<MyNode> mfilelist;
        private int viewResourceId; //布局的ID
        private LayoutInflater mInflater;

        MyAdapter(Context context, int viewResourceId, List<MyNode> mfilelist) {
            this.context = context;
            this.viewResourceId = viewResourceId;
            this.mfilelist = mfilelist;
            mInflater = LayoutInflater.from(context);
            // Runs each time a scan result arrives, switching the activity to landscape whenever
            // the grid is built.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public int getCount() {
            return mfilelist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the node; the click listeners read nodes.get(position)
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyNode mFile = mfilelist.get(position);

            MyViewHolder vh = null;
            // View-holder pattern: a row view is inflated and looked up once, then reused through
            // its tag when the grid recycles it.
            if (convertView == null) {
                convertView = mInflater.inflate(viewResourceId, null);
                //创建ViewHoder对象
                vh = new MyViewHolder();
                vh.progressBar = (ProgressBar) convertView.findViewById(R.id.Grid_progressBar1);
                vh.progressBar.setProgress(0);
                // Progress runs on a 0 to 1000 scale, so nPre / 10 below gives a percent: 455
                // shows as 45%.
                vh.progressBar.setMax(1000);
                vh.icon = (ImageView) convertView.findViewById(R.id.Grid_imageView1);
                vh.video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
                vh.caption = (TextView) convertView.findViewById(R.id.Grid_textView1);
                vh.sUrl = "";
                //將 view 設成 tag
                convertView.setTag(vh);
            } else {
                //直接取tag,不用重新inflate
                vh = (MyViewHolder) convertView.getTag();
            }

            if (mFile != null) {
                if (mFile.bitmap != null) {
                    vh.icon.setImageBitmap(mFile.bitmap);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading01);
                    vh.icon.setImageBitmap(bitmap);
                }
                if (mFile.nType == MyNode.TYPE_Remote) {
                    vh.progressBar.setVisibility(View.VISIBLE);
                    if (mFile.nStatus == Status_Success) {
                        vh.progressBar.setProgress(1000);
                        vh.caption.setVisibility(View.INVISIBLE);
                    } else if (mFile.nStatus == Status_Start) {
                        vh.progressBar.setProgress(mFile.nPre);
                        vh.caption.setTextColor(Color.BLUE);
                        vh.caption.setVisibility(View.VISIBLE);
                        // Raises nPre to at least 10 after the bar was set, so a node at 4 shows
                        // the bar at 4 but the text "1%".
                        if (mFile.nPre < 10) mFile.nPre = 10;
                        String sMsg = getString(R.string.downloading) + " " + mFile.nPre / 10 + "%";
                        vh.caption.setText(sMsg);
                    } else {
                        vh.progressBar.setProgress(0);
                        vh.caption.setVisibility(View.INVISIBLE);
                    }
                } else {
                    vh.progressBar.setVisibility(View.INVISIBLE);
                    vh.caption.setVisibility(View.INVISIBLE);
                }
            }
            // The video marker is hidden for every row, videos included.
            vh.video_bg.setVisibility(View.GONE);
            return convertView;
        }

        public class MyViewHolder {
            ProgressBar progressBar;
            ImageView icon;
            ImageView video_bg;
            TextView caption;
            String sUrl;
        }
    }

    /**
     * One is started by each onCreateView; it runs F_Init so listing and thumbnail decoding stay
     * off the UI thread.
     */
    private class _Init_Theard extends Thread {
        @Override
        public void run() {
            F_Init();
        }
    }

}
