/*
 * Builds the layout of a memory macro from named leaf cells. top takes rows, column mux and bit
 * count, names the macro and sets instname, then assembles left and right bit-cell arrays, pcap
 * edge columns and a central block of logic, RWL decoder, row decoder and sop cells. Each builder
 * first looks up its name with getCell and returns any hit, and every sub-cell name is prefixed
 * with instname, so top must run before any of them. The leaf helpers choose cell variants from
 * mux, s1s0, s3s2, update, sop and bytewrite, and some rebuild the port list from the cell's
 * texts. checkSize bounds the accepted sizes, and indexPort numbers the data, output and
 * byte-write ports.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

//For memory CM

public class S013EELPSP_CM extends S65NLLMemory {
	/**
	 * When true, the row decoder leaf name gets the _V0P11 suffix.
	 */
	public boolean update = true;
	/**
	 * Picks the Logic_SXX leaf variant and is part of the logic-setting and central cell names, so
	 * a different value yields a separately built cell.
	 */
	public String  s1s0 = "11"; //00 01 10 11 means S0S1 is 00, 01, 10, 11
	/**
	 * Picks the SOP_S..XX leaf variant and enters the sop-setting and central cell names in the
	 * same way.
	 */
	public String  s3s2 = "01"; //00 01 10 11
	/**
	 * Prefix for every cached sub-cell name; S013EELPSP_XNYNDN replaces it with the macro name
	 * plus an underscore before any sub-cell is built.
	 */
	private String instname = "S013EELPSP";

