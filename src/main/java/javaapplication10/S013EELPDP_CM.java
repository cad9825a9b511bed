/*
 * Builds a bit-cell layout as a tree of Cell objects made from named leaf cells. Small getters
 * fetch leaves and, for some, collect their port labels. Builders then tile bit cells, decoder and
 * column-mux cells into columns and rows, and S013EELPDP_XNYNDN places the arrays, ymux rows,
 * logic and decoder column and edge cells side by side. Every builder names its cell with instname
 * plus a suffix and returns a cell that getCell already finds under that name; otherwise it builds
 * one and returns it through addCell. S013EELPDP_XNYNDN therefore sets instname before calling any
 * builder. The ymux leaf getters store a height in middle, which indexPort later reads to split
 * DATA, DOUT and BWEN labels into A and B names.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S013EELPDP_CM extends S65NLLMemory {
    /**
     * Height of the YMX SAWR leaf fetched most recently, from the A or B side. indexPort compares
     * label y values against it, so it only has a meaning once a ymux array has been built.
     */
    private int middle;
    /**
     * When true, the XDEC_A, XDEC_B and XDEC_B_EMCLKB leaf names get the suffix _V0P2; the strap
     * and connection leaves keep their names.
     */
    public boolean update = true;
    /**
     * Spliced after SAXX or SBXX in the two S1S0 leaf names. For example "01" with mux 4 gives
     * S013HDDP2P_LEAFCELL_LOGICA_SAXX01_Y4.
     */
    public String s1s0 = "01";
    /**
     * Spliced before XX in the two LogicB S3S2 leaf names. For example "11" with mux 8 gives
     * S013HDDP2P_LEAFCELL_LOGICB_SA11XX_Y8.
     */
    public String s3s2 = "11";
    
    /**
     * Prefix of every generated sub-cell name. S013EELPDP_XNYNDN overwrites it with the full
     * configuration name plus an underscore, so sub-cells of different configurations get
     * different names.
     */
    private String instname = "S013EELPDP";
    
    // LogicA SA_S1S0
    private Cell LogicA_leafcell_XNYN_DP_LF_SA_S1S0(int n, int mux) {
        // Only s1s0 and mux pick the leaf; n plays no part in the name.
        return leaf("S013HDDP2P_LEAFCELL_LOGICA_SAXX" + s1s0 + "_Y" + mux);
    }
    
    // LogicB SB_S1S0
    private Cell LogicB_leafcell_XNYN_DP_LF_SB_S1S0(int rows, int mux) {
        // rows is not used; the name changes only with s1s0 and mux.
        return leaf("S013HDDP2P_LEAFCELL_LOGICB_SBXX" + s1s0 + "_Y" + mux);
    }
    
    // LogicB SA_S3S2
    private Cell LogicB_leafcell_XNYN_DP_LF_SA_S3S2(int rows, int mux) {
        return leaf("S013HDDP2P_LEAFCELL_LOGICB_SA" + s3s2 + "XX_Y" + mux);
    }
    
    // LogicB SB_S3S2
    private Cell LogicB_leafcell_XNYN_DP_LF_SB_S3S2(int rows, int mux) {
        return leaf("S013HDDP2P_LEAFCELL_LOGICB_SB" + s3s2 + "XX_Y" + mux);
    }
    
    /**
     * Stacked bit-cell leaf that a_xNy2_st and a_xNy2_st_top repeat x/2 times.
     */
    private Cell S013HDDP_bitcellx2_st() {
        return leaf("S013HDDP_bitcellx2_st");
    }
    
    /**
     * Edge leaf used for every mux other than 2. Only while its ports list is still null, the
     * VDDP, VSS and VDDC labels on m4txtlayer are collected as its ports; a list already set on
     * the cell is kept.
     */
    private Cell S013HDDP_LEAFCELL_EDGE_YMX4() {
        Cell logic = leaf("S013HDDP_LEAFCELL_EDGE_YMX4");
        // port setting
        if (logic.ports == null) {
            logic.ports = new ArrayList<>();
            assert logic.texts != null;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VSS") || text.str.equals("VDDC"))) {
                    logic.ports.add(text);
                }
            }
        }
        return logic;
    }
    
    /**
     * Same port collection as the YMX4 edge, for the leaf used when mux is 2.
     */
    private Cell S013HDDP_LEAFCELL_EDGE_YMX2() {
        Cell logic = leaf("S013HDDP_LEAFCELL_EDGE_YMX2");
        // port setting
        if (logic.ports == null) {
            logic.ports = new ArrayList<>();
            assert logic.texts != null;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VSS") || text.str.equals("VDDC"))) {
                    logic.ports.add(text);
                }
            }
        }
        return logic;
    }
    
    /**
     * Used twice side by side in bitcell_strap1x2, and once as the cap of each stacked block.
     */
    private Cell S013HDDP_blstrap() {
        return leaf("S013HDDP_blstrap");
    }
    
    /**
     * With update set the name becomes S013HDDP_LEAFCELL_XDEC_A_V0P2.
     */
    private Cell S013HDDP_LEAFCELL_XDEC_A() {
        String name = "S013HDDP_LEAFCELL_XDEC_A";
        if (update) name += "_V0P2";
        Cell cell = leaf(name);
        return cell;
    }
    
    private Cell S013HDDP_LEAFCELL_XDEC_B() {
        String name = "S013HDDP_LEAFCELL_XDEC_B";
        if (update) name += "_V0P2";
        Cell cell = leaf(name);
        return cell;
    }
    
    private Cell S013HDDP_LEAFCELL_XDEC_STRAP_A() {
        return leaf("S013HDDP_LEAFCELL_XDEC_STRAP_A");
    }
    
    private Cell S013HDDP_LEAFCELL_XDEC_STRAP_B() {
        return leaf("S013HDDP_LEAFCELL_XDEC_STRAP_B");
    }
    
    // XDEC B part middle cell
    private Cell S013HDDP_LEAFCELL_XDEC_B_EMCLKB() {
        String name = "S013HDDP_LEAFCELL_XDEC_B_EMCLKB";
        if (update) name += "_V0P2";
        Cell cell = leaf(name);
        
        return cell;
    }
    
    /**
     * SOP_A caps the A stack and SOP_B the B stack in array_xdec_sopAB.
     */
    private Cell SOP_A() {
        return leaf("S013HDDP_SOP_A");
    }
    
    private Cell SOP_B() {
        return leaf("S013HDDP_SOP_B");
    }
    
    /**
     * RWL_A and RWL_B form the bottom of the A and B stacks in array_xdec_sopAB.
     */
    private Cell RWL_A() {
        return leaf("S013HDDP_LEAFCELL_RWL_DEC_A");
    }
    
    private Cell RWL_B() {
        return leaf("S013HDDP_LEAFCELL_RWL_DEC_B");
    }
    
    /**
     * XDEC_CON places the twelve PX leaves. The A index follows the 8-row group within 32 rows,
     * the B index the 32-row group within 128 rows, and the C index the 128-row group.
     */
    private Cell XDEC_CON_PXA0() {
        return leaf("S013HDDP_LEAFCELL_PXA0");
    }
    
    private Cell XDEC_CON_PXA1() {
        return leaf("S013HDDP_LEAFCELL_PXA1");
    }
    
    private Cell XDEC_CON_PXA2() {
        return leaf("S013HDDP_LEAFCELL_PXA2");
    }
    
    private Cell XDEC_CON_PXA3() {
        return leaf("S013HDDP_LEAFCELL_PXA3");
    }
    
    private Cell XDEC_CON_PXB0() {
        return leaf("S013HDDP_LEAFCELL_PXB0");
    }
    
    private Cell XDEC_CON_PXB1() {
        return leaf("S013HDDP_LEAFCELL_PXB1");
    }
    
    private Cell XDEC_CON_PXB2() {
        return leaf("S013HDDP_LEAFCELL_PXB2");
    }
    
    private Cell XDEC_CON_PXB3() {
        return leaf("S013HDDP_LEAFCELL_PXB3");
    }
    
    private Cell XDEC_CON_PXC0() {
        return leaf("S013HDDP_LEAFCELL_PXC0");
    }
    
    private Cell XDEC_CON_PXC1() {
        return leaf("S013HDDP_LEAFCELL_PXC1");
    }
    
    private Cell XDEC_CON_PXC2() {
        return leaf("S013HDDP_LEAFCELL_PXC2");
    }
    
    private Cell XDEC_CON_PXC3() {
        return leaf("S013HDDP_LEAFCELL_PXC3");
    }
    
    /**
     * Adds one A, one B and one C connection cell at x = 0 for each 8-row group starting at row i
     * = 0, 8, 16, ... below x. The A index is (i/8)%4, the B index is (i/32)%4 and the C index is
     * i/128. Once each loop's base and offsets cancel, every placement lands at y = (i/8)*xdec +
     * (i/48)*strap. For example, at i = 200 A1, B2 and C1 all land at 25*9200 + 4*2020 = 238080.
     */
    private void XDEC_CON(Cell cell, int x, int mux) {
        // predecoder connection cells
        Cell A0 = XDEC_CON_PXA0();
        // Each optional cell is fetched only when x is beyond its first row. That is exactly when
        // the loop that places it runs, so add never receives one of these nulls.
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
        
        // parameter setting
        int strap = 2020;
        int xdec = 9200;
        int xdec4_h = 4 * xdec;
        
        // xdec A
        int A0_x = 0;
        int A0_y1 = 0;
        int A1_x = 0;
        int A1_y1 = 9200;
        int A2_x = 0;
        int A2_y1 = 18400;
        int A3_x = 0;
        int A3_y1 = 27600;
        // xdec B
        int B0_x = 0;
        int B0_y1 = 0;
        int B1_x = 0;
        int B1_y1 = 36800;
        int B2_x = 0;
        int B2_y1 = 75620;
        int B3_x = 0;
        int B3_y1 = 114440;          
        // xdec C
        int C0_x = 0;
        int C0_y1 = 0;
        int C1_x = 0;
        int C1_y1 = 151240;
        int C2_x = 0;
        int C2_y1 = 304500;
        int C3_x = 0;
        int C3_y1 = 457760;
        
        // One A0 per 32 rows, at rows 0, 32, 64 and so on; j counts 32-row cycles and m counts the
        // 48-row straps below row i. For example, i = 64 gives j = 2 and m = 1, so y = 73600 +
        // 2020 = 75620.
        for (int i = 0; i < x; i += 32) {
                int j = i / 32;
                int m = i / 48;
                int A0_y = A0_y1 + (j * xdec4_h) + (m * strap);
                cell.add(A0, A0_x, A0_y, 0);
        }
        
        // A1 goes at rows 8, 40, 72 and so on; its base of 9200 supplies the one 8-row step into
        // the cycle.
        for (int i = 8; i < x; i += 32) {
                int j = i / 32;
                int m = i / 48;
                int A1_y = A1_y1 + (j * xdec4_h) + (m * strap);
                cell.add(A1, A1_x, A1_y, 0);
        }
        
        for (int i = 16; i < x; i += 32) {
                int j = i / 32;
                int m = i / 48;
                int A2_y = A2_y1 + (j * xdec4_h) + (m * strap);
                cell.add(A2, A2_x, A2_y, 0);
        }
        
        for (int i = 24; i < x; i += 32) {
                int j = i / 32;
                int m = i / 48;
                int A3_y = A3_y1 + (j * xdec4_h) + (m * strap);
                cell.add(A3, A3_x, A3_y, 0);
        }
        
        
      
        // Each 128-row stride covers rows i to i+31 with four B0 cells, one per 8-row group. The
        // (i + k) < x tests stop a partial stride at x: x = 16 places only the groups at rows 0
        // and 8.
        for (int i = 0; i < x; i += 128) {
                int m0 = i / 48;                         
                int j0 = i / 8;
                int B0_y = B0_y1 + (j0 * xdec) + (m0 * strap);
                if ((i + 0) < x) {
                        cell.add(B0, B0_x, B0_y, 0);
                }

                int m1 = (i + 8) / 48;                  
                int j1 = (i + 8) / 8;
                B0_y = B0_y1 + (j1 * xdec) + (m1 * strap);
                if ((i + 8) < x) {
                        cell.add(B0, B0_x, B0_y, 0);
                }

                int m2 = (i + 16) / 48;                  
                int j2 = (i + 16) / 8; 
                B0_y = B0_y1 + (j2 * xdec) + (m2 * strap);
                if ((i + 16) < x) {
                        cell.add(B0, B0_x, B0_y, 0);
                }

                int m3 = (i + 24) / 48;                   
                int j3 = (i + 24) / 8;
                B0_y = B0_y1 + (j3 * xdec) + (m3 * strap);
                if ((i + 24) < x) {
                        cell.add(B0, B0_x, B0_y, 0);
                }
        }
  
        // B1 fills rows 32 to 63 of each 128-row stride; j counts groups from row 32, because
        // B1_y1 already accounts for the first 32 rows.
        for (int i = 32; i < x; i += 128) {
                int m0 = i / 48;                         
                int j0 = (i - 32) / 8;
                int B1_y = B1_y1 + (j0 * xdec) + (m0 * strap);
                if ((i + 0) < x) {
                        cell.add(B1, B1_x, B1_y, 0);
                }

                int m1 = (i + 8) / 48;                  
                int j1 = (i + 8 - 32) / 8;
                B1_y = B1_y1 + (j1 * xdec) + (m1 * strap);
                if ((i + 8) < x) {
                        cell.add(B1, B1_x, B1_y, 0);
                }

                int m2 = (i + 16) / 48;                  
                int j2 = (i + 16 - 32) / 8; 
                B1_y = B1_y1 + (j2 * xdec) + (m2 * strap);
                if ((i + 16) < x) {
                        cell.add(B1, B1_x, B1_y, 0);
                }

                int m3 = (i + 24) / 48;                   
                int j3 = (i + 24 - 32) / 8;
                B1_y = B1_y1 + (j3 * xdec) + (m3 * strap);
                if ((i + 24) < x) {
                        cell.add(B1, B1_x, B1_y, 0);
                }
        }
     
  
        // B2 fills rows 64 to 95 of each stride. For example, row 200 has (200-64)/8 = 17 groups
        // and 200/48 - 1 = 3 straps, so y = 75620 + 156400 + 6060 = 238080.
        for (int i = 64; i < x; i += 128) {
                int m0 = i / 48 - 1;                         
                int j0 = (i - 64) / 8;
                int B2_y = B2_y1 + (j0 * xdec) + (m0 * strap);
                if ((i + 0) < x) {
                        cell.add(B2, B2_x, B2_y, 0);
                }

                int m1 = (i + 8) / 48 - 1;                  
                int j1 = (i + 8 - 64) / 8;
                B2_y = B2_y1 + (j1 * xdec) + (m1 * strap);
                if ((i + 8) < x) {
                        cell.add(B2, B2_x, B2_y, 0);
                }

                int m2 = (i + 16) / 48 - 1;                  
                int j2 = (i + 16 - 64) / 8; 
                B2_y = B2_y1 + (j2 * xdec) + (m2 * strap);
                if ((i + 16) < x) {
                        cell.add(B2, B2_x, B2_y, 0);
                }

                int m3 = (i + 24) / 48 - 1;                   
                int j3 = (i + 24 - 64) / 8;
                B2_y = B2_y1 + (j3 * xdec) + (m3 * strap);
                if ((i + 24) < x) {
                        cell.add(B2, B2_x, B2_y, 0);
                }
        }
   
        // B3 fills rows 96 to 127 of each stride; two straps are taken out of the count because
        // B3_y1 already contains them.
        for (int i = 96; i < x; i += 128) {
                int m0 = i / 48 - 2;                         
                int j0 = (i - 96) / 8;
                int B3_y = B3_y1 + (j0 * xdec) + (m0 * strap);
                if ((i + 0) < x) {
                        cell.add(B3, B3_x, B3_y, 0);
                }

                int m1 = (i + 8) / 48 - 2;                  
                int j1 = (i + 8 - 96) / 8;
                B3_y = B3_y1 + (j1 * xdec) + (m1 * strap);
                if ((i + 8) < x) {
                        cell.add(B3, B3_x, B3_y, 0);
                }

                int m2 = (i + 16) / 48 - 2;                  
                int j2 = (i + 16 - 96) / 8; 
                B3_y = B3_y1 + (j2 * xdec) + (m2 * strap);
                if ((i + 16) < x) {
                        cell.add(B3, B3_x, B3_y, 0);
                }

                int m3 = (i + 24) / 48 - 2;                   
                int j3 = (i + 24 - 96) / 8;
                B3_y = B3_y1 + (j3 * xdec) + (m3 * strap);
                if ((i + 24) < x) {
                        cell.add(B3, B3_x, B3_y, 0);
                }
        }       
      
        // C0 covers rows 0 to 127, one per 8-row group. Every C loop also stops at x, and no C
        // cell is placed at row 512 or above.
        for (int i = 0; i < 128 && i < x; i += 8) {
                int j = i / 8;                    
                int m = i / 48;
                int C0_y = C0_y1 + (j * xdec) + (m * strap);
                cell.add(C0, C0_x, C0_y, 0);
        }

        // C1 covers rows 128 to 255. For example, row 200 gives j = 9 and m = 4 - 2 = 2, so y =
        // 151240 + 82800 + 4040 = 238080, the same y as that row's A1 and B2 cells.
        for (int i = 128; i < 256 && i < x; i += 8) {
                int j = (i - 128) / 8;
                int m = i/48 - 2;
                int C1_y = C1_y1 + (j * xdec) + (m *strap);
                cell.add(C1, C1_x, C1_y, 0);
        }
        
        // C2 covers rows 256 to 383 and C3 rows 384 to 511; each base offset cancels the strap
        // count subtracted in its loop.
        for (int i = 256; i < 384 && i < x; i += 8) {
                int j = (i - 256) / 8;
                int m = i/48 - 5;
                int C2_y = C2_y1 + (j * xdec) + (m * strap);
                cell.add(C2, C2_x, C2_y, 0);
        }
        
        for (int i = 384; i < 512 && i < x; i += 8) {
                int j = (i - 384) / 8;
                int m = i/48 - 8;
                int C3_y = C3_y1 + (j * xdec) + (m * strap);
                cell.add(C3, C3_x, C3_y, 0);
        }
    
    }
    
    /**
     * Leaf laid over each A-side YMX SAWR cell when bytewrite is false.
     */
    private Cell YMXNSAWR_013DP_A_NOBW(int mux) {
        return leaf("S013HDDP_LEAFCELL_YMX" + mux + "SAWR_NOBW_A");
    }
    
    private Cell YMXNSAWR_013DP_B_NOBW(int mux) {
        return leaf("S013HDDP2P_LEAFCELL_YMX" + mux + "SAWR_NOBW_B");
    }
    
    /**
     * Stacks x/8 XDEC_A leaves with one STRAP_A on top; for example x = 24 gives three leaves and
     * a strap. The assert requires equal widths because both are placed at x = 0.
     */
    private Cell xdec_xN_top_A(int x) {
        assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
        int m = x / 8;
        
        String name = instname + "xdec_a_top";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // cell
        Cell bitcell = S013HDDP_LEAFCELL_XDEC_A();
        Cell strap = S013HDDP_LEAFCELL_XDEC_STRAP_A();
        
        assert bitcell.width == strap.width;
        
        // cell
        cell = new Cell(name);
        
        // Each put takes the current cell.height as its y, so the pieces stack upward in call
        // order.
        for (int i = 0; i < m; ++i)
            cell.put(bitcell, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 0);
        
        return addCell(cell);
    }
    
    /**
     * Full 48-row decoder block: 48/8 = 6 XDEC_A leaves under one STRAP_A.
     */
    private Cell xdec_xN_A(int x) {
        assert x == 48;
        int m = x / 8;
        
        String name = instname + "xdec_a";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // cell
        Cell bitcell = S013HDDP_LEAFCELL_XDEC_A();
        Cell strap = S013HDDP_LEAFCELL_XDEC_STRAP_A();
        
        assert bitcell.width == strap.width;
        
        // cell
        cell = new Cell(name);
        
        for (int i = 0; i < m; ++i)
            cell.put(bitcell, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 0);
        
        return addCell(cell);
    }
    
    /**
     * Stacks n = rows/48 full blocks, then a top block for the remaining rows%48, then adds the
     * connection cells. For example, rows = 200 gives four 48-row blocks and an 8-row top, and
     * rows = 96 gives two blocks and no top.
     */
    private Cell array_xdecA(int rows, int mux) {
        int n = rows / 48;
        int m = rows % 48;
        
        String name = instname + "array_xdeca";
        
        // check of cell
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // cell
        Cell bitcell48 = xdec_xN_A(48); // all
        Cell bitcelltop = m != 0 ? xdec_xN_top_A(m) : null;   // remaining rows
        cell = new Cell(name);
        
        // All three branches reduce to n full blocks followed by the top block when m is nonzero;
        // with rows = 0 nothing is stacked.
        if (m != 0  && n != 0) {
            for (int i = 0; i < n; ++i)
                cell.put(bitcell48, 0, cell.height, 0);
            cell.put(bitcelltop, 0, cell.height, 0);
        }
        
        
        if (m != 0 && n == 0) {
            cell.put(bitcelltop, 0, cell.height, 0);
        }
        if (m == 0 && n != 0) {
            if (n == 1)
                cell.put(bitcell48, 0, cell.height, 0);
            else 
                   for (int i = 0; i < n; ++i)
                        cell.put(bitcell48, 0, cell.height, 0);
                
        }
        
        // XDEC_CON adds to the same cell after stacking; its y positions are computed from row
        // numbers and do not read cell.height.
        XDEC_CON(cell, rows, mux);
        
        return addCell(cell);
    }
    
    /**
     * Builds the decoder column as two stacks. RWL_A, the A decoder and SOP_A stack upward from
     * the origin. RWL_B, the B decoder and SOP_B go at x = sop_a.width in orientation 6, at
     * explicit y values, so the B stack's placement does not depend on the A stack's height.
     */
    private Cell array_xdec_sopAB(int x, int mux) {
        
        String name = instname + "xdec_sopAB";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // cell
        Cell xdecA = array_xdecA(x, mux);
        Cell xdecB = array_xdecB(x, mux);
        Cell rwl_b = RWL_B();
        Cell sop_b = SOP_B();
        Cell rwl_a = RWL_A();
        Cell sop_a = SOP_A();
        
        int w = sop_a.width;
        // SOP_B sits at the combined height of RWL_B and the B decoder, directly above them.
        int h = rwl_b.height + xdecB.height;
        
        cell = new Cell(name);
        
        cell.put(rwl_a, 0, 0, 0);
        cell.put(xdecA, 0, cell.height, 0);
        cell.put(sop_a, 0, cell.height, 0);
        
        // Bottom cells
        cell.put(rwl_b, w, 0, 6);
        cell.put(xdecB, w, rwl_b.height, 6);
        cell.put(sop_b, w, h, 6);
        
        
        return addCell(cell);
    }
    
    /**
     * Places one XDEC_B leaf per 8 rows (n = rows/8), with the EMCLKB leaf in one middle slot, a
     * STRAP_B before every sixth slot and one more at the top, then adds the connection cells. The
     * middle slot is index m-1 for even n and m for odd n: rows = 64 gives n = 8 and index 3, and
     * rows = 72 gives n = 9 and index 4.
     */
    private Cell array_xdecB(int rows, int mux) {
        int n = rows / 8;
        int m = n / 2;
        
        String name = instname + "array_xdecb";
        
        Cell cell = getCell(name);
        if (cell != null) return cell;
        // Cell
        Cell bitcell = S013HDDP_LEAFCELL_XDEC_B();
        Cell xdec_mid = S013HDDP_LEAFCELL_XDEC_B_EMCLKB();
        Cell strap = S013HDDP_LEAFCELL_XDEC_STRAP_B();
        
        cell = new Cell(name);
        for (int i = 0; i < n; ++i) {
            // A strap before slots 6, 12, 18 and so on means one strap per 48 rows, the same
            // cadence as the (i/48)*strap term in XDEC_CON.
            if ((i % 6) == 0 && (i != 0))
                cell.put(strap, 0, cell.height, 0);
            if (n % 2 == 0) {
                if (i + 1 == m) 
                    cell.put(xdec_mid, 0, cell.height, 0);
                else 
                    cell.put(bitcell, 0, cell.height, 0);
            } else {
                if (i == m)
                    cell.put(xdec_mid, 0, cell.height, 0);
                else
                    cell.put(bitcell, 0, cell.height, 0);
            }
        }
        cell.put(strap, 0, cell.height, 0);

        XDEC_CON(cell, rows, mux);
        
        
        return addCell(cell);
    }
    
    /**
     * Fetches the A-side bytewrite ymux leaf, stores its height in middle and replaces its ports
     * list on every call. The ports are the power labels on m4txtlayer, plus m2txtlayer labels
     * below portmargin named DATA or DOUT, or BWEN when bytewrite is set.
     */
    private Cell YMXNSAWR_013DP_A(int mux) {
        Cell ymx = leaf("S013HDDP_LEAFCELL_YMX" + mux + "SAWR_BW_A");
        middle = ymx.height;
        
        // port setting
        {
            ymx.ports = new ArrayList<>();
            assert ymx.texts != null;
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS"))) {
                    ymx.ports.add(text);
                } else if (text.layer == m2txtlayer && text.y < portmargin) {
                    if (bytewrite)
                        if (text.str.equals("BWEN"))
                            ymx.ports.add(text);
                    if (text.str.equals("DATA") || text.str.equals("DOUT"))
                        ymx.ports.add(text);
                }
            }
         }
        
        return ymx;
    }
    
    /**
     * Same port rules on the B-side leaf. It also overwrites middle, so middle reflects whichever
     * side was fetched last.
     */
    private Cell YMXNSAWR_013DP_B(int mux) {
        Cell ymx = leaf("S013HDDP_LEAFCELL_YMX" + mux + "SAWR_BW_B");
        middle = ymx.height;
        
        // port setting
        {
            ymx.ports = new ArrayList<>();
            assert ymx.texts != null;
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS"))) {
                    ymx.ports.add(text);
                } else if (text.layer == m2txtlayer && text.y < portmargin) {
                    if (bytewrite)
                        if (text.str.equals("BWEN"))
                            ymx.ports.add(text);
                    if (text.str.equals("DATA") || text.str.equals("DOUT"))
                        ymx.ports.add(text);
                }
            }
        }
        return ymx;
    }
    
    /**
     * Places bits copies of the A ymux leaf left to right at x = cell.width, with orientation 0 at
     * even indices and 6 at odd ones. Without bytewrite, the NOBW leaf goes at cell.width - w,
     * where the preceding put started once it has widened the cell by w, so each NOBW sits on the
     * cell it pairs with.
     */
    private Cell array_ymux_left_a(int mux, int bits) {
        String name = instname + "array_ymux_left_a";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell bitcell_a = YMXNSAWR_013DP_A(mux);
        Cell bitcell_a_nobw = null;
        if (!bytewrite)
            bitcell_a_nobw = YMXNSAWR_013DP_A_NOBW(mux);
        
        cell = new Cell(name);
        int w = bitcell_a.width;
        
        for (int i = 0; i < bits; ++i) {
            if ((i % 2) == 0) {
                cell.put(bitcell_a, cell.width, 0, 0);
                if (!bytewrite)
                    cell.put(bitcell_a_nobw, cell.width - w, 0, 0);
            } else {
                cell.put(bitcell_a, cell.width, 0, 6);
                if (!bytewrite)
                    cell.put(bitcell_a_nobw, cell.width - w, 0, 6);
            }
        }
        
        
        return addCell(cell);
    }
    
    /**
     * Same layout as array_ymux_left_a under its own name, so the two halves can hold different
     * bit counts: the ceiling and the floor of bits/2.
     */
    private Cell array_ymux_right_a(int mux, int bits) {
        String name = instname + "array_ymux_right_a";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell bitcell_a = YMXNSAWR_013DP_A(mux);
        Cell bitcell_a_nobw = null;
        if (!bytewrite)
            bitcell_a_nobw = YMXNSAWR_013DP_A_NOBW(mux);
        
        cell = new Cell(name);
        int w = bitcell_a.width;
        
        for (int i = 0; i < bits; ++i) {
            if ((i % 2) == 0) {
                cell.put(bitcell_a, cell.width, 0, 0);
                if (!bytewrite)
                    cell.put(bitcell_a_nobw, cell.width - w, 0, 0);
            } else {
                cell.put(bitcell_a, cell.width, 0, 6);
                if (!bytewrite)
                    cell.put(bitcell_a_nobw, cell.width - w, 0, 6);
            }
        }
        
        return addCell(cell);
    }
    
    /**
     * B-side counterpart of array_ymux_left_a, built from the B leaves.
     */
    private Cell array_ymux_left_b(int mux, int bits) {
        String name = instname + "array_ymux_left_b";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell bitcell_b = YMXNSAWR_013DP_B(mux);
        Cell bitcell_b_nobw = null;
        if (!bytewrite)
            bitcell_b_nobw = YMXNSAWR_013DP_B_NOBW(mux);
        
        cell = new Cell(name);
        int w = bitcell_b.width;
        
        
        for (int i = 0; i < bits; ++i) {
            if ((i % 2) == 0) {
                cell.put(bitcell_b, cell.width, 0, 0);
                if (!bytewrite)
                    cell.put(bitcell_b_nobw, cell.width - w, 0, 0);
            } else {
                cell.put(bitcell_b, cell.width, 0, 6);
                if (!bytewrite)
                    cell.put(bitcell_b_nobw, cell.width - w, 0, 6);
            }
        }
        
        return addCell(cell);
    }
    
    /**
     * B-side counterpart of array_ymux_right_a.
     */
    private Cell array_ymux_right_b(int mux, int bits) {
        String name = instname + "array_ymux_right_b";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell bitcell_b = YMXNSAWR_013DP_B(mux);
        Cell bitcell_b_nobw = null;
        if (!bytewrite)
            bitcell_b_nobw = YMXNSAWR_013DP_B_NOBW(mux);
        
        cell = new Cell(name);
        int w = bitcell_b.width;
        for (int i = 0; i < bits; ++i) {
            if ((i % 2) == 0) {
                cell.put(bitcell_b, cell.width, 0, 0);
                if (!bytewrite)
                    cell.put(bitcell_b_nobw, cell.width - w, 0, 0);
            } else {
                cell.put(bitcell_b, cell.width, 0, 6);
                if (!bytewrite)
                    cell.put(bitcell_b_nobw, cell.width - w, 0, 6);
            }
        }
        
        return addCell(cell);
    }
    
    /**
     * Fetches the LOGICA leaf for x and y and rebuilds its ports. These are VDDP and VSS on
     * m4txtlayer, plus m2txtlayer labels below portmargin for CENA, CLKA and WENA, the optional
     * redundancy and sop labels, and AA<0> up to AA<address-1>.
     */
    private Cell LogicA_leafcell_XNYN_DP_LF(int x, int y) {
        // address is log2(x*y) rounded to an integer through float, then raised by one if that
        // falls below the exact value, which rounds fractional results up. For example, x = 256
        // and y = 4 give log2(1024) = 10, so AA<0> to AA<9> become ports.
        double add1 = Math.log(x * y) / Math.log(2.0);
        String sadd = String.valueOf(add1);
        float add2 = Float.parseFloat(sadd);
        int address = Math.round(add2);
        if (address < add1) address += 1;
        
        Cell logic = leaf("S013HDDP_LEAFCELL_LOGICA_X"+ x + "Y" + y);
        // port setting
        {
            logic.ports = new ArrayList<>();
            assert logic.texts != null;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VSS"))) {
                    logic.ports.add(text);
                } else if (text.layer == m2txtlayer && text.y < portmargin) {
                    // RDEA is kept when either rowredundancy or sop is set; a label that matches
                    // both rules is added once per rule.
                    if (rowredundancy)
                        if (text.str.equals("RDEA")) logic.ports.add(text);
                    if (sop)
                        if (text.str.equals("SA<0>") || text.str.equals("SA<1>") || text.str.equals("RDEA") || text.str.equals("VMINEA") || text.str.equals("SMA")) logic.ports.add(text);
                    if (text.str.equals("CENA") || text.str.equals("CLKA") || text.str.equals("WENA"))
                        logic.ports.add(text);
                    for (int addr = 0; addr < address; ++addr)
                        if (text.str.equals("AA<" + addr + ">"))
                            logic.ports.add(text);
                }
            }
        }
        return logic;
    }
    
    /**
     * Rounds rows up to the next of 8, 16, ..., 512 to choose the LOGICA leaf, so rows = 200 uses
     * X256; rows above 512 leave n at 0. The S1S0 leaf is laid at the same origin only when sop is
     * off.
     */
    private Cell LogicA_leafcell_XNYN_DP(int rows, int mux) {
        String name = instname + "logica_cm";
        
        // name
        int n = 0;
        if (rows == 8) n = 8;
        else if (rows <= 16) n = 16;
        else if (rows <= 32) n = 32;
        else if (rows <= 64) n = 64;
        else if (rows <= 128) n = 128;
        else if (rows <= 256) n = 256;
        else if (rows <= 512) n = 512;

        // Cell
        Cell pre_1 = LogicA_leafcell_XNYN_DP_LF(n, mux);
        Cell pre_s1s0 = LogicA_leafcell_XNYN_DP_LF_SA_S1S0(n, mux);
 
        // check of cell
        Cell pre = getCell(name);
        if (pre != null) return pre;

        pre = new Cell(name);
        pre.put(pre_1, 0, 0, 0);
        if (!sop)
            pre.put(pre_s1s0, 0, 0, 0);   
        
        return addCell(pre);
    }
    
