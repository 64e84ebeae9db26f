/*
 * Robolectric tests of the entry screens: the splash handing over to MainActivity, MainActivity's
 * grid over the WhatsApp statuses folder, saving a status into WhatsappStory, and the folder menu
 * opening FolderViewActivity. Each test writes its media files into the emulated external storage,
 * builds the activity, and checks the list it loaded against the folder's own listing in reverse.
 * The helpers picture, video and reversedListing are static so that SavedStoriesTest can reuse
 * them.
 */
package com.calretor.statussaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    File statuses;

    @Before
    public void setUp() {
        // The static lists outlive a single test, so they are emptied before each one.
        PicturesFragment.picturesArrayList.clear();
        VideosFragment.videosArrayList.clear();
        // The statuses folder whose listing MainActivity's statusPaths is checked against; it is
        // made here so that it always exists.
        statuses = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        statuses.mkdirs();
    }

    /** Writes a small real picture, so that the grid can decode it. */
    static File picture(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is always a 4x4 PNG, whatever extension the name carries, so the .jpg
            // and .gif files decode too.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File video(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // A few fixed bytes; the tests only list, copy and compare this file by name and content.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return file;
    }

    /** The folder's listing, but the names ending in skipped, in reverse order. */
    static List<String> reversedListing(File dir, String skipped) {
        List<String> paths = new ArrayList<String>();
        // dir must exist: listFiles returns null for a missing folder and the loop would throw.
        for (File f : dir.listFiles()) {
            if (!f.getName().endsWith(skipped)) {
                // Inserting at the front reverses the listing: a, b, c comes out as c, b, a, the
                // order loadVideos gets with Collections.reverse.
                paths.add(0, f.getAbsolutePath());
            }
        }
        return paths;
    }

    /** The launcher opens MainActivity about 3 s after the ad answers no fill, then finishes. */
    @Test
    public void splashOpensMainActivity() throws Exception {
        File status = picture(statuses, "a.jpg");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash's own thread starts MainActivity, then finishes the splash.
        long deadline = System.currentTimeMillis() + 15000;
        while (!splash.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(splash.isFinishing());
        // peek leaves the Intent queued; it is reused below to build MainActivity as the splash
        // would start it.
        Intent next = shadowOf(splash).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView grid = (GridView) main.findViewById(R.id.gridView);
        assertEquals(Arrays.asList(status.getAbsolutePath()), main.statusPaths);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void gridListsStatusMediaNewestListingFirst() throws Exception {
        picture(statuses, "a.jpg");
        picture(statuses, "b.png");
        video(statuses, "c.mp4");
        Files.write(new File(statuses, "notes.txt").toPath(), new byte[]{1});
        // Built from the folder's real listing, skipping notes.txt, so the test does not depend on
        // the file system's order.
        List<String> expected = reversedListing(statuses, ".txt");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        assertEquals(expected, activity.statusPaths);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            int play = cell.findViewById(R.id.img_play).getVisibility();
            // Only .mp4 cells show the play mark; picture cells hide it with GONE.
            assertEquals(expected.get(i).endsWith(".mp4") ? View.VISIBLE : View.GONE, play);
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_rateus).isVisible());
        assertFalse(menu.findItem(R.id.action_shareapp).isVisible());
        assertTrue(menu.findItem(R.id.menu_folder).isVisible());
    }

    @Test
    public void saveCopiesPictureAndVideoIntoTheirFolders() throws Exception {
        File pic = picture(statuses, "a.jpg");
        File vid = video(statuses, "c.mp4");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        for (int i = 0; i < 2; i++) {
            // button2 is each cell's save button; clicking both cells copies the picture and the
            // video.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.button2).performClick();
        }
        File root = Environment.getExternalStorageDirectory();
        assertArrayEquals(Files.readAllBytes(pic.toPath()),
                Files.readAllBytes(new File(root, "WhatsappStory/Pictures/a.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(vid.toPath()),
                Files.readAllBytes(new File(root, "WhatsappStory/Videos/c.mp4").toPath()));
        // Only the latest toast is checked, the one from the second save.
        assertEquals("Story saved in WhatsappStory in Gallery.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderMenuOpensSavedStoriesWithBothPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_folder));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderViewActivity.class.getName(), intent.getComponent().getClassName());

        FolderViewActivity folder = Robolectric.buildActivity(FolderViewActivity.class, intent)
                .setup().get();
        ViewPager pager = (ViewPager) folder.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, folder.getActionBar().getTabCount());
        assertEquals(Arrays.asList("Pictures", "Videos"), Arrays.asList(
                folder.getActionBar().getTabAt(0).getText().toString(),
                folder.getActionBar().getTabAt(1).getText().toString()));
        // Checks the binding both ways: a tab choice moves the pager, and a page change moves the
        // tab.
        folder.getActionBar().selectTab(folder.getActionBar().getTabAt(1));
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, folder.getActionBar().getSelectedNavigationIndex());
    }
}
