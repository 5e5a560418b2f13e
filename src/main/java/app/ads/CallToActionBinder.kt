/*
 * Puts the value, cast to String, into a TextView and ignores other views.
 */
package app.ads

import android.view.View
import android.widget.TextView

val CallToActionBinder: (View, Any) -> Unit = { view, value ->
    if (view is TextView)
        view.text = value as String
}
