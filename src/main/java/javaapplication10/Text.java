/*
 * Holds one GDS text element: its string, point, orientation code and layer, plus the
 * PRESENTATION, MAG and TEXTTYPE records kept as raw bytes.
 */
package javaapplication10;

/**
 * 一个GDS的TEXT元素
 */
class Text {

    public String str;      // string
    public int x;           // x position
    public int y;           // y position
    public int orient;      // orientation
    public int layer;       // layer number
    public byte[] justify;
    public byte[] mag;
    public byte[] texttype;

    public Text() {
    }

    /**
     * The copy shares these byte arrays with the source.
     */
    public Text(Text copy) {
        str = copy.str;
        x = copy.x;
        y = copy.y;
        orient = copy.orient;
        justify = copy.justify;
        mag = copy.mag;
        layer = copy.layer;
        texttype = copy.texttype;
    }
}
