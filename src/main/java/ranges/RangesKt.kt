package ranges

/**
 * Returns a range from this value up to but excluding the specified [to] value.
 *
 * If [to] is [Int.MIN_VALUE], an empty range is returned.
 */
public infix fun Int.until(to: Int): IntRange {
    // At Int.MIN_VALUE, to - 1 would wrap round to Int.MAX_VALUE and give a huge range. For
    // example, 5 until 8 gives 5..7.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

/**
 * Returns a progression from this value down to the specified [to] value with the step -1.
 */
public infix fun Int.downTo(to: Int): IntProgression {
    // For example, 5 downTo 2 yields 5, 4, 3, 2. When to is greater than this value, the
    // progression is empty.
    return IntProgression.fromClosedRange(this, to, -1)
}

/**
 * Ensures that this value is not less than the specified [minimumValue].
 *
 * @return this value if it's greater than or equal to the [minimumValue] or the [minimumValue] otherwise.
 */
public fun Int.coerceAtLeast(minimumValue: Int): Int {
    // For example, 3.coerceAtLeast(5) is 5, and 7.coerceAtLeast(5) stays 7.
    return kotlin.math.max(this, minimumValue)
}

/**
 * Ensures that this value is not less than the specified [minimumValue].
 *
 * @return this value if it's greater than or equal to the [minimumValue] or the [minimumValue] otherwise.
 */
public fun Long.coerceAtLeast(minimumValue: Long): Long {
    return kotlin.math.max(this, minimumValue)
}

/**
 * Ensures that this value is not greater than the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue] or the [maximumValue] otherwise.
 */
public fun Int.coerceAtMost(maximumValue: Int): Int {
    // For example, 12.coerceAtMost(10) is 10.
    return kotlin.math.min(this, maximumValue)
}

/**
 * Ensures that this value is not greater than the specified [maximumValue].
 *
 * @return this value if it's less than or equal to the [maximumValue] or the [maximumValue] otherwise.
 */
public fun Long.coerceAtMost(maximumValue: Long): Long {
    return kotlin.math.min(this, maximumValue)
}

/**
 * Ensures that this value lies in the specified range [minimumValue]..[maximumValue].
 *
 * @return this value if it's in the range, or [minimumValue] if this value is less than [minimumValue], or [maximumValue] if this value is greater than [maximumValue].
 */
public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // An inverted range has no value to return, so it is rejected. When both bounds are equal,
    // that value is always returned.
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    // For example, 15.coerceIn(0, 10) is 10 and -4.coerceIn(0, 10) is 0.
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}
