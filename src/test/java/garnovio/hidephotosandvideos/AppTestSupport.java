/*
 * Static helpers that Robolectric tests use to set up a device and drive the app.
 * deviceWithMediaStore registers the provider and optionally grants storage, mediaFile writes real
 * files under external storage, and start builds an activity through setup and then drains the
 * main looper. Taps reach views through performClick or synthetic touch events. Each started
 * intent is read back from the shadow of the activity that started it, so a test can pass it on to
 * the next start.
 */
package garnovio.hidephotosandvideos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import garnovio.hidephotosandvideos.Activity.MainActivity;

/** What the device and the user do in the tests: files and their media-store rows, launches, taps. */
public class AppTestSupport {

    /**
     * This is the permission the tests grant; without the grant, deviceWithMediaStore leaves it
     * denied.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media-store stand-in, as the device has its media provider. */
    static void deviceWithMediaStore(boolean storageGranted) {
        // Registering under the "media" authority makes content URIs such as
        // MediaStore.Images.Media.EXTERNAL_CONTENT_URI resolve to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (storageGranted) shadowOf(app()).grantPermissions(STORAGE);
    }

    static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** Writes a file under external storage and, when table is given, its media-store row. */
    static File mediaFile(String path, Uri table, String mimeType) throws IOException {
        File file = external(path);
        // Parent folders are created first so nested paths such as DCIM/Camera/a.jpg can be
        // written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file's content is its own path as bytes, which gives each file a known length.
            // For example, a 51-character path gives 51 bytes.
            out.write(path.getBytes());
        }
        if (table != null) {
            ContentValues row = new ContentValues();
            // "_data" and "mime_type" are the names of MediaStore's DATA and MIME_TYPE columns.
            row.put("_data", file.getPath());
            row.put("mime_type", mimeType);
            app().getContentResolver().insert(table, row);
        }
        return file;
    }

    /** Starts the launcher and presses its button: 0 public gallery, 1 private gallery. */
    static Intent pressLauncherButton(int button) {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content frame's first child is the launcher's button column, and the child index
        // follows the addView order in MainActivity.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(button).performClick();
        // getNextStartedActivity returns and consumes the intent, so it is null if the click
        // started nothing.
        return shadowOf(launcher).getNextStartedActivity();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        // setup takes the activity through create, start, resume and visible. Idling afterwards
        // runs whatever was posted to the main looper during those steps.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the album row of the given tab, as a tap on it, and returns the intent it starts. */
    static Intent openAlbum(Activity gallery, int tab, int row) {
        ListView albums = albums(gallery, tab);
        // The row must already be laid out for getChildAt to return its view. The row index is
        // also passed as the item id.
        albums.performItemClick(albums.getChildAt(row), row, row);
        return shadowOf(gallery).getNextStartedActivity();
    }

    /** Confirms the hide / show dialog and returns its message. */
    static String confirm() {
        // This finds the dialog's text and button by the ids bddialog and buttonDisagree. Clicking
        // buttonDisagree is the confirming action in these tests.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.bddialog)).getText().toString();
        dialog.findViewById(R.id.buttonDisagree).performClick();
        return text;
    }

    static ListView albums(Activity gallery, int tab) {
        ViewPager pager = gallery.findViewById(R.id.viewpager);
        // Takes the fragment the adapter returns for the tab and casts its root view to the
        // ListView that AlbumsFragment builds.
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    static void tap(RecyclerView grid, int position) {
        // findViewByPosition returns null for a tile that is not laid out, so the position must be
        // on screen. A down and an up 50 ms apart at the tile's centre reach the grid as a short
        // tap.
        View tile = grid.getLayoutManager().findViewByPosition(position);
        long now = SystemClock.uptimeMillis();
        float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static void longPress(RecyclerView grid, int position) {
        View tile = grid.getLayoutManager().findViewByPosition(position);
        long now = SystemClock.uptimeMillis();
        float x = tile.getX() + tile.getWidth() / 2f, y = tile.getY() + tile.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock by one second between down and up makes the press last longer
        // than the long-press timeout, so the grid sees a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets the background move run, then the three seconds after which the screen closes. */
    static void awaitFinish(Activity activity) throws InterruptedException {
        // Polls up to 1000 times. Each pass advances the main looper 100 ms and sleeps 5 ms of
        // real time so background threads can post their results. The loop stops once the activity
        // is finishing, or after about 100 s of looper time.
        for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
