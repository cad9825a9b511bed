/*
 * Integer codes for the eight placement orientations, with name indexed by code for trace output.
 * Codes 0..3 are rotations and 4..7 their mirrored forms, which the writer marks with the STRANS
 * reflection bit.
 */
package javaapplication10;

final class Orient {
    public static final int R0 = 0;
    public static final int R90 = 1;
    public static final int R180 = 2;
    public static final int R270 = 3;
    public static final int MX = 4;
    public static final int MXR90 = 5;
    public static final int MY = 6;
    public static final int MYR90 = 7;
    public static final String[] name = {"R0", "R90", "R180", "R270", "MX", "MXR90", "MY", "MYR90"};
}
