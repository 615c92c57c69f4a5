/*
 * Mutable holder of POST inputs: byte data, a file, its name, MIME type and string parameters.
 */
package com.letv.lecloud.solar.http;

import java.io.File;
import java.util.Map;

public final class PostArgs {
    public byte[] data;
    public File file;
    public String fileName;
    public String mimeType;
    public Map<String, String> params;
}
