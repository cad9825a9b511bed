/*
 * Serializes GDSII stream records to an OutputStream: each record is a 16-bit length that counts
 * its own four-byte header, a 16-bit type, then a big-endian payload. Public methods emit whole
 * records or elements built from the private BYTE, WORD, DWORD, TIME, NAME and ANGLE helpers. copy
 * splices in pre-encoded record bytes taken from cells and texts. Callers must order calls as the
 * format expects: HEADER, BGNLIB, then BGNSTR and ENDSTR pairs that enclose elements, then ENDLIB.
 */
package javaapplication10;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

class GdsWriter {
    public static void copy(OutputStream os, byte[] gdsdata) throws IOException {
        os.write(gdsdata, 0, gdsdata.length);
    }

    public static void copy(OutputStream os, byte[] gdsdata, int off, int len) throws IOException {
        os.write(gdsdata, off, len);
    }

    private static void BYTE(OutputStream os, int value) throws IOException {
        // OutputStream.write(int) keeps only the low eight bits, so callers can pass shifted
        // values without masking.
        os.write(value);
    }

    private static void WORD(OutputStream os, int value) throws IOException {
        // High byte first: 0x1234 is written as 0x12 then 0x34, and bits above 16 are dropped.
        BYTE(os, value >>> 8);
        BYTE(os, value);
    }

    private static void DWORD(OutputStream os, int value) throws IOException {
        WORD(os, value >>> 16);
        WORD(os, value);
    }

    private static void TIME(OutputStream os) throws IOException {
        // Writes the current local time twice, twelve words in all, filling the modification and
        // access date fields of BGNLIB or BGNSTR. Years count from 1900 and months from 1.
        Calendar date = Calendar.getInstance();
        WORD(os, date.get(Calendar.YEAR) - 1900);
        WORD(os, date.get(Calendar.MONTH) + 1);
        WORD(os, date.get(Calendar.DATE));
        WORD(os, date.get(Calendar.HOUR_OF_DAY));
        WORD(os, date.get(Calendar.MINUTE));
        WORD(os, date.get(Calendar.SECOND));
        WORD(os, date.get(Calendar.YEAR) - 1900);
        WORD(os, date.get(Calendar.MONTH) + 1);
        WORD(os, date.get(Calendar.DATE));
        WORD(os, date.get(Calendar.HOUR_OF_DAY));
        WORD(os, date.get(Calendar.MINUTE));
        WORD(os, date.get(Calendar.SECOND));
    }

    private static void NAME(OutputStream os, int type, String name) throws IOException {
        // n counts chars, which matches the byte count from getBytes only for single-byte text. An
        // odd length gets a zero pad byte so the record stays even: a 5-character name gives a
        // length of 4+5+1 = 10.
        int n = name.length();
        WORD(os, 4 + n + (n % 2));
        WORD(os, type);
        copy(os, name.getBytes());
        if (n % 2 == 1) {
            BYTE(os, 0);
        }
    }

    private static void ANGLE(OutputStream os, int orient) throws IOException {
        // Writes a fixed 12-byte ANGLE record whose payload is an eight-byte real. The two leading
        // words are chosen by rotation, with mirrored orients 4..7 sharing the values of orients
        // 0..3, followed by two zero words.
        WORD(os, 12);
        WORD(os, Gds.ANGLE);
        switch (orient) {
            case 0:
            case 4: {
                WORD(os, 0);
                WORD(os, 0);
                break;
            }
            case 1:
            case 5: {
                WORD(os, 16986);
                WORD(os, 0);
                break;
            }
            case 2:
            case 6: {
                WORD(os, 17076);
                WORD(os, 0);
                break;
            }
            case 3:
            case 7: {
                WORD(os, 17168);
                WORD(os, 57344);
            }
        }
        WORD(os, 0);
        WORD(os, 0);
    }

