package media.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A square tile, a third of the screen wide, for each path: a thumbnail of the picture, or a frame of
 * the video, framed in orange while the item at the same index of selected is true.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.TileHolder> {

    private static final int SELECTED_FRAME = 0xFFFF9800;
    private final List<String> paths;
    private final List<Boolean> selected;
    private final Context context;
    private final int tileSize;

    public MediaGridAdapter(List<String> paths, List<Boolean> selected, Context context, int screenWidth) {
        this.paths = paths;
        this.selected = selected;
        this.context = context;
        this.tileSize = screenWidth / 3;
    }

    /** Decodes the file at about size pixels on its short side; a file that is no picture gives a video frame. */
    public static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / Math.max(1, size));
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap != null ? bitmap : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView tile = new ImageView(context);
        tile.setLayoutParams(new RecyclerView.LayoutParams(tileSize, tileSize));
        tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new TileHolder(tile);
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        ImageView tile = (ImageView) holder.itemView;
        tile.setImageBitmap(decode(paths.get(position), tileSize));
        boolean isSelected = selected.get(position);
        int frame = isSelected ? tileSize / 16 : 0;
        tile.setPadding(frame, frame, frame, frame);
        tile.setBackgroundColor(isSelected ? SELECTED_FRAME : 0);
        tile.setSelected(isSelected);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        TileHolder(ImageView tile) {
            super(tile);
        }
    }
}
