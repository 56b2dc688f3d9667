/*
 * Lists the member's visible challenges and opens one on tap. onCreate first sends a logged-out
 * user to LoginActivity and stops; otherwise it builds the screen, shows whatever the challenges
 * table already holds, then starts ChallengeServices.getChallenges and redraws from the table when
 * that completes. showChallenges is the only path from the table to the adapter, turning each
 * cursor row into a small Challenge holder. Back and the home arrow both go to the dashboard
 * rather than to the previous screen.
 */
package com.syterel.com.android.migym.galaxy.challenge;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ChallengeTableMetaData;
import com.syterel.com.android.migym.galaxy.account.LoginActivity;
import com.syterel.com.android.migym.galaxy.account.NetpulseAccount;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

/**
 * The member's challenges, shown from GalaxyProvider's challenges table once fetched. Tapping one
 * opens it (ChallengeActivity), where the member joins or leaves it. Hidden challenges are not
 * listed.
 */
public class ChallengesActivity extends GalaxyActivity {

    private static final String TAG = ChallengesActivity.class.getSimpleName();

    private static final String[] CHALLENGE_COLUMNS = {"challenge_id", "name", "short_desc", "joined", "my_rank"};
    /**
     * Rows whose hidden value is NULL count as visible, so challenges stored without the flag are
     * still listed.
     */
    private static final String VISIBLE_CHALLENGES = "hidden IS NULL OR hidden = 0";

    private ChallengeAdapter adapter;
    private TextView empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return skips the rest of onCreate, so adapter and empty are never set for a
        // logged-out user.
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
        // The layout is inflated without attaching and added as child 0 of the drawer layout, so
        // it comes first among the drawer layout's children.
        View view = getLayoutInflater().inflate(R.layout.galaxy_challenges, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        addBackArrow();

        empty = (TextView) findViewById(R.id.g_challenges_empty);
        adapter = new ChallengeAdapter(this);
        ListView list = (ListView) findViewById(R.id.g_challenges_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position maps straight to the adapter item, since the list is given
                // no header views.
                open(adapter.getItem(position));
            }
        });

        // Showing the stored rows before the fetch gives an immediate list, which the fetch's
        // callback then redraws.
        showChallenges();
        loadChallenges();
    }

    private void loadChallenges() {
        showProgress();
        ChallengeServices.getChallenges(this, NetpulseAccount.getInstance().uuid, new AsyncCallback() {
            @Override
            public void onCompletion(Object result) {
                hideProgress();
                showChallenges();
            }

            @Override
            public void onError(Integer statusCode, Object detail) {
                hideProgress();
                showError(statusCode);
            }
        });
    }

    private void showChallenges() {
        // The adapter is cleared and refilled on every call, so repeated calls never duplicate
        // rows.
        adapter.clear();
        Cursor cursor = getContentResolver().query(ChallengeTableMetaData.CONTENT_URI, CHALLENGE_COLUMNS,
                VISIBLE_CHALLENGES, null, null);
        // A null cursor leaves the list empty, and the empty text is then shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Challenge challenge = new Challenge();
                challenge.id = cursor.getString(cursor.getColumnIndex("challenge_id"));
                challenge.name = cursor.getString(cursor.getColumnIndex("name"));
                challenge.description = cursor.getString(cursor.getColumnIndex("short_desc"));
                // joined is true only for the stored value 1; any other number counts as not
                // joined.
                challenge.joined = cursor.getInt(cursor.getColumnIndex("joined")) == 1;
                challenge.rank = cursor.getInt(cursor.getColumnIndex("my_rank"));
                adapter.add(challenge);
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
        // The empty text follows the adapter's count, e.g. three visible rows hide it and zero
        // rows show it.
        empty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The fitness screens hand over to each other rather than stack; the challenge leads back
     * here.
     */
    private void open(Challenge challenge) {
        Intent intent = new Intent(this, ChallengeActivity.class);
        intent.putExtra(ChallengeActivity.CHALLENGE_ID, challenge.id);
        startActivity(intent);
        finish();
        // The transition override follows startActivity and finish so it applies to this
        // hand-over.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void showError(Integer statusCode) {
        // Only NETWORK_ERROR gets the no-connection text; any other status gets the generic one.
        if (statusCode == AsyncCallback.NETWORK_ERROR) {
            createAndShowDialog(R.string.g_challenges_title, R.string.g_dialog_no_connection, null);
        } else {
            createAndShowDialog(R.string.g_challenges_title, R.string.g_dialog_generic, null);
        }
    }

    /**
     * One row's columns held for the adapter; rank is displayed only when joined is true.
     */
    private static class Challenge {
        String id;
        String name;
        String description;
        boolean joined;
        int rank;
    }

    private class ChallengeAdapter extends ArrayAdapter<Challenge> {

        ChallengeAdapter(Context context) {
            super(context, R.layout.galaxy_challenge_list_item, new ArrayList<Challenge>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Rows are reused through convertView and inflated only when none is offered. Every
            // text view is set on each call, so no text from an earlier row survives reuse.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(R.layout.galaxy_challenge_list_item, parent, false);
            }
            Challenge challenge = getItem(position);
            ((TextView) row.findViewById(R.id.g_challenge_name)).setText(challenge.name);
            ((TextView) row.findViewById(R.id.g_challenge_description)).setText(challenge.description);
            ((TextView) row.findViewById(R.id.g_challenge_status)).setText(challenge.joined
                    ? getString(R.string.g_challenges_joined, challenge.rank)
                    : getString(R.string.g_challenges_not_joined));
            return row;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes to the dashboard rather than back, since the fitness screens finish
        // as they hand over.
        if (item.getItemId() == android.R.id.home) {
            toDashboard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and leads to the dashboard, the same as the home arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toDashboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
