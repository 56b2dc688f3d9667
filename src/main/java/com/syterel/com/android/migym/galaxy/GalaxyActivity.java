package com.syterel.com.android.migym.galaxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ActionBarDrawerToggle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.galaxy.dashboard.DashboardActivity;
import com.syterel.com.migym.memberme.R;

/**
 * Base of the fitness-tracking screens: a drawer screen (see BaseSherlockActivity) with the
 * helpers they share for progress, dialogs, fades and leaving for the dashboard. Screens inflate
 * their own content after init, so the drawer hooks are empty here.
 */
public abstract class GalaxyActivity extends BaseSherlockActivity {

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }

    @Override
    public void activityInitialzation() {
    }

    @Override
    public void refreshScreen() {
    }

    /**
     * Shows the back arrow instead of the drawer icon, as the fitness screens reached from the
     * dashboard do; the screen handles android.R.id.home itself.
     */
    protected void addBackArrow() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, Utilities.backButton(),
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu();
            }
        };
    }

    public void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A dialog with one OK button. Without a listener OK only closes it and so may a tap outside
     * it; with one, only OK closes it.
     */
    public void createAndShowDialog(int titleId, int messageId, DialogInterface.OnClickListener okListener) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.g_dialog_positive, okListener);
        builder.setCancelable(okListener == null);
        builder.show();
    }

    /**
     * A yes/no dialog; only its buttons close it.
     */
    public void createAndShowTwoButtonDialog(int titleId, int messageId, DialogInterface.OnClickListener yesListener,
                                             DialogInterface.OnClickListener noListener) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.yes, yesListener);
        builder.setNegativeButton(R.string.no, noListener);
        builder.setCancelable(false);
        builder.show();
    }

    public void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }

    /**
     * Fades the view out and leaves it INVISIBLE, keeping its place in the layout.
     */
    public void fadeOut(final View view) {
        Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(fade);
    }

    /**
     * Leaves this screen for the fitness dashboard.
     */
    public void toDashboard() {
        hideProgress();
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Starts this screen afresh with the intent it was started with.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
