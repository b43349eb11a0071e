/*
 * Shows a full-screen tabbed gallery of image and/or video fragments and, once the user confirms a
 * selection, moves each selected file into a subfolder under the external storage Pictures folder
 * and adds it to MediaStore. onCreate reads the intent extras and resets the shared static
 * selection state, which onPostResume and the confirm button then read. When the stored ads mode
 * is 1, consent info decides between a personalized and a non-personalized AdMob request, and that
 * request is used by the banner and by the interstitial. The move task then starts after the
 * interstitial closes, after its first load failure, or at once when no ad is involved.
 * startMoveTask must set progressDialog before runMoveTask dismisses it.
 */
package garnovio.hidephotosandvideos.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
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

import media.core.guide.shape.RoundedRectShape;
import media.core.guide.target.GuideTarget;
import media.core.guide.view.GuideView;
import media.gallery.fragments.ImagesFragment;
import media.gallery.fragments.VideosFragment;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import ui.toast.styled.StyledToast;
import garnovio.hidephotosandvideos.R;
import garnovio.hidephotosandvideos.Services.PermissionUtil;

public class PrivateGallery extends AppCompatActivity {

    /**
     * Comes from the "mode" extra. setupViewPager adds both tabs for 1, only images for 2 and only
     * videos for 3.
     */
    public static int galleryMode;
    /**
     * Lets only one onAdFailedToLoad start a move. It is static, so all instances share it, and
     * MoveMediaTask.onPreExecute sets it back to true.
     */
    private static Boolean handleAdFailure = true;
    /**
     * Comes from the "maxSelection" extra, where 0 becomes Integer.MAX_VALUE so there is no limit.
     */
    public static int maxSelection;
    /**
     * When it is 1 at onPostResume and something is selected, the move starts and the field is
     * reset to 0, so the move runs once.
     */
    public static int pendingMove;
    public static String pageTitle;
    /**
     * onCreate sets it to 0. onPostResume uses it for the title and the fab's visibility, and the
     * confirm dialog shows it as the count.
     */
    public static int selectedCount;
    private SharedPreferences.Editor prefsEditor;
    private FloatingActionButton fab;
    /**
     * Built only when adsMode is 1; otherwise it stays null.
     */
    private InterstitialAd interstitialAd;
    private PermissionUtil permissionHelper;
    private ConsentForm consentForm;
    private String consentStatus;
    private PackageManager packageManager;
    /**
     * Stays null until consent resolves and loadPersonalizedAd or loadNonPersonalizedAd builds it.
     * The banner and the interstitial both load with it.
     */
    private AdRequest adRequest;
    private Bundle adExtras;
    private AdView bannerAd;
    private LinearLayout adsLayout;


    /**
     * Set from getAdsMode in onCreate, where 1 turns on consent and ads and any other value hides
     * the ad layout.
     */
    private int adsMode=0;
    /**
     * startMoveTask and MoveMediaTask.onPreExecute each replace it, and runMoveTask and the
     * post-execute timer dismiss whichever dialog is current.
     */
    private ProgressDialog progressDialog;

    /**
     * These fields are written by MoveMediaTask on its background thread and are overwritten for
     * each selected file.
     */
    private File privateFolder;
    private File sourceFile;
    private File destinationFile;
    private String fileName;
    private String parentPath;
    private String filePath;
    private String fileExtension;
    private String mediaFolderName="";
    private String mimeType="";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Carries the text from runMoveTask to the progress dialog that onPreExecute builds.
     */
    public String statusMessage="";


