/*
 * Renders a list of share options as rows that show each option's label. Recycled row views keep a
 * holder in their tag, so the label lookup and the custom font load run only when a row is first
 * inflated.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvivia.songflip.Model.ShareOption;
import com.hypermedia.songflip.R;

import java.util.List;

public class ShareOptionAdapter extends ArrayAdapter<ShareOption> {

    private Context context;

    public ShareOptionAdapter(Context context, List<ShareOption> objects) {
        super(context, 0, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Data
        ShareOption shareOption = getItem(position);

        // View
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ShareOptionViewHolder holder;

        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is built once and attached as the tag; otherwise the holder is read back from
        // that tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.share_option_item, parent, false);
            holder = new ShareOptionViewHolder();
            holder.label = convertView.findViewById(R.id.share_option_label);
            holder.label.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/FF_DIN_Condensed_Regular.otf"));
            convertView.setTag(holder);
        } else {
            holder = (ShareOptionViewHolder)convertView.getTag();
        }

        holder.label.setText(shareOption.label);

        return convertView;
    }

    private class ShareOptionViewHolder {
        TextView label;
    }
}
