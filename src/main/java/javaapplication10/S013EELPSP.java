/*
 * Builds the layout of one memory macro by stacking and tiling named leaf cells, for x rows,
 * column mux y and a word width of bits. top hands its arguments to S013EELPSP_XNYNDN. That method
 * places, side by side, edge cap columns, a left array, the logic, decoder and driver block, a
 * second cap column and a right array. Each array is a row of y-mux tiles with strap columns
 * between them. Each composite builder first asks getCell for its name and builds only when that
 * returns null, so any setting that alters a block's contents has to be in its name or be fetched
 * before that check. checkSize limits the accepted sizes, and indexPort turns repeated DATA, DOUT
 * and BWEN labels into indexed bus names.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S013EELPSP extends S65NLLMemory {

    /**
     * XDEC
     *
     * @return XDEC cell
     */
    private Cell XDEC_CON_PXA0() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_XDEC_CON");
        return xdeccon;
    }

    private Cell XDEC_CON_PXA1() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXA1");
        return xdeccon;
    }

    private Cell XDEC_CON_PXA2() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXA2");
        return xdeccon;
    }

    private Cell XDEC_CON_PXA3() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXA3");
        return xdeccon;
    }

    private Cell XDEC_CON_PXB0() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXB0");
        return xdeccon;
    }

    private Cell XDEC_CON_PXB1() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXB1");
        return xdeccon;
    }

    private Cell XDEC_CON_PXB2() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXB2");
        return xdeccon;
    }

    private Cell XDEC_CON_PXB3() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXB3");
        return xdeccon;
    }

    private Cell XDEC_CON_PXC0() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXC0");
        return xdeccon;
    }

    private Cell XDEC_CON_PXC1() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXC1");
        return xdeccon;
    }

    private Cell XDEC_CON_PXC2() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXC2");
        return xdeccon;
    }

    private Cell XDEC_CON_PXC3() {
        Cell xdeccon = leaf("S013HDSP_LEAFCELL_PXC3");
        return xdeccon;
    }

    /**
     * Adds connection cells in three tiers, m0, m1 and m2, into the decoder column top, one per
     * 8-row slot of each tier while the row stays below x. Within a tier the cell moves by xmove
     * in x for each of four phases: m0 changes phase every 8 rows, m1 every 32 and m2 every 128.
     * Phase k therefore sits at the tier's base x plus k times xmove. Every placement lands at y =
     * tier base + (r / 8) * xdec for its row r, whatever the phase.
     */
    private void XDEC_CON(Cell top, int x, int y) {
        Cell m0con0_1108 = XDEC_CON_PXA0();
        // Each later-phase cell is fetched only when x exceeds the first row of its phase, the
        // same condition under which its loop below runs, so a null cell is never placed. For
        // example, x = 8 leaves this one null, and the i = 8 loop never starts.
        Cell m0con0_2120_3 = x > 8 ? XDEC_CON_PXA0() : null;
        Cell m0con0_22324 = x > 16 ? XDEC_CON_PXA0() : null;
        Cell m0con0_32536 = x > 24 ? XDEC_CON_PXA0() : null;

        Cell m1con0_960 = XDEC_CON_PXA0();
        Cell m1con0_6496 = x > 32 ? XDEC_CON_PXA0() : null;
        Cell m1con0_128184 = x > 64 ? XDEC_CON_PXA0() : null;
        Cell m1con0_192248 = x > 96 ? XDEC_CON_PXA0() : null;

        Cell m2con0_448 = XDEC_CON_PXA0();
        Cell m2con0_256312 = x > 128 ? XDEC_CON_PXA0() : null;
        Cell m2con0_512376 = x > 256 ? XDEC_CON_PXA0() : null;
        Cell m2con0_768440 = x > 384 ? XDEC_CON_PXA0() : null;

        // xdec is the y pitch of one 8-row slot, xdec4_h the pitch of one 32-row m0 cycle, and
        // xmove the x step between phases.
        int xdec = 14600;
        int xdec4_h = 4 * xdec;
        int xmove = -500;

        int xplus = 4915;

        int m0_con0_x = 0;
        int m1_con0_x = 0;
        int m2_con0_x = 0;

        // Only y of 4 or 8 sets the tier columns, and 8 shifts all three by xplus; any other y
        // leaves all three at 0.
        if (y == 4) {
            m0_con0_x = 36865;
            m1_con0_x = 34865;
            m2_con0_x = 32865;
        } else if (y == 8) {
            m0_con0_x = 36865 + xplus;
            m1_con0_x = 34865 + xplus;
            m2_con0_x = 32865 + xplus;
        }

        // Phase bases sit k * xdec above the first for m0, k * 4 * xdec for m1 and k * 16 * xdec
        // for m2, that is the row at which each phase starts divided by 8.
        int m0con0_0y1 = 2125;
        int m0con0_8y1 = m0con0_0y1 + xdec;
        int m0con0_16y1 = m0con0_0y1 + xdec * 2;
        int m0con0_24y1 = m0con0_0y1 + xdec * 3;

        int m1con0_0y1 = 1345;
        int m1con0_32y1 = m1con0_0y1 + xdec * 4;
        int m1con0_64y1 = m1con0_0y1 + xdec * 8;
        int m1con0_96y1 = m1con0_0y1 + xdec * 12;

        int m2con0_0y1 = 735;
        int m2con0_128y1 = m2con0_0y1 + xdec * 16;
        int m2con0_256y1 = m2con0_0y1 + xdec * 32;
        int m2con0_384y1 = m2con0_0y1 + xdec * 48;

        // ------------------------ m0 connection up----------------------
        for (int i = 0; i < x; i += 32) {
            int j = i / 32;

            // j counts 32-row cycles, so with xdec4_h this gives y = 2125 + (i / 8) * xdec, the
            // same formula the other three m0 loops reach through their own bases.
            int m0con0_y = m0con0_0y1 + j * xdec4_h;
            top.add(m0con0_1108, m0_con0_x, m0con0_y, 0);
        }

        for (int i = 8; i < x; i += 32) {
            int j = i / 32;

            // Row 40 falls in this loop with j = 1, so y = 2125 + 14600 + 58400 = 75125, which is
            // 2125 + 5 * 14600.
            int m0con0_y = m0con0_8y1 + j * xdec4_h;
            top.add(m0con0_2120_3, m0_con0_x + xmove, m0con0_y, 0);
        }

        for (int i = 16; i < x; i += 32) {
            int j = i / 32;

            int m0con0_y = m0con0_16y1 + j * xdec4_h;
            top.add(m0con0_22324, m0_con0_x + 2 * xmove, m0con0_y, 0);
        }

        for (int i = 24; i < x; i += 32) {
            int j = i / 32;

            int m0con0_y = m0con0_24y1 + j * xdec4_h;

            top.add(m0con0_32536, m0_con0_x + 3 * xmove, m0con0_y, 0);
        }

// ------------------------ m1 connection up 1----------------------
        for (int i = 0; i < x; i += 128) {
            // Each pass covers one 128-row cycle and places the four 8-row slots of its first 32
            // rows. Each slot is guarded by i + offset < x because the loop test checks only i. j
            // here is the full row over 8, giving y = 1345 + (r / 8) * xdec.
            int j = i / 8;
            int m1con0_y = m1con0_0y1 + j * xdec;
            if (i + 0 < x) {
                top.add(m1con0_960, m1_con0_x, m1con0_y, 0);
            }

            j = (i + 8) / 8;
            m1con0_y = m1con0_0y1 + j * xdec;
            if (i + 8 < x) {
                top.add(m1con0_960, m1_con0_x, m1con0_y, 0);
            }

            j = (i + 16) / 8;
            m1con0_y = m1con0_0y1 + j * xdec;
            if (i + 16 < x) {
                top.add(m1con0_960, m1_con0_x, m1con0_y, 0);
            }

            j = (i + 24) / 8;
            m1con0_y = m1con0_0y1 + j * xdec;
            if (i + 24 < x) {
                top.add(m1con0_960, m1_con0_x, m1con0_y, 0);
            }
        }

        for (int i = 32; i < x; i += 128) {
            // Subtracting the phase start and adding the phase base gives the same y as phase 0.
            // Row 40 here (i = 32, offset 8) has j = 1 and y = 1345 + 4 * 14600 + 14600 = 74345,
            // which is 1345 + 5 * 14600.
            int j = (i - 32) / 8;
            int m1con0_y = m1con0_32y1 + j * xdec;

            if (i + 0 < x) {
                top.add(m1con0_6496, m1_con0_x + xmove, m1con0_y, 0);
            }

            j = (i + 8 - 32) / 8;
            m1con0_y = m1con0_32y1 + j * xdec;

            if (i + 8 < x) {
                top.add(m1con0_6496, m1_con0_x + xmove, m1con0_y, 0);
            }

            j = (i + 16 - 32) / 8;
            m1con0_y = m1con0_32y1 + j * xdec;

            if (i + 16 < x) {
                top.add(m1con0_6496, m1_con0_x + xmove, m1con0_y, 0);
            }

            j = (i + 24 - 32) / 8;
            m1con0_y = m1con0_32y1 + j * xdec;

            if (i + 24 < x) {
                top.add(m1con0_6496, m1_con0_x + xmove, m1con0_y, 0);
            }
        }

        for (int i = 64; i < x; i += 128) {
            int j = (i - 64) / 8;
            int m1con0_y = m1con0_64y1 + j * xdec;

            if (i + 0 < x) {
                top.add(m1con0_128184, m1_con0_x + xmove * 2, m1con0_y, 0);
            }

            j = (i + 8 - 64) / 8;
            m1con0_y = m1con0_64y1 + j * xdec;

            if (i + 8 < x) {
                top.add(m1con0_128184, m1_con0_x + xmove * 2, m1con0_y, 0);
            }

            j = (i + 16 - 64) / 8;
            m1con0_y = m1con0_64y1 + j * xdec;

            if (i + 16 < x) {
                top.add(m1con0_128184, m1_con0_x + xmove * 2, m1con0_y, 0);
            }

            j = (i + 24 - 64) / 8;
            m1con0_y = m1con0_64y1 + j * xdec;

            if (i + 24 < x) {
                top.add(m1con0_128184, m1_con0_x + xmove * 2, m1con0_y, 0);
            }
        }

        for (int i = 96; i < x; i += 128) {
            int j = (i - 96) / 8;
            int m1con0_y = m1con0_96y1 + j * xdec;

            if (i + 0 < x) {
                top.add(m1con0_192248, m1_con0_x + xmove * 3, m1con0_y, 0);
            }

            j = (i + 8 - 96) / 8;
            m1con0_y = m1con0_96y1 + j * xdec;

            if (i + 8 < x) {
                top.add(m1con0_192248, m1_con0_x + xmove * 3, m1con0_y, 0);
            }

            j = (i + 16 - 96) / 8;
            m1con0_y = m1con0_96y1 + j * xdec;

            if (i + 16 < x) {
                top.add(m1con0_192248, m1_con0_x + xmove * 3, m1con0_y, 0);
            }

            j = (i + 24 - 96) / 8;
            m1con0_y = m1con0_96y1 + j * xdec;

            if (i + 24 < x) {
                top.add(m1con0_192248, m1_con0_x + xmove * 3, m1con0_y, 0);
            }
        }

        // ------------------------ m2 connection up 1----------------------
        for (int i = 0; i < 128 && i < x; i += 8) {
            int j = i / 8;

            int m2con0_y = m2con0_0y1 + j * xdec;
            top.add(m2con0_448, m2_con0_x, m2con0_y, 0);
        }

        for (int i = 128; i < 256 && i < x; i += 8) {
            // Row 136 gives j = 1 and y = 735 + 16 * 14600 + 14600 = 248935, which again equals
            // 735 + (r / 8) * xdec.
            int j = (i - 128) / 8;
            int m2con0_y = m2con0_128y1 + j * xdec;
            top.add(m2con0_256312, m2_con0_x + xmove, m2con0_y, 0);
        }

        for (int i = 256; i < 384 && i < x; i += 8) {
            int j = (i - 256) / 8;
            int m2con0_y = m2con0_256y1 + j * xdec;
            top.add(m2con0_512376, m2_con0_x + xmove * 2, m2con0_y, 0);
        }

        for (int i = 384; i < 512 && i < x; i += 8) {
            int j = (i - 384) / 8;
            int m2con0_y = m2con0_384y1 + j * xdec;
            top.add(m2con0_768440, m2_con0_x + xmove * 3, m2con0_y, 0);
        }
    }

    private Cell Logic_leafcell_XNYN(int x, int y) {
        // Rounds x up to the next power of two from 8 to 512 to choose the logic leaf. For
        // example, x = 96 gives n = 128, so with y = 8 the name ends in Logic_X128Y8. An x below 8
        // rounds to 16, and an x above 512 leaves n at 0.
        int n = 0;

        if (x == 8) {
            n = 8;
        } else if (x <= 16) {
            n = 16;
        } else if (x <= 32) {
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

        String name = "S013HDSP_LEAFCELL_Logic_X" + n + "Y" + y;

        Cell logic = leaf(name);
        // The port list is built anew at each fetch, for this build's flags.
        {
            logic.ports = new ArrayList<Text>();
            assert (logic.texts != null);
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                // Texts on m4txtlayer count only as the VDDP and VSS rails. Texts on any other
                // layer count only when their y is below portmargin, and then only by label. RDE
                // needs rowredundancy and the S pins need sop, while CEN, CLK, WEN, SM and every
                // A< label are always kept.
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VSS")) {
                        logic.ports.add(text);
                    }
                } else if (text.y < portmargin) {
                    if (rowredundancy && text.str.equals("RDE")) {
                        logic.ports.add(text);
                    }
                    if (sop && (text.str.equals("S<0>") || text.str.equals("S<1>") || text.str.equals("S<1>") || text.str.equals("S<2>"))) {
                        logic.ports.add(text);
                    }
                    if (text.str.equals("CEN") || text.str.equals("CLK") || text.str.equals("WEN") || text.str.equals("SM") || text.str.startsWith("A<")) {
                        logic.ports.add(text);
                    }
                }
            }
        }
        return logic;

    }

    private Cell YMXNSAWR_leafcell_XNYN(int y) {
        String name = "S013HDSP_LEAFCELL_YMX" + y + "SAWR";
        if (bytewrite) {
            name += "_BW";
        }

        Cell ymx = leaf(name);
        // The leaf name carries _BW whenever bytewrite is set, so each flag setting fetches its
        // own leaf and building its port list once is enough. The BWEN test below is true only for
        // the _BW leaf.
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert (ymx.texts != null);
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                } else if (text.y < portmargin) {
                    if (bytewrite && text.str.startsWith("BWEN")) {
                        ymx.ports.add(text);
                    }
                    // Prefix matches keep every DATA and DOUT label below portmargin, whatever
                    // follows the prefix.
                    if (text.str.startsWith("DATA") || text.str.startsWith("DOUT")) {
                        ymx.ports.add(text);
                    }
                }
            }
        }

        return ymx;
    }

    private Cell XDEC_leafcell_XNYN(int y) {
        String name = "S013HDSP_LEAFCELL_XDEC_Y" + y;

        Cell xdec = leaf(name);

        return xdec;
    }

    private Cell SOP_leafcell_XNYN(int y) {
        String name = "S013HDSP_SOP_Y" + y;

        Cell sop = leaf(name);

        return sop;
    }

    private Cell RWL_DEC_leafcell_XNYN(int y) {
        String name = "S013HDSP_LEAFCELL_RWL_DEC_Y" + y;

        Cell rwl = leaf(name);

        return rwl;
    }

    private Cell Dummy_edge_leafcell_XNYN(int y) {
        String name = "dummy_edge" + "_Y" + y;

        Cell dummy = leaf(name);

        return dummy;
    }

    private Cell S013HDSP_LEAFCELL_pickup(int y) {
        return leaf("S013HDSP_LEAFCELL_pickup_Y" + y);
    }

    private Cell strap_cellx2() {
        return leaf("strap_cellx2");
    }

    private Cell S013HDSP_pcap_STWLx4() {
        return leaf("S013HDSP_pcap_STWLx4");
    }

    private Cell S013HDSP_pcap_st_STWLx4() {
        return leaf("S013HDSP_pcap_st_STWLx4");
    }

    private Cell pcap_bitcellx2() {
        return leaf("S013HDSP_pcap_bitcellx2");
    }

    private Cell pcap_stx2() {
        return leaf("S013HDSP_pcap_stx2");
    }

    private Cell S013HDSP_STWL_bitcell4x2_MID_Y4() {
        return leaf("S013HDSP_STWL_bitcell4x2_MID_Y4");
    }

    private Cell S013HDSP_STWL_bitcell4x2_MID_Y8() {
        return leaf("S013HDSP_STWL_bitcell4x2_MID_Y8");
    }

    private Cell STWL_bitcell4x2a() {
        return leaf("S013HDSP_STWL_bitcell4x2a");
    }

    private Cell STWL_bitcell4x2b() {
        return leaf("S013HDSP_STWL_bitcell4x2b");
    }

    private Cell bitcell2x2a() {
        return leaf("S013HDSP_bitcell2x2a");
    }

    private Cell bitcell2x2b() {
        return leaf("S013HDSP_bitcell2x2b");
    }

    private Cell pcap_edge_XNYN(int x, int y) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        // Stacks from y = 0 upward: one dummy edge leaf, then x / 2 + 1 pcap pairs put with code
        // 6, then the STWLx4 cap cell, with h tracking the running height. For example, x = 64
        // gives 33 pairs. The name is checked before any leaf is fetched, so a cached column
        // returns at once.
        int xnb4 = x / 2;
        String name = "pcap_edge_X" + x + "Y" + y;
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }

        Cell pcap_bitcell = pcap_bitcellx2();
        Cell pcap_edge_each = Dummy_edge_leafcell_XNYN(y);

        Cell pcap_stws = S013HDSP_pcap_STWLx4();
        int h = 0;

        top = new Cell(name);

        top.put(pcap_edge_each, 0, h, 0);
        h += pcap_edge_each.height;

        for (int e = 0; e < (xnb4 + 1); e++) {

            top.put(pcap_bitcell, 0, h, 6);
            h += pcap_bitcell.height;
        }
        top.put(pcap_stws, 0, h, 6);

        return addCell(top);
    }

    private Cell pcap_st_edge_XNYN(int x, int y) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        // Builds the same stack as pcap_edge_XNYN, using the st pair and st STWLx4 cap leaves
        // under its own name.
        int xnb4 = x / 2;
        String name = "pcap_st_edge_X" + x + "Y" + y;
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }
        Cell pcap_bitcell = pcap_stx2();
        Cell pcap_edge_each = Dummy_edge_leafcell_XNYN(y);

        Cell pcap_stws_st = S013HDSP_pcap_st_STWLx4();
        int h = 0;

        top = new Cell(name);

        top.put(pcap_edge_each, 0, h, 0);
        h += pcap_edge_each.height;

        for (int e = 0; e < (xnb4 + 1); e++) {

            top.put(pcap_bitcell, 0, h, 6);
            h += pcap_bitcell.height;
        }
        top.put(pcap_stws_st, 0, h, 6);

        return addCell(top);
    }

    private Cell strapcell_XN(int x, int y) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        // Puts the pickup leaf at the bottom and stacks x / 2 + 3 strap pairs above it, two more
        // than the x / 2 + 1 pairs of the bitcell and cap columns. For example, x = 64 gives 32 +
        // 3 = 35.
        int xnb4 = x / 2;
        String name = "strapcell_X" + x + "Y" + y;
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }

        Cell bitcell = strap_cellx2();
        Cell pickup = S013HDSP_LEAFCELL_pickup(y);

        int h = 0;

        top = new Cell(name);

        top.put(pickup, 0, h, 0);
        h += pickup.height;

        for (int e = 0; e < (xnb4 + 3); e++) {

            top.put(bitcell, 0, h, 0);
            h += bitcell.height;
        }

        return addCell(top);
    }

    private Cell bitcell_XNY2_a(int x) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        // Stacks x / 2 + 1 bitcell2x2a leaves and then one STWL_bitcell4x2a on top. The name omits
        // y because nothing here depends on it, so every y shares one column per x.
        int xnb4 = x / 2;
        String name = "bitcell_X" + x + "_a";
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }
        Cell bitcell2x2_a = bitcell2x2a();
        Cell bitcell4x2_a = STWL_bitcell4x2a();

        int h = 0;

        top = new Cell(name);

        for (int e = 0; e < (xnb4 + 1); e++) {

            top.put(bitcell2x2_a, 0, h, 0);
            h += bitcell2x2_a.height;
        }

        // for STWL layout 
        top.put(bitcell4x2_a, 0, h, 0);

        return addCell(top);
    }

    /**
     * top.height serves as the next y, so each put stacks on the last one, at x offset w. y 4 uses
     * the a pairs and the MID_Y4 STWL cell, any other y the b pairs and the MID_Y8 STWL cell. The
     * name carries y, unlike the a and b columns.
     */
    private Cell bitcell_XNY2_mid(int x, int y) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        int xnb4 = x / 2;
        String name = "bitcell_X" + x + "Y" + y + "_2xmid";
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }
        Cell bitcell2x2_a = bitcell2x2a();
        Cell bitcell2x2_b = bitcell2x2b();
        Cell bitcell4x2_mid_y4 = S013HDSP_STWL_bitcell4x2_MID_Y4();
        Cell bitcell4x2_mid_y8 = S013HDSP_STWL_bitcell4x2_MID_Y8();

        int w = bitcell2x2_a.width;

        top = new Cell(name);

        if (y == 4) {

            for (int e = 0; e < (xnb4 + 1); e++) {

                top.put(bitcell2x2_a, w, top.height, 0);
            }
        } else {
            for (int e = 0; e < (xnb4 + 1); e++) {

                top.put(bitcell2x2_b, w, top.height, 0);
            }
        }
