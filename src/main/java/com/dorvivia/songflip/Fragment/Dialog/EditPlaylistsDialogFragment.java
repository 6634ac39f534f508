/*
 * Shows a dialog over the app-wide playlist list held in AppState, in one of two modes read from
 * the "edit_playlist_mode" argument: mode 0 selects a playlist and may offer save and restore, and
 * mode 1 adds a track, passed as the "track_to_add" string argument, to the tapped playlist.
 * Typing a name and pressing Enter or the Done action creates a new playlist. Save serializes the
 * playlists on an AsyncTask and uploads them to Firebase Storage under the account's encoded
 * email, and restore downloads that file and, after the user confirms, replaces the in-memory
 * list. When GET_ACCOUNTS is not granted, the host is told through
 * PlaylistDialogListener.onRationaleAccepted, and GetAccountsSaveGranted or
 * GetAccountsRestoreGranted events received while the fragment is started resume the save or
 * restore. Player controls are hidden on create and shown again on dismiss.
 */
package com.dorvivia.songflip.Fragment.Dialog;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.a_2;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.Adapter.PlaylistsAdapter;
import com.dorvivia.songflip.AppController;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Playlist;
import com.dorvivia.songflip.Model.Playlists;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TutorialMessageType;
import com.dorvivia.songflip.Util.AccountUtils;
import com.dorvivia.songflip.Util.Analytics;
import com.dorvivia.songflip.Util.AnalyticsTracker;
import com.dorvivia.songflip.Util.AppState;
import com.hypermedia.songflip.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The host activity must implement PlaylistDialogListener or onAttach throws; callbacks then
 * points at the activity until onDetach swaps in noOpListener.
 */
public class EditPlaylistsDialogFragment extends DialogFragment {

    @BindView(R.id.playlist_title_edit_text)
    TextView title;

    @BindView(R.id.new_playlist_edittext)
    EditText newPlaylistEditText;

    @BindView(R.id.playlists_list_view)
    ListView mListView;

    @BindView(R.id.save)
    TextView save;

    @BindView(R.id.restore)
    TextView restore;

    @BindView(R.id.save_playlists)
    LinearLayout savePlaylistsContainer;

    //dialogFragment callback
    private PlaylistDialogListener callbacks;

    /**
     * Empty listener installed on detach, so showLoading or hideLoading calls from upload or
     * download listeners that finish after detach reach these empty methods instead of the former
     * activity.
     */
    private static PlaylistDialogListener noOpListener = new PlaylistDialogListener() {
        @Override
        public void showLoading(String title, String message) {

        }

        @Override
        public void hideLoading() {

        }

        @Override
        public void onRationaleAccepted(int requestCode) {

        }
    };

    /**
     * Set once in onCreateView from the arguments and stays 0 when there are none; a value other
     * than 0 or 1 leaves the title unset and item clicks doing nothing.
     */
    private int editMode;
    //0 = playlists edit
    //1 = add to playlists

    //this track should be added to the selected playlist on item click.
    private Track trackToAdd;

    /**
     * Optional extra listener set through setOnDismissListener and called from onDismiss; null
     * means none.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Built in onCreateView; refreshPlaylists is called on it after every playlist change made in
     * this dialog.
     */
    private PlaylistsAdapter playlistsAdapter;

