package app.ads

import android.view.View

/**
 * Accepts any view and value and leaves both untouched.
 */
val NoOpBinderL: (View, Any) -> Unit = { _, _ -> }
