// Test stand-in for the tooling annotation, whose binary retention hides it from reflection.
package androidx.compose.ui.tooling.preview

import kotlin.reflect.KClass

/**
 * Runtime retention lets reflection read the wrapper class when no name is given.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class PreviewWrapper(val wrapper: KClass<*>)
