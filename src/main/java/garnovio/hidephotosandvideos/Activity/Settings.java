/*
 * Shows a screen that holds only a toolbar built in code. The toolbar is installed as the support
 * action bar, so its title comes from the activity's label. The back arrow calls onBackPressed,
 * which closes the screen the same way the system back key does.
 */
package garnovio.hidephotosandvideos.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import garnovio.hidephotosandvideos.R;

/** The screen that the Settings menu item opens: its toolbar, titled from the manifest, with back navigation. */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = new Toolbar(this);
        setContentView(toolbar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
