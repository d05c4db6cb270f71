/**
 * Collects replacement settings: an on/off switch, modules kept as source, and modules that use
 * aar.
 */
abstract class ReplaceExtension {
    /** 默认启用。 */
    var enable: Boolean = true

    /** 设置需要保留不进行替换的srcModule */
    val srcProject = mutableListOf<String>()

    /** 设置使用aar的module */
    val aarProjects = mutableSetOf<String>()

    /** 设置需要保留不进行替换的srcModule */
    fun focus(vararg name: String) {
        // This is a list, so a repeated name is stored twice, while aarProjects drops duplicates.
        srcProject += name
    }

    /** 设置使用aar的module */
    fun aar(vararg name: String) {
        aarProjects += name
    }
}
