/*
 * Presents several byte-array slices as one ByteString without joining them first. For segment s,
 * the logical start is directory[s-1] (0 for s 0), the logical end is directory[s], and the start
 * inside segments[s] is directory[segments.size + s]. f, l, s and toString build a flat copy with
 * toByteString and delegate to it. equals, hashCode, digest, rangeEquals and write walk the slices
 * one by one.
 */
package stream

import qa.Util
import java.security.MessageDigest
import kotlin.math.min

/**
 * A byte string backed by several segments. [directory] holds the cumulative end offset of each
 * segment, followed by the start position of each segment within its array.
 */
internal class SegmentedByteString(
    @Transient @JvmField val segments: Array<ByteArray>,
    @Transient @JvmField val directory: IntArray
) : ByteString(ByteString.EMPTY.data) {

    override fun equals(other: Any?): Boolean {
        // Equality is by content against any ByteString, so a segmented string and a flat string
        // with the same bytes are equal.
        return other === this || (other is ByteString && other.size == size && rangeEquals(0, other, 0, size))
    }

    override fun f(): String = toByteString().f()
    override val size: Int
        get() = directory[segments.size - 1]

    override fun hashCode(): Int {
        // A nonzero a is returned as already computed. A content hash that works out to 0 is
        // recomputed on every call.
        var result = a
        if (result != 0) return result
        result = 1
        var segmentOffset = 0
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            val segmentSize = nextSegmentOffset - segmentOffset
            for (i in segmentPos until segmentPos + segmentSize) {
                // This uses the same formula as hashing the joined bytes in order starting from 1,
                // so the result does not depend on how the bytes are split into segments.
                result = result * 31 + segments[s][i]
            }
            segmentOffset = nextSegmentOffset
        }
        a = result
        return result
    }

    override fun l(): String = toByteString().l()
    override fun digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)
        var segmentOffset = 0
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            // Each slice is fed to the digest in order, giving the same digest as hashing
            // toByteArray() without building that array.
            messageDigest.update(segments[s], segmentPos, nextSegmentOffset - segmentOffset)
            segmentOffset = nextSegmentOffset
        }
        val digestBytes = messageDigest.digest()
        return ByteString(digestBytes)
    }

    override fun m(): ByteArray = toByteArray()
    override fun n(pos: Int): Byte {
        // pos is checked against size before indexing. Example: segments of sizes 3 and 5 that
        // start at positions 2 and 0 give directory [3, 8, 2, 0]. If Util.segment returns 1 for
        // pos 4, then segmentOffset is 3 and segmentPos is 0, so the byte read is segments[1][1].
        Util.checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
        val segment = Util.segment(this, pos)
        val segmentOffset =
            if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteString,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        var offset = offset
        var otherOffset = otherOffset
        // Returns false early when the range runs past this string's end. Bounds on other are left
        // to other.rangeEquals. A byteCount of 0 at any offset from 0 to size returns true.
        if (offset < 0 || offset > size - byteCount) {
            return false
        }
        val limit = offset + byteCount
        var s = Util.segment(this, offset)
        while (offset < limit) {
            val segmentOffset =
                if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            // count is the part of the range that lies inside segment s. Example with directory
            // [3, 8, 2, 0], offset 2 and byteCount 4: segment 0 compares 1 byte at segments[0][4],
            // then segment 1 compares 3 bytes starting at segments[1][0].
            val count = min(limit, segmentOffset + segmentSize) - offset
            if (!other.rangeEquals(otherOffset, segments[s], offset - segmentOffset + segmentPos, count)) {
                return false
            }
            otherOffset += count
            offset += count
            s++
        }
        return true
    }

    override fun rangeEquals(
        offset: Int,
        other: ByteArray,
        otherOffset: Int,
        byteCount: Int
    ): Boolean {
        var offset = offset
        var otherOffset = otherOffset
        // Unlike the ByteString overload, this one checks both ranges, so arrayRangeEquals only
        // receives slices within bounds.
        if (offset < 0 || offset > size - byteCount ||
            otherOffset < 0 || otherOffset > other.size - byteCount
        ) {
            return false
        }
        val limit = offset + byteCount
        var s = Util.segment(this, offset)
        while (offset < limit) {
            val segmentOffset =
                if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            val count = min(limit, segmentOffset + segmentSize) - offset
            if (!Util.arrayRangeEquals(
                    segments[s], offset - segmentOffset + segmentPos,
                    other, otherOffset, count
                )
            ) {
                return false
            }
            otherOffset += count
            offset += count
            s++
        }
        return true
    }

    override fun s(): ByteString {
        // Intentional copy to materialize the entire segmented byte string as a single byte array.
        return toByteString().s()
    }

    override fun toByteArray(): ByteArray {
        val result = ByteArray(size)
        var resultOffset = 0
        var segmentOffset = 0
        for (s in segments.indices) {
            val segmentPos = directory[segments.size + s]
            val nextSegmentOffset = directory[s]
            val segmentSize = nextSegmentOffset - segmentOffset
            segments[s].copyInto(result, resultOffset, segmentPos, segmentPos + segmentSize)
            resultOffset += segmentSize
            segmentOffset = nextSegmentOffset
        }
        return result
    }

    override fun toString(): String = toByteString().toString()
    override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        var offset = offset
        val limit = offset + byteCount
        var s = Util.segment(this, offset)
        while (offset < limit) {
            val segmentOffset =
                if (s == 0) 0 else directory[s - 1]
            val segmentSize = directory[s] - segmentOffset
            val segmentPos = directory[segments.size + s]
            val count = min(limit, segmentOffset + segmentSize) - offset
            val segmentPos2 = offset - segmentOffset + segmentPos
            // Each slice becomes a Segment over that segment's own array, covering segmentPos2
            // until segmentPos2 + count.
            val segment = Segment(segments[s], segmentPos2, segmentPos2 + count, true, false)
            // An empty buffer gets this segment as a one-element circular list. Otherwise the
            // segment is pushed onto the tail, head.prev, which keeps the bytes in order.
            if (buffer.head == null) {
                segment.next = segment
                segment.prev = segment
                buffer.head = segment
            } else {
                buffer.head!!.prev!!.push(segment)
            }
            offset += count
            s++
        }
        // The buffer's size grows once, by the full byteCount, after all segments are linked.
        buffer.size += byteCount.toLong()
    }

    fun toByteString(): ByteString {
        return ByteString(toByteArray())
    }
}
