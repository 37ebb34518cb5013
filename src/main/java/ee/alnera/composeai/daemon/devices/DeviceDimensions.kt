/*
 * Declares the device size record that main parses from its arguments.
 */
package ee.alnera.composeai.daemon.devices

/** Sizes of the devices a preview is rendered on. */
object DeviceDimensions {
    data class DeviceSpec(val widthDp: Int, val heightDp: Int, val density: Float, val isRound: Boolean)
}
