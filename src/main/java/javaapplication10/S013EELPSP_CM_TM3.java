/*
 * Builds the layout of a memory macro from named leaf cells. top receives the row count, the
 * column mux and the bit count. S013EELPSP_XNYNDN names the macro, and a tree of private builders
 * stacks leaves into columns, columns into left and right arrays, and decoder cells into one logic
 * block. These pieces are then placed left to right between edge and power-ring columns. Leaves
 * come from leaf(name) with the instname prefix, and composites are looked up with getCell and
 * mostly registered with addCell, so asking again for the same name returns the stored cell. Most
 * composite keys derive from the macroname field, which S013EELPSP_XNYNDN sets before any builder
 * runs, so those builders are only reached through it; some leaf getters also fill ports, which
 * indexPort later numbers.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Relies on leaf, getCell, addCell, the text layers, portmargin and the sop, bytewrite,
 * rowredundancy and ip_code options, all taken from S65NLLMemory; top, indexPort and checkSize
 * override its hooks.
 */
public class S013EELPSP_CM_TM3 extends S65NLLMemory {

    /**
     * When true, XDEC_leafcell_XNYN appends "_V0P11" to the decoder leaf name, which selects a
     * different leaf.
     */
    public boolean update = true;
    /**
     * Setting code spliced into the logic setting leaf name and into the keys of the logic-setting
     * and logic/decoder composites; a different value selects other leaves and other cache
     * entries.
     */
    public String s1s0 = "11";
    /**
     * Setting code spliced into the SOP setting leaf name and into the keys of the SOP-setting and
     * logic/decoder composites.
     */
    public String s3s2 = "01";

    /**
     * Prefix for every leaf name here; the top-level name uses ip_code instead.
     */
    private String instname = "S013LLLCSP_TM3";
    /** This build's macro name, the prefix of every sub-cell that it caches. */
    private String macroname;
    /**
     * Fetches the bottom power-ring leaf of the logic block for mux y and lists its pins: CEN,
     * CLK, WEN, one address pin for each bit of ceil(log2(x*y)), and S<1> and S<0> when sop is
     * set.
     */
    private Cell POWER_RING_LOGIC( int x , int y){
            
            // number of address bits, rounded up
            double add1 = Math.log(x * y) / Math.log(2);
            // The logarithm goes through its string form to a float before rounding, and
            // Math.round on a float gives an int.
            String sadd = String.valueOf(add1);
            float add2 = Float.parseFloat(sadd);
            // Rounding, then adding one when the result is below the exact logarithm, gives the
            // ceiling: x*y=640 gives 9.32, which rounds to 9 and becomes 10; 768 gives 9.58, which
            // rounds to 10 and stays; 512 gives exactly 9.
            int address = Math.round(add2);
            if(address<add1) address++;
            
            
            String name = instname + "_LEAFCELL_Logic_power_ring_Y" + y;
            Cell logic = leaf(name);
            // The port list is built anew at each fetch, for this build's address count and sop.
            {
                logic.ports = new ArrayList<Text>();
                assert logic.texts != null;
                Iterator<Text> i = logic.texts.iterator();
                for (; i.hasNext();) {
                    Text text = i.next();
                    // Only texts on m2txtlayer can become ports, and of those only the ones whose
                    // y lies below portmargin, that is, along the bottom edge.
                    if (text.layer != m2txtlayer) {
                        continue;
                    }
                    if (text.y < portmargin) {
                        if (text.str.equals("CEN") || text.str.equals("CLK") || text.str.equals("WEN")) {
                            logic.ports.add(text);
                        }
                        
                        // Address pins match by exact name from A<0> up to A<address-1>, so with
                        // address 9 a text named A<9> is not taken.
                        for (int addr = 0; addr < address; addr++) {
                            if (text.str.equals("A<" + addr + ">")) {
                                logic.ports.add(text);                    
                            }
                        }
                        
                        
                        // S<1> and S<0> are exposed only with the sop option; S<3> and S<2> are
                        // taken from the SOP top ring instead.
                        if (sop) {
                       if (text.str.equals("S<1>") || text.str.equals("S<0>")) {
                            logic.ports.add(text);
                            }
                        }
                        
                        continue;
                        
                        
                    }
                }
            }
            return logic;
    }
    
    /**
     * Fetches the SOP ring leaf that caps the logic block for this mux. When sop is set, its S<3>
     * and S<2> texts on m2txtlayer become ports, with no portmargin test. The list is rebuilt on
     * each call and stays empty when sop is off.
     */
    private Cell SOP_leafcell_XNYN_Setting_top(int n,int mux){
            
            String name = instname + "_LEAFCELL_SOP_power_ring_Y" +mux;
            Cell power_ring_sop = leaf(name);
            {
                    power_ring_sop.ports = new ArrayList<Text>();
                    assert(power_ring_sop.texts != null);
                    Iterator<Text> i = power_ring_sop.texts.iterator();
                    for( ; i.hasNext(); ) {
                            Text text = i.next();
                            if(text.layer != m2txtlayer) continue;
                            if(sop && ( ( text.str.equals("S<3>")) || (text.str.equals("S<2>")) )){
                                      power_ring_sop.ports.add(text);	
                            }
                    }
               }
            return power_ring_sop;
      }	
            
  
    
    
    
    /**
     * Fetches the ring below a y-mux group and exposes its bottom-edge data pins, on any layer:
     * every text below portmargin whose name starts with DATA or DOUT, plus BWEN ones when
     * bytewrite is set. The list is rebuilt on each call, and indexPort later numbers these names.
     */
    private Cell	power_ring_YMXNSAWR(int mux) {	
            String name = instname + "_LEAFCELL_SAWR_power_ring_B_Y" + mux;
            Cell ymx = leaf(name);	
            {
                    ymx.ports = new ArrayList<Text>();
                    assert(ymx.texts != null);
                    Iterator<Text> i = ymx.texts.iterator();
                    for( ; i.hasNext(); ) {
                            Text text = i.next();
                            if(text.y < portmargin) {
                                if (bytewrite && text.str.startsWith("BWEN")) { 
                                      ymx.ports.add(text);	
                                }	
                              if (text.str.startsWith("DATA") || text.str.startsWith("DOUT")) {
                                  ymx.ports.add(text);	
                              }
                            }	  
                          
                    }
               }
            return ymx;
    }
    
    private Cell	power_ring_YN_pickup(int mux) {
            return leaf(instname + "_LEAFCELL_PICKUP_power_ring_B");
    }
    
