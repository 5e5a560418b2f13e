/*
 * Iterates an integer progression from first toward last by step, and stops once the value equal
 * to last has been returned.
 */
package app.ranges

class IntProgressionIterator(first: Int, last: Int, val step: Int) : IntIterator() {
    val finalElement: Int = last
    var hasNextValue: Boolean = if (step > 0) first <= last else first >= last
    var nextValue: Int = if (hasNextValue) first else finalElement

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = nextValue
        // Reaching finalElement ends iteration; a further call throws NoSuchElementException.
        if (value == finalElement) {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        } else {
            nextValue += step
        }
        return value
    }
}
