/*
 * Wraps another ImageData so failing reads and seeks are retried after a short pause, while
 * position and close pass through once.
 */
package com.aldalor.stream;

import com.aldalor.media.codec.core.ImageData;

import java.io.IOException;

/**
 * Retries failed reads and seeks up to four times, pausing 250 ms between attempts.
 */
public class RetryingStream extends ImageData {
    private ImageData delegate;

    public RetryingStream(ImageData delegate) {
        this.delegate = delegate;
    }

    public void close() throws IOException {
        delegate.close();
    }

    public long position() throws IOException {
        return delegate.position();
    }

    public int read() throws IOException {
        // Start offset captured once; if position() itself fails, nothing is retried.
        long pos = position();
        for (int i = 0; i < 4; i++) {
            try {
                return delegate.read();
            } catch (IOException e) {
                try {
                    // An interrupt only cuts this pause short and is swallowed, which clears the
                    // thread's interrupt flag.
                    Thread.sleep(250);
                } catch (InterruptedException ee) {
                }
                // Uses this class's own seek, so repositioning before the next attempt is itself
                // retried.
                seek(pos);
            }
        }
        // Fifth attempt, after four failures and about one second of pauses; its exception reaches
        // the caller.
        return delegate.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        long pos = position();
        for (int i = 0; i < 4; i++) {
            try {
                return delegate.read(b, off, len);
            } catch (IOException e) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ee) {
                }
                seek(pos);
            }
        }
        return delegate.read(b, off, len);
    }

    public void seek(long pos) throws IOException {
        for (int i = 0; i < 4; i++) {
            try {
                delegate.seek(pos);
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ee) {
                }
            }
        }
        delegate.seek(pos);
    }
}