    private Cell	power_ring_YN_pickup_top() {
            return leaf(instname + "_LEAFCELL_strap_power_ring_T");
    }
		
    private Cell	power_ring_edge() {
            return leaf(instname + "_LEAFCELL_edge_power_ring");
    }		
		
    private Cell	power_ring_bitcel2x2() {
            return leaf(instname + "_LEAFCELL_bitcell2x2_power_ring_LR");
    }
	
    /**
     * Unlike the other port pickers, this one fills ports only on the first call that finds ports
     * null and texts present; later calls reuse that list.
     */
    private Cell  power_ring_corner() {
            String name = instname + "_LEAFCELL_CORNER_power_ring";
            Cell corner = leaf(name);
            if(corner.ports == null && corner.texts != null) {
                    corner.ports = new ArrayList<Text>();
                    assert(corner.texts != null);
                    Iterator<Text> i = corner.texts.iterator();
                    for( ; i.hasNext(); ) {
                            Text text = i.next();
                            // The power texts VDD, VDDP, VDDC and VSS are kept if they sit on
                            // either the m2 or the m3 text layer, wherever they lie in y.
                            if((text.layer == m2txtlayer || text.layer == m3txtlayer) && (text.str.equals("VDD") 
                            || text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS"))) {
                                corner.ports.add(text);	
                            }
                    }
            }
            return corner;
     }

    private Cell	power_ring_ymux_LR(int mux) {		
            return leaf(instname + "_LEAFCELL_SAWR_power_ring_LR_Y" +mux);
    }

    private Cell	XDEC_CON_PXA0() {
            return leaf(instname + "_LEAFCELL_XDEC_CON");
    }				

    /**
     * Adds connector cells to the decoder column k for x rows, one from each of three families for
     * each 8-row slot s, with slots xdec apart in y. Family A picks its column by s mod 4, family
     * B by (s/4) mod 4 and family C by s/16. Each later column of a family sits one xmove, 500
     * units, further left.
     */
    private void	XDEC_CON(Cell k, int x, int mux) {
            Cell	A0 = XDEC_CON_PXA0();
            // Each extra connector is fetched only when x passes the row where its loop starts, so
            // add never gets a null: A1's loop begins at i=8 and A1 exists only for x > 8, and the
            // same holds up to C3 at 384.
            Cell	A1 = (x > 8) ? XDEC_CON_PXA0() : null;
            Cell	A2 = (x > 16) ? XDEC_CON_PXA0() : null;
            Cell	A3 = (x > 24) ? XDEC_CON_PXA0() : null;
            Cell	B0 = XDEC_CON_PXA0();
            Cell	B1 = (x > 32) ? XDEC_CON_PXA0() : null;
            Cell	B2 = (x > 64) ? XDEC_CON_PXA0() : null;
            Cell	B3 = (x > 96) ? XDEC_CON_PXA0() : null;
            Cell	C0 = XDEC_CON_PXA0();
            Cell	C1 = (x > 128) ? XDEC_CON_PXA0() : null;
            Cell	C2 = (x > 256) ? XDEC_CON_PXA0() : null;
            Cell	C3 = (x > 384) ? XDEC_CON_PXA0() : null;

            // xdec is the y step of one 8-row slot and xdec4_h that of four slots, or 32 rows. The
            // x bases are set only for mux 4 and 8; any other mux leaves them at 0.
            int	xdec = 14600, xdec4_h = 4*xdec, xmove = -500, xplus = 4915;
            int	A0_x = 0, B0_x = 0, C0_x = 0;
            if(mux == 4) {
                    A0_x = 36865; B0_x = 34865; C0_x = 32865;
            } else if(mux == 8) {
                    // For mux 8 every base moves right by xplus, so A0_x becomes 36865+4915 =
                    // 41780.
                    A0_x = 36865+xplus; B0_x = 34865+xplus; C0_x = 32865+xplus;
            }
            int	A0_y1 = 2125;
            // Ak starts k slots above A0 and k steps of xmove left of it; for example, A1 is at
            // A0_x-500 and 2125+14600 = 16725.
            int A1_x = A0_x + xmove,  A1_y1 = A0_y1 + (  1 * xdec);
            int A2_x = A0_x + 2*xmove, A2_y1 = A0_y1 + (  2 * xdec);
            int A3_x = A0_x + 3*xmove, A3_y1 = A0_y1 + (  3 * xdec);
            int	B0_y1 = 1345;
            // B1 to B3 start 4, 8 and 12 slots above B0, and C1 to C3 start 16, 32 and 48 slots
            // above C0, which is the first slot each one serves.
            int B1_x = B0_x +   xmove, B1_y1 = B0_y1 + (  4 * xdec);
            int B2_x = B0_x + 2*xmove, B2_y1 = B0_y1 + (  8 * xdec);
            int B3_x = B0_x + 3*xmove, B3_y1 = B0_y1 + ( 12 * xdec);
            int	C0_y1 = 735;
            int C1_x = C0_x +   xmove, C1_y1 = C0_y1 + ( 16 * xdec);
            int C2_x = C0_x + 2*xmove, C2_y1 = C0_y1 + ( 32 * xdec);
            int C3_x = C0_x + 3*xmove, C3_y1 = C0_y1 + ( 48 * xdec);

            // One A0 goes in each 32-row group, at slot 4j: for x=64 that is i=0 and i=32, giving
            // y=2125 and 2125+58400 = 60525.
            for(int i = 0, j, A0_y; i < x; i += 32) {
                    j = i / 32;
                    A0_y = A0_y1 + j*xdec4_h;
                    k.add(A0, A0_x, A0_y, 0);
            }

            // A1 fills the second slot of each group: for x=64, i=8 and i=40 give y=16725 and
            // 75125. A2 and A3 fill the third and fourth slots.
            for(int i = 8, j, A1_y; i < x; i += 32) {
                    j = i / 32;
                    A1_y = A1_y1 + j*xdec4_h;
                    k.add(A1, A1_x, A1_y, 0);
            }

            for(int i = 16, j, A2_y; i < x; i += 32) {
                    j = i / 32;
                    A2_y = A2_y1 + j*xdec4_h;
                    k.add(A2, A2_x, A2_y, 0);
            }

            for(int i = 24, j, A3_y; i < x; i += 32) {
                    j = i / 32;
                    A3_y = A3_y1 + j*xdec4_h;
                    k.add(A3, A3_x, A3_y, 0);
            }

    
            int 	j0;
            int 	j1, j2, j3;
            // Each iteration serves one 128-row block and puts B0 on its first four slots,
            // skipping any slot at or past x. y is B0_y1 plus the slot index times xdec, so x=64
            // gives 1345, 15945, 30545 and 45145.
            for(int i = 0, B0_y; i < x; i += 128) {
                    j0 = ((i +  0) / 8);
                    B0_y = B0_y1 + (j0 * xdec);
                    if(i + 0 < x) k.add(B0, B0_x, B0_y, 0);
                    j1 = ((i +  8) / 8);
                    B0_y = B0_y1 + (j1 * xdec);
                    if(i + 8 < x) k.add(B0, B0_x, B0_y, 0);
                    j2 = ((i + 16) / 8);
                    B0_y = B0_y1 + (j2 * xdec);
                    if(i + 16 < x) k.add(B0, B0_x, B0_y, 0);
                    j3 = ((i + 24) / 8);
                    B0_y = B0_y1 + (j3 * xdec);
                    if(i + 24 < x) k.add(B0, B0_x, B0_y, 0);
            }

    
                // B1 takes slots 4 to 7 of each block, and subtracting 32 before dividing offsets
                // them from B1_y1, which already sits 4 slots up. For x=64 the four B1 connectors
                // sit at 59745, 74345, 88945 and 103545.
                for(int i = 32, B1_y; i < x; i += 128) {
                    j0 = ((i +  0 - 32) / 8);
                    B1_y = B1_y1 + (j0 * xdec);
                    if(i + 0 < x) k.add(B1, B1_x, B1_y, 0);
                    j1 = ((i +  8 - 32) / 8);
                    B1_y = B1_y1 + (j1 * xdec);
                    if(i + 8 < x) k.add(B1, B1_x, B1_y, 0);
                    j2 = ((i + 16 - 32) / 8);
                    B1_y = B1_y1 + (j2 * xdec);
                    if(i + 16 < x) k.add(B1, B1_x, B1_y, 0);
                    j3 = ((i + 24 - 32) / 8);
                    B1_y = B1_y1 + (j3 * xdec);
                    if(i + 24 < x) k.add(B1, B1_x, B1_y, 0);
	}
    
    
    
    
    
                    // B2 and B3 repeat this for slots 8 to 11 and 12 to 15 of each block, and are
                    // only reached when x exceeds 64 or 96.
                    for(int i = 64, B2_y; i < x; i += 128) {
                            j0 = ((i +  0 - 64) / 8);
                            B2_y = B2_y1 + (j0 * xdec);
                              if(i + 0 < x) k.add(B2, B2_x, B2_y, 0);
                            j1 = ((i +  8 - 64) / 8);
                            B2_y = B2_y1 + (j1 * xdec);
                            if(i +  8 < x) k.add(B2, B2_x, B2_y, 0);
                            j2 = ((i + 16 - 64) / 8);
                            B2_y = B2_y1 + (j2 * xdec);
                            if(i + 16 < x) k.add(B2, B2_x, B2_y, 0);
                            j3 = ((i + 24 - 64) / 8);
                            B2_y = B2_y1 + (j3 * xdec);
                            if(i + 24 < x) k.add(B2, B2_x, B2_y, 0);
                    }
                    for(int i = 96, B3_y; i < x; i += 128) {
                            j0 = ((i +  0 - 96) / 8);
                            B3_y = B3_y1 + (j0 * xdec);
                              if(i + 0 < x) k.add(B3, B3_x, B3_y, 0);
                            j1 = ((i +  8 - 96) / 8);
                            B3_y = B3_y1 + (j1 * xdec);
                            if(i +  8 < x) k.add(B3, B3_x, B3_y, 0);
                            j2 = ((i + 16 - 96) / 8);
                            B3_y = B3_y1 + (j2 * xdec);
                            if(i + 16 < x) k.add(B3, B3_x, B3_y, 0);
                            j3 = ((i + 24 - 96) / 8);
                            B3_y = B3_y1 + (j3 * xdec);
                            if(i + 24 < x) k.add(B3, B3_x, B3_y, 0);
                    }

		// The C column changes every 128 rows: C0 covers slots 0 to 15, C1 16 to 31, C2 32 to 47
		// and C3 48 to 63. So x=512 places 64 C connectors, one per slot, and x=64 places 8.
		for(int i = 0, j, C0_y; i < 128 && i < x; i += 8) { 
			j = i / 8;
			C0_y = C0_y1 + (j * xdec);
			k.add(C0, C0_x, C0_y, 0);
		}

		for(int i = 128, j, C1_y; i < 256 && i < x; i += 8) {
			j = (i - 128) / 8;
			C1_y = C1_y1 + (j * xdec);
			k.add(C1, C1_x, C1_y, 0);
		}

		for(int i = 256, j, C2_y; i < 384 && i < x; i += 8) {
			j = (i - 256) / 8;
			C2_y = C2_y1 + (j * xdec);
			k.add(C2, C2_x, C2_y, 0);
		}

		for(int i = 384, j, C3_y; i < 512 && i < x; i += 8) {
			j = (i - 384) / 8;
			C3_y = C3_y1 + (j * xdec);
			k.add(C3, C3_x, C3_y, 0);
		}
		
	}

		
		
	private Cell Logic_leafcell_XNYN_S0S1(int rows,int mux) {
		String name = instname + "_LEAFCELL_Logic_SXX"+s1s0+"_Y"+mux;
		Cell logic = leaf(name);
		return logic;
	}


	
	/**
	 * Rounds x up to a power of two from 8 to 512 to choose the logic leaf: 72 rows give n=128
	 * and, for y=8, the name ending _Logic_X128Y8. Values below 8 land in the 16 bucket, and
	 * values above 512 leave n at 0.
	 */
	private Cell Logic_leafcell_XNYN(int x, int y) {
		int n = 0;
		if (x == 8) {
			n = 8;
		} else if (x <= 16) {
			n = 16;
		} else if (x <= 32) {
			n = 32;
		} else if (x <= 64) {
			n = 64;
		} else if (x <= 128) {
			n = 128;
		} else if (x <= 256) {
			n = 256;
		} else if (x <= 512) {
			n = 512;
		}
		String name = instname + "_LEAFCELL_Logic_X" + n + "Y"+y;
		Cell logic = leaf(name);
		return logic;
	}

	/**
	 * The y-mux leaf with the BW suffix is placed in every multiplexed group; the NOBW leaf is
	 * laid over it when bytewrite is off.
	 */
	private Cell YMXNSAWR_leafcell_XNYN(int mux) {
		String name = instname + "_LEAFCELL_YMX" + mux +"SAWR_BW";
		Cell ymx = leaf(name);
		return ymx;
	}

	/**
	 * With update set, mux 8 gives a name ending _XDEC_Y8_V0P11; otherwise the name ends _XDEC_Y8.
	 */
	private Cell XDEC_leafcell_XNYN(int mux) {
		String name = instname + "_LEAFCELL_XDEC_Y" + mux;
		if (update) {
			name = name + "_V0P11";
		}
		Cell xdec = leaf(name);
		return xdec;
	}

	/**
	 * Overlays the size-bucket logic leaf and the s1s0 setting leaf at the origin of one
	 * composite. The lookup key holds only instname and s1s0, not n or mux.
	 */
	private Cell Logic_leafcell_XNYN_Setting(int n, int mux) {
		String name = instname + "_logic_s" + s1s0;
		Cell k = getCell(name);
		if (k != null) {
			return k;
		}
		Cell logic = Logic_leafcell_XNYN(n, mux);
		Cell logic_s0s1 = Logic_leafcell_XNYN_S0S1( n, mux);
		k = new Cell(name);
		k.put(logic, 0, 0, 0);
		k.put(logic_s0s1, 0, 0, 0);
		return k;
	}
    
        /**
         * Same pattern as the logic setting: the SOP leaf for this mux and the s3s2 setting leaf
         * are overlaid at the origin, under a key that holds only s3s2.
         */
        private Cell SOP_leafcell_XNYN_Setting(int rows,int mux) {
                String name = instname + "_sop_s" + s3s2 ;
		Cell k = getCell(name);
		if (k != null) {
			return k;
                }
                
		Cell sop1 = SOP_leafcell_XNYN( mux);
                Cell sop_s3s2 = SOP_leafcell_XNYN_S3S2(mux);               

		k = new Cell(name);
                
		k.put(sop1, 0, 0, 0);
                k.put(sop_s3s2, 0, 0, 0);              
		return k;
         }
   
           private Cell SOP_leafcell_XNYN_S3S2(int mux) {
		String name = instname + "_SOP_S"+s3s2+"XX_Y"+mux;		

		Cell sop_s3s2 = leaf(name);
		return sop_s3s2;
	}
     
    
        private Cell SOP_leafcell_XNYN(int mux) {
		String name = instname + "_SOP_Y"+mux;		

		Cell sop1 = leaf(name);
		return sop1;
	}
   
     
    
	private Cell RWL_DEC_leafcell_XNYN(int mux) {
		String name = instname + "_LEAFCELL_RWL_DEC_Y" + mux;
		Cell rwl = leaf(name);
		return rwl;
	}

	private Cell Dummy_edge_leafcell_XNYN(int mux) {
		String name = instname + "_LEAFCELL_dummy_edge_Y" + mux;
		Cell dummy = leaf(name);
		return dummy;
	}

	private Cell S013HDSP_LEAFCELL_pickup(int mux) {
		String name = instname + "_LEAFCELL_pickup_Y" + mux;
		Cell pickup = leaf(name);
		return pickup;
	}
        
    
 	/**
 	 * The odd pickup leaf has a fixed Y4 name whatever the mux; strapcell_XN_odd uses it.
 	 */
 	private Cell S013HDSP_LEAFCELL_pickup_odd() {
		String name = instname + "_LEAFCELL_pickup_Y4_odd" ;
		Cell pickup_odd = leaf(name);
		return pickup_odd;
	}       

	private Cell YMXN_NOBW_SAWR_leafcell_XNYN(int mux) {
		String name = instname + "_LEAFCELL_YMX" + mux+ "SAWR_NOBW";
		Cell ymux_nobw = leaf(name);
		return ymux_nobw;
	}

	/**
	 * Stacks the side power-ring column from the bottom up: a corner, the y-mux ring, n+3 ring
	 * cells with n=rows/2, and the corner again with orientation code 4 on top. For 64 rows that
	 * is 35 ring cells.
	 */
	private Cell power_ring_LR(int rows,int mux) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            // Checks use assert, so they only fire when assertions are enabled. The cache name
            // is the build's macro name, which holds rows and mux, plus a fixed suffix; the same
            // holds for every fixed-name builder below.
            int n = rows / 2;
            String name = macroname + "_Power_Ring_LR";
            Cell k = getCell(name);
            if(k != null) 
                    return k;

            Cell corner = power_ring_corner();
            Cell ymuxLR = power_ring_ymux_LR(mux);
            Cell bitcell = power_ring_bitcel2x2();

            int h = 0;
            k = new Cell(name);
            k.put(corner, 0, h, 0);
            h += corner.height
                    ;    
            k.put(ymuxLR, 0, h, 0);
            h += ymuxLR.height
                    ;
            for(int i = 0; i < n + 1 + 2; i++) {
                    k.put(bitcell, 0, h, 0);
                    h += bitcell.height
                    ;
            }
            k.put(corner, 0, h, 4);
            return addCell(k);
    }		

		
		
		
		
