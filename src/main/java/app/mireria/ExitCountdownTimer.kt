/*
 * Shows a four-second quit countdown in the fragment's toolbar title, then finishes the fragment's
 * activity.
 */
package app.mireria

import android.os.CountDownTimer
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.junk.MireRiaFragment
import java.util.Locale

class ExitCountdownTimer(val fragment: MireRiaFragment) : CountDownTimer(4000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 3999 ms left shows 3.
        fragment.binding?.toolbarLayout?.toolbar?.title =
            String.format(Locale.US, "%s (%d)", fragment.getString(R.string.quit), millisUntilFinished / 1000)
    }

    override fun onFinish() {
        fragment.activity?.finish()
    }
}
