package kotlin.jvm.internal

/**
 * Declaration container used when Kotlin reflection is not available.
 */
internal class PackageReference(override val jClass: Class<*>, private val moduleName: String) : ClassBasedDeclarationContainer {
    /**
     * Equality and hashing use only jClass and ignore moduleName, so equals and hashCode stay
     * consistent.
     */
    override fun equals(other: Any?): Boolean = other is PackageReference && jClass == other.jClass

    override fun hashCode(): Int = jClass.hashCode()

    override fun toString(): String = "$jClass (Kotlin reflection is not available)"
}
