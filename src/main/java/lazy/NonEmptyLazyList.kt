package lazy

import kotlin.collections.List
import lh.StorageManager
import wf.Element

// LazyList that always reports itself as non-empty
internal class NonEmptyLazyList(
    storageManager: StorageManager,
    compute: () -> List<Element>
): LazyList(storageManager, compute) {
    /**
     * Returns false without calling compute, so an emptiness check never forces evaluation.
     */
    override val isEmpty: Boolean
        get() = false
}
