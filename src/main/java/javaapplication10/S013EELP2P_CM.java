/*
 * Builds a layout cell for an array with separate A-side and B-side strips by placing named leaf
 * cells at computed coordinates and orientation codes. Sub-cells are built from the bottom up and
 * returned as the finished top cell through top. S013EELPDP_XNYNDN first sets instname from the
 * size and option flags. It then requests the bit-cell columns, the decoder column, the two logic
 * blocks, the per-bit strips and the edge strips. Each of these is looked up with getCell under an
 * instname-prefixed name and is only built and registered with addCell on a miss. Several leaf
 * loaders attach a port list of selected text labels, and YMXNSAWR_013DP_A/B record a leaf height
 * in middle that indexPort later uses to split DATA, DOUT and BWEN labels into A and B names.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Uses members inherited from S65NLLMemory: leaf to load a named leaf cell, getCell and addCell
 * for the name-keyed cache, the flags bytewrite, sop and rowredundancy, ip_code for the top name,
 * and m2txtlayer, m4txtlayer and portmargin for picking ports.
 */
public class S013EELP2P_CM extends S65NLLMemory {
    /**
     * Height of the ymux leaf most recently loaded by YMXNSAWR_013DP_A or YMXNSAWR_013DP_B;
     * indexPort compares each port's y to it, so it only has a useful value after those loaders
     * have run.
     */
    private int middle;
    /**
     * When true, the XDEC_A, XDEC_B and XDEC_B_EMCLKB loaders all append _V0P2 to their leaf
     * names, so this one flag switches the three together.
     */
    public boolean update = true;
    //option cell: the settings of the S013HDDP2P logic leaves, as in S013EELPDP_CM
    public String s1s0 = "01";
    /**
     * s1s0 is spliced into the SAXX and SBXX option leaf names, and s3s2 into the SA..XX and
     * SB..XX ones; with the defaults and mux 4, the LogicB SA option leaf is
     * S013HDDP2P_LEAFCELL_LOGICB_SA11XX_Y4.
     */
    public String s3s2 = "11";


    
    /**
     * Prefix for every cached sub-cell name. S013EELPDP_XNYNDN overwrites it with the top name
     * plus an underscore before building anything, so sub-cells of different configurations get
     * different cache keys even though the sub-cell names leave out their size arguments.
     */
    private String instname = "S013EELP2P";
    
