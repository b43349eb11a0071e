/*
 * Builds a list of album rows from one of two sources, chosen by whether the host activity is a
 * PrivateGallery. mediaStoreAlbums groups the media store's file paths by parent folder, while
 * hiddenAlbums reads each subfolder of the hidden directory. Subclasses pass in the content URI,
 * the hidden-directory string resource, two shared static lists and the two "FROM" values. On a
 * row tap, the shared lists are refilled with that album's paths and an all-false selection of
 * equal size before the album activity starts. The lists therefore already hold the album when
 * that screen opens.
 */
package media.gallery.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import garnovio.hidephotosandvideos.Activity.OpenGallery;
import garnovio.hidephotosandvideos.Activity.OpenPrivateGallery;
import garnovio.hidephotosandvideos.Activity.PrivateGallery;
import garnovio.hidephotosandvideos.R;

/**
 * A tab of albums, one row each with its item count. In PrivateGallery the albums are the folders under
 * the hidden directory; elsewhere they are the folders of the device's media, from the media store. A tap
 * fills the opened album's lists and opens the album screen.
 */
public abstract class AlbumsFragment extends Fragment {

    private final Uri mediaUri;
    private final int hiddenDirectory;
    /**
     * These lists are held by reference, not copied. They are cleared and refilled in place, so
     * every holder of the same static list sees the newly opened album.
     */
    private final List<String> albumPaths;
    private final List<Boolean> albumSelections;
    private final String publicSource;
    private final String privateSource;

    protected AlbumsFragment(Uri mediaUri, int hiddenDirectory, List<String> albumPaths, List<Boolean> albumSelections,
                             String publicSource, String privateSource) {
        this.mediaUri = mediaUri;
        this.hiddenDirectory = hiddenDirectory;
        this.albumPaths = albumPaths;
        this.albumSelections = albumSelections;
        this.publicSource = publicSource;
        this.privateSource = privateSource;
    }

    /**
     * Groups the DATA path of every row by its parent folder. The LinkedHashMap keeps folders in
     * the order their first file appears in the query, and keeps paths within a folder in cursor
     * order. A null cursor gives an empty map and so an empty list.
     */
    private Map<String, List<String>> mediaStoreAlbums() {
        Map<String, List<String>> albums = new LinkedHashMap<>();
        Cursor cursor = requireContext().getContentResolver().query(mediaUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) return albums;
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            String folder = new File(path).getParent();
            if (!albums.containsKey(folder)) albums.put(folder, new ArrayList<String>());
            albums.get(folder).add(path);
        }
        cursor.close();
        return albums;
    }

    /**
     * The two string resources are appended as plain text to the storage path, so they carry their
     * own separators.
     */
    private Map<String, List<String>> hiddenAlbums() {
        Map<String, List<String>> albums = new LinkedHashMap<>();
        File[] folders = new File(Environment.getExternalStorageDirectory() + getString(R.string.HidePhotosAndVideosDirectory)
                + getString(hiddenDirectory)).listFiles();
        // listFiles returns null when the directory is missing or unreadable, which gives no
        // albums.
        if (folders == null) return albums;
        // Files compare by path name, so albums appear in name order; for example, Camera comes
        // before Trip.
        Arrays.sort(folders);
        for (File folder : folders) {
            File[] files = folder.listFiles();
            // A plain file in the hidden directory lists as null and is skipped, so only folders
            // become albums.
            if (files == null) continue;
            // Sorts oldest first by modification time: a at 1,000,000 ms and b at 2,000,000 ms
            // give [a, b]. Arrays.sort on objects is stable, so equal times keep the order
            // listFiles gave.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            List<String> paths = new ArrayList<>();
            for (File file : files) paths.add(file.getPath());
            albums.put(folder.getPath(), paths);
        }
        return albums;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The source follows the host activity's class. The same subclass lists hidden albums
        // inside PrivateGallery and media-store albums anywhere else.
        final boolean hidden = getActivity() instanceof PrivateGallery;
        final Map<String, List<String>> albums = hidden ? hiddenAlbums() : mediaStoreAlbums();
        // The folders and rows lists come from one walk of the key set, so a row's position
        // indexes straight back to its folder.
        final List<String> folders = new ArrayList<>(albums.keySet());
        List<String> rows = new ArrayList<>();
        // Each row is the folder's name and its file count, for example "Camera (2)".
        for (String folder : folders) rows.add(new File(folder).getName() + " (" + albums.get(folder).size() + ")");
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                albumPaths.clear();
                albumPaths.addAll(albums.get(folders.get(position)));
                albumSelections.clear();
                // The selection list is sized to the paths and all false, keeping the two lists
                // paired by index.
                albumSelections.addAll(Collections.nCopies(albumPaths.size(), false));
                Intent intent = new Intent(getActivity(), hidden ? OpenPrivateGallery.class : OpenGallery.class);
                // The "FROM" value comes from the subclass, for example "ImagesHideSelect" for
                // hidden images.
                intent.putExtra("FROM", hidden ? privateSource : publicSource);
                startActivity(intent);
            }
        });
        return list;
    }
}
