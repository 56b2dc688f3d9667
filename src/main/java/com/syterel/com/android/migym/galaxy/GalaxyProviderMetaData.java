package com.syterel.com.android.migym.galaxy;

import android.net.Uri;

/**
 * Authority and content URIs of GalaxyProvider. The authority must be exactly the one the
 * provider's UriMatcher registers, and the one the manifest declares for it.
 */
public class GalaxyProviderMetaData {

    public static final String AUTHORITY = "com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider";

    /**
     * Private so the class serves only as a holder of constants.
     */
    private GalaxyProviderMetaData() {
    }

    public static final class GoalTableMetaData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/goals");
    }

    public static final class ChallengeTableMetaData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/challenges");
    }

    public static final class ParticipantTableMetaData {
        /**
         * ChallengeActivity queries this URI with a challenge_id selection instead of an appended
         * id.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/participants");
    }

    public static final class WorkoutTableMetaData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/workouts");
    }

    public static final class AggregateWorkoutTableMetaData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/aggregateworkouts");
    }

    public static final class WorkoutCategoryTableMetaData {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/workoutcategories");
    }
}
