/*
 * Loads a composable by class and method name from the context class loader and renders it in an
 * ImageComposeScene sized from the device arguments. It then writes the image to the output path
 * and prints the device, the captured theme and the slot table group count. The theme is assigned
 * only while the content composes, so it is read after render.
 */
package ee.alnera.composeai.daemon

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.reflect.getDeclaredComposableMethod
import androidx.compose.runtime.remember
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import ee.alnera.composeai.daemon.devices.DeviceDimensions
import ee.alnera.composeai.data.theme.ThemePayload
import java.io.File

/** Renders one preview to a PNG; the README gives the arguments. */
fun main(args: Array<String>) {
    val method = Thread.currentThread().contextClassLoader.loadClass(args[0]).getDeclaredComposableMethod(args[1])
    val device = DeviceDimensions.DeviceSpec(args[3].toInt(), args[4].toInt(), args[5].toFloat(), args[6].toBoolean())
    val wrapper = args.getOrNull(7)
    val capture = PreviewSlotTableCapture()
    var theme: ThemePayload? = null
    val scene = with(device) {
        // Pixel size is dp times density, truncated to Int: 40 dp at density 2 gives 80 px.
        ImageComposeScene((widthDp * density).toInt(), (heightDp * density).toInt(), Density(density)) {
            val captureTheme = @Composable { CaptureMaterialTheme { _, _, _, payload -> theme = payload } }
            // Remembered, so the wrapper is resolved once and not again on each recomposition.
            val resolved = remember { resolveWrapperOrNull(method, wrapper) }
            // When a wrapper resolves, the theme capture runs inside it, invoked on the resolved
            // instance, so the recorded payload is the theme the wrapper provides; otherwise the
            // capture runs bare.
            if (resolved == null) captureTheme() else resolved.first.invoke(currentComposer, resolved.second, captureTheme)
            InspectablePreviewContent(capture) { InvokeWithOptionalWrapper(method, wrapper) }
        }
    }
    File(args[2]).writeBytes(scene.render().encodeToData()!!.bytes)
    println(device.previewDeviceSpec())
    println(theme)
    // Each captured root's groups are counted with every nested group included.
    println("slot table groups: ${capture.store.sumOf { it.compositionGroups.sumOf(CompositionGroup::groupCount) }}")
    scene.close()
}

/**
 * Counts this group plus all its descendants; a group with no children counts as 1.
 */
private fun CompositionGroup.groupCount(): Int = 1 + compositionGroups.sumOf { it.groupCount() }
