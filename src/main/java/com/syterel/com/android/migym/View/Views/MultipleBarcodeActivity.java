/*
 * Lists the membership cards stored for the selected gym, each with its barcode drawn from the
 * card number. loadCards rebuilds the cards list from storage, and the adapter reads that field on
 * every call, so a rebuilt list shows after notifyDataSetChanged. loadCards may run before the
 * adapter exists, and then only fills the list. Deleting a card goes through a confirmation
 * dialog, then storage, then a reload. When the last card is gone, the card form replaces this
 * screen. BarcodeImage turns a number into a bitmap with zxing.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.MembershipCard;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The member cards stored on this device (MiGymUserConfig.sqlite, table MembershipCard), each
 * with its name, its number and the number drawn as a barcode of the chain's barcode type, to be
 * scanned at the front desk. "Add" in the action bar opens the card form; a card can be deleted.
 */
public class MultipleBarcodeActivity extends BaseSherlockActivity {

    /**
     * Sent as the "from" extra of the card form, which then comes back here.
     */
    private static final String FROM_TAG = "MultipleBarcodeActivity";
    /**
     * Given in dp and passed through Utilities.convertDpToPixel for each row, so the bar height
     * follows the device density.
     */
    private static final int BARCODE_HEIGHT_DP = 90;

