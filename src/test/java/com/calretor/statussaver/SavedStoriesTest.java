/*
 * Robolectric tests of the saved-stories screens, driven through FolderViewActivity's pages and
 * the SingleItemActivity that a tap opens. Media files go into WhatsappStory/Pictures and
 * WhatsappStory/Videos. The grid helper finds a page by its adapter class, tap clicks a cell and
 * captures the Intent, and open starts SingleItemActivity from that Intent as the fragment would.
 * One FolderViewActivity per test is kept in folderController, so a pause and resume on it makes
 * the fragments reload after files change.
 */
package com.calretor.statussaver;

import static com.calretor.statussaver.MainActivityTest.picture;
import static com.calretor.statussaver.MainActivityTest.reversedListing;
import static com.calretor.statussaver.MainActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Saved stories as reached from MainActivity's menu: FolderViewActivity, then SingleItemActivity. */
@RunWith(RobolectricTestRunner.class)
public class SavedStoriesTest {
    File pictures, videos;
    /**
     * Built lazily by grid and kept for the whole test, so taps, started activities and resumes
     * all act on the same activity.
     */
    ActivityController<FolderViewActivity> folderController;

    @Before
    public void setUp() {
        PicturesFragment.picturesArrayList.clear();
        VideosFragment.videosArrayList.clear();
        // Only the paths are set here; picture and video create the folders when a test writes
        // into them.
        pictures = new File(Environment.getExternalStorageDirectory(), "WhatsappStory/Pictures");
        videos = new File(Environment.getExternalStorageDirectory(), "WhatsappStory/Videos");
    }

