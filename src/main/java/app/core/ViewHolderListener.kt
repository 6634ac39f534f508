package app.core

import androidx.recyclerview.widget.RecyclerView

/**
 * Receives the holder itself, so implementers can read its position and type.
 */
interface ViewHolderListener{
    /**
     * A view holder event has occured.
     */
    fun onHolderEvent(viewHolder: RecyclerView.ViewHolder)
}
