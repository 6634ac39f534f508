package kotlin.jvm.internal

import kotlin.reflect.KDeclarationContainer

/**
 * A declaration container backed by a Java [Class].
 */
interface ClassBasedDeclarationContainer : KDeclarationContainer {
    /**
     * The Java class whose declarations this container represents.
     */
    val jClass: Class<*>
}
