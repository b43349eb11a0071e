/*
 * Robolectric tests of the public gallery: the launcher opens Gallery, whose two tabs list albums
 * built from the media store, an album opens in OpenGallery, and a selection made there is hidden
 * by moving its files under .HidePhotosAndVideos. Before each test, device() puts four media files
 * on the device and in the media store. Each test drives the screens through the AppTestSupport
 * helpers. Afterwards it checks both the file system and the media store rows, which it reads
 * through paths().
 */
package garnovio.hidephotosandvideos;

import static garnovio.hidephotosandvideos.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import garnovio.hidephotosandvideos.Activity.Gallery;
import garnovio.hidephotosandvideos.Activity.OpenGallery;

@RunWith(RobolectricTestRunner.class)
public class PublicGalleryTest {

    /**
     * Set by device() before every test; assertions compare moved or remaining files and store
     * rows against these paths.
     */
    private File a, b, c, v;

    /**
     * a and b share the Camera folder, so albums come out as Camera (2), Trip (1) and Clips (1).
     */
    @Before
    public void device() throws Exception {
        deviceWithMediaStore(true);
        a = mediaFile("DCIM/Camera/a.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        b = mediaFile("DCIM/Camera/b.png", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/png");
        c = mediaFile("Pictures/Trip/c.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        v = mediaFile("Movies/Clips/v.mp4", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
    }

    /**
     * Returns the _data column of every row in a media table, with no selection, so the result is
     * every path the store still lists. The array is sized from getCount() and filled as
     * moveToNext() walks the cursor, so an empty table gives a zero-length array.
     */
    private static String[] paths(Uri table) {
        Cursor rows = app().getContentResolver().query(table, new String[]{"_data"}, null, null, null);
        String[] paths = new String[rows.getCount()];
        for (int i = 0; rows.moveToNext(); i++) paths[i] = rows.getString(0);
        rows.close();
        return paths;
    }

    @Test
    public void tabsListTheAlbumsWithTheirCounts() {
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        ListView images = albums(gallery, 0);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals("Camera (2)", images.getAdapter().getItem(0));
        assertEquals("Trip (1)", images.getAdapter().getItem(1));
        assertEquals("Clips (1)", albums(gallery, 1).getAdapter().getItem(0));
        // openAlbum takes the tab and then the album, as albums does; the FROM extra names the tab
        // the album was opened from.
        Intent opened = openAlbum(gallery, 0, 1);
        assertEquals(OpenGallery.class.getName(), opened.getComponent().getClassName());
        assertEquals("Images", opened.getStringExtra("FROM"));
        assertEquals("Videos", openAlbum(gallery, 1, 0).getStringExtra("FROM"));
    }

    /**
     * The launcher's maxSelection of 0 still lets both Camera images be selected; the last block
     * sets it to 1 to check the cap.
     */
    @Test
    public void albumGridSelectsUpToTheCapAndPreviews() {
        Intent launch = pressLauncherButton(0);
        Gallery gallery = start(Gallery.class, launch).get();
        OpenGallery album = start(OpenGallery.class, openAlbum(gallery, 0, 0)).get();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("2 selected", album.getTitle().toString());
        assertTrue(grid.getLayoutManager().findViewByPosition(1).isSelected());
        tap(grid, 1);
        assertEquals("1 selected", album.getTitle().toString());
        assertFalse(grid.getLayoutManager().findViewByPosition(1).isSelected());
        View selectAll = album.findViewById(R.id.ButtonSelectAll);
        // The first press selects both items; the second press, with all selected, clears the
        // selection, and the title falls back to Gallery.
        selectAll.performClick();
        assertEquals("2 selected", album.getTitle().toString());
        selectAll.performClick();
        assertEquals("Gallery", album.getTitle().toString());

        // A long press opens the slideshow fragment on the whole album at the pressed position; in
        // a video album it starts a viewer intent instead.
        longPress(grid, 1);
        Fragment slideshow = album.getSupportFragmentManager().findFragmentByTag("slideshow");
        Bundle shown = slideshow.getArguments();
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), shown.getSerializable("images"));
        assertEquals(1, shown.getInt("position"));
        assertEquals(1, ((ViewPager) slideshow.getView()).getCurrentItem());

        OpenGallery clips = start(OpenGallery.class, openAlbum(gallery, 1, 0)).get();
        longPress((RecyclerView) clips.findViewById(R.id.recycler_view), 0);
        Intent play = shadowOf(clips).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(v.getPath(), play.getData().getPath());

