/*
 * Builds memory layout cells on top of S65NLLMemory. Small helpers each fetch one named library
 * leaf cell. XDEC_CON places connector cells beside the row decoder at coordinates derived from
 * the row count. S110HDDP_XNYNDN (reached through top) builds or reuses a cell named from rows,
 * mux, bits and the inherited option flags. indexPort renames the DATA, DOUT and BWEN labels into
 * A-side or B-side bus names, and checkSize tells whether a words/mux/bits request is accepted.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class practice extends S65NLLMemory {

    /**
     * Y threshold used by indexPort: labels with y below it get A-side names, labels at or above
     * it get B-side names.
     */
    private int middle; // for indexing the input and output port names

    /**
     * Each helper like this returns the leaf cell for one fixed library cell name through the
     * inherited leaf method.
     */
    private Cell smic_110dp_bitcell_v0p1() {
        return leaf("BITCELL8T");
    }

    private Cell smic_110dp_bitcell_stwl_v0p1() {
        // When this leaf has no port list yet, it gets an empty one; the assert on texts only runs
        // with assertions enabled.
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
        return leaf("S110HDDP_bitcell_STWL_FB");
    }

    private Cell smic_110dp_bitcell_st_stwl_v0p1() {
        return leaf("S110HDDP_bitcell_st_stwl");
    }

    private Cell smic_110dp_bitcell_st_v0p1() {
        return leaf("S110HDDP_bitcell_st");
    }

    private Cell smic_110dp_bitcell_st_redun_v0p1() {
        return leaf("S110HDDP_bitcell_st_redundance");
    }

    private Cell smic_110dp_bitcell_st_st4a_v2_v0p1() {
        return leaf("S110HDDP_bitcell_st4a_TW_V2");
    }

    private Cell smic_110dp_edge_dummy_v0p1() {
        return leaf("Leafcell_edge_dummy");
    }

    private Cell smic_110dp_edge_dummy_B_v0p1() {
        return leaf("Leafcell_edge_dummy_ymuxB");
    }

    private Cell smic_110dp_edge_dummy_2A_v0p1() {
        return leaf("Leafcell_edge_dummy_ymux2A");
    }

    private Cell smic_110dp_edge_dummy_2B_v0p1() {
        return leaf("Leafcell_edge_dummy_ymux2B");
    }

    private Cell smic_110dp_strap_v0p1() {
        return leaf("S110HDDP_blstrap");
    }

    private Cell smic_110dp_strap_v0p1_VDDP() {
        return leaf("S110HDDP_blstrap_VDDP");
    }

    private Cell smic_110dp_strap_half_v0p1() {
        return leaf("S110HDDP_blstrap_half_stwl");
    }

    private Cell smic_110dp_strap_half_v0p1_VDDP() {
        return leaf("S110HDDP_blstrap_half_stwl_VDDP");
    }

    private Cell smic_110dp_xdecA_v0p1() {
        return leaf("S110HDDP_XDEC_A");
    }

    private Cell smic_110dp_xdecB_v0p1() {
        return leaf("S110HDDP_XDEC_B");
    }

    private Cell smic_110dp_xdec_strap_v0p1() {
        return leaf("S110HDDP_XDEC_strap");
    }

    private Cell smic_110dp_xdec_strap_top_v0p1() {
        return leaf("S110HDDP_XDEC_strap_top");
    }

    private Cell smic_110dp_xdecb_emclkb_v0p1() {
        return leaf("S110HDDP_XDEC_B_EMCLKB");
    }

    private Cell SOP_A() {
        return leaf("S110HDDP_SOP_A");
    }

    private Cell SOP_B() {
        return leaf("S110HDDP_SOP_B");
    }

    private Cell RWL_A() {
        return leaf("S110HDDP_RWL_DEC_A");
    }

    private Cell RWL_B() {
        return leaf("S110HDDP_RWL_DEC_B");
    }
