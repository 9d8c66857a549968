/*
 * Reads a file line by line through a 64 KiB window. readLine scans the window for newline bytes.
 * fill moves the window forward by seeking the file to just past the bytes it held. The window's
 * file offset plus the scan index is the exact byte offset of the next unread line. getCurr_
 * reports that offset and seek resets to it, so a caller can save a position and resume later.
 */
package cn.norvanor.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带读缓冲的RandomAccessFile，按行读（行以\n结束，去掉\r\n或\n，按UTF-8解码），可随时取当前位置。
 */
public class BufferedRandomAccessFile {

    private static final int BUF_SIZE = 64 * 1024;

    private final RandomAccessFile raf;
    private final byte[] buf = new byte[BUF_SIZE];
    /** buf[0]在文件中的位置 */
    private long bufStart;
    private int bufLen;
    private int bufPos;

    /**
     * @param mode 同RandomAccessFile，读日志用"r"
     */
    public BufferedRandomAccessFile(String name, String mode) throws IOException {
        this.raf = new RandomAccessFile(name, mode);
    }

    /**
     * @return 下一行，已在文件末尾时为null
     */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = null;
        while (true) {
            // When the window is used up and the file yields no more bytes, a last line without a
            // trailing newline is still returned. null comes back only if nothing at all was read
            // in this call.
            if (bufPos >= bufLen && !fill()) {
                return line == null ? null : decode(line);
            }
            if (line == null) {
                line = new ByteArrayOutputStream(128);
            }
            int start = bufPos;
            while (bufPos < bufLen && buf[bufPos] != '\n') {
                bufPos++;
            }
            line.write(buf, start, bufPos - start);
            // A line longer than the window spans several fills, with bytes appended until a
            // newline appears. The newline is consumed but not stored.
            if (bufPos < bufLen) {
                bufPos++;
                return decode(line);
            }
        }
    }

    private boolean fill() throws IOException {
        // bufStart advances by exactly the bytes just consumed. After seek, bufLen is 0, so this
        // read starts exactly at the position that was sought.
        bufStart += bufLen;
        bufPos = 0;
        bufLen = 0;
        raf.seek(bufStart);
        int n = raf.read(buf, 0, BUF_SIZE);
        if (n <= 0) {
            return false;
        }
        bufLen = n;
        return true;
    }

    private static String decode(ByteArrayOutputStream line) throws IOException {
        byte[] bytes = line.toByteArray();
        int len = bytes.length;
        if (len > 0 && bytes[len - 1] == '\r') {
            len--;
        }
        return new String(bytes, 0, len, "UTF-8");
    }

    /**
     * @return 当前读到的位置（下一次readLine从此开始）
     */
    public long getCurr_() {
        return bufStart + bufPos;
    }

    public void seek(long pos) throws IOException {
        bufStart = pos;
        bufLen = 0;
        bufPos = 0;
    }

    public long length() throws IOException {
        return raf.length();
    }

    public void close() throws IOException {
        raf.close();
    }
}