    public static void HEADER(OutputStream os) throws IOException {
        // Six-byte record: length, type, then one version word.
        WORD(os, 6);
        WORD(os, 2);
        WORD(os, 600);
    }

    public static void BGNLIB(OutputStream os, String libname, byte[] units) throws IOException {
        // 28 = 4 header bytes + 24 bytes for the two six-word timestamps written by TIME.
        WORD(os, 28);
        WORD(os, 258);
        TIME(os);
        NAME(os, 518, libname);
        // With no units supplied, a fixed 20-byte UNITS record is written: a header plus two
        // eight-byte reals. Otherwise the given bytes must already be a complete UNITS record,
        // header included.
        if (units == null) {
            WORD(os, 20);
            WORD(os, Gds.UNITS);
            WORD(os, 15937);
            WORD(os, 35127);
            WORD(os, 19398);
            WORD(os, 42991);
            WORD(os, 14660);
            WORD(os, 47151);
            WORD(os, 41115);
            WORD(os, 23121);
        } else {
            copy(os, units);
        }
    }

    public static void ENDLIB(OutputStream os) throws IOException {
        WORD(os, 4);
        WORD(os, Gds.ENDLIB);
    }

    public static void BGNSTR(OutputStream os, String cellname) throws IOException {
        Message.trace("BGNSTR " + cellname);
        WORD(os, 28);
        WORD(os, Gds.BGNSTR);
        TIME(os);
        NAME(os, Gds.STRNAME, cellname);
    }

    public static void ENDSTR(OutputStream os) throws IOException {
        Message.trace("ENDSTR");
        WORD(os, 4);
        WORD(os, Gds.ENDSTR);
    }

    public static void SREF(OutputStream os, Instance inst) throws IOException {
        // Orient.name[inst.orient] is evaluated even when tracing is off, so orient must be 0..7
        // or this throws.
        Message.trace("SREF " + inst.master.name + " " + Orient.name[inst.orient] + " @(" + inst.x + "," + inst.y + ")");
        WORD(os, 4);
        WORD(os, 2560);
        NAME(os, 4614, inst.master.name);
        // R0 placements omit STRANS and ANGLE. For orients 4..7, the top STRANS bit (32768) asks
        // for reflection before the rotation carried by ANGLE.
        if (inst.orient != 0) {
            WORD(os, 6);
            WORD(os, Gds.STRANS);
            WORD(os, (inst.orient >= 4) ? 32768 : 0);
            ANGLE(os, inst.orient);
        }
        // A single point: 4 header bytes + two four-byte coordinates = 12.
        WORD(os, 12);
        WORD(os, Gds.XY);
        DWORD(os, inst.x);
        DWORD(os, inst.y);
        WORD(os, 4);
        WORD(os, Gds.ENDEL);
    }

    public static void SREFs(OutputStream os, ArrayList<Instance> insts) throws IOException {
        Iterator<Instance> i = insts.iterator();
        while (i.hasNext()) {
            Instance inst = i.next();
            SREF(os, inst);
        }
    }

    public static void BOUNDARY(OutputStream os, int layer, int datatype, int l, int b, int r, int t) throws IOException {
        Message.trace("BOUNDARY (" + l + "," + b + ") (" + r + "," + t + ")");
        // Closed rectangle: five vertices, with the first repeated last, give 4 + 5*8 = 44 bytes.
        // The path runs from l,b to r,b to r,t to l,t and back to l,b.
        WORD(os, 4);
        WORD(os, Gds.BOUNDARY);
        WORD(os, 6);
        WORD(os, Gds.LAYER);
        WORD(os, layer);
        WORD(os, 6);
        WORD(os, Gds.DATATYPE);
        WORD(os, datatype);
        WORD(os, 44);
        WORD(os, Gds.XY);
        DWORD(os, l);
        DWORD(os, b);
        DWORD(os, r);
        DWORD(os, b);
        DWORD(os, r);
        DWORD(os, t);
        DWORD(os, l);
        DWORD(os, t);
        DWORD(os, l);
        DWORD(os, b);
        WORD(os, 4);
        WORD(os, Gds.ENDEL);
    }

