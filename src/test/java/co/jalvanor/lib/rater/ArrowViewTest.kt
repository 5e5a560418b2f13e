/*
 * Checks two things about ArrowView. Its top chevron is sized from the last measure only. Its
 * animation thread ends once the view leaves the window.
 */
package co.jalvanor.lib.rater

import android.app.Activity
import android.graphics.RectF
import android.view.View.MeasureSpec
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArrowViewTest {
    @Test
    fun chevronsFollowTheLastMeasureAndThePulseEndsWhenDetached() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ArrowView(activity, null)
        activity.setContentView(view)
        val exactly = { px: Int -> MeasureSpec.makeMeasureSpec(px, MeasureSpec.EXACTLY) }
        view.measure(exactly(400), exactly(200))
        // The second measure must win: the expected bounds below come from 200x100, not from
        // 400x200.
        view.measure(exactly(200), exactly(100))
        // 200x100: a side of 85, the top chevron from x 57.5 to 142.5 and y 21.7 to 50.
        val bounds = RectF().also { view.topArrowPath.computeBounds(it, true) }
        assertEquals(RectF(57.5f, 50f - 85f / 3, 142.5f, 50f).toShortString(), bounds.toShortString())
        // The stroke width is a tenth of the 85 side.
        assertEquals(8.5f, view.topPaint.strokeWidth, 0.01f)

        (view.parent as ViewGroup).removeView(view)
        // Waits up to two seconds for the thread to see the detach and stop.
        view.animationThread.join(2000)
        assertFalse(view.animationThread.isAlive)
    }
}
