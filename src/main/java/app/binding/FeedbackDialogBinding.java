/*
 * Holds typed references to the feedback form's views. Both inflate overloads inflate
 * feedback_dialog and pass its root to bind, which finds each required child by id. bind builds
 * the binding only when all five views are present; otherwise it throws, naming the first id it
 * could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.hypermedia.songflip.R;

/**
 * Typed references to the views of the feedback form layout.
 */
public final class FeedbackDialogBinding {
  /**
   * Exposed only through getRoot, which returns the inflated layout's root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final EditText feedbackEditText;

  @NonNull
  public final TextView submitButton;

  @NonNull
  public final TextView titleText;

  private FeedbackDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelButton,
      @NonNull TextView descriptionText,
      @NonNull EditText feedbackEditText,
      @NonNull TextView submitButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.descriptionText = descriptionText;
    this.feedbackEditText = feedbackEditText;
    this.submitButton = submitButton;
    this.titleText = titleText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes inflate return the layout root, not the parent. This lets
    // bind always search from the form's own root; adding it to the parent afterwards has the same
    // result as attaching.
    View root = inflater.inflate(R.layout.feedback_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackDialogBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it still holds the id that failed.
    int id;
    missingId: {
      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.feedback_edit_text;
      EditText feedbackEditText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackEditText == null) {
        break missingId;
      }

      id = R.id.submit_button;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root view must be a ConstraintLayout, or this cast throws.
      return new FeedbackDialogBinding((ConstraintLayout) rootView, cancelButton, descriptionText, feedbackEditText, submitButton, titleText);
    }
    // getResourceName gives the full resource name, so the message identifies the view in the
    // layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
