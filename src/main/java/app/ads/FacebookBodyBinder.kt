/*
 * Sets a TextView's text to the value cast to String; ignores other views.
 */
package app.ads

import android.view.View
import android.widget.TextView

val FacebookBodyBinder: (View, Any) -> Unit = { view, value ->
    if (view is TextView)
        view.text = value as String
}
