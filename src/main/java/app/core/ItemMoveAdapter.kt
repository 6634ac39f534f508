package app.core

/**
 * DragSwipeCallback reads view types here to decide which items may be dragged.
 */
interface ItemMoveAdapter{
    // A item has been moved
    fun moveItem(fromPosition: Int, toPosition: Int): Boolean

    // Get the item type
    fun getItemViewType(position: Int) : Int
}
