/*
 * Before each project evaluates, runs the action on its plugin manager once the given plugin id is
 * applied.
 */
package wings

import org.gradle.api.initialization.Settings
import org.gradle.api.plugins.PluginManager

fun Settings.pluginManageWithPlugin(pluginId: String, action: PluginManager.() -> Unit) {
    gradle.beforeProject {
        plugins.withId(pluginId) {
            pluginManager.action()
        }
    }
}
