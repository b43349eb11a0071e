package media.core.content;

import java.util.ArrayList;
import java.util.List;

/** The video album being opened: its file paths and, at the same index, whether each is selected. */
public class VideoAlbum {
    public static List<String> paths = new ArrayList<>();
    public static List<Boolean> selections = new ArrayList<>();
}
