/*
 * Presents one file as a repositionable ImageData whose open stream, a RetryingStream over
 * FileImageData, can be parked in a static cache and reopened later. After markForRelease, each
 * read, seek or position call opens the stream, reusing the parked one or reopening the file and
 * seeking to the saved offset, then runs the operation and parks it again. Parked streams sit in
 * one shared list, least recently used first, and parking when ten are already there evicts and
 * closes the first. All instances synchronize on that list, so their operations run one at a time.
 */
package com.aldalor.stream;

import com.aldalor.media.codec.core.FileImageData;
import com.aldalor.media.codec.core.ImageData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps at most maxOpenStreams underlying file streams open; when the limit is
 * reached the least recently used one is closed and reopened on demand.
 */
public class CachedStream extends ImageData {
    private static final int maxOpenStreams = 10;
    /**
     * Parked instances, oldest first; open() moves a reused one to the end, so index 0 is always
     * the eviction candidate.
     */
    private static List openStreams = new ArrayList();
    /**
     * Maps each parked instance to its open ImageData; an instance has an entry here exactly when
     * it is also in openStreams.
     */
    private static Map streamCache = new HashMap();
    private File file;
    private ImageData delegate;
    private long savedPosition;
    private boolean closeAfterUse;

    public CachedStream(File file) throws IOException {
        this.file = file;
        // Opens eagerly; the stream counts toward the limit only once it has been released.
        open();
    }

    public void close() throws IOException {
        synchronized (openStreams) {
            openStreams.remove(this);
            ImageData cached = (ImageData) streamCache.remove(this);
            // after release() the open stream is only held by the cache
            if (delegate != null) {
                delegate.close();
            } else if (cached != null) {
                cached.close();
            }
        }
    }

    private void release() throws IOException {
        if (delegate == null) {
            return;
        }
        synchronized (openStreams) {
            if (delegate == null) {
                return;
            }
            // Saved even when the stream is already cached, so a reopen after eviction resumes at
            // this offset.
            savedPosition = delegate.position();
            if (!streamCache.containsKey(this)) {
                if (openStreams.size() >= maxOpenStreams) {
                    // With ten parked, the least recently used one is removed from both structures
                    // and its file stream closed before this one is added.
                    CachedStream remove = (CachedStream) openStreams.remove(0);
                    ImageData imageData = (ImageData) streamCache.remove(remove);
                    imageData.close();
                }
                openStreams.add(this);
                streamCache.put(this, delegate);
            }
            delegate = null;
        }
    }

    public boolean isSeekable() {
        return true;
    }

    public long position() throws IOException {
        long position;
        synchronized (openStreams) {
            open();
            position = delegate.position();
            if (closeAfterUse) {
                release();
            }
        }
        return position;
    }

    private void open() throws IOException {
        if (delegate != null) {
            return;
        }
        synchronized (openStreams) {
            if (delegate != null) {
                return;
            }
            delegate = (ImageData) streamCache.get(this);
            if (delegate == null) {
                delegate = new RetryingStream(new FileImageData(file));
                // A freshly opened stream starts at offset 0, so the seek is needed only for a
                // nonzero saved position.
                if (savedPosition != 0) {
                    delegate.seek(savedPosition);
                }
            } else {
                openStreams.remove(this);
                openStreams.add(this);
            }
        }
    }

    public int read() throws IOException {
        int n;
        synchronized (openStreams) {
            open();
            n = delegate.read();
            if (closeAfterUse) {
                release();
            }
        }
        return n;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n;
        synchronized (openStreams) {
            open();
            n = delegate.read(b, off, len);
            if (closeAfterUse) {
                release();
            }
        }
        return n;
    }

    public void seek(long pos) throws IOException {
        synchronized (openStreams) {
            open();
            delegate.seek(pos);
            if (closeAfterUse) {
                release();
            }
        }
    }

    public void markForRelease() throws IOException {
        // Set before release so that every later operation parks the stream again afterwards.
        closeAfterUse = true;
        release();
    }
}
