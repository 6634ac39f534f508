/*
 * Shows a title-less dialog that offers share and rate options. Its title and messages come from
 * remote config, and a shareType argument chooses the main message. onCreateView binds the views,
 * fills in the text and builds the option list. A tap on a row maps that option's type number to
 * one callback on the host activity, which must implement ShareOptionListener, and logs the tap to
 * both analytics helpers. After detach the listener is replaced by a do-nothing one, so later taps
 * have no effect.
 */
package com.dorvivia.songflip.Fragment.Dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dorvivia.songflip.Adapter.ShareOptionAdapter;
import com.dorvivia.songflip.Model.ShareOption;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.AnalyticsTracker;
import com.dorvivia.songflip.Util.AppState;
import com.dorvivia.songflip.Util.SocialAppChecker;
import com.hypermedia.songflip.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShareDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.secondary_message)
    TextView secondaryMessage;
    @BindView(R.id.list_view)
    ListView listView;

    private ShareOptionAdapter adapter;

    /**
     * Implemented by the host activity. The boolean argument passed by this dialog is always true.
     */
    public interface ShareOptionListener {
        void onRate();
        void onFacebook(boolean shouldReward);
        void onInstagram(boolean shouldReward);
        void onTwitter(boolean shouldReward);
    }

    private ShareOptionListener listener;
    /**
     * Do-nothing listener installed by onDetach, so callbacks that fire after the host has gone
     * are ignored.
     */
    private static ShareOptionListener noOpListener = new ShareOptionListener() {
        @Override
        public void onRate() { }
        @Override
        public void onFacebook(boolean shouldReward) { }
        @Override
        public void onTwitter(boolean shouldReward) { }
        @Override
        public void onInstagram(boolean shouldReward) {}
    };

    private FirebaseRemoteConfig config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.share_dialog_fragment, container, false);
        ButterKnife.bind(this, rootView);
        // Removes the dialog window's own title bar; the visible title comes from the bound title
        // view instead.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        config = AppState.getInstance().remoteConfig;

        // shareType chooses the main message below. Any value other than the two handled leaves
        // messageText null, so the message view is shown empty.
        String shareType = getArguments().getString("shareType");

        String fontPath = "fonts/FF_DIN_Condensed_Medium.otf";
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        title.setTypeface(font);
        title.setText(config.getString("socialShareTitle"));

        fontPath = "fonts/FF_DIN_Condensed_Regular.otf";

        message.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), fontPath));
        secondaryMessage.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), fontPath));

        String messageText = null;
        if (shareType.equals("share_type_total_plays")) {
            messageText = config.getString("socialShareDialogPlayMessage");
            // Example: if totalPlaysLimit is 50, the template "You hit __N__ plays" becomes "You
            // hit 50 plays". replace() substitutes every __N__.
            messageText = messageText.replace("__N__", Long.toString(config.getLong("totalPlaysLimit")));
        } else if (shareType.equals("share_type_playlist_tracks")) {
            messageText = config.getString("socialShareDialogPlaylistTracksMessage");
            messageText = messageText.replace("__N__", Long.toString(config.getLong("totalPlaylistTracksLimit")));
        }
        message.setText(messageText);

        // Here __N__ marks a line break rather than a number.
        String secondaryMessageText = config.getString("socialShareDialogSecondaryMessage").replace("__N__", "\n");
        secondaryMessage.setText(secondaryMessageText);

        adapter = new ShareOptionAdapter(getActivity(), buildShareOptions());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Analytics.trackScreen("Social Share Dialog");
        AnalyticsTracker.getInstance().logScreenView(getActivity(),"Social Share Prompt");

        return rootView;
    }

    // Option types: 0 rate, 1 Facebook, 2 Twitter, 3 Instagram
    private List<ShareOption> buildShareOptions() {
        List<ShareOption> shareOptions = new ArrayList<>();
        Random rand = new Random();
        // nextDouble() is uniform in [0,1), so rateOptionPercent is a fraction. A value of 0.25
        // shows the rate option about one time in four, 0 never shows it, and 1 or more always
        // does.
        if (rand.nextDouble() < config.getDouble("rateOptionPercent")) {
            shareOptions.add(new ShareOption(0, config.getString("socialShareRateButton")));
        }
        if (config.getBoolean("enableFbOption")) {
            shareOptions.add(new ShareOption(1, config.getString("socialShareFbButton")));
        }
        // Rows are added in the order rate, Facebook, Instagram, Twitter, which differs from the
        // type numbering. onItemClick switches on the stored type, not on the row position.
        if (SocialAppChecker.isInstagramAvailable()) {
            shareOptions.add(new ShareOption(3, config.getString("socialShareIgButton")));
        }
        if (config.getBoolean("enableTwOption")) {
            shareOptions.add(new ShareOption(2, config.getString("socialShareTwButton")));
        }
        return shareOptions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the list that buildShareOptions returned, so this gives the
        // option shown in the tapped row.
        ShareOption shareOption = adapter.getItem(position);
        switch (shareOption.shareOptionType) {
            case 1:
                listener.onFacebook(true);
                Analytics.trackEvent("Social Share", "Facebook Tapped");
                AnalyticsTracker.getInstance().logShareOption("facebook");
                break;
            case 2:
                listener.onTwitter(true);
                Analytics.trackEvent("Social Share", "Twitter Tapped");
                AnalyticsTracker.getInstance().logShareOption("twitter");
                break;
            case 3:
                listener.onInstagram(true);
                Analytics.trackEvent("Social Share", "Instagram Tapped");
                AnalyticsTracker.getInstance().logShareOption("instagram");
                break;
            case 0:
                listener.onRate();
                Analytics.trackEvent("Social Share", "Rate Tapped");
                AnalyticsTracker.getInstance().logShareOption("rate");
                break;
            // Types outside 0 to 3 are ignored, with no callback and no logging.
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails on attach if the host cannot receive option callbacks, so onItemClick can rely on
        // having a listener.
        if (context instanceof ShareOptionListener) {
            listener = (ShareOptionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Replacing the listener instead of nulling it keeps onItemClick from failing on a tap
        // that arrives after detach.
        listener = noOpListener;
    }
}
