/*
 * Binds the feedback dialog fragment's title, description, text field and two button views from
 * its inflated layout, and sends clicks on the cancel and submit buttons to the fragment's
 * cancel() and submit() methods. The constructor does every lookup at once and fails if a required
 * view is missing or has the wrong type. unbind() reverses this by nulling the fragment's fields
 * and removing both click listeners, and it may run only once.
 */
package com.dorvivia.songflip.Fragment.Dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class RateDialog$FeedbackDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind(); null afterwards means the bindings are cleared.
   */
  private RateDialog.FeedbackDialogFragment target;

  /**
   * The button views are kept here as well as in the fragment, because unbind() nulls the
   * fragment's fields before it removes the listeners and still needs these references.
   */
  private View cancelButtonView;

  private View submitButtonView;

  public RateDialog$FeedbackDialogFragment_ViewBinding(
      final RateDialog.FeedbackDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mFeedbackTitle = Utils.findRequiredViewAsType(source, R.id.feedbackTitle, "field 'mFeedbackTitle'", TextView.class);
    target.mFeedbackDescription = Utils.findRequiredViewAsType(source, R.id.feedbackDescription, "field 'mFeedbackDescription'", TextView.class);
    target.mFeedbackEditText = Utils.findRequiredViewAsType(source, R.id.feedbackEditText, "field 'mFeedbackEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancelButton, "field 'mCancelButton' and method 'cancel'");
    target.mCancelButton = Utils.castView(view, R.id.cancelButton, "field 'mCancelButton'", TextView.class);
    cancelButtonView = view;
    // The debouncing listener collapses rapid repeated taps, so a quick double tap runs cancel()
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.submitButton, "field 'mSubmitButton' and method 'submit'");
    target.mSubmitButton = Utils.castView(view, R.id.submitButton, "field 'mSubmitButton'", TextView.class);
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    RateDialog.FeedbackDialogFragment target = this.target;
    // A second unbind() throws here instead of touching views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeedbackTitle = null;
    target.mFeedbackDescription = null;
    target.mFeedbackEditText = null;
    target.mCancelButton = null;
    target.mSubmitButton = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
