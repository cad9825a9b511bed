/*
 * Assembles the layout of a memory macro from named leaf cells, given a row count x, a column mux
 * of 8, 16 or 32, and a bit count. The call chain runs top, then S65NLLHSSRAM_XNYNDN, which puts a
 * left data array, the XDECNYN_620 row decoder and a right data array side by side. The arrays are
 * built from D2/D1 data columns, and those from bitcell columns (a_xNy2_ab_620), power strips and
 * mux/sense cells, framed by dummy columns, caps and CN_DM cells. Every builder first looks its
 * name up with getCell and registers new cells with addCell, so each name must encode every
 * argument and flag (bytewrite, rowredundancy, sop) that changes the result. Rows are split into
 * an upper part of 8*(x/16) and a lower part rounded up to a multiple of 8, the same way in the
 * decoder, data and dummy columns, and asserts check that the stacked heights agree.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Overrides top, indexPort and checkSize of S65NLLMemory. All other methods are private builders
 * that use the inherited leaf, getCell and addCell calls and the bytewrite, rowredundancy and sop
 * flags.
 */
public class S65NLLHSSRAM extends S65NLLMemory {

    /**
     * Thin wrappers from here on return a library leaf cell by its fixed name, so callers never
     * spell the leaf names themselves.
     */
    private Cell smic_062swl_svt_bitcell_v0p0() {
        return leaf("65smic_062swl_svt_bitcell_v0p0");
    }

    private Cell smic_062swl_svt_edge_v0p0() {
        return leaf("65smic_062swl_svt_edge_v0p0");
    }

    private Cell smic_062swl_svt_strap_v0p0() {
        return leaf("65smic_062swl_svt_strap_v0p0");
    }
    private Cell smic_062swl_svt_dummycell_v0p0() {
        return leaf("65smic_062swl_svt_dummycell_v0p0");
    }
    
    private Cell smic_062swl_svt_dummycell_v0p0_st() {
        return leaf("65smic_062swl_svt_dummycell_v0p0_st");
    }


    /**
     * The name follows mux, for example mux 16 gives "Y16_TOP_POWER_620".
     */
    private Cell YN_TOP_POWER_620(int mux) {
        return leaf("Y" + mux + "_TOP_POWER_620");
    }

