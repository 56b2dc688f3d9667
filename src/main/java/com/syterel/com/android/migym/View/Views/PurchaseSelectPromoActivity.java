package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.Promotion;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.migym.memberme.R;

import java.io.Serializable;

/**
 * Checkout of a promotion whose target is an amount (PromotionsActivity, extra
 * "key_purchasable_promo"): the promotion's text and price, then the purchase steps of
 * PurchaseSelectActivity.
 */
public class PurchaseSelectPromoActivity extends PurchaseSelectActivity {

    private Promotion promotion;

    @Override
    protected void readPurchasable(Intent intent) {
        promotion = (Promotion) intent.getSerializableExtra("key_purchasable_promo");
    }

    @Override
    protected PurchaseType getPurchaseType() {
        return PurchaseType.Promotion;
    }

    @Override
    protected Serializable getPurchaseObject() {
        return promotion;
    }

    @Override
    protected void populatePurchasable(TextView title, TextView description, TextView price) {
        title.setText(R.string.purchase_promotion_title);
        if (selectedGym != null && !TextUtils.isEmpty(selectedGym.getName())) {
            description.setText(promotion.getPromoText() + "\n" + selectedGym.getName());
        } else {
            description.setText(promotion.getPromoText());
        }
        // The target of a purchasable promotion is its price, e.g. "$19.99".
        if (TextUtils.isEmpty(promotion.getTarget())) {
            price.setVisibility(View.GONE);
        } else {
            price.setText(promotion.getTarget().trim());
        }
    }
}