//*** Cell's name
  private Cell XDEC_CON_PXA0() {return leaf("S013HDSP_LEAFCELL_XDEC_CON");}
  /**
   * Places decoder connector cells into k in three families, each with one cell per 8 rows at y =
   * base + (row / 8) * 14600, where the base is 2125 for A, 1345 for B and 735 for C. Within a
   * family, x steps by -500 across four sub-groups: A cycles every 8 rows, B every 32 rows within
   * 128-row blocks, and C every 128 rows. For rows 64 and mux 8 that gives 8 A cells, 4 B0 plus 4
   * B1 cells and 8 C0 cells, 24 in all.
   */
  private void XDEC_CON(Cell k, int x, int mux) {
    Cell A0 = XDEC_CON_PXA0();
    // Each extra connector cell is fetched only when the row count passes the first loop index
    // that uses it, so a null one is never added.
    Cell A1 = x > 8 ? XDEC_CON_PXA0() : null;
    Cell A2 = x > 16 ? XDEC_CON_PXA0() : null;
    Cell A3 = x > 24 ? XDEC_CON_PXA0() : null;
    Cell B0 = XDEC_CON_PXA0();
    Cell B1 = x > 32 ? XDEC_CON_PXA0() : null;
    Cell B2 = x > 64 ? XDEC_CON_PXA0() : null;
    Cell B3 = x > 96 ? XDEC_CON_PXA0() : null;
    Cell C0 = XDEC_CON_PXA0();
    Cell C1 = x > 128 ? XDEC_CON_PXA0() : null;
    Cell C2 = x > 256 ? XDEC_CON_PXA0() : null;
    Cell C3 = x > 384 ? XDEC_CON_PXA0() : null;
    int i, j;
    int xdec;
    int xdec4_h;
    int xmove;
    int A0_x, A0_y, A0_y1;
    int A1_x, A1_y, A1_y1;
    int A2_x, A2_y, A2_y1;
    int A3_x, A3_y, A3_y1;
    int B0_x, B0_y, B0_y1;
    int B1_x, B1_y, B1_y1;
    int B2_x, B2_y, B2_y1;
    int B3_x, B3_y, B3_y1;
    int C0_x, C0_y, C0_y1;
    int C1_x, C1_y, C1_y1;
    int C2_x, C2_y, C2_y1;
    int C3_x, C3_y, C3_y1;
    xdec = 14600;
    xdec4_h = 4 * xdec;
    xmove = -500;
    int xplus = 4915;
    A0_x = 0;
    B0_x = 0;
    C0_x = 0;
    // Only mux 4 and 8 set a base x; any other mux leaves every family at x 0. With mux 8, A0 sits
    // at 36865 + 4915 = 41780.
    if(mux == 4){
	A0_x = 36865;
	B0_x = 34865;
	C0_x = 32865;
    }else if(mux == 8){
	A0_x = 36865 + xplus;
	B0_x = 34865 + xplus;
	C0_x = 32865 + xplus;
    }
    A0_y1 = 2125;
    A1_x = A0_x + xmove;
    A1_y1 = A0_y1 + xdec;
    A2_x = A0_x + 2 * xmove;
    A2_y1 = A0_y1 + 2 * xdec;
    A3_x = A0_x + 3 * xmove;
    A3_y1 = A0_y1 + 3 * xdec;

    B0_y1 = 1345;
    B1_x = B0_x + xmove;
    B1_y1 = B0_y1 + 4 * xdec;
    B2_x = B0_x + 2 * xmove;
    B2_y1 = B0_y1 + 8 * xdec;
    B3_x = B0_x + 3 * xmove;
    B3_y1 = B0_y1 + 12 * xdec;

    C0_y1 = 735;
    C1_x = C0_x + xmove;
    C1_y1 = C0_y1 + 16 * xdec;
    C2_x = C0_x + 2 * xmove;
    C2_y1 = C0_y1 + 32 * xdec;
    C3_x = C0_x + 3 * xmove;
    C3_y1 = C0_y1 + 48 * xdec;
    for(i = 0; i < x; i += 32){
      j = i / 32;
      // A1 to A3 carry offsets of one to three times 14600, so with a step of 4 * 14600 per 32
      // rows each A cell lands at A0_y1 + (row / 8) * 14600; row 40 goes to A1 at 2125 + 5 *
      // 14600.
      A0_y = A0_y1 + j * xdec4_h;
      k.add(A0, A0_x, A0_y, 0);
    }
    for(i = 8; i < x; i += 32){
      j = i / 32;
      A1_y = A1_y1 + j * xdec4_h;
      k.add(A1, A1_x, A1_y, 0);
    }
    for(i = 16; i < x; i += 32){
      j = i / 32;
      A2_y = A2_y1 + j * xdec4_h;
      k.add(A2, A2_x, A2_y, 0);
    }
    for(i = 24; i < x; i += 32){
      j = i / 32;
      A3_y = A3_y1 + j * xdec4_h;
      k.add(A3, A3_x, A3_y, 0);
    }

    // Each pass covers one 128-row block and adds up to four B0 cells for its first 32 rows; the i
    // + offset < x tests stop at the row count, so rows 16 gives only two.
    for(i = 0; i < x; i += 128){
      int j0 = i / 8;
      B0_y = B0_y1 + j0 * xdec;
      if(i + 0 < x)k.add(B0, B0_x, B0_y, 0);

      int j1 = (i + 8) / 8;
      B0_y = B0_y1 + j1 * xdec;
      if(i + 8 < x)k.add(B0, B0_x, B0_y, 0);

      int j2 = (i + 16) / 8;
      B0_y = B0_y1 + j2 * xdec;
      if(i + 16 < x)k.add(B0, B0_x, B0_y, 0);

      int j3 = (i + 24) / 8;
      B0_y = B0_y1 + j3 * xdec;
      if(i + 24 < x)k.add(B0, B0_x, B0_y, 0);
    }
    // B1 takes rows 32 to 63 of each block; subtracting 32 before dividing and adding 4 * 14600
    // through B1_y1 keeps the row / 8 pitch, so row 160 lands at 1345 + 20 * 14600.
    for(i = 32; i < x; i += 128){
      int j0 = (i - 32) / 8;
      B1_y = B1_y1 + j0 * xdec;
      if(i + 0 < x)k.add(B1, B1_x, B1_y, 0);

      int j1 = (i + 8 - 32) / 8;
      B1_y = B1_y1 + j1 * xdec;
      if(i + 8 < x)k.add(B1, B1_x, B1_y, 0);

      int j2 = (i + 16 - 32) / 8;
      B1_y = B1_y1 + j2 * xdec;
      if(i + 16 < x)k.add(B1, B1_x, B1_y, 0);

      int j3 = (i + 24 - 32) / 8;
      B1_y = B1_y1 + j3 * xdec;
      if(i + 24 < x)k.add(B1, B1_x, B1_y, 0);
    }
    for(i = 64; i < x; i += 128){
      int j0 = (i - 64) / 8;
      B2_y = B2_y1 + j0 * xdec;
      if(i + 0 < x)k.add(B2, B2_x, B2_y, 0);

      int j1 = (i + 8 - 64) / 8;
      B2_y = B2_y1 + j1 * xdec;
      if(i + 8 < x)k.add(B2, B2_x, B2_y, 0);

      int j2 = (i + 16 - 64) / 8;
      B2_y = B2_y1 + j2 * xdec;
      if(i + 16 < x)k.add(B2, B2_x, B2_y, 0);

      int j3 = (i + 24 - 64) / 8;
      B2_y = B2_y1 + j3 * xdec;
      if(i + 24 < x)k.add(B2, B2_x, B2_y, 0);
    }
    for(i = 96; i < x; i += 128){
      int j0 = (i - 96) / 8;
      B3_y = B3_y1 + j0 * xdec;
      if(i + 0 < x)k.add(B3, B3_x, B3_y, 0);

      int j1 = (i + 8 - 96) / 8;
      B3_y = B3_y1 + j1 * xdec;
      if(i + 8 < x)k.add(B3, B3_x, B3_y, 0);

      int j2 = (i + 16 - 96) / 8;
      B3_y = B3_y1 + j2 * xdec;
      if(i + 16 < x)k.add(B3, B3_x, B3_y, 0);

      int j3 = (i + 24 - 96) / 8;
      B3_y = B3_y1 + j3 * xdec;
      if(i + 24 < x)k.add(B3, B3_x, B3_y, 0);
    }
    // The C family splits the rows into fixed 128-row ranges, capped at 512, each range with its
    // own x shift.
    for(i = 0; i < 128 && i < x; i += 8){
      j = i / 8;
      C0_y = C0_y1 + j * xdec;
      k.add(C0, C0_x, C0_y, 0);
    }
    for(i = 128; i < 256 && i < x; i += 8){
      j = (i - 128) / 8;
      C1_y = C1_y1 + j * xdec;
      k.add(C1, C1_x, C1_y, 0);
    }
    for(i = 256; i < 384 && i < x; i += 8){
      j = (i - 256) / 8;
      C2_y = C2_y1 + j * xdec;
      k.add(C2, C2_x, C2_y, 0);
    }
    for(i = 384; i < 512 && i < x; i += 8){
      j = (i - 384) / 8;
      C3_y = C3_y1 + j * xdec;
      k.add(C3, C3_x, C3_y, 0);
    }
  }

