/*
 * Lets the user pick images and videos in tabbed pages, then moves the selected files into hidden
 * folders under external storage and updates the media store for each one. The picked paths come
 * from the static lists OpenGallery.selectedPaths and selectedStates, and this activity's public
 * static fields hold the selection count, mode and limit. Pressing the button opens a confirm
 * dialog that leads to startHiding. When ads are on, hiding waits on the interstitial's listener;
 * otherwise it runs at once. Either way it ends in MoveFilesTask, which moves the files on a
 * background thread and closes the activity three seconds later. Ad consent, banner loading, the
 * storage permission prompt and a first-run guide are also set up from onCreate.
 */
package garnovio.hidephotosandvideos.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

import media.gallery.fragments.ImagesFragment;
import media.gallery.fragments.VideosFragment;
import media.core.guide.shape.RoundedRectShape;
import media.core.guide.target.GuideTarget;
import media.core.guide.view.GuideView;
import garnovio.hidephotosandvideos.R;
import garnovio.hidephotosandvideos.Services.PermissionUtil;
import ui.toast.styled.StyledToast;

public class Gallery extends AppCompatActivity {
    /**
     * Static, so it outlives one activity instance. It makes onAdFailedToLoad start the hide only
     * once; MoveFilesTask.onPreExecute sets it back to TRUE for the next run.
     */
    private static Boolean handleAdFailure = Boolean.TRUE;
    public static String galleryTitle;
    /**
     * Read from the launch intent in onCreate. A value of 0, which is also what getInt returns
     * when the extra is missing, is turned into Integer.MAX_VALUE.
     */
    public static int maxSelection;
    /**
     * Chooses the tabs in setupViewPager: 1 gives images and videos, 2 images only, 3 videos only.
     */
    public static int mode;
    /**
     * When this is 1 and something is selected, onPostResume starts hiding at once and sets it
     * back to 0, so it fires only once.
     */
    public static int hideOnResume;
    /**
     * Drives the title and the button's visibility in onPostResume, and the count shown in the
     * confirm dialog. onCreate sets it to 0.
     */
    public static int selectedCount;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * 1 means ads are shown. getAdsState supplies the value, and every ad step checks it before
     * touching an ad object.
     */
    private int adsState = 0;
    private ConsentForm consentForm;
    private AdRequest adRequest;
    private Bundle adExtras;
    private AdView bannerAdView;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    private FloatingActionButton fab;
    private String mimeType;
    private Boolean mainDirExists;
    private Boolean imagesDirExists;
    private Boolean videosDirExists;
    /**
     * Set by hideSelectedFiles just before MoveFilesTask starts, and shown by that task's
     * onPreExecute.
     */
    public String progressMessage = "";
    /**
     * These per-file fields are overwritten on each pass of the loop in
     * MoveFilesTask.doInBackground, on the background thread.
     */
    private File movedFile;
    private File sourceFile;
    private File mainDir;
    private File imagesDir;
    private File videosDir;
    private String fileName;
    private String absolutePath;
    private String folderName;
    private String extension;
    private String externalStorageDir;
    private SharedPreferences.Editor editor;
    private LinearLayout adsLayout;
   private PermissionUtil permissionUtil;
    private PackageManager packageManager;

    private String consentStatusName;

