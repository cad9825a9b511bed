package javaapplication10;

/**
 * GDSII record types: the record type in the high byte and the data type in the low byte, as
 * GdsWriter writes them.
 */
final class Gds {
    public static final int UNITS = 0x0305;
    public static final int ENDLIB = 0x0400;
    public static final int BGNSTR = 0x0502;
    public static final int STRNAME = 0x0606;
    public static final int ENDSTR = 0x0700;
    public static final int BOUNDARY = 0x0800;
    public static final int TEXT = 0x0C00;
    public static final int LAYER = 0x0D02;
    public static final int DATATYPE = 0x0E02;
    public static final int XY = 0x1003;
    public static final int ENDEL = 0x1100;
    public static final int TEXTTYPE = 0x1602;
    public static final int PRESENTATION = 0x1701;
    public static final int STRING = 0x1906;
    public static final int STRANS = 0x1A01;
    public static final int MAG = 0x1B05;
    public static final int ANGLE = 0x1C05;
    public static final int STRCLASS = 0x3402;
}
