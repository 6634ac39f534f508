/*
 * Fills SearchFragment's search, browser, tutorial and label view fields from the inflated layout
 * and loads the welcome message string from resources. Clicks on the query field, tutorial start
 * button, terms text and search icon tap zone are all routed to the fragment's one onClick. unbind
 * may run only once; it nulls every view field and detaches the four listeners, but leaves the
 * welcome message string in place.
 */
package com.dorvivia.songflip.Fragment;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.hypermedia.songflip.R;

public class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second call is rejected.
   */
  private SearchFragment target;

  /**
   * Kept so unbind can remove the query field's listener after the fragment's field is cleared.
   */
  private View viewSearchQuery;

  private View viewStartButton;

  private View viewTerms;

  /**
   * The tap zone is bound only for its click and has no fragment field, so this reference is the
   * only way to detach it.
   */
  private View viewSearchIconTapZone;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    // The query field is an EditText that also takes a click listener; the lookup fails if the
    // view is absent or is not an EditText.
    view = Utils.findRequiredView(source, R.id.search_query, "field 'mQueryEditText' and method 'onClick'");
    target.mQueryEditText = Utils.castView(view, R.id.search_query, "field 'mQueryEditText'", EditText.class);
    viewSearchQuery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Each of these required lookups fails the binding at once if the id is missing from the
    // layout or has a different type.
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_label, "field 'mTitleText'", TextView.class);
    target.mBrowserListView = Utils.findRequiredViewAsType(source, R.id.browser_list_view, "field 'mBrowserListView'", ListView.class);
    target.mBrowserTracksListView = Utils.findRequiredViewAsType(source, R.id.browser_tracks_list_view, "field 'mBrowserTracksListView'", ListView.class);
    target.mSearchListView = Utils.findRequiredViewAsType(source, R.id.search_list_view, "field 'mSearchListView'", ListView.class);
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", ImageView.class);
    target.mBackIcon = Utils.findRequiredViewAsType(source, R.id.back_icon, "field 'mBackIcon'", ImageView.class);
    target.welcomeTutorial = Utils.findRequiredViewAsType(source, R.id.welcome_tutorial, "field 'welcomeTutorial'", RelativeLayout.class);
    target.welcomeText = Utils.findRequiredViewAsType(source, R.id.welcome_text, "field 'welcomeText'", TextView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.start_button, "field 'tutorialStartButton' and method 'onClick'");
    target.tutorialStartButton = Utils.castView(view, R.id.start_button, "field 'tutorialStartButton'", TextView.class);
    viewStartButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.terms, "field 'terms' and method 'onClick'");
    target.terms = Utils.castView(view, R.id.terms, "field 'terms'", TextView.class);
    viewTerms = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.playlistText = Utils.findRequiredViewAsType(source, R.id.playlist_text, "field 'playlistText'", TextView.class);
    target.nowPlayingText = Utils.findRequiredViewAsType(source, R.id.now_playing_text, "field 'nowPlayingText'", TextView.class);
    // No cast is done here because only the click is used, but the view must still exist.
    view = Utils.findRequiredView(source, R.id.search_icon_tap_zone, "method 'onClick'");
    viewSearchIconTapZone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    // The string is read through the source view's context, so it comes from that context's
    // resources.
    Context context = source.getContext();
    target.welcomeTextMessage = context.getResources().getString(R.string.welcome_text_message);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mQueryEditText = null;
    target.mTitleText = null;
    target.mBrowserListView = null;
    target.mBrowserTracksListView = null;
    target.mSearchListView = null;
    target.mSearchIcon = null;
    target.mBackIcon = null;
    target.welcomeTutorial = null;
    target.welcomeText = null;
    target.searchText = null;
    target.tutorialStartButton = null;
    target.terms = null;
    target.playlistText = null;
    target.nowPlayingText = null;

    // Listeners are detached through the kept references after the fields are nulled, so these
    // views no longer call back into the fragment.
    viewSearchQuery.setOnClickListener(null);
    viewSearchQuery = null;
    viewStartButton.setOnClickListener(null);
    viewStartButton = null;
    viewTerms.setOnClickListener(null);
    viewTerms = null;
    viewSearchIconTapZone.setOnClickListener(null);
    viewSearchIconTapZone = null;
  }
}
