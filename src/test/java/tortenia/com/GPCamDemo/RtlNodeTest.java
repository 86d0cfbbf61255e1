/*
 * Checks Rtl_node, the entry for one card file: the "name:size" parse, the two-argument form used
 * for model 2, the size text in K or M, and bExist and mBmp, which depend on a copy in the local
 * download folder MyApp.sSDPath. Each test first gets that folder for "Sports_DV_RTL".
 */
package tortenia.com.GPCamDemo;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RtlNodeTest extends AppTestCase {

    @Before
    public void downloadFolder() {
        MyApp.F_CreateLocalDir("Sports_DV_RTL");
    }

    /**
     * Puts a zero-filled file of exactly size bytes in the download folder.
     */
    private static void local(String name, long size) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(new File(MyApp.sSDPath, name), "rw")) {
            out.setLength(size);
        }
    }

    @Test
    public void listEntriesAreNameColonSizeWithTheSizeInKOrM() {
        Rtl_node big = new Rtl_node("PHOTO_0001.JPG:1500000");
        assertEquals("PHOTO_0001.JPG", big.sFileName);
        assertEquals(1500000, big.nSize);
        // Two decimals over powers of 1000: 1,500,000 bytes is 1.50M and 2,500 bytes is 2.50K.
        assertEquals("1.50M", big.sSize);
        assertEquals("2.50K", new Rtl_node("PHOTO_0002.JPG:2500").sSize);

        // Without a colon no name is set; a size that is not a number leaves an empty name and
        // size 0.
        assertNull(new Rtl_node("PHOTO_0003.JPG").sFileName);
        Rtl_node unreadable = new Rtl_node("PHOTO_0004.JPG:big");
        assertEquals("", unreadable.sFileName);
        assertEquals(0, unreadable.nSize);
    }

    @Test
    public void model2EntriesShowTheirSizeInTheSameForm() {
        // 1,090,000 bytes gives 1.09M and 551,960 bytes gives 551.96K.
        assertEquals("1.09M", new Rtl_node("MOVI_0001.AVI", 1090000).sSize);
        assertEquals("551.96K", new Rtl_node("PHOTO_0001.JPG", 551960).sSize);
    }

    @Test
    public void aLocalCopyCountsOnlyWithTheSameSize() throws Exception {
        local("MOVI_0001.MP4", 3000);
        // One byte short of the listed 3000, so it does not count as downloaded; a missing file
        // does not either.
        local("MOVI_0002.MP4", 2999);
        assertTrue(new Rtl_node("MOVI_0001.MP4:3000").bExist);
        assertFalse(new Rtl_node("MOVI_0002.MP4:3000").bExist);
        assertFalse(new Rtl_node("MOVI_0003.MP4:3000").bExist);

        local("MOVI_0004.AVI", 500);
        assertTrue(new Rtl_node("MOVI_0004.AVI", 500).bExist);
        // The two-argument form applies the same size rule, so a given size of 0 against 500 local
        // bytes fails.
        assertFalse(new Rtl_node("MOVI_0004.AVI", 0).bExist);
    }

    @Test
    public void aSmallOrUnreadableLocalPictureStillMakesAnEntry() throws Exception {
        File small = new File(MyApp.sSDPath, "PICT_0001.JPG");
        // A real 200 x 150 JPEG decodes, so mBmp is set.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(small)) {
            android.graphics.Bitmap.createBitmap(200, 150, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        Rtl_node node = new Rtl_node("PICT_0001.JPG:" + small.length());
        assertTrue(node.bExist);
        assertTrue(node.mBmp != null);
        assertTrue(new Rtl_node("PICT_0001.JPG", (int) small.length()).bExist);

        // 3000 zero bytes are not a picture, yet the entry still counts as present; the
        // two-argument form leaves mBmp null for it.
        local("PICT_0002.JPG", 3000);
        assertTrue(new Rtl_node("PICT_0002.JPG:3000").bExist);
        assertNull(new Rtl_node("PICT_0002.JPG", 3000).mBmp);
    }
}
