/*
 * Gives typed access to the list and text views of share_dialog_fragment. inflate builds the
 * layout and passes its root to bind. bind checks each of the four children in order and either
 * builds the binding or throws an exception naming the first ID it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.hypermedia.songflip.R;

public final class ShareDialogFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView secondaryMessageText;

  @NonNull
  public final TextView titleText;

  private ShareDialogFragmentBinding(@NonNull LinearLayout rootView, @NonNull ListView listView,
      @NonNull TextView messageText, @NonNull TextView secondaryMessageText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.listView = listView;
    this.messageText = messageText;
    this.secondaryMessageText = secondaryMessageText;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root that bind casts, not the
    // parent.
    View root = inflater.inflate(R.layout.share_dialog_fragment, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareDialogFragmentBinding bind(@NonNull View rootView) {
    // Each ID is stored before its lookup so a missing view can be named in the exception.
    int id;
    // Any null lookup breaks to the throw with id holding that child's ID; later children go
    // unchecked.
    missingId: {
      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.secondary_message;
      TextView secondaryMessageText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryMessageText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ShareDialogFragmentBinding((LinearLayout) rootView, listView, messageText,
          secondaryMessageText, titleText);
    }
    // With message absent but list_view present, id is R.id.message here and the text ends in
    // ":id/message".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
