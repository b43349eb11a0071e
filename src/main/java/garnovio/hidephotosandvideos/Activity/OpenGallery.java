/*
 * Shows one album's images or videos in a three-column grid where taps toggle selection and long
 * presses preview an item, and banner ads load after a consent check. onCreate copies the album's
 * paths and selection flags, chosen by the "FROM" extra, into mediaPaths and the static
 * selectedStates. setupGrid then resyncs those flags against the static selectedPaths before
 * building the adapter. Selection state lives in static lists and in Gallery.selectedCount, so it
 * persists across instances of this activity. Every tap or select-all pass updates both lists
 * together, then the count and title.
 */
package garnovio.hidephotosandvideos.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import media.core.adapter.MediaGridAdapter;
import media.core.content.ImageAlbum;
import media.core.content.SlideshowDialog;
import media.core.content.VideoAlbum;
import media.core.guide.shape.CircleShape;
import media.core.guide.shape.RoundedRectShape;
import media.core.guide.target.GuideTarget;
import media.core.guide.view.GuideView;
import garnovio.hidephotosandvideos.R;
import garnovio.hidephotosandvideos.Services.PermissionUtil;
import ui.toast.styled.StyledToast;

public class OpenGallery extends AppCompatActivity {

    /**
     * Editor kept from the last showGuide call, where it records that the guide was shown.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set to the chosen status name when the consent form closes.
     */
    private String consentStatusName;
    private ImageView hideButton;
    private ImageView selectAllButton;
    /**
     * Built by loadPersonalizedAd or loadNonPersonalizedAd just before showAd uses it, and null
     * until one of them runs.
     */
    private AdRequest adRequest;
    private Bundle adExtras;
    private AdView adView;
    private LinearLayout adsLayout;
    private PackageManager packageManager;
    private ConsentForm consentForm;
    private PermissionUtil permissionHelper;
    /**
     * Paths of the current album in grid order. Index i here matches index i in selectedStates and
     * the adapter position.
     */
    private List<String> mediaPaths = new ArrayList<>();
    /**
     * One flag per grid item, handed to MediaGridAdapter in setupGrid. It is static, so every
     * instance shares it, and it is cleared and refilled on each onCreate.
     */
    public static List<Boolean> selectedStates = new ArrayList<>();
    /**
     * Paths picked so far. onCreate never clears it, so picks from earlier visits survive.
     * Additions stop once its size reaches Gallery.maxSelection.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Value of the "FROM" extra: "Images" picks ImageAlbum, and any other value picks VideoAlbum.
     */
    public static String sourceType;
    private RecyclerView recyclerView;
    private MediaGridAdapter mediaAdapter;
    /**
     * 1 when ads should show, as read by getAdsState; showAd loads a banner only when it is 1.
     */
    private int adsState = 0;
    /**
     * Toggle for the select-all button: 0 means the next press selects, 1 means it deselects.
     */
    private int selectAllState = 0;


    /**
     * Turns raw touches on the grid into item clicks and long presses, reporting the adapter
     * position of the child under the finger. It never consumes events, so scrolling still works.
     */
    public static class GalleryTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener clickListener;

