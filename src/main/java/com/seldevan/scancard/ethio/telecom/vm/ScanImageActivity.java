/*
 * Lets the user crop a photo of a recharge card, reads its code with the on-device text
 * recognizer, and offers to dial, copy, share or edit it. onCreate first makes sure storage read
 * permission is granted (through the request dialog, a rationale dialog, or the app's settings
 * page), then opens the cropper activity. Its result arrives in onActivityResult, which passes the
 * image to recognizeText; that ends in showResult or showNoCardDetected. The flags scanDone and
 * noCardDetected, together with detectedCode, carry state between scans. The prefix and suffix
 * wrapped around the code are kept in PreferenceStore under PREFIX_RECHARGE and SUFFIX_RECHARGE.
 */
package com.seldevan.scancard.ethio.telecom.vm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.seldevan.scancard.ethio.telecom.R;
import com.seldevan.scancard.ethio.telecom.ads.ScanImageBannerAd;
import com.seldevan.scancard.ethio.telecom.items.PreferenceStore;
import com.seldevan.scancard.ethio.telecom.items.ScanHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;

public class ScanImageActivity extends AppCompatActivity {

    private ScanHelper scanHelper;
    PreferenceStore prefs;
    AlertDialog permissionDialog;
    /**
     * Set once any scan has finished, with or without a code; it decides whether a new crop must
     * hide the old result and whether cancelling the cropper closes the screen.
     */
    boolean scanDone;
    /**
     * True after the last scan found no code; hideResult then leaves the cropped image showing.
     */
    boolean noCardDetected;
    /**
     * Last line of text read by the recognizer; showResult filters it for display.
     */
    String detectedCode = "";

    private LinearLayout resultLayout;

    private TextView resultView;
    ImageView croppedImage;
    LinearLayout noCardLayout;
    ImageButton callButton;
    ImageButton rescanButton;
    ImageButton copyButton;
    ImageButton shareButton;
    private TextView prefixView;
    private TextView suffixView;

    private boolean vibrateEnabled = true;

