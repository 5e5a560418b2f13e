/*
 * LiveData observer for HomeFragment, where kind picks the view it updates. It returns early when
 * the fragment has no view, so emissions arriving after the view is gone change nothing.
 */
package listeners

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import co.jalvanor.ncleaner.R
import co.jalvanor.ncleaner.ui.home.HomeFragment

/**
 * Home screen observers of MainViewModel: kind 0 shows the number of stored junk notifications on
 * the cleaner card, kind 1 shows the notification access card while access is not granted.
 */
class HomeObserver(private val fragment: HomeFragment, private val kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val view = fragment.view ?: return
        when (kind) {
            0 -> {
                // The value must be an Int; a count of 0 hides the badge.
                val count = value as Int
                val countView = view.findViewById<TextView>(R.id.tv_icon_count)
                countView.text = count.toString()
                countView.visibility = if (count > 0) View.VISIBLE else View.GONE
            }
            // value == true counts null as not granted, so the card shows until access is
            // confirmed.
            1 -> view.findViewById<View>(R.id.noti_access).visibility =
                if (value == true) View.GONE else View.VISIBLE
        }
    }
}
