package com.syterel.com.android.migym.Data.Info;

import android.graphics.Bitmap;
import java.io.ByteArrayInputStream;
import java.io.Serializable;

/**
 * One promotion of a gym (Promotions table): its image URL, its action target (phone number,
 * e-mail address, price or web address), its text and the URL of the image to share. It is passed
 * as an Intent extra, so the decoded images and the image stream are transient: they are not sent
 * along.
 */
public class Promotion implements Serializable {

    private String promotionUrl;
    private String target;
    private String promoText;
    private String socialShareUrl;
    private int globalPromoId;
    private transient ByteArrayInputStream byteArrayInputStream;
    private transient Bitmap promotionsDrawable;
    private transient Bitmap promoShareImage;

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public void setPromotionUrl(String promotionUrl) {
        this.promotionUrl = promotionUrl;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getPromoText() {
        return promoText;
    }

    public void setPromoText(String promoText) {
        this.promoText = promoText;
    }

    public String getSocialShareUrl() {
        return socialShareUrl;
    }

    public void setSocialShareUrl(String socialShareUrl) {
        this.socialShareUrl = socialShareUrl;
    }

    public void setGlobalPromoId(int globalPromoId) {
        this.globalPromoId = globalPromoId;
    }

    public void setByteArrayInputStream(ByteArrayInputStream byteArrayInputStream) {
        this.byteArrayInputStream = byteArrayInputStream;
    }

    public void setPromotionsDrawable(Bitmap promotionsDrawable) {
        this.promotionsDrawable = promotionsDrawable;
    }

    public Bitmap getPromoShareImage() {
        return promoShareImage;
    }

    public void setPromoShareImage(Bitmap promoShareImage) {
        this.promoShareImage = promoShareImage;
    }
}