        // The same launch intent is reused, so the new extra reaches a fresh Gallery; with a cap
        // of 1, the second tap is refused.
        launch.putExtra("maxSelection", 1);
        gallery = start(Gallery.class, launch).get();
        album = start(OpenGallery.class, openAlbum(gallery, 0, 0)).get();
        grid = album.findViewById(R.id.recycler_view);
        tap(grid, 0);
        tap(grid, 1);
        assertEquals("1 selected", album.getTitle().toString());
        assertFalse(grid.getLayoutManager().findViewByPosition(1).isSelected());
    }

    /**
     * The hide button asks for confirmation and finishes the album while the gallery is paused;
     * files are checked only after the gallery resumes and awaitFinish returns.
     */
    @Test
    public void hideButtonMovesTheSelectionOnceTheAdFailsToLoad() throws Exception {
        ActivityController<Gallery> gallery = start(Gallery.class, pressLauncherButton(0));
        Intent opened = openAlbum(gallery.get(), 0, 0);
        gallery.pause();
        OpenGallery album = start(OpenGallery.class, opened).get();
        album.findViewById(R.id.ButtonSelectAll).performClick();
        album.findViewById(R.id.ButtonMediaHide).performClick();
        assertEquals("2 files will be hidden from the gallery.", confirm());
        assertTrue(album.isFinishing());

        gallery.resume();
        awaitFinish(gallery.get());
        File hidden = external(".HidePhotosAndVideos/.images/Camera");
        assertTrue(new File(hidden, "a.jpg").exists());
        assertTrue(new File(hidden, "b.png").exists());
        assertFalse(a.exists() || b.exists());
        // The moved files' rows are gone from the images table, leaving only c.
        assertArrayEquals(new String[]{c.getPath()}, paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void withAdsClosedTheFabMovesAVideoAtOnce() throws Exception {
        // With adsClosed set to "0", the ad layout is gone and the gallery's fab hides the
        // selection after one confirmation.
        app().getSharedPreferences("ads", 0).edit().putString("adsClosed", "0").commit();
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        assertEquals(View.GONE, gallery.findViewById(R.id.AdsLayout).getVisibility());
        OpenGallery album = start(OpenGallery.class, openAlbum(gallery, 1, 0)).get();
        tap((RecyclerView) album.findViewById(R.id.recycler_view), 0);
        // The selection made in the album outlives it: after finish(), the gallery's fab acts on
        // it.
        album.finish();

        gallery.findViewById(R.id.fab).performClick();
        assertEquals("1 files will be hidden from the gallery.", confirm());
        awaitFinish(gallery);
        assertTrue(external(".HidePhotosAndVideos/.videos/Clips/v.mp4").exists());
        assertFalse(v.exists());
        assertEquals(0, paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).length);
    }

    @Test
    public void upperCaseAndSameNamedFilesAreHiddenWithoutLoss() throws Exception {
        // D.JPG checks an upper-case extension, and the earlier a.jpg, made with no store row,
        // already occupies the target name in the hidden Camera folder.
        File upper = mediaFile("DCIM/Camera/D.JPG", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        File earlier = mediaFile(".HidePhotosAndVideos/.images/Camera/a.jpg", null, null);
        app().getSharedPreferences("ads", 0).edit().putString("adsClosed", "0").commit();
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        OpenGallery album = start(OpenGallery.class, openAlbum(gallery, 0, 0)).get();
        longPress((RecyclerView) album.findViewById(R.id.recycler_view), 2);
        assertEquals(2, album.getSupportFragmentManager().findFragmentByTag("slideshow").getArguments().getInt("position"));
        album.findViewById(R.id.ButtonSelectAll).performClick();
        album.finish();

        gallery.findViewById(R.id.fab).performClick();
        assertEquals("3 files will be hidden from the gallery.", confirm());
        awaitFinish(gallery);
        // Sorted by char code ('1' < 'D' < 'a' < 'b'), the incoming a.jpg shows up as 1_a.jpg
        // beside the earlier one.
        String[] hidden = external(".HidePhotosAndVideos/.images/Camera").list();
        Arrays.sort(hidden);
        assertArrayEquals(new String[]{"1_a.jpg", "D.JPG", "a.jpg", "b.png"}, hidden);
        // The earlier file keeps its original length, equal to its relative path's length, so it
        // was not overwritten.
        assertEquals(".HidePhotosAndVideos/.images/Camera/a.jpg".length(), earlier.length());
        assertFalse(upper.exists());
        assertArrayEquals(new String[]{c.getPath()}, paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void nothingSelectedShowsTheToastAndMovesNothing() {
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        gallery.findViewById(R.id.fab).performClick();
        assertEquals("Select the photos or videos to hide first.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Reset so that the next assertion sees a toast from the album's button, not the fab's.
        ShadowToast.reset();
        OpenGallery album = start(OpenGallery.class, openAlbum(gallery, 0, 0)).get();
        album.findViewById(R.id.ButtonMediaHide).performClick();
        assertEquals("Select the photos or videos to hide first.", ShadowToast.getTextOfLatestToast());
        assertFalse(album.isFinishing());
        assertTrue(a.exists() && b.exists());
    }
}
