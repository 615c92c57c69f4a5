package com.lansosdk.videoeditor.player;

import java.io.IOException;

/**
 * Pull source for the player. In readAt, 0 means data is not available yet and -1 means end of
 * stream, so an implementation should return -1 rather than 0 at the end, or the player keeps
 * backing off and retrying.
 */
public interface IMediaDataSource {
    /**
     * Called to request data from the given position.
     * <p>
     * Implementations should write up to <code>size</code> bytes into 
     * <code>buffer</code>, and return the number of bytes written.
     * </p>
     * <p>
     * Return 0 to indicate that data is not currently available; this will cause 
     * the media player to back off before calling readAt again.
     * </p>
     * <p>
     * Return -1 to indicate that end of stream is reached.
     * </p>
     *
     * @param position the position in the media data stream to read from
     * @param buffer   the buffer to read the data into
     * @param offset   the offset into the buffer to read data
     * @param size     the number of bytes to read
     * @return the number of bytes read, or -1 to indicate end of stream.
     * @throws IOException on fatal errors.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;
    /**
     * Called to get the size of the media data, if known.
     *
     * @return the size.
     */
    long getSize() throws IOException;

    /**
     * Called to close the data source. Once the data source is closed 
     * it may not be read from again.
     *
     * @throws IOException on fatal errors.
     */
    void close() throws IOException;
}
