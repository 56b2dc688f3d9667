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
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;

import java.io.Serializable;

/**
 * Checkout of something the member can buy (a promotion, a travel pass), started for a result by
 * the screen that offers it. The screen takes no payment itself: "Purchase" starts the purchase
 * at the purchase service with the member's e-mail, which answers with a new transaction and its
 * state (Processing until the purchase is paid). The transaction is recorded (TransactionManager)
 * and its receipt opened; the caller is told (result code 9, extra "didCompletePurchase") that the
 * checkout is over. The offering screen asks for the transaction's state the next time it opens.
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
        final String email = emailField.getText().toString().trim();
        if (!Utilities.isEmailAddress(email)) {
            dialogUtils.createOkAlert(getResources().getString(R.string.purchase_enter_valid_email), "");
            return;
        }
        if (!new CheckConnectivity().checkNow(getCurrentContext())) {
            showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
            return;
        }
        Utilities.checkkeyBoardVisible(getCurrentContext(), emailField);

        setProgressDialogMessage(R.string.dialog_purchase_checking_status);
        progressDialog.show();
        PurchaseService service = new PurchaseService(getCurrentContext(), gymConfig.getCloud_db_directory());
        service.startMiGymPurchase(getPurchaseType(), selectedGym.getGymResultId(), email,
                new PurchaseService.PurchaseStateResponse() {
                    @Override
                    public void onReceivedState(MiGymPurchaseReceipt receipt) {
                        progressDialog.dismiss();
                        TransactionManager.storeTransaction(getCurrentContext(), receipt.getTransactionId(), email,
                                receipt.getState(), getPurchaseType());
                        goToReceipt(receipt);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        progressDialog.dismiss();
                        showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
                    }
                });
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
