/*
 * Robolectric tests of the entry points: the launcher's two buttons open Gallery and
 * PrivateGallery, each with an images tab and a videos tab, and Gallery's settings menu item opens
 * Settings.
 */
package garnovio.hidephotosandvideos;

import static garnovio.hidephotosandvideos.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import garnovio.hidephotosandvideos.Activity.Gallery;
import garnovio.hidephotosandvideos.Activity.PrivateGallery;
import garnovio.hidephotosandvideos.Activity.Settings;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensBothGalleriesWithTheirTabs() {
        deviceWithMediaStore(true);
        Intent publicGallery = pressLauncherButton(0);
        assertEquals(Gallery.class.getName(), publicGallery.getComponent().getClassName());
        // -1 is only the default for a missing extra, so this passes only when the intent
        // explicitly carries maxSelection 0.
        assertEquals(0, publicGallery.getIntExtra("maxSelection", -1));
        Gallery gallery = start(Gallery.class, publicGallery).get();
        ViewPager tabs = gallery.findViewById(R.id.viewpager);
        assertEquals("Gallery", gallery.getTitle().toString());
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("Images", tabs.getAdapter().getPageTitle(0));
        assertEquals("Videos", tabs.getAdapter().getPageTitle(1));

        Intent privateGallery = pressLauncherButton(1);
        assertEquals(PrivateGallery.class.getName(), privateGallery.getComponent().getClassName());
        PrivateGallery hidden = start(PrivateGallery.class, privateGallery).get();
        tabs = hidden.findViewById(R.id.viewpager);
        assertEquals("Private Gallery", hidden.getTitle().toString());
        assertEquals("Private Images", tabs.getAdapter().getPageTitle(0));
        assertEquals("Private Videos", tabs.getAdapter().getPageTitle(1));
    }

    @Test
    public void settingsMenuItemOpensSettings() {
        deviceWithMediaStore(true);
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        // clickMenuItem goes through the activity's options-menu handling. The recorded intent is
        // then started by hand to check the new screen's action bar title.
        shadowOf(gallery).clickMenuItem(R.id.action_settings);
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
        Settings settings = start(Settings.class, opened).get();
        assertEquals("Settings", settings.getSupportActionBar().getTitle().toString());
    }
}
