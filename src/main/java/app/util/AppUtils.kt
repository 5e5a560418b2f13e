package app.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.database.Cursor
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import co.jalvanor.ncleaner.main.NCleanerApplication
import app.lifecycle.LiveEvent
import app.data.AppRepository
import android.content.Context

object AppUtils {
    /**
     * Ensures the truth of an expression involving one or more parameters to the calling method.
     *
     * @param expression a boolean expression
     * @param errorMessage the exception message to use if the check fails; will be converted to a
     * string using [String.valueOf]
     * @throws IllegalArgumentException if `expression` is false
     */
    fun checkArgument(expression: Boolean, errorMessage: Any?) {
        if (!expression) {
            // A null errorMessage produces the message "null".
            throw IllegalArgumentException("$errorMessage")
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @param errorMessage the exception message to use if the check fails; will be converted to a
     * string using [String.valueOf]
     * @return the non-null reference that was validated
     * @throws NullPointerException if `reference` is null
     */
    @Throws(NullPointerException::class)
    fun <T : Any> checkNotNull(reference: T?, errorMessage: Any?): T {
        return reference ?: throw NullPointerException("$errorMessage")
    }

    /**
     * Ensures the truth of an expression involving the state of the calling instance, but not
     * involving any parameters to the calling method.
     *
     * @param expression a boolean expression
     * @param errorMessage the exception message to use if the check fails
     * @throws IllegalStateException if `expression` is false
     */
    fun checkState(expression: Boolean, errorMessage: String) {
        if (!expression) {
            throw IllegalStateException(errorMessage)
        }
    }

    /**
     * Ensures that `index` is not negative.
     *
     * @param index the value to check
     * @param desc the exception message to use if the check fails
     * @return the value of `index`
     * @throws IllegalArgumentException if `index` is negative
     */
    fun checkNonNegativeWithMessage(index: Int, desc: String): Int {
        // Zero passes; only negative values throw.
        return if (index < 0) {
            throw IllegalArgumentException(desc)
        } else {
            index
        }
    }

    /**
     * Ensures that `index` is not negative.
     *
     * @param index the value to check
     * @return the value of `index`
     * @throws IllegalArgumentException if `index` is negative
     */
    fun checkNonNegative(index: Int): Int {
        return if (index < 0) {
            throw IllegalArgumentException()
        } else {
            index
        }
    }

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int {
        // Truncates toward zero, so 10dp at density 2.625 is 26.25 and becomes 26px. A null
        // context throws.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context!!.resources.displayMetrics).toInt()
    }

    /**
     * Searches only the children of parent, not parent itself, and returns the first child in
     * index order whose subtree holds id. A non-ViewGroup parent gives null.
     */
    fun <T : View?> findViewInTree(parent: View?, id: Int): T? {
        if (parent is ViewGroup) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val output = child.findViewById<T>(id)
                if (output != null) {
                    return output
                }
            }
        }
        return null
    }

    /**
     * Safely obtain a column index from a cursor. First attempts to access the column by name,
     * and if that does not work, by the quoted column name.
     *
     * @param cursor the cursor to retrieve from
     * @param columnName the name of the index to find
     */
    fun getColumnIndexSafe(cursor: Cursor, columnName: String): Int {
        // getColumnIndex returns -1 for a missing name. The backtick-quoted name is tried next,
        // and if that also fails getColumnIndexOrThrow throws.
        val index = cursor.getColumnIndex(columnName)
        return if (index >= 0) {
            index
        } else {
            cursor.getColumnIndexOrThrow("`$columnName`")
        }
    }

    /**
     * Returns true when text is null or only contains space ( `\n\t `), false otherwise.
     */
    fun isBlank(text: String?) = text?.trim()?.isEmpty() ?: true


    /**
     * Null sorts first: (null, "a") gives -1, ("a", null) gives 1, and two nulls give 0 through
     * the identity check.
     */
    fun <T: Comparable<T>> compareNullable(a: T?, b: T?): Int {
        if (a === b)
            return 0
        if (a == null)
            return -1
        if (b == null)
            return 1
        return a.compareTo(b)
    }

