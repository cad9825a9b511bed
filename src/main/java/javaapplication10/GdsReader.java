/*
 * Loads a GDSII byte image from a file path, falling back to a classpath resource under /reffile/
 * with the same file name when the path does not exist. Also offers big-endian 16- and 32-bit
 * readers over a byte array. The first four bytes are peeked to choose between reading the stream
 * whole and handing the name to cleDes.
 */
package javaapplication10;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

class GdsReader {
    public static byte[] load(String filename) throws IOException {
        InputStream is = null;
        File f = new File(filename);
        if (f.exists()) {
            is = new BufferedInputStream(new FileInputStream(filename));
        } else {
            is = new BufferedInputStream(GdsReader.class.getResourceAsStream("/reffile/" + f.getName()));
        }
        byte[] tag = new byte[4];
        // This probe consumes the first bytes, so the stream is reopened below. The check assumes
        // this read fills all four bytes.
        is.read(tag);
        is.close();
        byte[] gds = null;
        // a plain GDSII file starts with a HEADER record
        if (DWORD(tag, 0) == 0x00060002){
            if (f.exists()) {
                is = new BufferedInputStream(new FileInputStream(filename));
            } else {
                is = new BufferedInputStream(GdsReader.class.getResourceAsStream("/reffile/" + f.getName()));
            }
            gds = is.readAllBytes();
            is.close();
        } else {
            cleDes reader = new cleDes();
            // cleDes receives the original filename rather than the stream opened above.
            gds = reader.gdsData(filename);
        }
        return gds;
    }
    public static int WORD(final byte[] gds, final int offset) {
        // Masks after shifting so the sign extension of negative bytes cannot leak in. Bytes 0x12,
        // 0x34 give 0x1234, and the result is always in 0..65535.
        return ((gds[offset] << 8) & 0xFF00) | (gds[offset + 1] & 0xFF);
    }

    public static int DWORD(final byte[] gds, final int offset) {
        return ((gds[offset + 0] << 24) & 0xFF000000) | ((gds[offset + 1] << 16) & 0x00FF0000)
                | ((gds[offset + 2] << 8) & 0x0000FF00) | (gds[offset + 3] & 0xFF);
    }
}
