/*
 * Clicks the third star of a StarsRatingView. It checks that the listener gets 3, that stars one
 * to three take the filled drawable, and that four and five keep the border one.
 */
package co.jalvanor.lib.rater

import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StarsRatingViewTest {
    @Test
    fun tappingAStarRatesAndFillsUpToIt() {
        val view = StarsRatingView(RuntimeEnvironment.getApplication(), null)
        var rating = 0
        view.onRatingChangeListener = { rating = it }
        view.findViewById<ImageView>(R.id.star3View).performClick()
        assertEquals(3, rating)
        val filled = listOf(R.id.star1View, R.id.star2View, R.id.star3View, R.id.star4View, R.id.star5View)
            .map { shadowOf(view.findViewById<ImageView>(it).drawable).createdFromResId }
        assertEquals(List(3) { R.drawable.ic_star_filled } + List(2) { R.drawable.ic_star_border }, filled)
    }
}