    public EditPlaylistsDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the PlayerControlsShow event posted in onDismiss.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.PlayerControlsHide));
    }

    /**
     * Called only while registered on the default bus, between onStart and onStop. The two granted
     * events resume the save or restore that was waiting on GET_ACCOUNTS; other event types fall
     * through and are ignored.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.eventType) {
            case GetAccountsSaveGranted:
                backupPlaylists();
                break;
            case GetAccountsRestoreGranted:
                restorePlaylists();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_playlists_fragment, container, false);

        ButterKnife.bind(this, rootView);

        // requestFeature must run before the dialog window gets its content, so the title bar is
        // removed here while the view is still being built.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so the mode then defaults to playlist
            // editing.
            editMode = getArguments().getInt("edit_playlist_mode");
        }

        title.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
        newPlaylistEditText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));

        newPlaylistEditText.setOnKeyListener(keyListener);

        newPlaylistEditText.setOnEditorActionListener(editorActionListener);

        // The adapter gets AppState's playlist list, and list positions from item clicks are used
        // directly as indexes into that same list.
        playlistsAdapter = new PlaylistsAdapter(getActivity(), AppState.getInstance().playlists);

        mListView.setAdapter(playlistsAdapter);

        mListView.setOnItemClickListener(itemClickListener);

        switch (editMode) {
            case (0): {
                title.setText("Playlists" );

                // The save and restore row is shown, and its click listeners attached, only when
                // the remote config flag showSavePlaylist is true.
                if (AppState.getInstance().remoteConfig.getBoolean("showSavePlaylist")) {

                    save.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));
                    restore.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/FF_DIN_Condensed_Medium.otf"));

                    save.setOnClickListener(buttonClickListener);
                    restore.setOnClickListener(buttonClickListener);

                    savePlaylistsContainer.setVisibility(View.VISIBLE);
                } else {
                    savePlaylistsContainer.setVisibility(View.GONE);
                }

                Analytics.trackScreen("Edit Playlists Dialog");
                AnalyticsTracker.getInstance().logScreenView(getActivity(), "Edit Playlists Menu");
                break;
            }
            case (1): {
                title.setText("Add to Playlist");
                savePlaylistsContainer.setVisibility(View.GONE);

                //restore the track to be added from its serialized form
                if (getArguments() != null && (getArguments().getString("track_to_add") != null)) {
                    // Track.create builds the Track from the argument string; without that
                    // argument trackToAdd stays null and row taps in mode 1 do nothing.
                    trackToAdd = Track.create(getArguments().getString("track_to_add"), Track.class);
                }

                Analytics.trackScreen("Add to Playlist Dialog");
                AnalyticsTracker.getInstance().logScreenView(getActivity(), "Add to Playlist Dialog");
                break;
            }
        }

        return rootView;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The tapped row position goes straight to AppState as the playlist index.
            switch (editMode) {
                case (0): {
                    // In mode 0 a tap makes that playlist the selected one and closes the dialog.
                    AppState.getInstance().selectPlaylist(position);

                    dismiss();

                    Analytics.trackEvent("Playlist Edit", "Playlist Changed");
                    break;
                }
                case (1): {
                    // With no track supplied, nothing is added and the dialog stays open.
                    if (trackToAdd != null) {
                        AppState.getInstance().addTrackToPlaylist(trackToAdd, position);

                        try {
                            // The toast shows only when the preference keyed by TutorialPlaylist
                            // is true and the remote config hideAddToPlaylistToast is false; an
                            // exception here is printed and reported so the add still completes.
                            if (AppState.getInstance().preferences.getBoolean(TutorialMessageType.TutorialPlaylist.toString(), false)) {
                                if (!AppState.getInstance().remoteConfig.getBoolean("hideAddToPlaylistToast")) {
                                    AppController.getInstance().showToast(String.format("Added to %s", AppState.getInstance().playlists.get(position).title), Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }

                        //show the playlist tutorial message
                        try {

                            ((MainActivity) getActivity()).showTutorialMessage("You've added a song\nto your playlist!"
                                    , "Swipe to the left\nto see your playlist"
                                    , "Go to Your Playlist"
                                    , TutorialMessageType.TutorialPlaylist);

                        } catch (Exception e) {
                            // The cast to MainActivity throws if the host is another activity; the
                            // exception is only reported, so dismissal and the analytics event
                            // still run.
                            Crashlytics.logException(e);
                        }

                        dismiss();

                        Analytics.trackEvent("Add to Playlist", "Track Added");
                    }

                    break;
                }
            }
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case (R.id.save): {
                    Log.i("PLAYLISTS", "SAVE CLICKED");

                    Log.i("PLAYLISTS_EMAIL", (AccountUtils.getEmail(getActivity()) != null ? AccountUtils.getEmail(getActivity()) : "NULL"));

                    // When the a_2.b result for GET_ACCOUNTS is not PERMISSION_GRANTED, a
                    // rationale is shown; OK passes request code 0 to the host, and backup then
                    // waits for a GetAccountsSaveGranted event. Otherwise backup starts at once.
                    if (a_2.b(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        showConfirmationDialog("Save Playlists"
                                , String.format("%s saves your playlists to your Google account.\n\nIt needs permission to get your contact.", getString(net.pubnative.sdk.R.string.app_name))
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callbacks.onRationaleAccepted(0);
                                        Analytics.trackEvent("Playlists Save", "Tapped OK to rationale");
                                    }
                                });
                    } else {
                        backupPlaylists();
                    }

                    // Logged on every tap, whether backup started or the rationale was shown.
                    Analytics.trackEvent("Playlists Save", "Tapped");

                    break;
                }

                case (R.id.restore): {
                    Log.i("PLAYLISTS", "RESTORE CLICKED");

                    // Restore replaces the current playlists, so it is confirmed first; the
                    // permission check runs only after RESTORE is tapped.
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Restore Playlist")
                            .setMessage("This will restore your previously saved playlists.\n\nIt will replace your current playlists.")
                            .setPositiveButton("RESTORE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (a_2.b(getActivity(), Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

                                        showConfirmationDialog("Permission needed to restore"
                                                , String.format("%s restores your playlists from your Google account.\n\nIt needs permission to get your contact.", getString(net.pubnative.sdk.R.string.app_name))
                                                , new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Request code 1 marks the restore path, as 0 marks
                                                        // save.
                                                        callbacks.onRationaleAccepted(1);
                                                        Analytics.trackEvent("Playlists Restore", "Tapped OK to rationale");
                                                    }
                                                });
                                    } else {
                                        restorePlaylists();
                                    }
                                }
                            })
                            .setNegativeButton("CANCEL", null)
                            .create()
                            .show();

                    break;
                }
            }
        }
    };

    /**
     * Shared rationale dialog; CANCEL has no listener, so declining just closes it and the waiting
     * action never runs.
     */
    private void showConfirmationDialog(String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

    /**
     * Only the key-down event is handled, so one Enter press creates one playlist, not one per
     * down and up. Returning false leaves the key for the EditText's own handling.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    if (v.getId() == R.id.new_playlist_edittext) {
                        createPlaylistFromInput();
                    }
                }
            }

            return false;
        }
    };

    /**
     * Only IME_ACTION_DONE is consumed; any other action returns false so the default handling
     * applies.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean isEnterAction = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                createPlaylistFromInput();
                isEnterAction = true;
            }

            return isEnterAction;
        }
    };

    /**
     * Bound through the ViewBinding class, which attaches debounced click listeners to both tap
     * zones.
     */
    @OnClick({R.id.close_tap_zone, R.id.more_tap_zone})
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.close_tap_zone): {
                dismiss();

                Analytics.trackEvent((editMode == 0 ? "Playlist Edit" : "Add to Playlist"), "Close Tapped");

                break;
            }
            case (R.id.more_tap_zone): {

                // Toggles the shared AppState edit flag, then has the adapter redraw so rows
                // reflect the new state; onDismiss resets the flag to false.
                if (AppState.getInstance().isEditingPlaylists) {
                    AppState.getInstance().isEditingPlaylists = false;
                } else {
                    AppState.getInstance().isEditingPlaylists = true;
                }

                playlistsAdapter.refreshPlaylists();

                Analytics.trackEvent((editMode == 0 ? "Playlist Edit" : "Add to Playlist"), "Edit Tapped");

                break;
            }
        }
    }


    /**
     * AsyncTask runs onPreExecute, doInBackground and onPostExecute in that order, so showLoading
     * comes before the hideLoading reached through uploadPlaylists. Serializing happens off the
     * main thread, and the upload is started from the main thread.
     */
    public class BackupPlaylistsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            callbacks.showLoading("", "Backing up playlists...");
        }

        @Override
        protected String doInBackground(Void... params) {

            return serializePlaylists(params);
        }

        /**
         * Copies the AppState playlists into a new Playlists holder and returns its serialized
         * string.
         */
        protected String serializePlaylists(Void... params) {
            Playlists playlistsHolder = new Playlists();
            playlistsHolder.playlists.addAll(AppState.getInstance().playlists);

            return playlistsHolder.serialize();
        }

        @Override
        protected void onPostExecute(String serializedPlaylistsJson) {
            uploadPlaylists(serializedPlaylistsJson);
        }

        /**
         * Runs on the main thread from onPostExecute. The path is playlists/ plus the encoded
         * email plus .txt in the bucket named by R.string.gs_bucket, so each account has a single
         * file, and a new upload to it replaces the old one.
         */
        protected void uploadPlaylists(String serializedPlaylistsJson) {
            super.onPostExecute(serializedPlaylistsJson);

            String encodedEmail = AccountUtils.getEncodedEmail(getActivity());

            if (encodedEmail != null) {
                StorageReference playlistsRef = FirebaseStorage.getInstance(getString(R.string.gs_bucket)).getReference()
                        .child(String.format("playlists/%s.txt", encodedEmail));

                // getBytes uses the platform default charset, the same one new String(bytes) uses
                // when restorePlaylists decodes the download.
                UploadTask uploadTask = playlistsRef.putBytes(serializedPlaylistsJson.getBytes());

                uploadTask
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                callbacks.hideLoading();

                                AppController.getInstance().showToast("Playlists successfully backed up!", Toast.LENGTH_SHORT);

                                Analytics.trackEvent("Playlists Backup", "Backup: Success");
                                // Counts are read from AppState when the upload succeeds, not when
                                // the data was serialized.
                                AnalyticsTracker.getInstance().logPlaylistsEvent("playlists_backup", AppState.getInstance().playlists.size(), AppState.getInstance().getTotalTrackCount());
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                callbacks.hideLoading();

                                AppController.getInstance().showToast("Error backing up playlist", Toast.LENGTH_SHORT);

                                Analytics.trackEvent("Playlists Backup", "Backup: API Error");
                                Crashlytics.logException(e);
                            }
                        });
            } else {
                // No upload is attempted without an encoded email, but the loading indicator
                // opened in onPreExecute still has to be closed.
                callbacks.hideLoading();

                AppController.getInstance().showToast("Error backing up playlist", Toast.LENGTH_SHORT);

                Analytics.trackEvent("Playlists Backup", "Backup: Error getting encoded email");
                Log.i("BACKUP", "NO EMAIL FOUND");
            }
        }
    }

    /**
     * A new task is made on each call because one AsyncTask instance can be executed only once.
     */
    private void backupPlaylists() {
        BackupPlaylistsTask backupPlaylistsTask = new BackupPlaylistsTask();
        backupPlaylistsTask.execute();
    }

    /**
     * Unlike backup, loading is shown only after an email is found, so the no-email branch needs
     * no hideLoading.
     */
    private void restorePlaylists() {
        String encodedEmail = AccountUtils.getEncodedEmail(getActivity());

        if (encodedEmail != null) {
            callbacks.showLoading("", "Retrieving playlists...");

            FirebaseStorage.getInstance(getString(R.string.gs_bucket)).getReference()
                    .child(String.format("playlists/%s.txt", encodedEmail))
                    .getBytes(1024 * 1024)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            // Loading is hidden before the activity check, so it is closed even
                            // when the result is then dropped.
                            callbacks.hideLoading();
                            // The dialog may be gone by the time the download arrives.
                            if (getActivity() == null) {
                                return;
                            }

                            String serializedPlaylistsJson = new String(bytes);

                            // The parsed counts feed the title; for example, two playlists holding
                            // 3 and 5 tracks give "2 playlists and 8 songs found".
                            final Playlists playlists = Playlists.create(serializedPlaylistsJson, Playlists.class);

                            int numPlaylists = playlists.playlists.size();
                            int numTracks = 0;

                            for (Playlist playlist : playlists.playlists) {
                                numTracks += playlist.tracks.size();
                            }

                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(String.format("%d playlists and %d songs found", numPlaylists, numTracks))
                                    .setMessage(AppState.getInstance().remoteConfig.getString("playlistsRestoreConfirmation"))
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing and refilling the existing list keeps the
                                            // same list object that the adapter and the rest of
                                            // AppState already hold.
                                            AppState.getInstance().playlists.clear();
                                            AppState.getInstance().playlists.addAll(playlists.playlists);

                                            playlistsAdapter.refreshPlaylists();

                                            AppController.getInstance().showToast("Playlists restored!", Toast.LENGTH_SHORT);

                                            Analytics.trackEvent("Playlists Backup", "Restore: Success");
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Analytics.trackEvent("Playlists Backup", "Restore: Canceled");
                                        }
                                    })
                                    .create();

                            alertDialog.show();

                            // Logged once the counts are shown, before the user picks Yes or No.
                            AnalyticsTracker.getInstance().logPlaylistsEvent("playlists_restore", numPlaylists, numTracks);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            callbacks.hideLoading();

                            // Any download failure, such as no saved file for this account, shows
                            // the same "No playlists found" toast.
                            AppController.getInstance().showToast("No playlists found", Toast.LENGTH_SHORT);

                            Analytics.trackEvent("Playlists Backup", "Restore: API Error");
                            Crashlytics.logException(e);
                        }
                    });
        } else {
            // No loading indicator was shown on this path, so only the toast, analytics and log
            // follow.
            AppController.getInstance().showToast("Error restoring playlist", Toast.LENGTH_SHORT);

            Analytics.trackEvent("Playlists Backup", "Restore: Error getting encoded email");
            Log.i("RESTORE", "NO EMAIL FOUND");
        }
    }

    private void createPlaylistFromInput() {
        Log.i("PLAYLISTS", "ENTER PRESSED");

        // The field text is passed on as typed, with no trimming or check here; the field is then
        // cleared for the next name.
        String playlistName = newPlaylistEditText.getText().toString();

        AppState.getInstance().createPlaylist(playlistName);
        playlistsAdapter.refreshPlaylists();

        newPlaylistEditText.setText("");

        Analytics.trackEvent((editMode == 0 ? "Playlist Edit" : "Add to Playlist"), "New Playlist Added");
        AnalyticsTracker.getInstance().logPlaylistCreated();
    }

    /**
     * The listener is called from onDismiss after the edit flag has been reset.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Resets the shared edit toggle so the next dialog opens out of edit mode.
        AppState.getInstance().isEditingPlaylists = false;

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        EventBus.getDefault().post(new MessageEvent(MessageEventType.PlayerControlsShow));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing on attach exposes a host without the interface at once, instead of at its first
        // loading or rationale call.
        if (activity instanceof PlaylistDialogListener) {
            callbacks = (PlaylistDialogListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Late async listeners still call callbacks, so it is swapped for the empty listener
        // rather than set to null.
        callbacks = noOpListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop; granted events are handled only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Implemented by the host: loading indicator control for backup and restore, and a hook called
     * when the user accepts the permission rationale, with code 0 for save and 1 for restore.
     */
    public interface PlaylistDialogListener {
        void showLoading(String title, String message);

        void hideLoading();

        void onRationaleAccepted(int requestCode);
    }
}
