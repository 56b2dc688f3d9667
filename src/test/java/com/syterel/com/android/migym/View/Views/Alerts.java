package com.syterel.com.android.migym.View.Views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syterel.com.android.migym.Host;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The user's part with forms and alerts: typing into a field, reading and confirming an alert. */
class Alerts {

    static void type(Host host, int field, String text) {
        ((EditText) host.current().findViewById(field)).setText(text);
    }

    /** The newest alert still open, or null. */
    static Dialog open() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    static String text() {
        Dialog dialog = open();
        return dialog == null ? "" : Host.text(dialog.getWindow().getDecorView());
    }

    /** Taps the alert's OK. */
    static void ok(Host host) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) open();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok == null || ok.getVisibility() != View.VISIBLE) {
            ok = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        }
        ok.performClick();
        host.run();
    }
}
