/*
 * Builds a ROM macro layout from library leaf cells and tiles them into composite cells that are
 * cached by name through getCell and addCell. Leaf getters record a leaf's power and pin labels in
 * its ports list on first use. top() places an x-decoder column (logic cell, decoder rows,
 * pre-decoder connection cells and power) at the left and an array block to its right. That array
 * block is a left dummy, repeated column blocks, an optional odd block and a right dummy. After
 * the base generate builds topcell, generate() adds a VIA leaf to it for each '0' in a mask file
 * read one word per line.
 */
package javaapplication10;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ROM flavour of the memory generator: it supplies top, indexPort and checkSize, and adds a
 * generate overload that applies a mask file.
 */
public class S65NLLROM extends S65NLLMemory {
    /**
     * YMUX sense-amp leaf cell of ROM, with VDD/VSS and Q ports
     * @param mux
     * @param n
     * @return
     */
    private Cell ymuxNxN(int mux, int n) {

        // The asserts only tie n to mux (mux 16 needs n=2, mux 32 and 64 need n=1); n plays no
        // part in which leaf is chosen.
        assert (mux == 16 || mux == 32 || mux == 64);
        if (mux == 16) {
            assert (2 == n);
        } else if (mux == 32) {
            assert (1 == n);
        } else {
            assert (mux == 64);
            assert (1 == n);
        }

        // Mux 16 selects the SAX2 leaf, so mux 16 gives "YMUX16SAX2_ROM" while mux 32 gives
        // "YMUX32SA_ROM".
        Cell ymx = mux == 16 ? leaf("YMUX" + mux + "SAX2_ROM") : leaf("YMUX" + mux + "SA_ROM");
        // Ports are collected only while the list is still null, so a cell that was already
        // scanned keeps its list and is not scanned twice.
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert (ymx.texts != null);
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                // Power labels on m4 are kept wherever they sit, but Q labels on m3 count only
                // when their y is below portmargin.
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                } else if (text.y < portmargin && text.layer == m3txtlayer && text.str.startsWith("Q")) {
                    ymx.ports.add(text);
                }
            }
        }
        return ymx;
    }

    /**
     * Same port scan as ymuxNxN, but the leaf is always YMUX16SAX2_ROM_ODD; mux and n are only
     * checked by the asserts.
     */
    private Cell ymux_odd(int mux, int n) {

        assert (mux == 16 || mux == 32 || mux == 64);
        if (mux == 16) {
            assert (2 == n);
        } else if (mux == 32) {
            assert (1 == n);
        } else {
            assert (mux == 64);
            assert (1 == n);
        }

        Cell ymx = leaf("YMUX16SAX2_ROM_ODD");
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert (ymx.texts != null);
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                } else if (text.y < portmargin && text.layer == m3txtlayer && text.str.startsWith("Q")) {
                    ymx.ports.add(text);
                }
            }
        }
        return ymx;
    }

    /**
     * top power strip of the ROM array, one leaf per 32 columns
     * @param c 32, 64
     * @return
     */
    private Cell array_power_Nc(int c) {

        assert (c == 32 || c == 64);

        // Only the m4 VDD and VSS labels become ports of this leaf.
        Cell array_power_Nc = leaf("ARRAY_POWER_TOP_ROM");
        if (array_power_Nc.ports == null) {
            array_power_Nc.ports = new ArrayList<Text>();
            assert (array_power_Nc.texts != null);
            for (Iterator<Text> i = array_power_Nc.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDD") || text.str.equals("VSS"))) {
                    array_power_Nc.ports.add(text);
                }
            }
        }

        // c=32 gives one copy and c=64 gives two, each placed at the current k.width so that the
        // copies abut left to right.
        int n = c == 32 ? 1 : 2;
        // array_ymuxN_odd later looks up the x1 name directly, so this naming must stay as it is.
        String name = "ARRAY_POWER_TOPx" + n;
        Cell k = new Cell(name);
        for (int i = 0; i < n; i++) {
            k.put(array_power_Nc, k.width, 0, 0);
        }
        return addCell(k);
    }

    /**
     * left top power cell of the ROM array
     * @return
     */
    private Cell array_power_left() {
        // Unlike the right-hand power cell, no ports are collected for this leaf or for the two
        // ymux caps below.
        Cell array_power_left = leaf("ARRAY_POWER_LEFT_TOP_ROM");
        return array_power_left;
    }

    /**
     * right top power cell of the ROM array
     * @return
     */
    private Cell array_power_right() {
        Cell array_power_right = leaf("ARRAY_POWER_RIGHT_TOP_ROM");
        if (array_power_right.ports == null) {
            array_power_right.ports = new ArrayList<Text>();
            assert (array_power_right.texts != null);
            for (Iterator<Text> i = array_power_right.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDD") || text.str.equals("VSS"))) {
                    array_power_right.ports.add(text);
                }
            }
        }
        return array_power_right;
    }

    /**
     * left power cap of the ymux
     * @return
     */
    private Cell ymux_leftpower() {
        Cell ymux_leftpower = leaf("YMUX_LEFT_CAP_ROM");
        return ymux_leftpower;
    }

    /**
     * right power cap of the ymux
     * @return
     */
    private Cell ymux_rightpower() {
        Cell ymux_rightpower = leaf("YMUX_RIGHT_CAP_ROM");
        return ymux_rightpower;
    }

    /**
     * top power cell of the xdec
     * @return
     */
    private Cell xdec_toppower() {
        Cell xdecpow = leaf("XDEC_POWER_TOP_ROM");
        if (xdecpow.ports == null) {
            xdecpow.ports = new ArrayList<Text>();
            assert (xdecpow.texts != null);
            for (Iterator<Text> i = xdecpow.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDD") || text.str.equals("VSS"))) {
                    xdecpow.ports.add(text);
                }
            }
        }
        return xdecpow;
    }

    /**
     * logic part of leaf cell
     * @param x
     * @param y
     * @return
     */
    private Cell Logic_leafcell_XNYN(int x, int y) {
        assert (32 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (y == 16 || y == 32 || y == 64);

        // x is rounded up to the next leaf size among 32, 64, 128, 256 and 512; the asserts mean
        // one branch always matches, so n never stays 0. For example x=200 gives n=256, and with
        // y=32 the leaf is "LOGIC_LEAFCELL_X256Y32_ROM".
        int n = 0;
        if (x == 32) {
            n = 32;
        } else if (40 <= x && x <= 64) {
            n = 64;
        } else if (72 <= x && x <= 128) {
            n = 128;
        } else if (136 <= x && x <= 256) {
            n = 256;
        } else if (264 <= x && x <= 512) {
            n = 512;
        }

        // sop selects the "_S" variant of the logic leaf.
        Cell logic = sop ? leaf("LOGIC_LEAFCELL_X" + n + "Y" + y + "_ROM_S") : leaf("LOGIC_LEAFCELL_X" + n + "Y" + y + "_ROM");
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert (logic.texts != null);
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                // Ports are the m4 VDD/VSS labels plus the m2 labels below portmargin named CEN,
                // CLK, or starting with "A[" or "S[".
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDD") || text.str.equals("VSS")) {
                        logic.ports.add(text);
                    }
                } else if (text.y < portmargin && text.layer == m2txtlayer &&
                        (text.str.equals("CEN") || text.str.equals("CLK") || text.str.startsWith("A[") || text.str.startsWith("S[")) ) {
                    logic.ports.add(text);
                }
            }
        }
        return logic;
    }

    /**
     * xdec row array
     * @param r
     * @return xdec8, xdec16, ...
     */
    private Cell xdecNr(int r) {
        assert (r == 8 || r == 16 || r == 24 || r == 32);
        // Maps 8, 16, 24 and 32 rows to XDEC1 through XDEC4_ROM; r=24 gives "XDEC3_ROM".
        int n = r / 8;
        Cell k = leaf("XDEC" + n + "_ROM");
        return k;
    }

    /**
     * xdec_con_pxb0
     * @return
     */
    private Cell XDEC_CON_PXB0() {
        // Each connection getter just fetches its leaf; XDEC_CON_ROM decides which ones are placed
        // and where.
        Cell k = leaf("XDEC_CON_PXB0_ROM");
        return k;
    }

    /**
     * xdec_con_pxb1
     * @return
     */
    private Cell XDEC_CON_PXB1() {
        Cell k = leaf("XDEC_CON_PXB1_ROM");
        return k;
    }

    /**
     * xdec_con_pxb2
     * @return
     */
    private Cell XDEC_CON_PXB2() {
        Cell k = leaf("XDEC_CON_PXB2_ROM");
        return k;
    }

    /**
     * xdec_con_pxb3
     * @return
     */
    private Cell XDEC_CON_PXB3() {
        Cell k = leaf("XDEC_CON_PXB3_ROM");
        return k;
    }

    /**
     * xdec_con_pxc0
     * @return
     */
    private Cell XDEC_CON_PXC0() {
        Cell k = leaf("XDEC_CON_PXC0_ROM");
        return k;
    }

    /**
     * xdec_con_pxc1
     * @return
     */
    private Cell XDEC_CON_PXC1() {
        Cell k = leaf("XDEC_CON_PXC1_ROM");
        return k;
    }

    /**
     * xdec_con_pxc2
     * @return
     */
    private Cell XDEC_CON_PXC2() {
        Cell k = leaf("XDEC_CON_PXC2_ROM");
        return k;
    }

    /**
     * xdec_con_pxc3
     * @return
     */
    private Cell XDEC_CON_PXC3() {
        Cell k = leaf("XDEC_CON_PXC3_ROM");
        return k;
    }

    /**
     * xdec_con_pxc common
     * @return
     */
    private Cell XDEC_CON_COMM() {
        Cell k = leaf("XDEC_CON_PXC_COMMON_ROM");
        return k;
    }

    /**
     * array of ROM only of 8row
     * @param c 32, 64
     * @return
     */
    private Cell array8rNc(int c) {

        assert (c == 16 || c == 32 || c == 48 || c == 64);

        Cell array = leaf("ARRAY8R32C_ROM");

        // c=32 gives one copy and any other accepted value gives two, laid side by side at the
        // growing width.
        int n = c == 32 ? 1 : 2;
        String name = "ARRAY8R32C_ROMx" + n;
        Cell k = new Cell(name);
        for (int i = 0; i < n; i++) {
            k.put(array, k.width, 0, 0);
        }
        return addCell(k);
    }

    /**
     * array of ROM only of one-side dummy cell
     * @param c 32, 64
     * @return
     */
    private Cell array_dummy2rNc(int c) {

        assert (c == 32 || c == 64);

        Cell dummy = leaf("ARRAY_DUMMY2R32C_ROM");

        int n = c == 32 ? 1 : 2;
        String name = "ARRAY_DUMMY2R32C_ROMx" + n;
        Cell k = new Cell(name);
        for (int i = 0; i < n; i++) {
            k.put(dummy, k.width, 0, 0);
        }
        return addCell(k);
    }

    /**
     * array of ROM only of one-side dummy cell
     * @return
     */
    private Cell array_dummy2r2c_left() {
        Cell dummy = leaf("ARRAY_DUMMY_LEFT_ROM");
        return dummy;
    }

    /**
     * array of ROM only of one-side dummy cell
     * @return
     */
    private Cell array_dummy2r2c_right() {
        Cell dummy = leaf("ARRAY_DUMMY_RIGHT_ROM");
        return dummy;
    }

    /**
     * array of ROM of the both-side dummy cell
     * @param mux YMUX16, YMUX32, YMUX64
     * @param r 32 - 512
     * @param c 32, 64
     * @return
     */
    private Cell array_ymuxN_NrNc(int mux, int r, int c) {

        assert (mux == 16 || mux == 32 || mux == 64);
        assert (32 <= r && r <= 512);
        assert (r % 8 == 0);
        assert (c==32 || c==64);
        // A block is at least one mux wide, so mux 64 is only valid with c=64.
        assert (mux <= c);

        String name = mux == 16 ? "array_ymux" + mux + "x2_" + r + "r" + c + "c_HSVM" : "array_ymux" + mux + "_" + r + "r" + c + "c_HSVM";

        // A block already built under this name is returned as is, so each mux, row and column
        // combination is built once.
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell power = array_power_Nc(c);
        Cell dummy = array_dummy2rNc(c);
        Cell array = array8rNc(c);
        Cell ymux = mux == 16 ? ymuxNxN(mux, 2) : ymuxNxN(mux, 1);

        // Every piece is stacked at x=0, so all of them must share one width or the column would
        // not line up.
        assert (array.width == power.width);
        assert (array.width == dummy.width);
        assert (array.width == ymux.width);

        k = new Cell(name);
        // The stack from the bottom up is sense-amp leaf, dummy row, r/8 eight-row array leaves,
        // dummy row and top power, each placed at the current k.height. For example r=64 stacks 8
        // array leaves.
        k.put(ymux, 0, 0, 0);
        k.put(dummy, 0, k.height, 0);
        for (int i = 0; i < r / 8; i++) {
            k.put(array, 0, k.height, 0);
        }
        k.put(dummy, 0, k.height, 0);
        k.put(power, 0, k.height, 0);

        return addCell(k);
    }

    private Cell array_ymuxN_odd(int mux, int r, int c) {

        assert (mux == 16);
        assert (32 <= r && r <= 512);
        assert (r % 8 == 0);
        assert (c==32);
        assert (mux <= c);

        String name = "array_ymux" + mux + "x2_" + r + "r" + c + "c_" + "ODD" + "_HSVM";

        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        // reuses the 32-column cells already built by array_ymuxN_NrNc
        Cell power = getCell("ARRAY_POWER_TOPx1");
        // getCell must find these names; ARRAY_YMUXN_NrNc ensures this by building the regular
        // 32-column mux-16 block before it asks for the odd one.
        Cell dummy = getCell("ARRAY_DUMMY2R32C_ROMx1");
        Cell array = getCell("ARRAY8R32C_ROMx1");

        // Only the sense-amp leaf differs from the regular block; its width must still match the
        // reused 32-column pieces.
        Cell ymux = ymux_odd(mux, 2);

        assert (array.width == power.width);
        assert (array.width == dummy.width);
        assert (array.width == ymux.width);

        k = new Cell(name);
        k.put(ymux, 0, 0, 0);
        k.put(dummy, 0, k.height, 0);
        for (int i = 0; i < r / 8; i++) {
            k.put(array, 0, k.height, 0);
        }
        k.put(dummy, 0, k.height, 0);
        k.put(power, 0, k.height, 0);

        return addCell(k);
    }

    /**
     * left most array of ROM only
     * @param r 32 - 512
     * @return
     */
    private Cell array_ymux_leftdummy_Nr(int r) {

        assert (32 <= r && r <= 512);
        assert (r % 8 == 0);

        String name = "array_ymux_leftdummy_" + r + "r_HSVM";

        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell power = array_power_left();
        Cell dummy = array_dummy2r2c_left();
        Cell ymux = ymux_leftpower();

        assert (dummy.width == power.width);
        assert (dummy.width == ymux.width);

        k = new Cell(name);
        k.put(ymux, 0, 0, 0);
        // The stack holds r/2+2 dummy leaves between the cap and the power cell, for example 34
        // for r=64; its height must equal that of the array blocks, as asserted in
        // ARRAY_YMUXN_NrNc.
        for (int i = 0; i < r / 2 + 2; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(power, 0, k.height, 0);

        return addCell(k);
    }

    /**
     * right most array of ROM only
     * @param r 32 - 512
     * @return
     */
    private Cell array_ymux_rightdummy_Nr(int r) {

        assert (32 <= r && r <= 512);
        assert (r % 8 == 0);

        String name = "array_ymux_rightdummy_" + r + "r_HSVM";

        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell power = array_power_right();
        Cell dummy = array_dummy2r2c_right();
        Cell ymux = ymux_rightpower();

        assert (dummy.width == power.width);
        assert (dummy.width == ymux.width);

        k = new Cell(name);
        k.put(ymux, 0, 0, 0);
        // Mirrors the left dummy with the right-hand leaves and the same r/2+2 count.
        for (int i = 0; i < r / 2 + 2; i++) {
            k.put(dummy, 0, k.height, 0);
        }
        k.put(power, 0, k.height, 0);

        return addCell(k);
    }

    /**
     * ARRAY_YMUXN_NrNc
     * @param mux 16, 32, 64
     * @param r 32 - 512
     * @param c number of columns (bits * mux)
     * @return
     */
    private Cell ARRAY_YMUXN_NrNc(int mux, int r, int c) {


        assert (mux==16 || mux==32 || mux==64);
        assert (32 <= r && r <= 512);
        assert (r % 8 == 0);


        String name = "ARRAY_YMUX" + mux + "_" + r + "r" + c + "c_HSVM";

        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        // n counts the full blocks (64 columns wide for mux 64, otherwise 32), and m is 1 only for
        // mux 16 when c is not a multiple of 32. For example mux 16 with 3 bits gives c=48, so n=1
        // and m=1; mux 64 with 3 bits gives c=192 and n=3.
        int n = mux == 64 ? c / 64 : c / 32;
        int m = mux == 16 ? (c%32==0 ? 0 : 1) : 0;

        Cell leftdummy = array_ymux_leftdummy_Nr(r);
        Cell array = mux == 64 ? array_ymuxN_NrNc(mux, r, 64) : array_ymuxN_NrNc(mux, r, 32);
        // The unnamed empty cell is only a placeholder and is placed only when m is 1.
        Cell array_odd = new Cell("");
        if (m != 0)
            array_odd = array_ymuxN_odd(16, r, 32);
        Cell rightdummy = array_ymux_rightdummy_Nr(r);

        assert (leftdummy.height == rightdummy.height);
        // The height check is skipped when no full block is placed.
        assert (n == 0 || array.height == leftdummy.height);

        k = new Cell(name);
        // The pieces are concatenated left to right at the growing k.width: left dummy, n blocks,
        // the optional odd block, then the right dummy.
        k.put(leftdummy, 0, 0, 0);
        for (int i = 0; i < n; i++) {
            k.put(array, k.width, 0, 0);
        }
        if (m != 0)
            k.put(array_odd, k.width, 0, 0);
        k.put(rightdummy, k.width, 0, 0);

        return addCell(k);
    }

    // places the pre-decoder connection cells along the xdec column above the logic
    private void XDEC_CON_ROM(Cell k, int x, int mux) {



        // A connection cell is fetched only when x is large enough for it to be placed below; the
        // same thresholds guard placement, so a null is never put.
        Cell B0 = XDEC_CON_PXB0();
        Cell B1 = x > 32 ? XDEC_CON_PXB1() : null;
        Cell B2 = x > 64 ? XDEC_CON_PXB2() : null;
        Cell B3 = x > 96 ? XDEC_CON_PXB3() : null;

        Cell C0 = XDEC_CON_PXC0();
        Cell C1 = x > 128 ? XDEC_CON_PXC1() : null;
        Cell C2 = x > 256 ? XDEC_CON_PXC2() : null;
        Cell C3 = x > 384 ? XDEC_CON_PXC3() : null;

        Cell CM = XDEC_CON_COMM();


        Cell logic = Logic_leafcell_XNYN(x, mux);
        Cell xdec32 = xdecNr(32);
        int h = xdec32.height;
        // Every offset below is a multiple of this height, so the asserted value fixes the spacing
        // of the connection cells.
        assert (h == 13920);

        // Each pass covers 128 rows: B0 to B3 go 0 to 3 heights above the logic, one per 32 rows
        // present. For x=200 the first pass places all four and the second places B0, B1 and B2 at
        // 4h, 5h and 6h above the logic, and skips B3 because 224 is not below 200.
        for (int i = 0, x0 = 0, y = logic.height; i < x; i += 128, y += 4 * h) {
            if (i + 0 < x) {
                k.put(B0, x0, 0 + y, 0);
            }
            if (i + 32 < x) {
                k.put(B1, x0, h + y, 0);
            }
            if (i + 64 < x) {
                k.put(B2, x0, 2 * h + y, 0);
            }
            if (i + 96 < x) {
                k.put(B3, x0, 3 * h + y, 0);
            }
        }
        // Each pass covers 512 rows, with C cells 4h apart; x=200 places C0 at the logic top and
        // C1 at 4h above it.
        for (int i = 0, x0 = 0, y = logic.height; i < x; i += 512, y += 16 * h) {
            if (i + 0 < x) {
                k.put(C0, x0, 0 + y, 0);
            }
            if (i + 128 < x) {
                k.put(C1, x0, 4 * h + y, 0);
            }
            if (i + 256 < x) {
                k.put(C2, x0, 8 * h + y, 0);
            }
            if (i + 384 < x) {
                k.put(C3, x0, 12 * h + y, 0);
            }
        }
        // The common cell goes at every 32-row position except the first of each group of four;
        // x=200 places it at h, 2h, 3h, 5h and 6h above the logic.
        for (int i = 0, x0 = 0, y = logic.height; i < x; i += 128, y += 4 * h) {
            if (i + 32 < x) {
                k.put(CM, x0, h + y, 0);
            }
            if (i + 64 < x) {
                k.put(CM, x0, 2 * h + y, 0);
            }
            if (i + 96 < x) {
                k.put(CM, x0, 3 * h + y, 0);
            }
        }

    }

    /**
     * XDEC with center logic xdec logic
     *
     * @param x 32-512, multiple of 8
     * @param mux 16 32 64
     * @return
     */
    private Cell XDECNYN(int x, int mux) {

        assert (32 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 16 || mux == 32 || mux == 64);

        // The logic leaf at its bottom differs with sop, and so does the name.
        String name = "XDEC" + x + "Y" + mux + (sop ? "_S" : "") + "_HSVM";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        // n counts full 32-row decoders and m the remaining 8 to 24 rows; x=200 gives six XDEC4
        // leaves plus one XDEC1.
        int n = x / 32;
        int m = x % 32;

        Cell power = xdec_toppower();

        Cell xdec32 = n > 0 ? xdecNr(32) : null;
        Cell xdec = m > 0 ? xdecNr(m) : null;

        Cell logic = Logic_leafcell_XNYN(x, mux);

        assert (power.width == logic.width);
        assert (n == 0 || xdec32.width == logic.width); // n>0 xdec32
        assert (m == 0 || xdec.width == logic.width); // m>0 xdec

        k = new Cell(name);
        // Logic sits at the bottom, with decoders and then power stacked above it; XDEC_CON_ROM
        // then adds the connection cells over the decoder stack, starting from the logic height.
        k.put(logic, 0, 0, 0);
        for (int i = 0; i < n; i++) {
            k.put(xdec32, 0, k.height, 0);
        }
        if (m > 0) {
            k.put(xdec, 0, k.height, 0);
        }
        k.put(power, 0, k.height, 0);

        XDEC_CON_ROM(k, x, mux);

        return addCell(k);
    }


    /**
     * S65NLLHSVMH_XNYNDN
     * ymux
     * @param x 32 - 512
     * @param mux 16 32 64
     * @param bits 2 - 32,64
     * @return
     */
    private Cell S65NLLROM_XNYNDN(int x, int mux, int bits) {

        assert (32 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 16 || mux == 32 || mux == 64);

        if (mux == 16) {
            assert (2 <= bits && bits <= 64);
        } else if (mux == 32) {
            assert (1 <= bits && bits <= 32);
        } else {
            assert (mux == 64);
            assert (1 <= bits && bits <= 16);
        }

        String name = sop ? "S65NLLHSVMH_X" + x + "Y" + mux + "D" + bits +"_S" : "S65NLLHSVMH_X" + x + "Y" + mux + "D" + bits;

        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        // The array has x rows and bits*mux columns, for example 16 bits at mux 32 give 512
        // columns.
        Cell array = ARRAY_YMUXN_NrNc(mux, x, bits*mux);
        Cell xdec = XDECNYN(x, mux);
        // Both parts start at y=0, so their heights must match; the decoder goes on the left and
        // the array abuts it at xdec's width.
        assert (array.height == xdec.height);

        k = new Cell(name);
        k.put(xdec, 0, 0, 0);
        k.put(array, k.width, 0, 0);

        return addCell(k);
    }

    @Override
    protected Cell top(int x, int mux, int bits) {
        return S65NLLROM_XNYNDN(x, mux, bits);
    }

    @Override
    protected void indexPort(Text[] texts) {
        // Every text starting with Q is renamed in array order; q advances only on those texts, so
        // [VDD, Q, Q] becomes [VDD, Q[0], Q[1]].
        for (int i=0, q=0; i<texts.length; i++) {
            if (texts[i].str.startsWith("Q"))
                texts[i].str=("Q["+q++ +"]");
        }
    }

    public void generate(int words, int mux, int bits, String maskfile) throws Exception {
        // The base generate runs first and the mask is applied only when a non-empty file name is
        // given.
        generate(words, mux, bits);
        if (maskfile != null && !maskfile.isEmpty()) {
            // Rows are words/mux rounded up, then rounded up to a multiple of 8; words 1000 with
            // mux 16 give 63 and then 64 rows.
            int rows = words/mux;
            if (words%mux!=0)
                rows++;
            if (rows%8 != 0)
                rows = rows + 8 - (rows%8);
            assert(topcell != null);
            // Apart from the VIA, these leaves are fetched only for their sizes, which shift the
            // origin past the logic and left dummy widths and above the sense-amp height.
            Cell via= leaf("VIA");
            Cell logic = Logic_leafcell_XNYN(rows, mux);
            Cell dummy = array_ymux_leftdummy_Nr(rows);
            Cell ymx = ymuxNxN(64, 1);
            int x0=690+logic.width+dummy.width;
            int y0=1015+ymx.height;
            try (BufferedReader reader= new BufferedReader(new FileReader(maskfile))) {
            // The file is read in order, with mux lines per row, so word i*mux+j is line i*mux+j
            // and each line holds exactly bits characters.
            for (int i=0; i<rows; i++) {
                int n=i/8;
                int r=n%2==0 ? i : n*8+7-i%8;    // Convert row0 (0,1,2, ... 7,15,14,..) to (0,0,0,..) (0,0,0,0,1,1,1,1)
                // For example i=9 is in odd group n=1, so r=8+7-1=14 and y=y0+7*870=y0+6090; i=3
                // gives r=3 and y=y0+870+490=y0+1360.
                int y=y0+r/2*870+(r%2==1 ? 490 : 0);    // Only even rows (0,2,4..) exist. Odd rows (1,3,5..) are connections.
                for (int j=0; j<mux; j++) {
                    String line=reader.readLine();
                    // A missing line, a line of the wrong length or a character other than 0 or 1
                    // stops the run with a NumberFormatException naming the word index.
                    if (line == null || line.length()!=bits)
                        throw new NumberFormatException("#line: " + (i*mux+j));
                    // The first character of a line is bit bits-1, so words are written most
                    // significant bit first.
                    for (int k=bits-1; k>=0; k--) {
                        char mask = line.charAt(bits-1-k);
                        if (mask!='0' && mask!='1')
                            throw new NumberFormatException("#line: " + (i*mux+j));
                        // Only '0' places a via; '1' leaves the position untouched.
                        if (mask == '0') {
                            int jn=k*mux+j;
                            int m=jn/8;
                            // For example jn=10 lies in odd group m=1, so c=8+7-2=13, while jn=3
                            // stays 3.
                            int c=m%2==0 ? jn : m*8+7-jn%8;    // Convert col0 in same mux to (offset+0,1,2,3, ... 14,15, offset+31,30,..16)
                            // Tracing c=50: 50*310=15500, then ((34>>>5)+1)*310=620, then
                            // (50/32)*1160=1160, so x=x0+17280.
                            int x= x0+c*310;
                            if (c>15)
                                x+=(((c-16)>>>5)+1)*310;    // YMUX16: jump +310 when (i/16)%2==0
                            x+=(c/32)*1160;   // YMUX32: jump +1160 when (i/32)%2==0, YMUX64: jump +1160 when (i/64)%2==0
                            // The via goes straight into topcell, so it sits on top of the
                            // composite cells already placed there.
                            topcell.put(via, x, y, 0);
                        }
                    }
                }
            }
            }
        }
    }


    @Override
    public boolean checkSize(int words, int mux, int bits) {
        // The rules are: mux 16 needs words 512 to 8192 and an even bits value from 2 to 64; mux
        // 32 needs words 1024 to 16384 and bits 2 to 32; mux 64 needs words 2048 to 32768 and bits
        // 2 to 16. Any other mux is rejected.
        if (!(mux==16 || mux==32 || mux==64))
            return false;
        if (mux==16) {
            if (words<512 || 8192<words || bits<2 || 64<bits || bits%2!=0)
                return false;
        } else if (mux==32) {
            if (words<1024 || 16384<words || bits<2 || 32<bits)
                return false;
        } else if (mux==64) {
            if (words<2048 || 32768<words || bits<2 || 16<bits)
                return false;
        }
        return true;
    }

    public static void main(String[] args) throws IOException, Exception
    {
        // The three arrays are read in parallel by index, and each index is one configuration of
        // words, mux and bits.
        int[] words= { 4096, 2048, 512, 1792, 2048, 1280, 4096, 1024, 1536, 6144, 8192, 8192, 1024, 1280, 2560, 4864, 15104, 2048, 3072,7680, 9216, 31232 };
        int[] muxes= { 16,   16,   16,  16,   16,   16,   16,   16,   16,   16,   16,   32,   32,   32,   32,   32,   32,    64,   64,  64,   64,   64 };
        int[] bits=  { 16,   15,   2,   16,   32,   32,   16,   3,    33,   17,   64,   16,   1,    2,    16,   31,   32,    1,    2,   7,    8,    16 };
        for (int i=0; i<words.length; i++) {
            // A new generator per configuration reads the leaf library again before generating.
            S65NLLROM rom= new S65NLLROM();
            Message.verbose= false;
            rom.readLeafCell("/home/developer/NetBeans/CVS_CompilerSource/rom_fla.gds");
            String codefile = "/home/LIBproj/MEM_COMPILER/65nm/S65NLLHSVMH/v0p4/QA/GDS/COMPILER/codefile"+words[i]+"x"+muxes[i]+"x"+bits[i];
            rom.generate(words[i], muxes[i], bits[i], codefile);
            // The output cell name uses words/mux as the X field, the same way the cell names
            // above use the row count.
            rom.output("/home/LIBproj/MEM_COMPILER/65nm/S65NLLHSVMH/v0p4/QA/LVS/COMPILER/S65NLLHSVMH_X"+words[i]/muxes[i]+"Y"+muxes[i]+"D"+bits[i]+".gds", "S65NLLHSVMH_X"+words[i]/muxes[i]+"Y"+muxes[i]+"D"+bits[i]);
        }
    }

}
