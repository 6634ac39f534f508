/*
 * Runs the in-app rating flow: show() records in prefs that the prompt was shown, then builds and
 * shows a non-cancelable dialog holding a rating bar. The first rating change closes that dialog
 * and routes on remote config "rUpperBound": ratings at or above it open a Google Play invitation,
 * lower ones open FeedbackDialogFragment with the rating in its arguments. The controller is
 * itself the button listener for the Play dialog and opens the store on the positive button.
 * Submitted feedback text goes as a new document into the Firestore "feedback" collection.
 */
package dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorvivia.songflip.Activity.MainActivity;
import com.hypermedia.songflip.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.binding.FeedbackDialogBinding;
import app.core.AnalyticsLogger;
import app.core.AppState;
import app.core.MessageLog;

/**
 * The feedback path casts context to MainActivity, so that path needs a MainActivity context.
 */
public class RatePromptController implements DialogInterface.OnClickListener {

    private final Context context;
    /**
     * Built by showRatingDialog and shown by show(); onClick compares against it.
     */
    private AlertDialog ratingDialog;
    /**
     * Kept so onClick can tell button clicks from this dialog apart.
     */
    private AlertDialog googlePlayDialog;

    private View ratingView;
    private RatingBar ratingBar;

    public RatePromptController(Context context) {
        this.context = context;
    }

    /**
     * Builds the dialog but does not show it; show() calls this first and then shows the result.
     */
    private void showRatingDialog() {
        FirebaseRemoteConfig remoteConfig = AppState.getInstance().remoteConfig;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Rating dialog
        ratingView = LayoutInflater.from(context).inflate(R.layout.rate, null);
        String title = remoteConfig.getString("rTitle");
        ratingBar = ratingView.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Compares the float rating with the long bound; for example with a bound of 4, a
                // rating of 4.0 goes to the Play dialog and 3.5 to feedback.
                if (rating >= remoteConfig.getLong("rUpperBound")) {
                    // Show Google Play promp.
                    showGooglePlayDialog();
                    AnalyticsLogger.getInstance().logRatingEvent("rate_app_favorable", Float.toString(rating));
                } else {
                    // Show feedback screen
                    showFeedbackDialog(rating);
                    AnalyticsLogger.getInstance().logRatingEvent("rate_app_unfavorable", Float.toString(rating));
                }

                MessageLog.logDetailed("Rating", "Rate", Float.toString(rating));
                AnalyticsLogger.getInstance().logRatingEvent("rate_app", Float.toString(rating));

                // Dismissed after routing, so only the first rating change is acted on.
                ratingDialog.dismiss();
            }
        });

        //Build the dialog
        ratingDialog = builder.setTitle(title)
                .setView(ratingView)
                .setCancelable(false)
                .create();
    }

    /**
     * Tries the store app's market scheme first and falls back to the web store page when no app
     * can handle it.
     */
    private void openPlayStore() {
        final String appPackageName = context.getPackageName();

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * The rating travels in the fragment arguments, where submitFeedback reads it back.
     */
    private void showFeedbackDialog(float rating) {
        FeedbackDialogFragment feedbackDialog = new FeedbackDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putFloat("rating", rating);
        feedbackDialog.setArguments(bundle);

        // Needs a MainActivity context for its fragment manager.
        feedbackDialog.show(((MainActivity) context).getSupportFragmentManager(), "feedback");
    }

    private void showGooglePlayDialog() {
        FirebaseRemoteConfig remoteConfig = AppState.getInstance().remoteConfig;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Both buttons report to this controller's onClick; setCancelable(false) means a button is
        // the way out.
        googlePlayDialog = builder.setTitle(remoteConfig.getString("rGPlayTitle"))
                .setMessage(remoteConfig.getString("rGPlayMessage"))
                .setPositiveButton("Sure, I'll Rate!", this)
                .setNegativeButton("No Thanks", this)
                .setCancelable(false)
                .create();
        googlePlayDialog.show();
    }

    public void show() {
        // The shown flag is written before the dialog appears; apply() saves asynchronously.
        AppState.getInstance().prefsEditor.putBoolean("rate_dialog_shown", true);
        AppState.getInstance().prefsEditor.apply();

        showRatingDialog();
        ratingDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reacts only to the Play dialog's positive and negative buttons; other dialogs and button
        // values are ignored.
        if (dialog != ratingDialog && dialog == googlePlayDialog) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                openPlayStore();

                MessageLog.log("Rating", "WILL rate on Google Play");
                AnalyticsLogger.getInstance().logWillRateGooglePlay(true);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                MessageLog.log("Rating", "WILL NOT rate on Google Play");
                AnalyticsLogger.getInstance().logWillRateGooglePlay(false);
            }
        }
    }

    /**
     * Static nested class, so the fragment manager can recreate it without an outer controller
     * instance.
     */
    public static class FeedbackDialogFragment extends DialogFragment {

        private FeedbackDialogBinding binding;

        private void onCancelClick(View view) {
            dismiss();
        }

        private void onSubmitClick(View view) {
            submitFeedback();
        }

        /**
         * Empty text does nothing and leaves the dialog open; otherwise the document is added
         * without waiting for the result and the dialog closes at once.
         */
        public void submitFeedback() {
            String content = binding.feedbackEditText.getText().toString();

            if (content.length() > 0) {
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();

                Map<String, Object> feedback = new HashMap<>();
                feedback.put("created", new Date());
                feedback.put("packageName", AppState.getInstance().packageName);
                feedback.put("appVersion", "1.1.12");
                feedback.put("androidVersion", Build.VERSION.RELEASE);

                feedback.put("content", content);
                // Relies on the "rating" argument set by showFeedbackDialog.
                feedback.put("rating", getArguments().getFloat("rating"));

                firestore.collection("feedback")
                        .add(feedback);

                dismiss();

                MessageLog.log("Rating", "Submit feedback");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            binding = FeedbackDialogBinding.inflate(inflater, container, false);
            ConstraintLayout view = binding.getRoot();

            // Each typeface is loaded from assets at the path named in the string resources.
            binding.titleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.DinCondensedMedium)));
            binding.descriptionText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.DinCondensedRegular)));
            binding.feedbackEditText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.DinCondensedRegular)));

            binding.cancelButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.DinCondensedMedium)));
            binding.submitButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.DinCondensedMedium)));

            // Title and description text come from remote config rather than resources.
            binding.titleText.setText(AppState.getInstance().remoteConfig.getString("feedbackTitle"));
            binding.descriptionText.setText(AppState.getInstance().remoteConfig.getString("feedbackDescription"));

            binding.cancelButton.setOnClickListener(this::onCancelClick);
            binding.submitButton.setOnClickListener(this::onSubmitClick);

            return view;
        }

    }

}
