/*
 * Lists genre categories in a RecyclerView. Each row binds one BrowserCategory's title and
 * artwork, and a tap is reported back to the owner through GenreListener.
 */
package adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.dorvivia.songflip.Model.BrowserCategory
import com.hypermedia.songflip.R

/**
 * The genre list of the search page: each row shows the genre's title and its art.
 */
class GenreAdapter(
    private val genres: List<BrowserCategory>,
    private val listener: GenreListener,
    private val activity: Activity
) : RecyclerView.Adapter<GenreAdapter.GenreViewHolder>() {

    /**
     * Set on the row view at every bind. The callback receives the tapped view and the genre that
     * row shows at that moment.
     */
    interface GenreListener {
        fun onGenreSelected(view: View, genre: BrowserCategory)
    }

    inner class GenreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation throw at once if the inflated genre_item layout lacks
         * either id.
         */
        private val image: ImageView = view.findViewById(R.id.genre_image)!!
        private val title: TextView = view.findViewById(R.id.genre_title)!!

        fun bind(genre: BrowserCategory) {
            title.text = genre.categoryTitle
            // Glide is tied to the activity, so loads stop with its lifecycle. The placeholder
            // shows until the artwork arrives, then cross-fades into it.
            Glide.with(activity).load(genre.artworkUrl)
                .placeholder(R.drawable.app_icon_placeholder)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image)
            // The listener is replaced on every bind, so a recycled row reports its current genre,
            // not the one it showed before.
            itemView.setOnClickListener { view -> listener.onGenreSelected(view, genre) }
        }
    }

    override fun getItemCount(): Int = genres.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        return GenreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.genre_item, parent, false))
    }

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        holder.bind(genres[position])
    }
}
