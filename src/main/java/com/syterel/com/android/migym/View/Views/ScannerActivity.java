/*
 * A QR code scanner built on ZBarScannerView. activityInitialzation creates the scanner view
 * limited to QR codes, or shows a notice and leaves scannerView null when the native code cannot
 * be linked; every later method checks for that null. onResume starts the camera when permission
 * is held, or asks for it at most once per screen instance, and onPause stops it. A decoded text
 * goes through handleResult to actOnScannedText, which tries a phone number, then an e-mail
 * address, then a web address, and otherwise shows the text in a dialog.
 */
package com.syterel.com.android.migym.View.Views;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * The QR code scanner of the home tile. The camera preview runs while the screen is in front; a
 * scanned code is acted on like a promotion target: a phone number is dialled, an e-mail address
 * gets a mail, a web address opens in the browser, and any other text is shown.
 */
public class ScannerActivity extends BaseSherlockActivity implements ZBarScannerView.ResultHandler {

    /**
     * Matched in onRequestPermissionsResult; it only has to differ from the other request codes
     * this activity uses.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 31;
    /**
     * The prefixes are compared against lower-cased text, so "TEL:" and "MailTo:" match too.
     */
    private static final String TEL = "tel:";
    private static final String MAILTO = "mailto:";

    private ZBarScannerView scannerView;
    /**
     * The permission dialog pauses and resumes the activity, so without this flag every onResume
     * after a denial would show the prompt again.
     */
    private boolean cameraPermissionRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        if (selectedGym != null && selectedGym.getShortName() != null) {
            // Same title rule as the other gym screens: GYM_NAME for a single-gym aggregate app,
            // else the gym's name, else the plain title.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.scanner_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.scanner_title);
            }
        } else {
            secondTitle = getResources().getString(R.string.scanner_title);
        }
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_scanner, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        gymManager.setRunningActivity(this);

        try {
            scannerView = new ZBarScannerView(this);
        } catch (LinkageError e) {
            // The scanner needs the zbar native libraries of the library's .aar; without them
            // (a device ABI it does not ship) the screen says so instead of scanning.
            TextView unavailable = (TextView) view.findViewById(R.id.scanner_unavailable);
            unavailable.setTextColor(appTextColor);
            unavailable.setVisibility(View.VISIBLE);
            // scannerView stays null here, which onResume and onPause test for.
            return;
        }
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // Only QR codes are decoded; other barcode types are not reported.
        formats.add(BarcodeFormat.QRCODE);
        scannerView.setFormats(formats);
        ((FrameLayout) view.findViewById(R.id.scanner_container)).addView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scannerView == null) {
            return;
        }
        // Before Android M the permission is granted at install, so hasCameraPermission is true
        // there.
        if (hasCameraPermission()) {
            startScanning();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !cameraPermissionRequested) {
            cameraPermissionRequested = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scannerView != null) {
            // Stops the camera whenever the screen leaves the front; onResume starts it again.
            scannerView.stopCamera();
        }
    }

    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startScanning() {
        // The handler is set before the camera starts so the first decode reaches handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty result array, as for a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScanning();
            } else {
                showAlertDialog(R.string.scanner_title, R.string.scanner_camera_needed, null, null);
            }
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        String contents = rawResult.getContents();
        if (contents == null || contents.trim().length() == 0) {
            // After a result the library pauses the preview, so an empty decode resumes it to keep
            // scanning.
            scannerView.resumeCameraPreview(this);
            return;
        }
        actOnScannedText(contents.trim());
    }

    private void actOnScannedText(String text) {
        // Locale.US keeps the lower-casing of the prefix check independent of the device language.
        String lowerText = text.toLowerCase(Locale.US);
        if (lowerText.startsWith(TEL) || Utilities.isPhoneNumber(text)) {
            // For "TEL:0123" the number is text.substring(4), "0123", taken from the original text
            // rather than the lower-cased one.
            String number = lowerText.startsWith(TEL) ? text.substring(TEL.length()) : text;
            isLoadingExternalApplication = true;
            // The phone, mail and web branches do not resume the preview; scanning starts again
            // through onResume when the user comes back.
            Utilities.callPhoneNumber(getCurrentContext(), number);
        } else if (lowerText.startsWith(MAILTO) || Utilities.isEmailAddress(text)) {
            String address = lowerText.startsWith(MAILTO) ? text.substring(MAILTO.length()) : text;
            // Anything after '?' (subject, body) is not part of the address.
            int query = address.indexOf('?');
            if (query >= 0) {
                address = address.substring(0, query);
            }
            isLoadingExternalApplication = true;
            // The mail gets the app name as its subject and an empty body.
            Utilities.sendMail(getCurrentContext(), getResources().getString(R.string.app_name), address, "", null,
                    GymConstants.EMAIL_REQ_CODE);
        } else if (Patterns.WEB_URL.matcher(text).matches()) {
            isLoadingExternalApplication = true;
            Utilities.goToWebsite(text, getCurrentContext());
        } else {
            // Plain text is shown; scanning goes on once the dialog is closed.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.scanner_result_title)
                    .setMessage(text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs on every dismissal, whether by OK or by Back, so scanning
                            // always resumes after the dialog.
                            scannerView.resumeCameraPreview(ScannerActivity.this);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void refreshScreen() {
        // The scanner shows nothing from the chain database.
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
