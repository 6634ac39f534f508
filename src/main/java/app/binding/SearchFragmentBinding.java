/*
 * Gives typed access to the views of fragment_search, from the header and query field to two lists
 * and a welcome panel. inflate builds the layout and passes its root to bind. bind looks up each
 * required child in a fixed order. The first absent one makes it throw an exception with that ID's
 * name; otherwise it builds the binding. The root FrameLayout is exposed both by getRoot() and as
 * contentFrame.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.hypermedia.songflip.R;

public final class SearchFragmentBinding {
  /**
   * Private; getRoot() returns it typed as FrameLayout, the class bind casts the root to.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final RecyclerView browserRecyclerView;

  /**
   * Same object as rootView, filled by casting the root rather than by a lookup.
   */
  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RelativeLayout controlsContainer;

  /**
   * Declared as ConstraintLayout, so the header_view child in this layout must be of that class or
   * the lookup assignment throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout headerView;

  @NonNull
  public final RelativeLayout instructionsContainer;

  @NonNull
  public final LinearLayout leftContainer;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final TextView nowPlayingText;

  @NonNull
  public final TextView playlistText;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final RelativeLayout searchIconTapZone;

  /**
   * Typed as EditText, so the search_query view must be an EditText or a subclass.
   */
  @NonNull
  public final EditText searchQuery;

  @NonNull
  public final TextView searchText;

  /**
   * Plain View type: any widget with this ID is accepted.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView startButton;

  @NonNull
  public final TextView termsButton;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final RecyclerView tracksRecyclerView;

  @NonNull
  public final TextView welcomeText;

  @NonNull
  public final RelativeLayout welcomeTutorial;

  /**
   * Only bind calls this, after all the lookups returned non-null views.
   */
  private SearchFragmentBinding(@NonNull FrameLayout rootView, @NonNull ImageView backIcon,
      @NonNull RecyclerView browserRecyclerView, @NonNull FrameLayout contentFrame,
      @NonNull RelativeLayout controlsContainer, @NonNull ConstraintLayout headerView,
      @NonNull RelativeLayout instructionsContainer, @NonNull LinearLayout leftContainer,
      @NonNull ImageView moreButton, @NonNull TextView nowPlayingText,
      @NonNull TextView playlistText, @NonNull ImageView searchIcon,
      @NonNull RelativeLayout searchIconTapZone, @NonNull EditText searchQuery,
      @NonNull TextView searchText, @NonNull View separator, @NonNull TextView startButton,
      @NonNull TextView termsButton, @NonNull TextView titleLabel,
      @NonNull RecyclerView tracksRecyclerView, @NonNull TextView welcomeText,
      @NonNull RelativeLayout welcomeTutorial) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.browserRecyclerView = browserRecyclerView;
    this.contentFrame = contentFrame;
    this.controlsContainer = controlsContainer;
    this.headerView = headerView;
    this.instructionsContainer = instructionsContainer;
    this.leftContainer = leftContainer;
    this.moreButton = moreButton;
    this.nowPlayingText = nowPlayingText;
    this.playlistText = playlistText;
    this.searchIcon = searchIcon;
    this.searchIconTapZone = searchIconTapZone;
    this.searchQuery = searchQuery;
    this.searchText = searchText;
    this.separator = separator;
    this.startButton = startButton;
    this.termsButton = termsButton;
    this.titleLabel = titleLabel;
    this.tracksRecyclerView = tracksRecyclerView;
    this.welcomeText = welcomeText;
    this.welcomeTutorial = welcomeTutorial;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the result is the layout's root, not the parent. bind relies on
    // that root to cast and search.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFragmentBinding bind(@NonNull View rootView) {
    // Each ID is stored before its lookup so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out of this labelled block to the throw, with id left at the failing
    // ID. Since lookups stop at the first gap, a layout missing both back_icon and
    // welcome_tutorial reports only back_icon.
    missingId: {
      id = R.id.back_icon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = R.id.browser_recycler_view;
      RecyclerView browserRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (browserRecyclerView == null) {
        break missingId;
      }

      // No lookup here, so id keeps R.id.browser_recycler_view and this step cannot take the
      // missing path. A non-FrameLayout root throws ClassCastException at this point.
      FrameLayout contentFrame = (FrameLayout) rootView;

      id = R.id.controls_container;
      RelativeLayout controlsContainer = ViewBindings.findChildViewById(rootView, id);
      if (controlsContainer == null) {
        break missingId;
      }

      id = R.id.header_view;
      ConstraintLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.instructions_container;
      RelativeLayout instructionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (instructionsContainer == null) {
        break missingId;
      }

      id = R.id.left_container;
      LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.now_playing_text;
      TextView nowPlayingText = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingText == null) {
        break missingId;
      }

      id = R.id.playlist_text;
      TextView playlistText = ViewBindings.findChildViewById(rootView, id);
      if (playlistText == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.search_icon_tap_zone;
      RelativeLayout searchIconTapZone = ViewBindings.findChildViewById(rootView, id);
      if (searchIconTapZone == null) {
        break missingId;
      }

      id = R.id.search_query;
      // The generic result is cast to EditText on assignment; a plain TextView under this ID would
      // throw ClassCastException, not be reported as missing.
      EditText searchQuery = ViewBindings.findChildViewById(rootView, id);
      if (searchQuery == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.start_button;
      TextView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.terms;
      TextView termsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsButton == null) {
        break missingId;
      }

      id = R.id.title_label;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.tracks_recycler_view;
      // Looked up within this layout's root only, so a view with the same ID in another layout is
      // never matched here.
      RecyclerView tracksRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (tracksRecyclerView == null) {
        break missingId;
      }

      id = R.id.welcome_text;
      TextView welcomeText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeText == null) {
        break missingId;
      }

      id = R.id.welcome_tutorial;
      RelativeLayout welcomeTutorial = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTutorial == null) {
        break missingId;
      }

      // The root is cast to FrameLayout again for the rootView field; both it and contentFrame end
      // up as the same object.
      return new SearchFragmentBinding((FrameLayout) rootView, backIcon, browserRecyclerView,
          contentFrame, controlsContainer, headerView, instructionsContainer, leftContainer,
          moreButton, nowPlayingText, playlistText, searchIcon, searchIconTapZone, searchQuery,
          searchText, separator, startButton, termsButton, titleLabel, tracksRecyclerView,
          welcomeText, welcomeTutorial);
    }
    // getResourceName gives the package:type/entry form, so a missing welcome_tutorial yields a
    // message ending in ":id/welcome_tutorial".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