    /**
     * Routes on the stored consent status. Personalized ads load directly. Non-personalized ads
     * are requested only inside the EEA or where the location is unknown; elsewhere personalized
     * ads are used. An unknown status inside the EEA opens the consent form.
     */
    private void requestConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getResources().getString(R.string.pubID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                switch (consentStatus) {
                    case PERSONALIZED:
                        loadPersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            loadNonPersonalizedAds();
                        } else {
                            loadPersonalizedAds();
                        }
                        break;
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            loadConsentForm();
                        } else {
                            loadPersonalizedAds();
                        }
                        break;
                    default:
                        break;
                }
            }

            // On failure no ad request is built, so no banner is loaded.
            @Override
            public void onFailedToUpdateConsentInfo(String s) {
            }
        });
    }

    /**
     * Only code 2 maps to the storage permission. Any other code yields PERMISSION_DENIED, so
     * callers treat it as not granted.
     */
    private int getPermissionState(int i) {
        return i != 2 ? PackageManager.PERMISSION_DENIED : ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Points at the pager and then the tabs, in that order. It stores "1" under the guide key, so
     * getGuideState returns 1 and onCreate won't show the guide again. The help menu item can
     * still show it.
     */
    private void showGuide() {
        GuideView guide = new GuideView(this);
        ArrayList<GuideTarget> targets = new ArrayList<>();
        guide.setAlpha(0.9F);
        targets.add(new GuideTarget(viewPager, getResources().getString(R.string.GalleryString1), 'b', new RoundedRectShape(10.0F)));
        targets.add(new GuideTarget(tabLayout, getResources().getString(R.string.GalleryString2), 'b', new RoundedRectShape(10.0F)));
        guide.showSequence(targets);
        SharedPreferences preferences = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString(getResources().getString(R.string.guidlinesScreenAlbum), "1");
        editor.apply();

    }

    /**
     * If the privacy URL string does not parse, privacyUrl stays null and is still passed to the
     * builder. The form is shown only once its onConsentFormLoaded callback fires.
     */
    private void loadConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getApplication().getString(R.string.privacyURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // When the user chooses ad-free, no ad request is built and no banner is loaded.
                if (!userPrefersAdFree) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            consentStatusName = "PERSONALIZED";
                            loadPersonalizedAds();
                            break;
                        case NON_PERSONALIZED:
                            consentStatusName = "NON_PERSONALIZED";
                            loadNonPersonalizedAds();
                            break;
                        // A status still UNKNOWN after the form closes is treated like
                        // personalized.
                        case UNKNOWN:
                            consentStatusName = "UNKNOWN";
                            loadPersonalizedAds();
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
            }

            public void onConsentFormLoaded() {
                showConsentForm();
            }

            @Override
            public void onConsentFormOpened() {
            }
        });

        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * Pages are added in a fixed order, images first, so with mode 1 the images tab is page 0 and
     * the videos tab is page 1. Any mode other than 1, 2 or 3 adds no page.
     */
    private void setupViewPager(ViewPager viewPager) {
       GalleryPagerAdapter mAdapter = new GalleryPagerAdapter(getSupportFragmentManager());
        if (mode == 1 || mode == 2) {
            mAdapter.addFragment(new ImagesFragment(), getResources().getString(R.string.imgTabTitle));
        }
        if (mode == 1 || mode == 3) {
            mAdapter.addFragment(new VideosFragment(), getResources().getString(R.string.videoTabTitle));
        }
        viewPager.setAdapter(mAdapter);
    }

    private void showConsentForm() {
        // Calls restartApp when the form is null, and calls it a second time through the else
        // branch below.
        if (consentForm == null) restartApp("12");
        if (consentForm != null) consentForm.show(); else restartApp("11");
    }

    /**
     * Only acts when ads are on. If the interstitial is not ready yet, it goes straight to hiding
     * so the user is not left waiting. Any exception is swallowed.
     */
    private void showInterstitial() {
        try {
            if (adsState == 1) {
                if (interstitialAd != null && interstitialAd.isLoaded())
                    interstitialAd.show(); else hideSelectedFiles(getResources().getString(R.string.threadProccesHideAllSelectMessage), "1");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only code 2 gets the storage title and message. The positive button asks for the permission
     * again, whose result comes back to onRequestPermissionsResult.
     */
    private void showPermissionRationale(final int i){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (i == 2){
            builder.setTitle(getResources().getString(R.string.permissionTitle));
            builder.setMessage(getResources().getString(R.string.permissionMessage));
        }
        builder.setPositiveButton(getResources().getString(R.string.next1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (i == 2){
                    requestStoragePermission(2);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the user has to press one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Relaunches the app's launcher activity with FLAG_ACTIVITY_CLEAR_TOP. It uses the
     * packageManager field, which onCreate sets before anything here can call this method.
     */
    private void restartApp(String errorCode) {
        Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (launchIntent.resolveActivity(packageManager) != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
        }
    }

    /**
     * Uses mkdir, which creates only one level. The images and videos folders can be made only if
     * the main folder exists, so the main folder has to come first. The three flags record whether
     * each folder exists afterwards, and exceptions are ignored.
     */
    private void createDirectories() {
        mainDir = new File(externalStorageDir + getResources().getString(R.string.HidePhotosAndVideosDirectory));
        imagesDir = new File(externalStorageDir + getResources().getString(R.string.HidePhotosAndVideosDirectory) + getResources().getString(R.string.privateimages));
        videosDir = new File(externalStorageDir + getResources().getString(R.string.HidePhotosAndVideosDirectory) + getResources().getString(R.string.privatevideos));

        try {
            mainDirExists = mainDir.exists();
            if (!mainDirExists) {
                mainDirExists = mainDir.mkdir();
            }
            imagesDirExists = imagesDir.exists();
            if (!imagesDirExists) {
                imagesDirExists = imagesDir.mkdir();
            }
            videosDirExists = videosDir.exists();
            if (!videosDirExists) {
                videosDirExists = videosDir.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The listener chains the interstitial into the hide. onAdLoaded shows the ad, and closing it
     * starts the hide. A load failure starts the hide only while handleAdFailure is still true.
     */
    private void setupInterstitial() {
        if (adsState == 1) {
            interstitialAd = new InterstitialAd(getBaseContext());
            interstitialAd.setAdUnitId(getString(R.string.fullScreen));
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    hideSelectedFiles(getResources().getString(R.string.threadProccesHideAllSelectMessage), "2");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (handleAdFailure){
                        handleAdFailure = false;
                        hideSelectedFiles(getResources().getString(R.string.threadProccesHideAllSelectMessage), "3 ");
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    showInterstitial();
                }

                @Override
                public void onAdOpened() {
                }
            });
        }
    }

    /**
     * Uses the adRequest that loadPersonalizedAds or loadNonPersonalizedAds has just built.
     * Exceptions are ignored, so a failed banner never stops the activity.
     */
    private void loadBanner() {
        try {
            if (adsState == 1) {
                bannerAdView.loadAd(adRequest);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a wait dialog that hideSelectedFiles later dismisses. With ads on, an interstitial
     * that is already loading or loaded skips the wait and hiding starts now. Otherwise a new load
     * is started, and its listener calls hideSelectedFiles later.
     */
    private void startHiding() {
        try {
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.threadProcceTitle), getResources().getString(R.string.threadProccesWait), false);
            progressDialog.show();
            if (adsState == 1) {
                if (interstitialAd.isLoading() || interstitialAd.isLoaded()) hideSelectedFiles(getResources().getString(R.string.threadProccesHideAllSelectMessage), "4 ");
                else interstitialAd.loadAd(adRequest);
            } else hideSelectedFiles(getResources().getString(R.string.threadProccesHideAllSelectMessage), "10 ");

        } catch (Exception e){
            // Any exception on the ad path still leads to hiding the files.
            hideSelectedFiles(getResources().getString(R.string.threadProccesHideAllSelectMessage),"7 ");
        }
    }

    /**
     * Needs progressDialog to exist, which startHiding ensures by creating it first. The wait
     * dialog is closed before MoveFilesTask opens its own progress dialog in onPreExecute.
     */
    private void hideSelectedFiles(String message, String method) {
        progressDialog.dismiss();
        progressMessage = message;
        MoveFilesTask moveFilesTask = new MoveFilesTask();
        moveFilesTask.execute();

    }

    /**
     * There are three branches after a grant check. The first shows the rationale dialog when
     * Android says to. The second sends the user to the app's settings page when the preference
     * checked here is set. The third requests the permission and passes the same "storage" key to
     * updatePermissionPreference. Because the 225 result calls back into this method, the check
     * repeats after each answer.
     */
    private void checkStoragePermission() {
        int permissionCheck = getPermissionState(2);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionRationale(2);
        } else if (permissionUtil.checkPermissionPreference("storage")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.PermissionDenidMessage));
            builder.setTitle(getResources().getString(R.string.PermissionDenidTitle));

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            requestStoragePermission(2);
            permissionUtil.updatePermissionPreference("storage");
        }
    }

    // Tells the media store about a moved file: rescans it if it still exists, else removes its entry.
    public Boolean updateMediaStore(File file, Uri uri, String column) {
        // Stays TRUE unless the delete throws. A delete that matches no row still counts as
        // success.
        Boolean success = Boolean.TRUE;
        // From KitKat on, a file that still exists is rescanned, and a file gone from its path has
        // its row deleted where column equals that path. Example: after /sdcard/DCIM/Camera/a.jpg
        // is moved, it no longer exists, so its row in the images table is deleted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (file.exists()) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri mediaPathUri = Uri.fromFile(file);
                mediaScanIntent.setData(mediaPathUri);
                getBaseContext().sendBroadcast(mediaScanIntent);
            } else {
                try {
                    String whereClause = column + "=?";
                    ContentResolver resolver = getBaseContext().getContentResolver();
                    resolver.delete(uri, whereClause, new String[]{file.getPath()});
                } catch (Exception e) {
                    success = false;
                }
            }
        } else {
            // Before KitKat, a media-mounted broadcast for the path is sent instead.
            getBaseContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + file.getAbsolutePath())));
        }
        return success;
    }

    /**
     * The "npa" extra set to "1" asks AdMob for non-personalized ads. The same adRequest is later
     * reused by startHiding for the interstitial.
     */
    public void loadNonPersonalizedAds() {
        adExtras = new Bundle();
        adExtras.putString("npa", "1");
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();
        loadBanner();
    }

    public void loadPersonalizedAds() {
        adRequest = new AdRequest.Builder().build();
        loadBanner();
    }

    /**
     * Order matters here. permissionUtil and packageManager have to be set before
     * checkStoragePermission, adsState before setupInterstitial and requestConsent, and
     * bannerAdView before a consent callback loads the banner. externalStorageDir has to be set
     * before createDirectories, which runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_gallery);
        permissionUtil = new PermissionUtil(this);
        packageManager = getPackageManager();
        checkStoragePermission();
        externalStorageDir = Environment.getExternalStorageDirectory().toString();
        adsState = getAdsState();
        adsLayout = findViewById(R.id.AdsLayout);
        Timer timerAds = new Timer();
        bannerAdView = findViewById(R.id.bannerAds);
        setupInterstitial();
        // With ads off, the ad area is hidden instead of requesting consent.
        if (adsState == 1) requestConsent();
        else {
            if (adsLayout.getVisibility() == View.VISIBLE) adsLayout.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // Nothing is selected, so a toast is shown and no dialog opens.
                if (selectedCount == 0)
                    StyledToast.makeText(Gallery.this, getResources().getString(R.string.nomediaSelect), Toast.LENGTH_SHORT, true).show();
                else {
                    View dialoglayout = LayoutInflater.from(Gallery.this).inflate(R.layout.dialog_media_hide_show, null);
                    AlertDialog alertDialog = new AlertDialog.Builder(Gallery.this).create();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        Objects.requireNonNull(alertDialog.getWindow()).getAttributes().windowAnimations = R.anim.effect_box;
                    alertDialog.setCancelable(false);
                    alertDialog.setView(dialoglayout);

                    TextView bodytext = dialoglayout.findViewById(R.id.bddialog);
                    bodytext.setText(selectedCount + " " + getResources().getString(R.string.privateMediaMessage));

                    dialoglayout.findViewById(R.id.buttonDisagree).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming starts the hide. The dialog is dismissed after
                            // startHiding has shown its wait dialog.
                            startHiding();
                            alertDialog.dismiss();
                        }
                    });

                    dialoglayout.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    alertDialog.show();
                }
            }
        });
        // Assumes the launch intent has extras; the title, limit and mode all come from them.
        galleryTitle = getIntent().getExtras().getString("title");
        maxSelection = getIntent().getExtras().getInt("maxSelection");
        if (maxSelection == 0) maxSelection = Integer.MAX_VALUE;
        mode = getIntent().getExtras().getInt("mode");
        setTitle(galleryTitle);
        // A new session starts with no selection. The shared static path and state lists are
        // cleared below for the same reason.
        selectedCount = 0;

        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        OpenGallery.selectedStates.clear();
        OpenGallery.selectedPaths.clear();
        // Shown only on first use, which getGuideState reports as 0.
        if (getGuideState() == 0) showGuide();
        createDirectories();
    }

    /**
     * A missing value means ads are on (returns 1). A stored value that is not a number makes
     * parseInt throw NumberFormatException.
     */
    public int getAdsState() {
        SharedPreferences preferences = getSharedPreferences(getResources().getString(R.string.AdsClose1), MODE_PRIVATE);
        String value = preferences.getString(getResources().getString(R.string.AdsClose2), null);
        if (value == null) return 1;
        else
            return Integer.parseInt(value);
    }

    /**
     * Returns 0 until showGuide has stored "1". Like getAdsState, it parses the stored string.
     */
    public int getGuideState() {
        SharedPreferences preferences = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        String value = preferences.getString(getResources().getString(R.string.guidlinesScreenAlbum), null);
        if (value == null) return 0;
        else
            return Integer.parseInt(value);
    }

    /**
     * Only code 2 requests anything. The request code 225 is the one onRequestPermissionsResult
     * matches.
     */
    public void requestStoragePermission(int requestCode){
        if (requestCode == 2) ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 225);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Lets the user run the guide again at any time, not just on first use.
        if (id == R.id.help) {
            try {
                showGuide();
            } catch (ActivityNotFoundException e) {
                restartApp("15");
            }
            return true;
        }
        // Builds a share intent whose type, subject and text come from string resources, and lets
        // the user pick the target app.
        if (id == R.id.Share) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType(getApplication().getString(R.string.notifsharingPlan));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "\n");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareAppText) + "\n\n" + getApplication().getString(R.string.inAppShare_Menu));
                startActivity(Intent.createChooser(sendIntent, "Select App"));
            } catch (ActivityNotFoundException e) {
                restartApp("7");
            }
            return true;
        }

        if (id == R.id.action_settings) {
            try {
                Intent settingsIntent = new Intent(this, Settings.class);
                startActivity(settingsIntent);
            } catch (ActivityNotFoundException e) {
                restartApp("7");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on each return to the activity. With a selection, the title shows the count and the
     * button appears; with none, the default title returns and the button hides.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (selectedCount > 0) {
            setTitle(selectedCount + " " + getResources().getString(R.string.selectFilesMessage));
            fab.setVisibility(View.VISIBLE);
            if (hideOnResume == 1) {
                startHiding();
                hideOnResume = 0;
            }
        } else {
            setTitle(getResources().getString(R.string.publicGallerTitle));
            fab.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 225:
                // Runs the check again whatever the answer was, so a denial leads to the
                // rationale, the settings dialog or another request.
                checkStoragePermission();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // Moves the selected files into the hidden images/videos folders and updates the media store.
    private class MoveFilesTask extends AsyncTask<String, Void, String> {

        /**
         * Handles each selected path in order. Example: /storage/emulated/0/DCIM/Camera/a.jpg has
         * the parent .../DCIM/Camera, so folderName becomes "/Camera" and then "Camera", and the
         * target is the main folder + "/.images/Camera/a.jpg".
         */
        @Override
        protected String doInBackground(String... params) {
            createDirectories();
            File filePrivateStorage = new File(externalStorageDir + getResources().getString(R.string.HidePhotosAndVideosDirectory));
            for (int i = 0; i < OpenGallery.selectedPaths.size(); i++) {
                sourceFile = new File(OpenGallery.selectedPaths.get(i));
                fileName = sourceFile.getName();
                absolutePath = sourceFile.getAbsolutePath();
                folderName = sourceFile.getParent().substring(sourceFile.getParent().lastIndexOf("/")).trim();
                // This is everything from the last dot of the full path, in lower case, so ".JPG"
                // matches too. A path with no dot makes lastIndexOf return -1 and substring throw,
                // which ends the loop.
                extension = absolutePath.substring(absolutePath.lastIndexOf(".")).trim().toLowerCase(Locale.ROOT);
                String createFolderPath = "";
                folderName = folderName.replaceAll("/", "");
                // Any other extension leaves createFolderPath empty. That file then goes into a
                // folder named after its source folder directly under the main folder, and neither
                // media-store branch below runs for it.
                if (extension.equals(".jpg") || extension.equals(".jpeg") || extension.equals(".png") || extension.equals(".gif")) {
                    mimeType = "image/" + extension.replaceAll(".", "");
                    createFolderPath = ".images";
                } else if (extension.equals(".mp4") || extension.equals(".3gp") || extension.equals(".mpeg") || extension.equals(".mpg") || extension.equals(".avi") || extension.equals(".divx")) {
                    mimeType = "image/" + extension.replaceAll(".", "");
                    createFolderPath = ".videos";
                }
                // mkdir creates only the last level, so the source-named folder can be made only
                // if its .images or .videos parent exists.
                File newFilePath = new File(filePrivateStorage + "/" + createFolderPath + "/" + folderName + "/");
                if (!newFilePath.exists())
                   newFilePath.mkdir();
                movedFile = new File(filePrivateStorage + "/" + createFolderPath + "/" + folderName + "/" + fileName);
                // A hidden file of the same name, from another folder of that name, is kept: this
                // one gets the first free name with a number in front.
                for (int n = 1; movedFile.exists(); n++)
                    movedFile = new File(newFilePath, n + "_" + fileName);
                // The file is moved only when the target folder exists. The result of renameTo is
                // not checked.
                if (newFilePath.exists()) {
                    sourceFile.renameTo(movedFile);
                }
                // After a successful move, the source path is gone, so updateMediaStore deletes
                // its row. If the move did not happen, the file still exists, so it is rescanned,
                // the method returns true and the rename is tried once more.
                if (newFilePath.exists()) {
                    if (createFolderPath.equals(".images")) {
                        if (updateMediaStore(sourceFile, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA)) {
                            sourceFile.renameTo(movedFile);
                        }
                    } else if (createFolderPath.equals(".videos")) {
                        if (updateMediaStore(sourceFile, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA)) {
                            sourceFile.renameTo(movedFile);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Waits three seconds, with ticks that do nothing, then closes the activity and dismisses
         * the progress dialog opened in onPreExecute.
         */
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    finish();
                    progressDialog.dismiss();
                }
            }.start();


        }

        @Override
        protected void onPreExecute() {
            // The dialog is indeterminate and shows progressMessage. Setting handleAdFailure back
            // to TRUE means a later run can again start from an ad load failure.
            progressDialog = ProgressDialog.show(Gallery.this, getResources().getString(R.string.threadProcceTitle), progressMessage, true);
            progressDialog.show();
            handleAdFailure = Boolean.TRUE;

        }
    }

    /**
     * Keeps two parallel lists, so the title at index i belongs to the fragment at index i.
     * setupViewPager adds every page before setAdapter is called.
     */
    class GalleryPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public void addFragment(Fragment fragment, String fragmentTitle) {
            fragments.add(fragment);
            titles.add(fragmentTitle);
        }

        public GalleryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