    private Cell power_ring_bitcell_top() {
            return leaf(instname + "_LEAFCELL_bitcell1x2_power_ring_T");
	}

     /**
      * Lays four top-ring cells in a row, each at the running width, and prints the leaf's name to
      * standard output when the row is first built.
      */
     private Cell power_ring_bitcell_top4(int rows) {
          assert 8 <= rows && rows <= 512;
          assert rows % 8 == 0;
          String name = macroname + "_Bitcell1x2_Power_Ring_T4";

          Cell k = getCell(name);
          if (k != null) {
              return k;
          }
                 
          Cell power_ring = power_ring_bitcell_top();
       
          System.out.println(power_ring.name);
              
          k = new Cell(name);
          int w = 0;
          for (int i = 0; i < 4; i++) {
              k.put(power_ring, w, 0, 0);
              w += power_ring.width;
           }
              return addCell(k);
      }

    private Cell strap_cellx2(){
            return leaf(instname + "_LEAFCELL_strap_cellx2");
    }
     
    private Cell S013HDSP_pcap_STWLx4() {
            return leaf(instname + "_pcap_STWLx4");
    }

   
    private Cell S013HDSP_pcap_st_STWLx4() {
            return leaf(instname + "_pcap_st_STWLx4");
    }	        
     
    private Cell S013HDSP_pcap_bitcellx2() {
            return leaf(instname + "_pcap_bitcellx2");
    }
	
