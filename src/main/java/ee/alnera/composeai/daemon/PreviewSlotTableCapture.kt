package ee.alnera.composeai.daemon

import androidx.compose.runtime.tooling.CompositionData

/** Holds the slot tables of a preview's composition for inspection. */
class PreviewSlotTableCapture(val store: MutableSet<CompositionData> = mutableSetOf())