    /**
     * Asks the consent SDK for the status of the publisher id in resources and turns the status
     * into an ad request or a consent form. If the update fails, nothing is built, so adRequest
     * stays null and loadBannerAd is never called.
     */
    private  void  loadConsentStatus(){

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getResources().getString(R.string.pubID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // The NON_PERSONALIZED and UNKNOWN cases fall back to personalized ads whenever
                // the isRequestLocationInEeaOrUnknown() check is false.
                switch (consentStatus){
                    // The user already agreed, so a default request is built and the banner loads.
                    case PERSONALIZED:
                        loadPersonalizedAd();
                        break;
                    case NON_PERSONALIZED:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            loadNonPersonalizedAd();
                        } else {
                            loadPersonalizedAd();
                        }
                        break;
                    // When the location is in the EEA or unknown, the form asks the user, and its
                    // close callback builds the request.
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                            showConsentForm();
                        } else {
                            loadPersonalizedAd();
                        }
                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {

            }
        });
    }

    /**
     * Maps a request code to a grant result. Only code 2 checks WRITE_EXTERNAL_STORAGE; any other
     * code returns PERMISSION_DENIED, so callers treat it as not granted.
     */
    private int getStorageGrantResult(int requestCode) {
        final int grantResult;
        switch (requestCode) {
            case 2:
                grantResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            default:
                grantResult = PackageManager.PERMISSION_DENIED;
        }
        return grantResult;
    }

    @Override
    @SuppressLint({"StaticFieldLeak", "InlinedApi"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hides the status bar for the whole window before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // permissionHelper and packageManager have to exist before checkStoragePermission and
        // restartApp use them.
        permissionHelper = new PermissionUtil(this);
        packageManager = getPackageManager();
        checkStoragePermission();

        // adsMode must be read before setupInterstitialAd and the check below, since both branch
        // on it.
        adsMode = getAdsMode();
        adsLayout=findViewById(R.id.AdsLayout);

        new Timer();
        bannerAd = findViewById(R.id.bannerAds);
        setupInterstitialAd();

        if (adsMode == 1) {
            loadConsentStatus();
        } else if(adsLayout.getVisibility()==View.VISIBLE) {
            adsLayout.setVisibility(View.GONE);
        }

        fab = findViewById(R.id.fab);
        fab.setImageResource(R.drawable.showeye);
        // With nothing selected it only shows a toast. Otherwise it opens a non-cancelable dialog
        // whose text starts with the count, so 3 selected files read "3 " followed by the message.
        fab.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (selectedCount == 0) {
                    StyledToast.makeText(PrivateGallery.this, getResources().getString(R.string.nomediaSelectShow), Toast.LENGTH_SHORT, true).show();
                } else {
                    View mDialogView = LayoutInflater.from(PrivateGallery.this).inflate(R.layout.dialog_media_hide_show, null);
                    final AlertDialog alertDialog = new AlertDialog.Builder(PrivateGallery.this).create();
                    alertDialog.getWindow().getAttributes().windowAnimations = R.anim.effect_box;
                    alertDialog.setCancelable(false);
                    alertDialog.setView(mDialogView);
                    ((TextView) mDialogView.findViewById(R.id.bddialog)).setText(selectedCount + " " + getResources().getString(R.string.publiceMediaMessage));
                    // The buttonDisagree view confirms the dialog: it starts the move task, then
                    // closes the dialog.
                    mDialogView.findViewById(R.id.buttonDisagree).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            startMoveTask();
                            alertDialog.dismiss();
                        }
                    });
                    mDialogView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    // This second assignment replaces the animation set when the dialog was
                    // created, so the style resource is the one used when the dialog shows.
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    alertDialog.show();
                }


            }
        });
        // getExtras() is used without a null check, so this activity must be started with an
        // extras bundle holding "title", "maxSelection" and "mode".
        pageTitle = getIntent().getExtras().getString("title");
        maxSelection = getIntent().getExtras().getInt("maxSelection");
        if (maxSelection == 0) {
            maxSelection = Integer.MAX_VALUE;
        }
        galleryMode = getIntent().getExtras().getInt("mode");
        setTitle(pageTitle);
        // The count and OpenPrivateGallery's static selection lists can hold values from an
        // earlier instance, so they are cleared and each launch starts with nothing selected.
        selectedCount = 0;
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        OpenPrivateGallery.selectedFlags.clear();
        OpenPrivateGallery.selectedPaths.clear();

        // getGuidelinesState returns 0 until showGuidelines has stored "1", so the tour shows on
        // the first visit only.
        if(getGuidelinesState() == 0) {
            showGuidelines();
        }

    }

    /**
     * Shows a tour at 0.90 alpha that highlights the view pager and then the tabs, with rounded
     * rectangles of radius 10. It then stores "1" in the package-named preferences, which stops
     * onCreate from showing it again. The help menu item still calls it on every tap.
     */
    private void showGuidelines() {
        GuideView tutorial = new GuideView(this);

        ArrayList<GuideTarget> guidelinesList = new ArrayList<>();

        tutorial.setAlpha(0.90f);

        guidelinesList.add(new GuideTarget(viewPager, getResources().getString(R.string.pGalleryString1), 'b', new RoundedRectShape(10.0f)));

        guidelinesList.add(new GuideTarget(tabLayout, getResources().getString(R.string.pGalleryString2), 'b', new RoundedRectShape(10.0f)));

        tutorial.showSequence(guidelinesList);

        SharedPreferences preferences  = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = preferences.edit();
        prefsEditor.putString(getResources().getString(R.string.guidlinesScreenPAlbum),"1");
        prefsEditor.apply();
    }

    /**
     * Builds the consent form with the privacy URL from resources. If that string is not a valid
     * URL, the exception is printed and a null URL goes to the builder. load() runs
     * asynchronously, and onConsentFormLoaded shows the form.
     */
    private void showConsentForm() {

        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getApplication().getString(R.string.privacyURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(final ConsentStatus status,
                                      final Boolean userPrefersAdFree) {
                // When userPrefersAdFree is true, no request is built and no banner loads.
                if(!userPrefersAdFree){

                    switch (status) {
                        case PERSONALIZED:
                            consentStatus ="PERSONALIZED";
                            loadPersonalizedAd();
                            break;
                        case NON_PERSONALIZED:
                            consentStatus ="NON_PERSONALIZED";
                            loadNonPersonalizedAd();
                            break;
                        // A form closed with an unknown status still falls back to a personalized
                        // request.
                        case UNKNOWN:
                            consentStatus ="UNKNOWN";
                            loadPersonalizedAd();
                            break;
                    }

                }
            }

            @Override
            public void onConsentFormLoaded() {
                showConsentFormFallback();
            }

            @Override
            public void onConsentFormOpened() {
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                Toast.makeText(getApplicationContext(), "Consent Form Error Try Again", Toast.LENGTH_SHORT).show();
            }
        });

        // The form offers both ad choices, and the close callback maps whichever one the user
        // picks.
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        consentForm = builder.build();
        consentForm.load();

    }

    /**
     * Tabs are added in a fixed order, images then videos, so mode 1 gives two tabs. A mode other
     * than 1, 2 or 3 adds none.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        if (galleryMode == 1 || galleryMode == 2) {
            adapter.addFragment(new ImagesFragment(), getResources().getString(R.string.privateTxt) + " " + getResources().getString(R.string.imgTabTitle));
        }
        if (galleryMode == 1 || galleryMode == 3) {
            adapter.addFragment(new VideosFragment(), getResources().getString(R.string.privateTxt) + " " + getResources().getString(R.string.videoTabTitle));
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Called when the form finishes loading. consentForm is assigned before load() starts, so it
     * is shown here. A null form instead relaunches the app through restartApp.
     */
    private void showConsentFormFallback() {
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
     * Runs from onAdLoaded, and only when adsMode is 1. A loaded ad is shown, and the move starts
     * when onAdClosed fires; otherwise the move starts right away. Exceptions are ignored.
     */
    private void showInterstitialIfLoaded() {
        try {
            if (adsMode == 1) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    runMoveTask(getResources().getString(R.string.threadProccesShowAllSelectMessage), "1");
                }
            }
        } catch (Exception err) {
        }

    }

    /**
     * Explains why storage access is needed. Only code 2 sets the title and message. The positive
     * button requests the permission again, and the negative button only closes the dialog,
     * leaving access ungranted.
     */
    private void showPermissionRationale(int requestCode) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        switch (requestCode) {
            case 2:
                alertBuilder.setTitle(getResources().getString(R.string.permissionTitle));
                alertBuilder.setMessage(getResources().getString(R.string.permissionMessage));
        }
        alertBuilder.setPositiveButton(getResources().getString(R.string.next1), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch (requestCode) {
                    case 2:
                        requestStoragePermission(2);
                        break;
                }
                dialog.dismiss();
            }
        });
        alertBuilder.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Starts the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities
     * above it when it already sits in the task. It starts nothing if no activity resolves the
     * intent.
     */
    private void restartApp(String errorCode) {
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (i.resolveActivity(packageManager) != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Only with ads on, it creates the interstitial with the unit id from resources. Its listener
     * drives the move: a load shows the ad, a close starts the move, and the first failure starts
     * the move.
     */
    private void setupInterstitialAd() {
        if (adsMode == 1) {
            interstitialAd = new InterstitialAd(getBaseContext());
            interstitialAd.setAdUnitId(getString(R.string.fullScreen));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    // The only load request comes from startMoveTask, so the ad appears right
                    // after the user confirms the move.
                    showInterstitialIfLoaded();
                }

                @Override
                public void onAdClosed() {
                    runMoveTask(getResources().getString(R.string.threadProccesShowAllSelectMessage), "2");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A second failure before the next MoveMediaTask starts finds the flag false,
                    // so it cannot start a second move.
                    if (handleAdFailure) {
                        handleAdFailure = false;
                        runMoveTask(getResources().getString(R.string.threadProccesShowAllSelectMessage), "3 ");
                    }
                }

                @Override
                public void onAdOpened() {

                }
            });
        }
    }

    /**
     * Loads the banner with whatever adRequest consent produced, only when adsMode is 1.
     * Exceptions are ignored.
     */
    private void loadBannerAd() {
        try {
            if (adsMode == 1) {
                bannerAd.loadAd(adRequest);
            }

        } catch (Exception err) {
        }
    }

    /**
     * Shows a wait dialog first, because every path ends in runMoveTask, which dismisses it. With
     * ads on, if no interstitial is loading or loaded, it requests one and lets the listener start
     * the move later. Otherwise, and also when any exception is thrown, it moves at once.
     */
    private void startMoveTask() {
        try {
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.threadProcceTitle), getResources().getString(R.string.threadProccesWait), false);
            progressDialog.show();
            if (adsMode == 1) {
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    interstitialAd.loadAd(adRequest);
                } else {
                    runMoveTask(getResources().getString(R.string.threadProccesShowAllSelectMessage), "4 ");
                }
            } else {
                runMoveTask(getResources().getString(R.string.threadProccesShowAllSelectMessage), "4 ");
            }
        } catch (Exception err) {
            runMoveTask(getResources().getString(R.string.threadProccesShowAllSelectMessage), "7 ");
        }
    }

    private void runMoveTask(String message, String erCode) {
        // Expects progressDialog to have been set by startMoveTask. MoveMediaTask.onPreExecute
        // replaces it with a dialog that shows message.
        progressDialog.dismiss();
        statusMessage=message;
        new MoveMediaTask().execute();
    }

    /**
     * Has three branches when write access is missing. If the system asks for a rationale, it
     * shows the explanation dialog. If permissionHelper.checkPermissionPreference("storage") is
     * false, it requests the permission and records "storage". Otherwise it shows a non-cancelable
     * dialog that leads to the app's settings page.
     */
    private void checkStoragePermission() {
        int permission = getStorageGrantResult(2);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(PrivateGallery.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(2);
            } else if (!permissionHelper.checkPermissionPreference("storage")) {
                requestStoragePermission(2);
                permissionHelper.updatePermissionPreference("storage");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.PermissionDenidMessage));
                builder.setTitle(getResources().getString(R.string.PermissionDenidTitle));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The "package" URI opens this app's details page in system settings,
                        // where the user can grant the permission by hand.
                        startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();
            }
        }
    }

    /**
     * DATA is the MediaStore column holding the file's absolute path. DATE_TAKEN is set to the
     * insert time in milliseconds.
     */
    public void insertImageMedia(String filePath, Context context,String mediaMimeType) {
        // Called only after renameTo succeeds, with the new path and the MIME type that
        // MoveMediaTask derived.
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        image.put(MediaStore.Images.Media.MIME_TYPE, mediaMimeType);
        image.put(MediaStore.Images.Media.DATA, filePath);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    /**
     * Does the same as insertImageMedia but adds a row to the external video table, and is used
     * for files moved into Private-videos.
     */
    public void insertVideoMedia(String filepath, Context context,String mediaMimeType) {
        ContentValues video = new ContentValues();
        video.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        video.put(MediaStore.Video.Media.MIME_TYPE, mediaMimeType);
        video.put(MediaStore.Video.Media.DATA, filepath);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
    }

    /**
     * The "npa" extra set to "1" tells AdMob to serve non-personalized ads; the banner then loads
     * with this request.
     */
    public void loadNonPersonalizedAd() {
        adExtras = new Bundle();
        adExtras.putString("npa", "1");
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, adExtras).build();
        loadBannerAd();
    }

    /**
     * A plain request with no extras, which serves personalized ads, followed by a banner load.
     */
    public void loadPersonalizedAd() {
        adRequest = new AdRequest.Builder().build();
        loadBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Help replays the tour, Share opens a chooser for a text intent built from string resources,
     * and settings opens the Settings activity. Each of these returns true, and any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.help) {
            try {
                showGuidelines();
            } catch (ActivityNotFoundException err) {
                restartApp("15");
            }
            return true;
        } else if (id == R.id.Share) {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType(getApplication().getString(R.string.notifsharingPlan));
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "\n");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareAppText) + "\n\n" + getApplication().getString(R.string.inAppShare_Menu));
                startActivity(Intent.createChooser(sharingIntent, "Select App"));
            } catch (ActivityNotFoundException err2) {
                restartApp("7");
            }
            return true;
        } else if (id == R.id.action_settings) {
            try {
                startActivity(new Intent(PrivateGallery.this, Settings.class));
            } catch (ActivityNotFoundException err3) {
                restartApp("7");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs every time the activity returns to the foreground, so it picks up selection changes
     * made while paused. With 2 files selected the title reads "2 " followed by the message and
     * the fab shows. With none, the default title returns and the fab hides.
     */
    @Override
    @SuppressLint("RestrictedApi")
    protected void onPostResume() {
        super.onPostResume();
        if (selectedCount > 0) {
            setTitle(selectedCount + " " + getResources().getString(R.string.selectFilesMessage));
            fab.setVisibility(View.VISIBLE);
            if (pendingMove == 1) {
                startMoveTask();
                pendingMove = 0;
            }
        } else {
            setTitle(getResources().getString(R.string.privateGallerTitle));
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 225 is the request code that requestStoragePermission uses. Checking again re-enters the
        // three branches, so the user is asked until access is granted or they are sent to
        // settings.
        if (requestCode == 225) {
            checkStoragePermission();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 1 (ads shown) unless a stored value says otherwise
    public int getAdsMode() {
        // The value is stored as a string and parsed with Integer.parseInt, so a non-numeric
        // stored value throws NumberFormatException.
        SharedPreferences preferences  = getSharedPreferences(getResources().getString(R.string.AdsClose1), Context.MODE_PRIVATE);
        String value = preferences.getString(getResources().getString(R.string.AdsClose2), null);
        if (value == null) {
            return 1;

        } else {
           return Integer.parseInt(value);
        }

    }

    /**
     * Returns 0 when the tour has never run and the parsed stored value, "1", once showGuidelines
     * has run.
     */
    public  int getGuidelinesState() {
        SharedPreferences preferences  = getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        String value = preferences.getString(getResources().getString(R.string.guidlinesScreenPAlbum), null);
        if (value == null) {
            return 0;
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Only argument 2 makes a request, for WRITE_EXTERNAL_STORAGE with code 225, and the answer
     * arrives in onRequestPermissionsResult.
     */
    public void requestStoragePermission(int i)
    {
        switch(i)
        {
            case 2:
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        225);
                break;
        }
    }

    /**
     * Holds two lists that run in parallel, so position i gives both the fragment and its tab
     * title. addFragment appends to both, keeping them the same length, and it must be called
     * before the adapter is set on the pager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<String> titles = new ArrayList<>();
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }

    /**
     * Ignores its parameters and result. onPreExecute shows the progress dialog, doInBackground
     * moves the files off the main thread, and onPostExecute closes the activity after a delay.
     */
    private class MoveMediaTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            String rootPath = Environment.getExternalStorageDirectory().toString();
            try {

                // Each folder is created with mkdir, one level at a time, so every parent is made
                // before its child. Any failure is caught and ignored.
                File picturesFolder = new File(rootPath + "/Pictures/");
                if (!picturesFolder.exists()) {
                    picturesFolder.mkdir();
                }

                privateFolder = new File(rootPath + "/Pictures/HidePhotosandVideos/");
                if (!privateFolder.exists()) {
                    privateFolder.mkdir();
                }
                File privateImageFolder = new File(rootPath + "/Pictures/HidePhotosandVideos/Private-images/");
                if (!privateImageFolder.exists()) {
                    privateImageFolder.mkdir();
                }

                File privateVideoFolder = new File(rootPath + "/Pictures/HidePhotosandVideos/Private-videos/");
                if (!privateVideoFolder.exists()) {
                    privateVideoFolder.mkdir();
                }

            } catch (Exception err) {
            }

            // Walks OpenPrivateGallery.selectedPaths by index and moves each path in turn.
            for (int counter = 0; counter < OpenPrivateGallery.selectedPaths.size(); counter++) {

                sourceFile   = new File(OpenPrivateGallery.selectedPaths.get(counter));
                fileName       = sourceFile.getName();
                filePath    = sourceFile.getAbsolutePath();
                parentPath  = sourceFile.getParent();
                // The extension is everything from the last "." in the absolute path, in lower
                // case, e.g. "/a/b/clip.MP4" gives ".mp4".
                fileExtension = sourceFile.getAbsolutePath().substring(sourceFile.getAbsolutePath().lastIndexOf(".")).trim().toLowerCase(Locale.ROOT);

                if (fileExtension.equals(".jpg") || fileExtension.equals(".jpeg") || fileExtension.equals(".png") || fileExtension.equals(".gif")) {
                    mediaFolderName = "Private-images";
                    // Worked example: ".jpeg" and ".jpg" give "image/jpeg", ".png" gives "image/png",
                    // ".3gp" gives "video/3gpp", ".mpg" gives "video/mpeg".
                    mimeType="image/"+fileExtension.replace(".","").replace("jpg","jpeg");
                } else if (fileExtension.equals(".mp4") || fileExtension.equals(".3gp") || fileExtension.equals(".mpeg") || fileExtension.equals(".mpg") || fileExtension.equals(".avi") || fileExtension.equals(".divx")) {
                    mediaFolderName = "Private-videos";
                    mimeType="video/"+fileExtension.replace(".","").replace("3gp","3gpp").replace("mpg","mpeg");
                }

                // The file keeps its name and goes into the subfolder picked by its extension,
                // e.g. ".../Pictures/HidePhotosandVideos/Private-images/cat.png". An existing file
                // of that name there is kept: this one gets the first free name with a number in front.
                destinationFile = new File(privateFolder+ "/" + mediaFolderName + "/" + fileName);
                // If cat.png already exists in the target folder, the file is tried as 1_cat.png,
                // then 2_cat.png, and so on until a free name is found.
                for (int n = 1; destinationFile.exists(); n++)
                    destinationFile = new File(privateFolder + "/" + mediaFolderName, n + "_" + fileName);

                // renameTo returns false when the move fails, for example across file systems, and
                // the file then stays where it was. The MediaStore row is added only when the move
                // succeeds.
                if (privateFolder.exists()) {
                    if (sourceFile.renameTo(destinationFile)) {
                        if (mediaFolderName.equals("Private-images")) {
                            insertImageMedia(destinationFile.getPath(), getBaseContext(),mimeType);
                        } else if (mediaFolderName.equals("Private-videos")) {
                            insertVideoMedia(destinationFile.getPath(), getBaseContext(),mimeType);
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Replaces the dialog that runMoveTask dismissed with one that shows statusMessage. It
            // then re-arms handleAdFailure so a later load failure can start a move again.
            progressDialog = ProgressDialog.show(PrivateGallery.this, getResources().getString(R.string.threadProcceTitle), statusMessage, false);
            progressDialog.show();
            handleAdFailure = true;
        }

        @Override
        protected void onPostExecute(String folderPath) {
            super.onPostExecute(folderPath);
            // Waits 3000 ms, ignoring the 1000 ms ticks, then closes the activity and its dialog.
            // If dismiss throws, finish is called again.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long leftTimeInMilliseconds) {

                }
                @Override
                public void onFinish() {
                    try {
                        finish();
                        progressDialog.dismiss();
                    }
                    catch(Exception err){
                        finish();
                    }
                }
            }.start();
        }
    }
}
