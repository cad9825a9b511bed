/*
 * One placement of a master cell at (x, y) with an Orient code 0..7, written out as an SREF.
 */
package javaapplication10;

public class Instance {
    public Cell master;
    public int x;
    public int y;
    public int orient;
}
