/*
 * Wraps a Gradle internal attribute container and forwards every call to it, logging attribute
 * reads and writes, while keySet drops attributes in the Android build namespace. Writes land in
 * the wrapped container, so both views share one state.
 */
package replace

import log
import org.gradle.api.attributes.Attribute
import org.gradle.api.attributes.AttributeContainer
import org.gradle.api.internal.attributes.AttributeContainerInternal
import org.gradle.api.internal.attributes.ImmutableAttributes
import org.gradle.api.provider.Provider

// Hides "com.android.build.api.attributes" attributes from keySet();
// everything else is passed through to the wrapped container
internal class NoBuildTypeAttributeContainer(
    val attributeContainer: AttributeContainerInternal
) : AttributeContainerInternal {
    override fun getAttributes(): AttributeContainer {
        return attributeContainer.attributes
    }

    override fun keySet(): Set<Attribute<*>> {
        log("NoBuildTypeAttributeContainer.keySet")
        // The filter matches on the name string, not the type, so
        // "com.android.build.api.attributes.BuildTypeAttr" is dropped while "org.gradle.usage" is
        // kept. The filtered keys go into a new set, so editing it leaves the wrapped container
        // unchanged.
        return attributeContainer.keySet().filter { attribute: Attribute<*> ->
            !attribute.name.startsWith("com.android.build.api.attributes")
        }.toMutableSet()
    }

    override fun <T : Any> attribute(key: Attribute<T>, value: T): AttributeContainer {
        log("NoBuildTypeAttributeContainer.attribute $key")
        // This returns the wrapped container, not this wrapper, so chained calls bypass the keySet
        // filter.
        return attributeContainer.attribute(key, value)
    }

    override fun <T : Any?> attributeProvider(
        key: Attribute<T>, provider: Provider<out T?>
    ): AttributeContainer {
        log("NoBuildTypeAttributeContainer.attributeProvider $key")
        return attributeContainer.attributeProvider(key, provider)
    }

    override fun <T : Any?> getAttribute(key: Attribute<T>): T? {
        log("NoBuildTypeAttributeContainer.getAttribute $key")
        return attributeContainer.getAttribute(key)
    }

    override fun isEmpty(): Boolean {
        return attributeContainer.isEmpty()
    }

    override fun contains(key: Attribute<*>): Boolean {
        return attributeContainer.contains(key)
    }

    override fun asImmutable(): ImmutableAttributes {
        return attributeContainer.asImmutable()
    }

    override fun asMap(): Map<Attribute<*>, *> {
        return attributeContainer.asMap()
    }
}
