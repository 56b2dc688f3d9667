package com.syterel.com.android.migym.View.Views;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
    private static final int BARCODE_HEIGHT_DP = 90;

    private List<MembershipCard> cards = new ArrayList<MembershipCard>();
    private CardAdapter cardAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        secondTitle = getResources().getString(R.string.title_activity_bar_code_activity);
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
        selectedGym = gymManager.getSelectedGym();
        loadCards();
    }

    private void loadCards() {
        cards = new ArrayList<MembershipCard>();
        if (gymManager.isMemberShipTableExist()) {
            gymManager.loadMembershipCardForGym(selectedGym);
            if (selectedGym.getMembershipCards() != null) {
                cards.addAll(selectedGym.getMembershipCards());
            }
        }
        if (cardAdapter != null) {
            cardAdapter.notifyDataSetChanged();
        }
    }

    private void confirmDelete(final MembershipCard card) {
        String message = String.format(getResources().getString(R.string.membership_card_delete_confirm),
                card.getMembershipNumber());
        showAlertDialog(R.string.membership_card_delete_title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCard(card);
            }
        }, null);
    }

    private void deleteCard(MembershipCard card) {
        gymManager.deleteMembershipCard(selectedGym, card.getMembershipNumber());
        loadCards();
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
                convertView = getLayoutInflater().inflate(R.layout.list_item_membership_card, parent, false);
            }
            final MembershipCard card = getItem(position);
            TextView nameText = (TextView) convertView.findViewById(R.id.membership_card_name);
            TextView numberText = (TextView) convertView.findViewById(R.id.membership_card_number);
            ImageView barcodeImage = (ImageView) convertView.findViewById(R.id.membership_card_barcode);
            MiGymButton deleteButton = (MiGymButton) convertView.findViewById(R.id.membership_card_delete_button);

            nameText.setTextColor(appTextColor);
            numberText.setTextColor(appTextColor);
            if (TextUtils.isEmpty(card.getBarcodeName())) {
                nameText.setText(getResources().getString(R.string.title_activity_bar_code_activity) + " " + (position + 1));
            } else {
                nameText.setText(card.getBarcodeName());
            }
            numberText.setText(card.getMembershipNumber());

            int width = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
            int height = (int) Utilities.convertDpToPixel(BARCODE_HEIGHT_DP, getCurrentContext());
            try {
                barcodeImage.setImageBitmap(BarcodeImage.draw(card.getMembershipNumber(), gymConfig.getBarcode_type(),
                        width, height));
                barcodeImage.setVisibility(View.VISIBLE);
            } catch (IllegalArgumentException e) {
                Log.d("MultipleBarcodeActivity", "Card number cannot be drawn: " + e.getMessage());
                barcodeImage.setVisibility(View.GONE);
            }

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
     * black bars on white with a quiet zone of ten modules on each side.
     */
    static class BarcodeImage {

        private static final int QUIET_ZONE_MODULES = 10;
        private static final int WIDE = 3;

        /**
         * Bar and space widths of the Code 128 symbols 0-105 and of the stop symbol (106).
         */
        private static final String[] CODE128_PATTERNS = {
                "212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312", "132212", "221213",
                "221312", "231212", "112232", "122132", "122231", "113222", "123122", "123221", "223211", "221132",
                "221231", "213212", "223112", "312131", "311222", "321122", "321221", "312212", "322112", "322211",
                "212123", "212321", "232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313",
                "231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121", "313121", "211331",
                "231131", "213113", "213311", "213131", "311123", "311321", "331121", "312113", "312311", "332111",
                "314111", "221411", "431111", "111224", "111422", "121124", "121421", "141122", "141221", "112214",
                "112412", "122114", "122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
                "111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112", "421211", "212141",
                "214121", "412121", "111143", "111341", "131141", "114113", "114311", "411113", "411311", "113141",
                "114131", "311141", "411131", "211412", "211214", "211232", "2331112"};
        private static final int CODE128_START_B = 104;
        private static final int CODE128_STOP = 106;

        /**
         * Code 39: nine elements a character, a set bit is a wide element (first bit first).
         */
        private static final String CODE39_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%*";
        private static final int[] CODE39_ENCODINGS = {
                0x034, 0x121, 0x061, 0x160, 0x031, 0x130, 0x070, 0x025, 0x124, 0x064,
                0x109, 0x049, 0x148, 0x019, 0x118, 0x058, 0x00D, 0x10C, 0x04C, 0x01C,
                0x103, 0x043, 0x142, 0x013, 0x112, 0x052, 0x007, 0x106, 0x046, 0x016,
                0x181, 0x0C1, 0x1C0, 0x091, 0x190, 0x0D0, 0x085, 0x184, 0x0C4, 0x0A8,
                0x0A2, 0x08A, 0x02A, 0x094};

        /**
         * Code 93: nine modules a character, a set bit is a bar module; index 47 is the start/stop.
         */
        private static final String CODE93_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%";
        private static final int[] CODE93_ENCODINGS = {
                0x114, 0x148, 0x144, 0x142, 0x128, 0x124, 0x122, 0x150, 0x112, 0x10A,
                0x1A8, 0x1A4, 0x1A2, 0x194, 0x192, 0x18A, 0x168, 0x164, 0x162, 0x134,
                0x11A, 0x158, 0x14C, 0x146, 0x12C, 0x116, 0x1B4, 0x1B2, 0x1AC, 0x1A6,
                0x196, 0x19A, 0x16C, 0x166, 0x136, 0x13A,
                0x12E, 0x1D4, 0x1D2, 0x1CA, 0x16E, 0x176, 0x1AE,
                0x126, 0x1DA, 0x1D6, 0x132, 0x15E};
        private static final int CODE93_START_STOP = 47;

        /**
         * Codabar: seven elements a character, a set bit is a wide element; A and B frame the data.
         */
        private static final String CODABAR_ALPHABET = "0123456789-$:/.+ABCD";
        private static final int[] CODABAR_ENCODINGS = {
                0x003, 0x006, 0x009, 0x060, 0x012, 0x042, 0x021, 0x024, 0x030, 0x048,
                0x00C, 0x018, 0x045, 0x051, 0x054, 0x015, 0x01A, 0x029, 0x00B, 0x00E};

        static Bitmap draw(String text, String barcodeType, int width, int height) {
            boolean[] modules = encode(text, barcodeType);
            int totalModules = modules.length + 2 * QUIET_ZONE_MODULES;
            int moduleWidth = Math.max(1, width / totalModules);
            Bitmap bitmap = Bitmap.createBitmap(totalModules * moduleWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < modules.length; i++) {
                if (modules[i]) {
                    int left = (QUIET_ZONE_MODULES + i) * moduleWidth;
                    canvas.drawRect(left, 0, left + moduleWidth, height, paint);
                }
            }
            return bitmap;
        }

        /**
         * The modules of the symbol, true for a bar.
         */
        static boolean[] encode(String text, String barcodeType) {
            if (TextUtils.isEmpty(text)) {
                throw new IllegalArgumentException("empty card number");
            }
            String type = barcodeType == null ? "" : barcodeType.trim();
            if (GymConstants.CODE_39.equalsIgnoreCase(type) && fitsAlphabet(text, CODE39_ALPHABET.replace("*", ""))) {
                return encodeCode39(text);
            }
            if (GymConstants.CODE_93.equalsIgnoreCase(type) && fitsAlphabet(text, CODE93_ALPHABET)) {
                return encodeCode93(text);
            }
            if (GymConstants.CODABAR.equalsIgnoreCase(type) && fitsAlphabet(text, CODABAR_ALPHABET.substring(0, 16))) {
                return encodeCodabar(text);
            }
            return encodeCode128(text);
        }

        private static boolean fitsAlphabet(String text, String alphabet) {
            for (int i = 0; i < text.length(); i++) {
                if (alphabet.indexOf(text.charAt(i)) < 0) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Code set B (printable ASCII), checksum modulo 103.
         */
        private static boolean[] encodeCode128(String text) {
            StringBuilder widths = new StringBuilder(CODE128_PATTERNS[CODE128_START_B]);
            int checksum = CODE128_START_B;
            for (int i = 0; i < text.length(); i++) {
                int value = text.charAt(i) - ' ';
                if (value < 0 || value > 95) {
                    throw new IllegalArgumentException("not printable ASCII: " + text);
                }
                widths.append(CODE128_PATTERNS[value]);
                checksum += value * (i + 1);
            }
            widths.append(CODE128_PATTERNS[checksum % 103]);
            widths.append(CODE128_PATTERNS[CODE128_STOP]);
            return modulesFromWidths(widths.toString());
        }

        /**
         * Framed by '*', a narrow space between characters, no check character.
         */
        private static boolean[] encodeCode39(String text) {
            StringBuilder widths = new StringBuilder();
            String framed = "*" + text + "*";
            for (int i = 0; i < framed.length(); i++) {
                int encoding = CODE39_ENCODINGS[CODE39_ALPHABET.indexOf(framed.charAt(i))];
                appendElementWidths(widths, encoding, 9);
                if (i < framed.length() - 1) {
                    widths.append('1');
                }
            }
            return modulesFromWidths(widths.toString());
        }

        /**
         * Start, data, the check characters C and K, stop and a final bar module.
         */
        private static boolean[] encodeCode93(String text) {
            int[] values = new int[text.length() + 2];
            for (int i = 0; i < text.length(); i++) {
                values[i] = CODE93_ALPHABET.indexOf(text.charAt(i));
            }
            values[text.length()] = code93Check(values, text.length(), 20);
            values[text.length() + 1] = code93Check(values, text.length() + 1, 15);

            List<Boolean> modules = new ArrayList<Boolean>();
            appendModuleBits(modules, CODE93_ENCODINGS[CODE93_START_STOP]);
            for (int value : values) {
                appendModuleBits(modules, CODE93_ENCODINGS[value]);
            }
            appendModuleBits(modules, CODE93_ENCODINGS[CODE93_START_STOP]);
            modules.add(Boolean.TRUE);
            boolean[] result = new boolean[modules.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = modules.get(i);
            }
            return result;
        }

        private static int code93Check(int[] values, int count, int maxWeight) {
            int weight = 1;
            int total = 0;
            for (int i = count - 1; i >= 0; i--) {
                total += values[i] * weight;
                if (++weight > maxWeight) {
                    weight = 1;
                }
            }
            return total % 47;
        }

        private static void appendModuleBits(List<Boolean> modules, int encoding) {
            for (int bit = 8; bit >= 0; bit--) {
                modules.add(((encoding >> bit) & 1) == 1);
            }
        }

        /**
         * Start A, stop B, a narrow space between characters.
         */
        private static boolean[] encodeCodabar(String text) {
            StringBuilder widths = new StringBuilder();
            String framed = "A" + text + "B";
            for (int i = 0; i < framed.length(); i++) {
                appendElementWidths(widths, CODABAR_ENCODINGS[CODABAR_ALPHABET.indexOf(framed.charAt(i))], 7);
                if (i < framed.length() - 1) {
                    widths.append('1');
                }
            }
            return modulesFromWidths(widths.toString());
        }

        private static void appendElementWidths(StringBuilder widths, int encoding, int elements) {
            for (int bit = elements - 1; bit >= 0; bit--) {
                widths.append(((encoding >> bit) & 1) == 1 ? (char) ('0' + WIDE) : '1');
            }
        }

        /**
         * Widths alternate bar, space, bar..., starting with a bar.
         */
        private static boolean[] modulesFromWidths(String widths) {
            int total = 0;
            for (int i = 0; i < widths.length(); i++) {
                total += widths.charAt(i) - '0';
            }
            boolean[] modules = new boolean[total];
            int position = 0;
            for (int i = 0; i < widths.length(); i++) {
                int width = widths.charAt(i) - '0';
                for (int j = 0; j < width; j++) {
                    modules[position++] = (i % 2 == 0);
                }
            }
            return modules;
        }
    }
}
