/*
 * Names each table's columns with one enum per table, and most enums derive the column text by
 * lowercasing the constant, so SHORT_NAME yields "short_name"; EventDescTable alone maps constants
 * to given strings. Only GymTable, EventTable and EventDescTable also supply their table name.
 * Because the text comes from the constant's spelling, renaming a constant renames its column in
 * every query built from it, and reordering one shifts its ordinal.
 */
package com.syterel.com.android.migym.Config;

/**
 * Table and column names of the chain database and the local databases. Each enum is one table;
 * toString() gives the column name. Where a DAO reads a cursor by ordinal, the declaration order
 * is the column order of that table (SELECT *) or of the DAO's projection.
 */
public class GymDataBaseConstants {

    /**
     * 22 columns: RESULT_ID has ordinal 0 and TIMEZONE_NAME ordinal 21, so an inserted constant
     * moves every later ordinal by one.
     */
    public enum GymTable {
        RESULT_ID, NAME, ADDRESS, SHORT_NAME, BARCODE_TYPE, CITY, EMAIL, FACEBOOK_URL, FAVORITE,
        FEEDBACK_EMAIL, LATTITUDE, LONGITUDE, STATE, TERMS_AND_CONDITION, TWITTER_URL, TRIALPASS_EMAIL,
        WEBSITE_URL, ZIP, HOURS, YOUTUBE_URL, CHECK_IN_INSTRUCTIONS, TIMEZONE_NAME;

        public static String getTableName() {
            return "Gym";
        }

        @Override
        public String toString() {
            // Lowercases the whole name, underscores kept, e.g. TERMS_AND_CONDITION gives
            // "terms_and_condition".
            return name().toLowerCase();
        }
    }

    /**
     * 26 columns, from GYM_RESULT_ID at ordinal 0 to CANCELLABLE_END_DATE at 25; constants are
     * used as spelled, since each spelling is the column text.
     */
    public enum EventTable {
        GYM_RESULT_ID, INSTRUCTOR_NAME, CLASS_NAME, CATEGORY, SUBCATEGORY, INSTRUCTOR_DESC,
        INSTRUCTOR_PHONE, LOCATION, RESERVE_CLASS, MORE_INFO, CLASS_DESC_ID, START_DATE, END_DATE,
        CMS_EVENT_ID, CHILD_CARE, BOOKABLE, HIDE_FULL_SESSION, SLOTS_AVAILABLE, CLASS_CAOST,
        BRING_A_FRIEND, INSTRUCTOR_PICTURE, LOCATION_ADDRESS, CLASS_VIDFEO_URL, BOOKABLE_START_DATE,
        BOOKABLE_END_DATE, CANCELLABLE_END_DATE;

        public static String getTableName() {
            return "Event";
        }

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * Columns here do not follow the constant names: DESCRIPTION maps to "desc", while name() and
     * valueOf still use "DESCRIPTION".
     */
    public enum EventDescTable {
        ID("id"), DESCRIPTION("desc");

        private final String column;

        EventDescTable(String column) {
            this.column = column;
        }

        public static String getTableName() {
            return "Event_Descriptions";
        }

        @Override
        public String toString() {
            // Gives the string passed to the constructor, not the lowercased name.
            return column;
        }
    }

    /**
     * Unlike the first three enums it has no getTableName, so it supplies column names only.
     */
    public enum ChainFeaturesTable {
        FEATURE_NAME, FEATURE_VALUE;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * 25 columns; IMAGE_URL and TILE_IMAGE_URL are separate columns, "image_url" and
     * "tile_image_url".
     */
    public enum HomeFeaturesTable {
        TILE_ORDER, TILE_WIDTH, TILE_HEIGHT, TILE_TYPE, TILE_BACKGROUND_COLOR, TILE_BORDER_COLOR,
        TILE_BACKGROUND_ALPHA, TILE_TILE_TXT, TILE_FONT, TILE_FONT_SIZE, TILE_FONT_COLOR, TILE_FOOTER_TXT,
        TILE_FOOTER_FONT, TILE_FOOTER_FONT_SIZE, TILE_FOOTER_FONT_COLOR, TILE_PADDING, IMAGE_URL,
        TILE_IMAGE_URL, MID_FONT, MID_FONT_COLOR, MID_FONT_SIZE, MID_FONT_WEIGHT, MID_TEXT,
        FOOTER_FONT_WEIGHT, TITLE_FONT_WEIGHT;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * IMAGE_URL gives the same "image_url" text as in HomeFeaturesTable, but each enum is a
     * distinct type.
     */
    public enum HomeScreenImagesTable {
        ID, CAPTION, IMAGE_URL, IMAGE;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum CategoryTable {
        ID, PARENT_CATEGORY_ID, NAME, RESULT_ID;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * CATEGORY_ID gives "category_id".
     */
    public enum PageTable {
        ID, CATEGORY_ID, NAME, PAGE_CONTENT;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum TellAFriendTable {
        CHAIN_ID, DESCRIPTION;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum PhoneTable {
        GYM_RESULT_ID, EXTENSION, PHONE_NUMBER, DEPARTMENT_NAME, PHONE_ID;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * GLOBALID has no underscore, so its column is "globalid".
     */
    public enum PromotionTable {
        PROMOTION_ID, GYM_RESULT_ID, URL, TARGET, GLOBALID, TEXT, SHARE_URL;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum PromotionsImageTable {
        URL, IMAGE;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum BookItTable {
        BOOKIT_ID, GYM_RESULT_ID, BUTTON_NAME, BUTTON_EMAIL, BUTTON_WEB, BUTTON_PHONE;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum FreeTrialPassTable {
        GYM_RESULT_ID, NAME_OF_USER, PHONENUMBER_OF_USE, LOCATION_OF_GYM, EMAIL_OF_USER, DATE_REQ_BY_USE;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum MemberShipCardTable {
        GYM_RESULT_ID, MEMBERSHIP_CARD_NUMBER, NAME;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    public enum ShareCountTable {
        GYM_RESULT_ID, COUNT_SHARE;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * Three columns in ordinal order: "messgae", "date", "gymid".
     */
    public enum NotificationTable {
        MESSGAE, DATE, GYMID;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }
}
