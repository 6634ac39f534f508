package ranges

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, last: Int, step: Int) : IntIterator() {
    private val finalElement: Int = last
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    private val step: Int = step
    /**
     * For an empty progression, next is set to the final element with hasNext false, so the first
     * nextInt throws.
     */
    private var next: Int = if (hasNext) first else finalElement

    override fun hasNext(): Boolean = hasNext

    /**
     * Returns the next element in the iteration.
     */
    override fun nextInt(): Int {
        val value = next
        // Stops on equality rather than comparison, so next never steps past last and cannot
        // overflow. Last must be reachable from first in whole steps.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        }
        else {
            next += step
        }
        return value
    }
}
