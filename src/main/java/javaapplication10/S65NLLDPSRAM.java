/*
 * Builds a parameterised memory layout as a hierarchy of named cells. Leaf accessors load library
 * cells, and small builders tile them into two-by-two blocks and row-stacked columns. Larger
 * builders combine those columns into one-bit slices, left and right bit arrays, row decoders and
 * the top cell that top() returns. Every composite builder first asks getCell for its name and
 * returns any cell already stored there, registering new work through addCell, so a name must
 * encode every parameter and flag that changes its content. The superclass flags bytewrite,
 * rowredundancy and sop pick leaf variants and name suffixes. Building the top cell sets the
 * middle boundary that indexPort later uses to split labels into A and B port names, and checkSize
 * gates the accepted word, mux and bit ranges.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S65NLLDPSRAM extends S65NLLMemory
{
    /* dual port sram compiler */

    private int middle;

    /* base leaf cells */
    private Cell smic_0974dp_swl_hvt_bitcell_v0p1()         { return leaf("smic65_0974dp_swl_hvt_bitcell_v0p3"); }
    /**
     * Each accessor loads one library leaf by the exact string it passes to leaf(); that string,
     * not the method name, is what selects the cell.
     */
    private Cell smic_0974dp_swl_hvt_edge_v0p1()            { return leaf("smic65_0974dp_swl_hvt_edge_v0p3"); }
    private Cell smic_0974dp_swl_hvt_strap_v0p1()           { return leaf("smic65_0974dp_swl_hvt_strap_v0p3"); }
    private Cell smic_0974dp_swl_hvt_straptwist_v0p1()      { return leaf("smic65_0974dp_swl_hvt_straptwist_v0p3"); }
    private Cell smic_0974dp_swl_hvt_dummyin_v0p1()         { return leaf("smic65_0974dp_swl_hvt_dummyin_v0p3"); }
    private Cell smic_0974dp_swl_hvt_dummyout_v0p1()        { return leaf("smic65_0974dp_swl_hvt_dummyout_v0p3"); }
    private Cell smic_0974dp_swl_hvt_dummyedge_a_v0p1()     { return leaf("smic65_0974dp_swl_hvt_dummyedge_a_v0p3"); }
    private Cell smic_0974dp_swl_hvt_dummyedge_b_v0p1()     { return leaf("smic65_0974dp_swl_hvt_dummyedge_b_v0p3"); }
    private Cell smic_0974dp_swl_hvt_dummystrap_v0p1()      { return leaf("smic65_0974dp_swl_hvt_dummystrap_v0p3"); }
    private Cell smic_0974dp_swl_hvt_dummystrap_twist_v0p1()    { return leaf("smic65_0974dp_swl_hvt_dummystrap_twist_v0p3"); }
    private Cell smic_0974dp_swl_hvt_pcap_v0p1()            { return leaf("smic65_0974dp_swl_hvt_pcap_v0p3"); }

    /**
     * The leaf name carries the mux value, so mux 8 gives Y8_TOP_POWER_DP. YN_XN_D1_DP places it
     * on top of each one-bit slice, where its width must equal the power strip's.
     */
    private Cell YN_TOP_POWER_DP(int mux) { return leaf("Y" + mux + "_TOP_POWER_DP"); }

    /**
     * Power pieces are keyed by row count and mux: x 34 and y 8 give A_POWER_X34Y8_DP.
     * AN_POWER_XN_DP stacks these to the full column height.
     */
    private Cell A_POWER_XNYN_DP(int x, int y) { return leaf("A_POWER_X" + x + "Y" + y + "_DP"); }
    /**
     * The twist power piece is used once per column, at the same position in the stack as the
     * twist strap in the bitcell columns.
     */
    private Cell A_POWER_XNYN_TWIST_DP(int x, int y) { return leaf("A_POWER_X" + x + "Y" + y + "_TWIST_DP"); }

    /**
     * array_XNYNDN_dp places this cell at the top of both edge columns and asserts that its width
     * matches the dummy, pcap and cap cells.
     */
    private Cell CN_DM_DP() { return leaf("CN_DM_DP"); }

    /**
     * Loads the column-mux leaf for one data bit, taking the byte-write leaf when bytewrite is
     * set. On first use it derives the leaf's port list from its text labels.
     */
    private Cell YMXNSAWR_DP(int mux) { 
        String name = bytewrite ? "YMX" + mux + "SAWR_BW_DP" : "YMX" + mux + "SAWR_DP";
        Cell ymx = leaf(name);
        // The port list is built only while ports is null, so the filter runs once per leaf and
        // later calls reuse the list. The two bytewrite variants are different leaves and so each
        // gets its own list.
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<>();
            // The label list must already be loaded. With assertions off, a null texts list fails
            // at iterator() instead.
            assert ymx.texts != null;
            Iterator<Text> i = ymx.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                // Labels on m4txtlayer qualify by name alone (VDD or VSS) at any height. Every
                // other label must also lie below portmargin.
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                }
                else if (text.y < portmargin) { 
                    if (text.layer == m3txtlayer) {
                        // BWENA and BWENB are kept only in byte-write builds. In a build without
                        // byte-write they are skipped even if the leaf carries them.
                        if (bytewrite && 
                            (text.str.equals("BWENA") ||
                             text.str.equals("BWENB"))) {
                            ymx.ports.add(text);
                        }
                        // The data-in and data-out labels of both sides are collected here.
                        // indexPort later renames them to indexed DA, DB, QA and QB names.
                        if (text.str.equals("DATAA") ||
                            text.str.equals("DATAB") ||
                            text.str.equals("DOUTA") ||
                            text.str.equals("DOUTB")) {
                            ymx.ports.add(text);
                        }
                    }
                }
            }
        }
        // The same cached Cell object is returned every time, so its ports list is shared by every
        // slice that places it.
        return ymx;
     }
   
    private Cell YMUXN_CAP_DP(int mux) { return leaf("YMUX" + mux + "_CAP_DP"); }

    /**
     * Loads the control logic leaf that matches the row count and mux, and on first use builds its
     * port list from the control and address labels.
     */
    private Cell Logic_leafcell_XNYN_DP(int x, int y) {
        // Rounds the row count up to an available leaf size: 32 stays 32, 40..64 map to 64, then
        // 128, 256 and 512. For example, x 200 gives n 256 and, with mux 8, the leaf
        // Logic_leafcell_X256Y8_DP. Inside the asserted 32..512 range, n is never left at 0.
        int n = 0;
        if (x == 32) n = 32;
        else if (x <= 64) n = 64;
        else if (x <= 128) n = 128;
        else if (x <= 256) n = 256;
        else if (x <= 512) n = 512;
        Cell logic = leaf("Logic_leafcell_X" + n + "Y" + y + "_DP");
        // As with the mux leaf, ports are derived only once per leaf and then reused.
        if (logic.ports == null) {
            logic.ports = new ArrayList<>();
            assert logic.texts != null;
            Iterator<Text> i = logic.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS")) {
                        logic.ports.add(text);
                    }
                }
                else if (text.y < portmargin) { 
                    // CEN, CLK and WEN and each label starting with A[ become ports. indexPort
                    // later gives them A or B side names by their x position.
                    if (text.layer == m3txtlayer) { 
                        if (text.str.equals("CEN") ||
                            text.str.equals("CLK") ||
                            text.str.equals("WEN") ||
                            text.str.startsWith("A[")) {
                            logic.ports.add(text);
                        }
                    }
                }
            }
        }
        return logic; 
    }

    /**
     * Row-decoder leaf accessors: mux 4 has its own leaf, while mux 8 and 16 share the Y8Y16 leaf.
     * The other XDEC accessors below follow the same split.
     */
    private Cell LEAF_XDEC1A_YN_DP(int mux) { 
        assert mux == 4 || mux == 8 || mux == 16;
        if (mux == 4) return leaf("LEAF_XDEC1A_Y4_DP"); 
        else return leaf("LEAF_XDEC1A_Y8Y16_DP"); 
    }
    private Cell LEAF_XDEC1B_YN_DP(int mux) { 
        assert mux == 4 || mux == 8 || mux == 16;
        if (mux == 4) return leaf("LEAF_XDEC1B_Y4_DP"); 
        else return leaf("LEAF_XDEC1B_Y8Y16_DP"); 
    }
    private Cell LEAF_XDEC2A_YN_DP(int mux) { 
        assert mux == 4 || mux == 8 || mux == 16;
        if (mux == 4) return leaf("LEAF_XDEC2A_Y4_DP"); 
        else return leaf("LEAF_XDEC2A_Y8Y16_DP"); 
    }
    private Cell LEAF_XDEC2B_YN_DP(int mux) { 
        assert mux == 4 || mux == 8 || mux == 16;
        if (mux == 4) return leaf("LEAF_XDEC2B_Y4_DP"); 
        else return leaf("LEAF_XDEC2B_Y8Y16_DP"); 
    }
    private Cell LEAF_XDEC3A_YN_DP(int mux) { 
        assert mux == 4 || mux == 8 || mux == 16;
        if (mux == 4) return leaf("LEAF_XDEC3A_Y4_DP"); 
        else return leaf("LEAF_XDEC3A_Y8Y16_DP"); 
    }
    private Cell LEAF_XDEC3B_YN_DP(int mux) { 
        assert mux == 4 || mux == 8 || mux == 16;
        if (mux == 4) return leaf("LEAF_XDEC3B_Y4_DP"); 
        else return leaf("LEAF_XDEC3B_Y8Y16_DP"); 
    }
    private Cell LEAF_XDEC4A_YN_DP(int mux) { 
        assert mux == 4 || mux == 8 || mux == 16;
        if (mux == 4) return leaf("LEAF_XDEC4A_Y4_DP"); 
        else return leaf("LEAF_XDEC4A_Y8Y16_DP"); 
    }
    private Cell LEAF_XDEC4B_YN_DP(int mux) { 
        assert mux == 4 || mux == 8 || mux == 16;
        if (mux == 4) return leaf("LEAF_XDEC4B_Y4_DP"); 
        else return leaf("LEAF_XDEC4B_Y8Y16_DP"); 
    }

    /**
     * Predecoder connector leaves come in three groups of four. XDEC_CON_DP loads only as many of
     * each group as the row count x reaches.
     */
    private Cell XDEC_CON_PXA0_DP() { return leaf("LEAF_CON_PXA0_DP"); }
    private Cell XDEC_CON_PXA1_DP() { return leaf("LEAF_CON_PXA1_DP"); }
    private Cell XDEC_CON_PXA2_DP() { return leaf("LEAF_CON_PXA2_DP"); }
    private Cell XDEC_CON_PXA3_DP() { return leaf("LEAF_CON_PXA3_DP"); }

    private Cell XDEC_CON_PXB0_DP() { return leaf("LEAF_CON_PXB0_DP"); }
    private Cell XDEC_CON_PXB1_DP() { return leaf("LEAF_CON_PXB1_DP"); }
    private Cell XDEC_CON_PXB2_DP() { return leaf("LEAF_CON_PXB2_DP"); }
    private Cell XDEC_CON_PXB3_DP() { return leaf("LEAF_CON_PXB3_DP"); }

    private Cell XDEC_CON_PXC0_DP() { return leaf("LEAF_CON_PXC0_DP"); }
    private Cell XDEC_CON_PXC1_DP() { return leaf("LEAF_CON_PXC1_DP"); }
    private Cell XDEC_CON_PXC2_DP() { return leaf("LEAF_CON_PXC2_DP"); }
    private Cell XDEC_CON_PXC3_DP() { return leaf("LEAF_CON_PXC3_DP"); }

    /**
     * XDECNYN_LEFT_DP and XDECNYN_RIGHT_DP take this _IN leaf when x is above 32 and the _OUT leaf
     * below when x is exactly 32.
     */
    private Cell LEAF_XDEC_TOP_POWER_YN_IN(int mux) {
        assert mux == 4 || mux == 8 || mux == 16; 
        if (mux == 4) return leaf("LEAF_XDEC_TOP_POWER_Y" + mux + "_IN");
        else return leaf("LEAF_XDEC_TOP_POWER_Y8Y16_IN");
    }

    private Cell LEAF_XDEC_TOP_POWER_YN_OUT(int mux) {
        assert mux == 4 || mux == 8 || mux == 16; 
        if (mux == 4) return leaf("LEAF_XDEC_TOP_POWER_Y" + mux + "_OUT");
        else return leaf("LEAF_XDEC_TOP_POWER_Y8Y16_OUT");
    }
 
    /**
     * Unlike the decoder leaves, this connector has a separate leaf for each mux value, with no
     * Y8Y16 sharing. It sits at the base of the left decoder.
     */
    private Cell LEAF_CON_LA_YN(int mux) {
        assert mux == 4 || mux == 8 || mux == 16; 
        return leaf("LEAF_CON_LA_Y" + mux);
    }

    /**
     * Right-side connector. rowredundancy selects the RDE leaf, and the port list keeps only its
     * RDE labels.
     */
    private Cell LEAF_CON_LB_YN(int mux) {
        assert mux == 4 || mux == 8 || mux == 16; 
        String name = rowredundancy ? "LEAF_CON_LB_RDE_Y" + mux : "LEAF_CON_LB_Y" + mux;
        Cell con = leaf(name);
        // This builder also checks texts for null, so a leaf without labels keeps ports null and
        // does not fail here.
        if (con.ports == null && con.texts != null) {
            con.ports = new ArrayList<>();
            assert con.texts != null;
            Iterator<Text> i = con.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                // Any label reading RDE counts, whatever its layer or height. If the leaf has no
                // such label, the list stays empty.
                if (text.str.equals("RDE")) {
                    con.ports.add(text);
                }
            }
        }
        return con;
    }

    /**
     * Used by the top builder only when sop is set, together with the SOP port leaf.
     */
    private Cell LEAF_CON_SOP_YN(int mux) {
        assert mux == 4 || mux == 8 || mux == 16; 
        if (mux == 4) return leaf("LEAF_CON_SOP_Y4");
        else return leaf("LEAF_CON_SOP_Y8Y16");
    }

    /**
     * Fixed connector chosen by row count. x in 65..128 gives _001, x in 129..512 gives _000, and
     * anything else (32..64 in the asserted range) gives _010. For example, mux 8 with x 200 gives
     * LEAF_CON_SOP_Y8Y16_000.
     */
    private Cell LEAF_CON_SOP_YN_FIX(int mux, int x) {
        assert mux == 4 || mux == 8 || mux == 16; 
        if (mux == 4) {
            if (x > 64 && x <= 128) return leaf("LEAF_CON_SOP_Y4_001");
            else if (x > 128 && x <= 512) return leaf("LEAF_CON_SOP_Y4_000");
            else return leaf("LEAF_CON_SOP_Y4_010");
        } else {
            if (x > 64 && x <= 128) return leaf("LEAF_CON_SOP_Y8Y16_001");
            else if (x > 128 && x <= 512) return leaf("LEAF_CON_SOP_Y8Y16_000");
            else return leaf("LEAF_CON_SOP_Y8Y16_010");
        }
    }


    /**
     * SOP port leaf. On first use, its ports are every label whose text starts with S[.
     */
    private Cell LEAF_CON_SOP_PORT_YN(int mux) {
        assert mux == 4 || mux == 8 || mux == 16; 
        Cell sopp = mux == 4 ? leaf("LEAF_CON_SOP_PORT_Y4") : leaf("LEAF_CON_SOP_PORT_Y8Y16");
        if (sopp.ports == null && sopp.texts != null) {
            // build the ports from the cell's text labels
            sopp.ports = new ArrayList<>();
            assert sopp.texts != null;
            Iterator<Text> i = sopp.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.str.startsWith("S[")) {
                    sopp.ports.add(text);
                }
            }
        }
        return sopp;
    }

    /* array builders */

    private Cell smic_0974_bitcellx4a() { 
        // A two-by-two tile of the bitcell, with columns at x 0 and w and rows at y 0 and h, each
        // copy with its own orientation code. Like every builder below, it looks up the name,
        // returns any cached cell, and otherwise builds and registers it.
        String name = "smic_0974_bitcellx4a";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell bitcell = smic_0974dp_swl_hvt_bitcell_v0p1();
        k = new Cell(name);
        int w = bitcell.width;
        int h = bitcell.height;
        // a tile codes: bottom row 0 and 6, top row 4 and 2.
        k.put(bitcell, 0, 0, 0);
        k.put(bitcell, w, 0, 6);
        k.put(bitcell, 0, h, 4);
        k.put(bitcell, w, h, 2);
        return addCell(k);
    }

    /**
     * The same tile as bitcellx4a with the codes swapped between its two columns (6/0 and 2/4).
     * The a and b tiles alternate from block to block up a column.
     */
    private Cell smic_0974_bitcellx4b() { 
        String name = "smic_0974_bitcellx4b";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell bitcell = smic_0974dp_swl_hvt_bitcell_v0p1();
        k = new Cell(name);
        int w = bitcell.width;
        int h = bitcell.height;
        k.put(bitcell, 0, 0, 6);
        k.put(bitcell, w, 0, 0);
        k.put(bitcell, 0, h, 2);
        k.put(bitcell, w, h, 4);
        return addCell(k);
    }

    /**
     * A pair of edge leaves side by side, coded 0 and 6. The b pair reverses this to 6 and 0.
     */
    private Cell smic_0974_edge_x2a() { 
        String name = "smic_0974_edge_x2a";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell edge = smic_0974dp_swl_hvt_edge_v0p1();
        k = new Cell(name);
        int w = edge.width;
        k.put(edge, 0, 0, 0);
        k.put(edge, w, 0, 6);
        return addCell(k);
    }

    private Cell smic_0974_edge_x2b() { 
        String name = "smic_0974_edge_x2b";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell edge = smic_0974dp_swl_hvt_edge_v0p1();
        k = new Cell(name);
        int w = edge.width;
        k.put(edge, 0, 0, 6);
        k.put(edge, w, 0, 0);
        return addCell(k);
    }

    /**
     * The a strap pair uses codes 6 then 0, the reverse of the a edge pair. a_xNy2_a_dp combines
     * it with edge_x2a and bitcellx4a.
     */
    private Cell smic_0974_strap_x2a() { 
        String name = "smic_0974_strap_x2a";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell strap = smic_0974dp_swl_hvt_strap_v0p1();
        k = new Cell(name);
        int w = strap.width;
        k.put(strap, 0, 0, 6);
        k.put(strap, w, 0, 0);
        return addCell(k);
    }

    private Cell smic_0974_strap_x2b() { 
        String name = "smic_0974_strap_x2b";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell strap = smic_0974dp_swl_hvt_strap_v0p1();
        k = new Cell(name);
        int w = strap.width;
        k.put(strap, 0, 0, 0);
        k.put(strap, w, 0, 6);
        return addCell(k);
    }

    /**
     * A single twist strap pair is shared by the a and b twist columns, which both place it with
     * code 4.
     */
    private Cell smic_0974_straptwist_x2() { 
        String name = "smic_0974_straptwist_x2";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell twist = smic_0974dp_swl_hvt_straptwist_v0p1();
        k = new Cell(name);
        int w = twist.width;
        k.put(twist, 0, 0, 0);
        k.put(twist, w, 0, 6);
        return addCell(k);
    }

    /**
     * A column x rows tall and two bitcells wide: an edge row with code 4 at the bottom, x/2
     * two-row tiles, then an edge row and a strap row on top. For example, x 24 stacks 12 tiles.
     * a_xNy2_ab_dp requests only 32 or a remainder of 8, 16 or 24.
     */
    private Cell a_xNy2_a_dp(int x) {
        assert x == 8 || x == 16 || x == 24 || x == 32; 
        String name = "a_x" + x + "y2_a_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell bitcell = smic_0974_bitcellx4a();
        Cell edge = smic_0974_edge_x2a();
        Cell strap = smic_0974_strap_x2a();
        // The edge and strap pairs must be as wide as the tile so the stacked rows align in one
        // column.
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        // Each put uses the current k.height as its y, so the pieces stack upward in the order
        // they are placed.
        for (int i = 0; i < x/2; i++) {
            k.put(bitcell, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * The b form of the column uses the b tile, edge and strap pairs. The stack order is the same
     * as in the a form.
     */
    private Cell a_xNy2_b_dp(int x) {
        assert x == 8 || x == 16 || x == 24 || x == 32; 
        String name = "a_x" + x + "y2_b_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell bitcell = smic_0974_bitcellx4b();
        Cell edge = smic_0974_edge_x2b();
        Cell strap = smic_0974_strap_x2b();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < x/2; i++) {
            k.put(bitcell, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * The bottom piece of most long columns: 17 tiles with a strap row at both the bottom and the
     * top, so it is taller than the 32-row blocks.
     */
    private Cell a_x34y2_a_dp() {
        String name = "a_x34y2_a_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell bitcell = smic_0974_bitcellx4a();
        Cell edge = smic_0974_edge_x2a();
        Cell strap = smic_0974_strap_x2a();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        k = new Cell(name);
        // Unlike the 32-row columns, this one starts with a strap row, so the lower edge sits
        // above it at y equal to the strap's height.
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(bitcell, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * 16 tiles capped by the twist strap pair with code 4 in place of the plain strap. The plain
     * strap is loaded only for the width check.
     */
    private Cell a_x32y2_a_twist_dp() {
        String name = "a_x32y2_a_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell bitcell = smic_0974_bitcellx4a();
        Cell edge = smic_0974_edge_x2a();
        Cell strap = smic_0974_strap_x2a();
        Cell twist = smic_0974_straptwist_x2();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        assert bitcell.width == twist.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(bitcell, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        // The twist pair goes with code 4 at the top; the plain a column puts its strap with code
        // 0 in that position.
        k.put(twist, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * The b counterpart of the twist column. It uses b tiles and b edges but the same shared twist
     * pair.
     */
    private Cell a_x32y2_b_twist_dp() {
        String name = "a_x32y2_b_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell bitcell = smic_0974_bitcellx4b();
        Cell edge = smic_0974_edge_x2b();
        Cell strap = smic_0974_strap_x2b();
        Cell twist = smic_0974_straptwist_x2();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        assert bitcell.width == twist.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(bitcell, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(twist, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Used as the only fixed piece for 40..96 rows: 17 tiles, a plain strap at the bottom and the
     * twist pair at the top.
     */
    private Cell a_x34y2_a_twist_dp() {
        String name = "a_x34y2_a_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell bitcell = smic_0974_bitcellx4a();
        Cell edge = smic_0974_edge_x2a();
        Cell strap = smic_0974_strap_x2a();
        Cell twist = smic_0974_straptwist_x2();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        assert bitcell.width == twist.width;
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(bitcell, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(twist, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Stacks the full bitcell column for x rows from fixed bottom pieces, alternating 32-row
     * filler blocks and a partial top block.
     */
    private Cell a_xNy2_ab_dp(int x) 
    {
        // Every multiple of 8 from 32 to 512 falls into exactly one branch of the table below, so
        // j ends at least 1 in that range.
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        String name = "a_x" + x + "y2_ab_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        // n counts whole 32-row blocks and m the leftover rows (0, 8, 16 or 24). For example, x
        // 200 gives n 6 and m 8.
        int n = x / 32;
        int m = x % 32;
        // The table fills ab with up to eight fixed pieces. The first is always a 34-strap-ended
        // piece, and one more fixed piece is added per further 64-row band. For every x except 32,
        // exactly one twist piece sits last, at index j-1.
        Cell ab[] = new Cell[8];
        int j = 0;
        // j never exceeds n in range, for example x 104 gives j 2 and n 3, so the filler loop
        // below never runs backwards.
        if (x == 32) { ab[j++] = a_x34y2_a_dp(); }
        else if (40 <= x && x <= 96) { ab[j++] = a_x34y2_a_twist_dp(); }
        else if (104 <= x && x <= 160) { ab[j++] = a_x34y2_a_dp(); ab[j++] = a_x32y2_b_twist_dp(); }
        else if (168 <= x && x <= 224) { ab[j++] = a_x34y2_a_dp(); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_x32y2_a_twist_dp(); }
        else if (232 <= x && x <= 288) { ab[j++] = a_x34y2_a_dp(); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_x32y2_b_twist_dp(); }
        else if (296 <= x && x <= 352) { ab[j++] = a_x34y2_a_dp(); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_x32y2_a_twist_dp(); }
        else if (360 <= x && x <= 416) { ab[j++] = a_x34y2_a_dp(); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_x32y2_b_twist_dp(); }
        else if (424 <= x && x <= 480) { ab[j++] = a_x34y2_a_dp(); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_x32y2_a_twist_dp(); }
        else if (488 <= x && x <= 512) { ab[j++] = a_x34y2_a_dp(); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_xNy2_b_dp(32); ab[j++] = a_xNy2_a_dp(32); ab[j++] = a_x32y2_b_twist_dp(); }
        // Trace for x 200: the table gives a34, b32 and the a32 twist (j 3), and the loop adds b,
        // a and b for i 3..5. The remainder m 8 with n 6 even adds a_x8y2_a_dp, giving seven
        // pieces stacked bottom to top.
        k = new Cell(name);
        for (int i = 0; i < j; i++) {
            // The fixed pieces are stacked first, in table order, each at the current height.
            k.put(ab[i], 0, k.height, 0);
        }
        // Filler blocks choose a or b by their index, continuing the alternation the table
        // started. Its twist piece is a when j-1 is even and b when j-1 is odd.
        for (int i = j; i < n; i++) {
            Cell c = i % 2 == 0 ? a_xNy2_a_dp(32) : a_xNy2_b_dp(32);
            k.put(c, 0, k.height, 0);
        }
        if (m != 0) {
            // The partial block sits at index n, so it is the a form when n is even and the b form
            // when n is odd.
            Cell top = n % 2 == 0 ? a_xNy2_a_dp(m) : a_xNy2_b_dp(m);
            k.put(top, 0, k.height, 0);
        }
        return addCell(k);
    }

    /**
     * Two dummyin leaves stacked, codes 4 then 0. The 2B pair reverses this to 0 then 4.
     */
    private Cell bitcell_0974_dummyin_2A_dp() {
        String name = "bitcell_0974_dummyin_2A_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = smic_0974dp_swl_hvt_dummyin_v0p1();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 4);
        k.put(dummy, 0, h, 0);
        return addCell(k);
    }

    private Cell bitcell_0974_dummyin_2B_dp() {
        String name = "bitcell_0974_dummyin_2B_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = smic_0974dp_swl_hvt_dummyin_v0p1();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 0);
        k.put(dummy, 0, h, 4);
        return addCell(k);
    }

    /**
     * The dummyout 2A pair stacks codes 0 then 4, the reverse order of the dummyin 2A pair.
     */
    private Cell bitcell_0974_dummyout_2A_dp() {
        String name = "bitcell_0974_dummyout_2A_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = smic_0974dp_swl_hvt_dummyout_v0p1();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 0);
        k.put(dummy, 0, h, 4);
        return addCell(k);
    }

    private Cell bitcell_0974_dummyout_2B_dp() {
        String name = "bitcell_0974_dummyout_2B_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = smic_0974dp_swl_hvt_dummyout_v0p1();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 4);
        k.put(dummy, 0, h, 0);
        return addCell(k);
    }

    /**
     * A 32-row dummy column: an a edge with code 4, 16 two-row pairs, an edge, then the plain
     * dummy strap with code 6 on top.
     */
    private Cell bitcell32x1A_dummyout_dp() {
        String name = "bitcell32x1A_dummyout_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = bitcell_0974_dummyout_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(dummy, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 6);
        return addCell(k);
    }

    /**
     * Same layout as the A form, but with the b edge leaf and the 2B pairs, so A and B blocks
     * alternate in bitcellN_dummy_dp.
     */
    private Cell bitcell32x1B_dummyout_dp() {
        String name = "bitcell32x1B_dummyout_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = bitcell_0974_dummyout_2B_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_b_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(dummy, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 6);
        return addCell(k);
    }

    /**
     * The bottom dummy piece: 17 pairs with a dummy strap coded 6 at both ends, matching the
     * 17-tile bottom bitcell piece.
     */
    private Cell bitcell34x1A_dummyout_dp() {
        String name = "bitcell34x1A_dummyout_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = bitcell_0974_dummyout_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        k = new Cell(name);
        k.put(strap, 0, 0, 6);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(dummy, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 6);
        return addCell(k);
    }

    /**
     * 16 pairs topped by the twist dummy strap with code 4 in place of the plain strap.
     */
    private Cell bitcell32x1A_dummyout_twist_dp() {
        String name = "bitcell32x1A_dummyout_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = bitcell_0974_dummyout_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_twist_v0p1();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(dummy, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
    }

    private Cell bitcell32x1B_dummyout_twist_dp() {
        String name = "bitcell32x1B_dummyout_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = bitcell_0974_dummyout_2B_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_b_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_twist_v0p1();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < 16; i++) {
            k.put(dummy, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * The 34-row dummy piece with a plain strap at the bottom and the twist strap at the top, used
     * alone for 40..96 rows.
     */
    private Cell bitcell34x1A_dummyout_twist_dp() {
        String name = "bitcell34x1A_dummyout_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = bitcell_0974_dummyout_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        Cell twist = smic_0974dp_swl_hvt_dummystrap_twist_v0p1();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        assert dummy.width == twist.width;
        k = new Cell(name);
        k.put(strap, 0, 0, 6);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++) {
            k.put(dummy, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(twist, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * An x-row column of dummyin pairs, used for the filler and remainder blocks above the fixed
     * pieces of bitcellN_dummy_dp.
     */
    private Cell bitcellNx1A_dummyin_dp(int x) {
        assert x == 8 || x == 16 || x == 24 || x == 32;
        String name = "bitcell" + x + "x1A_dummyin_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = bitcell_0974_dummyin_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < x/2; i++) {
            k.put(dummy, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 6);
        return addCell(k);
    }

    private Cell bitcellNx1B_dummyin_dp(int x) {
        assert x == 8 || x == 16 || x == 24 || x == 32;
        String name = "bitcell" + x + "x1B_dummyin_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell dummy = bitcell_0974_dummyin_2B_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_b_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 4);
        for (int i = 0; i < x/2; i++) {
            k.put(dummy, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 6);
        return addCell(k);
    }

    /**
     * Builds the dummy column with the same range table and a/b alternation as a_xNy2_ab_dp, so
     * both columns have the same piece sequence. The fixed bottom pieces use dummyout cells;
     * filler and remainder blocks use dummyin cells.
     */
    private Cell bitcellN_dummy_dp(int x) 
    {
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        String name = "bitcell" + x + "_dummy_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        int n = x / 32;
        int m = x % 32;
        Cell a[] = new Cell[8];
        int j = 0;
        // The table matches a_xNy2_ab_dp branch for branch. The twist piece is again last among
        // the fixed pieces.
        if (x == 32) { a[j++] = bitcell34x1A_dummyout_dp(); }
        else if (40 <= x && x <= 96) { a[j++] = bitcell34x1A_dummyout_twist_dp(); }
        else if (104 <= x && x <= 160) { a[j++] = bitcell34x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_twist_dp(); }
        else if (168 <= x && x <= 224) { a[j++] = bitcell34x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_twist_dp(); }
        else if (232 <= x && x <= 288) { a[j++] = bitcell34x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_twist_dp(); }
        else if (296 <= x && x <= 352) { a[j++] = bitcell34x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_twist_dp(); }
        else if (360 <= x && x <= 416) { a[j++] = bitcell34x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_twist_dp(); }
        else if (424 <= x && x <= 480) { a[j++] = bitcell34x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_twist_dp(); }
        else if (488 <= x && x <= 512) { a[j++] = bitcell34x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_dp(); a[j++] = bitcell32x1A_dummyout_dp(); a[j++] = bitcell32x1B_dummyout_twist_dp(); }
        k = new Cell(name);
        for (int i = 0; i < j; i++) {
            k.put(a[i], 0, k.height, 0);
        }
        for (int i = j; i < n; i++) {
            // Filler blocks alternate A and B by index, as in the bitcell column.
            Cell c = i % 2 == 0 ? bitcellNx1A_dummyin_dp(32) : bitcellNx1B_dummyin_dp(32);
            k.put(c, 0, k.height, 0);
        }
        if (m != 0) {
            // The remainder block follows n's parity. For example, x 200 (n 6) ends with
            // bitcell8x1A_dummyin_dp.
            Cell top = n % 2 == 0 ?  bitcellNx1A_dummyin_dp(m) : bitcellNx1B_dummyin_dp(m);
            k.put(top, 0, k.height, 0);
        }
        return addCell(k);
    }

    /**
     * Two pcap leaves stacked, codes 0 then 4. The 2B pair reverses this to 4 then 0.
     */
    private Cell bitcell_0974_pcap_2A_dp() {
        String name = "bitcell_0974_pcap_2A_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell pcap = smic_0974dp_swl_hvt_pcap_v0p1();
        k = new Cell(name);
        int h = pcap.height;
        k.put(pcap, 0, 0, 0);
        k.put(pcap, 0, h, 4);
        return addCell(k);
    }

    private Cell bitcell_0974_pcap_2B_dp() {
        String name = "bitcell_0974_pcap_2B_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell pcap = smic_0974dp_swl_hvt_pcap_v0p1();
        k = new Cell(name);
        int h = pcap.height;
        k.put(pcap, 0, 0, 4);
        k.put(pcap, 0, h, 0);
        return addCell(k);
    }


    /**
     * An x-row pcap column: an edge with code 2 at the bottom, x/2 pairs, an edge with code 6, and
     * a plain strap with code 0 on top.
     */
    private Cell bitcellNx1A_pcap_dp(int x) {
        assert x == 8 || x == 16 || x == 24 || x == 32;
        assert x % 8 == 0;
        String name = "bitcell" + x + "x1A_pcap_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell pcap = bitcell_0974_pcap_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        assert pcap.width == edge.width;
        assert pcap.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < x/2; i++) {
            k.put(pcap, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * The B form uses the b edge and 2B pairs with the same stack order.
     */
    private Cell bitcellNx1B_pcap_dp(int x) {
        assert x == 8 || x == 16 || x == 24 || x == 32;
        assert x % 8 == 0;
        String name = "bitcell" + x + "x1B_pcap_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell pcap = bitcell_0974_pcap_2B_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_b_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        assert pcap.width == edge.width;
        assert pcap.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < x/2; i++) {
            k.put(pcap, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * The 34-row pcap piece with a plain strap at both ends, the first fixed piece for x 32 and
     * for x of 104 and above.
     */
    private Cell bitcell34x1A_pcap_dp() {
        String name = "bitcell34x1A_pcap_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell pcap = bitcell_0974_pcap_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        assert pcap.width == edge.width;
        assert pcap.width == strap.width;
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < 17; i++) {
            k.put(pcap, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * 16 pairs with the twist strap coded 2 on top. The B form below differs only in its edge and
     * pair cells.
     */
    private Cell bitcell32x1A_pcap_twist_dp() {
        String name = "bitcell32x1A_pcap_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell pcap = bitcell_0974_pcap_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_twist_v0p1();
        assert pcap.width == edge.width;
        assert pcap.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 2);
        for (int i = 0; i < 16; i++) {
            k.put(pcap, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 2);
        return addCell(k);
    }

    private Cell bitcell32x1B_pcap_twist_dp() {
        String name = "bitcell32x1B_pcap_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell pcap = bitcell_0974_pcap_2B_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_b_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_twist_v0p1();
        assert pcap.width == edge.width;
        assert pcap.width == strap.width;
        k = new Cell(name);
        k.put(edge, 0, 0, 2);
        for (int i = 0; i < 16; i++) {
            k.put(pcap, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 2);
        return addCell(k);
    }

    /**
     * The bottom pcap piece for 40..96 rows: a plain strap at the bottom and the twist strap at
     * the top.
     */
    private Cell bitcell34x1A_pcap_twist_dp() {
        String name = "bitcell34x1A_pcap_twist_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell pcap = bitcell_0974_pcap_2A_dp();
        Cell edge = smic_0974dp_swl_hvt_dummyedge_a_v0p1();
        Cell strap = smic_0974dp_swl_hvt_dummystrap_v0p1();
        Cell twist = smic_0974dp_swl_hvt_dummystrap_twist_v0p1();
        assert pcap.width == edge.width;
        assert pcap.width == strap.width;
        assert pcap.width == twist.width;
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < 17; i++) {
            k.put(pcap, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 6);
        k.put(twist, 0, k.height, 2);
        return addCell(k);
    }

    /**
     * The pcap column follows the same range table and alternation as the bitcell and dummy
     * columns. array_XNYNDN_dp places it on the right edge.
     */
    private Cell bitcellN_pcap_dp(int x) 
    {
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        String name = "bitcell" + x + "_pcap_dp";
        Cell k = getCell(name);
        if (k != null) return k;
        int n = x / 32;
        int m = x % 32;
        Cell a[] = new Cell[8];
        int j = 0;
        if (x == 32) { a[j++] = bitcell34x1A_pcap_dp(); }
        else if (40 <= x && x <= 96) { a[j++] = bitcell34x1A_pcap_twist_dp(); }
        else if (104 <= x && x <= 160) { a[j++] = bitcell34x1A_pcap_dp(); a[j++] = bitcell32x1B_pcap_twist_dp(); }
        else if (168 <= x && x <= 224) { a[j++] = bitcell34x1A_pcap_dp(); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcell32x1A_pcap_twist_dp(); }
        else if (232 <= x && x <= 288) { a[j++] = bitcell34x1A_pcap_dp(); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcell32x1B_pcap_twist_dp(); }
        else if (296 <= x && x <= 352) { a[j++] = bitcell34x1A_pcap_dp(); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcell32x1A_pcap_twist_dp(); }
        else if (360 <= x && x <= 416) { a[j++] = bitcell34x1A_pcap_dp(); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcell32x1B_pcap_twist_dp(); }
        else if (424 <= x && x <= 480) { a[j++] = bitcell34x1A_pcap_dp(); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcell32x1A_pcap_twist_dp(); }
        else if (488 <= x && x <= 512) { a[j++] = bitcell34x1A_pcap_dp(); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcellNx1B_pcap_dp(32); a[j++] = bitcellNx1A_pcap_dp(32); a[j++] = bitcell32x1B_pcap_twist_dp(); }
        k = new Cell(name);
        for (int i = 0; i < j; i++) {
            k.put(a[i], 0, k.height, 0);
        }
        for (int i = j; i < n; i++) {
            Cell c = i % 2 == 0 ? bitcellNx1A_pcap_dp(32) : bitcellNx1B_pcap_dp(32);
            k.put(c, 0, k.height, 0);
        }
        if (m != 0) {
            Cell top = n % 2 == 0 ? bitcellNx1A_pcap_dp(m) : bitcellNx1B_pcap_dp(m);
            k.put(top, 0, k.height, 0);
        }
        return addCell(k);
    }

    /**
     * Power strip for a whole column. It uses the same range table, but pieces are keyed by rows
     * and mux, filler is always A_POWER_X32Y<mux> with no a/b alternation, and the remainder is
     * A_POWER_X<m>Y<mux>.
     */
    private Cell AN_POWER_XN_DP(int mux, int x) {
        assert mux == 4 || mux == 8 || mux == 16; 
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        String name = "A" + mux + "_POWER_X" + x + "_DP";
        Cell k = getCell(name);
        if (k != null) return k;
        int n = x / 32;
        int m = x % 32;
        Cell a[] = new Cell[8];
        int j = 0;
        // Example for mux 4 and x 104: A_POWER_X34Y4_DP and A_POWER_X32Y4_TWIST_DP from the table,
        // one X32Y4 filler for i 2, then X8Y4 for the remainder.
        if (x == 32) { a[j++] = A_POWER_XNYN_DP(34, mux); }
        else if (40 <= x && x <= 96) { a[j++] = A_POWER_XNYN_TWIST_DP(34, mux); }
        else if (104 <= x && x <= 160) { a[j++] = A_POWER_XNYN_DP(34, mux); a[j++] = A_POWER_XNYN_TWIST_DP(32, mux); }
        else if (168 <= x && x <= 224) { a[j++] = A_POWER_XNYN_DP(34, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_TWIST_DP(32, mux); }
        else if (232 <= x && x <= 288) { a[j++] = A_POWER_XNYN_DP(34, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_TWIST_DP(32, mux); }
        else if (296 <= x && x <= 352) { a[j++] = A_POWER_XNYN_DP(34, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_TWIST_DP(32, mux); }
        else if (360 <= x && x <= 416) { a[j++] = A_POWER_XNYN_DP(34, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_TWIST_DP(32, mux); }
        else if (424 <= x && x <= 480) { a[j++] = A_POWER_XNYN_DP(34, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_TWIST_DP(32, mux); }
        else if (488 <= x && x <= 512) { a[j++] = A_POWER_XNYN_DP(34, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_DP(32, mux); a[j++] = A_POWER_XNYN_TWIST_DP(32, mux); }
        k = new Cell(name);
        for (int i = 0; i < j; i++) {
            k.put(a[i], 0, k.height, 0);
        }
        for (int i = j; i < n; i++) {
            Cell c = A_POWER_XNYN_DP(32, mux); 
            k.put(c, 0, k.height, 0);
        }
        if (m != 0) {
            Cell top = A_POWER_XNYN_DP(m, mux);
            k.put(top, 0, k.height, 0);
        }
        return addCell(k);
    }

    /**
     * One data bit: the column-mux leaf at the bottom, mux/2 two-column bitcell stacks side by
     * side above it, the power strip over the same area, and the top power leaf above.
     */
    private Cell YN_XN_D1_DP(int mux, int x) 
    {
        assert mux == 4 || mux == 8 || mux == 16; 
        assert 32 <= x && x <= 512; 
        assert x % 8 == 0;
        // The name carries BW because the mux leaf differs with bytewrite, which keeps both
        // variants apart in the cache.
        String name = "Y" + mux + "_X" + x + "_D1_" + (bytewrite ? "BW_DP" : "DP");
        Cell k = getCell(name);
        if (k != null) return k;
        Cell ab = a_xNy2_ab_dp(x);
        Cell toppower = YN_TOP_POWER_DP(mux);
        Cell power = AN_POWER_XN_DP(mux, x); 
        Cell ymux = YMXNSAWR_DP(mux);
        // Each ab stack is two bitcells wide, so mux/2 stacks give mux columns. For example, mux 8
        // gives four stacks at x 0, w, 2w and 3w and needs power.width 8*w/2 = 4w.
        assert power.width == mux * ab.width / 2;
        assert power.width == toppower.width;
        assert power.width == ymux.width;
        // The power strip must be as tall as the stacks because it is placed over them, not above
        // them.
        assert power.height == ab.height;
        k = new Cell(name);
        k.put(ymux, 0, 0, 0);
        int w = ab.width;
        int h = ymux.height;
        // h is the mux leaf's height, so every stack starts just above it.
        for (int i = 0; i < mux/2; i++) {
            k.put(ab, i*w, h, 0);
        }
        // power goes at the stacks' origin (0, h) and overlays them. toppower then goes at
        // k.height, above that shared region.
        k.put(power, 0, h, 0);
        k.put(toppower, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Two one-bit slices side by side, sharing the D1 cell and its bytewrite suffix.
     */
    private Cell YN_XN_D2_DP(int mux, int x) 
    {
        assert mux == 4 || mux == 8 || mux == 16; 
        assert 32 <= x && x <= 512; 
        assert x % 8 == 0;
        String name = "Y" + mux + "_X" + x + "_D2_" + (bytewrite ? "BW_DP" : "DP");
        Cell k = getCell(name);
        if (k != null) return k;
        Cell d1 = YN_XN_D1_DP(mux, x);
        k = new Cell(name);
        int w = d1.width; 
        k.put(d1, 0, 0, 0);
        k.put(d1, w, 0, 0);
        return addCell(k);
    }

    /**
     * One half of the memory: the left edge column, bits/2 two-bit slices plus one single slice if
     * bits is odd, and the right edge column.
     */
    private Cell array_XNYNDN_dp(int x, int mux, int bits) {
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        assert mux == 4 || mux == 8 || mux == 16; 
        assert 1 <= bits && bits <= 72;
        String name;
        if (bytewrite) {
            name = "array_X" + x + "Y" + mux + "D" + bits + "_BW_dp"; 
        } else {
            name = "array_X" + x + "Y" + mux + "D" + bits + "_dp"; 
        }
        Cell k = getCell(name);
        if (k != null) return k;
        // d2 is null when bits is 1 and d1 is null when bits is even. Each is used only in the
        // branch that needs it.
        Cell d2 = bits / 2 > 0 ? YN_XN_D2_DP(mux, x) : null;
        Cell d1 = bits % 2 > 0 ? YN_XN_D1_DP(mux, x) : null;
        Cell cap = YMUXN_CAP_DP(mux); 
        Cell dummy = bitcellN_dummy_dp(x);
        Cell pcap = bitcellN_pcap_dp(x); 
        Cell cndm = CN_DM_DP();
        // The edge columns stack cap, the dummy or pcap column, and CN_DM_DP, so all of these must
        // share one width.
        assert cndm.width == dummy.width;
        assert cndm.width == pcap.width;
        assert cndm.width == cap.width;
        k = new Cell(name);

        // Left edge column, from the bottom: cap, dummy column, cndm. h ends as its total height.
        int h = 0;
        k.put(cap, 0, 0, 0); 
        h = cap.height;
        k.put(dummy, 0, h, 0);
        h += dummy.height;
        k.put(cndm, 0, h, 0);
        h += cndm.height;

        // Slices are appended at k.width, left to right, and each must be exactly as tall as the
        // edge column (h) or the assertion fails. For example, bits 5 gives two D2 slices then one
        // D1.
        for (int i = 0; i < bits/2; i++) {
            k.put(d2, k.width, 0, 0);
            assert d2.height == h;
        }
   
        if (bits % 2 > 0) {
            k.put(d1, k.width, 0, 0); 
            assert d1.height == h;
        }

        // The right edge column goes at the final width: cap with code 6, the pcap column in place
        // of the dummy column, then cndm.
        int w = k.width;
        k.put(cap, w, 0, 6); 
        h = cap.height;
        k.put(pcap, w, h, 0);
        h += pcap.height;
        k.put(cndm, w, h, 0);
        h += cndm.height;

        return addCell(k);
    }

    /**
     * Adds predecoder connector leaves to an already stacked decoder cell k, using add rather than
     * put, at column dx and at heights aligned to the 32-row XDEC4 blocks.
     */
    private void XDEC_CON_DP(Cell k, int x, int mux) {
        // Later group members are loaded only when x passes their first use: A1..A3 above 8, 16
        // and 24 rows, B1..B3 above 32, 64 and 96, and C1..C3 above 128, 256 and 384. With x at
        // least 32, A1..A3 are always loaded, which the A loop needs because its dy steps run even
        // when an add is skipped.
        Cell A0 = XDEC_CON_PXA0_DP();
        Cell A1 = x > 8 ?  XDEC_CON_PXA1_DP() : null;
        Cell A2 = x > 16 ? XDEC_CON_PXA2_DP() : null;
        Cell A3 = x > 24 ? XDEC_CON_PXA3_DP() : null;
       
        Cell B0 = XDEC_CON_PXB0_DP();
        Cell B1 = x > 32 ? XDEC_CON_PXB1_DP() : null;
        Cell B2 = x > 64 ? XDEC_CON_PXB2_DP() : null;
        Cell B3 = x > 96 ? XDEC_CON_PXB3_DP() : null;

        Cell C0 = XDEC_CON_PXC0_DP();
        Cell C1 = x > 128 ? XDEC_CON_PXC1_DP() : null;
        Cell C2 = x > 256 ? XDEC_CON_PXC2_DP() : null;
        Cell C3 = x > 384 ? XDEC_CON_PXC3_DP() : null;

        Cell xdec4 = LEAF_XDEC4A_YN_DP(mux);    
        int dx = mux == 4 ? 0 : 5240;  // x offset of the predecoder connectors

        // One pass per 32-row block. dy starts at 670 plus the block index times the XDEC4 leaf
        // height, and A0..A3 are stacked in turn, each only while its 8-row slot is below x. For
        // example, x 200 gives seven passes, and the last (i 192) places only A0.
        for (int i = 0; i < x; i += 32) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(A0, dx, dy, 0); dy += A0.height;
            if (i + 8 < x) k.add(A1, dx, dy, 0); dy += A1.height;
            if (i + 16 < x) k.add(A2, dx, dy, 0); dy += A2.height;
            if (i + 24 < x) k.add(A3, dx, dy, 0);
        }

        // B connectors cycle with the block index modulo 4: B0 on blocks 0, 4, 8 and 12, B1 on 1,
        // 5, …, B2 on 2, 6, …, and B3 on 3, 7, …. Within a block, the same leaf goes at dy with
        // code 0, twice at dy plus two heights with codes 4 and 0, and at dy plus four heights
        // with code 4, each gated by its 8-row slot.
        for (int i = 0; i < x; i += 128) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(B0, dx, dy, 0); dy += 2*B0.height;
            if (i + 8 < x) k.add(B0, dx, dy, 4); 
            if (i + 16 < x) k.add(B0, dx, dy, 0); dy += 2*B0.height;
            if (i + 24 < x) k.add(B0, dx, dy, 4); 
        }

        // Starting at i 32 matches B1 being loaded only for x above 32, so B1 is never null when
        // placed. B2 and B3 follow the same rule at 64 and 96.
        for (int i = 32; i < x; i += 128) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(B1, dx, dy, 0); dy += 2*B1.height;
            if (i + 8 < x) k.add(B1, dx, dy, 4); 
            if (i + 16 < x) k.add(B1, dx, dy, 0); dy += 2*B1.height;
            if (i + 24 < x) k.add(B1, dx, dy, 4); 
        }

        for (int i = 64; i < x; i += 128) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(B2, dx, dy, 0); dy += 2*B2.height;
            if (i + 8 < x) k.add(B2, dx, dy, 4); 
            if (i + 16 < x) k.add(B2, dx, dy, 0); dy += 2*B2.height;
            if (i + 24 < x) k.add(B2, dx, dy, 4); 
        }

        for (int i = 96; i < x; i += 128) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(B3, dx, dy, 0); dy += 2*B3.height;
            if (i + 8 < x) k.add(B3, dx, dy, 4); 
            if (i + 16 < x) k.add(B3, dx, dy, 0); dy += 2*B3.height;
            if (i + 24 < x) k.add(B3, dx, dy, 4); 
        }
    
        // C connectors change every four blocks: C0 covers rows 0..127, C1 128..255, C2 256..383
        // and C3 384..511, with the same four-slot pattern as B. For example, x 200 puts C0 on
        // blocks 0..3 and C1 on blocks 4..6.
        for (int i = 0; i < 128 && i < x; i += 32) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(C0, dx, dy, 0); dy += 2*C0.height;
            if (i + 8 < x) k.add(C0, dx, dy, 4); 
            if (i + 16 < x) k.add(C0, dx, dy, 0); dy += 2*C0.height;
            if (i + 24 < x) k.add(C0, dx, dy, 4); 
        }

        for (int i = 128; i < 256 && i < x; i += 32) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(C1, dx, dy, 0); dy += 2*C1.height;
            if (i + 8 < x) k.add(C1, dx, dy, 4); 
            if (i + 16 < x) k.add(C1, dx, dy, 0); dy += 2*C1.height;
            if (i + 24 < x) k.add(C1, dx, dy, 4); 
        }

        for (int i = 256; i < 384 && i < x; i += 32) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(C2, dx, dy, 0); dy += 2*C2.height;
            if (i + 8 < x) k.add(C2, dx, dy, 4); 
            if (i + 16 < x) k.add(C2, dx, dy, 0); dy += 2*C2.height;
            if (i + 24 < x) k.add(C2, dx, dy, 4); 
        }

        for (int i = 384; i < 512 && i < x; i += 32) {
            int dy = 670 + (i/32) * xdec4.height;
            if (i + 0 < x) k.add(C3, dx, dy, 0); dy += 2*C3.height;
            if (i + 8 < x) k.add(C3, dx, dy, 4); 
            if (i + 16 < x) k.add(C3, dx, dy, 0); dy += 2*C3.height;
            if (i + 24 < x) k.add(C3, dx, dy, 4); 
        }
    }

    /**
     * Left decoder column: n XDEC4 blocks alternating A and B from the bottom, a one-, two- or
     * three-slot block for a remainder of 8, 16 or 24 rows, then the connectors added over them.
     */
    private Cell XDECN_LEFT_DP(int x, int mux) {
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        assert mux == 4 || mux == 8 || mux == 16; 
        // This name has an underscore before Y, unlike the XDECNYN names, so the two decoder
        // levels never share a cache entry.
        String name = "XDEC" + x + "_Y" + mux + "_LEFT_DP";
        Cell k = getCell(name);
        if (k != null) return k;
        int n = x / 32;
        int m = x % 32;
        Cell top = null;
        // The remainder block sits at index n, so it is the A form when n is even and the B form
        // when n is odd. For example, x 200 with mux 8 (n 6, m 8) puts LEAF_XDEC1A_Y8Y16_DP on top
        // of six blocks.
        if (n % 2 == 0) {
            if (m == 8)
                top = LEAF_XDEC1A_YN_DP(mux);
            else
            if (m == 16)
                top = LEAF_XDEC2A_YN_DP(mux);
            else
            if (m == 24)
                top = LEAF_XDEC3A_YN_DP(mux);
        } else {
            if (m == 8)
                top = LEAF_XDEC1B_YN_DP(mux);
            else
            if (m == 16)
                top = LEAF_XDEC2B_YN_DP(mux);
            else
            if (m == 24)
                top = LEAF_XDEC3B_YN_DP(mux);
        }
        Cell x32a = LEAF_XDEC4A_YN_DP(mux);    
        // x32b is used only when a second block exists. With n 1 the loop reads index 0 only.
        Cell x32b = n > 1 ? LEAF_XDEC4B_YN_DP(mux) : null;

        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell x32 = i % 2 == 0 ? x32a : x32b;    
            k.put(x32, 0, k.height, 0);
        }
        // top stays null only when m is 0, the one case where it is not placed.
        if (m != 0) k.put(top, 0, k.height, 0);
        // The connectors are added after the stack is complete, at fixed offsets rather than at
        // k.height.
        XDEC_CON_DP(k, x, mux);
        return addCell(k);
    }

    /**
     * The right decoder column mirrors the left one's alternation: it starts with the B block, and
     * its remainder block takes the opposite form to the left side's for the same n.
     */
    private Cell XDECN_RIGHT_DP(int x, int mux) {
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        assert mux == 4 || mux == 8 || mux == 16; 
        String name = "XDEC" + x + "_Y" + mux + "_RIGHT_DP";
        Cell k = getCell(name);
        if (k != null) return k;
        int n = x / 32;
        int m = x % 32;
        Cell top = null;
        if (n % 2 == 0) {
            if (m == 8)
                top = LEAF_XDEC1B_YN_DP(mux);
            else
            if (m == 16)
                top = LEAF_XDEC2B_YN_DP(mux);
            else
            if (m == 24)
                top = LEAF_XDEC3B_YN_DP(mux);
        } else {
            if (m == 8)
                top = LEAF_XDEC1A_YN_DP(mux);
            else
            if (m == 16)
                top = LEAF_XDEC2A_YN_DP(mux);
            else
            if (m == 24)
                top = LEAF_XDEC3A_YN_DP(mux);
        }
        Cell x32b = LEAF_XDEC4B_YN_DP(mux);    
        Cell x32a = n > 1 ? LEAF_XDEC4A_YN_DP(mux) : null;

        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell x32 = i % 2 == 0 ? x32b : x32a;    
            k.put(x32, 0, k.height, 0);
        }
        if (m != 0) k.put(top, 0, k.height, 0);
        XDEC_CON_DP(k, x, mux);
        return addCell(k);
    }

    /**
     * Full left decoder: the connector leaf and the logic leaf both at the origin, the decoder
     * column above them at k.height, and the top power leaf on top.
     */
    private Cell XDECNYN_LEFT_DP(int x, int mux) {
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        assert mux == 4 || mux == 8 || mux == 16; 
        String name = "XDEC" + x + "Y" + mux + "_LEFT_DP";
        Cell k = getCell(name);
        if (k != null) return k;
        // Row counts above 32 take the _IN power leaf; x 32 takes the _OUT leaf.
        Cell power = x > 32 ? LEAF_XDEC_TOP_POWER_YN_IN(mux) : LEAF_XDEC_TOP_POWER_YN_OUT(mux);
        Cell xdec = XDECN_LEFT_DP(x, mux);
        Cell logic = Logic_leafcell_XNYN_DP(x, mux);
        Cell con = LEAF_CON_LA_YN(mux);     
        // All four parts sit in one column, so their widths must match.
        assert logic.width == xdec.width;
        assert logic.width == power.width;
        assert logic.width == con.width;
        k = new Cell(name);
        k.put(con, 0, 0, 0);
        k.put(logic, 0, 0, 0);
        k.put(xdec, 0, k.height, 0);
        k.put(power, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Right-hand decoder built the same way, with the right decoder column and the LB connector.
     */
    private Cell XDECNYN_RIGHT_DP(int x, int mux) {
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        assert mux == 4 || mux == 8 || mux == 16; 
        String name = "XDEC" + x + "Y" + mux + "_RIGHT";
        // The LB connector switches to its RDE leaf with rowredundancy, so the name gets _RD to
        // keep the two builds apart.
        if (rowredundancy) name += "_RD";
        name += "_DP";
        Cell k = getCell(name);
        if (k != null) return k;
        Cell power = x > 32 ? LEAF_XDEC_TOP_POWER_YN_IN(mux) : LEAF_XDEC_TOP_POWER_YN_OUT(mux);
        Cell xdec = XDECN_RIGHT_DP(x, mux);
        Cell logic = Logic_leafcell_XNYN_DP(x, mux);
        Cell con = LEAF_CON_LB_YN(mux);     
        assert logic.width == xdec.width;
        assert logic.width == power.width;
        assert logic.width == con.width;
        k = new Cell(name);
        k.put(con, 0, 0, 0);
        k.put(logic, 0, 0, 0);
        k.put(xdec, 0, k.height, 0);
        k.put(power, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Assembles the top cell from left to right: left array, left decoder, middle connector with
     * an optional SOP port leaf, right decoder, right array.
     */
    private Cell S65NLLDPSRAM_XNYNDN(int x, int mux, int bits) {
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        assert mux == 4 || mux == 8 || mux == 16; 
        // The bit limit halves as mux doubles (144, 72, 36). After the split below, each array
        // gets at most 72, 36 or 18 bits, within array_XNYNDN_dp's 1..72.
        if (mux == 4) assert 2 <= bits && bits <= 144;
        if (mux == 8) assert 2 <= bits && bits <= 72;
        if (mux == 16) assert 2 <= bits && bits <= 36;

        // The name encodes every flag because each one changes a sub-cell or leaf choice.
        String name = "S65NLLDPSRAM_X" + x + "Y" + mux + "D" + bits;
        if (bytewrite) name += "_BW";
        if (rowredundancy) name += "_RD";
        if (sop) name += "_S";
        Cell k = getCell(name);
        if (k != null) return k;

        // The left array gets the larger half: bits 9 gives 5 left and 4 right, and bits 2 gives 1
        // and 1.
        Cell left = array_XNYNDN_dp(x, mux, (bits/2 + bits%2));
        Cell right = array_XNYNDN_dp(x, mux, (bits/2));
        Cell xdecleft = XDECNYN_LEFT_DP(x, mux);
        Cell xdecright = XDECNYN_RIGHT_DP(x, mux); 
        // With sop, the plain SOP connector plus a port leaf are used. Without it, a fixed
        // connector chosen by x and mux is used and there is no port leaf.
        Cell con = sop ? LEAF_CON_SOP_YN(mux) : LEAF_CON_SOP_YN_FIX(mux, x); 
        Cell sopp = sop ? LEAF_CON_SOP_PORT_YN(mux) : null; 
       
        // The arrays and decoders sit side by side, so all four must have the same height.
        assert xdecleft.height == left.height;
        assert xdecleft.height == right.height;
        assert xdecleft.height == xdecright.height;

        k = new Cell(name);

        // The left array goes at x 145 with code 6, leaving a margin matched by the width bump at
        // the end. Every later piece is put at the current k.width.
        k.put(left, 145, 0, 6);
        k.put(xdecleft, k.width, 0, 6);
        // middle records the x right after the left decoder. indexPort sends labels left of it to
        // port A and the rest to port B. It is assigned only on a fresh build, not when the cached
        // cell is returned above.
        middle = k.width;
        // The connector is added at the current width with y equal to the current height, using
        // add rather than put.
        k.add(con, k.width, k.height, 0);
        // The SOP port leaf takes the next x slot only when sop is set; otherwise the right
        // decoder follows directly.
        if (sop) k.put(sopp, k.width, 0, 0); 
        k.put(xdecright, k.width, 0, 0);
        k.put(right, k.width, 0, 0);
        // Adds the same 145-unit margin on the right as the left array's offset.
        k.width += 145; 
        return addCell(k);
    }

    /* entry points */

    @Override
    protected Cell top(int x, int mux, int bits) {
        // Builds or fetches the complete cell for x bitcell rows, mux and bits.
        return S65NLLDPSRAM_XNYNDN(x, mux, bits);
    }

    /**
     * Renames the port labels of a built top cell in place, giving data and byte-write labels
     * indices and control and address labels A or B names.
     */
    @Override
    protected void indexPort(Text[] a) {
        // One running counter per label kind. Each counter becomes that kind's index source below.
        int da = 0, db = 0, qa = 0, qb = 0, bwena = 0, bwenb = 0;
        int bits = 0;
        // bits is the number of DATAA labels. m is its rounded-up half, the same share the left
        // array received in S65NLLDPSRAM_XNYNDN.
        for (int i = 0; i < a.length; i++) {
            if (a[i].str.equals("DATAA")) bits++;     
        }
        int m = (bits/2 + bits % 2);
        for (int i = 0; i < a.length; i++) {
            int j;
            if (a[i].str.equals("DATAA")) {
                // The first m labels of a kind are numbered downward from m-1 to 0, and later ones
                // keep their running count m, m+1 and so on. For example, bits 5 gives m 3, so
                // occurrences 0..4 become DA[2], DA[1], DA[0], DA[3], DA[4]. The result depends on
                // the order of labels in a.
                j = da < m ? m - da - 1 : da;
                a[i].str = "DA[" + j + "]";
                da++;
            }
            else if (a[i].str.equals("DATAB")) {
                // DATAB, DOUTA and DOUTB follow the same rule, all using m from the DATAA count.
                j = db < m ? m - db - 1 : db;
                a[i].str = "DB[" + j + "]";
                db++;
            }
            else if (a[i].str.equals("DOUTA")) {
                j = qa < m ? m - qa - 1 : qa;
                a[i].str = "QA[" + j + "]";
                qa++;
            }
            else if (a[i].str.equals("DOUTB")) {
                j = qb < m ? m - qb - 1 : qb;
                a[i].str = "QB[" + j + "]";
                qb++;
            }
            else if (a[i].str.equals("BWENA")) {
                // The byte-write enables reuse m from the DATAA count as well.
                j = bwena < m ? m  - bwena - 1 : bwena;
                a[i].str = "BWENA[" + j + "]";
                bwena++;
            }
            else if (a[i].str.equals("BWENB")) {
                j = bwenb < m ? m - bwenb - 1 : bwenb;
                a[i].str = "BWENB[" + j + "]";
                bwenb++;
            }
            else 
            if (a[i].str.equals("CLK")) {
                // Control labels are split by x against middle, so middle must come from building
                // this same top cell.
                a[i].str = a[i].x < middle ? "CLKA" : "CLKB";
            }
            else
            if (a[i].str.equals("CEN")) {
                a[i].str = a[i].x < middle ? "CENA" : "CENB";
            }
            else
            if (a[i].str.equals("WEN")) {
                a[i].str = a[i].x < middle ? "WENA" : "WENB";
            }
            else
            if (a[i].str.startsWith("A[")) {
                // substring(1) keeps the bracketed index: A[3] left of middle becomes AA[3], and
                // right of it becomes AB[3].
                String suffix = a[i].str.substring(1);
                a[i].str = a[i].x < middle ? "AA" : "AB";
                a[i].str += suffix;
            }
        }
    }

    /**
     * Accepts mux 4, 8 or 16 with a word range and a bit range for each mux. The bit ranges match
     * the assertions in S65NLLDPSRAM_XNYNDN.
     */
    @Override
    public boolean checkSize(int words, int mux, int bits) {
        if (mux != 4 && mux != 8 && mux != 16) return false; 
        if (mux == 4) {
            // Inclusive word ranges: mux 4 takes 128..1024, mux 8 takes 256..4096 and mux 16 takes
            // 512..8192. For example, mux 8 with words 2048 and bits 40 passes, while words 128 or
            // bits 80 fails.
            if (words < 128 || 1024 < words) return false;
            if (bits < 2 || 144 < bits) return false;
        } else
        if (mux == 8) {
            if (words < 256 || 4096 < words) return false;
            if (bits < 2 || 72 < bits) return false;
        } else
        if (mux == 16) {
            if (words < 512 || 8192 < words) return false;
            if (bits < 2 || 36 < bits) return false;
        }
        return true;
    }
}
