/*
 * Builds nested placed cells by fetching leaf cells under fixed names through leaf and tiling them
 * with put or add, mostly placing each new instance at the cell's current height or width. Every
 * composite builder first looks up its name with getCell and builds and registers through addCell
 * only on a miss, so each distinct name is built once and then shared. The fetchers for the YMX
 * and LOGIC leaves fill a leaf's port list from its texts the first time. The YMX fetchers also
 * store the leaf height in middle, which indexPort later uses to split DATA, DOUT and BWEN texts
 * into A and B names. The overrides top, indexPort and checkSize are the way in: top delegates to
 * S110HDDP_XNYNDN, and checkSize limits words and bits per mux.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclass of S65NLLMemory whose builders read the inherited flags bytewrite, rowredundancy and
 * sop and the text layers m4txtlayer and ttxtlayer; the three overrides at the end are its only
 * non-private members.
 */
public class S110HDDP_TC extends S65NLLMemory {

	/**
	 * Height of the YMX leaf fetched most recently by YMXNSAWR_110DP or YMXNSAWR_110DP_M2.
	 * indexPort treats texts with y below it as the A side and all others as the B side. It stays
	 * 0 until one of those fetchers runs, so until then any text with y of 0 or more counts as the
	 * B side.
	 */
	private int middle;

	/**
	 * Each short wrapper that follows returns the leaf registered under one fixed name, so every
	 * builder that needs a given leaf goes through the same name.
	 */
	private Cell smic_110dp_bitcell_v0p1() {
		return leaf("S013HDDP_bitcell2x2");
	}
	
