package com.syterel.com.android.migym.View.Views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Promotion;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

/**
 * Preview before a promotion is shared: the promotion's share image, scaled to fit the screen,
 * and its text, which the user can edit. Share hands the image, the message and the image's
 * address to PromotionsActivity.sharePromotion; Cancel closes the dialog.
 */
public class PromotionShareDialogFragment extends DialogFragment {

    private static final String EXTRA_WINDOW_WIDTH = "extraWindowWidth";
    private static final String EXTRA_WINDOW_HEIGHT = "extraWindowHeight";
    /**
     * The dialog takes this fraction of the screen's width; the image at most this fraction of
     * the screen's height.
     */
    private static final float PERCENT_OF_WINDOW_WIDTH = .90f;
    private static final float PERCENT_OF_IMAGE_HEIGHT = .50f;

    /**
     * Kept in a field, not in the arguments: its share image is a Bitmap, which does not go into
     * a Bundle. A re-created dialog has no promotion and closes itself.
     */
    private Promotion promotion;
    private int screenWidth;
    private int screenHeight;

    /**
     * @param promotion the promotion to share; its share image must be loaded
     * @param windowX   the width of the screen
     * @param windowY   the height of the screen
     */
    public static PromotionShareDialogFragment newInstance(Promotion promotion, int windowX, int windowY) {
        PromotionShareDialogFragment f = new PromotionShareDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_WINDOW_WIDTH, windowX);
        args.putInt(EXTRA_WINDOW_HEIGHT, windowY);
        f.setArguments(args);
        f.promotion = promotion;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        screenWidth = getArguments().getInt(EXTRA_WINDOW_WIDTH);
        screenHeight = getArguments().getInt(EXTRA_WINDOW_HEIGHT);
        if (promotion == null) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        window.setLayout((int) (screenWidth * PERCENT_OF_WINDOW_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_promotion_share, container, false);
        v.setBackgroundColor(Utilities.getSecondaryColor());
        if (promotion == null) {
            return v;
        }

        final Bitmap shareImage = promotion.getPromoShareImage();
        ImageView imageView = (ImageView) v.findViewById(R.id.promotion_share_dialog_image);
        if (shareImage != null) {
            imageView.setImageBitmap(scaleToFit(shareImage,
                    (int) (screenWidth * PERCENT_OF_WINDOW_WIDTH), (int) (screenHeight * PERCENT_OF_IMAGE_HEIGHT)));
        }

        final EditText messageField = (EditText) v.findViewById(R.id.promotion_share_dialog_message);
        messageField.setText(promotion.getPromoText());

        MiGymButton cancelButton = (MiGymButton) v.findViewById(R.id.promotion_share_dialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        MiGymButton shareButton = (MiGymButton) v.findViewById(R.id.promotion_share_dialog_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image was loaded from the social share address, or from the promotion's
                // own image when there is none.
                String imageUrl = promotion.getSocialShareUrl();
                if (TextUtils.isEmpty(imageUrl) || imageUrl.trim().length() == 0 || "null".equalsIgnoreCase(imageUrl.trim())) {
                    imageUrl = promotion.getPromotionUrl();
                }
                if (getActivity() instanceof PromotionsActivity) {
                    ((PromotionsActivity) getActivity()).sharePromotion(shareImage,
                            messageField.getText().toString(), imageUrl);
                }
                dismiss();
            }
        });
        return v;
    }

    /**
     * The image scaled down, keeping its proportions, to fit maxWidth by maxHeight; a smaller
     * image stays as it is.
     */
    private static Bitmap scaleToFit(Bitmap image, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / image.getWidth(), (float) maxHeight / image.getHeight());
        if (scale >= 1.0f || maxWidth <= 0 || maxHeight <= 0) {
            return image;
        }
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
