package kotlin.jvm.internal

import mf.TypeParameter
import mf.Variance

class f0_2 : TypeParameter {
    companion object {
        /**
         * Renders the name with an "in " or "out " prefix taken from variance, e.g. OUT with name
         * T gives "out T".
         */
        fun a(typeParameter: TypeParameter): String {
            val builder = StringBuilder()
            when (typeParameter.variance) {
                Variance.IN -> builder.append("in ")
                Variance.OUT -> builder.append("out ")
                else -> {} // produce no prefix
            }
            builder.append(typeParameter.name)
            return builder.toString()
        }
    }
}