    /**
     * Starts empty so getCount is 0 before the first load; loadCards assigns a new list rather
     * than clearing this one.
     */
    private List<MembershipCard> cards = new ArrayList<MembershipCard>();
    private CardAdapter cardAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        secondTitle = getResources().getString(R.string.title_activity_bar_code_activity);
        // Must come before the title is set, which is given the number of loaded cards.
        loadCards();
        // "Add" goes to the card form, which returns here on back.
        setMemberCardTitle(false, FROM_TAG, cards.size());
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_multiple_barcode, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.multiple_barcode_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);
        ListView cardList = (ListView) findViewById(R.id.multiple_barcode_list);
        cardAdapter = new CardAdapter();
        cardList.setAdapter(cardAdapter);
    }

    @Override
    public void refreshScreen() {
        // Read again first, because loadCards takes its cards from selectedGym and a refresh may
        // follow a change to the gym or its data.
        selectedGym = gymManager.getSelectedGym();
        loadCards();
    }

    private void loadCards() {
        cards = new ArrayList<MembershipCard>();
        // Without the membership table the list stays empty and no card read is made; a gym whose
        // card list is null also gives an empty list.
        if (gymManager.isMemberShipTableExist()) {
            gymManager.loadMembershipCardForGym(selectedGym);
            if (selectedGym.getMembershipCards() != null) {
                cards.addAll(selectedGym.getMembershipCards());
            }
        }
        // The adapter is null until activityInitialzation has run; the new list is then picked up
        // when it is created.
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    private void confirmDelete(final MembershipCard card) {
        // The card number fills the placeholder of the confirmation text.
        String message = String.format(getResources().getString(R.string.membership_card_delete_confirm),
                card.getMembershipNumber());
        // deleteCard runs only from the listener passed here, so nothing is removed until the user
        // confirms.
        showAlertDialog(R.string.membership_card_delete_title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCard(card);
            }
        }, null);
    }

    private void deleteCard(MembershipCard card) {
        // The card is removed by its number, and the list is then rebuilt from storage instead of
        // dropping one entry, so the screen shows what storage holds.
        gymManager.deleteMembershipCard(selectedGym, card.getMembershipNumber());
        loadCards();
        // Checked after the reload, so it sees the count that is left in storage.
        if (cards.isEmpty()) {
            // Without cards there is nothing to show: the form for a new card replaces this screen.
            Preferences.setIsMembershipCardExist(false, getCurrentContext());
            startActivity(new Intent(this, BarcodeCreateActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public MembershipCard getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused, and every view in it is set again below, including the
                // delete listener, so no row keeps another card's text, image or action.
                convertView = getLayoutInflater().inflate(R.layout.list_item_membership_card, parent, false);
            }
            final MembershipCard card = getItem(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.membership_card_name);
            TextView numberText = (TextView) convertView.findViewById(R.id.membership_card_number);
            ImageView barcodeImage = (ImageView) convertView.findViewById(R.id.membership_card_barcode);
            MiGymButton deleteButton = (MiGymButton) convertView.findViewById(R.id.membership_card_delete_button);

            nameText.setTextColor(appTextColor);
            numberText.setTextColor(appTextColor);
            // An unnamed card takes the screen title and its 1-based position, so the third row,
            // if unnamed, reads as the title followed by " 3".
            if (TextUtils.isEmpty(card.getBarcodeName())) {
                nameText.setText(getResources().getString(R.string.title_activity_bar_code_activity) + " " + (position + 1));
            } else {
                nameText.setText(card.getBarcodeName());
            }
            numberText.setText(card.getMembershipNumber());

            // Before layout the list's width is 0, so the screen width is used instead; for
            // example, an unmeasured list on a 1080 px wide screen asks for a 1080 px barcode.
            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = (int) Utilities.convertDpToPixel(BARCODE_HEIGHT_DP, getCurrentContext());
            try {
                // The barcode is drawn again each time the row is bound.
                barcodeImage.setImageBitmap(BarcodeImage.draw(card.getMembershipNumber(), gymConfig.getBarcode_type(),
                        width, height));
                barcodeImage.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException | WriterException e) {
                Log.d("MultipleBarcodeActivity", "Card number cannot be drawn: " + e.getMessage());
                barcodeImage.setVisibility(View.GONE);
            }

            // Captures this row's final card, so a recycled row deletes the card it currently
            // shows.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete(card);
                }
            });
            return convertView;
        }
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    /**
     * Draws a card number as a linear barcode of the chain's type (GymConstants.CODE_128, CODE_39,
     * CODE_93, CODABAR; Code 128 for any other type and for numbers the chosen type cannot hold),
     * black bars on white with zxing's quiet zone of ten modules on each side.
     */
    static class BarcodeImage {

        /**
         * The width and height are the size asked of the zxing writer; a code that needs more
         * modules than the width allows comes back wider, and the bitmap takes the matrix's own
         * size.
         */
        static Bitmap draw(String text, String barcodeType, int width, int height) throws WriterException {
            BarcodeFormat format = formatOf(barcodeType);
            BitMatrix matrix;
            try {
                matrix = new MultiFormatWriter().encode(text, format, width, height);
            } catch (IllegalArgumentException e) {
                // When Code 128 itself fails there is nothing left to fall back to, so the
                // exception goes to the caller, which hides the image.
                if (format == BarcodeFormat.CODE_128) {
                    throw e;
                }
                // The retry with Code 128 covers numbers holding characters the chosen type
                // rejects.
                matrix = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height);
            }
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            // One colour per matrix cell, row by row at index y * width + x; for a 300-wide
            // matrix, cell (5, 2) is index 605.
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            // The stride equals the matrix width because the rows are packed with no padding.
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            return bitmap;
        }

        private static BarcodeFormat formatOf(String barcodeType) {
            // Null is treated as empty and the value is trimmed and compared ignoring case, so a
            // type with extra spaces or a different case still matches its constant; empty or
            // unknown types give Code 128.
            String type = barcodeType == null ? "" : barcodeType.trim();
            if (GymConstants.CODE_39.equalsIgnoreCase(type)) {
                return BarcodeFormat.CODE_39;
            }
            if (GymConstants.CODE_93.equalsIgnoreCase(type)) {
                return BarcodeFormat.CODE_93;
            }
            if (GymConstants.CODABAR.equalsIgnoreCase(type)) {
                return BarcodeFormat.CODABAR;
            }
            return BarcodeFormat.CODE_128;
        }
    }
}
