/*
 * Runs preview composables through reflection, either directly or inside a preview wrapper, and
 * adds hooks that report the active Material theme and record composition data during a render.
 * InvokeWithOptionalWrapper resolves the wrapper once for each method and spec FQN. The FQN comes
 * from the spec when it is non-blank, or else from a PreviewWrapper annotation on the JVM method.
 * loadWrapperByFqnOrNull then instantiates that class and finds its Wrap method. A failure at any
 * step yields null, and the preview then renders without a wrapper.
 */
package ee.alnera.composeai.daemon

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.runtime.reflect.ComposableMethod
import androidx.compose.runtime.reflect.getDeclaredComposableMethod
import androidx.compose.runtime.tooling.LocalInspectionTables
import ee.alnera.composeai.daemon.devices.DeviceDimensions
import ee.alnera.composeai.data.render.PreviewDeviceSpec
import ee.alnera.composeai.data.render.extensions.loadPreviewWrapperClass
import ee.alnera.composeai.data.theme.ThemePayload
import kotlin.reflect.KClass

@Composable
private fun InvokeComposable(composableMethod: ComposableMethod) {
    // The null receiver means the preview is invoked without an instance, and it gets no arguments
    // beyond the composer.
    composableMethod.invoke(currentComposer, null)
}

@Composable
internal fun InvokeWithOptionalWrapper(
    composableMethod: ComposableMethod,
    wrapperFqnFromSpec: String?,
) {
    val resolved =
        remember(composableMethod, wrapperFqnFromSpec) {
            resolveWrapperOrNull(composableMethod, wrapperFqnFromSpec)
        }
    if (resolved == null) {
        InvokeComposable(composableMethod)
    } else {
        val (wrapMethod, instance) = resolved
        // The preview is passed as Wrap's content argument, so the wrapper decides where in its
        // tree the preview appears.
        val body: @Composable () -> Unit = { InvokeComposable(composableMethod) }
        wrapMethod.invoke(
            currentComposer,
            instance,
            body,
        )
    }
}

fun resolveWrapperOrNull(
    composableMethod: ComposableMethod,
    wrapperFqnFromSpec: String? = null,
): Pair<ComposableMethod, Any>? {
    // A null or blank spec value such as "" falls back to the annotation lookup.
    val wrapperFqn =
        wrapperFqnFromSpec?.takeIf { it.isNotBlank() }
            ?: resolveWrapperFqnViaReflection(composableMethod)
    return wrapperFqn?.let { loadWrapperByFqnOrNull(it) }
}

private fun resolveWrapperFqnViaReflection(composableMethod: ComposableMethod): String? {
    val jvmMethod = composableMethod.asMethod()
    val ann =
        jvmMethod.annotations.firstOrNull {
            // Matched by class name, so no compile-time reference to the annotation type is
            // needed.
            it.annotationClass.java.name == "androidx.compose.ui.tooling.preview.PreviewWrapper"
        } ?: return null
    // Any exception while reading the wrapper attribute, or a null result, ends the lookup with
    // null.
    val wrapperProvider = runCatching {
        ann.annotationClass.java.getDeclaredMethod("wrapper").invoke(ann)
    }.getOrNull() ?: return null
    // Both the Java Class and KClass forms of the attribute are accepted; any other value yields
    // null.
    return when (wrapperProvider) {
        is Class<*> -> wrapperProvider.name
        is KClass<*> -> wrapperProvider.java.name
        else -> null
    }
}

/**
 * Load [wrapperFqn] via [loadPreviewWrapperClass], instantiate it with a no-arg constructor,
 * and resolve its `Wrap(content)` composable method through [getDeclaredComposableMethod].
 *
 * Returns null when any of these steps fails; the failure is reported on stderr.
 */
private fun loadWrapperByFqnOrNull(wrapperFqn: String): Pair<ComposableMethod, Any>? =
    runCatching {
        val clazz = loadPreviewWrapperClass(wrapperFqn)
        // isAccessible lets a private no-arg constructor work; a class without one throws, which
        // runCatching turns into null.
        val ctor = clazz.getDeclaredConstructor().apply { isAccessible = true }
        val instance = ctor.newInstance()
        val wrapMethod =
            clazz.getDeclaredComposableMethod("Wrap", Function2::class.java)
        wrapMethod to instance
    }.onFailure { t ->
        System.err.println(
            "compose-ai-daemon: [render] wrapper resolution failed for $wrapperFqn " +
                "(${t.javaClass.simpleName}: ${t.message}); rendering without wrapper",
        )
    }.getOrNull()

@Composable
internal fun CaptureMaterialTheme(
    onCaptured:
        (ColorScheme, Typography, Shapes, ThemePayload) -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    val shapes = MaterialTheme.shapes
    // Remembering the lambda hands SideEffect the same instance until the callback or a theme
    // value changes; the callback runs after each successful composition.
    val effect =
        remember(onCaptured, colorScheme, typography, shapes) {
            { onCaptured(colorScheme, typography, shapes, themePayloadFromMaterialTheme(colorScheme, typography, shapes)) }
        }
    SideEffect(effect)
}

@Composable
internal fun InspectablePreviewContent(
    capture: PreviewSlotTableCapture,
    content: @Composable () -> Unit,
) {
    // Parameter information is collected and this composition's data is added to the store before
    // the content composes, so LocalInspectionTables exposes it to the content.
    currentComposer.collectParameterInformation()
    capture.store.add(currentComposer.compositionData)
    CompositionLocalProvider(LocalInspectionTables provides capture.store, content)
}

internal fun DeviceDimensions.DeviceSpec.previewDeviceSpec(): PreviewDeviceSpec =
    PreviewDeviceSpec(
        widthDp = widthDp,
        heightDp = heightDp,
        density = density,
        isRound = isRound,
    )
