/*
 * Robolectric tests of behaviour the screens share: the Share menu item, and the storage
 * permission flow. On a device set up with false, Gallery requests storage when it starts. A
 * denial with a rationale due shows a "Storage access" dialog that asks again. A denial without
 * one shows "Permission denied", which leads to the app's settings page. The last test checks that
 * the other screens make the first request themselves.
 */
package garnovio.hidephotosandvideos;

import static garnovio.hidephotosandvideos.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import garnovio.hidephotosandvideos.Activity.Gallery;
import garnovio.hidephotosandvideos.Activity.PrivateGallery;

@RunWith(RobolectricTestRunner.class)
public class SharedFeaturesTest {

    @Test
    public void shareSendsTheAppTextThroughAChooser() {
        deviceWithMediaStore(true);
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        shadowOf(gallery).clickMenuItem(R.id.Share);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Hide Photos and Videos\n", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Keep your photos and videos private with Hide Photos and Videos.\n\nFind it in your app store.",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storagePermissionIsAskedThenExplainedThenSentToSettings() {
        deviceWithMediaStore(false);
        Gallery gallery = start(Gallery.class, pressLauncherButton(0)).get();
        ShadowActivity.PermissionsRequest first = shadowOf(gallery).getLastRequestedPermission();
        // The denials below are fed back under this same request code.
        assertEquals(225, first.requestCode);
        assertArrayEquals(new String[]{STORAGE}, first.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());

        // The shadow package manager decides which dialog follows a denial; with a rationale due,
        // it is the explanation dialog.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        gallery.onRequestPermissionsResult(225, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Storage access", shadowOf(rationale).getTitle().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs the work posted by the click; assertNotSame then shows that a second request
        // object was made.
        idle();
        assertNotSame(first, shadowOf(gallery).getLastRequestedPermission());

        // Without a rationale, the denial leads to the dialog whose button opens the app's details
        // page in system settings.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        gallery.onRequestPermissionsResult(225, first.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission denied", shadowOf(denied).getTitle().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(gallery).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:garnovio.hidephotosandvideos", settings.getDataString());
    }

    @Test
    public void eachOtherScreenMakesTheFirstStorageRequestItself() throws Exception {
        deviceWithMediaStore(false);
        mediaFile("DCIM/Camera/a.jpg", MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        mediaFile(".HidePhotosAndVideos/.images/Camera/b.jpg", null, null);
        Intent openGallery = openAlbum(start(Gallery.class, pressLauncherButton(0)).get(), 0, 0);
        Intent privateGallery = pressLauncherButton(1);
        Intent openPrivateGallery = openAlbum(start(PrivateGallery.class, privateGallery).get(), 0, 0);
        for (Intent screen : new Intent[]{openGallery, privateGallery, openPrivateGallery}) {
            app().getSharedPreferences("permissions", 0).edit().clear().commit();
            // The activity class is resolved from each intent's component, so one loop covers all
            // three screens.
            Activity activity = start(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen).get();
            assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        }
    }
}