    /**
     * Picks the byte-write or plain bottom power leaf and, on first use, derives its port list
     * from its text labels. The two variants are separate leaves, so each one gets its own list.
     */
    private Cell YN_DOWN_POWER_620(int mux) {
        Cell downpower = null;
        if (bytewrite) downpower = leaf("Y" + mux + "_DOWN_POWER_BW_620");
        else
            downpower = leaf("Y" + mux + "_DOWN_POWER_620");

        // Ports are built only while the list is still null. Later calls return the list exactly
        // as first built, so labels or flags changed afterwards are not picked up.
        if (downpower.ports == null) {
            downpower.ports = new ArrayList<Text>();
            assert (downpower.texts != null);
            for (Iterator<Text> i = downpower.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                // On the metal-4 text layer only VDD and VSS are kept, at any height.
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS"))
                        downpower.ports.add(text);
                } else if (text.y > downpower.height - portmargin) {
                    if (bytewrite)
                        if (text.str.equals("BWEN"))
                            downpower.ports.add(text);

                    if (text.str.equals("DATA")
                            || text.str.equals("DOUT"))
                        downpower.ports.add(text);
                }
            }
        }
        return downpower;
    }

    /**
     * For example x 8 and y 16 give "A_POWWER_X8Y16_620", exactly as the code spells it.
     */
    private Cell A_POWER_XNYN_620(int x, int y) {
        return leaf("A_POWWER_X" + x + "Y" + y + "_620");
    }

    private Cell CN_DM_620() {
        return leaf("CN_DM_620");
    }

    /**
     * The byte-write flag selects the "_BW" leaf, for example mux 8 gives "YMX8SAWR_BW_620".
     */
    private Cell YMXNSAWR_620(int mux) {
        return bytewrite ? leaf("YMX" + mux + "SAWR_BW_620") : leaf("YMX"
                + mux + "SAWR_620");
    }

    private Cell YMUXN_CAP_LEFT_620(int mux) {
        return leaf("YMUX" + mux + "_CAP_LEFT_620");
    }

    private Cell YMUXN_CAP_RIGHT_620(int mux) {
        return leaf("YMUX" + mux + "_CAP_RIGHT_620");
    }

    /**
     * Rounds x up to a leaf size bucket: 64 stays 64, 72 to 128 give 128, 136 to 256 give 256, and
     * 264 to 512 give 512. For example x 200 gives "Logic_leafcell_X256Y16_VHS" for y 16. An x
     * above 512 leaves n at 0.
     */
    private Cell Logic_leafcell_XNYN(int x, int y) {
        int n = 0;
        if (x == 64)
            n = 64;
        else if (x <= 128)
            n = 128;
        else if (x <= 256)
            n = 256;
        else if (x <= 512)
            n = 512;
        return leaf("Logic_leafcell_X" + n + "Y" + y + "_VHS");
    }

    private Cell LEAF_XDEC_TOP_POWER() {
        return leaf("LEAF_XDEC_TOP_POWER_VHS");
    }

    private Cell FBcon_620() {
        return leaf("FBcon_620");
    }

    /**
     * Uses the same x bucket as Logic_leafcell_XNYN, picks one of four name suffixes from
     * rowredundancy and sop, and on first use builds the port list from labels near the bottom
     * edge.
     */
    private Cell SOP_DC_XNYN_620(int x, int y) {
        int n = 0;
        if (x == 64)
            n = 64;
        else if (x <= 128)
            n = 128;
        else if (x <= 256)
            n = 256;
        else if (x <= 512)
            n = 512;

        String name;
        // Both flags give "_RD_S", rowredundancy alone gives "_RD", sop alone gives "_S", and
        // neither gives no suffix. For example x 100, y 8 with only sop set gives
        // "SOP_DC_X128Y8_S_620".
        if (rowredundancy && sop)
            name = "SOP_DC_X" + n + "Y" + y + "_RD_S_620";
        else if (rowredundancy)
            name = "SOP_DC_X" + n + "Y" + y + "_RD_620";
        else if (sop)
            name = "SOP_DC_X" + n + "Y" + y + "_S_620";
        else
            name = "SOP_DC_X" + n + "Y" + y + "_620";
        Cell sopdc = leaf(name);

        // As in YN_DOWN_POWER_620, the list is built once per cell object and reused afterwards.
        if (sopdc.ports == null) {
            sopdc.ports = new ArrayList<Text>();
            assert (sopdc.texts != null);
            for (Iterator<Text> i = sopdc.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS"))
                        sopdc.ports.add(text);
                } else if (text.y < portmargin) {
                    if (rowredundancy)
                        if (text.str.equals("RDE"))
                            sopdc.ports.add(text);
                    if (sop)
                        if (text.str.startsWith("S["))
                            sopdc.ports.add(text);
                    if (text.str.equals("CEN") || text.str.equals("CLK")
                            || text.str.equals("WEN")
                            || text.str.startsWith("A["))
                        sopdc.ports.add(text);
                }
            }
        }
        return sopdc;
    }
    
    
    
    /**
     * These four decoder leaves are chosen by XDECN: XDEC4 is repeated for each full 32 rows, and
     * XDEC1 to XDEC3 cover a remainder of 8, 16 or 24 rows.
     */
    private Cell LEAF_XDEC1_VHSSRAM() {
        return leaf("LEAF_XDEC1_VHSSRAM");
    }

    private Cell LEAF_XDEC2_VHSSRAM() {
        return leaf("LEAF_XDEC2_VHSSRAM");
    }

    private Cell LEAF_XDEC3_VHSSRAM() {
        return leaf("LEAF_XDEC3_VHSSRAM");
    }

    private Cell LEAF_XDEC4_VHSSRAM() {
        return leaf("LEAF_XDEC4_VHSSRAM");
    }

    /**
     * The connector leaves are placed only by XDEC_CON, at fixed coordinates inside each XDECN
     * cell.
     */
    private Cell XDEC_CON_PXA0_SRAM() {
        return leaf("LEAF_CON_PXA0_VHSSRAM");
    }

    private Cell XDEC_CON_PXA1_SRAM() {
        return leaf("LEAF_CON_PXA1_VHSSRAM");
    }

    private Cell XDEC_CON_PXB0_SRAM() {
        return leaf("LEAF_CON_PXB0_VHSSRAM");
    }

    private Cell XDEC_CON_PXB1_SRAM() {
        return leaf("LEAF_CON_PXB1_VHSSRAM");
    }

    private Cell XDEC_CON_PXB2_SRAM() {
        return leaf("LEAF_CON_PXB2_VHSSRAM");
    }

    private Cell XDEC_CON_PXB3_SRAM() {
        return leaf("LEAF_CON_PXB3_VHSSRAM");
    }

    private Cell XDEC_CON_PXC0_SRAM() {
        return leaf("LEAF_CON_PXC0_VHSSRAM");
    }

    private Cell XDEC_CON_PXC1_SRAM() {
        return leaf("LEAF_CON_PXC1_VHSSRAM");
    }

    private Cell XDEC_CON_PXC2_SRAM() {
        return leaf("LEAF_CON_PXC2_VHSSRAM");
    }

    private Cell XDEC_CON_PXC3_SRAM() {
        return leaf("LEAF_CON_PXC3_VHSSRAM");
    }
    

    
    /**
     * Builds a 2x2 block of the bitcell leaf at (0,0), (w,0), (0,h) and (w,h), each with its own
     * orientation code. Like every builder below, it returns the cell already registered under its
     * name, or builds it once and registers it through addCell.
     */
    private Cell smic_062_bitcellx4a() {
        final String name = "smic_062_bitcellx4a_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell bitcell = smic_062swl_svt_bitcell_v0p0();

        k = new Cell(name);

        int w = bitcell.width, h = bitcell.height;
        k.put(bitcell, 0, 0, 0);
        k.put(bitcell, w, 0, 6);
        k.put(bitcell, 0, h, 4);
        k.put(bitcell, w, h, 2);

        return addCell(k);
    }

    /**
     * Same four positions as smic_062_bitcellx4a, with the orientation codes swapped in pairs (0
     * with 6, 4 with 2).
     */
    private Cell smic_062_bitcellx4b() {
        final String name = "smic_062_bitcellx4b_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell bitcell = smic_062swl_svt_bitcell_v0p0();

        k = new Cell(name);

        int w = bitcell.width, h = bitcell.height;
        k.put(bitcell, 0, 0, 6);
        k.put(bitcell, w, 0, 0);
        k.put(bitcell, 0, h, 2);
        k.put(bitcell, w, h, 4);

        return addCell(k);
    }

    /**
     * Two edge leaves side by side, so the pair matches the width of a two-cell-wide bitcell
     * block, as the column builders assert.
     */
    private Cell smic_062_edge_x2a() {
        final String name = "smic_062_edge_x2a_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell edge = smic_062swl_svt_edge_v0p0();
        k = new Cell(name);

        int w = edge.width;
        k.put(edge, 0, 0, 0);
        k.put(edge, w, 0, 6);
        return addCell(k);
    }

    /**
     * Same as smic_062_edge_x2a with the two orientation codes swapped.
     */
    private Cell smic_062_edge_x2b() {
        final String name = "smic_062_edge_x2b_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell edge = smic_062swl_svt_edge_v0p0();
        k = new Cell(name);

        int w = edge.width;
        k.put(edge, 0, 0, 6);
        k.put(edge, w, 0, 0);
        return addCell(k);
    }

    /**
     * Two strap leaves side by side, with the same width rule as the edge pairs.
     */
    private Cell smic_062_strap_x2() {
        final String name = "smic_062_strap_x2_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell strap = smic_062swl_svt_strap_v0p0();
        k = new Cell(name);

        int w = strap.width;
        k.put(strap, 0, 0, 0);
        k.put(strap, w, 0, 6);
        return addCell(k);
    }


    /**
     * Closing piece of a bitcell column, stacked bottom to top as strap, edge, x/2 blocks, edge
     * and strap, so x 8 gives 4 blocks. The value 34 is allowed here because a_xNy2_ab_620 asks
     * for it only when the whole column is this one piece.
     */
    private Cell a_xNy2_a_top_620(int x) {
        // n=[8,16,24,32,34]
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 34);

        final String name = "a_x" + x + "y2_a_top_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell bitcell = smic_062_bitcellx4a();
        Cell edge = smic_062_edge_x2a();
        Cell strap = smic_062_strap_x2();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        // Each put at k.height places the next piece on the current top edge, so the column grows
        // upward in call order.
        for (int i = 0; i < x / 2; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);

        return addCell(k);
    }

    /**
     * B-phase closing piece, built from smic_062_bitcellx4b and the B edges with different strap
     * orientations. It does not take 34, because a_xNy2_ab_620 picks the B top only for an odd
     * body count, and 34 arises only when there are no body pieces.
     */
    private Cell a_xNy2_b_top_620(int x) {
        // n=[8,16,24,32]
        assert (x == 8 || x == 16 || x == 24 || x == 32);

        final String name = "a_x" + x + "y2_b_top_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell bitcell = smic_062_bitcellx4b();
        Cell edge = smic_062_edge_x2b();
        Cell strap = smic_062_strap_x2();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, k.height, 4);
        k.put(edge, 0, k.height, 4);

        for (int i = 0; i < x / 2; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Body piece of 16 A blocks between a bottom strap and two edges. It has no top strap, because
     * the next piece starts with its own strap.
     */
    private Cell a_x32y2_a_620() {
        final String name = "a_x32y2_a_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell bitcell = smic_062_bitcellx4a();
        Cell edge = smic_062_edge_x2a();
        Cell strap = smic_062_strap_x2();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 16; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * B-phase body piece: the same stack as a_x32y2_a_620 with the B blocks and edge and a strap
     * in orientation 4.
     */
    private Cell a_x32y2_b_620() {
        final String name = "a_x32y2_b_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell bitcell = smic_062_bitcellx4b();
        Cell edge = smic_062_edge_x2b();
        Cell strap = smic_062_strap_x2();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 4);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 16; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Like a_x32y2_a_620 but with 17 blocks. a_xNy2_ab_620 always uses it as the first body piece.
     */
    private Cell a_x34y2_a_620() {
        final String name = "a_x34y2_a_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell bitcell = smic_062_bitcellx4a();
        Cell edge = smic_062_edge_x2a();
        Cell strap = smic_062_strap_x2();
        assert (bitcell.width == edge.width);
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Builds a full bitcell column for x rows out of body pieces of 34 or 32 and a closing top
     * piece, with A and B phases alternating from the bottom up.
     */
    private Cell a_xNy2_ab_620(int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);

        final String name = "a_x" + x + "y2_ab_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        // If x divides by 32 exactly, the last 32 moves into the top piece, or into a 34 top when
        // that leaves no body. For example x 64 gives n 1 and top 32, x 32 gives n 0 and top 34,
        // and x 104 gives n 3 and top 8.
        int n = x / 32, m = x % 32;
        if (m == 0) {
            m = (--n) > 0 ? 32 : 34;
        }
        // The top continues the alternation: after n body pieces it is B when n is odd. Pieces
        // that n will not use are left null and never read.
        Cell top = (n % 2 == 1) ? a_xNy2_b_top_620(m) : a_xNy2_a_top_620(m);
        Cell a32 = (n >= 3) ? a_x32y2_a_620() : null;
        Cell b32 = (n >= 2) ? a_x32y2_b_620() : null;
        Cell a34 = (n >= 1) ? a_x34y2_a_620() : null;
        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            // Index 0 is always the 34 piece, then odd indexes are B and even ones are A. So x 104
            // stacks a34, b32, a32 and then a B top of 8.
            Cell c = (i == 0) ? a34 : ((i % 2 == 1) ? b32 : a32);
            k.put(c, 0, k.height, 0);
        }
        k.put(top, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Two dummy cells stacked vertically, the upper one in orientation 4. This is the
     * one-cell-wide A unit of the dummy columns.
     */
    private Cell bitcell_dummy_lr_2A_620() {
        final String name = "bitcell_dummy_lr_2A_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = smic_062swl_svt_dummycell_v0p0();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 0);
        k.put(dummy, 0, h, 4);
        return addCell(k);
    }

    /**
     * Same stack as bitcell_dummy_lr_2A_620 with the two orientations swapped.
     */
    private Cell bitcell_dummy_lr_2B_620() {
        final String name = "bitcell_dummy_lr_2B_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = smic_062swl_svt_dummycell_v0p0();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 4);
        k.put(dummy, 0, h, 0);
        return addCell(k);
    }

    /**
     * Dummy counterpart of a_xNy2_a_top_620. It uses single edge and strap leaves, since the dummy
     * unit is one cell wide, as the width asserts check.
     */
    private Cell bitcellNx1A_dummy_top_620(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 34);

        final String name = "bitcell" + x + "x1A_dummy_top_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_lr_2A_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < x / 2; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * B-phase dummy top. Its edges use orientation codes 2 and 6, where the A top uses 4 and 0,
     * and its straps are flipped in the same pattern as a_xNy2_b_top_620.
     */
    private Cell bitcellNx1B_dummy_top_620(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32);

        final String name = "bitcell" + x + "x1B_dummy_top_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_lr_2B_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 4);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < x / 2; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Dummy body piece of 16 units without a top strap, matching a_x32y2_a_620.
     */
    private Cell bitcell32x1A_dummy_620() {
        final String name = "bitcell32x1A_dummy_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_lr_2A_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 16; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * B-phase dummy body piece of 16 units, with the edge orientations used by
     * bitcellNx1B_dummy_top_620.
     */
    private Cell bitcell32x1B_dummy_620() {
        final String name = "bitcell32x1B_dummy_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_lr_2B_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 4);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < 16; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 6);
        return addCell(k);
    }

    /**
     * First dummy body piece, with 17 units, matching a_x34y2_a_620.
     */
    private Cell bitcell34x1A_dummy_620() {
        final String name = "bitcell34x1A_dummy_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_lr_2A_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        return addCell(k);
    }
    
    
    /**
     * Same as bitcell_dummy_lr_2A_620 but built from the "_st" dummy leaf. Every "_st" builder
     * below mirrors its plain counterpart with this unit.
     */
    private Cell bitcell_dummy_left_2A_st_620() {
        final String name = "bitcell_dummy_left_2A_st_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = smic_062swl_svt_dummycell_v0p0_st();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 0);
        k.put(dummy, 0, h, 4);
        return addCell(k);
    }

    /**
     * "_st" version of the B dummy unit.
     */
    private Cell bitcell_dummy_left_2B_st_620() {
        final String name = "bitcell_dummy_left_2B_st_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = smic_062swl_svt_dummycell_v0p0_st();
        k = new Cell(name);
        int h = dummy.height;
        k.put(dummy, 0, 0, 4);
        k.put(dummy, 0, h, 0);
        return addCell(k);
    }    
    
    
    /**
     * "_st" version of bitcellNx1A_dummy_top_620, with the same accepted sizes and stack order.
     */
    private Cell bitcellNx1A_dummy_st_top_620(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 34);

        final String name = "bitcell" + x + "x1A_dummy_st_top_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_left_2A_st_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < x / 2; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * "_st" version of bitcellNx1B_dummy_top_620.
     */
    private Cell bitcellNx1B_dummy_st_top_620(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32);

        final String name = "bitcell" + x + "x1B_dummy_st_top_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_left_2B_st_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 4);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < x / 2; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * "_st" version of bitcell32x1A_dummy_620.
     */
    private Cell bitcell32x1A_dummy_st_620() {
        final String name = "bitcell32x1A_dummy_st_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_left_2A_st_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 16; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * "_st" version of bitcell32x1B_dummy_620.
     */
    private Cell bitcell32x1B_dummy_st_620() {
        final String name = "bitcell32x1B_dummy_st_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_left_2B_st_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 4);
        k.put(edge, 0, k.height, 2);
        for (int i = 0; i < 16; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 6);
        return addCell(k);
    }

    /**
     * "_st" version of bitcell34x1A_dummy_620.
     */
    private Cell bitcell34x1A_dummy_st_620() {
        final String name = "bitcell34x1A_dummy_st_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell dummy = bitcell_dummy_left_2A_st_620();
        Cell edge = smic_062swl_svt_edge_v0p0();
        Cell strap = smic_062swl_svt_strap_v0p0();
        assert (dummy.width == edge.width);
        assert (dummy.width == strap.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(edge, 0, k.height, 4);
        for (int i = 0; i < 17; i++)
            k.put(dummy, 0, k.height, 0);
        k.put(edge, 0, k.height, 0);
        return addCell(k);
    }    


    /**
     * Dummy column for x rows, split into pieces exactly as in a_xNy2_ab_620, so for the same x it
     * has the same piece sequence and phases as the bitcell column.
     */
    private Cell bitcellN_dummy_620(int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);

        final String name = "bitcell" + x + "_dummy_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        int n = x / 32, m = x % 32;
        if (m == 0) {
            m = (--n) > 0 ? 32 : 34;
        }
        Cell top = (n % 2 == 1) ? bitcellNx1B_dummy_top_620(m) : bitcellNx1A_dummy_top_620(m);
        Cell a32 = (n >= 3) ? bitcell32x1A_dummy_620() : null;
        Cell b32 = (n >= 2) ? bitcell32x1B_dummy_620() : null;
        Cell a34 = (n >= 1) ? bitcell34x1A_dummy_620() : null;
        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell c = (i == 0) ? a34 : ((i % 2 == 1) ? b32 : a32);
            k.put(c, 0, k.height, 0);
        }
        k.put(top, 0, k.height, 0);
        return addCell(k);
    }


    /**
     * "_st" dummy column, decomposed the same way. Only the right array's left frame uses it, in
     * place of the lower dummy column.
     */
    private Cell bitcellN_dummy_st_620(int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);

        final String name = "bitcell" + x + "_dummy_st_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        int n = x / 32, m = x % 32;
        if (m == 0) {
            m = (--n) > 0 ? 32 : 34;
        }
        Cell top = (n % 2 == 1) ? bitcellNx1B_dummy_st_top_620(m) : bitcellNx1A_dummy_st_top_620(m);
        Cell a32 = (n >= 3) ? bitcell32x1A_dummy_st_620() : null;
        Cell b32 = (n >= 2) ? bitcell32x1B_dummy_st_620() : null;
        Cell a34 = (n >= 1) ? bitcell34x1A_dummy_st_620() : null;
        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell c = (i == 0) ? a34 : ((i % 2 == 1) ? b32 : a32);
            k.put(c, 0, k.height, 0);
        }
        k.put(top, 0, k.height, 0);
        return addCell(k);
    }    


    /**
     * Power strip for x rows: one 34 leaf, then 32 leaves for the remaining full blocks, then a
     * remainder leaf.
     */
    private Cell AN_POWER_XN_1_620(int mux, int x) {
        assert (mux == 8 || mux == 16 || mux == 32);
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);

        final String name = "A" + mux + "_POWER_X" + x + "_1_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        // Unlike the bitcell column, there is no adjustment when x divides by 32. x 64 gives
        // pieces 34 and 32, and x 40 gives 34 and then an 8 leaf.
        int n = x / 32, m = x % 32;
        Cell top = (m > 0) ? A_POWER_XNYN_620(m, mux) : null;
        Cell a32 = (n > 1) ? A_POWER_XNYN_620(32, mux) : null;
        Cell a34 = (n > 0) ? A_POWER_XNYN_620(34, mux) : null;
        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell c = (i == 0) ? a34 : a32;
            k.put(c, 0, k.height, 0);
        }
        if (m != 0)
            k.put(top, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Upper data block for one bit. It puts mux/2 bitcell columns side by side, overlays the power
     * strip at the origin, and stacks the top power leaf above.
     */
    private Cell YN_XN_1_UP_620(int mux, int x) {
        assert (mux == 8 || mux == 16 || mux == 32);
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);

        final String name = "Y" + mux + "_X" + x + "_1_UP_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell ab = a_xNy2_ab_620(x);
        Cell toppower = YN_TOP_POWER_620(mux);
        Cell power = AN_POWER_XN_1_620(mux, x);
        assert (power.width == mux * ab.width / 2);
        assert (power.width == toppower.width);
        assert (power.height < ab.height);

        k = new Cell(name);
        // Column i starts at i*ab.width, so for mux 16 there are 8 columns, whose total width
        // equals the power strip width as asserted.
        for (int i = 0; i < mux / 2; i++)
            k.put(ab, i * ab.width, 0, 0);
        // The power strip is placed at (0,0) after the columns, so it overlays them. It is
        // asserted to be shorter than the columns, so k.height stays that of the columns.
        k.put(power, 0, 0, 0);
        // k.height is now the column height, so the top power leaf sits directly above the
        // columns.
        k.put(toppower, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Lower data block, built like YN_XN_1_UP_620 but with the bottom power leaf, whose ports
     * depend on bytewrite. That is why the cached name carries "_BW".
     */
    private Cell YN_XN_1_DOWN_620(int mux, int x) {
        assert (mux == 8 || mux == 16 || mux == 32);
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);

        final String name;
        if (bytewrite)
            name = "Y" + mux + "_X" + x + "_1_DOWN_BW_620_VHSSP";
        else
            name = "Y" + mux + "_X" + x + "_1_DOWN_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell toppower = YN_DOWN_POWER_620(mux);
        Cell ab = a_xNy2_ab_620(x);
        Cell power = AN_POWER_XN_1_620(mux, x);
        assert (power.width == mux * ab.width / 2);
        assert (power.width == toppower.width);
        assert (power.height < ab.height);

        k = new Cell(name);
        for (int i = 0; i < mux / 2; i++)
            k.put(ab, i * ab.width, 0, 0);
        k.put(power, 0, 0, 0);
        k.put(toppower, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Full data column for one bit: the lower block placed in orientation 4, the mux/sense-write
     * cell above it, and the upper block on top.
     */
    private Cell YN_XN_D1_620(int mux, int x) {
        assert (mux == 8 || mux == 16 || mux == 32);
        assert (64 <= x && x <= 512);
        assert (x % 8 == 0);

        final String name;
        if (bytewrite)
            name = "Y" + mux + "_X" + x + "_D1_BW_620_VHSSP";
        else
            name = "Y" + mux + "_X" + x + "_D1_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        // The upper block gets 8*(x/16) rows and the lower block the rest, rounded up to a
        // multiple of 8. For example x 200 gives 96 up and 104 down, and x 72 gives 32 and 40, so
        // each part stays within 32 to 256.
        final int n = x / 16;
        Cell up = YN_XN_1_UP_620(mux, 8 * n);
        Cell ymux = YMXNSAWR_620(mux);
        Cell down = YN_XN_1_DOWN_620(mux, ((x % 16) > 0) ? 8 * (n + 1) : 8 * n);
        assert (ymux.width == up.width);
        assert (ymux.width == down.width);

        k = new Cell(name);
        // The first piece starts the stack at 0, and the next two follow at k.height, so the order
        // of these three lines sets the vertical order.
        k.put(down, 0, 0, 4);
        k.put(ymux, 0, k.height, 0);
        k.put(up, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Two D1 columns side by side, the second placed at the first one's right edge in orientation
     * 6.
     */
    private Cell YN_XN_D2_620(int mux, int x) {
        assert (mux == 8 || mux == 16 || mux == 32);
        assert (64 <= x && x <= 512);
        assert (x % 8 == 0);

        final String name;
        if (bytewrite)
            name = "Y" + mux + "_X" + x + "_D2_BW_620_VHSSP";
        else
            name = "Y" + mux + "_X" + x + "_D2_620_VHSSP";

        Cell k = getCell(name);
        if (k != null)
            return k;

        Cell d1 = YN_XN_D1_620(mux, x);
        k = new Cell(name);
        k.put(d1, 0, 0, 0);
        k.put(d1, k.width, 0, 6);

        return addCell(k);
    }

    /**
     * One half of the data array. A frame column of CN_DM cells, dummy columns and a cap sits on
     * each side, with bits/2 D2 columns and an optional D1 column between them.
     */
    private Cell array_XNYNDN_right_620(int x, int mux, int bits) {
        assert (64 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 8 || mux == 16 || mux == 32);
        assert (1 <= bits && bits <= 64);

        String name;
        if (bytewrite)
            name = "array_X" + x + "Y" + mux + "D" + bits + "_BW_right_620_VHSSP";
        else
            name = "array_X" + x + "Y" + mux + "D" + bits + "_right_620_VHSSP";

        Cell k = getCell(name);
        if (k != null)
            return k;

        final int n = x / 16;
        Cell d2 = (bits / 2 > 0) ? YN_XN_D2_620(mux, x) : null;
        Cell d1 = (bits % 2 > 0) ? YN_XN_D1_620(mux, x) : null;
        Cell capleft = YMUXN_CAP_LEFT_620(mux);
        // For an odd bit count the right cap is the right leaf, otherwise the left leaf is reused
        // (placed later in orientation 6). Either way the asserts need both caps to have the CN_DM
        // width.
        Cell capright = (bits % 2 > 0) ? YMUXN_CAP_RIGHT_620(mux) : YMUXN_CAP_LEFT_620(mux);
        Cell dummyup = bitcellN_dummy_620(8 * n);
        Cell dummydown = bitcellN_dummy_620(((x % 16) > 0) ? 8 * (n + 1) : 8 * n);
        Cell dummyst = bitcellN_dummy_st_620(((x % 16) > 0) ? 8 * (n + 1) : 8 * n);
        Cell cndm = CN_DM_620();
        assert (cndm.width == dummyup.width);
        assert (cndm.width == dummydown.width);
        assert (cndm.width == dummyst.width);
        assert (cndm.width == capleft.width);
        assert (cndm.width == capright.width);
        assert (dummydown.height == dummyst.height);
        assert (capleft.height == capright.height);
        // The left frame stacks cndm, the "_st" dummy, the cap, the upper dummy and cndm, with h
        // tracking the running height so the pieces meet exactly.
        int h = 0;
        k = new Cell(name);
        k.put(cndm, 0, 0, 2);
        h = cndm.height;
        k.put(dummyst,0,h,2);
        
        h+=dummyst.height;
        k.put(capleft, 0, h, 0);
        h += capleft.height;
        k.put(dummyup, 0, h, 6);
        h += dummyup.height;
        k.put(cndm, 0, h, 6);
        h += cndm.height;

        // Data columns are appended at the current right edge, and each must equal the frame
        // height h. For example bits 5 gives two D2 columns and one D1 column.
        for (int i = 0; i < bits / 2; i++) {
            k.put(d2, k.width, 0, 0);
            assert (d2.height == h);
        }
        if (bits % 2 > 0) {
            k.put(d1, k.width, 0, 0);
            assert (d1.height == h);
        }

        // The right frame starts at the width reached after the data columns and repeats the stack
        // with the plain lower dummy in place of the "_st" one.
        int w = k.width;
        k.put(cndm, w, 0, 4);
        h = cndm.height;
        k.put(dummydown, w, h, 4);
        h += dummydown.height;
        k.put(capright, w, h, 6);
        h += capright.height;
        k.put(dummyup, w, h, 0);
        h += dummyup.height;
        k.put(cndm, w, h, 0);
        h += cndm.height;
        return addCell(k);
    }

    /**
     * Same as array_XNYNDN_right_620 except that the left frame uses the plain lower dummy column
     * in place of the "_st" one, so no "_st" cells are built for this half.
     */
    private Cell array_XNYNDN_left_620(int x, int mux, int bits) {
        assert (64 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 8 || mux == 16 || mux == 32);
        assert (1 <= bits && bits <= 64);

        String name;
        if (bytewrite)
            name = "array_X" + x + "Y" + mux + "D" + bits + "_left_BW_620_VHSSP";
        else
            name = "array_X" + x + "Y" + mux + "D" + bits + "_left_620_VHSSP";
        Cell k = getCell(name);
        if (k != null)
            return k;

        final int n = x / 16;
        Cell d2 = (bits / 2 > 0) ? YN_XN_D2_620(mux, x) : null;
        Cell d1 = (bits % 2 > 0) ? YN_XN_D1_620(mux, x) : null;
        Cell capleft = YMUXN_CAP_LEFT_620(mux);
        Cell capright = (bits % 2 > 0) ? YMUXN_CAP_RIGHT_620(mux) : YMUXN_CAP_LEFT_620(mux);
        Cell dummyup = bitcellN_dummy_620(8 * n);
        Cell dummydown = bitcellN_dummy_620(((x % 16) > 0) ? 8 * (n + 1) : 8 * n);
        Cell cndm = CN_DM_620();
        assert (cndm.width == dummyup.width);
        assert (cndm.width == dummydown.width);
        assert (cndm.width == capleft.width);
        assert (cndm.width == capright.width);
        assert (capleft.height == capright.height);
        int h = 0;
        k = new Cell(name);
        k.put(cndm, 0, 0, 2);
        h = cndm.height;
        k.put(dummydown,0,h,2);
        
        h+=dummydown.height;
        k.put(capleft, 0, h, 0);
        h += capleft.height;
        k.put(dummyup, 0, h, 6);
        h += dummyup.height;
        k.put(cndm, 0, h, 6);
        h += cndm.height;

        for (int i = 0; i < bits / 2; i++) {
            k.put(d2, k.width, 0, 0);
            assert (d2.height == h);
        }
        if (bits % 2 > 0) {
            k.put(d1, k.width, 0, 0);
            assert (d1.height == h);
        }

        int w = k.width;
        k.put(cndm, w, 0, 4);
        h = cndm.height;
        k.put(dummydown, w, h, 4);
        h += dummydown.height;
        k.put(capright, w, h, 6);
        h += capright.height;
        k.put(dummyup, w, h, 0);
        h += dummyup.height;
        k.put(cndm, w, h, 0);
        h += cndm.height;
        return addCell(k);
    }


    /**
     * Adds the decoder connector leaves into k at fixed coordinates. The pattern repeats every 32
     * rows, one LEAF_XDEC4 height apart, asserted to be 17200.
     */
    private void XDEC_CON(Cell k, int x) {
        Cell A0 = XDEC_CON_PXA0_SRAM();
        // Each optional connector is fetched only above the x at which its first placement
        // condition can hold (A1 needs i+8<x with i 0, B2 needs i 32 below x, and so on), so no
        // null cell is ever passed to add.
        Cell A1 = (x > 8) ? XDEC_CON_PXA1_SRAM() : null;
        Cell B0 = XDEC_CON_PXB0_SRAM();
        Cell B1 = (x > 16) ? XDEC_CON_PXB1_SRAM() : null;
        Cell B2 = (x > 32) ? XDEC_CON_PXB2_SRAM() : null;
        Cell B3 = (x > 48) ? XDEC_CON_PXB3_SRAM() : null;
        Cell C0 = XDEC_CON_PXC0_SRAM();
        Cell C1 = (x > 64) ? XDEC_CON_PXC1_SRAM() : null;
        Cell C2 = (x > 128) ? XDEC_CON_PXC2_SRAM() : null;
        Cell C3 = (x > 192) ? XDEC_CON_PXC3_SRAM() : null;
        Cell xdec4 = LEAF_XDEC4_VHSSRAM();
        assert(xdec4.height==17200);

        // Two A0 and two A1 per 32 rows, each only if its 8-row group exists. For x 40 the block
        // at i 32 (y 17200) gets only A0 at 20660.
        for (int i = 0; i < x; i += 32) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < x) {
                k.add(A0, 11380, 3460 + y, 0);
            }
            if (i + 8 < x) {
                k.add(A1, 11780, 5740 + y, 4);
            }
            if (i + 16 < x) {
                k.add(A0, 11380, 11460 + y, 0);
            }
            if (i + 24 < x) {
                k.add(A1, 11780, 13740 + y, 4);
            }
        }
        // B0 and B1 repeat every 64 rows starting at 0. The offset uses i/32 blocks, so i 64
        // shifts by 2*17200.
        for (int i = 0; i < x; i += 64) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < x) {
                k.add(B0, 14785, 3750 + y, 0);
            }
            if (i + 8 < x) {
                k.add(B0, 14785, 5450 + y, 4);
            }
            if (i + 16 < x) {
                k.add(B1, 15185, 11750 + y, 0);
            }
            if (i + 24 < x) {
                k.add(B1, 15185, 13450 + y, 4);
            }
        }
        // B2 and B3 fill the other 32-row blocks, starting at row 32. For x 40 only B2 at
        // 3750+17200 is added.
        for (int i = 32; i < x; i += 64) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < x) {
                k.add(B2, 12580, 3750 + y, 0);
            }
            if (i + 8 < x) {
                k.add(B2, 12580, 5450 + y, 4);
            }
            if (i + 16 < x) {
                k.add(B3, 12180, 11750 + y, 0);
            }
            if (i + 24 < x) {
                k.add(B3, 12180, 13450 + y, 4);
            }

        }
        // Each C connector covers a fixed 64-row range: C0 rows 0 to 63, C1 64 to 127, C2 128 to
        // 191 and C3 192 to 255, with the same four offsets per 32 rows.
        for (int i = 0; i < 64 && i < x; i += 32) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < x) {
                k.add(C0, 15985, 4040 + y, 0);
            }
            if (i + 8 < x) {
                k.add(C0, 15985, 5160 + y, 4);
            }
            if (i + 16 < x) {
                k.add(C0, 15985, 12040 + y, 0);
            }
            if (i + 24 < x) {
                k.add(C0, 15985, 13160 + y, 4);
            }

        }
        // C1 covers rows 64 to 127 and is skipped when x is 64 or less.
        for (int i = 64; i < 128 && i < x; i += 32) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < x) {
                k.add(C1, 15585, 4040 + y, 0);
            }
            if (i + 8 < x) {
                k.add(C1, 15585, 5160 + y, 4);
            }
            if (i + 16 < x) {
                k.add(C1, 15585, 12040 + y, 0);
            }
            if (i + 24 < x) {
                k.add(C1, 15585, 13160 + y, 4);
            }

        }
        // C2 covers rows 128 to 191 and uses a smaller x coordinate than C0 and C1.
        for (int i = 128; i < 192 && i < x; i += 32) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < x) {
                k.add(C2, 10980, 4040 + y, 0);
            }
            if (i + 8 < x) {
                k.add(C2, 10980, 5160 + y, 4);
            }
            if (i + 16 < x) {
                k.add(C2, 10980, 12040 + y, 0);
            }
            if (i + 24 < x) {
                k.add(C2, 10980, 13160 + y, 4);
            }
        }
        // C3 covers rows 192 to 255, the highest XDECN handles.
        for (int i = 192; i < 256 && i < x; i += 32) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < x) {
                k.add(C3, 10580, 4040 + y, 0);
            }
            if (i + 8 < x) {
                k.add(C3, 10580, 5160 + y, 4);
            }
            if (i + 16 < x) {
                k.add(C3, 10580, 12040 + y, 0);
            }
            if (i + 24 < x) {
                k.add(C3, 10580, 13160 + y, 4);
            }

        }

    }

    /**
     * Row decoder for one part of x rows: a LEAF_XDEC4 for each full 32 rows, an XDEC1 to XDEC3
     * leaf for a remainder of 8, 16 or 24, and then the connectors.
     */
    private Cell XDECN(int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);

        final String name = "XDEC" + x + "_VHSSP";

        Cell k = getCell(name);
        if (k != null)
            return k;

        // For example x 104 gives three XDEC4 blocks and an XDEC1 on top, and x 64 gives two XDEC4
        // blocks and no top.
        final int n = x / 32;
        final int m = x % 32;
        Cell top = null;
        if (m == 8) {
            top = LEAF_XDEC1_VHSSRAM();
        } else if (m == 16) {
            top = LEAF_XDEC2_VHSSRAM();
        } else if (m == 24) {
            top = LEAF_XDEC3_VHSSRAM();
        }
        Cell x32 = (n > 0) ? LEAF_XDEC4_VHSSRAM() : null;

        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            k.put(x32, 0, k.height, 0);
        }
        if (m != 0) {
            k.put(top, 0, k.height, 0);
        }

        // The connectors are added after the blocks. XDEC_CON places them by x alone and does not
        // read k's current size.
        XDEC_CON(k, x);

        return addCell(k);
    }

    /**
     * Full decoder column, with its name suffixed like SOP_DC_XNYN_620 because that leaf's ports
     * depend on the same two flags.
     */
    private Cell XDECNYN_620(int x, int mux) {
        assert (64 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 8 || mux == 16 || mux == 32);

        String name;

        if (rowredundancy && sop)
            name = "XDEC" + x + "Y" + mux + "_RD_S_620_VHSSP";
        else if (rowredundancy)
            name = "XDEC" + x + "Y" + mux + "_RD_620_VHSSP";
        else if (sop)
            name = "XDEC" + x + "Y" + mux + "_S_620_VHSSP";
        else
            name = "XDEC" + x + "Y" + mux + "_620_VHSSP";

        Cell k = getCell(name);
        if (k != null)
            return k;

        // The decoder halves use the same up/down split as YN_XN_D1_620 and the dummy columns, so
        // each decoder part lines up with its data part.
        final int n = x / 16;
        Cell power = LEAF_XDEC_TOP_POWER();
        Cell xup = XDECN(8 * n);
        Cell logic = Logic_leafcell_XNYN(x, mux);
        Cell fbcon = FBcon_620();
        Cell xdown = XDECN((x % 16) != 0 ? 8 * (n + 1) : 8 * n);
        Cell sop = SOP_DC_XNYN_620(x, mux);
        assert (logic.width == xup.width);
        assert (logic.width == xdown.width);
        assert (logic.width == fbcon.width);
        assert (logic.width == power.width);
        assert (logic.width == sop.width);

        k = new Cell(name);
        // Stacked bottom to top: the SOP/DC leaf, the lower decoder in orientation 4, FBcon,
        // logic, the upper decoder and the top power leaf. All six are asserted to share one
        // width.
        k.put(sop, 0, 0, 0);
        k.put(xdown, 0, k.height, 4);
        k.put(fbcon, 0, k.height, 0);
        k.put(logic, 0, k.height, 0);
        k.put(xup, 0, k.height, 0);
        k.put(power, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Top assembly: the left array, the decoder and the right array side by side, named with
     * "_BW", "_RD" and "_S" suffixes in that order for the flags set.
     */
    private Cell S65NLLHSSRAM_XNYNDN(int x, int mux, int bits) {
        assert (64 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 8 || mux == 16 || mux == 32);
        if (mux == 8)
            assert (2 <= bits && bits <= 128);
        if (mux == 16)
            assert (2 <= bits && bits <= 64);
        if (mux == 32)
            assert (2 <= bits && bits <= 32);

        String name = "S65NLLHSSRAM_X" + x + "Y" + mux + "D" + bits;
        if (bytewrite)
            name += "_BW";
        if (rowredundancy)
            name += "_RD";
        if (sop)
            name += "_S";
        Cell k = getCell(name);
        if (k != null)
            return k;

        // The left half gets bits/2 and the right half the rest, so bits 7 splits as 3 and 4. Both
        // halves are then within the 1 to 64 bits the array builders assert.
        Cell left = array_XNYNDN_left_620(x, mux, bits / 2);
        Cell right = array_XNYNDN_right_620(x, mux, bits / 2 + bits % 2);
        Cell xdec = XDECNYN_620(x, mux);

        assert (xdec.height == left.height);
        assert (xdec.height == right.height);

        k = new Cell(name);
        // The left half starts 125 in from the origin in orientation 6, the decoder and right half
        // follow at the growing width, and the width is then extended by 125, giving the same
        // margin on the right.
        k.put(left, 125, 0, 6);
        k.put(xdec, k.width, 0, 0);
        k.put(right, k.width, 0, 0);
        k.width+=125;
        return addCell(k);
    }

    /**
     * Entry point from S65NLLMemory. Invalid sizes are caught only by the asserts down the chain.
     */
    @Override
    protected Cell top(int x, int mux, int bits) {
        return S65NLLHSSRAM_XNYNDN(x, mux, bits);
    }

    /**
     * Numbers DATA, DOUT and BWEN labels in the order they appear in a, each with its own counter.
     * For example DATA, DOUT, DATA becomes D[0], Q[0], D[1], so the caller's ordering of a sets
     * the bit indexes.
     */
    @Override
    protected void indexPort(Text[] a) {
        int d = 0, q = 0,bwen=0;
        for (int i = 0; i < a.length; i++) {
            if (a[i].str.equals("DATA"))
                a[i].str = "D[" + d++ + "]";
            else if (a[i].str.equals("DOUT"))
                a[i].str = "Q[" + q++ + "]";
            else if (a[i].str.equals("BWEN"))
                a[i].str = "BWEN["+ bwen++ +"]";
        }
    }

    /**
     * Accepts only mux 8, 16 or 32 with a words and bits range for each. Each words range divided
     * by its mux is 64 to 512, the x range that top asserts, and each bits cap matches the per-mux
     * asserts in S65NLLHSSRAM_XNYNDN.
     */
    @Override
    public boolean checkSize(int words, int mux, int bits) {
        if (mux != 8 && mux != 16 && mux != 32)
            return false;
        if (mux == 8) {
            if (words < 512 || 4096 < words || bits < 2 || 128 < bits) {
                return false;
            }
        } else if (mux == 16) {
            if (words < 1024 || 8192 < words || bits < 2 || 64 < bits) {
                return false;
            }
        } else if (mux == 32) {
            if (words < 2048 || 16384 < words || bits < 2 || 32 < bits) {
                return false;
            }
        }
        return true;
    }    
}
