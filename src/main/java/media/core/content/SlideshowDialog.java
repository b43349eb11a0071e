/*
 * newInstance returns a fragment with no arguments, so the caller must set a Bundle holding the
 * "images" list as a Serializable and the "position" int before showing it. The pager builds each
 * page on demand as an ImageView decoded by MediaGridAdapter.decode at screen width. It removes
 * each page again when the pager destroys it.
 */
package media.core.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import media.core.adapter.MediaGridAdapter;

/**
 * A full-screen slideshow: pages through the paths in the "images" argument, starting at the one at
 * "position".
 */
public class SlideshowDialog extends DialogFragment {

    public static SlideshowDialog newInstance() {
        return new SlideshowDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen, no-title black theme makes the dialog cover the whole screen instead of
        // floating as a window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list must have been stored as a Serializable, such as an ArrayList. requireArguments
        // throws when no arguments were set.
        final List<String> images = (List<String>) requireArguments().getSerializable("images");
        final int width = getResources().getDisplayMetrics().widthPixels;
        ViewPager pager = new ViewPager(requireContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is its own view, because instantiateItem returns the ImageView
                // it added.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup pages, int position) {
                ImageView page = new ImageView(pages.getContext());
                // A page is decoded on the main thread each time it is created. The screen width
                // is the target short side, so a 1080-pixel-wide screen and a 4000×3000 photo give
                // a sample size of 3000/1080 = 2.
                page.setImageBitmap(MediaGridAdapter.decode(images.get(position), width));
                pages.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup pages, int position, @NonNull Object object) {
                pages.removeView((View) object);
            }
        });
        // This is set after the adapter so the pager has pages to move to.
        pager.setCurrentItem(requireArguments().getInt("position"));
        return pager;
    }
}
