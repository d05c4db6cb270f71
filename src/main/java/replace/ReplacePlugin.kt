/*
 * Settings plugin that, when its replace extension is enabled, swaps dependencies on listed
 * projects for published module coordinates. Before each project evaluates, it adds a substitution
 * rule to every configuration. In a project that is itself replaced, it also swaps each
 * configuration's attribute container by reflection.
 */
package replace

import ReplaceExtension
import org.gradle.api.Plugin
import org.gradle.api.artifacts.component.ProjectComponentSelector
import org.gradle.api.initialization.Settings
import org.gradle.api.internal.artifacts.configurations.DefaultConfiguration
import org.gradle.api.internal.attributes.AttributeContainerInternal

/** aar()设置的module使用已发布的aar，focus()设置的module保留源码 */
class ReplacePlugin : Plugin<Settings> {
    override fun apply(settings: Settings) {
        val replace = settings.extensions.create("replace", ReplaceExtension::class.java)
        settings.gradle.beforeProject {
            if (!replace.enable) return@beforeProject
            // A path that is also given as source is dropped here, so it keeps its project
            // dependency.
            val aarProjects = replace.aarProjects - replace.srcProject
            val isAar = path in aarProjects
            configurations.all {
                resolutionStrategy.dependencySubstitution.all {
                    val selector = requested
                    if (selector is ProjectComponentSelector && selector.projectPath in aarProjects) {
                        val p = rootProject.project(selector.projectPath)
                        // Coordinates are read when the rule runs, so a version set after
                        // evaluation still counts, giving demo:lib:1.0 in WingsTest.
                        useTarget("${p.group}:${p.name}:${p.version}")
                    }
                }
                if (isAar) {
                    /** aar的module隐藏buildType等android属性 */
                    val field = DefaultConfiguration::class.java.getDeclaredField("configurationAttributes")
                    field.isAccessible = true
                    // The cast fails unless attributes is an AttributeContainerInternal.
                    field.set(this, NoBuildTypeAttributeContainer(attributes as AttributeContainerInternal))
                }
            }
        }
    }
}
