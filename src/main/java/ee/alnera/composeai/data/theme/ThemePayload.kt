package ee.alnera.composeai.data.theme

/** The Material theme as plain values: colours as `#AARRGGBB`, text styles as sp, shapes as text. */
data class ThemePayload(
    val colors: Map<String, String>,
    val typography: Map<String, Float>,
    val shapes: Map<String, String>,
)
