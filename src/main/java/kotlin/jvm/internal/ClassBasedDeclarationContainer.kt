package kotlin.jvm.internal

import mf.DeclarationContainer

/**
 * A declaration container backed by a Java [Class].
 */
interface ClassBasedDeclarationContainer : DeclarationContainer {
    /**
     * The Java class whose declarations this container represents.
     */
    val jClass: Class<*>
}
