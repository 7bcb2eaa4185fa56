/*
 * Shows a live camera preview that looks for a recharge card code and shows it between an editable
 * prefix and suffix, ready to dial or copy. When the CameraFrameHandler built in startCamera calls
 * onCardDetected, the preview stops and the code from CardCodeHolder is shown. Rescan or back
 * calls resumePreview and then resetToScanning to return to scanning. Prefix, suffix, number
 * length and the vibrate switch live in PreferenceStore and are read again in onCardDetected and
 * onResume. The camera starts only after the permission flow (onCreate, requestCameraPermission,
 * the rationale dialog, the settings page) succeeds, and skipNextResume keeps the onResume right
 * after onCreate from starting the preview a second time.
 */
package com.seldevan.scancard.ethio.telecom;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldevan.scancard.ethio.telecom.ads.AdCounter;
import com.seldevan.scancard.ethio.telecom.ads.ExitAd;
import com.seldevan.scancard.ethio.telecom.ads.HomeBannerAd;
import com.seldevan.scancard.ethio.telecom.ads.InterstitialManager;
import com.seldevan.scancard.ethio.telecom.camera.CameraSource;
import com.seldevan.scancard.ethio.telecom.camera.CameraSourcePreview;
import com.seldevan.scancard.ethio.telecom.detection.CameraFrameHandler;
import com.seldevan.scancard.ethio.telecom.items.CardCodeHolder;
import com.seldevan.scancard.ethio.telecom.items.PreferenceStore;
import com.seldevan.scancard.ethio.telecom.items.ScanHelper;
import com.seldevan.scancard.ethio.telecom.others.GraphicOverlay;
import com.seldevan.scancard.ethio.telecom.vm.ScanImageActivity;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Main screen: scans recharge card codes with the camera and lets the user dial or copy them.
 */
