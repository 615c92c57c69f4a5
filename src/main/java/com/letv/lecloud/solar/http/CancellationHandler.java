/*
 * Polled cancellation flag; its CancellationException subclasses IOException, so IOException
 * handlers also catch it.
 */
package com.letv.lecloud.solar.http;

import java.io.IOException;

public interface CancellationHandler {

    public static class CancellationException extends IOException {
    }

    boolean isCancelled();
}
