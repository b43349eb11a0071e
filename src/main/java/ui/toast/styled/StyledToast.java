/*
 * Builds a standard Toast, then replaces its view with a padded TextView built in code, so the
 * text appears only through that view. The padding and the icon gap are both 12 dp converted to
 * pixels, which is 36 px at a density of 3.
 */
package ui.toast.styled;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: white text on a dark bar, with the app's icon before it when withIcon
 * is true.
 */
public class StyledToast {

    public static Toast makeText(Context context, CharSequence text, int duration, boolean withIcon) {
        Toast toast = Toast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xE0333333);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        if (withIcon) {
            // The icon is loaded from the application info on every call and drawn at its
            // intrinsic size to the left of the text.
            view.setCompoundDrawablesWithIntrinsicBounds(context.getApplicationInfo().loadIcon(context.getPackageManager()), null, null, null);
        }
        toast.setView(view);
        return toast;
    }
}
