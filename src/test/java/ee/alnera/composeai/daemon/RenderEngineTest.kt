/*
 * Checks the renderer's pieces on tiny scenes, covering wrapper invocation, wrapper name
 * resolution, theme capture and slot table recording. A final end-to-end check runs main and
 * checks the PNG's size. The samples come from the SamplesKt class loaded by name.
 */
package ee.alnera.composeai.daemon

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.reflect.getDeclaredComposableMethod
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import ee.alnera.composeai.data.theme.ThemePayload
import java.io.File
import javax.imageio.ImageIO
import kotlin.test.*

class RenderEngineTest {
    private val samples = Class.forName("ee.alnera.composeai.daemon.SamplesKt")
    private val primary = samples.getDeclaredComposableMethod("Primary")
    private val wrapped = samples.getDeclaredComposableMethod("WrappedPrimary")

    @Test
    fun composesInsideTheNamedWrapperOrBare() {
        // Renders a 2×2 scene and reads the pixel at (1, 1), closing the scene once the pixel is
        // read.
        fun pixel(wrapper: String?) = ImageComposeScene(2, 2) { InvokeWithOptionalWrapper(primary, wrapper) }
            .run { render().toComposeImageBitmap().toPixelMap()[1, 1].also { close() } }
        // Wrapped, the box takes the dark scheme's primary colour; bare, it gets the light
        // scheme's primary.
        assertEquals(darkColorScheme().primary, pixel(DarkWrapper::class.java.name))
        assertEquals(lightColorScheme().primary, pixel(null))
    }

    @Test
    fun wrapperNameRules() {
        assertNull(resolveWrapperOrNull(wrapped, "no.Such"), "the spec's name wins over the annotation")
        assertIs<DarkWrapper>(resolveWrapperOrNull(wrapped, " ")?.second, "a blank name falls back to it")
    }

    @Test
    fun capturesTheDarkTheme() {
        var payload: ThemePayload? = null
        // No render is called; building the scene composes the content, which sets payload.
        ImageComposeScene(1, 1) {
            MaterialTheme(darkColorScheme()) { CaptureMaterialTheme { _, _, _, it -> payload = it } }
        }.close()
        // Primary is stored in the #AARRGGBB form that themePayloadFromMaterialTheme produces.
        assertEquals("#FFD0BCFF", payload?.colors?.get("primary"))
    }

    @Test
    fun recordsTheSlotTable() {
        val capture = PreviewSlotTableCapture()
        // single() requires exactly one slot table from the single composition.
        ImageComposeScene(1, 1) { InspectablePreviewContent(capture) { Primary() } }
            .run { assertTrue(capture.store.single().compositionGroups.any()); close() }
    }

    @Test
    fun mainRendersAPngOfTheDevicesPixels() {
        val out = File.createTempFile("preview", ".png").apply { deleteOnExit() }
        // Arguments are class, method, output path, width dp, height dp, density, round flag and
        // wrapper class name.
        main(arrayOf(samples.name, "Primary", out.path, "40", "30", "2", "false", DarkWrapper::class.java.name))
        // 40×30 dp at density 2 gives 80×60 pixels.
        assertEquals(80 to 60, ImageIO.read(out).run { width to height })
    }
}
