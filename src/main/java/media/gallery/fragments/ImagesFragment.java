/*
 * Sets up the album list for pictures: the image media-store table, the private-images folder
 * resource, ImageAlbum's shared lists, and "Images" or "ImagesHideSelect" as the source extra.
 */
package media.gallery.fragments;

import android.provider.MediaStore;

import garnovio.hidephotosandvideos.R;
import media.core.content.ImageAlbum;

/** The images tab: picture albums, opened as ImageAlbum. */
public class ImagesFragment extends AlbumsFragment {
    public ImagesFragment() {
        super(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, R.string.privateimages, ImageAlbum.paths, ImageAlbum.selections,
                "Images", "ImagesHideSelect");
    }
}