public class MainActivity extends AppCompatActivity
        implements CameraFrameHandler.DetectionListener, ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener {

    /**
     * Request code shared by the permission request and the app settings page, so both
     * onRequestPermissionsResult and onActivityResult match on it.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 128;
    private static String TAG = MainActivity.class.getSimpleName();

    private CameraSource cameraSource = null;
    private CameraSourcePreview cameraPreview;
    /**
     * These views are static, so they hold whatever the latest bindViews call found and are shared
     * by every instance of the activity.
     */
    private static TextView prefixView, suffixView;
    private static TextView resultView;
    /**
     * Defaults read from string resources in bindViews; onCardDetected falls back to them when no
     * prefix or suffix is saved.
     */
    private static String prefixText = "";
    private static String suffixText = "";
    private GraphicOverlay graphicOverlay;
    private LinearLayout resultLayout;
    private LinearLayout scanFromImageLayout;
    private ScanHelper scanHelper;
    /**
     * Read again from the "preferences_vibrate" preference (default true) in every onResume.
     */
    private boolean vibrateEnabled = true;
    static PreferenceStore preferenceStore;
    AlertDialog permissionDialog;
    private ImageButton flashButton, copyButton;
    private TextView statusText;
    private TextView scanFromImageText;
    private TextView suggestText;

    ImageButton rescanButton;
    ImageButton callButton;
    ImageView scanImageButton;
    SpaceNavigationView navigationView;

    /**
     * Static and public, so it is shared beyond this instance. It is loaded from preferences in
     * loadNumberLength and onResume and written by setNumberLength. The values 1020, 1220 and -1
     * make updateStatusText show the first list_config entry instead of a count.
     */
    public static int numberLength = 1020;

    boolean flashOn = false;
    /**
     * Set in onCreate when the preview was already started there, then cleared by every onResume.
     */
    boolean skipNextResume;
    /**
     * Becomes true once a navigation click has shown an interstitial; after that, navigation
     * clicks only open screens.
     */
    boolean navigationAdShown = false;

    /**
     * The timerIdle flag makes the cancel run at most once per started timer, and the null check
     * covers the case where no timer was ever created.
     */
    private void stopTimer() {
        if (!timerIdle && countDownTimer != null) {
            timerIdle = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Relies on initManagers having called ExitAd.getInstance().create(this) during onCreate.
     */
    private void showExitDialog() {

        ExitAd.getInstance().show();
    }

    /**
     * The CameraSource is built only once and reused. A new CameraFrameHandler is attached on
     * every call, so detections always reach this activity's onCardDetected. The preview itself is
     * started by resumePreview, not here.
     */
    private void startCamera() {

        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
            cameraSource.setFacing(0);
        }

        cameraSource.setDetectionListener(new CameraFrameHandler(MainActivity.this));
    }


    /**
     * Buzzes for 100 ms. Any exception, such as a missing vibrator service, is swallowed so
     * detection never fails because of it.
     */
    private void vibrate() {

        try {

            Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        } catch (Exception e) {
        }
    }


    /**
     * Must run after setContentView, because every lookup reads the inflated layout. It also
     * creates the PreferenceStore and ScanHelper that loadNumberLength, onResume and
     * onCardDetected use later. setClickListeners is called only after all the clickable views are
     * found.
     */
    private void bindViews(Bundle savedInstanceState) {
        scanFromImageText = findViewById(R.id.tvScanFromImage);
        scanFromImageText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the click listener registered in
                // setClickListeners still fires.
                applyTouchHighlight(scanFromImageText, event);
                return false;
            }
        });

        flashButton = findViewById(R.id.btnFlash);
        scanImageButton = findViewById(R.id.btnScanFromImage);

        rescanButton = findViewById(R.id.btnReScan);
        callButton = findViewById(R.id.btnCallToRecharge);
        copyButton = findViewById(R.id.btnCopy);

        statusText = findViewById(R.id.txtStatusOnTop);
        statusText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink));
        suggestText = findViewById(R.id.txtSuggest);
        // Reassigned on each bindViews; the static field is what every method here reads.
        preferenceStore = new PreferenceStore(this);
        scanHelper = new ScanHelper(this);

        resultLayout = findViewById(R.id.llResult);
        scanFromImageLayout = findViewById(R.id.llScanFromImage);
        prefixView = findViewById(R.id.txtPrefix);

        resultView = findViewById(R.id.txtResult);
        suffixView = findViewById(R.id.txtSuffix);
        prefixText = getResources().getString(R.string.prefixToRecharge);
        suffixText = getResources().getString(R.string.suffixToRecharge);


        cameraPreview = findViewById(R.id.camera_source_preview);

        if (cameraPreview == null) {
            Log.d(TAG, "Preview is null");
        }
        graphicOverlay = findViewById(R.id.graphics_overlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }

        setClickListeners();

        navigationView = findViewById(R.id.space);
        // Must be called before items are added; it restores the state written by
        // onSaveInstanceState.
        navigationView.initWithSaveInstanceState(savedInstanceState);
        navigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.utilities), R.drawable.icon_tool));
        navigationView.addSpaceItem(new SpaceItem(getResources().getString(R.string.settings), R.drawable.icon_setting));

        navigationView.setBackgroundColor(Color.WHITE);

        navigationView.setCentreButtonIcon(R.drawable.icon_home);
        navigationView.setCentreButtonColor(getResources().getColor(R.color.colorPrimary));
        navigationView.setCentreButtonSelectable(true);
        navigationView.setInActiveCentreButtonIconColor(Color.WHITE);
        navigationView.setActiveCentreButtonBackgroundColor(getResources().getColor(R.color.colorPrimary));

        navigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemReselected(int itemIndex, String itemName) {
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {

                // The target screen is started first, then an interstitial is tried. Only a shown
                // ad sets navigationAdShown, so a click with no ad ready leaves it false and the
                // next click tries again. AdCounter.skipNext is also set, which makes
                // onBackPressed skip its own ad attempt.
                if (!navigationAdShown) {
                    switch (itemIndex) {
                        case 0:
                            Intent intentTool = new Intent(getApplicationContext(), ToolActivity.class);
                            startActivity(intentTool);
                            if (showInterstitialIfReady()) {
                                navigationAdShown = true;
                                AdCounter.skipNext = true;
                            }

                            break;
                        case 1:
                            Intent intentSetting = new Intent(getApplicationContext(), MySetting.class);
                            startActivity(intentSetting);
                            if (showInterstitialIfReady()) {
                                navigationAdShown = true;
                                AdCounter.skipNext = true;
                            }

                            break;


                        default:
                            break;
                    }

                } else {

                    // Once an ad has been shown from navigation, later clicks open the same
                    // screens without trying another.
                    switch (itemIndex) {
                        case 0:

                            Intent intentTool = new Intent(getApplicationContext(), ToolActivity.class);
                            startActivity(intentTool);
                            break;
                        case 1:
                            Intent intentSetting = new Intent(getApplicationContext(), MySetting.class);
                            startActivity(intentSetting);

                            break;


                        default:
                            break;
                    }


                }


            }

            @Override
            public void onCentreButtonClick() {

            }
        });

    }

    /**
     * Called from onCreate on both permission branches. load prepares the interstitial that
     * showInterstitialIfReady and onBackPressed later try to show, and create prepares the ExitAd
     * used by showExitDialog.
     */
    private void initManagers() {
        HomeBannerAd.getInstance().setup(this);
        InterstitialManager.getInstance().load(this);
        ExitAd.getInstance().create(this);
    }

    /**
     * Runs before setContentView in onCreate. The Mobile Ads completion callback does nothing, and
     * the second SDK is started with the app id from string resources and its splash turned off.
     */
    private void initAds() {
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        StartAppSDK.init(this, getString(R.string.startapp_app_id), true);
        StartAppAd.disableSplash();
    }

    /**
     * Deletes every character that is not an ASCII digit or whitespace; for example "12-34 56A"
     * becomes "1234 56". Whitespace is kept, so onCardDetected trims only the ends and inner
     * spaces survive.
     */
    static String digitsOnly(String s) {
        return s.replaceAll("[^0-9\\s]", "");
    }

    /**
     * When the system needs no rationale (the first request, or after "don't ask again"), the
     * permission is requested at once. Otherwise the rationale dialog is shown. Either way, the
     * answer comes back through onRequestPermissionsResult or onActivityResult.
     */
    private void requestCameraPermission() {
        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        Log.i(TAG, "Displaying camera permission rationale to provide additional context.");

        showPermissionRationale();
    }


    /**
     * Clear result
     */
    private void clearResult() {
        // Clears both the view and the shared CardCodeHolder, so a later detection does not show a
        // stale code.
        resultView.setText("");
        CardCodeHolder.set("");
    }

    /**
     * Undoes what onCardDetected changed in the UI: it hides the result panel and buttons, shows
     * the suggestion and the scan-from-image row, and turns the laser back on. Its callers call
     * resumePreview first.
     */
    private void resetToScanning() {
        clearResult();
        updateStatusText();
        suggestText.setVisibility(View.VISIBLE);
        rescanButton.setVisibility(View.GONE);
        callButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        callButton.setVisibility(View.GONE);
        copyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        copyButton.setVisibility(View.GONE);

        // The slide-out animation runs only when the panel is actually showing.
        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
            resultLayout.setVisibility(View.GONE);
        }

        scanFromImageLayout.setVisibility(View.VISIBLE);
        // Torch mode is applied again when flashOn is set, so the light matches the flashButton
        // icon.
        if (flashOn) {
            cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        }
        graphicOverlay.setLaserEnabled(true);