//S1S0 setting logic leaf cell
  private Cell Logic_leafcell_XNYN_S0S1(int rows, int mux) {
    // The name depends only on s1s0 and mux; rows takes no part.
    String name = "S013HDSP_LEAFCELL_Logic_SXX"+s1s0+"_Y" + mux;
    Cell logic = leaf(name);
    return logic;
  }

  private Cell Logic_leafcell_XNYN(int x,int y) {
    // A row count of exactly 8 maps to 8; any other count maps to the smallest of 16, 32, 64, 128,
    // 256 or 512 not below it. A count above 512 leaves n at 0.
    int n=0;
    if(x==8)n=8;
    else if(x<=16)n=16;
    else if(x<=32)n=32;
    else if(x<=64)n=64;
    else if(x<=128)n=128;
    else if(x<=256)n=256;
    else if(x<=512)n=512;

	//add the ADDR corresponding to the x,y
	double add1= Math.log(x*y)/Math.log(2);
	String  sadd = String.valueOf(add1);
	float   add2 = Float.parseFloat(sadd);
	int address=Math.round(add2);
	if(address<add1) address++;

    String name = "S013HDSP_LEAFCELL_Logic_X" + n + "Y" + y;
    Cell logic = leaf(name);
    // Ports are collected anew at each fetch, so flags such as rowredundancy, sop, sm or vmine
    // that change between builds alter the list.
    {
      logic.ports = new ArrayList<Text>();
      assert logic.texts != null;
      for(Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
        Text text = i.next();
        // Only the VDDP and VSS labels on m4 and signal labels on m2 below portmargin can become
        // ports; all other texts are ignored.
        if (text.layer == m4txtlayer) {
          if(text.str.equals("VDDP") || text.str.equals("VSS")) logic.ports.add(text);
        } else if (text.layer == m2txtlayer && text.y < portmargin) {
          if (text.str.equals("CEN")) logic.ports.add(text);
          else if (text.str.equals("CLK")) logic.ports.add(text);
          else if (text.str.equals("WEN")) logic.ports.add(text);
          if (rowredundancy && text.str.equals("RDE")) logic.ports.add(text);
          if (sop && (text.str.equals("S<0>") || text.str.equals("S<1>"))) logic.ports.add(text);
          if (sm && text.str.equals("SM")) logic.ports.add(text);
          if (vmine && text.str.equals("VMINE")) logic.ports.add(text);
          //address ports
	  for(int addr=0;addr<address;addr++){
		if(text.str.equals("A<"+addr+">")) logic.ports.add(text);
	  }
        }
      }
    }
    return logic;
  }

  /**
   * Ports are rebuilt at each fetch from the m4 supply labels and from labels below portmargin on
   * any layer. BWEN labels count only with bytewrite, while any label starting with DATA or DOUT
   * is always kept.
   */
  private Cell YMXNSAWR_leafcell_XNYN(int mux) {
    String name = "S013HDSP_LEAFCELL_YMX" + mux + "SAWR_BW";
    Cell ymx = leaf(name);
    {
      ymx.ports = new ArrayList<Text>();
      assert ymx.texts != null;
      for(Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
        Text text = i.next();
        if(text.layer == m4txtlayer) {
          if(text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) ymx.ports.add(text);
        } else if (text.y < portmargin) {
          if(bytewrite && text.str.startsWith("BWEN")) ymx.ports.add(text);
          if(text.str.startsWith("DATA") || text.str.startsWith("DOUT") ) ymx.ports.add(text);
        }
      }
    }
    return ymx;
  }

  private Cell XDEC_leafcell_XNYN(int mux) {
    String name = "S013HDSP_LEAFCELL_XDEC_Y" + mux;
    if(update)name = name + "_V0P11";
    Cell xdec = leaf(name);
    return xdec;
  }

  /**
   * Cached under instname plus s1s0. The logic leaf is always placed, and the S0S1 leaf is
   * overlaid at the same origin only when sop is off.
   */
  private Cell Logic_leafcell_XNYN_Setting(int n,int mux) {
    String name = instname+"logic_s"+s1s0;
    Cell k = getCell(name);
    if (k != null) return k;
    Cell logic = Logic_leafcell_XNYN(n,mux);
    Cell logic_s0s1 = Logic_leafcell_XNYN_S0S1(n,mux);

    k = new Cell(name);
    if(sop){//only logic
      k.put(logic, 0, 0, 0);
    }else if(!sop){//logic + S01
      k.put(logic, 0, 0, 0);
      k.put(logic_s0s1, 0, 0, 0);
    }

    return k;
  }

  /**
   * Same scheme for the sop block: the SOP leaf is always placed and the S3S2 variant is overlaid
   * at the origin only without sop, cached under instname plus s3s2.
   */
  private Cell SOP_leafcell_XNYN_Setting(int rows,int mux) {
    String name = instname+"sop_s"+s3s2;
    Cell k = getCell(name);
    if (k != null) return k;

    Cell sop1     = SOP_leafcell_XNYN(mux);
    Cell sop_s3s2 = SOP_leafcell_XNYN_S3S2(mux);

    k = new Cell(name);
    k.put(sop1,     0, 0, 0);
    if(!sop)k.put(sop_s3s2, 0, 0, 0);

    return k;
  }

  private Cell SOP_leafcell_XNYN_S3S2(int mux) {
      String name ="S013HDSP_SOP_S"+s3s2+"XX_Y" + mux;
      Cell sop_s3s2 = leaf(name);
      return sop_s3s2;
  }

  private Cell SOP_leafcell_XNYN(int mux) {
    String name = "S013HDSP_SOP_Y" + mux;
    Cell sop1 = leaf(name);
    // Built anew at each fetch: with sop off the list stays empty.
    {
      sop1.ports = new ArrayList<Text>();
      assert sop1.texts != null;
      for(Iterator<Text> i = sop1.texts.iterator(); i.hasNext();) {
        Text text = i.next();
        if (text.layer == m2txtlayer && sop && (text.str.equals("S<3>") || text.str.equals("S<2>"))) sop1.ports.add(text);
      }
    }
    return sop1;
  }

  private Cell RWL_DEC_leafcell_XNYN(int mux) {
    String name = "S013HDSP_LEAFCELL_RWL_DEC_Y"+mux;
    Cell rwl = leaf(name);
    return rwl;
  }

  private Cell Dummy_edge_leafcell_XNYN(int mux) {
    String name = "dummy_edge_Y"+mux;
    Cell dummy = leaf(name);
    // Unlike the logic, ymux and SOP leaves, ports here are filled once, while still null, so
    // later flag changes leave them as they are.
    if (dummy.ports == null && dummy.texts != null) {  
      dummy.ports = new ArrayList<Text>();
      assert dummy.texts != null;
      for(Iterator<Text> i = dummy.texts.iterator(); i.hasNext();) {  
        Text text = i.next();
        if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS") ) ) dummy.ports.add(text);
      }
    }
    return dummy;
  }

  private Cell S013HDSP_LEAFCELL_pickup(int mux) {
    String name = "S013HDSP_LEAFCELL_pickup_Y"+mux;
    Cell pickup = leaf(name);
    // Filled only on first fetch with the m4 supply labels VDDP, VDDC and VSS, as for the edge
    // dummy.
    if (pickup.ports == null && pickup.texts != null) {  
      pickup.ports = new ArrayList<Text>();
      assert pickup.texts != null;
      for(Iterator<Text> i = pickup.texts.iterator(); i.hasNext();) {  
        Text text = i.next();
        if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS") ) ) pickup.ports.add(text);
      }
    }
    return pickup;
  }

  private Cell S013HDSP_LEAFCELL_pickup_odd() {
    // This is always the mux 4 form, whatever mux the caller uses; the arrays place it only after
    // an odd remainder of columns under mux 4.
    String name = "S013HDSP_LEAFCELL_pickup_Y"+4+"_odd";
    Cell pickup_odd = leaf(name);
    if (pickup_odd.ports == null && pickup_odd.texts != null) {  
      pickup_odd.ports = new ArrayList<Text>();
      assert pickup_odd.texts != null;
      for(Iterator<Text> i = pickup_odd.texts.iterator(); i.hasNext();) {  
        Text text = i.next();
        if (text.layer == m4txtlayer && (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS") ) ) pickup_odd.ports.add(text);
      }
    }
    return pickup_odd;
  }

  private Cell YMXN_NOBW_SAWR_leafcell_XNYN(int mux) {  
    String name = "S013HDSP_LEAFCELL_YMX" + mux + "SAWR_NOBW";
    Cell ymux_nobw = leaf(name);
    return ymux_nobw;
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

  private Cell S013HDSP_pcap_bitcellx2() {
    return leaf("S013HDSP_pcap_bitcellx2");
  }

  private Cell S013HDSP_pcap_stx2() {
    return leaf("S013HDSP_pcap_stx2");
  }

  private Cell S013HDSP_STWL_bitcell4x2_MID_Y4() {
    return leaf("S013HDSP_STWL_bitcell4x2_MID_Y4");
  }

  private Cell S013HDSP_STWL_bitcell4x2_MID_Y8() {
    return leaf("S013HDSP_STWL_bitcell4x2_MID_Y8");
  }

  private Cell S013HDSP_STWL_bitcell4x2a() {
    return leaf("S013HDSP_STWL_bitcell4x2a");
  }

  private Cell S013HDSP_STWL_bitcell4x2b() {
    return leaf("S013HDSP_STWL_bitcell4x2b");
  }

  private Cell S013HDSP_bitcell2x2a() {
    return leaf("S013HDSP_bitcell2x2a");
  }

  private Cell S013HDSP_bitcell2x2b() {
    return leaf("S013HDSP_bitcell2x2b");
  }

//*** Compiler's instance
  private Cell pcap_edge_XNYN(int rows, int mux) {
    // Rows must be a multiple of 8 from 8 to 512. The column stacks the dummy edge leaf, then rows
    // / 2 + 1 pcap bit cells in orientation 6, then one STWLx4 cap; rows 64 gives 33 pcap cells.
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i,n;
    n = rows / 2;
    String name = instname+"pcap_edge";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell = S013HDSP_pcap_bitcellx2();
    Cell dummy = Dummy_edge_leafcell_XNYN(mux);
    Cell stwl = S013HDSP_pcap_STWLx4();
    int h = 0;
    k = new Cell(name);
    k.put(dummy, 0, h, 0);
    h += dummy.height;
    for (i = 0; i < n+1; i++) {
      k.put(bitcell, 0, h, 6);
      h += bitcell.height;
    }
    k.put(stwl, 0, h, 6);
    return addCell(k);
  }

  /**
   * Same stack as pcap_edge_XNYN with the st variants of the pcap and STWL caps, cached under its
   * own name.
   */
  private Cell pcap_st_edge_XNYN(int rows, int mux) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i,n;
    n = rows / 2;
    String name = instname+"pcap_st_edge";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell = S013HDSP_pcap_stx2();
    Cell dummy = Dummy_edge_leafcell_XNYN(mux);
    Cell stwl_st = S013HDSP_pcap_st_STWLx4();
    int h = 0;

    k = new Cell(name);
    k.put(dummy, 0, h, 0);
    h += dummy.height;
    for (i = 0; i < n+1; i++) {
      k.put(bitcell, 0, h, 6);
      h += bitcell.height;
    }
    k.put(stwl_st, 0, h, 6);
    return addCell(k);
  }

//RF bit cell array
//pickup cell
//strap cell
  private Cell strapcell_XN(int rows, int mux) { 
    // Stacks the pickup leaf, then rows / 2 + 3 strap cells; rows 64 gives 35 straps.
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i,n;
    n = rows / 2;
    String name = instname+"strapcell";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell = strap_cellx2();
    Cell ymux_pickup = S013HDSP_LEAFCELL_pickup(mux);
    int h = 0;
    k = new Cell(name);
    k.put(ymux_pickup, 0, h, 0);
    h += ymux_pickup.height;
    for (i = 0; i < n+3; i++) {  
      k.put(bitcell, 0, h, 0);
      h += bitcell.height;
    }

    return addCell(k);
  }

  /**
   * Identical to strapcell_XN except for the odd pickup leaf at the bottom.
   */
  private Cell strapcell_XN_odd(int rows,int mux) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i,n;
    n = rows / 2;
    String name = instname+"strapcell_odd";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell = strap_cellx2();
    Cell ymux_pickup = S013HDSP_LEAFCELL_pickup_odd();
    int h = 0;
    k = new Cell(name);
    k.put(ymux_pickup, 0, h, 0);
    h += ymux_pickup.height;
    for (i = 0; i < n+3; i++) {  
      k.put(bitcell, 0, h, 0);
      h += bitcell.height;
    }

    return addCell(k);
  }

  /**
   * Stacks rows / 2 + 1 bitcell2x2a cells and caps them with one STWL bitcell4x2a.
   */
  private Cell bitcell_XNY2_a(int rows) { 
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i,n;
    n = rows / 2;
    String name = instname+"bitcell_2xa";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell_a = S013HDSP_bitcell2x2a();
    Cell bitcell_dbl_a = S013HDSP_STWL_bitcell4x2a();
    int h = 0;
    k = new Cell(name);
    for (i = 0; i < n+1; i++) {  
      k.put(bitcell_a, 0, h, 0);
      h += bitcell_a.height;
    }
    k.put(bitcell_dbl_a, 0, h, 0);
    return addCell(k);
  }

  /**
   * Stacks rows / 2 + 1 bit cells plus a MID cap: the a cells with the Y4 cap for mux 4, otherwise
   * the b cells with the Y8 cap. Each cell goes at y = k.height, so the stack relies on put
   * raising the height as cells are added.
   */
  private Cell bitcell_XNY2_mid(int rows,int mux) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i,n;
    n = rows / 2;
    String name = instname+"bitcell_2xmid";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell_a = S013HDSP_bitcell2x2a();
    Cell bitcell_b = S013HDSP_bitcell2x2b();
    Cell bitcell_dbl_mid_y4 = S013HDSP_STWL_bitcell4x2_MID_Y4();
    Cell bitcell_dbl_mid_y8 = S013HDSP_STWL_bitcell4x2_MID_Y8();

    int w = 0;
    k = new Cell(name);
    if(mux == 4){
	    for (i = 0; i < n+1; i++) {
	      k.put(bitcell_a, w, k.height, 0);
	    }
    }else{
	    for (i = 0; i < n+1; i++) {
	      k.put(bitcell_b, w, k.height, 0);
	    }
    }
    if(mux == 4){
	    k.put(bitcell_dbl_mid_y4, w, k.height, 0);
    }else{
	    k.put(bitcell_dbl_mid_y8, w, k.height, 0);
    }
    return addCell(k);
  }

  /**
   * Like bitcell_XNY2_a with the b variants, taking its y positions from k.height as
   * bitcell_XNY2_mid does.
   */
  private Cell bitcell_XNY2_b(int rows) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i,n;
    n = rows / 2;
    String name = instname+"bitcell_2xb";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell_b = S013HDSP_bitcell2x2b();
    Cell bitcell_dbl_b = S013HDSP_STWL_bitcell4x2b();

    k = new Cell(name);
    for (i = 0; i < n+1; i++) {
      k.put(bitcell_b, 0, k.height, 0);
    }
    k.put(bitcell_dbl_b, 0, k.height, 0);

    return addCell(k);
  }

  /**
   * Pairs the b column at x 0 with the a column just to its right in orientation 6.
   */
  private Cell bitcell_XNY4_ab(int rows) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    String name = instname+"bitcell_4xab";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell_a = bitcell_XNY2_a(rows);
    Cell bitcell_b = bitcell_XNY2_b(rows);
    int w = bitcell_b.width;
    k = new Cell(name);
    k.put(bitcell_b, 0, 0, 0);
    k.put(bitcell_a, w, 0, 6);
    return addCell(k);
  }

  /**
   * The ymux leaf sits at the bottom, and without bytewrite the NOBW variant is overlaid at the
   * same origin. Above it go mux / 4 ab pairs side by side, every second one in orientation 6; mux
   * 8 gives two pairs.
   */
  private Cell bitcell_ymux_XNYN_ab(int rows, int mux) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i,m;
    m = mux / 4;
    String name = instname+"bitcell_ymux_ab";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell_ab = bitcell_XNY4_ab(rows);
    Cell ymux = YMXNSAWR_leafcell_XNYN(mux);
    Cell ymux_nobw = YMXN_NOBW_SAWR_leafcell_XNYN(mux);

    k = new Cell(name);
    int w = 0;
    int h = 0;
    k.put(ymux, w, 0, 0);
    if(!bytewrite)k.put(ymux_nobw, w, 0, 0);
    h += ymux.height;
    for (i = 0; i < m; i++) {
      if(i % 2 == 0) {
        k.put(bitcell_ab, w, h, 0);
        w += bitcell_ab.width;
      }else {
        k.put(bitcell_ab, w, h, 6);
        w += bitcell_ab.width;
      }
    }
    return addCell(k);
  }

  /**
   * Same base as bitcell_ymux_XNYN_ab but ending in the mid column in orientation 6. For mux 4 it
   * is the b column then mid; otherwise it is an ab pair, an a column, then mid.
   */
  private Cell bitcell_ymux_XNYN_ab_mid(int rows, int mux) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    String name = instname+"bitcell_ymux_ab_mid";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell_a = bitcell_XNY2_a(rows);
    Cell bitcell_b = bitcell_XNY2_b(rows);
    Cell bitcell_ab = bitcell_XNY4_ab(rows);
    Cell bitcell_mid = bitcell_XNY2_mid(rows,mux);
    Cell ymux = YMXNSAWR_leafcell_XNYN(mux);
    Cell ymux_nobw = YMXN_NOBW_SAWR_leafcell_XNYN(mux);

    k = new Cell(name);
    int w = 0;
    int h = 0;
    k.put(ymux, w, 0, 0);
    if(!bytewrite)k.put(ymux_nobw, w, 0, 0);
    h += ymux.height;

    if(mux == 4){
        k.put(bitcell_b, w, h, 0);
        w += bitcell_b.width;
        k.put(bitcell_mid, w, h, 6);
    }else{
        k.put(bitcell_ab, w, h, 0);
        w += bitcell_ab.width;
        k.put(bitcell_a, w, h, 0);
        w += bitcell_a.width;
        k.put(bitcell_mid, w, h, 6);
    }
    return addCell(k);
  }

  /**
   * Starts with a strap, then bits_l I/O columns alternating orientation 0 and 6, with a strap
   * after every fourth column for mux 4 or every second for mux 8. For mux 8 and bits_l 5 the row
   * is strap, 2 columns, strap, 2 columns, strap, 1 column, strap.
   */
  private Cell array_XNYNDN_left(int rows, int mux,int bits_l) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i;
    String name = instname+"array_left";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell = bitcell_ymux_XNYN_ab(rows,mux);
    Cell strap = strapcell_XN(rows,mux);
    Cell strap_odd = strapcell_XN_odd(rows,mux);
    k = new Cell(name);
    int w = 0;
    k.put(strap, w, 0, 0);
    w += strap.width;
    for(i = 0; i < bits_l; i++){
      if(i % 2 == 0) {
        k.put(bitcell, w, 0, 0);
      }else {
        k.put(bitcell, w, 0, 6);
      }
      w += bitcell.width;
      if(mux == 4){
        if((i + 1) % 4 == 0) {
          k.put(strap, w, 0, 0);
          w += strap.width;
        }
      }else if(mux == 8){
        if((i + 1) % 2 == 0) {
          k.put(strap, w, 0, 0);
          w += strap.width;
        }
      }
    }
    // A partial last group still gets a closing strap. Under mux 4, an odd remainder uses
    // strap_odd and an even one a plain strap. The closing cell does not advance w because nothing
    // follows it.
    if(mux == 4 && bits_l % 4 != 0){
      if(bits_l % 4 % 2 == 1){
        k.put(strap_odd, w, 0, 0);
      }else{
        k.put(strap, w, 0, 0);
      }
    }else if(mux == 8){
      if(bits_l % 2 != 0){
        k.put(strap, w, 0, 0);
      }
    }
    return addCell(k);
  }

  private Cell array_XNYNDN_right(int rows, int mux, int bits_r) {
    assert 8 <= rows && rows <= 512;
    assert rows % 8 == 0;
    int i;
    String name = instname+"array_right";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell = bitcell_ymux_XNYN_ab(rows,mux);
    Cell mid = bitcell_ymux_XNYN_ab_mid(rows,mux);
    Cell strap = strapcell_XN(rows,mux);
    Cell strap_odd = strapcell_XN_odd(rows,mux);
    k = new Cell(name);
    // The mid column replaces the even column at index 2 * (bits_r / 4). That index is even and
    // below bits_r for any bits_r of 1 or more, so mid is placed once: bits_r 5 puts it at column
    // 2, bits_r 3 at column 0.
    int m = bits_r / 4;
    int mid_n = m * 2;

    int w = 0;
    k.put(strap, w, 0, 0);
    w += strap.width;
    for(i = 0; i < bits_r; i++){
      if(i % 2 == 0) {
        if(i == mid_n){
          k.put(mid, w, 0, 0);
        }else{
          k.put(bitcell, w, 0, 0);
        }
      }else {
        k.put(bitcell, w, 0, 6);
      }
      w += bitcell.width;
      if(mux == 4){
        if((i + 1) % 4 == 0) {
          k.put(strap, w, 0, 0);
          w += strap.width;
        }
      }else if(mux == 8){
        if((i + 1) % 2 == 0) {
          k.put(strap, w, 0, 0);
          w += strap.width;
        }
      }
    }

    if(mux == 4 && bits_r % 4 != 0){
      if(bits_r % 4 % 2 == 1){
        k.put(strap_odd, w, 0, 0);
      }else{
        k.put(strap, w, 0, 0);
      }
    }else if(mux == 8){
      if(bits_r % 2 != 0){
        k.put(strap, w, 0, 0);
      }
    }
    return addCell(k);
  }

  /**
   * Stacks rows / 8 decoder leaves from y 0, then lays the connector cells over them through
   * XDEC_CON, which places one connector per family for each 8 rows.
   */
  private Cell xdec_XN(int rows, int mux) {
    int i,m;
    m = rows / 8;
    String name = instname+"xdec";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell bitcell = XDEC_leafcell_XNYN(mux);
    k = new Cell(name);
    int h = 0;
    for (i = 0; i < m; i++) {  
      k.put(bitcell, 0, h, 0);
      h += bitcell.height;
    }
    XDEC_CON(k, rows, mux);
    return addCell(k);
  }

  /**
   * n rounds rows up as in Logic_leafcell_XNYN and is passed on as the row count for the logic and
   * sop settings.
   */
  private Cell Logic_xdec_sop_rwl_XN(int rows, int mux) {
    int n = 0;
    if(rows==8)n=8;
    else if(rows<=16)n=16;
    else if(rows<=32)n=32;
    else if(rows<=64)n=64;
    else if(rows<=128)n=128;
    else if(rows<=256)n=256;
    else if(rows<=512)n=512;

    String name = instname+"logic_xdec_sop_rwl_S"+s3s2+s1s0;
    Cell k = getCell(name);
    if(k != null)return k;

    Cell xdec = xdec_XN(rows,mux);
    Cell rwl = RWL_DEC_leafcell_XNYN(mux);
    Cell logic_setting = Logic_leafcell_XNYN_Setting(n,mux);
    Cell sop_setting = SOP_leafcell_XNYN_Setting(n,mux);

    // Stacks bottom to top: the logic setting, a mirrored pair of RWL leaves, a mirrored pair of
    // decoder columns, then the sop setting in orientation 6. Both mirrored pairs use rwl.width as
    // the x of their right half.
    k = new Cell(name);
    int h = 0;
    int w = rwl.width;
    k.put(logic_setting, 0, h, 0);
    h += logic_setting.height;
    k.put(rwl, 0, h, 0);
    k.put(rwl, w, h, 6);
    h += rwl.height;
    k.put(xdec, 0, h, 0);
    k.put(xdec, w, h, 6);
    h += xdec.height;
    k.put(sop_setting, 0, h, 6);

    return addCell(k);
  }

  /**
   * The name encodes rows, mux, bits and the BW and S options. instname is set from it before the
   * cache lookup, so every sub-cell built below is cached per configuration.
   */
  private Cell S013EELPSP_XNYNDN(int x, int mux, int bits) {
    assert 64 <= x && x <= 512;
    assert x % 8 == 0;
    assert mux == 8 || mux == 16 || mux == 32;
    if(mux == 8) assert 2 <= bits && bits <= 64;
    if(mux == 16) assert 2 <= bits && bits <= 32;
    if(mux == 32) assert 2 <= bits && bits <= 16;
    String name = ip_code+"_X"+x+"Y"+mux+"D"+bits;
    if(bytewrite)name = name + "_BW";
    if(sop)name = name + "_S";
    instname = name+"_";
    Cell k = getCell(name);
    if(k != null) return k;

    Cell edge = pcap_edge_XNYN(x,mux);
    // Bits are split with any odd one going right: bits 7 gives 3 left and 4 right.
    Cell left = array_XNYNDN_left(x,mux,bits/2);
    Cell right = array_XNYNDN_right(x,mux,bits/2+bits%2);
    Cell xdec = Logic_xdec_sop_rwl_XN(x,mux);
    Cell edge_st = pcap_st_edge_XNYN(x,mux);
    
    k = new Cell(name);
    // Pieces run left to right from a 220 margin, each at x = k.width at the time of its call:
    // edge, left array, edge in orientation 6, central block, st edge, right array, edge in
    // orientation 6. A closing 220 margin and 490 of height are then added to the bounds.
    k.put(edge, 220, 0, 0);
    k.put(left, k.width, 0, 0);
    k.put(edge, k.width, 0, 6);
    k.put(xdec, k.width, 0, 0);
    k.put(edge_st, k.width, 0, 0);
    k.put(right, k.width, 0, 0);
    k.put(edge, k.width, 0, 6);
    k.width += 220;

    k.height += 490;

    return addCell(k);
  }

  @Override
  protected Cell top(int x, int mux, int bits) { 
    // Overrides the base hook and hands the sizes straight to S013EELPSP_XNYNDN.
    return S013EELPSP_XNYNDN(x,mux,bits);
  }

