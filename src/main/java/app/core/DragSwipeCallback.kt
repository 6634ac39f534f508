/*
 * Lets users reorder list rows with a long-press vertical drag and passes each move to the
 * ItemMoveAdapter. Swiping is disabled, and neither grid layouts nor native ad rows can be
 * dragged.
 */
package app.core

import adapter.NativeAdAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class DragSwipeCallback(private val mAdapter: ItemMoveAdapter) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Vertical drag only outside grid layouts and never for native ad rows. Swipe flags
            // are 0.
            return ItemTouchHelper.Callback.makeMovementFlags(
                if (recyclerView.layoutManager !is GridLayoutManager && mAdapter.getItemViewType(viewHolder.bindingAdapterPosition) != NativeAdAdapter.AD_VIEW_TYPE) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0,
                0
            )

    }

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Refusing moves across view types stops a dragged row from trading places with a row of
        // another type, such as an ad. Returning true tells ItemTouchHelper that the move was
        // applied.
        if (source.itemViewType != target.itemViewType) return false
        mAdapter.moveItem(source.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun isLongPressDragEnabled(): Boolean = true

    override fun isItemViewSwipeEnabled(): Boolean = false

}