//      STOP TIMER
        stopTimer();
    }


    private void setClickListeners() {
        flashButton.setOnClickListener(this);
        scanImageButton.setOnClickListener(this);
        scanFromImageText.setOnClickListener(this);
        prefixView.setOnClickListener(this);
        resultView.setOnClickListener(this);
        suffixView.setOnClickListener(this);
        rescanButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
    }

    /**
     * A stored value of -1 counts as no choice yet and opens showLengthDialog, whose OK button
     * saves a value through setNumberLength.
     */
    private void loadNumberLength() {
        numberLength = preferenceStore.getInt(PreferenceStore.NUMBER_LENGTH_KEY);
        if (numberLength == -1) {
            showLengthDialog();
        }
    }


    /**
     * Dialog to ask user for the camera permission.
     */
    private void showPermissionRationale() {

        // Not cancelable, so the user must choose between Exit, which calls System.exit(0), and
        // the settings button.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

        builder.setMessage(getResources().getString(R.string.no_camera_permission));
        builder.setCancelable(false);

        builder.setPositiveButton(
                getResources().getString(R.string.Exit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        System.exit(0);
                    }
                });

        // This button asks for the permission again. After "don't ask again" the system refuses
        // at once, so it opens the app's settings page instead.
        builder.setNegativeButton(
                getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CAMERA)) {
                            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)), RC_HANDLE_CAMERA_PERM);
                            return;
                        }

                        final String[] permissions = new String[]{Manifest.permission.CAMERA};

                        ActivityCompat.requestPermissions(MainActivity.this, permissions, RC_HANDLE_CAMERA_PERM);

                    }
                });

        // Kept in the permissionDialog field.
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * Returns true only when an interstitial was actually shown; the navigation listener uses that
     * to decide whether to set navigationAdShown.
     */
    private boolean showInterstitialIfReady() {

        return InterstitialManager.getInstance().showIfReady();
    }

    /**
     * Does nothing while cameraSource is null, for example before the permission is granted. The
     * null checks only log. If start fails with IOException, the source is released and set to
     * null, so the next startCamera builds a new one.
     */
    private void resumePreview() {
        if (cameraSource != null) {
            try {
                if (cameraPreview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                if (graphicOverlay == null) {
                    Log.d(TAG, "resume: graphOverlay is null");
                }
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }


    // This gets called in onTouch() so that when pressed, the textView turns bold, and returns to normal when released
    private void applyTouchHighlight(TextView textView, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextColor(getResources().getColor(R.color.orange));
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextColor(getResources().getColor(R.color.text_white));
        }
    }

    // this gets called in various places. To avoid repetition.
    void updateStatusText() {

        // For any other length, for example numberLength 16, the status reads the Scanning___
        // string, then "16", then the _numbers string.
        if (numberLength == 1020 || numberLength == 1220 || numberLength == -1) {
            List<String> list = Arrays.asList(getResources().getStringArray(R.array.list_config));
            statusText.setText(getResources().getString(R.string.Scanning___) + " " + list.get(0));
        } else {
            statusText.setText(getResources().getString(R.string.Scanning___) + " " + String.valueOf(numberLength) + " " + getString(R.string._numbers));
        }
    }

    /**
     * Saves the value under NUMBER_LENGTH_KEY, so the onResume that reads it back keeps it, and
     * refreshes the status line at once.
     */
    void setNumberLength(int i) {

        numberLength = i;

        preferenceStore.putInt(PreferenceStore.NUMBER_LENGTH_KEY, numberLength);
        updateStatusText();
    }

    // To stop timer in any condition
    private boolean timerIdle = true;
    CountDownTimer countDownTimer;

    /**
     * Called by CameraFrameHandler when a code is found. The preview is stopped and scanHelper
     * paused before the result panel is shown. A saved prefix or suffix is used as is, while an
     * empty one is replaced by the resource default and saved. The code is filtered by digitsOnly
     * and trimmed, so " 1234 5678\n" shows as "1234 5678".
     */
    @Override
    public void onCardDetected() {
        cameraPreview.stop();
        scanHelper.pause();

        if (vibrateEnabled) {
            vibrate();
        }
        graphicOverlay.setLaserEnabled(false);
        resultLayout.setVisibility(View.VISIBLE);
        resultLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_top));
        resultView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
        prefixView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right));
        suffixView.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left));

        callButton.setVisibility(View.VISIBLE);
        callButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.tron));
        rescanButton.setVisibility(View.VISIBLE);
        copyButton.setVisibility(View.VISIBLE);
        copyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));
        statusText.setText(getResources().getString(R.string.card_code_detected));
        suggestText.setVisibility(View.GONE);
        scanFromImageLayout.setVisibility(View.GONE);
        // The same keys are written by the prefix and suffix edit dialogs and by the call button,
        // so all of them share one saved value.
        String prefix = preferenceStore.getString("PREFIX_RECHARGE");
        String suffix = preferenceStore.getString("SUFFIX_RECHARGE");
        if (!prefix.isEmpty()) {
            prefixView.setText(prefix);
        } else {
            prefixView.setText(prefixText);
            preferenceStore.putString("PREFIX_RECHARGE", prefixText);
        }

        if (!suffix.isEmpty()) {
            suffixView.setText(suffix);
        } else {
            suffixView.setText(suffixText);
            preferenceStore.putString("SUFFIX_RECHARGE", suffixText);
        }


        resultView.setText(digitsOnly(CardCodeHolder.get()).trim());
    }


    /**
     * Lists list_config in a spinner. On OK, position 0 maps to 1020, positions 1 to 11 map to
     * lengths 10 to 20 (position plus 9), and anything else maps to 1020. The dialog is made
     * non-cancelable, so the user can close it only through OK.
     */
    void showLengthDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        final View v = inflater.inflate(R.layout.dialog_first_time, null);
        builder.setTitle(getResources().getString(R.string.length_of_the_number));
        final Spinner spinner = v.findViewById(R.id.spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.list_config));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View view, int position, long l) {

                // Colors the selected item's text red. The exception is swallowed in case the
                // first child is missing or is not a TextView.
                try {
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.RED);

                } catch (Exception e) {
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (spinner.getSelectedItemPosition()) {
                    case 0:
                        setNumberLength(1020);
                        break;
                    case 1:
                        setNumberLength(10);

                        break;
                    case 2:
                        setNumberLength(11);
                        break;
                    case 3:
                        setNumberLength(12);
                        break;
                    case 4:
                        setNumberLength(13);
                        break;
                    case 5:
                        setNumberLength(14);
                        break;
                    case 6:
                        setNumberLength(15);
                        break;
                    case 7:
                        setNumberLength(16);
                        break;
                    case 8:
                        setNumberLength(17);
                        break;
                    case 9:
                        setNumberLength(18);
                        break;
                    case 10:
                        setNumberLength(19);
                        break;
                    case 11:
                        setNumberLength(20);
                        break;
                    default:
                        setNumberLength(1020);
                        break;
                }
            }
        });

        builder.setView(v);

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.setCancelable(false);
    }

    /**
     * The first back press tries an interstitial and sets skipNext whether or not one was shown,
     * so later presses do not try again. With the result panel showing, back returns to scanning;
     * otherwise the exit ad is shown. super.onBackPressed is not called on either path.
     */
    @Override
    public void onBackPressed() {


        if (!AdCounter.skipNext) {

            InterstitialManager.getInstance().showIfReady();
            AdCounter.skipNext = true;
        }
        if (resultLayout != null && resultLayout.getVisibility() == View.VISIBLE) {
            resumePreview();
            resetToScanning();
        } else {
            showExitDialog();
        }

    }

    /**
     * Handles every view registered in setClickListeners, chosen by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnFlash) {
            try {
                // Without the FEATURE_CAMERA_FLASH system feature only a toast appears. Any
                // exception while switching, including a null cameraSource before the camera
                // exists, shows the same toast and leaves flashOn unchanged.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    if (!flashOn) {
                        flashButton.setImageResource(R.drawable.flashlight_inverse);
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        flashOn = true;

                    } else {
                        flashButton.setImageResource(R.drawable.flashlight);
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        flashOn = false;
                    }

                } else {

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.cant_use_flash), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.cant_use_flash), Toast.LENGTH_SHORT).show();
            }

        } else if (view.getId() == R.id.btnScanFromImage || view.getId() == R.id.tvScanFromImage) {
            Intent intent = new Intent(this, ScanImageActivity.class);
            startActivity(intent);

        } else if (view.getId() == R.id.txtPrefix) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final EditText input = new EditText(getApplicationContext());
            input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setMaxLines(1);
            input.setTextColor(Color.BLACK);
            input.setSingleLine();
            input.requestFocus();

            // The "..." text counts as no prefix, so the edit field opens empty instead of showing
            // it.
            String text = prefixView.getText().toString();
            if (text.equals("...")) {
                text = "";
            }
            input.setText(text);

            builder.setTitle(R.string.change_prefix);
            builder.setView(input);


            // Saving stores the prefix at once under the key that onCardDetected and the call
            // button read.
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    String s = input.getText().toString();
                    prefixView.setText(s);
                    preferenceStore.putString("PREFIX_RECHARGE", s);
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.show();

        } else if (view.getId() == R.id.txtResult) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final EditText input = new EditText(getApplicationContext());
            input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setMaxLines(1);
            input.setTextColor(Color.BLACK);
            input.setSingleLine();
            input.requestFocus();


            input.setText(resultView.getText());

            builder.setTitle(getResources().getString(R.string.card_code_detected));
            builder.setView(input);


            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    String s = input.getText().toString();
                    // Only the view changes. CardCodeHolder and the preferences keep their old
                    // values, and the call and copy buttons read the view, so they use the edited
                    // code.
                    resultView.setText(s);
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.show();
        } else if (view.getId() == R.id.txtSuffix) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final EditText input = new EditText(getApplicationContext());
            input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setMaxLines(1);
            input.setTextColor(Color.BLACK);
            input.setSingleLine();
            input.requestFocus();

            input.setText(suffixView.getText());

            builder.setTitle(R.string.change_suffix);
            builder.setView(input);


            builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    String s = input.getText().toString();
                    suffixView.setText(s);
                    preferenceStore.putString("SUFFIX_RECHARGE", s);
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.show();

        } else if (view.getId() == R.id.btnReScan) {

            resumePreview();
            resetToScanning();

        } else if (view.getId() == R.id.btnCallToRecharge) {

            // These locals hide the static prefixText and suffixText fields. Spaces are removed
            // from all three parts and "..." from the prefix, and the cleaned prefix and suffix
            // are saved back.
            String prefixText = prefixView.getText().toString();
            prefixText = prefixText.replace(" ", "").replace("...", "");

            String suffixText = suffixView.getText().toString();
            suffixText = suffixText.replace(" ", "");

            preferenceStore.putString("PREFIX_RECHARGE", prefixText);
            preferenceStore.putString("SUFFIX_RECHARGE", suffixText);

            String resultText = resultView.getText().toString().replace(" ", "");

            // For example, prefix "*1*", result "1234 5678" and suffix "#" give "*1*12345678#".
            // Uri.encode turns this into "tel:*1*12345678%23", because an unescaped '#' would be
            // read as a URI fragment. ACTION_DIAL only opens the dialer with the number filled in.
            String number = prefixText + resultText + suffixText;

            String uri = "tel:" + Uri.encode(number);
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
            startActivity(intent);

        } else if (view.getId() == R.id.btnCopy) {
            // Copies the shown code, inner spaces included, with the clip label "Card Code", and
            // shows the same text in the toast.
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("Card Code", resultView.getText());
            clipboardManager.setPrimaryClip(data);

            Toast.makeText(getApplicationContext(), getString(R.string.copied) + " " + resultView.getText().toString(), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Initializes the ads, the UI and, if permitted, the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ads are set up before the layout. The views must be bound before the permission check,
        // because startCamera and resumePreview need graphicOverlay and cameraPreview.
        // initManagers and loadNumberLength run whether or not the permission is granted.
        super.onCreate(savedInstanceState);

        initAds();

        setContentView(R.layout.activity_main);

        bindViews(savedInstanceState);

        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (rc != PackageManager.PERMISSION_GRANTED) {

            requestCameraPermission();

        } else {
            Log.i(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
            // The preview is started right here, so the onResume that follows must not start it
            // again.
            skipNextResume = true;
            startCamera();
            resumePreview();
        }

        initManagers();

        loadNumberLength();
    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        // The preview restarts only while the result panel is hidden, so a detected code stays on
        // screen. Vibrate and number length are read again, so values changed while paused take
        // effect; no length dialog is shown from here.
        super.onResume();
        Log.d(TAG, "onResume");

        // Highlights the home button again each time the screen returns.
        navigationView.setCentreButtonSelected();

        if (!skipNextResume && resultLayout != null && resultLayout.getVisibility() == View.GONE) {
            resumePreview();
        }
        skipNextResume = false;
        scanHelper.resume();

        vibrateEnabled = preferenceStore.getBoolean("preferences_vibrate", true);
        numberLength = preferenceStore.getInt(PreferenceStore.NUMBER_LENGTH_KEY);
        updateStatusText();
    }

    @Override
    public void onDestroy() {

        // Any exception from release is caught and logged so the rest of onDestroy still runs.
        if (cameraSource != null) {

            try {
                cameraSource.release();
            } catch (Exception e) {
                Log.e("error", e.getMessage());
            }
        }

        // Hides the exit ad created in initManagers.
        ExitAd.getInstance().hide();

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the navigation state that bindViews restores through initWithSaveInstanceState.
        navigationView.onSaveInstanceState(outState);
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the preview here lets onResume or a rescan restart it. flashOn and the icon are
        // reset, so the flash toggle starts from off next time.
        cameraPreview.stop();
        if (flashOn) {

            flashButton.setImageResource(R.drawable.flashlight);
            flashOn = false;
        }
    }

    /**
     * Back from the app's settings page: with the permission granted, onResume starts the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the source is created here. If the permission is still missing, the rationale
        // dialog appears again, so the user keeps seeing it until the permission is granted or
        // they choose Exit.
        if (requestCode == RC_HANDLE_CAMERA_PERM) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                showPermissionRationale();
            }
        }
    }

    /**
     * Handles the result of the camera permission request.
     *
     * @see #requestCameraPermission()
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass so other permission requests are still handled.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        Log.i(TAG, "Received response for Camera permission request.");

        // Only a single result equal to PERMISSION_GRANTED counts as granted. An empty array,
        // which arrives when the request is interrupted, takes the denied branch.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");

            startCamera();
            resumePreview();
        } else {
            Log.i(TAG, "CAMERA permission was NOT granted.");
            showPermissionRationale();

        }
    }

}
