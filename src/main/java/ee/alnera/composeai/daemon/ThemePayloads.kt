/*
 * Turns a Material colour scheme, typography and shapes into a ThemePayload. It reflects over each
 * object's public properties and keeps only those whose value has the expected type.
 */
package ee.alnera.composeai.daemon

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import ee.alnera.composeai.data.theme.ThemePayload
import kotlin.reflect.KVisibility
import kotlin.reflect.full.memberProperties

/**
 * Colours become eight-digit ARGB hex, text styles keep only their font size value, and shapes
 * keep their toString.
 */
internal fun themePayloadFromMaterialTheme(colorScheme: ColorScheme, typography: Typography, shapes: Shapes) =
    ThemePayload(
        colors = colorScheme.byName { it: Color -> "#%08X".format(it.toArgb()) },
        typography = typography.byName { it: TextStyle -> it.fontSize.value },
        shapes = shapes.byName { it: Any -> it.toString() },
    )

/** Each public property of this object whose value is a [V], by name, converted. */
private inline fun <reified V, R> Any.byName(convert: (V) -> R): Map<String, R> =
    this::class.memberProperties.filter { it.visibility == KVisibility.PUBLIC }
        .mapNotNull { p -> (p.getter.call(this) as? V)?.let { p.name to convert(it) } }.toMap()