    public static void TEXT(OutputStream os, String text, int x, int y, double h, int layer, int texttype) throws IOException {
        WORD(os, 4);
        WORD(os, Gds.TEXT);
        WORD(os, 6);
        WORD(os, Gds.LAYER);
        WORD(os, layer);
        WORD(os, 6);
        WORD(os, Gds.TEXTTYPE);
        WORD(os, texttype);
        WORD(os, 6);
        WORD(os, Gds.STRANS);
        WORD(os, 0);
        // The MAG payload is a GDSII eight-byte real: an exponent byte (base 16, excess 64), then
        // seven mantissa bytes with the fraction normalised into [1/16, 1).
        int exp = 64;
        WORD(os, 12);
        WORD(os, Gds.MAG);
        // Example: h = 2.0 divides once to 0.125 with exponent 65, so the first mantissa byte is
        // 32 and the rest are zero. h must be positive for the second loop to end.
        while (h >= 1.0) {
            ++exp;
            h /= 16.0;
        }
        while (h < 0.0625) {
            --exp;
            h *= 16.0;
        }
        BYTE(os, exp);
        // Each of the seven passes takes one base-256 digit off the remaining fraction by scaling
        // it.
        for (int i = 1; i < 8; ++i) {
            final int m = (int) (h * 256.0);
            BYTE(os, m);
            h = h * 256.0 - m;
        }
        WORD(os, 12);
        WORD(os, Gds.XY);
        DWORD(os, x);
        DWORD(os, y);
        NAME(os, Gds.STRING, text);
        WORD(os, 4);
        WORD(os, Gds.ENDEL);
    }

    public static void TEXT(OutputStream os, Text text) throws IOException {
        Message.trace("TEXT " + text.str + " " + Orient.name[text.orient] + " @(" + text.x + "," + text.y + ")");
        WORD(os, 4);
        WORD(os, Gds.TEXT);
        WORD(os, 6);
        WORD(os, Gds.LAYER);
        WORD(os, text.layer);
        // texttype, and the optional justify and mag, are copied as whole pre-encoded records with
        // their headers, while layer is encoded here.
        assert text.texttype != null;
        copy(os, text.texttype);
        if (text.justify != null) {
            copy(os, text.justify);
        }
        // STRANS is written only if the text is rotated, mirrored or magnified. MAG must follow
        // STRANS, which is why the copied mag sits inside this block.
        if (text.orient != 0 || text.mag != null) {
            WORD(os, 6);
            WORD(os, Gds.STRANS);
            WORD(os, (text.orient >= 4) ? 32768 : 0);
            if (text.mag != null) {
                copy(os, text.mag);
            }
            if (text.orient != 0) {
                ANGLE(os, text.orient);
            }
        }
        WORD(os, 12);
        WORD(os, Gds.XY);
        DWORD(os, text.x);
        DWORD(os, text.y);
        NAME(os, Gds.STRING, text.str);
        WORD(os, 4);
        WORD(os, Gds.ENDEL);
    }

    public static void TEXTs(OutputStream os, ArrayList<Text> texts) throws IOException {
        Iterator<Text> i = texts.iterator();
        while (i.hasNext()) {
            Text text = i.next();
            TEXT(os, text);
        }
    }

    public static void XY(OutputStream os, Polygon poly) throws IOException {
        // The record length is 4 + 8 per point and must fit in 16 bits, so n can be at most 8191.
        // poly.x and poly.y are assumed to be the same length, and only the XY record is written,
        // with no element framing.
        int n = poly.x.length;
        WORD(os, 4 + n * 8);
        WORD(os, Gds.XY);
        for (int i = 0; i < n; ++i) {
            DWORD(os,poly.x[i]);
            DWORD(os, poly.y[i]);
        }
    }
}
