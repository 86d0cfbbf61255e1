/*
 * Tests the card browser flow: Rtl_Brow_Activity picks photos, videos or PIR videos,
 * Rtl_Grid_Activity lists the card's files with names and sizes, and Rtl_DownActivity copies one
 * into the local download folder. The card is the folder "card" under the app's files directory,
 * emptied before every test and filled by put and putPhoto. A file with a local copy of the same
 * size in MyApp.sSDPath opens in the grid's own viewer, while a file only on the card opens the
 * download screen first. Tests that go through the model-1 live screen bind a LoopbackCamera,
 * which the After method closes so its port is free for the next test.
 */
package tortenia.com.GPCamDemo;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tortenia.com.GPCamDemo.LoopbackCamera.frame;

/**
 * Browsing and downloading the JoyHonest camera's card: Rtl_Brow_Activity, Rtl_Grid_Activity and
 * Rtl_DownActivity, with the card a folder of the wifination stand-in.
 */
public class RtlBrowseTest extends AppTestCase {

    /**
     * Root of the card; its photo, video and pir subfolders hold the listed files.
     */
    private File card;
    /**
     * Set only by tests that need the camera's UDP side; otherwise null and skipped on close.
     */
    private LoopbackCamera camera;

    @Before
    public void emptyCard() {
        card = new File(app.getFilesDir(), "card");
        // Only one level is cleared: files first, so the then-empty folder can be deleted.
        for (String folder : new String[]{"photo", "video", "pir"}) {
            File[] files = new File(card, folder).listFiles();
            if (files != null)
                for (File file : files)
                    file.delete();
            new File(card, folder).delete();
        }
        // The card root is kept, so an empty card lists no files.
        card.mkdirs();
    }

    @After
    public void closeCamera() {
        if (camera != null)
            camera.close();
    }

