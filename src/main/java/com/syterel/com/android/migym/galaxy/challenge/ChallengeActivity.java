/*
 * Shows one challenge from the local provider tables and refreshes it from the server. onCreate
 * first sends logged-out members to LoginActivity. It then builds the views, draws what is already
 * stored with showChallenge, and starts loadChallenge, which fetches through ChallengeServices and
 * redraws from the provider on success. Joining and leaving go through a yes/no dialog and
 * ChallengeServices.setJoined, which asks for the opposite of the stored joined flag, and then the
 * challenge is reloaded. Request errors go to showError.
 */
package com.syterel.com.android.migym.galaxy.challenge;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ChallengeTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ParticipantTableMetaData;
import com.syterel.com.android.migym.galaxy.account.LoginActivity;
import com.syterel.com.android.migym.galaxy.account.NetpulseAccount;
import com.syterel.com.android.migym.galaxy.widget.GalaxyButton;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

/**
 * One challenge: its logo, description, the member's standing with join or leave, and the
 * participants by rank. Shown from GalaxyProvider's challenges and participants tables once
 * fetched. Back returns to the challenge list.
 */
public class ChallengeActivity extends GalaxyActivity {

    /**
     * The extra must hold a decimal string. showChallenge parses it with Long.parseLong, which
     * throws on anything else, including a missing extra.
     */
    public static final String CHALLENGE_ID = "challenge_id";

    private static final String TAG = ChallengeActivity.class.getSimpleName();

    private String challengeId;
    /**
     * Copied from the stored joined column by showChallenge. The join dialog picks its message
     * from it and requests the opposite state.
     */
    private boolean joined;
    private ImageView image;
    private TextView title;
    private TextView details;
    private TextView standing;
    private GalaxyButton join;
    private ArrayAdapter<String> participants;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before init so a logged-out member never builds this screen; finish and return
        // skip the rest of onCreate.
        if (!NetpulseAccount.getInstance().isLoggedIn()) {
            Log.e(TAG, "User is not logged-in");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        secondTitle = getResources().getString(R.string.g_challenges_title);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName();
        GymManager.getInstance(this).setRunningActivity(this);
        View view = getLayoutInflater().inflate(R.layout.galaxy_challenge, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        addBackArrow();

        challengeId = getIntent().getStringExtra(CHALLENGE_ID);
        image = (ImageView) findViewById(R.id.g_challenge_image);
        title = (TextView) findViewById(R.id.g_challenge_title);
        details = (TextView) findViewById(R.id.g_challenge_details);
        standing = (TextView) findViewById(R.id.g_challenge_standing);
        join = (GalaxyButton) findViewById(R.id.g_challenge_join);
        // Backed by a mutable ArrayList so that clear and add can change the adapter's contents.
        participants = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.g_challenge_participants)).setAdapter(participants);
        join.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmJoinOrLeave();
            }
        });

        // Draws the stored copy right away so the screen is filled while loadChallenge fetches.
        showChallenge();
        loadChallenge();
    }

    private void loadChallenge() {
        showProgress();
        ChallengeServices.getChallenge(this, challengeId, new AsyncCallback() {
            @Override
            public void onCompletion(Object result) {
                hideProgress();
                // result is not used here: the screen redraws from the provider tables.
                showChallenge();
            }

            @Override
            public void onError(Integer statusCode, Object detail) {
                hideProgress();
                showError(statusCode);
            }
        });
    }

    private void showChallenge() {
        // Stays empty when no challenge row is found, so participant lines then carry no unit.
        String units = "";
        // The id becomes the URI's last segment, e.g. "42" queries .../challenges/42. A missing
        // row leaves title, details, standing and the button as they were.
        Cursor cursor = getContentResolver().query(ContentUris.withAppendedId(ChallengeTableMetaData.CONTENT_URI,
                Long.parseLong(challengeId)), new String[]{"name", "long_desc", "units", "joined", "my_rank", "image"},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                title.setText(cursor.getString(cursor.getColumnIndex("name")));
                details.setText(cursor.getString(cursor.getColumnIndex("long_desc")));
                units = cursor.getString(cursor.getColumnIndex("units"));
                // Only a stored 1 counts as joined, and the rank is shown only then.
                joined = cursor.getInt(cursor.getColumnIndex("joined")) == 1;
                standing.setText(joined ? getString(R.string.g_challenges_joined, cursor.getInt(cursor.getColumnIndex("my_rank")))
                        : getString(R.string.g_challenges_not_joined));
                join.setText(joined ? R.string.g_challenge_leave : R.string.g_challenge_join);
                // A null blob keeps whatever image is already shown.
                byte[] logo = cursor.getBlob(cursor.getColumnIndex("image"));
                if (logo != null) {
                    image.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
                }
            }
            cursor.close();
        }

        // Cleared before refilling so that a reload does not list the participants twice.
        participants.clear();
        // No sort order is passed, so the rows keep whatever order the provider returns them in.
        cursor = getContentResolver().query(ParticipantTableMetaData.CONTENT_URI, new String[]{"rank", "name", "value"},
                "challenge_id = ?", new String[]{challengeId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Fills g_challenge_participant with rank, name, integer value and the challenge's
                // units, in that order, e.g. 3, a name, 120, units.
                participants.add(getString(R.string.g_challenge_participant, cursor.getInt(cursor.getColumnIndex("rank")),
                        cursor.getString(cursor.getColumnIndex("name")), cursor.getInt(cursor.getColumnIndex("value")), units));
            }
            cursor.close();
        }
        participants.notifyDataSetChanged();
    }

    private void confirmJoinOrLeave() {
        // joined is read here to pick the message and read again when Yes is tapped to request its
        // opposite.
        int message = joined ? R.string.g_challenges_leave_confirm : R.string.g_challenges_join_confirm;
        // The no listener is null, so No only closes the dialog.
        createAndShowTwoButtonDialog(R.string.g_challenges_title, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showProgress();
                ChallengeServices.setJoined(challengeId, !joined, new AsyncCallback() {
                    @Override
                    public void onCompletion(Object result) {
                        hideProgress();
                        // Only Boolean.TRUE counts as done. Anything else, including null, shows
                        // the generic dialog and does not reload.
                        if (Boolean.TRUE.equals(result)) {
                            loadChallenge();
                        } else {
                            createAndShowDialog(R.string.g_challenges_title, R.string.g_dialog_generic, null);
                        }
                    }

                    @Override
                    public void onError(Integer statusCode, Object detail) {
                        hideProgress();
                        showError(statusCode);
                    }
                });
            }
        }, null);
    }

    private void showError(Integer statusCode) {
        // Only NETWORK_ERROR (1) gets its own message; every HTTP status shares the generic one.
        if (statusCode == AsyncCallback.NETWORK_ERROR) {
            createAndShowDialog(R.string.g_challenges_title, R.string.g_dialog_no_connection, null);
        } else {
            createAndShowDialog(R.string.g_challenges_title, R.string.g_dialog_generic, null);
        }
    }

    private void toChallenges() {
        startActivity(new Intent(this, ChallengesActivity.class));
        // This screen finishes so that it does not stay beneath the list.
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            toChallenges();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through toChallenges, the same as the action-bar arrow, instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toChallenges();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
