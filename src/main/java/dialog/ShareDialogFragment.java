/*
 * Shows a share prompt dialog whose title, messages and button labels all come from remote config
 * values. The host context must implement ShareListener and receives the action the user chooses.
 * onCreateView inflates the binding, picks the main message from the "shareType" argument, builds
 * the list of share options and attaches an adapter. Each list click is routed by the option's
 * type to a listener callback and is logged to both loggers. onDetach replaces the listener with a
 * do-nothing one.
 */
package dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorvivia.songflip.Model.ShareOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import adapter.ShareOptionAdapter;

import app.core.AnalyticsLogger;
import app.core.ShareHelper;
import app.core.AppState;
import app.core.MessageLog;

import app.binding.ShareDialogFragmentBinding;

public class ShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private ShareDialogFragmentBinding binding;

    private ShareOptionAdapter adapter;

    private ShareListener listener;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Listener installed by onDetach. Every callback is empty, so onItemClick still has an object
     * to call after the host context is gone.
     */
    private static ShareListener NO_OP_LISTENER = new ShareListener() {
        @Override
        public void onFacebookShare(boolean ignored) {

        }

        @Override
        public void onTwitterShare(boolean ignored) {

        }

        @Override
        public void onInstagramShare(boolean ignored) {

        }

        @Override
        public void onRateApp() {

        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a context that does not implement ShareListener fails with a
        // RuntimeException.
        if (context instanceof ShareListener) {
            listener = (ShareListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ShareDialogFragmentBinding.inflate(inflater, container, false);
        LinearLayout v = binding.getRoot();

        // Hides the dialog's title bar. A window feature has to be requested before the window's
        // content is added, which is why this runs during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        remoteConfig = AppState.getInstance().remoteConfig;
        // The arguments must hold "shareType". If the value is missing, shareType is null and the
        // equals call below throws a NullPointerException.
        String shareType = getArguments().getString("shareType");

        binding.titleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
        binding.titleText.setText(this.remoteConfig.getString("socialShareTitle"));

        binding.messageText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
        binding.secondaryMessageText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));

        // "__N__" is replaced by the matching limit. For example, with totalPlaysLimit 50 the play
        // message shows "50" in its place. Any other shareType leaves the message text null.
        String msg = shareType.equals("share_type_total_plays") ?
                this.remoteConfig.getString("socialShareDialogPlayMessage").replace("__N__", Long.toString(this.remoteConfig.getLong("totalPlaysLimit"))) :
                shareType.equals("share_type_playlist_tracks") ?
                        this.remoteConfig.getString("socialShareDialogPlaylistTracksMessage").replace("__N__", Long.toString(this.remoteConfig.getLong("totalPlaylistTracksLimit"))) :
                        null;
        binding.messageText.setText(msg);

        // Here "__N__" becomes a line break rather than a number.
        String secondaryMsg = this.remoteConfig.getString("socialShareDialogSecondaryMessage").replace("__N__", "\n");
        binding.secondaryMessageText.setText(secondaryMsg);

        // The options are built once each time the view is created, so the random choice for the
        // rate option is drawn again every time.
        adapter = new ShareOptionAdapter(getActivity(), buildShareOptions());
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(this);

        MessageLog.logScreen("Social Share Dialog");
        AnalyticsLogger.getInstance().setScreen(getActivity(), "Social Share Prompt");

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the binding so the destroyed view is not kept alive by this fragment.
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = NO_OP_LISTENER;
    }

    // option types: 0 = rate, 1 = facebook, 2 = twitter, 3 = instagram
    private List<ShareOption> buildShareOptions() {
        // Options are added in the order rate, Facebook, Instagram, Twitter. The list position
        // therefore does not match the type number, and onItemClick switches on the type instead.
        List<ShareOption> options = new ArrayList<>();

        // rate option percentage
        double chance = new Random().nextDouble();
        // nextDouble lies in [0, 1). With rateOptionPercent at 0.3, the rate option appears about
        // 30% of the time. A value of 0 never shows it, and 1 or more always does.
        if (chance < this.remoteConfig.getDouble("rateOptionPercent")) {
            options.add(new ShareOption(0, this.remoteConfig.getString("socialShareRateButton")));
        }

        if (this.remoteConfig.getBoolean("enableFbOption")) {
            options.add(new ShareOption(1, this.remoteConfig.getString("socialShareFbButton")));
        }

        // Instagram is controlled by an availability check rather than by a config flag.
        if (ShareHelper.isInstagramShareAvailable()) {
            options.add(new ShareOption(3, this.remoteConfig.getString("socialShareIgButton")));
        }

        if (this.remoteConfig.getBoolean("enableTwOption")) {
            options.add(new ShareOption(2, this.remoteConfig.getString("socialShareTwButton")));
        }

        return options;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position points to the option shown in that row. Its type, not its position,
        // picks the branch.
        ShareOption shareOp = adapter.getItem(position);

        // Each of the three share branches passes true to its callback. A type outside 0 to 3
        // matches no case, so nothing is called or logged.
        switch (shareOp.shareOptionType) {
            case 0: {
                listener.onRateApp();
                MessageLog.logEvent("Social Share", "Rate Tapped");
                AnalyticsLogger.getInstance().logShare(AppState.getInstance().currentTrack, "rate", true);
            } break;
            case 1: {
                listener.onFacebookShare(true);
                MessageLog.logEvent("Social Share", "Facebook Tapped");
                AnalyticsLogger.getInstance().logShare(AppState.getInstance().currentTrack, "facebook", true);
            } break;
            case 2: {
                listener.onTwitterShare(true);
                MessageLog.logEvent("Social Share", "Twitter Tapped");
                AnalyticsLogger.getInstance().logShare(AppState.getInstance().currentTrack, "twitter", true);
            } break;
            case 3: {
                listener.onInstagramShare(true);
                MessageLog.logEvent("Social Share", "Instagram Tapped");
                AnalyticsLogger.getInstance().logShare(AppState.getInstance().currentTrack, "instagram", true);
            } break;
        }
    }




    /**
     * Callbacks the host context implements so it can act on the user's choice in the dialog.
     */
    public interface ShareListener {
        void onFacebookShare(boolean result);
        void onTwitterShare(boolean result);
        void onInstagramShare(boolean result);
        void onRateApp();
    }
}
