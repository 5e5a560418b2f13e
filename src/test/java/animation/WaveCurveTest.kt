/*
 * Samples waveValue of a bare WaveCurve subclass at given points and checks that types 1 and 2
 * repeat with a period of 1.
 */
package animation

import org.junit.Assert.assertEquals
import org.junit.Test

class WaveCurveTest {
    private fun wave(type: Int, vararg at: Float) = object : WaveCurve() {}.run {
        waveType = type
        at.map { waveValue(it) }
    }

    @Test
    fun squareAndTriangleWavesRepeatEveryPeriod() {
        assertEquals(listOf(1f, -1f, 1f, -1f), wave(1, 0.25f, 0.75f, 1.25f, 1.75f))
        assertEquals(listOf(0f, 1f, 0f, -1f, 0f, 1f), wave(2, 0f, 0.25f, 0.5f, 0.75f, 1f, 1.25f))
    }
}