//Port
  @Override
  protected void indexPort(Text[] a) {
    // Numbers the DATA, DOUT and BWEN labels in array order, each with its own counter, so the
    // caller's ordering fixes the indices: DATA, DOUT, DATA becomes D[0], Q[0], D[1]. Other labels
    // are left as they are.
    int d = 0;
    int q = 0;
    int bwen = 0;
    for(int i = 0; i < a.length; i++) {
      if (a[i].str.equals("DATA")) {
        a[i].str = "D[" + (d++) + "]";
      } else if (a[i].str.equals("DOUT")) {
        a[i].str = "Q[" + (q++) + "]";
      } else if (a[i].str.equals("BWEN")) {
        a[i].str = "BWEN[" + (bwen++) + "]";
      }
    }
  }

  @Override
  public boolean checkSize(int words, int mux, int bits) {
    // The word ranges are 64 to 512 rows times mux. For example, mux 8 allows 512 to 4096 words.
    // The bit limits match the asserts in S013EELPSP_XNYNDN. Only mux 8 is accepted: the decoder
    // connectors and the straps are placed for mux 4 and 8 alone.
    if(mux != 8) return false;
    if(mux == 8){
      if((words < 512) || (4096 < words) || (bits < 2) || (64 < bits)) return false;
    }else if(mux == 16){
      if((words < 1024) || (8192 < words) || (bits < 2) || (32 < bits)) return false;
    }else if(mux == 32){
      if((words < 2048) || (16384 < words) || (bits < 2) || (16 < bits)) return false;
    }
    return true;
  }
}
