package adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The filler row at the end of the track lists, so the last track can scroll above the player bar. */
class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
