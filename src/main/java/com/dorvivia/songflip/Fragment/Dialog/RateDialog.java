/*
 * Runs an in-app rating prompt. showRateDialog() records in shared preferences that the prompt was
 * shown, then builds and shows a non-cancelable star-rating dialog whose title comes from remote
 * config. The first rating change closes that dialog and branches on a remote-config upper bound.
 * High ratings open a second dialog that asks the user to rate on Google Play, and its button
 * clicks come back to this class's onClick. Low ratings open a feedback fragment that stores the
 * typed text and the rating in a Firestore collection. Each step logs events through both
 * analytics helpers.
 */
package com.dorvivia.songflip.Fragment.Dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.AnalyticsTracker;
import com.dorvivia.songflip.Util.AppState;
import com.hypermedia.songflip.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RateDialog implements DialogInterface.OnClickListener{
    /**
     * Must be a MainActivity whenever a low rating is given, because showFeedbackDialog casts it
     * to reach the support fragment manager.
     */
    private final Context context;
    /**
     * This field, ratingBar and dialogView are all reassigned by buildRatingDialog on every
     * showRateDialog() call, so they refer to the latest prompt.
     */
    private AlertDialog ratingDialog;
    private RatingBar ratingBar;
    /**
     * Set only by showGooglePlayDialog(). onClick compares against it to tell which dialog a
     * button press came from.
     */
    private AlertDialog gPlayDialog;
    private View dialogView;

    public RateDialog(final Context context) {
        this.context = context;
    }

    private void buildRatingDialog() {
        final FirebaseRemoteConfig fbConfig = AppState.getInstance().remoteConfig;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Inflated with no parent because the AlertDialog supplies the container once the view is
        // set on the builder.
        dialogView = LayoutInflater.from(context).inflate(R.layout.rate, null);
        String titleToAdd = fbConfig.getString("rTitle");

        ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings at or above the configured bound go to Google Play, lower ones ask for feedback
                if (rating>=fbConfig.getLong("rUpperBound")) {
                    // Example: with rUpperBound set to 4, ratings of 4.0 and 4.5 take this branch
                    // and 3.5 goes to feedback. The long bound is widened to float for the
                    // comparison.
                    showGooglePlayDialog();
                    AnalyticsTracker.getInstance().logEvent("rate_app_favorable", Float.toString(rating));
                } else {
                    showFeedbackDialog(rating);
                    AnalyticsTracker.getInstance().logEvent("rate_app_unfavorable", Float.toString(rating));
                }
                Analytics.trackEvent("Rating", "Rate", Float.toString(rating));
                AnalyticsTracker.getInstance().logEvent("rate_app", Float.toString(rating));
                // fromUser is not checked, so any rating change ends this step. The dialog is
                // non-cancelable, and in this class this call is the only place it is dismissed.
                ratingDialog.dismiss();
            }
        });

        ratingDialog = builder
                .setTitle(titleToAdd)
                .setView(dialogView)
                .setCancelable(false)
                .create();
    }

    public void showRateDialog() {
        // The flag is written before the dialog is built, so it is stored even if building or
        // showing fails. apply() saves in the background.
        AppState.getInstance().prefsEditor.putBoolean("rate_dialog_shown", true);
        AppState.getInstance().prefsEditor.apply();
        buildRatingDialog();
        ratingDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only presses on the Google Play dialog are handled; the rating dialog has no buttons
        // set.
        if (dialog!=ratingDialog && dialog==gPlayDialog) {
           if (which==AlertDialog.BUTTON_POSITIVE) {
               openPlayStore();
               Analytics.trackEvent("Rating", "WILL rate on Google Play");
               AnalyticsTracker.getInstance().logRateOnGooglePlay(true);
           } else if (which==AlertDialog.BUTTON_NEGATIVE) {
               Analytics.trackEvent("Rating", "WILL NOT rate on Google Play");
               AnalyticsTracker.getInstance().logRateOnGooglePlay(false);
           }
        }
    }

    private void showGooglePlayDialog() {
        FirebaseRemoteConfig fbConfig = AppState.getInstance().remoteConfig;
        // Both buttons pass this object as their listener, so their clicks reach onClick with
        // gPlayDialog as the dialog.
        gPlayDialog = new AlertDialog.Builder(context)
                .setTitle(fbConfig.getString("rGPlayTitle"))
                .setMessage(fbConfig.getString("rGPlayMessage"))
                .setPositiveButton("Sure, I'll Rate!",this)
                .setNegativeButton("No Thanks", this)
                .setCancelable(false)
                .create();
                gPlayDialog.show();
    }

    private void showFeedbackDialog(float rating) {
        FeedbackDialogFragment feedbackDialogFragment = new FeedbackDialogFragment();
        Bundle bundle = new Bundle();
        // The rating goes into the arguments bundle so that submit() can still read it if the
        // fragment is recreated.
        bundle.putFloat("rating", rating);
        feedbackDialogFragment.setArguments(bundle);
        feedbackDialogFragment.show(((MainActivity)context).getSupportFragmentManager(), "feedback");
    }


    private void openPlayStore() {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // No Play Store app installed, fall back to the web page
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Collects free-text feedback after a low rating. It expects a float argument named rating,
     * which showFeedbackDialog sets.
     */
    public static class FeedbackDialogFragment extends DialogFragment {

        @BindView(R.id.feedbackTitle)
        TextView mFeedbackTitle;
        @BindView(R.id.feedbackDescription)
        TextView mFeedbackDescription;
        @BindView(R.id.feedbackEditText)
        EditText mFeedbackEditText;
        @BindView(R.id.cancelButton)
        TextView mCancelButton;
        @BindView(R.id.submitButton)
        TextView mSubmitButton;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(
                    R.layout.fragment_feedback, container, false);
            ButterKnife.bind(this, rootView);

            // Font asset paths come from string resources. The title and buttons use the medium
            // weight, and the description and input use the regular weight.
            mFeedbackTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                    getString(R.string.DinCondensedMedium)));
            mFeedbackDescription.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                    getString(R.string.DinCondensedRegular)));
            mFeedbackEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                    getString(R.string.DinCondensedRegular)));
            mCancelButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                    getString(R.string.DinCondensedMedium)));
            mSubmitButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                    getString(R.string.DinCondensedMedium)));
            // Title and description text are read from remote config each time the view is
            // created.
            mFeedbackTitle.setText(AppState.getInstance().remoteConfig.getString("feedbackTitle"));
            mFeedbackDescription.setText(AppState.getInstance().remoteConfig.getString("feedbackDescription"));
            return rootView;
        }

        @OnClick(R.id.cancelButton)
        public void cancel() {
            dismiss();
        }

        @OnClick(R.id.submitButton)
        public void submit() {
            String userFeedback = mFeedbackEditText.getText().toString();
            // Empty input does nothing: the dialog stays open and nothing is written or logged.
            if (userFeedback.length()>0) {
                FirebaseFirestore db = FirebaseFirestore.getInstance();
                Map<String, Object> feedback = new HashMap<>();
                feedback.put("created", new Date());
                feedback.put("packageName", AppState.getInstance().packageName);
                feedback.put("appVersion", "1.1.10");
                feedback.put("androidVersion", Build.VERSION.RELEASE);
                feedback.put("content", userFeedback);
                feedback.put("rating", getArguments().getFloat("rating"));
                // add() is started but not awaited, so the dialog closes right away whatever the
                // outcome of the write.
                db.collection("feedback")
                        .add(feedback);
                dismiss();
                Analytics.trackEvent("Rating", "Submit feedback");
            }
        }
    }
}
