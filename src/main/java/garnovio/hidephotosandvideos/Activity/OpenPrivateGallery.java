/*
 * Shows a three-column grid of image or video paths, copied from ImageAlbum or VideoAlbum
 * according to the launching intent's "FROM" extra and shown in reverse order. Tapping a cell
 * toggles its path in the static selectedPaths list, up to PrivateGallery.maxSelection. A long
 * press previews an image in a SlideshowDialog or hands a video file to another app. Selection is
 * shared with PrivateGallery through static fields: selectedFlags, selectedPaths and
 * PrivateGallery.selectedCount. The hide button sets PrivateGallery.pendingMove and finishes the
 * screen. The screen also asks for storage permission, shows a one-time guide, and loads a banner
 * ad after a consent check unless ads are switched off in preferences.
 */
package garnovio.hidephotosandvideos.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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

import androidx.core.content.ContextCompat;
import media.core.adapter.MediaGridAdapter;
import media.core.guide.target.GuideTarget;
import media.core.guide.shape.CircleShape;
import media.core.guide.shape.RoundedRectShape;
import media.core.guide.view.GuideView;
import media.core.content.ImageAlbum;
import media.core.content.SlideshowDialog;
import media.core.content.VideoAlbum;
import ui.toast.styled.StyledToast;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import garnovio.hidephotosandvideos.R;
import garnovio.hidephotosandvideos.Services.PermissionUtil;

public class OpenPrivateGallery extends AppCompatActivity
{
    private RecyclerView recyclerView;
    /**
     * Paths shown in the grid, index-aligned with selectedFlags: entry i of each list describes
     * the same cell.
     */
    private List<String> filePaths = new ArrayList<>();
    /**
     * Static, so the cleared list is reused by each new instance; rebuilt in onCreate and synced
     * in setupGrid.
     */
    public static List<Boolean> selectedFlags = new ArrayList<>();
    /**
     * The "FROM" extra; only "ImagesHideSelect" and "videosHideSelect" fill the grid, so any other
     * value leaves it empty.
     */
    public static String source;
    /**
     * Static, so selected paths outlive this screen; its size is the selection count, and it can
     * hold paths that are not in the current grid.
     */
    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    private MediaGridAdapter adapter;
    private LinearLayout adsLayout;
    private AdView bannerAd;
    /**
     * 1 means ads are shown; readAdsState returns 1 when no preference is stored.
     */
    private int adsFlag = 0;
    private ImageView mediaHideButton, selectAllButton;
    private AdRequest adRequest;
    private Bundle adExtras;
    private PackageManager packageManager;
    private PermissionUtil permissionUtil;
    /**
     * 0 means the next press of the select-all button selects, 1 means it clears; starts at 0 on
     * each creation even if items are already selected.
     */
    private  int selectAllMode=0;
    private SharedPreferences.Editor prefsEditor;
    private ConsentForm consentForm;
    private  String consentStatus;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView so the layout is sized for the whole
        // screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_open_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        permissionUtil = new PermissionUtil(this);
        packageManager = getPackageManager();
        // The permission request is asynchronous; the rest of setup runs without waiting for the
        // answer.
        requestStoragePermission();

        adsFlag = readAdsState();
        adsLayout = findViewById(R.id.AdsLayout);
        Timer adLoadTimer = new Timer();
        bannerAd = findViewById(R.id.bannerAds);

        // Consent is requested only when ads are enabled; otherwise the ad container is collapsed
        // so it takes no space.
        if (adsFlag == 1)
        {
            requestConsentInfo();
        }
        else
        {
            if (adsLayout.getVisibility() == View.VISIBLE)
                adsLayout.setVisibility(View.GONE);

        }

        mediaHideButton = findViewById(R.id.ButtonMediaHide);
        selectAllButton=findViewById(R.id.ButtonSelectAll);
        mediaHideButton.setImageResource(R.drawable.showeye);

        mediaHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedCount is kept equal to selectedPaths.size() by the tap and select-all
                // handlers, so zero means nothing is selected.
                if (PrivateGallery.selectedCount == 0) {
                    StyledToast.makeText(OpenPrivateGallery.this, getResources().getString(R.string.nomediaSelectShow), Toast.LENGTH_SHORT, true).show();
                } else {
                    LayoutInflater inflater = LayoutInflater.from(OpenPrivateGallery.this);
                    View promptView = inflater.inflate(R.layout.dialog_media_hide_show, null);
                    final AlertDialog dialog = new AlertDialog.Builder(OpenPrivateGallery.this).create();
                    dialog.getWindow().getAttributes().windowAnimations = R.anim.effect_box;
                    dialog.setCancelable(false);
                    dialog.setView(promptView);
                    TextView bodytxt = promptView.findViewById(R.id.bddialog);
                    // For example, three selected items give "3 " followed by the message string.
                    bodytxt.setText(PrivateGallery.selectedCount + " " + getResources().getString(R.string.publiceMediaMessage));
                    View yesbutton = promptView.findViewById(R.id.buttonDisagree);
                    yesbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The screen finishes with selectedPaths still filled, so
                            // PrivateGallery can read both the flag and the selection.
                            PrivateGallery.pendingMove=1;
                            finish();
                            dialog.dismiss();
                        }
                    });

                    View closebutton = promptView.findViewById(R.id.cancelBtn);
                    closebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
                    // This assignment replaces the windowAnimations value set just after create,
                    // so the style is the one in effect when the dialog shows.
                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                    dialog.show();
                }
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walks the grid in order and adds unselected paths until selectedPaths reaches
                // maxSelection. For example, with a cap of 10, 4 paths already chosen and 20
                // cells, only the first 6 unselected cells are added. The button switches to clear
                // mode even when nothing could be added.
                if (selectAllMode==0) { // select all
                    for (int i = 0; i < filePaths.size(); i++) {
                        if (!selectedFlags.get(i).equals(true) && selectedPaths.size() < PrivateGallery.maxSelection) {
                            selectedPaths.add(filePaths.get(i));
                            selectedFlags.set(i, !selectedFlags.get(i));
                            adapter.notifyItemChanged(i);
                        }
                    }
                    PrivateGallery.selectedCount = selectedPaths.size();
                    if(selectedPaths.size()!=0) {
                        setTitle(selectedPaths.size() + " " + getResources().getString(R.string.selectFilesMessage));
                    }
                    else
                    {
                        setTitle(PrivateGallery.pageTitle);
                    }

                    selectAllButton.setImageResource(R.drawable.double_check_orange);
                    selectAllMode=1;
                }
                else if (selectAllMode==1) // clear
                {
                    for (int i = 0; i < filePaths.size(); i++) {
                        if (selectedFlags.get(i).equals(true) && selectedPaths.indexOf(filePaths.get(i)) != -1) {
                            // indexOf returns an int, so remove(int) runs and drops the first
                            // matching entry by position.
                            selectedPaths.remove(selectedPaths.indexOf(filePaths.get(i)));
                            selectedFlags.set(i, !selectedFlags.get(i));
                            adapter.notifyItemChanged(i);
                        }
                    }
                    PrivateGallery.selectedCount = selectedPaths.size();
                    if(selectedPaths.size()!=0) {
                        setTitle(selectedPaths.size() + " " + getResources().getString(R.string.selectFilesMessage));
                    }
                    else
                    {
                        setTitle(PrivateGallery.pageTitle);
                    }

                    selectAllButton.setImageResource(R.drawable.double_check_white);
                    selectAllMode=0;
                }
            }
        });

        toolbar.setNavigationIcon(R.drawable.arrow_back);
        setTitle(PrivateGallery.pageTitle);

        // A selection carried over from an earlier visit replaces the page title with its count.
        if(selectedPaths.size()>0)
        {
            setTitle(selectedPaths.size()+" "+getResources().getString(R.string.selectFilesMessage));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        // The launching intent must carry extras with a "FROM" string; without it, getExtras() or
        // source.equals would throw.
        source = getIntent().getExtras().getString("FROM");
        filePaths.clear();
        // Without this clear, the static flag list would keep entries from the previous grid and
        // break index alignment.
        selectedFlags.clear();

        if(source.equals("ImagesHideSelect"))
        {
            filePaths.addAll(ImageAlbum.paths);
            selectedFlags.addAll(ImageAlbum.selections);
        }
        else if(source.equals("videosHideSelect"))
        {
            filePaths.addAll(VideoAlbum.paths);
            selectedFlags.addAll(VideoAlbum.selections);
        }

        // Both lists are reversed together, so index i still pairs a path with its flag; the
        // album's last path becomes the first cell.
        Collections.reverse(filePaths);
        Collections.reverse(selectedFlags);

        // The guide shows until showHelpOverlay stores "1" under the guide key.
        if(readGuideShown()==0) {
            showHelpOverlay();
        }

        // Must run after filePaths and selectedFlags are filled, because it syncs flags by index
        // and hands both lists to the adapter.
        setupGrid();
    }

    /**
     * Asks the consent SDK for the user's status under the publisher id. PERSONALIZED loads a
     * personalized ad. NON_PERSONALIZED loads a non-personalized ad only when the request is in
     * the EEA or the location is unknown, and a personalized ad otherwise. UNKNOWN opens the
     * consent form in the EEA or when the location is unknown, and loads a personalized ad
     * elsewhere.
     */
    private void requestConsentInfo()
    {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getResources().getString(R.string.pubID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            // When the update fails, no ad is requested, so the banner stays empty.
            @Override
            public void onFailedToUpdateConsentInfo(String s)
            {

            }

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                switch (consentStatus) {
                    case PERSONALIZED:
                        loadPersonalizedAd();
                        break;

                    case NON_PERSONALIZED:
                        if(ConsentInformation.getInstance(OpenPrivateGallery.this.getBaseContext()).isRequestLocationInEeaOrUnknown()){
                            loadNonPersonalizedAd();
                        }
                        else
                        {
                            loadPersonalizedAd();
                        }
                        break;

                    case UNKNOWN:
                        if(ConsentInformation.getInstance(OpenPrivateGallery.this.getBaseContext()).isRequestLocationInEeaOrUnknown()){
                            showConsentForm();
                        }
                        else {
                            loadPersonalizedAd();
                        }
                        break;

                }
            }
        });
    }

    public void loadNonPersonalizedAd() {

        adExtras = new Bundle();
        // The "npa" extra set to "1" tells the AdMob adapter to serve a non-personalized ad.
        adExtras.putString("npa", "1");

        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, adExtras)
                .build();
        // loadAd checks adsFlag again and ignores load exceptions.
        loadAd();
    }

    public void loadPersonalizedAd() {
        adRequest = new AdRequest.Builder()
                .build();
        loadAd();
    }

    /**
     * Screen width in pixels from the default display; passed to the adapter, which receives it
     * alongside the lists.
     */
    private int getScreenWidth()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Shows three guide targets in sequence: the grid, then select-all, then hide. The "seen" flag
     * is committed synchronously as soon as the sequence starts, not when it ends, so leaving
     * midway still suppresses it next time. The help menu calls this again.
     */
    private void showHelpOverlay()
    {
        GuideView helpOverlay=new GuideView(this);
        ArrayList<GuideTarget> helpGuideLines = new ArrayList<>();
        helpOverlay.setAlpha(0.90f);
        helpGuideLines.add(new GuideTarget(recyclerView, getResources().getString(R.string.oppGalleryString1), 't', new RoundedRectShape(10)));
        helpGuideLines.add(new GuideTarget(selectAllButton, getResources().getString(R.string.oppGalleryString2), 't', new CircleShape()));
        helpGuideLines.add(new GuideTarget(mediaHideButton, getResources().getString(R.string.oppGalleryString3), 't', new CircleShape()));
        helpOverlay.showSequence(helpGuideLines);

        prefsEditor = getSharedPreferences(getApplicationContext().getPackageName(),MODE_PRIVATE).edit();
        prefsEditor.putString(getResources().getString(R.string.guidlinesScreenPAlbumMedia), "1");
        prefsEditor.commit();
    }

    private void setupGrid()
    {
        // selectedPaths is static and outlives this screen, so the flags copied from ImageAlbum or
        // VideoAlbum may be stale. They are rebuilt here by path match, so duplicate paths in
        // filePaths would all show as selected.
        for(int i=0;i<selectedFlags.size();i++) // sync flags with the current selection
        {
            selectedFlags.set(i, selectedPaths.contains(filePaths.get(i)));
        }

        // The adapter receives the same filePaths and selectedFlags objects the handlers change,
        // and each handler calls notifyItemChanged after a change so the cell redraws.
        adapter = new MediaGridAdapter(filePaths, selectedFlags,getApplicationContext(),getScreenWidth());
        // Three columns per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // A change duration of zero makes a toggled cell redraw at once instead of cross-fading.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new OpenPrivateGallery.RecyclerItemTouchListener(OpenPrivateGallery.this, recyclerView, new OpenPrivateGallery.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position)
            {
                // An unselected cell under the cap is selected; a selected cell is deselected; an
                // unselected cell at the cap is left as is, though the count and title are still
                // refreshed. For example, with a cap of 10 and 10 paths chosen, tapping a new cell
                // changes nothing.
                if(!selectedFlags.get(position).equals(true) && selectedPaths.size()<PrivateGallery.maxSelection)
                {
                    selectedPaths.add(filePaths.get(position));
                    selectedFlags.set(position, !selectedFlags.get(position));
                    adapter.notifyItemChanged(position);
                }
                else if(selectedFlags.get(position).equals(true) && selectedPaths.indexOf(filePaths.get(position)) != -1)
                {
                    selectedPaths.remove(selectedPaths.indexOf(filePaths.get(position)));
                    selectedFlags.set(position, !selectedFlags.get(position));
                    adapter.notifyItemChanged(position);
                }

                PrivateGallery.selectedCount=selectedPaths.size();
                if(selectedPaths.size()!=0) {
                    setTitle(selectedPaths.size() + " " + getResources().getString(R.string.selectFilesMessage));
                }
                else
                {
                    setTitle(PrivateGallery.pageTitle);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                File file = new File(filePaths.get(position));
                String path = file.getAbsolutePath();
                // The extension runs from the last dot, in lower case, so ".JPG" opens too. A path
                // without a dot makes substring(-1) throw.
                String extension = path.substring(path.lastIndexOf(".")).trim().toLowerCase(Locale.ROOT);


                if(extension.equals(".jpg")||extension.equals(".jpeg")||extension.equals(".png")||extension.equals(".gif"))
                {
                    Bundle bundle = new Bundle();
                    // filePaths is an ArrayList, which implements Serializable, so the cast
                    // succeeds and the slideshow gets the whole list with the tapped index.
                    bundle.putSerializable("images", (Serializable) filePaths);
                    bundle.putInt("position", position);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    SlideshowDialog slideshowDialogFragment = SlideshowDialog.newInstance();
                    slideshowDialogFragment.setArguments(bundle);
                    slideshowDialogFragment.show(ft, "slideshow");
                }
                else if (extension.equals(".mp4")||extension.equals(".3gp")||extension.equals(".mpeg")||extension.equals(".mpg")||extension.equals(".avi")||extension.equals(".divx"))
                {
                    // open video view
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    // A VmPolicy built with no detections replaces the current one, turning off
                    // the file-URI exposure check, so Uri.fromFile can be passed to another app on
                    // Android 7 and later without a FileUriExposedException.
                    StrictMode.setVmPolicy(builder.build());
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(Uri.fromFile(file), "video/*");
                    startActivity(videoIntent);
                }
            }
        }));
    }

    /**
     * Builds the consent form with the privacy URL from resources; a malformed URL is logged and
     * null is passed on. load() is asynchronous, and onConsentFormLoaded opens the form once it is
     * ready. Both personalized and non-personalized options are offered.
     */
    private void showConsentForm()
    {
        URL privacyUrl = null;
        try {
             privacyUrl = new URL(getApplication().getString(R.string.privacyURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm.Builder builder= new ConsentForm.Builder(this,privacyUrl);
        builder.withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) // called when the form closes, with the consent option the user selected
                    {
                        // When the user prefers ad-free, no ad request is made.
                        if(!userPrefersAdFree) {
                            // A status still UNKNOWN after the form closes falls back to a
                            // personalized ad, as PERSONALIZED does.
                            switch (status) {
                                case PERSONALIZED:
                                    consentStatus="PERSONALIZED";
                                    loadPersonalizedAd();
                                    break;

                                case NON_PERSONALIZED:
                                    consentStatus="NON_PERSONALIZED";
                                    loadNonPersonalizedAd();
                                    break;
                                case UNKNOWN:
                                    consentStatus="UNKNOWN";
                                    loadPersonalizedAd();

                                    break;
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) //On consent form error.
                    {
                        // On a form error only a toast appears and no ad is requested.
                        Toast.makeText(getApplicationContext(),"Consent Form Error Try Again",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConsentFormLoaded() // consent form loaded ok
                    {
                        openConsentForm();
                    }

                    @Override
                    public void onConsentFormOpened() //consent form is open
                    {

                    }
                }
        );

        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * A built form is shown. A null form takes both restartApp calls, one from each check.
     */
    private void openConsentForm()
    {
        if(consentForm==null)
        {
            restartApp("12");
        }
        if(consentForm!=null)
        {
            consentForm.show();
        }
        else
        {
            restartApp("11");
        }

    }

    /**
     * Turns raw touches on the grid into tap and long-press callbacks carrying the adapter
     * position of the cell under the finger. Every intercepted event is fed to a GestureDetector.
     * onSingleTapUp returning true makes the detector report true only on the lift that ends a
     * tap. onInterceptTouchEvent returns false, so the RecyclerView keeps handling scrolls. A lift
     * after a long press is not reported as a tap.
     */
    public static class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener
    {
        private OpenPrivateGallery.OnItemClickListener listener;
        private GestureDetector gestureDetector;

        public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OpenPrivateGallery.OnItemClickListener listener)
        {
            this.listener = listener;

            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // The cell is found from the point where the press began, at the moment the
                    // long press fires.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // findChildViewUnder is null over empty space, so taps between cells are ignored.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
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
     * Callbacks take the adapter position of the touched cell, which indexes filePaths and
     * selectedFlags.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Help replays the guide overlay; share opens a chooser with the app's text; settings
        // opens the Settings screen. A thrown ActivityNotFoundException leads to restartApp.
        if (id == R.id.help)
        {
            try
            {
                showHelpOverlay();
            }
            catch (ActivityNotFoundException ex)
            {
                restartApp("15");
            }

            return true;
        }

        else if (id == R.id.Share)
        {
            Intent myIntent;
            try
            {
                myIntent = new Intent(Intent.ACTION_SEND);
                // The share MIME type comes from a string resource.
                myIntent.setType(getApplication().getString(R.string.notifsharingPlan));
                myIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + "\n");
                myIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareAppText) + "\n\n" + getApplication().getString(R.string.inAppShare_Menu));
                startActivity(Intent.createChooser(myIntent, "Select App"));
            }
            catch (ActivityNotFoundException ex)
            {
                restartApp("7");
            }
            return true;
        }

        else if (id == R.id.action_settings)
        {
            Intent myIntent;
            try
            {
                myIntent = new Intent(OpenPrivateGallery.this, Settings.class);
                startActivity(myIntent);
            }
            catch (ActivityNotFoundException ex)
            {
                restartApp("7");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Relaunches the app's launch activity with CLEAR_TOP, which removes activities above it if it
     * is already in the task, but only if the launch intent resolves through the PackageManager.
     * The string argument is not read.
     */
    private void restartApp(String ms)
    {
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        if (intent.resolveActivity(packageManager) != null)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Only code 2 gets a title, a message and a positive button that requests storage permission;
     * other codes show a bare dialog with buttons that only dismiss it. The dialog cannot be
     * cancelled by tapping outside it or by Back.
     */
    private void showPermissionDialog(final int code)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        if (code == 2)
        {
            alert.setTitle(getResources().getString(R.string.permissionTitle));
            alert.setMessage(getResources().getString(R.string.permissionMessage));
        }

        alert.setPositiveButton(getResources().getString(R.string.next1), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {

                if (code == 2)
                {
                    requestPermission(2);
                }

                dialog.dismiss();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.cancelButton), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = alert.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The ad flag is stored as a string and parsed; a missing value means 1 (ads on), and a
     * non-numeric value makes parseInt throw NumberFormatException.
     */
    public int readAdsState()
    {
        String tempFlag;
        int flag;
        SharedPreferences ads = getSharedPreferences(getResources().getString(R.string.AdsClose1), MODE_PRIVATE);
        tempFlag = ads.getString(getResources().getString(R.string.AdsClose2), null);
        if (tempFlag != null)
        {
            flag = Integer.parseInt(tempFlag);
        }
        else
        {
            flag = 1;
        }

        return flag;
    }

    /**
     * Reads the guide flag from the preferences file named after the package; a missing value
     * means 0 (not shown yet).
     */
    public int readGuideShown()
    {
        String tempFlag;
        int flag;
        SharedPreferences preferences = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        tempFlag = preferences.getString(getResources().getString(R.string.guidlinesScreenPAlbumMedia), null);
        if (tempFlag != null) {
            flag = Integer.parseInt(tempFlag);
        } else {
            flag = 0;
        }
        return flag;
    }

    private void loadAd()
    {
        try {
            // Ads switched off skip the request; any exception from loadAd is caught and ignored,
            // leaving the banner empty.
            if (adsFlag == 1)
                bannerAd.loadAd(adRequest);
        }
        catch (Exception r) {

        }
    }

    /**
     * Any code other than 2 returns PackageManager.PERMISSION_DENIED.
     */
    private int checkPermission(int code)
    {
        if (code == 2)
        {
            // Code 2 stands for WRITE_EXTERNAL_STORAGE.
            return ContextCompat.checkSelfPermission(OpenPrivateGallery.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        else
        return PackageManager.PERMISSION_DENIED;
    }

    public void requestPermission(int code)
    {
        // Request code 225 is matched in onRequestPermissionsResult.
        if (code == 2)
            ActivityCompat.requestPermissions(OpenPrivateGallery.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 225);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // The storage check runs again whatever the result: a grant ends it, and a denial leads to
        // the rationale dialog or the settings dialog.
        if (requestCode == 225)
        {
            requestStoragePermission();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * shouldShowRequestPermissionRationale is false both before the first request and after the
     * user has chosen not to be asked again. The "storage" preference in PermissionUtil tells
     * these cases apart. On the first request, the system prompt is shown and the preference
     * recorded. On a later call, a dialog points the user to the app's settings page. When the
     * system advises a rationale, the explanation dialog comes first.
     */
    private void requestStoragePermission()
    {
        if (checkPermission(2) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(2);
            }
            else
            {
                if (!permissionUtil.checkPermissionPreference("storage"))
                {
                    requestPermission(2);
                    permissionUtil.updatePermissionPreference("storage");
                }

                else
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setMessage(getResources().getString(R.string.PermissionDenidMessage));
                    alert.setTitle(getResources().getString(R.string.PermissionDenidTitle));

                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Opens the system details page for this package, where the permission
                            // can be granted by hand.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = alert.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }

}
