/*
 * Builds the layout of a single-port SRAM macro from named leaf cells by tiling them into ever
 * larger composite cells: bit-cell pairs become four-instance tiles, then column strips of a
 * chosen row count, then arrays of mux columns per bit, and finally a macro with a left and a
 * right half-array around a central decoder column. Each composite builder first asks getCell for
 * a cell of its derived name and returns it when found, so identical sub-blocks are built once and
 * shared. Otherwise it places instances with put, stacking along the growing height or width, and
 * registers the result with addCell. A few leaf getters also fill a leaf's ports list from its
 * text labels, and indexPort numbers the data, output and byte-write labels.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Three overrides form the subclass hooks: top builds the macro for a row count, mux and bit
 * count, indexPort renames port labels, and checkSize validates a request. Every other method is a
 * private builder or leaf getter.
 */
public class S40NLLHSSPSRAM_1 extends S65NLLMemory{
    
    /**
     * Plain leaf getters: each returns the library leaf of the given name and leaves its ports
     * untouched.
     */
    private Cell Q374HP_P_line () {return  leaf("40smic_Q374HP_swl_bitcell_v1p0_P_line");}
    private Cell Q374HP_G_line () {return  leaf("40smic_Q374HP_swl_bitcell_v1p0_G_line");}
    private Cell Q374HP_line () {return  leaf("40smic_Q374HP_swl_bitcell_v1p0");}
    private Cell Q374HP_STRAP_P_line () {return  leaf("40smic_Q374HP_strap_v1p0_P_line");}
    private Cell Q374HP_STRAP_G_line () {return  leaf("40smic_Q374HP_strap_v1p0_G_line");}
    private Cell Q374HP_STRAP_v1p0 () {return  leaf("40smic_Q374HP_strap_v1p0");}
    private Cell Q374HP_TBDUMMY () {return  leaf("40smic_Q374HP_TBDUMMY_v1p0");} 
    private Cell Q374HP_cap () {return  leaf("S40NLLHS374SPS_pcap");}
    private Cell Q374HP_cap_strap () {return  leaf("S40NLLHS374SPS_pcap_strap");}
    private Cell Q374HP_cap_st () {return  leaf("S40NLLHS374SPS_pcap_st");}
    /**
     * Returns the P-side array cap leaf and keeps as ports only its m4-layer labels named exactly
     * VDDP or VDDC.
     */
    private Cell Q374HP_cellarray_cap_p() {
        Cell cap_p = leaf("S40NLLHS374SPS_cellarray_cap_p_B2");
        // A null ports list marks a leaf that has not been filtered yet; an empty list still
        // counts as filtered, so a leaf with no matching labels is not scanned again.
        if (cap_p.ports == null) {
            cap_p.ports = new ArrayList<>();
            assert cap_p.texts != null;
            for (Iterator<Text> i = cap_p.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer &&
                    (text.str.equals("VDDP") || text.str.equals("VDDC"))) {
                    cap_p.ports.add(text);
                    }
            }
        }
        return cap_p;
    }
    
    /**
     * Same filtering as the P-side cap, but it keeps VSS and VDDC, so the G-side cap exposes VSS
     * where the P side exposes VDDP.
     */
    private Cell Q374HP_cellarray_cap_g() {
        Cell cap_g = leaf("S40NLLHS374SPS_cellarray_cap_g_B2");
        if (cap_g.ports == null) {
            cap_g.ports = new ArrayList<>();
            assert cap_g.texts != null;
            for (Iterator<Text> i = cap_g.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer &&
                    (text.str.equals("VSS") || text.str.equals("VDDC"))) {
                    cap_g.ports.add(text);
                    }
            }
        }
        return cap_g;
    }
    /**
     * Picks the predecoder and control leaf by mux and row count and keeps as ports its m4
     * control, supply and DELAY labels plus the address labels A<0> up to the address bit count.
     * The name suffix steps at 64, 32 and 16 rows: rows 48 give a name ending in "A987tie0", and
     * rows 100 one ending in "A98tie0".
     */
    private Cell predec_ctrl (int mux, int rows) {
        String name = "S40NLLHS374SPS_predecandctrl_BaseY" + mux + "_B2_";
        if (rows >= 64) {name += "A98tie0"; }
        else if (rows >= 32) {name += "A987tie0"; }
        else if (rows >= 16) {name += "A9876tie0"; }
        else {name += "A98765tie0";}
        Cell pre = leaf(name);
        // number of address bits, rounded up
        double add1 = Math.log(rows*mux)/Math.log(2);
        String sadd = String.valueOf(add1);
        float add2 = Float.parseFloat(sadd);
        // The double is parsed back as a float and rounded to the nearest int, and the count goes
        // up by one when that int falls below the exact logarithm. For example, rows 72 and mux 4
        // give log2(288), about 8.17, which rounds to 8; since 8 is below 8.17 the count becomes
        // 9, so A<0> to A<8> are kept.
        int address = Math.round(add2);
        if(address < add1) 
            address++;
        // The filtered list is built anew at each call, so the leaf carries the A<n> pins of this
        // build's rows and mux.
        {
            pre.ports = new ArrayList<>();
            assert pre.texts != null;
            for (Iterator<Text> i = pre.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                // Labels on any other layer are never ports, even when their names match.
                if (text.layer != m4txtlayer) {continue;}
                if (text.str.startsWith("DELAY<") ||
                    text.str.equals("CEN") || 
                    text.str.equals("CLK") ||
                    text.str.equals("WEN") || 
                    text.str.equals("TEST1") ||
                    text.str.equals("VDDP") || 
                    text.str.equals("VSS") || 
                    text.str.equals("VDDWL") ||
                    text.str.equals("RDE")) {
                        pre.ports.add(text);
                }
                // Address pins are matched by exact name for each index below the count, so with a
                // count of 9 a label "A<9>" is dropped.
                for (int addr = 0; addr < address; addr++) {
                    if (text.str.equals("A<" + addr + ">")) {
                        pre.ports.add(text);
                    }
                }
            }
        }
        return pre;
    }
    
    /**
     * Chooses the end cap of the mux row by the parity of the bit count: even counts take the
     * plain line cap and odd counts the "_odd" variant, so bits 5 gives the odd one.
     */
    private Cell YMUX_CAP (int mux, int bits) {
        Cell a;
        if(bits % 2 == 0)
            a = leaf("S40NLLHS374SPS_M" + mux + "SAWR_BW_D64_B2_line");
        else
            a = leaf("S40NLLHS374SPS_M" + mux + "SAWR_BW_D64_B2_line_odd");
        return a;
    }
    
    /**
     * Loads the column mux leaf for the given mux and, on its first filtering, keeps its m4 DATA,
     * DOUT and BWEN labels as ports; these are the same names that indexPort renumbers.
     */
    private Cell YMUXNSAWR (int mux) {
        String name =  "S40NLLHS374SPS_M" + mux + "SAWR_BW_B2";
        Cell ymuxsawr = leaf(name);
        if (ymuxsawr.ports == null) {
            ymuxsawr.ports = new ArrayList<>();
            assert ymuxsawr.texts != null;
            for (Iterator<Text> i = ymuxsawr.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer &&
                    (text.str.equals("DATA") || text.str.equals("DOUT") || 
                     text.str.equals("BWEN"))) {
                    ymuxsawr.ports.add(text);
                    }
            }
        }
        return ymuxsawr;
    }
    
    /**
     * Loads the SOP leaf and keeps as ports its m4 S<...> labels and supply labels, plus the
     * supply labels found on ttxtlayer. A supply named on both layers yields two port entries.
     */
    private Cell SOP_DC_XNYN () {
        String name = "S40NLLHS374SPS_SOP_S_B2";
        Cell sopdc = leaf(name);
        if (sopdc.ports == null) {
            sopdc.ports = new ArrayList<>();
            assert sopdc.texts != null;
            for (Iterator<Text> i = sopdc.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer &&
                    (text.str.startsWith("S<") || text.str.equals("VDDC") ||
                     text.str.equals("VDDP") || text.str.equals("VDDWL") ||
                     text.str.equals("VSS"))) {
                    sopdc.ports.add(text);
                    }
                if (text.layer == ttxtlayer &&
                    (text.str.equals("VSS") || text.str.equals("VDDC") ||
                     text.str.equals("VDDP") || text.str.equals("VDDWL"))) {
                    sopdc.ports.add(text);
                    }
            }
        }
        return sopdc;
    }
    
    
    /**
     * More plain leaf getters, for the row decoders, the decoder strap and the connector cells
     * placed by XDEC_CON; none of them filters ports.
     */
    private Cell LEAF_RWL_DEC () {return  leaf("S40NLLHS374SPS_RWL_DEC_B2");}
    private Cell LEAF_XDEC64_SRAM () {return  leaf("S40NLLHS374SPS_XDEC64_B2");}
    private Cell LEAF_XDEC8_SRAM () {return  leaf("S40NLLHS374SPS_XDEC8_B2_BAK");}
    private Cell LEAF_XDEC_SRAM_STRAP () {return  leaf("S40NLLHS374SPS_XDEC_B2_STRAP_BAK");}
    private Cell XDEC_CON_PXA0_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_A0");}
    private Cell XDEC_CON_PXA1_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_A1");}
    private Cell XDEC_CON_PXB0_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_B0");}
    private Cell XDEC_CON_PXB1_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_B1");}
    private Cell XDEC_CON_PXB2_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_B2");}
    private Cell XDEC_CON_PXB3_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_B3");}
    private Cell XDEC_CON_PXC0_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_C0");}
    private Cell XDEC_CON_PXC1_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_C1");}
    private Cell XDEC_CON_PXA2_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_A2");}
    private Cell XDEC_CON_PXA3_SRAM () {return  leaf("S40NLLHS374SPS_XDEC_B2_PCON_A3");}

    /**
     * Builds a two-row cap column. The first copy at the origin sets k.height, so the second copy,
     * placed at that height with orientation code 4, sits directly above it.
     */
    private Cell Q374HP_pcapx2 () {
        String name = "S40NLLHS374SPS_pcap_2x1";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_cap();
        Cell bitcell2 = Q374HP_cap();
        k = new Cell(name);
        
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, k.height, 4);
        
        return addCell(k);
    }
    
    /**
     * Same two-row stacking as Q374HP_pcapx2, using the strap-side cap leaf.
     */
    private Cell Q374HP_pcap_stx2 () {
        String name = "S40NLLHS374SPS_pcap_st_2x1";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_cap_st();
        Cell bitcell2 = Q374HP_cap_st();
        k = new Cell(name);
        
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, k.height, 4);
        
        return addCell(k);
    }

    /**
     * Overlays the P line leaf and the plain bit cell at the same origin, so the composite has one
     * bit-cell footprint that carries both sets of shapes rather than two cells side by side.
     */
    private Cell Q374HP_bitcellx2_P () {
        String name = "40smic_Q374HP_swl_bitcell_v1p0_P";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_P_line();
        Cell bitcell2 = Q374HP_line();
        k = new Cell(name);
        
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, 0, 0);
        
        return addCell(k);
    }
    /**
     * Same overlay as the P version, but with the G line leaf.
     */
    private Cell Q374HP_bitcellx2_G () {
        String name = "40smic_Q374HP_swl_bitcell_v1p0_G";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_G_line();
        Cell bitcell2 = Q374HP_line();
        k = new Cell(name);
        
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, 0, 0);
        
        return addCell(k);
    }

    /**
     * Tiles the P and G overlays into four instances: P at the origin, G one P-width to the right,
     * and both again one P-height up, with orientation codes 0, 6, 4 and 2. Its content matches
     * Q374HP_bitcell_2x2; only the name differs, so each is cached separately.
     */
    private Cell Q374HP_bitcellredundance_2x2 () {
        String name = "S40NLLHS374SPS_bitcellredundance2x2";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_bitcellx2_P();
        Cell bitcell2 = Q374HP_bitcellx2_G();
        k = new Cell(name);
        
        // Both offsets come from the P overlay alone, so the G overlay is placed as if it had the
        // same size.
        int w = bitcell1.width;
        int h = bitcell1.height;
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, w, 0, 6);
        k.put(bitcell1, 0, h, 4);
        k.put(bitcell2, w, h, 2);
        
        return addCell(k);        
    }

    /**
     * The regular four-instance tile stacked by the 64-row and partial bit-cell blocks; its
     * placement is the same as the redundancy tile's.
     */
    private Cell Q374HP_bitcell_2x2 () {
        String name = "S40NLLHS374SPS_bitcell2x2";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_bitcellx2_P();
        Cell bitcell2 = Q374HP_bitcellx2_G();
        k = new Cell(name);
        
        int w = bitcell1.width;
        int h = bitcell1.height;
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, w, 0, 6);
        k.put(bitcell1, 0, h, 4);
        k.put(bitcell2, w, h, 2);
        
        return addCell(k);
    }
    /**
     * Overlays the P strap line on the plain strap at the origin, with the plain strap at
     * orientation code 6.
     */
    private Cell Q374HP_STRAPx2_PG_P ()   {
        String name = "40smic_Q374HP_strap_v1p0_P";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_STRAP_P_line();
        Cell bitcell2 = Q374HP_STRAP_v1p0();
        k = new Cell(name);
        
        
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, 0, 6);
        
        return addCell(k);        
    }
    /**
     * G-side counterpart of the P strap overlay, with the same placement and orientations.
     */
    private Cell Q374HP_STRAPx2_PG_G ()   {
        String name = "40smic_Q374HP_strap_v1p0_G";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_STRAP_G_line();
        Cell bitcell2 = Q374HP_STRAP_v1p0();
        k = new Cell(name);
        
        
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, 0, 6);
        
        return addCell(k);      
    }
    
    /**
     * Puts the P strap overlay at the origin and the G strap overlay at the P overlay's width with
     * orientation code 6, giving a two-column strap row.
     */
    private Cell Q374HP_STRAPx2_PG ()   {
        String name = "S40NLLHS374SPS_bitcell2x2_STRAP";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_STRAPx2_PG_P();
        Cell bitcell2 = Q374HP_STRAPx2_PG_G();
        k = new Cell(name);
        
        
        int w = bitcell1.width;
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, w, 0, 6);
        
        return addCell(k);        
    }
    
    /**
     * Places two edge-dummy copies side by side: the first at the origin with orientation code 6,
     * and the second at the resulting width with code 0.
     */
    private Cell Q374HP_TBDUMMYx2 () {
        String name = "40smic_Q374HP_TBDUMMY_v1p0x2";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell1 = Q374HP_TBDUMMY();
        k = new Cell(name);
        
        
        k.put(bitcell1, 0, 0, 6);
        k.put(bitcell1, k.width, 0, 0);
        
        return addCell(k);
    }

    /**
     * Stacks 32 two-row strap caps, giving the 64-row cap block used by a_xNy1_pcap_st.
     */
    private Cell a_x64y1_pcap_st () {
        String name = "S40NLLHS374SPS_pcap_st_64x1";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell = Q374HP_pcap_stx2();
        k = new Cell(name);
        
        
        // Each put at k.height relies on the height growing with every placement; putting each
        // copy at 0 would pile all 32 onto the same spot.
        for(int i=0; i < 32; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }
    
    /**
     * Partial strap-cap block for the m rows above the last full 64: m/2 two-row caps are stacked,
     * so m 40 gives 20 copies. Callers pass a remainder of a multiple of 8, so m is even and no
     * row is lost.
     */
    private Cell a_x64y1_pcap_st_top (int m) {
        String name = "S40NLLHS374SPS_pcap_st_64x1_top_X" + m;
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell = Q374HP_pcap_stx2();
        k = new Cell(name);
        
        
        for(int i=0; i < m/2; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }
    
    /**
     * A 64-row column of plain caps, made of 32 stacked two-row pairs.
     */
    private Cell a_x64y1_pcap () {
        String name = "S40NLLHS374SPS_pcap_64x1";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell = Q374HP_pcapx2();
        k = new Cell(name);
        
        
        for(int i=0; i < 32; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }
    
    /**
     * Partial plain cap column of x/2 two-row pairs; here x is the leftover row count, not the
     * total.
     */
    private Cell a_x64y1_pcap_top (int x) {
        String name = "S40NLLHS374SPS_pcap_64x1_top_X" + x;
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell = Q374HP_pcapx2();
        k = new Cell(name);
        
        
        for(int i=0; i < x/2; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }
       
    
    /**
     * A 64-row, two-column bit-cell block: 32 four-instance tiles stacked, each tile covering two
     * rows.
     */
    private Cell a_x64y2_a () {
        String name = "S40NLLHS374SPS_bitcell64x2";
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell = Q374HP_bitcell_2x2();
        k = new Cell(name);
        
        
        for(int i=0; i < 32; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }
    
    /**
     * Partial bit-cell block of m rows, made of m/2 stacked tiles; the name carries m, so each
     * leftover size is cached once.
     */
    private Cell a_x64y2_top (int m) {
        String name = "S40NLLHS374SPS_bitcell64x2_top_" + m;
        Cell k = getCell(name);
        
        if(k != null) {
            return k;
        }
        Cell bitcell = Q374HP_bitcell_2x2();
        k = new Cell(name);
        
        
        for(int i=0; i < m/2; i++) {
            k.put(bitcell, 0, k.height, 0);
        }
        return addCell(k);
    }
  
    /**
     * Builds one two-column strip for x rows. From the bottom it holds an edge dummy, a strap and
     * the redundancy tile, then x/64 full 64-row blocks, each followed by a strap. If x is not a
     * multiple of 64, a block for the remaining rows and another strap come next, and an edge
     * dummy with orientation code 4 closes the strip. For x 200, n is 3 and m is 8, so three full
     * blocks with straps are followed by the 8-row top of four tiles and a strap.
     */
    private Cell a_xNy2_ab (int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "S40NLLHS374SPS_bitcell" + x + "x2andredun";
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }
        
        int n = x/64, m = x%64, h = 0;
        Cell a64 = a_x64y2_a();
        Cell top = a_x64y2_top(m);
        Cell strap = Q374HP_STRAPx2_PG();
        Cell edge = Q374HP_TBDUMMYx2();
        Cell redun = Q374HP_bitcellredundance_2x2();
        k = new Cell(name);
        
        h = 0;
        // The first three pieces are stacked with a local offset h that equals k.height at each
        // step; the rest of the strip stacks on k.height itself.
        k.put(edge, 0, h, 0);
        h += edge.height;
        k.put(strap, 0, h, 0);
        h += strap.height;
        k.put(redun, 0, h, 0);
        h += redun.height;
        
        
        // When m is 0 no partial block is placed, and the strip ends with the strap after the last
        // full block.
        if(m == 0) {
            for(int i=0; i < n; i++) {
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        }
        else {
            // With n 0, which within the asserted range means x is 32, 40, 48 or 56, the strip
            // holds only the partial block and one strap between the redundancy tile and the
            // closing edge.
            if(n == 0) {
                k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
            else {
                for(int i=0; i < n; i++) {
                    k.put(a64, 0, k.height, 0);
                    k.put(strap, 0, k.height, 0);
                }
                k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        }
        k.put(edge, 0, k.height, 4);
        
        return addCell(k);
        
    }

    /**
     * Places mux/2 copies of the two-column strip left to right, each at the current width, with
     * orientation codes alternating 0 and 6 from strip to strip; mux 8 gives four strips and eight
     * bit-cell columns.
     */
    private Cell a_xNyN_ab (int x, int mux) {
        String name = "S40NLLHS374SPS_bitcell" + x + "x" + mux;
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }
        
        Cell a0 = a_xNy2_ab(x);
        k = new Cell(name);
        
        for(int i=0; i < mux/2; i++) {
            if(i % 2 == 0) {
                k.put(a0, k.width, 0, 0);
            }
            else {
                k.put(a0, k.width, 0, 6);
            }
        }
        
        return addCell(k);
        
    }

    /**
     * Builds the strap-side cap column for x rows with the same structure as a_xNy2_ab. It holds
     * an edge (code 6), the P strap overlay and two single cap rows (codes 0 and 4), then full
     * 64-row cap blocks each followed by a strap, an optional partial block and strap, and a
     * closing edge with code 2.
     */
    private Cell a_xNy1_pcap_st (int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "S40NLLHS374SPS_pcap_edge_st_X" + x; //this is cap_edge
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }
        
        int n = x/64, m = x%64;
        Cell a64 = a_x64y1_pcap_st();
        Cell top = a_x64y1_pcap_st_top(m);
        Cell strap = Q374HP_STRAPx2_PG_P();
        Cell edge = Q374HP_TBDUMMY();
        Cell redun = Q374HP_cap_st();
        k = new Cell(name);


        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        k.put(redun, 0, k.height, 0);
        k.put(redun, 0, k.height, 4);

        
        // Uses the same full and partial split as the bit-cell strip: for x 96 it places one full
        // block and a 32-row partial block, each followed by a strap.
        if(m == 0) {
            for(int i=0; i < n; i++) {
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        }
        else {
            if(n == 0) {
                k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
            else {
                for(int i=0; i < n; i++) {
                    k.put(a64, 0, k.height, 0);
                    k.put(strap, 0, k.height, 0);
                }
                k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        }
        k.put(edge, 0, k.height, 2);
        return addCell(k);
        
    }
    
   

    /**
     * Plain counterpart of a_xNy1_pcap_st: it uses the cap strap leaf instead of the P strap
     * overlay, and its edges take codes 0 and 4 rather than 6 and 2.
     */
    private Cell a_xNy1_pcap (int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "S40NLLHS374SPS_pcap_edge_X" + x; //this is cap_edge
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }
        
        int n = x/64, m = x%64;
        Cell a64 = a_x64y1_pcap();
        Cell top = a_x64y1_pcap_top(m);
        Cell strap = Q374HP_cap_strap();
        Cell edge = Q374HP_TBDUMMY();
        Cell redun = Q374HP_cap();
        k = new Cell(name);


        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        k.put(redun, 0, k.height, 0);
        k.put(redun, 0, k.height, 4);

        
        if(m == 0) {
            for(int i=0; i < n; i++) {
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        }
        else {
            if(n == 0) {
                k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
            else {
                for(int i=0; i < n; i++) {
                    k.put(a64, 0, k.height, 0);
                    k.put(strap, 0, k.height, 0);
                }
                k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        }
        k.put(edge, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Builds the right half-array: the strap-side cap column on the left (code 6), one mux-wide
     * bit array per bit with orientation alternating 0 and 6, and a plain cap column on the right
     * (code 6). For bits 3 the row reads cap, array, array with code 6, array, cap.
     */
    private Cell cellarray_DR (int x, int mux, int bits) {
        // x = rows
        // mux = column muxing
        // bits = IO
        String name = "S40NLLHS374SPS_cellarray_X" + x + "Y" + mux + "D" + bits + "_R";
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }

        Cell a1 = a_xNyN_ab(x, mux);  
        Cell pcapst = a_xNy1_pcap_st(x);
        Cell pcap = a_xNy1_pcap(x);
        k = new Cell(name);

        // This first placement sets k.width, which the next put uses as its x, so each following
        // block lands flush against the previous one.
        k.put(pcapst, 0, 0, 6);      
        for(int i=0; i < bits; i++) {
            if(i % 2 == 0) {
                k.put(a1, k.width, 0, 0);
            }
            else {
                k.put(a1, k.width, 0, 6);
            }
        }
        k.put(pcap, k.width, 0, 6);   
        return addCell(k);        
    }

    /**
     * Same layout as cellarray_DR, except that the left end is a plain cap column with orientation
     * code 0 instead of the strap-side cap.
     */
    private Cell cellarray_UR (int x, int mux, int bits) { 
        String name = "S40NLLHS374SPS_cellarray_X" + x + "Y" + mux + "D" + bits + "_R";
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }

        Cell a1 = a_xNyN_ab(x, mux);  
        Cell pcap = a_xNy1_pcap(x);
        k = new Cell(name);

        k.put(pcap, 0, 0, 0);      
        for(int i=0; i < bits; i++) {
            if(i % 2 == 0) {
                k.put(a1, k.width, 0, 0);
            }
            else {
                k.put(a1, k.width, 0, 6);
            }
        }
        k.put(pcap, k.width, 0, 6);   
        return addCell(k);        
    }
    
    /**
     * Left half-array: a plain cap column with code 0, then bits arrays alternating codes 0 and 6,
     * then a plain cap column with code 6, under a name ending in "_L".
     */
    private Cell cellarray_UL (int x, int mux, int bits) { 
        String name = "S40NLLHS374SPS_cellarray_X" + x + "Y" + mux + "D" + bits + "_L";
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }

        Cell a1 = a_xNyN_ab(x, mux);  
        Cell pcap = a_xNy1_pcap(x);
        k = new Cell(name);

        k.put(pcap, 0, 0, 0);      
        for(int i=0; i < bits; i++) {
            if(i % 2 == 0) {
                k.put(a1, k.width, 0, 0);
            }
            else {
                k.put(a1, k.width, 0, 6);
            }
        }
        k.put(pcap, k.width, 0, 6);
        return addCell(k);        
    }

    /**
     * Follows the same placement sequence as cellarray_UL.
     */
    private Cell cellarray_DL (int x, int mux, int bits) {
        
        String name = "S40NLLHS374SPS_cellarray_X" + x + "Y" + mux + "D" + bits + "_L";
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }

        Cell a1 = a_xNyN_ab(x, mux);  
        Cell pcap = a_xNy1_pcap(x);
        k = new Cell(name);

        k.put(pcap, 0, 0, 0);      
        for(int i=0; i < bits; i++) {
            if(i % 2 == 0) {
                k.put(a1, k.width, 0, 0);
            }
            else {
                k.put(a1, k.width, 0, 6);
            }
        }
        k.put(pcap, k.width, 0, 6);
        return addCell(k);        
    }  

    /**
     * Overlays the decoder's connector leaves on a finished decoder column k. For each group of 8
     * rows below x it adds one A, one B and one C connector, each at a fixed offset measured from
     * the column origin and shifted by whole decoder-block heights.
     */
    private void XDEC_CON (Cell k, int x) {
        Cell A0 = XDEC_CON_PXA0_SRAM();
        // A connector whose row threshold is not exceeded stays null, and each later add of it is
        // guarded by an offset test that holds only when x exceeds that same threshold. A1, for
        // example, needs x above 8 and is added only when i+8 < x, so a null leaf is never placed.
        Cell A1 = (x > 8) ? XDEC_CON_PXA1_SRAM() : null;
        Cell A2 = (x > 16) ? XDEC_CON_PXA2_SRAM() : null;
        Cell A3 = (x > 24) ? XDEC_CON_PXA3_SRAM() : null;
        Cell B0 = XDEC_CON_PXB0_SRAM();
        Cell B1 = (x > 32) ? XDEC_CON_PXB1_SRAM() : null;
        Cell B2 = (x > 64) ? XDEC_CON_PXB2_SRAM() : null;
        Cell B3 = (x > 96) ? XDEC_CON_PXB3_SRAM() : null;
        Cell C0 = XDEC_CON_PXC0_SRAM();
        Cell C1 = (x > 128) ? XDEC_CON_PXC1_SRAM() : null;

        Cell xdec4 = LEAF_XDEC64_SRAM();
        // The offsets below belong to a 64-row decoder leaf exactly 23760 units tall; each further
        // 64-row block shifts them by that height.
        assert (xdec4.height == 23760);
        
        // A offsets come two per 64-row block and B offsets four per leaf. The B2 and B3 y values
        // all exceed 23760, so they already lie inside the second block, and the C1 values exceed
        // twice 23760, so they lie in the third.
        int A0_x = 10456, A0_y1 = 2397, A0_y2 = 13917, A1_x = 10106, A1_y1 = 5277, A1_y2 = 16797, A2_x = 9756, A2_y1 = 8157, A2_y2 = 19677, A3_x = 9406, A3_y1 = 11037, A3_y2 = 22557, B0_x = 13573, B0_y1 = 2217, B0_y2 = 5097, B0_y3 = 7977, B0_y4 = 10857, B1_x = 13360, B1_y1 = 13737, B1_y2 = 16617, B1_y3 = 19497, B1_y4 = 22377, B2_x = 11110, B2_y1 = 25953, B2_y2 = 28833, B2_y3 = 31713, B2_y4 = 34593, B3_x = 10806, B3_y1 = 37333, B3_y2 = 40213, B3_y3 = 43093, B3_y4 = 45973, C0_x = 13323, C0_y1 = 1997, C0_y2 = 4877, C0_y3 = 7757, C0_y4 = 10637, C0_y5 = 13517, C0_y6 = 16397, C0_y7 = 19277, C0_y8 = 22157, C0_y9 = 25757, C0_y10 = 28637, C0_y11 = 31517, C0_y12 = 34397, C0_y13 = 37277, C0_y14 = 40157, C0_y15 = 43037, C0_y16 = 45917, C1_x = 13323, C1_y1 = 49517, C1_y2 = 52397, C1_y3 = 55277, C1_y4 = 58157, C1_y5 = 61037, C1_y6 = 63917, C1_y7 = 66797, C1_y8 = 69677, C1_y9 = 73277, C1_y10 = 76157, C1_y11 = 79037, C1_y12 = 81917, C1_y13 = 84797, C1_y14 = 87677, C1_y15 = 90557, C1_y16 = 93437;
        // For example, with x 96 the pass at i 0 adds all eight A connectors. The pass at i 64
        // adds A0 to A3 for rows 64 to 88 and stops at i+32 = 96, for 12 in all, one per 8-row
        // group.
        for (int i = 0; i < x; i+=64) {
            int y = (i/64)*(xdec4.height);
            if(i+0 < x) {k.add(A0, A0_x, A0_y1+y, 0);}
            if(i+8 < x) {k.add(A1, A1_x, A1_y1+y, 0);}
            if(i+16 < x) {k.add(A2, A2_x, A2_y1+y, 0);}
            if(i+24 < x) {k.add(A3, A3_x, A3_y1+y, 0);}
            if(i+32 < x) {k.add(A0, A0_x, A0_y2+y, 0);}
            if(i+40 < x) {k.add(A1, A1_x, A1_y2+y, 0);}
            if(i+48 < x) {k.add(A2, A2_x, A2_y2+y, 0);}
            if(i+56 < x) {k.add(A3, A3_x, A3_y2+y, 0);}
        }
        // The B loops step by 128 rows but shift by (i/64) block heights, so a pass at i 128 moves
        // its set up two blocks. Within each 128 rows this loop covers the lower 64, and the next
        // loop covers the upper 64 through the larger B2 and B3 offsets.
        for (int i = 0; i < x; i+=128) {
            int y = (i/64)*(xdec4.height);
            if(i+0 < x) {k.add(B0, B0_x, B0_y1+y, 0);}
            if(i+8 < x) {k.add(B0, B0_x, B0_y2+y, 0);}
            if(i+16 < x) {k.add(B0, B0_x, B0_y3+y, 0);}
            if(i+24 < x) {k.add(B0, B0_x, B0_y4+y, 0);}
            if(i+32 < x) {k.add(B1, B1_x, B1_y1+y, 0);}
            if(i+40 < x) {k.add(B1, B1_x, B1_y2+y, 0);}
            if(i+48 < x) {k.add(B1, B1_x, B1_y3+y, 0);}
            if(i+56 < x) {k.add(B1, B1_x, B1_y4+y, 0);}
        }
        for (int i = 0; i < x; i+=128) {
            int y = (i/64)*(xdec4.height);
            if(i+64 < x) {k.add(B2, B2_x, B2_y1+y, 0);}
            if(i+72 < x) {k.add(B2, B2_x, B2_y2+y, 0);}
            if(i+80 < x) {k.add(B2, B2_x, B2_y3+y, 0);}
            if(i+88 < x) {k.add(B2, B2_x, B2_y4+y, 0);}
            if(i+96 < x) {k.add(B3, B3_x, B3_y1+y, 0);}
            if(i+104 < x) {k.add(B3, B3_x, B3_y2+y, 0);}
            if(i+112 < x) {k.add(B3, B3_x, B3_y3+y, 0);}
            if(i+120 < x) {k.add(B3, B3_x, B3_y4+y, 0);}
        }    
        // The i < 128 bound lets this loop and the next run only at i 0: C0 covers rows 0 to 127,
        // and C1 covers rows 128 to 255 through its larger offsets.
        for (int i = 0; i < x && i < 128; i+=128) {
            int y = (i/64)*(xdec4.height);
            if(i+0 < x) {k.add(C0, C0_x, C0_y1+y, 0);}
            if(i+8 < x) {k.add(C0, C0_x, C0_y2+y, 0);}
            if(i+16 < x) {k.add(C0, C0_x, C0_y3+y, 0);}
            if(i+24 < x) {k.add(C0, C0_x, C0_y4+y, 0);}
            if(i+32 < x) {k.add(C0, C0_x, C0_y5+y, 0);}
            if(i+40 < x) {k.add(C0, C0_x, C0_y6+y, 0);}
            if(i+48 < x) {k.add(C0, C0_x, C0_y7+y, 0);}
            if(i+56 < x) {k.add(C0, C0_x, C0_y8+y, 0);}
            if(i+64 < x) {k.add(C0, C0_x, C0_y9+y, 0);}
            if(i+72 < x) {k.add(C0, C0_x, C0_y10+y, 0);}
            if(i+80 < x) {k.add(C0, C0_x, C0_y11+y, 0);}
            if(i+88 < x) {k.add(C0, C0_x, C0_y12+y, 0);}
            if(i+96 < x) {k.add(C0, C0_x, C0_y13+y, 0);}
            if(i+104 < x) {k.add(C0, C0_x, C0_y14+y, 0);}
            if(i+112 < x) {k.add(C0, C0_x, C0_y15+y, 0);}
            if(i+120 < x) {k.add(C0, C0_x, C0_y16+y, 0);}
        }
        for (int i = 0; i < x && i < 128; i+=128) {
            int y = (i/64)*(xdec4.height);
            if(i+128 < x) {k.add(C1, C1_x, C1_y1+y, 0);}
            if(i+136 < x) {k.add(C1, C1_x, C1_y2+y, 0);}
            if(i+144 < x) {k.add(C1, C1_x, C1_y3+y, 0);}
            if(i+152 < x) {k.add(C1, C1_x, C1_y4+y, 0);}
            if(i+160 < x) {k.add(C1, C1_x, C1_y5+y, 0);}
            if(i+168 < x) {k.add(C1, C1_x, C1_y6+y, 0);}
            if(i+176 < x) {k.add(C1, C1_x, C1_y7+y, 0);}
            if(i+184 < x) {k.add(C1, C1_x, C1_y8+y, 0);}
            if(i+192 < x) {k.add(C1, C1_x, C1_y9+y, 0);}
            if(i+200 < x) {k.add(C1, C1_x, C1_y10+y, 0);}
            if(i+208 < x) {k.add(C1, C1_x, C1_y11+y, 0);}
            if(i+216 < x) {k.add(C1, C1_x, C1_y12+y, 0);}
            if(i+224 < x) {k.add(C1, C1_x, C1_y13+y, 0);}
            if(i+232 < x) {k.add(C1, C1_x, C1_y14+y, 0);}
            if(i+240 < x) {k.add(C1, C1_x, C1_y15+y, 0);}
            if(i+248 < x) {k.add(C1, C1_x, C1_y16+y, 0);}
        }
    }
    
    /**
     * Decoder block for the leftover m rows: m/8 eight-row decoder leaves are stacked, so m 24
     * gives three.
     */
    private Cell XDECN_top (int m) {
        String name = "XDEC_TOP_X" + m + "_B2"; 
        Cell k = getCell(name);
        if(k != null){
            return k;
        }

        Cell xdec8 = LEAF_XDEC8_SRAM();
        k = new Cell(name);

        for(int i = 0; i < m/8; i++) {
            k.put(xdec8, 0, k.height, 0);
        }       
        return addCell(k);
    }

    /**
     * Builds the row decoder column for x rows: x/64 64-row decoder leaves stacked with no strap
     * between them, then, for a leftover m, the partial block plus a strap, and finally the
     * connectors from XDEC_CON. For x 96 this is one 64-row leaf, a 32-row top of four eight-row
     * leaves, a strap, and connectors for 12 groups.
     */
    private Cell XDECN (int x) {
        assert (32 <= x && x <= 256);
        assert (x % 8 == 0);
        String name = "S40NLLHS374SPS_XDEC_X" + x + "_B2";      
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }

        int n = x/64, m = x%64;
        Cell x32 = LEAF_XDEC64_SRAM();
        Cell top = XDECN_top(m);
        Cell strap = LEAF_XDEC_SRAM_STRAP();
        k = new Cell(name);

        if(m == 0) {
            for(int i=0; i < n; i++) {
                k.put(x32, 0, k.height, 0);
            }
        }
        else {
            if(n == 0) {
                k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
            else {
                for(int i=0; i < n; i++) {
                    k.put(x32, 0, k.height, 0);
                }
                k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        }

        // Runs after stacking, on the whole column, because its offsets count from the column
        // origin block by block at the 64-row pitch.
        XDEC_CON(k, x);
        return addCell(k);        
    }

    /**
     * Builds the column mux row for bits: an end cap (code 6), bits mux leaves alternating codes 0
     * and 6, and a closing end cap (code 0), with the cap variant chosen by the parity of bits.
     */
    private Cell MSAWR (int mux, int bits) {
      String name = "S40NLLHS374SPS_M" + mux + "SAWR_BW_D" + bits + "_B2";
      Cell k = getCell(name);
      if(k != null) {
          return k;
      }

      Cell cap = YMUX_CAP(mux, bits);
      Cell ym = YMUXNSAWR(mux);
      k = new Cell(name);

      k.put(cap, 0, 0, 6);     
      for(int i=0; i < bits; i++) {
          if(i % 2 == 0) {
              k.put(ym, k.width, 0, 0);
          }
          else {
              k.put(ym, k.width, 0, 6);
          }
      }
      k.put(cap, k.width, 0, 0);
      return addCell(k);
    }

    
    /**
     * Builds the cap row for one bit's mux columns. It starts with a P cap (code 6), then adds cap
     * pairs for i from 0 while i < mux-2 in steps of 2: G pairs when i is a multiple of 4 and P
     * pairs otherwise. A closing P cap makes mux pieces in all. Mux 8 gives P, G G (i 0), P P (i
     * 2), G G (i 4), P, which is 8 pieces; mux 4 gives P, G G, P.
     */
    private Cell cellarray_cap_mux(int mux) {
        String name = "S40NLLHS374SPS_cellarray_cap_" + mux + "_B2";
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }

        Cell cap_p = Q374HP_cellarray_cap_p();
        Cell cap_g = Q374HP_cellarray_cap_g();
        k = new Cell(name);

        k.put(cap_p, k.width, 0, 6);  
        for(int i=0; i < mux - 2; i+=2) {
            if(i % 4 == 0) {
                k.put(cap_g, k.width, 0, 0);
                k.put(cap_g, k.width, 0, 6);
            }
            else {
                k.put(cap_p, k.width, 0, 0);
                k.put(cap_p, k.width, 0, 6);
            }
        }
        k.put(cap_p, k.width, 0, 0);

        return addCell(k);        
    }

    /**
     * Full cap row across a half-array: a P cap (code 0), bits copies of the per-bit mux cap row,
     * and a P cap (code 6), each placed at the current width.
     */
    private Cell cellarray_cap(int x, int bits, int mux) {
        String name = "S40NLLHS374SPS_cellarray_cap_X" + x + "Y" + mux + "D" + bits + "_B2";
        Cell k = getCell(name);
        if(k != null) {
            return k;
        }

        Cell cap_p = Q374HP_cellarray_cap_p();
        Cell cap_mux = cellarray_cap_mux(mux);
        k = new Cell(name);

        k.put(cap_p, k.width, 0, 0);
        for(int i=0; i < bits; i++) {    
            k.put(cap_mux, k.width, 0, 0);
        }
        k.put(cap_p, k.width, 0, 6); 
        
        return addCell(k);        
    }


    /**
     * Builds the macro body in three columns. The left column stacks the mux row, the left
     * half-array and its cap row from the bottom up. The centre column stacks the predecoder, the
     * RWL decoder, the row decoder and the SOP cell. The right column stacks the same three kinds
     * of rows as the left, for its own bit count.
     */
    private Cell S65NLLSPSRAM_XNYNDN_1 (int x, int mux, int bits) {
        // check parameters
        assert (64 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 4 || mux == 8 || mux == 16);
        if(mux == 8) {assert (2 <= bits && bits <= 64);}
        else if(mux == 16) {assert (2 <= bits && bits <= 32);}
        else if(mux == 32) {assert (2 <= bits && bits <= 16);}

        String name = "S40NLLHS374SPS_X" + x + "Y" + mux + "D" + bits + "B2";
        Cell k = getCell(name);
        if(k != null){
            return k;
        }

        // Odd bit counts put the extra slice on the right: bits 9 gives 4 on the left and 5 on the
        // right.
        int bits_l = bits/2; //bitslices = bits_l + bits_r
        int bits_r = bits/2 + bits%2;
        // w starts at 179, a margin before the first column; the same 179 is added again when the
        // final width is set.
        int h = 0, h1 = 0, w = 179;
        Cell array_UL = cellarray_UL(x, mux, bits_l);
        Cell xdec_RWL = LEAF_RWL_DEC();
        Cell xdec = XDECN(x);
        Cell muxsawr_l = MSAWR(mux, bits_l);
        Cell muxsawr_r =MSAWR(mux, bits_r);
        Cell sop = SOP_DC_XNYN();
        Cell array_DR = cellarray_DR(x, mux, bits_r);
        Cell array_cap_l = cellarray_cap(x, bits_l, mux);
        Cell array_cap_r = cellarray_cap(x, bits_r, mux);
        Cell predec = predec_ctrl(mux, x);
        k = new Cell(name);

        // The left column can stack on k.height because k starts empty. The centre and right
        // columns restart at y 0 with their own counters h and h1, since k.height by then holds
        // the top of the left column.
        k.put(muxsawr_l, w, k.height, 0);
        k.put(array_UL, w, k.height, 0);
        k.put(array_cap_l, w, k.height, 4);
        // The centre column begins where the left cap row ends, since w advances only by that
        // row's width.
        w += array_cap_l.width;
        k.put(predec, w, h, 0);
        h += predec.height;
        k.put(xdec_RWL, w, h, 0);
        h += xdec_RWL.height;
        k.put(xdec, w, h, 0);
        h += xdec.height;
        k.put(sop, w, h, 4);
        // The right column starts at the SOP cell's right edge.
        w += sop.width;
        k.put(muxsawr_r, w, h1, 0);
        h1 += muxsawr_r.height;
        k.put(array_DR, w, h1, 0);
        h1 += array_DR.height;
        k.put(array_cap_r, w, h1, 4);
        h1 += array_cap_r.height;
        w += array_cap_r.width;
        // The width is set directly rather than left to the placements, which adds the 179 margin
        // on the right.
        k.width = w + 179;
 
        return addCell(k);        
    }

    /**
     * Wraps the body cell in a second cell at the origin under the outer macro name, so that name
     * is a cached cell of its own holding a single instance.
     */
    private Cell S65NLLSPSRAM_XNYNDN (int x, int mux, int bits) {
        // check parameters
        assert (64 <= x && x <= 512);
        assert (x % 8 == 0);
        assert (mux == 4 || mux == 8 || mux == 16);
        if(mux == 8) {assert (2 <= bits && bits <= 64);}
        else if(mux == 16) {assert (2 <= bits && bits <= 32);}
        else if(mux == 32) {assert (2 <= bits && bits <= 16);}

        String name = "S40NLLVHSSPR_X" + x + "Y" + mux + "D" + bits + "B2";
        Cell k = getCell(name);
        if(k != null){
            return k;
        }

        Cell top = S65NLLSPSRAM_XNYNDN_1(x, mux, bits);
        k = new Cell(name);
        k.put(top, 0, 0, 0);

        return addCell(k);
       
    }

    /**
     * Builds or fetches the macro for the given rows, mux and bit count by delegating to the
     * wrapper builder.
     */
    @Override
    protected Cell top (int x, int mux, int bits) {
        return S65NLLSPSRAM_XNYNDN (x, mux, bits);
    }

    /**
     * Renames port labels in array order, with a separate counter for each kind: DATA becomes
     * D[n], DOUT becomes Q[n] and BWEN becomes BWEN[n]. Labels DATA, DOUT, DATA, BWEN become D[0],
     * Q[0], D[1], BWEN[0], and any other label keeps its name.
     */
    @Override
    protected void indexPort (Text[] texts) {
        int d = 0;
        int q = 0;
        int bwen = 0;
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].str.equals("DATA")) {
                // The postfix d++ inside the concatenation reads the current value before
                // incrementing it, so the first DATA label gets index 0.
                texts[i].str = "D["+ d++ + "]";
            } 
            else if (texts[i].str.equals("DOUT")) {
                texts[i].str = "Q["+ q++ + "]";
            }
            else if (texts[i].str.equals("BWEN")) {
                texts[i].str = "BWEN["+ bwen++ + "]";
            }          
        }
    }
    
    /**
     * Accepts a request only if the mux is 4, 8 or 16 and the word and bit counts lie within that
     * mux's bounds; only these ranges are tested.
     */
    @Override
    public boolean checkSize (int words, int mux, int bits) {
        //check mux 
        if(mux != 4 && mux != 8 && mux != 16) {
            return false;
        }
        // the larger the mux, the larger the word count
        if(mux == 4 ) {
            // For mux 4 this allows 256 to 1024 words and 2 to 128 bits, since 256 / 4 = 64 rows
            // and 1024 / 4 = 256 rows.
            if(words < 256 || 1024 < words || bits < 2 || 128 < bits) {
                return false;
            }
        }
        else if(mux == 8 ) {
            // Word limits equal rows * mux for 64 to 256 rows: the top builder asserts 64 rows and
            // up, and the strips, the decoder and its connectors reach 256 rows. For mux 8, 512 /
            // 8 = 64 and 2048 / 8 = 256. For mux 16, 1024 / 16 = 64 and 4096 / 16 = 256.
            if(words < 512 || 2048 < words || bits < 2 || 64 < bits) {
                return false;
            }
        }
        else if(mux == 16) {
            if(words < 1024 || 4096 < words || bits < 2 || 32 < bits) {
                return false;
            }
        }
        else if(mux == 32) {
            if(words < 2048 || 16384 < words || bits < 2 || 16 < bits) {
                return false;
            }
        }
        // Reached only when every bound for the chosen mux holds.
        return true;
    }
    
    
}
