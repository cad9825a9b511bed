/*
 * Builds a register-file memory layout as a tree of named cells on top of S65NLLMemory. Small
 * methods fetch leaf cells by fixed names, and composite methods place those leaves with put at
 * given offsets and orientation codes, often stacking each instance at the cell's current height,
 * then register the result with addCell. Most composite builders first ask getCell for the name
 * they computed and return that cell if it is found, so a block shared by several parents is
 * assembled once. Bit columns, dummy columns, power strips and column-mux slices combine into left
 * and right array halves, while decoder, connection and logic leaves form the row-decoder side;
 * the inherited flags bytewrite, rowredundancy and sop select name variants. top hands off to
 * S65NLLSPRF_XNYNDN, indexPort renumbers data, output and byte-write port texts, and checkSize
 * screens mux, word and bit ranges.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S65NLLSPRF extends S65NLLMemory {

    /**
     * Wraps the single Q374HP_2x2 leaf, at the origin with orientation code 0, in a new cell named
     * Q374_bitcell and registers it. There is no getCell lookup here, so every call constructs and
     * registers a new cell under that same name.
     */
    private Cell Q374HP_2x2_cell() {
        String name = "Q374_bitcell";
        Cell Q374HP_2x2 = leaf("Q374HP_2x2");
        Cell cell = new Cell(name);
        cell.put(Q374HP_2x2, 0, 0, 0);
        return addCell(cell);
    }

    private Cell Q374HP_STRAPX2_PG_cell() {
        return leaf("Q374HP_STRAPX2_PG");
    }

    private Cell Q374HP_TBDUMMYX2_PG_cell() {
        return leaf("Q374HP_TBDUMMYX2_PG");
    }

    /**
     * Stacks bits/2 copies of the 2x2 wrapper, each at y equal to the cell's current height so
     * they pile upward, and caps the stack with one STRAPX2 strap; bits 24 gives 12 wrapper
     * instances plus the strap. The width assertion keeps the strap flush with the column, and
     * each call builds fresh cells because nothing is looked up first.
     */
    private Cell Q374HP_top_620(int bits) {
        assert bits == 8 || bits == 16 || bits == 24 || bits == 32 || bits == 34;
        String name = "Q374HP_" + bits + "_top_HS1P";

        Cell bitcell = Q374HP_2x2_cell();
        Cell strap = Q374HP_STRAPX2_PG_cell();
        assert bitcell.width == strap.width;
        Cell cell = new Cell(name);
        for (int i = 0; i < bits / 2; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        cell.put(strap, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Same stacking as Q374HP_top_620 with a fixed count of 32 wrapper copies, matching the 64x2
     * in its name, topped by one strap.
     */
    private Cell Q374HP_64x2_cell() {
        String name = "Q374HP_64x2_HS1P";
        Cell bitcell = Q374HP_2x2_cell();
        Cell strap = Q374HP_STRAPX2_PG_cell();
        Cell cell = new Cell(name);
        for (int i = 0; i < 32; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        cell.put(strap, 0, cell.height, 0);
        return addCell(cell);
    }
    //bitcell_dummy

    private Cell bitcell_dummy_lr_2A_620() {
        // Pairs two dummy leaves vertically: the first at the origin with code 0, the second one
        // leaf height above it with code 4. The 2B variant uses the same two positions with the
        // codes swapped, 4 then 0.
        String name = "bitcell_dummy_lr_2A_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = smic_062swl_hvt_dummycell_v0p0();
        cell = new Cell(name);
        int h = dummy.height;
        cell.put(dummy, 0, 0, 0);
        cell.put(dummy, 0, h, 4);
        return addCell(cell);
    }

    /**
     * This and the following one-line accessors return whatever leaf() yields for a fixed name, so
     * the exact string is the only link to the layout data and any edit to it changes which leaf
     * is fetched.
     */
    private Cell smic_062swl_hvt_bitcell_v0p0() {
        return leaf("65smic_062swl_hvt_bitcell_v0p0");
    }

    private Cell smic_062swl_hvt_edge_v0p0() {
        return leaf("65smic_062swl_hvt_edge_v0p0");
    }

    private Cell smic_062swl_hvt_strap_v0p0() {
        return leaf("65smic_062swl_hvt_strap_v0p0");
    }

    private Cell smic_062swl_hvt_dummycell_v0p0() {
        return leaf("65smic_062swl_hvt_dummycell_v0p0");
    }

    private Cell smic_062swl_hvt_dummycell_v0p0_st() {
        return leaf("65smic_062swl_hvt_dummycell_v0p0_st");
    }
    /*
     top_power_xnyn 
     */

    private Cell YN_TOP_POWER(int mux) {
        // The name comes from the mux factor, so mux 4 fetches Y4_TOP_POWER; YN_XN_1_620 places it
        // on top of its column slice.
        return leaf("Y" + mux + "_TOP_POWER");
    }
    /*
     * a_power_xnyn
     */

    private Cell A_POWER_XNYN_620(int bits, int mux) {
        // Takes bits before mux, the reverse of AN_POWER_XN_1_620's parameter order; bits 34 with
        // mux 2 fetches A_POWER_X34Y2_620.
        return leaf("A_POWER_X" + bits + "Y" + mux + "_620");
    }
    /*
     * CN_DM_RF
     */

    private Cell CN_DM_RF() {
        return leaf("CN_DM_RF");
    }
    /*
     ymx 
     */

    private Cell YMXNSAWR(int mux) {
        // Builds the leaf name from mux and bytewrite: mux 1 adds x2 and byte write adds _BW, so
        // mux 1 with byte write fetches YMX1SAWRx2_BW while mux 4 without it fetches YMX4SAWR.
        String name = "YMX" + mux + "SAWR";
        if (mux == 1) {
            name += "x2";
        }
        if (bytewrite) {
            name += "_BW";
        }
        Cell ymx = leaf(name);
        // The port list is built only while ports is still null, that is on the first request for
        // this leaf, and is then kept on the leaf for every later call. Building it needs the
        // leaf's texts to be present, as the assertion states.
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert ymx.texts != null;
            Iterator<Text> it = ymx.texts.iterator();
            while (it.hasNext()) {
                Text i = it.next();
                // Texts on the m4 text layer are kept only when they read VDD or VSS; the continue
                // stops any m4 text from also being tested against the rules below.
                if (i.layer == m4txtlayer) {
                    if (i.str.equals("VDD") || i.str.equals("VSS")) {
                        ymx.ports.add(i);
                    }
                    continue;
                }
                // Other texts count as ports only when their y is below portmargin; among those,
                // BWEN labels are kept only with byte write, while DATA and DOUT prefixed labels
                // are kept in either mode.
                if (i.y < portmargin) {
                    if (bytewrite) {
                        if (i.str.startsWith("BWEN")) {
                            ymx.ports.add(i);
                        }
                    }
                    if (i.str.startsWith("DATA") || i.str.startsWith("DOUT")) {
                        ymx.ports.add(i);
                    }
                }
            }
        }
        return ymx;
    }
    /*
     YMUX 
     */

    private Cell YMUXN_CAP_LEFT(int mux) {
        return leaf("YMUX" + mux + "_CAP_LEFT");
    }

    private Cell YMUXN_CAP_RIGHT(int mux) {
        return leaf("YMUX" + mux + "_CAP_RIGHT");
    }
    /*
     * Logic leafcell_xnyn
     */

    private Cell Logic_leafcell_XNYN(int words, int mux) {
        // Rounds words up to a logic leaf size: exactly 32 stays 32, 33 to 64 map to 64, then 128
        // and 256, so 40 and 64 both select X64. Words below 32 also land in the 64 branch, and
        // words above 256 leave n at 0.
        int n = 0;
        if (words == 32) {
            n = 32;
        } else if (words <= 64) {
            n = 64;
        } else if (words <= 128) {
            n = 128;
        } else if (words <= 256) {
            n = 256;
        }
        String name;
        // The suffix order is fixed with _RD before _S, so both flags with words 100 and mux 2
        // give Logic_leafcell_X128Y2_RD_S.
        if (rowredundancy && sop) {
            name = "Logic_leafcell_X" + n + "Y" + mux + "_RD_S";
        } else if (rowredundancy) {
            name = "Logic_leafcell_X" + n + "Y" + mux + "_RD";
        } else if (sop) {
            name = "Logic_leafcell_X" + n + "Y" + mux + "_S";
        } else {
            name = "Logic_leafcell_X" + n + "Y" + mux;
        }
        Cell logic = leaf(name);
        // As in YMXNSAWR, ports are gathered once per leaf: VDD and VSS from the m4 text layer,
        // and below portmargin the CEN, CLK, WEN and A[ labels, plus RDE only with row redundancy
        // and S[0] to S[2] only with sop.
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            Iterator<Text> it = logic.texts.iterator();
            while (it.hasNext()) {
                Text i = it.next();
                if (i.layer == m4txtlayer) {
                    if (i.str.equals("VDD") || i.str.equals("VSS")) {
                        logic.ports.add(i);
                    }
                    continue;
                }
                if (i.y < portmargin) {
                    if (rowredundancy && i.str.equals("RDE")) {
                        logic.ports.add(i);
                    }
                    if (sop && (i.str.equals("S[0]") || i.str.equals("S[1]") || i.str.equals("S[2]"))) {
                        logic.ports.add(i);
                    }
                    if (i.str.equals("CEN") || i.str.equals("CLK") || i.str.equals("WEN") || i.str.startsWith("A[")) {
                        logic.ports.add(i);
                    }
                }
            }
        }
        return logic;
    }

    private Cell SOP_DC_RF() {
        return leaf("SOP_DC_RF");
    }
    /*
     xdecN_rf
     */

    private Cell LEAF_XDEC1_RF() {
        return leaf("LEAF_XDEC1_RF");
    }

    private Cell LEAF_XDEC2_RF() {
        return leaf("LEAF_XDEC2_RF");
    }

    private Cell LEAF_XDEC3_RF() {
        return leaf("LEAF_XDEC3_RF");
    }

    private Cell LEAF_XDEC4_RF() {
        return leaf("LEAF_XDEC4_RF");
    }
    /*
     * xdec_con_pxa_rf
     */

    private Cell XDEC_CON_PXA0_RF() {
        return leaf("LEAF_CON_PXA0_RF");
    }

    private Cell XDEC_CON_PXA1_RF() {
        return leaf("LEAF_CON_PXA1_RF");
    }

    private Cell XDEC_CON_PXA2_RF() {
        return leaf("LEAF_CON_PXA2_RF");
    }

    private Cell XDEC_CON_PXA3_RF() {
        return leaf("LEAF_CON_PXA3_RF");
    }
    /*
     * xdec_con_pxb_rf
     */

    private Cell XDEC_CON_PXB0_RF() {
        return leaf("LEAF_CON_PXB0_RF");
    }

    private Cell XDEC_CON_PXB1_RF() {
        return leaf("LEAF_CON_PXB1_RF");
    }

    private Cell XDEC_CON_PXB2_RF() {
        return leaf("LEAF_CON_PXB2_RF");
    }

    private Cell XDEC_CON_PXB3_RF() {
        return leaf("LEAF_CON_PXB3_RF");
    }
    /*
     * xdec_con_pxc_rf
     */

    private Cell XDEC_CON_PXC0_RF() {
        return leaf("LEAF_CON_PXC0_RF");
    }

    private Cell XDEC_CON_PXC1_RF() {
        return leaf("LEAF_CON_PXC1_RF");
    }

    /**
     * Tiles four copies of the plain bitcell in a two-by-two grid one bitcell width and height
     * apart, with codes 0, 6, 4, 2 for bottom-left, bottom-right, top-left and top-right. The b
     * variant uses 6, 0, 2, 4 at the same positions, so every position gets a different code in b
     * than in a.
     */
    private Cell smic_062_bitcellx4a() {
        String name = "smic_062_bitcellx4a_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell bitcell = smic_062swl_hvt_bitcell_v0p0();
        cell = new Cell(name);
        int w = bitcell.width, h = bitcell.height;
        cell.put(bitcell, 0, 0, 0);
        cell.put(bitcell, w, 0, 6);
        cell.put(bitcell, 0, h, 4);
        cell.put(bitcell, w, h, 2);
        return addCell(cell);
    }

    private Cell smic_062_bitcellx4b() {
        String name = "smic_062_bitcellx4b_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell bitcell = smic_062swl_hvt_bitcell_v0p0();
        cell = new Cell(name);
        int w = bitcell.width, h = bitcell.height;
        cell.put(bitcell, 0, 0, 6);
        cell.put(bitcell, w, 0, 0);
        cell.put(bitcell, 0, h, 2);
        cell.put(bitcell, w, h, 4);
        return addCell(cell);
    }

    /**
     * Two edge leaves side by side with codes 0 then 6; x2b swaps them to 6 then 0, and the strap
     * pair uses the a order.
     */
    private Cell smic_062_edge_x2a() {
        String name = "smic_062_edge_x2a_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell edge = smic_062swl_hvt_edge_v0p0();
        cell = new Cell(name);
        int w = edge.width;
        cell.put(edge, 0, 0, 0);
        cell.put(edge, w, 0, 6);
        return addCell(cell);
    }

    private Cell smic_062_edge_x2b() {
        String name = "smic_062_edge_x2b_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell edge = smic_062swl_hvt_edge_v0p0();
        cell = new Cell(name);
        int w = edge.width;
        cell.put(edge, 0, 0, 6);
        cell.put(edge, w, 0, 0);
        return addCell(cell);
    }

    private Cell smic_062_strap_x2() {
        String name = "smic_062_strap_x2_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell strap = smic_062swl_hvt_strap_v0p0();
        cell = new Cell(name);
        int w = strap.width;
        cell.put(strap, 0, 0, 0);
        cell.put(strap, w, 0, 6);
        return addCell(cell);
    }

    /**
     * Stacks from the bottom a strap (code 0), an edge (code 4), bits/2 four-bitcell tiles, an
     * edge (code 0) and a strap (code 4), each at the current height; bits 8 gives two tiles
     * between the edges. It accepts 34 because a_xNy2_ab_620 asks for a 34-bit top when bits is
     * exactly 32.
     */
    private Cell a_xNy2_a_top_620(int bits) {
        assert bits == 8 || bits == 16 || bits == 24 || bits == 32 || bits == 34;
        String name = "a_x" + bits + "y2_a_top_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell bitcell = smic_062_bitcellx4a();
        Cell edge = smic_062_edge_x2a();
        Cell strap = smic_062_strap_x2();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < bits / 2; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 4);
        return addCell(cell);
    }

    /**
     * Counterpart of the a top built from the b tile and b edge pair, with the bottom strap at
     * code 4 and the top strap at code 0. It does not accept 34: a_xNy2_ab_620 only picks the b
     * top when an odd count of full blocks remains, and a remainder of 34 only occurs with no full
     * blocks left.
     */
    private Cell a_xNy2_b_top_620(int bits) {
        assert bits == 8 || bits == 16 || bits == 24 || bits == 32;
        String name = "a_x" + bits + "y2_b_top_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell bitcell = smic_062_bitcellx4b();
        Cell edge = smic_062_edge_x2b();
        Cell strap = smic_062_strap_x2();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 4);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < bits / 2; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Full 32-bit block of strap, edge, 16 tiles and edge, with no strap on top; every block or
     * top piece stacked above it starts with its own strap.
     */
    private Cell a_x32y2_a_620() {
        String name = "a_x32y2_a_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell bitcell = smic_062_bitcellx4a();
        Cell edge = smic_062_edge_x2a();
        Cell strap = smic_062_strap_x2();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < 16; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * The b counterpart of a_x32y2_a_620, built from the b tile and edges with the bottom strap at
     * code 4.
     */
    private Cell a_x32y2_b_620() {
        String name = "a_x32y2_b_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell bitcell = smic_062_bitcellx4b();
        Cell edge = smic_062_edge_x2b();
        Cell strap = smic_062_strap_x2();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 4);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < 16; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Bottom block of an ab column, shaped like a_x32y2_a_620 but with 17 tiles instead of 16.
     */
    private Cell a_x34y2_a_620() {
        String name = "a_x34y2_a_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell bitcell = smic_062_bitcellx4a();
        Cell edge = smic_062_edge_x2a();
        Cell strap = smic_062_strap_x2();
        assert bitcell.width == edge.width;
        assert bitcell.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < 17; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Splits bits into n full 32-bit blocks and a remainder m. When m is 0 the last full block is
     * turned into the top piece: n is decremented and m becomes 32, or 34 when there was only one
     * block.
     */
    private Cell a_xNy2_ab_620(int bits) {
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        String name = "a_x" + bits + "y2_ab_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }

        int n = bits / 32;
        int m = bits % 32;
        if (m == 0) {
            // Post-decrement, so the test sees n before it drops. bits 32: n 1, 1 > 1 fails, m 34,
            // n 0. bits 64: n 2 passes, m 32, n 1. bits 40 has m 8, so this branch is skipped and
            // n stays 1.
            m = n-- > 1 ? 32 : 34;
        }
        // The top continues the a/b alternation of the blocks below: block 0 is a34, odd indexes
        // are b32 and even indexes from 2 are a32, so the top is b exactly when n is odd. bits 96
        // gives a34, b32 and an a top of 32; bits 40 gives a34 and a b top of 8. Each block cell
        // is fetched only when the loop will use it, otherwise it stays null.
        Cell top = n % 2 == 1 ? a_xNy2_b_top_620(m) : a_xNy2_a_top_620(m);
        Cell a32 = n >= 3 ? a_x32y2_a_620() : null;
        Cell b32 = n >= 2 ? a_x32y2_b_620() : null;
        Cell a34 = n >= 1 ? a_x34y2_a_620() : null;

        cell = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell c = i == 0 ? a34 : i % 2 == 1 ? b32 : a32;
            cell.put(c, 0, cell.height, 0);
        }
        cell.put(top, 0, cell.height, 0);
        return addCell(cell);
    }

    private Cell bitcell_dummy_lr_2B_620() {
        String name = "bitcell_dummy_lr_2B_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = smic_062swl_hvt_dummycell_v0p0();
        cell = new Cell(name);
        int h = dummy.height;
        cell.put(dummy, 0, 0, 4);
        cell.put(dummy, 0, h, 0);
        return addCell(cell);
    }

    /**
     * Dummy-column twin of a_xNy2_a_top_620: strap, edge (code 4), bits/2 dummy pairs, edge (code
     * 0), strap (code 4). Single edge and strap leaves are used because the dummy pair is one leaf
     * wide, as the width assertions require.
     */
    private Cell bitcellNx1A_dummy_top_620(int bits) {
        assert bits == 8 || bits == 16 || bits == 24 || bits == 32 || bits == 34;
        String name = "bitcell" + bits + "x1A_dummy_top_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_lr_2A_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < bits / 2; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 4);
        return addCell(cell);
    }

    /**
     * B counterpart of the dummy top; its edges use codes 2 below and 6 above instead of 4 and 0,
     * and it excludes 34 for the same reason as a_xNy2_b_top_620.
     */
    private Cell bitcellNx1B_dummy_top_620(int bits) {
        assert bits == 8 || bits == 16 || bits == 24 || bits == 32;
        String name = "bitcell" + bits + "x1B_dummy_top_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_lr_2B_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 4);
        cell.put(edge, 0, cell.height, 2);
        for (int i = 0; i < bits / 2; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 6);
        cell.put(strap, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Full 32-bit dummy block with 16 pairs between edges and no top strap. The 32 B version uses
     * the B pair, strap code 4 and edge codes 2 and 6, and the 34 A version has 17 pairs.
     */
    private Cell bitcell32x1A_dummy_620() {
        String name = "bitcell32x1A_dummy_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_lr_2A_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < 16; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        return addCell(cell);
    }

    private Cell bitcell32x1B_dummy_620() {
        String name = "bitcell32x1B_dummy_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_lr_2B_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 4);
        cell.put(edge, 0, cell.height, 2);
        for (int i = 0; i < 16; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 6);
        return addCell(cell);
    }

    private Cell bitcell34x1A_dummy_620() {
        String name = "bitcell34x1A_dummy_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_lr_2A_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < 17; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Same two-leaf pairing as bitcell_dummy_lr_2A_620 and 2B, built from the _st dummy leaf; the
     * st column builders below repeat the plain dummy builders with these pairs.
     */
    private Cell bitcell_dummy_left_2A_st_620() {
        String name = "bitcell_dummy_left_2A_st_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = smic_062swl_hvt_dummycell_v0p0_st();
        cell = new Cell(name);
        int h = dummy.height;
        cell.put(dummy, 0, 0, 0);
        cell.put(dummy, 0, h, 4);
        return addCell(cell);
    }

    private Cell bitcell_dummy_left_2B_st_620() {
        String name = "bitcell_dummy_left_2B_st_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = smic_062swl_hvt_dummycell_v0p0_st();
        cell = new Cell(name);
        int h = dummy.height;
        cell.put(dummy, 0, 0, 4);
        cell.put(dummy, 0, h, 0);
        return addCell(cell);
    }

    /**
     * Same stacking as bitcellNx1A_dummy_top_620, with the st dummy pair in place of the plain
     * one.
     */
    private Cell bitcellNx1A_dummy_st_top_620(int bits) {
        assert bits == 8 || bits == 16 || bits == 24 || bits == 32 || bits == 34;
        String name = "bitcell" + bits + "x1A_dummy_st_top_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_left_2A_st_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < bits / 2; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 4);
        return addCell(cell);
    }

    private Cell bitcellNx1B_dummy_st_top_620(int bits) {
        assert bits == 8 || bits == 16 || bits == 24 || bits == 32;
        String name = "bitcell" + bits + "x1B_dummy_st_top_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_left_2B_st_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 4);
        cell.put(edge, 0, cell.height, 2);
        for (int i = 0; i < bits / 2; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 6);
        cell.put(strap, 0, cell.height, 0);
        return addCell(cell);
    }

    private Cell bitcell32x1A_dummy_st_620() {
        String name = "bitcell32x1A_dummy_st_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_left_2A_st_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < 16; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        return addCell(cell);
    }

    private Cell bitcell32x1B_dummy_st_620() {
        String name = "bitcell32x1B_dummy_st_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_left_2B_st_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 4);
        cell.put(edge, 0, cell.height, 2);
        for (int i = 0; i < 16; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 6);
        return addCell(cell);
    }

    private Cell bitcell34x1A_dummy_st_620() {
        String name = "bitcell34x1A_dummy_st_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell dummy = bitcell_dummy_left_2A_st_620();
        Cell edge = smic_062swl_hvt_edge_v0p0();
        Cell strap = smic_062swl_hvt_strap_v0p0();
        assert dummy.width == edge.width;
        assert dummy.width == strap.width;
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(edge, 0, cell.height, 4);
        for (int i = 0; i < 17; i++) {
            cell.put(dummy, 0, cell.height, 0);
        }
        cell.put(edge, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Same block split and a/b alternation as a_xNy2_ab_620, using dummy blocks. bits 256: n 8 and
     * m 0, so m becomes 32 and n 7, giving a34 then b32 and a32 alternating through index 6, and a
     * B top of 32.
     */
    private Cell bitcellN_dummy_620(int bits) {
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        String name = "bitcell" + bits + "_dummy_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        int n = bits / 32;
        int m = bits % 32;
        if (m == 0) {
            m = n-- > 1 ? 32 : 34;
        }
        Cell top = n % 2 == 1 ? bitcellNx1B_dummy_top_620(m) : bitcellNx1A_dummy_top_620(m);
        Cell a32 = n >= 3 ? bitcell32x1A_dummy_620() : null;
        Cell b32 = n >= 2 ? bitcell32x1B_dummy_620() : null;
        Cell a34 = n >= 1 ? bitcell34x1A_dummy_620() : null;

        cell = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell c = i == 0 ? a34 : i % 2 == 1 ? b32 : a32;
            cell.put(c, 0, cell.height, 0);
        }
        cell.put(top, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Identical split to bitcellN_dummy_620 with the st dummy blocks; array_XNYNDN_right_RF uses
     * it for its left edge column.
     */
    private Cell bitcellN_dummy_st_620(int bits) {
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        String name = "bitcell" + bits + "_dummy_st_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        int n = bits / 32;
        int m = bits % 32;
        if (m == 0) {
            m = n-- > 1 ? 32 : 34;
        }
        Cell top = n % 2 == 1 ? bitcellNx1B_dummy_st_top_620(m) : bitcellNx1A_dummy_st_top_620(m);
        Cell a32 = n >= 3 ? bitcell32x1A_dummy_st_620() : null;
        Cell b32 = n >= 2 ? bitcell32x1B_dummy_st_620() : null;
        Cell a34 = n >= 1 ? bitcell34x1A_dummy_st_620() : null;

        cell = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell c = i == 0 ? a34 : i % 2 == 1 ? b32 : a32;
            cell.put(c, 0, cell.height, 0);
        }
        cell.put(top, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Mux 1 is mapped to 2 before the name is built, so mux 1 and 2 share the A2 strip. Unlike the
     * ab column, a remainder of 0 adds no top: bits 64 gives n 2 and stacks the X34 then the X32
     * power leaf, and bits 40 stacks X34 then X8.
     */
    private Cell AN_POWER_XN_1_620(int mux, int bits) {
        assert mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16;
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        if (mux == 1) {
            mux = 2;
        }
        String name = "A" + mux + "_POWER_X" + bits + "_1_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        int n = bits / 32;
        int m = bits % 32;

        Cell top = m > 0 ? A_POWER_XNYN_620(m, mux) : null;
        Cell a32 = n > 1 ? A_POWER_XNYN_620(32, mux) : null;
        Cell a34 = n > 0 ? A_POWER_XNYN_620(34, mux) : null;

        cell = new Cell(name);
        for (int i = 0; i < n; i++) {
            Cell c = i == 0 ? a34 : a32;
            cell.put(c, 0, cell.height, 0);
        }
        if (m != 0) {
            cell.put(top, 0, cell.height, 0);
        }
        return addCell(cell);
    }

    /**
     * Builds one column-mux slice: the ab bit column at the origin, a second copy to its right
     * with code 6 only when mux is 4, the power strip also at the origin, and the top power leaf
     * at the current height.
     */
    private Cell YN_XN_1_620(int mux, int bits) {
        assert mux == 2 || mux == 4 || mux == 8 || mux == 16;
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        String name = "Y" + mux + "_X" + bits + "_1_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell toppower = YN_TOP_POWER(mux);
        Cell ab = a_xNy2_ab_620(bits);
        Cell power = AN_POWER_XN_1_620(mux, bits);
        // The power strip must span ab.width * mux / 2 (one ab for mux 2, two for mux 4) and be
        // shorter than ab, since it is placed at the origin over the column.
        assert power.width == toppower.width;
        assert power.width == ab.width * mux / 2;
        assert power.height < ab.height;
        cell = new Cell(name);
        cell.put(ab, 0, 0, 0);
        if (mux == 4) {
            cell.put(ab, cell.width, 0, 6);
        }
        cell.put(power, 0, 0, 0);
        cell.put(toppower, 0, cell.height, 0);
        return addCell(cell);
    }

    private Cell YN_XN_D1_620(int mux, int bits) {
        assert mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16;
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        // The D number in the name doubles for mux 1: mux 2 and bits 64 without byte write give
        // Y2_X64_D1_620_HS1P, while mux 1 gives Y1_X64_D2_620_HS1P.
        String name = "Y" + mux + "_X" + bits + "_D" + (mux == 1 ? 2 : 1);
        name += bytewrite ? "_BW_620_HS1P" : "_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell ymux = YMXNSAWR(mux);
        // Mux 1 reuses the mux-2 column slice above its YMX1SAWRx2 leaf; the assertion requires
        // the mux leaf and the slice to be equally wide.
        Cell up = YN_XN_1_620(mux == 1 ? 2 : mux, bits);
        assert ymux.width == up.width;
        cell = new Cell(name);
        cell.put(ymux, 0, 0, 0);
        cell.put(up, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Two D1 slices side by side, the second placed at the first's width with code 6; the suffix
     * is D2, or D4 for mux 1, matching the divisor b in the array builders.
     */
    private Cell YN_XN_D2_620(int mux, int bits) {
        assert mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16;
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        String name = "Y" + mux + "_X" + bits + "_D" + (mux == 1 ? 4 : 2);
        name += bytewrite ? "_BW_620_HS1P" : "_620_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell d1 = YN_XN_D1_620(mux, bits);
        cell = new Cell(name);
        cell.put(d1, 0, 0, 0);
        cell.put(d1, cell.width, 0, 6);
        return addCell(cell);
    }

    /**
     * Assembles one array half from left to right: an edge column, dcs data columns packed as D2
     * blocks plus one D1 for a remainder, and a closing edge column. Mux 1 additionally requires
     * dcs to be even and at least 2.
     */
    private Cell array_XNYNDN_right_RF(int bits, int mux, int dcs) {
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        assert mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16;
        assert 1 <= dcs && dcs <= 128;
        if (mux == 1) {
            assert 2 <= dcs && dcs % 2 == 0;
        }
        String name;
        if (bytewrite) {
            name = "array_X" + bits + "Y" + mux + "D" + dcs + "_right_BW_RF_HS1P";
        } else {
            name = "array_X" + bits + "Y" + mux + "D" + dcs + "_right_RF_HS1P";
        }

        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        // b is how many dcs one D2 block accounts for, 4 for mux 1 and 2 otherwise. Mux 2 with dcs
        // 5 gives two D2 blocks and one D1; mux 1 with dcs 6 gives one D2 and one D1. Cells not
        // needed stay null.
        int b = mux == 1 ? 4 : 2;
        Cell d2 = dcs / b > 0 ? YN_XN_D2_620(mux, bits) : null;
        Cell d1 = dcs % b > 0 ? YN_XN_D1_620(mux, bits) : null;
        Cell capleft = YMUXN_CAP_LEFT(mux);
        // The right cap depends only on dcs parity: odd dcs uses the RIGHT cap, even dcs reuses
        // the LEFT cap, later placed with code 6.
        Cell capright = dcs % 2 > 0 ? YMUXN_CAP_RIGHT(mux) : YMUXN_CAP_LEFT(mux);
        Cell dummy = bitcellN_dummy_620(bits);
        Cell dummyst = bitcellN_dummy_st_620(bits);

        Cell cndm = CN_DM_RF();
        assert cndm.width == dummy.width;
        assert cndm.width == dummyst.width;
        assert cndm.width == capleft.width;
        assert cndm.width == capright.width;
        assert capleft.height == capright.height;
        cell = new Cell(name);

        // The left edge column is stacked by hand with h: cap, st dummy column and CN_DM_RF, all
        // at code 6. h ends at the column's full height, which every data block must equal, as the
        // assertions in the loops check.
        int h = 0;
        cell.put(capleft, 0, 0, 0);
        h = capleft.height;
        cell.put(dummyst, 0, h, 6);
        h += dummyst.height;
        cell.put(cndm, 0, h, 6);
        h += cndm.height;
        // Data blocks sit at y 0, each placed at the cell's current width so they line up to the
        // right of the edge column.
        for (int i = 0; i < dcs / b; i++) {
            cell.put(d2, cell.width, 0, 0);
            assert d2.height == h;
        }
        if (dcs % b > 0) {
            cell.put(d1, cell.width, 0, 0);
            assert d1.height == h;
        }
        // w is captured once so all three pieces of the right column share one x; they use code 0
        // where the left column used 6, and h restarts from the right cap's height.
        int w = cell.width;
        cell.put(capright, w, 0, 6);
        h = capright.height;
        cell.put(dummy, w, h, 0);
        h += dummy.height;
        cell.put(cndm, w, h, 0);
        h += cndm.height;

        return addCell(cell);
    }

    /**
     * Same assembly as the right half, except that the first edge column uses the plain dummy
     * column instead of the st one, so both edge columns come from bitcellN_dummy_620.
     */
    private Cell array_XNYNDN_left_RF(int bits, int mux, int dcs) {
        assert 32 <= bits && bits <= 256;
        assert bits % 8 == 0;
        assert mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16;
        assert 1 <= dcs && dcs <= 128;
        if (mux == 1) {
            assert 2 <= dcs && dcs % 2 == 0;
        }

        String name;
        if (bytewrite) {
            name = "array_X" + bits + "Y" + mux + "D" + dcs + "_left_BW_RF_HS1P";
        } else {
            name = "array_X" + bits + "Y" + mux + "D" + dcs + "_left_RF_HS1P";
        }

        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        int b = mux == 1 ? 4 : 2;
        Cell d2 = dcs / b > 0 ? YN_XN_D2_620(mux, bits) : null;
        Cell d1 = dcs % b > 0 ? YN_XN_D1_620(mux, bits) : null;
        Cell capleft = YMUXN_CAP_LEFT(mux);
        Cell capright = dcs % 2 > 0 ? YMUXN_CAP_RIGHT(mux) : YMUXN_CAP_LEFT(mux);
        Cell dummy = bitcellN_dummy_620(bits);
        Cell cndm = CN_DM_RF();
        assert cndm.width == dummy.width;
        assert cndm.width == capleft.width;
        assert cndm.width == capright.width;
        assert capleft.height == capright.height;
        cell = new Cell(name);

        int h = 0;
        cell.put(capleft, 0, 0, 0);
        h = capleft.height;
        cell.put(dummy, 0, h, 6);
        h += dummy.height;
        cell.put(cndm, 0, h, 6);
        h += cndm.height;
        for (int i = 0; i < dcs / b; i++) {
            cell.put(d2, cell.width, 0, 0);
            assert d2.height == h;
        }
        if (dcs % b > 0) {
            cell.put(d1, cell.width, 0, 0);
            assert d1.height == h;
        }
        int w = cell.width;
        cell.put(capright, w, 0, 6);
        h = capright.height;
        cell.put(dummy, w, h, 0);
        h += dummy.height;
        cell.put(cndm, w, h, 0);
        h += cndm.height;

        return addCell(cell);
    }

    /**
     * Adds predecoder connection leaves onto an already stacked decoder with add at fixed
     * coordinates. The stack is read in 32-word blocks, each one LEAF_XDEC4_RF high (asserted
     * 17200), so block i sits at y = i / 32 * 17200 above a common 2040 offset. Each block has
     * four slots for words i, i+8, i+16 and i+24, filled only while that index is below words,
     * with codes alternating 0 and 4.
     */
    private void XDEC_CON_RF(Cell cell, int words) {

        Cell A0 = XDEC_CON_PXA0_RF();
        // Each optional leaf is fetched under the same bound that lets its slot be filled, so no
        // null is added: A1 to A3 need words above 8, 16 and 24, B1 above 32, B2 above 64, B3
        // above 96 and C1 above 128.
        Cell A1 = words > 8 ? XDEC_CON_PXA1_RF() : null;
        Cell A2 = words > 16 ? XDEC_CON_PXA2_RF() : null;
        Cell A3 = words > 24 ? XDEC_CON_PXA3_RF() : null;

        Cell B0 = XDEC_CON_PXB0_RF();
        Cell B1 = words > 32 ? XDEC_CON_PXB1_RF() : null;
        Cell B2 = words > 64 ? XDEC_CON_PXB2_RF() : null;
        Cell B3 = words > 96 ? XDEC_CON_PXB3_RF() : null;

        Cell C0 = XDEC_CON_PXC0_RF();
        Cell C1 = words > 128 ? XDEC_CON_PXC1_RF() : null;

        Cell xdec4 = LEAF_XDEC4_RF();
        assert xdec4.height == 17200;
        // PXA leaves repeat in every 32-word block. For words 40, block 0 gets all four A leaves
        // and block 32 (y offset 17200) gets only A0, since 40 is not below 40.
        for (int i = 0; i < words; i += 32) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < words) {
                cell.add(A0, 11380, 2040 + 1420 + y, 0);
            }
            if (i + 8 < words) {
                cell.add(A1, 11780, 2040 + 3700 + y, 4);
            }
            if (i + 16 < words) {
                cell.add(A2, 10980, 2040 + 9420 + y, 0);
            }
            if (i + 24 < words) {
                cell.add(A3, 10580, 2040 + 11700 + y, 4);
            }
        }
        // The PXB leaves rotate with a period of 128 words: B0 serves blocks 0 and 128, B1 blocks
        // 32 and 160, B2 blocks 64 and 192, B3 blocks 96 and 224, each at its own x. For block 128
        // the offset is 4 * 17200 = 68800.
        for (int i = 0; i < words; i += 128) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < words) {
                cell.add(B0, 15440, 2040 + 1710 + y, 0);
            }
            if (i + 8 < words) {
                cell.add(B0, 15440, 2040 + 3410 + y, 4);
            }
            if (i + 16 < words) {
                cell.add(B0, 15440, 2040 + 9710 + y, 0);
            }
            if (i + 24 < words) {
                cell.add(B0, 15440, 2040 + 11410 + y, 4);
            }
        }
        for (int i = 32; i < words; i += 128) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < words) {
                cell.add(B1, 15840, 2040 + 1710 + y, 0);
            }
            if (i + 8 < words) {
                cell.add(B1, 15840, 2040 + 3410 + y, 4);
            }
            if (i + 16 < words) {
                cell.add(B1, 15840, 2040 + 9710 + y, 0);
            }
            if (i + 24 < words) {
                cell.add(B1, 15840, 2040 + 11410 + y, 4);
            }
        }
        for (int i = 64; i < words; i += 128) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < words) {
                cell.add(B2, 12580, 2040 + 1710 + y, 0);
            }
            if (i + 8 < words) {
                cell.add(B2, 12580, 2040 + 3410 + y, 4);
            }
            if (i + 16 < words) {
                cell.add(B2, 12580, 2040 + 9710 + y, 0);
            }
            if (i + 24 < words) {
                cell.add(B2, 12580, 2040 + 11410 + y, 4);
            }
        }
        for (int i = 96; i < words; i += 128) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < words) {
                cell.add(B3, 12180, 2040 + 1710 + y, 0);
            }
            if (i + 8 < words) {
                cell.add(B3, 12180, 2040 + 3410 + y, 4);
            }
            if (i + 16 < words) {
                cell.add(B3, 12180, 2040 + 9710 + y, 0);
            }
            if (i + 24 < words) {
                cell.add(B3, 12180, 2040 + 11410 + y, 4);
            }
        }
        // PXC leaves split the words in halves: C0 covers every block below word 128 and C1 every
        // block from 128 to 255, at slightly different x and y offsets.
        for (int i = 0; i < 128 && i < words; i += 32) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < words) {
                cell.add(C0, 16640, 2040 + 2000 + y, 0);
            }
            if (i + 8 < words) {
                cell.add(C0, 16640, 2040 + 3120 + y, 4);
            }
            if (i + 16 < words) {
                cell.add(C0, 16640, 2040 + 10000 + y, 0);
            }
            if (i + 24 < words) {
                cell.add(C0, 16640, 2040 + 11120 + y, 4);
            }
        }
        for (int i = 128; i < 256 && i < words; i += 32) {
            int y = i / 32 * xdec4.height;
            if (i + 0 < words) {
                cell.add(C1, 16240, 2040 + 1960 + y, 0);
            }
            if (i + 8 < words) {
                cell.add(C1, 16240, 2040 + 3080 + y, 4);
            }
            if (i + 16 < words) {
                cell.add(C1, 16240, 2040 + 9960 + y, 0);
            }
            if (i + 24 < words) {
                cell.add(C1, 16240, 2040 + 11080 + y, 4);
            }
        }
    }

    /**
     * Stacks one LEAF_XDEC4_RF per 32 words, then one XDEC1, XDEC2 or XDEC3 leaf for a remainder
     * of 8, 16 or 24, then adds the connection leaves. words 40 gives one XDEC4 and one XDEC1;
     * words 64 gives two XDEC4 and no top piece.
     */
    private Cell XDECN_RF(int words) {
        assert 32 <= words && words <= 256;
        assert words % 8 == 0;
        String name = "XDEC" + words + "_RF_HS1P";
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        int n = words / 32;
        int m = words % 32;
        Cell top = null;
        if (m == 8) {
            top = LEAF_XDEC1_RF();
        } else if (m == 16) {
            top = LEAF_XDEC2_RF();
        } else if (m == 24) {
            top = LEAF_XDEC3_RF();
        }
        Cell x32 = n > 0 ? LEAF_XDEC4_RF() : null;

        cell = new Cell(name);
        for (int i = 0; i < n; i++) {
            cell.put(x32, 0, cell.height, 0);
        }
        if (m != 0) {
            cell.put(top, 0, cell.height, 0);
        }
        XDEC_CON_RF(cell, words);
        return addCell(cell);
    }

    /**
     * Stacks from the bottom the logic leaf, the decoder column and the SOP_DC_RF leaf, which must
     * all be equally wide; the name suffixes follow the same _RD then _S order as the logic leaf.
     */
    private Cell XDECNYN_RF(int words, int mux) {
        assert 32 <= words && words <= 256;
        assert words % 8 == 0;
        assert mux == 1 || mux == 2 || mux == 4;
        String name;
        if (rowredundancy && this.sop) {
            name = "XDEC" + words + "Y" + mux + "_RD_S_RF_HS1P";
        } else if (rowredundancy) {
            name = "XDEC" + words + "Y" + mux + "_RD_RF_HS1P";
        } else if (this.sop) {
            name = "XDEC" + words + "Y" + mux + "_S_RF_HS1P";
        } else {
            name = "XDEC" + words + "Y" + mux + "_RF_HS1P";
        }
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }
        Cell sop = SOP_DC_RF();
        Cell xdec = XDECN_RF(words);
        Cell logic = Logic_leafcell_XNYN(words, mux);
        assert logic.width == xdec.width;
        assert logic.width == sop.width;
        cell = new Cell(name);
        cell.put(logic, 0, 0, 0);
        cell.put(xdec, 0, cell.height, 0);
        cell.put(sop, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Asserts words from 32 to 256 in steps of 8 and the mux-dependent bit ranges (mux 1: 4 to 256
     * and even, mux 2: 2 to 128, mux 4: 2 to 64). It then returns a cell named Q374HP64x2CELL
     * holding one Q374HP_64x2 block at height 0; the size arguments reach only the assertions.
     */
    private Cell S65NLLSPRF_XNYNDN(int words, int mux, int bits) {
        assert 32 <= words && words <= 256;
        assert words % 8 == 0;
        assert mux == 1 || mux == 2 || mux == 4;
        if (mux == 1) {
            assert 4 <= bits && bits <= 256 && bits % 2 == 0;
        }
        if (mux == 2) {
            assert 2 <= bits && bits <= 128;
        }
        if (mux == 4) {
            assert 2 <= bits && bits <= 64;
        }
        String name = "Q374HP64x2CELL";
        Cell cell64x2 = Q374HP_64x2_cell();
        Cell cell = new Cell(name);
        for (int i = 0; i < 1; i++) {
            cell.put(cell64x2, 0, cell.height, 0);
        }

        return addCell(cell);
    }

    @Override
    protected Cell top(int words, int mux, int bits) {
        // Overrides the inherited top hook and passes the size triple on unchanged.
        return S65NLLSPRF_XNYNDN(words, mux, bits);
    }

    @Override
    protected void indexPort(Text[] texts) {
        // Renames port texts in place, in array order, with three independent counters: DATA
        // labels become D[0], D[1] and so on, DOUT labels Q[n] and BWEN labels BWEN[n], while
        // other texts keep their names. Texts ordered DATA_a, DOUT_a, DATA_b become D[0], Q[0],
        // D[1], so the numbering follows the order of the array passed in.
        int d = 0;
        int q = 0;
        int bwen = 0;
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].str.startsWith("DATA")) {
                texts[i].str = "D[" + (d++) + "]";
            } else if (texts[i].str.startsWith("DOUT")) {
                texts[i].str = "Q[" + (q++) + "]";
            } else if (texts[i].str.startsWith("BWEN")) {
                texts[i].str = "BWEN[" + (bwen++) + "]";
            }
        }
    }

    @Override
    public boolean checkSize(int words, int mux, int bits) {
        // Only mux 1, 2 and 4 pass; each has its own word and bit window, and mux 1 also requires
        // even bits. For example mux 1 with words 64 and bits 7 fails the even test, and mux 2
        // with words 32 falls outside its window.
        if (!(mux == 1 || mux == 2 || mux == 4)) {
            return false;
        }

        if (mux == 1) {
            if (32 <= words && words <= 256 && 4 <= bits && bits <= 256) {
                if (bits % 2 != 0) {
                    return false;// bits must be even
                }
            } else {
                return false;//words:32-256,bits:4-256
            }

        } else if (mux == 2) {
            if (!(64 <= words && words <= 512 && 2 <= bits && bits <= 128)) {
                return false;//words:64-512,bits:2-128
            }
        } else if (mux == 4) {
            if (!(128 <= words && words <= 1024 && 2 <= bits && bits <= 64)) {
                return false;//words:128-1024,bits:2-64
            }
        }
        return true;
    }
}