    /**
     * For positive y the result is in 0 until y, so floorMod(-7, 3) takes -1 and returns 2. A y of
     * 0 throws ArithmeticException.
     */
    fun floorMod(x: Int, y: Int): Int {
        val r = x % y
        return if (r < 0) r + y else r
    }

    /**
     * Assumes min <= max; min is tested first.
     */
    fun clamp(value: Int, min: Int, max: Int): Int = when {
        value < min -> min
        value > max -> max
        else -> value
    }

    /**
     * Maps index 0..5 to faces 1..6, so 3 gives 4. Any other index, such as 6 or -1, gives 1.
     */
    fun indexToFace(index: Int): Int {
        val faces = intArrayOf(1, 2, 3, 4, 5, 6)
        for (face in faces) {
            if (face - 1 == index) {
                return face
            }
        }
        return 1
    }

    /**
     * The caller's list is changed: a placeholder animator is inserted at index 0.
     */
    fun playAnimatorsTogether(set: AnimatorSet, animators: MutableList<Animator>) {
        var millis: Long = 0
        val animatorsSize: Int = animators.size
        var i = 0
        while (i < animatorsSize) {
            val animator: Animator = animators[i]
            // The set must last until the latest animator ends. Delays 100 and 0 with durations
            // 200 and 250 end at 300 and 250, so the set lasts 300ms.
            val delay: Long = animator.startDelay + animator.duration
            millis = maxOf(millis, delay)
            i++
        }

        // Create an animator that plays for the duration we want the set to exist
        val fauxAnimator: ValueAnimator = ValueAnimator.ofInt(0, 0)
        fauxAnimator.duration = millis

        // Add this animator to the front of our list and play the set together
        animators.add(0, fauxAnimator)
        set.playTogether(animators)
    }

    fun logDurationLong(type: String, name: String, millis: Long, value: Long) {
        log(type, name, millis, value)
    }

    @JvmStatic
    fun logDurationValue(type: String, name: String, millis: Long, value: Any) {
        // Arrays are formatted by their contents, because an array's own toString shows only its
        // type and hash. Object arrays are formatted deeply.
        if (value.javaClass.isArray) {
            val valueString = if (value is Array<*>) {
                value.contentDeepToString()
            } else {
                when (value) {
                    is IntArray -> value.contentToString()
                    is CharArray -> value.contentToString()
                    is BooleanArray -> value.contentToString()
                    is ByteArray -> value.contentToString()
                    is LongArray -> value.contentToString()
                    is DoubleArray -> value.contentToString()
                    is FloatArray -> value.contentToString()
                    is ShortArray -> value.contentToString()
                    else -> "Unknown type array"
                }
            }
            log(type, name, millis, valueString)
        } else {
            log(type, name, millis, value)
        }
    }

    fun logDurationFlag(type: String, name: String, millis: Long, flag: Boolean) {
        log(type, name, millis, flag)
    }

    private fun log(type: String, name: String, millis: Long, value: Any) {
        val message = "\u21E0 %s[%sms]=\"%s\"".format(name, millis.toString(),  value.toString())
    }

    /**
     * Converts given [live data][LiveData] to a [LiveEvent].
     */
    @JvmStatic
    fun <T> toMediatorLiveData(data: LiveData<T>): LiveEvent<T> {
        val result = LiveEvent<T>()
        // Every value emitted by data is set on result.
        result.addSource(data) {
            result.value = it
        }
        return result
    }

    /**
     * Creates an [AppRepository] bound to the application of the given activity.
     *
     * @param activity The activity
     * @return AppRepository instance
     */
    @JvmStatic
    fun createViewModelFactory(activity: Activity): AppRepository {
        // Throws ClassCastException if the application context is not an NCleanerApplication.
        val app = activity.applicationContext as NCleanerApplication
        return AppRepository(app)
    }
}