    /**
     * Resource fallbacks used when no prefix or suffix is saved; they are reloaded on every
     * onCreate.
     */
    private static String defaultPrefix;
    private static String defaultSuffix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_from_image);
        // getColor with a theme needs API 23, so older devices from API 21 use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        // Views and preferences must be ready before the cropper can return a result that touches
        // them.
        initViews();

        // for permission check
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            checkStoragePermission();
        } else {
            startCropper();
        }

        ScanImageBannerAd.getInstance().setup(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 0x81 is the request code shared by the permission request and the settings-page launch.
        if (requestCode == 0x81) {

            // Only one permission is requested, so success means exactly one granted result.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                startCropper();
            } else {
                showPermissionRationale();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Message when user does not allow storage access
    private void showPermissionRationale() {

        AlertDialog.Builder builder = new AlertDialog.Builder(ScanImageActivity.this);
        builder.setMessage(getResources().getString(R.string.no_read_storage_permission));
        // The dialog cannot be dismissed, so the user must either close the screen or go on to
        // grant access.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.Close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.settings),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // After "don't ask again" the system refuses at once, so the app's settings
                        // page opens instead; coming back returns through onActivityResult.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ScanImageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)), 0x81);
                            return;
                        }
                        ActivityCompat.requestPermissions(
                                ScanImageActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                0x81);
                    }
                });
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    // Cropping
    private void startCropper() {

        CropImage.ActivityBuilder cropImageBuilder = CropImage.activity();
        cropImageBuilder.setGuidelines(CropImageView.Guidelines.ON);
        cropImageBuilder.setCropMenuCropButtonTitle(getString(R.string.scan));
        cropImageBuilder.setBorderCornerColor(Color.RED);
        cropImageBuilder.setAllowRotation(false);
        // Crops smaller than 350 by 50 pixels are refused, and the height is capped at 600, which
        // suits a single line of code.
        cropImageBuilder.setMinCropResultSize(350, 50);
        cropImageBuilder.setMaxCropResultSize(99999, 600);

        // The cropper returns through onActivityResult with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        cropImageBuilder.start(ScanImageActivity.this);
    }

    private void vibrate() {
        // Any exception from getting or using the vibrator is swallowed, so vibration cannot stop
        // the result from showing.
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        } catch (Exception ignored) {
        }
    }

    private void initViews() {
        scanHelper = new ScanHelper(this);
        prefs = new PreferenceStore(this);

        scanHelper.prepare();

        // Get vibration preference
        vibrateEnabled = prefs.getBoolean("preferences_vibrate", true);

        croppedImage = findViewById(R.id.imgCroppedCard);

        // no card detected
        noCardLayout = findViewById(R.id.llNoCardCodeDetected);

        // result
        resultLayout = findViewById(R.id.llResult);
        prefixView = findViewById(R.id.txtPrefix);
        resultView = findViewById(R.id.txtResult);
        suffixView = findViewById(R.id.txtSuffix);
        rescanButton = findViewById(R.id.btnReScan);

        callButton = findViewById(R.id.btnCallToRecharge);
        copyButton = findViewById(R.id.btnCopy);
        shareButton = findViewById(R.id.btnShare);

        // These are the defaults that showResult falls back to and saves when the stored values
        // are empty.
        defaultPrefix = getResources().getString(R.string.prefixToRecharge);
        defaultSuffix = getResources().getString(R.string.suffixToRecharge);
    }

    /**
     * Removes everything except digits and whitespace. For example, "Code: 1234 5678-90" becomes "
     * 1234 567890", which showResult then trims.
     */
    String keepDigitsAndSpaces(String input) {
        return input.replaceAll("[^0-9\\s]", "");
    }

    /**
     * Used only to count digits. For example, "Code: 1234 5678-90" gives "1234567890", whose 10
     * digits are enough to count as a card code.
     */
    String digitsOnly(String input) {
        return input.replaceAll("[^0-9]", "");
    }

    /**
     * Shows the cropped image and the no-card message, and marks the scan as done so that a
     * cancelled rescan no longer closes the screen.
     */
    private void showNoCardDetected() {
        noCardDetected = true;
        if (croppedImage != null) {
            if (croppedImage.getVisibility() == View.GONE) {
                croppedImage.setVisibility(View.VISIBLE);
            }
        }
        noCardLayout.setVisibility(View.VISIBLE);
        scanDone = true;
    }

    private void recognizeText(FirebaseVisionImage image) {

        FirebaseVision vision = FirebaseVision.getInstance();

        // Recognition is asynchronous, and exactly one of the two listeners below runs after
        // processing.
        vision.getOnDeviceTextRecognizer().processImage(image)
                .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                    @Override
                    public void onSuccess(FirebaseVisionText result) {
                        // Lines are checked in order across every block, and the first one with at
                        // least 10 digits ends the search. For example, a line "1234 5678 9012"
                        // has 12 digits and is shown, while "Call 8-1" has only 2. When a block's
                        // last line fails, the no-card state is set, but later blocks are still
                        // checked, and a match there calls showResult, which hides that message
                        // again.
                        if (result.getTextBlocks().size() != 0)
                            for (FirebaseVisionText.TextBlock block : result.getTextBlocks()) {
                                for (int i = 0; i < block.getLines().size(); i++) {
                                    FirebaseVisionText.Line line = block.getLines().get(i);
                                    detectedCode = line.getText();
                                    // A line with at least 10 digits is taken as the card code
                                    if (digitsOnly(detectedCode).length() >= 10) {
                                        showResult();
                                        return;
                                    } else if (i == block.getLines().size() - 1) {
                                        showNoCardDetected();
                                    }
                                }
                            }
                        else {
                            showNoCardDetected();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure only a toast is shown; scanDone and the views keep their
                        // previous state.
                        Toast.makeText(getApplicationContext(), getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void checkStoragePermission() {
        // Explain first if the user already refused, otherwise ask for the permission
        if (ActivityCompat.shouldShowRequestPermissionRationale(ScanImageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionRationale();
        } else {
            ActivityCompat.requestPermissions(
                    ScanImageActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    0x81);
        }
    }

    /*
    Hide Result when user want to scan
     */
    private void hideResult() {
        // disable Result etc
        resultView.setText("");
        // After a no-card scan the cropped image stays visible, because the message refers to it.
        if (!noCardDetected) {
            croppedImage.setVisibility(View.GONE);
        }

        callButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        callButton.setVisibility(View.GONE);

        copyButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        copyButton.setVisibility(View.GONE);

        shareButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
        shareButton.setVisibility(View.GONE);

        // The slide-out runs only when the result panel is actually showing, which avoids
        // animating an already hidden view.
        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_bottom));
            resultLayout.setVisibility(View.GONE);
        }
    }

    /*
    Show result when Card Code is detected
     */
    public void showResult() {

        // Clearing noCardDetected lets the next hideResult hide the cropped image again.
        scanDone = true;
        noCardDetected = false;

        scanHelper.onCodeDetected();

        // Vibrate
        if (vibrateEnabled)
            vibrate();


        noCardLayout.setVisibility(View.GONE);
        croppedImage.setVisibility(View.VISIBLE);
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

        shareButton.setVisibility(View.VISIBLE);
        shareButton.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_bottom));

        // An empty saved prefix or suffix is replaced by the resource default, which is also
        // saved, so later scans read it back from preferences.
        String prefix = prefs.getString("PREFIX_RECHARGE");
        String suffix = prefs.getString("SUFFIX_RECHARGE");
        if (!prefix.isEmpty()) {
            prefixView.setText(prefix);
        } else {
            prefixView.setText(defaultPrefix);
            prefs.putString("PREFIX_RECHARGE", defaultPrefix);
        }

        if (!suffix.isEmpty()) {
            suffixView.setText(suffix);
        } else {
            suffixView.setText(defaultSuffix);
            prefs.putString("SUFFIX_RECHARGE", defaultSuffix);
        }

        // The displayed code keeps the spacing of the recognized line but drops letters and
        // symbols.
        resultView.setText(keepDigitsAndSpaces(detectedCode).trim());
    }

    // Cropper delegate
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the app's settings page
        if (requestCode == 0x81) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startCropper();
            } else {
                showPermissionRationale();
            }
        }

        // The result is read as a crop result only for the cropper's request code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The crop result is read before resultCode is checked; its URI is used only on
            // RESULT_OK.
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                // A new image replaces the previous result; a cancelled rescan keeps it.
                if (scanDone) {
                    hideResult();
                }
                Uri resultUri = result.getUri();
                croppedImage.setImageURI(resultUri);
                FirebaseVisionImage firebaseImage = null;
                try {
                    // If the cropped file cannot be read, an error toast is shown and recognition
                    // is skipped, while the cropped image stays on screen.
                    firebaseImage = FirebaseVisionImage.fromFilePath(this, resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                    return;
                }
                recognizeText(firebaseImage);
            } else if (resultCode == 204) {
                Toast.makeText(this, getString(R.string.an_error_occurred), Toast.LENGTH_SHORT).show();
                finish();
            }
            // User changed his mind
            if (resultCode == RESULT_CANCELED) {
                // Cancelling the very first crop closes the screen, while cancelling a rescan
                // keeps the earlier result.
                if (!scanDone) {
                    finish();
                }
            }
        }
    }


    public void onBtnCallClicked(View view) {
        // Send Card Code
        String prefix = prefixView.getText().toString().replace(" ", "").replace("...", "");
        String suffix = suffixView.getText().toString().replace(" ", "");

        prefs.putString("PREFIX_RECHARGE", prefix);
        prefs.putString("SUFFIX_RECHARGE", suffix);

        // The number is built as prefix, then code, then suffix, with spaces removed. For example,
        // "*1*" + "12 34" + "#" gives "*1*1234#". Uri.encode turns "#" into "%23", which would
        // otherwise start a URI fragment and be cut off. ACTION_DIAL only opens the dialer with
        // the number filled in.
        String number = prefix + resultView.getText().toString().replace(" ", "") + suffix;
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    public void onBtnCopyClicked(View view) {

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The text is taken from the view, so any code the user edited by hand is what gets
        // copied.
        ClipData clip = ClipData.newPlainText("Card Code", resultView.getText());
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getApplicationContext(), getString(R.string.copied) + " " + resultView.getText().toString(), Toast.LENGTH_SHORT).show();
    }

    public void onBtnReScanClicked(View view) {
        // The cropper opens as a separate activity. The result is hidden only when a new image
        // comes back, so cancelling keeps it.
        startCropper();
    }

    public void onBtnShareClicked(View view) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        String shareText = resultView.getText().toString();

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.card_code));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_via)));
    }

    public void txtPrefixClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText input = new EditText(getApplicationContext());
        // A phone keypad is requested so that digits and symbols such as * and # are easy to type.
        input.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setMaxLines(1);
        input.setTextColor(Color.BLACK);
        input.setSingleLine();
        input.requestFocus();
        // The "..." placeholder opens as an empty field rather than as text to edit.
        input.setText(prefixView.getText().toString().equals("...") ? "" : prefixView.getText());
        builder.setTitle(R.string.change_prefix);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String newPrefix = input.getText().toString();
                prefixView.setText(newPrefix);
                // Saving an empty prefix stores an empty string, which the next showResult
                // replaces with the default.
                prefs.putString("PREFIX_RECHARGE", newPrefix);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    public void txtResultClicked(View view) {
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

        // Set up the buttons
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String code = input.getText().toString();
                // The edited code updates only the view and is not saved; call, copy and share all
                // read it from there.
                resultView.setText(code);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    public void txtSuffixClicked(View view) {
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

        // Set up the buttons
        builder.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String newSuffix = input.getText().toString();
                suffixView.setText(newSuffix);
                // Saved at once, so the next showResult and onBtnCallClicked use the new suffix.
                prefs.putString("SUFFIX_RECHARGE", newSuffix);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }
}
