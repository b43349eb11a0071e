/*
 * Drives unhiding from the private gallery end to end. Setup writes two hidden images in Camera
 * and one video in Clips, none with a media-store row, and makes b newer than a. Tests open
 * albums, select by tap or select-all, confirm, and wait with awaitFinish. They then check that
 * the file sits under Pictures/HidePhotosandVideos, its source is gone, and a row with the right
 * mime type exists. The last test covers an empty selection: a toast appears and nothing moves.
 */
package garnovio.hidephotosandvideos;

import static garnovio.hidephotosandvideos.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import garnovio.hidephotosandvideos.Activity.OpenPrivateGallery;
import garnovio.hidephotosandvideos.Activity.PrivateGallery;

@RunWith(RobolectricTestRunner.class)
public class PrivateGalleryTest {

    private File a, b, v;

    @Before
    public void hiddenFiles() throws Exception {
        deviceWithMediaStore(true);
        a = mediaFile(".HidePhotosAndVideos/.images/Camera/a.jpg", null, null);
        b = mediaFile(".HidePhotosAndVideos/.images/Camera/b.png", null, null);
        v = mediaFile(".HidePhotosAndVideos/.videos/Clips/v.mp4", null, null);
        // a at 1,000,000 ms and b at 2,000,000 ms make b the newer file. The grid and slideshow
        // are expected newest first, as [b, a].
        a.setLastModified(1_000_000L);
        b.setLastModified(2_000_000L);
    }

    /**
     * Returns the mime type of the first row whose _data equals the path, or null when no row
     * matches.
     */
    private static String row(Uri table, String path) {
        Cursor rows = app().getContentResolver().query(table, new String[]{"mime_type"}, "_data=?", new String[]{path}, null);
        String mimeType = rows.moveToFirst() ? rows.getString(0) : null;
        rows.close();
        return mimeType;
    }

    @Test
    public void tabsListTheHiddenAlbums() {
        PrivateGallery gallery = start(PrivateGallery.class, pressLauncherButton(1)).get();
        ListView images = albums(gallery, 0);
        assertEquals(1, images.getAdapter().getCount());
        // The row reads as folder name plus file count, as AlbumsFragment builds it.
        assertEquals("Camera (2)", images.getAdapter().getItem(0));
        assertEquals("Clips (1)", albums(gallery, 1).getAdapter().getItem(0));
        Intent opened = openAlbum(gallery, 0, 0);
        assertEquals(OpenPrivateGallery.class.getName(), opened.getComponent().getClassName());
        assertEquals("ImagesHideSelect", opened.getStringExtra("FROM"));
        assertEquals("videosHideSelect", openAlbum(gallery, 1, 0).getStringExtra("FROM"));
    }

    @Test
    public void showButtonUnhidesTheNewestFirstGridSelection() throws Exception {
        ActivityController<PrivateGallery> gallery = start(PrivateGallery.class, pressLauncherButton(1));
        Intent opened = openAlbum(gallery.get(), 0, 0);
        // The gallery is paused while the album runs and resumed after the album closes, so the
        // test follows the order a device would use.
        gallery.pause();
        OpenPrivateGallery album = start(OpenPrivateGallery.class, opened).get();
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        // A long press on tile 0 must open the fragment tagged "slideshow", with its images in
        // newest-first order.
        longPress(grid, 0);
        assertEquals(Arrays.asList(b.getPath(), a.getPath()),
                album.getSupportFragmentManager().findFragmentByTag("slideshow").getArguments().getSerializable("images"));
        // Tapping tile 0 selects b, the newest file, so only b is expected to move.
        tap(grid, 0);
        assertEquals("1 selected", album.getTitle().toString());
        album.findViewById(R.id.ButtonMediaHide).performClick();
        // The message counts the selected files, here 1.
        assertEquals("1 files will be shown in the gallery again.", confirm());
        assertTrue(album.isFinishing());

        gallery.resume();
        awaitFinish(gallery.get());
        File shown = external("Pictures/HidePhotosandVideos/Private-images/b.png");
        assertTrue(shown.exists());
        assertFalse(b.exists());
        // a was not selected, so it must stay hidden and gain no media-store row.
        assertTrue(a.exists());
        assertEquals("image/png", row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shown.getPath()));
        assertNull(row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a.getPath()));
    }

    @Test
    public void selectAllThenFabUnhidesAVideo() throws Exception {
        PrivateGallery gallery = start(PrivateGallery.class, pressLauncherButton(1)).get();
        OpenPrivateGallery album = start(OpenPrivateGallery.class, openAlbum(gallery, 1, 0)).get();
        album.findViewById(R.id.ButtonSelectAll).performClick();
        assertEquals("1 selected", album.getTitle().toString());
        // The album closes before the gallery's fab is pressed, so the unhide acts on the
        // selection the album left in the shared lists.
        album.finish();

        gallery.findViewById(R.id.fab).performClick();
        confirm();
        awaitFinish(gallery);
        File shown = external("Pictures/HidePhotosandVideos/Private-videos/v.mp4");
        assertTrue(shown.exists());
        assertFalse(v.exists());
        assertEquals("video/mp4", row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shown.getPath()));
    }

    @Test
    public void upperCaseAndSameNamedFilesAreShownWithoutLoss() throws Exception {
        // The Trip album adds an upper-case extension and a b.png whose name clashes with a file
        // already at the destination.
        File upper = mediaFile(".HidePhotosAndVideos/.images/Trip/D.JPG", null, null);
        File same = mediaFile(".HidePhotosAndVideos/.images/Trip/b.png", null, null);
        // earlier takes the destination name b.png, so the moved file is expected as 1_b.png and
        // earlier must keep its own content.
        File earlier = mediaFile("Pictures/HidePhotosandVideos/Private-images/b.png", null, null);
        upper.setLastModified(1_000_000L);
        PrivateGallery gallery = start(PrivateGallery.class, pressLauncherButton(1)).get();
        // Row 1 is Trip, since folders sort by name after Camera.
        OpenPrivateGallery album = start(OpenPrivateGallery.class, openAlbum(gallery, 0, 1)).get();
        longPress((RecyclerView) album.findViewById(R.id.recycler_view), 1);
        assertEquals(1, album.getSupportFragmentManager().findFragmentByTag("slideshow").getArguments().getInt("position"));
        album.findViewById(R.id.ButtonSelectAll).performClick();
        album.finish();

        gallery.findViewById(R.id.fab).performClick();
        confirm();
        awaitFinish(gallery);
        File shown = external("Pictures/HidePhotosandVideos/Private-images");
        assertEquals("image/jpeg", row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(shown, "D.JPG").getPath()));
        assertEquals("image/png", row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(shown, "1_b.png").getPath()));
        // mediaFile wrote earlier's own path as its content, so a length equal to that path's
        // length shows it was not overwritten.
        assertEquals("Pictures/HidePhotosandVideos/Private-images/b.png".length(), earlier.length());
        assertFalse(upper.exists() || same.exists());
    }

    @Test
    public void nothingSelectedShowsTheToastAndMovesNothing() {
        PrivateGallery gallery = start(PrivateGallery.class, pressLauncherButton(1)).get();
        // With nothing selected, the fab must show the toast and open no dialog.
        gallery.findViewById(R.id.fab).performClick();
        assertEquals("Select the photos or videos to show first.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        OpenPrivateGallery album = start(OpenPrivateGallery.class, openAlbum(gallery, 0, 0)).get();
        album.findViewById(R.id.ButtonMediaHide).performClick();
        assertEquals("Select the photos or videos to show first.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // Both hidden files must remain where they were.
        assertTrue(a.exists() && b.exists());
    }
}
