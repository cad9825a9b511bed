/*
 * Builds the layout hierarchy of a two-port SRAM macro from library leaf cells, sized by x (32 to
 * 256, a multiple of 8), a column mux of 1, 2 or 4, and a bit count. Leaf accessors fetch library
 * cells through leaf() and, for the mux and logic blocks, fill each cell's port list once from its
 * text labels. Builder methods tile these leaves into larger cells, each cached under a name that
 * encodes every size parameter and the bytewrite, rowredundancy and sop flags, so a repeated
 * request returns the stored cell. top() places the left array, the row decoder and the right
 * array side by side. indexPort() renames the collected data, output and byte-write ports to bus
 * names, and checkSize() decides which words, mux and bits combinations are accepted.
 */
package javaapplication10;

import java.util.ArrayList;

/******************************************************************************
 *
 * Two port SRAM (up to 256 x 144) SMIC65NLL
 *
 ******************************************************************************/
public class S65NLLTPSRAM extends S65NLLMemory
{

    /**************************************************************************/
    /* Leaf cells */
    /**************************************************************************/
    private Cell smic_1158tp_swl_hvt_bitcell_v0p1() {
        // Each accessor in this group returns the library cell named in its string, which differs
        // from the method name. The array builders reach these leaves only through these methods,
        // so changing a leaf name means editing one string.
        return leaf("smic65_1158dp_swl_hvt_bitcell_v0p3");
    }

    private Cell smic_1158tp_swl_hvt_edge_v0p1() {
        return leaf("smic65_1158dp_swl_hvt_edge_v0p3");
    }

    private Cell smic_1158tp_swl_hvt_strap_v0p1() {
        return leaf("smic65_1158dp_swl_hvt_strap_v0p3");
    }

    private Cell smic_1158tp_swl_hvt_straptwist_v0p1() {
        return leaf("smic65_1158dp_swl_hvt_straptwist_v0p3");
    }

    private Cell smic_1158tp_swl_hvt_dummy_v0p1() {
        return leaf("smic65_1158dp_swl_hvt_dummy_v0p3");
    }

    private Cell smic_1158tp_swl_hvt_dummy_v0p1_TW() {
        return leaf("smic65_1158dp_swl_hvt_dummy_v0p3_TW");
    }

    private Cell smic_1158tp_swl_hvt_dummyedge_v0p1() {
        return leaf("smic65_1158dp_swl_hvt_dummyedge_v0p3");
    }

    private Cell smic_1158tp_swl_hvt_dummystrap_v0p1() {
        return leaf("smic65_1158dp_swl_hvt_dummystrap_v0p3");
    }

    private Cell smic_1158tp_swl_hvt_dummystrap_twist_v0p1() {
        return leaf("smic65_1158dp_swl_hvt_dummystrap_twist_v0p3");
    }

    private Cell smic_1158_swl_hvt_pcap_v0p1() {
        return leaf("smic65_1158dp_swl_hvt_pcap_v0p3");
    }

    /**
     * Builds the power strip name from x and y, with y of 1 mapped to the Y2 cell, so (32, 1) and
     * (32, 2) both fetch A_POWER_X32Y2_TP. x is not checked here; callers pass 34, 32 or a
     * remainder of 8, 16 or 24.
     */
    private Cell A_POWER_XNYN_TP(int x, int y) {
        assert (y == 1 || y == 2 || y == 4);
        return leaf("A_POWER_X" + x + "Y" + (y == 1 ? 2 : y) + "_TP");

    }

    /**
     * Same naming rule as A_POWER_XNYN_TP, including the Y1 to Y2 mapping, but no assertion guards
     * y.
     */
    private Cell A_POWER_XNYN_TWIST_TP(int x, int y) {
        return leaf("A_POWER_X" + x + "Y" + (y == 1 ? 2 : y) + "_TWIST_TP");
    }

