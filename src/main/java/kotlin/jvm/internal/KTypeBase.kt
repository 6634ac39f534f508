package kotlin.jvm.internal

import java.lang.reflect.Type
import kotlin.reflect.KType

/**
 * A Kotlin type that also exposes its Java [Type].
 */
interface KTypeBase : KType {
    /**
     * The Java reflection view of this same Kotlin type.
     */
    val javaType: Type
}