// XDEC connector cells
    private Cell XDEC_CON_PXA0() {
        return leaf("S110HDDP_LEAFCELL_PXA0");
    }

    private Cell XDEC_CON_PXA1() {
        return leaf("S110HDDP_LEAFCELL_PXA1");
    }

    private Cell XDEC_CON_PXA2() {
        return leaf("S110HDDP_LEAFCELL_PXA2");
    }

    private Cell XDEC_CON_PXA3() {
        return leaf("S110HDDP_LEAFCELL_PXA3");
    }

    private Cell XDEC_CON_PXB0() {
        return leaf("S110HDDP_LEAFCELL_PXB0");
    }

    private Cell XDEC_CON_PXB1() {
        return leaf("S110HDDP_LEAFCELL_PXB1");
    }

    private Cell XDEC_CON_PXB2() {
        return leaf("S110HDDP_LEAFCELL_PXB2");
    }

    private Cell XDEC_CON_PXB3() {
        return leaf("S110HDDP_LEAFCELL_PXB3");
    }

    private Cell XDEC_CON_PXC0() {
        return leaf("S110HDDP_LEAFCELL_PXC0");
    }

    private Cell XDEC_CON_PXC1() {
        return leaf("S110HDDP_LEAFCELL_PXC1");
    }

    private Cell XDEC_CON_PXC2() {
        return leaf("S110HDDP_LEAFCELL_PXC2");
    }

    private Cell XDEC_CON_PXC3() {
        return leaf("S110HDDP_LEAFCELL_PXC3");
    }

    // Places the PXA/PXB/PXC connector cells beside the row decoder for x rows
    private void XDEC_CON(Cell cell, int x, int mux) {
        // Each optional connector is fetched under the same condition its placement loop needs in
        // order to run (for example, A1 when x > 8 and its loop starts at row 8), so no null cell
        // is ever added.
        Cell A0 = XDEC_CON_PXA0();
        Cell A1 = (x > 8) ? XDEC_CON_PXA1() : null;
        Cell A2 = (x > 16) ? XDEC_CON_PXA2() : null;
        Cell A3 = (x > 24) ? XDEC_CON_PXA3() : null;

        Cell B0 = XDEC_CON_PXB0();
        Cell B1 = (x > 32) ? XDEC_CON_PXB1() : null;
        Cell B2 = (x > 64) ? XDEC_CON_PXB2() : null;
        Cell B3 = (x > 96) ? XDEC_CON_PXB3() : null;

        Cell C0 = XDEC_CON_PXC0();
        Cell C1 = (x > 128) ? XDEC_CON_PXC1() : null;
        Cell C2 = (x > 256) ? XDEC_CON_PXC2() : null;
        Cell C3 = (x > 384) ? XDEC_CON_PXC3() : null;

        // 35200 is four times the 8800 decoder pitch, the height of one 32-row group; a strap adds
        // 2020 after every 48 rows (the m = i / 48 terms).
        int xdec4_h = 35200;
        int strap = 2020 + 0;// Xdec_strap的高 + Xdec_pitch

        int xdec = 8800 + 0;// Xdec 高 + Xdec_pitch
        // The x offsets step left about 700 per connector column, from A0 at 7900 down to C3 at
        // 250, so each connector type has its own column.
        int A0_x = 7900 + 0;
        int A0_y1 = 5930 + 0;
        int A1_x = 7250 + 0;
        int A1_y1 = 14795 + 0;
        int A2_x = 6550 + 0;
        int A2_y1 = 23595 + 0;
        int A3_x = 5850 + 0;
        int A3_y1 = 32395 + 0;

        int B0_x = 5150 + 0;
        int B0_y1 = 5485 + 0;
        int B1_x = 4450 + 0;
        int B1_y1 = 40685 + 0;
        int B2_x = 3750 + 0;
        int B2_y1 = 77905 + 0;
        int B3_x = 3050 + 0;
        int B3_y1 = 115125 + 0;

        int C0_x = 2350 + 0;
        int C0_y1 = 4975 + 0;

        int C1_x = 1650 + 0;
        int C1_y1 = 149815 + 0;

        int C2_x = 950 + 0;
        int C2_y1 = 296675 + 0;

        int C3_x = 250 + 0;
        int C3_y1 = 443535 + 0;

        // One A0 per 32-row group. For i = 96: j = 3 and m = 2, so y = 5930 + 3*35200 + 2*2020 =
        // 115570.
        for (int i = 0; i < x; i += 32) {
            int j = i / 32;
            int m = (i / 48);
            int A0_y = A0_y1 + j * xdec4_h + m * strap;
            cell.add(A0, A0_x, A0_y, 0);
        }

        // A1, A2 and A3 repeat the A0 pattern offset by 8, 16 and 24 rows, which gives four A
        // connectors per 32-row group, each about one decoder pitch above the last.
        for (int i = 8; i < x; i += 32) {
            int j = i / 32;
            int m = (i / 48);
            int A1_y = A1_y1 + j * xdec4_h + m * strap;
            cell.add(A1, A1_x, A1_y, 0);
        }

        for (int i = 16; i < x; i += 32) {
            int j = i / 32;
            int m = (i / 48);
            int A2_y = A2_y1 + j * xdec4_h + m * strap;
            cell.add(A2, A2_x, A2_y, 0);
        }

        for (int i = 24; i < x; i += 32) {
            int j = i / 32;
            int m = (i / 48);
            int A3_y = A3_y1 + j * xdec4_h + m * strap;
            cell.add(A3, A3_x, A3_y, 0);
        }

        // In each 128-row block, B0 sits at rows i, i+8, i+16 and i+24, one decoder pitch apart;
        // the guards drop the rows at or past x. For i = 128 the first one has j0 = 16 and m0 = 2,
        // so y = 5485 + 140800 + 4040 = 150325.
        for (int i = 0; i < x; i += 128) {
            int m0 = (i + 0) / 48;
            int j0 = (i + 0) / 8;
            int B0_y = B0_y1 + j0 * xdec + m0 * strap;
            if (i + 0 < x)
            {
                cell.add(B0, B0_x, B0_y, 0);
            }

            int m1 = (i + 8) / 48;
            int j1 = (i + 8) / 8;
            B0_y = B0_y1 + j1 * xdec + m1 * strap;
            if (i + 8 < x) {
                cell.add(B0, B0_x, B0_y, 0);
            }

            int m2 = (i + 16) / 48;
            int j2 = (i + 16) / 8;
            B0_y = B0_y1 + j2 * xdec + m2 * strap;
            if (i + 16 < x) {
                cell.add(B0, B0_x, B0_y, 0);
            }

            int m3 = (i + 24) / 48;
            int j3 = (i + 24) / 8;
            B0_y = B0_y1 + j3 * xdec + m3 * strap;
            if (i + 24 < x) {
                cell.add(B0, B0_x, B0_y, 0);
            }
        }

        // Same pattern as B0 but for rows 32 to 56 of each 128-row block; j counts 8-row steps
        // from row 32, so the first B1 lands exactly at B1_y1.
        for (int i = 32; i < x; i += 128) {
            int m0 = (i + 0) / 48;
            int j0 = (i + 0 - 32) / 8;
            int B1_y = B1_y1 + j0 * xdec + m0 * strap;
            if (i + 0 < x) {
                cell.add(B1, B1_x, B1_y, 0);
            }

            int m1 = (i + 8) / 48;
            int j1 = (i + 8 - 32) / 8;
            B1_y = B1_y1 + j1 * xdec + m1 * strap;
            if (i + 8 < x) {
                cell.add(B1, B1_x, B1_y, 0);
            }

            int m2 = (i + 16) / 48;
            int j2 = (i + 16 - 32) / 8;
            B1_y = B1_y1 + j2 * xdec + m2 * strap;
            if (i + 16 < x) {
                cell.add(B1, B1_x, B1_y, 0);
            }

            int m3 = (i + 24) / 48;
            int j3 = (i + 24 - 32) / 8;
            B1_y = B1_y1 + j3 * xdec + m3 * strap;
            if (i + 24 < x) {
                cell.add(B1, B1_x, B1_y, 0);
            }
        }

        for (int i = 64; i < x; i += 128) {
            // The -1 makes the strap term zero at this range's first row: at i = 64, 64/48 - 1 = 0
            // and j0 = 0, so the first B2 sits at 77905.
            int m0 = (i + 0) / 48 - 1;
            int j0 = (i + 0 - 64) / 8;
            int B2_y = B2_y1 + j0 * xdec + m0 * strap;
            if (i + 0 < x) {
                cell.add(B2, B2_x, B2_y, 0);
            }

            int m1 = (i + 8) / 48 - 1;
            int j1 = (i + 8 - 64) / 8;
            B2_y = B2_y1 + j1 * xdec + m1 * strap;
            if (i + 8 < x) {
                cell.add(B2, B2_x, B2_y, 0);
            }

            int m2 = (i + 16) / 48 - 1;
            int j2 = (i + 16 - 64) / 8;
            B2_y = B2_y1 + j2 * xdec + m2 * strap;
            if (i + 16 < x) {
                cell.add(B2, B2_x, B2_y, 0);
            }

            int m3 = (i + 24) / 48 - 1;
            int j3 = (i + 24 - 64) / 8;
            B2_y = B2_y1 + j3 * xdec + m3 * strap;
            if (i + 24 < x) {
                cell.add(B2, B2_x, B2_y, 0);
            }
        }

        for (int i = 96; i < x; i += 128) {
            // The same zeroing for B3: at i = 96, 96/48 - 2 = 0, so the first B3 sits at B3_y1.
            int m0 = (i + 0) / 48 - 2;
            int j0 = (i + 0 - 96) / 8;
            int B3_y = B3_y1 + j0 * xdec + m0 * strap;
            if (i + 0 < x) {
                cell.add(B3, B3_x, B3_y, 0);
            }

            int m1 = (i + 8) / 48 - 2;
            int j1 = (i + 8 - 96) / 8;
            B3_y = B3_y1 + j1 * xdec + m1 * strap;
            if (i + 8 < x) {
                cell.add(B3, B3_x, B3_y, 0);
            }

            int m2 = (i + 16) / 48 - 2;
            int j2 = (i + 16 - 96) / 8;
            B3_y = B3_y1 + j2 * xdec + m2 * strap;
            if (i + 16 < x) {
                cell.add(B3, B3_x, B3_y, 0);
            }

            int m3 = (i + 24) / 48 - 2;
            int j3 = (i + 24 - 96) / 8;
            B3_y = B3_y1 + j3 * xdec + m3 * strap;
            if (i + 24 < x) {
                cell.add(B3, B3_x, B3_y, 0);
            }
        }

        // C0 covers rows 0 to 120, one connector per 8 rows, so at most 16 are placed; the i < x
        // test stops early for smaller arrays.
        for (int i = 0; (i < 128) && (i < x); i += 8) {
            int j = i / 8;
            int m = (i / 48);
            int C0_y = C0_y1 + j * xdec + m * strap;
            cell.add(C0, C0_x, C0_y, 0);
        }

        // C1 covers rows 128 to 248; 128/48 - 2 = 0, so the strap term starts at zero here as
        // well.
        for (int i = 128; (i < 256) && (i < x); i += 8) {
            int j = (i - 128) / 8;
            int m = (i / 48) - 2;
            int C1_y = C1_y1 + j * xdec + m * strap;
            cell.add(C1, C1_x, C1_y, 0);
        }

        for (int i = 256; (i < 384) && (i < x); i += 8) {

            int j = (i - 256) / 8;
            // At i = 256, 256/48 - 5 = 0, so the first C2 sits at C2_y1 and later ones add straps
            // only as rows pass further 48-row marks.
            int m = (i / 48) - 5;
            int C2_y = C2_y1 + j * xdec + m * strap;
            cell.add(C2, C2_x, C2_y, 0);
        }
        // C3 covers rows 384 to 504, the last range, since S110HDDP_XNYNDN asserts x <= 512;
        // 384/48 - 8 = 0 zeroes its strap term.
        for (int i = 384; (i < 512) && (i < x); i += 8) {
            int j = (i - 384) / 8;
            int m = (i / 48) - 8;
            int C3_y = C3_y1 + j * xdec + m * strap;
            cell.add(C3, C3_x, C3_y, 0);
        }
    }

    //------------------------------------------------
    private Cell S110HDDP_XNYNDN(int x, int mux, int bits) {
        // These range checks run only with assertions enabled; the bits limits match the per-mux
        // limits in checkSize.
        assert 32 <= x && x <= 512;
        assert x % 8 == 0;
        assert mux == 2 || mux == 4 || mux == 8 || mux == 16;
        if (mux == 2) {
            assert 2 <= bits && bits <= 144;
        } else if (mux == 4) {
            assert 2 <= bits && bits <= 144;
        } else if (mux == 8) {
            assert 2 <= bits && bits <= 72;
        } else if (mux == 16) {
            assert 2 <= bits && bits <= 36;
        }

        // Example: x = 64, mux = 4, bits = 32 with only bytewrite set gives
        // "S011HDDP_X64Y4D32_BW". The suffixes are added in a fixed order, so the same options
        // always give the same name.
        String name = "S011HDDP_X" + x + "Y" + mux + "D" + bits;
        if (bytewrite) {
            name += "_BW";
        }
        if (rowredundancy) {
            name += "_RD";
        }
        if (sop) {
            name += "_S";
        }

        // A cell already registered under this name is returned as is, so repeated requests with
        // the same parameters share one cell and skip the build below.
        Cell cell = getCell(name);
        if (cell != null) {
            return cell;
        }

        Cell bitcell = smic_110dp_bitcell_v0p1();
        cell = new Cell(name);

        //core cell array
        cell.put(bitcell, 0, 0, 0);
        return addCell(cell);
    }

    @Override
    protected Cell top(int x, int mux, int bits) {
        return S110HDDP_XNYNDN(x, mux, bits);
    }

    @Override
    protected void indexPort(Text[] texts) {
        // Each label kind keeps separate A and B counters, so indices follow array order within
        // each side. Example with middle 100: DATA labels at y 10, 500 and 20 become DA[0], DB[0]
        // and DA[1]. Texts with other strings are left unchanged.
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

    @Override
    public boolean checkSize(int words, int mux, int bits) {
        // Any mux other than 2, 4, 8 or 16 is rejected before the range checks.
        if (mux != 2 && mux != 4 && mux != 8 && mux != 16) {
            return false;
        }
        if (mux == 2) {
            // Both word and bit limits depend on mux. For example, words = 2048 with bits = 64
            // passes for mux 8 but fails for mux 4, whose word limit is 1024.
            if (words < 64 || 1024 < words || bits < 2 || 144 < bits) {
                return false;
            }
        } else if (mux == 4) {
            if (words < 128 || 1024 < words || bits < 2 || 144 < bits) {
                return false;
            }
        } else if (mux == 8) {
            if (words < 256 || 4096 < words || bits < 2 || 72 < bits) {
                return false;
            }
        } else if (mux == 16) {
            if (words < 512 || 8192 < words || bits < 2 || 36 < bits) {
                return false;
            }
        }
        return true;
    }
}
