/*
 * Sets an ImageView's drawable. A value that is not a Drawable becomes null, which clears the
 * image.
 */
package app.ads

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

val IconBinder: (View, Any) -> Unit = { view, value ->
    if (view is ImageView)
        view.setImageDrawable(value as? Drawable)
}
