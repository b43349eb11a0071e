package garnovio.hidephotosandvideos.Services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which permissions were already requested, so a later denial without a rationale can be
 * told apart from a first request.
 */
public class PermissionUtil {

    private final SharedPreferences preferences;

    public PermissionUtil(Context context) {
        preferences = context.getSharedPreferences("permissions", Context.MODE_PRIVATE);
    }

    public boolean checkPermissionPreference(String permission) {
        return preferences.getBoolean(permission, false);
    }

    public void updatePermissionPreference(String permission) {
        preferences.edit().putBoolean(permission, true).apply();
    }
}
