/*
 * Fills the share dialog's title, two message views and list view from the inflated layout, and
 * fails during construction if any required view is missing or has the wrong type. unbind() clears
 * those fields again.
 */
package com.dorvivia.songflip.Fragment.Dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class ShareDialogFragment_ViewBinding implements Unbinder {
  private ShareDialogFragment target;

  public ShareDialogFragment_ViewBinding(ShareDialogFragment target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.secondaryMessage = Utils.findRequiredViewAsType(source, R.id.secondary_message, "field 'secondaryMessage'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    ShareDialogFragment target = this.target;
    // unbind() can run only once; the nulled target marks the bindings as cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.message = null;
    target.secondaryMessage = null;
    target.listView = null;
  }
}
