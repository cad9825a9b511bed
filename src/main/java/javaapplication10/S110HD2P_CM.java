/*
 * Builds the layout of a two-port memory macro out of named leaf cells, for a given row count,
 * column-mux factor and bit count. top() passes to S110HDDP_XNYNDN, which places two bit arrays
 * with column-mux and twist rows below and above them, separated by edge columns from a centre
 * strip of port A logic, row decoders and port B logic. Each method that creates a new Cell first
 * looks one up by a name built from its parameters, and from the bytewrite, rowredundancy and sop
 * flags where those apply. On a hit it returns the stored cell; otherwise it builds the cell with
 * put/add and registers it through addCell. Several leaf fetchers fill a port list from the leaf's
 * text labels, indexPort turns DATA, DOUT and BWEN labels into indexed bus names, and checkSize
 * bounds the sizes accepted.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S110HD2P_CM extends S65NLLMemory {
    /**
     * Height of the column-mux base leaf fetched most recently; each of the four port-building YMX
     * fetchers overwrites it with the height of its own leaf.
     */
    private int middle;

    /**
     * These getters only map a role to a fixed leaf name through leaf(); the builders below call
     * them to pick the bit, strap, edge and decoder pieces.
     */
    private Cell smic_110dp_bitcell_v0p1() {
	final String name = "BITCELL8T";
	return leaf(name);
    }

    private Cell smic_110dp_bitcell_stwl_v0p1() {
	final String name = "BITCELL8T_STWL_redundance";
	final Cell logic = leaf(name);
	// The first fetch, while ports is still null, leaves this leaf with an empty, non-null port
	// list: the loop reads each text but adds none.
	if (logic.ports == null) {
	    logic.ports = new ArrayList<>();
	    assert(logic.texts != null);
	    for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
		final Text text = i.next();
	    }
	}
	return logic;
    }

    private Cell smic_110dp_bitcell_stwl_fb_v0p1() {
	final String name = "S110HDDP_bitcell_STWL_FB";
	return leaf(name);
    }
    private Cell smic_110dp_bitcell_st_stwl_v0p1() {
	final String name = "S110HDDP_bitcell_st_stwl";
	return leaf(name);
    }
    private Cell smic_110dp_bitcell_st_v0p1() {
	final String name = "S110HDDP_bitcell_st";
	return leaf(name);
    }

    private Cell smic_110dp_bitcell_st_redun_v0p1() {
	final String name = "S110HDDP_bitcell_st_redundance";
	return leaf(name);
    }
    private Cell smic_110dp_bitcell_st_st4a_v2_v0p1() {
	final String name = "S110HDDP_bitcell_st4a_TW_V2";
	return leaf(name);
    }

    private Cell smic_110dp_edge_dummy_v0p1() {
	final String name = "Leafcell_edge_dummy";
	return leaf(name);
    }

     private Cell smic_110dp_edge_dummy_B_v0p1() {
	final String name = "Leafcell_edge_dummy_ymuxB";
	return leaf(name);
    }

    private Cell smic_110dp_edge_dummy_2A_v0p1() {
	final String name = "Leafcell_edge_dummy_ymux2A";
	return leaf(name);
    }
    private Cell smic_110dp_edge_dummy_2B_v0p1() {
	final String name = "Leafcell_edge_dummy_ymux2B";
	return leaf(name);
    }

    private Cell smic_110dp_strap_v0p1() {
	final String name = "S110HDDP_blstrap";
	return leaf(name);
    }
    private Cell smic_110dp_strap_v0p1_VDDP() {
	final String name = "S110HDDP_blstrap_VDDP";
	return leaf(name);
    }
    private Cell smic_110dp_strap_half_v0p1() {
	final String name = "S110HDDP_blstrap_half_stwl";
	return leaf(name);
    }
    private Cell smic_110dp_strap_half_v0p1_VDDP() {
	final String name = "S110HDDP_blstrap_half_stwl_VDDP";
	return leaf(name);
    }

    private Cell smic_110dp_xdecA_v0p1() {
	final String name = "S110HDDP_XDEC_A";
	return leaf(name);
    }
    private Cell smic_110dp_xdecB_v0p1() {
	final String name = "S110HDDP_XDEC_B";
	return leaf(name);
    }
    private Cell smic_110dp_xdec_strap_v0p1() {
	final String name = "S110HDDP_XDEC_strap";
	return leaf(name);
    }
    private Cell smic_110dp_xdec_strap_top_v0p1() {
	final String name = "S110HDDP_XDEC_strap_top";
	return leaf(name);
    }
    private Cell smic_110dp_xdecb_emclkb_v0p1() {
	final String name = "S110HDDP_XDEC_B_EMCLKB";
	return leaf(name);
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
    private Cell  XDEC_CON_PXA0() {
	return leaf("S110HDDP_LEAFCELL_PXA0");
    }
    private Cell  XDEC_CON_PXA1() {
	return leaf("S110HDDP_LEAFCELL_PXA1");
    }
    private Cell  XDEC_CON_PXA2() {
	return leaf("S110HDDP_LEAFCELL_PXA2");
    }
    private Cell  XDEC_CON_PXA3() {
	return leaf("S110HDDP_LEAFCELL_PXA3");
    }
    private Cell  XDEC_CON_PXB0() {
	return leaf("S110HDDP_LEAFCELL_PXB0");
    }
    private Cell  XDEC_CON_PXB1() {
	return leaf("S110HDDP_LEAFCELL_PXB1");
    }
    private Cell  XDEC_CON_PXB2() {
	return leaf("S110HDDP_LEAFCELL_PXB2");
    }
    private Cell  XDEC_CON_PXB3() {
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



    // places the predecoder connection cells (A, B, C groups) along the decoder column
    private void XDEC_CON (Cell k, int x, int mux) { 
	// Each optional connection cell is fetched exactly when its loop below can place at least one
	// copy. For example, A1 needs x > 8, and its loop starts at i = 8 and runs only while i < x.
	// Likewise C1 needs x > 128, and the loop starting at 128 breaks when i >= x. When a cell is
	// null, its loop places nothing.
	final Cell A0 =   XDEC_CON_PXA0(); 
	final Cell A1 = x > 8   ? XDEC_CON_PXA1() : null;
	final Cell A2 = x > 16  ? XDEC_CON_PXA2() : null;
	final Cell A3 = x > 24  ? XDEC_CON_PXA3() : null;
	final Cell B0 =   XDEC_CON_PXB0();
	final Cell B1 = x > 32  ? XDEC_CON_PXB1() : null;
	final Cell B2 = x > 64 ?  XDEC_CON_PXB2() : null;
	final Cell B3 = x > 96 ?  XDEC_CON_PXB3() : null;
	final Cell C0 =   XDEC_CON_PXC0();
	final Cell C1 = x > 128 ? XDEC_CON_PXC1() : null;
	final Cell C2 = x > 256 ? XDEC_CON_PXC2() : null;
	final Cell C3 = x > 384 ? XDEC_CON_PXC3() : null;
	
	// The A loops step by 32 rows and advance xdec4_h (35200) per step. The B and C loops step by
	// 8 rows and advance xdec = 35200 >> 2 = 8800 per step. Every position also adds one strap
	// (2020) for each 48 rows already passed, which is the m = i/48 term.
	final int xdec4_h = 35200;
	final int strap   = 2020;
	final int xdec    = (xdec4_h >> 2);
	final int A0_x   = 7900;
	final int A0_y1  = 5930;
	final int A1_x   = 7250;
	final int A1_y1  = 14795;
	final int A2_x   = 6550;
	final int A2_y1  = 23595;
	final int A3_x   = 5850;
	final int A3_y1  = 32395;
	
	// B1_y1 to B3_y1 equal B0_y1 moved up to the group's first row. For example, B2_y1 = 5485 +
	// (64/8)*8800 + (64/48)*2020 = 77905. So each later group counts rows from its own start, and
	// subtracts from its strap count the straps already folded into its base.
	final int B0_x   = 5150;
	final int B0_y1  = 5485;
	final int B1_x   = 4450;
	final int B1_y1  = 40685;
	final int B2_x   = 3750;
	final int B2_y1  = 77905;
	final int B3_x   = 3050;
	final int B3_y1  = 115125;
	
	final int C0_x   = 2350;
	final int C0_y1  = 4975;

	// The C bases follow the same rule from C0_y1. C1_y1 = 4975 + 16*8800 + 2*2020 = 149815, C2_y1
	// adds 32 steps and 5 straps, and C3_y1 adds 48 steps and 8 straps. That matches the -2, -5
	// and -8 applied to m below.
	final int C1_x   = 1650;
	final int C1_y1  = 149815;
	final int C2_x   = 950;
	final int C2_y1  = 296675;
	final int C3_x   = 250;
	final int C3_y1  = 443535;
	// One A0 is placed per 32-row block. For i = 64: j = 2 and m = 1, so y = 5930 + 2*35200 + 2020
	// = 78350.
	for (int i=0; i<x; i+=32)
	{
	    final int j=i/32;
	    final int m=i/48;
	    //place xdec_con for A
	    final int A0_y = A0_y1 + j*xdec4_h + m*strap;
	    k.add(A0, A0_x, A0_y, 0);
	}
	// A1, A2 and A3 take the 8-row groups at offsets 8, 16 and 24 inside each 32-row block. Their
	// m still counts straps from the group's own row i.
	for (int i=8; i<x; i+=32)
	{
	    final int j=i/32;
	    final int m=i/48;
	    //place xdec_con for A
	    final int A1_y = A1_y1 + j*xdec4_h + m*strap;
	    k.add(A1, A1_x, A1_y, 0);
	}
	for (int i=16; i<x; i+=32)
	{
	    final int j=i/32;
	    final int m=i/48;
	    //place xdec_con for A
	    final int A2_y = A2_y1 + j*xdec4_h + m*strap;
	    k.add(A2, A2_x, A2_y, 0);
	}
	for (int i=24; i<x; i+=32)
	{
	    final int j=i/32;
	    final int m=i/48;
	    //place xdec_con for A
	    final int A3_y = A3_y1 + j*xdec4_h + m*strap;
	    k.add(A3, A3_x, A3_y, 0);
	}
	// Inside every 128-row block, B0 serves the first four 8-row groups (rows 0 to 31 of the
	// block), B1 rows 32 to 63, B2 rows 64 to 95 and B3 rows 96 to 127. Each check against x stops
	// groups past the last row.
	for (int i=0; i<x; i+=128)
	{
	    final int m0 = i/48;
	    final int j0 = i/8;
	    //place xdec_con for B
	    int B0_y = B0_y1 + j0*xdec + m0*strap;
	    if ((i+0) < x) k.add(B0, B0_x,B0_y, 0);
	    final int m1 = (i+8)/48;
	    final int j1 = (i+8)/8;
	    B0_y = B0_y1 + j1*xdec + m1*strap;
	    if ((i+8) < x) k.add(B0, B0_x,B0_y, 0);
	    final int m2 = (i+16)/48;
	    final int j2 = (i+16)/8;
	    B0_y = B0_y1 + j2*xdec + m2*strap;
	    if ((i+16) < x) k.add(B0, B0_x,B0_y, 0);
	    final int m3 = (i+24)/48;
	    final int j3 = (i+24)/8;
	    B0_y = B0_y1 + j3*xdec + m3*strap;
	    if ((i+24) < x) k.add(B0, B0_x,B0_y, 0);
	}
	// For i = 160, the first B1 lands at 40685 + 16*8800 + 3*2020 = 187545. That is the same y as
	// B0_y1 + 20*8800 + 3*2020, so the relative j and the shifted base agree.
	for (int i=32; i<x; i+=128)
	{
	    final int m0 = i/48;
	    final int j0 = (i-32)/8;
	    //place xdec_con for B
	    int B1_y = B1_y1 + j0*xdec + m0*strap;
	    if ((i+0) < x) k.add(B1, B1_x,B1_y, 0);
	    final int m1 = (i+8)/48;
	    final int j1 = (i+8-32)/8;
	    B1_y = B1_y1 + j1*xdec + m1*strap;
	    if ((i+8) < x) k.add(B1, B1_x,B1_y, 0);
	    final int m2 = (i+16)/48;
	    final int j2 = (i+16-32)/8;
	    B1_y = B1_y1 + j2*xdec + m2*strap;
	    if ((i+16) < x) k.add(B1, B1_x,B1_y, 0);
	    final int m3 = (i+24)/48;
	    final int j3 = (i+24-32)/8;
	    B1_y = B1_y1 + j3*xdec + m3*strap;
	    if ((i+24) < x) k.add(B1, B1_x,B1_y, 0);
	}
	for (int i=64; i<x; i+=128)
	{
	    // The -1 takes off the strap already counted in B2_y1. For i = 64, m0 = 0 and y = 77905.
	    final int m0 = i/48-1;
	    final int j0 = (i-64)/8;
	    //place xdec_con for B
	    int B2_y = B2_y1 + j0*xdec + m0*strap;
	    if ((i+0) < x) k.add(B2, B2_x,B2_y, 0);
	    final int m1 = (i+8)/48-1;
	    final int j1 = (i+8-64)/8;
	    B2_y = B2_y1 + j1*xdec + m1*strap;
	    if ((i+8) < x) k.add(B2, B2_x,B2_y, 0);
	    final int m2 = (i+16)/48-1;
	    final int j2 = (i+16-64)/8;
	    B2_y = B2_y1 + j2*xdec + m2*strap;
	    if ((i+16) < x) k.add(B2, B2_x,B2_y, 0);
	    final int m3 = (i+24)/48-1;
	    final int j3 = (i+24-64)/8;
	    B2_y = B2_y1 + j3*xdec + m3*strap;
	    if ((i+24) < x) k.add(B2, B2_x,B2_y, 0);
	}
	for (int i=96; i<x; i+=128)
	{
	    // The -2 takes off the two straps already counted in B3_y1.
	    final int m0 = i/48-2;
	    final int j0 = (i-96)/8;
	    //place xdec_con for B
	    int B3_y = B3_y1 + j0*xdec + m0*strap;
	    if ((i+0) < x) k.add(B3, B3_x,B3_y, 0);
	    final int m1 = (i+8)/48-2;
	    final int j1 = (i+8-96)/8;
	    B3_y = B3_y1 + j1*xdec + m1*strap;
	    if ((i+8) < x) k.add(B3, B3_x,B3_y, 0);
	    final int m2 = (i+16)/48-2;
	    final int j2 = (i+16-96)/8;
	    B3_y = B3_y1 + j2*xdec + m2*strap;
	    if ((i+16) < x) k.add(B3, B3_x,B3_y, 0);
	    final int m3 = (i+24)/48-2;
	    final int j3 = (i+24-96)/8;
	    B3_y = B3_y1 + j3*xdec + m3*strap;
	    if ((i+24) < x) k.add(B3, B3_x,B3_y, 0);
	}
	// C0 covers rows 0 to 127, one per 8-row group. The loop bound is fixed at 128, so the break
	// is what stops it at x.
	for (int i=0; i<128; i+=8)
	  {
	    if (i >= x) break;
	    final int j=i/8;
	    final int m=i/48;
	    //place xdec_con for c
	    final int C0_y = C0_y1 + j*xdec + m*strap;
	    k.add(C0, C0_x, C0_y, 0);
	  }
	//128-256	
	for (int i=128; i<256; i+=8)
	  {
	    if (i >= x) break;
	    final int C1_j=(i-128)/8;
	    // 128/48 = 2 straps are already inside C1_y1. For i = 128 the offset is zero and y =
	    // 149815.
	    final int C1_m=i/48-2;
	    final int C1_y = C1_y1 + C1_j*xdec + C1_m*strap;
	    k.add(C1, C1_x, C1_y, 0);
	  }
	//256-384	
	for (int i=256; i<384; i+=8)
	  {
	    if (i >= x) break;
	    final int C2_j=(i-256)/8;
	    // 256/48 = 5 straps are already inside C2_y1. For i = 304, C2_m = 6 - 5 = 1.
	    final int C2_m=i/48-5;
	    final int C2_y = C2_y1 + C2_j*xdec + C2_m*strap;
	    k.add(C2, C2_x, C2_y, 0);
	  }
	//384-512	
	for (int i=384; i<512; i+=8)
	  {
	    if (i >= x) break;
	    final int C3_j=(i-384)/8;
	    // 384/48 = 8 straps are already inside C3_y1. The loop ends at 512, the largest row count
	    // S110HDDP_XNYNDN accepts.
	    final int C3_m=i/48-8;
	    final int C3_y = C3_y1 + C3_j*xdec + C3_m*strap;
	    k.add(C3, C3_x, C3_y, 0);
	  }
    }

    /**
     * Stacks x/8 decoder A cells with no strap. For x = 24 that is three cells. Callers use it for
     * the topmost block of a decoder column.
     */
    private Cell xdec_xN_top_A(int x) {
	assert(x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
	final int m = x/8;
	final String name = "xdec_xa_top" + x;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_xdecA_v0p1();
	final Cell strap = smic_110dp_xdec_strap_v0p1();
	final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
	assert(bitcell.width == strap.width);
	k = new Cell(name);
	for (int i=0; i<m; i++)
	    k.put(bitcell, 0, k.height, 0);
	return addCell(k);
    }

    private Cell xdec_xN_top_B(int x) {
	assert(x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
	final int m = x/8;
	final String name = "xdec_xb_top" + x;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_xdecB_v0p1();
	final Cell strap = smic_110dp_xdec_strap_v0p1();
	final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
	assert(bitcell.width == strap.width);
	k = new Cell(name);
	for (int i=0; i<m; i++)
	    k.put(bitcell, 0, k.height, 0);
	return addCell(k);
    }
    /**
     * One full 48-row block of the B column: six decoder cells with a strap on top.
     */
    private Cell xdec_xN_B(int x) {
	assert(x == 48);
	final int m = x/8;
	final String name = "xdec_xb" + x;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_xdecB_v0p1();
	final Cell strap = smic_110dp_xdec_strap_v0p1();
	final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
	assert(bitcell.width == strap.width);
	k = new Cell(name);
	for (int i=0; i<m; i++)
	    k.put(bitcell, 0, k.height, 0);
	k.put(strap, 0, k.height, 0);
	return addCell(k);
    }
    /**
     * Same as xdec_xN_B with decoder A cells. array_xdecA repeats it for every 48-row block except
     * the topmost.
     */
    private Cell xdec_xN_A(int x) {
	assert(x == 48);
	final int m = x/8;
	final String name = "xdec_xa" + x;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_xdecA_v0p1();
	final Cell strap = smic_110dp_xdec_strap_v0p1();
	final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
	assert(bitcell.width == strap.width);
	k = new Cell(name);
	for (int i=0; i<m; i++)
	    k.put(bitcell, 0, k.height, 0);
	k.put(strap, 0, k.height, 0);
	return addCell(k);
    }

    /**
     * Splits rows into n full 48-row blocks and an m-row remainder. For rows = 104: n = 2 and m =
     * 8, giving two strapped 48-row blocks and then one strapless single-cell top. The strap thus
     * falls after every sixth decoder cell but never at the top, matching array_xdecB and the
     * strap counts in XDEC_CON.
     */
    private Cell array_xdecA(int rows, int mux) {
	final int n = rows/48;
	final int m = rows%48;
	final String name = "array_xdeca" + rows;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell48 = xdec_xN_A(48);
	final Cell bitcelltop = m != 0 ? xdec_xN_top_A(m) : null;
	final Cell bitcelltop48 = xdec_xN_top_A(48);
	final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
	k = new Cell(name);
	if (m != 0 && n != 0) {
	    for (int i=0; i<n; i++)
		k.put(bitcell48, 0, k.height, 0);
	    k.put(bitcelltop, 0, k.height, 0);
	}
	if (m != 0 && n == 0) {
	    k.put(bitcelltop, 0, k.height, 0);
	}
	// When rows is a multiple of 48, the last block uses the strapless 48-row top. For rows = 96
	// that gives one strapped block plus one top, so there is one strap.
	if (m == 0 && n != 0) {
	    if (n == 1){
		k.put(bitcelltop48, 0, k.height, 0);
	    }
	    else{
		for (int i=0; i<n-1; i++)
		    k.put(bitcell48, 0, k.height, 0);
		k.put(bitcelltop48, 0, k.height, 0);
	    }
	}
	// Connection cells are overlaid only after the column is stacked. Their y positions are
	// absolute offsets from the column's origin.
	XDEC_CON (k,rows, mux);
	return addCell(k);
    }
    /**
     * The name carries only x. XDEC_CON does not read mux, so the result depends on x alone.
     */
    private Cell array_xdec_sopAB(int x, int mux) {
	final String name = "xdec_sopAB" + x;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell xdecA = array_xdecA(x, mux);
	final Cell xdecB = array_xdecB(x, mux);
	final Cell rwl_b = RWL_B();
	final Cell sop_b = SOP_B();
	final Cell rwl_a = RWL_A();
	final Cell sop_a = SOP_A();
	final int w = sop_a.width;
	final int h = rwl_a.height + xdecA.height;
	k = new Cell(name);
	// The A side is stacked at x = 0 in orientation code 6: read-wordline decoder, decoder column,
	// then the SOP cell.
	k.put(rwl_a, 0, 0, 6);
	k.put(xdecA, 0, k.height, 6);
	k.put(sop_a, 0, k.height, 6);
	
	// The B side starts at the width of sop_a and is stacked in the default orientation.
	k.put(rwl_b, w, 0, 0);
	k.put(xdecB, w, rwl_b.height, 0);
	// sop_b goes at the A side's top height, so both SOP cells share one row.
	k.put(sop_b, w, h, 0);
	return addCell(k);
    }

    /**
     * Stacks one decoder B cell per 8 rows, with one of them replaced by the EMCLKB cell.
     */
    private Cell array_xdecB(int rows, int mux) {
	final int n = rows/8;
	final int m = n/2;
	final String name = "array_xdecb" + rows;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_xdecB_v0p1();
	final Cell xdec_mid = smic_110dp_xdecb_emclkb_v0p1();
	final Cell strap = smic_110dp_xdec_strap_v0p1();
	final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
	k = new Cell(name);
	
	for (int i=0; i<n; i++) {
	    // A strap goes before cells 6, 12, 18 and so on, one every 48 rows, never below the first
	    // cell or above the last.
	    if (i%6 == 0 && i != 0) 
		k.put(strap, 0, k.height, 0);
	    // the EMCLKB decoder cell goes in the middle of the column
	    if (n%2 == 0) {
		// For rows = 64: n = 8 and m = 4, so the EMCLKB cell is at index 3. For rows = 72: n = 9
		// and m = 4, so it is at index 4, the exact centre.
		if (i+1 == m)
		    k.put(xdec_mid, 0, k.height, 0); 
		else
		k.put(bitcell, 0, k.height, 0); }
	    else {
		if (i == m)
		    k.put(xdec_mid, 0, k.height, 0); 
		else
		k.put(bitcell, 0, k.height, 0); }	    
	}
	XDEC_CON (k, rows, mux);
	return addCell(k);
    }

    /**
     * The result is the port-labelled base leaf with the mux-specific sense-amplifier/write leaf
     * overlaid at the same origin. Both the name and the overlay leaf depend on bytewrite.
     */
    private Cell YMXNSAWR_110DP_A(int mux){
	final String name1 = "S110HD2P_YMX2SAWRA"+mux;
	final String name2 = "S110HD2P_YMX2SAWRA"+mux+"BW ";
	final String name = bytewrite ? name2: name1;
	final Cell ymx = bytewrite ? leaf("S110HDDP_YMX"+mux+"SAWR_BW") : leaf("S110HDDP_YMX"+mux+"SAWR");
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell ymuxa = YMXNSAWR_110DP_LF_NO(mux);
	k = new Cell(name);
	k.put(ymuxa, 0, 0, 0);
	k.add(ymx, 0, 0, 0);
	return addCell(k);
    }
    private Cell YMXNSAWR_110DP_LF_NO(int mux){
	final Cell ymx = leaf("S110HD2P_YMX2SAWR_A_noMIRR");
	// Later fetches of another YMX base leaf replace this value.
	middle = ymx.height;
	// The port list is built anew at each fetch, so this build's bytewrite decides whether BWEN
	// becomes a port.
	{
	    ymx.ports = new ArrayList<>();
	    assert(ymx.texts != null);
	    for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
		final Text text = i.next();
	        // On the m4 text layer only the supply labels become ports. On m2 the DATA and DOUT
	        // labels always do, and BWEN only in a bytewrite build.
	        if (text.layer == m4txtlayer)
		{
		    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
			ymx.ports.add(text);
		    }
		}
		else if (text.layer == m2txtlayer)
		{
		    if (bytewrite) 
		    {
			if (text.str.equals("BWEN")) {
			ymx.ports.add(text);
			}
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
     * The mirrored counterpart of YMXNSAWR_110DP_A. array_ymux_a uses it for the odd bits when mux
     * is 2.
     */
    private Cell YMXNSAWR_110DP_M2_A(int mux){
	final String name1 = "S110HD2P_YMX2SAWRA_MIRROR"+mux;
	final String name2 = "S110HD2P_YMX2SAWRA_MIRROR"+mux+"BW";
	final String name = bytewrite ? name2: name1;
	Cell k = getCell(name);
	if (k != null) return k;
	
	final Cell ymx = bytewrite ? leaf("S110HDDP_YMX2SAWR_BW_MIRR") : leaf("S110HDDP_YMX2SAWR_MIRR"); 
	final Cell ymuxa = YMXNSAWR_110DP_M2_LF();
	k = new Cell(name);
	k.put(ymuxa, 0, 0, 0);
	k.add(ymx, 0, 0, 0);
	return addCell(k);
    }
    /**
     * Builds ports by the same rules as YMXNSAWR_110DP_LF_NO, on the mirrored base leaf, and
     * rebuilds them on every call.
     */
    private Cell YMXNSAWR_110DP_M2_LF(){
	final Cell ymx = leaf("S110HD2P_YMX2SAWR_A_MIRR");
	middle = ymx.height;
	{
	    ymx.ports = new ArrayList<>();
	    assert(ymx.texts != null);
	    for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
		final Text text = i.next();
		if (text.layer == m4txtlayer)
		{
		    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
			ymx.ports.add(text);
		    }
		}
		else if (text.layer == m2txtlayer)
		{
		    if (bytewrite) 
		    {
			if (text.str.equals("BWEN")) {
			ymx.ports.add(text);
			}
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
     * The B-port version of YMXNSAWR_110DP_A. array_ymux_b places it in the top column-mux row.
     */
    private Cell YMXNSAWR_110DP_B(int mux){
	final String name1 = "S110HD2P_YMX2SAWRB"+mux;
	final String name2 = "S110HD2P_YMX2SAWRB"+mux+"BW";
	final String name = bytewrite ? name2: name1;
	final Cell ymx = bytewrite ? leaf("S110HDDP_YMX"+mux+"SAWR_BW") : leaf("S110HDDP_YMX"+mux+"SAWR");
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell ymuxa = YMXNSAWR_110DP_LF_B(mux);
	k = new Cell(name);
	k.put(ymuxa, 0, 0, 0);
	k.add(ymx, 0, 0, 0);
	return addCell(k);
    }
    /**
     * Builds ports by the same label rules as the A-side base, on the B-side unmirrored leaf.
     */
    private Cell YMXNSAWR_110DP_LF_B(int mux){
	final Cell ymx = leaf("S110HD2P_YMX2SAWR_B_noMIRR");
	middle = ymx.height;
	{
	    ymx.ports = new ArrayList<>();
	    assert(ymx.texts != null);
	    for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
		final Text text = i.next();
	        if (text.layer == m4txtlayer)
		{
		    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
			ymx.ports.add(text);
		    }
		}
		else if (text.layer == m2txtlayer)
		{
		    if (bytewrite) 
		    {
			if (text.str.equals("BWEN")) {
			ymx.ports.add(text);
			}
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
     * The mirrored B-port cell. array_ymux_b uses it for the odd bits when mux is 2.
     */
    private Cell YMXNSAWR_110DP_M2_B(int mux){
	final String name1 = "S110HD2P_YMX2SAWRB_MIRROR"+mux;
	final String name2 = "S110HD2P_YMX2SAWRB_MIRROR"+mux+"BW ";
	final String name = bytewrite ? name2: name1;
	Cell k = getCell(name);
	if (k != null) return k;
	
	final Cell ymx = bytewrite ? leaf("S110HDDP_YMX2SAWR_BW_MIRR") : leaf("S110HDDP_YMX2SAWR_MIRR"); 
	final Cell ymuxa = YMXNSAWR_110DP_M2_LF_B();
	k = new Cell(name);
	k.put(ymuxa, 0, 0, 0);
	k.add(ymx, 0, 0, 0);
	return addCell(k);
    }
    private Cell YMXNSAWR_110DP_M2_LF_B(){
	final Cell ymx = leaf("S110HD2P_YMX2SAWR_B_MIRR");
	middle = ymx.height;
	{
	    ymx.ports = new ArrayList<>();
	    assert(ymx.texts != null);
	    for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
		final Text text = i.next();
		if (text.layer == m4txtlayer)
		{
		    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
			ymx.ports.add(text);
		    }
		}
		else if (text.layer == m2txtlayer)
		{
		    if (bytewrite) 
		    {
			if (text.str.equals("BWEN")) {
			ymx.ports.add(text);
			}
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
     * mux 4 and 8 use the fan variant of the twist leaf; mux 2 and 16 use the plain one.
     */
    private Cell YMUX_CAP_TWIST_A(int mux) {
	if (mux == 4 || mux == 8)
	    return leaf("S110HDDP_YMX_twist_A_fan");
	return leaf("S110HDDP_YMX_twist_A");
    }
    private Cell YMUX_CAP_TWIST_B(int mux) {
	if (mux == 4 || mux == 8)
	    return leaf("S110HDDP_YMX_twist_B_fan");
	return leaf("S110HDDP_YMX_twist_B");
    }
    
    /**
     * Puts mux/2 twist leaves side by side. That is the same count of two-column blocks that
     * array_xNyN places per bit, for example four for mux 8.
     */
    private Cell YMUXN_CAP_TWIST_A(int mux) {
	final String name = "Y"+mux+"twist_A";
	Cell k = getCell(name);
	if (k != null) return k;
	
	final Cell bitcell = YMUX_CAP_TWIST_A(mux);
	k = new Cell(name);
	for (int i=0; i<mux/2; i++)
	    k.put(bitcell, k.width, 0, 0);
	return addCell(k);
    }

    private Cell YMUXN_CAP_TWIST_B(int mux) {
	final String name = "Y"+mux+"twist_B"; 
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = YMUX_CAP_TWIST_B(mux);
	k = new Cell(name);
	for (int i=0; i<mux/2; i++)
	    k.put(bitcell, k.width, 0, 0);
	return addCell(k);
    }
    
    /**
     * The name encodes mux, bits and the three option flags, so each combination gets its own
     * stored cell.
     */
    private Cell array_ymux_b(int mux, int bits) {
	String name = "2Parray_Y"+mux+"B"+bits;
	if (bytewrite) name += "_BW";
	if (rowredundancy) name += "_RD";
	if (sop) name += "_S";
	name += "_B";
	Cell k = getCell(name);
	if (k != null) return k;
	

	final Cell bitcell = YMXNSAWR_110DP_B(mux);
	final Cell bitcell_M2 = YMXNSAWR_110DP_M2_B(mux);
	k = new Cell(name);
	if (mux != 2)
	{
	    for (int i=0; i<bits; i++)
		k.put(bitcell, k.width, 0, 0);
	}
	else
	  {
	    // With mux 2, even bits use the plain cell and odd bits the mirrored cell in orientation
	    // code 6. For bits = 3 that is plain, mirrored, plain.
	    for (int i=0; i<bits; i++) {
		if (i%2 == 0)
		    k.put(bitcell, k.width, 0, 0);
		else
		 k.put(bitcell_M2, k.width, 0, 6);
		 }
	  }
	return addCell(k);
    }
    /**
     * The A-port row of column-mux cells, laid out by the same alternation rule as array_ymux_b.
     */
    private Cell array_ymux_a(int mux, int bits) {
	String name = "2Parray_Y"+mux+"B"+bits;
	if (bytewrite) name += "_BW";
	if (rowredundancy) name += "_RD";
	if (sop) name += "_S";
	name += "_A";
	Cell k = getCell(name);
	if (k != null) return k;

	final Cell bitcell = YMXNSAWR_110DP_A(mux);
	final Cell bitcell_M2 = YMXNSAWR_110DP_M2_A(mux);
	k = new Cell(name);
	if (mux != 2) {
	    for (int i=0; i<bits; i++)
		k.put(bitcell, k.width, 0, 0);
	}
	else {
	    for (int i=0; i<bits; i++) {
		if (i%2 == 0)
		    k.put(bitcell, k.width, 0, 0);
		else
		    k.put(bitcell_M2, k.width, 0, 6);
	    }
	}
	return addCell(k);
    }
    /**
     * One twist group per bit. With mux 2, odd bits take orientation code 6, as the column-mux
     * cells do.
     */
    private Cell array_twistA(int mux, int bits) {
	final String name = "array_twistA"+ mux + "B" + bits;
	Cell k = getCell(name);
	if (k != null) return k;

	final Cell twist  = YMUXN_CAP_TWIST_A(mux);
	k = new Cell(name);
	if (mux != 2) {
	for (int i=0; i<bits; i++)
	    k.put(twist, k.width, 0, 0);
	}
	else {
	    for (int i=0; i<bits; i++) {
		if (i%2 == 0)
		    k.put(twist, k.width, 0, 0);
		else
		    k.put(twist, k.width, 0, 6);
		}
	    }
	return addCell(k);
    }    
    private Cell array_twistB(int mux, int bits) {
	final String name = "array_twistB"+ mux + "B" + bits;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell twist  = YMUXN_CAP_TWIST_B(mux);
	k = new Cell(name);
	if (mux != 2) {
	    for (int i=0; i<bits; i++)
		k.put(twist, k.width, 0, 0);
	    
	}
	else {
	    for (int i=0; i<bits; i++) {
		if (i%2 == 0)
		    k.put(twist, k.width, 0, 0);
		else
		    k.put(twist, k.width, 0, 6);
	    }
	}
	return addCell(k);
    }    
    private Cell LogicA_leafcell_XNYN_DP_LF(int x, int y) {
	// Rounds the row count up to a leaf size. 32 stays 32; 40 to 64 give 64; 96 gives 128; 300
	// gives 512. Below 32, the x <= 64 branch gives 64. Above 512, n stays 0.
	int n = 0;
	if (x == 32)
	    n = 32;	
	else if (x <= 64)
	    n = 64;
	else if (x <= 128)
	    n = 128;
	else if (x <= 256)
	    n = 256;
	else if (x <= 512)
	    n = 512;
	
	final Cell logic = leaf("S110HDDP_LEAFCELL_LOGICA_X"+n+"Y"+y);
	// Ports are built only while the list is null, so the first fetch fixes them: VDDP and VSS on
	// m4, and CENA, CLKA and every AA< address label on the ttxtlayer.
	if (logic.ports == null) {
	    logic.ports = new ArrayList<>();
	    assert(logic.texts != null);
	    for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
		final Text text = i.next();
		if (text.layer == m4txtlayer)
		{
		    if (text.str.equals("VDDP") || text.str.equals("VSS")) {
			logic.ports.add(text);
		    }
		}
		else if (text.layer == ttxtlayer)
		{
		    if (text.str.equals("CENA") || text.str.equals("CLKA") || text.str.startsWith("AA<")) {
			logic.ports.add(text);
		    }
		}	      
	    }
	}
	return logic;
    }
    /**
     * The name keeps the exact row count while the base leaf uses the rounded size. The composite
     * overlays a tie leaf and a mux-dependent base on that leaf.
     */
    private Cell LogicA_leafcell_XNYN_DP(int rows, int mux) {
	final String name = "S110HD2P_LEAFCELL_LOGICA_X" + rows + "Y" + mux+"_CM_S11";
	final Cell pre_1 = LogicA_leafcell_XNYN_DP_LF(rows,mux);
	final Cell add_tie = leaf("S110HD2P_LEAFCELL_LOGICA_Y2");
	Cell pre = getCell(name);
	if (pre != null) return pre;
	pre = new Cell(name);
	pre.put(pre_1, 0, 0, 0);	
	pre.add(add_tie, 0, 0, 0);
	LogicA_con (pre, mux);
	return addCell(pre);
    }
    /**
     * mux 16, 8 and 4 share one base overlay; every other mux value, which here is 2, gets the Y2
     * base.
     */
    private void LogicA_con (Cell k, int mux){
	String name="";
	if (mux == 16 || mux == 8 || mux == 4)
	  {name = "S110HDDP_LEAFCELL_LOGICA_Y16Y8Y4_BASE_CM_S11";}
	else
	  {name = "S110HDDP_LEAFCELL_LOGICA_Y2_BASE_CM_S11";}
	
	final  Cell A0 = leaf(name);
	k.add(A0, 0, 0, 0);
    }
    /**
     * Matches LogicA_leafcell_XNYN_DP_LF for port B, keeping CENB, CLKB and AB< labels and using
     * the same rounding of x.
     */
    private Cell LogicB_leafcell_XNYN_DP_LF(int x, int y) {
	int n = 0;
	if (x == 32)
	    n = 32;	
	else if (x <= 64)
	    n = 64;
	else if (x <= 128)
	    n = 128;
	else if (x <= 256)
	    n = 256;
	else if (x <= 512)
	    n = 512;
	
	final Cell logic = leaf("S110HDDP_LEAFCELL_LOGICB_X"+n+"Y"+y);
	if (logic.ports == null) {
	    logic.ports = new ArrayList<>(); 
	    assert(logic.texts != null);
	    for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
		final Text text = i.next();
	       	if (text.layer == m4txtlayer)
		{
		    if (text.str.equals("VDDP") || text.str.equals("VSS")) {
			logic.ports.add(text);
		    }
		}
		else if (text.layer == ttxtlayer)
		{
		    if (text.str.equals("CENB") || text.str.equals("CLKB") || text.str.startsWith("AB<")) {
			logic.ports.add(text);
		    }
		}	      
	    }
	}
	return logic;
    }
    /**
     * The port B counterpart of LogicA_leafcell_XNYN_DP. It is placed above the decoders in the
     * top-level cell.
     */
    private Cell LogicB_leafcell_XNYN_DP(int rows, int mux) {
	final String name = "S110HD2P_LEAFCELL_LOGICB_X" + rows + "Y" + mux+"S11";
	final Cell pre_1 = LogicB_leafcell_XNYN_DP_LF(rows,mux);
	final Cell add_tie = leaf("S110HD2P_LEAFCELL_LOGICB_Y2");
	Cell pre = getCell(name);
	if (pre != null) return pre;
	pre = new Cell(name);
	pre.put(pre_1, 0, 0, 0);	
	pre.add(add_tie, 0, 0, 0);
	LogicB_con (pre, mux);
	return addCell(pre);
    }
    /**
     * Chooses the port B base overlay by mux, with the same rule as LogicA_con.
     */
    private void LogicB_con (Cell k, int mux){
	String name="";
	if (mux == 16 || mux == 8 || mux == 4)
	  {name = "S110HDDP_LEAFCELL_LOGICB_Y16Y8Y4_BASE_CM_S11";}
	else
	  {name = "S110HDDP_LEAFCELL_LOGICB_Y2_BASE_CM_S11";}
	
	final  Cell A0 = leaf(name);
	k.add(A0, 0, 0, 0);
    }


    /**
     * Four copies of one bit cell in a 2x2 tile. The offsets come from the leaf's own width and
     * height, and the four copies use orientation codes 0, 6, 4 and 2.
     */
    private Cell smic_bitcell2x2() {
	final String name = "bitcell2x2";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_bitcell_v0p1();
	k = new Cell(name);
	final int w = bitcell.width;
	final int h = bitcell.height;
	k.put(bitcell, 0, 0, 0);
	k.put(bitcell, w, 0, 6);
	k.put(bitcell, 0, h,      4);
	k.put(bitcell, w, h, 2);	
	return addCell(k);
    }

    /**
     * Two strap leaves side by side, the VDDP one in orientation code 6, so the strap spans the
     * two columns of a 2x2 tile.
     */
    private Cell smic_bitcell_strap1x2() {
	final String name = "bitcell_strap1x2";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_strap_v0p1();
	final Cell bitcell_VDDP = smic_110dp_strap_v0p1_VDDP();
	k = new Cell(name);
	final int w = bitcell.width;
	k.put(bitcell, 0, 0, 0);
	k.put(bitcell_VDDP, w, 0, 6);
	return addCell(k);
    }
    private Cell smic_bitcell_strap_half1x2() {
	final String name = "bitcell_strap_half1x2";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_strap_half_v0p1();
	final Cell bitcell_VDDP = smic_110dp_strap_half_v0p1_VDDP();
	k = new Cell(name);
	final int w = bitcell.width;
	k.put(bitcell, 0, 0, 0);
	k.put(bitcell_VDDP, w, 0, 6);
	return addCell(k);
    }

    private Cell smic_bitcell2x2_STWL() {
	final String name = "bitcell2x2_stwl";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_bitcell_stwl_v0p1();
	k = new Cell(name);
	final int w = bitcell.width;
	final int h = bitcell.height;
	k.put(bitcell, 0, 0, 0);
	k.put(bitcell, w, 0, 6);
	k.put(bitcell, 0, h,      4);
	k.put(bitcell, w, h, 2);
	return addCell(k);
    }

    /**
     * x/2 tiles give x rows by two columns; a strap in orientation code 4 closes the block.
     * a_xNy2(48) is the repeated 48-row block of the bit array.
     */
    private Cell a_xNy2(int x) {
	assert(x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
	final String name = "a_x" + x + "y2";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_bitcell2x2();
	final Cell strap = smic_bitcell_strap1x2();
	assert(bitcell.width == strap.width);
	k = new Cell(name);
	for (int i=0; i<x/2; i++)
	    k.put(bitcell, 0, k.height, 0);
	k.put(strap, 0, k.height, 4);
	return addCell(k);
    }

    /**
     * Same rows as a_xNy2 without the closing strap. It is used for the topmost block.
     */
    private Cell a_xNy2_top(int x) {
	assert(x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
	final String name = "a_x" + x + "y2_top";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_bitcell2x2();
	k = new Cell(name);
	for (int i=0; i<x/2; i++)
	    k.put(bitcell, 0, k.height, 0);
	return addCell(k);
    }

    /**
     * A single column for the edge: each pass stacks two edge bit cells, codes 0 and 4, so x
     * passes' worth gives x rows, followed by a full strap.
     */
    private Cell a_xNy2_st(int x) {
	assert(x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
	final String name = "a_x" + x + "y2_st";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_bitcell_st_v0p1();
	final Cell strap = smic_110dp_strap_v0p1();
	assert(bitcell.width == strap.width);
	k = new Cell(name);
	for (int i=0; i<x/2; i++)
	    {
	    k.put(bitcell, 0, k.height,0 );
	    k.put(bitcell, 0, k.height,4);
	    }
	k.put(strap, 0, k.height, 4);
	return addCell(k);
    }

    private Cell a_xNy2_st_top(int x) {
	assert(x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48);
	final String name = "a_x" + x + "y2_st_top";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell bitcell = smic_110dp_bitcell_st_v0p1();
	k = new Cell(name);
	for (int i=0; i<x/2; i++)
	{
	    k.put(bitcell, 0, k.height,0 );
	    k.put(bitcell, 0, k.height,4 );
	}
	return addCell(k);
    }

    /**
     * A two-column strip of x rows plus extras: a half strap and one 2x2 tile at the bottom, the
     * 48-row blocks split as in array_xdecA, two STWL tiles, and a half strap on top. For x = 104
     * the blocks are two a_x48y2 and one a_x8y2_top.
     */
    private Cell array_xNy2(int x) {
	final int n = x/48;
	final int m = x%48;
	final String name = "bitcell_x" + x + "y2";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell strap = smic_bitcell_strap_half1x2();
	final Cell redun = smic_bitcell2x2_STWL();
	final Cell bitcell = smic_bitcell2x2();
	final Cell bitcell48 = a_xNy2(48);
	final Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
	final Cell bitcell48top = a_xNy2_top(48);
	assert(bitcell.width == strap.width);
	assert(bitcell.width == redun.width);
	k = new Cell(name);
	k.put(strap, 0, 0, 0);
	k.put(bitcell, 0, strap.height, 0);
	  if (n == 0){
	     k.put(bitcellm, 0, k.height, 0);
	}
	else if (n == 1 && m == 0)
	  {
	    k.put(bitcell48top, 0, k.height, 0);
	  }
	else if (n > 1 && m == 0)
	  {
	    for (int i=0; i<n-1; i++)
		k.put(bitcell48, 0, k.height, 0);
	    k.put(bitcell48top, 0, k.height, 0);
	  }
	else 
	  {
	    for (int i=0; i<n; i++)
		 k.put(bitcell48, 0, k.height, 0); 
	    if (m != 0)
		k.put(bitcellm, 0, k.height, 0);
	  }
	// The two STWL tiles add four rows above the data rows.
	k.put(redun, 0, k.height, 0);	
	k.put(redun, 0, k.height, 0);

	k.put(strap, 0, k.height, 4);
	return addCell(k);
    }

    /**
     * The edge column mirrors the bit-strip build in single-cell form. It has a dummy at each end,
     * chosen by mux, half straps, two lower redundancy cells, the same 48-row split, and one upper
     * redundancy cell. The name includes mux because the dummies depend on it.
     */
    private Cell edge_xNy2_st(int x,int mux) {
	final int n = x/48;
	final int m = x%48;
	final String name = "edge_x" + x + "y" + mux+"y2_st";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell dummy = smic_110dp_edge_dummy_v0p1();
	final Cell dummyB = smic_110dp_edge_dummy_B_v0p1();
	final Cell dummy2B = smic_110dp_edge_dummy_2B_v0p1();
	final Cell dummy2A = smic_110dp_edge_dummy_2A_v0p1();


	final Cell strap = smic_110dp_strap_half_v0p1();
	final Cell redun = smic_110dp_bitcell_st_st4a_v2_v0p1();
	final Cell down_redun = smic_110dp_bitcell_st_redun_v0p1();
	final Cell bitcell = smic_110dp_bitcell_st_v0p1();
	final Cell bitcell48 = a_xNy2_st(48);
	final Cell bitcellm = m != 0 ? a_xNy2_st_top(m) : null;
	final Cell bitcell48top = a_xNy2_st_top(48);
	assert(bitcell.width == strap.width);
	assert(bitcell.width == redun.width);
	k = new Cell(name);
	// mux 2 uses the ymux2A/ymux2B dummies; other mux values use the plain and ymuxB dummies.
	if (mux == 2)
	    k.put(dummy2A, 0, 0, 0);
	else k.put(dummy, 0, 0, 0);
	k.put(strap, 0, k.height,6 );

	k.put(down_redun, 0, k.height, 6);	
	k.put(down_redun, 0, k.height, 2);

	if (n == 0){
	    k.put(bitcellm, 0, k.height, 6);
	}
	else if (n == 1 && m == 0)
	  {
	    k.put(bitcell48top, 0, k.height, 6);
	  }
	else if (n > 1 && m == 0)
	  {
	    for (int i=0; i<n-1; i++)
		k.put(bitcell48, 0, k.height, 6);
	    k.put(bitcell48top, 0, k.height, 6);
	  }
	else 
	  {
	    for (int i=0; i<n; i++)
		 k.put(bitcell48, 0, k.height, 6); 
	    if (m != 0)
		k.put(bitcellm, 0, k.height, 6);
	  }

	k.put(redun, 0, k.height, 6);
	k.put(strap, 0, k.height, 2);

		if (mux == 2)
	    k.put(dummy2B, 0, k.height,4);
	else 
	    k.put(dummyB, 0, k.height,4);
	return addCell(k);
    }

    /**
     * Matches array_xNy2 except that one fb cell replaces the two STWL tiles below the top strap.
     */
    private Cell array_xNy2_mid(int x) {
	final int n = x/48;
	final int m = x%48;
	final String name = "bitcell_x" + x + "y2_mid";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell strap = smic_bitcell_strap_half1x2();
	final Cell fb = smic_110dp_bitcell_stwl_fb_v0p1();
	final Cell bitcell = smic_bitcell2x2();
	final Cell bitcell48 = a_xNy2(48);
	final Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
	final Cell bitcell48top = a_xNy2_top(48);
	assert(bitcell.width == strap.width);
	assert(bitcell.width == fb.width);
	k = new Cell(name);
	k.put(strap, 0, 0, 0);
	k.put(bitcell, 0, strap.height, 0);
	if (n == 0){
	    k.put(bitcellm, 0, k.height, 0);
	}
	else if (n == 1 && m == 0)
	  {
	    k.put(bitcell48top, 0, k.height, 0);
	  }
	else if (n > 1 && m == 0)
	  {
	    for (int i=0; i<n-1; i++)
		k.put(bitcell48, 0, k.height, 0);
	    k.put(bitcell48top, 0, k.height, 0);
	  }
	else 
	  {
	    for (int i=0; i<n; i++)
		 k.put(bitcell48, 0, k.height, 0); 
	    if (m != 0)
		k.put(bitcellm, 0, k.height, 0);
	  }
	k.put(fb, 0, k.height, 0);
	
	k.put(strap, 0, k.height, 4);
	return addCell(k);
    }

    /**
     * ymux/2 copies of the two-column strip placed left to right, so one bit spans ymux columns.
     */
    private Cell array_xNyN(int x, int ymux) {
	final String name = "array_x" + x + "y" + ymux;
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell axny2 = array_xNy2(x);
	k = new Cell(name);
	for (int i=0; i<ymux/2; i++)
	    k.put(axny2, k.width, 0, 0);
	return addCell(k);
    }
    /**
     * Still ymux/2 strips in total: the mid strip first, then ymux/2 - 1 plain ones. For ymux = 4
     * that is mid plus one.
     */
    private Cell array_xNyN_mid(int x, int ymux) {
	final String name = "array_x" + x + "y" + ymux + "_mid";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell axny2 = array_xNy2(x);
	final Cell mid = array_xNy2_mid(x);
	k = new Cell(name);
	k.put(mid, k.width, 0, 0);
	for (int i=0; i<ymux/2 - 1; i++)
	    k.put(axny2, k.width, 0, 0);
	return addCell(k);
    }
    /**
     * The bit at index bits/2 uses the mid variant. For bits = 5 it is the third; for bits = 1 it
     * is the only one.
     */
    private Cell array_xNyNbN_left(int x, int ymux, int bits) {
	final int m    = bits/2;
	final String name = "array_x" + x + "y" + ymux + "d" + bits + "_left";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell axnyn = array_xNyN(x, ymux);
	final Cell mid   = array_xNyN_mid(x, ymux);
	k = new Cell(name);
	for (int i=0; i<bits; i++) {
	    if (i == m)
		k.put(mid, k.width, 0, 0);
	    else
		k.put(axnyn, k.width, 0, 0);
	}
	return addCell(k);
    }
    /**
     * The right bit array is made only of plain bits, so the mid strip appears once in the whole
     * macro, in the left half.
     */
    private Cell array_xNyNbN_right(int x, int ymux, int bits) {
	final String name = "array_x" + x + "y" + ymux + "d" + bits + "_right";
	Cell k = getCell(name);
	if (k != null) return k;
	final Cell axnyn = array_xNyN(x, ymux);
	k = new Cell(name);
	for (int i=0; i<bits; i++) {
	    k.put(axnyn, k.width, 0, 0);
	}
	return addCell(k);
    }

    private Cell S110HDDP_XNYNDN(int x, int mux, int bits) {    
	// x is the row count: it must be between 32 and 512 and a multiple of 8. The bits bounds per
	// mux match those in checkSize.
	assert(32 <= x && x <= 512);
	assert((x&7) == 0);
	assert(mux == 2 || mux == 4 || mux == 8 || mux == 16);
	if(mux == 2)assert(2 <= bits && bits <= 144);
	if(mux == 4)assert(2 <= bits && bits <= 144);
	if(mux == 8)assert(2 <= bits && bits <= 72);
	if(mux == 16)assert(2 <= bits && bits <= 36);
	String name = "S011HD2P_X" + x + "Y" + mux + "D" + bits;
	if (bytewrite) name += "_BW";
	if (rowredundancy) name += "_RD";
	if (sop) name += "_S";
	Cell k = getCell(name);
	if (k != null) return k;
	// An odd bit count puts the extra bit on the left. For bits = 9, left has 5 and right has 4,
	// and the column-mux and twist rows of each half use the same split.
	final Cell left     = array_xNyNbN_left(x, mux, bits/2 + bits%2);
	final Cell right    = array_xNyNbN_right(x, mux, bits/2);
	final Cell xdec = array_xdec_sopAB(x,mux);
	final Cell logicA = LogicA_leafcell_XNYN_DP(x, mux);
	final Cell logicB = LogicB_leafcell_XNYN_DP(x, mux);
	
	final Cell ymux_lefta = array_ymux_a(mux, bits/2+bits%2);
	final Cell ymux_leftb = array_ymux_b(mux, bits/2+bits%2);
	final Cell ymux_righta = array_ymux_a(mux,bits/2);
	final Cell ymux_rightb = array_ymux_b(mux,bits/2);

	final Cell twistA_left = array_twistA (mux, bits/2+bits%2);
	final Cell twistB_left = array_twistB(mux, bits/2+bits%2);
	final Cell twistA_right = array_twistA(mux, bits/2);
	final Cell twistB_right = array_twistB(mux,bits/2);

	final Cell edge = edge_xNy2_st(x, mux);

	k = new Cell(name);
	int h = 0;
	int w = 0;
	// left half: edge, column mux A, array, column mux B
	k.put(edge,           0, 0,  0);
	// Each half stacks, from y = 0: the A column-mux row, the A twist row, the bit array, the B
	// twist row, and the B column-mux row in orientation code 4.
	k.put(ymux_lefta,     edge.width, 0,  0);
	k.put(twistA_left,     edge.width, ymux_lefta.height,  0);
	h = ymux_lefta.height + twistA_left.height;
	k.put(left,     edge.width, h,  0);
	h += left.height;
	k.put(twistB_left,     edge.width, h,  0);
	h += twistB_left.height;
	k.put(ymux_leftb,     edge.width, h, 4);

	// Advances past the left edge and the left column-mux row, so the next edge sits at the right
	// end of the left half.
	w = edge.width+ymux_leftb.width;
	// center: logic A, row decoders, logic B
	k.put(edge,         w, 0, 6);
	// The centre strip stacks logic A (orientation code 2), the decoder strip and logic B from y =
	// 0. The x position then moves on by the width of logic B.
	w += edge.width;
	k.put(logicA,          w, 0,  2);
	h = logicA.height;
	k.put(xdec,            w, h,  0);
	h += xdec.height;
	k.put(logicB,          w, h,  0);
	w += logicB.width;
	// right half
	k.put(edge,         w, 0,  0);
	w += edge.width;
	k.put(ymux_righta,    w,0, 0);
	// The right half reuses the heights of the left-half cells, so its rows start at the same y
	// offsets as the left half's.
	k.put(twistA_right,     w, ymux_lefta.height,  0);
	h = ymux_lefta.height + twistA_left.height;
	k.put(right,         w, h, 0);
	h += left.height;
	k.put(twistB_right,     w, h,  0);
	h += twistB_left.height;
	k.put(ymux_rightb,    w, h, 4);
	w += ymux_rightb.width;
	// The last edge, in orientation code 6, closes the right side.
	k.put(edge,         w, 0, 6);
	return addCell(k);
    }

    @Override
    protected Cell top(int x, int mux, int bits) {
	// x is the row count. All construction goes through S110HDDP_XNYNDN, which returns the stored
	// cell when the name already exists.
	return S110HDDP_XNYNDN(x, mux, bits);
    }

    @Override
    protected void indexPort(Text[] a) {
	// Renames labels in array order, with one counter per kind starting at 0. DATA, DOUT, DATA
	// becomes DB[0], QA[0], DB[1]; other labels are left unchanged.
	int db = 0;
	int qa = 0;
	int bwenb = 0;

	for (int i=0; i<a.length; i++) {
	    if (a[i].str.equals("DATA")){		
		a[i].str = "DB["+db+"]";
		db++;
	    } 

	    else if (a[i].str.equals("DOUT")){		
		a[i].str = "QA["+qa+"]";
		qa++;
	    }
	    else if (a[i].str.equals("BWEN")){		
		a[i].str = "BWENB["+bwenb+"]";
		bwenb++;
	    }
	}
    }

    @Override
    public boolean checkSize(int words, int mux, int bits){
	// Words and bits per mux: 2 takes 64 to 1024 words and 2 to 144 bits, 4 takes 128 to 1024 and
	// 2 to 144, 8 takes 256 to 4096 and 2 to 72, 16 takes 512 to 8192 and 2 to 36.
	if (!(mux == 2 || mux == 4 || mux == 8 || mux == 16))
	    return false;
	// Dividing each word bound by its mux gives a low end of 32 and a high end of 512 (256 for mux
	// 4), which lies inside the row range S110HDDP_XNYNDN asserts.
	if (mux == 2){
	    if (words < 64 || 1024 < words || bits < 2 || 144 < bits)
		return false;
	}
	else if (mux == 4){
	    if (words < 128 || 1024 < words || bits < 2 || 144 < bits)
		return false;
	}
	else if (mux == 8){
	    if (words < 256 || 4096 < words || bits < 2 || 72 < bits)
		return false;
	}
	else if (mux == 16){
	    if (words < 512 || 8192 < words || bits < 2 || 36 < bits)
		return false;
	}
	return true;
    }

}
