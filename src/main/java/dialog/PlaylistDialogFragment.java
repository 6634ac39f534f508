/*
 * Shows a dialog over AppState's shared playlist list in one of two modes taken from the
 * "edit_playlist_mode" argument. Mode 0 selects the current playlist and offers new playlists,
 * edit toggling, backup and restore; mode 1 adds the track passed as JSON in "track_to_add" to the
 * tapped playlist. Backup and restore first ask the host activity, which must implement
 * PlaylistDialogListener, for an account; the work itself runs only when a PickAccountsSave or
 * PickAccountsRestore EventBus event arrives while the fragment is started. Both use the same
 * Firebase Storage path, and player controls are hidden on create and restored on dismiss.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.dorvivia.songflip.Activity.MainActivity;
import com.dorvivia.songflip.AppController;
import com.dorvivia.songflip.Activity.TermsActivity;
import com.dorvivia.songflip.Model.BaseModel;
import com.dorvivia.songflip.Model.MessageEvent;
import com.dorvivia.songflip.Model.MessageEventType;
import com.dorvivia.songflip.Model.Playlist;
import com.dorvivia.songflip.Model.Playlists;
import com.dorvivia.songflip.Model.Track;
import com.dorvivia.songflip.Model.TutorialMessageType;
import com.hypermedia.songflip.R;

import adapter.PlaylistAdapter;
import app.binding.PlaylistDialogBinding;
import app.core.AnalyticsLogger;
import app.core.AppState;
import app.core.CrashReporter;
import app.core.MessageLog;

import util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlaylistDialogFragment extends DialogFragment {

    /**
     * Installed by onDetach so that late callbacks (Firebase listeners, BackupTask steps) call
     * empty methods instead of a detached activity.
     */
    private static PlaylistDialogListener NO_OP_LISTENER = new PlaylistDialogListener() {

        @Override
        public void requestAccount(int code) {
            // no-op
        }

        @Override
        public void showProgress(String title, String message) {
            // no-op
        }

        @Override
        public void hideProgress() {
            // no-op
        }
    };

    /**
     * Optional extra callback set through setDismissListener; onDismiss calls it after the editing
     * flag has been cleared.
     */
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Set only in add mode when the arguments carry "track_to_add"; while it is null, taps in add
     * mode do nothing.
     */
    private Track track;
    private PlaylistAdapter adapter;
    private PlaylistDialogListener listener;
    private PlaylistDialogBinding binding;
    /**
     * 0 means edit and 1 means add; it stays 0 when there are no arguments, and any other value
     * leaves taps ignored and the title unchanged.
     */
    private int mode;
    /**
     * The position is used directly as an index into AppState's playlists, because the adapter is
     * built over that same list.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (mode) {
                case 0:
                    // Edit mode
                    AppState.getInstance().setPlaylistsIndex(position);
                    // Closing right after the selection means one tap both picks the playlist and
                    // ends the dialog.
                    dismiss();

                    MessageLog.log("Playlist Edit", "Playlist Changed");
                    break;

                case 1:
                    // Add mode
                    if (track != null) {
                        // The track is added before the toast and the tutorial so that both report
                        // a change that has already happened.
                        AppState.getInstance().addTrackToPlaylist(track, position);

                        try {
                            // The toast shows only when the playlist tutorial pref is already true
                            // and remote config does not set "hideAddToPlaylistToast"; the try
                            // makes a failed lookup be logged instead of stopping the add flow.
                            if (AppState.getInstance().prefs.getBoolean(TutorialMessageType.TutorialPlaylist.toString(), false)
                                    && !AppState.getInstance().remoteConfig.getBoolean("hideAddToPlaylistToast")) {
                                ToastUtil.show(String.format("Added to %s", AppState.getInstance().playlists.get(position).title), requireContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashReporter.logException(e);
                        }

                        try {
                            // The cast and call sit in a try, so a host that is not MainActivity,
                            // or a null activity, only reports the exception and the dismiss below
                            // still runs.
                            MainActivity activity = (MainActivity) getActivity();

                            activity.showTutorialMessage("You've added a song\nto your playlist!",
                                "Swipe to the left\nto see your playlist",
                                "Go to Your Playlist", TutorialMessageType.TutorialPlaylist);
                        } catch (Exception e) {
                            CrashReporter.logException(e);
                        }

                        dismiss();

                        MessageLog.log("Add to Playlist", "Track Added");
                    }

                    break;
            }
        }
    };
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter or numpad Enter creates a playlist, so the matching
            // key-up does not create a second one; false is returned either way, leaving the event
            // unconsumed.
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                // Perform action on key press
                if (v.getId() == R.id.new_playlist_edittext) {
                    createPlaylist();
                }

                return false;
            }
            return false;
        }
    };
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The IME Done action creates the playlist and returns true to consume the action;
            // other actions fall through to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                createPlaylist();
                return true;
            }
            return false;
        }
    };

    /**
     * Called at the end of onCreateView, once binding holds the inflated views.
     */
    private void bindClickListeners() {
        binding.backupButton.setOnClickListener(this::onBackupClick);
        binding.restoreButton.setOnClickListener(this::onRestoreClick);
        binding.termsButton.setOnClickListener(this::onTermsClick);
        binding.closeButton.setOnClickListener(this::onCloseClick);
        binding.editButton.setOnClickListener(this::onEditClick);
    }

    /**
     * Only OK runs the given listener; the CANCEL button has a null listener and just closes the
     * alert.
     */
    private void showConfirmDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .setNegativeButton("CANCEL", null)
                .create()
                .show();
    }

    /**
     * The raw field text is handed to AppState unchanged; the adapter is refreshed so the new row
     * shows, and the field is cleared for the next name.
     */
    private void createPlaylist() {
        String text = binding.newPlaylistEdittext.getText().toString();
        AppState.getInstance().createPlaylist(text);
        adapter.refresh();
        binding.newPlaylistEdittext.setText("");

        MessageLog.log(mode == 0 ? "Playlist Edit" : "Add to Playlist", "New Playlist Added");
        AnalyticsLogger.getInstance().logPlaylistCreated();
    }

    private void onBackupClick(View view) {
        // OK asks the host for an account with the backup request code; the upload itself starts
        // only when onMessageEvent receives PickAccountsSave.
        showConfirmDialog("Backup playlists to Google account",
                String.format("%s saves your playlists to your Google account.\n\nPlease select your Google account on the next step.", getString(R.string.app_name)),
                (dialog, which) -> listener.requestAccount(MainActivity.REQUEST_ACCOUNT_BACKUP));

        MessageLog.log("Playlists Save", "Tapped");
    }

    private void onRestoreClick(View view) {
        // Same pattern as backup, but with the restore request code; the download starts on a
        // PickAccountsRestore event.
        showConfirmDialog("Restore playlists from Google account",
                String.format("%s restores your playlists from your Google account.\n\nPlease select your Google account on the next step.", getString(R.string.app_name)),
                (dialog, which) -> listener.requestAccount(MainActivity.REQUEST_ACCOUNT_RESTORE));
    }

    private void onTermsClick(View view) {
        startActivity(new Intent(getActivity(), TermsActivity.class));
    }

    private void onCloseClick(View view) {
        // The mode-specific cleanup (editing flag, player controls) happens in onDismiss rather
        // than here.
        dismiss();
        MessageLog.log(mode == 0 ? "Playlist Edit" : "Add to Playlist", "Close Tapped");
    }

    private void onEditClick(View view) {
        // Toggles the shared editing flag and refreshes so the rows redraw; onDismiss resets it,
        // so each opening starts out of edit mode.
        AppState.getInstance().isEditingPlaylists = !AppState.getInstance().isEditingPlaylists;
        adapter.refresh();

        MessageLog.log(mode == 0 ? "Playlist Edit" : "Add to Playlist", "Edit Tapped");
    }

    private void restorePlaylists(String encodedEmail) {
        // A null email is reported as a restore error and skips the download and progress display.
        if (encodedEmail != null) {
            listener.showProgress("", "Retrieving playlists...");

            // Reads "playlists/<encodedEmail>.txt", the path BackupTask writes, with a cap of 1024
            // * 1024 = 1,048,576 bytes; a larger file, like a missing one, ends in the failure
            // listener.
            FirebaseStorage.getInstance(getString(R.string.gs_bucket))
                    .getReference()
                    .child(String.format("playlists/%s.txt", encodedEmail))
                    .getBytes(1024 * 1024)
                    .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                        @Override
                        public void onSuccess(byte[] bytes) {
                            // The progress is hidden before the activity check, so it does not
                            // stay up when the dialog is already gone.
                            listener.hideProgress();
                            // The dialog may be gone by the time the download arrives.
                            if (getActivity() == null) {
                                return;
                            }

                            Playlists playlists = BaseModel.create(new String(bytes), Playlists.class);

                            // Counts are summed for the title; for example two playlists with 3
                            // and 5 tracks give "2 playlists and 8 songs found".
                            int playlistCount = playlists.playlists.size();
                            int trackCount = 0;

                            for (Playlist playlist : playlists.playlists) {
                                trackCount += playlist.tracks.size();
                            }

                            new AlertDialog.Builder(getActivity())
                                    .setTitle(String.format("%d playlists and %d songs found", playlistCount, trackCount))
                                    .setMessage(AppState.getInstance().remoteConfig.getString("playlistsRestoreConfirmation"))
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing and refilling the existing list, rather
                                            // than assigning a new one, keeps the adapter on the
                                            // same list object, so refresh shows the restored
                                            // playlists.
                                            AppState.getInstance().playlists.clear();
                                            AppState.getInstance().playlists.addAll(playlists.playlists);
                                            adapter.refresh();

                                            ToastUtil.show("Playlists restored!", AppController.getInstance());

                                            MessageLog.log("Playlists Backup", "Restore: Success");
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MessageLog.log("Playlists Backup", "Restore: Canceled");
                                        }
                                    })
                                    .create()
                                    .show();

                            // Logged whenever a backup is found, before and regardless of the Yes
                            // or No answer.
                            AnalyticsLogger.getInstance().logCountsEvent("playlists_restore", playlistCount, trackCount);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // Every download failure, including a missing file or one over the
                            // size cap, is shown as "No playlists found".
                            listener.hideProgress();
                            ToastUtil.show("No playlists found", AppController.getInstance());

                            MessageLog.log("Playlists Backup", "Restore: API Error");
                            CrashReporter.logException(exception);
                        }
                    });
        } else {
            ToastUtil.show("Error restoring playlist", requireContext());
            MessageLog.log("Playlists Backup", "Restore: Error getting encoded email");
        }
    }

    private void backupPlaylists(String encodedEmail) {
        // A new task each call, since an AsyncTask instance can execute only once.
        new BackupTask(encodedEmail).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the listener; any other activity makes attaching throw.
        if (activity instanceof PlaylistDialogListener) {
            this.listener = (PlaylistDialogListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the PlayerControlsShow post in onDismiss.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.PlayerControlsHide));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = PlaylistDialogBinding.inflate(inflater, container, false);
        RelativeLayout view = binding.getRoot();

        // The no-title feature must be requested before the window gets content, so it is done
        // here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Get the arguments.
        if (getArguments() != null) {
            mode = getArguments().getInt("edit_playlist_mode");
        }

        // Bind event listeners
        binding.newPlaylistEdittext.setOnKeyListener(keyListener);
        binding.newPlaylistEdittext.setOnEditorActionListener(editorActionListener);

        // Bind the adapter to the view.
        adapter = new PlaylistAdapter(
                getActivity(),
                AppState.getInstance().playlists);

        binding.playlistList.setAdapter(adapter);
        binding.playlistList.setOnItemClickListener(itemClickListener);

        // The mode decides the title and whether the backup/restore section shows; in edit mode
        // the "showSavePlaylist" remote config flag controls that section.
        switch (mode) {
            case 0:
                // Edit mode
                binding.titleText.setText("Playlists");

                if (AppState.getInstance().remoteConfig.getBoolean("showSavePlaylist")) {
                    binding.savePlaylistLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.savePlaylistLayout.setVisibility(View.GONE);
                }

                MessageLog.logOnce("Edit Playlists Dialog");
                AnalyticsLogger.getInstance().setScreen(getActivity(), "Edit Playlists Menu");
                break;
            case 1:
                // Add mode
                binding.titleText.setText("Add to Playlist");
                binding.savePlaylistLayout.setVisibility(View.GONE);

                // Get the track to add.
                if (getArguments() != null && getArguments().getString("track_to_add") != null) {
                    // The track is parsed only in add mode, so an edit-mode dialog ignores any
                    // "track_to_add" argument.
                    track = BaseModel.create(getArguments().getString("track_to_add"), Track.class);
                }

                MessageLog.logOnce("Add to Playlist Dialog");
                AnalyticsLogger.getInstance().setScreen(getActivity(), "Add to Playlist Dialog");
                break;
        }

        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped so the destroyed view hierarchy is not kept alive by the fragment.
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = NO_OP_LISTENER;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Reset here so the shared flag never outlives the dialog.
        AppState.getInstance().isEditingPlaylists = false;

        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }

        // Brings back the controls hidden in onCreate and asks them to redraw after any playlist
        // change.
        EventBus.getDefault().post(new MessageEvent(MessageEventType.PlayerControlsShow));
        EventBus.getDefault().post(new MessageEvent(MessageEventType.PlayerControlsRefresh));
    }

    /**
     * Delivered only between onStart and onStop; a missing "encodedEmail" arrives as null and is
     * handled as an error by backup and restore.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        switch (event.eventType) {
            case PickAccountsSave:
                backupPlaylists(event.bundle.getString("encodedEmail"));
                break;

            case PickAccountsRestore:
                restorePlaylists(event.bundle.getString("encodedEmail"));
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is tied to the visible lifetime, matched by unregister in onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Host callbacks: requestAccount receives MainActivity's backup or restore request code, and
     * the progress pair brackets each network operation.
     */
    public interface PlaylistDialogListener {

        void requestAccount(int code);

        void showProgress(String title, String message);

        void hideProgress();

    }

    /**
     * Inner class, so it can use the fragment's listener. It reads the app's resources and shows
     * its toasts through the app's context, since the upload can outlast the dialog.
     */
    public class BackupTask extends AsyncTask<Void, Void, String> {

        String encodedEmail;

        public BackupTask(String email) {
            encodedEmail = email;
        }

        /**
         * The progress is hidden first so it closes even if a later step throws.
         */
        private void onBackupSuccess(UploadTask.TaskSnapshot taskSnapshot) {
            listener.hideProgress();

            ToastUtil.show("Playlists successfully backed up!", AppController.getInstance());

            MessageLog.log("Playlists Backup", "Backup: Success");
            // The counts come from AppState's playlists at upload completion, not from the
            // serialized snapshot.
            AnalyticsLogger.getInstance().logCountsEvent("playlists_backup", AppState.getInstance().playlists.size(), AppState.getInstance().getTotalPlaylistTracks());
        }

        private void onBackupFailure(Exception exception) {
            listener.hideProgress();

            ToastUtil.show("Error backing up playlist", AppController.getInstance());

            MessageLog.log("Playlists Backup", "Backup: API Error");
            CrashReporter.logException(exception);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground, so the progress shows for the whole
            // serialize-and-upload span.
            listener.showProgress("", "Backing up playlists...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The playlists are copied into a fresh wrapper and serialized off the main thread;
            // the returned text is what onPostExecute uploads.
            Playlists playlists = new Playlists();
            playlists.playlists.addAll(AppState.getInstance().playlists);

            return playlists.serialize();
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            // A null email ends the flow here: the progress is closed and an error toast is shown
            // without uploading.
            if (encodedEmail != null) {
                BackupTask task = this;
                // Writes to the path restore reads; str.getBytes() and restore's new String(bytes)
                // both use the platform default charset, so the two must stay matched.
                FirebaseStorage.getInstance(AppController.getInstance().getString(R.string.gs_bucket))
                        .getReference()
                        .child(String.format("playlists/%s.txt", encodedEmail))
                        .putBytes(str.getBytes())
                        .addOnSuccessListener((taskSnapshot) -> task.onBackupSuccess((taskSnapshot)))
                        .addOnFailureListener((exception) -> task.onBackupFailure(exception));
            } else {
                listener.hideProgress();
                ToastUtil.show("Error backing up playlist", AppController.getInstance());
                MessageLog.log("Playlists Backup", "Backup: Error getting encoded email");
            }
        }

    }

}
