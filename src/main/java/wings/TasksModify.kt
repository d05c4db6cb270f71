/*
 * Adjusts tasks as each is added or once the task graph is ready; disableLint uses the latter.
 */
package wings

import org.gradle.api.Project
import org.gradle.api.Task

fun Project.disableLint() {
    modifyTaskWhenReady {
        // Case-sensitive: lintDebug matches, but a name with only capital Lint does not.
        if (name.contains("lint")) {
            enabled = false
        }
    }
}

/**
 * 实时配置task
 */
fun Project.modifyTaskWhenAdd(modify : Task.() -> Unit) {
    tasks.whenTaskAdded {
        modify()
    }
}

/**
 * 配置taskGraph
 */
fun Project.modifyTaskWhenReady(modify : Task.() -> Unit) {
    gradle.taskGraph.whenReady {
        allTasks.forEach {
            it.modify()
        }
    }
}