    private Cell S013HDSP_pcap_stx2() {
            return leaf(instname + "_pcap_stx2");
    }
     
     
	
    private Cell S013HDSP_STWL_bitcell4x2_MID_Y4() {
            return leaf(instname + "_STWL_bitcell4x2_MID_Y4");
    }
	
    private Cell S013HDSP_STWL_bitcell4x2_MID_Y8() {
            return leaf(instname + "_STWL_bitcell4x2_MID_Y8");
    }
	
    private Cell S013HDSP_STWL_bitcell4x2a() {
            return leaf(instname + "_STWL_bitcell4x2a");
    }
	
    private Cell S013HDSP_STWL_bitcell4x2b() {
            return leaf(instname + "_STWL_bitcell4x2b");
    }
	

    private Cell S013HDSP_bitcell2x2a() {
            return leaf(instname + "_bitcell2x2a");
    }
     
    private Cell S013HDSP_bitcell2x2b() {
            return leaf(instname + "_bitcell2x2b");
    }
	
//pcap_edge
    private Cell	pcap_edge_XNYN(int rows,int mux) {
            // Edge column, built from the bottom: the ring edge, the dummy edge, n+1 pcap cells,
            // the pcap STWL cell, both with orientation code 6, and the top ring. n+1 is the same
            // count of cells that bitcell_XNY2_a and _b stack, so 64 rows give 33 pcap cells.
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            int n = rows / 2;
            String name = macroname + "_pcap_edge";
                Cell k = getCell(name);
                if(k != null) 
                        return k;           

                Cell power_ring = power_ring_edge();
                Cell bitcell = S013HDSP_pcap_bitcellx2 ();
                Cell dummy = Dummy_edge_leafcell_XNYN(mux);
                Cell stwl = S013HDSP_pcap_STWLx4 ();
                Cell power_ring_top = power_ring_bitcell_top();
           
                int h = 0;
                k = new Cell(name);

                k.put(power_ring,  0, h, 0);
                h += power_ring.height
                ;
                k.put(dummy, 0, h, 0);
                h += dummy.height
                ;
                for(int i = 0; i < n + 1; i++) {
                        k.put(bitcell, 0, h, 6);
                        h += bitcell.height
                        ;
                }        
                k.put(stwl, 0, h, 6);
                h += stwl.height
                ;
                k.put(power_ring_top,  0, h, 0);
               return addCell(k);
	}
    