    /**
     * Fetches the YMX..R leaf, using the YMX1R_2 variant for mux 1, and collects its ports on
     * first use. The port list is created before the texts are scanned, so later calls see a
     * non-null list and skip the scan. Only labels that start with DOUT and lie below portmargin
     * become ports. A leaf without texts keeps an empty list.
     */
    private Cell YMXNR_TP(int mux) {
        assert (mux == 1 || mux == 2 || mux == 4);
        String name = (mux == 1 ? "YMX1R_2_TP" : "YMX" + mux + "R_TP");
        Cell ymx = leaf(name);
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            if (ymx.texts == null) {
                return ymx;
            }
            assert (ymx.texts != null);
            for (Text text : ymx.texts) {
                if (text.y < portmargin && text.str.startsWith("DOUT")) {
                    ymx.ports.add(text);
                }
            }
        }
        return ymx;
    }

    /**
     * Same port collection as YMXNR_TP, applied to the _NT variant of the leaf; YN_XN_D1_TP picks
     * this variant only when x is 32.
     */
    private Cell YMXNR_TP_NT(int mux) {
        assert (mux == 1 || mux == 2 || mux == 4);
        String name = (mux == 1 ? "YMX1R_2_TP_NT" : "YMX" + mux + "R_TP_NT");
        Cell ymx = leaf(name);
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            if (ymx.texts == null) {
                return ymx;
            }
            assert (ymx.texts != null);
            for (Text text : ymx.texts) {
                if (text.y < portmargin && text.str.startsWith("DOUT")) {
                    ymx.ports.add(text);
                }
            }
        }
        return ymx;
    }

    /**
     * Fetches the YMX..W leaf, with a _BW_TP suffix when bytewrite is set and _TP otherwise. The
     * one-time port scan keeps labels on m4txtlayer named exactly VDD or VSS, whatever their
     * height. Below portmargin it keeps labels starting with DATA, and labels starting with BWEN
     * only when bytewrite is set.
     */
    private Cell YMXNW_TP(int mux) {
        assert (mux == 1 || mux == 2 || mux == 4);
        String name = (mux == 1 ? "YMX1W_2" : "YMX" + mux + "W");
        name += (bytewrite ? "_BW_TP" : "_TP");
        Cell ymx = leaf(name);
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            if (ymx.texts == null) {
                return ymx;
            }
            assert (ymx.texts != null);
            for (Text text : ymx.texts) {
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                } else if (text.y < portmargin) {
                    if (bytewrite && text.str.startsWith("BWEN")) {
                        ymx.ports.add(text);
                    }
                    if (text.str.startsWith("DATA")) {
                        ymx.ports.add(text);
                    }
                }
            }
        }
        return ymx;
    }

    /**
     * The cap leaves put the mux count straight into the name; unlike the mux leaves, mux 1 has no
     * _2 special case.
     */
    private Cell YMXNR_CAP_LEFT_TP(int mux) {
        assert (mux == 1 || mux == 2 || mux == 4);
        return leaf("YMX" + mux + "R_CAP_LEFT_TP");
    }

    private Cell YMXNW_CAP_LEFT_TP(int mux) {
        assert (mux == 1 || mux == 2 || mux == 4);
        return leaf("YMX" + mux + "W_CAP_LEFT_TP");
    }

    private Cell YMXNR_CAP_RIGHT_TP(int mux) {
        assert (mux == 1 || mux == 2 || mux == 4);
        return leaf("YMX" + mux + "R_CAP_RIGHT_TP");
    }

    private Cell YMXNW_CAP_RIGHT_TP(int mux) {
        assert (mux == 1 || mux == 2 || mux == 4);
        return leaf("YMX" + mux + "W_CAP_RIGHT_TP");
    }

    /**
     * Rounds x up to a stocked logic size: 32 only when x is exactly 32, otherwise 64, 128 or 256.
     * For example, x = 72 with y = 2 selects LogicR_leafcell_X128Y2_TP. The one-time port scan
     * keeps VDD and VSS labels on m4txtlayer and, below portmargin, CENA, CLKA, WENA and every
     * label starting with AA[. Unlike the mux leaves, this method asserts that texts is non-null.
     */
    private Cell LogicR_leafcell_XNYN_TP(int x, int y) {
        assert (y == 1 || y == 2 || y == 4);
        int n = 0;
        if (x == 32) {
            n = 32;
        } else if (x <= 64) {
            n = 64;
        } else if (x <= 128) {
            n = 128;
        } else if (x <= 256) {
            n = 256;
        }
        // n stays 0 if x is above 256; the asserts in every caller keep x within 32..256.
        Cell logic = leaf("LogicR_leafcell_X" + n + "Y" + y + "_TP");
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert (logic.texts != null);
            for (Text text : logic.texts) {
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS")) {
                        logic.ports.add(text);
                    }
                } else if (text.y < portmargin && (text.str.equals("CENA") || text.str.equals("CLKA") || text.str.equals("WENA") || text.str.startsWith("AA["))) {
                    logic.ports.add(text);
                }
            }
        }
        return logic;
    }

    /**
     * Uses the same size rounding as LogicR_leafcell_XNYN_TP and appends _RD and then _S for
     * rowredundancy and sop, so each flag combination maps to its own leaf. The one-time port scan
     * keeps VDD and VSS on m4txtlayer. Below portmargin it keeps CENB, CLKB, WENB and AB[ labels,
     * plus RDE when rowredundancy is set and S[0] to S[2] when sop is set.
     */
    private Cell LogicW_leafcell_XNYN_TP(int x, int y) {
        assert (y == 1 || y == 2 || y == 4);
        int n = 0;
        if (x == 32) {
            n = 32;
        } else if (x <= 64) {
            n = 64;
        } else if (x <= 128) {
            n = 128;
        } else if (x <= 256) {
            n = 256;
        }
        String name = "LogicW_leafcell_X" + n + "Y" + y;
        if (rowredundancy) {
            name += "_RD";
        }
        if (sop) {
            name += "_S";
        }
        name += "_TP";
        Cell logic = leaf(name);
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert (logic.texts != null);
            for (Text text : logic.texts) {
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS")) {
                        logic.ports.add(text);
                    }
                } else if (text.y < portmargin) {
                    if (rowredundancy && text.str.equals("RDE")) {
                        logic.ports.add(text);
                    }
                    if (sop && (text.str.equals("S[0]") || text.str.equals("S[1]") || text.str.equals("S[2]"))) {
                        logic.ports.add(text);
                    }
                    if (text.str.equals("CENB") || text.str.equals("CLKB") || text.str.equals("WENB") || text.str.startsWith("AB[")) {
                        logic.ports.add(text);
                    }
                }
            }
        }
        return logic;
    }

    /**
     * n is 1 to 4; XDECN_TP passes 4 for every full 32-block of x and m / 8 for the remainder.
     */
    private Cell LEAF_XDECNA_TP(int n) {
        assert (1 <= n && n <= 4);
        return leaf("LEAF_XDEC" + n + "A_TP");
    }

    /**
     * XDECN_TP alternates this B leaf with the A leaf: even block positions take A and odd ones
     * take B.
     */
    private Cell LEAF_XDECNB_TP(int n) {
        assert (1 <= n && n <= 4);
        return leaf("LEAF_XDEC" + n + "B_TP");
    }

    private Cell XDEC_POWER_TP() {
        return leaf("XDEC_POWER_TP");
    }

    /**
     * Connector leaves placed by XDEC_CON_TP. PXB0 to PXB3 each serve one 32-block position within
     * every 128 of x; PXC0 serves blocks below 128 and PXC1 serves blocks from 128 up.
     */
    private Cell XDEC_CON_PXB0_TP() {
        return leaf("XDEC_CON_PXB0_TP");
    }

    private Cell XDEC_CON_PXB1_TP() {
        return leaf("XDEC_CON_PXB1_TP");
    }

    private Cell XDEC_CON_PXB2_TP() {
        return leaf("XDEC_CON_PXB2_TP");
    }

    private Cell XDEC_CON_PXB3_TP() {
        return leaf("XDEC_CON_PXB3_TP");
    }

    private Cell XDEC_CON_PXC0_TP() {
        return leaf("XDEC_CON_PXC0_TP");
    }

    private Cell XDEC_CON_PXC1_TP() {
        return leaf("XDEC_CON_PXC1_TP");
    }

    /**************************************************************************/
    /* Array cells                                                            */
    /**************************************************************************/
    private Cell smic_1158_bitcellx4a() {
        // Caches and returns a 2 x 2 tile of the bitcell leaf, placed at the four corners of a w
        // by h grid with transform codes 0, 6, 4 and 2. Like every builder below, it first asks
        // getCell for a stored cell of this name, and builds and registers one through addCell
        // only when none exists.
        String name = "smic_1158_bitcellx4a";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = smic_1158tp_swl_hvt_bitcell_v0p1();
        k = new Cell(name);
        int w = bitcell.width;
        int h = bitcell.height;
        k.put(bitcell, 0, 0, 0);
        k.put(bitcell, w, 0, 6);
        k.put(bitcell, 0, h, 4);
        k.put(bitcell, w, h, 2);
        return addCell(k);
    }

    private Cell smic_1158_bitcellx4b() {
        // Same 2 x 2 tile as smic_1158_bitcellx4a, but the codes of each row are swapped left to
        // right (6, 0 then 2, 4). This gives the B tile that alternates with A along a column.
        String name = "smic_1158_bitcellx4b";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = smic_1158tp_swl_hvt_bitcell_v0p1();
        k = new Cell(name);
        int w = bitcell.width;
        int h = bitcell.height;
        k.put(bitcell, 0, 0, 6);
        k.put(bitcell, w, 0, 0);
        k.put(bitcell, 0, h, 2);
        k.put(bitcell, w, h, 4);
        return addCell(k);
    }

    private Cell smic_1158_edge_x2a() {
        // Two edge leaves one width apart with codes 0 then 6; the b variant below places 6 then
        // 0.
        String name = "smic_1158_edge_x2a";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell edge = smic_1158tp_swl_hvt_edge_v0p1();
        k = new Cell(name);
        int w = edge.width;
        k.put(edge, 0, 0, 0);
        k.put(edge, w, 0, 6);
        return addCell(k);
    }

    private Cell smic_1158_edge_x2b() {
        String name = "smic_1158_edge_x2b";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell edge = smic_1158tp_swl_hvt_edge_v0p1();
        k = new Cell(name);
        int w = edge.width;
        k.put(edge, 0, 0, 6);
        k.put(edge, w, 0, 0);
        return addCell(k);
    }

    private Cell smic_1158_strap_x2a() {
        // The a strap pair uses codes 6 then 0, the reverse order of edge_x2a. a_xNy2_a_tp
        // combines this pair with edge_x2a and bitcellx4a.
        String name = "smic_1158_strap_x2a";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell strap = smic_1158tp_swl_hvt_strap_v0p1();
        k = new Cell(name);
        int w = strap.width;
        k.put(strap, 0, 0, 6);
        k.put(strap, w, 0, 0);
        return addCell(k);
    }

    private Cell smic_1158_strap_x2b() {
        String name = "smic_1158_strap_x2b";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell strap = smic_1158tp_swl_hvt_strap_v0p1();
        k = new Cell(name);
        int w = strap.width;
        k.put(strap, 0, 0, 0);
        k.put(strap, w, 0, 6);
        return addCell(k);
    }

    private Cell smic_1158_straptwist_x2() {
        // Two straptwist leaves with codes 0 and 6; the a and b twist blocks both use this single
        // pair.
        String name = "smic_1158_straptwist_x2";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell twist = smic_1158tp_swl_hvt_straptwist_v0p1();
        k = new Cell(name);
        int w = twist.width;
        k.put(twist, 0, 0, 0);
        k.put(twist, w, 0, 6);
        return addCell(k);
    }

    private Cell a_xNy2_a_tp(int x) {
        // Stacks a column of x/2 bitcellx4a tiles between two edge pairs (the bottom pair with
        // code 4) and caps it with a strap pair. Each put goes at k's current height, so the parts
        // stack upward in call order. For x = 8 the column is edge, four tiles, edge, strap. The
        // width asserts keep all parts in one aligned column.
        assert (x == 8 || x == 16 || x == 24 || x == 32);
        String name = "a_x" + x + "y2_a_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = smic_1158_bitcellx4a();
        Cell edge = smic_1158_edge_x2a();
        Cell strap = smic_1158_strap_x2a();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < x / 2; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell a_xNy2_b_tp(int x) {
        // B twin of a_xNy2_a_tp, built from bitcellx4b, edge_x2b and strap_x2b; a_xNy2_ab_tp
        // alternates the two from one 32-block to the next.
        assert (x == 8 || x == 16 || x == 24 || x == 32);
        String name = "a_x" + x + "y2_b_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = smic_1158_bitcellx4b();
        Cell edge = smic_1158_edge_x2b();
        Cell strap = smic_1158_strap_x2b();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < x / 2; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell a_x34y2_a_tp() {
        // Differs from a_xNy2_a_tp(32) in two ways: an extra strap pair at the bottom and 17 tiles
        // instead of 16. a_xNy2_ab_tp uses it as the first block of every column; all other blocks
        // start with an edge.
        String name = "a_x34y2_a_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = smic_1158_bitcellx4a();
        Cell edge = smic_1158_edge_x2a();
        Cell strap = smic_1158_strap_x2a();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell a_x32y2_a_twist_tp() {
        // Same 16-tile block as a_xNy2_a_tp(32), with the straptwist pair on top in place of the
        // strap pair.
        String name = "a_x32y2_a_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = smic_1158_bitcellx4a();
        Cell edge = smic_1158_edge_x2a();
        Cell strap = smic_1158_strap_x2a();
        Cell twist = smic_1158_straptwist_x2();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        assert (bitcell.width == twist.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(twist, 0, k.height, 0);
        return addCell(k);
    }

    private Cell a_x32y2_b_twist_tp() {
        // B twin of a_x32y2_a_twist_tp, built from the x4b tile and the b edges, with the
        // straptwist pair on top.
        String name = "a_x32y2_b_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = smic_1158_bitcellx4b();
        Cell edge = smic_1158_edge_x2b();
        Cell strap = smic_1158_strap_x2b();
        Cell twist = smic_1158_straptwist_x2();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        assert (bitcell.width == twist.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(twist, 0, k.height, 0);
        return addCell(k);
    }

    private Cell a_x34y2_a_twist_tp() {
        // First-block variant that has both the extra bottom strap and the twist on top;
        // a_xNy2_ab_tp uses it alone as the prefix for x from 40 to 96.
        String name = "a_x34y2_a_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = smic_1158_bitcellx4a();
        Cell edge = smic_1158_edge_x2a();
        Cell strap = smic_1158_strap_x2a();
        Cell twist = smic_1158_straptwist_x2();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        assert (bitcell.width == twist.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(twist, 0, k.height, 0);
        return addCell(k);
    }

    private Cell a_xNy2_ab_tp(int x) {
        // Stacks the full bitcell column for x as n = x/32 full blocks plus a block for the
        // remainder m = x%32. The fixed prefix in ab depends on the range of x; it always starts
        // with the 34-named first block and has the twist in its last entry. After the prefix,
        // even positions take A and odd positions take B, and the remainder takes A when n is
        // even. Example x = 200: n = 6, m = 8; the prefix is 34a, 32b, 32a-twist (j = 3); the loop
        // adds b, a, b for i = 3..5; the remainder is a_xNy2_a_tp(8).
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "a_x" + x + "y2_ab_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        int n = x / 32;
        int m = x % 32;
        int j = 0;
        Cell ab[] = new Cell[4];
        if (x == 32) {
            ab[j++] = a_x34y2_a_tp();
        } else if (40 <= x && x <= 96) {
            ab[j++] = a_x34y2_a_twist_tp();
        } else if (104 <= x && x <= 160) {
            ab[j++] = a_x34y2_a_tp();
            ab[j++] = a_x32y2_b_twist_tp();
        } else if (168 <= x && x <= 224) {
            ab[j++] = a_x34y2_a_tp();
            ab[j++] = a_xNy2_b_tp(32);
            ab[j++] = a_x32y2_a_twist_tp();
        } else if (232 <= x && x <= 256) {
            ab[j++] = a_x34y2_a_tp();
            ab[j++] = a_xNy2_b_tp(32);
            ab[j++] = a_xNy2_a_tp(32);
            ab[j++] = a_x32y2_b_twist_tp();
        }
        k = new Cell(name);
        for (int i = 0; i < j; i++) {
            k.put(ab[i], 0, k.height, 0);
        }
        // Each prefix range starts where n reaches that prefix's length, so j is at most n. The
        // loop fills positions j to n - 1. At x = 40, j = 1 and n = 1, so only an 8-sized
        // remainder of type b follows.
        for (int i = j; i < n; i++) {
            Cell c = (i % 2 == 0 ? a_xNy2_a_tp(32) : a_xNy2_b_tp(32));
            k.put(c, 0, k.height, 0);
        }
        if (m != 0) {
            Cell top = (n % 2 == 0 ? a_xNy2_a_tp(m) : a_xNy2_b_tp(m));
            k.put(top, 0, k.height, 0);
        }
        return addCell(k);
    }

    private Cell bitcell_1158_dummy_2A_tp() {
        // Two dummy leaves stacked one leaf height apart, the lower with code 0 and the upper with
        // code 4; the 2B version swaps the codes.
        String name = "bitcell_1158_dummy_2A_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = smic_1158tp_swl_hvt_dummy_v0p1();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 0);
        k.put(dummy, 0, h, 4);
        return addCell(k);
    }

    private Cell bitcell_1158_dummy_2B_tp() {
        String name = "bitcell_1158_dummy_2B_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = smic_1158tp_swl_hvt_dummy_v0p1();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 4);
        k.put(dummy, 0, h, 0);
        return addCell(k);
    }

    private Cell bitcell_1158_dummy_2A_TW_tp() {
        // Same stacking as bitcell_1158_dummy_2A_tp, but from the _TW dummy leaf; only the
        // bitcellNx1 TW columns use it.
        String name = "bitcell_1158_dummy_2A_TW_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = smic_1158tp_swl_hvt_dummy_v0p1_TW();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 0);
        k.put(dummy, 0, h, 4);
        return addCell(k);
    }

    private Cell bitcell_1158_dummy_2B_TW_tp() {
        String name = "bitcell_1158_dummy_2B_TW_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = smic_1158tp_swl_hvt_dummy_v0p1_TW();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 4);
        k.put(dummy, 0, h, 0);
        return addCell(k);
    }

    private Cell bitcellNx1A_dummy_TW_tp(int x) {
        // Builds a dummy column for one full block or a remainder: dummy edge (code 4), x/2 TW
        // dummy pairs, dummy edge (code 0), then the dummy strap. The B version below uses edge
        // codes 2 and 6 instead. bitcellN_dummy_tp uses these for every block after its fixed
        // prefix.
        assert (x == 8 || x == 16 || x == 24 || x == 32);
        String name = "bitcell" + x + "x1A_dummy_TW_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = bitcell_1158_dummy_2A_TW_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < x / 2; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcellNx1B_dummy_TW_tp(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32);
        String name = "bitcell" + x + "x1B_dummy_TW_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = bitcell_1158_dummy_2B_TW_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 2);
        for (int i = 0; i < x / 2; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell34x1A_dummy_tp() {
        // Dummy counterpart of a_x34y2_a_tp: a bottom strap, 17 dummy pairs and a plain strap on
        // top. It is the first entry of every bitcellN_dummy_tp column.
        String name = "bitcell34x1A_dummy_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = bitcell_1158_dummy_2A_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell32x1A_dummy_tp() {
        // Block of 16 dummy pairs between edges coded 4 and 0; it is the third prefix entry for x
        // from 232 to 256.
        String name = "bitcell32x1A_dummy_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = bitcell_1158_dummy_2A_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 16; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell32x1B_dummy_tp() {
        // B twin of bitcell32x1A_dummy_tp, with edge codes 2 and 6; it is the second prefix entry
        // for x from 168 upward.
        String name = "bitcell32x1B_dummy_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = bitcell_1158_dummy_2B_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < 16; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell32x1A_dummy_twist_tp() {
        // Twist dummy block in which the dummystrap_twist leaf takes the place of the top strap;
        // it closes the prefix for x from 168 to 224.
        String name = "bitcell32x1A_dummy_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = bitcell_1158_dummy_2A_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_twist_v0p1();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell32x1B_dummy_twist_tp() {
        // B twist dummy block; it closes the prefix for x from 104 to 160 and from 232 to 256.
        String name = "bitcell32x1B_dummy_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = bitcell_1158_dummy_2B_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_twist_v0p1();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 2);
        for (int i = 0; i < 16; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell34x1A_dummy_twist_tp() {
        // First-block dummy column with a plain bottom strap and the twist strap on top; it is the
        // whole prefix for x from 40 to 96.
        String name = "bitcell34x1A_dummy_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell dummy = bitcell_1158_dummy_2A_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        Cell twist = smic_1158tp_swl_hvt_dummystrap_twist_v0p1();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        assert (dummy.width == twist.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(twist, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcellN_dummy_tp(int x) {
        // Follows the same block plan as a_xNy2_ab_tp, with dummy blocks in place of bitcell
        // blocks. The prefix entries come from the plain dummy leaf, while the blocks after the
        // prefix and the remainder come from the _TW dummy leaf. Example x = 72: n = 2, m = 8; the
        // prefix is bitcell34x1A_dummy_twist_tp, then bitcellNx1B_dummy_TW_tp(32) at i = 1, then
        // bitcellNx1A_dummy_TW_tp(8) because n is even.
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "bitcell" + x + "_dummy_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        int n = x / 32;
        int m = x % 32;
        int j = 0;
        Cell a[] = new Cell[4];
        if (x == 32) {
            a[j++] = bitcell34x1A_dummy_tp();
        } else if (40 <= x && x <= 96) {
            a[j++] = bitcell34x1A_dummy_twist_tp();
        } else if (104 <= x && x <= 160) {
            a[j++] = bitcell34x1A_dummy_tp();
            a[j++] = bitcell32x1B_dummy_twist_tp();
        } else if (168 <= x && x <= 224) {
            a[j++] = bitcell34x1A_dummy_tp();
            a[j++] = bitcell32x1B_dummy_tp();
            a[j++] = bitcell32x1A_dummy_twist_tp();
        } else if (232 <= x && x <= 256) {
            a[j++] = bitcell34x1A_dummy_tp();
            a[j++] = bitcell32x1B_dummy_tp();
            a[j++] = bitcell32x1A_dummy_tp();
            a[j++] = bitcell32x1B_dummy_twist_tp();
        }
        k = new Cell(name);
        for (int i = 0; i < j; i++) {
            k.put(a[i], 0, k.height, 0);
        }
        for (int i = j; i < n; i++) {
            Cell c = (i % 2 == 0 ? bitcellNx1A_dummy_TW_tp(32) : bitcellNx1B_dummy_TW_tp(32));
            k.put(c, 0, k.height, 0);
        }
        if (m != 0) {
            Cell top = (n % 2 == 0 ? bitcellNx1A_dummy_TW_tp(m) : bitcellNx1B_dummy_TW_tp(m));
            k.put(top, 0, k.height, 0);
        }
        return addCell(k);
    }

    private Cell bitcell_1158_pcap_2A_tp() {
        // Two pcap leaves stacked with codes 0 and 4; the 2B version swaps the codes.
        String name = "bitcell_1158_pcap_2A_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell pcap = smic_1158_swl_hvt_pcap_v0p1();
        k = new Cell(name);
        int h = pcap.height;
        k.put(pcap, 0, 0, 0);
        k.put(pcap, 0, h, 4);
        return addCell(k);
    }

    private Cell bitcell_1158_pcap_2B_tp() {
        String name = "bitcell_1158_pcap_2B_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell pcap = smic_1158_swl_hvt_pcap_v0p1();
        k = new Cell(name);
        int h = pcap.height;
        k.put(pcap, 0, 0, 4);
        k.put(pcap, 0, h, 0);
        return addCell(k);
    }

    private Cell bitcellNx1A_pcap_tp(int x) {
        // Builds a pcap column for one block or a remainder, shaped like the dummy columns: x/2
        // pcap pairs between dummy edges, topped by the dummy strap. The B version uses edge codes
        // 2 and 6.
        assert (x == 8 || x == 16 || x == 24 || x == 32);
        assert (x % 8 == 0);
        String name = "bitcell" + x + "x1A_pcap_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell pcap = bitcell_1158_pcap_2A_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        assert (pcap.width == edge.width);
        assert (pcap.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < x / 2; i++) {
            k.put(pcap, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcellNx1B_pcap_tp(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32);
        assert (x % 8 == 0);
        String name = "bitcell" + x + "x1B_pcap_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell pcap = bitcell_1158_pcap_2B_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        assert (pcap.width == edge.width);
        assert (pcap.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < x / 2; i++) {
            k.put(pcap, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell34x1A_pcap_tp() {
        // First pcap block: a bottom strap, 17 pcap pairs and a top strap.
        String name = "bitcell34x1A_pcap_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell pcap = bitcell_1158_pcap_2A_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        assert (pcap.width == edge.width);
        assert (pcap.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(pcap, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell32x1A_pcap_twist_tp() {
        // pcap A block whose top strap is the dummystrap_twist leaf.
        String name = "bitcell32x1A_pcap_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell pcap = bitcell_1158_pcap_2A_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_twist_v0p1();
        assert (pcap.width == edge.width);
        assert (pcap.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(pcap, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell32x1B_pcap_twist_tp() {
        // pcap B block with edge codes 2 and 6 and the twist strap on top.
        String name = "bitcell32x1B_pcap_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell pcap = bitcell_1158_pcap_2B_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_twist_v0p1();
        assert (pcap.width == edge.width);
        assert (pcap.width == strap.width);
        k = new Cell(name);
        k.put(edge, 0, 0, 2);
        for (int i = 0; i < 16; i++) {
            k.put(pcap, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcell34x1A_pcap_twist_tp() {
        // First pcap block with the twist strap on top; it is the whole prefix for x from 40 to
        // 96.
        String name = "bitcell34x1A_pcap_twist_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell pcap = bitcell_1158_pcap_2A_tp();
        Cell edge = smic_1158tp_swl_hvt_dummyedge_v0p1();
        Cell strap = smic_1158tp_swl_hvt_dummystrap_v0p1();
        Cell twist = smic_1158tp_swl_hvt_dummystrap_twist_v0p1();
        assert (pcap.width == edge.width);
        assert (pcap.width == strap.width);
        assert (pcap.width == twist.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(pcap, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 0);
        k.put(twist, 0, k.height, 0);
        return addCell(k);
    }

    private Cell bitcellN_pcap_tp(int x) {
        // Follows the same block plan as a_xNy2_ab_tp, with pcap blocks. The second prefix entry
        // for x from 168, and every block after the prefix, come from the general
        // bitcellNx1A/B_pcap_tp builders. Example x = 256: n = 8, m = 0; the prefix is 34A, 32B,
        // 32A, 32B-twist, then A, B, A, B for i = 4..7, with no remainder.
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "bitcell" + x + "_pcap_tp";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        int n = x / 32;
        int m = x % 32;
        int j = 0;
        Cell a[] = new Cell[4];
        if (x == 32) {
            a[j++] = bitcell34x1A_pcap_tp();
        } else if (40 <= x && x <= 96) {
            a[j++] = bitcell34x1A_pcap_twist_tp();
        } else if (104 <= x && x <= 160) {
            a[j++] = bitcell34x1A_pcap_tp();
            a[j++] = bitcell32x1B_pcap_twist_tp();
        } else if (168 <= x && x <= 224) {
            a[j++] = bitcell34x1A_pcap_tp();
            a[j++] = bitcellNx1B_pcap_tp(32);
            a[j++] = bitcell32x1A_pcap_twist_tp();
        } else if (232 <= x && x <= 256) {
            a[j++] = bitcell34x1A_pcap_tp();
            a[j++] = bitcellNx1B_pcap_tp(32);
            a[j++] = bitcellNx1A_pcap_tp(32);
            a[j++] = bitcell32x1B_pcap_twist_tp();
        }
        k = new Cell(name);
        for (int i = 0; i < j; i++) {
            k.put(a[i], 0, k.height, 0);
        }
        for (int i = j; i < n; i++) {
            Cell c = (i % 2 == 0 ? bitcellNx1A_pcap_tp(32) : bitcellNx1B_pcap_tp(32));
            k.put(c, 0, k.height, 0);
        }
        if (m != 0) {
            Cell top = (n % 2 == 0 ? bitcellNx1A_pcap_tp(m) : bitcellNx1B_pcap_tp(m));
            k.put(top, 0, k.height, 0);
        }
        return addCell(k);
    }

    /**
     * Builds the power strip column for x from the same blocks as the bitcell column. Strips with
     * 34 or the twist come first, following the x ranges of a_xNy2_ab_tp, then plain 32 strips,
     * then an m strip for the remainder. The strips carry no A/B alternation. Example x = 112: n =
     * 3, m = 16; the prefix is X34 and X32 twist, i = 2 adds X32, and the remainder is X16.
     */
    private Cell AN_POWER_XN_TP(int mux, int x) {
        assert (mux == 1 || mux == 2 || mux == 4);
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "A" + mux + "_POWER_X" + x + "_TP";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        int n = x / 32;
        int m = x % 32;
        int j = 0;
        Cell a[] = new Cell[4];
        if (x == 32) {
            a[j++] = A_POWER_XNYN_TP(34, mux);
        } else if (40 <= x && x <= 96) {
            a[j++] = A_POWER_XNYN_TWIST_TP(34, mux);
        } else if (104 <= x && x <= 160) {
            a[j++] = A_POWER_XNYN_TP(34, mux);
            a[j++] = A_POWER_XNYN_TWIST_TP(32, mux);
        } else if (168 <= x && x <= 224) {
            a[j++] = A_POWER_XNYN_TP(34, mux);
            a[j++] = A_POWER_XNYN_TP(32, mux);
            a[j++] = A_POWER_XNYN_TWIST_TP(32, mux);
        } else if (232 <= x && x <= 256) {
            a[j++] = A_POWER_XNYN_TP(34, mux);
            a[j++] = A_POWER_XNYN_TP(32, mux);
            a[j++] = A_POWER_XNYN_TP(32, mux);
            a[j++] = A_POWER_XNYN_TWIST_TP(32, mux);
        }
        k = new Cell(name);
        for (int i = 0; i < j; i++) {
            k.put(a[i], 0, k.height, 0);
        }
        for (int i = j; i < n; i++) {
            Cell c = A_POWER_XNYN_TP(32, mux);
            k.put(c, 0, k.height, 0);
        }
        if (m != 0) {
            Cell top = A_POWER_XNYN_TP(m, mux);
            k.put(top, 0, k.height, 0);
        }
        return addCell(k);
    }

    /**
     * Core array for mux 2 or 4. It holds one bitcell column for mux 2, or two for mux 4, the
     * second placed at k's right edge with code 6. The power strip column is then laid over them
     * from the origin. The asserts tie the strip width to the column count and keep the strip
     * lower than the columns, so it overlays k rather than extending it.
     */
    private Cell YN_XN_1_TP(int mux, int x) {
        assert (mux == 2 || mux == 4);
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "Y" + mux + "_X" + x + "_1_TP";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell ab = a_xNy2_ab_tp(x);
        Cell power = AN_POWER_XN_TP(mux, x);
        assert (power.width == ab.width * mux / 2);
        assert (power.height < ab.height);
        k = new Cell(name);
        k.put(ab, 0, 0, 0);
        if (mux == 4) {
            k.put(ab, k.width, 0, 6);
        }
        k.put(power, 0, 0, 0);
        return addCell(k);
    }

    /**
     * Builds one slice: the YMX..W leaf at the bottom, the core array above it and the YMX..R leaf
     * on top with code 4, all asserted to the same width. Mux 1 reuses the mux-2 core and ends its
     * name in D2 rather than D1. This matches the array builders' count, where each mux-1 D1 slice
     * stands for 2 bits and each D2 slice for 4. x = 32 picks the _NT read leaf.
     */
    private Cell YN_XN_D1_TP(int mux, int x) {
        assert (mux == 1 || mux == 2 || mux == 4);
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "Y" + mux + "_X" + x + "_D" + (mux == 1 ? 2 : 1);
        name += (bytewrite ? "_BW_TP" : "_TP");
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell ymuxr = (x == 32 ? YMXNR_TP_NT(mux) : YMXNR_TP(mux));
        Cell ab = YN_XN_1_TP(mux == 1 ? 2 : mux, x);
        Cell ymuxw = YMXNW_TP(mux);
        assert (ab.width == ymuxr.width);
        assert (ab.width == ymuxw.width);
        k = new Cell(name);
        k.put(ymuxw, 0, 0, 0);
        k.put(ab, 0, k.height, 0);
        k.put(ymuxr, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Pair of D1 slices, the second placed at k's right edge with code 6. Its D number is double
     * that of the slice: D2, or D4 for mux 1.
     */
    private Cell YN_XN_D2_TP(int mux, int x) {
        assert (mux == 1 || mux == 2 || mux == 4);
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "Y" + mux + "_X" + x + "_D" + (mux == 1 ? 4 : 2);
        name += (bytewrite ? "_BW_TP" : "_TP");
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell d1 = YN_XN_D1_TP(mux, x);
        k = new Cell(name);
        k.put(d1, 0, 0, 0);
        k.put(d1, k.width, 0, 6);
        return addCell(k);
    }

    /**
     * Builds one array side: a left edge column, then d2 slices, then one d1 slice when a
     * remainder is left, then a right edge column. b is how many bits one d2 accounts for (4 for
     * mux 1, 2 otherwise), giving bits / b copies of d2 plus one d1 when bits % b is non-zero.
     * Example mux 2, bits 5: two d2 and one d1. d2 and d1 stay null when their count is zero; the
     * loop and the if then never reach them.
     */
    private Cell array_XNYNDN_right_tp(int x, int mux, int bits) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        assert (mux == 1 || mux == 2 || mux == 4);
        assert (1 <= bits && bits <= 144);
        String name = "array_X" + x + "Y" + mux + "D" + bits + "_right";
        name += (bytewrite ? "_BW_tp" : "_tp");
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        int b = mux == 1 ? 4 : 2;
        Cell d2 = (bits / b > 0) ? YN_XN_D2_TP(mux, x) : null;
        Cell d1 = (bits % b > 0) ? YN_XN_D1_TP(mux, x) : null;
        Cell caprleft = YMXNR_CAP_LEFT_TP(mux);
        Cell capwleft = YMXNW_CAP_LEFT_TP(mux);
        // An odd bits value closes this side with the RIGHT cap leaves; an even one uses the LEFT
        // cap leaves here too, placed with the right-column codes 6 and 2.
        Cell caprright = (bits % 2 > 0) ? YMXNR_CAP_RIGHT_TP(mux) : YMXNR_CAP_LEFT_TP(mux);
        Cell capwright = (bits % 2 > 0) ? YMXNW_CAP_RIGHT_TP(mux) : YMXNW_CAP_LEFT_TP(mux);
        Cell dummy = bitcellN_dummy_tp(x);
        Cell pcap = bitcellN_pcap_tp(x);
        assert (caprleft.width == dummy.width);
        assert (caprleft.width == capwleft.width);
        assert (caprright.width == pcap.width);
        assert (caprright.width == capwright.width);
        k = new Cell(name);
        int h = 0;
        // The left edge column stacks a W cap, the dummy column (code 6) and an R cap (code 4)
        // from y = 0, with h tracking the running height so each slice can be checked against it.
        k.put(capwleft, 0, 0, 0);
        h = capwleft.height;
        k.put(dummy, 0, h, 6);
        h += dummy.height;
        k.put(caprleft, 0, h, 4);
        h += caprleft.height;
        for (int i = 0; i < bits / b; i++) {
            // Slices go left to right at k's current width and y = 0; each assert requires the
            // slice height to equal the edge column height h.
            k.put(d2, k.width, 0, 0);
            assert (d2.height == h);
        }
        if (bits % b > 0) {
            k.put(d1, k.width, 0, 0);
            assert (d1.height == h);
        }
        // The right edge column starts at the width reached after the last slice and stacks again
        // from y = 0, using the pcap column where the left column has the dummy.
        int w = k.width;
        k.put(capwright, w, 0, 6);
        h = capwright.height;
        k.put(pcap, w, h, 0);
        h += pcap.height;
        k.put(caprright, w, h, 2);
        h += caprright.height;
        return addCell(k);
    }

    /**
     * Same slice count and cap choice as array_XNYNDN_right_tp. The only difference is that its
     * left edge column holds the pcap column where the right array holds the dummy column, so no
     * dummy column is built here.
     */
    private Cell array_XNYNDN_left_tp(int x, int mux, int bits) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        assert (mux == 1 || mux == 2 || mux == 4);
        assert (1 <= bits && bits <= 144);
        String name = "array_X" + x + "Y" + mux + "D" + bits + "_left";
        name += (bytewrite ? "_BW_tp" : "_tp");
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        int b = mux == 1 ? 4 : 2;
        Cell d2 = (bits / b > 0) ? YN_XN_D2_TP(mux, x) : null;
        Cell d1 = (bits % b > 0) ? YN_XN_D1_TP(mux, x) : null;
        Cell caprleft = YMXNR_CAP_LEFT_TP(mux);
        Cell capwleft = YMXNW_CAP_LEFT_TP(mux);
        Cell caprright = (bits % 2 > 0) ? YMXNR_CAP_RIGHT_TP(mux) : YMXNR_CAP_LEFT_TP(mux);
        Cell capwright = (bits % 2 > 0) ? YMXNW_CAP_RIGHT_TP(mux) : YMXNW_CAP_LEFT_TP(mux);
        Cell pcap = bitcellN_pcap_tp(x);
        assert (caprleft.width == capwleft.width);
        assert (caprright.width == pcap.width);
        assert (caprright.width == capwright.width);
        k = new Cell(name);
        int h = 0;
        k.put(capwleft, 0, 0, 0);
        h = capwleft.height;
        k.put(pcap, 0, h, 6);
        h += pcap.height;
        k.put(caprleft, 0, h, 4);
        h += caprleft.height;
        for (int i = 0; i < bits / b; i++) {
            k.put(d2, k.width, 0, 0);
            assert (d2.height == h);
        }
        if (bits % b > 0) {
            k.put(d1, k.width, 0, 0);
            assert (d1.height == h);
        }
        int w = k.width;
        k.put(capwright, w, 0, 6);
        h = capwright.height;
        k.put(pcap, w, h, 0);
        h += pcap.height;
        k.put(caprright, w, h, 2);
        h += caprright.height;
        return addCell(k);
    }

    /**
     * Adds connector leaves to decoder cell k with add at absolute offsets, not at k's current
     * height. The 32-block starting at i sits at dy = 670 + (i / 32) times the height of
     * LEAF_XDEC4A. Within a block, up to four copies go at sub-positions i, i + 8, i + 16 and i +
     * 24, each only when that sub-position is below x. The middle two copies share a dy and differ
     * only in code.
     */
    private void XDEC_CON_TP(Cell k, int x) {
        Cell B0 = XDEC_CON_PXB0_TP();
        // B1, B2, B3 and C1 are fetched only when x exceeds the start of their first loop (32, 64,
        // 96, 128), which is exactly when that loop runs. So a null cell is never placed or asked
        // for its height.
        Cell B1 = (x > 32 ? XDEC_CON_PXB1_TP() : null);
        Cell B2 = (x > 64 ? XDEC_CON_PXB2_TP() : null);
        Cell B3 = (x > 96 ? XDEC_CON_PXB3_TP() : null);
        Cell C0 = XDEC_CON_PXC0_TP();
        Cell C1 = (x > 128 ? XDEC_CON_PXC1_TP() : null);

        Cell xdec4 = LEAF_XDECNA_TP(4);
        // B0 serves blocks at 0 and 128, B1 at 32 and 160, B2 at 64 and 192, B3 at 96 and 224.
        // Example x = 40: B0 gets all four copies at i = 0; the B1 loop runs once at i = 32 and
        // places only the first copy, because 40 is not below 40.
        for (int i = 0; i < x; i += 128) {
            int dy = 670 + (i / 32) * xdec4.height;
            if (i + 0 < x) {
                k.add(B0, 0, dy, 0);
            }
            dy += 2 * B0.height;
            if (i + 8 < x) {
                k.add(B0, 0, dy, 4);
            }
            if (i + 16 < x) {
                k.add(B0, 0, dy, 0);
            }
            dy += 2 * B0.height;
            if (i + 24 < x) {
                k.add(B0, 0, dy, 4);
            }
        }
        for (int i = 32; i < x; i += 128) {
            int dy = 670 + (i / 32) * xdec4.height;
            if (i + 0 < x) {
                k.add(B1, 0, dy, 0);
            }
            dy += 2 * B1.height;
            if (i + 8 < x) {
                k.add(B1, 0, dy, 4);
            }
            if (i + 16 < x) {
                k.add(B1, 0, dy, 0);
            }
            dy += 2 * B1.height;
            if (i + 24 < x) {
                k.add(B1, 0, dy, 4);
            }
        }
        for (int i = 64; i < x; i += 128) {
            int dy = 670 + (i / 32) * xdec4.height;
            if (i + 0 < x) {
                k.add(B2, 0, dy, 0);
            }
            dy += 2 * B2.height;
            if (i + 8 < x) {
                k.add(B2, 0, dy, 4);
            }
            if (i + 16 < x) {
                k.add(B2, 0, dy, 0);
            }
            dy += 2 * B2.height;
            if (i + 24 < x) {
                k.add(B2, 0, dy, 4);
            }
        }
        for (int i = 96; i < x; i += 128) {
            int dy = 670 + (i / 32) * xdec4.height;
            if (i + 0 < x) {
                k.add(B3, 0, dy, 0);
            }
            dy += 2 * B3.height;
            if (i + 8 < x) {
                k.add(B3, 0, dy, 4);
            }
            if (i + 16 < x) {
                k.add(B3, 0, dy, 0);
            }
            dy += 2 * B3.height;
            if (i + 24 < x) {
                k.add(B3, 0, dy, 4);
            }
        }
        // C0 covers every block below 128 and C1 every block from 128 to 255, placed beside the Bn
        // leaves of the same block.
        for (int i = 0; i < 128 && i < x; i += 32) {
            int dy = 670 + (i / 32) * xdec4.height;
            if (i + 0 < x) {
                k.add(C0, 0, dy, 0);
            }
            dy += 2 * C0.height;
            if (i + 8 < x) {
                k.add(C0, 0, dy, 4);
            }
            if (i + 16 < x) {
                k.add(C0, 0, dy, 0);
            }
            dy += 2 * C0.height;
            if (i + 24 < x) {
                k.add(C0, 0, dy, 4);
            }
        }
        for (int i = 128; i < 256 && i < x; i += 32) {
            int dy = 670 + (i / 32) * xdec4.height;
            if (i + 0 < x) {
                k.add(C1, 0, dy, 0);
            }
            dy += 2 * C1.height;
            if (i + 8 < x) {
                k.add(C1, 0, dy, 4);
            }
            if (i + 16 < x) {
                k.add(C1, 0, dy, 0);
            }
            dy += 2 * C1.height;
            if (i + 24 < x) {
                k.add(C1, 0, dy, 4);
            }
        }
    }

    /**
     * Stacks one 4-group decoder leaf per full 32-block, alternating A and B, then a remainder
     * leaf of size m / 8 whose type continues the alternation. It then places power leaves from
     * the origin and adds the connectors. Example x = 72: n = 2, m = 8, giving the leaves A, B and
     * LEAF_XDEC1A_TP.
     */
    private Cell XDECN_TP(int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "XDEC" + x + "_TP";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        int n = x / 32;
        int m = x % 32;
        Cell xdec4a = LEAF_XDECNA_TP(4);
        // The B leaf is fetched only when n > 1; with n = 1 the loop runs only at index 0, which
        // takes A.
        Cell xdec4b = n > 1 ? LEAF_XDECNB_TP(4) : null;
        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell x4 = (i % 2 == 0) ? xdec4a : xdec4b;
            k.put(x4, 0, k.height, 0);
        }
        if (m > 0) {
            Cell top = null;
            if (n % 2 == 0) {
                top = LEAF_XDECNA_TP(m / 8);
            } else {
                top = LEAF_XDECNB_TP(m / 8);
            }
            k.put(top, 0, k.height, 0);
        }
        // There are n power leaves when a remainder exists and n - 1 otherwise. x = 32 gives none,
        // x = 64 gives one and x = 72 gives two.
        if (m == 0) {
            n--;
        }
        if (n > 0) {
            Cell power = XDEC_POWER_TP();
            // Power leaves stack from y = 0 by their own height, separate from k's height, so they
            // lie over the decoder leaves.
            for (int i = 0, h = 0; i < n; i++, h += power.height) {
                k.put(power, 0, h, 0);
            }
        }
        XDEC_CON_TP(k, x);
        return addCell(k);
    }

    /**
     * Builds the decoder column: the LogicW leaf at the bottom, XDECN_TP above it and LogicR on
     * top with code 2, all asserted to the same width. The name carries the mux and the _RD and _S
     * flags, because the LogicW leaf changes with them.
     */
    private Cell XDECNYN_TP(int x, int mux) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        assert (mux == 1 || mux == 2 || mux == 4);
        String name = "XDEC" + x + "Y" + mux;
        if (rowredundancy) {
            name += "_RD";
        }
        if (sop) {
            name += "_S";
        }
        name += "_TP";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell logicr = LogicR_leafcell_XNYN_TP(x, mux);
        Cell xdec = XDECN_TP(x);
        Cell logicw = LogicW_leafcell_XNYN_TP(x, mux);
        assert (logicr.width == xdec.width);
        assert (logicr.width == logicw.width);
        k = new Cell(name);
        k.put(logicw, 0, 0, 0);
        k.put(xdec, 0, k.height, 0);
        k.put(logicr, 0, k.height, 2);
        return addCell(k);
    }

    /**
     * Top cell. Its bits asserts match the limits in checkSize. It splits bits between a left and
     * a right array. For mux 2 or 4 the left takes bits / 2 + bits % 2 and the right bits / 2, so
     * bits 9 gives 5 and 4. For mux 1 the right takes bits / 4 * 2 and the left the rest, so bits
     * 10 gives 6 and 4, and bits 6 gives 4 and 2.
     */
    private Cell S65NLLTPSRAM_XNYNDN(int x, int mux, int bits) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        assert (mux == 1 || mux == 2 || mux == 4);
        if (mux == 1) {
            assert (4 <= bits && bits <= 144 && bits % 2 == 0);
        }
        if (mux == 2) {
            assert (2 <= bits && bits <= 72);
        }
        if (mux == 4) {
            assert (2 <= bits && bits <= 36);
        }
        String name = "S65NLLTPSRAM_X" + x + "Y" + mux + "D" + bits;
        if (bytewrite) {
            name += "_BW";
        }
        if (rowredundancy) {
            name += "_RD";
        }
        if (sop) {
            name += "_S";
        }
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        // The left array goes at x offset 160 with code 6. The decoder and then the right array
        // follow at k's current width, and the width is padded by another 160 at the end.
        Cell left = array_XNYNDN_left_tp(x, mux, mux == 1 ? bits / 4 * 2 + bits % 4 : bits / 2 + bits % 2);
        Cell right = array_XNYNDN_right_tp(x, mux, mux == 1 ? bits / 4 * 2 : bits / 2);
        Cell xdec = XDECNYN_TP(x, mux);
        // Both arrays must match the decoder height, which ties the edge column and slice stacks
        // to the logic and decoder stack.
        assert (xdec.height == left.height);
        assert (xdec.height == right.height);
        k = new Cell(name);
        k.put(left, 160, 0, 6);
        k.put(xdec, k.width, 0, 0);
        k.put(right, k.width, 0, 0);
        k.width += 160;
        return addCell(k);
    }

    /**
     * Hook for one macro size; it builds the top cell, or fetches it from the cache when one of
     * the same name and flags already exists.
     */
    @Override
    protected Cell top(int x, int mux, int bits) {
        return S65NLLTPSRAM_XNYNDN(x, mux, bits);
    }

    /**
     * Renames ports in array order to indexed bus names: DATA becomes DB[n], DOUT becomes QA[n]
     * and BWEN becomes BWENB[n], with a separate counter for each kind. The index follows the
     * position in texts, not any number in the old label; for example DATA, DOUT, DATA gives
     * DB[0], QA[0], DB[1]. Labels of other kinds keep their names.
     */
    @Override
    protected void indexPort(Text[] texts) {
        int d = 0, q = 0, bwen = 0;
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].str.startsWith("DATA")) {
                texts[i].str = "DB[" + (d++) + "]";
            } else if (texts[i].str.startsWith("DOUT")) {
                texts[i].str = "QA[" + (q++) + "]";
            } else if (texts[i].str.startsWith("BWEN")) {
                texts[i].str = "BWENB[" + (bwen++) + "]";
            }
        }
    }

    /**
     * Accepts only mux 1, 2 or 4. Word limits scale with the mux: 32..256, 64..512 and 128..1024,
     * that is 32 to 256 times mux. Bit limits are 4..144 and even for mux 1, 2..72 for mux 2 and
     * 2..36 for mux 4, the same bounds the top builder asserts. Returns true once no limit fails.
     */
    @Override
    public boolean checkSize(int words, int mux, int bits) {
        if (mux != 1 && mux != 2 && mux != 4) {
            return false;
        }
        if (mux == 1) {
            if (words < 32 || 256 < words) {
                return false;
            }
            if (bits < 4 || 144 < bits) {
                return false;
            }
            if (bits % 2 != 0) {
                return false;
            }
        } else if (mux == 2) {
            if (words < 64 || 512 < words) {
                return false;
            }
            if (bits < 2 || 72 < bits) {
                return false;
            }
        } else if (mux == 4) {
            if (words < 128 || 1024 < words) {
                return false;
            }
            if (bits < 2 || 36 < bits) {
                return false;
            }
        }
        return true;
    }
}
