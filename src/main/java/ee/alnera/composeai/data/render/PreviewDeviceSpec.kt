package ee.alnera.composeai.data.render

/** The device a preview is rendered on, as reported with the render. */
data class PreviewDeviceSpec(val widthDp: Int, val heightDp: Int, val density: Float, val isRound: Boolean)
