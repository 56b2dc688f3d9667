/*
 * Builds and shows alert dialogs on an Activity, using ok, yes and no button texts read from
 * string resources once in the constructor. Each AlertDialog method configures a dialog, stores it
 * in the alertDialog field (replacing the previous one), and shows it only while the activity is
 * not finishing. After showing, it installs a key listener that swallows the search and back keys.
 * createCustomeOkDialog instead builds a plain Dialog from a caller-given layout. The two-button
 * dialogs route both buttons through shared listeners that only dismiss.
 */
package com.syterel.com.android.migym.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.migym.memberme.R;

public class DialogUtils {
    /**
     * The context is kept for builders and resources; the same object is also held as activity for
     * the finishing check and the layout inflater.
     */
    private Context currentContext;
    /**
     * Holds the most recent AlertDialog built by any create method. createOkAlert's button
     * dismisses through this field.
     */
    private AlertDialog alertDialog;
    private Activity activity;
    private String ok;
    private String no;
    private String yes;

    public DialogUtils(Context context) {
        this.currentContext = context;
        // The context must be an Activity, otherwise this cast throws ClassCastException before
        // any string is loaded.
        this.activity = (Activity) context;
        ok = currentContext.getResources().getString(R.string.ok);
        no = currentContext.getResources().getString(R.string.no);
        yes = currentContext.getResources().getString(R.string.yes);

    }

    /**
     * Two-button alert with caller-chosen button texts. The positive and negative buttons both
     * only dismiss, so the caller learns nothing about which one was pressed from this dialog.
     */
    public AlertDialog createAlert(String message, String title, String buttonTextOne, String ButtonTextTwo) {
        /*Alert Builder*/
        AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(buttonTextOne, new OkOnClickListener());
        builder.setNegativeButton(ButtonTextTwo, new CancelOnClickListener());

        alertDialog = builder.create();
        /*No TitleBar*/
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*Not Allow touch outside*/
        alertDialog.setCanceledOnTouchOutside(false);
        // While the activity is finishing the dialog is not shown, but it is still configured and
        // returned.
        if (activity != null && !activity.isFinishing())
            alertDialog.show();
        // The listener is attached after show, so it covers keys from then on. Returning true
        // consumes back and search, so back never cancels the dialog even though
        // setCancelable(true) was set above.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Forbidden search and back button
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    return true; // Pretend we processed it
                } else {
                    return false; // Any other keys are still ok
                }
            }
        });
        return alertDialog;
    }


    /**
     * Same dialog as the four-argument createAlert, but the buttons read yes and no from the
     * strings loaded in the constructor.
     */
    public AlertDialog createAlert(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(yes, new OkOnClickListener());
        builder.setNegativeButton(no, new CancelOnClickListener());
        alertDialog = builder.create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setCanceledOnTouchOutside(false);
        if (activity != null && !activity.isFinishing())
            alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    return true;
                }
                return false;
            }
        });
        return alertDialog;
    }


    /*Create Ok Dialog*/
    public AlertDialog createOkAlert(String message, String title) {
        // Single-button alert that cannot be cancelled or closed by touching outside. Its only
        // exit is the ok button.
        alertDialog = new AlertDialog.Builder(currentContext).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        // -3 is DialogInterface.BUTTON_NEUTRAL, so ok appears as the neutral button. Its click
        // dismisses through the alertDialog field.
        alertDialog.setButton(-3, ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        if (activity != null && !activity.isFinishing())
            alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    return true;
                }
                return false;
            }
        });
        return alertDialog;
    }

    /*Create CustomOk Dialog*/
    public AlertDialog createCutomOkButton(String message, String title) {
        // Inflates dialog_custom_ok and puts the message into custom_dialog_message. Cancel is
        // disabled and back is swallowed, and no button is wired here, so the caller keeps the
        // returned dialog to close it.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentContext);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom_ok, null);
        dialogBuilder.setView(dialogView);
        TextView dialogMessageText = (TextView) dialogView.findViewById(R.id.custom_dialog_message);
        dialogMessageText.setText(message);
        alertDialog = dialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        if (activity != null && !activity.isFinishing())
            alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    return true;
                }
                return false;
            }
        });

        return alertDialog;
    }

    /*Create CustomOk Dialog*/
    public AlertDialog createCustomOkButtonDialog(String message, String title) {
        // Builds exactly the same dialog as createCutomOkButton.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentContext);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_custom_ok, null);
        dialogBuilder.setView(dialogView);
        TextView dialogMessageText = (TextView) dialogView.findViewById(R.id.custom_dialog_message);
        dialogMessageText.setText(message);
        alertDialog = dialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        if (activity != null && !activity.isFinishing())
            alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    return true;
                }
                return false;
            }
        });

        return alertDialog;
    }

    /**
     * id is a layout resource that must contain txtTitle, txtMessage and btn_ok. If one is
     * missing, findViewById returns null and the following setText or setOnClickListener call
     * throws NullPointerException. Nothing is returned, and no key listener is set, so back keeps
     * its default behaviour here.
     */
    public void createCustomeOkDialog(final int id, String message, String title) {
        final Dialog dialog = new Dialog(currentContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(id);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.txtMessage);
        // Lets a message longer than the TextView's height scroll inside it instead of being cut
        // off.
        messageTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok);

        titleTextView.setText(title);
        messageTextView.setText(message);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        if (activity != null && !activity.isFinishing())
            dialog.show();
    }


    /*Dismiss Dialog*/
    private void dismissDialog(DialogInterface dialog) {
        // Both shared listeners call this, so a null dialog is ignored instead of throwing.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Stateless listener used for the positive button of both createAlert methods; it only
     * dismisses.
     */
    private final class OkOnClickListener implements
            DialogInterface.OnClickListener {
        public void onClick(final DialogInterface dialog, final int which) {
            dismissDialog(dialog);
        }
    }

    /**
     * Used for the negative button; it behaves the same as OkOnClickListener.
     */
    private final class CancelOnClickListener implements
            DialogInterface.OnClickListener {
        public void onClick(final DialogInterface dialog, final int which) {
            dismissDialog(dialog);
        }
    }

}