// for STWL layout
        top.put(y == 4 ? bitcell4x2_mid_y4 : bitcell4x2_mid_y8, w, top.height, 0);

        return addCell(top);
    }

    private Cell bitcell_XNY2_b(int x) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        // Builds like bitcell_XNY2_a with the b leaves, taking each next y from top.height instead
        // of a running h.
        int xnb4 = x / 2;
        String name = "bitcell_X" + x + "_b";
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }
        Cell bitcell2x2_b = bitcell2x2b();
        Cell bitcell4x2_b = STWL_bitcell4x2b();

        top = new Cell(name);

        for (int e = 0; e < (xnb4 + 1); e++) {

            top.put(bitcell2x2_b, 0, top.height, 0);
        }
        // for STWL layout 

        top.put(bitcell4x2_b, 0, top.height, 0);

        return addCell(top);
    }

    private Cell bitcell_XNY4_ab(int x) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        String name = "bitcell_X" + x + "_ab";
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }
        Cell bitcell2x2_a = bitcell_XNY2_a(x);
        Cell bitcell2x2_b = bitcell_XNY2_b(x);

        // The b column sits at x = 0 and the a column at x = b's width, put with code 6, so the
        // two columns stand side by side.
        int w = bitcell2x2_b.width;

        top = new Cell(name);
        top.put(bitcell2x2_b, 0, 0, 0);
        top.put(bitcell2x2_a, w, 0, 6);

        return addCell(top);
    }

    private Cell bitcell_ymux_XNYN_ab(int x, int y) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        // xnb4 here is y / 4, the number of ab pairs laid side by side on top of the y-mux leaf. y
        // = 8 gives 2 pairs and y = 32 gives 8, with even pairs put with code 0 and odd pairs with
        // code 6. The name carries _BW because the y-mux leaf under it changes with bytewrite.
        int xnb4 = y / 4;
        String name = "bitcell_ymux_X" + x + "Y" + y + "_ab";
        if (bytewrite) {
            name += "_BW";
        }
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }
        Cell bitcell = bitcell_XNY4_ab(x);
        Cell ymux = YMXNSAWR_leafcell_XNYN(y);

        top = new Cell(name);
        int w = 0;
        int h = 0;
        top.put(ymux, w, 0, 0);
        h += ymux.height;

        for (int e = 0; e < xnb4; e++) {

            if (e % 2 == 0) {
                top.put(bitcell, w, h, 0);
                w += bitcell.width;
            } else {
                top.put(bitcell, w, h, 6);
                w += bitcell.width;
            }

        }

        return addCell(top);
    }

    private Cell bitcell_ymux_XNYN_ab_mid(int x, int y) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        String name = "bitcell_ymux_X" + x + "Y" + y + "_ab_mid";
        if (bytewrite) {
            name += "_BW";
        }
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }
        Cell bitcell2x2_a = bitcell_XNY2_a(x);
        Cell bitcell2x2_b = bitcell_XNY2_b(x);
        Cell bitcell_ab_mid = bitcell_XNY4_ab(x);
        Cell bitcell2x2_mid_a = bitcell_XNY2_mid(x, y);
        Cell ymux = YMXNSAWR_leafcell_XNYN(y);

        top = new Cell(name);
        int w = 0;
        int h = 0;
        top.put(ymux, w, 0, 0);
        h += ymux.height;

        // For y = 4 the tile is a b column plus the mid column. For any other y it is an ab pair,
        // an a column and the mid column. The mid column is put with code 6 in both cases, and the
        // y-mux leaf sits below as in the plain tile.
        if (y == 4) {
            top.put(bitcell2x2_b, w, h, 0);
            w += bitcell2x2_b.width;
            top.put(bitcell2x2_mid_a, w, h, 6);
        } else {
            top.put(bitcell_ab_mid, w, h, 0);
            w += bitcell_ab_mid.width;

            top.put(bitcell2x2_a, w, h, 0);
            w += bitcell2x2_a.width;
            top.put(bitcell2x2_mid_a, w, h, 6);

        }

        return addCell(top);
    }

    private Cell array_XNYNDN_left(int x, int y, int bits_l) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        String name = "array_X" + x + "Y" + y + "D" + bits_l + "_left";

        if (bytewrite) {
            name += "_BW";
        }
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }

        Cell bitcell = bitcell_ymux_XNYN_ab(x, y);
        Cell strapcell = strapcell_XN(x, y);

        top = new Cell(name);
        int w = 0;
        // Tiles alternate code 0 and 6 by index. A strap column follows every 4th tile when y is 4
        // and every 2nd tile when y is 8; any other y gets no straps.
        for (int e = 0; e < bits_l; e++) {
            if (e % 2 == 0) {
                top.put(bitcell, w, 0, 0);
            } else {
                top.put(bitcell, w, 0, 6);
            }

            w += bitcell.width;

            if (y == 4) {
                if ((e + 1) % 4 == 0) {
                    top.put(strapcell, w, 0, 0);
                    w += strapcell.width;
                }
            } else if (y == 8) {
                if ((e + 1) % 2 == 0) {
                    top.put(strapcell, w, 0, 0);
                    w += strapcell.width;
                }
            }

        }

        // A partial final group still gets a closing strap. For example, y = 8 with bits_l = 5
        // puts straps after tiles 1 and 3 in the loop and one more here, three in all. w is not
        // advanced because nothing follows.
        if (y == 4 && (bits_l % 4 != 0)) {
            top.put(strapcell, w, 0, 0);
        } else if (y == 8 && (bits_l % 2 != 0)) {
            top.put(strapcell, w, 0, 0);
        }

        return addCell(top);

    }

    private Cell array_XNYNDN_right(int x, int y, int bits_r) {
        assert 8 <= x && x <= 512;
        assert x % 8 == 0;

        String name = "array_X" + x + "Y" + y + "D" + bits_r + "_right";

        if (bytewrite) {
            name += "_BW";
        }
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }

        Cell bitcell = bitcell_ymux_XNYN_ab(x, y);
        Cell bitcell_mid_a = bitcell_ymux_XNYN_ab_mid(x, y);
        Cell strapcell = strapcell_XN(x, y);

        top = new Cell(name);

        // mid_n picks the tile that the mid tile replaces. For odd bits_r it is the centre tile (5
        // gives 2), and for even bits_r the one just left of centre (4 gives 1).
        int mid_n = bits_r / 2;
        if (bits_r % 2 == 0) {
            mid_n = bits_r / 2 - 1;
        } else {
            mid_n = bits_r / 2;
        }

        int w = 0;
        for (int e = 0; e < bits_r; e++) {

            if (e == mid_n) {
                top.put(bitcell_mid_a, w, 0, 0);
            } else if (e % 2 == 0) {
                top.put(bitcell, w, 0, 0);
            } else {
                top.put(bitcell, w, 0, 6);
            }

            // w grows by the plain tile's width after the mid tile as well, so later tiles and
            // straps sit where they would without it. The 0/6 alternation still follows e.
            w += bitcell.width;

            if (y == 4) {
                if ((e + 1) % 4 == 0) {
                    top.put(strapcell, w, 0, 0);
                    w += strapcell.width;
                }
            } else if (y == 8) {
                if ((e + 1) % 2 == 0) {
                    top.put(strapcell, w, 0, 0);
                    w += strapcell.width;
                }
            }

        }

        if (y == 4 && (bits_r % 4 != 0)) {
            top.put(strapcell, w, 0, 0);
        } else if (y == 8 && (bits_r % 2 != 0)) {
            top.put(strapcell, w, 0, 0);
        }

        return addCell(top);

    }

    private Cell xdec_XN(int x, int y) {
        // xn16 is x / 8, one decoder leaf per 8 rows stacked from y = 0, so x = 64 gives 8 leaves.
        // XDEC_CON then adds its connection cells into this same cell at y steps of 14600 per 8
        // rows, which it computes without reading xdec.height.
        int xn16 = x / 8;
        String name = "xdec_x" + x + "y" + y;
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }

        Cell xdec = XDEC_leafcell_XNYN(y);

        top = new Cell(name);
        int h = 0;
        for (int e = 0; e < xn16; e++) {
            top.put(xdec, 0, h, 0);
            h += xdec.height;

        }
        XDEC_CON(top, x, y);

        return addCell(top);

    }

    private Cell Logic_xdec_sop_rwl_XN(int x, int y) {
        // Rounds x the same way Logic_leafcell_XNYN does; for x from 8 to 512 the rounding there
        // leaves n unchanged.
        int n = 0;
        if (x == 8) {
            n = 8;
        } else if (x <= 16) {
            n = 16;
        } else if (x <= 32) {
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

        String name = "Logic_xdec_sop_rwl_x" + x + "y" + y;
        // The logic leaf and its port list, chosen by this build's flags, are fetched before the
        // cache check, so a block cached by another build still carries this build's pins.
        Cell logic = Logic_leafcell_XNYN(n, y);
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }

        Cell xdec = xdec_XN(x, y);
        Cell rwl = RWL_DEC_leafcell_XNYN(y);
        Cell sop = SOP_leafcell_XNYN(y);

        top = new Cell(name);
        int h = 0;
        // Builds upward: the logic leaf, then two rwl leaves, then two decoder columns, and
        // finally the sop leaf at x = 0 with code 6. Each pair sits at x = 0 and x = rwl.width,
        // with the second one put with code 6, and h adds each row's height.
        int w = rwl.width;

        top.put(logic, 0, h, 0);
        h += logic.height;
        top.put(rwl, 0, h, 0);
        top.put(rwl, w, h, 6);
        h += rwl.height;
        top.put(xdec, 0, h, 0);
        top.put(xdec, w, h, 6);
        h += xdec.height;
        top.put(sop, 0, h, 6);

        return addCell(top);

    }

    private Cell S013EELPSP_XNYNDN(int x, int y, int bits) {
        assert 64 <= x && x <= 512;
        assert x % 8 == 0;
        assert y == 8 || y == 16 || y == 32;
        assert y != 8 || 2 <= bits && bits <= 64;
        assert y != 16 || 2 <= bits && bits <= 32;
        assert y != 32 || 2 <= bits && bits <= 16;

        // The _BW, _RD and _S suffixes keep these variants apart in the cell cache.
        String name = "S013EELPSP_X" + x + "Y" + y + "D" + bits;
        if (bytewrite) {
            name += "_BW";
        }
        if (rowredundancy) {
            name += "_RD";
        }
        if (sop) {
            name += "_S";
        }
        Cell top = getCell(name);
        if (top != null) {
            return top;
        }

        Cell pcap_edge = pcap_edge_XNYN(x, y);
        // bits / 2 go left and the rest go right, so an odd extra bit goes to the right array. For
        // example, bits = 7 gives 3 left and 4 right, and bits = 2 gives one tile each.
        Cell left = array_XNYNDN_left(x, y, bits / 2);
        Cell right = array_XNYNDN_right(x, y, bits / 2 + bits % 2);
        Cell logic_xdec_sop_rwl = Logic_xdec_sop_rwl_XN(x, y);
        Cell pcap_st = pcap_st_edge_XNYN(x, y);

        top = new Cell(name);

        // Parts abut left to right, each put at the current top.width after starting 220 in. In
        // order they are a cap column, the left array, a cap column with code 6, the logic block,
        // the st cap column, the right array and a last cap column with code 6. The final width
        // then gets 220 more and the height 490 more.
        top.put(pcap_edge, 220, 0, 0);
        top.put(left, top.width, 0, 0);

        top.put(pcap_edge, top.width, 0, 6);
        top.put(logic_xdec_sop_rwl, top.width, 0, 0);
        top.put(pcap_st, top.width, 0, 0);
        top.put(right, top.width, 0, 0);

        top.put(pcap_edge, top.width, 0, 6);

        top.width += 220;

        top.height += 490;

        return addCell(top);
    }

    /**
     * Base-class hook for building the macro; with assertions on, sizes outside the ranges
     * asserted in S013EELPSP_XNYNDN stop there.
     */
    @Override
    protected Cell top(int x, int y, int bits) {
        return S013EELPSP_XNYNDN(x, y, bits);
    }

    @Override
    protected void indexPort(Text[] texts) {
        // Numbers DATA, DOUT and BWEN texts in array order, with a separate counter for each, and
        // rewrites them in place as D[n], Q[n] and BWEN[n]. For example, DATA, DOUT, DATA becomes
        // D[0], Q[0], D[1]. Only exact matches change; other texts stay as they are.
        int d = 0;
        int q = 0;
        int bwen = 0;
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].str.equals("DATA")) {
                texts[i].str = "D[" + d++ + "]";
            } else if (texts[i].str.equals("DOUT")) {
                texts[i].str = "Q[" + q++ + "]";
            } else if (texts[i].str.equals("BWEN")) {
                texts[i].str = "BWEN[" + bwen++ + "]";
            }
        }
    }

    @Override
    public boolean checkSize(int words, int y, int bits) {
        // Accepts y of 8, 16 or 32 only. The word limits in each branch are 64 * y and 512 * y,
        // the same 64 to 512 span that S013EELPSP_XNYNDN asserts for x. The bit limits shrink as y
        // grows, to 64, 32 and 16, matching its bits assertions.
        if ((y != 8 && y != 16 && y != 32)) {
            return false;
        }

        if (y == 8) {
            if (words < 512 || words > 4096) {
                return false;
            }
            if (bits < 2 || bits > 64) {
                return false;
            }
        } else if (y == 16) {
            if (words < 1024 || words > 8192) {
                return false;
            }
            if (bits < 2 || bits > 32) {
                return false;
            }
        } else if (y == 32) {
            if (words < 2048 || words > 16384) {
                return false;
            }
            if (bits < 2 || bits > 16) {
                return false;
            }
        }

        return true;
    }
}