    /**
     * setLength gives a file of exactly size bytes without writing content; only the name and
     * length matter to the listing and to the local-copy size check.
     */
    private File put(String folder, String name, long size) throws Exception {
        File file = new File(new File(card, folder), name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private File putPhoto(String name) throws Exception {
        File file = new File(new File(card, "photo"), name);
        file.getParentFile().mkdirs();
        // Noise, so the picture takes several transfer chunks.
        int[] pixels = new java.util.Random(1).ints(640 * 480).toArray();
        Bitmap picture = Bitmap.createBitmap(pixels, 640, 480, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static ListView list(Rtl_Grid_Activity grid) {
        return grid.findViewById(R.id.listView);
    }

    /**
     * Asks the adapter for the row view directly, so rows far down the list can be read without
     * scrolling the ListView.
     */
    private static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * nModel and nBrowType are static and set before the activity is built; the local folder
     * follows the model, 1 giving Sports_DV_RTL and anything else Sports_DV_GP4225. Idling the
     * main looper afterwards lets the list load.
     */
    private ActivityController<Rtl_Grid_Activity> grid(int model, int browType) {
        MyApp.nModel = model;
        MyApp.nBrowType = browType;
        MyApp.F_CreateLocalDir(model == 1 ? "Sports_DV_RTL" : "Sports_DV_GP4225");
        ActivityController<Rtl_Grid_Activity> controller = Robolectric.buildActivity(Rtl_Grid_Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void cardButtonOpensTheBrowserAndTheGridListsEveryPageWithSizes() throws Exception {
        put("photo", "PHOTO_0000.JPG", 1500000);
        for (int i = 1; i < 40; i++)
            put("photo", String.format("PHOTO_%04d.JPG", i), 1000 + i);
        camera = new LoopbackCamera();
        // The camera answers only cmd 1 frames, with the same all-states reply RtlTest builds;
        // everything else gets no answer.
        camera.responder = f -> f[1] == 1 ? frame(1, 0x88, 0, 2, 0, 0, 0, 0, 0, 0, 4, 0, 1, 0, 0) : null;
        setWifiAddress("192.168.32.5");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.imgbtn_connect);
        // The live screen is built from the intent Connect started.
        Rtl_Activity live = Robolectric.buildActivity(Rtl_Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Polls in 50 ms steps until the browse button becomes clickable.
        waitFor(() -> {
            idle(50);
            return live.findViewById(R.id.but_Brow_SD).isClickable();
        });
        click(live, R.id.but_Brow_SD);
        Rtl_Brow_Activity brow = opened(live, Rtl_Brow_Activity.class);
        click(brow, R.id.but_photo);
        Rtl_Grid_Activity grid = opened(brow, Rtl_Grid_Activity.class);
        // Lets the grid finish loading before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(grid.getString(R.string.Photo_List), ((TextView) grid.findViewById(R.id.TitleView)).getText().toString());
        // One large file plus 39 small ones: all 40 are listed.
        assertEquals(40, list(grid).getAdapter().getCount());
        assertEquals("PHOTO_0000.JPG", row(list(grid), 0, R.id.text_Name));
        // 1,500,000 bytes shows as 1.50M; the last row is PHOTO_0039.JPG at 1000 + 39 = 1039
        // bytes, shown rounded as 1.04K.
        assertEquals("1.50M", row(list(grid), 0, R.id.text_Size));
        assertEquals("1.04K", row(list(grid), 39, R.id.text_Size));
    }

    @Test
    public void anEmptyCardGivesAnEmptyList() {
        // emptyCard left no video folder, so the list has no rows.
        assertEquals(0, list(grid(1, MyApp.Brow_Video).get()).getAdapter().getCount());
    }

    @Test
    public void aFileOnThePhoneOpensAtOnceAndBackReturnsToTheListThenTheBrowser() throws Exception {
        File photo = putPhoto("PICT_0001.JPG");
        MyApp.F_CreateLocalDir("Sports_DV_RTL");
        // A copy with the same name and size in the local folder marks the entry as already on the
        // phone.
        Files.copy(photo.toPath(), new File(MyApp.sSDPath, photo.getName()).toPath());
        Rtl_Grid_Activity grid = grid(1, MyApp.Brow_Photo).get();
        // Since the file is local, the click shows it in the grid's viewer and starts no activity.
        list(grid).performItemClick(null, 0, 0);
        assertNull(shadowOf(grid).getNextStartedActivity());
        ImageView viewer = grid.findViewById(R.id.photo_imageView);
        assertEquals(View.VISIBLE, viewer.getVisibility());
        assertTrue(viewer.getDrawable() != null);

        // The first Back closes the viewer and brings the list back; the second finishes the grid.
        grid.onBackPressed();
        assertEquals(View.VISIBLE, list(grid).getVisibility());
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void aVideoOnThePhonePlaysInTheVideoView() throws Exception {
        File video = put("video", "MOVI_0001.MP4", 4000);
        MyApp.F_CreateLocalDir("Sports_DV_RTL");
        Files.copy(video.toPath(), new File(MyApp.sSDPath, video.getName()).toPath());
        ActivityController<Rtl_Grid_Activity> screen = grid(1, MyApp.Brow_Video);
        Rtl_Grid_Activity grid = screen.get();
        list(grid).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.ViedoLayout).getVisibility());
        // The player gets the local copy's path.
        assertEquals(new File(MyApp.sSDPath, "MOVI_0001.MP4").getPath(), shadowOf((VideoView) grid.findViewById(R.id.Brow_videoView2)).getVideoPath());
        // After destruction, the check handler read by reflection must hold no pending
        // checkRunnable.
        screen.pause().stop().destroy();
        android.os.Handler check = (android.os.Handler) field(Rtl_Grid_Activity.class, "checkHander").get(grid);
        assertFalse(check.hasCallbacks((Runnable) field(Rtl_Grid_Activity.class, "checkRunnable").get(grid)));
    }

    @Test
    public void anotherFileIsDownloadedWithItsPercentageAndThenShown() throws Exception {
        // The photo is only on the card, so the click starts Rtl_DownActivity.
        File photo = putPhoto("PICT_0002.JPG");
        ActivityController<Rtl_Grid_Activity> gridScreen = grid(1, MyApp.Brow_Photo);
        Rtl_Grid_Activity grid = gridScreen.get();
        list(grid).performItemClick(null, 0, 0);
        // Paused before the download screen is built, as the grid would be behind it.
        gridScreen.pause();
        // Built from the intent the grid started and resumed without idling, so the main looper
        // still holds the download's work.
        Rtl_DownActivity down = Robolectric.buildActivity(Rtl_DownActivity.class, shadowOf(grid).getNextStartedActivity()).create().start().resume().get();
        TextView percent = down.findViewById(R.id.View_Percent);
        List<Float> shown = new ArrayList<>();
        // Runs queued main-thread tasks one at a time and records the percentage after each, until
        // the download screen finishes or nothing is left to run.
        while (!down.isFinishing() && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown.add(Float.parseFloat(percent.getText().toString().replace("%", "")));
        }
        List<Float> counted = new ArrayList<>(shown);
        java.util.Collections.sort(counted);
        // Sorted equal to recorded means the percentage never went down.
        assertEquals(counted, shown);
        // It must start below 100 and end at exactly 100; the recorded list is the failure
        // message.
        assertTrue(shown.toString(), shown.get(0) < 100 && shown.get(shown.size() - 1) == 100);
        assertTrue(down.isFinishing());
        // Same length as the card file, so the copy is complete.
        assertEquals(photo.length(), new File(MyApp.sSDPath, "PICT_0002.JPG").length());

        // Back on the grid, the downloaded photo fills the viewer with the list hidden, and a
        // further pause and resume keeps the viewer.
        gridScreen.resume();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.photo_imageView).getVisibility());
        assertEquals(View.INVISIBLE, list(grid).getVisibility());
        gridScreen.pause().resume();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.photo_imageView).getVisibility());
    }

    @Test
    public void aPirCameraAsksWhichVideosFirst() throws Exception {
        // One PIR video and two ordinary ones, so a count of 1 tells that the PIR folder was
        // listed.
        put("pir", "PIR_0001.MP4", 3000);
        put("video", "MOVI_0001.MP4", 3000);
        put("video", "MOVI_0002.MP4", 3000);
        // Model 1 is set directly; the browser opens without the live screen.
        MyApp.nModel = 1;
        Rtl_Brow_Activity brow = Robolectric.buildActivity(Rtl_Brow_Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With a PIR file on the card, the first video tap shows the Title_1 choice instead of
        // opening a list, and Back hides it.
        click(brow, R.id.but_video);
        assertEquals(View.VISIBLE, brow.findViewById(R.id.Title_1).getVisibility());
        assertNull(shadowOf(brow).getNextStartedActivity());
        brow.onBackPressed();
        assertEquals(View.INVISIBLE, brow.findViewById(R.id.Title_1).getVisibility());

        // The first tap shows the choice again and the second picks the PIR videos.
        click(brow, R.id.but_video);
        click(brow, R.id.but_video);
        assertEquals(MyApp.Brow_Video_PIR, MyApp.nBrowType);
        Rtl_Grid_Activity grid = opened(brow, Rtl_Grid_Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(grid).getAdapter().getCount());
        // The photo button at this point selects the ordinary video list.
        click(brow, R.id.but_photo);
        assertEquals(MyApp.Brow_Video, MyApp.nBrowType);
    }

    @Test
    public void model2ListsTheCardPlaysVideosOnlineAndDownloadsPhotos() throws Exception {
        // Sixty videos; row 50 must be MOVI_0051.AVI, so the list keeps name order across all
        // rows.
        for (int i = 1; i <= 60; i++)
            put("video", String.format("MOVI_%04d.AVI", i), 5000);
        File photo = putPhoto("PICT_0001.JPG");
        // Asks the wifination library to read the 4225 device status before the grid lists the
        // card.
        com.joyhonest.wifination.wifination.na4225_ReadStatus();
        Rtl_Grid_Activity videos = grid(2, MyApp.Brow_Video).get();
        assertEquals(60, list(videos).getAdapter().getCount());
        assertEquals("MOVI_0051.AVI", row(list(videos), 50, R.id.text_Name));
        // Model 2 plays a card video in surfaceView_gl, hiding the list, and Back returns to the
        // list.
        list(videos).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, videos.findViewById(R.id.surfaceView_gl).getVisibility());
        assertEquals(View.INVISIBLE, list(videos).getVisibility());
        videos.onBackPressed();
        assertEquals(View.VISIBLE, list(videos).getVisibility());

        ActivityController<Rtl_Grid_Activity> photos = grid(2, MyApp.Brow_Photo);
        list(photos.get()).performItemClick(null, 0, 0);
        photos.pause();
        // setup followed by idling runs the whole download at once, so only the final "100.0%" is
        // checked.
        Rtl_DownActivity down = Robolectric.buildActivity(Rtl_DownActivity.class, shadowOf(photos.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100.0%", ((TextView) down.findViewById(R.id.View_Percent)).getText().toString());
        assertTrue(down.isFinishing());
        assertEquals(photo.length(), new File(MyApp.sSDPath, photo.getName()).length());
        photos.resume();
        assertEquals(View.VISIBLE, photos.get().findViewById(R.id.photo_imageView).getVisibility());
    }
}
