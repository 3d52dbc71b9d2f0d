/*
 * Cycles through a fixed set of direct byte buffers and fills the current one from an AudioRecord
 * on each read, so recorded audio chunks reuse preallocated memory.
 */
package app.remote;

import android.media.AudioRecord;

import java.nio.ByteBuffer;

public final class AudioRingBuffer {

    public final ByteBuffer[] buffers;
    public final int bufferSize;
    public final int bufferCount;
    public int index;

    /**
     * Allows 0 to 32 buffers of a positive size. The fields are assigned before the checks run.
     */
    public AudioRingBuffer(int bufferSize, int bufferCount) throws Exception {
        this.bufferSize = bufferSize;
        this.bufferCount = bufferCount;
        if (bufferCount < 0 || bufferCount > 32) {
            throw new Exception("Out of bounds");
        }
        if (bufferSize <= 0) {
            throw new Exception("Wrong bufSize");
        }
        ByteBuffer[] byteBufferArray = new ByteBuffer[bufferCount];
        for (int i = 0; i < bufferCount; i++) {
            byteBufferArray[i] = ByteBuffer.allocateDirect(bufferSize);
        }
        this.buffers = byteBufferArray;
    }

    /**
     * Blocks until the AudioRecord returns up to bufferSize bytes. A zero or negative result
     * returns null without advancing, so the next call refills the same buffer. A returned buffer
     * is overwritten after bufferCount further successful reads.
     */
    public final ByteBuffer readBuffer(AudioRecord audioRecord) {
        ByteBuffer bytesToWrite = buffers[index];
        if (audioRecord.read(bytesToWrite, bufferSize, AudioRecord.READ_BLOCKING) <= 0) {
            return null;
        }
        advanceIndex();
        return bytesToWrite;
    }

    public final void advanceIndex() {
        // Wraps to 0 past the last buffer: with 4 buffers the index runs 0, 1, 2, 3, 0.
        int next = index + 1;
        if (next >= bufferCount) {
            next = 0;
        }
        index = next;
    }
}
