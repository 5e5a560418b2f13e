/*
 * Supplies the calling thread's ThreadLocalRandom as the Random for RandomProvider.
 */
package random.jdk

import random.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomImpl : RandomProvider() {

    override fun newRandom(): Random = ThreadLocalRandom.current()
}
