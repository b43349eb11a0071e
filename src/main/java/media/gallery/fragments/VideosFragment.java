/*
 * Sets up the album list for videos: the video media-store table, the private-videos folder
 * resource, VideoAlbum's shared lists, and "Videos" or "videosHideSelect" as the source extra.
 */
package media.gallery.fragments;

import android.provider.MediaStore;

import garnovio.hidephotosandvideos.R;
import media.core.content.VideoAlbum;

/** The videos tab: video albums, opened as VideoAlbum. */
public class VideosFragment extends AlbumsFragment {
    public VideosFragment() {
        super(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, R.string.privatevideos, VideoAlbum.paths, VideoAlbum.selections,
                "Videos", "videosHideSelect");
    }
}
