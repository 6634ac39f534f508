package kotlin.jvm.internal

import java.lang.reflect.Type
import mf.KotlinType

/**
 * A Kotlin type that also exposes its Java [Type].
 */
interface l_2 : KotlinType {
    /**
     * The Java reflection view of this same Kotlin type.
     */
    val javaType: Type
}
