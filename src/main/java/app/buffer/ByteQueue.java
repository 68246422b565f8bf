package app.buffer;

import app.bluetooth.support.Logger;

/**
 * Circular byte buffer. head is the next byte to read, tail the next slot to write, and head ==
 * tail means empty. One slot is kept unused so that a full buffer never looks empty.
 */
public class ByteQueue {

    private static final String LOG_TAG = "a";

    private byte[] buffer = new byte[8192];

    private int head = 0;

    private int tail = 0;

    /**
     * Distance from begin forward to end, wrapping past the array end. With 8192 bytes, begin 8000
     * and end 100 give 292.
     */
    public synchronized int countBetween(int begin, int end) {

        if (begin <= end) {
            return end - begin;
        } else {
            return buffer.length + end - begin;
        }
    }

    /**
     * The -1 reserves the slot that keeps a full buffer distinguishable from an empty one.
     */
    private synchronized int freeSpace() {
        return buffer.length - size() - 1;
    }

    private synchronized void grow(int required) {

        int fs = freeSpace();
        // Grows by a multiple of the current length so that the free space exceeds required. With
        // length 8192, 100 free and 500 required, mp is 6 and the new length is 57344. max avoids
        // dividing by zero when nothing is free.
        int mp = (required / Math.max(fs, 1)) + 1;

        byte[] newbuf = new byte[buffer.length + mp * buffer.length];
        try {

            // Unwrapped data keeps its indices. An empty queue (head == tail) copies nothing.
            if (head < tail) {

                System.arraycopy(buffer, head, newbuf, head, tail - head);
            } else if (head > tail) {

                // Copy the part of the old buffer before the tail into the beginning of the new buffer.
                System.arraycopy(buffer, 0, newbuf, 0, tail);

                // Copy the section of nodes between the head of the
                // old buffer and the end of the old buffer, into
                // the buffer starting at the implicit new head.
                System.arraycopy(buffer, head, newbuf, head + (mp * buffer.length), (buffer.length - head));

                // Adjust the head to point to the new buffer's head.
                head += (mp * buffer.length);
            }
            // If a copy throws, the old buffer stays in place.
            buffer = newbuf;
        } catch (Exception ex) {
            Logger.logError(LOG_TAG, ex, "ERROR. resize(%d) - Failed to resize queue [%d, %d, %d]", required, head, tail, size());
            throw ex;
        }
    }

    public synchronized int size() {
        return countBetween(head, tail);
    }

    public synchronized void clear() {
        head = tail = 0;
    }

    public synchronized int enqueue(byte[] values) {
        return enqueueRange(values, 0, values.length);
    }

    /**
     * Appends length bytes from values starting at start, growing first when needed. Returns the
     * number of bytes held afterwards.
     */
    public synchronized int enqueueRange(byte[] values, int start, int length) {

        int dequeued = 0;
        try {
            if (freeSpace() < length) {
                grow(length);
            }

            // Wrapped data: the gap from tail to head is the free space, which the check above
            // makes at least length.
            if (head > tail) {
                // Buffer will not wrap.
                System.arraycopy(values, start, buffer, tail, length);
            } else if (tail + length >= buffer.length) {
                // Head is behind tail, need to break the copy.
                int n = buffer.length - tail;
                // Copy first part of data from values AFTER the tail.
                System.arraycopy(values, start, buffer, tail, n);
                // Copy the last part of the data from values
                // BEFORE the head.
                System.arraycopy(values, start + n, buffer, 0, length - n);
            } else {

                // Head is behind tail, this is normal behaviour.
                System.arraycopy(values, start, buffer, tail, length);
            }
            tail += length;

            // Wraps tail to 0 when the write ends exactly at the array end.
            tail %= buffer.length;

            // Same value as size().
            dequeued = tail >= head ? tail - head : (buffer.length + (tail - head));
        } catch (Exception ex) {
            Logger.logError(LOG_TAG, ex, "ERROR. enqueue(%d, %d) - Failed to enqueue data [%d, %d, %d]", start, length, head, tail, size());
            throw ex;
        }
        return dequeued;
    }

    /**
     * Copies up to length bytes into into at start and returns how many were copied, or 0 when
     * empty. The block locks the same monitor as the synchronized methods.
     */
    public int dequeue(byte[] into, int start, int length) {

        // No data has been dequeued.
        int dequeued = 0;

        synchronized (this) {

            // When the head and the tail are equal there is no data to dequeue.
            if (head != tail) {

                // Get the available amount of bytes to read.
                int have = Math.min(size(), length);

                try {

                    if (head < tail) {

                        System.arraycopy(buffer, head, into, start, have);
                    } else if (head > tail) {

                        // The read crosses the array end, so it is split between the end and the
                        // start of the array.
                        if (head + have > buffer.length) {

                            int sectionA = buffer.length - head;

                            System.arraycopy(buffer, head, into, start, sectionA);
                            System.arraycopy(buffer, 0, into, start + sectionA, have - sectionA);
                        }
                        else {
                            System.arraycopy(buffer, head, into, start, have);
                        }
                    }
                    // The modulo wraps head to 0 when the read ends exactly at the array end.
                    head = (head + have) % buffer.length;

                    dequeued = have;
                } catch (Exception ex) {
                    Logger.logError(LOG_TAG, ex, "ERROR. dequeue(%d, %d) - Failed to dequeue data [%d, %d, %d]", start, length, head, tail, size());
                    throw ex;
                }
            }
        }
        return dequeued;

    }

    public synchronized int getHead() {
        return head;
    }

    /**
     * position is taken modulo the array length. The byte is sign-extended, so the result is in
     * -128..127.
     */
    public synchronized int byteAt(int position) {
        return (int) buffer[position % buffer.length];
    }
}
