/*
 * Tests the phone-side browser, LocalFileActivity, whose photo grid and video grid (switched with
 * but_videos) list the folders in MyApp.sLocalPhoto and sLocalVideo. photo writes real PNG files,
 * and video writes 100 zero bytes under a chosen name. loaded waits for the fragment's background
 * scan to give the grid an adapter. path reads the adapter's private mfilelist to learn which file
 * is at a position. The tests cover opening the screen from other screens, name order, thumbnails
 * cached as name plus a suffix in getCacheDir, the empty views, viewing, playback, deleting, and
 * stopping the scan when the screen is left.
 */
package tortenia.com.GPCamDemo;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

import tortenia.com.GPCamDemo.Adapter.LocalVideoAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing the phone's photos and videos (LocalFileActivity with its two file fragments).
 */
public class LocalFilesTest extends AppTestCase {

    @Before
    public void phoneFolders() {
        // Runs after the base class has set the folder paths to null; photo and video build their
        // files under the paths this leaves in sLocalPhoto and sLocalVideo.
        MyApp.F_CreateLocalDir();
    }

    private static File photo(String name) throws Exception {
        return photo(name, 320, 240);
    }

    /**
     * A solid-colour bitmap saved as PNG, so the file decodes as a real picture; width and height
     * let tests check thumbnail scaling.
     */
    private static File photo(String name, int width, int height) throws Exception {
        File file = new File(MyApp.sLocalPhoto, name);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Only the name and extension matter for the listing. The bytes are no playable video, so
     * tests that need a thumbnail register a frame with ShadowMediaMetadataRetriever.
     */
    private static File video(String name) throws Exception {
        File file = new File(MyApp.sLocalVideo, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        return file;
    }

    private static GridView grid(LocalFileActivity files) {
        return files.findViewById(R.id.gridView1);
    }

    /** Waits for the fragment's folder scan to fill the grid. */
    private static GridView loaded(LocalFileActivity files) {
        // The scan runs on its own thread, so the main looper is spun in real time until it has
        // set the adapter.
        waitFor(() -> grid(files).getAdapter() != null);
        return grid(files);
    }

    private static String title(LocalFileActivity files) {
        return ((TextView) files.findViewById(R.id.Title_textView)).getText().toString();
    }

    /**
     * Reads the sPath of the MyNode at that position, since the adapter exposes no paths.
     */
    private static String path(ListAdapter adapter, GridView grid, int position) {
        return ((tortenia.com.GPCamDemo.Bean.MyNode) field(adapter, "mfilelist", position)).sPath;
    }

    /**
     * Wraps reflection failures in AssertionError, so callers need no throws clause.
     */
    private static Object field(Object target, String name, int position) {
        try {
            return ((java.util.List<?>) AppTestCase.field(target.getClass(), name).get(target)).get(position);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theLiveScreensOpenTheFileScreen() throws Exception {
        photo("2026-01-01-10-00-00.png");
        // With the paths nulled, the one photo is found only if the screens set up the folders
        // again, which is why storage permissions are granted first.
        MyApp.sLocalPhoto = MyApp.sLocalVideo = null;
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        setWifiAddress("192.168.25.9");
        JH_Activity live = openLiveScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
        click(live, R.id.lookPhoto);
        // lookPhoto finishes the live screen as it opens the file screen.
        assertTrue(live.isFinishing());
        LocalFileActivity files = opened(live, LocalFileActivity.class);
        assertEquals(1, loaded(files).getAdapter().getCount());
        assertEquals(String.format(files.getString(R.string.Total_files), 1), title(files));

        // The live screen's imgbtn_file also opens the file screen, as does but_Brow on
        // Rtl_Activity when nModel is 2.
        click(live, R.id.imgbtn_file);
        opened(live, LocalFileActivity.class);

        MyApp.nModel = 2;
        Rtl_Activity rtl = Robolectric.buildActivity(Rtl_Activity.class).setup().get();
        click(rtl, R.id.but_Brow);
        opened(rtl, LocalFileActivity.class);
    }

    @Test
    public void photosGridShowsEveryFileInNameOrderWithThumbnailsAndTheCount() throws Exception {
        // Files are written out of name order and in different shapes (400x90, 320x240, 150x420),
        // to test both the sort and the cell layout.
        photo("2026-01-02-10-00-00.png", 400, 90);
        photo("2026-01-01-10-00-00.png");
        photo("2026-01-03-10-00-00.png", 150, 420);
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        GridView grid = loaded(files);
        idle(100);
        // Cells in a row keep the same height whatever the picture's shape, and the first cell of
        // the second row starts right at the first row's bottom.
        assertEquals(grid.getChildAt(0).getHeight(), grid.getChildAt(2).getHeight());
        assertEquals(grid.getChildAt(0).getBottom(), grid.getChildAt(grid.getNumColumns()).getTop());
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(String.format(files.getString(R.string.Total_files), 3), title(files));
        assertTrue(path(grid.getAdapter(), grid, 0).endsWith("2026-01-01-10-00-00.png"));
        assertTrue(path(grid.getAdapter(), grid, 2).endsWith("2026-01-03-10-00-00.png"));
        ImageView thumbnail = grid.getAdapter().getView(0, null, grid).findViewById(R.id.Grid_imageView1);
        // The 320x240 picture's thumbnail is about 100 px high, within 30. It is cached as the
        // name plus ".thb.png".
        assertEquals(100, ((android.graphics.drawable.BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight(), 30);
        assertTrue(new File(files.getCacheDir(), "2026-01-01-10-00-00.png.thb.png").isFile());
        assertEquals(View.GONE, files.findViewById(R.id.TVnull).getVisibility());
        assertFalse(files.findViewById(R.id.Layout_video).isShown());
    }

    /**
     * The first file is a named pipe made with mkfifo, so the scan blocks reading it. The scan
     * thread is found by the class-name suffix _Init_Theard. After the screen is backed out of and
     * destroyed, the test checks that the thread ends, nothing was thrown on any thread, and the
     * photo fragment is off the event bus.
     */
    @Test
    public void leavingDuringTheScanStopsItAndFreesTheScreen() throws Exception {
        File held = new File(MyApp.sLocalPhoto, "1.png");
        assertEquals(0, new ProcessBuilder("mkfifo", held.getPath()).start().waitFor());
        photo("2.png");
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on the scan thread would not fail the test by themselves, so the default
        // handler collects them; the old handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            org.robolectric.android.controller.ActivityController<LocalFileActivity> screen = Robolectric.buildActivity(LocalFileActivity.class).setup();
            Thread scan = null;
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread.getClass().getName().endsWith("_Init_Theard"))
                    scan = thread;
            // The fragment is looked up while the screen is alive, so its event-bus subscription
            // can be checked after destroy.
            Object photos = screen.get().getFragmentManager().findFragmentById(R.id.fragment_container);
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
            // The scan's reads of the pipe go on once bytes that are no picture come.
            for (long end = System.currentTimeMillis() + 10000; scan.isAlive() && System.currentTimeMillis() < end; scan.join(10))
                try (java.io.RandomAccessFile pipe = new java.io.RandomAccessFile(held, "rw")) {
                    pipe.write(new byte[4096]);
                }
            assertFalse(scan.isAlive());
            assertTrue(crashes.toString(), crashes.isEmpty());
            assertFalse(subscribed(photos));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        loaded(files);
        // An empty folder from the start shows NoFile1, not the NoFile title seen after deleting
        // the last file.
        assertEquals(files.getString(R.string.NoFile1), title(files));
        assertEquals(View.VISIBLE, files.findViewById(R.id.TVnull).getVisibility());
    }

    /**
     * Only b.mp4 and a.MP4 are listed, so the extension match ignores case; c.avi and d.png are
     * left out. a.MP4 comes first by name.
     */
    @Test
    public void videosGridListsOnlyMp4Files() throws Exception {
        video("b.mp4");
        video("a.MP4");
        video("c.avi");
        photo("d.png");
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        loaded(files);
        click(files, R.id.but_videos);
        // Lets the click's fragment switch run before the wait starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A non-null adapter is not enough, because the photo grid's adapter, holding d.png, was
        // already set; a count of 2 shows the video list is in.
        waitFor(() -> grid(files).getAdapter() != null && grid(files).getAdapter().getCount() == 2);
        assertTrue(path(grid(files).getAdapter(), grid(files), 0).endsWith("a.MP4"));
        assertEquals(String.format(files.getString(R.string.Total_files), 2), title(files));
    }

    @Test
    public void aPhotoOpensLargeAndBackReturnsToTheGridThenToTheLiveScreen() throws Exception {
        photo("p.png");
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        GridView grid = loaded(files);
        // The item click opens the viewer over the grid, which turns invisible.
        grid.performItemClick(null, 0, 0);
        RelativeLayout viewer = files.findViewById(R.id.Brow_imageView1);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertNotNull(((ImageView) viewer.getChildAt(0)).getDrawable());
        assertEquals(View.INVISIBLE, grid.getVisibility());

        files.onBackPressed();
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.performItemClick(null, 0, 0);
        // Opening a photo again leaves one child in the viewer, so images don't pile up.
        assertEquals(1, viewer.getChildCount());
        // Back first closes the viewer without finishing. The next back finishes the screen and
        // starts the live screen.
        files.onBackPressed();
        assertFalse(files.isFinishing());
        files.onBackPressed();
        assertTrue(files.isFinishing());
        opened(files, JH_Activity.class);
    }

    @Test
    public void aVideoPlaysAndExitReturnsToTheGrid() throws Exception {
        File clip = video("v.mp4");
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        loaded(files);
        click(files, R.id.but_videos);
        waitFor(() -> grid(files).getAdapter() != null && grid(files).getAdapter().getCount() == 1);
        grid(files).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, files.findViewById(R.id.Layout_video).getVisibility());
        // The VideoView is given the file's own path.
        assertEquals(clip.getPath(), shadowOf((VideoView) files.findViewById(R.id.Brow_videoView2)).getVideoPath());
        click(files, R.id.but_exit);
        assertEquals(View.INVISIBLE, files.findViewById(R.id.Layout_video).getVisibility());
        assertEquals(View.VISIBLE, grid(files).getVisibility());
    }

    /**
     * Calls the listener directly, with a null view and the position also used as the id.
     */
    private static void longPress(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    @Test
    public void aLongPressAsksAndYesDeletesTheFileAndItsThumbnail() throws Exception {
        File first = photo("1.png");
        File second = photo("2.png");
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        GridView grid = loaded(files);
        File thumbnail = new File(files.getCacheDir(), "1.png.thb.png");
        assertTrue(thumbnail.isFile());

        // Answering no keeps the file and both grid entries.
        longPress(grid, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(files.getString(R.string.Sure_you_want_to_delete), ((TextView) ask.findViewById(R.id.set_title)).getText().toString());
        ask.findViewById(R.id.set_no).performClick();
        assertTrue(first.exists());
        assertEquals(2, grid.getAdapter().getCount());

        longPress(grid, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.set_ok).performClick();
        assertFalse(first.exists());
        assertFalse(thumbnail.exists());
        assertEquals(1, grid.getAdapter().getCount());
        // After one deletion, both the grid count and the title show the remaining file.
        assertEquals(String.format(files.getString(R.string.Total_files), 1), title(files));

        longPress(grid, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.set_ok).performClick();
        assertFalse(second.exists());
        // Deleting the last file sets the NoFile title.
        assertEquals(files.getString(R.string.NoFile), title(files));
    }

    @Test
    public void deletingAVideoRemovesItsOwnThumbnail() throws Exception {
        File clip = video("v.mp4");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Registers a frame at time 1 for this path, which is enough for a video thumbnail, cached
        // as the name plus ".v_thb.png".
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, frame);
        LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class).setup().get();
        loaded(files);
        click(files, R.id.but_videos);
        waitFor(() -> grid(files).getAdapter() != null && grid(files).getAdapter().getCount() == 1);
        File thumbnail = new File(files.getCacheDir(), "v.mp4.v_thb.png");
        assertTrue(thumbnail.isFile());
        longPress(grid(files), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.set_ok).performClick();
        assertFalse(clip.exists());
        assertFalse(thumbnail.exists());
        // With the only video gone, the video grid's empty view AVnull shows.
        assertEquals(View.VISIBLE, files.findViewById(R.id.AVnull).getVisibility());
    }

    @Test
    public void theVideoAdapterShowsAThumbnailForEachPath() throws Exception {
        File first = video("1.mp4");
        File second = video("2.mp4");
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(first.getPath(), 1, frame);
        ShadowMediaMetadataRetriever.addFrame(second.getPath(), 1, frame);
        // Built straight from two paths, without a screen, to check that getView gives each row an
        // ImageView holding a bitmap.
        LocalVideoAdapter adapter = new LocalVideoAdapter(new String[]{first.getPath(), second.getPath()}, app);
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            ImageView image = (ImageView) adapter.getView(i, null, null);
            assertNotNull(((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }
}