    	/**
    	 * Same stacking as pcap_edge_XNYN, but with the st pcap cell and the st STWL cell; it is
    	 * placed once per macro, between the logic block and the right array.
    	 */
    	private Cell	pcap_st_edge_XNYN(int rows,int mux) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            int n = rows / 2;
            String name = macroname + "_pcap_st_edge";
                Cell k = getCell(name);
                if(k != null) 
                        return k;           

                Cell power_ring = power_ring_edge();
                Cell bitcell = S013HDSP_pcap_stx2 ();
                Cell dummy = Dummy_edge_leafcell_XNYN(mux);
                Cell stwl_st = S013HDSP_pcap_st_STWLx4();
                Cell power_ring_top = power_ring_bitcell_top();
           
                int h = 0;
                k = new Cell(name);

                k.put(power_ring,  0, h, 0);
                h += power_ring.height
                ;
                k.put(dummy, 0, h, 0);
                h += dummy.height
                ;
                for(int i = 0; i < n + 1; i++) {
                        k.put(bitcell, 0, h, 6);
                        h += bitcell.height
                        ;
                }        
                k.put(stwl_st, 0, h, 6);
                h += stwl_st.height
                ;
                k.put(power_ring_top,  0, h, 0);
               return addCell(k);
	}	
		
	/**
	 * Strap column between bit groups, built from the bottom: the pickup ring, the pickup leaf for
	 * this mux, n+3 strap cells (the same count as the side power ring) and the pickup top ring.
	 */
	private Cell	strapcell_XN(int rows,int mux) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            int n = rows / 2;
                String name = macroname + "_strapcell";
                Cell k = getCell(name);
                if(k != null) 
                        return k;

                Cell power_ring = power_ring_YN_pickup( mux);
                Cell bitcell = strap_cellx2 ();
                Cell ymux_pickup = S013HDSP_LEAFCELL_pickup(mux);
                Cell power_ring_top = power_ring_YN_pickup_top();
           
                int h = 0;
                k = new Cell(name);

                k.put(power_ring, 0, h, 0);
                h += power_ring.height
                ;
                k.put(ymux_pickup, 0, h, 0);
                h += ymux_pickup.height
                ;
                for(int i = 0; i < n + 3; i++) {
                        k.put(bitcell, 0, h, 0);
                        h += bitcell.height
                        ;
                }        
                k.put(power_ring_top,  0, h, 0);
               return addCell(k);
	}
	
       /**
        * Same as strapcell_XN but with the odd pickup leaf. The array builders use it only as the
        * closing strap of a mux 4 array whose last partial run has 1 or 3 groups.
        */
       private Cell	strapcell_XN_odd(int rows,int mux) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            int n = rows / 2;
                String name = macroname + "_strapcell_odd";
                Cell k = getCell(name);
                if(k != null) 
                        return k;

                Cell power_ring = power_ring_YN_pickup( mux);
                Cell bitcell = strap_cellx2 ();
                Cell ymux_pickup = S013HDSP_LEAFCELL_pickup_odd();
                
                Cell power_ring_top = power_ring_YN_pickup_top();
           
                int h = 0;
                k = new Cell(name);

                k.put(power_ring, 0, h, 0);
                h += power_ring.height
                ;
                k.put(ymux_pickup, 0, h, 0);
                h += ymux_pickup.height
                ;
                for(int i = 0; i < n + 3; i++) {
                        k.put(bitcell, 0, h, 0);
                        h += bitcell.height
                        ;
                }        
                k.put(power_ring_top,  0, h, 0);
               return addCell(k);
	}
	
	/**
	 * Column of n+1 bitcell2x2a cells with the STWL 4x2a cell on top and no top ring; 64 rows give
	 * 33 cells under the cap.
	 */
	private Cell	bitcell_XNY2_a(int rows) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            
            int n = rows / 2; 
            String name = macroname + "_bitcell_2xa";
                Cell k = getCell(name);
                if(k != null) 
                        return k;

                Cell bitcell_a = S013HDSP_bitcell2x2a ();
                Cell bitcell_dbl_a = S013HDSP_STWL_bitcell4x2a ();
   
                int h = 0;
                k = new Cell(name);

                for(int i = 0; i < n + 1; i++) {
                        k.put(bitcell_a, 0, h, 0);
                        h += bitcell_a.height
                        ;
                }
                k.put(bitcell_dbl_a, 0, h, 0);
               return addCell(k);
	}
	
	/**
	 * Mux 4 builds the column from a cells with the MID_Y4 cap; any other mux uses b cells with
	 * the MID_Y8 cap. Cells are stacked at k.height, while h adds up the same heights, and h then
	 * places two top-ring cells side by side above the column.
	 */
	private Cell	bitcell_XNY2_mid(int rows,int  mux) {
             assert 8 <= rows && rows <= 512;
             assert rows % 8 == 0;
             int n = rows / 2;
             String name = macroname + "_bitcell_2xmid";
             Cell k = getCell(name);
             if(k != null) 
                return k;

		Cell bitcell_a = S013HDSP_bitcell2x2a ();
                Cell bitcell_b = S013HDSP_bitcell2x2b();
		Cell bitcell_dbl_mid_y4 = S013HDSP_STWL_bitcell4x2_MID_Y4 ();
                Cell bitcell_dbl_mid_y8 = S013HDSP_STWL_bitcell4x2_MID_Y8 ();
		Cell power_ring_top = power_ring_bitcell_top();
		int h = 0, w = 0;
		k = new Cell(name);

		if(mux==4){
			for(int i = 0; i < n + 1; i++) {
				k.put(bitcell_a, w, k.height, 0);
				h += bitcell_a.height;
			}
		}else{
			for(int i = 0; i < n + 1; i++) {
				k.put(bitcell_b, w, k.height, 0);
				h += bitcell_b.height;
			}		
		}
		
		if(mux == 4){
                    k.put(bitcell_dbl_mid_y4, w, k.height, 0);
                    h += bitcell_dbl_mid_y4.height;
		}else{
                    k.put(bitcell_dbl_mid_y8, w, k.height, 0);
                    h += bitcell_dbl_mid_y8.height;			
		}
		
                for (int i = 0; i < 2; i++) {
                 k.put(power_ring_top, i * power_ring_top.width, h, 0);
             }
      return addCell(k);
    } 
    
    /**
     * Like bitcell_XNY2_a but with b cells, and capped with two top-ring cells placed at h, the
     * summed height of the column.
     */
    private Cell	bitcell_XNY2_b(int rows) {	              
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            int n = rows / 2;
            String name = macroname + "_bitcell_2xb";
                Cell k = getCell(name);
                if(k != null) 
                        return k;

                Cell bitcell_b = S013HDSP_bitcell2x2b();
                Cell bitcell_dbl_b = S013HDSP_STWL_bitcell4x2b();
                Cell power_ring_top = power_ring_bitcell_top();
                k = new Cell(name);

                int h = 0;
                for(int i = 0; i < n + 1; i++) {
                        k.put(bitcell_b, 0, k.height, 0);
                        h += bitcell_b.height
                        ;
                }
                k.put(bitcell_dbl_b, 0, k.height, 0);
                h += bitcell_dbl_b.height
                ;
                for(int i = 0; i < 2; i++)
                        k.put(power_ring_top,  i*power_ring_top.width, h, 0);
               return addCell(k);
	}
        
        /**
         * Puts the b column at x=0 and the a column beside it, at b's width, with orientation code
         * 6. Four top-ring cells are then laid from x=0 at the a column's height. Building both
         * columns first also stores them under their own names.
         */
        private Cell bitcell_XNY4_ab(int rows) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            String name = macroname + "_bitcell_4xab";
            Cell k = getCell(name);
            if (k != null) {
                return k;
            }
            Cell bitcell_a = bitcell_XNY2_a(rows);
            Cell bitcell_b = bitcell_XNY2_b(rows);
            Cell power_ring_top = power_ring_bitcell_top();
            int w = bitcell_b.width;
            k = new Cell(name);
            k.put(bitcell_b, 0, 0, 0);
            k.put(bitcell_a, w, 0, 6);
            for (int i = 0; i < 4; i++) {
                k.put(power_ring_top, i * power_ring_top.width, bitcell_a.height, 0);
            }
            return addCell(k);
        }
      	/**
      	 * One multiplexed group, from the bottom: the ring, the y-mux leaf, then mux/4 ab blocks
      	 * side by side, with every odd one in orientation code 6. Mux 8 gives two blocks, the
      	 * second with code 6.
      	 */
      	private Cell bitcell_ymux_XNYN_ab(int rows, int mux) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            int m = mux/4;
            String name = macroname + "_bitcell_ymux_ab";
            Cell k = getCell(name);
            if (k != null) {
                return k;
            }
            Cell power_ring = power_ring_YMXNSAWR(mux);
            Cell bitcell_ab = bitcell_XNY4_ab(rows);
            Cell ymux = YMXNSAWR_leafcell_XNYN(mux);
            Cell ymux_nobw = YMXN_NOBW_SAWR_leafcell_XNYN(mux);
            k = new Cell(name);
            int w = 0, h = 0;

            k.put(power_ring, 0, h, 0);
            h += power_ring.height;
            k.put(ymux, w, h, 0);
            // The BW leaf is always placed; without bytewrite the NOBW leaf lands at the same
            // spot, and the height still advances by the BW leaf's height.
            if (!bytewrite) k.put(ymux_nobw, w, h, 0);
            h += ymux.height;
            for (int i = 0; i < m; i++) {
                if (i % 2 == 0) {
                    k.put(bitcell_ab, w, h, 0);
                    w += bitcell_ab.width;
                } else {
                    k.put(bitcell_ab, w, h, 6);
                    w += bitcell_ab.width;
                }
            }
            
            return addCell(k);
        }
                
    
  	/**
  	 * Same ring and y-mux base as bitcell_ymux_XNYN_ab. Mux 4 puts a b column and then the mid
  	 * column with code 6; any other mux puts an ab block, an a column and then the mid column. The
  	 * right array places this group once.
  	 */
  	private Cell bitcell_ymux_XNYN_ab_mid(int rows, int mux) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            String name = macroname + "_bitcell_ymux_ab_mid";
            Cell k = getCell(name);
            if (k != null) {
                return k;
            }
            Cell power_ring = power_ring_YMXNSAWR(mux);
            Cell bitcell_a = bitcell_XNY2_a(rows);
            Cell bitcell_b = bitcell_XNY2_b(rows);
            Cell bitcell_ab = bitcell_XNY4_ab(rows);
            Cell bitcell_mid = bitcell_XNY2_mid (rows, mux);                   
            Cell ymux = YMXNSAWR_leafcell_XNYN(mux);
            Cell ymux_nobw = YMXN_NOBW_SAWR_leafcell_XNYN(mux);
            k = new Cell(name);
            int w = 0, h = 0;

            k.put(power_ring, 0, h, 0);
            h += power_ring.height
            ;
            k.put(ymux, w, h, 0);
            if (!bytewrite) k.put(ymux_nobw, w, h, 0);
            h += ymux.height
            ;
            if (mux == 4){
                        	k.put(bitcell_b, w, h, 0);
				w += bitcell_b.width
				;
				k.put(bitcell_mid, w, h, 6);
			}else{
				k.put(bitcell_ab, w, h, 0);
				w += bitcell_ab.width
				;
				k.put(bitcell_a, w, h, 0);
				w += bitcell_a.width
				;	
				k.put(bitcell_mid, w, h, 6);
			}
         return addCell(k);
        }
        
    /**
     * Lays out bits_l groups left to right after a leading strap, alternating orientation codes 0
     * and 6, with a strap after every fourth group for mux 4 or every second for mux 8. Mux 8 with
     * bits_l=5 gives strap, g, g, strap, g, g, strap, g, then a closing strap.
     */
    private Cell	array_XNYNDN_left(int rows, int mux, int bits_l) {
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        String name = macroname + "_array_left";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }

        Cell bitcell = bitcell_ymux_XNYN_ab(rows, mux);
        Cell strap = strapcell_XN(rows,mux);
        Cell strap_odd = strapcell_XN_odd(rows,mux);
        k = new Cell(name);
        int w = 0;
        k.put(strap, w, 0, 0);
        w += strap.width
        ;
        for (int i = 0; i < bits_l; i++) {
            
        if (i % 2 == 0) {
            k.put(bitcell, w, 0, 0);
        } else {
            k.put(bitcell, w, 0, 6);
        }
        w += bitcell.width
        ;
        
         if (mux == 4) {     
                if ((i + 1)%4 == 0) { 
                     k.put(strap, w, 0, 0);
                     w += strap.width
                     ;
                 }  
            } else if (mux == 8) {          
                if ((i + 1)%2 == 0) {
                     k.put(strap, w, 0, 0);
                     w += strap.width
                     ;
                 }
            }
         }
      
          // An incomplete last run gets a closing strap, so for mux 4 and 8 the array always ends
          // on a strap. For mux 4, remainders 1 and 3 use the odd strap and remainder 2 the plain
          // one.
          if (mux == 4 && bits_l%4 != 0) { 
           if (bits_l%4%2 == 1) {
              k.put(strap_odd, w, 0, 0); // stwl pickup
           } else {
              k.put(strap, w, 0, 0); // stwl no pickup
           } 
        } else if (mux == 8 && bits_l%2 != 0) { 
            k.put(strap, w, 0, 0); // stwl no pickup
        }
        return addCell(k);
    }

    
           /**
            * Same layout as the left array, except that the group at index mid_n = 2*(bits_r/4) is
            * the mid variant. For any bits_r of 1 or more, mid_n is even and below bits_r, so
            * exactly one mid group appears, in code 0: bits_r=5 gives mid_n=2, and bits_r=3 gives
            * 0.
            */
           private Cell	array_XNYNDN_right(int rows, int mux, int bits_r) {
            assert 8 <= rows && rows <= 512;
            assert rows % 8 == 0;
            String name = macroname + "_array_right";
            Cell k = getCell(name);
            if (k != null) {
                return k;
            }

            Cell bitcell = bitcell_ymux_XNYN_ab(rows, mux);
            Cell mid = bitcell_ymux_XNYN_ab_mid(rows, mux);
            Cell strap = strapcell_XN(rows,mux);
            Cell strap_odd = strapcell_XN_odd(rows,mux);
            k = new Cell(name);
            int m = bits_r / 4;
            int mid_n = m * 2;
            int w = 0;

            k.put(strap, w, 0, 0);
            w += strap.width
            ;
            for (int i = 0; i < bits_r; i++) {
                if (i % 2 == 0) {
                    if (i == mid_n) {
                        k.put(mid, w, 0, 0);
                    } else {
                        k.put(bitcell, w, 0, 0);
                    }
                } else {
                    k.put(bitcell, w, 0, 6);
                }
                w += bitcell.width
                ;
           if (mux == 4) {     
                if ((i + 1)%4 == 0) { 
                     k.put(strap, w, 0, 0);
                     w += strap.width
                     ;
                 }  
                } else if (mux == 8) {          
                if ((i + 1)%2 == 0) {
                     k.put(strap, w, 0, 0);
                     w += strap.width
                     ;
                 }
            }
            }
          
        if (mux == 4 && bits_r%4 != 0) { 
           if (bits_r%4%2 == 1) {
              k.put(strap_odd, w, 0, 0); //奇数列stwl pickup
           } else {
              k.put(strap, w, 0, 0); // 偶数列列stwl no pickup
           } 
        } else if (mux == 8 && bits_r%2 != 0) { 
            k.put(strap, w, 0, 0); // 偶数列列stwl no pickup
        }
     return addCell(k);
    }
    
    /**
     * Stacks rows/8 decoder leaves, one per 8-row slot, then has XDEC_CON add the connectors for
     * the same row count; 64 rows give 8 leaves.
     */
    private Cell xdec_XN(int rows,int mux) {
        int m = rows / 8;
        String name = macroname + "_xdec";
        Cell k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = XDEC_leafcell_XNYN(mux);
        k = new Cell(name);
        int h = 0;
        for (int i = 0; i < m; i++) {
            k.put(bitcell, 0, h, 0);
            h += bitcell.height
            ;
        }
        XDEC_CON(k, rows, mux);
        return addCell(k);
    }
    
    private Cell Logic_xdec_sop_rwl_XN(int rows,int mux) {
      int n = 0;
       // Same power-of-two bucket as Logic_leafcell_XNYN, so the logic ring and the setting cells
       // get n rather than rows.
       if (rows == 8) {
           n = 8;
       } else if (rows <= 16) {
           n = 16;
       } else if (rows <= 32) {
           n = 32;
       } else if (rows <= 64) {
           n = 64;
       } else if (rows <= 128) {
           n = 128;
       } else if (rows <= 256) {  
           n = 256;
       } else if (rows <= 512) {  
           n = 512;
       }
      
       
        // The key includes both setting codes, so changing s1s0 or s3s2 builds a new logic/decoder
        // block for the same macro.
        String name = macroname + "_logic_xdec_sop_rwl_S"+s3s2+s1s0;
        Cell k = getCell(name);
        
        if (k != null) {
            return k;
        }
        
        // The ring exposes ceil(log2(n*mux)) address pins: 64 rows at mux 8 give 512 and 9 pins,
        // A<0> to A<8>, while 72 rows round n up to 128 and give 10.
        Cell power_ring = POWER_RING_LOGIC(n,mux);
        Cell xdec = xdec_XN(rows,mux);        
        Cell rwl = RWL_DEC_leafcell_XNYN(mux);
        Cell logic_setting = Logic_leafcell_XNYN_Setting(n, mux);
        Cell sop_setting = SOP_leafcell_XNYN_Setting(n,mux);
        
        Cell power_ring_top = SOP_leafcell_XNYN_Setting_top( n, mux);
   
        k = new Cell(name);
        int h = 0;
        // Stacks from the bottom: the logic ring, the logic setting, a pair of RWL leaves, a pair
        // of decoder columns, the SOP setting in code 6 and the SOP top ring.
        k.put(power_ring, 0, h, 0);
        h += power_ring.height
        ;
        // Each pair puts one copy at x=0 and another at the RWL width in code 6, so the RWL pair
        // and the decoder pair split at the same x.
        int w = rwl.width;
        k.put(logic_setting, 0, h, 0);
        h += logic_setting.height
        ;

        k.put(rwl, 0, h, 0);
        k.put(rwl, w, h, 6);
        h += rwl.height;         
       
       
        k.put(xdec, 0, h, 0);  
        k.put(xdec, w, h, 6);
        h += xdec.height;
         
        k.put(sop_setting, 0, h, 6);
        h += sop_setting.height
        ;
        
        k.put(power_ring_top, 0, h, 0);
       return addCell(k);
    }
    
       	private Cell S013EELPSP_XNYNDN(int x, int mux, int bits) {
		// x is the row count. The asserts give 64 to 512 rows in steps of 8 and a bit limit for
		// each mux, and only run with assertions on; checkSize holds the same limits for mux 8.
		assert 64 <= x && x <= 512;
		assert x % 8 == 0;
		assert mux == 8 || mux == 16 || mux == 32;
                
		if (mux == 8)
			assert 2 <= bits && bits <= 64;
		if (mux == 16)
			assert 2 <= bits && bits <= 32;
		if (mux == 32)
			assert 2 <= bits && bits <= 16;
                
		// For example, 128 rows at mux 8 with 16 bits, bytewrite and sop give ip_code followed by
		// _X128Y8D16_BW_S.
		String name = ip_code+"_X"+x+"Y"+mux+"D"+bits;
		if (bytewrite) {
			name += "_BW";
		}
		if (rowredundancy) {
			name += "_RD";
		}
		if (sop) {
			name += "_S";
		}
		// macroname is set before the cache lookup because every sub-builder keys its cell on it,
		// and a cached macro still leaves the field set for this size.
		macroname = name;
         Cell k = getCell(name);
         if (k != null) {
            return k;
         }   
                
		Cell power_ring = power_ring_LR (x, mux);
                Cell edge = pcap_edge_XNYN (x, mux);	                
                // An odd bit count puts the extra group on the right: 7 bits give 3 groups on the
                // left and 4 on the right.
                Cell left = array_XNYNDN_left(x, mux,(bits/2));
                Cell right = array_XNYNDN_right(x, mux,((bits/2)+(bits%2)));
                Cell xdec = Logic_xdec_sop_rwl_XN (x,mux);
                Cell edge_st = pcap_st_edge_XNYN (x, mux);   
                
          k = new Cell(name);                      

		// Each piece is placed at the composite's running width, starting 220 in. The final width
		// += 220 leaves the same margin on the right, and 490 is added to the height.
		k.put(power_ring, 220, 0, 0);
		// extra dummy cell 
		k.put(edge, k.width, 0, 0);

		k.put(left, k.width, 0, 0);
		// The edge column appears three times: before the left array, after it in code 6, and
		// after the right array in code 6. The power ring closes the row in code 6.
		k.put(edge, k.width, 0, 6);                
		k.put(xdec, k.width, 0, 0);
		k.put(edge_st, k.width, 0,0);
		k.put(right, k.width, 0,0);
		k.put(edge, k.width, 0,  6);
		k.put(power_ring, k.width, 0, 6);
		k.width += 220;
		k.height += 490;
              
		return addCell(k);        
	        }
	
