/*
 * Turns a list of BrowserCategory items into rows of search_result_item that show each category's
 * title and artwork. Rows are recycled through a ViewHolder kept in the view's tag. Styling (font,
 * collapsed artist line, hidden right control) is applied only when a row is first inflated, while
 * the title and artwork are set on every call. Artwork is loaded with Glide, and a separate
 * request chain is used when AppState reports screenshot mode.
 */
package com.dorvivia.songflip.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.dorvivia.songflip.Model.BrowserCategory;
import com.dorvivia.songflip.Util.AppState;
import com.hypermedia.songflip.R;

import java.util.List;

public class BrowserAdapter extends ArrayAdapter<BrowserCategory> {

    /**
     * Used for the inflater, the font assets and the Glide requests.
     */
    private Context context;

    public BrowserAdapter(Context context, List<BrowserCategory> users) {
        // Resource id 0 because getView inflates its own layout instead of using ArrayAdapter's
        // default row.
        super(context, 0, users);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //get data item for position
        BrowserCategory browserCategory = getItem(position);

        //check if using a recycled view, if not inflate the layout
        ViewHolder mViewHolder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_result_item, parent, false);

            mViewHolder = new ViewHolder(convertView);
            // Font loading from assets happens only on inflation, not on each rebind.
            mViewHolder.titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            mViewHolder.artistTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            ViewGroup.LayoutParams params = mViewHolder.artistTextView.getLayoutParams();
            // Collapse the artist line by setting its height to 0
            params.height = 0;
            mViewHolder.artistTextView.setLayoutParams(params);

            // Set only on new rows and never reset, so recycled rows keep the right control hidden
            // as well.
            mViewHolder.add.setVisibility(View.GONE);

            convertView.setTag(mViewHolder);
        } else {
            // A recycled row already carries its styling, so only the title and artwork below
            // change.
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder.titleTextView.setText(browserCategory.categoryTitle);

        if (!AppState.getInstance().isScreenshotMode()) {
            try {
                // Exceptions thrown while building the request are logged to Crashlytics and
                // printed; the row is still returned without new artwork.
                Glide.with(context)
                        .load(browserCategory.artworkUrl)
                        .a(R.drawable.app_icon_placeholder)
                        .a()
                        .a(mViewHolder.albumArtImage);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        } else {
            // This overwrites artworkUrl on the model object itself, so the first category keeps
            // the new URL after this call.
            if (position == 0) {
                browserCategory.artworkUrl = "https://assets.example/static/img/7.jpg";
            }
            try {
                // This chain sets no placeholder and instead passes an object built from the
                // context and 7.5f.
                Glide.with(context)
                        .load(browserCategory.artworkUrl)
                        .a(new b.a.a.a.a.b_2(context, 7.5f))
                        .a(mViewHolder.albumArtImage);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        return convertView;
    }


    /**
     * Holds one row's views. Construction binds them through
     * BrowserAdapter$ViewHolder_ViewBinding, and the Unbinder is not kept, so the fields stay set
     * for as long as the holder lives.
     */
    static class ViewHolder {
        @BindView(R.id.song_image)
        ImageView albumArtImage;
        @BindView(R.id.song_title)
        TextView titleTextView;
        @BindView(R.id.song_artist)
        TextView artistTextView;
        @BindView(R.id.right_control)
        ImageView add;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

}
