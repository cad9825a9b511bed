/*
 * Builds the layout of a memory from named leaf cells. top hands the row count x, the column mux
 * and the bit count to S110HDDP_XNYNDN, which asks a chain of builders for the bitcell stripes,
 * edge columns, y-mux and twist rows, the A and B decoder columns and the A and B logic blocks,
 * then places them side by side. Each builder first looks up its own name with getCell and returns
 * any hit; otherwise it stacks pieces with put at the current width or height, overlays leaves
 * with add, and registers the result with addCell. The bytewrite, rowredundancy and sop settings
 * go into cell names, and bytewrite also decides which pins the y-mux leaves keep. checkSize
 * bounds the accepted sizes, and indexPort numbers the DATA, DOUT and BWEN pins.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S130HD2P_CM extends S65NLLMemory {
	
	// Internal variables
	private int middle;

	// SMIC 0.11 Memory library
    private Cell smic_110dp_bitcell_v0p1() {
        // Each getter from here through XDEC_CON_PXC3 returns leaf() for one fixed cell name. The
        // builders call these getters instead of spelling names inline, so a leaf name is written
        // in one place only.
        return leaf("BITCELL8T");
    }

    private Cell smic_110dp_bitcell_stwl_v0p1() {
    	
    	  // Bitcell is defined in gds
    	  // but the pins are labeled in text;
    	  // no pins are taken from the texts of this cell
    	
        Cell logic = leaf("BITCELL8T_STWL_redundance");
        	        
        // On the first fetch the leaf gets a port list; later fetches find ports non-null, skip
        // this block and return the leaf as it is.
        if (logic.ports == null) {   
        	// .ports == null at first time only
	        logic.ports = new ArrayList<Text> ();
	        assert logic.texts != null;
	        
	        Iterator<Text> i = logic.texts.iterator();
            while ( i.hasNext() ) {
                final Text text = i.next();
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

    // X decoder
    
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

    /**
     * Overlays the decoder connection leaves onto a finished decoder column of x rows. Each leaf's
     * y is its first y (y1), plus a pitch times its group index, plus one strap height for each
     * 48-row strap already passed. The PXA leaves repeat every 32 rows. PXB0 to PXB3 each take
     * four 8-row slots in every 128-row window. Each PXC kind fills one 128-row band. A larger x
     * therefore brings in more leaf kinds.
     */
    private void XDEC_CON(final Cell cell, final int x, final int mux) {

        final Cell A0 = XDEC_CON_PXA0();
        // Each optional leaf is fetched only when x exceeds the row where its loop below starts.
        // For smaller x that loop never runs, so a null leaf is never passed to add. For example,
        // x=8 fetches no A1, and the A1 loop starting at i=8 does not run.
        final Cell A1 = x>8  ? XDEC_CON_PXA1() : null;
        final Cell A2 = x>16 ? XDEC_CON_PXA2() : null;
        final Cell A3 = x>24 ? XDEC_CON_PXA3() : null;

        final Cell B0 = XDEC_CON_PXB0();
        final Cell B1 = x>32  ? XDEC_CON_PXB1() : null;
        final Cell B2 = x>64  ? XDEC_CON_PXB2() : null;
        final Cell B3 = x>96  ? XDEC_CON_PXB3() : null;
        
        final Cell C0 = XDEC_CON_PXC0();
        final Cell C1 = x>128 ? XDEC_CON_PXC1() : null;
        final Cell C2 = x>256 ? XDEC_CON_PXC2() : null;
        final Cell C3 = x>384 ? XDEC_CON_PXC3() : null;

        // xdec4_h is four decoder pitches (4 x 8800 = 35200), the spacing of PXA groups. strap is
        // the height added for each strap row passed.
        final int xdec4_h = 35200;
        final int strap   = 2020;  
        final int xdec    = 8800;  // 8 x 1100
        
        // Each leaf kind gets its own x column, from 7900 for PXA0 down to 250 for PXC3, and a
        // first y. The later B and C first-y values already include the straps below them, and
        // their loops subtract those straps back out of m.
        final int A0_x = 7900, A0_y1=5930;

        final int A1_x = 7250, A1_y1=14795;
    	 
        final int A2_x = 6550, A2_y1=23595;

        final int A3_x = 5850, A3_y1=32395;

        final int B0_x = 5150, B0_y1=5485;
        
        final int B1_x = 4450, B1_y1=40685;
        
        final int B2_x = 3750, B2_y1=77905;
    	 
        final int B3_x = 3050, B3_y1=115125;
        
        final int C0_x = 2350, C0_y1=  4975;
        
        final int C1_x = 1650, C1_y1=149815;

        final int C2_x =  950, C2_y1=296675;
        final int C3_x =  250, C3_y1=443535;

        // add A0
    	int j,m;
        // For x=128 this places PXA0 at i=0, 32, 64 and 96, with j=0..3 and m=0, 0, 1, 2. That
        // gives y=5930, 41130, 78350 (5930+70400+2020) and 115570 (5930+105600+4040).
        for (int i=0; i<x; i+=32) { 
      	  j = i/32;
      	  m = i/48; // straps passed so far
      	  final int A0_y = A0_y1 + j*xdec4_h + m*strap;
      	  cell.add(A0, A0_x, A0_y, 0);
        }
        
        // add A1
        for (int i=8; i<x; i+=32) { 
        	  // i runs 8, 40, 72, ..., so j=i/32 still counts 32-row groups from 0, while m=i/48
        	  // counts the straps below row i. For example, i=72 gives j=2 and m=1.
        	  j = i/32;
        	  m = i/48; // straps passed so far
        	  final int A1_y = A1_y1 + j*xdec4_h + m*strap;
        	  cell.add(A1, A1_x, A1_y, 0);
        }

        // add A2
        for (int i=16; i<x; i+=32) { 
        	  j = i/32;
        	  m = i/48; // straps passed so far
        	  final int A2_y = A2_y1 + j*xdec4_h + m*strap;
        	  cell.add(A2, A2_x, A2_y, 0);
        }

        // add A3
        for (int i=24; i<x; i+=32) { 
        	  j = i/32;
        	  m = i/48; // straps passed so far
        	  final int A3_y = A3_y1 + j*xdec4_h + m*strap;
        	  cell.add(A3, A3_x, A3_y, 0);
        }
        
        // add B0 
        int m0,m1,m2,m3; 
        int j0,j1,j2,j3;
        // Each pass covers one 128-row window and places PXB0 at its first four 8-row decoder
        // slots, each guarded by its own row < x test. Here j is the decoder index (row/8) at
        // pitch xdec. For example, i=128 gives j=16..19 and m=2, 2, 3, 3, so the first leaf lands
        // at 5485+16*8800+2*2020 = 150325.
        for (int i=0; i<x; i+=128) {         
        	  m0 = i/48;  j0 = (i+0)/8;
            int B0_y = B0_y1 + j0*xdec + m0*strap;
            
            if (i+0 < x)  cell.add(B0, B0_x, B0_y, 0);
            
            m1 = (i+8)/48;  j1 = (i+8)/8;
            B0_y = B0_y1 + j1*xdec + m1*strap;
            if (i+8 < x)  cell.add(B0, B0_x, B0_y, 0);
            
            m2 = (i+16)/48;  j2 = (i+16)/8;
            B0_y = B0_y1 + j2*xdec + m2*strap;
            if (i+16 < x) cell.add(B0, B0_x, B0_y, 0);
            
            m3 = (i+24)/48;  j3 = (i+24)/8;
            B0_y = B0_y1 + j3*xdec + m3*strap;
            if (i+24 < x) cell.add(B0, B0_x, B0_y, 0);
        }

        // add B1
        for (int i=32; i<x; i+=128) {      	
    	  // j restarts at 0 for row 32 because B1_y1 (40685) already sits four pitches (35200)
    	  // above B0_y1. m needs no reduction here, since no 48-row strap lies below row 32.
    	  m0 = i/48; j0 = (i+0-32)/8;
          int B1_y = B1_y1 + j0*xdec + m0*strap;         
          if (i+0 < x)  cell.add(B1, B1_x, B1_y, 0);

          m1 = (i+8)/48; j1 = (i+8-32)/8;
          B1_y = B1_y1 + j1*xdec + m1*strap;
          if (i+8 < x)  cell.add(B1, B1_x, B1_y, 0);

          m2 = (i+16)/48; j2 = (i+16-32)/8;
          B1_y = B1_y1 + j2*xdec + m2*strap;
          if (i+16 < x) cell.add(B1, B1_x, B1_y, 0);
          
          m3 = (i+24)/48; j3 = (i+24-32)/8;
          B1_y = B1_y1 + j3*xdec + m3*strap;
          if (i+24 < x) cell.add(B1, B1_x, B1_y, 0);
        }
        
        // add B2
        for (int i=64; i<x; i+=128) {      	
        	  // The -1 removes the strap already built into B2_y1: 77905-5485 = 8*8800+2020. At
        	  // i=64, m0=64/48-1=0, so the first PXB2 sits exactly at B2_y1.
        	  m0 = i/48-1; j0 = (i+0-64)/8;
        	  int B2_y = B2_y1 + j0*xdec + m0*strap;         
        	  if (i+0 < x)  cell.add(B2, B2_x, B2_y, 0);

        	  m1 = (i+8)/48-1; j1 = (i+8-64)/8;
        	  B2_y = B2_y1 + j1*xdec + m1*strap;
        	  if (i+8 < x)  cell.add(B2, B2_x, B2_y, 0);

        	  m2 = (i+16)/48-1; j2 = (i+16-64)/8;
        	  B2_y = B2_y1 + j2*xdec + m2*strap;
        	  if (i+16 < x) cell.add(B2, B2_x, B2_y, 0);
        	  
        	  m3 = (i+24)/48-1; j3 = (i+24-64)/8;
        	  B2_y = B2_y1 + j3*xdec + m3*strap;
        	  if (i+24 < x) cell.add(B2, B2_x, B2_y, 0);
        }
        
        // add B3
        for (int i=96; i<x; i+=128) {      	
        	  // B3_y1-B0_y1 = 109640 = 12*8800+2*2020, hence the -2. At i=96 this gives m0=0, and
        	  // at i=224 it gives m0=224/48-2=2.
        	  m0 = i/48-2; j0 = (i+0-96)/8;
        	  int B3_y = B3_y1 + j0*xdec + m0*strap;         
        	  if (i+0 < x)  cell.add(B3, B3_x, B3_y, 0);

        	  m1 = (i+8)/48-2; j1 = (i+8-96)/8;
        	  B3_y = B3_y1 + j1*xdec + m1*strap;
        	  if (i+8 < x)  cell.add(B3, B3_x, B3_y, 0);

        	  m2 = (i+16)/48-2; j2 = (i+16-96)/8;
        	  B3_y = B3_y1 + j2*xdec + m2*strap;
        	  if (i+16 < x) cell.add(B3, B3_x, B3_y, 0);
        	  
        	  m3 = (i+24)/48-2; j3 = (i+24-96)/8;
        	  B3_y = B3_y1 + j3*xdec + m3*strap;
        	  if (i+24 < x) cell.add(B3, B3_x, B3_y, 0);
        }
        
        // add C0
        for (int i=0; i<128; i+=8) {
      	  // PXC0 fills the first 128-row band with one leaf per 8-row decoder, and the break stops
      	  // at x. For example, x=64 gives eight leaves, at i=0 through 56.
      	  if (i >= x)  break;
      	  j = i/8;
      	  m = i/48;
      	  final int C0_y = C0_y1 + j*xdec + m*strap;
      	  cell.add(C0, C0_x, C0_y, 0);
        }

        // add C1
        for (int i=128; i<256; i+=8) {
      	  if (i>=x)  break;
      	  j = (i-128)/8;
      	  // C1_y1-C0_y1 = 144840 = 16*8800+2*2020, so the two straps below row 128 (128/48=2) are
      	  // subtracted. At i=176, m=176/48-2=1.
      	  m = i/48 - 2; 
      	  final int C1_y = C1_y1 + j*xdec + m*strap;
      	  cell.add(C1, C1_x, C1_y, 0);
        }

        // add C2
        for (int i=256; i<384; i+=8) {
      	  if (i>=x)  break;
      	  j = (i-256)/8;
      	  // C2_y1-C0_y1 = 291700 = 32*8800+5*2020, matching 256/48=5.
      	  m = i/48 - 5; 
      	  final int C2_y = C2_y1 + j*xdec + m*strap;
      	  cell.add(C2, C2_x, C2_y, 0);
        }
        
        // add C3
        for (int i=384; i<512; i+=8) {
      	  if (i>=x)  break;
      	  j = (i-384)/8;
      	  // C3_y1-C0_y1 = 438560 = 48*8800+8*2020, matching 384/48=8. The loop bound 512 equals
      	  // the largest x that S110HDDP_XNYNDN asserts.
      	  m = i/48 - 8; 
      	  final int C3_y = C3_y1 + j*xdec + m*strap;
      	  cell.add(C3, C3_x, C3_y, 0);
        }

    }

    /**
     * Stacks x/8 A decoder leaves with no strap, forming the topmost block of array_xdecA's
     * column. For example, x=24 gives three leaves. The assert allows the 8-row steps that rows%48
     * can leave for a row count that is a multiple of 8, plus the full 48.
     */
    private Cell xdec_xN_top_A(final int x) {
            assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
            final int m = x/8;

            final String name = "xdec_xa_top"+x;
            // A cell already known under this name is returned unchanged. The build below runs
            // only when getCell gives null, and the same pattern guards every builder in this
            // class.
            Cell cell = getCell(name);
            if ( cell != null ) {
        	    return cell;
            }
            
            final Cell bitcell = smic_110dp_xdecA_v0p1();
            final Cell strap   = smic_110dp_xdec_strap_v0p1();
            final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
            assert bitcell.width == strap.width;
    	    
            cell = new Cell(name);
            for (int i=0; i<m; i++) {        	        
                cell.put(bitcell, 0, cell.height, 0);
            }
          
        return addCell(cell);
    }
    
    /**
     * Same plan as xdec_xN_top_A but with B decoder leaves, under the separate name prefix
     * xdec_xb_top.
     */
    private Cell xdec_xN_top_B(final int x) {
            assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
            final int m = x/8;

            final String name = "xdec_xb_top"+x;
            Cell cell = getCell(name);
            if ( cell != null ) {
        	    return cell;
            }
            
            final Cell bitcell = smic_110dp_xdecB_v0p1();
            final Cell strap   = smic_110dp_xdec_strap_v0p1();
            final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
            assert bitcell.width == strap.width;
    	    
            cell = new Cell(name);
            for (int i=0; i<m; i++) {        	        
                cell.put(bitcell, 0, cell.height, 0);
            }

            return addCell(cell);
    }
    
    private Cell xdec_xN_B(final int x) {
        // x/8 xdec(s) + 1 strap
            assert x == 48;
            final int m = x/8;

            final String name = "xdec_xb"+x;
            Cell cell = getCell(name);
            if ( cell != null ) {
        	    return cell;
            }
            
            final Cell bitcell = smic_110dp_xdecB_v0p1();
            final Cell strap   = smic_110dp_xdec_strap_v0p1();
            final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
            assert bitcell.width == strap.width;
    	    
            cell = new Cell(name);
            for (int i=0; i<m; i++) {        	        
                cell.put(bitcell, 0, cell.height, 0);
            }
            cell.put(strap, 0, cell.height, 0);
        
            return addCell(cell);
    }
    
    /**
     * Builds the repeating 48-row block of array_xdecA: six A decoder leaves, then one strap. This
     * is why every non-top block in that column ends in a strap.
     */
    private Cell xdec_xN_A(final int x) {
    	// x/8 xdec(s) + 1 strap
            assert x == 48;
            final int m = x/8;

            final String name = "xdec_xa"+x;
            Cell cell = getCell(name);
            if ( cell != null ) {
        	    return cell;
            }
            
            final Cell bitcell = smic_110dp_xdecA_v0p1();
            final Cell strap   = smic_110dp_xdec_strap_v0p1();
            final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
            // The strap is stacked in the same column as the decoder leaves, so the assert
            // requires their widths to match.
            assert bitcell.width == strap.width;
    	    
            cell = new Cell(name);
            for (int i=0; i<m; i++) {        	        
            	cell.put(bitcell, 0, cell.height, 0);
            }
           cell.put(strap, 0, cell.height, 0);
          
            return addCell(cell);
    }
    
    /**
     * Builds the A decoder column from 48-row blocks. It places n = rows/48 strapped blocks and
     * then a strapless top block of m = rows%48 rows. When rows is a multiple of 48, it places n-1
     * strapped blocks and then a strapless 48-row top. For example, rows=104 gives two xdec_xa48
     * and one xdec_xa_top8, and rows=96 gives one xdec_xa48 and one xdec_xa_top48. XDEC_CON then
     * overlays the connection leaves.
     */
    private Cell array_xdecA(final int rows, final int mux) {
    	int n = rows/48;
        int m = rows%48;
        
        final String name =  "array_xdeca"+rows;
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell48 = xdec_xN_A(48);
        // bitcelltop stays null when rows is a multiple of 48, and the branches below place it
        // only when m is not zero.
        final Cell bitcelltop = m != 0 ? xdec_xN_top_A(m) : null; 
        final Cell bitcelltop48 = xdec_xN_top_A(48); 
        final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
    	    
        cell = new Cell(name);
        if ( (m != 0) && (n != 0) ) {
        	for (int i=0; i<n; i++) 
        	    cell.put(bitcell48, 0, cell.height, 0);	
        	
        	cell.put(bitcelltop, 0, cell.height, 0);	
        }
        
    	// With n=0 the column is just the m-row top block, and no strap is placed.
    	if ( (m != 0) && (n == 0) ) {
    		cell.put(bitcelltop, 0, cell.height, 0);	
    	}
    	
    	if ( (m == 0) && (n != 0) ) {
    		// A single full block is itself the top, so it gets the strapless 48-row version
    		// instead of xdec_xa48.
    		if (n == 1)  {
    			cell.put(bitcelltop48, 0, cell.height, 0);	
    		} 
    		else {
    			for (int i=0; i<n-1; i++) 
        	        cell.put(bitcell48, 0, cell.height, 0);	
    			
    			cell.put(bitcelltop48, 0, cell.height, 0);
    		}
    	}
    	
    	{
    		// the bitcell48, bitcelltop and bitcelltop48 are added in previous loops
    		// add x decoder connections here
    		XDEC_CON(cell, rows, mux);
    	}
        
        return addCell(cell);
    }
    
    /**
     * Places the A and B decoder columns side by side, each between its RWL decoder leaf below and
     * its SOP leaf above. The A column stacks at x=0 with orientation code 6. The B column starts
     * at x = SOP_A's width. SOP_B's y is RWL_A's height plus the A column's height, so both SOP
     * leaves start at the same y as long as the two sides stack up alike.
     */
    private Cell array_xdec_sopAB(final int x, final int mux) {
	    final String name = "xdec_sopAB"+x;
	    Cell cell = getCell(name);
	    if ( cell != null ) {
	        return cell;
	    }
	    
	    final Cell xdecA = array_xdecA(x, mux);
	    final Cell xdecB = array_xdecB(x, mux);
	    final Cell rwl_b = RWL_B(); 
	    final Cell sop_b = SOP_B();
	    final Cell rwl_a = RWL_A();
	    final Cell sop_a = SOP_A();

	    final int w = sop_a.width;
	    final int h = rwl_a.height + xdecA.height;

	   cell = new Cell(name);
	    cell.put(rwl_a, 0,   0, 6);
	    cell.put(xdecA, 0,   cell.height, 6);
	    cell.put(sop_a, 0,   cell.height, 6);
	    cell.put(rwl_b, w,   0, 0);
	    cell.put(xdecB, w,   rwl_b.height, 0);  
	    cell.put(sop_b, w,   h, 0);
	    
	    return addCell(cell);
    }

    /**
     * Builds the B decoder column one decoder leaf at a time. It places n = rows/8 leaves, a strap
     * before every sixth leaf after the first, and the EMCLKB variant in a middle slot. For
     * example, rows=64 gives n=8, a strap before i=6 and EMCLKB at i=3. rows=72 gives n=9 and
     * EMCLKB at i=4. rows=96 gives one strap, the same count as array_xdecA's xdec_xa48 plus
     * xdec_xa_top48.
     */
    private Cell array_xdecB(final int rows, final int mux) {
    	int n = rows/8;
    	int m = n/2;
    	
    	// a strap after every 6 decoder cells
        final String name =  "array_xdecb"+rows;
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell   = smic_110dp_xdecB_v0p1();
        final Cell xdec_mid  = smic_110dp_xdecb_emclkb_v0p1();
        final Cell strap     = smic_110dp_xdec_strap_v0p1();
        final Cell strap_top = smic_110dp_xdec_strap_top_v0p1();

        cell = new Cell(name);
        for (int i=0; i<n; i++) {        	        
           // The i != 0 test keeps a strap from opening the column. For example, n=16 puts straps
           // before i=6 and i=12.
           if ( i%6 == 0 && i != 0) 
                cell.put(strap, 0, cell.height, 0);
           
           // For even n the EMCLKB leaf takes slot m-1, the lower of the two middle slots. For odd
           // n it takes slot m, the exact middle. n=1 gives m=0, so EMCLKB fills the only slot.
           if ( ( (n%2 == 0) && ( (i+1) == (m) ) ) || ((n%2 != 0) && (i == m) ) ) {
        	   // the EMCLKB decoder sits at the center row
        	   cell.put(xdec_mid, 0, cell.height, 0);
           }
           else {
               cell.put(bitcell, 0, cell.height, 0);
           }
        }

		{
    		// the bitcells are added in previous loops
    		// add x decoder connections here
    		XDEC_CON(cell, rows, mux);
    	}
          
        return addCell(cell);
    }

    /**
     * Builds the A-side y-mux cell for one bit. The unmirrored A leaf from YMXNSAWR_110DP_LF_NO is
     * overlaid at the origin with the mux-specific leaf S110HDDP_YMX<mux>SAWR. With bytewrite on,
     * both the cell name and the overlay leaf take their BW variants, so the two modes become
     * different cells.
     */
    private Cell YMXNSAWR_110DP_A(final int mux) {
        
    	final String name1 =  "S110HD2P_YMX2SAWRA" + mux;
        final String name2 =  "S110HD2P_YMX2SAWRA" + mux + "BW";
        final String name  = bytewrite ? name2 : name1;
           
        // The overlay leaf is fetched before the getCell lookup, so this fetch happens on every
        // call, including calls that return an existing cell.
        final Cell ymx = bytewrite ? leaf("S110HDDP_YMX" + mux + "SAWR_BW") : leaf("S110HDDP_YMX" + mux + "SAWR");
        
        Cell cell = getCell(name);

        if ( cell != null ) {
            return cell;
        }
        
        // Fetching the A leaf rebuilds its port list. That happens only here, after the lookup
        // missed, so the port rules apply when this cell is first built.
        final Cell ymuxa = YMXNSAWR_110DP_LF_NO(mux);
        
        cell = new Cell(name);
        cell.put(ymuxa, 0, 0, 0);
        cell.add(ymx , 0, 0, 0); // default mirror
        
        return addCell(cell);
    }
    
    /**
     * Unmirrored A leaf. At each use it collects power pins on the m4 text layer and
     * DATA/DOUT pins on the m2 text layer as ports.
     */
    private Cell YMXNSAWR_110DP_LF_NO(final int mux){
        
    	// no mirror
    	final Cell ymx = leaf("S110HD2P_YMX2SAWR_A_noMIRR");
        // middle records this leaf's height. Each of the four y-mux leaf fetchers overwrites it
        // with its own leaf's height.
        middle = ymx.height;
        
        // The port list is built anew at each fetch, so this build's bytewrite decides whether
        // BWEN pins are kept.
        {
	        ymx.ports = new ArrayList<Text> ();
	        assert ymx.texts != null;
	        
	        final Iterator<Text> i = ymx.texts.iterator();
            while ( i.hasNext() ) {
                final Text text = i.next();

	        	// Texts on layers other than the m4 and m2 text layers add no port. DATA, DOUT and
	        	// BWEN, the m2 names kept here, are the names indexPort renumbers as DB, QA and
	        	// BWENB.
	        	if ( text.layer == m4txtlayer ) {
	        		if ( text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
	            		ymx.ports.add(text);
	            	}
	        	}

	        	else if (text.layer == m2txtlayer) {
	        		// for bit-write mode
		            if ( bytewrite && text.str.equals("BWEN") ) {
		            	ymx.ports.add(text);
		            }
		            
	        		if ( text.str.equals("DATA") || text.str.equals("DOUT") ) {
	            		ymx.ports.add(text);
	            	}
	            
	    		}
	        }
        }
        
        return ymx;
    }


    /**
     * Mirror counterpart of YMXNSAWR_110DP_A, placed by array_ymux_a at odd bit positions when mux
     * is 2. Its overlay leaf is always the MIRR variant, whatever the mux, and it switches to the
     * BW_MIRR variant under bytewrite.
     */
    private Cell YMXNSAWR_110DP_M2_A(final int mux) {
        
    	final String name1 =  "S110HD2P_YMX2SAWRA_MIRROR" + mux; // M2 two column mirror
        final String name2 =  "S110HD2P_YMX2SAWRA_MIRROR" + mux + "BW";
        final String name  = bytewrite ? name2 : name1;
        
        Cell cell = getCell(name);
        
        if ( cell != null ) {
            return cell;
        }
        
        final Cell ymx = bytewrite ?  leaf("S110HDDP_YMX2SAWR_BW_MIRR") : leaf("S110HDDP_YMX2SAWR_MIRR");
        final Cell ymuxa = YMXNSAWR_110DP_M2_LF();
        
        cell = new Cell(name);
        cell.put(ymuxa, 0, 0, 0);
        cell.add(ymx , 0, 0, 0); // default mirror
        
        return addCell(cell);
    }
    
    /**
     * Applies the same port filtering as YMXNSAWR_110DP_LF_NO to the mirrored A leaf. The list is
     * rebuilt on every fetch, so the current bytewrite setting decides whether BWEN is kept.
     */
    private Cell YMXNSAWR_110DP_M2_LF(){
       
    	// mirrored A cell
    	final Cell ymx = leaf("S110HD2P_YMX2SAWR_A_MIRR");
        middle = ymx.height;
        
        {
	        ymx.ports = new ArrayList<Text> ();
	        assert ymx.texts != null;
	        
	        final Iterator<Text> i = ymx.texts.iterator();
            while ( i.hasNext() ) {
                final Text text = i.next();

	        	if ( text.layer == m4txtlayer ) {
	        		if ( text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
	            		ymx.ports.add(text);
	            	}
	            	
	        	}

	        	else if (text.layer == m2txtlayer) {
	        		// for bit-write mode
		            if ( bytewrite && text.str.equals("BWEN") ) {
		            	ymx.ports.add(text);
		            }
		            
	        		if ( text.str.equals("DATA") || text.str.equals("DOUT") ) {
	            		ymx.ports.add(text);
	            	}
	            
	    		}
	        }
        }
        
        return ymx;
    }

    /**
     * B-side counterpart of YMXNSAWR_110DP_A, built on the unmirrored B leaf with the same mux-
     * and bytewrite-dependent overlay. array_ymux_b repeats it across the bits.
     */
    private Cell YMXNSAWR_110DP_B(final int mux) {
        
    	final String name1 =  "S110HD2P_YMX2SAWRB" + mux;
        final String name2 =  "S110HD2P_YMX2SAWRB" + mux + "BW";
        final String name  = bytewrite ? name2 : name1;
        
        final Cell ymx =  bytewrite ? leaf("S110HDDP_YMX" + mux + "SAWR_BW") : leaf("S110HDDP_YMX" + mux + "SAWR");
        
        Cell cell = getCell(name);

        if ( cell != null ) {
            return cell;
        }
        
        final Cell ymuxa = YMXNSAWR_110DP_LF_B(mux);
        
        cell = new Cell(name);
        cell.put(ymuxa, 0, 0, 0);
        cell.add(ymx , 0, 0, 0); // default mirror
        
        return addCell(cell);
    }
    
    /**
     * Port filter for the unmirrored B leaf, with the same rules as the A leaf: VDDP, VDDC and VSS
     * on m4; DATA and DOUT on m2; and BWEN only with bytewrite. The list is reset on each fetch.
     */
    private Cell YMXNSAWR_110DP_LF_B(final int mux){
        
    	// no mirror
    	final Cell ymx = leaf("S110HD2P_YMX2SAWR_B_noMIRR");
        middle = ymx.height;
        
        {
	        ymx.ports = new ArrayList<Text> ();
	        assert ymx.texts != null;
	        
	        final Iterator<Text> i = ymx.texts.iterator();
            while ( i.hasNext() ) {
                final Text text = i.next();

	        	if ( text.layer == m4txtlayer ) {
	        		if ( text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
	            		ymx.ports.add(text);
	            	}
	        	}

	        	else if (text.layer == m2txtlayer) {
	        		// for bit-write mode
		            if ( bytewrite && text.str.equals("BWEN") ) {
		            	ymx.ports.add(text);
		            }
		            
	        		if ( text.str.equals("DATA") || text.str.equals("DOUT") ) {
	            		ymx.ports.add(text);
	            	}
	            
	    		}
	        }
        }
        
        return ymx;
    }

    /**
     * Mirror counterpart of YMXNSAWR_110DP_B for the odd bits of a mux-2 row, using the same MIRR
     * or BW_MIRR overlay as the A side.
     */
    private Cell YMXNSAWR_110DP_M2_B(final int mux) {
        
    	final String name1 =  "S110HD2P_YMX2SAWRB_MIRROR" + mux; // M2 two column mirror
        final String name2 =  "S110HD2P_YMX2SAWRB_MIRROR" + mux + "BW";
        final String name  = bytewrite ? name2 : name1;
        
        Cell cell = getCell(name);
        
        if ( cell != null ) {
            return cell;
        }
        
        final Cell ymx = bytewrite ?  leaf("S110HDDP_YMX2SAWR_BW_MIRR") : leaf("S110HDDP_YMX2SAWR_MIRR");
        final Cell ymuxa = YMXNSAWR_110DP_M2_LF_B();
        
        cell = new Cell(name);
        cell.put(ymuxa, 0, 0, 0);
        cell.add(ymx , 0, 0, 0); // default mirror
        
        return addCell(cell);
    }
    
    /**
     * Mirrored B leaf, filtered by the same port rules and rebuilt on each fetch.
     */
    private Cell YMXNSAWR_110DP_M2_LF_B(){
       
    	// mirrored B cell
    	final Cell ymx = leaf("S110HD2P_YMX2SAWR_B_MIRR");
        middle = ymx.height;
        
        {
	        ymx.ports = new ArrayList<Text> ();
	        assert ymx.texts != null;
	        
	        final Iterator<Text> i = ymx.texts.iterator();
            while ( i.hasNext() ) {
                final Text text = i.next();

	        	if ( text.layer == m4txtlayer ) {
	        		if ( text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
	            		ymx.ports.add(text);
	            	}
	            	
	        	}

	        	else if (text.layer == m2txtlayer) {
	        		// for bit-write mode
		            if ( bytewrite && text.str.equals("BWEN") ) {
		            	ymx.ports.add(text);
		            }
		            
	        		if ( text.str.equals("DATA") || text.str.equals("DOUT") ) {
	            		ymx.ports.add(text);
	            	}
	            
	    		}
	        }
        }
        
        return ymx;
    }

    /**
     * mux 4 and 8 take the fan twist leaf. Every other mux takes the plain one; among the sizes
     * the asserts allow, those are 2 and 16.
     */
    private Cell YMUX_CAP_TWIST_A(final int mux) {
        if (mux != 4 && mux != 8)
        	return leaf("S110HDDP_YMX_twist_A");
        else 
        	return leaf("S110HDDP_YMX_twist_A_fan");
    }

    /**
     * Same mux choice as YMUX_CAP_TWIST_A, for the B-side twist leaf.
     */
    private Cell YMUX_CAP_TWIST_B(final int mux) {
        if (mux != 4 && mux != 8)
        	return leaf("S110HDDP_YMX_twist_B");
        else 
        	return leaf("S110HDDP_YMX_twist_B_fan");
    }


    /**
     * Lines up mux/2 twist leaves from left to right, each placed at the current width. For
     * example, mux=8 gives four leaves, the same count as the two-column stripes array_xNyN places
     * per bit.
     */
    private Cell YMUXN_CAP_TWIST_A(final int mux) {
        final String name = "Y" + mux + "twist_A";
        
        Cell cell = getCell(name);
        if ( cell != null )
            return cell;
        
        final Cell bitcell = YMUX_CAP_TWIST_A(mux);
        
        cell = new Cell(name);
        for (int i=0; i<mux/2; i++) {
            cell.put(bitcell, cell.width, 0, 0);
        }
  
        return addCell(cell);
    }

    /**
     * B-side copy of YMUXN_CAP_TWIST_A, named "Y<mux>twist_B".
     */
    private Cell YMUXN_CAP_TWIST_B(final int mux) {
        final String name = "Y" + mux + "twist_B";
        
        Cell cell = getCell(name);
        if ( cell != null )
            return cell;
        
        final Cell bitcell = YMUX_CAP_TWIST_B(mux);
        
        cell = new Cell(name);
        for (int i=0; i<mux/2; i++) {
            cell.put(bitcell, cell.width, 0, 0);
        }
  
        return addCell(cell);
    }
    
    /**
     * Builds the B-side y-mux row with one y-mux cell per bit, placed left to right. The name
     * carries the bytewrite, rowredundancy and sop flags and ends in _B, so it never equals
     * array_ymux_a's name for the same mux and bits.
     */
    private Cell array_ymux_b(final int mux, final int bits) {
        String name = "2Parray_Y" + mux + "B" + bits;
               
        if ( bytewrite ) {
            name += "_BW";
        }

        if ( rowredundancy ) {
            name += "_RD";
        }
        
        if ( sop ) {
            name += "_S";
        }
        
        name += "_B";
        
        Cell cell = getCell(name);

        if ( cell != null )
            return cell;

        final Cell bitcell    = YMXNSAWR_110DP_B(mux); 
        final Cell bitcell_M2 = YMXNSAWR_110DP_M2_B(mux); 
        
        cell = new Cell(name);
        
        if (mux != 2) {
        	for (int i=0; i<bits; i++) {        	        
        		cell.put(bitcell, cell.width, 0, 0);
        	}
        	
        } else {
        	// With mux 2, odd bits use the M2 mirror cell with orientation code 6, so bits=3 gives
        	// normal, mirror, normal.
        	for (int i=0; i<bits; i++) {
        		if ( i%2 == 0)
        			cell.put(bitcell, cell.width, 0, 0);
        		else 
        			cell.put(bitcell_M2, cell.width, 0, 6);  // use M2 cell
        	}
        	
        }
        
        return addCell(cell);
    }
   
    /**
     * A-side counterpart of array_ymux_b, built from YMXNSAWR_110DP_A and its M2 mirror and named
     * with the _A suffix.
     */
    private Cell array_ymux_a(final int mux, final int bits) {
        String name = "2Parray_Y" + mux + "B" + bits;
        
        if ( bytewrite ) {
            name += "_BW";
        }
        
        if ( rowredundancy ) {
            name += "_RD";
        }
        
        if ( sop ) {
            name += "_S";
        }
        
        name += "_A";
        
        Cell cell = getCell(name);

        if ( cell != null )
            return cell;

        final Cell bitcell    = YMXNSAWR_110DP_A(mux); 
        final Cell bitcell_M2 = YMXNSAWR_110DP_M2_A(mux); 
        
        cell = new Cell(name);
        
        if (mux != 2) {
        	for (int i=0; i<bits; i++) {        	        
        		cell.put(bitcell, cell.width, 0, 0);
        	}
        	
        } else {
        	for (int i=0; i<bits; i++) {
        		if ( i%2 == 0)
        			cell.put(bitcell, cell.width, 0, 0);
        		else 
        			cell.put(bitcell_M2, cell.width, 0, 6);  // use M2 cell
        	}
        	
        }
        
        return addCell(cell);
    }

    /**
     * Places one twist group per bit, left to right. With mux 2, odd bits get orientation code 6,
     * the same alternation array_ymux_a uses for its M2 cells. The name has no bytewrite or other
     * flag suffix, because the twist leaves do not depend on those settings.
     */
    private Cell array_twistA(final int mux, final int bits) {
        final String name = "array_twistA" + mux + "B" + bits;
        
        Cell cell = getCell(name);
        if ( cell != null )
            return cell;
        
        final Cell twist = YMUXN_CAP_TWIST_A(mux);
        
        cell = new Cell(name);
        
        if (mux != 2) {
        	for (int i=0; i<bits; i++) {
        		cell.put(twist, cell.width, 0, 0);
        	}
        } else {
        	for (int i=0; i<bits; i++) {
        		if ( i%2 == 0)
        			cell.put(twist, cell.width, 0, 0);
        		else 
        			cell.put(twist, cell.width, 0, 6);  // mirrored
        	}

        }
        
        return addCell(cell);
    }
    
    /**
     * B-side copy of array_twistA, built from YMUXN_CAP_TWIST_B.
     */
    private Cell array_twistB(final int mux, final int bits) {
        final String name = "array_twistB" + mux + "B" + bits;
        
        Cell cell = getCell(name);
        if ( cell != null )
            return cell;
        
        final Cell twist = YMUXN_CAP_TWIST_B(mux);
        
        cell = new Cell(name);
        
        if (mux != 2) {
        	for (int i=0; i<bits; i++) {        	        
        		cell.put(twist, cell.width, 0, 0);
        	}
        } else {
        	for (int i=0; i<bits; i++) {
        		if ( i%2 == 0)
        			cell.put(twist, cell.width, 0, 0);
        		else 
        			cell.put(twist, cell.width, 0, 6);  // mirrored
        	}
        }
        
        return addCell(cell);
    }

    /**
     * Picks the A logic leaf for the smallest listed row size that covers x: 32 only for exactly
     * 32, then 64, 128, 256 or 512. For example, x=96 with mux 4 fetches
     * S110HDDP_LEAFCELL_LOGICA_X128Y4. An x above 512 leaves n at 0, but S110HDDP_XNYNDN asserts x
     * <= 512.
     */
    private Cell LogicA_leafcell_XNYN_DP_LF(final int x, final int y){
    	int n = 0;
    	     if ( x == 32 )   n = 32;
    	else if ( x <= 64 )   n = 64;
    	else if ( x <= 128 )  n = 128;
    	else if ( x <= 256 )  n = 256;
    	else if ( x <= 512 )  n = 512;
    	
    	final Cell logic = leaf("S110HDDP_LEAFCELL_LOGICA_X" + n + "Y" + y);
    	
        // The port list is built only on the first fetch; later fetches find ports set and return
        // the leaf with its existing list. VDDP and VSS come from the m4 text layer. CENA, CLKA
        // and any text starting with "AA<" come from ttxtlayer.
        if (logic.ports == null) {
	        logic.ports = new ArrayList<Text> ();
	        assert logic.texts != null;

	        final Iterator<Text> i = logic.texts.iterator();
            while ( i.hasNext() ) {
                final Text text = i.next();

	        	if ( text.layer == m4txtlayer ) {
	        		if ( text.str.equals("VDDP") ||
	        			 text.str.equals("VSS") ) {

	            		logic.ports.add(text);
	            	}
	        	}

	        	else if (text.layer == ttxtlayer) {
	        		if ( text.str.equals("CENA") ||
	        			 text.str.equals("CLKA") ||
	        			 text.str.startsWith("AA<")) {

	        			logic.ports.add(text);
	        		}

	    		}
	        }
        }
	    
        return logic;
    }

    /**
     * Wraps the size-bucketed A logic leaf under a name that carries the exact row count. It
     * overlays the Y2 tie leaf and, through LogicA_con, the mux-specific base. Row counts in one
     * bucket, such as 72 and 96, share the leaf but get separate wrapper cells.
     */
    private Cell LogicA_leafcell_XNYN_DP(final int rows, final int mux) {
    	final String name = "S110HD2P_LEAFCELL_LOGICA_X" + rows + "Y" + mux + "_CM_S11";
    	
    	final Cell pre_1 = LogicA_leafcell_XNYN_DP_LF(rows, mux);
    	final Cell add_tie = leaf("S110HD2P_LEAFCELL_LOGICA_Y2");
    	
        Cell pre = getCell(name);

        if (pre != null)
            return pre;
        
        pre = new Cell(name);
        pre.put(pre_1, 0, 0, 0);
        pre.add(add_tie, 0, 0, 0); // tie cell
                              
        LogicA_con(pre,mux);

        return addCell(pre);
    	
    }

    private void LogicA_con(final Cell cell, final int mux){
        String name = "";

    	  // mux 16, 8 and 4 share one base leaf. Any other mux, which within the asserted sizes
    	  // means 2, takes the Y2 base.
    	  if ( mux == 16 || mux == 8 || mux == 4 )
  	        name = "S110HDDP_LEAFCELL_LOGICA_Y16Y8Y4_BASE_CM_S11";
    	  else 
              name = "S110HDDP_LEAFCELL_LOGICA_Y2_BASE_CM_S11";
            	
    	final Cell A0 = leaf(name);
  
    	cell.add(A0,0,0,0); 
    }

    /**
     * B-side copy of the A logic leaf choice, with the same row buckets. Its ports, kept from the
     * first fetch, are VDDP and VSS on m4 plus CENB, CLKB and texts starting with "AB<" on
     * ttxtlayer.
     */
    private Cell LogicB_leafcell_XNYN_DP_LF(final int x, final int y){
    	int n = 0;
        	 if ( x == 32 )   n = 32;
        else if ( x <= 64 )   n = 64;
        else if ( x <= 128 )  n = 128;
        else if ( x <= 256 )  n = 256;
        else if ( x <= 512 )  n = 512;
        	
        final Cell logic = leaf("S110HDDP_LEAFCELL_LOGICB_X" + n + "Y" + y);

        if (logic.ports == null) {
	        logic.ports = new ArrayList<Text> ();
	        assert logic.texts != null;

	        final Iterator<Text> i = logic.texts.iterator();
            while ( i.hasNext() ) {
                final Text text = i.next();

	        	if ( text.layer == m4txtlayer ) {
	        		if ( text.str.equals("VDDP") ||
	        			 text.str.equals("VSS") ) {

	            		logic.ports.add(text);
	            	}
	        	}

	        	else if (text.layer == ttxtlayer) {
	        		if ( text.str.equals("CENB") ||
	        			 text.str.equals("CLKB") ||
	        			 text.str.startsWith("AB<")) {

	        			logic.ports.add(text);
	        		}

	    		}
	        }
        }
	    
        return logic;
    }

    /**
     * B-side wrapper with the same structure as LogicA_leafcell_XNYN_DP. It places the bucketed B
     * leaf, overlays the B tie leaf, and adds the base from LogicB_con.
     */
    private Cell LogicB_leafcell_XNYN_DP(final int rows, final int mux) {
    	final String name = "S110HD2P_LEAFCELL_LOGICB_X" + rows + "Y" + mux + "S11";
    	
    	final Cell pre_1 = LogicB_leafcell_XNYN_DP_LF(rows, mux);
    	final Cell add_tie = leaf("S110HD2P_LEAFCELL_LOGICB_Y2");

        Cell pre = getCell(name);

        if (pre != null)
            return pre;
        
        pre = new Cell(name);
        pre.put(pre_1, 0, 0, 0);
        pre.add(add_tie, 0, 0, 0); // tie cell
                              
        LogicB_con(pre,mux);

        return addCell(pre);
    	
    }

    private void LogicB_con(final Cell cell, final int mux){
        String name = "";

    	  // Same mux split as LogicA_con, choosing between the two B base leaves.
    	  if ( mux == 16 || mux == 8 || mux == 4 )
  	        name = "S110HDDP_LEAFCELL_LOGICB_Y16Y8Y4_BASE_CM_S11";
    	  else 
              name = "S110HDDP_LEAFCELL_LOGICB_Y2_BASE_CM_S11";
            	
    	final Cell A0 = leaf(name);
  
    	cell.add(A0,0,0,0); 
    }

    /**
     * Builds a 2x2 block of the 8T bitcell leaf. It places copies at (0,0), (w,0), (0,h) and (w,h)
     * with orientation codes 0, 6, 4 and 2, where w and h are the leaf's width and height. This
     * block is the unit that a_xNy2 and array_xNy2 stack.
     */
    private Cell smic_bitcell2x2() {
        final String name = "bitcell2x2";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell = smic_110dp_bitcell_v0p1();
        
        cell = new Cell(name);
        final int w = bitcell.width;
        final int h = bitcell.height; 
        cell.put(bitcell, 0, 0, 0);
        cell.put(bitcell, w, 0, 6);
        cell.put(bitcell, 0, h, 4);
        cell.put(bitcell, w, h, 2);
                 
        return addCell(cell);
    }

    /**
     * Pairs the plain strap with its VDDP variant, so the pair spans the same two columns as
     * smic_bitcell2x2. The VDDP copy sits at x = plain strap width with orientation code 6.
     */
    private Cell smic_bitcell_strap1x2() {
        final String name = "bitcell_strap1x2";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell = smic_110dp_strap_v0p1();
        final Cell bitcell_VDDP = smic_110dp_strap_v0p1_VDDP();
        
        cell = new Cell(name);
        final int w = bitcell.width;
        cell.put(bitcell, 0, 0, 0);
        cell.put(bitcell_VDDP, w, 0, 6);
                 
        return addCell(cell);
    }

    /**
     * Same pairing for the half straps. array_xNy2 and array_xNy2_mid put one pair at the bottom
     * of a stripe and one, with orientation code 4, at the top.
     */
    private Cell smic_bitcell_strap_half1x2() {
        final String name = "bitcell_strap_half1x2";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell = smic_110dp_strap_half_v0p1();
        final Cell bitcell_VDDP = smic_110dp_strap_half_v0p1_VDDP();
        
        cell = new Cell(name);
        final int w = bitcell.width;
        cell.put(bitcell, 0, 0, 0);
        cell.put(bitcell_VDDP, w, 0, 6);
                 
        return addCell(cell);
    }

    /**
     * 2x2 block of the STWL redundance leaf, laid out like smic_bitcell2x2. array_xNy2 stacks two
     * of these above its main rows.
     */
    private Cell smic_bitcell2x2_STWL() {
        final String name = "bitcell2x2_stwl";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell = smic_110dp_bitcell_stwl_v0p1();
        
        cell = new Cell(name);
        final int w = bitcell.width;
        final int h = bitcell.height; 
        cell.put(bitcell, 0, 0, 0);
        cell.put(bitcell, w, 0, 6);
        cell.put(bitcell, 0, h, 4);
        cell.put(bitcell, w, h, 2);
                 
        return addCell(cell);
    }

    /**
     * Stacks x/2 bitcell2x2 blocks and closes them with one strap pair in orientation code 4.
     * a_xNy2(48) is the repeating strapped block of array_xNy2: 24 blocks, then the strap.
     */
    private Cell a_xNy2(final int x) {
    	// 8, 16, 24, 32, 40, 48
    	assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
    	
        final String name = "a_x" + x + "y2";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell = smic_bitcell2x2();
        final Cell strap   = smic_bitcell_strap1x2();
        // The strap pair is stacked in the same column as the blocks, so its width must equal
        // theirs.
        assert bitcell.width == strap.width;
        
        cell = new Cell(name);
        for (int i=0; i<x/2; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        
        cell.put(strap, 0, cell.height, 4);
        
        return addCell(cell);
    }    
    
    /**
     * Same blocks as a_xNy2 without the closing strap, used as the last block of the main rows of
     * a stripe.
     */
    private Cell a_xNy2_top(final int x) {
    	// 8, 16, 24, 32, 40, 48
    	assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
    	
        final String name = "a_x" + x + "y2_top";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell = smic_bitcell2x2();

        cell = new Cell(name);
        for (int i=0; i<x/2; i++) {
            cell.put(bitcell, 0, cell.height, 0);
        }
        
        return addCell(cell);
    }  
    
    /**
     * Edge-column version of a_xNy2. Each of the x/2 passes stacks the single st leaf twice, once
     * with orientation code 0 and once with 4, so x leaves come before the strap.
     */
    private Cell a_xNy2_st(final int x) {
    	// 8, 16, 24, 32, 40, 48
    	assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
    	
        final String name = "a_x" + x + "y2_st";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell = smic_110dp_bitcell_st_v0p1();
        final Cell strap   = smic_110dp_strap_v0p1();
        assert bitcell.width == strap.width;
    	    
        cell = new Cell(name);
        for (int i=0; i<x/2; i++) {
            cell.put(bitcell, 0, cell.height, 0);
            cell.put(bitcell, 0, cell.height, 4);
        }
        
        cell.put(strap, 0, cell.height, 4);
               
        return addCell(cell);
    }    
    
    /**
     * Same st leaves as a_xNy2_st without the strap, used as the last main block of edge_xNy2_st.
     */
    private Cell a_xNy2_st_top(final int x) {
    	// 8, 16, 24, 32, 40, 48
    	assert x == 8 || x == 16 || x == 24 || x == 32 || x == 40 || x == 48;
    	
        final String name = "a_x" + x + "y2_st_top";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell bitcell = smic_110dp_bitcell_st_v0p1();   
        cell = new Cell(name);
        for (int i=0; i<x/2; i++) {
            cell.put(bitcell, 0, cell.height, 0);
            cell.put(bitcell, 0, cell.height, 4);
        }
       
        return addCell(cell);
    }
    
    /**
     * Builds one two-column bitcell stripe of x rows: a half strap, one bitcell2x2, the main rows,
     * two STWL redundance blocks, and a half strap in orientation code 4. The main rows follow
     * array_xdecA's 48-row plan of strapped a_x48y2 blocks and a strapless top. For example, x=112
     * gives n=2 and m=16, so two a_x48y2 and then a_x16y2_top; x=96 gives one a_x48y2 and then
     * a_x48y2_top.
     */
    private Cell array_xNy2(final int x) {
        int n = x/48;
        int m = x%48;
        
        final String name =  "bitcell_x" + x + "y2";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
        final Cell strap = smic_bitcell_strap_half1x2();
        final Cell redun = smic_bitcell2x2_STWL();
        final Cell bitcell = smic_bitcell2x2();
        final Cell bitcell48 = a_xNy2(48);
        final Cell bitcellm = m != 0 ? a_xNy2_top(m) : null; 
        final Cell bitcell48top = a_xNy2_top(48); 
        
        assert bitcell.width == strap.width;
        assert bitcell.width == redun.width;
    	    
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(bitcell, 0, strap.height, 0);
  
        // n=0 means x < 48, so only the m-row top block is placed. With x asserted to be at least
        // 32 and a multiple of 8, m is 32 or 40 here.
        if ( n == 0 ) 
        	cell.put(bitcellm, 0, cell.height, 0); 
        else if ( n == 1 && m == 0 )
        	cell.put(bitcell48top, 0, cell.height, 0); 
        else if ( n > 1 && m == 0) {
        	for (int i=0; i<n-1; i++) 
            	 cell.put(bitcell48, 0, cell.height, 0); 
        	
        	cell.put(bitcell48top, 0, cell.height, 0); 
        }
        else {
            // This branch is reached only with n >= 1 and m != 0, so the m-row top closes n
            // strapped blocks.
            for (int i=0; i<n; i++) 
            	cell.put(bitcell48, 0, cell.height, 0);      
        	if (m != 0)
        		cell.put(bitcellm, 0, cell.height, 0); 
        }

         cell.put(redun, 0, cell.height, 0);  
         cell.put(redun, 0, cell.height, 0);  
         cell.put(strap, 0, cell.height, 4);
             
        return addCell(cell);
    }
    
    /**
     * Builds the single-column edge stripe from the st leaf variants. From the bottom it places a
     * dummy, a half strap, two dummy redundance rows, the main rows, the st4a redundance row, a
     * half strap, and a top dummy. mux 2 swaps both dummies for their ymux2 variants, which is why
     * mux is part of the name.
     */
    private Cell edge_xNy2_st(final int x, final int mux) {
        int n = x/48;
        int m = x%48;
        
        final String name =  "edge_x" + x + "y" + mux + "y2_st";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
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
        
        assert bitcell.width == strap.width;
        assert bitcell.width == redun.width;
    	    
        cell = new Cell(name);
        if (mux == 2)
            cell.put(dummy2A, 0, 0, 0);
        else 
            cell.put(dummy,   0, 0, 0);
        
        cell.put(strap, 0, cell.height, 6);
        
        cell.put(down_redun, 0, cell.height, 6);  // dummy redundance cell
        cell.put(down_redun, 0, cell.height, 2);  // dummy redundance cell
        
        // The main rows use the same n and m cases as array_xNy2, with every piece in orientation
        // code 6.
        if ( n == 0 ) 
        	cell.put(bitcellm, 0, cell.height, 6); 
        else if ( n == 1 && m == 0 )
        	cell.put(bitcell48top, 0, cell.height, 6); 
        else if ( n > 1 && m == 0) {
        	for (int i=0; i<n-1; i++) 
            	 cell.put(bitcell48, 0, cell.height, 6); 
        	
        	cell.put(bitcell48top, 0, cell.height, 6); 
        }
        else {
            for (int i=0; i<n; i++) 
            	cell.put(bitcell48, 0, cell.height, 6);      
        	if (m != 0)
        		cell.put(bitcellm, 0, cell.height, 6); 
        }

        cell.put(redun, 0, cell.height, 6);  
        cell.put(strap, 0, cell.height, 2);
             
        if (mux == 2)
        	cell.put(dummy2B, 0, cell.height, 4);
        else
        	cell.put(dummyB, 0, cell.height, 4);
        
        return addCell(cell);
    }
    
    /**
     * Variant of array_xNy2 with the same bottom and main rows, except that the two STWL
     * redundance blocks at the top are replaced by one STWL_FB leaf before the closing half strap.
     */
    private Cell array_xNy2_mid(final int x) {
        int n = x/48;
        int m = x%48;
        
        final String name = "bitcell_x" + x + "y2_mid";
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
           
        final Cell strap = smic_bitcell_strap_half1x2();
        final Cell fb = smic_110dp_bitcell_stwl_fb_v0p1();
        final Cell bitcell = smic_bitcell2x2();
        final Cell bitcell48 = a_xNy2(48);
        final Cell bitcellm = m != 0 ? a_xNy2_top(m) : null; 
        final Cell bitcell48top = a_xNy2_top(48); 
         
        assert bitcell.width == strap.width;
        assert bitcell.width == fb.width;
    	    
        cell = new Cell(name);
        cell.put(strap, 0, 0, 0);
        cell.put(bitcell, 0, strap.height, 0);
  
        if ( n == 0 ) 
        	cell.put(bitcellm, 0, cell.height, 0); 
        else if ( n == 1 && m == 0 )
        	cell.put(bitcell48top, 0, cell.height, 0); 
        else if ( n > 1 && m == 0) {
        	for (int i=0; i<n-1; i++) 
            	 cell.put(bitcell48, 0, cell.height, 0); 
        	
        	cell.put(bitcell48top, 0, cell.height, 0); 
        }
        else {
            for (int i=0; i<n; i++) 
            	cell.put(bitcell48, 0, cell.height, 0);      
        	if (m != 0)
        		cell.put(bitcellm, 0, cell.height, 0); 
        }

        cell.put(fb, 0, cell.height, 0); 
        cell.put(strap, 0, cell.height, 4);
        
        return addCell(cell);
    }
    
    /**
     * Puts ymux/2 copies of the two-column stripe side by side, forming one bit's group of
     * columns. For example, ymux=8 gives four stripes.
     */
    private Cell array_xNyN (final int x, final int ymux) {
        final String name =  "array_x" + x + "y" + ymux;
        
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
    	final Cell axny2 = array_xNy2(x);        
        cell = new Cell(name);
        
        for (int i=0; i<ymux/2; i++) {
            cell.put(axny2, cell.width, 0, 0);
        }

        return addCell(cell);
    }
    
    /**
     * Same group as array_xNyN with the first stripe replaced by array_xNy2_mid. With ymux=2 the
     * group is that one mid stripe alone, since the loop runs ymux/2-1 = 0 times.
     */
    private Cell array_xNyN_mid (final int x, final int ymux) {
        final String name =  "array_x" + x + "y" + ymux + "_mid";

        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
    	final Cell axny2 = array_xNy2(x);
    	final Cell mid   = array_xNy2_mid(x); // replaces the first axny2
        cell = new Cell(name);
        
        cell.put(mid, cell.width, 0, 0);
        for (int i=0; i<ymux/2-1; i++) {
            cell.put(axny2, cell.width, 0, 0);
        }

        return addCell(cell);
    }
    
    /**
     * Lines up bits groups from left to right, with the mid variant at index bits/2. For example,
     * bits=5 puts mid at index 2, and bits=1 puts it at index 0.
     */
    private Cell array_xNyNbN_left (final int x, final int ymux, final int bits) {
        final int m = bits/2;
    	final String name =  "array_x" + x + "y" + ymux + "d"+ bits + "_left";

        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
    	final Cell axnyn = array_xNyN(x, ymux);
    	final Cell mid = array_xNyN_mid(x, ymux);
    	
        cell = new Cell(name);
        
        for (int i=0; i<bits; i++) {
        	if(i == m)
        		cell.put(mid, cell.width, 0, 0);
        	else
        		cell.put(axnyn, cell.width, 0, 0);
        }

        return addCell(cell);
    }
    
    /**
     * Right half of the array: bits plain groups with no mid variant, so a macro contains exactly
     * one mid group.
     */
    private Cell array_xNyNbN_right (final int x, final int ymux, final int bits) {
    	final String name =  "array_x" + x + "y" + ymux + "d"+ bits + "_right";

        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }
        
    	final Cell axnyn = array_xNyN(x, ymux);
    	
        cell = new Cell(name);
        
        for (int i=0; i<bits; i++) {
  
        	cell.put(axnyn, cell.width, 0, 0);
        }

        return addCell(cell);
    }
    
    /**
     * Assembles the top cell after checking x, mux and bits with asserts. From left to right it
     * places an edge column, the left half, an edge column, the centre column, another edge
     * column, the right half and a final edge column. Each half stacks, from the bottom up, the A
     * y-mux row, the A twist row, the bitcell array, the B twist row and the B y-mux row. The
     * centre column stacks logic A, the decoder block and logic B.
     */
    private Cell S110HDDP_XNYNDN(final int x, final int mux, final int bits) {
		assert 32 <= x && x <= 512;
        
        assert x%8 == 0;

		assert mux == 2 || mux == 4 || mux == 8 || mux == 16;

		if (mux == 2) {
        	// The bit limits per mux are the same ones checkSize applies: 144 for mux 2 and 4, 72
        	// for mux 8, and 36 for mux 16.
        	assert 2 <= bits && bits <= 144;
        }else if (mux == 4) {
        	assert 2 <= bits && bits <= 144;
        }else if (mux == 8) {
        	assert 2 <= bits && bits <= 72;
		}else if (mux == 16) {
			assert 2 <= bits && bits <= 36;
        }

    	// The name adds _BW, _RD and _S for bytewrite, rowredundancy and sop, so each flag
    	// combination is a different cell.
    	String name =  "S013HD2P_X" + x + "Y" + mux + "D" + bits;
        
    	if (bytewrite) {
    		name = name + "_BW"; 
    	}
    	
        if (rowredundancy) {
    		name = name + "_RD"; 
    	}

        if (sop) {
    		name = name + "_S"; 
    	}
        
        Cell cell = getCell(name);
        if ( cell != null ) {
    	    return cell;
        }

        
        // bits/2+bits%2 rounds up, so bits=9 gives 5 bits on the left and bits/2=4 on the right.
        // The left half, which holds the mid group, always gets the odd bit.
        final Cell left   = array_xNyNbN_left(x, mux, bits/2+bits%2);
        final Cell right  = array_xNyNbN_right(x, mux, bits/2);
        final Cell xdec  = array_xdec_sopAB(x,mux);
        final Cell logicA = LogicA_leafcell_XNYN_DP(x, mux);
        final Cell logicB = LogicB_leafcell_XNYN_DP(x, mux);
        final Cell ymux_lefta  = array_ymux_a(mux, bits/2+bits%2);
        final Cell ymux_leftb  = array_ymux_b(mux, bits/2+bits%2);

        final Cell ymux_righta = array_ymux_a(mux, bits/2);
        final Cell ymux_rightb = array_ymux_b(mux, bits/2);
        
        final Cell twistA_left = array_twistA(mux, bits/2+bits%2);
        final Cell twistB_left = array_twistB(mux, bits/2+bits%2);
        final Cell twistA_right = array_twistA(mux, bits/2);
        final Cell twistB_right = array_twistB(mux, bits/2);
        
        final Cell edge = edge_xNy2_st(x,mux);
        
        // Create cell
        cell = new Cell(name);
        int h=0;
        cell.put(edge, 0, 0, 0);
        cell.put(ymux_lefta, edge.width, 0, 0);
        cell.put(twistA_left, edge.width, ymux_lefta.height, 0);
        h = ymux_lefta.height + twistA_left.height;
        cell.put(left, edge.width, h, 0);
        h = h + left.height;
        cell.put(twistB_left, edge.width, h, 0);
        h = h + twistB_left.height;
        // The B y-mux row goes at the top of the half with orientation code 4, and h here is the
        // sum of the three rows below it.
        cell.put(ymux_leftb, edge.width, h, 4);
        // The left half's width is taken from ymux_leftb, so the second edge column starts right
        // after that row.
        int w=edge.width+ymux_leftb.width;
        cell.put(edge, w, 0, 6);
        w=w+edge.width;
        // The centre column starts at y=0 with logic A in orientation code 2, then the decoder
        // block and logic B above it. Its width is taken from logicB.
        cell.put(logicA, w, 0, 2);
        h = logicA.height;
        cell.put(xdec, w, h, 0);
        h = h+ xdec.height;
        cell.put(logicB, w, h, 0);
        w=w+logicB.width;
        cell.put(edge, w, 0, 0);
        w=w+edge.width;
        cell.put(ymux_righta, w, 0, 0);
        // Right-half y positions reuse the left half's cell heights, so both halves share the same
        // row boundaries.
        cell.put(twistA_right, w, ymux_lefta.height, 0);
        h = ymux_lefta.height + twistA_left.height;
        cell.put(right, w, h, 0);
        h = h+left.height;
        cell.put(twistB_right, w, h, 0);
        h = h + twistB_left.height;
        cell.put(ymux_rightb, w, h, 4);
        w=w+ymux_rightb.width;
        cell.put(edge, w, 0, 6);
    	
        return addCell(cell);
    }

    @Override
    protected Cell top(final int x, final int mux, final int bits) {
        // Builds the whole layout through S110HDDP_XNYNDN with the arguments unchanged.
        return S110HDDP_XNYNDN(x,mux,bits);
    }
 
    /**
     * Renames pins in array order, keeping one counter per kind: DATA becomes DB[n], DOUT becomes
     * QA[n] and BWEN becomes BWENB[n], while other texts keep their names. For example, DATA,
     * DOUT, DATA become DB[0], QA[0], DB[1].
     */
    @Override 
    protected void indexPort(final Text[] texts) {
        int db  = 0;
        int qa  = 0;
        int bwenb = 0;

        for (int i=0; i<texts.length; i++) {
        	if ( texts[i].str.equals("DATA") ) {
        		texts[i].str = "DB[" + db + "]";
        		db++;
            }
        	else if ( texts[i].str.equals("DOUT")) {		
        		texts[i].str = "QA[" + qa + "]";
		    	qa++;
            }
        	
        	else if (texts[i].str.equals("BWEN")) {		
        		// for bit-write
        		texts[i].str = "BWENB[" + bwenb + "]";
        		bwenb++;
            }
        }
    }
   
    
    /* Codify definition of a size in a given configuration */
    @Override
    public boolean checkSize(int words, int mux, int bits) {
        // Any mux other than 2, 4, 8 or 16 is rejected before the word and bit limits are checked.
        if (mux != 2 && mux != 4 && mux != 8 && mux != 16) {
    	    return false;
        }

        // Each lower word bound is 32 times its mux (64/2, 128/4, 256/8, 512/16), the same 32 that
        // S110HDDP_XNYNDN asserts as its smallest x. The bit limits match its asserts.
        if (mux == 2) {
            if (words < 64 || 1024 < words || bits < 2 || 144 < bits) {
                return false;
            }
        } else if (mux == 4) {
            if (words < 128 || 1024 < words || bits < 2 || 144 < bits) {
        	    return false;
            }
        } else if (mux == 8) {
            // Dividing each upper word bound by its mux gives 1024/2=512, 1024/4=256, 4096/8=512
            // and 8192/16=512.
            if (words < 256 || 4096 < words || bits < 2 || 72 < bits) {
                return false;
            }
        } else if (mux == 16) {
            if (words < 512 || 8192 < words || bits < 2 || 36 < bits) {
                return false;
            }
        }

        // Reached only when mux is one of the four values and both words and bits lie inside that
        // mux's limits. For example, words=2048, mux=8, bits=64 passes, since 256 <= 2048 <= 4096
        // and 2 <= 64 <= 72.
        return true;
    }

}
