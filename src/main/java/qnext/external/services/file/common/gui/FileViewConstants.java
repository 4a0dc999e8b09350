/*
 * Shared view constants: a default 350×200 view size, size-unit codes 0 to 3 running from bytes to
 * gigabytes, and display suffixes for sizes and transfer rates, each of which starts with a space.
 */
package qnext.external.services.file.common.gui;

import java.awt.Dimension;

public class FileViewConstants {
    public static final int WIDTH  = 350;         
    public static final int HEIGHT = 200;         
    public static final Dimension SIZE = new Dimension(WIDTH, HEIGHT);
    
    public static final int SIZE_UNIT_BYTES = 0;
    public static final int SIZE_UNIT_KB = 1;
    public static final int SIZE_UNIT_MB = 2;
    public static final int SIZE_UNIT_GB = 3;

    
    public static final String BYTES_SUFFIX = " B";
    public static final String KB_SUFFIX = " KB";
    public static final String MB_SUFFIX = " MB";

    public static final String BYTES_PER_SEC_SUFFIX = " B/s";
    public static final String KB_PER_SEC_SUFFIX = " KB/s";
    public static final String MB_PER_SEC_SUFFIX = " MB/s";
}
