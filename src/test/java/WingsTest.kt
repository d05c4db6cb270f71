/*
 * Exercises the wings helpers and ReplacePlugin on a demo root with app and lib children built by
 * ProjectBuilder. A proxy Settings hands that code root's Gradle and extensions. beforeProjects
 * fires beforeEvaluate by hand, so hooks registered through the settings run. The task test also
 * sends projectsLoaded and fills the task graph itself. The replace tests resolve one substitution
 * request for project(":lib") and compare its target.
 */
import org.gradle.api.attributes.Attribute
import org.gradle.api.initialization.Settings
import org.gradle.api.internal.GradleInternal
import org.gradle.api.internal.artifacts.configurations.ResolutionStrategyInternal
import org.gradle.api.internal.artifacts.ivyservice.dependencysubstitution.DefaultDependencySubstitution
import org.gradle.api.internal.artifacts.ivyservice.resolveengine.result.ComponentSelectionDescriptorFactory
import org.gradle.execution.plan.ExecutionPlanFactory
import org.gradle.internal.component.local.model.DefaultProjectComponentSelector
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import replace.ReplacePlugin
import wings.*
import java.lang.reflect.Proxy

class WingsTest {
    private val root = ProjectBuilder.builder().withName("demo").build()
    private val app = ProjectBuilder.builder().withParent(root).withName("app").build()
    private val lib = ProjectBuilder.builder().withParent(root).withName("lib").build()
    private val gradle = root.gradle as GradleInternal

    /**
     * Only getGradle is told apart; every other call, getExtensions included, returns root's
     * extensions.
     */
    private val settings = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Settings::class.java)) { _, method, _ ->
        if (method.name == "getGradle") gradle else root.extensions
    } as Settings

    private fun beforeProjects() = listOf(root, app, lib).forEach { gradle.projectEvaluationBroadcaster.beforeEvaluate(it) }

    @Test
    fun pluginManageWithPluginActsOnlyWhereThePluginIsApplied() {
        settings.pluginManageWithPlugin("base") { apply("java-base") }
        beforeProjects()
        app.pluginManager.apply("base")
        // Root never gets base, so only app should have java-base.
        assertEquals(listOf(false, true), listOf(root, app).map { it.pluginManager.hasPlugin("java-base") })
    }

    @Test
    fun tasksAreDisabledOrModifiedWhenAddedAndWhenTheGraphIsReady() {
        settings.buildFastByTasks(":app", "lib")
        gradle.buildListenerBroadcaster.projectsLoaded(gradle)
        app.modifyTaskWhenAdd { group = "added" }
        app.disableLint()
        app.modifyTaskWhenReady { description = "ready" }
        val tasks = listOf(root.tasks.create("assemble"), app.tasks.create("assemble"), app.tasks.create("lint"), lib.tasks.create("assemble"))
        val plan = gradle.services.get(ExecutionPlanFactory::class.java).createPlan()
        plan.addEntryTasks(tasks)
        plan.determineExecutionPlan()
        // Filling the task graph is what triggers the ready-time changes checked below.
        gradle.taskGraph.populate(plan.finalizePlan())
        // Root and app assemble stay enabled; app lint and lib assemble end up disabled.
        assertEquals(listOf(true, true, false, false), tasks.map { it.enabled })
        assertEquals(listOf(null, "added", "added", null), tasks.map { it.group })
        // The ready-time change reaches every task in the graph, root's and lib's too, though it
        // was registered on app.
        assertEquals(List(4) { "ready" }, tasks.map { it.description })
    }

    /** app 的替换规则对 project(":lib") 给出的目标 */
    private fun libTarget(configure: ReplaceExtension.() -> Unit): String {
        ReplacePlugin().apply(settings)
        settings.extensions.getByType(ReplaceExtension::class.java).configure()
        // Runs after configure, because the plugin reads the extension only inside its
        // beforeProject hook.
        beforeProjects()
        // Set after evaluation on purpose, since the rule reads the version only when it executes.
        lib.version = "1.0"
        val substitution = DefaultDependencySubstitution(
            gradle.services.get(ComponentSelectionDescriptorFactory::class.java),
            DefaultProjectComponentSelector.newSelector(lib), emptyList()
        )
        (app.configurations.create("implementation").resolutionStrategy as ResolutionStrategyInternal)
            .dependencySubstitutionRule.execute(substitution)
        // An unsubstituted request keeps its own name, project :lib.
        return substitution.target.displayName
    }

    @Test
    fun aarModuleComesFromItsArtifactWithoutBuildTypeUnlessFocusedOrDisabled() {
        assertEquals("demo:lib:1.0", libTarget { aar(":lib") })
        val buildType = Attribute.of("com.android.build.api.attributes.BuildTypeAttr", String::class.java)
        val plain = Attribute.of("plain", String::class.java)
        val api = lib.configurations.create("debugApi").attributes { attribute(buildType, "debug"); attribute(plain, "x") }
        // Only the BuildTypeAttr attribute is dropped from the copy of an aar module's
        // configuration.
        assertEquals(setOf(plain), api.copy().attributes.keySet())
        // A fresh WingsTest gives new projects and extensions, because each libTarget call applies
        // the plugin and creates the replace extension again.
        assertEquals("project :lib", WingsTest().libTarget { aar(":lib"); focus(":lib") })
        assertEquals("project :lib", WingsTest().libTarget { aar(":lib"); enable = false })
    }
}
