/*
 * Builds the layout of a memory macro by fetching leaf cells by name through leaf() and stacking
 * them into larger cells, then placing those side by side into one top cell. Entry is top(), which
 * calls S013EELPSP_XNYNDN: it sets instname and then builds a left power ring, edge columns, a
 * left and a right bit array, a central logic, decoder and sop block, and a mirrored right power
 * ring. Most composite helpers first look up their name with getCell and return any hit, so within
 * one instname a sub-cell is built once and reused. The fields s1s0, s3s2 and update, together
 * with the inherited sop, bytewrite and rowredundancy flags, choose which leaves are used and how
 * cells are named. indexPort later turns the DATA, DOUT and BWEN labels into indexed bus names.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S013LLLCSP_TM3_CM extends S65NLLMemory {
    /**
     * When true, XDEC_leafcell_XNYN adds the _V0P11 suffix to the decoder leaf name.
     */
    public boolean update = true;
    /**
     * Setting code put into the Logic_SXX leaf name and into the cached logic-setting and
     * logic/decoder/sop cell names, so each code gets its own cells.
     */
    public String s1s0="11" ;
    /**
     * Setting code put into the SOP_S..XX leaf name and into the cached sop-setting and
     * logic/decoder/sop cell names.
     */
    public String s3s2="01" ;

    /**
     * Prefix shared by every leaf-cell name this class builds.
     */
    private String leafname = "S013LLLCSP_TM3" ;

    /**
     * Name of the top cell being built; every cached sub-cell name starts with it. It holds a
     * value only after S013EELPSP_XNYNDN has run.
     */
    private String instname;
    
    /**
     * Returns the bottom power-ring leaf of the logic block for column count y. It rebuilds that
     * leaf's port list so that only the control pins, the address pins this size needs and, with
     * sop, the S<1>/S<0> pins become ports.
     */
    private Cell POWER_RING_LOGIC(int x,int y){
    	// number of address bits: log2(x*y), rounded up
    	double add1=Math.log(x*y)/Math.log(2);
    	String sadd=String.valueOf(add1);
    	float add2=Float.parseFloat(sadd);
    	int address=Math.round(add2);
    	// Math.round goes to the nearest integer. If that is below the exact quotient it is raised
    	// by one, which gives a ceiling. For example, log2(640) is about 9.32 and rounds to 9,
    	// which is below the quotient, so address becomes 10.
    	if(address<add1){
    		address++;
    	}
        String name = leafname + "_LEAFCELL_Logic_power_ring" +
            "_Y" + y ;	
    	Cell logic = leaf(name) ;
    	// The port list is built anew at each fetch, for this build's address count and sop. Only
    	// M2 labels below portmargin qualify.
    	{
            logic.ports = new ArrayList<Text>() ;

            assert logic.texts != null ;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
            	Text text = i.next() ;
            	// Labels on other layers, or at or above portmargin, never become ports, even when
            	// their text matches.
            	if (text.layer != m2txtlayer || text.y >= portmargin) {
                    continue ;
                }
                if (text.str.equals("CEN") || text.str.equals("CLK") || text.str.equals("WEN")) {
                   logic.ports.add(text) ;
	    	}
	    	// For each label this tests every address index from 0 to address-1. With address 9,
	    	// the labels A<0> through A<8> qualify and A<9> does not.
	    	for (int addr = 0; addr < address; addr++) {
                    if (text.str.equals("A<" + addr + ">")) {
                        logic.ports.add(text) ;
                    }
	    	}
	    	if (sop && (text.str.equals("S<1>") || text.str.equals("S<0>"))) {
                    logic.ports.add(text) ;
                }
            }
    	}
    	return logic;
    }

    /**
     * Returns the top power-ring leaf of the logic column. Its M2 labels S<3> and S<2> become
     * ports only when sop is set; otherwise its port list is left empty.
     */
    private Cell SOP_leafcell_XNYN_Setting_top(int n,int mux) {
        String name = leafname + "_LEAFCELL_SOP_power_ring" + 
            "_Y" + mux ;

    	Cell power_ring_sop = leaf(name) ;
    	// built anew at each fetch, for this build's sop
    	{
            power_ring_sop.ports = new ArrayList<Text>() ;

            assert power_ring_sop.texts != null ;
            for (Iterator<Text> i = power_ring_sop.texts.iterator(); i.hasNext();) {
            	 Text text = i.next() ;
            	 if (text.layer != m2txtlayer) {
            		 continue ;
                 }
            	 if (sop) {
            		if (text.str.equals("S<3>") || text.str.equals("S<2>")) {
                        power_ring_sop.ports.add(text) ;
                    }
            	 }
            }
    	}
    	return power_ring_sop;
    }

    /**
     * Returns the power-ring leaf that sits under each column-mux/sense-amp block. Its data
     * labels, and its byte-write labels when bytewrite is set, become ports.
     */
    private Cell power_ring_YMXNSAWR(int mux){
        String name = leafname + "_LEAFCELL_SAWR_power_ring_B" +
            "_Y" + mux ;
    	
    	Cell ymx = leaf(name) ;
    	// built anew at each fetch, for this build's bytewrite
    	{
            ymx.ports = new ArrayList<Text>() ;

            assert ymx.texts != null ;
            for (Iterator<Text> i = ymx.texts.iterator(); i.hasNext();) {
            	Text text = i.next() ;
            	// Unlike the logic ring, there is no layer test here: any label below portmargin
            	// can qualify.
            	if (text.y >= portmargin) {
                    continue;
            	}
            	if (bytewrite) {
            		if (text.str.startsWith("BWEN")) {
                        ymx.ports.add(text) ;
                    }
            	}
            	// startsWith is used here, so any label beginning with DATA or DOUT qualifies, not
            	// only the exact strings that indexPort renames.
            	if (text.str.startsWith("DATA") || text.str.startsWith("DOUT")) {
                    ymx.ports.add(text) ;
                }
            }
    	}
    	return ymx;
    }
    
    private Cell power_ring_YN_pickup(int mux){
    	String name = leafname + "_LEAFCELL_PICKUP_power_ring_B";
    	Cell ymx = leaf(name) ;
    	return ymx;
    }

    private Cell power_ring_YN_pickup_top(){
    	String name = leafname + "_LEAFCELL_strap_power_ring_T";
    	Cell ymx_top = leaf(name) ;
    	return ymx_top;
    }

    private Cell power_ring_edge(){
    	String name = leafname + "_LEAFCELL_edge_power_ring" ;
	Cell edge = leaf(name) ;
	return edge;
    }

    private Cell power_ring_bitcel2x2(){
    	String name = leafname + "_LEAFCELL_bitcell2x2_power_ring_LR" ;
	Cell power_ring_bit = leaf(name) ;
	return power_ring_bit;
    	
    }
    
    /**
     * Returns the corner leaf of the side power ring with its supply labels as ports. Unlike the
     * other port builders, this list is built only on the first fetch that finds no ports, and
     * only when the leaf has labels.
     */
    private Cell power_ring_corner(){
    	String name = leafname + "_LEAFCELL_CORNER_power_ring" ;
	Cell corner = leaf(name) ;
    	if (corner.ports == null && corner.texts != null) {
            corner.ports = new ArrayList<Text>() ;

            assert corner.texts != null ;
            for (Iterator<Text> i = corner.texts.iterator(); i.hasNext();) {
            	 Text text = i.next() ;
            	 // Only M2 and M3 labels named VDD, VDDP, VDDC or VSS qualify.
            	 if (text.layer != m2txtlayer && text.layer != m3txtlayer) {
            		 continue ;
            	 }
                 if (text.str.equals("VDD") || text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
                        corner.ports.add(text) ;
                 }
            
        }
    }
	return corner;
    }

    private Cell power_ring_ymux_LR(int mux){
    	String name = leafname + "_LEAFCELL_SAWR_power_ring_LR_Y" + mux ;
    	Cell ymx = leaf(name) ;
    	return ymx;
    }
    
    private Cell XDEC_CON_PXA0(){
    	String name = leafname+"_LEAFCELL_XDEC_CON";
    	Cell xdec_con=leaf(name);
    	return xdec_con;
    }
    
    /**
     * Adds decoder connector cells to cell k, one A, one B and one C connector for every 8 rows
     * below x. The columns are chosen from the row index: for row i, A takes column (i/8)%4, B
     * takes (i/32)%4 and C takes i/128. Each column is shifted left by xmove from the previous
     * one. Every connector is placed at y = its group's base + (i/8)*xdec. For x=64 this places 8
     * A, 8 B (B0 at rows 0-24, B1 at rows 32-56) and 8 C0 connectors.
     */
    private void XDEC_CON(Cell k,int x,int mux){
    	
    	
    	Cell A0=XDEC_CON_PXA0();
    	Cell A1=null;
    	Cell A2=null;
    	Cell A3=null;
    	Cell B0=XDEC_CON_PXA0();
    	Cell B1=null;
    	Cell B2=null;
    	Cell B3=null;
    	Cell C0=XDEC_CON_PXA0();
    	Cell C1=null;
    	Cell C2=null;
    	Cell C3=null;

    	// Each connector after the first in a group is fetched only when x is large enough for its
    	// loop to run. So the null references are never passed to k.add: A1's loop starts at row 8
    	// and needs x>8, B2's starts at 64 and needs x>64, and C1's starts at 128 and needs x>128.
    	if(x>8){
    		A1=XDEC_CON_PXA0();
    	}
    	if(x>16){
    		A2=XDEC_CON_PXA0();
    	}
    	if(x>24){
    		A3=XDEC_CON_PXA0();
    	}
    	if(x>32){
    		B1=XDEC_CON_PXA0();
    	}
    	if(x>64){
    		B2=XDEC_CON_PXA0();
    	}
    	if(x>96){
    		B3=XDEC_CON_PXA0();
    	}
    	if(x>128){
    		C1=XDEC_CON_PXA0();
    	}
    	if(x>256){
    		C2=XDEC_CON_PXA0();
    	}
    	if(x>384){
    		C3=XDEC_CON_PXA0();
    	}

    	
    	
    	// xdec is the vertical step per 8 rows and xdec4_h the step per 32 rows. A block of 32
    	// rows therefore spans four decoder pitches.
    	int xdec=14600-0;int xdec4_h=4*xdec;
    	int xmove=-500;
    	int xplus=4915;
    	int A0_x=0;
    	int B0_x=0;
    	int C0_x=0;
    	// The base x of the three groups depends on mux: mux 8 moves all of them right by xplus
    	// compared with mux 4. For any other mux they stay at 0.
    	if(mux==4){
    		A0_x=36865-0;
    		B0_x=34865-0;
        	C0_x=32865-0;
    	}
    	else if(mux==8){
    		A0_x=36865+xplus-0;
    		B0_x=34865+xplus-0;
        	C0_x=32865+xplus-0;
    	}
    	int A0_y1=2125-0;
    	// A_k starts k pitches above A0 and k*xmove to its left, so the loop for A_k, which places
    	// at rows 8k, 8k+32 and so on, lands at y = A0_y1 + (row/8)*xdec.
    	int A1_x=(A0_x+xmove)-0;int A1_y1=(A0_y1+xdec)-0;
    	int A2_x=(A0_x+2*xmove)-0;int A2_y1=(A0_y1+2*xdec)-0;
    	int A3_x=(A0_x+3*xmove)-0;int A3_y1=(A0_y1+3*xdec)-0;
    	int B0_y1=1345-0;
    	int B1_x=(B0_x+xmove)-0;int B1_y1=(B0_y1+4*xdec)-0;
    	int B2_x=(B0_x+2*xmove)-0;int B2_y1=(B0_y1+8*xdec)-0;
    	int B3_x=(B0_x+3*xmove)-0;int B3_y1=(B0_y1+12*xdec)-0;
    	int C0_y1=735-0;
    	int C1_x=(C0_x+xmove)-0;int C1_y1=(C0_y1+16*xdec)-0;
    	int C2_x=(C0_x+2*xmove)-0;int C2_y1=(C0_y1+32*xdec)-0;
    	int C3_x=(C0_x+3*xmove)-0;int C3_y1=(C0_y1+48*xdec)-0;	

    	
    	// j counts 32-row blocks, so the n-th A0 sits 4n pitches above A0_y1. For example, row 64
    	// gives j=2, and y = A0_y1 + 8*xdec.
    	for(int i=0;i<x;i+=32){
    		int j=i/32;
    		int A0_y=A0_y1+j*xdec4_h;
    		k.add(A0,A0_x,A0_y,0);
    	}
    	
    	for(int i=8;i<x;i+=32){
    		int j=i/32;
    		int A1_y=A1_y1+j*xdec4_h;
    		k.add(A1,A1_x,A1_y,0);
    	}
    	
    	for(int i=16;i<x;i+=32){
        	int j=i/32;
        	int A2_y=A2_y1+j*xdec4_h;
        	k.add(A2,A2_x,A2_y,0);
    	}
    	
    	for(int i=24;i<x;i+=32){
        	int j=i/32;
        	int A3_y=A3_y1+j*xdec4_h;
        	k.add(A3,A3_x,A3_y,0);
    	}
    	
        // Each pass covers a 128-row span and places B0 at its first four 8-row steps (rows i,
        // i+8, i+16 and i+24). Each placement is guarded by the row bound because x need not reach
        // i+24.
        for(int i=0;i<x;i+=128){
           	int j0=(i)/8;
           	int B0_y=B0_y1+j0*xdec;
        	
           	if((i+0) < x)
        	k.add(B0,B0_x,B0_y,0);
        	
        	int j1=(i+8)/8;
        	B0_y=B0_y1+j1*xdec;
        	
        	if((i+8) < x)
            k.add(B0,B0_x,B0_y,0);
        	
        	int j2=(i+16)/8;
        	B0_y=B0_y1+j2*xdec;
        	
        	if((i+16) < x)
            k.add(B0,B0_x,B0_y,0);
        	
        	int j3=(i+24)/8;
        	B0_y=B0_y1+j3*xdec;
        if((i+24) < x)
            k.add(B0,B0_x,B0_y,0);
        }
        
        // B1_y1 already includes the 4 pitches for row 32, so the offset is measured from i-32.
        // Row 160 gives j0=16, and y = B0_y1 + 20*xdec, which is 160/8 pitches. The B2 and B3
        // loops follow the same pattern with offsets of 64 and 96.
        for(int i=32;i<x;i+=128){
            int j0=(i-32)/8;
            int B1_y=B1_y1+j0*xdec;
            if((i+0) < x)
        	k.add(B1,B1_x,B1_y,0);
        	int j1=(i+8-32)/8;
        	B1_y=B1_y1+j1*xdec;
        	if((i+8) < x)
            k.add(B1,B1_x,B1_y,0);
        	int j2=(i+16-32)/8;
        	B1_y=B1_y1+j2*xdec;
        	if((i+16) < x)
            k.add(B1,B1_x,B1_y,0);
        	int j3=(i+24-32)/8;
        	B1_y=B1_y1+j3*xdec;
        if((i+24) < x)
            k.add(B1,B1_x,B1_y,0);
        }

        for(int i=64;i<x;i+=128){
            int j0=(i-64)/8;
            int B2_y=B2_y1+j0*xdec;
            if((i+0) < x)
            k.add(B2,B2_x,B2_y,0);
            
            int j1=(i+8-64)/8;
            B2_y=B2_y1+j1*xdec;
            if((i+8) < x)
            k.add(B2,B2_x,B2_y,0);
            int j2=(i+16-64)/8;
            B2_y=B2_y1+j2*xdec;
            if((i+16) < x)
            k.add(B2,B2_x,B2_y,0);
            int j3=(i+24-64)/8;
            B2_y=B2_y1+j3*xdec;
            if((i+24) < x)
            k.add(B2,B2_x,B2_y,0);
           	
        }

        for(int i=96;i<x;i+=128){
            int j0=(i-96)/8;
            int B3_y=B3_y1+j0*xdec;
            if((i+0) < x)
            k.add(B3,B3_x,B3_y,0);
            int j1=(i+8-96)/8;
            B3_y=B3_y1+j1*xdec;
            if((i+8) < x)
            k.add(B3,B3_x,B3_y,0);
            int j2=(i+16-96)/8;
            B3_y=B3_y1+j2*xdec;
            if((i+16) < x)
            k.add(B3,B3_x,B3_y,0);
            int j3=(i+24-96)/8;
            B3_y=B3_y1+j3*xdec;
            if((i+24) < x)
            k.add(B3,B3_x,B3_y,0);
           	
        }

        // C_k covers rows 128k to 128k+127, one per 8 rows. Its base already includes 16k pitches,
        // so row 136 gives y = C0_y1 + 17*xdec.
        for(int i=0;i<128 && i<x;i+=8){
        	int j=(i)/8;
        	int C0_y=C0_y1+j*xdec;
        	k.add(C0,C0_x,C0_y,0);
        }
        for(int i=128;i<256 && i<x;i+=8){
          int j=(i-128)/8;
          int C1_y=C1_y1+j*xdec;
          k.add(C1,C1_x,C1_y,0);
        }
        for(int i=256;i<384 && i<x;i+=8){
         	int j=(i-256)/8;
         	int C2_y=C2_y1+j*xdec;
         	k.add(C2,C2_x,C2_y,0);
     	}
        for(int i=384;i<512 && i<x;i+=8){
        	int j=(i-384)/8;
        	int C3_y=C3_y1+j*xdec;
        	k.add(C3,C3_x,C3_y,0);
    	}
    	
	
    	
    	
    }
    /**
     * Returns the logic leaf that carries the s1s0 setting. rows is not used in its name.
     */
    private Cell Logic_leafcell_XNYN_S0S1(int rows,int mux){
    	String name = leafname + "_LEAFCELL_Logic_SXX" + s1s0 
            + "_Y"  + mux;
     	Cell logic = leaf(name) ;
    	return logic;
    }
    /**
     * Rounds x up to the next of 8, 16, 32 and so on up to 512, and picks the logic leaf named for
     * that size and y. x=72 selects X128. Any x below 8 selects X16, and any x above 512 leaves n
     * at 0.
     */
    private Cell Logic_leafcell_XNYN(int x,int y){
    	int n=0;
    	if(x==8){
    		n=8;
    	}else if(x<=16){
    		n=16;
    	}else if(x<=32){
    		n=32;
    	}else if(x<=64){
    		n=64;
    	}else if(x<=128){
    		n=128;
    	}else if(x<=256){
    		n=256;
    	}else if(x<=512){
    		n=512;
    	}
        String name = leafname + "_LEAFCELL_Logic_X" + n +  "Y" + y ;
    	Cell logic = leaf(name) ;
    	return logic;
    }
    
    private Cell YMXNSAWR_leafcell_XNYN(int mux){
        String name = leafname + "_LEAFCELL_YMX" + mux + 
          (update? "SAWR_BW" : "SAWR_BW") ;
    	Cell ymx = leaf(name) ;
    	
    	return ymx;
    }
       
    private Cell XDEC_leafcell_XNYN(int mux){
    	// The decoder leaf depends only on mux and update, so the same leaf is stacked for every
    	// 8-row group.
    	String name = leafname + "_LEAFCELL_XDEC_Y" + mux +(update?"_V0P11":"");
    	Cell xdec = leaf(name);
    	return xdec;
    }
    
    private Cell SOP_leafcell_XNYN_S3S2(int mux){
    	return leaf(leafname + "_SOP_S" + s3s2 + "XX" + 
            "_Y" + mux) ;
    }


    private Cell SOP_leafcell_XNYN(int mux){
    	String name = leafname + "_SOP" + 
            "_Y" + mux ;
    	Cell sop1 = leaf(name) ;
    	return sop1;
    }

    private Cell RWL_DEC_leafcell_XNYN(int mux){
    	return leaf(leafname + "_LEAFCELL_RWL_DEC" + "_Y" + mux);
    }

    private Cell Dummy_edge_leafcell_XNYN(int mux){
    	String name = leafname + "_LEAFCELL_dummy_edge" + 
            "_Y" + mux ;
    	Cell dummy = leaf(name) ;
    	return dummy;
    }

    private Cell S013HDSP_LEAFCELL_pickup(int mux){
    	String name = leafname + "_LEAFCELL_pickup" + "_Y" + mux ;
    	Cell pickup = leaf(name) ;
    	return pickup;
    }

    private Cell S013HDSP_LEAFCELL_pickup_odd(){
    	String name = leafname + "_LEAFCELL_pickup_Y4_odd" ;
    	Cell pickup_odd = leaf(name) ;
    	return pickup_odd;
    }

    private Cell YMXN_NOBW_SAWR_leafcell_XNYN(int mux){
    	return leaf(leafname + "_LEAFCELL_YMX" + mux +"SAWR_NOBW");
    }
    
    private Cell power_ring_bitcell_top(){
    	String name = leafname + "_LEAFCELL_bitcell1x2_power_ring_T";
    	Cell power_ring_top=leaf(name);
    	return power_ring_top;
    }
    
    private Cell strap_cellx2(){
    	String name = leafname + "_LEAFCELL_strap_cellx2";
    	Cell cellx2 = leaf(name);
    	return cellx2;
    }

    private Cell S013HDSP_pcap_STWLx4(){
        String name = leafname + "_pcap_STWLx4";
    	Cell bitcellx4 = leaf(name);
    	return bitcellx4;
    }

    private Cell S013HDSP_pcap_st_STWLx4(){
        String name = leafname + "_pcap_st_STWLx4";
    	Cell bitcellx4 = leaf(name);
    	return bitcellx4;
    }

    private Cell S013HDSP_pcap_bitcellx2(){
        String name = leafname + "_pcap_bitcellx2";
    	Cell bitcellx2 = leaf(name);
    	return bitcellx2;
    }

    private Cell S013HDSP_pcap_stx2(){
        String name = leafname + "_pcap_stx2";
    	Cell bitcellst = leaf(name);
    	return bitcellst;
    }

    private Cell S013HDSP_STWL_bitcell4x2_MID_Y4(){
        String name = leafname + "_STWL_bitcell4x2_MID_Y4";
    	Cell bitcellmidy4 = leaf(name);
    	return bitcellmidy4;
    }

    private Cell S013HDSP_STWL_bitcell4x2_MID_Y8(){
        String name = leafname + "_STWL_bitcell4x2_MID_Y8";
    	Cell bitcellmidy8 = leaf(name);
    	return bitcellmidy8;
    }
    
    private Cell S013HDSP_STWL_bitcell4x2a(){
        String name = leafname + "_STWL_bitcell4x2a";
    	Cell bitcella = leaf(name);
    	return bitcella;
    }

    private Cell S013HDSP_STWL_bitcell4x2b(){
        String name = leafname + "_STWL_bitcell4x2b";
    	Cell bitcellb = leaf(name);
    	return bitcellb;
    }

    private Cell S013HDSP_bitcell2x2a(){
        String name = leafname + "_bitcell2x2a";
    	Cell bitcell2a = leaf(name);
    	return bitcell2a;
    }

    private Cell S013HDSP_bitcell2x2b(){
        String name = leafname + "_bitcell2x2b";
    	Cell bitcell2b = leaf(name);
    	return bitcell2b;
    }
    
    /**
     * Overlays the base logic leaf and the s1s0 setting leaf at the same origin into one cell
     * named after instname and s1s0. An existing cell of that name is returned instead.
     */
    private Cell Logic_leafcell_XNYN_Setting(int n,int mux){
        String name = instname + "_logic" +   
             "_s" + s1s0  ;
        Cell k=getCell(name);
    	if(k!=null)
    		return k;
	    	
        
        Cell logic=Logic_leafcell_XNYN(n,mux);
    	Cell logic_s0s1=Logic_leafcell_XNYN_S0S1(n,mux);


    	k = new Cell(name) ;
	k.put(logic,0,0,0);
	k.put(logic_s0s1,0,0,0);
    	return k;
    	
    	
    }

    /**
     * Overlays the base sop leaf and the s3s2 setting leaf at the origin. Like the logic setting,
     * it reuses any cell getCell already holds under that name.
     */
    private Cell SOP_leafcell_XNYN_Setting(int rows,int mux){
        String name = instname + "_sop" +   
             "_s" + s3s2 ;
        Cell k=getCell(name);
    	if(k!=null)
    		return k;
	    	
        
        Cell sop1=SOP_leafcell_XNYN(mux);
    	Cell sop_s3s2=SOP_leafcell_XNYN_S3S2(mux);
    	

    	k = new Cell(name) ;
	k.put(sop1,0,0,0);
	k.put(sop_s3s2,0,0,0);
    	return k;
    }  

     /**
      * Builds the side power-ring column: a corner, the mux-specific ring piece, n+3 two-row ring
      * pieces where n=rows/2, and a second corner on top with orientation 4. Each piece starts at
      * the running height h.
      */
     private Cell power_ring_LR(int rows,int mux){
    	 assert (8<=rows && rows<=512);
	 assert (rows%8) == 0;
	 int n=rows/2;
	 String name = instname + "_Power_Ring_LR";

    		Cell k=getCell(name);
    	if(k!=null)
    		return k;
	    	
	    	
    	Cell corner=power_ring_corner();
    	Cell ymuxLR=power_ring_ymux_LR(mux);
        Cell bitcell=power_ring_bitcel2x2();
    	int h=0;
    	k = new Cell(name) ;
   	k.put(corner,0,h,0);h+=corner.height;
	k.put(ymuxLR,0,h,0);h+=ymuxLR.height;
	     // For rows=64, n is 32, so 35 ring pieces are stacked between the mux piece and the top
	     // corner.
	     for (int i = 0 ; i < n+1+2 ; i++) {
	    k.put(bitcell,0,h,0);  h+=bitcell.height;
	}
	k.put(corner,0,h,4); 
    	return addCell(k);

     		 
     }
     private Cell power_ring_bitcell_top4(int rows){
    	 assert (8<=rows && rows<=512);
	 assert (rows%8) == 0;
    	 String name = instname + "_Bitcell1x2_Power_Ring_T4";

         Cell k=getCell(name);
    	if(k!=null)
    		return k;
    	Cell power_ring=power_ring_bitcell_top();
    	System.out.println(power_ring.name);
    	
    	int w=0;
    	
    	for(int i=0;i<4;i++){
	k.put(power_ring,w,0,0);w+=power_ring.width;
    	}
    	
    	return addCell(k);
    	
     }
     /**
      * Builds the edge column beside an array: ring edge, dummy edge, n+1 two-row pcap pieces and
      * an STWLx4 piece, all of them with orientation 6, then the top ring piece. n is rows/2.
      */
     private Cell pcap_edge_XNYN(int rows,int mux){
    	 assert (8<=rows && rows<=512);
	 assert (rows%8) == 0;
	 int n=rows/2;
    	 String name = instname + "_pcap_edge";

    	                Cell k=getCell(name);
    	if(k!=null)
    		return k;
	    
    	Cell power_ring=power_ring_edge();
    	Cell bitcell=S013HDSP_pcap_bitcellx2();
    	Cell dummy=Dummy_edge_leafcell_XNYN(mux);
	        Cell stwl=S013HDSP_pcap_STWLx4();
    	Cell power_ring_top=power_ring_bitcell_top();
    	int h=0;
    	k = new Cell(name) ;
   	k.put(power_ring,0,h,0);h+=power_ring.height;
	k.put(dummy,0,h,0);h+=dummy.height;
	for (int i = 0 ; i < n+1 ; i++) {
    	                k.put(bitcell,0,h,6);  h+=bitcell.height;
	}
   	k.put(stwl,0,h,6);h+=stwl.height;
	k.put(power_ring_top,0,h,0);
    	return addCell(k);

     }

     /**
      * Same stack as pcap_edge_XNYN but with the pcap_st leaves. It is cached under its own name
      * and placed once, between the decoder block and the right array.
      */
     private Cell pcap_st_edge_XNYN(int rows,int mux){
    	 assert (8<=rows && rows<=512);
	 assert (rows%8) == 0;
	 int n=rows/2;
    	 String name = instname + "_pcap_st_edge";

        Cell k=getCell(name);
   	if(k!=null)
    		return k;
	    
    	Cell power_ring=power_ring_edge();
    	Cell bitcell=S013HDSP_pcap_stx2();
    	Cell dummy=Dummy_edge_leafcell_XNYN(mux);
    	Cell stwl_st=S013HDSP_pcap_st_STWLx4();
	     Cell power_ring_top=power_ring_bitcell_top();
    	int h=0;
    	k = new Cell(name) ;
   	k.put(power_ring,0,h,0);h+=power_ring.height;
	k.put(dummy,0,h,0);h+=dummy.height;
	for (int i = 0 ; i < n+1 ; i++) {
	     k.put(bitcell,0,h,6);  h+=bitcell.height;
	}
	k.put(stwl_st,0,h,6);h+=stwl_st.height;
      	k.put(power_ring_top,0,h,0);
    	return addCell(k);
    	
    	
     }
     
 	/**
 	 * Builds the strap column that goes between groups of array blocks: pickup ring, mux-specific
 	 * pickup, n+3 strap pieces (n=rows/2) and a top strap ring.
 	 */
 	private Cell strapcell_XN(int rows,int mux){
		 assert (8<=rows && rows<=512);
		 assert (rows%8) == 0;
		 int n=rows/2;
			 String name = instname + "_strapcell";

			    	Cell k=getCell(name);
		    	if(k!=null)
		    		return k;
		    	Cell power_ring=power_ring_YN_pickup(mux);
				Cell bitcell=strap_cellx2();
				Cell ymux_pickup=S013HDSP_LEAFCELL_pickup(mux);
				Cell power_ring_top=power_ring_YN_pickup_top();
				int h=0;
				k = new Cell(name) ;
	  	    	k.put(power_ring,0,h,0);h+=power_ring.height;
		    	k.put(ymux_pickup,0,h,0);h+=ymux_pickup.height;
		    	for (int i = 0 ; i < n+3 ; i++) {
		    		k.put(bitcell,0,h,0);  h+=bitcell.height;
		    	}
		    	k.put(power_ring_top,0,h,0);
		    	return addCell(k);
    }

 	/**
 	 * Same stack as strapcell_XN, but with the Y4_odd pickup leaf. Array builders use it to close
 	 * a mux-4 array that ends with an odd number of blocks past the last full group of four.
 	 */
 	private Cell strapcell_XN_odd(int rows,int mux){
		 assert (8<=rows && rows<=512);
		 assert (rows%8) == 0;
		 int n=rows/2;
			 String name = instname + "_strapcell_odd" ;

			    	Cell k=getCell(name);
		    	if(k!=null)
		    		return k;
		    	Cell power_ring=power_ring_YN_pickup(mux);
				Cell bitcell=strap_cellx2();
				Cell ymux_pickup=S013HDSP_LEAFCELL_pickup_odd();
				Cell power_ring_top=power_ring_YN_pickup_top();
				int h=0;
				k = new Cell(name) ;
	  	    	k.put(power_ring,0,h,0);h+=power_ring.height;
		    	k.put(ymux_pickup,0,h,0);h+=ymux_pickup.height;
		    	for (int i = 0 ; i < n+3 ; i++) {
		    		k.put(bitcell,0,h,0);  h+=bitcell.height;
		    	}
		    	k.put(power_ring_top,0,h,0);
		    	return addCell(k);
 	}
  	
 	/**
 	 * Stacks n+1 bitcell2x2a pieces (n=rows/2) and one STWL bitcell4x2a piece. It then puts two
 	 * top ring pieces side by side at the final height.
 	 */
 	private Cell bitcell_XNY2_a(int rows){
		 assert (8<=rows && rows<=512);
		 assert (rows%8) == 0;
		 int n=rows/2;
			  			    	String name = instname + "_bitcell_2xa";

			    	Cell k=getCell(name);
		    	if(k!=null)
		    		return k;
                        Cell bitcell_a=S013HDSP_bitcell2x2a();				
		    	Cell bitcell_dbl_a=S013HDSP_STWL_bitcell4x2a();
     	    	Cell power_ring_top=power_ring_bitcell_top();
		    	int h=0;
		    	k = new Cell(name) ;
		    	for (int i = 0 ; i < n+1 ; i++) {
		    		k.put(bitcell_a,0,h,0);  h+=bitcell_a.height;
		    	}
		    	k.put(bitcell_dbl_a,0,h,0);h+=bitcell_dbl_a.height;
		    	// The second top piece starts one piece width to the right of the first, so the
		    	// two abut.
		    	for(int i=0;i<2;i++)
		    		k.put(power_ring_top,i*power_ring_top.width,h,0);
		    	
		    	return addCell(k);
 	}

 	/**
 	 * Like bitcell_XNY2_a, but it uses the a leaves with the Y4 middle piece for mux 4 and the b
 	 * leaves with the Y8 middle piece for any other mux. Each piece goes at y = k.height while h
 	 * separately sums the heights used for the top ring.
 	 */
 	private Cell bitcell_XNY2_mid(int rows,int mux){
		 assert (8<=rows && rows<=512);
		 assert (rows%8) == 0;
		 int n=rows/2;
			  			    	String name = instname + "_bitcell_2xmid";

			    	Cell k=getCell(name);
		    	if(k!=null)
		    		return k;
                        Cell bitcell_a=S013HDSP_bitcell2x2a();				
                        Cell bitcell_b=S013HDSP_bitcell2x2b();				
 		    	Cell bitcell_dbl_mid_y4=S013HDSP_STWL_bitcell4x2_MID_Y4();
     	    	Cell bitcell_dbl_mid_y8=S013HDSP_STWL_bitcell4x2_MID_Y8();
		    	Cell power_ring_top=power_ring_bitcell_top();
		    	int w=0;
		    	k = new Cell(name) ;
		    	int h=0;
		    	if(mux==4){
		    		for (int i = 0 ; i < n+1 ; i++) {
		    			k.put(bitcell_a,w,k.height,0);  h+=bitcell_a.height;
		    		}
		    	}else{
		    		for (int i = 0 ; i < n+1 ; i++) {
		    			k.put(bitcell_b,w,k.height,0);  h+=bitcell_b.height;
		    		}
		    	}
		    	
		    	if(mux==4)
		    	{
		    	k.put(bitcell_dbl_mid_y4,w,k.height,0);h+=bitcell_dbl_mid_y4.height;}
		    	else
		    	{k.put(bitcell_dbl_mid_y8,w,k.height,0);h+=bitcell_dbl_mid_y8.height;} 
		    	for(int i=0;i<2;i++)
		    		k.put(power_ring_top,i*power_ring_top.width,h,0);
		    	
		    	return addCell(k);
 	}
 	
 	/**
 	 * The b-leaf version of bitcell_XNY2_a. Each piece is placed at y = k.height, and the top ring
 	 * goes at the summed height h.
 	 */
 	private Cell bitcell_XNY2_b(int rows){
		 assert (8<=rows && rows<=512);
		 assert (rows%8) == 0;
		 int n=rows/2;
			  			    	String name = instname + "_bitcell_2xb";

			    	Cell k=getCell(name);
		    	if(k!=null)
		    		return k;
                        Cell bitcell_b=S013HDSP_bitcell2x2b();				
		    	Cell bitcell_dbl_b=S013HDSP_STWL_bitcell4x2b();
     	    	Cell power_ring_top=power_ring_bitcell_top();
		    	k = new Cell(name) ;
		    	int h=0;
		    	for (int i = 0 ; i < n+1 ; i++) {
		    		k.put(bitcell_b,0,k.height,0);  h+=bitcell_b.height;
		    	}
		    	k.put(bitcell_dbl_b,0,k.height,0);h+=bitcell_dbl_b.height;
		    	for(int i=0;i<2;i++)
		    		k.put(power_ring_top,i*power_ring_top.width,h,0);
		    	
		    	return addCell(k);
      }
 	
 	/**
 	 * Joins a b column and an a column into one cell, with the a column placed right after the b
 	 * column's width and given orientation 6.
 	 */
 	private Cell bitcell_XNY4_ab(int rows){
		 assert (8<=rows && rows<=512);
		 assert (rows%8) == 0;
			  			    	String name = instname + "_bitcell_4xab";

			    	Cell k=getCell(name);
		    	if(k!=null)
		    		return k;
                        Cell bitcell_a=bitcell_XNY2_a(rows);	
	                Cell bitcell_b=bitcell_XNY2_b(rows);	
		    	int w=bitcell_b.width;
		    	k = new Cell(name) ;
		    	k.put(bitcell_b,0,0,0);
		    	k.put(bitcell_a,w,0,6);
		    	
		    	return addCell(k);
 	}
 	
    /**
     * Builds one column-mux block: the SAWR power ring at the bottom, the mux/sense-amp leaf on
     * top of it, and mux/4 ab bit blocks side by side above that.
     */
    private Cell bitcell_ymux_XNYN_ab(int rows,int mux){
    	 assert (8<=rows && rows<=512);
	 assert (rows%8) == 0;
	 // For mux 8, m is 2, so two ab blocks are placed. The second one has orientation 6.
	 int m=mux/4;
	 String name = instname + "_bitcell_ymux_ab";
 		    	Cell k=getCell(name);
    	if(k!=null)
    		return k;
	    	
    	Cell power_ring=power_ring_YMXNSAWR(mux);
    	Cell bitcell_ab=bitcell_XNY4_ab(rows);
     	Cell ymux=YMXNSAWR_leafcell_XNYN(mux);
     	Cell ymux_nobw=YMXN_NOBW_SAWR_leafcell_XNYN(mux);
    	k = new Cell(name) ;
    	int w=0;
    	int h=0;
    	
    	k.put(power_ring,0,h,0);h+=power_ring.height;
    	k.put(ymux,w,h,0);
    	// Without byte write, the NOBW leaf is overlaid at the same spot, and h still advances
    	// only by the BW leaf's height.
    	if(!bytewrite){
        k.put(ymux_nobw,w,h,0);}
    	h+=ymux.height;
    	// Blocks alternate between orientations 0 and 6 and abut. w grows by one ab width for each
    	// block whichever orientation it has.
    	for (int i = 0 ; i < m ; i++) {
	    if (i % 2 == 0) {
	    	k.put(bitcell_ab,w,h,0);
	    	w+=bitcell_ab.width;
	
	    	
	     	   		    		      			} else {
	     	   		    		      			k.put(bitcell_ab,w,h,6);
	     	   		    		      			w+=bitcell_ab.width;
	     	   		    		      		}
	    	   		    	}
	    	   		    	return addCell(k);

 	}

 	/**
 	 * The variant of the mux block that carries the middle bit column. Its stack below the bits is
 	 * the same as in bitcell_ymux_XNYN_ab.
 	 */
 	private Cell bitcell_ymux_XNYN_ab_mid(int rows,int mux){
    	 assert (8<=rows && rows<=512);
	 assert (rows%8) == 0;
	 String name = instname + "_bitcell_ymux_ab_mid";
 		    	Cell k=getCell(name);
    	if(k!=null)
    		return k;
	    	
    	Cell power_ring=power_ring_YMXNSAWR(mux);
    	Cell bitcell_a=bitcell_XNY2_a(rows);
    	Cell bitcell_b=bitcell_XNY2_b(rows);
    	Cell bitcell_ab=bitcell_XNY4_ab(rows);
     	Cell bitcell_mid=bitcell_XNY2_mid(rows, mux);
     	Cell ymux=YMXNSAWR_leafcell_XNYN(mux);
     	Cell ymux_nobw=YMXN_NOBW_SAWR_leafcell_XNYN(mux);
     	
    	k = new Cell(name) ;
    	int w=0;
    	int h=0;
    	
    	k.put(power_ring,0,h,0);h+=power_ring.height;
    	k.put(ymux,w,h,0);
    	if(!bytewrite){
            k.put(ymux_nobw,w,h,0);}
    	h+=ymux.height;
	// For mux 4 the bit area is a b column plus the middle column with orientation 6. For any
	// other mux it is an ab block, an a column and then the middle column.
	if(mux==4)  
	{	
		k.put(bitcell_b,w,h,0);
		w+=bitcell_b.width;
		k.put(bitcell_mid,w,h,6);
	}
	else
	{
	k.put(bitcell_ab,w,h,0);
	w+=bitcell_ab.width;
	k.put(bitcell_a,w,h,0);
	w+=bitcell_a.width;
	k.put(bitcell_mid,w,h,6);
	}
	return addCell(k);

 	}
    /**
     * Builds the left bit array: a strap, then bits_l mux blocks that alternate between
     * orientations 0 and 6, with more straps placed among and after them. Each part starts at the
     * running width w.
     */
    private Cell array_XNYNDN_left(int rows,int mux,int bits_l){
        assert (8<=rows && rows<=512);
	assert (rows%8) == 0;
	
	    	String name = instname + "_array_left";
 		    	Cell k=getCell(name);
    	if(k!=null)
    		return k;
	    	
    	Cell bitcell=bitcell_ymux_XNYN_ab(rows, mux);
    	Cell strap=strapcell_XN(rows, mux);
    	Cell strap_odd=strapcell_XN_odd(rows, mux);
    	k = new Cell(name) ;
    	int w=0;
    	
    	k.put(strap,w,0,0);w+=strap.width;
    	for (int i = 0 ; i < bits_l ; i++) {
	    if (i % 2 == 0) {
	    	k.put(bitcell,w,0,0);
	    	
	    } else {
	    	k.put(bitcell,w,0,6);
	    }
	    w+=bitcell.width;
    		    		 // A strap follows every 4th block for mux 4 and every 2nd block for mux
    		    		 // 8. With mux 8 and bits_l=5 the order is strap, 2 blocks, strap, 2
    		    		 // blocks, strap, 1 block, and then the closing strap below.
    		    		 if(mux==4){
    		    		    if((i+1)%4==0){
    		    		    	k.put(strap,w,0,0); w+=strap.width;
    		    		    }
    		    		}
    		    		else if(mux==8){
    		    			if((i+1)%2==0){
    		    		    	k.put(strap,w,0,0); w+=strap.width;
    		    		    }
    		    		}
    		    				    		    		
    		    	}
    		 
    		    	// If the last group is not full, a closing strap is added after it. For mux 4,
    		    	// bits_l=6 leaves 2 blocks, which get a normal strap, and bits_l=5 leaves 1
    		    	// block, which gets the odd strap. When the count divides evenly, the loop has
    		    	// already placed the final strap.
    		    	if(mux==4&&(bits_l%4)!=0)
    		    	{
    		    		if((bits_l%4)%2==1)
    		    			k.put(strap_odd,w,0,0);
    		    		else
    		    			k.put(strap,w,0,0);
    		    } 
    		    	else if(mux==8&&bits_l%2!=0){
    		    		k.put(strap,w,0,0);  
    		    	}
    		 
    	return addCell(k);
    	
    }

    /**
     * Same layout as array_XNYNDN_left, except that one even-indexed block is replaced by the
     * middle-column variant.
     */
    private Cell array_XNYNDN_right(int rows,int mux,int bits_r){
    	assert (8<=rows && rows<=512);
   	assert (rows%8) == 0;
    		
    	String name = instname + "_array_right";
 		    	Cell k=getCell(name);
    	if(k!=null)
    		return k;
	    	
    	Cell bitcell=bitcell_ymux_XNYN_ab(rows, mux);
    	Cell mid=bitcell_ymux_XNYN_ab_mid(rows, mux);
    	Cell strap=strapcell_XN(rows, mux);
    	Cell strap_odd=strapcell_XN_odd(rows, mux);
    	k = new Cell(name) ;
    	// mid_n = 2*(bits_r/4) is even and is below bits_r for every bits_r of at least 1, so the
    	// middle block is placed exactly once. For example, bits_r=5 gives mid_n=2, and bits_r=3
    	// gives mid_n=0.
    	int m=bits_r/4;
    	int mid_n=m*2;
    	int w=0;
    	
    	k.put(strap,w,0,0);w+=strap.width;
    	for (int i = 0 ; i < bits_r ; i++) {
    		
	    if (i % 2 == 0) {
	    	if((i)==mid_n)
	   		k.put(mid,w,0,0);
	    	else
	    	k.put(bitcell,w,0,0);
	    } else {
	    	k.put(bitcell,w,0,6);
	    }
	    w+=bitcell.width;
    		    		 if(mux==4){
    		    		    if((i+1)%4==0){
    		    		    	k.put(strap,w,0,0); w+=strap.width;
    		    		    }
    		    		}
    		    		else if(mux==8){
    		    			if((i+1)%2==0){
    		    		    	k.put(strap,w,0,0); w+=strap.width;
    		    		    }
    		    		}
    		    				    		    		
    		    	}
    		 
    		    	if(mux==4&&(bits_r%4)!=0)
    		    	{
    		    		if((bits_r%4)%2==1)
    		    			k.put(strap_odd,w,0,0);
    		    		else
    		    			k.put(strap,w,0,0);
    		    } 
    		    	else if(mux==8&&bits_r%2!=0){
    		    		k.put(strap,w,0,0);  
    		    	}
    		
    	return addCell(k);
    	
    }
    
    /**
     * Stacks one decoder leaf for each 8 rows and then adds the connector cells from XDEC_CON to
     * the same cell.
     */
    private Cell xdec_XN(int rows,int mux){
    	int m=rows/8;
    	String name = instname + "_xdec";
    	Cell k=getCell(name);
    	if(k!=null)
    		return k;
	   
    	Cell bitcell=XDEC_leafcell_XNYN(mux);
    	k = new Cell(name) ;
    	int h=0;
    	// rows=64 gives m=8 decoder leaves, matching the eight 8-row steps that XDEC_CON fills.
    	for (int i = 0 ; i < m ; i++) {
	   
              k.put(bitcell,0,h,0);  h+=bitcell.height;
		    		    
    	}
    	XDEC_CON(k,rows,mux);
    	return addCell(k);
    	
    	
    	
    }
    
    /**
     * Builds the central column: the logic power ring, the logic setting, two RWL decoders, two
     * decoder columns, the sop setting and a top ring, stacked from the bottom. The second copy in
     * each pair sits at x = rwl.width with orientation 6.
     */
    private Cell Logic_xdec_sop_rwl_XN(int rows,int mux){
    	int n=0;
    	// Same rounding as in Logic_leafcell_XNYN. The rounded size n sizes the logic leaves and
    	// the address ports, while the decoder column uses the exact rows.
    	if(rows==8){
    		n=8;
    	}else if(rows<=16){
    		n=16;
    	}else if(rows<=32){
    		n=32;
    	}else if(rows<=64){
    		n=64;
    	}else if(rows<=128){
    		n=128;
    	}else if(rows<=256){
    		n=256;
    	}else if(rows<=512){
    		n=512;
    	}
    		   	    	// The name carries both setting codes, so changing s1s0 or s3s2 gives a
    		   	    	// new cell rather than a cached one.
    		   	    	String name = instname + "_logic_xdec_sop_rwl" +   
    	   		        "_S" + s3s2+ s1s0  ;
    		   	    	Cell k=getCell(name);
    			    	if(k!=null)
    			    		return k;
    			    	
    		    		    	Cell power_ring=POWER_RING_LOGIC(n,mux);
                Cell xdec=xdec_XN(rows,mux);
    		    	Cell rwl=RWL_DEC_leafcell_XNYN(mux);
                Cell logic_setting=Logic_leafcell_XNYN_Setting(n,mux);
    		    	Cell sop_setting=SOP_leafcell_XNYN_Setting(n,mux);
    		    	Cell power_ring_top=SOP_leafcell_XNYN_Setting_top(n,mux);
    		    	
    		    	k = new Cell(name) ;
    			int h=0;
    			k.put(power_ring,0,h,0);h+=power_ring.height;
			int w=rwl.width;
	    		    	k.put(logic_setting,0,h,0);h+=logic_setting.height;
    		    	// The decoder is placed at the same x offset as the RWL decoder, using
    		    	// rwl.width for both. So the two pairs line up only if the two leaves have
    		    	// equal widths.
    		    	k.put(rwl,0,h,0); k.put(rwl,w,h,6);h+=rwl.height;
    		    	k.put(xdec,0,h,0); k.put(xdec,w,h,6);h+=xdec.height;
    		    	k.put(sop_setting,0,h,6);h+=sop_setting.height;
    		    	k.put(power_ring_top,0,h,0);
    			return addCell(k);


    		        	     
     }

    /**
     * Builds the whole macro for x rows, the given mux and bits. Parts are placed left to right,
     * each at the x that k.width gives at that moment, so the order of the put calls is the order
     * across the macro.
     */
    private Cell S013EELPSP_XNYNDN(int x,int mux,int bits) {
        // These are plain Java asserts, so they check only when assertions are enabled.
        assert (64<=x && x<=512);
	assert (x%8) == 0;
	assert mux == 8 || mux == 16 || mux == 32;
	if (mux == 8) {
            assert 2 <= bits && bits <= 64;
        }
	if (mux == 16) {
            assert 2 <= bits && bits <= 32;
        }
	if (mux == 32) {
            assert 2 <= bits && bits <= 16;
        }

        // The macro name encodes rows, mux and bits, plus a suffix for each of the byte-write,
        // redundancy and sop flags that is set.
        String name = ip_code + "_X" + x + "Y" + mux +
            "D" + bits ;
	if (bytewrite) name += "_BW" ;
	if (rowredundancy) {
            name += "_RD" ;
	    }
	if (sop) name += "_S" ;
	// Every helper below names and caches its sub-cell as instname plus a fixed suffix, so
	// instname must be set before any of them runs. It is taken after the _BW, _RD and _S
	// suffixes are added, so sub-cells built with other flags are not reused.
	instname = name;
						    		      		  					
	Cell k = getCell(name) ;
        if (k != null) {
            return k ;
        }
    	
    	Cell power_ring=power_ring_LR(x, mux);
    	Cell edge=pcap_edge_XNYN(x,mux);
    	// An odd bit goes to the right array: bits=5 gives 2 blocks on the left and 3 on the
    	// right, where the middle-column block also sits.
    	Cell left=array_XNYNDN_left(x,mux,bits/2);
    	Cell right=array_XNYNDN_right(x,mux,bits/2+bits%2);
    	Cell xdec=Logic_xdec_sop_rwl_XN(x, mux);
    	Cell edge_st=pcap_st_edge_XNYN(x, mux);

    	
    	k = new Cell(name) ;
    	// The order is power ring, edge, left array, edge with orientation 6, central block, st
    	// edge, right array, edge with orientation 6, and power ring with orientation 6. The same
    	// edge and ring cells are reused on both sides.
    	k.put(power_ring,0,0,0);
    	
    k.put(edge,k.width,0,0);
    	k.put(left,k.width,0,0);
    	k.put(edge,k.width,0,6);
    	
    	k.put(xdec,k.width,0,0);
	k.put(edge_st,k.width,0,0);
    	k.put(right,k.width,0,0);
    	k.put(edge,k.width,0,6);
    	k.put(power_ring,k.width,0,6);
    	return addCell(k);
    }
    
    /**
     * Entry point for the base class. It passes the row count, mux and bits straight to the macro
     * builder.
     */
    @Override
    protected Cell top(int x,int mux,int bits) {
    	return S013EELPSP_XNYNDN(x,mux,bits) ;
     
                }

	/**
	 * Renumbers the port labels in array order, with a separate counter for each kind. For
	 * example, DATA, DOUT, DATA becomes D[0], Q[0], D[1]. Only exact matches change; any other
	 * label, including a longer one that starts with DATA, stays as it is.
	 */
	@Override
	protected void indexPort(Text[] a) {
    	int d = 0,q = 0,bwen = 0;
    	for (int i = 0 ; i < a.length ; i++) {
            if (a[i].str.equals("DATA"))  a[i].str = "D[" + d++ + "]";
            else	  	if (a[i].str.equals("DOUT")) a[i].str = "Q[" + q++ + "]";
	    else	  	if (a[i].str.equals("BWEN")) a[i].str = "BWEN[" + bwen++ + "]";

	}

    }
    /**
     * Words = rows * mux, so every accepted range maps to 64..512 rows: 512/8, 1024/16 and 2048/32
     * are all 64, and 4096/8, 8192/16 and 16384/32 are all 512. The bit limits match the asserts
     * in S013EELPSP_XNYNDN. Only mux 8 is accepted: the decoder connectors and the straps are
     * placed for mux 4 and 8 alone.
     */
    @Override
    public boolean checkSize(int words, int mux, int bits) {
    	// Any mux other than 8 is rejected here, before the branch tests below.
    	if(mux != 8) return false;
    	if(mux==8){
    		// The word range 512 to 4096 gives 64 to 512 rows at mux 8, matching the row asserts
    		// in S013EELPSP_XNYNDN.
    		if(words < 512 || words > 4096 || bits < 2 || bits > 64) return false;
    	}else if(mux==16){
    		if(words < 1024 || words > 8192 || bits < 2 || bits > 32) return false;
    	}else if(mux==32){
    		if(words < 2048 || words > 16384 || bits < 2 || bits > 16) return false;
    	}
    	return true;
    }

}
