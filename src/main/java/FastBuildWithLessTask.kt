/*
 * Disables the tasks of every subproject whose path was not passed in, except the root project, so
 * that only the listed projects build their tasks; each decision and each disabled task is logged.
 */
import org.gradle.api.initialization.Settings
import wings.modifyTaskWhenReady

internal fun log(message: String) {
    println("🚀-> $message")
}

/**
 * 根据路径配置，仅保留主app和调试module的task，其他moudle的task都禁用掉。
 */
fun Settings.buildFastByTasks(vararg alwaysBuildProjects: String) {
    gradle.rootProject {
        subprojects {
            // The match uses the full Gradle path, such as ":app", not the plain project name.
            val vip = alwaysBuildProjects.contains(path)

            log("gradle.rootProject.subprojects -> vip:$vip 【${path}】${name}")
            if (!vip && this != rootProject) {
                modifyTaskWhenReady {
                    // The callback is registered once per subproject, so this check limits each
                    // registration to its own project's tasks.
                    if (project != this@subprojects) return@modifyTaskWhenReady
                    enabled = false
                    log("【${this@subprojects.path}】modifyTaskWhenReady: disable task -> ${name}")
                }
            }
        }
    }
}
