/*
 * Assembles a memory array layout with A and B ports from named leaf cells and returns it through
 * top(x, mux, bits), where x is the row count, mux the column multiplex and bits the word width.
 * The bits are split into a left and a right half. Each half has bit-cell column groups framed by
 * twist rows, column-mux rows at the bottom and top, and edge columns. A centre column between the
 * halves holds the A and B logic blocks around the paired row-decoder columns. Every composite
 * builder first asks getCell for a cell under a name built from its parameters and returns it if
 * found; otherwise it builds the cell and registers it with addCell, so shared sub-cells are made
 * once. The column-mux getters also record their leaf height in middle, which indexPort uses to
 * name DATA, DOUT and BWEN texts for side A or B, so indexPort relies on those getters having run
 * during building.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S110HDDP_CM extends S65NLLMemory{
	/**
	 * Height of the most recently fetched column-mux leaf. It is set by each YMXNSAWR getter and
	 * read by indexPort as the boundary between side-A and side-B texts; it stays 0 until one of
	 * those getters runs.
	 */
	private int middle;
	
	/**
	 * Each of these getters fetches one named leaf cell through leaf, so the composite builders
	 * below call them instead of repeating the leaf names.
	 */
	private Cell smic_110dp_bitcell_v0p1() {
		return leaf("BITCELL8T");
	}
	
	private Cell smic_110dp_bitcell_stwl_v0p1() {
		Cell logic = leaf("BITCELL8T_STWL_redundance");
		if (logic.ports == null) {
			logic.ports = new ArrayList<>();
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
	

	/**
	 * Twelve connection leaves in three families of four. XDEC_CON places them along the decoder
	 * columns and fetches the higher-numbered ones only for larger row counts.
	 */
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
	// Places the PXA/PXB/PXC connection cells along the decoder column for x rows
	private void XDEC_CON(Cell k,int x,int mux) {
		// Each higher-numbered leaf is fetched only when x exceeds the first row its loop below
		// starts from (A1 needs x > 8, C3 needs x > 384). When the reference is null, its loop
		// exits before the first pass, so k.add never receives null.
		Cell A0 = XDEC_CON_PXA0();
		Cell A1 = (x>8  )?XDEC_CON_PXA1():null;
		Cell A2 = (x>16 )?XDEC_CON_PXA2():null;
		Cell A3 = (x>24 )?XDEC_CON_PXA3():null;
		Cell B0 = XDEC_CON_PXB0();
		Cell B1 = (x>32 )?XDEC_CON_PXB1():null;
		Cell B2 = (x>64 )?XDEC_CON_PXB2():null;
		Cell B3 = (x>96 )?XDEC_CON_PXB3():null;
		Cell C0 = XDEC_CON_PXC0();
		Cell C1 = (x>128)?XDEC_CON_PXC1():null;
		Cell C2 = (x>256)?XDEC_CON_PXC2():null;
		Cell C3 = (x>384)?XDEC_CON_PXC3():null;
		
		// xdec4_h equals 4 * xdec (4 * 8800 = 35200), so one 32-row step of j moves as far as four
		// 8-row steps. strap is added once for every 48 rows below a leaf, matching the strap that
		// follows every six decoder leaves in the decoder stacks.
		int xdec4_h=35200;
		int strap=2020;
		int xdec=8800;
		
		int A0_x=7900;
		int A0_y1=4330+1600;
		
		int A1_x=7250;
		int A1_y1=14795;
		
		int A2_x=6550;
		int A2_y1=23595;
		
		int A3_x=5850;
		int A3_y1=32395;
		
		int B0_x=5150;
		int B0_y1=3685+1800;
		
		
		int B1_x=4450;
		int B1_y1=40685;
		
		int B2_x=3750;
		int B2_y1=77905;
		
		int B3_x=3050;
		int B3_y1=115125;
		
		int C0_x=2350;
		int C0_y1=3175+1800;
		
		int C1_x=1650;
		int C1_y1=149815;
		
		int C2_x=950;
		int C2_y1=296675;
		
		int C3_x=250;
		int C3_y1=443535;
		
		// A0 to A3 repeat every 32 rows at row offsets 0, 8, 16 and 24. For A0 with x = 128, rows
		// 0, 32, 64 and 96 give j = 0..3 and m = 0, 0, 1, 2, so y = 5930, 41130, 78350 and 115570.
		for(int i=0;i<x;i+=32) {
			int j=i/32;
			int m=i/48;
			int A0_y=A0_y1+j*xdec4_h+m*strap;
			k.add(A0, A0_x, A0_y, 0);
		}
		for(int i=8;i<x;i+=32) {
			int j=i/32;
			int m=i/48;
			int A1_y=A1_y1+j*xdec4_h+m*strap;
			k.add(A1, A1_x, A1_y, 0);
		}
		for(int i=16;i<x;i+=32) {
			int j=i/32;
			int m=i/48;
			int A2_y=A2_y1+j*xdec4_h+m*strap;
			k.add(A2, A2_x, A2_y, 0);
		}
		for(int i=24;i<x;i+=32) {
			int j=i/32;
			int m=i/48;
			int A3_y=A3_y1+j*xdec4_h+m*strap;
			k.add(A3, A3_x, A3_y, 0);
		}
		
		// B0 covers rows 0..31 of every 128-row block, one leaf per 8 rows, with y = B0_y1 + (row
		// / 8) * xdec + (row / 48) * strap. Each step has its own row < x test because x is only a
		// multiple of 8. With x = 16, only rows 0 and 8 get a leaf, at 5485 and 14285.
		for(int i=0;i<x;i+=128) {
			int m0=i/48;
			int j0=i/8;
			int B0_y=B0_y1+j0*xdec+m0*strap;
			if(i+0< x)k.add(B0, B0_x, B0_y, 0);
			
			int m1=(i+8)/48;
			int j1=(i+8)/8;
			B0_y=B0_y1+j1*xdec+m1*strap;
			if(i+8 < x)k.add(B0, B0_x, B0_y, 0);
			
			int m2=(i+16)/48;
			int j2=(i+16)/8;
			B0_y=B0_y1+j2*xdec+m2*strap;
			if(i+16< x)k.add(B0, B0_x, B0_y, 0);
			
			int m3=(i+24)/48;
			int j3=(i+24)/8;
			B0_y=B0_y1+j3*xdec+m3*strap;
			if(i+24 < x)k.add(B0, B0_x, B0_y, 0);
			
		}
		// B1 takes rows 32..63 of each 128-row block. Subtracting 32 makes the row step relative
		// to B1_y1, while the strap count still uses the absolute row. For x = 64, rows 32, 40, 48
		// and 56 give y = 40685, 49485, 60305 and 69105.
		for(int i=32;i<x;i+=128) {
			int m0=i/48;
			int j0=(i-32)/8;
			int B1_y=B1_y1+j0*xdec+m0*strap;
			if(i+0< x)k.add(B1, B1_x, B1_y, 0);
			
			int m1=(i+8)/48;
			int j1=(i+8-32)/8;
			B1_y=B1_y1+j1*xdec+m1*strap;
			if(i+8 < x)k.add(B1, B1_x, B1_y, 0);
			
			int m2=(i+16)/48;
			int j2=(i+16-32)/8;
			B1_y=B1_y1+j2*xdec+m2*strap;
			if(i+16< x)k.add(B1, B1_x, B1_y, 0);
			
			int m3=(i+24)/48;
			int j3=(i+24-32)/8;
			B1_y=B1_y1+j3*xdec+m3*strap;
			if(i+24 < x)k.add(B1, B1_x, B1_y, 0);
			
		}
		
		// B2 and B3 follow the same pattern for rows 64..95 and 96..127. Subtracting 1 or 2 from
		// the strap count cancels the straps under the first block's first row (64 / 48 = 1, 96 /
		// 48 = 2), so that leaf sits exactly at its *_y1.
		for(int i=64;i<x;i+=128) {
			int m0=(i/48)-1;
			int j0=(i-64)/8;
			int B2_y=B2_y1+j0*xdec+m0*strap;
			if(i+0< x)k.add(B2, B2_x, B2_y, 0);
			
			int m1=(i+8)/48-1;
			int j1=(i+8-64)/8;
			B2_y=B2_y1+j1*xdec+m1*strap;
			if(i+8 < x)k.add(B2, B2_x, B2_y, 0);
			
			int m2=(i+16)/48-1;
			int j2=(i+16-64)/8;
			B2_y=B2_y1+j2*xdec+m2*strap;
			if(i+16< x)k.add(B2, B2_x, B2_y, 0);
			
			int m3=(i+24)/48-1;
			int j3=(i+24-64)/8;
			B2_y=B2_y1+j3*xdec+m3*strap;
			if(i+24 < x)k.add(B2, B2_x, B2_y, 0);
			
		}
		
		for(int i=96;i<x;i+=128) {
			int m0=(i/48)-2;
			int j0=(i-96)/8;
			int B3_y=B3_y1+j0*xdec+m0*strap;
			if(i+0< x)k.add(B3, B3_x, B3_y, 0);
			
			int m1=(i+8)/48-2;
			int j1=(i+8-96)/8;
			B3_y=B3_y1+j1*xdec+m1*strap;
			if(i+8 < x)k.add(B3, B3_x, B3_y, 0);
			
			int m2=(i+16)/48-2;
			int j2=(i+16-96)/8;
			B3_y=B3_y1+j2*xdec+m2*strap;
			if(i+16< x)k.add(B3, B3_x, B3_y, 0);
			
			int m3=(i+24)/48-2;
			int j3=(i+24-96)/8;
			B3_y=B3_y1+j3*xdec+m3*strap;
			if(i+24 < x)k.add(B3, B3_x, B3_y, 0);
			
		}
		
		// C0 to C3 each cover one 128-row range with a leaf every 8 rows, bounded by both the
		// range end and x. The constant subtracted from i / 48 in C1 to C3 (2, 5, 8) equals the
		// strap count at the range start (128 / 48 = 2, 256 / 48 = 5, 384 / 48 = 8), so m restarts
		// at 0 in each range.
		for(int i=0;i<128&&i<x;i+=8) {
			int j=i/8;
			int m=i/48;
			int C0_y=C0_y1+j*xdec+m*strap;
			k.add(C0, C0_x, C0_y, 0);
		}
		// 128 ~ 256
		
		for(int i=128;i<256&&i<x;i+=8) {
			int j=(i-128)/8;
			int m=i/48-2;
			int C1_y=C1_y1+j*xdec+m*strap;
			k.add(C1, C1_x, C1_y, 0);
		}
		
		for(int i=256;i<384&&i<x;i+=8) {
			int j=(i-256)/8;
			int m=i/48-5;
			int C2_y=C2_y1+j*xdec+m*strap;
			k.add(C2, C2_x, C2_y, 0);
		}
		
		for(int i=384;i<512&&i<x;i+=8) {
			int j=(i-384)/8;
			int m=i/48-8;
			int C3_y=C3_y1+j*xdec+m*strap;
			k.add(C3, C3_x, C3_y, 0);
		}
	}
	
	/**
	 * Stacks x / 8 A-side decoder leaves with no strap, forming the topmost block of a decoder
	 * column. x is 8..48 in steps of 8; for example, 24 gives three leaves. The result is cached
	 * under a name holding x.
	 */
	private Cell xdec_xN_top_A(int x) {
		assert (x==8||x==16||x==24||x==32||x==40||x==48);
		int m=x/8;
		
		String name = "xdec_xa_top"+x;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_110dp_xdecA_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        
        assert bitcell.width == strap.width;
        
        k = new Cell(name);
        for(int i=0;i<m;i++) {
        	k.put(bitcell,0,k.height,0);
        }
        return addCell(k);
	}
	
/**
 * B-side counterpart of xdec_xN_top_A: x / 8 B decoder leaves stacked with no strap.
 */
private Cell xdec_xN_top_B(int x) {
		
		assert (x==8||x==16||x==24||x==32||x==40||x==48);
		int m=x/8;
		
		String name = "xdec_xb_top"+x;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_110dp_xdecB_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        
        assert bitcell.width == strap.width;
        
        k = new Cell(name);
        for(int i=0;i<m;i++)
        	k.put(bitcell,0,k.height,0);
        return addCell(k);
	}
	
	/**
	 * Only the 48-row size is accepted: six B decoder leaves followed by one decoder strap, the
	 * repeating unit placed below a top block.
	 */
	private Cell xdec_xN_B(int x) {
		
		assert (x==48);
		int m=x/8;
		
		String name = "xdec_xb"+x;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_110dp_xdecB_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        
        assert bitcell.width == strap.width;
        
        k = new Cell(name);
        for(int i=0;i<m;i++)
        	k.put(bitcell,0,k.height,0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
	}
	
	/**
	 * A-side version of the strapped 48-row unit: six A decoder leaves and one strap.
	 */
	private Cell xdec_xN_A(int x) {
		
		assert (x==48);
		int m=x/8;
		
		String name = "xdec_xa"+x;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_110dp_xdecA_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        
        assert bitcell.width == strap.width;
        
        k = new Cell(name);
        for(int i=0;i<m;i++)
        	k.put(bitcell,0,k.height,0);
        k.put(strap, 0, k.height, 0);
        return addCell(k);
	}
	
	
	
	/**
	 * Builds the A-side decoder column. The top builder asserts that rows is a multiple of 8, so
	 * the remainder m is always a size xdec_xN_top_A accepts. Full 48-row blocks, each ending in a
	 * strap, sit under one strapless top block. For example, rows = 104 gives two strapped 48
	 * blocks and a top block of 8, so no strap ends the column.
	 */
	private Cell array_xdecA(int rows,int mux) {		//依靠输入的XN 内容
		int n=rows/48;
		int m=rows%48;
		String name = "array_xdeca"+rows;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell48 = xdec_xN_A(48);
        Cell bitcelltop = m != 0 ? xdec_xN_top_A(m) : null;
        Cell bitcelltop48 = xdec_xN_top_A(48);
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        
        
        
        k = new Cell(name);
        
        if(m!=0&&n!=0) {	
        	for(int i=0;i<n;i++)
            	k.put(bitcell48,0,k.height,0);
        	k.put(bitcelltop,0,k.height,0);
        }
        if(m!=0&&n==0) {
        	k.put(bitcelltop,0,k.height,0);
        }
        // With an exact multiple of 48, the last block is the strapless 48 top block. rows = 48
        // uses that block alone, and rows = 96 puts one strapped block under it.
        if(m==0&&n!=0) {
        	if(n==1) 
        		k.put(bitcelltop48,0,k.height,0);
        	else {
        		for(int i=0;i<n-1;i++)
                	k.put(bitcell48,0,k.height,0);
        		k.put(bitcelltop48,0,k.height,0);
        	}
        		
        }
        
        
        // XDEC_CON adds one strap height per 48 rows below each leaf, matching the strap that ends
        // each 48-row block stacked here.
        XDEC_CON(k, rows, mux);
        
        
        
        return addCell(k);
	}
	
	
	
	/**
	 * Pairs the two decoder columns. The A column (RWL leaf, decoder stack, SOP leaf) stacks
	 * upward at x = 0 with code 6, and the B column starts at w, the width of the A-side SOP leaf.
	 */
	private Cell array_xdec_sopAB(int x,int mux)
	{
		String name ="xdec_sopAB"+x;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell xdecA = array_xdecA(x, mux);
        Cell xdecB = array_xdecB(x, mux);
        Cell rwl_b = RWL_B();
        Cell sop_b = SOP_B();
        Cell rwl_a = RWL_A();
        Cell sop_a = SOP_A();
        int w=sop_a.width;
        int h=rwl_a.height+xdecA.height;
        
        k=new Cell (name);
        k.put(rwl_a, 0, 0, 6);
        k.put(xdecA, 0,k.height, 6);
        k.put(sop_a, 0,k.height, 6);
        k.put(rwl_b, w, 0, 0);
        k.put(xdecB, w, rwl_b.height, 0);
        // sop_b is placed at h, the A column's RWL-plus-decoder height, rather than on top of
        // xdecB, so both SOP leaves share one y.
        k.put(sop_b, w, h,0);
        return addCell(k);
	}
	
	
	
	/**
	 * Builds the B-side decoder column from rows / 8 leaves, with a strap before leaves 6, 12, 18
	 * and so on, so none ends the column. The xdec_mid leaf replaces a regular leaf near the
	 * centre. With an even count it is index m - 1 (rows = 64: n = 8, index 3); with an odd count
	 * it is index m (rows = 72: n = 9, index 4, four leaves on each side).
	 */
	private Cell array_xdecB(int rows,int mux) {	// 依靠输入的XN 内容
		int n=rows/8;
		int m=n/2;	
		String name = "array_xdecb"+rows;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_110dp_xdecB_v0p1();
        Cell xdec_mid = smic_110dp_xdecb_emclkb_v0p1();
        Cell strap = smic_110dp_xdec_strap_v0p1();
        Cell strap_top = smic_110dp_xdec_strap_top_v0p1();
        
        
        k = new Cell(name);
        for(int i=0;i<n;i++) {
        	if(i%6==0&&i!=0) {
        		k.put(strap, 0, k.height, 0);
        	}
        	if(n%2==0) {		// 偶数格
        		if(i+1==m) k.put(xdec_mid,0,k.height,0);
        		else k.put(bitcell,0,k.height,0);
        	}
        	else {
        		if(i==m)k.put(xdec_mid,0,k.height,0);
        		else k.put(bitcell,0,k.height,0);
        	}
        }
        
        XDEC_CON(k, rows, mux);
        
        return addCell(k);
	}
	
	/**
	 * Fetches the column-mux leaf for mux, taking the BW variant when bytewrite is set, and
	 * records its height in middle on every call. The port list is built only once per leaf, while
	 * ports is still null. It holds VDDP, VDDC and VSS from the m4 text layer, plus DATA and DOUT
	 * from the ttxt layer, and BWEN as well when bytewrite is set. The BW and plain leaves are
	 * separate cells, so each list matches the setting under which it was built.
	 */
	private Cell YMXNSAWR_110DP(int mux) {
		Cell ymx = bytewrite?leaf("S110HDDP_YMX"+mux+"SAWR_BW"):leaf("S110HDDP_YMX"+mux+"SAWR");
		middle = ymx.height;
		if (ymx.ports == null) {
			ymx.ports = new ArrayList<>();
			assert ymx.texts != null;
			for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
				Text text = i.next();
				if (text.layer == m4txtlayer) {
					if (text.str.equals("VDDP") ||
							text.str.equals("VDDC") ||
							text.str.equals("VSS"))
						ymx.ports.add(text);
				} else if (text.layer == ttxtlayer) {
					if (bytewrite && (text.str.equals("BWEN")))
						ymx.ports.add(text);
					if (text.str.equals("DATA") || text.str.equals("DOUT")) {
						ymx.ports.add(text);
					}
				}
			}
		}
		return ymx;
	}
	
	/**
	 * Same port scan as YMXNSAWR_110DP, always on the two-way leaf; it also overwrites middle with
	 * that leaf's height.
	 */
	private Cell YMXNSAWR_110DP_M2_NOMIRROR_LF() {
		Cell ymx = bytewrite?leaf("S110HDDP_YMX2SAWR_BW"):leaf("S110HDDP_YMX2SAWR");
		middle = ymx.height;
		if (ymx.ports == null) {
			ymx.ports = new ArrayList<>();
			assert ymx.texts != null;
			for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
				Text text = i.next();
				if (text.layer == m4txtlayer) {
					if (text.str.equals("VDDP") ||
							text.str.equals("VDDC") ||
							text.str.equals("VSS"))
						ymx.ports.add(text);
				} else if (text.layer == ttxtlayer) {
					if (bytewrite && (text.str.equals("BWEN")))
						ymx.ports.add(text);
					if (text.str.equals("DATA") || text.str.equals("DOUT")) {
						ymx.ports.add(text);
					}
				}
			}
		}
		return ymx;
	}
	
	/**
	 * Mirrored two-way leaf, with the same port scan and the same middle update.
	 */
	private Cell YMXNSAWR_110DP_M2_LF() {
		Cell ymx = bytewrite?leaf("S110HDDP_YMX2SAWR_BW_MIRR"):leaf("S110HDDP_YMX2SAWR_MIRR");
		middle = ymx.height;
		if (ymx.ports == null) {
			ymx.ports = new ArrayList<>();
			assert ymx.texts != null;
			for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
				Text text = i.next();
				if (text.layer == m4txtlayer) {
					if (text.str.equals("VDDP") ||
							text.str.equals("VDDC") ||
							text.str.equals("VSS"))
						ymx.ports.add(text);
				} else if (text.layer == ttxtlayer) {
					if (bytewrite && (text.str.equals("BWEN")))
						ymx.ports.add(text);
					if (text.str.equals("DATA") || text.str.equals("DOUT")) {
						ymx.ports.add(text);
					}
				}
			}
		}
		return ymx;
	}
	
	/**
	 * Wraps the mirrored two-way leaf together with the AB hole leaf added at the same origin. The
	 * name follows bytewrite, so the BW and plain composites are cached apart. On a cache hit the
	 * inner getter is not called, so middle keeps its previous value.
	 */
	private Cell YMXNSAWR_110DP_M2() {
		String name1 = "S110HDDP_YMX2SAWR_2_MIRROR";
		String name2 = "S110HDDP_YMX2SAWR_2_MIRROR_BW";
		String name = bytewrite?name2:name1;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell ymx_hole = leaf("S110HDDP_YMX2SAWR_AB");
        Cell ymux = YMXNSAWR_110DP_M2_LF();
        k = new Cell(name);
        k.put(ymux,0,0,0);
        k.add(ymx_hole,0,0,0);
        return addCell(k);
	}
	
	/**
	 * Non-mirrored counterpart of YMXNSAWR_110DP_M2, built the same way and with the same cache
	 * behaviour.
	 */
	private Cell YMXNSAWR_110DP_M2_N() {
		String name1 = "S110HDDP_YMX2SAWR_2_NOMIRROR";
		String name2 = "S110HDDP_YMX2SAWR_2_NOMIRROR_BW";
		String name = bytewrite?name2:name1;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell ymx_hole = leaf("S110HDDP_YMX2SAWR_AB");
        Cell ymux = YMXNSAWR_110DP_M2_NOMIRROR_LF();
        k = new Cell(name);
        k.put(ymux,0,0,0);
        k.add(ymx_hole,0,0,0);
        return addCell(k);
	}
	
	/**
	 * Mux 4 and 8 use the fan variant of the twist leaf; every other mux, such as 2 or 16, gets
	 * the plain one.
	 */
	private Cell YMUX_CAP_TWIST_A(int mux) {
		if(mux == 4||mux == 8)
			return leaf("S110HDDP_YMX_twist_A_fan");
		return leaf("S110HDDP_YMX_twist_A");
		
	}
	
	private Cell YMUX_CAP_TWIST_B(int mux) {
		if(mux == 4||mux == 8)
			return leaf("S110HDDP_YMX_twist_B_fan");
		return leaf("S110HDDP_YMX_twist_B");
		
	}
	
	
	/**
	 * Places mux / 2 twist leaves side by side, each at the current width, so mux = 8 gives four
	 * leaves. The row is cached per mux.
	 */
	private Cell YMUXN_CAP_TWIST_A(int mux) {
		String name = "Y"+mux+"twist_A";
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = YMUX_CAP_TWIST_A(mux);
        
        k = new Cell(name);
        for (int i = 0; i < (mux / 2); ++i) {
            k.put(bitcell, k.width, 0, 0);
        }
        return addCell(k);
	}
	
	/**
	 * B-row counterpart of YMUXN_CAP_TWIST_A.
	 */
	private Cell YMUXN_CAP_TWIST_B(int mux) {
		String name = "Y"+mux+"twist_B";
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = YMUX_CAP_TWIST_B(mux);
        
        k = new Cell(name);
        for (int i = 0; i < (mux / 2); ++i) {
            k.put(bitcell, k.width, 0, 0);
        }
        return addCell(k);
	}
	
	/**
	 * 
	 * 输入参数为
	 * YMUX:MUX决定YMXNSAWR为何唯一项
	 * BIT决定被Y确定的SA个数
	 */
	
	private Cell array_ymux(int mux,int bits) {
		// The name carries mux, bits and the bytewrite, rowredundancy and sop flags, so a cached
		// row is reused only for the same settings.
		String name = "array_Y"+mux+"B"+bits;
		if (bytewrite)
        	name += "_BW";
        if (rowredundancy)
        	name += "_RD";
        if (sop)
        	name += "_S";
        
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        
        // The result is not kept here; the call registers the A twist row for this mux before
        // array_twistA asks for it.
        YMUXN_CAP_TWIST_A(mux);
        // Each of these getter calls can update middle as a side effect, before the row is built.
        Cell bitcell = YMXNSAWR_110DP(mux);
        Cell bitcell_M2_NOMIRROR = YMXNSAWR_110DP_M2_N();
        Cell bitcell_M2 = YMXNSAWR_110DP_M2();
        
        k = new Cell(name);
        
        // For any mux other than 2, every bit uses the same leaf side by side. For mux 2, the bits
        // alternate between the non-mirrored composite (even index, code 0) and the mirrored one
        // (odd index, code 6), so bits = 3 gives non-mirrored, mirrored, non-mirrored.
        if(mux!=2) {
        	for (int i = 0; i < (bits); ++i) {
                 k.put(bitcell, k.width, 0, 0);
             } 	
        }
        else {
        	for (int i = 0; i < (bits); ++i) {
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
 * Repeats the A twist row once per bit, using code 6 on odd bits when mux is 2 so the row follows
 * the same alternation as array_ymux. The discarded YMXNSAWR_110DP call still sets middle and
 * fills that leaf's ports.
 */
private Cell array_twistA(int mux,int bits) {
		
		String name = "array_twistA"+mux+"B"+bits;
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell twist = YMUXN_CAP_TWIST_A(mux);
        YMXNSAWR_110DP(mux);
        k = new Cell(name);
        if(mux!=2) {
        	for (int i = 0; i < (bits); ++i) {
                 k.put(twist, k.width, 0,0);
             } 	
        }
        else {
        	for (int i = 0; i < (bits); ++i) {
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
 * B-side twist row, built exactly like array_twistA.
 */
private Cell array_twistB(int mux,int bits) {
	
	String name = "array_twistB"+mux+"B"+bits;
	Cell k = getCell(name);
    if (k != null)
        return k;
    
    Cell twist = YMUXN_CAP_TWIST_B(mux);
    YMXNSAWR_110DP(mux);
    k = new Cell(name);
    if(mux!=2) {
    	for (int i = 0; i < (bits); ++i) {
             k.put(twist, k.width, 0,0);
         } 	
    }
    else {
    	for (int i = 0; i < (bits); ++i) {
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
	 * Rounds the row count up to an available logic leaf size: 32 stays 32, values above 32 up to
	 * 64 become 64, then 128, 256 and 512, so x = 96 uses the X128 leaf. On the first fetch of a
	 * leaf, its ports are collected: VDDP and VSS from the m4 text layer, and CENA, CLKA, WENA and
	 * every AA< address text from the ttxt layer.
	 */
	private Cell LogicA_leafcell_XNYN_DP_LF(int x,int y) {
		int n=0;
		if(x==32)n=32;else
		if(x<=64)n=64;else
		if(x<=128)n=128;else
		if(x<=256)n=256;else
		if(x<=512)n=512;
		Cell logic = leaf("S110HDDP_LEAFCELL_LOGICA_X"+n+"Y"+y);
		
		if (logic.ports == null) {
			logic.ports = new ArrayList<>();
			assert logic.texts != null;
			for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
				Text text = i.next();
				if (text.layer == m4txtlayer) {
					if (text.str.equals("VDDP")||text.str.equals("VSS"))
						logic.ports.add(text);
				} else if (text.layer == ttxtlayer) {
					if (text.str.equals("CENA")||text.str.equals("CLKA")||
							text.str.equals("WENA")||text.str.startsWith("AA<"))
						logic.ports.add(text);
				}
			}
		}
		
		return logic;
	}
	
	/**
	 * The rounded leaf is fetched before the cache check, so its port list is filled even on a
	 * cache hit. The composite name keeps the exact row count, so sizes sharing one leaf still get
	 * separate composites, each with the base leaf from LogicA_con added at the origin.
	 */
	private Cell LogicA_leafcell_XNYN_DP(int rows,int mux) {
		String name = "S110HDDP_LEAFCELL_LOGICA_X"+rows+"Y"+mux+"_CM_S11";
		
		
		Cell pre_1 = LogicA_leafcell_XNYN_DP_LF(rows,mux);
		Cell pre = getCell(name);
        if (pre != null)
            return pre;
        pre = new Cell(name);
        pre.put(pre_1,0,0,0);
        LogicA_con(pre,mux);
        return addCell(pre);
	}
	/**
	 * Chooses the base leaf by mux: one shared leaf for 16, 8 and 4, and the Y2 leaf for any other
	 * value.
	 */
	private void LogicA_con(Cell k,int mux) {
		String name="";
		if(mux==16||mux==8||mux==4) {
			name="S110HDDP_LEAFCELL_LOGICA_Y16Y8Y4_BASE_CM_S11";
		}
		else {
			name="S110HDDP_LEAFCELL_LOGICA_Y2_BASE_CM_S11";
		}
		Cell A0 = leaf(name);
				
		k.add(A0, 0, 0, 0);
		
    }
	
	
	/**
	 * B-port version of the logic leaf with the same size rounding. It collects VDDP and VSS plus
	 * CENB, CLKB, WENB and every AB< address text.
	 */
	private Cell LogicB_leafcell_XNYN_DP_LF(int x,int y) {
		int n=0;
		if(x==32)n=32;else
		if(x<=64)n=64;else
		if(x<=128)n=128;else
		if(x<=256)n=256;else
		if(x<=512)n=512;
		Cell logic = leaf("S110HDDP_LEAFCELL_LOGICB_X"+n+"Y"+y);

		if (logic.ports == null) {
			logic.ports = new ArrayList<>();
			assert logic.texts != null;
			for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
				Text text = i.next();
				if (text.layer == m4txtlayer) {
					if (text.str.equals("VDDP")||text.str.equals("VSS"))
						logic.ports.add(text);
				} else if (text.layer == ttxtlayer) {
					if (text.str.equals("CENB")||text.str.equals("CLKB")||
							text.str.equals("WENB")||text.str.startsWith("AB<"))
						logic.ports.add(text);
				}
			}
		}

		return logic;
	}

	/**
	 * Same order as LogicA_leafcell_XNYN_DP: leaf fetch, cache check, then the leaf plus the base
	 * leaf from LogicB_con.
	 */
	private Cell LogicB_leafcell_XNYN_DP(int rows,int mux) {
		String name = "S110HDDP_LEAFCELL_LOGICB_X"+rows+"Y"+mux+"S11";


		Cell pre_1 = LogicB_leafcell_XNYN_DP_LF(rows,mux);
		Cell pre = getCell(name);
        if (pre != null)
            return pre;
        pre = new Cell(name);
        pre.put(pre_1,0,0,0);
        LogicB_con(pre,mux);
        return addCell(pre);
	}
	/**
	 * Same mux choice as LogicA_con, using the B base leaves.
	 */
	private void LogicB_con(Cell k,int mux) {
		String name="";
		if(mux==16||mux==8||mux==4) {
			name="S110HDDP_LEAFCELL_LOGICB_Y16Y8Y4_BASE_CM_S11";
		}
		else {
			name="S110HDDP_LEAFCELL_LOGICB_Y2_BASE_CM_S11";
		}
		Cell A0 = leaf(name);

		k.add(A0, 0, 0, 0);

    }

	
	/**
	 * Tiles one bit cell into a 2 by 2 block. The copies go at (0,0), (w,0), (0,h) and (w,h) with
	 * codes 0, 6, 4 and 2, so the block is two cells wide and two cells high.
	 */
	private Cell smic_bitcell2x2() {
		String name = "bitcell2x2";
        Cell k = getCell(name);
        if (k != null)
            return k;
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
	 * Pairs the plain strap with the VDDP strap to its right, offset by the plain strap's width.
	 * a_xNy2 asserts that this pair is as wide as the 2 by 2 bit-cell block.
	 */
	private Cell smic_bitcell_strap1x2() {
		String name = "bitcell_strap1x2";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = smic_110dp_strap_v0p1();

        Cell bitcell_VDDP= smic_110dp_strap_v0p1_VDDP();
			k = new Cell(name);
			int w = bitcell.width;
			k.put(bitcell, 0, 0, 0);
			k.put(bitcell_VDDP, w, 0, 6);
                      return addCell(k);
	}
	/**
	 * Same pairing, built from the half strap leaves; array_xNy2 uses it at both ends of a column
	 * band.
	 */
	private Cell smic_bitcell_strap_half1x2() {
		String name = "bitcell_strap_half1x2";
        Cell k = getCell(name);
        if (k != null)
            return k;
        Cell bitcell = smic_110dp_strap_half_v0p1();

        Cell bitcell_VDDP= smic_110dp_strap_half_v0p1_VDDP();
			k = new Cell(name);
			int w = bitcell.width;
			k.put(bitcell, 0, 0, 0);
			k.put(bitcell_VDDP, w, 0, 6);
                      return addCell(k);
	}
	
	/**
	 * 2 by 2 block of the STWL bit cell, with the same positions and codes as the plain block.
	 */
	private Cell smic_bitcell2x2_STWL() {
		String name = "bitcell2x2_stwl";
        Cell k = getCell(name);
        if (k != null)
            return k;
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
	 * Stacks x / 2 two-by-two blocks, giving x cell rows in a two-column band, then closes the
	 * band with a strap pair at code 4. x = 48 gives 24 blocks and one strap.
	 */
	private Cell a_xNy2(int x) {
		assert (x==8||x==16||x==24||x==32||x==40||x==48);
		String name = "a_x"+x+"y2";
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_bitcell2x2();
        Cell strap = smic_bitcell_strap1x2();
        assert bitcell.width == strap.width;
        
        k = new Cell(name);
        for(int i=0;i<x/2;i++)
        	k.put(bitcell,0,k.height,0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
	}
	
	/**
	 * Same band without the closing strap, used as the last block of a column.
	 */
	private Cell a_xNy2_top(int x) {
		assert (x==8||x==16||x==24||x==32||x==40||x==48);
		String name = "a_x"+x+"y2_top";
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_bitcell2x2();
     
        k = new Cell(name);
        for(int i=0;i<x/2;i++)
        	k.put(bitcell,0,k.height,0);
        
        return addCell(k);
	}
	
	/**
	 * Single-column band: each pass stacks two ST cells at codes 0 and 4, so x / 2 passes give x
	 * cells, followed by one strap at code 4.
	 */
	private Cell a_xNy2_st(int x) {
		assert (x==8||x==16||x==24||x==32||x==40||x==48);
		String name = "a_x"+x+"y2_st";
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_110dp_bitcell_st_v0p1();
        Cell strap = smic_110dp_strap_v0p1();
        assert bitcell.width == strap.width;
        
        k = new Cell(name);
        for(int i=0;i<x/2;i++) {
        	k.put(bitcell,0,k.height,0);
        	k.put(bitcell,0,k.height,4);
        }
        k.put(strap, 0, k.height, 4);
        return addCell(k);
	}
	
	/**
	 * Strapless version of a_xNy2_st, used as the last block of an edge column.
	 */
	private Cell a_xNy2_st_top(int x) {
		assert (x==8||x==16||x==24||x==32||x==40||x==48);
		String name = "a_x"+x+"y2_st_top";
		Cell k = getCell(name);
        if (k != null)
            return k;
        
        Cell bitcell = smic_110dp_bitcell_st_v0p1();
     
        k = new Cell(name);
        for(int i=0;i<x/2;i++) {
        	k.put(bitcell,0,k.height,0);
        	k.put(bitcell,0,k.height,4);
        }
        
        return addCell(k);
	}
	
	
	
	/**
	 * Builds one two-column band of full array height. From the bottom it holds a half strap pair
	 * and one 2 by 2 block, then the x data rows, then two STWL blocks, and finally a top half
	 * strap pair at code 4. The body splits rows the same way as array_xdecA: x = 104 gives two
	 * strapped 48-row bands and a top band of 8.
	 */
	private Cell array_xNy2(int x) {
		int n=x/48;
		int m=x%48;
		
		String name = "bitcell_x"+x+"y2";
		Cell k = getCell(name);
        if (k != null)
            return k;
        Cell strap = smic_bitcell_strap_half1x2();
        Cell redun = smic_bitcell2x2_STWL();
        Cell bitcell = smic_bitcell2x2();
        Cell bitcell48 = a_xNy2(48);
        Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
        Cell bitcell48top = a_xNy2_top(48);
        assert bitcell.width == strap.width;
        assert bitcell.width == redun.width;
        
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(bitcell, 0, strap.height, 0);
        // n == 0 means x < 48, so the whole body is one top band of x rows. The top builder's
        // asserts keep x at 32 or 40 in this case.
        if(n==0)
        	k.put(bitcellm, 0, k.height, 0);
        else if (n==1&&m==0)
        	k.put(bitcell48top, 0, k.height, 0);
        else if (n>1&&m==0) {
    		for(int i=0;i<n-1;i++)
            	k.put(bitcell48,0,k.height,0);
    		k.put(bitcell48top, 0, k.height, 0);
    	}
        else {
	        for(int i=0;i<n;i++)
	        	k.put(bitcell48,0,k.height,0);
	        if(m!=0)
	        	k.put(bitcellm, 0, k.height, 0);
        }
        k.put(redun, 0, k.height, 0);
        k.put(redun, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
	}
	
	
	/**
	 * Builds an edge column of full array height from single-width ST cells. From the bottom it
	 * holds a dummy, a half strap, two redundancy cells at codes 6 and 2, the x-row body at code
	 * 6, one st4a cell, a half strap at code 2 and a top dummy at code 4. Mux 2 selects the 2A and
	 * 2B dummies and any other mux the plain and B dummies, so the name includes mux.
	 */
	private Cell edge_xNy2_st(int x,int mux) {
		
		int n=x/48;
		int m=x%48;
		
		String name = "edge_x"+x+"y"+mux+"y2_st";
		Cell k = getCell(name);
        if (k != null)
            return k;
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
        assert bitcell.width == strap.width;
        assert bitcell.width == redun.width;
        
        k = new Cell(name);
        
        if(mux==2)
        	k.put(dummy2A, 0, 0, 0);
        else
        	k.put(dummy, 0, 0, 0);
        
        k.put(strap, 0, k.height, 6);
        k.put(down_redun, 0, k.height, 6);
        k.put(down_redun, 0, k.height, 2);
        if(n==0)
        	k.put(bitcellm, 0, k.height, 6);
        else if (n==1&&m==0)
        	k.put(bitcell48top, 0, k.height, 6);
        else if (n>1&&m==0) {
    		for(int i=0;i<n-1;i++)
            	k.put(bitcell48,0,k.height,6);
    		k.put(bitcell48top, 0, k.height, 6);
    	}
        else {
	        for(int i=0;i<n;i++)
	        	k.put(bitcell48,0,k.height,6);
	        if(m!=0)
	        	k.put(bitcellm, 0, k.height, 6);
        }
        k.put(redun, 0, k.height, 6);
        
        k.put(strap, 0, k.height, 2);
        
        
        if(mux==2)
        	k.put(dummy2B, 0, k.height, 4);
        else
        	k.put(dummyB, 0, k.height, 4);
        return addCell(k);
	}
	
	
	
	
	/**
	 * Same as array_xNy2, except that one STWL_FB leaf takes the place of the two STWL blocks; the
	 * assert requires that leaf to be as wide as a 2 by 2 block.
	 */
	private Cell array_xNy2_mid(int x) {
		int n=x/48;
		int m=x%48;
		
		String name = "bitcell_x"+x+"y2_mid";
		Cell k = getCell(name);
        if (k != null)
            return k;
        Cell strap = smic_bitcell_strap_half1x2();
        Cell fb = smic_110dp_bitcell_stwl_fb_v0p1();
        Cell bitcell = smic_bitcell2x2();
        Cell bitcell48 = a_xNy2(48);
        Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
        Cell bitcell48top = a_xNy2_top(48);
        assert bitcell.width == strap.width;
        assert bitcell.width == fb.width;
        
        k = new Cell(name);
        k.put(strap, 0, 0, 0);
        k.put(bitcell, 0, strap.height, 0);
        if(n==0)
        	k.put(bitcellm, 0, k.height, 0);
        else if (n==1&&m==0)
        	k.put(bitcell48top, 0, k.height, 0);
        else if (n>1&&m==0) {
    		for(int i=0;i<n-1;i++)
            	k.put(bitcell48,0,k.height,0);
    		k.put(bitcell48top, 0, k.height, 0);
    	}
        else {
	        for(int i=0;i<n;i++)
	        	k.put(bitcell48,0,k.height,0);
	        if(m!=0)
	        	k.put(bitcellm, 0, k.height, 0);
        }
        k.put(fb, 0, k.height, 0);
        k.put(strap, 0, k.height, 4);
        return addCell(k);
	}
	
	 /**
	  * Places ymux / 2 copies of the two-column band side by side, giving ymux columns for one
	  * bit; ymux = 8 gives four bands.
	  */
	 private Cell array_xNyN(int x,int ymux) {
		 String name = "array_x"+x+"y"+ymux;
		 Cell k = getCell(name);
	     if (k != null)
	         return k;
	     Cell axny2 = array_xNy2(x);
	     k = new Cell(name);
	     for (int i = 0; i < (ymux / 2); ++i) {
	    	 k.put(axny2, k.width, 0, 0);
	     }
	     return addCell(k);
	}
	 
	 /**
	  * Puts the mid band first and ymux / 2 - 1 plain bands after it, so with ymux = 2 the group
	  * is the mid band alone.
	  */
	 private Cell array_xNyN_mid(int x,int ymux) {
		 String name = "array_x"+x+"y"+ymux+"_mid";
		 Cell k = getCell(name);
	     if (k != null)
	         return k;
	     Cell axny2 = array_xNy2(x);
	     Cell mid = array_xNy2_mid(x);
	     
	     k = new Cell(name);
	     k.put(mid, k.width, 0, 0);
	     for (int i = 0; i < (ymux / 2 -1); ++i) {
	    	 k.put(axny2, k.width, 0, 0);
	     }
	     return addCell(k);
	}
	 
	 /**
	  * Places bits column groups left to right and makes the one at index bits / 2 the mid group:
	  * bits = 5 puts it at index 2, and bits = 1 at index 0.
	  */
	 private Cell array_xNyNbN_left(int x,int ymux,int bits) {
		int m=bits/2;
		String name = "array_x"+x+"y"+ymux+"d"+bits+"_left";
		Cell k = getCell(name);
	    if (k != null)
	         return k;
	    Cell axnyn = array_xNyN(x,ymux);
	    Cell mid = array_xNyN_mid(x,ymux);
	     
	    k = new Cell(name);
	    
	     
	     for (int i = 0; i < bits; ++i) {
	    	 if(i==m)
	    		 k.put(mid, k.width, 0, 0);
	    	 else
	    	 k.put(axnyn, k.width, 0, 0);
	     }
	     
	     return addCell(k);
	}
	 
	 /**
	  * Right half: bits identical column groups, with no mid group.
	  */
	 private Cell array_xNyNbN_right(int x,int ymux,int bits) {
		String name = "array_x"+x+"y"+ymux+"d"+bits+"_right";
		Cell k = getCell(name);
	    if (k != null)
	         return k;
	    Cell axnyn = array_xNyN(x,ymux);
	     
	    k = new Cell(name);
	    
	     
	     for (int i = 0; i < bits; ++i) {
	    	k.put(axnyn, k.width, 0, 0);
	     }
	     
	     return addCell(k);
	}
	 
	 
	 
	 /**
	 * Builds the sub-cells for the given rows, column mux and bits and places them left to
	 * right: edge, left half, edge, LogicA with the decoder and LogicB, edge, right half, edge.
	 */
	 
	 private Cell S110HDDP_XNYNDN(int x,int mux,int bits) {
			// These asserts bound rows to 32..512 in steps of 8, mux to four values and bits to a
			// range per mux. Java checks them only when assertions are enabled.
			assert 32 <= x && x <= 512;
			assert x % 8 == 0;

			assert mux == 2 || mux == 4 || mux == 8 || mux == 16;
			if (mux == 2) {
				assert 2 <= bits && bits <= 144;
			}
			if (mux == 4) {
				assert 2 <= bits && bits <= 144; 
			}
			if (mux == 8) {
				assert 2 <= bits && bits <= 72;
			}
			if (mux == 16) {
				assert 2 <= bits && bits <= 36;
			}
			
			// The name combines x, mux, bits and the bytewrite, rowredundancy and sop flags, and
			// serves as the cache key for the whole layout.
			String name = "S011HDDP_X"+x+"Y"+mux+"D"+bits;
			if (bytewrite)
	        	name += "_BW";
	        if (rowredundancy)
	        	name += "_RD";
	        if (sop)
	        	name += "_S";
	        

			Cell k = getCell(name);	
			if (k != null)
					return k;
			
			// The left half takes the extra bit when bits is odd: bits = 9 gives 5 left and 4
			// right, and bits = 2 gives 1 and 1. The ymux and twist rows use the same split.
			Cell left = array_xNyNbN_left(x,mux,(bits/2) + (bits % 2));
			Cell right = array_xNyNbN_right(x,mux,bits/2);
			
			
			Cell xdec = array_xdec_sopAB(x,mux);
	        Cell logicA = LogicA_leafcell_XNYN_DP(x,mux);
	        Cell logicB = LogicB_leafcell_XNYN_DP(x,mux);
			
			Cell ymux_left =	array_ymux(mux,(bits / 2) + (bits % 2));
			Cell ymux_right = array_ymux(mux,bits / 2);
			
			Cell twistA_left = array_twistA(mux,(bits / 2) + (bits % 2));
			Cell twistB_left = array_twistB(mux,(bits / 2) + (bits % 2));
			Cell twistA_right = array_twistA(mux,bits / 2);
			Cell twistB_right = array_twistB(mux,bits / 2);
			
			Cell edge = edge_xNy2_st(x,mux);
			
			k = new Cell(name);
			
			// w is the running x coordinate and starts after a 350 margin; the same margin is
			// added on the right when the final width is set.
			int w = 350; 
			int h = 0;

			// Left half from the bottom: a column-mux row at y = 0, the A twist row, the bit-cell
			// array, the B twist row and a second column-mux row at code 4. h tracks the summed
			// heights placed so far.
			k.put(edge, w, 0, 0);
			w+=edge.width;
			k.put(ymux_left, w, 0, 0);
			k.put(twistA_left, w, ymux_left.height, 0);
			h=ymux_left.height+twistA_left.height;
			k.put(left, w, h, 0);
			h+=left.height;
			k.put(twistB_left, w, h, 0);
			h+=twistB_left.height;
			k.put(ymux_left, w, h, 4);
			w+=ymux_left.width;
			
			// Edge columns flank each half; the right-hand one uses code 6.
			k.put(edge, w, 0, 6);
			w+=edge.width;
			
			// The centre column stacks logicA at code 2, the paired decoder columns, then logicB.
			// w then advances by logicB's width only.
			k.put(logicA, w, 0, 2);
			h=logicA.height;
			k.put(xdec, w,h, 0);
			h+=xdec.height;
			k.put(logicB, w, h, 0);
			w+=logicB.width;
			
			k.put(edge, w, 0, 0);
			w+=edge.width;
			// The right half repeats the left layout at the new w, reusing the left half's heights
			// for its y offsets.
			k.put(ymux_right, w, 0, 0);
			k.put(twistA_right, w, ymux_left.height, 0);
			h=ymux_left.height+twistA_left.height;
			k.put(right, w, h, 0);
			h+=left.height;
			k.put(twistB_right, w, h, 0);
			h+=twistB_left.height;
			k.put(ymux_right, w, h, 4);
			w+=ymux_right.width;
			
			k.put(edge, w, 0, 6);
			w+=edge.width;
			
			// The width is set directly from the running coordinate plus the right margin, not
			// taken from the placed cells.
			k.width = w+350;
			return addCell(k);
	 }

	/**
	 * Entry point used by the base class; it forwards the size to the full builder.
	 */
	@Override
	protected Cell top(int x, int mux, int bits) {
		return S110HDDP_XNYNDN(x,mux,bits);
	}

	/**
	 * Renames the generic pin texts in array order, keeping a separate counter for each name and
	 * side. A text whose y is below middle gets the A name and any other text the B name, so two
	 * DATA texts below middle followed by one above become DA[0], DA[1] and DB[0]. Texts with
	 * other names are left unchanged. While middle is still 0, every text with non-negative y
	 * takes the B name.
	 */
	@Override
	protected void indexPort(Text texts[]) {
		int da = 0, db = 0, qa = 0, qb = 0, bwena = 0, bwenb = 0;
		for (int i = 0; i < texts.length; ++i) {
			if (texts[i].str.equals("DATA")) {
				if (texts[i].y < middle) {
					texts[i].str = "DA[" + da + "]";
					++da;
				} else {
					texts[i].str = "DB[" + db + "]";
					++db;
				}
			} else if (texts[i].str.equals("DOUT")) {
				if (texts[i].y < middle) {
					texts[i].str = "QA[" + qa + "]";
					++qa;
				} else {
					texts[i].str = "QB[" + qb + "]";
					++qb;
				}
			} else if (texts[i].str.equals("BWEN")) {
				if (texts[i].y < middle) {
					texts[i].str = "BWENA[" + bwena + "]";
					++bwena;
				} else {
					texts[i].str = "BWENB[" + bwenb + "]";
					++bwenb;
				}
			}
		}
	}
	/**
	 * Any mux other than 2, 4, 8 or 16 is rejected first. The bit limits in the branches below
	 * equal the ones asserted in the full builder, so an accepted size also passes those bit
	 * asserts.
	 */
	@Override
	public boolean checkSize(int words, int mux, int bits) {
		if (mux != 2 && mux != 4 && mux != 8 && mux != 16)
			return false;

		// Dividing the words limits by mux gives row ranges 32..512 for mux 2, 32..256 for mux 4
		// and 32..512 for mux 8 and 16, all inside the 32..512 range asserted by S110HDDP_XNYNDN.
		if (mux == 2) {
			if (words < 64 || 1024 < words)
				return false;
			if (bits < 2 || 144 < bits)
				return false;
		} else if (mux == 4) {
			if (words < 128 || 1024 < words)
				return false;
			if (bits < 2 || 144 < bits)
				return false;
		} else if (mux == 8) {
			if (words < 256 || 4096 < words)
				return false;
			if (bits < 2 || 72 < bits)
				return false;
		} else if (mux == 16) {
			if (words < 512 || 8192 < words)
				return false;
			if (bits < 2 || 36 < bits)
				return false;
		}

		return true;
	}
}