    // --------------------------------------------------------------- LeafCell
    private Cell LogicA_leafcell_XNYN_2P_LF(int rows,int mux) {
        // Only mux goes into the name and rows is ignored, so all row counts share one leaf per
        // mux; for example, mux 8 loads S013HD2P_LEAFCELL_LOGICA_Y8.
        return leaf("S013HD2P_LEAFCELL_LOGICA_Y" + mux);
    }
    private Cell LogicB_leafcell_XNYN_2P_LF(int rows,int mux ) {
        return leaf("S013HD2P_LEAFCELL_LOGICB_Y" + mux);
    }
    private Cell LogicA_leafcell_XNYN_DP_LF_SA_S1S0(int n, int mux) {
        // s1s0 is read at call time, but a logic block that is already cached keeps the option
        // leaf it was built with.
        return leaf("S013HDDP2P_LEAFCELL_LOGICA_SAXX"+ s1s0 +"_Y" + mux);
    }
    private Cell LogicB_leafcell_XNYN_DP_LF_SB_S1S0(int rows,int mux ) {
        return leaf("S013HDDP2P_LEAFCELL_LOGICB_SBXX"+ s1s0 +"_Y" + mux);
    }
    private Cell LogicB_leafcell_XNYN_DP_LF_SA_S3S2(int rows,int mux) {
        return leaf("S013HDDP2P_LEAFCELL_LOGICB_SA"+ s3s2 +"XX_Y" + mux);
    }
    private Cell LogicB_leafcell_XNYN_DP_LF_SB_S3S2(int rows,int mux ) {
        return leaf("S013HDDP2P_LEAFCELL_LOGICB_SB"+ s3s2 +"XX_Y" + mux);
    }

    
    //BASIC CELL
    private Cell S013HDDP_bitcellx2_st() {
        return leaf("S013HDDP_bitcellx2_st");
    }
    private Cell S013HDDP_LEAFCELL_EDGE_YMX4() {
        // The port list is built only while ports is still null, so later calls on the same leaf
        // object keep the first list. Only metal-4 labels named VDDP, VSS or VDDC become ports, in
        // the order they appear in texts.
        Cell logic = leaf("S013HDDP_LEAFCELL_EDGE_YMX4");
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            Iterator<Text> i = logic.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VSS") || text.str.equals("VDDC"))
                        logic.ports.add(text);
                }
            }
        }
        return logic;
    }
    private Cell S013HDDP_LEAFCELL_EDGE_YMX2() {
        // Same port picking as the YMX4 edge leaf; edge_xNy2_st uses this leaf only when mux is
        // exactly 2.
        Cell logic = leaf("S013HDDP_LEAFCELL_EDGE_YMX2");
        if (logic.ports == null) {
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            Iterator<Text> i = logic.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VSS") || text.str.equals("VDDC"))
                        logic.ports.add(text);
                }
            }
        }
        return logic;
    }
    private Cell S013HDDP_blstrap() {
        return leaf("S013HDDP_blstrap");
    }
    private Cell S013HDDP_LEAFCELL_XDEC_A() {
        String name="S013HDDP_LEAFCELL_XDEC_A";
        if   (update){name=name +"_V0P2";}
        Cell cell = leaf(name);
        return cell;
    }
    private Cell S013HDDP_LEAFCELL_XDEC_B() {
        String name = "S013HDDP_LEAFCELL_XDEC_B";
        if   (update){name=name +"_V0P2";}
        Cell cell =  leaf(name);
        return cell;
    }
    private Cell S013HDDP_LEAFCELL_XDEC_STRAP_A() {
        return leaf("S013HDDP_LEAFCELL_XDEC_STRAP_A");
    }
    private Cell S013HDDP_LEAFCELL_XDEC_STRAP_B() {
        return leaf("S013HDDP_LEAFCELL_XDEC_STRAP_B");
    }
    private Cell S013HDDP_LEAFCELL_XDEC_B_EMCLKB() {
        String name="S013HDDP_LEAFCELL_XDEC_B_EMCLKB";
        if   (update){name=name+"_V0P2";}
        Cell cell =  leaf(name);
        return cell;
        
    }
    private Cell SOP_A() {
        return leaf("S013HDDP_SOP_A");
    }
    private Cell SOP_B() {
        return leaf("S013HDDP_SOP_B");
    }
    private Cell RWL_A() {
        return leaf("S013HDDP_LEAFCELL_RWL_DEC_A");
    }
    private Cell RWL_B() {
        return leaf("S013HDDP_LEAFCELL_RWL_DEC_B");
    }

    private Cell XDEC_CON_PXA0(){
        return leaf("S013HDDP_LEAFCELL_PXA0");
    }
    private Cell XDEC_CON_PXA1(){
        return leaf("S013HDDP_LEAFCELL_PXA1");
    }
    private Cell XDEC_CON_PXA2(){
        return leaf("S013HDDP_LEAFCELL_PXA2");
    }
    private Cell XDEC_CON_PXA3(){
        return leaf("S013HDDP_LEAFCELL_PXA3");
    }
    private Cell XDEC_CON_PXB0(){
        return leaf("S013HDDP_LEAFCELL_PXB0");
    }
    private Cell XDEC_CON_PXB1(){
        return leaf("S013HDDP_LEAFCELL_PXB1");
    }
    private Cell XDEC_CON_PXB2(){
        return leaf("S013HDDP_LEAFCELL_PXB2");
    }
    private Cell XDEC_CON_PXB3(){
        return leaf("S013HDDP_LEAFCELL_PXB3");
    }
    private Cell XDEC_CON_PXC0(){
        return leaf("S013HDDP_LEAFCELL_PXC0");
    }
    private Cell XDEC_CON_PXC1(){
        return leaf("S013HDDP_LEAFCELL_PXC1");
    }
    private Cell XDEC_CON_PXC2(){
        return leaf("S013HDDP_LEAFCELL_PXC2");
    }
    private Cell XDEC_CON_PXC3(){
        return leaf("S013HDDP_LEAFCELL_PXC3");
    }
    /**
     * Overlays the PXA, PXB and PXC leaves onto decoder column k, one leaf per 8 rows from each
     * family. A0..A3 cycle every 8 rows with a period of 32, B0..B3 each cover 32 consecutive rows
     * with a period of 128, and C0..C3 each cover a 128-row band. Every placement works out to y =
     * (row/8)*xdec + (row/48)*strap. That is one step per 8 rows plus one strap offset for each 48
     * rows passed, which matches the strap after every six decoder leaves in array_xdecA and
     * array_xdecB. mux is not read.
     */
    private void XDEC_CON(Cell k, int x, int mux) {
        Cell A0 = XDEC_CON_PXA0();
        // A higher leaf is loaded only when x exceeds the first row its loop would place (for
        // example A1 only when x > 8, B2 only when x > 64), so a null cell never reaches add.
        Cell A1 = x > 8 ? XDEC_CON_PXA1() : null;
        Cell A2 = x > 16 ? XDEC_CON_PXA2() : null;
        Cell A3 = x > 24 ? XDEC_CON_PXA3(): null;
        Cell B0 = XDEC_CON_PXB0();
        Cell B1 = x > 32  ? XDEC_CON_PXB1(): null;
        Cell B2 = x > 64  ? XDEC_CON_PXB2(): null;
        Cell B3 = x > 96  ? XDEC_CON_PXB3(): null;
        Cell C0 = XDEC_CON_PXC0();
        Cell C1 = x > 128 ? XDEC_CON_PXC1(): null;
        Cell C2 = x > 256 ? XDEC_CON_PXC2(): null;
        Cell C3 = x > 384 ? XDEC_CON_PXC3(): null;

        
        // xdec is the step added per 8 rows, strap is the extra shift per 48 rows, and xdec4_h
        // spans the 32 rows of one A period.
        int strap=0x7E4;
        int xdec=0x23F0;
        int xdec4_h=4*xdec;
        
        // Each base y is the general formula evaluated at that family's first row. A1..A3 are 1, 2
        // and 3 times xdec. B1 is 4*xdec, B2 is 8*xdec + strap and B3 is 12*xdec + 2*strap. C1 is
        // 16*xdec + 2*strap, C2 is 32*xdec + 5*strap and C3 is 48*xdec + 8*strap. The -1, -2, -5
        // and -8 subtracted from m in the later loops remove those built-in strap counts.
        int A0_x   = 0x0 ;
        int A0_y1  = 0x0;
        int A1_x   = 0x0 ;
        int A1_y1  = 0x23F0;
        int A2_x   = 0x0 ;
        int A2_y1  = 0x47E0;
        int A3_x   = 0x0 ;
        int A3_y1  = 0x6BD0;
        int B0_x   = 0x0 ;
        int B0_y1  = 0x0;
        int B1_x   = 0x0 ;
        int B1_y1  = 0x8FC0;
        int B2_x   = 0x0 ;
        int B2_y1  = 0x12764;
        int B3_x   = 0x0 ;
        int B3_y1  = 0x1BF08;
        int C0_x   = 0x0 ;
        int C0_y1  = 0x0;
        int C1_x   = 0x0 ;
        int C1_y1  = 0x24EC8;
        int C2_x   = 0x0 ;
        int C2_y1  = 0x4A574;
        int C3_x   = 0x0 ;
        int C3_y1  = 0x6FC20;
        
        
        
        // Worked example for x = 64: A0 goes at rows 0 and 32, so y = 0 and y = 0x8FC0. m stays 0
        // because neither row reaches 48; a row of 96 would give m = 2 and add two straps.
        for (int i = 0 ; i < x ; i += 0x20) {
            int j = i/0x20;
            int m = i/0x30;
            int A0_y = A0_y1 + j*xdec4_h + m * strap;
            k.add(A0, A0_x, A0_y,0x0);
        }
        for (int i = 8 ; i < x ; i += 0x20) {
            int j = i/0x20;
            int m = i/0x30;
            int A1_y = A1_y1 + j*xdec4_h + m * strap;
            k.add(A1, A1_x, A1_y,0x0);
        }
        for (int i = 16 ; i < x ; i += 0x20) {
            int j = i/0x20;
            int m = i/0x30;
            int A2_y = A2_y1 + j*xdec4_h + m * strap;
            k.add(A2, A2_x, A2_y,0x0);
        }
        for (int i = 24 ; i < x ; i += 0x20) {
            int j = i/0x20;
            int m = i/0x30;
            int A3_y = A3_y1 + j*xdec4_h + m * strap;
            k.add(A3, A3_x, A3_y,0x0);
        }
         // Each pass covers one 128-row block and places B0 at its rows 0, 8, 16 and 24. The
         // separate i+n < x tests stop placement past the last row; for example, x = 16 places
         // only rows 0 and 8.
         for (int i = 0 ; i < x ; i += 0x80) {
            int m0 = i/0x30;
            int j0 = i/0x8;
            int B0_y = B0_y1 + j0*xdec + m0 * strap;
            if (i+0  < x) k.add(B0, B0_x, B0_y, 0x0);
            int m1 = (i+8)/0x30;
            int j1 = (i+8)/0x8;
            B0_y = B0_y1 + j1*xdec + m1 * strap;
            if (i+8  < x) k.add(B0, B0_x, B0_y, 0x0);
            int m2 = (i+16)/0x30;
            int j2 = (i+16)/0x8;
            B0_y = B0_y1 + j2*xdec + m2 * strap;
            if (i+16 < x) k.add(B0, B0_x, B0_y, 0x0);
            int m3 = (i+24)/0x30;
            int j3 = (i+24)/0x8;
            B0_y = B0_y1 + j3*xdec + m3 * strap;
            if (i+24 < x) k.add(B0, B0_x, B0_y, 0x0);
        }
        // B1 fills rows 32 to 63 of each 128-row block. j counts from the block's row 32 because
        // B1_y1 already holds the first four 8-row steps.
        for (int i = 0x20 ; i < x ; i += 0x80) {
            int m0 = i/0x30;
            int j0 = (i-0x20)/0x8;
            int B1_y = B1_y1 + j0*xdec + m0 * strap;
            if (i+0  < x) k.add(B1, B1_x, B1_y, 0x0);
            int m1 = (i+8)/0x30;
            int j1 = (i+8-0x20)/0x8;
            B1_y = B1_y1 + j1*xdec + m1 * strap;
            if (i+8  < x) k.add(B1, B1_x, B1_y, 0x0);
            int m2 = (i+16)/0x30;
            int j2 = (i+16-0x20)/0x8;
            B1_y = B1_y1 + j2*xdec + m2 * strap;
            if (i+16 < x) k.add(B1, B1_x, B1_y, 0x0);
            int m3 = (i+24)/0x30;
            int j3 = (i+24-0x20)/0x8;
            B1_y = B1_y1 + j3*xdec + m3 * strap;
            if (i+24 < x) k.add(B1, B1_x, B1_y, 0x0);
        }
         // At row 64, 64/48 = 1 and the -1 makes m 0, because B2_y1 already includes one strap;
         // the result 8*xdec + strap equals the general formula.
         for (int i = 0x40 ; i < x ; i += 0x80) {
            int m0 = i/0x30-1;
            int j0 = (i-0x40)/0x8;
            int B2_y = B2_y1 + j0*xdec + m0 * strap;
            if (i+0  < x) k.add(B2, B2_x, B2_y, 0x0);
            int m1 = (i+8)/0x30-1;
            int j1 = (i+8-0x40)/0x8;
            B2_y = B2_y1 + j1*xdec + m1 * strap;
            if (i+8  < x) k.add(B2, B2_x, B2_y, 0x0);
            int m2 = (i+16)/0x30-1;
            int j2 = (i+16-0x40)/0x8;
            B2_y = B2_y1 + j2*xdec + m2 * strap;
            if (i+16 < x) k.add(B2, B2_x, B2_y, 0x0);
            int m3 = (i+24)/0x30-1;
            int j3 = (i+24-0x40)/0x8;
            B2_y = B2_y1 + j3*xdec + m3 * strap;
            if (i+24 < x) k.add(B2, B2_x, B2_y, 0x0);
        }
        for (int i = 0x60 ; i < x ; i += 0x80) {
            int m0 = i/0x30-2;
            int j0 = (i-0x60)/0x8;
            int B3_y = B3_y1 + j0*xdec + m0 * strap;
            if (i+0  < x) k.add(B3, B3_x, B3_y, 0x0);
            int m1 = (i+8)/0x30-2;
            int j1 = (i+8-0x60)/0x8;
            B3_y = B3_y1 + j1*xdec + m1 * strap;
            if (i+8  < x) k.add(B3, B3_x, B3_y, 0x0);
            int m2 = (i+16)/0x30-2;
            int j2 = (i+16-0x60)/0x8;
            B3_y = B3_y1 + j2*xdec + m2 * strap;
            if (i+16 < x) k.add(B3, B3_x, B3_y, 0x0);
            int m3 = (i+24)/0x30-2;
            int j3 = (i+24-0x60)/0x8;
            B3_y = B3_y1 + j3*xdec + m3 * strap;
            if (i+24 < x) k.add(B3, B3_x, B3_y, 0x0);
        } 
        // PXC0+PXC1+PXC2+PXC3
        for (int i = 0 ; i < 0x80 && i<x ; i += 0x8) {
            int j = i/0x8;
            int m = i/0x30;
            int C0_y = C0_y1 + j*xdec + m * strap;
            k.add(C0, C0_x, C0_y, 0x0);
        }
        for (int i = 0x80 ; i < 0x100 && i<x ; i += 0x8) {
            int j = (i-0x80)/0x8;
            int m = i/0x30-2;
            int C1_y = C1_y1 + j*xdec + m * strap;
            k.add(C1, C1_x, C1_y, 0x0);
        }
        for (int i = 0x100 ; i < 0x180 && i<x ; i += 0x8) {
            int j = (i-0x100)/0x8;
            int m = i/0x30-5;
            int C2_y = C2_y1 + j*xdec + m * strap;
            k.add(C2, C2_x, C2_y, 0x0);
        }
        for (int i = 0x180 ; i < 0x200 && i<x ; i += 0x8) {
            int j = (i-0x180)/0x8;
            int m = i/0x30-8;
            int C3_y = C3_y1 + j*xdec + m * strap;
            k.add(C3, C3_x, C3_y, 0x0);
        }
    }
    
    private Cell YMXNSAWR_013DP_A_NOBW(int mux) {
        return leaf("S013HDDP_LEAFCELL_YMX" + mux +  "SAWR_NOBW_A");
    }
    private Cell YMXNSAWR_013DP_B_NOBW(int mux) {
        // Loaded by the B-side ymux strips only when bytewrite is false, and laid over each B leaf
        // at the same position and orientation.
        return leaf("S013HDDP2P_LEAFCELL_YMX" + mux + "SAWR_NOBW_B");
    }

    
    // --------------------------------------------------------------- Cell

    //xdec_xN_top_A
    private Cell xdec_xN_top_A(int x) {
        // Stacks x/8 XDEC_A leaves and one XDEC_STRAP_A leaf. It is called with rows%48, so 120
        // rows gives x = 24: three leaves plus a strap. Each put uses the current height as y, so
        // the pieces stack upward.
        assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
        int m  = x/8;
        String name = instname + "xdec_a_top";
        // The cache key leaves out x; within one configuration there is only one remainder size,
        // so a single entry is enough.
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = S013HDDP_LEAFCELL_XDEC_A();
        Cell strap = S013HDDP_LEAFCELL_XDEC_STRAP_A();
        assert bitcell.width == strap.width;
        k = new Cell(name);
        for (int i = 0; i < m; i++)
            k.put(bitcell,  0, k.height, 0);
        k.put(strap,  0, k.height, 0);
        return addCell(k);
    }
    //xdec_xN_A
    private Cell xdec_xN_A(int x){
        // A full 48-row block of six XDEC_A leaves and a strap, which matches the six-leaf strap
        // period used for the offsets in XDEC_CON.
        assert x == 48 ;
        int m   = x/8;
        String name = instname +"xdec_a";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = S013HDDP_LEAFCELL_XDEC_A();
        Cell strap   = S013HDDP_LEAFCELL_XDEC_STRAP_A();
        assert bitcell.width == strap.width;
        k = new Cell(name);
        for (int i = 0; i < m; i++)
            k.put(bitcell,0,k.height,0);
        k.put(strap,0,k.height,0);
        return addCell(k);
    }
    
    //array_xdecA
    private Cell array_xdecA(int rows,int mux) {
        // Stacks n full 48-row blocks, then the remainder block, and then overlays the PX leaves
        // with XDEC_CON. Rows 120 gives n = 2 and m = 24: two blocks of six leaves and one of
        // three. Taken together, the three branches always give the full blocks first and the top
        // block last when m is not zero.
        int n   =  rows/48;
        int m   =  rows%48;
        String name = instname + "array_xdeca";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell48 = xdec_xN_A(48);
        // The top block is only built when a remainder exists, since xdec_xN_top_A asserts a
        // nonzero multiple of 8.
        Cell bitcelltop= m != 0 ? xdec_xN_top_A(m) : null;
        k = new Cell(name);
        if (m!=0&&n!=0){
            for (int i =0;i<n;i++)
                k.put(bitcell48,0,k.height,0);
            k.put(bitcelltop,0,k.height,0);
        }
        if (m!=0&&n==0)
            k.put(bitcelltop,0,k.height,0);
        if (m==0 &&n!=0){
            if (n==1) 
                k.put(bitcell48,0,k.height,0);
            else {
                for (int i =0;i<n;i++)
                    k.put(bitcell48,0,k.height,0);
            }
        }
        XDEC_CON(k,rows,mux);
        return addCell(k);
    }
    //array_xdec_sopAB
    private Cell array_xdec_sopAB(int x, int mux) {
        // Builds two columns. Column A at x = 0 stacks RWL_A, the A decoder array and SOP_A by
        // current height. Column B starts at x = sop_a.width in orientation 6 and uses explicit y
        // values, because by then k.height already includes the whole A column. h places SOP_B
        // directly above RWL_B and the B decoder array.
        String name = instname + "xdec_sopAB";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell xdecA = array_xdecA(x,mux) ;
        Cell xdecB = array_xdecB(x,mux) ;
        Cell rwl_b  = RWL_B();
        Cell sop_b  = SOP_B();
        Cell rwl_a  = RWL_A();
        Cell sop_a  = SOP_A();
        int w = sop_a.width;
        int h = rwl_b.height + xdecB.height;
        k = new Cell(name);
            k.put(rwl_a,0,0,0);k.put(xdecA,0,  k.height,      0);
            k.put(sop_a,0,  k.height,      0);
            k.put(rwl_b,w,  0,             6);k.put(xdecB,w,rwl_b.height,6);
            k.put(sop_b,w,  h,             6);
        return addCell(k);
    }
    
    //array_xdecB
    private Cell array_xdecB(int rows,int mux) {
        // Places one XDEC_B leaf per 8 rows, with one EMCLKB leaf swapped in near the middle: at
        // index n/2 - 1 for even n, or n/2 for odd n. Rows 64 gives n = 8, the mid leaf at index 3
        // and a strap before index 6. Rows 40 gives n = 5 and the mid leaf at index 2. Rows 8
        // gives a single leaf, which is the mid leaf.
        int n   = rows/8;
        int m = n/2;
        String name = instname + "array_xdecb";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = S013HDDP_LEAFCELL_XDEC_B();
        Cell xdec_mid= S013HDDP_LEAFCELL_XDEC_B_EMCLKB();
        Cell strap   = S013HDDP_LEAFCELL_XDEC_STRAP_B();
        k = new Cell(name);
        for (int i =0;i<n ;i++){ 
            // A strap precedes every sixth leaf after the first, so straps fall after each 48
            // rows, in line with the strap offsets in XDEC_CON; the strap after the loop closes
            // the column.
            if (i%6==0&&i!=0) k.put(strap,0,k.height,0);
            if (n%2 ==0) {
                if ((i+1) == m)   k.put(xdec_mid,0,k.height,0);
                else k.put(bitcell,0,k.height,0);
            } else if (i == m) 
                k.put(xdec_mid,0,k.height,0);
                else k.put(bitcell,0,k.height,0);
        }
        k.put(strap,0,k.height,0);
        XDEC_CON(k,rows,mux);
        return addCell(k);
    }

    //YMXNSAWR_013DP_A
    private Cell YMXNSAWR_013DP_A(int mux) {
        // Loads the A-side strip leaf for this mux and records its height in middle for indexPort.
        // On first use it builds the port list from the metal-4 supplies and the metal-2 DOUT
        // labels below portmargin.
        Cell ymx = leaf("S013HD2P_LEAFCELL_YMX" + mux +  "SAWR_BW_A");
        middle = ymx.height;
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert ymx.texts != null;
            Iterator<Text> i = ymx.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) 
                        ymx.ports.add(text);
                }
                else if (text.layer == m2txtlayer && text.y < portmargin) {
                    // Only DOUT labels in the band below portmargin count, so labels with the same
                    // name higher in the leaf are not ports.
                    if (text.str.equals("DOUT")) 
                        ymx.ports.add(text);
                }
            }
        }
        return ymx;
    }
    
    //YMXNSAWR_013DP_B
    private Cell YMXNSAWR_013DP_B(int mux) {
        // Unlike the A loader, the port list is replaced on every call, so the current bytewrite
        // setting decides whether BWEN labels are included. DATA labels below portmargin are
        // always taken.
        Cell ymx = leaf("S013HD2P_LEAFCELL_YMX" + mux +  "SAWR_BW_B");
        middle = ymx.height;
        {
            ymx.ports = new ArrayList<Text>();
            assert ymx.texts != null;
            Iterator<Text> i = ymx.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) 
                        ymx.ports.add(text);
                }
                else if (text.layer == m2txtlayer && text.y < portmargin) {
                    if (bytewrite && text.str.equals("BWEN")) {
                        ymx.ports.add(text);
                    }
                    if (text.str.equals("DATA")) 
                        ymx.ports.add(text);
                }
            }
        }
        return ymx;
    }

    
    //array_ymux_left_a
    private Cell array_ymux_left_a(int mux,int bits) {
         // Places bits copies of the A strip side by side, each at the current width, with
         // orientation alternating by index; bits 3 gives orientations 0, 6, 0.
         String name = instname + "array_ymux_left_a";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell_a = YMXNSAWR_013DP_A(mux);
        k = new Cell(name);
        for (int i =0; i < bits;i++){
            if ( i%2 == 0)
                k.put(bitcell_a,k.width,0,0);
            else 
                k.put(bitcell_a,k.width,0,6);
        }
        return addCell(k);
    }
    
    //array_ymux_right_a
    private Cell array_ymux_right_a(int mux,int bits) {
         // Built the same way as the left strip but under its own cache name, so the left and
         // right halves can hold different bit counts when bits is odd.
         String name = instname + "array_ymux_right_a";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell_a = YMXNSAWR_013DP_A(mux);
        k = new Cell(name);
        for (int i =0; i < bits;i++){
            if ( i%2 == 0)
                k.put(bitcell_a,k.width,0,0);
            else 
                k.put(bitcell_a,k.width,0,6);
        }
        return addCell(k);
    }
    
    
    //array_ymux_left_b
    private Cell array_ymux_left_b(int mux,int bits) {
         // B-side strip row with the same alternation as the A strips, plus an optional overlay of
         // the NOBW leaf on each position when bytewrite is off.
         String name = instname + "array_ymux_left_b";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell_b = YMXNSAWR_013DP_B(mux);
        Cell bitcell_b_nobw = null;
        if (!bytewrite)   bitcell_b_nobw = YMXNSAWR_013DP_B_NOBW(mux);
        k = new Cell(name);
         // w is read once. After each put, k.width - w is the x of the B leaf just placed, so the
         // NOBW leaf lands on top of it with the same orientation.
         int w = bitcell_b.width;
        for (int i =0; i < bits;i++){
            if ( i%2 == 0) {
                k.put(bitcell_b,k.width,0,0);
                if (!bytewrite)
                    k.put(bitcell_b_nobw,k.width-w,0,0);
            }
            else {
                k.put(bitcell_b,k.width,0,6);
                if (!bytewrite)
                    k.put(bitcell_b_nobw,k.width-w,0,6);
            }
        }
        return addCell(k);
    }
    
    //array_ymux_right_b
    private Cell array_ymux_right_b(int mux,int bits) {
         // Same construction as array_ymux_left_b under its own cache name, used for the right
         // half's floor(bits/2) strips.
         String name = instname + "array_ymux_right_b";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell_b = YMXNSAWR_013DP_B(mux);
        Cell bitcell_b_nobw = null;
        if (!bytewrite)   bitcell_b_nobw = YMXNSAWR_013DP_B_NOBW(mux);
        k = new Cell(name);
         int w = bitcell_b.width;
        for (int i =0; i < bits;i++){
            if ( i%2 == 0) {
                k.put(bitcell_b,k.width,0,0);
                if (!bytewrite)
                    k.put(bitcell_b_nobw,k.width-w,0,0);
            }
            else {
                k.put(bitcell_b,k.width,0,6);
                if (!bytewrite)
                    k.put(bitcell_b_nobw,k.width-w,0,6);
            }
        }
        return addCell(k);
    }
    
    //LogicA_leafcell_XNYN_DP_LF
    private Cell LogicA_leafcell_XNYN_DP_LF(int x, int y) {
        // address is the ceiling of log2(x*y). The log is computed as a double, passed through a
        // float, rounded, and raised by one if rounding went down. With x = 64 and y = 4 it is 8,
        // so AA<0> through AA<7> become ports. x is always one of the rounded sizes chosen by
        // LogicA_leafcell_XNYN_DP.
        double add1  = Math.log(x*y)/Math.log(2);
        String sadd  = String.valueOf(add1);
        float add2   = Float.parseFloat(sadd);
        int address       = Math.round(add2);
        if (address < add1) address++;
        Cell logic = leaf("S013HDDP_LEAFCELL_LOGICA_X" + x + "Y" + y);
        {
            // The port list is replaced on every call, so the current sop and rowredundancy flags
            // decide which labels are kept. Apart from the metal-4 supplies, only metal-2 labels
            // below portmargin are considered.
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            Iterator<Text> i = logic.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VSS")) 
                        logic.ports.add(text);
                }
                else if (text.layer == m2txtlayer && text.y < portmargin) {
                    if (rowredundancy && text.str.equals("RDEA"))
                        logic.ports.add(text);
                    if (sop) {
                        if (text.str.equals("SA<0>") || text.str.equals("SA<1>") || text.str.equals("RDEA") || text.str.equals("VMINEA") || text.str.equals("SMA"))
                            logic.ports.add(text);
                    }
                    if (text.str.equals("CENA") || text.str.equals("CLKA")) 
                        logic.ports.add(text);
                    // Only address labels numbered below address are kept, so any AA label
                    // numbered at or above it is not a port.
                    for(int addr = 0 ; addr < address ; addr++)
                        if (text.str.equals("AA<"+addr+">"))
                            logic.ports.add(text);
                    }
                }
            }
        return logic;
        
    }
    
    //LogicA_leafcell_XNYN_DP
    private Cell LogicA_leafcell_XNYN_DP(int rows, int mux) {
        // Rounds rows up to the next size from 8 to 512, so 40 becomes 64 and 8 stays 8. It then
        // overlays the logic leaf, the 2P leaf and, when sop is off, the s1s0 option leaf, all at
        // the origin in orientation 0. The leaves are loaded before the cache check, so their port
        // lists are refreshed even when the cached block is returned.
        String name  = instname + "logica_cm";
        int    n     = 0;
        if      (rows == 8  ) n = 8  ;
        else if (rows <= 16 ) n = 16 ;
        else if (rows <= 32 ) n = 32 ;
        else if (rows <= 64 ) n = 64 ;
        else if (rows <= 128) n = 128;
        else if (rows <= 256) n = 256;
        else if (rows <= 512) n = 512;
        Cell pre_1  = LogicA_leafcell_XNYN_DP_LF(n ,mux);
        Cell pre_2  = LogicA_leafcell_XNYN_2P_LF(n, mux); 
        Cell pre_s1s0      = LogicA_leafcell_XNYN_DP_LF_SA_S1S0(n, mux);
        Cell pre             = getCell(name);
        if (pre != null)
            return pre;
        pre = new Cell(name);
        pre.put(pre_1, 0,0,0);
        pre.put(pre_2, 0,0,0);
        if (!sop) {
            pre.put(pre_s1s0,  0,0,0);
        }
        return addCell(pre);
    }
    
    
    private Cell LogicB_leafcell_XNYN_DP_LF(int x, int y) {
        // Same address-width rule as the A-side leaf; x = 128 and y = 8 gives 10 labels, AB<0> to
        // AB<9>. With sop on, the B side keeps SA<2>, SA<3>, SB<2>, SB<3>, RDEB, VMINEB and SMB.
        double add1  = Math.log(x*y)/Math.log(2);
        String sadd  = String.valueOf(add1);
        float add2   = Float.parseFloat(sadd);
        int address       = Math.round(add2);
        if (address < add1) address++;
        Cell logic = leaf("S013HDDP_LEAFCELL_LOGICB_X" + x + "Y" + y);
        {
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            Iterator<Text> i = logic.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VSS")) 
                        logic.ports.add(text);
                }
                else if (text.layer == m2txtlayer && text.y < portmargin) {
                    if (rowredundancy && text.str.equals("RDEB"))
                        logic.ports.add(text);
                    if (sop) {
                        if (text.str.equals("SA<2>") || text.str.equals("SA<3>") || text.str.equals("SB<2>") || text.str.equals("SB<3>") || text.str.equals("RDEB") || text.str.equals("VMINEB") || text.str.equals("SMB"))
                            logic.ports.add(text);
                    }
                    if (text.str.equals("CENB") || text.str.equals("CLKB")) 
                        logic.ports.add(text);
                    for(int addr = 0 ; addr < address ; addr++)
                        if (text.str.equals("AB<"+addr+">"))
                            logic.ports.add(text);
                    }
                }
            }
        return logic;
    }

    //LogicB_leafcell_XNYN_DP
    private Cell LogicB_leafcell_XNYN_DP(int rows, int mux) {
        // Same row rounding as the A side. Without sop it overlays three option leaves: the SB
        // s1s0 one and the SA and SB s3s2 ones. The B block therefore depends on both option
        // strings.
        String name  = instname + "logicb_cm";
        int    n     = 0;
        if      (rows == 8  ) n = 8  ;
        else if (rows <= 16 ) n = 16 ;
        else if (rows <= 32 ) n = 32 ;
        else if (rows <= 64 ) n = 64 ;
        else if (rows <= 128) n = 128;
        else if (rows <= 256) n = 256;
        else if (rows <= 512) n = 512;
       
        
        
        Cell pre_1         = LogicB_leafcell_XNYN_DP_LF(n,mux);
        Cell pre_2         = LogicB_leafcell_XNYN_2P_LF(n, mux); 
        Cell pre_s1s0      = LogicB_leafcell_XNYN_DP_LF_SB_S1S0(n, mux);
        Cell presa_s3s2    = LogicB_leafcell_XNYN_DP_LF_SA_S3S2(n, mux);   
        Cell presb_s3s2    = LogicB_leafcell_XNYN_DP_LF_SB_S3S2(n, mux);  
        
        Cell pre             = getCell(name);
        if (pre != null)
            return pre;
        pre = new Cell(name);
        pre.put(pre_1, 0,0,0);
        pre.put(pre_2, 0,0,0);
        
        if (!sop) {
           pre.put(pre_s1s0,  0,0,0);
           pre.put(presa_s3s2,0,0,0);
           pre.put(presb_s3s2,0,0,0);
        }
        return addCell(pre);
    }
    
    
    //S013HDDP_bitcell2x2
    private Cell S013HDDP_bitcell2x2() {
        return leaf("S013HDDP_bitcell2x2");
    }
    //bl_2x2 strap
    private Cell bitcell_strap1x2() {
        // Two blstrap leaves side by side, the second at x = w in orientation 6. a_xNy2 asserts
        // that this pair is as wide as one bitcell2x2 leaf.
        String name = instname + "bitcell_strap1x2";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = S013HDDP_blstrap();
        k = new Cell(name);
        int w = bitcell.width; 
        k.put(bitcell, 0, 0,0x0);
        k.put(bitcell, w, 0,0x6);
        return addCell(k);
    }
    
    //S013HDDP_bitcell2x2_RD_hf
    private Cell S013HDDP_bitcell2x2_RD_hf(){
        return leaf("S013HDDP_bitcell2x2_RD_hf");
    }
    
    //S013HDDP_STWL4x2_hf
    private Cell S013HDDP_STWL4x2_hf(){
        return leaf("S013HDDP_STWL4x2_hf");
    }
    
    //S013HDDP_STWL4x2_MID_hf
    private Cell S013HDDP_STWL4x2_MID_hf(){
        return leaf("S013HDDP_STWL4x2_MID_hf");
    }
    
    //S013HDDP_STWLx4_hf_st
    private Cell S013HDDP_STWLx4_hf_st(){
        return leaf("S013HDDP_STWLx4_hf_st");
    }
    
    //S013HDDP_bitcell2x2_RD_hf_st
    private Cell S013HDDP_bitcell2x2_RD_hf_st(){
        return leaf("S013HDDP_bitcell2x2_RD_hf_st");
    }
    
    //a_xNy2
    private Cell a_xNy2(int x) {
        // One full 48-row block: x/2 = 24 bitcell2x2 leaves stacked upward, then the paired strap
        // on top.
        assert x == 48;
        String name = instname + "a_2xbitcell";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = S013HDDP_bitcell2x2();
        Cell strap = bitcell_strap1x2();
        assert bitcell.width == strap.width;
        k = new Cell(name);
        for (int i = 0; i < x/2; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }
    //a_xNy2_top
    private Cell a_xNy2_top(int x) {
        // Remainder block for rows%48 rows, with x/2 leaves plus the paired strap; 24 rows gives
        // 12 leaves.
        assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
        String name = instname + "a_2xtop";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = S013HDDP_bitcell2x2();
        Cell strap = bitcell_strap1x2();
        k = new Cell(name);
        for (int i = 0; i < x/2; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }
    
    //a_xNy2_st
    private Cell a_xNy2_st(int x) {
        // Edge-strip version of the 48-row block: bitcellx2_st leaves topped by a single blstrap
        // instead of the paired strap, with their widths asserted equal.
        assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
        String name = instname + "a_2xst";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = S013HDDP_bitcellx2_st();
        Cell strap = S013HDDP_blstrap();
        assert bitcell.width == strap.width;
        k = new Cell(name);
        for (int i = 0; i < x/2; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }
    
    //a_xNy2_st_top
    private Cell a_xNy2_st_top(int x) {
        assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
        String name = instname + "a_2xst_top";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell strap = S013HDDP_blstrap();
        Cell bitcell = S013HDDP_bitcellx2_st();
        k = new Cell(name);
        for (int i = 0; i < x/2; i++)
            k.put(bitcell, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
    }
    

    //array_xNy2
    private Cell array_xNy2(int x) {
        // One column strip: RD_hf at the bottom, then n full 48-row blocks, the remainder block
        // when rows%48 is not zero, and STWL4x2_hf on top. The branches all reduce to that order.
        // x = 120 gives two full blocks and a 24-row block; x = 40 gives only the 40-row block.
        int n = x/48;
        int m = x%48;
        String name = instname + "array_2xbitcell";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bc_rd_hf = S013HDDP_bitcell2x2_RD_hf();
        Cell st_hf = S013HDDP_STWL4x2_hf();
        Cell bitcell48 = a_xNy2(48);
        Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
        k = new Cell(name);
        k.put(bc_rd_hf, 0,0,0x0);
        if (n == 0) {
            k.put(bitcellm, 0, k.height,0x0);
        } else if (n == 1 && m == 0) {
            k.put(bitcell48, 0, k.height,0x0);
        } else {
            if (n > 1 && m == 0) {
                for (int i=0; i < n; i++)
                    k.put(bitcell48, 0, k.height,0x0);
            } else {
                for (int i=0; i < n; i++)
                    k.put(bitcell48, 0, k.height,0x0);
                if (m != 0)           
                    k.put(bitcellm, 0, k.height,0x0);
            }
        } 
        k.put(st_hf, 0, k.height,0x0);
        return addCell(k);
    }

    //edge_xNy2_st
    private Cell edge_xNy2_st(int x,int mux) {
        // Uses the same stacking as array_xNy2, but with the _st leaves in orientation 6, framed
        // by the mux edge leaf below in orientation 0 and above in orientation 4. Any mux other
        // than 2, including 8 and 16, uses the YMX4 edge leaf. The cache key leaves out mux and
        // relies on instname to keep it unique.
        int n = x/48;
        int m = x%48;
        String name = instname + "edge_2xst";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell edge_ymux2 = S013HDDP_LEAFCELL_EDGE_YMX2();
        Cell edge_ymux4 = S013HDDP_LEAFCELL_EDGE_YMX4();
        Cell bc_hf_st = S013HDDP_bitcell2x2_RD_hf_st();
        Cell stwl_hf_st = S013HDDP_STWLx4_hf_st();
        Cell bitcell48 = a_xNy2_st(48);
        Cell bitcellm = m != 0 ? a_xNy2_st_top(m) : null;
        k = new Cell(name);
        if (mux == 2)  
             k.put(edge_ymux2, 0,0,0x0);
        else   
            k.put(edge_ymux4, 0,0,0x0);
        k.put(bc_hf_st, 0, k.height,0x6);
        if (n == 0) {
            k.put(bitcellm, 0, k.height,0x6);
        } else if (n == 1 && m == 0) {
            k.put(bitcell48, 0, k.height,0x6);
        } else {
            if (n > 1 && m == 0) {
                for (int i=0; i < n; i++)
                    k.put(bitcell48, 0, k.height,0x6);
            } else {
                for (int i=0; i < n; i++)
                    k.put(bitcell48, 0, k.height,0x6);
                if (m != 0)           
                    k.put(bitcellm, 0, k.height,0x6);
            }
        } 
        k.put(stwl_hf_st, 0, k.height,0x6);
        if   (mux == 2)  
             k.put(edge_ymux2, 0,k.height,4);
        else   
             k.put(edge_ymux4, 0,k.height,4);
        return addCell(k); 
    }
    
    
    //array_xNy2_mid
    private Cell array_xNy2_mid(int x,int ymux) {
        // Same stack as array_xNy2, except that the top piece is STWL4x2_MID_hf, placed in
        // orientation 0 for ymux 4 and 6 for ymux 2.
        int n = x/48;
        int m = x%48;
        String name = instname + "bitcell_2xmid";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bc_rd_hf = S013HDDP_bitcell2x2_RD_hf();
        Cell st_mid_hf = S013HDDP_STWL4x2_MID_hf();
        Cell bitcell48 = a_xNy2(48);
        Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
        assert bc_rd_hf.width == st_mid_hf.width;
        k = new Cell(name);
        k.put(bc_rd_hf, 0,0,0x0);
        if (n == 0) {
            k.put(bitcellm, 0, k.height,0x0);
        } else if (n == 1 && m == 0) {
            k.put(bitcell48, 0, k.height,0x0);
        } else {
            if (n > 1 && m == 0) {
                for (int i=0; i < n; i++)
                    k.put(bitcell48, 0, k.height,0x0);
            } else {
                for (int i=0; i < n; i++)
                    k.put(bitcell48, 0, k.height,0x0);
                if (m != 0)           
                    k.put(bitcellm, 0, k.height,0x0);
            }
        } 
        
        if          (ymux == 4)         k.put(st_mid_hf, 0, k.height,0x0);
        else if   (ymux == 2)      k.put(st_mid_hf, 0, k.height,0x6);
        return addCell(k);
    }
    
    //array_xNyN
    private Cell array_xNyN(int x,int ymux) {
        // Places ymux/2 copies of the column strip side by side with alternating orientation 0 and
        // 6; mux 2 gives one strip and mux 16 gives eight.
        String name = instname + "array";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell axny2 = array_xNy2(x); 
        k = new Cell(name);
        for (int i=0;i<ymux/2;i++) {
            if ( i%2 == 0)
                k.put(axny2, k.width, 0,0x0);
            else 
                k.put(axny2, k.width, 0,0x6);
        }
        return addCell(k);
    }
    
    //array_xNyN_mid
    private Cell array_xNyN_mid(int x,int ymux) {
        // Same width as array_xNyN, but its last strip is the mid variant. For ymux 4 this means
        // one plain strip and the mid strip; for ymux 2 the group is just the mid strip in
        // orientation 0.
        String name = instname + "array_mid";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell axny2 = array_xNy2(x);
        Cell mid = array_xNy2_mid(x,ymux);
        k = new Cell(name);
        // As in array_xNyN, the strips alternate orientation 0 and 6; the mid strip is the last.
        if (ymux>=4) {
            for (int i=0;i<ymux/2-1;i++)
                k.put(axny2, k.width,0, i%2 == 0 ? 0x0 : 0x6);
            k.put(mid, k.width, 0, 0x6);
        } else if (ymux == 2)
            k.put(mid,k.width,0,0x0);
        return addCell(k);
    }
    //array_xNyNbN_left
    private Cell array_xNyNbN_left(int x,int ymux, int bits) {
        // bits is the left-hand bit count. The group at index (bits/4)*2 is replaced by the mid
        // group in orientation 0, and the others alternate 0 and 6 by index. For bits 8, n = 2 and
        // index 4 is the mid group; for bits 3 the mid group is at index 0.
        int n = bits/4;
        int m = n*2;
        String name = instname + "array_left";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell axnyn = array_xNyN(x , ymux);
        Cell mid = array_xNyN_mid(x, ymux);
        k = new Cell(name);
        for (int i=0;i<bits ; i++) {
            if (i==m)   k.put(mid, k.width, 0,0x0);
            else if ( i%2 == 0)
                k.put(axnyn, k.width, 0,0x0);
            else 
                k.put(axnyn, k.width, 0,0x6);
        }

        return addCell(k);
    }

    //array_xNyNbN_right
    private Cell array_xNyNbN_right(int x,int ymux, int bits) {
        // Right half: bits plain groups, all in orientation 0, with no mid group.
        String name = instname+"array_right";
        Cell k = getCell(name);
        if(k!=null) return k;
        Cell axnyn = array_xNyN(x ,ymux);
        k = new Cell(name);
        for(int i=0;i<bits; i++) {
            k.put(axnyn,k.width,0,0x0);
        }
        return addCell(k);
    }
    

    // XNYNDN
    private Cell S013EELPDP_XNYNDN(int x, int mux, int bits) {
        // Preconditions: x runs from 8 to 512 in steps of 8, mux is 2, 4, 8 or 16, and bits is at
        // least 2 with an upper bound set by mux.
        assert (8 <= x && x <= 512);
        assert x % 8 == 0;
        assert mux == 2 || mux == 4 || mux == 8 || mux == 16;
        if (mux == 2)   assert 2 <= bits && bits <=  144;
        if (mux == 4)   assert 2 <= bits && bits <= 144;
        if (mux == 8)   assert 2 <= bits && bits <= 72;
        if (mux == 16)   assert 2 <= bits && bits <= 36;
        // The name encodes rows, mux, bits and the _BW and _S options, for example ip_code +
        // _X256Y4D32_S. Setting instname before any lookup ties every sub-cell name to this
        // configuration.
        String name =ip_code + "_X" + x + "Y" +mux + "D" + bits;
        if (bytewrite) name += "_BW";
        if (sop) name += "_S";
        instname = name + "_";
        Cell k = getCell(name);
        if (k != null)  return k;
        // The left half takes the extra bit when bits is odd: bits 7 gives 4 strips on the left
        // and 3 on the right.
        Cell left               = array_xNyNbN_left(x,mux,bits/2+bits%2);
        Cell right            = array_xNyNbN_right(x,mux,bits/2);
        Cell xdec            = array_xdec_sopAB(x,mux);
        Cell logicA        = LogicA_leafcell_XNYN_DP(x,mux);
        Cell logicB        = LogicB_leafcell_XNYN_DP(x,mux);
        Cell ymuxA_left    = array_ymux_left_a(mux,bits/2+bits%2);
        Cell ymuxB_left    = array_ymux_left_b(mux,bits/2+bits%2);
        Cell ymuxA_right   = array_ymux_right_a(mux, bits/2);
        Cell ymuxB_right   = array_ymux_right_b(mux, bits/2);
        Cell edge          = edge_xNy2_st(x,mux);
 
        k = new Cell(name);
        // Layout runs left to right from a 0x15e margin. First come an edge, the left stack of A
        // strip, array and B strip, and a mirrored edge. Next is the centre column of logic A,
        // decoders and logic B in orientation 2, and then the same sequence for the right half. w
        // accumulates each width, while h restarts at 0 for each column.
        int h=0;
        int w=0x15e;
        
        k.put(edge,w,0,0x0);
        w +=  edge.width;
        k.put(ymuxA_left,w,h ,0x0);
        h += ymuxA_left.height;
        k.put(left,w,h , 0x0);
        h += left.height;
        // The B strip sits on top of the array in orientation 4, above the A strip and bit array.
        k.put(ymuxB_left,w,h ,0x4);
        w +=  left.width;
        k.put(edge,w,0,0x6);
        w +=  edge.width;
        
        h=0;
        k.put(logicA,w,0,0x0);
        h +=  logicA.height;
        k.put(xdec,w,h,0x0);
        h += xdec.height;
        k.put(logicB,w,h,0x2);
        // The centre column advances w by logicA's width alone, so the next edge starts right
        // after the logic block.
        w += logicA.width;
        
        h=0;
        k.put(edge,w,0,0x0);
        w +=  edge.width;
        k.put(ymuxA_right,w,h,0);
        h +=  ymuxA_right.height;
        k.put(right,w,h,0x0);
        h += right.height;
        k.put(ymuxB_right,w,h ,0x4);
        w += right.width;
        k.put(edge,w,0,0x6);
        w +=  edge.width;
        // The final width is set explicitly as the position after the last edge plus the same
        // 0x15e margin used on the left.
        k.width = w + 0x15e;
        return addCell(k);
    }

    /**
     * Overrides the base-class hook by delegating to S013EELPDP_XNYNDN, which returns the cached
     * cell when this size and option set was already built.
     */
    @Override
    protected Cell top(int x, int mux, int bits) {
        return S013EELPDP_XNYNDN(x, mux, bits);
    }

    /**
     * Renames labels in the order they appear in ports. DATA, DOUT and BWEN labels with y below
     * middle become DA, QA and BWENA, and the rest become DB, QB and BWENB, each with its own
     * counter. Three DATA ports below middle and two above become DA[0] to DA[2], DB[0] and DB[1].
     * Other labels are left unchanged.
     */
    @Override
    protected void indexPort(Text[] ports) {
        int da = 0;
        int db = 0;
        int qa = 0;
        int qb = 0;
        int bwena = 0;
        int bwenb = 0;
        for (int i = 0; i < ports.length; i++) {
            if (ports[i].str.equals("DATA")) {
                if (ports[i].y < middle) {
                    ports[i].str = "DA[" + da + "]";
                    da++;
                } else {
                    ports[i].str = "DB[" + db + "]";
                    db++;
                }
            } else if (ports[i].str.equals("DOUT")) {
                if (ports[i].y < middle) {
                    ports[i].str = "QA[" + qa + "]";
                    qa++;
                } else {
                    ports[i].str = "QB[" + qb + "]";
                    qb++;
                }    
            } else if (ports[i].str.equals("BWEN")) {
                if (ports[i].y < middle) {
                    ports[i].str = "BWENA[" + bwena + "]";
                    bwena++;
                } else {
                    ports[i].str = "BWENB[" + bwenb + "]";
                    bwenb++;
                }    
            }
        }
        
    }
    
    @Override
    public boolean checkSize(int words, int mux, int bits) {
        // Limits per mux: 2 allows 64 to 1024 words and 2 to 144 bits; 4 allows 128 to 1024 and 2
        // to 144; 8 allows 256 to 4096 and 2 to 72; 16 allows 512 to 8192 and 2 to 36. Any mux
        // outside 2, 4, 8 and 16 is rejected.
        if (mux == 2 || mux == 4 || mux == 8 || mux == 16) {
            if (mux == 2 && 
                    (words < 64 || 1024 < words ||
                     bits  <   2 || 144  < bits))
                return false;
            else if (mux == 4 && 
                    (words < 128 || 1024 < words ||
                     bits  <   2 || 144  < bits))
                return false;
            else if (mux == 8 && 
                    (words < 256   || 4096  < words ||
                     bits  <   2   || 72    < bits))
                return false;
            else if (mux == 16 && 
                    (words < 512  || 8192  < words ||
                     bits  <   2   || 36     < bits))
                return false;     
            // Reached only for a supported mux whose words and bits passed its range test; for
            // example, mux 8 with 512 words and 32 bits returns true here.
            return true;
        }
        return false;
    }


}
