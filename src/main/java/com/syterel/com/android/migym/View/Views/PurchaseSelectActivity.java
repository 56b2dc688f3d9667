package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.TransactionManager;
import com.syterel.com.android.migym.Data.Info.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.Info.PurchaseState;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.UUID;

/**
 * Checkout of something the member can buy (a promotion, a travel pass), started for a result by
 * the screen that offers it. The screen takes no payment itself: "Purchase" records a transaction
 * with a new id and the member's e-mail (TransactionManager, state Processing) and asks the
 * purchase service for that transaction's state. Only the state the service reports is shown and
 * stored: a known state opens the receipt and tells the caller (result code 9, extra
 * "didCompletePurchase") that the checkout is over; an unknown transaction or an unpaid one is
 * removed again. Without an answer the transaction stays, and the offering screen asks for its
 * state the next time it opens.
 */
public abstract class PurchaseSelectActivity extends BaseSherlockActivity {

    private static final int FINISH_REQUEST_CODE = 9;
    private static final String KEY_DID_COMPLETE_PURCHASE = "didCompletePurchase";
    private static final String KEY_PURCHASE_RECEIPT = "key_purchase_receipt";

    private EditText emailField;
    private DialogUtils dialogUtils;

    /**
     * Reads what is being bought from the starting intent; runs before the views are built.
     */
    protected abstract void readPurchasable(Intent intent);

    protected abstract PurchaseType getPurchaseType();

    /**
     * Given to the receipt screen to show what was bought.
     */
    protected abstract Serializable getPurchaseObject();

    /**
     * Fills in the description of what is being bought.
     */
    protected abstract void populatePurchasable(TextView title, TextView description, TextView price);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPurchasable(getIntent());
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        secondTitle = getResources().getString(R.string.purchase_title);
        setTitle();
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_purchase_select, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.purchase_select_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);
        dialogUtils = new DialogUtils(getCurrentContext());

        TextView title = (TextView) findViewById(R.id.purchase_select_title);
        TextView description = (TextView) findViewById(R.id.purchase_select_description);
        TextView price = (TextView) findViewById(R.id.purchase_select_price);
        TextView emailLabel = (TextView) findViewById(R.id.purchase_select_email_label);
        TextView note = (TextView) findViewById(R.id.purchase_select_note);
        title.setTextColor(appTextColor);
        description.setTextColor(appTextColor);
        price.setTextColor(appTextColor);
        emailLabel.setTextColor(appTextColor);
        note.setTextColor(appTextColor);
        populatePurchasable(title, description, price);

        emailField = (EditText) findViewById(R.id.purchase_select_email);
        Utilities.setCustomBorder(emailField);
        ((MiGymButton) findViewById(R.id.purchase_select_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });
    }

    private void startPurchase() {
        String email = emailField.getText().toString().trim();
        if (!Utilities.isEmailAddress(email)) {
            dialogUtils.createOkAlert(getResources().getString(R.string.purchase_enter_valid_email), "");
            return;
        }
        if (!new CheckConnectivity().checkNow(getCurrentContext())) {
            showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
            return;
        }
        Utilities.checkkeyBoardVisible(getCurrentContext(), emailField);

        final String transactionId = UUID.randomUUID().toString();
        TransactionManager.storeTransaction(getCurrentContext(), transactionId, email, PurchaseState.Processing,
                getPurchaseType());

        setProgressDialogMessage(R.string.dialog_purchase_checking_status);
        progressDialog.show();
        PurchaseService service = new PurchaseService(getCurrentContext(), gymConfig.getCloud_db_directory());
        service.getPurchaseStateForMiGymPurchase(getPurchaseType(), transactionId,
                selectedGym.getGymResultId(), new PurchaseService.PurchaseStateResponse() {
                    @Override
                    public void onReceivedState(MiGymPurchaseReceipt receipt) {
                        progressDialog.dismiss();
                        handleReceivedState(receipt);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressDialog.dismiss();
                        handleStateError(error, transactionId);
                    }
                });
    }

    /**
     * The same states the offering screens act on; any other one (Unpaid) removes the transaction
     * and is shown on the receipt.
     */
    private void handleReceivedState(MiGymPurchaseReceipt receipt) {
        switch (receipt.getState()) {
            case Processing:
            case Success:
            case Failed:
            case Expired:
                TransactionManager.updateTransaction(getCurrentContext(), receipt.getTransactionId(), receipt.getState());
                break;
            default:
                TransactionManager.deleteTransaction(getCurrentContext(), receipt.getTransactionId());
                break;
        }
        goToReceipt(receipt);
    }

    /**
     * No answer keeps the transaction for the next check; a 404 (the service does not know it)
     * removes it.
     */
    private void handleStateError(VolleyError error, String transactionId) {
        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            TransactionManager.deleteTransaction(getCurrentContext(), transactionId);
            showAlertDialog(R.string.purchase_title, R.string.purchase_not_found, null, null);
        } else {
            showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
        }
    }

    private void goToReceipt(MiGymPurchaseReceipt receipt) {
        receipt.setPurchaseObject(getPurchaseObject());
        Intent receiptIntent = new Intent(this, PurchaseCompletedCheckoutActivity.class);
        receiptIntent.putExtra(KEY_PURCHASE_RECEIPT, receipt);
        startActivity(receiptIntent);

        // The offering screen closes too once the checkout is over.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(KEY_DID_COMPLETE_PURCHASE, true);
        setResult(FINISH_REQUEST_CODE, resultIntent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Back returns to the offering screen, which started this one for a result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshScreen() {
        // What is being bought came with the intent.
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return false;
    }
}
