/*
 * Builds the launcher screen in code, with no layout file: a vertical column of two buttons, each
 * starting a different gallery activity. Both intents carry the same three extras, so the two
 * launches differ only in the target class and the title.
 */
package garnovio.hidephotosandvideos.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import garnovio.hidephotosandvideos.R;

/**
 * The launcher: one button opens the public gallery, the other the private one, both with images and
 * videos tabs and no limit on the selection.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(galleryButton(Gallery.class, R.string.publicGallerTitle));
        buttons.addView(galleryButton(PrivateGallery.class, R.string.privateGallerTitle));
        setContentView(buttons);
    }

    /**
     * The class and string resource are captured per button. The title is resolved with getString
     * at tap time and sent as text, not as a resource id. The started activity can read these
     * values only under the exact keys "title", "maxSelection" and "mode".
     */
    private Button galleryButton(final Class<?> gallery, final int title) {
        Button button = new Button(this);
        button.setText(title);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, gallery);
                intent.putExtra("title", getString(title));
                intent.putExtra("maxSelection", 0);
                intent.putExtra("mode", 1);
                startActivity(intent);
            }
        });
        return button;
    }
}