	private Cell smic_110dp_bitcell_stwl_v0p1() {
		Cell logic = leaf("BITCELL8T_STWL_redundance");
		// The port list is built only while it is null, so a leaf object whose list is already set
		// comes back unchanged; here no text is added, leaving the list empty.
		if (logic.ports == null) {
			logic.ports = new ArrayList<Text>();
			assert logic.texts != null;
		    Iterator<Text> i = logic.texts.iterator();
			while (i.hasNext()) {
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
	
	private Cell SOP_A(){
		return leaf("S110HDDP_SOP_A");
	}
	
	private Cell SOP_B(){
		return leaf("S110HDDP_SOP_B");
	}

	private Cell RWL_A(){
		return leaf("S110HDDP_RWL_DEC_A");
	}
	
	private Cell RWL_B() {
		return leaf("S110HDDP_RWL_DEC_B");
	}


	/**
	 * The PXA, PXB and PXC leaves below are fetched only by XDEC_CON, which fetches the
	 * higher-numbered ones only for larger x.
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

	/**
	 * Adds the PXA, PXB and PXC leaves at absolute positions beside a column built for x rows; mux
	 * is not read. Every y has the same form: a start value, plus one xdec (8800) for each 8 rows
	 * below, plus one strap (2020) for each full 48 rows below. This matches the strap that
	 * array_xdecA and array_xdecB insert every 48 rows.
	 */
	private void XDEC_CON(Cell cell, int x, int mux) {

		Cell A0 = XDEC_CON_PXA0();
		// A leaf is fetched only when its loop below will run: A1's loop starts at 8 and runs only
		// when x > 8, and the other thresholds match their loops the same way, so a null cell is
		// never passed to add.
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

		// xdec4_h is exactly four xdec steps (4 × 8800 = 35200), the pitch of each PXA column,
		// which repeats every 32 rows.
		int xdec4_h = 35200;
		int strap = 2020;
		int xdec = 8800;
		
		int A0_x = 7900;
		int A0_y1 = 5930;

		// The A1 to A3 start values step by exactly one xdec (14795, 23595, 32395), so the four A
		// columns together give one PXA leaf per 8 rows, each column at its own x.
		int A1_x = 7250;
		int A1_y1 = 14795;

		int A2_x = 6550;
		int A2_y1 = 23595;

		int A3_x = 5850;
		int A3_y1 = 32395;
		
		int B0_x = 5150;
		int B0_y1 = 5485;

		int B1_x = 4450;
		// The B1, B2 and B3 start values fold in the offset of their first row: B1_y1 = 5485 + 4 ×
		// 8800 = 40685 and B2_y1 = 5485 + 8 × 8800 + 2020 = 77905. That is why the B2 and B3 loops
		// subtract 1 and 2 from their strap counts.
		int B1_y1 = 40685;

		int B2_x = 3750;
		int B2_y1 = 77905;

		int B3_x = 3050;
		int B3_y1 = 115125;

		int C0_x = 2350;
		int C0_y1 = 4975;


		int C1_x = 1650;
		// Likewise C1_y1 = 4975 + 16 × 8800 + 2 × 2020 = 149815, C2 folds in 32 steps and 5
		// straps, and C3 folds in 48 steps and 8 straps, matching the - 2, - 5 and - 8 in their
		// loops.
		int C1_y1 = 149815;


		int C2_x = 950;
		int C2_y1 = 296675;

		int C3_x = 250;
		int C3_y1 = 443535;

		// Row i gets i/32 PXA pitches and i/48 straps; for i = 64 that is 5930 + 2 × 35200 + 1 ×
		// 2020 = 78350.
		for (int i = 0; i < x; i+=32) {
			int j = i/32;
			int m = i / 48;

			int A0_y = A0_y1+j*xdec4_h+m*strap;
			cell.add(A0, A0_x, A0_y, 0);
		}
		for (int i = 8; i < x; i+=32) {
			int j = i/32;
			int m = i / 48;

			int A1_y = A1_y1+j*xdec4_h+m*strap;
			cell.add(A1, A1_x, A1_y, 0);
		}
		for (int i = 16; i < x; i+=32) {
			int j = i/32;
			int m = i/48;

			int A2_y = A2_y1+j*xdec4_h+m*strap;
			cell.add(A2, A2_x, A2_y, 0);
		}
		for (int i = 24; i < x; i+=32) {
			int j = i/32;
			int m = i/48;

			int A3_y = A3_y1+j*xdec4_h+m*strap;
			cell.add(A3, A3_x, A3_y, 0);
		}

		// Each pass covers one 128-row block, and B0 takes its first quarter (rows i, i+8, i+16,
		// i+24). Each placement is guarded by < x, so a partial block stops early. B1, B2 and B3
		// take the second, third and fourth quarters the same way.
		for (int i = 0; i < x; i+=128) {
			int m0 = i / 48;
			int j0 = (i) / 8;
			int B0_y = B0_y1+j0*xdec+m0*strap;
			if (i+0 < x)
				cell.add(B0, B0_x, B0_y, 0);

			int m1 = (i+8) / 48;
			int j1 = (i+8) / 8;
			B0_y = B0_y1+j1*xdec+m1*strap;
			if (i+8 < x)
				cell.add(B0, B0_x, B0_y, 0);

			int m2 = (i+16) / 48;
			int j2 = (i+16) / 8;
			B0_y = B0_y1+j2*xdec+m2*strap;
			if (i+16 < x)
				cell.add(B0, B0_x, B0_y, 0);

			int m3 = (i+24) / 48;
			int j3 = (i+24) / 8;
			B0_y = B0_y1+j3*xdec+m3*strap;
			if (i+24 < x)
				cell.add(B0, B0_x, B0_y, 0);
		}

		// Folding the offset into the start value makes this equal the B0 form: for row 160, 40685
		// + 16 × 8800 + 3 × 2020 = 187545, the same as 5485 + 20 × 8800 + 3 × 2020.
		for (int i = 32; i < x; i+=128) {
			int m0 = i / 48;
			int j0 = (i-32) / 8;
			int B1_y = B1_y1+j0*xdec+m0*strap;
			if (i+0 < x)
				cell.add(B1, B1_x, B1_y, 0);

			int m1 = (i+8) / 48;
			int j1 = (i+8-32) / 8;
			B1_y = B1_y1+j1*xdec+m1*strap;
			if (i+8 < x)
				cell.add(B1, B1_x, B1_y, 0);

			int m2 = (i+16) / 48;
			int j2 = (i+16-32) / 8;
			B1_y = B1_y1+j2*xdec+m2*strap;
			if (i+16 < x)
				cell.add(B1, B1_x, B1_y, 0);

			int m3 = (i+24) / 48;
			int j3 = (i+24-32) / 8;
			B1_y = B1_y1+j3*xdec+m3*strap;
			if (i+24 < x)
				cell.add(B1, B1_x, B1_y, 0);
		}


		// m0 subtracts the strap already counted in B2_y1; at row 64 that gives 64/48 - 1 = 0
		// extra straps.
		for (int i = 64; i < x; i+=128) {
			int m0 = i / 48 - 1;
			int j0 = (i-64) / 8;
			int B2_y = B2_y1+j0*xdec+m0*strap;
			if (i+0 < x)
				cell.add(B2, B2_x, B2_y, 0);

			int m1 = (i+8) / 48 - 1;
			int j1 = (i+8-64) / 8;
			B2_y = B2_y1+j1*xdec+m1*strap;
			if (i+8 < x)
				cell.add(B2, B2_x, B2_y, 0);

			int m2 = (i+16) / 48 - 1;
			int j2 = (i+16-64) / 8;
			B2_y = B2_y1+j2*xdec+m2*strap;
			if (i+16 < x)
				cell.add(B2, B2_x, B2_y, 0);

			int m3 = (i+24) / 48 - 1;
			int j3 = (i+24-64) / 8;
			B2_y = B2_y1+j3*xdec+m3*strap;
			if (i+24 < x)
				cell.add(B2, B2_x, B2_y, 0);

		}

		for (int i = 96; i < x; i+=128) {
			int m0 = i / 48 - 2;
			int j0 = (i-96) / 8;
			int B3_y = B3_y1+j0*xdec+m0*strap;
			if (i+0 < x)
				cell.add(B3, B3_x, B3_y, 0);

			int m1 = (i+8) / 48 - 2;
			int j1 = (i+8-96) / 8;
			B3_y = B3_y1+j1*xdec+m1*strap;
			if (i+8 < x)
				cell.add(B3, B3_x, B3_y, 0);

			int m2 = (i+16) / 48 - 2;
			int j2 = (i+16-96) / 8;
			B3_y = B3_y1+j2*xdec+m2*strap;
			if (i+16 < x)
				cell.add(B3, B3_x, B3_y, 0);

			int m3 = (i+24) / 48 - 2;
			int j3 = (i+24-96) / 8;
			B3_y = B3_y1+j3*xdec+m3*strap;
			if (i+24 < x)
				cell.add(B3, B3_x,
						B3_y, 0);
		}

		// C0 covers rows 0 to 120 in steps of 8, and each later C leaf covers the next 128 rows,
		// so rows from 512 up get no C leaf; each loop also stops at x when x is smaller.
		for (int i = 0; (i < 128) && (i < x); i+=8) {
			int j = i/8;
			int m = i / 48;

			int C0_y = C0_y1+j*xdec+m*strap;
			cell.add(C0, C0_x, C0_y, 0);

		}

		for (int i = 128; (i < 256) && (i < x); i+=8) {
			int j = (i-128)/8;
			int m = i / 48 - 2;

			int C1_y = C1_y1+j*xdec+m*strap;
			cell.add(C1, C1_x, C1_y, 0);
		}

		for (int i = 256; (i < 384) && (i < x); i+=8) {
			int j = (i-256)/8;
			int m = i / 48 - 5;

			int C2_y = C2_y1+j*xdec+m*strap;
			cell.add(C2, C2_x, C2_y, 0);
		}

		for (int i = 384; (i < 512) && (i < x); i+=8) {
			int j = (i-384)/8;
			int m = i / 48 - 8;

			int C3_y = C3_y1+j*xdec+m*strap;
			cell.add(C3, C3_x, C3_y, 0);
		}
	}

	
	/**
	 * Stacks x/8 S110HDDP_XDEC_A leaves with no strap, as the top partial block of array_xdecA;
	 * the assert limits x to multiples of 8 up to 48, and the cache name carries x.
	 */
	private Cell xdec_xN_top_A(int x){
		assert x == 8||x == 16||x == 24||x == 32||x == 40||x == 48;
		int m = x/8;
		String name="xdec_xa_top"+x;
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell bitcell = smic_110dp_xdecA_v0p1();
		Cell strap = smic_110dp_xdec_strap_v0p1();
		Cell top_strap = smic_110dp_xdec_strap_top_v0p1();
		assert bitcell.width == strap.width;
		cell = new Cell(name);
		// Putting each copy at y = cell.height stacks it on the previous one; for x = 24 that is
		// three leaves.
		for (int i=0; i < m; i++) cell.put(bitcell, 0, cell.height, 0);
		return addCell(cell);
	}

	
	private Cell xdec_xN_top_B(int x){
		assert x == 8||x == 16||x == 24||x == 32||x == 40||x == 48;
		int m = x/8;
		String name="xdec_xb_top"+x;
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell bitcell = smic_110dp_xdecB_v0p1();
		Cell strap = smic_110dp_xdec_strap_v0p1();
		Cell top_strap = smic_110dp_xdec_strap_top_v0p1();
		assert bitcell.width == strap.width;
		cell = new Cell(name);
		for (int i=0; i < m; i++) cell.put(bitcell, 0, cell.height, 0);
		return addCell(cell);
	}

	/**
	 * Six S110HDDP_XDEC_B leaves (48 / 8) topped by one strap; only x = 48 passes the assert.
	 */
	private Cell xdec_xN_B(int x){
		assert x == 48;
		int m = x/8;
		String name="xdec_xb"+x;
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell bitcell = smic_110dp_xdecB_v0p1();
		Cell strap = smic_110dp_xdec_strap_v0p1();
		Cell top_strap = smic_110dp_xdec_strap_top_v0p1();
		assert bitcell.width == strap.width;
		cell = new Cell(name);
		for (int i=0; i < m; i++) cell.put(bitcell, 0, cell.height, 0);
		cell.put(strap, 0, cell.height, 0);
		return addCell(cell);
	}

	/**
	 * Same as xdec_xN_B with S110HDDP_XDEC_A leaves; array_xdecA stacks these, so every full
	 * 48-row block below the top ends in a strap, the spacing XDEC_CON counts with i/48.
	 */
	private Cell xdec_xN_A(int x){
		assert x == 48;
		int m = x/8;
		String name="xdec_xa"+x;
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell bitcell = smic_110dp_xdecA_v0p1();
		Cell strap = smic_110dp_xdec_strap_v0p1();
		Cell top_strap = smic_110dp_xdec_strap_top_v0p1();
		assert bitcell.width == strap.width;
		cell = new Cell(name);
		for (int i=0; i < m; i++) cell.put(bitcell, 0, cell.height, 0);
		cell.put(strap, 0, cell.height, 0);
		return addCell(cell);
	}
	/**
	 * Splits rows into n full 48-row blocks and m leftover rows; whenever anything is stacked, the
	 * topmost block is a strapless top block. For rows = 104, n = 2 and m = 8, giving two strapped
	 * 48 blocks and then one 8-row top. For rows = 96, n = 2 and m = 0, giving one strapped block
	 * and then a strapless 48 top. The cache name carries rows only, not mux.
	 */
	private Cell array_xdecA(int rows, int mux){
		int n = rows/48;//number of 48BIT xdec
		int m = rows%48;//left bit number
		String name="array_xdeca"+rows;
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell bitcell48 = xdec_xN_A(48);
		// m must be a multiple of 8 for the assert in xdec_xN_top_A, so rows is expected to be one
		// too.
		Cell bitcelltop = m != 0 ? xdec_xN_top_A(m) : null;
		Cell bitcelltop48 = xdec_xN_top_A(48);
		Cell xdec_strap_top = smic_110dp_xdec_strap_top_v0p1();
		cell = new Cell(name);
		if( m!= 0 && n != 0) {
			for (int i=0;i<n;i++){ cell.put(bitcell48, 0, cell.height, 0); }
			cell.put(bitcelltop, 0, cell.height, 0);
		}
		// With rows = 0 no branch stacks anything and XDEC_CON adds nothing, so an empty cell is
		// registered.
		if(m!=0 && n==0) cell.put(bitcelltop, 0, cell.height, 0);
		if(m==0 && n!=0) {
			if(n==1) cell.put(bitcelltop48,  0, cell.height, 0);
			else { for (int i=0;i<n-1;i++){ cell.put(bitcell48, 0, cell.height, 0); }
				cell.put(bitcelltop48, 0, cell.height, 0);
			}
		}
		// XDEC_CON runs after stacking and adds its leaves at absolute y values that assume this
		// block and strap spacing.
		XDEC_CON(cell, rows,mux);
		return addCell(cell);
	}

	/**
	 * Builds two columns side by side. The A column at x 0 stacks RWL_A, array_xdecA and SOP_A
	 * with code 6, and the B column at x = SOP_A's width uses code 0. The B column's SOP is placed
	 * at the A column's RWL plus xdecA height rather than at its own, so both SOP leaves start at
	 * the same y.
	 */
	private Cell array_xdec_sopAB(int x,int mux){
		String name="xdec_sopAB"+x;
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell xdecA = array_xdecA(x,mux);
		Cell xdecB = array_xdecB(x,mux);
		Cell rwl_b = RWL_B();
		Cell sop_b = SOP_B();
		Cell rwl_a = RWL_A();
		Cell sop_a = SOP_A();
		int w = sop_a.width;
		int h = rwl_a.height+xdecA.height;
		cell = new Cell(name);
		cell.put(rwl_a, 0, 0, 6);
		cell.put(xdecA, 0, cell.height, 6);
		cell.put(sop_a, 0, cell.height, 6);
		cell.put(rwl_b, w, 0, 0);
		cell.put(xdecB, w, rwl_b.height, 0);
		cell.put(sop_b, w, h, 0);
		return addCell(cell);
	}
	
	/**
	 * Stacks rows / 8 S110HDDP_XDEC_B leaves and swaps one leaf near the center for
	 * S110HDDP_XDEC_B_EMCLKB. For even n the swap is at index n/2 - 1 (rows = 64: n = 8, index 3).
	 * For odd n it is at index n/2 (rows = 72: n = 9, index 4, the exact middle). The cache name
	 * carries rows only.
	 */
	private Cell array_xdecB(int rows, int mux) {
		int n = rows / 8;
		int m = n / 2;
		String name="array_xdecb"+rows;
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_110dp_xdecB_v0p1();
		Cell xdec_mid = smic_110dp_xdecb_emclkb_v0p1();
		Cell strap = smic_110dp_xdec_strap_v0p1();
		Cell top_strap = smic_110dp_xdec_strap_top_v0p1();
		cell = new Cell(name);
		for(int i = 0; i < n; i++) {
			// A strap goes in before leaf 6, 12 and so on, giving one strap per 48 rows; rows = 48
			// (six leaves) gets none.
			if (i%6==0 && i != 0) { cell.put(strap, 0, cell.height, 0); }
			if (n%2==0) {
				if (i+1==m) cell.put(xdec_mid, 0, cell.height, 0);
				else cell.put(bitcell, 0, cell.height, 0);
			}
			else{
				if (i==m) cell.put(xdec_mid, 0, cell.height, 0);
				else cell.put(bitcell, 0, cell.height, 0);
			} 		
		}
		XDEC_CON(cell, rows,mux);
		return addCell(cell);
	}

	
	/**
	 * Picks the leaf by mux, using the _BW name when bytewrite is set, and records its height in
	 * middle on every call, even when the ports were built earlier.
	 */
	private Cell YMXNSAWR_110DP(int mux) {
		Cell ymx = bytewrite ? leaf("S110HDDP_YMX"+mux+"SAWR_BW") : leaf("S110HDDP_YMX"+mux+"SAWR");
		middle = ymx.height;
		// On first build the ports are the VDDP, VDDC and VSS texts on m4txtlayer, plus the DATA
		// and DOUT texts on ttxtlayer, plus BWEN only when bytewrite is set; texts on any other
		// layer are ignored.
		if (ymx.ports == null) {
			ymx.ports = new ArrayList<Text>();
			assert ymx.texts != null;
		        Iterator<Text> i = ymx.texts.iterator();
			while (i.hasNext()) {
				Text text = i.next();
				if (text.layer == m4txtlayer) {
					if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) 
						ymx.ports.add(text);
				}else if (text.layer == ttxtlayer) {
					if (bytewrite && text.str.equals("BWEN")) ymx.ports.add(text);
					if (text.str.equals("DATA") || text.str.equals("DOUT")) ymx.ports.add(text);
				}
			}
		}
		return ymx;
	}

	/**
	 * Mirror variant used at odd positions when mux is 2; it takes no mux argument and likewise
	 * overwrites middle with its own height.
	 */
	private Cell YMXNSAWR_110DP_M2() {
		Cell ymx = bytewrite ? leaf("S110HDDP_YMX2SAWR_BW_MIRR") : leaf("S110HDDP_YMX2SAWR_MIRR") ;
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
				}else if (text.layer == ttxtlayer) {
					if (bytewrite && text.str.equals("BWEN")) ymx.ports.add(text);
					if (text.str.equals("DATA") || text.str.equals("DOUT")) ymx.ports.add(text);
				}
			}
		}
		return ymx;
	}

	/**
	 * Mux 4 and 8 get the _fan variant; any other mux, including 2 and 16, gets the plain leaf.
	 */
	private Cell YMUX_CAP_TWIST_A(int mux) {
		if(mux == 4 || mux == 8) return leaf("S110HDDP_YMX_twist_A_fan");
		else return leaf("S110HDDP_YMX_twist_A");
	}

	private Cell YMUX_CAP_TWIST_B(int mux) {
		if(mux == 4 || mux == 8) return leaf("S110HDDP_YMX_twist_B_fan");
		else return leaf("S110HDDP_YMX_twist_B");
	}

	/**
	 * Places mux/2 copies of the twist leaf left to right at x = cell.width, so mux 8 gives four
	 * copies; the cache name carries mux.
	 */
	private Cell YMUXN_CAP_TWIST_A(int mux) {
		String name="Y"+mux+"twist_A";
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell bitcell = YMUX_CAP_TWIST_A(mux); 
		cell = new Cell(name);
		for(int i = 0; i < mux/2; i++) cell.put(bitcell, cell.width, 0, 0);
		return addCell(cell);
	}
	private Cell YMUXN_CAP_TWIST_B(int mux) {
		String name="Y"+mux+"twist_B";
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell bitcell = YMUX_CAP_TWIST_B(mux); 
		cell = new Cell(name);
		for(int i = 0; i < mux/2; i++) cell.put(bitcell, cell.width, 0, 0);
		return addCell(cell);
	}
	/**
	 * Lays bits YMX leaves in a row; for mux 2, even positions use the plain leaf and odd ones use
	 * the mirror leaf with code 6. On a cache miss YMXNSAWR_110DP_M2 is fetched after
	 * YMXNSAWR_110DP, so middle ends up holding the mirror leaf's height whatever mux is. The name
	 * carries the bytewrite, rowredundancy and sop flags, so each flag combination gets a separate
	 * cell.
	 */
	private Cell array_ymux(int mux, int bits) {
		String name="array_Y"+mux+"B"+bits;
		if (bytewrite) name += "_BW";
		if (rowredundancy) name += "_RD";
		if (sop) name += "_S";
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell twist_A = YMUXN_CAP_TWIST_A(mux);
		Cell bitcell = YMXNSAWR_110DP(mux);
		Cell bitcell_M2=YMXNSAWR_110DP_M2();
		cell = new Cell(name);

		if(mux!=2) {
			for(int i = 0; i < bits; i++) { cell.put(bitcell, cell.width, 0, 0); }
		}
		else{	
			for(int i = 0; i < bits; i++) { 
				if (i%2==0) {
					cell.put(bitcell, cell.width, 0, 0);
				}
				else{
					cell.put(bitcell_M2, cell.width, 0, 6);
				}
			}
		}
		return addCell(cell);
	}
	
	/**
	 * Builds a row of bits twist groups, alternating codes 0 and 6 when mux is 2. On a cache miss
	 * YMXNSAWR_110DP is called only for its effects, which are setting middle and filling that
	 * leaf's ports. Unlike array_ymux, the cache name carries no flags.
	 */
	private Cell array_twistA(int mux, int bits) {
		String name="array_twistA"+mux+"B"+bits;
		Cell cell = getCell(name);
		if(cell!=null) return cell;
		Cell twist_A = YMUXN_CAP_TWIST_A(mux);
		YMXNSAWR_110DP(mux);
		cell = new Cell(name);
		if(mux != 2){
			for(int i = 0; i < bits; i++) cell.put(twist_A, cell.width, 0, 0);
		}
		else{
			for(int i = 0; i < bits; i++) {
				if (i%2==0) { cell.put(twist_A, cell.width, 0, 0);  }
				else { cell.put(twist_A, cell.width, 0, 6);  }
			}
		}
		return addCell(cell);
	}
	
	private Cell array_twistB(int mux, int bits) {
		String name="array_twistB"+mux+"B"+bits;
		Cell cell=getCell(name);
		if(cell!=null) return cell;
		Cell twist_B = YMUXN_CAP_TWIST_B(mux);
		YMXNSAWR_110DP(mux);
		cell = new Cell(name);
		if(mux != 2){
			for(int i = 0; i < bits; i++) cell.put(twist_B, cell.width, 0, 0);
		}
		else{
			for(int i = 0; i < bits; i++) {
				if (i%2==0) { cell.put(twist_B, cell.width, 0, 0);  }
				else { cell.put(twist_B, cell.width, 0, 6);  }
			}
		}
		return addCell(cell);
	}

        /**
         * Rounds x up to the leaf size: exactly 32 stays 32, any other value up to 64 becomes 64
         * (so 24 and 40 both become 64), and larger values become 128, 256 or 512. Above 512, n
         * stays 0. For x = 200 the leaf is S110HDDP_LEAFCELL_LOGICA_X256Y followed by y.
         */
        private Cell LogicA_leafcell_XNYN_DP_LF(int x, int y){
		int n = 0;
		if (x == 32) {
			n = 32;
		} else if (x <= 64) {
			n = 64;
		}else if (x <= 128) {
			n = 128;
		} else if (x <= 256) {
			n = 256;
		} else if (x <= 512) {
			n = 512;
		}

		Cell logic = leaf("S110HDDP_LEAFCELL_LOGICA_X"+n+"Y"+y);
		// Ports on first build are VDDP and VSS on m4txtlayer, and on ttxtlayer CENA, CLKA, WENA
		// and every text starting with AA<.
		if (logic.ports == null) {
			logic.ports = new ArrayList<Text>();
			assert logic.texts != null;
		        Iterator<Text> i = logic.texts.iterator();
			while (i.hasNext()) {
				Text text = i.next();
				if (text.layer == m4txtlayer) {
					if (text.str.equals("VDDP") || text.str.equals("VSS")) 
						logic.ports.add(text);
				}else if (text.layer == ttxtlayer) {
					if (text.str.equals("CENA") || text.str.equals("CLKA") || text.str.equals("WENA") || text.str.startsWith("AA<") ) logic.ports.add(text); 
				}
			}
		}
		return logic;
	}

	/**
	 * The leaf is fetched before the cache check, so its ports are filled even when the wrapper is
	 * already cached. The wrapper name uses the exact rows while the leaf uses the rounded size,
	 * so rows 40 and 48 make two wrappers over the same X64 leaf.
	 */
	private Cell LogicA_leafcell_XNYN_DP(int rows, int mux) {
	        String name = "S110HDDP_LEAFCELL_LOGICA_X"+rows+"Y"+mux+"_TC";
		Cell pre_1 = LogicA_leafcell_XNYN_DP_LF(rows, mux);
		Cell pre = getCell(name);
		if (pre != null) return pre;
		pre = new Cell(name);
		pre.put(pre_1,0,0,0);
		LogicA_con(pre, mux);
		return addCell(pre);	
	}
	
	/**
	 * Adds a base leaf at the origin alongside the wrapped leaf: one shared base for mux 16, 8 and
	 * 4, and another for any other mux.
	 */
	private void LogicA_con(Cell cell, int mux){
		String name="";
		if (mux == 16 || mux == 8|| mux == 4 )
		name="S110HDDP_LEAFCELL_LOGICA_Y16Y8Y4_BASE_TC";
		else 
		name="S110HDDP_LEAFCELL_LOGICA_Y2_BASE_TC";
		Cell A0 = leaf(name);
		cell.add(A0, 0, 0, 0);
	
	}

    /**
     * Same rounding as the LOGICA fetcher above.
     */
    private Cell LogicB_leafcell_XNYN_DP_LF(int x, int y){
		int n = 0;
		if (x == 32) {
			n = 32;
		} else if (x <= 64) {
			n = 64;
		}else if (x <= 128) {
			n = 128;
		} else if (x <= 256) {
			n = 256;
		} else if (x <= 512) {
			n = 512;
		}

		Cell logic = leaf("S110HDDP_LEAFCELL_LOGICB_X"+n+"Y"+y);
		if (logic.ports == null) {
			logic.ports = new ArrayList<Text>();
			assert logic.texts != null;
		        Iterator<Text> i = logic.texts.iterator();
			while (i.hasNext()) {
				Text text = i.next();
				if (text.layer == m4txtlayer) {
					if (text.str.equals("VDDP") || text.str.equals("VSS")) 
						logic.ports.add(text);
				}else if (text.layer == ttxtlayer) {
					// Besides CENB, CLKB, WENB and AB<, the ttxtlayer ports here also include
					// VMINE and texts starting with S<.
					if (text.str.equals("CENB") || text.str.equals("CLKB") || text.str.equals("WENB") ||  (text.str.equals("VMINE")) || text.str.startsWith("AB<") || text.str.startsWith("S<")) logic.ports.add(text); 
				}
			}
		}
		return logic;
	}

	/**
	 * As with LOGICA, the leaf is fetched before the cache lookup, and the wrapper name keeps the
	 * exact rows.
	 */
	private Cell LogicB_leafcell_XNYN_DP(int rows, int mux) {
		String name = "S110HDDP_LEAFCELL_LOGICB_X"+rows+"Y"+mux+"_TC";
		Cell pre_1 = LogicB_leafcell_XNYN_DP_LF(rows, mux);
		Cell pre = getCell(name);
		if (pre != null) return pre;
		pre = new Cell(name);
		pre.put(pre_1,0,0,0);
		LogicB_con(pre, mux);
		return addCell(pre);	
	}
	
	private void LogicB_con(Cell cell, int mux){
		String name="";
		if (mux == 16 || mux == 8|| mux == 4 )
		name="S110HDDP_LEAFCELL_LOGICB_Y16Y8Y4_BASE_TC";
		else 
		name="S110HDDP_LEAFCELL_LOGICB_Y2_BASE_TC";
		Cell A0 = leaf(name);
		cell.add(A0, 0, 0, 0);
	}

	/**
	 * Tiles one bitcell leaf in two columns and two rows with codes 0, 6, 4 and 2; the second
	 * column starts at the leaf width and the second row at the leaf height.
	 */
	private Cell smic_bitcell2x2() {
		String name = "bitcell2x2";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_110dp_bitcell_v0p1();
		cell = new Cell(name);
		int w = bitcell.width;
		int h = bitcell.height;
		cell.put(bitcell, 0, 0, 0);
		cell.put(bitcell, w, 0, 6);
		cell.put(bitcell, 0, h, 4);
		cell.put(bitcell, w, h, 2);
		return addCell(cell);
	}		
	
	/**
	 * Pairs the plain strap at x 0 with the VDDP strap at the plain strap's width, the latter with
	 * code 6.
	 */
	private Cell smic_bitcell_strap1x2() {
		String name = "bitcell_strap1x2";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_110dp_strap_v0p1();
		Cell bitcell_VDDP = smic_110dp_strap_v0p1_VDDP();
		cell = new Cell(name);
		int w = bitcell.width;
		cell.put(bitcell, 0, 0, 0);
		cell.put(bitcell_VDDP, w, 0, 6);
		return addCell(cell);
	}

	private Cell smic_bitcell_strap_half1x2() {
		String name = "bitcell_strap_half1x2";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_110dp_strap_half_v0p1();
		Cell bitcell_VDDP = smic_110dp_strap_half_v0p1_VDDP();
		cell = new Cell(name);
		int w = bitcell.width;
		cell.put(bitcell, 0, 0, 0);
		cell.put(bitcell_VDDP, w, 0, 6);
		return addCell(cell);
	}	
	
	/**
	 * Same 2x2 pattern as smic_bitcell2x2, using the BITCELL8T_STWL_redundance leaf.
	 */
	private Cell smic_bitcell2x2_STWL() {
		String name = "bitcell2x2_stwl";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_110dp_bitcell_stwl_v0p1();
		cell = new Cell(name);
		int w = bitcell.width;
		int h = bitcell.height;
		cell.put(bitcell, 0, 0, 0);
		cell.put(bitcell, w, 0, 6);
		cell.put(bitcell, 0, h, 4);
		cell.put(bitcell, w, h, 2);
		return addCell(cell);
	}	

	/**
	 * Stacks x/2 2x2 tiles, giving x leaf heights, and caps them with strap1x2 under code 4; the
	 * plain arrays use it as their full 48 block.
	 */
	private Cell a_xNy2(int x) {
		assert x == 8||x == 16||x == 24||x == 32||x == 40||x == 48;
		String name = "a_x"+x+"y2";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_bitcell2x2();
		Cell strap = smic_bitcell_strap1x2();
		assert bitcell.width == strap.width;
		cell = new Cell(name);
		for (int i=0; i < x/2; i++) cell.put(bitcell, 0, cell.height, 0);
		cell.put(strap, 0, cell.height, 4);
		return addCell(cell);
	}

	private Cell a_xNy2_top(int x) {
		assert x == 8||x == 16||x == 24||x == 32||x == 40||x == 48;
		String name = "a_x"+x+"y2_top";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_bitcell2x2();
		cell = new Cell(name);
		for (int i=0; i < x/2; i++) cell.put(bitcell, 0, cell.height, 0);
		return addCell(cell);
	}
	
	/**
	 * Single-width variant: each pass stacks two S110HDDP_bitcell_st leaves, code 0 then code 4,
	 * so x leaves in all, followed by one S110HDDP_blstrap with code 4.
	 */
	private Cell a_xNy2_st(int x) {
		assert x == 8||x == 16||x == 24||x == 32||x == 40||x == 48;
		String name = "a_x"+x+"y2_st";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_110dp_bitcell_st_v0p1();
		Cell strap = smic_110dp_strap_v0p1();
		assert bitcell.width == strap.width;
		cell = new Cell(name);
		for (int i=0; i < x/2; i++) {
			cell.put(bitcell, 0, cell.height, 0);
			cell.put(bitcell, 0, cell.height, 4);
		}
		cell.put(strap, 0, cell.height, 4);
		return addCell(cell);
	}

	private Cell a_xNy2_st_top(int x) {
		assert x == 8||x == 16||x == 24||x == 32||x == 40||x == 48;
		String name = "a_x"+x+"y2_st_top";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell bitcell = smic_110dp_bitcell_st_v0p1();
		cell = new Cell(name);
		for (int i=0; i < x/2; i++) {
			cell.put(bitcell, 0, cell.height, 0);
			cell.put(bitcell, 0, cell.height, 4);
		}
		return addCell(cell);
	}

	/**
	 * Builds one column from bottom to top: a half strap pair, one extra 2x2 tile, the body, two
	 * STWL tiles and a second half strap pair with code 4. The body follows array_xdecA's split:
	 * for x = 104, two strapped 48 blocks then a_x8y2_top; for x = 96, one strapped block then a
	 * strapless 48 top. With x below 48, n is 0 and only the leftover block goes in.
	 */
	private Cell array_xNy2(int x) {
		int n = x/48;//number of 48BIT xdec
		int m = x%48;//left bit number
		String name = "bitcell_x"+x+"y2";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell strap = smic_bitcell_strap_half1x2();
		Cell redun = smic_bitcell2x2_STWL();
		Cell bitcell = smic_bitcell2x2();
		Cell bitcell48 = a_xNy2(48);
		Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
		Cell bitcell48top = a_xNy2_top(48);
		
		assert bitcell.width == strap.width;
		assert bitcell.width == redun.width;
		cell = new Cell(name);
		cell.put(strap, 0, 0, 0);
		cell.put(bitcell, 0, strap.height, 0);
		if( n==0) { 
			cell.put(bitcellm, 0, cell.height, 0);}
		else if(n==1&&m==0){
			cell.put(bitcell48top, 0, cell.height, 0);
		}
		else if(n>1&&m==0){ 
			for (int i=0;i<n-1;i++){ cell.put(bitcell48, 0, cell.height, 0); }
			cell.put(bitcell48top, 0, cell.height, 0);}
		else{
			for (int i=0;i<n;i++){ cell.put(bitcell48, 0, cell.height, 0); }
			if(m!=0) cell.put(bitcellm, 0, cell.height, 0);
		}
		// redundancy rows
		cell.put(redun, 0, cell.height, 0);
		cell.put(redun, 0, cell.height, 0);
		cell.put(strap, 0, cell.height, 4);
		return addCell(cell);
	}
	
	/**
	 * Single-width column with code 6 for the body, from bottom to top: a dummy, a half strap, two
	 * S110HDDP_bitcell_st_redundance leaves with codes 6 and 2, and the body split as in
	 * array_xNy2 but with the _st blocks. Above the body come one S110HDDP_bitcell_st4a_TW_V2
	 * leaf, a half strap with code 2 and a top dummy with code 4. Mux 2 switches both dummies to
	 * the ymux2A and ymux2B leaves, and the cache name carries mux.
	 */
	private Cell edge_xNy2_st(int x,int mux) {
		int n = x/48;//number of 48BIT xdec
		int m = x%48;//left bit number
		String name = "edge_x"+x+"y"+mux+"y2_st";
		Cell cell = getCell(name);
		if (cell != null) return cell;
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
		cell = new Cell(name);
		if(mux==2) cell.put(dummy2A, 0, 0, 0);
                else cell.put(dummy, 0, 0, 0);
		cell.put(strap, 0, cell.height, 6);
		cell.put(down_redun, 0, cell.height, 6);
		cell.put(down_redun, 0, cell.height, 2);	
		if( n==0) { 
			cell.put(bitcellm, 0, cell.height, 6);}
		else if(n==1&&m==0){
			cell.put(bitcell48top, 0, cell.height, 6);
		}
		else if(n>1&&m==0){ 
			for (int i=0;i<n-1;i++){ cell.put(bitcell48, 0, cell.height, 6); }
			cell.put(bitcell48top, 0, cell.height, 6);}
		else{
			for (int i=0;i<n;i++){ cell.put(bitcell48, 0, cell.height, 6); }
			if(m!=0) cell.put(bitcellm, 0, cell.height, 6);
		}
		// redundancy row
		cell.put(redun, 0, cell.height, 6);
		cell.put(strap, 0, cell.height, 2);
		if(mux==2) cell.put(dummy2B, 0, cell.height, 4);
                else cell.put(dummyB, 0, cell.height, 4);
		return addCell(cell);
	}

	/**
	 * Same column as array_xNy2, except that one S110HDDP_bitcell_STWL_FB leaf takes the place of
	 * the two STWL tiles above the body.
	 */
	private Cell array_xNy2_mid(int x) {
		int n = x/48;//number of 48BIT xdec
		int m = x%48;//left bit number
		String name = "bitcell_x"+x+"y2_mid";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell strap = smic_bitcell_strap_half1x2();
		Cell fb = smic_110dp_bitcell_stwl_fb_v0p1();
		Cell bitcell = smic_bitcell2x2();
		Cell bitcell48 = a_xNy2(48);
		Cell bitcellm = m != 0 ? a_xNy2_top(m) : null;
		Cell bitcell48top = a_xNy2_top(48);
		
		assert bitcell.width == strap.width;
		assert bitcell.width == fb.width;
		cell = new Cell(name);
		cell.put(strap, 0, 0, 0);
		cell.put(bitcell, 0, strap.height, 0);
		if( n==0) { 
			cell.put(bitcellm, 0, cell.height, 0);}
		else if(n==1&&m==0){
			cell.put(bitcell48top, 0, cell.height, 0);
		}
		else if(n>1&&m==0){ 
			for (int i=0;i<n-1;i++){ cell.put(bitcell48, 0, cell.height, 0); }
			cell.put(bitcell48top, 0, cell.height, 0);}
		else{
			for (int i=0;i<n;i++){ cell.put(bitcell48, 0, cell.height, 0); }
			if(m!=0) cell.put(bitcellm, 0, cell.height, 0);
		}
		// fb row
		cell.put(fb, 0, cell.height, 0);
		cell.put(strap, 0, cell.height, 4);
		return addCell(cell);
	}
	
	/**
	 * Places ymux/2 copies of array_xNy2 left to right, since each copy is two leaf columns wide;
	 * ymux 8 gives four copies.
	 */
	private Cell array_xNyN(int x, int ymux) {
		String name = "array_x"+x+"y"+ymux;
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell axny2 = array_xNy2(x);
		cell = new Cell(name);
		for (int i=0; i < ymux/2; i++) cell.put(axny2, cell.width, 0, 0);
		return addCell(cell);
	}

	/**
	 * The mid column goes first and ymux/2 - 1 plain ones follow, so the count matches array_xNyN;
	 * for ymux 2 only the mid column is placed.
	 */
	private Cell array_xNyN_mid(int x, int ymux) {
		String name = "array_x"+x+"y"+ymux+"_mid";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell axny2 = array_xNy2(x);
		Cell mid = array_xNy2_mid(x);
		cell = new Cell(name);
		cell.put(mid, cell.width, 0, 0);
		for (int i=0; i < ymux/2-1; i++) cell.put(axny2, cell.width, 0, 0);
		return addCell(cell);
	}	

	/**
	 * Places bits groups left to right and uses the mid group at index bits/2, which is the third
	 * group for both bits = 4 and bits = 5.
	 */
	private Cell array_xNyNbN_left(int x, int ymux, int bits) {
		int m = bits/2;
		String name = "array_x"+x+"y"+ymux+"d"+bits+"_left";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell axnyn = array_xNyN(x,ymux);
		Cell mid = array_xNyN_mid(x,ymux);
		cell = new Cell(name);
		for (int i=0; i < bits; i++) {
			if (i==m) { cell.put(mid, cell.width, 0, 0); }
			else{ cell.put(axnyn, cell.width, 0, 0); }
		}
		return addCell(cell);
	}

	/**
	 * Same row as the left builder, with every group plain.
	 */
	private Cell array_xNyNbN_right(int x, int ymux, int bits) {
		String name = "array_x"+x+"y"+ymux+"d"+bits+"_right";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell axnyn = array_xNyN(x,ymux);
		cell = new Cell(name);
		for (int i=0; i < bits; i++)
			cell.put(axnyn, cell.width, 0, 0);
		return addCell(cell);
	}	

	/**
	 * The asserts bound x to 32..512 in steps of 8, and bits to 2..144 for mux 2 and 4, 2..72 for
	 * mux 8 and 2..36 for mux 16, the same bit limits beyond which checkSize returns false. The
	 * body places one bitcell leaf at x 350 and y 0, then sets the width directly to 700.
	 */
	private Cell S110HDDP_XNYNDN(int x, int mux, int bits) {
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
		// The name prefix is S011HDDP plus flag suffixes, so each combination of size and flags is
		// cached separately.
		String name = "S011HDDP_X"+x+"Y"+mux+"D"+bits;
		if (bytewrite) name += "_BW";
		if (rowredundancy) name += "_RD";
		if (sop) name += "_S";
		Cell cell = getCell(name);
		if (cell != null) return cell;
		Cell left = smic_110dp_bitcell_v0p1(); 
		cell = new Cell(name);
		int h = 0;
		int w = 350;	
		cell.put(left, w, h, 0);
		h+=left.height;
		cell.width = w+350;
		return addCell(cell);
	}

	/**
	 * Delegates to S110HDDP_XNYNDN, so its asserts and cache apply to every top call.
	 */
	@Override
	protected Cell top(int x, int mux, int bits) {
		return S110HDDP_XNYNDN(x, mux, bits);
	}
	
	@Override
	protected void indexPort(Text[] texts) {
            // Renames texts in place in array order, so numbering follows the order the caller
            // passes, not position. With middle 300 and DATA texts at y 10, 500 and 20, the result
            // is DA[0], DB[0], DA[1]. A text exactly at middle counts as the B side. Renamed texts
            // no longer match, so a second pass changes nothing.
            int da=0, db=0, qa=0, qb=0, bwena=0, bwenb=0;
		for (int i=0;i<texts.length;i++) {
			if (texts[i].str.equals("DATA")) {
				if(texts[i].y<middle){texts[i].str = "DA"+"["+da+"]"; da++;}else{ texts[i].str = "DB"+"["+db+"]"; db++;}
			}
			else if (texts[i].str.equals("DOUT")) {
				 if(texts[i].y<middle){texts[i].str = "QA"+"["+qa+"]"; qa++;}else{ texts[i].str = "QB"+"["+qb+"]"; qb++;}
			}
			else if (texts[i].str.equals("BWEN")) {
				 if(texts[i].y<middle){texts[i].str = "BWENA"+"["+bwena+"]"; bwena++;}else{ texts[i].str = "BWENB"+"["+bwenb+"]"; bwenb++;}
			}
		}
	}
	
	@Override
	public boolean checkSize (int words, int mux, int bits) {
                        // Each lower words bound divided by its mux is 32 (64/2, 128/4, 256/8,
                        // 512/16). The upper bounds give 512, 256, 512 and 512, all within the
                        // 32..512 range the top builder asserts for x.
                        if (mux != 2 && mux != 4 && mux != 8 && mux != 16) return false;
                        if (mux==2) {
                                if (words < 64 || 1024 < words || bits < 2 || 144 < bits) return false;
                        }
                        else if (mux==4) {
                                if (words < 128 || 1024 < words || bits < 2 || 144 < bits) return false;
                        }
                        else if (mux==8) {
                                if (words < 256 || 4096 < words || bits < 2 || 72 < bits) return false;
                        }
                        else if (mux==16)	if (words < 512 || 8192 < words || bits < 2 || 36 < bits) return false;
                        return true;
	}
}
