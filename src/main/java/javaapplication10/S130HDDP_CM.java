/*
 * Builds the layout hierarchy of a dual-port memory macro out of named library leaf cells, caching
 * each composite cell under a name that encodes its parameters so that a repeated request returns
 * the stored copy. top() calls S110HDDP_XNYNDN, which assembles two bit-cell array halves with
 * their column-mux, twist and edge columns, plus a central strip of port A logic, a two-column row
 * decoder and port B logic. Composite builders share one pattern: they call getCell(name) and
 * return on a hit; otherwise they create a Cell, place children with put (stacking at the current
 * height or width) or add (at fixed coordinates), and register the result with addCell. Loading a
 * column-mux leaf records its height in middle, and indexPort later uses that value to name data
 * pins for port A or port B, so a build must come before indexPort. checkSize screens word, mux
 * and bit counts against the supported ranges.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S130HDDP_CM extends S65NLLMemory {

    /**
     * Height of the most recently loaded column-mux leaf. Each YMXNSAWR loader sets it, and
     * indexPort reads it as the y threshold between port A and port B pins.
     */
    private int middle;

    /**
     * The getters from here to XDEC_CON_PXC3 each return a library cell by name through leaf().
     * The bit-cell, edge, strap, decoder and connection variants differ only in which stored cell
     * they load.
     */
    private Cell smic_110dp_bitcell_v0p1() {
        Cell logic = leaf("BITCELL8T");
        return logic;
    }

    private Cell smic_110dp_bitcell_stwl_v0p1() {
        Cell logic = leaf("BITCELL8T_STWL_redundance");
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
            }
        }
        return logic;
    }

    private Cell smic_110dp_bitcell_stwl_fb_v0p1() {
        Cell logic = leaf("S110HDDP_bitcell_STWL_FB");
        return logic;
    }

    private Cell smic_110dp_bitcell_st_stwl_v0p1() {
        Cell logic = leaf("S110HDDP_bitcell_st_stwl");
        return logic;
    }

    private Cell smic_110dp_bitcell_st_v0p1() {
        Cell logic = leaf("S110HDDP_bitcell_st");
        return logic;
    }

    private Cell smic_110dp_bitcell_st_redun_v0p1() {
        Cell logic = leaf("S110HDDP_bitcell_st_redundance");
        return logic;
    }

    private Cell smic_110dp_bitcell_st_st4a_v2_v0p1() {
        Cell logic = leaf("S110HDDP_bitcell_st4a_TW_V2");
        return logic;
    }

    private Cell smic_110dp_edge_dummy_v0p1() {
        Cell logic = leaf("Leafcell_edge_dummy");
        return logic;
    }

    private Cell smic_110dp_edge_dummy_B_v0p1() {
        Cell logic = leaf("Leafcell_edge_dummy_ymuxB");
        return logic;
    }
    
    private Cell smic_110dp_edge_dummy_2A_v0p1() {
        Cell logic = leaf("Leafcell_edge_dummy_ymux2A");
        return logic;
    }
    
    private Cell smic_110dp_edge_dummy_2B_v0p1() {
        Cell logic = leaf("Leafcell_edge_dummy_ymux2B");
        return logic;
    }

    private Cell smic_110dp_strap_v0p1() {
        Cell logic = leaf("S110HDDP_blstrap");
        return logic;
    }

    private Cell smic_110dp_strap_v0p1_VDDP() {
        Cell logic = leaf("S110HDDP_blstrap_VDDP");
        return logic;
    }
    
    private Cell smic_110dp_strap_half_v0p1() {
        Cell logic = leaf("S110HDDP_blstrap_half_stwl");
        return logic;
    }

    private Cell smic_110dp_strap_half_v0p1_VDDP() {
        Cell logic = leaf("S110HDDP_blstrap_half_stwl_VDDP");
        return logic;
    }

    private Cell smic_110dp_xdecA_v0p1() {
        Cell logic = leaf("S110HDDP_XDEC_A");
        return logic;
    }

    private Cell smic_110dp_xdecB_v0p1() {
        Cell logic = leaf("S110HDDP_XDEC_B");
        return logic;
    }

    private Cell smic_110dp_xdec_strap_v0p1() {
        Cell logic = leaf("S110HDDP_XDEC_strap");
        return logic;
    }

    private Cell smic_110dp_xdec_strap_top_v0p1() {
        Cell logic = leaf("S110HDDP_XDEC_strap_top");
        return logic;
    }

    private Cell smic_110dp_xdecb_emclkb_v0p1() {
        Cell logic = leaf("S110HDDP_XDEC_B_EMCLKB");
        return logic;
    }

    private Cell SOP_A() {
        Cell sop = leaf("S110HDDP_SOP_A");
        return sop;
    }

    private Cell SOP_B() {
        Cell sop = leaf("S110HDDP_SOP_B");
        return sop;
    }

    private Cell RWL_A() {
        Cell sop = leaf("S110HDDP_RWL_DEC_A");
        return sop;
    }

    private Cell RWL_B() {
        Cell sop = leaf("S110HDDP_RWL_DEC_B");
        return sop;
    }

    private Cell XDEC_CON_PXA0() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXA0");
        return sop;
    }

    private Cell XDEC_CON_PXA1() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXA1");
        return sop;
    }

    private Cell XDEC_CON_PXA2() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXA2");
        return sop;
    }

    private Cell XDEC_CON_PXA3() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXA3");
        return sop;
    }

    private Cell XDEC_CON_PXB0() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXB0");
        return sop;
    }

    private Cell XDEC_CON_PXB1() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXB1");
        return sop;
    }

    private Cell XDEC_CON_PXB2() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXB2");
        return sop;
    }

    private Cell XDEC_CON_PXB3() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXB3");
        return sop;
    }

    private Cell XDEC_CON_PXC0() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXC0");
        return sop;
    }

    private Cell XDEC_CON_PXC1() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXC1");
        return sop;
    }

    private Cell XDEC_CON_PXC2() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXC2");
        return sop;
    }

    private Cell XDEC_CON_PXC3() {
        Cell sop = leaf("S110HDDP_LEAFCELL_PXC3");
        return sop;
    }

    /* places the predecoder connection cells along the decoder column */
    private void XDEC_CON(Cell k, int x, int mux) {
        // Each connection cell is fetched only when the row count exceeds the first index of the
        // loop that places it (8, 16 and 24 for A1 to A3; 32, 64 and 96 for B1 to B3; 128, 256 and
        // 384 for C1 to C3), so a loop never reaches a null cell. For x = 32, A1 to A3 exist but
        // B1 to B3 and C1 to C3 stay null.
        Cell A0 = XDEC_CON_PXA0();
        Cell A1 = x > 8 ? XDEC_CON_PXA1() : null;
        Cell A2 = x > 16 ? XDEC_CON_PXA2() : null;
        Cell A3 = x > 24 ? XDEC_CON_PXA3() : null;
        Cell B0 = XDEC_CON_PXB0();
        Cell B1 = x > 32 ? XDEC_CON_PXB1() : null;
        Cell B2 = x > 64 ? XDEC_CON_PXB2() : null;
        Cell B3 = x > 96 ? XDEC_CON_PXB3() : null;
        Cell C0 = XDEC_CON_PXC0();
        Cell C1 = x > 128 ? XDEC_CON_PXC1() : null;
        Cell C2 = x > 256 ? XDEC_CON_PXC2() : null;
        Cell C3 = x > 384 ? XDEC_CON_PXC3() : null;

        // xdec is the pitch of one 8-row decoder unit, xdec4_h is four units (4 × 8800 = 35200),
        // and strap is the height added each time a 48-row strap is crossed. The base y values
        // already include the straps below their first row: B2_y1 − B0_y1 = 72420 = 8 × 8800 +
        // 2020 (64 rows, one strap), B3 adds two straps for 96 rows, C1 two for 128 rows, C2 five
        // for 256 and C3 eight for 384.
        int xdec4_h = 35200;
        int strap = 2020;
        int xdec = 8800;
        int A0_x = 7900;
        int A0_y1 = 5930;
        int A1_x = 7250;
        int A1_y1 = 14795;
        int A2_x = 6550;
        int A2_y1 = 23595;
        int A3_x = 5850;
        int A3_y1 = 32395;
        int B0_x = 5150;
        int B0_y1 = 5485;
        int B1_x = 4450;
        int B1_y1 = 40685;
        int B2_x = 3750;
        int B2_y1 = 77905;
        int B3_x = 3050;
        int B3_y1 = 115125;
        int C0_x = 2350;
        int C0_y1 = 4975;
        int C1_x = 1650;
        int C1_y1 = 149815;
        int C2_x = 950;
        int C2_y1 = 296675;
        int C3_x = 250;
        int C3_y1 = 443535;

        int m, j;
        // A0 to A3 repeat every 32 rows at offsets 0, 8, 16 and 24. Here j counts 32-row blocks
        // and m = i / 48 counts the straps below row i. For x = 128, A0 at i = 64 gets j = 2 and m
        // = 1, so y = 5930 + 2 × 35200 + 2020 = 78350.
        for (int i = 0; i < x; i += 32) {
            j = i / 32;
            m = i / 48;
            int A0_y = A0_y1 + j * xdec4_h + m * strap;
            k.add(A0, A0_x, A0_y, 0);
        }
        for (int i = 8; i < x; i += 32) {
            j = i / 32;
            m = i / 48;
            int A1_y = A1_y1 + j * xdec4_h + m * strap;
            k.add(A1, A1_x, A1_y, 0);
        }
        for (int i = 16; i < x; i += 32) {
            j = i / 32;
            m = i / 48;
            int A2_y = A2_y1 + j * xdec4_h + m * strap;
            k.add(A2, A2_x, A2_y, 0);
        }
        for (int i = 24; i < x; i += 32) {
            j = i / 32;
            m = i / 48;
            int A3_y = A3_y1 + j * xdec4_h + m * strap;
            k.add(A3, A3_x, A3_y, 0);
        }

        // Within each 128-row block, B0 covers the first four 8-row units, each at its own pitch j
        // = row / 8. The i + offset < x guards stop at the row count when x is not a multiple of
        // 128. For x = 64 the four B0 cells land at y = 5485, 14285, 23085 and 31885.
        for (int i = 0; i < x; i += 128) {

            m = i / 48;
            j = i / 8;
            int B0_y = B0_y1 + j * xdec + m * strap;
            if (i + 0 < x) {
                k.add(B0, B0_x, B0_y, 0);
            }

            m = (i + 8) / 48;
            j = (i + 8) / 8;
            B0_y = B0_y1 + j * xdec + m * strap;

            if (i + 8 < x) {
                k.add(B0, B0_x, B0_y, 0);
            }

            m = (i + 16) / 48;
            j = (i + 16) / 8;
            B0_y = B0_y1 + j * xdec + m * strap;
            if (i + 16 < x) {
                k.add(B0, B0_x, B0_y, 0);
            }

            m = (i + 24) / 48;
            j = (i + 24) / 8;
            B0_y = B0_y1 + j * xdec + m * strap;
            if (i + 24 < x) {
                k.add(B0, B0_x, B0_y, 0);
            }
        }

        // B1 repeats this for rows 32 to 63 of each 128-row block. j is taken relative to row 32
        // because B1_y1 already sits four units (35200) above B0_y1; since B1_y1 includes no
        // strap, m needs no correction.
        for (int i = 32; i < x; i += 128) {
            m = i / 48;
            j = (i - 32) / 8;
            int B1_y = B1_y1 + j * xdec + m * strap;
            if (i + 0 < x) {
                k.add(B1, B1_x, B1_y, 0);
            }

            m = (i + 8) / 48;
            j = (i + 8 - 32) / 8;
            B1_y = B1_y1 + j * xdec + m * strap;
            if (i + 8 < x) {
                k.add(B1, B1_x, B1_y, 0);
            }

            m = (i + 16) / 48;
            j = (i + 16 - 32) / 8;
            B1_y = B1_y1 + j * xdec + m * strap;
            if (i + 16 < x) {
                k.add(B1, B1_x, B1_y, 0);
            }

            m = (i + 24) / 48;
            j = (i + 24 - 32) / 8;
            B1_y = B1_y1 + j * xdec + m * strap;
            if (i + 24 < x) {
                k.add(B1, B1_x, B1_y, 0);
            }
        }

        // m subtracts one because B2_y1 already includes the strap at row 48. For x = 256 the
        // second block starts at i = 192, so j = (192 − 64) / 8 = 16, m = 192 / 48 − 1 = 3 and y =
        // 77905 + 16 × 8800 + 3 × 2020 = 224765.
        for (int i = 64; i < x; i += 128) {
            m = i / 48 - 1;
            j = (i - 64) / 8;
            int B2_y = B2_y1 + j * xdec + m * strap;
            if (i + 0 < x) {
                k.add(B2, B2_x, B2_y, 0);
            }

            m = (i + 8) / 48 - 1;
            j = (i + 8 - 64) / 8;
            B2_y = B2_y1 + j * xdec + m * strap;
            if (i + 8 < x) {
                k.add(B2, B2_x, B2_y, 0);
            }

            m = (i + 16) / 48 - 1;
            j = (i + 16 - 64) / 8;
            B2_y = B2_y1 + j * xdec + m * strap;
            if (i + 16 < x) {
                k.add(B2, B2_x, B2_y, 0);
            }

            m = (i + 24) / 48 - 1;
            j = (i + 24 - 64) / 8;
            B2_y = B2_y1 + j * xdec + m * strap;
            if (i + 24 < x) {
                k.add(B2, B2_x, B2_y, 0);
            }
        }

        // B3 subtracts the two straps below row 96, which B3_y1 already counts.
        for (int i = 96; i < x; i += 128) {
            m = i / 48 - 2;
            j = (i - 96) / 8;
            int B3_y = B3_y1 + j * xdec + m * strap;
            if (i + 0 < x) {
                k.add(B3, B3_x, B3_y, 0);
            }

            m = (i + 8) / 48 - 2;
            j = (i + 8 - 96) / 8;
            B3_y = B3_y1 + j * xdec + m * strap;
            if (i + 8 < x) {
                k.add(B3, B3_x, B3_y, 0);
            }

            m = (i + 16) / 48 - 2;
            j = (i + 16 - 96) / 8;
            B3_y = B3_y1 + j * xdec + m * strap;
            if (i + 16 < x) {
                k.add(B3, B3_x, B3_y, 0);
            }

            m = (i + 24) / 48 - 2;
            j = (i + 24 - 96) / 8;
            B3_y = B3_y1 + j * xdec + m * strap;
            if (i + 24 < x) {
                k.add(B3, B3_x, B3_y, 0);
            }
        }

        // C0 to C3 each cover one 128-row quarter of at most 512 rows, with one cell per 8-row
        // unit. The strap counts subtracted below (2, 5 and 8) equal 128 / 48, 256 / 48 and 384 /
        // 48 rounded down, matching the straps built into C1_y1, C2_y1 and C3_y1.
        for (int i = 0; i < 128 && i < x; i += 8) {
            j = i / 8;
            m = i / 48;
            int C0_y = C0_y1 + j * xdec + m * strap;
            k.add(C0, C0_x, C0_y, 0);
        }
        for (int i = 128; i < 256 && i < x; i += 8) {
            j = (i - 128) / 8;
            m = i / 48 - 2;
            int C1_y = C1_y1 + j * xdec + m * strap;
            k.add(C1, C1_x, C1_y, 0);
        }
        for (int i = 256; i < 384 && i < x; i += 8) {
            j = (i - 256) / 8;
            m = i / 48 - 5;
            int C2_y = C2_y1 + j * xdec + m * strap;
            k.add(C2, C2_x, C2_y, 0);
        }
        for (int i = 384; i < 512 && i < x; i += 8) {
            j = (i - 384) / 8;
            m = i / 48 - 8;
            int C3_y = C3_y1 + j * xdec + m * strap;
            k.add(C3, C3_x, C3_y, 0);
        }
    }

    /**
     * Stacks x / 8 port A decoder units with no strap, serving as the topmost block of the decoder
     * column so that the column ends without a strap. The assert allows multiples of 8 up to 48,
     * which covers every nonzero remainder rows % 48 when rows is a multiple of 8.
     */
    private Cell xdec_xN_top_A(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
        int m = x / 8;
        String name = "xdec_xa_top" + x;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_xdecA_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        for (int i = 0; i < m; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }

    private Cell xdec_xN_top_B(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
        int m = x / 8;
        String name = "xdec_xb_top" + x;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_xdecB_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        for (int i = 0; i < m; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }

    private Cell xdec_xN_B(int x) {
        assert (x == 48);
        int m = x / 8;
        String name = "xdec_xb" + x;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_xdecB_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        for (int i = 0; i < m; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * The repeating 48-row block of the port A decoder column: six 8-row units followed by one
     * strap. Each full block therefore adds exactly one strap, the spacing XDEC_CON assumes with m
     * = row / 48.
     */
    private Cell xdec_xN_A(int x) {
        assert (x == 48);
        int m = x / 8;
        String name = "xdec_xa" + x;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_xdecA_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        for (int i = 0; i < m; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Splits rows into n full 48-row blocks and an m-row remainder, stacks them bottom-up and
     * always ends with a block that has no strap on top. For rows = 104 (n = 2, m = 8) this gives
     * two strapped blocks and a one-unit top; for rows = 96 (n = 2, m = 0) it gives one strapped
     * block and a strap-less 48-row top. The name holds only rows, so the cached cell is shared
     * across mux values.
     */
    private Cell array_xdecA(int rows, int mux) {
        int n = rows / 48;
        int m = rows % 48;
        String name = "array_xdeca" + rows;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell48 = xdec_xN_A(48);
        Cell bitcelltop = m != 0 ? xdec_xN_top_A(m) : null;
        Cell bitcelltop48 = xdec_xN_top_A(48);
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        k = new Cell(name);
        if (m != 0 && n != 0) {
            for (int i = 0; i < n; i++) {
                k.put(bitcell48, 0, k.height, 0);
            }
            k.put(bitcelltop, 0, k.height, 0);
        }
        if (m != 0 && n == 0) {
            k.put(bitcelltop, 0, k.height, 0);
        }
        if (m == 0 && n != 0) {
            if (n == 1) {
                k.put(bitcelltop48, 0, k.height, 0);
            } else {
                for (int i = 0; i < n - 1; i++) {
                    k.put(bitcell48, 0, k.height, 0);
                }
                k.put(bitcelltop48, 0, k.height, 0);
            }
        }
        // Overlays the predecoder connection cells at absolute coordinates derived from rows, on
        // top of the finished stack.
        XDEC_CON(k, rows, mux);
        return addCell(k);
    }

    /**
     * Puts the two decoder columns side by side. rwl_a, xdecA and sop_a are stacked at x = 0 with
     * orientation code 6, and the B cells go at x = sop_a.width with orientation 0.
     */
    private Cell array_xdec_sopAB(int x, int mux) {
        String name = "xdec_sopAB" + x;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell xdecA = array_xdecA(x, mux);
        Cell xdecB = array_xdecB(x, mux);
        Cell rwl_b = RWL_B();
        Cell sop_b = SOP_B();
        Cell rwl_a = RWL_A();
        Cell sop_a = SOP_A();
        int w = sop_a.width;
        int h = rwl_a.height + xdecA.height;
        k = new Cell(name);
        k.put(rwl_a, 0, 0, 6);
        k.put(xdecA, 0, k.height, 6);
        k.put(sop_a, 0, k.height, 6);
        k.put(rwl_b, w, 0, 0);
        k.put(xdecB, w, rwl_b.height, 0);
        // sop_b goes at rwl_a.height + xdecA.height, the same y that put gave sop_a, so the top
        // cells of both columns line up whatever the height of xdecB.
        k.put(sop_b, w, h, 0);
        return addCell(k);
    }

    /**
     * Builds the port B decoder column unit by unit from n = rows / 8 units, inserting a strap
     * before unit 6, 12 and so on; this gives the same strap count as array_xdecA for every row
     * count. One unit near the middle becomes the EMCLKB variant: index m − 1 for even n and index
     * m for odd n, with m = n / 2. For rows = 64 (n = 8) it is the fourth unit; for rows = 72 (n =
     * 9) it is the fifth.
     */
    private Cell array_xdecB(int rows, int mux) {
        int n = rows / 8;
        int m = n / 2;
        String name = "array_xdecb" + rows;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_xdecB_v0p1();
        Cell xdec_mid = smic_110dp_xdecb_emclkb_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        k = new Cell(name);
        for (int i = 0; i < n; i++) {
            if (i % 6 == 0 && i != 0) {
                k.put(strap, 0, k.height, 0);
            }
            if (n % 2 == 0) {
                if (i + 1 == m) {
                    k.put(xdec_mid, 0, k.height, 0);
                } else {
                    k.put(bitcell, 0, k.height, 0);
                }
            } else {
                if (i == m) {
                    k.put(xdec_mid, 0, k.height, 0);
                } else {
                    k.put(bitcell, 0, k.height, 0);
                }
            }
        }
        XDEC_CON(k, rows, mux);
        return addCell(k);
    }

    /**
     * Loads the column-mux leaf for the given mux, choosing the byte-write variant when bytewrite
     * is set, and records its height in middle on every call. The first time a leaf is seen, its
     * ports list is built from its labels: VDDP, VDDC and VSS on m4txtlayer, and DATA, DOUT and,
     * with byte write only, BWEN on ttxtlayer. Later calls find ports non-null and skip the scan.
     */
    private Cell YMXNSAWR_110DP(int mux) {
        Cell ymx = bytewrite ? leaf("S110HDDP_YMX" + mux + "SAWR_BW")
                : leaf("S110HDDP_YMX" + mux + "SAWR");
        middle = ymx.height;
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert ymx.texts != null;
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC")
                            || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                } else if (text.layer == ttxtlayer) {
                    if (bytewrite && text.str.equals("BWEN")) {
                        ymx.ports.add(text);
                    }
                    if (text.str.equals("DATA") || text.str.equals("DOUT")) {
                        ymx.ports.add(text);
                    }
                }
            }
        }
        return ymx;
    }

    /**
     * Applies the same port filtering as YMXNSAWR_110DP to the fixed unmirrored mux-2 leaf, and
     * also overwrites middle.
     */
    private Cell YMXNSAWR_110DP_M2_NOMIRROR_LF() {
        Cell ymx = bytewrite ? leaf("S110HDDP_YMX2SAWR_BW")
                : leaf("S110HDDP_YMX2SAWR");
        middle = ymx.height;
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert ymx.texts != null;
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC")
                            || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                } else if (text.layer == ttxtlayer) {
                    if (bytewrite && text.str.equals("BWEN")) {
                        ymx.ports.add(text);
                    }
                    if (text.str.equals("DATA") || text.str.equals("DOUT")) {
                        ymx.ports.add(text);
                    }
                }
            }
        }
        return ymx;
    }

    /**
     * Handles the mirrored mux-2 leaf, which also overwrites middle. After array_ymux runs, middle
     * therefore holds the height of whichever of these leaves was loaded last.
     */
    private Cell YMXNSAWR_110DP_M2_LF() {
        Cell ymx = bytewrite ? leaf("S110HDDP_YMX2SAWR_BW_MIRR")
                : leaf("S110HDDP_YMX2SAWR_MIRR");
        middle = ymx.height;
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert ymx.texts != null;
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC")
                            || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                } else if (text.layer == ttxtlayer) {
                    if (bytewrite && text.str.equals("BWEN")) {
                        ymx.ports.add(text);
                    }
                    if (text.str.equals("DATA") || text.str.equals("DOUT")) {
                        ymx.ports.add(text);
                    }
                }
            }
        }
        return ymx;
    }

    /**
     * Wraps the mirrored mux-2 leaf with S110HDDP_YMX2SAWR_AB added at the origin, cached
     * separately for byte-write and plain builds.
     */
    private Cell YMXNSAWR_110DP_M2() {
        String name1 = "S110HDDP_YMX2SAWR_2_MIRROR";
        String name2 = "S110HDDP_YMX2SAWR_2_MIRROR_BW";
        String name = bytewrite ? name2 : name1;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell ymx_hole = leaf("S110HDDP_YMX2SAWR_AB");
        Cell ymux = YMXNSAWR_110DP_M2_LF();
        k = new Cell(name);
        k.put(ymux, 0, 0, 0);
        k.add(ymx_hole, 0, 0, 0);

        return addCell(k);
    }

    /**
     * Builds the same wrapper around the unmirrored mux-2 leaf.
     */
    private Cell YMXNSAWR_110DP_M2_N() {
        String name1 = "S110HDDP_YMX2SAWR_2_NOMIRROR";
        String name2 = "S110HDDP_YMX2SAWR_2_NOMIRROR_BW";
        String name = bytewrite ? name2 : name1;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell ymx_hole = leaf("S110HDDP_YMX2SAWR_AB");
        Cell ymux = YMXNSAWR_110DP_M2_NOMIRROR_LF();
        k = new Cell(name);
        k.put(ymux, 0, 0, 0);
        k.add(ymx_hole, 0, 0, 0);
        return addCell(k);
    }

    /**
     * Mux 4 and 8 take the fan variant of the twist cell; every other mux (2 or 16 among the
     * supported values) takes the plain one.
     */
    private Cell YMUX_CAP_TWIST_A(int mux) {
        if (mux != 4 && mux != 8) {
            Cell logic = leaf("S110HDDP_YMX_twist_A");

            return logic;
        } else {
            Cell logic = leaf("S110HDDP_YMX_twist_A_fan");
            return logic;
        }
    }

    private Cell YMUX_CAP_TWIST_B(int mux) {
        if (mux != 4 && mux != 8) {
            Cell logic = leaf("S110HDDP_YMX_twist_B");

            return logic;
        } else {
            Cell logic = leaf("S110HDDP_YMX_twist_B_fan");
            return logic;
        }
    }

    /**
     * Builds one bit's twist segment from mux / 2 cells placed left to right at the current width,
     * so mux 2 gives one cell and mux 16 gives eight; array_twistA repeats the segment once per
     * bit.
     */
    private Cell YMUXN_CAP_TWIST_A(int mux) {
        String name = "Y" + mux + "twist_A";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = YMUX_CAP_TWIST_A(mux);
        k = new Cell(name);
        for (int i = 0; i < mux / 2; i++) {
            k.put(bitcell, k.width, 0, 0);
        }
        return addCell(k);
    }

    private Cell YMUXN_CAP_TWIST_B(int mux) {
        String name = "Y" + mux + "twist_B";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = YMUX_CAP_TWIST_B(mux);
        k = new Cell(name);
        for (int i = 0; i < mux / 2; i++) {
            k.put(bitcell, k.width, 0, 0);
        }
        return addCell(k);
    }

    /**
     * Builds a column-mux row for bits data bits, placed left to right. For mux 4, 8 and 16 every
     * bit uses the same leaf. For mux 2, even bits use the unmirrored wrapper and odd bits the
     * mirrored one with orientation 6, so neighbouring bits alternate. The cache name also records
     * the bytewrite, rowredundancy and sop flags.
     */
    private Cell array_ymux(int mux, int bits) {
        String name = "array_Y" + mux + "B" + bits;
        if (bytewrite) {
            name = name + "_BW";
        }
        if (rowredundancy) {
            name = name + "_RD";
        }
        if (sop) {
            name = name + "_S";
        }
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell twist = YMUXN_CAP_TWIST_A(mux);
        // This is loaded for every mux, which sets middle and fills the leaf's ports before the
        // mux-2 wrappers are built.
        Cell bitcell = YMXNSAWR_110DP(mux);
        Cell bitcell_M2_NOMIRROR = YMXNSAWR_110DP_M2_N();
        Cell bitcell_M2 = YMXNSAWR_110DP_M2();

        k = new Cell(name);
        if (mux != 2) {
            for (int i = 0; i < bits; i++) {
                k.put(bitcell, k.width, 0, 0);
            }
        } else {
            for (int i = 0; i < bits; i++) {
                if (i % 2 == 0) {
                    k.put(bitcell_M2_NOMIRROR, k.width, 0, 0);
                } else {
                    k.put(bitcell_M2, k.width, 0, 6);
                }
            }
        }
        return addCell(k);
    }

    /**
     * Builds the twist row across bits, alternating orientation 0 and 6 for mux 2 as array_ymux
     * does. The return value of YMXNSAWR_110DP is discarded, so that call matters only for middle
     * and the leaf's ports.
     */
    private Cell array_twistA(int mux, int bits) {
        String name = "array_twistA" + mux + "B" + bits;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell twist = YMUXN_CAP_TWIST_A(mux);
        YMXNSAWR_110DP(mux);
        k = new Cell(name);
        if (mux != 2) {
            for (int i = 0; i < bits; i++) {
                k.put(twist, k.width, 0, 0);
            }
        } else {
            for (int i = 0; i < bits; i++) {
                if (i % 2 == 0) {
                    k.put(twist, k.width, 0, 0);
                } else {
                    k.put(twist, k.width, 0, 6);
                }
            }
        }
        return addCell(k);
    }

    /**
     * Same as array_twistA but with the B twist cell; S110HDDP_XNYNDN places this row above the
     * array and the A row below it.
     */
    private Cell array_twistB(int mux, int bits) {
        String name = "array_twistB" + mux + "B" + bits;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell twist = YMUXN_CAP_TWIST_B(mux);
        YMXNSAWR_110DP(mux);
        k = new Cell(name);
        if (mux != 2) {
            for (int i = 0; i < bits; i++) {
                k.put(twist, k.width, 0, 0);
            }
        } else {
            for (int i = 0; i < bits; i++) {
                if (i % 2 == 0) {
                    k.put(twist, k.width, 0, 0);
                } else {
                    k.put(twist, k.width, 0, 6);
                }
            }
        }
        return addCell(k);
    }

    //leaf
    private Cell LogicA_leafcell_XNYN_DP_LF(int x, int y) {
        int n = 0;
        if (x == 32) {
            n = 32;
        } else if (x <= 64) {
            n = 64;
        } else if (x <= 128) {
            n = 128;
        } else if (x <= 256) {
            n = 256;
        } else if (x <= 512) {
            n = 512;
        }
        Cell logic = leaf("S110HDDP_LEAFCELL_LOGICA_X" + n + "Y" + y);
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VSS")) {
                        logic.ports.add(text);
                    }
                } else if (text.layer == ttxtlayer) {
                    if (text.str.equals("CENA") || text.str.equals("CLKA")
                            || text.str.equals("WENA") || text.str.startsWith("AA<")) {
                        logic.ports.add(text);
                    }
                }
            }
        }
        return logic;
    }

    /**
     * The leaf is loaded before the cache check, so its ports are filled even when the wrapper
     * comes from cache. The wrapper name uses the exact row count while the leaf uses the rounded
     * one, so rows 72 and 96 share a leaf but get separate wrappers.
     */
    private Cell LogicA_leafcell_XNYN_DP(int rows, int mux) {
        String name = "S110HDDP_LEAFCELL_LOGICA_X" + rows + "Y" + mux + "_CM_S11";
        Cell pre_1 = LogicA_leafcell_XNYN_DP_LF(rows, mux);
        Cell pre = getCell(name);
        if (pre != null) {
            return pre;
        }
        pre = new Cell(name);
        pre.put(pre_1, 0, 0, 0);

        LogicA_con(pre, mux);
        return addCell(pre);
    }

    /**
     * Adds the base cell at the origin; mux 16, 8 and 4 share one base, and any other mux (2 among
     * the supported values) uses the Y2 base.
     */
    private void LogicA_con(Cell k, int mux) {
        String name = "";
        if (mux != 16 && mux != 8 && mux != 4) {
            name = "S110HDDP_LEAFCELL_LOGICA_Y2_BASE_CM_S11";
        } else {
            name = "S110HDDP_LEAFCELL_LOGICA_Y16Y8Y4_BASE_CM_S11";
        }
        Cell A0 = leaf(name);
        k.add(A0, 0, 0, 0);
    }

    //leaf
    private Cell LogicB_leafcell_XNYN_DP_LF(int x, int y) {
        int n = 0;
        if (x == 32) {
            n = 32;
        } else if (x <= 64) {
            n = 64;
        } else if (x <= 128) {
            n = 128;
        } else if (x <= 256) {
            n = 256;
        } else if (x <= 512) {
            n = 512;
        }
        Cell logic = leaf("S110HDDP_LEAFCELL_LOGICB_X" + n + "Y" + y);
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VSS")) {
                        logic.ports.add(text);
                    }
                } else if (text.layer == ttxtlayer) {
                    if (text.str.equals("CENB") || text.str.equals("CLKB")
                            || text.str.equals("WENB") || text.str.startsWith("AB<")) {
                        logic.ports.add(text);
                    }
                }
            }
        }
        return logic;
    }

    /**
     * Same wrapping as LogicA_leafcell_XNYN_DP, cached under a LOGICB name.
     */
    private Cell LogicB_leafcell_XNYN_DP(int rows, int mux) {
        String name = "S110HDDP_LEAFCELL_LOGICB_X" + rows + "Y" + mux + "S11";
        Cell pre_1 = LogicB_leafcell_XNYN_DP_LF(rows, mux);
        Cell pre = getCell(name);
        if (pre != null) {
            return pre;
        }
        pre = new Cell(name);
        pre.put(pre_1, 0, 0, 0);

        LogicB_con(pre, mux);
        return addCell(pre);
    }

    private void LogicB_con(Cell k, int mux) {
        String name = "";
        if (mux != 16 && mux != 8 && mux != 4) {
            name = "S110HDDP_LEAFCELL_LOGICB_Y2_BASE_CM_S11";
        } else {
            name = "S110HDDP_LEAFCELL_LOGICB_Y16Y8Y4_BASE_CM_S11";
        }
        Cell A0 = leaf(name);
        k.add(A0, 0, 0, 0);
    }

    /**
     * Builds a 2 × 2 tile of the basic bit cell, two cells wide and two tall, with copies at
     * (0,0), (w,0), (0,h) and (w,h), each given a different orientation code (0, 6, 4, 2).
     */
    private Cell smic_bitcell2x2() {
        String name = "bitcell2x2";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_bitcell_v0p1();
        k = new Cell(name);
        int w = bitcell.width;
        int h = bitcell.height;
        k.put(bitcell, 0, 0, 0);
        k.put(bitcell, w, 0, 6);
        k.put(bitcell, 0, h, 4);
        k.put(bitcell, w, h, 2);
        return addCell(k);
    }

    /**
     * Builds a strap row as wide as the 2 × 2 tile, with the plain strap at x = 0 and the VDDP
     * strap at x = w with orientation 6; a_xNy2 asserts the widths match.
     */
    private Cell smic_bitcell_strap1x2() {
        String name = "bitcell_strap1x2";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_strap_v0p1();
        Cell bitcell_VDDP = smic_110dp_strap_v0p1_VDDP();
        k = new Cell(name);
        int w = bitcell.width;
        k.put(bitcell, 0, 0, 0);
        k.put(bitcell_VDDP, w, 0, 6);
        return addCell(k);
    }

    /**
     * Builds the same pair from the half_stwl straps; it is used at the bottom and top of
     * array_xNy2 and array_xNy2_mid.
     */
    private Cell smic_bitcell_strap_half1x2() {
        String name = "bitcell_strap_half1x2";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_strap_half_v0p1();
        Cell bitcell_VDDP = smic_110dp_strap_half_v0p1_VDDP();
        k = new Cell(name);
        int w = bitcell.width;
        k.put(bitcell, 0, 0, 0);
        k.put(bitcell_VDDP, w, 0, 6);
        return addCell(k);
    }

    /**
     * Same 2 × 2 arrangement as smic_bitcell2x2, but built from the STWL redundance cell.
     */
    private Cell smic_bitcell2x2_STWL() {
        String name = "bitcell2x2_stwl";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_bitcell_stwl_v0p1();
        k = new Cell(name);
        int w = bitcell.width;
        int h = bitcell.height;
        k.put(bitcell, 0, 0, 0);
        k.put(bitcell, w, 0, 6);
        k.put(bitcell, 0, h, 4);
        k.put(bitcell, w, h, 2);
        return addCell(k);
    }

    /**
     * Stacks x / 2 two-row tiles, giving x rows, with one strap pair on top; this is the array
     * counterpart of xdec_xN_A, and array_xNy2 requests only x = 48.
     */
    private Cell a_xNy2(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
        String name = "a_x" + x + "y2";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_bitcell2x2();
        Cell strap = smic_bitcell_strap1x2();
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        for (int i = 0; i < x / 2; i++) {
            k.put(bitcell, 0, k.height, 0);

        }
        k.put(strap, 0, k.height, 4);

        return addCell(k);
    }

    /**
     * Builds the same stack without the strap; it serves as the top block so that the array body,
     * like the decoder column, ends without a strap.
     */
    private Cell a_xNy2_top(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
        String name = "a_x" + x + "y2_top";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_bitcell2x2();
        k = new Cell(name);
        for (int i = 0; i < x / 2; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }

    /**
     * Builds the single-column edge form: each iteration stacks two st cells with orientations 0
     * and 4, giving x rows, and a strap with orientation 4 goes on top.
     */
    private Cell a_xNy2_st(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
        String name = "a_x" + x + "y2_st";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_bitcell_st_v0p1();
        Cell strap = smic_110dp_strap_v0p1();
        assert (bitcell.width == strap.width);
        k = new Cell(name);
        for (int i = 0; i < x / 2; i++) {
            k.put(bitcell, 0, k.height, 0);
            k.put(bitcell, 0, k.height, 4);
        }
        k.put(strap, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Builds the strap-less top block for the edge column.
     */
    private Cell a_xNy2_st_top(int x) {
        assert (x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
        String name = "a_x" + x + "y2_st_top";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = smic_110dp_bitcell_st_v0p1();
        k = new Cell(name);
        for (int i = 0; i < x / 2; i++) {
            k.put(bitcell, 0, k.height, 0);
            k.put(bitcell, 0, k.height, 4);
        }
        return addCell(k);
    }

    /**
     * Builds two bit columns of the core array for x rows. From the bottom they hold a half strap
     * pair, one extra 2 × 2 tile, the x-row body, two STWL tiles and the strap pair with
     * orientation 4. The body is split as in array_xdecA so that straps align with the decoder: x
     * = 104 gives two strapped 48-row blocks and an 8-row top, x = 96 one strapped block and a
     * 48-row top, and x = 40 only a 40-row top.
     */
    private Cell array_xNy2(int x) {
        int n = x / 48;
        int m = x % 48;
        String name = "bitcell_x" + x + "y2";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell strap = smic_bitcell_strap_half1x2();
        Cell redun = smic_bitcell2x2_STWL();
        Cell bitcell = smic_bitcell2x2();
        Cell bitcell48 = a_xNy2(48);
        Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
        Cell bitcell48top = a_xNy2_top(48);
        assert (bitcell.width == strap.width);
        assert (bitcell.width == redun.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(bitcell, 0, strap.height, 0);

        if (n == 0) {
            k.put(bitcellm, 0, k.height, 0);
        } else if (n == 1 && m == 0) {
            k.put(bitcell48top, 0, k.height, 0);
        } else if (n > 1 && m == 0) {
            for (int i = 0; i < n - 1; i++) {
                k.put(bitcell48, 0, k.height, 0);
            }
            k.put(bitcell48top, 0, k.height, 0);
        } else {
            for (int i = 0; i < n; i++) {
                k.put(bitcell48, 0, k.height, 0);
            }
            if (m != 0) {
                k.put(bitcellm, 0, k.height, 0);
            }
        }
        // In every branch, the two STWL tiles and the closing strap follow the body.
        k.put(redun, 0, k.height, 0);
        k.put(redun, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Builds the edge column for x rows. From the bottom it holds a dummy (the 2A variant for mux
     * 2), a half strap, two down_redun cells with orientations 6 and 2, the st body split into
     * 48-row blocks as in array_xNy2 and placed with orientation 6, the st4a cell, a strap, and
     * the top dummy (2B for mux 2) with orientation 4. The name includes mux because the dummies
     * depend on it.
     */
    private Cell edge_xNy2_st(int x, int mux) {
        int n = x / 48;
        int m = x % 48;
        String name = "edge_x" + x + "y" + mux + "y2_st";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell dummy = smic_110dp_edge_dummy_v0p1();
        Cell dummyB = smic_110dp_edge_dummy_B_v0p1();
        
        Cell dummy2B = smic_110dp_edge_dummy_2B_v0p1();
        Cell dummy2A = smic_110dp_edge_dummy_2A_v0p1();

        
        Cell strap = smic_110dp_strap_half_v0p1();
        Cell redun = smic_110dp_bitcell_st_st4a_v2_v0p1();
        Cell down_redun = smic_110dp_bitcell_st_redun_v0p1();
        Cell bitcell = smic_110dp_bitcell_st_v0p1();
        Cell bitcell48 = a_xNy2_st(48);
        Cell bitcellm = m != 0 ? a_xNy2_st_top(m) : null;
        Cell bitcell48top = a_xNy2_st_top(48);
        assert (bitcell.width == strap.width);
        assert (bitcell.width == redun.width);
        k = new Cell(name);
        if(mux==2) k.put(dummy2A,0,0,0);
        else    k.put(dummy,0,0,0);
        
        k.put(strap, 0, k.height, 6);
        k.put(down_redun, 0, k.height, 6);
        k.put(down_redun, 0, k.height, 2);
        if (n == 0) {
            k.put(bitcellm, 0, k.height, 6);
        } else if (n == 1 && m == 0) {
            k.put(bitcell48top, 0, k.height, 6);
        } else if (n > 1 && m == 0) {
            for (int i = 0; i < n - 1; i++) {
                k.put(bitcell48, 0, k.height, 6);
            }
            k.put(bitcell48top, 0, k.height, 6);
        } else {
            for (int i = 0; i < n; i++) {
                k.put(bitcell48, 0, k.height, 6);
            }
            if (m != 0) {
                k.put(bitcellm, 0, k.height, 6);
            }
        }
        k.put(redun, 0, k.height, 6);
        k.put(strap, 0, k.height, 2);
        if(mux==2) k.put(dummy2B,0,k.height,4);
        else    k.put(dummyB,0,k.height,4);
        
        
        return addCell(k);
    }

    /**
     * Same column as array_xNy2, except that the two STWL tiles above the body become a single FB
     * cell.
     */
    private Cell array_xNy2_mid(int x) {
        int n = x / 48;
        int m = x % 48;
        String name = "bitcell_x" + x + "y2_mid";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell strap = smic_bitcell_strap_half1x2();
        Cell fb = smic_110dp_bitcell_stwl_fb_v0p1();
        Cell bitcell = smic_bitcell2x2();
        Cell bitcell48 = a_xNy2(48);
        Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
        Cell bitcell48top = a_xNy2_top(48);
        assert (bitcell.width == strap.width);
        assert (bitcell.width == fb.width);
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(bitcell, 0, strap.height, 0);

        if (n == 0) {
            k.put(bitcellm, 0, k.height, 0);
        } else if (n == 1 && m == 0) {
            k.put(bitcell48top, 0, k.height, 0);
        } else if (n > 1 && m == 0) {
            for (int i = 0; i < n - 1; i++) {
                k.put(bitcell48, 0, k.height, 0);
            }
            k.put(bitcell48top, 0, k.height, 0);
        } else {
            for (int i = 0; i < n; i++) {
                k.put(bitcell48, 0, k.height, 0);
            }
            if (m != 0) {
                k.put(bitcellm, 0, k.height, 0);
            }
        }
        k.put(fb, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Places ymux / 2 two-column pieces side by side, so one bit's group spans ymux bit-cell
     * columns.
     */
    private Cell array_xNyN(int x, int ymux) {
        String name = "array_x" + x + "y" + ymux;
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell axny2 = array_xNy2(x);
        k = new Cell(name);
        for (int i = 0; i < ymux / 2; i++) {
            k.put(axny2, k.width, 0, 0);
        }
        return addCell(k);
    }

    /**
     * Same group as array_xNyN, but with the first piece replaced by array_xNy2_mid.
     */
    private Cell array_xNyN_mid(int x, int ymux) {
        String name = "array_x" + x + "y" + ymux + "_mid";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell axny2 = array_xNy2(x);
        Cell mid = array_xNy2_mid(x);
        k = new Cell(name);
        k.put(mid, k.width, 0, 0);
        for (int i = 0; i < ymux / 2 - 1; i++) {
            k.put(axny2, k.width, 0, 0);
        }
        return addCell(k);
    }

    /**
     * Places bits groups left to right, with the group at index bits / 2 using the mid variant;
     * for bits = 5 or bits = 4 that is the third group.
     */
    private Cell array_xNyNbN_left(int x, int ymux, int bits) {
        int m = bits / 2;
        String name = "array_x" + x + "y" + ymux + "d" + bits + "_left";
        Cell k = getCell(name);

        if (k != null) {
            return k;
        }
        Cell axnyn = array_xNyN(x, ymux);
        Cell mid = array_xNyN_mid(x, ymux);
        k = new Cell(name);

        for (int i = 0; i < bits; i++) {
            if (i == m) {
                k.put(mid, k.width, 0, 0);
            } else {
                k.put(axnyn, k.width, 0, 0);
            }
        }
        return addCell(k);
    }

    /**
     * The right half uses only plain groups.
     */
    private Cell array_xNyNbN_right(int x, int ymux, int bits) {
        String name = "array_x" + x + "y" + ymux + "d" + bits + "_right";
        Cell k = getCell(name);

        if (k != null) {
            return k;
        }
        Cell axnyn = array_xNyN(x, ymux);
        k = new Cell(name);

        for (int i = 0; i < bits; i++) {
            k.put(axnyn, k.width, 0, 0);
        }

        return addCell(k);
    }

    /**
     * x is the row count; the bit limits asserted here match checkSize. The left half takes the
     * extra bit when bits is odd, so bits = 9 gives 5 bits on the left and 4 on the right.
     */
    private Cell S110HDDP_XNYNDN(int x, int mux, int bits) {
        assert (32 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 2 || mux == 4 || mux == 8 || mux == 16);
        if (mux == 2) {
            assert (2 <= bits && bits <= 144);
        }
        if (mux == 4) {
            assert (2 <= bits && bits <= 144);
        }
        if (mux == 8) {
            assert (2 <= bits && bits <= 72);
        }
        if (mux == 16) {
            assert (2 <= bits && bits <= 36);
        }

        // The cell is cached under S013HDDP_X..Y..D.., with _BW, _RD and _S appended for each flag
        // that is set, so each flag combination is built separately.
        String name = "S013HDDP_X" + x + "Y" + mux + "D" + bits;
        if (bytewrite) {
            name = name + "_BW";
        }
        if (rowredundancy) {
            name = name + "_RD";
        }
        if (sop) {
            name = name + "_S";
        }
        Cell k = getCell(name);

        if (k != null) {
            return k;
        }
        Cell left = array_xNyNbN_left(x, mux, bits / 2 + bits % 2);
        Cell right = array_xNyNbN_right(x, mux, bits / 2);
        Cell xdec = array_xdec_sopAB(x, mux);

        Cell logicA = LogicA_leafcell_XNYN_DP(x, mux);
        Cell logicB = LogicB_leafcell_XNYN_DP(x, mux);
        Cell ymux_left = array_ymux(mux, bits / 2 + bits % 2);
        Cell ymux_right = array_ymux(mux, bits / 2);
        Cell twistA_left = array_twistA(mux, bits / 2 + bits % 2);
        Cell twistB_left = array_twistB(mux, bits / 2 + bits % 2);
        Cell twistA_right = array_twistA(mux, bits / 2);
        Cell twistB_right = array_twistB(mux, bits / 2);

        Cell edge = edge_xNy2_st(x, mux);
        k = new Cell(name);
        // Layout runs left to right from x = 350, with w advanced by each column's width. The left
        // block is an edge followed by a vertical stack of ymux_left, twistA_left, the left array,
        // twistB_left and a second ymux_left with orientation 4 at the top.
        int h = 0;
        int w = 350;

        k.put(edge, w, 0, 0);
        w += edge.width;
        k.put(ymux_left, w, 0, 0);
        k.put(twistA_left, w, ymux_left.height, 0); // twist
        h = ymux_left.height + twistA_left.height;

        k.put(left, w, h, 0);
        h += left.height;
        k.put(twistB_left, w, h, 0); // twist
        h += twistB_left.height;
        k.put(ymux_left, w, h, 4);
        w += ymux_left.width;

        // This edge closes the left block, using orientation 6.
        k.put(edge, w, 0, 6);
        w += edge.width;

        // In the centre strip, logicA sits at the bottom with orientation 2, the decoder pair
        // above it and logicB on top; w then advances by logicB.width alone.
        k.put(logicA, w, 0, 2);
        h = logicA.height;
        k.put(xdec, w, h, 0);
        h += xdec.height;
        k.put(logicB, w, h, 0);
        w += logicB.width;

        // The right block repeats the left layout, taking its y values from the left-side heights
        // so that its rows line up with the left array even when it holds one bit fewer.
        k.put(edge, w, 0, 0);
        w += edge.width;
        k.put(ymux_right, w, 0, 0);
        k.put(twistA_right, w, ymux_left.height, 0); // twist
        h = ymux_left.height + twistA_left.height;

        k.put(right, w, h, 0);
        h += left.height;
        k.put(twistB_right, w, h, 0); // twist
        h += twistB_left.height;
        k.put(ymux_right, w, h, 4);
        w += ymux_right.width;

        k.put(edge, w, 0, 6);
        w += edge.width;

        // Width is set explicitly to add a 350 margin on the right, matching the starting offset
        // on the left.
        k.width = w + 350;
        return addCell(k);
    }

    /**
     * Builds the whole macro through S110HDDP_XNYNDN, which returns the cached copy when the same
     * parameters and flags are requested again.
     */
    @Override
    protected Cell top(int x, int mux, int bits) {
        return S110HDDP_XNYNDN(x, mux, bits);
    }

    /**
     * Renames the generic data labels by port and index. Labels below middle become DA, QA or
     * BWENA and the rest DB, QB or BWENB, each counter starting at 0 and advancing in array order.
     * With middle = 3000, DATA labels at y = 100, 200 and 50000 become DA[0], DA[1] and DB[0].
     * Other labels keep their names, and middle must already be set by building the column-mux
     * cells.
     */
    @Override
    protected void indexPort(Text[] texts) {

        int da = 0;
        int db = 0;
        int qa = 0;
        int qb = 0;
        int bwena = 0;
        int bwenb = 0;

        for (int i = 0; i < texts.length; i++) {
            if (texts[i].str.equals("DATA")) {
                if (texts[i].y < middle) {
                    texts[i].str = "DA[" + da + "]";
                    da++;
                } else {
                    texts[i].str = "DB[" + db + "]";
                    db++;
                }
            } else if (texts[i].str.equals("DOUT")) {
                if (texts[i].y < middle) {
                    texts[i].str = "QA[" + qa + "]";
                    qa++;
                } else {
                    texts[i].str = "QB[" + qb + "]";
                    qb++;
                }
            } else if (texts[i].str.equals("BWEN")) {
                if (texts[i].y < middle) {
                    texts[i].str = "BWENA[" + bwena + "]";
                    bwena++;
                } else {
                    texts[i].str = "BWENB[" + bwenb + "]";
                    bwenb++;
                }
            }
        }
    }

    /**
     * Mux must be 2, 4, 8 or 16, and bits run from 2 up to 144 for mux 2 and 4, 72 for mux 8 and
     * 36 for mux 16, the limits S110HDDP_XNYNDN asserts. Each word range divided by its mux stays
     * within the 32 to 512 rows asserted there: 64 to 1024 words at mux 2 give 32 to 512 rows, and
     * 8192 words at mux 16 give 512.
     */
    @Override
    public boolean checkSize(int words, int mux, int bits) {
        if (mux != 2 && mux != 4 && mux != 8 && mux != 16) {
            return false;
        }
        if (mux == 2) {
            if (words < 64 || 1024 < words) {
                return false;
            }
            if (bits < 2 || 144 < bits) {
                return false;
            }
        } else if (mux == 4) {
            if (words < 128 || 1024 < words) {
                return false;
            }
            if (bits < 2 || 144 < bits) {
                return false;
            }
        } else if (mux == 8) {
            if (words < 256 || 4096 < words) {
                return false;
            }
            if (bits < 2 || 72 < bits) {
                return false;
            }
        } else if (mux == 16) {
            if (words < 512 || 8192 < words) {
                return false;
            }
            if (bits < 2 || 36 < bits) {
                return false;
            }
        }
        return true;
    }
}
