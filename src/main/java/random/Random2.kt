package random

import platform.PlatformSupport
import java.io.Serializable

/**
 * The companion is itself a Random2, so Random2.nextInt() draws from the platform's default
 * generator.
 */
abstract class Random2 {

    /**
     * Returns the next pseudorandom [Int] value.
     */
    abstract fun nextInt(): Int


    /**
     * The default instance of [Random2], which delegates calls to
     * the platform's default random number generator.
     */
    companion object DefaultImpl : Random2(), Serializable {

        /**
         * The platform's default random number generator.
         */
        internal val defaultRandom = PlatformSupport.IMPLEMENTATION.defaultRandom()

        override fun nextInt(): Int = defaultRandom.nextInt()

    }
}
