/*
 * Binds nothing: the lambda ignores both its view and its value.
 */
package app.ads

import android.view.View

val FacebookAdChoicesBinder: (View, Any) -> Unit = { _, _ -> }