    /** The grid on FolderViewActivity's page that holds the given fragment's adapter. */
    GridView grid(Class<?> adapterClass) {
        if (folderController == null) {
            folderController = Robolectric.buildActivity(FolderViewActivity.class).setup();
        }
        ViewPager pager = (ViewPager) folderController.get().findViewById(R.id.pager);
        // Only pages the pager has already created are children; with two pages both exist after
        // setup.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gridview);
            // Matches by adapter class rather than by child index, since the pager's child order
            // need not follow page order.
            if (adapterClass.isInstance(grid.getAdapter())) {
                return grid;
            }
        }
        throw new AssertionError("no page shows " + adapterClass);
    }

    /** Taps cell k of a page and returns the Intent that the tap sent. */
    Intent tap(Class<?> adapterClass, int k) {
        GridView grid = grid(adapterClass);
        // Passes a freshly built cell with position k and id k, the values the grid's listener
        // receives on a real tap.
        grid.performItemClick(grid.getAdapter().getView(k, null, grid), k, k);
        // The fragments use startActivityForResult, so the Intent is recorded on the host activity
        // as a start for a result.
        return shadowOf(folderController.get()).getNextStartedActivityForResult().intent;
    }

    SingleItemActivity open(Intent intent) {
        return Robolectric.buildActivity(SingleItemActivity.class, intent).setup().get();
    }

    static ViewPager pager(SingleItemActivity activity) {
        return (ViewPager) activity.findViewById(R.id.myviewpager);
    }

    void threePictures() throws Exception {
        // Three pictures, so the reversed list has three entries and wrap-around can be checked.
        picture(pictures, "a.jpg");
        picture(pictures, "b.png");
        picture(pictures, "c.gif");
    }

    @Test
    public void picturesPageListsSavedPicturesAndReloadsOnResume() throws Exception {
        threePictures();
        // A video in the pictures folder is expected to stay out of the list; reversedListing
        // skips it the same way.
        video(pictures, "d.mp4");
        List<String> expected = reversedListing(pictures, ".mp4");

        GridView grid = grid(PicturesFragment.ImageAdapter.class);
        assertEquals(expected, PicturesFragment.picturesArrayList);
        assertEquals(3, grid.getAdapter().getCount());
        // Cell 2 is the last of three, so "sposition" comes back as "2".
        Intent intent = tap(PicturesFragment.ImageAdapter.class, 2);
        assertEquals(SingleItemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("sposition"));
        assertEquals("Pictures", intent.getStringExtra("ctab"));

        // Deletes the first listed file behind the fragment's back; the pause and resume then
        // reload, dropping the count from three to two.
        new File(expected.get(0)).delete();
        folderController.pause().resume();
        assertEquals(2, grid(PicturesFragment.ImageAdapter.class).getAdapter().getCount());
    }

    @Test
    public void videosPageShowsSavedVideosWithPlayMark() throws Exception {
        File first = video(videos, "v1.mp4");
        File second = video(videos, "v2.mp4");
        picture(videos, "p.jpg");
        // The .jpg in the videos folder is left out, leaving two entries.
        List<String> expected = reversedListing(videos, ".jpg");
        GridView grid = grid(VideosFragment.VideoAdapter.class);
        assertEquals(expected, VideosFragment.videosArrayList);
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.img_play).getVisibility());
        Intent intent = tap(VideosFragment.VideoAdapter.class, 1);
        assertEquals("1", intent.getStringExtra("sposition"));
        assertEquals("Videos", intent.getStringExtra("ctab"));

        // first is v1.mp4, so after the reload only v2.mp4 remains in the list.
        first.delete();
        folderController.pause().resume();
        assertEquals(Arrays.asList(second.getAbsolutePath()), VideosFragment.videosArrayList);
    }

    @Test
    public void pagerOpensOnTappedItemAndWrapsAround() throws Exception {
        threePictures();
        // Opens on the tapped item; the walk below shows wrap-around: from 0 prev goes to 2, from
        // 2 next goes to 0, then on to 1.
        SingleItemActivity activity = open(tap(PicturesFragment.ImageAdapter.class, 1));
        ViewPager pager = pager(activity);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        activity.findViewById(R.id.imgbtnprev).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.imgbtnnext).performClick();
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.imgbtnnext).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /** The VideoView on the pager's page for item k of the videos list. */
    static ShadowVideoView videoPage(ViewPager pager, int k) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            LinearLayout page = (LinearLayout) pager.getChildAt(i);
            ShadowVideoView video = shadowOf((VideoView) page.getChildAt(0));
            // A page is found by its VideoView's URI string, which equals the listed path.
            if (VideosFragment.videosArrayList.get(k).equals(video.getVideoURIString())) {
                return video;
            }
        }
        throw new AssertionError("no page plays item " + k);
    }

    @Test
    public void onlyShownVideoPlays() throws Exception {
        video(videos, "v1.mp4");
        video(videos, "v2.mp4");
        ViewPager pager = pager(open(tap(VideosFragment.VideoAdapter.class, 0)));
        // Only the shown page's video starts; the neighbouring page exists but must not be in
        // START.
        assertEquals(ShadowVideoView.START, videoPage(pager, 0).getCurrentVideoState());
        assertFalse(videoPage(pager, 1).getCurrentVideoState() == ShadowVideoView.START);

        pager.setCurrentItem(1);
        assertEquals(ShadowVideoView.START, videoPage(pager, 1).getCurrentVideoState());
        // Moving to page 1 starts its video and pauses the one left behind.
        assertEquals(ShadowVideoView.PAUSE, videoPage(pager, 0).getCurrentVideoState());
    }

    @Test
    public void deleteAsksThenDeletesShownFile() throws Exception {
        threePictures();
        SingleItemActivity activity = open(tap(PicturesFragment.ImageAdapter.class, 1));
        File shown = new File(PicturesFragment.picturesArrayList.get(1));

        activity.findViewById(R.id.imgbtndelete).performClick();
        // The delete button only asks first; nothing is removed until the positive button is
        // pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Confirm Delete...", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs work posted to the main looper, so any effect of the click has happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown.exists());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.imgbtndelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive answer removes the shown file, shows the toast and finishes the activity.
        assertFalse(shown.exists());
        assertEquals("Deleted...", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Resuming the folder screen reloads the static list, now two entries without the deleted
        // path.
        folderController.pause().resume();
        assertEquals(2, PicturesFragment.picturesArrayList.size());
        assertFalse(PicturesFragment.picturesArrayList.contains(shown.getAbsolutePath()));
    }

    @Test
    public void shareSendsShownFileWithItsType() throws Exception {
        threePictures();
        video(videos, "v1.mp4");
        // Each pass taps item 0 of one page, so the expected path is element 0 of that page's
        // list.
        for (String tab : Arrays.asList("Pictures", "Videos")) {
            boolean pics = tab.equals("Pictures");
            SingleItemActivity activity = open(tap(pics
                    ? PicturesFragment.ImageAdapter.class : VideosFragment.VideoAdapter.class, 0));
            activity.findViewById(R.id.imgbtnShare).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The share goes out as a chooser wrapping an ACTION_SEND Intent; the type and the
            // file Uri are on the inner Intent.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(pics ? "image/*" : "video/*", send.getType());
            String shown = (pics ? PicturesFragment.picturesArrayList
                    : VideosFragment.videosArrayList).get(0);
            assertEquals(Uri.fromFile(new File(shown)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void slideshowMovesEveryTwoSecondsUntilClosed() throws Exception {
        threePictures();
        ActivityController<SingleItemActivity> controller = Robolectric.buildActivity(
                SingleItemActivity.class, tap(PicturesFragment.ImageAdapter.class, 1)).setup();
        SingleItemActivity activity = controller.get();
        ViewPager pager = pager(activity);
        // A second tap replaces the first slideshow rather than running two.
        activity.findViewById(R.id.imgbtnplay).performClick();
        activity.findViewById(R.id.imgbtnplay).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        List<Integer> pages = new ArrayList<Integer>();
        long start = System.currentTimeMillis();
        long deadline = start + 12000;
        // Polls every 20 ms for up to 12 s; each time the main looper has pending work, it runs
        // that work and records the page left shown.
        while (pages.size() < 4 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            if (!looper.isIdle()) {
                looper.idle();
                pages.add(pager.getCurrentItem());
            }
        }
        long took = System.currentTimeMillis() - start;
        // Starting from item 1 of three, the recorded pages wrap past the end and come back to 1.
        assertEquals(Arrays.asList(1, 2, 0, 1), pages);
        // Four recordings taking at least 7.5 s rule out ticks coming much faster than every two
        // seconds.
        assertTrue("took " + took, took >= 7500);

        controller.pause().stop().destroy();
        looper.idle();
        // Waits longer than one period; a looper still idle afterwards means destroying the
        // activity stopped the ticks.
        Thread.sleep(2500);
        assertTrue("no tick after destroy", looper.isIdle());
    }
}
