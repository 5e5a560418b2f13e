/*
 * Inflates a row of five star images into this layout and turns a tap on a star into a rating. The
 * constructor gathers the stars in order, so tapping star i fills stars 0 through i with
 * updateStars and then passes i + 1 to onRatingChangeListener. setRatingView redraws the stars
 * without calling the listener.
 */
package co.jalvanor.lib.rater

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

class StarsRatingView : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.stars_rating_view, this, true)
        starViews = arrayOf(
            view.findViewById(R.id.star1View),
            view.findViewById(R.id.star2View),
            view.findViewById(R.id.star3View),
            view.findViewById(R.id.star4View),
            view.findViewById(R.id.star5View)
        )
        // Clicking the star at index i gives a rating of i + 1
        for (i in starViews.indices) starViews[i].setOnClickListener {
            updateStars(i + 1)
            // The stars are redrawn before the listener runs, and no call is made when no listener
            // is set.
            onRatingChangeListener?.invoke(i + 1)
        }
    }

    private val starViews: Array<ImageView>
    var onRatingChangeListener: ((Int) -> Unit)? = null

    fun updateStars(rating: Int) {
        // Stars whose index is below rating are filled and the rest get the border icon; for
        // example, rating 3 fills indices 0 to 2, 0 or less leaves all five empty, and 5 or more
        // fills all five.
        for (i in starViews.indices) if (i < rating) starViews[i].setImageResource(R.drawable.ic_star_filled) else starViews[i].setImageResource(
            R.drawable.ic_star_border
        )
    }

    fun setRatingView(rating: Int) {
        updateStars(rating)
    }

    companion object {
        const val DEFAULT_RATING = 0
    }
}