        public GalleryTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
            this.clickListener = clickListener;
            // Only onSingleTapUp returns true, so onInterceptTouchEvent treats a finished tap as a
            // click. Long presses are reported from this detector callback instead.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // findChildViewUnder returns null when the press lands between items, and then
                    // nothing is reported.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event is fed to the detector, but the click fires only when the detector
            // reports a completed single tap over a child.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Returning false lets the RecyclerView keep handling scrolls and flings itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Positions come from getChildAdapterPosition and are used directly as indexes into mediaPaths
     * and selectedStates.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Asks the consent SDK for the user's status for the publisher id in resources, then picks the
     * ad type. PERSONALIZED loads a personalized ad. NON_PERSONALIZED loads a non-personalized one
     * inside the EEA or an unknown region. UNKNOWN shows the consent form there. Outside those
     * regions both fall back to a personalized ad.
     */
    private void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getResources().getString(R.string.pubID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.

                switch (consentStatus) {
                    case PERSONALIZED:
                        loadPersonalizedAd();
                        break;
                    case NON_PERSONALIZED:
                        // NON_PERSONALIZED only leads to a non-personalized request when isRequestLocationInEeaOrUnknown()
                        // returns true. Otherwise it falls back to a personalized one.
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            loadNonPersonalizedAd();
                            break;
                        } else {
                            loadPersonalizedAd();
                        }
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            loadPersonalizedAd();
                        }
                        break;
                }
            }

            // On failure no ad request is built, so the banner stays empty.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
            }
        });
    }

    /**
     * Code 2 is the only code mapped, to the write-storage permission; any other code reports
     * PERMISSION_DENIED.
     */
    private int checkStoragePermission(int code) {
        switch (code) {
            case 2:
                return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            default:
                return PackageManager.PERMISSION_DENIED;
        }
    }

    /**
     * Returns the default display width in pixels, which setupGrid passes to MediaGridAdapter.
     */
    private int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Highlights the grid, the select-all button and the hide button in turn. It then stores "1"
     * under the guide key, so getGuideShown returns 1 and onCreate skips the guide next time. The
     * help menu item calls it again regardless.
     */
    private void showGuide() {
        GuideView guide = new GuideView(this);

        ArrayList<GuideTarget> targets = new ArrayList<>();

        guide.setAlpha(0.9f);

        targets.add(new GuideTarget(recyclerView, getResources().getString(R.string.opGalleryString1), 't', new RoundedRectShape(10.0f)));
        targets.add(new GuideTarget(selectAllButton, getResources().getString(R.string.opGalleryString2), 't', new CircleShape()));
        targets.add(new GuideTarget(hideButton, getResources().getString(R.string.opGalleryString3), 't', new CircleShape()));

        guide.showSequence(targets);
        SharedPreferences sharedPref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = sharedPref.edit();
        prefsEditor.putString(getResources().getString(R.string.guidlinesScreenAlbumMedia), "1");
        // commit writes synchronously, so the flag is stored before this method returns.
        prefsEditor.commit();
    }

    /**
     * Rebuilds each flag from selectedPaths before creating the adapter, so items picked on an
     * earlier visit show as selected: a path found in selectedPaths gets true whatever the album's
     * stored flag said. The loop walks selectedStates but reads mediaPaths at the same index, so
     * the album's paths and selections lists must have equal lengths.
     */
    private void setupGrid() {
        for (int i = 0; i < selectedStates.size(); i++) {
            if (selectedPaths.contains(mediaPaths.get(i))) {
                selectedStates.set(i, true);
            } else {
                selectedStates.set(i, false);
            }
        }
        mediaAdapter = new MediaGridAdapter(mediaPaths, selectedStates, getApplicationContext(), getScreenWidth());
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(
                getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Zero change duration stops a toggled item from cross-fading when notifyItemChanged
        // redraws it.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.setAdapter(mediaAdapter);
        // Each call adds another touch listener; onCreate calls setupGrid once.
        recyclerView.addOnItemTouchListener(new GalleryTouchListener(
                this,
                recyclerView,
                new ClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        //Click
                        if (!selectedStates.get(position).equals(true) && selectedPaths.size() < Gallery.maxSelection) {
                            selectedPaths.add(mediaPaths.get(position));
                            selectedStates.set(position, !selectedStates.get(position));
                            mediaAdapter.notifyItemChanged(position);
                        } else if (selectedStates.get(position).equals(true) && selectedPaths.indexOf(mediaPaths.get(position)) != -1) {
                            selectedPaths.remove(selectedPaths.indexOf(mediaPaths.get(position)));
                            selectedStates.set(position, !selectedStates.get(position));
                            mediaAdapter.notifyItemChanged(position);
                        }
                        // The count and title refresh even when the tap changed nothing. For
                        // example, 3 picks show "3 " plus the selectFilesMessage string, and 0
                        // picks restore Gallery.galleryTitle.
                        Gallery.selectedCount = selectedPaths.size();
                        setTitle(selectedPaths.size() != 0 ? selectedPaths.size() + " " + getResources().getString(R.string.selectFilesMessage) : Gallery.galleryTitle);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        //Click Long
                        File selectedFile = new File(mediaPaths.get(position));
                        // A long press previews instead of selecting. Images open in a slideshow
                        // starting at the pressed item, videos go to an external player, and any
                        // other extension is ignored.
                        String selectedPath = selectedFile.getAbsolutePath();
                        // The extension is taken from the last dot, so each path needs a dot. It is
                        // put in lower case, so ".JPG" or ".MP4" opens too.
                        String extension = selectedPath.substring(selectedPath.lastIndexOf(".")).trim().toLowerCase(Locale.ROOT);
                        if (
                                extension.equals(".jpg") || extension.equals(".jpeg") ||
                                        extension.equals(".png") || extension.equals(".gif")) {
                            SlideshowDialog slideshow = SlideshowDialog.newInstance();
                            Bundle args = new Bundle();
                            // The whole mediaPaths list, an ArrayList and so Serializable, becomes
                            // the slideshow source, with position giving the starting item.
                            args.putSerializable("images", (Serializable) mediaPaths);
                            args.putInt("position", position);
                            slideshow.setArguments(args);
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            slideshow.show(transaction, "slideshow");
                        } else {
                            if (extension.equals(".mp4") || extension.equals(".3gp") ||
                                    extension.equals(".mpeg") || extension.equals(".mpg") ||
                                    extension.equals(".avi") || extension.equals(".divx")
                            ) {
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                File videoSource = new File(selectedPath);
                                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                                videoIntent.setDataAndType(Uri.fromFile(videoSource), "video/*");
                                startActivity(videoIntent);
                            }
                        }
                    }
                }
        ));
    }

    /**
     * Builds a consent form offering personalized and non-personalized ads plus the privacy link,
     * then loads it; the form is shown only once loading finishes, from onConsentFormLoaded. On
     * close, the chosen status selects the ad request, with UNKNOWN treated as personalized.
     * Choosing ad-free loads no ad.
     */
    private void showConsentForm() {

        URL privacyUrl = null;
        try {
            // A malformed link leaves privacyUrl null, and the builder still receives it.
            privacyUrl = new URL(getApplication().getString(R.string.privacyURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Handle error.
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        ConsentFormListener listener = new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                //  Loaded
                loadConsentForm();
            }

            @Override
            public void onConsentFormOpened() {
                // Open
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // Closed

                if (!userPrefersAdFree) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            consentStatusName = "PERSONALIZED";
                            loadPersonalizedAd();
                            break;
                        case NON_PERSONALIZED:
                            consentStatusName = "NON_PERSONALIZED";
                            loadNonPersonalizedAd();

                            break;
                        case UNKNOWN:
                            consentStatusName = "UNKNOWN";
                            loadPersonalizedAd();
                            break;
                    }
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                // Error.
                Toast.makeText(getApplicationContext(), "Consent Form Error Try Again", Toast.LENGTH_SHORT).show();
            }
        };
        builder.withListener(listener);
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * Shows the form that showConsentForm loaded. If consentForm is null, restartApp runs in place
     * of showing it.
     */
    private void loadConsentForm() {
        if (consentForm == null) {
            restartApp("12");
        }
        if (consentForm != null) {
            consentForm.show();
        } else {
            restartApp("11");
        }
    }

    /**
     * Explains why storage access is needed before asking again. Code 2 is the only code with a
     * title, message and request action. Any other code yields a dialog whose two buttons only
     * dismiss it.
     */
    private void showPermissionDialog(final int code) {
        AlertDialog.Builder alertPermissionBuilder = new AlertDialog.Builder(this);
        switch (code) {
            case 2:
                alertPermissionBuilder.setTitle(getResources().getString(R.string.permissionTitle));
                alertPermissionBuilder.setMessage(getResources().getString(R.string.permissionMessage));
                break;
        }
        alertPermissionBuilder.setPositiveButton(getResources().getString(R.string.next1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch (code) {
                    case 2:
                        requestPermission(2);
                        break;
                }
                dialog.dismiss();
            }
        });
        alertPermissionBuilder.setNegativeButton(getResources().getString(R.string.cancelButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog permissionAlert = alertPermissionBuilder.create();
        // Not cancelable, so back presses and outside taps cannot close it; one of the two buttons
        // must be chosen.
        permissionAlert.setCancelable(false);
        permissionAlert.show();
    }

    /**
     * اعادة تشغيل البرنامج
     */
    private void restartApp(String codeError) {
        // Relaunches the package's launcher activity with CLEAR_TOP, which finishes the activities
        // above it if it is already in the task. It resolves against the packageManager field, so
        // onCreate must have set that field first.
        Intent launchIntent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (launchIntent.resolveActivity(packageManager) != null) {

            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);

        }
    }

    /**
     * Loads the banner only when ads are enabled. Any exception from loadAd is swallowed, so a
     * failed load leaves the banner empty without stopping the activity.
     */
    private void showAd() {
        try {
            if (adsState == 1) {
                adView.loadAd(adRequest);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing once write access is granted. After an earlier denial, when Android asks for a
     * rationale, the explanatory dialog is shown. On the first request the system prompt appears
     * and a "storage" preference is marked. Otherwise the system prompt would no longer appear, so
     * a dialog sends the user to the app's settings page.
     */
    private void requestStoragePermission() {
        if (checkStoragePermission(2) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(OpenGallery.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionDialog(2);
            } else {
                // No explanation needed; request the permission
                if (!permissionHelper.checkPermissionPreference("storage")) {
                    // first time
                    requestPermission(2);
                    // Marked as soon as the request is sent, before the user answers. A later
                    // denial with no rationale therefore reaches the settings dialog.
                    permissionHelper.updatePermissionPreference("storage");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.PermissionDenidMessage));
                    builder.setTitle(getResources().getString(R.string.PermissionDenidTitle));

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this package's app details screen, where the user can grant
                            // storage access by hand.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCancelable(false);
                    alert.show();
                }
            }
        }
    }

    /**
     * The "npa" value "1" in the AdMob network extras requests non-personalized ads; the request
     * is stored in adRequest and handed to showAd.
     */
    public void loadNonPersonalizedAd() {
        adExtras = new Bundle();
        adExtras.putString("npa", "1");
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                .build();
        showAd();
    }

    /**
     * Default request with no extras, which asks for personalized ads.
     */
    public void loadPersonalizedAd() {
        adRequest = new AdRequest.Builder()
                .build();
        showAd();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_open_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        permissionHelper = new PermissionUtil(this);
        packageManager = getPackageManager();
        // The permission check runs first, but the grid is built whatever its outcome.
        requestStoragePermission();
        // Ads are on unless a stored value says otherwise. When they are off, no consent request
        // is made and the ad container is hidden.
        adsState = getAdsState();
        adsLayout = findViewById(R.id.AdsLayout);
        Timer mTimer = new Timer();
        adView = findViewById(R.id.bannerAds);
        if (adsState == 1) {
            requestConsent();
        } else if (adsLayout.getVisibility() == View.VISIBLE) {
            adsLayout.setVisibility(View.GONE);
        }
        hideButton = findViewById(R.id.ButtonMediaHide);
        selectAllButton = findViewById(R.id.ButtonSelectAll);
        hideButton.setImageResource(R.drawable.hideeye);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery.selectedCount, not the local lists, decides whether anything is
                // selected. Every toggle and select-all pass in this class keeps it equal to
                // selectedPaths.size().
                if (Gallery.selectedCount == 0) {
                    StyledToast.makeText(OpenGallery.this, getResources().getString(R.string.nomediaSelect),
                            Toast.LENGTH_SHORT, true).show();
                } else {
                    LayoutInflater inflater = LayoutInflater.from(OpenGallery.this);
                    View view = inflater.inflate(R.layout.dialog_media_hide_show, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(OpenGallery.this);
                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().getAttributes().windowAnimations = R.anim.effect_box;
                    dialog.setCancelable(false);
                    dialog.setView(view);
                    TextView bodyText = view.findViewById(R.id.bddialog);
                    // The body text is the count followed by the privateMediaMessage string, e.g.
                    // "4 " plus that text for four picks.
                    bodyText.setText(Gallery.selectedCount + " " + getResources().getString(R.string.privateMediaMessage));
                    view.findViewById(R.id.buttonDisagree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming only sets Gallery.hideOnResume and closes this screen. The
                            // hiding itself happens elsewhere, based on that flag.
                            Gallery.hideOnResume = 1;
                            finish();
                            dialog.dismiss();
                        }
                    });
                    view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                }
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select pass adds unselected items in grid order until Gallery.maxSelection
                // is reached; with a cap of 5 and 2 already picked, only the first 3 unselected
                // items get added. The button switches to deselect mode even if nothing was added.
                if (selectAllState == 0) {
                    for (int t = 0; t < mediaPaths.size(); t++) {
                        if (!selectedStates.get(t).equals(true) && selectedPaths.size() < Gallery.maxSelection) {
                            selectedPaths.add(mediaPaths.get(t));
                            selectedStates.set(t, !selectedStates.get(t));
                            mediaAdapter.notifyItemChanged(t);
                        }
                    }

                    Gallery.selectedCount = selectedPaths.size();
                    setTitle(selectedPaths.size() != 0 ? selectedPaths.size() + " " + getResources().getString(R.string.selectFilesMessage) : Gallery.galleryTitle);

                    selectAllButton.setImageResource(R.drawable.double_check_orange);
                    selectAllState = 1;
                } else if (selectAllState == 1) {
                    // The deselect pass clears only this album's items that appear in
                    // selectedPaths. Paths picked in other albums stay selected, so the title can
                    // still show a count afterwards.
                    for (int t = 0; t < mediaPaths.size(); t++) {
                        if (selectedStates.get(t).equals(true) && selectedPaths.indexOf(mediaPaths.get(t)) != -1) {
                            selectedPaths.remove(selectedPaths.indexOf(mediaPaths.get(t)));
                            selectedStates.set(t, !selectedStates.get(t));
                            mediaAdapter.notifyItemChanged(t);
                        }
                    }

                    Gallery.selectedCount = selectedPaths.size();

                    setTitle(selectedPaths.size() != 0 ? selectedPaths.size() + " " + getResources().getString(R.string.selectFilesMessage) : Gallery.galleryTitle);

                    selectAllButton.setImageResource(R.drawable.double_check_white);
                    selectAllState = 0;
                }
            }
        });
        // The title stays the gallery title unless earlier picks exist, in which case it shows the
        // carried-over count.
        setTitle(Gallery.galleryTitle);
        if (selectedPaths.size() > 0) {
            setTitle(selectedPaths.size() + " " + getResources().getString(R.string.selectFilesMessage));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        Bundle extras = getIntent().getExtras();
        // Requires the starting intent to carry an extras bundle with a "FROM" string.
        sourceType = extras.getString("FROM");
        // Both lists are cleared and refilled from the album's static lists, so selectedStates
        // starts as the album's stored flags before setupGrid reconciles them.
        mediaPaths.clear();
        selectedStates.clear();
        if (sourceType.equals("Images")) {
            mediaPaths.addAll(ImageAlbum.paths);
            selectedStates.addAll(ImageAlbum.selections);
        } else {
            mediaPaths.addAll(VideoAlbum.paths);
            selectedStates.addAll(VideoAlbum.selections);
        }
        // Shown only while the guide key is absent, since showGuide stores "1" under it.
        if (getGuideShown() == 0) {
            showGuide();
        }
        // Runs last because it needs recyclerView, mediaPaths and selectedStates, which are all
        // set above.
        setupGrid();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles settings, help and share: help replays the guide. Each branch catches
     * ActivityNotFoundException and relaunches the app instead, and any other id goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            try {
                Intent intent = new Intent(this, Settings.class);
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                restartApp("7");
            }
            return true;
        } else if (id == R.id.help) {
            try {
                showGuide();
            } catch (android.content.ActivityNotFoundException anfe) {
                restartApp("15");
            }
            return true;

        } else if (id == R.id.Share) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The MIME type comes from a string resource, and the chooser lists the apps that
                // accept it.
                shareIntent.setType(getApplication().getString(R.string.notifsharingPlan));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "\n");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareAppText) + "\n\n" +
                        getApplication().getString(R.string.inAppShare_Menu));
                startActivity(Intent.createChooser(shareIntent, "Select App"));
            } catch (android.content.ActivityNotFoundException anfe) {
                restartApp("7");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 225 is the request code sent by requestPermission. The grant results are not read;
     * requestStoragePermission re-checks the current state, so a denial leads to the rationale
     * dialog or the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 225:
                requestStoragePermission();
                break;
            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reads a string flag from the preferences file named by a resource. An absent value means 1,
     * ads on. Otherwise the stored string is parsed as an int, so a non-numeric value throws
     * NumberFormatException.
     */
    public int getAdsState() {
        SharedPreferences sharedPref = getSharedPreferences(getResources().getString(R.string.AdsClose1), Context.MODE_PRIVATE);
        String value = sharedPref.getString(getResources().getString(R.string.AdsClose2), null);
        if (value == null) {
            return 1;
        }
        return Integer.parseInt(value);
    }

    /**
     * An absent key means 0, guide not shown; showGuide stores "1", which turns the guide off in
     * onCreate.
     */
    public int getGuideShown() {
        SharedPreferences sharedPref = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String value = sharedPref.getString(getResources().getString(R.string.guidlinesScreenAlbumMedia), null);
        if (value == null) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * Only code 2 maps to a request, for write storage under request code 225, which
     * onRequestPermissionsResult matches.
     */
    public void requestPermission(int code) {
        switch (code) {
            case 2:
                ActivityCompat.requestPermissions(OpenGallery.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        225);
                break;
        }
    }
}