/* LogicB */    
    
    private Cell LogicB_leafcell_XNYN_DP_LF(int x, int y) {
        // Same address count and port rules as the A side, with the B-side labels: AB<k>, CENB,
        // CLKB, WENB, RDEB and the SA and SB <2>, <3> sop labels.
        double add1 = Math.log(x * y) / Math.log(2.0);
        String sadd = String.valueOf(add1);
        float add2 = Float.parseFloat(sadd);
        int address = Math.round(add2);
        if (address < add1) address += 1;
        
        Cell logic = leaf("S013HDDP_LEAFCELL_LOGICB_X"+ x + "Y" + y);
        // port setting
        {
            logic.ports = new ArrayList<>();
            assert logic.texts != null;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VSS"))) {
                    logic.ports.add(text);
                } else if (text.layer == m2txtlayer && text.y < portmargin) {
                    if (rowredundancy)
                        if (text.str.equals("RDEB")) logic.ports.add(text);
                    if (sop)
                        if (text.str.equals("SA<2>") || text.str.equals("SA<3>") || text.str.equals("SB<2>") || text.str.equals("SB<3>") || text.str.equals("RDEB") || text.str.equals("VMINEB") || text.str.equals("SMB")) logic.ports.add(text);
                    if (text.str.equals("CENB") || text.str.equals("CLKB") || text.str.equals("WENB"))
                        logic.ports.add(text);
                    for (int addr = 0; addr < address; ++addr)
                        if (text.str.equals("AB<" + addr + ">"))
                            logic.ports.add(text);
                }
            }
        }
        return logic;
    }
    
    /**
     * Same size rounding as LogicA_leafcell_XNYN_DP. Without sop, three option leaves are laid at
     * the origin: S1S0 for SB, and S3S2 for SA and for SB.
     */
    private Cell LogicB_leafcell_XNYN_DP(int rows, int mux) {
        String name = instname + "logicb_cm";
        
        // name
        int n = 0;
        if (rows == 8) n = 8;
        else if (rows <= 16) n = 16;
        else if (rows <= 32) n = 32;
        else if (rows <= 64) n = 64;
        else if (rows <= 128) n = 128;
        else if (rows <= 256) n = 256;
        else if (rows <= 512) n = 512;

        // Cell
        Cell pre_1 = LogicB_leafcell_XNYN_DP_LF(n, mux);
        Cell pre_s1s0 = LogicB_leafcell_XNYN_DP_LF_SB_S1S0(n, mux);
        //  s3s2 cell set
        Cell presa_s3s2 = LogicB_leafcell_XNYN_DP_LF_SA_S3S2(n, mux);
        Cell presb_s3s2 = LogicB_leafcell_XNYN_DP_LF_SB_S3S2(n, mux);
        // check of cell
        Cell pre = getCell(name);
        if (pre != null) return pre;

        pre = new Cell(name);
        pre.put(pre_1, 0, 0, 0);
        if (!sop) {
            pre.put(pre_s1s0, 0, 0, 0); 
            pre.put(presa_s3s2, 0, 0, 0);
            pre.put(presb_s3s2, 0, 0, 0);
        }
        
        
        return addCell(pre);
    }
    
    // leaf cell 2x2 bitcell
    private Cell S013HDDP_bitcell2x2() {
        return leaf("S013HDDP_bitcell2x2");
    }
    // bitcell strap
    private Cell bitcell_strap1x2() {
        // Two blstrap leaves side by side, the second at x = the first's width in orientation 6,
        // which makes the strap as wide as the 2x2 bit cell it caps.
        String name = instname + "bitcell_strap1x2";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        Cell bitcell = S013HDDP_blstrap();
        
        cell = new Cell(name);
        int w = bitcell.width;
        
        cell.put(bitcell, 0, 0, 0);
        cell.put(bitcell, w, 0, 6);
        
        return addCell(cell);
    }
    
    // leaf cell rd_start
    private Cell S013HDDP_bitcell2x2_RD_hf() {
        return leaf("S013HDDP_bitcell2x2_RD_hf");
    }
    
    // leaf cell rwl_strap
    private Cell S013HDDP_STWL4x2_hf() {
        return leaf("S013HDDP_STWL4x2_hf");
    }
    
    // rwl_strap mid
    private Cell S013HDDP_STWL4x2_MID_hf() {
        return leaf("S013HDDP_STWL4x2_MID_hf");
    }
    
    // RWL_strap
    private Cell S013HDDP_STWLx4_hf_st() {
        return leaf("S013HDDP_STWLx4_hf_st");
    }
    
    // Stack Bitcell x1
    private Cell S013HDDP_bitcell2x2_RD_hf_st() {
        return leaf("S013HDDP_bitcell2x2_RD_hf_st");
    }
    
    // array of 48 rows
    private Cell a_xNy2(int x) {
        // Requires x = 48: stacks 24 bitcell2x2 leaves with the strap above them.
        assert x == 48;
        
        String name = instname + "a_2xbitcell";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        // cell 
        Cell bitcell = S013HDDP_bitcell2x2();
        Cell strap = bitcell_strap1x2();
        // check of cell
        assert bitcell.width == strap.width;
        
        // cell
        cell = new Cell(name);
        
        for (int i = 0; i < x / 2 ; ++i)
            cell.put(bitcell, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 0);
        
        return addCell(cell);
    }
    
    // top part, 8 ~ 48 rows
    private Cell a_xNy2_top(int x) {
        // x is part of the name, so each remainder size builds its own cell; for example x = 40
        // stacks 20 bitcell2x2 leaves and one strap.
        assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
        
        String name = instname + "a_2xtop_x" + x;
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // cell
        Cell bitcell = S013HDDP_bitcell2x2();
        Cell strap = bitcell_strap1x2();
        
        
        cell = new Cell(name);
        
        for (int i = 0; i < x /2; ++i)
            cell.put(bitcell, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 0);
        
        return addCell(cell);
    }
    
    // stacked array
    private Cell a_xNy2_st(int x) {
        // Stacks x/2 bitcellx2_st leaves and one blstrap; the only caller passes 48.
        assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;

        String name = instname + "a_2xst";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell bitcell = S013HDDP_bitcellx2_st();
        Cell strap = S013HDDP_blstrap();
        
        assert bitcell.width == strap.width;
        cell = new Cell(name);
        
        for (int i = 0; i < x / 2 ; ++i)
            cell.put(bitcell, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 0);
        
        return addCell(cell);
    }
    
    // stacked top part, 8 ~ 48 rows
    private Cell a_xNy2_st_top(int x) {
        // x is part of the name here, unlike a_xNy2_st, so each remainder size is built
        // separately.
        assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
        
        String name = instname + "a_2xst_top_x" + x;
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell strap = S013HDDP_blstrap();
        Cell bitcell = S013HDDP_bitcellx2_st();
        
        cell = new Cell(name);
        for (int i = 0; i < x / 2 ; ++i)
            cell.put(bitcell, 0, cell.height, 0);
        cell.put(strap, 0, cell.height, 0);

    
        return addCell(cell);
    
    }
    
    // array x 
    private Cell array_xNy2(int x) {
        // One column of bit cells: an RD_hf leaf at the bottom, n = x/48 full blocks, a top block
        // for x%48 rows, and STWL4x2_hf above. For example, x = 200 gives four 48-row blocks and
        // an 8-row top, and x = 96 gives two blocks.
        int n = x / 48;
        int m = x % 48;
        
        String name = instname + "array_2xbitcell";
        Cell cell = getCell(name);
        
        if (cell != null) return cell;
        
        // Cell
        Cell bc_rd_hf = S013HDDP_bitcell2x2_RD_hf();
        Cell st_hf = S013HDDP_STWL4x2_hf();
        
        Cell bitcell48 = a_xNy2(48);
        Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
        
        cell = new Cell(name);
        
        cell.put(bc_rd_hf, 0, 0, 0);
        
        // All four branches reduce to n full blocks followed by the remainder block when m is
        // nonzero.
        if (n == 0)
            cell.put(bitcellm, 0, cell.height, 0);
        else if (n == 1 && m == 0)
            cell.put(bitcell48, 0, cell.height, 0);
        else if (n > 1 && m == 0) {
            for (int i = 0; i < n; ++i)
                cell.put(bitcell48, 0, cell.height, 0);
        }
        else {
            for (int i = 0; i < n; ++i)
                cell.put(bitcell48, 0, cell.height, 0);
            if (m != 0)
                cell.put(bitcellm, 0, cell.height, 0);
        }
         
        cell.put(st_hf, 0, cell.height, 0);

        return addCell(cell);
    }

    // edge x (top) a
    private Cell edge_xNy2_st(int x, int mux) {
        // Column bounded by an edge leaf at the bottom and at the top: YMX2 for mux 2 and YMX4 for
        // any other mux. In between come an RD_hf_st leaf, the stacked blocks for x rows and
        // STWLx4_hf_st, all in orientation 6; the top edge uses orientation 4.
        int n = x / 48;
        int m = x % 48;
        
        String name = instname + "edge_2xst";
        
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // cell
        // start bitcell2x2
        Cell edge_ymux2 = S013HDDP_LEAFCELL_EDGE_YMX2();
        Cell edge_ymux4 = S013HDDP_LEAFCELL_EDGE_YMX4();
        Cell bc_hf_st = S013HDDP_bitcell2x2_RD_hf_st();


        Cell stwl_hf_st = S013HDDP_STWLx4_hf_st();
        
        Cell bitcell48 = a_xNy2_st(48);
        Cell bitcellm = m != 0 ? a_xNy2_st_top(m) : null;

        cell = new Cell(name);
        
        // add Cell
        
        if (mux == 2) cell.put(edge_ymux2, 0, 0, 0);
        else  cell.put(edge_ymux4, 0, 0, 0);
        
        cell.put(bc_hf_st, 0, cell.height, 6);
        
        if (n == 0)
            cell.put(bitcellm, 0, cell.height, 6);
        else if (n == 1 && m == 0)
            cell.put(bitcell48, 0, cell.height, 6);
        else if (n > 1 && m == 0) {
            for (int i = 0; i < n; ++i)
                cell.put(bitcell48, 0, cell.height, 6);
        }
        else {
            for (int i = 0; i < n; ++i)
                cell.put(bitcell48, 0, cell.height, 6);
            if (m != 0)
                cell.put(bitcellm, 0, cell.height, 6);
        }
        
     
        cell.put(stwl_hf_st, 0, cell.height, 6);
         
        if (mux == 2) cell.put(edge_ymux2, 0, cell.height, 4);
        else cell.put(edge_ymux4, 0, cell.height, 4);
        
        return addCell(cell);
    }
    
    // Mid
    private Cell array_xNy2_mid(int x, int ymux) {
        // Same stack as array_xNy2, capped with STWL4x2_MID_hf in orientation 0 for ymux 4 and
        // orientation 6 for ymux 2; any other ymux gets no cap.
        int n = x / 48;
        int m = x % 48;
        String name = instname + "bitcell_2xmid";
        
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // Cell
        Cell bc_rd_hf = S013HDDP_bitcell2x2_RD_hf();
        Cell st_mid_hf = S013HDDP_STWL4x2_MID_hf();
        
        Cell bitcell48 = a_xNy2(48);
        Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
        
        assert bc_rd_hf.width == st_mid_hf.width;
        
        cell = new Cell(name);
        
        cell.put(bc_rd_hf, 0, 0, 0);
        
        if (n == 0)
            cell.put(bitcellm, 0, cell.height, 0);
        else if (n == 1 && m == 0)
            cell.put(bitcell48, 0, cell.height, 0);
        else if (n > 1 && m == 0) {
            for (int i = 0; i < n; ++i)
                cell.put(bitcell48, 0, cell.height, 0);
        }
        else {
            for (int i = 0; i < n; ++i)
                cell.put(bitcell48, 0, cell.height, 0);
            if (m != 0)
                cell.put(bitcellm, 0, cell.height, 0);
        }
        
        if ( ymux == 4)
            cell.put(st_mid_hf, 0, cell.height, 0);
        else if ( ymux == 2)
            cell.put(st_mid_hf, 0, cell.height, 6);
        
        return addCell(cell);
    }
    
    // array x,y 
    private Cell array_xNyN(int x, int ymux) {
        // One bit's block: ymux/2 copies of array_xNy2 side by side in alternating orientation 0
        // and 6, so ymux = 8 gives four columns oriented 0, 6, 0, 6.
        String name = instname + "array";
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell axny2 = array_xNy2(x);

        cell = new Cell(name);
        
        for (int i = 0; i < ymux / 2; ++i) {
            if (i % 2 == 0)
                cell.put(axny2, cell.width, 0, 0);
            else
                cell.put(axny2, cell.width, 0, 6);
        }
        
        return addCell(cell);
    }
    
    /* x,y  Array Mid */
    private Cell array_xNyN_mid(int x, int ymux) {
        
        String name = instname + "array_mid";

        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // Both builders are looked up by name first, so the array_xNy2 column already built for
        // array_xNyN is reused here.
        Cell axny2 = array_xNy2(x);
        Cell mid = array_xNy2_mid(x, ymux);
        
        cell = new Cell(name);
        
        if ( ymux >= 4) {
            // For ymux 4 and up, plain columns alternating orientation 0 and 6 are followed by the
            // mid column in orientation 6, giving ymux/2 pieces like array_xNyN. For ymux 2 the
            // mid column stands alone.
            for (int i = 0; i < ymux / 2 - 1; ++i)  
                cell.put(axny2, cell.width, 0, i % 2 == 0 ? 0 : 6);
            cell.put(mid, cell.width, 0, 6);
        } 
        else if ( ymux == 2) 
            cell.put(mid, cell.width, 0, 0);
        
        return addCell(cell);
    }
    
    /* left Array x,y,bit */
    private Cell array_xNyNbN_left(int x, int ymux, int bits) {
        // Places bits blocks left to right in alternating orientation 0 and 6, except at index m =
        // 2*(bits/4), which gets the mid block in orientation 0. For example, bits = 9 gives n = 2
        // and m = 4, so the fifth block is the mid one; bits = 2 or 3 puts the mid block first.
        int n = bits / 4;
        int m = n * 2;
        
        String name = instname + "array_left";
        
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell axnyn = array_xNyN(x, ymux);
        Cell mid = array_xNyN_mid(x, ymux);
        
        cell = new Cell(name);
        
        for (int i = 0; i < bits; ++i) {
            if (i == m) {
                cell.put(mid, cell.width, 0, 0);
            } else {
                if ((i % 2) == 0) 
                    cell.put(axnyn, cell.width, 0, 0);
                else 
                    cell.put(axnyn, cell.width, 0, 6);
            }
        }
        
        return addCell(cell);
    }
    
    /* right Array x,y,bit */
    private Cell array_xNyNbN_right(int x, int ymux, int bits) {
        
        // Every right-side block uses orientation 0 and none of them is a mid block.
        String name = instname + "array_right";
        
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        Cell axnyn = array_xNyN(x, ymux);
        
        cell = new Cell(name);
        
        for (int i = 0; i < bits; ++i) 
            cell.put(axnyn, cell.width, 0, 0);
        
        return addCell(cell);
    }
    
    /* top */
    
    private Cell S013EELPDP_XNYNDN(int x, int mux, int bits) {
        // These asserts limit rows to 8..512 in steps of 8 and bits by mux (144, 144, 72 or 36);
        // when Java assertions are disabled they are not evaluated.
        assert 8 <= x && x <= 512;
        assert (x % 8) == 0;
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
        
        // For example, rows 128, mux 4 and 32 bits give ip_code followed by _X128Y4D32, then _BW
        // with bytewrite and _S with sop.
        String name = ip_code + "_X" + x + "Y" + mux + "D" + bits;
        if (bytewrite)
            name += "_BW";
        if (sop)
            name += "_S";
        
        // This is assigned before the getCell check and before every builder call, because all
        // sub-cell names begin with instname.
        instname = name + "_";    
        
        // check of cell
        Cell cell = getCell(name);
        if (cell != null) return cell;
        
        // Cell
        Cell left = array_xNyNbN_left(x, mux, bits / 2 + bits % 2);
        Cell right = array_xNyNbN_right(x, mux, bits / 2);
        Cell xdec = array_xdec_sopAB(x, mux);
        Cell logicA = LogicA_leafcell_XNYN_DP(x, mux);
        Cell logicB = LogicB_leafcell_XNYN_DP(x, mux);
        Cell ymuxA_left = array_ymux_left_a(mux, bits / 2 + bits % 2);
        Cell ymuxB_left = array_ymux_left_b(mux, bits / 2 + bits % 2);
        Cell ymuxA_right = array_ymux_right_a(mux, bits / 2);
        Cell ymuxB_right = array_ymux_right_b(mux, bits / 2);
        Cell edge = edge_xNy2_st(x, mux);
        
        // instance
        cell = new Cell(name);
        // Left half from x = 350: an edge, then ymuxA_left at the bottom with the array above it
        // and ymuxB_left higher up in orientation 4, then the edge again in orientation 6.
        int h = 0;
        int w = 350;
        cell.put(edge, w, 0, 0);
        w += edge.width;
        cell.put(ymuxA_left, w, h, 0);
        h += ymuxA_left.height;
        cell.put(left, w, h, 0);
        // The upper ymux row is raised by xdec.height rather than left.height, so it lines up with
        // logicB only when ymuxA_left and logicA have equal heights.
        h += xdec.height;
        cell.put(ymuxB_left, w, h, 4);
        w += left.width;
        cell.put(edge, w, 0, 6);
        w += edge.width;
            
        // Centre column: logicA at the bottom, the decoder stack on top of it and logicB above in
        // orientation 2; w advances by logicA.width.
        h = 0;
        cell.put(logicA, w, 0, 0);
        h += logicA.height;
        cell.put(xdec, w, h, 0);
        h += xdec.height;
        cell.put(logicB, w, h, 2);
        w += logicA.width;
            
        // The right half repeats the left half's pattern with the right array and the right ymux
        // rows.
        h = 0;
        cell.put(edge, w, 0, 0);
        w += edge.width;
        cell.put(ymuxA_right, w, h, 0);
        h += ymuxA_right.height;
        cell.put(right, w, h, 0);
        h += xdec.height;
        cell.put(ymuxB_right, w, h, 4);
        w += right.width;
        cell.put(edge, w, 0, 6);
        w += edge.width;

        // The width is set explicitly, adding a 350 margin on the right to match the starting
        // offset on the left.
        cell.width = w + 350;
        
        return addCell(cell);
    }

 
    @Override
    protected Cell top(int x, int mux, int bits) {
        // All checks, naming and placement for the requested size happen in S013EELPDP_XNYNDN.
        return S013EELPDP_XNYNDN(x, mux, bits);
    }
    
    /**
     * Renames labels in the order of texts. DATA, DOUT or BWEN below middle become DA[k], QA[k] or
     * BWENA[k]; at or above middle they become DB[k], QB[k] or BWENB[k], with a separate counter
     * for each name. The order of texts therefore fixes the bit numbering, and middle must already
     * hold a ymux leaf height.
     */
    @Override
    protected void indexPort(Text[] texts) {
        int da = 0;
        int db = 0;
        int qa = 0;
        int qb = 0;
        int bwena = 0;
        int bwenb = 0;
        
        for (int i = 0; i < texts.length; ++i) {
            if (texts[i].str.equals("DATA")) {
                if ((texts[i].y < middle)) { texts[i].str = "DA[" + da + "]"; ++da; }
                else                       { texts[i].str = "DB[" + db + "]"; ++db; }
            } else if (texts[i].str.equals("DOUT")) {
                if ((texts[i].y < middle)) { texts[i].str = "QA[" + qa + "]"; ++qa; }
                else                       { texts[i].str = "QB[" + qb + "]"; ++qb; }
            } else if (texts[i].str.equals("BWEN")) {
                if ((texts[i].y < middle)) { texts[i].str = "BWENA[" + bwena + "]"; ++bwena; }
                else                       { texts[i].str = "BWENB[" + bwenb + "]"; ++bwenb; }
            }
        }
    }
    
    /**
     * For example, words = 2048, mux = 8 and bits = 64 pass. Mux 16 with bits = 40 fails the
     * 36-bit limit, and any mux other than 2, 4, 8 or 16 returns false.
     */
    @Override
    public boolean checkSize(int words, int mux, int bits) {
        if ((mux == 2) || (mux == 4) || (mux == 8) || (mux == 16)) {
            // Each mux gets a word range, 32 to 512 rows for mux 2, and a bit limit of 144, 144, 72
            // and 36.
            if (mux == 2) { if (words < 64   || 1024 < words || bits < 2 || 144 < bits) return false; }
            else if (mux == 4) { if (words < 128  || 1024 < words || bits < 2 || 144 < bits) return false; }
            else if (mux == 8) { if (words < 256  || 4096 < words || bits < 2 || 72  < bits) return false; }
            else if (mux == 16) { if (words < 512  || 8192 < words || bits < 2 || 36  < bits) return false; }
        } else {
            return false;
        }
        return true;
    }
}