@Override
	protected Cell top(int x, int mux, int bits) {
		return S013EELPSP_XNYNDN(x, mux, bits);
	}
	
      /**
       * Numbers pins in array order, with one counter per kind: DATA, DOUT and BWEN become D[i],
       * Q[i] and BWEN[i], so DATA, DOUT, DATA becomes D[0], Q[0], D[1]. Only exact names match,
       * and other strings are left as they are.
       */
      @Override
      protected void indexPort(Text[] a) {
            int d = 0, q = 0, bwen = 0;
            for(int i = 0; i < a.length; i++) {
                  if(a[i].str.equals("DATA")) {
                        a[i].str = "D["+d++ + "]";
                  } else if(a[i].str.equals("DOUT")) {
                        a[i].str = "Q["+q++ + "]";
                  } else if(a[i].str.equals("BWEN")) {
                        a[i].str = "BWEN["+bwen++ + "]";
                  }
            }
    }

      /**
       * Each word range is 64..512 rows times mux (8 gives 512..4096), and the bit limits are the
       * same ones S013EELPSP_XNYNDN asserts. Only mux 8 is accepted: the decoder connectors and
       * the straps are placed for mux 4 and 8 alone.
       */
      @Override
      public boolean checkSize(int words, int mux, int bits) {
        // Any mux other than 8 is rejected here, so only the mux 8 limits below decide the result.
        if(mux != 8) 
			return false;
         if (mux == 8) {
            // At mux 8, 512 to 4096 words means 64 to 512 rows. So 4096 words with 64 bits pass,
            // while 4104 words, or 65 bits, fail.
            if (words < 512 || 4096 < words || bits < 2 || 64 < bits) {
               return false;
            }
         } else if(mux == 16) {
			if (words < 1024 || 8192 < words || bits < 2 || 32 < bits) {
				return false;
			}
		} else if(mux == 32) {
			if (words < 2048 || 16384< words || bits < 2 || 16 < bits) {
				return false;
			}
		}	
       return true;
    }     
     
}
