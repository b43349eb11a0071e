/*
 * Checks the guide overlays across the app's screens. The public gallery's guide must show once,
 * leave "1" under "guideGallery" in the package-named preferences, and reappear from the help
 * menu. Album screens and the private gallery must each open with their own first text. Setup
 * gives the public and hidden image tabs one album each, so row 0 of tab 0 can be opened. Position
 * checks compare the text's y with the target's window position minus the overlay's.
 */
package garnovio.hidephotosandvideos;

import static garnovio.hidephotosandvideos.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import garnovio.hidephotosandvideos.Activity.Gallery;
import garnovio.hidephotosandvideos.Activity.OpenGallery;
import garnovio.hidephotosandvideos.Activity.OpenPrivateGallery;
import garnovio.hidephotosandvideos.Activity.PrivateGallery;
import media.core.guide.view.GuideView;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Before
    public void device() throws Exception {
        deviceWithMediaStore(true);
        mediaFile("DCIM/Camera/a.jpg", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        mediaFile(".HidePhotosAndVideos/.images/Camera/b.jpg", null, null);
    }

    /**
     * The last content child is read before the looper advances, so the guide must already be
     * attached when start returns. The 100 ms that follow let layout place the text.
     */
    private static GuideView guide(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return last instanceof GuideView ? (GuideView) last : null;
    }

    private static String text(GuideView guide) {
        // The text view is the guide's only child, added in its constructor.
        return ((TextView) guide.getChildAt(0)).getText().toString();
    }

    @Test
    public void galleryGuideStepsThroughItsTargetsOnceAndAgainFromHelp() {
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        GuideView guide = guide(gallery);
        assertEquals("Your albums. Tap one to open it and pick what to hide.", text(guide));
        guide.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Switch between images and videos here.", text(guide));
        int[] tabs = new int[2], overlay = new int[2];
        gallery.findViewById(R.id.tabs).getLocationInWindow(tabs);
        guide.getLocationInWindow(overlay);
        // The second step points at the tabs with the text below them, so the text's top must
        // equal the tabs' bottom in overlay coordinates, within half a pixel.
        assertEquals(tabs[1] - overlay[1] + gallery.findViewById(R.id.tabs).getHeight(), guide.getChildAt(0).getY(), 0.5f);
        guide.performClick();
        assertNull(guide.getParent());
        // After the last step the preference must hold "1", which is what keeps the next launch
        // from showing the guide.
        assertEquals("1", gallery.getSharedPreferences(gallery.getPackageName(), 0).getString("guideGallery", null));

        Gallery again = start(Gallery.class, pressLauncherButton(0)).get();
        // A second launch must not add a guide until help is chosen from the menu.
        assertNull(guide(again));
        shadowOf(again).clickMenuItem(R.id.help);
        assertEquals("Your albums. Tap one to open it and pick what to hide.", text(guide(again)));
    }

    @Test
    public void eachOtherScreenShowsItsOwnGuideFirst() {
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        OpenGallery album = start(OpenGallery.class, openAlbum(gallery, 0, 0)).get();
        GuideView guide = guide(album);
        assertEquals("Tap photos or videos to select them. Long press to preview.", text(guide));
        guide.performClick();
        // Two clicks move on to the third step, which points at the hide button.
        guide.performClick();
        assertEquals("Hide the selected files.", text(guide));
        View hide = album.findViewById(R.id.ButtonMediaHide);
        int[] button = new int[2], overlay = new int[2];
        hide.getLocationInWindow(button);
        guide.getLocationInWindow(overlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // That step places its text above the button, so the text's bottom edge must meet the
        // button's top.
        assertEquals(button[1] - overlay[1], guide.getChildAt(0).getY() + guide.getChildAt(0).getHeight(), 0.5f);

        PrivateGallery hidden = start(PrivateGallery.class, pressLauncherButton(1)).get();
        // The private gallery and its album each open with their own first step.
        assertEquals("Your hidden albums. Tap one to open it.", text(guide(hidden)));
        OpenPrivateGallery hiddenAlbum = start(OpenPrivateGallery.class, openAlbum(hidden, 0, 0)).get();
        assertEquals("Tap hidden files to select them. Long press to preview.", text(guide(hiddenAlbum)));
    }
}
