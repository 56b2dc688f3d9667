/*
 * Shows one purchase receipt, taken from the starting intent. onCreate stores the receipt before
 * calling init, and activityInitialzation then reads it to fill in the state title and message,
 * the bought item and the transaction line. The Done button and the back key both run closeReceipt
 * before going home, so the same cleanup happens whichever way the screen is left.
 */
package com.syterel.com.android.migym.View.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.TransactionManager;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.Info.Promotion;
import com.syterel.com.android.migym.Data.Info.PurchaseState;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

import java.io.Serializable;

/**
 * The receipt of a purchase (extra "key_purchase_receipt"): what was bought, the transaction id
 * and what the purchase service said about it. Leaving the receipt of a failed or expired purchase
 * removes its transaction; a successful or processing one stays, so the offering screen shows its
 * receipt again until the service reports it expired.
 */
public class PurchaseCompletedCheckoutActivity extends BaseSherlockActivity {

    private MiGymPurchaseReceipt receipt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init and before the views are filled, because activityInitialzation
        // dereferences it. An intent without this extra leaves it null, and receipt.getState()
        // then throws.
        receipt = (MiGymPurchaseReceipt) getIntent().getSerializableExtra("key_purchase_receipt");
        super.init(this);
        // Records this screen's class name in the static field shared with other screens.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        secondTitle = getResources().getString(R.string.purchase_receipt_title);
        setTitle();
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_purchase_completed, mDrawerLayout, false);
        // Index 0 makes the receipt layout the first child of the drawer layout, so any later
        // children are drawn over it.
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.purchase_completed_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);

        TextView stateTitle = (TextView) findViewById(R.id.purchase_completed_state_title);
        TextView stateMessage = (TextView) findViewById(R.id.purchase_completed_state_message);
        TextView itemText = (TextView) findViewById(R.id.purchase_completed_item);
        TextView transactionText = (TextView) findViewById(R.id.purchase_completed_transaction);
        stateTitle.setTextColor(appTextColor);
        stateMessage.setTextColor(appTextColor);
        itemText.setTextColor(appTextColor);
        transactionText.setTextColor(appTextColor);

        // Both lookups use the same state. For example, Failed picks the failed title and failed
        // message, and any state other than Success, Failed or Expired falls through to the
        // processing texts.
        PurchaseState state = receipt.getState();
        stateTitle.setText(stateTitleOf(state));
        stateMessage.setText(stateMessageOf(state));
        itemText.setText(describe(receipt.getPurchaseObject()));
        // The string resource is a format pattern, and the transaction id fills its placeholder.
        transactionText.setText(String.format(getResources().getString(R.string.purchase_receipt_transaction),
                receipt.getTransactionId()));

        ((MiGymButton) findViewById(R.id.purchase_completed_done_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cleanup runs before the home screen starts, so the stored transaction is
                // already gone or kept by then.
                closeReceipt();
                startHomeActivity();
            }
        });
    }

    /**
     * The default branch covers Processing and any other state the enum may hold. The same holds
     * for stateMessageOf.
     */
    private int stateTitleOf(PurchaseState state) {
        switch (state) {
            case Success:
                return R.string.purchase_state_success_title;
            case Failed:
                return R.string.purchase_state_failed_title;
            case Expired:
                return R.string.purchase_state_expired_title;
            default:
                return R.string.purchase_state_processing_title;
        }
    }

    private int stateMessageOf(PurchaseState state) {
        switch (state) {
            case Success:
                return R.string.purchase_state_success_message;
            case Failed:
                return R.string.purchase_state_failed_message;
            case Expired:
                return R.string.purchase_state_expired_message;
            default:
                return R.string.purchase_state_processing_message;
        }
    }

    /**
     * A promotion by its text, a travel pass by its location.
     */
    private String describe(Serializable purchaseObject) {
        // A Promotion shows its promo text. A Gym named "Downtown" shows the travel pass title,
        // then ": Downtown". Any other object, or null, fails both instanceof tests and leaves the
        // item line empty.
        if (purchaseObject instanceof Promotion) {
            return ((Promotion) purchaseObject).getPromoText();
        }
        if (purchaseObject instanceof Gym) {
            return getResources().getString(R.string.purchase_travelpass_title) + ": " + ((Gym) purchaseObject).getName();
        }
        return "";
    }

    /**
     * A failed or expired purchase is over once its receipt was seen.
     */
    private void closeReceipt() {
        PurchaseState state = receipt.getState();
        if (state == PurchaseState.Failed || state == PurchaseState.Expired) {
            // The stored transaction is found by the receipt's id. Success and Processing receipts
            // skip this branch and keep their stored transaction.
            TransactionManager.deleteTransaction(getCurrentContext(), receipt.getTransactionId());
        }
    }

    @Override
    public void refreshScreen() {
        // The receipt came with the intent.
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        // Back runs the same cleanup as the Done button, then returns true.
        closeReceipt();
        return true;
    }
}
