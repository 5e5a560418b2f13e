/*
 * Reacts to an expired timeout by closing the socket. Timeouts are reported as a
 * SocketTimeoutException that carries the triggering cause when there is one.
 */
package stream

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

class SocketAsyncTimeout internal constructor(val socket: Socket) : AsyncTimeout() {
    override fun newTimeoutException(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
        } catch (e: AssertionError) {
            // An AssertionError is logged and swallowed only when
            // TraceEnd.isAndroidGetsocknameError returns true for it. Any other AssertionError is
            // rethrown.
            if (TraceEnd.isAndroidGetsocknameError(e)) {
                logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }

    }
}
