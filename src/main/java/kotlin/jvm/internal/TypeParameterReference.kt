/*
 * Renders a Kotlin type parameter as source-style text through a companion helper that needs only
 * the KTypeParameter interface, not this class's own state.
 */
package kotlin.jvm.internal

import kotlin.reflect.KTypeParameter
import kotlin.reflect.KVariance

class TypeParameterReference : KTypeParameter {
    companion object {
        /**
         * Renders the name with an "in " or "out " prefix taken from variance, e.g. OUT with name
         * T gives "out T".
         */
        fun toString(typeParameter: KTypeParameter): String {
            val builder = StringBuilder()
            // INVARIANT falls to else and adds nothing, so an invariant T gives just "T" and IN
            // with T gives "in T".
            when (typeParameter.variance) {
                KVariance.IN -> builder.append("in ")
                KVariance.OUT -> builder.append("out ")
                else -> {} // produce no prefix
            }
            builder.append(typeParameter.name)
            return builder.toString()
        }
    }
}
