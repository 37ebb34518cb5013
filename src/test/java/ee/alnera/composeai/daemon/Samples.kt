/*
 * Sample previews for the render tests. One fills the box with the theme's primary colour, and one
 * is annotated so it is wrapped by DarkWrapper, which applies the dark Material colour scheme.
 */
package ee.alnera.composeai.daemon

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.PreviewWrapper

/** Fills the preview with the theme's primary colour. */
@Composable
fun Primary() = Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.primary))

/**
 * Names the wrapper that resolution falls back to when the wrapper name is blank.
 */
@PreviewWrapper(DarkWrapper::class)
@Composable
fun WrappedPrimary() = Primary()

/**
 * Instantiated by wrapper resolution; its Wrap themes content dark.
 */
class DarkWrapper {
    @Composable
    fun Wrap(content: @Composable () -> Unit) = MaterialTheme(darkColorScheme(), content = content)
}
