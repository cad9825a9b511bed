/*
 * Builds a memory macro layout as a hierarchy of named cells, starting from leaf cells fetched by
 * name. Bitcell tiles are stacked into columns of x rows, and the columns are repeated per mux and
 * per bit. Edge, strap and cap strips frame the resulting arrays, and the mux/sense-write rows,
 * the row decoder with its connection cells, the predecoder/control block and a top cap are placed
 * around them. Every builder first asks getCell for its name and otherwise builds the cell and
 * registers it with addCell, so equal parameters share one cell. The base class reaches the layout
 * through top, with checkSize bounding the parameters and indexPort numbering the data pins.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S40NLLHSSPSRAM_CM extends S65NLLMemory {
    /**
     * Plain leaf cells fetched by name; the x2 builders below overlay the P_line and G_line
     * variants on the plain bitcell or strap at the same origin.
     */
    private Cell Q374HP_P_line(){return leaf("40smic_Q374HP_swl_bitcell_v1p0_P_line");}
    private Cell Q374HP_G_line(){return  leaf("40smic_Q374HP_swl_bitcell_v1p0_G_line");}
    private Cell Q374HP_line(){return  leaf("40smic_Q374HP_swl_bitcell_v1p0");}
            
    private Cell Q374HP_STRAP_P_line(){return  leaf("40smic_Q374HP_strap_v1p0_P_line");}
    private Cell Q374HP_STRAP_G_line(){return  leaf("40smic_Q374HP_strap_v1p0_G_line");}
    private Cell Q374HP_STRAP_v1p0(){return  leaf("40smic_Q374HP_strap_v1p0");}

    private Cell Q374HP_TBDUMMY(){return leaf("40smic_Q374HP_TBDUMMY_v1p0");}
    private Cell Q374HP_cap(){return  leaf("S40NLLHS374SPS_pcap");}
    private Cell Q374HP_cap_strap(){return  leaf("S40NLLHS374SPS_pcap_strap");}
    private Cell Q374HP_cap_st(){return  leaf("S40NLLHS374SPS_pcap_st");}

    /**
     * Returns the cap leaf used at the array ends, and on first use gives it ports made of its
     * m4txtlayer labels VDDP and VDDC.
     */
    private Cell Q374HP_cellarray_cap_p(){
        Cell cap_p=leaf("S40NLLHS374SPS_cellarray_cap_p_B2");
        // Ports are collected only while the list is still null, so the leaf keeps the list built
        // on the first call and later calls reuse it.
        if(cap_p.ports==null){
            cap_p.ports=new ArrayList<Text>();
            assert(cap_p.texts!=null);
            for(Iterator<Text> i=cap_p.texts.iterator();i.hasNext();){
                Text text=i.next();
                if(text.layer==m4txtlayer&&(text.str.equals("VDDP")||text.str.equals("VDDC")))
                    cap_p.ports.add(text);
            }
        }
        return cap_p;}
    
    /**
     * Same as the cap_p accessor, but the ports kept are the m4txtlayer labels VSS and VDDC.
     */
    private Cell Q374HP_cellarray_cap_g(){
        
        Cell cap_g = leaf("S40NLLHS374SPS_cellarray_cap_g_B2");
        if(cap_g.ports==null){
            cap_g.ports=new ArrayList<Text>();
            assert(cap_g.texts!=null);
            for(Iterator<Text> i=cap_g.texts.iterator();i.hasNext();){
                Text text=i.next();
                if(text.layer==m4txtlayer&&(text.str.equals("VSS")||text.str.equals("VDDC")))
                    cap_g.ports.add(text);
            }
        }
        return cap_g;}

    /**
     * Picks the predecoder/control leaf by mux and row count, then rebuilds its port list to hold
     * the control and supply pins plus the address pins A<0> to A<address-1>.
     */
    private Cell predec_ctrl(int mux,int rows) {
        String name = "S40NLLHS374SPS_predecandctrl_BaseY" + mux + "_B2_";
        // The name suffix depends on the row thresholds 64, 32 and 16: rows=64 or more takes the
        // first suffix, and rows=20 takes the third.
        if(rows>=64)
            name+="A98tie0";
        else if(rows>=32)
            name +="A987tie0";
        else if(rows>=16)
            name +="A9876tie0";
        else
            name +="A98765tie0";
        Cell pre = leaf(name);
        // number of address bits: log2(rows*mux), rounded up
        double add1 =Math.log(rows*mux)/Math.log(2);
        // The double goes through a String into a float and is then rounded. Rows=96 and mux=8
        // give log2(768), about 9.585, which rounds to 10 and is kept. Rows=72 and mux=4 give
        // log2(288), about 8.17, which rounds to 8, so the next step raises it to 9.
        String sadd= String.valueOf(add1);
        float add2=Float.parseFloat(sadd);
        int address = Math.round(add2);
        // Rounding down leaves address below the exact logarithm, so one is added to round up
        // instead.
        if(address<add1)
            address++;
        // Ports are filled anew at each call, so the leaf carries the A<n> pins of this build's
        // rows and mux.
        {
            pre.ports=new ArrayList<Text>();
            assert(pre.texts!=null);
            for(Iterator<Text> i=pre.texts.iterator();i.hasNext();){
                Text text=i.next();
                if(text.layer==m4txtlayer) {
                    if (text.str.equals("CEN") || text.str.equals("CLK") || text.str.equals("WEN")
                            || text.str.equals("VDDP") || text.str.equals("VSS") || text.str.equals("VDDWL"))
                        pre.ports.add(text);
                    // Each m4txtlayer label is compared against every address pin name below the
                    // computed count, so A<address> and higher are left out of the ports.
                    for (int addr = 0; addr < address; addr++) {
                        if(text.str.equals("A<"+addr+">"))
                            pre.ports.add(text);
                    }
                }

                    }
            }
            return pre;
        }

    /**
     * Chooses the end-cap leaf of a mux/sense-write row by the parity of its bit count. With
     * bits=5 split into 2 and 3, the left row gets the even variant and the right row the odd one.
     */
    private Cell YMUX_CAP(int mux, int bits) {
        if(bits%2 == 0)
            return leaf("S40NLLHS374SPS_M" + mux + "SAWR_BW_D64_B2_line");
        else
            return leaf("S40NLLHS374SPS_M" + mux + "SAWR_BW_D64_B2_line_odd");
    }

    /**
     * Returns the per-bit mux/sense-write leaf for the given mux, giving it on first use ports
     * from its m4txtlayer labels DATA, DOUT and BWEN; indexPort later numbers these.
     */
    private Cell YMUXNSAWR(int mux){
        String name = "S40NLLHS374SPS_M" + mux + "SAWR_BW_B2";
        Cell ymuxsawr =leaf(name);
        if(ymuxsawr.ports==null){
            ymuxsawr.ports=new ArrayList<Text>();
            assert(ymuxsawr.texts!=null);
            for(Iterator<Text> i=ymuxsawr.texts.iterator();i.hasNext();){
                Text text=i.next();
                if(text.layer==m4txtlayer&&(text.str.equals("DATA")||text.str.equals("DOUT")||text.str.equals("BWEN")))
                    ymuxsawr.ports.add(text);
            }
        }
        return ymuxsawr;
    }

    /**
     * Returns the leaf placed above the row decoder, whose ports are supply labels drawn from two
     * text layers.
     */
    private Cell SOP_DC_XNYN(){
        String name = "S40NLLHS374SPS_SOP_S_B2";
        Cell sopdc = leaf(name);
        if(sopdc.ports == null){
            sopdc.ports = new ArrayList<Text>();
            assert sopdc.texts != null;
            for(Iterator<Text> i = sopdc.texts.iterator();i.hasNext();){
                Text text = i.next();
                if(text.layer == m4txtlayer &&
                        (text.str.equals("VDDC") || text.str.equals("VDDP")
                        || text.str.equals("VDDWL") || text.str.equals("VSS")))
                    sopdc.ports.add(text);
                // On ttxtlayer only VDDC, VDDP and VDDWL are taken; VSS comes only from
                // m4txtlayer.
                if(text.layer == ttxtlayer &&
                        (text.str.equals("VDDC") || text.str.equals("VDDP")
                        || text.str.equals("VDDWL")))
                    sopdc.ports.add(text);
            }
        }
        return sopdc;
    }

    private Cell LEAF_RWL_DEC(){
        return leaf("S40NLLHS374SPS_RWL_DEC_B2");
    }
    
    private Cell LEAF_XDEC64_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC64_B2");
    }
    private Cell LEAF_XDEC8_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC8_B2_BAK");
    }
    private Cell LEAF_XDEC_SRAM_STRAP(){
        return leaf("S40NLLHS374SPS_XDEC_B2_STRAP_BAK");
    }
    /**
     * Connection leaves that XDEC_CON places beside the row decoder, one per group of 8 rows.
     */
    private Cell XDEC_CON_PXA0_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_A0");
    }
    private Cell XDEC_CON_PXA1_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_A1");
    }
    private Cell XDEC_CON_PXB0_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_B0");
    }
    private Cell XDEC_CON_PXB1_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_B1");
    }
    private Cell XDEC_CON_PXB2_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_B2");
    }
    private Cell XDEC_CON_PXB3_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_B3");
    }
    private Cell XDEC_CON_PXC0_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_C0");
    }
    private Cell XDEC_CON_PXC1_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_C1");
    }
    private Cell XDEC_CON_PXA2_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_A2");
    }
    private Cell XDEC_CON_PXA3_SRAM(){
        return leaf("S40NLLHS374SPS_XDEC_B2_PCON_A3");
    }

    /**
     * Two pcap leaves stacked one above the other. This relies on k.height growing with each put,
     * so the second copy, placed with fourth argument 4, sits on top of the first.
     */
    private Cell Q374HP_pcapx2(){
        String name="S40NLLHS374SPS_pcap_2x1";
        Cell k=getCell(name);
        if(k != null) return k;
        
        Cell bitcell1=Q374HP_cap();
        Cell bitcell2=Q374HP_cap();
        k=new Cell(name);
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, k.height, 4);
        return addCell(k);
    }

    private Cell Q374HP_pcap_stx2(){
        String name="S40NLLHS374SPS_pcap_st_2x1";
        Cell k=getCell(name);
        if(k != null) return k;

        Cell bitcell1=Q374HP_cap_st();
        Cell bitcell2=Q374HP_cap_st();
        k=new Cell(name);
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Overlays the P_line leaf and the plain bitcell at the same origin to form one composite
     * cell. Q374HP_bitcellx2_G does the same with the G_line leaf.
     */
    private Cell Q374HP_bitcellx2_P(){
            String name="40smic_Q374HP_swl_bitcell_v1p0_P";
            Cell k=getCell(name);
            if(k != null) return k;

            Cell bitcell1=Q374HP_P_line();
            Cell bitcell2=Q374HP_line();
            k=new Cell(name);
            k.put(bitcell1, 0, 0, 0);
            k.put(bitcell2, 0, 0, 0);
            return addCell(k);
    }

    private Cell Q374HP_bitcellx2_G(){
            String name="40smic_Q374HP_swl_bitcell_v1p0_G";
            Cell k=getCell(name);
            if(k != null) return k;

            Cell bitcell1=Q374HP_G_line();
            Cell bitcell2=Q374HP_line();
            k=new Cell(name);
            k.put(bitcell1, 0, 0, 0);
            k.put(bitcell2, 0, 0, 0);
            return addCell(k);
    }

    /**
     * Tiles the P and G composites into 2x2, using the width and height of the P composite as the
     * grid pitch. P goes at (0,0) with 0, G at (w,0) with 6, P at (0,h) with 4 and G at (w,h) with
     * 2. Q374HP_bitcell_2x2 builds the same arrangement under another name.
     */
    private Cell Q374HP_bitcellredundance_2x2(){
            String name="S40NLLHS374SPS_bitcellredundance2x2";

            Cell k=getCell(name);
            if(k != null) return k;

            Cell bitcell1=Q374HP_bitcellx2_P();
            Cell bitcell2=Q374HP_bitcellx2_G();
            k=new Cell(name);
            final int w=bitcell1.width;
            final int h=bitcell1.height;
            k.put(bitcell1, 0, 0, 0);
            k.put(bitcell2, w, 0,6);
            k.put(bitcell1,0,h,  4);
            k.put(bitcell2, w, h,2);
            return addCell(k);
    }

    private Cell Q374HP_bitcell_2x2(){
        String name="S40NLLHS374SPS_bitcell2x2";

        Cell k=getCell(name);
        if(k != null) return k;

        Cell bitcell1=Q374HP_bitcellx2_P();
        Cell bitcell2=Q374HP_bitcellx2_G();
        k=new Cell(name);
        final int w=bitcell1.width;
        final int h=bitcell1.height;
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, w, 0,6);
        k.put(bitcell1,0,h,  4);
        k.put(bitcell2, w, h,2);
        return addCell(k);
    }

    /**
     * Overlays the P_line strap leaf and the plain strap at the origin, the plain one with fourth
     * argument 6; the G variant below differs only in the line leaf.
     */
    private Cell Q374HP_STRAPx2_PG_P(){
        
        String name="40smic_Q374HP_strap_v1p0_P";
        Cell k=getCell(name);
        if(k != null) return k;
        
        Cell bitcell1=Q374HP_STRAP_P_line();
        Cell bitcell2=Q374HP_STRAP_v1p0();
        k=new Cell(name);
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, 0,6);
        return addCell(k);
    }

    private Cell Q374HP_STRAPx2_PG_G(){
        String name="40smic_Q374HP_strap_v1p0_G";
        Cell k=getCell(name);
        if(k != null) return k;

        Cell bitcell1=Q374HP_STRAP_G_line();
        Cell bitcell2=Q374HP_STRAP_v1p0();
        k=new Cell(name);
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, 0, 0,6);
        return addCell(k);
    }

    /**
     * Puts the P strap composite at x=0 and the G strap composite at its width, matching the
     * two-column pitch of the 2x2 bitcell tile.
     */
    private Cell Q374HP_STRAPx2_PG(){
        String name="S40NLLHS374SPS_bitcell2x2_STRAP";

        Cell k=getCell(name);
        if(k != null) return k;

        Cell bitcell1=Q374HP_STRAPx2_PG_P();
        Cell bitcell2=Q374HP_STRAPx2_PG_G();
        k=new Cell(name);
        final int w=bitcell1.width;
        k.put(bitcell1, 0, 0, 0);
        k.put(bitcell2, w, 0,6);
        return addCell(k);
     }

    /**
     * Two TBDUMMY leaves side by side, the first placed with fourth argument 6.
     */
    private Cell Q374HP_TBDUMMYx2(){
            String name="40smic_Q374HP_TBDUMMY_v1p0x2";
            Cell k=getCell(name);
            if(k != null) return k;

            Cell bitcell1=Q374HP_TBDUMMY();
            k=new Cell(name);
            k.put(bitcell1, 0, 0, 6);
            // k.width after the first put is the first copy's width, so the second copy abuts it
            // on the right.
            k.put(bitcell1, k.width, 0, 0);
            return addCell(k);
    }

   
    /**
     * Stacks 32 two-high pcap_st tiles into a 64-row strip.
     */
    private Cell a_x64y1_pcap_st(){
        String name="S40NLLHS374SPS_pcap_st_64x1";
        Cell k=getCell(name);
        if(k != null) return k;
        Cell bitcell=Q374HP_pcap_stx2();

        k=new Cell(name);
        for(int i=0;i<32;i++)
                k.put(bitcell, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Stacks m/2 two-high tiles into an m-row strip. For example, m=32 gives 16 tiles, and m=0
     * gives an empty cell.
     */
    private Cell a_x64y1_pcap_st_top(int m){

        String name="S40NLLHS374SPS_pcap_st_64x1_top_X"+m;
        Cell k=getCell(name);
        if(k != null) return k;
        Cell bitcell=Q374HP_pcap_stx2();

        k=new Cell(name);
        for(int i=0;i<m/2;i++)
                k.put(bitcell, 0, k.height, 0);
        return addCell(k);
    }

    /**
     * Stacks 32 pcap pairs into a 64-row strip; a_x64y1_pcap_top stacks x/2 pairs for the
     * remainder rows.
     */
    private Cell a_x64y1_pcap(){
        String name="S40NLLHS374SPS_pcap_64x1";
        Cell k=getCell(name);
        if(k != null) return k;
        Cell bitcell=Q374HP_pcapx2();

        k=new Cell(name);
        for(int i=0;i<32;i++)
            k.put(bitcell, 0, k.height, 0);
        return addCell(k);
    }

    private Cell a_x64y1_pcap_top(int x){
        String name="S40NLLHS374SPS_pcap_64x1_top_X"+x;
        Cell k=getCell(name);
        if(k != null) return k;

        Cell bitcell=Q374HP_pcapx2();
        k=new Cell(name);
        for(int i=0;i<x/2;i++)
            k.put(bitcell, 0, k.height, 0);
        return addCell(k);

    }
    
    /**
     * Stacks 32 bitcell 2x2 tiles into a 64-row, two-column block; a_x64y2_top builds the same for
     * m rows.
     */
    private Cell a_x64y2_a(){
        String name="S40NLLHS374SPS_bitcell64x2";
        Cell k=getCell(name);
        if(k != null) return k;
        Cell bitcell=Q374HP_bitcell_2x2();

        k=new Cell(name);
        for(int i=0;i<32;i++)
            k.put(bitcell, 0, k.height, 0);
        return addCell(k);
    }

    private Cell a_x64y2_top(int m){

        String name="S40NLLHS374SPS_bitcell64x2_top_" +m;
        Cell k=getCell(name);
        if(k != null) return k;
        Cell bitcell=Q374HP_bitcell_2x2();

        k=new Cell(name);
        for(int i=0;i<m/2;i++)
            k.put(bitcell, 0, k.height, 0);
        return addCell(k);
    }
    
    /**
     * Builds one two-column bitcell strip of x rows. From the bottom it holds an edge, a strap and
     * a redundancy tile, then the 64-row blocks and any remainder block, each followed by a strap,
     * and finally a top edge.
     */
    private Cell a_xNy2_ab(int x){
        assert(32<=x&&x<=256);
        assert(x%8==0);
        
        String name="S40NLLHS374SPS_bitcell"+x+"x2andredun";
        Cell k=getCell(name);
        if(k!=null) return k;
        
        // The strip splits into n full 64-row blocks and an m-row remainder. x=200 gives n=3 and
        // m=8, so three a64+strap pairs are followed by one 8-row top and a strap. x=128 gives n=2
        // and m=0, with no top block placed.
        final int n=x/64; final int m=x%64;
        Cell a64=a_x64y2_a();
        Cell top=a_x64y2_top(m);
        Cell strap=Q374HP_STRAPx2_PG();
        Cell edge=Q374HP_TBDUMMYx2();
        Cell redun=Q374HP_bitcellredundance_2x2();
        
        k=new Cell(name);
        
        int h=0;
        // The first edge is placed at h=0 and later parts at the running height. k.height then
        // takes over as the stacking position, so the order of puts is the bottom-to-top order.
        k.put(edge, 0, h, 0);
        h=edge.height;
        k.put(strap, 0, h, 0); h+=strap.height;
        k.put(redun, 0, h, 0); h+=redun.height;
        
        if(m==0)
            for(int i=0;i<n;i++){
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        else if(n==0){
            k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
        }
        else{
            for(int i=0;i<n;i++){
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
            k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
        }
        
        // The closing edge uses fourth argument 4, while the bottom edge used 0.
        k.put(edge, 0, k.height, 4);
        return addCell(k);
    }

    /**
     * Lays mux/2 two-column strips side by side, so each strip adds two columns. mux=8 gives 4
     * strips, which alternate between fourth argument 0 and 6.
     */
    private Cell a_xNyN_ab(int x, int mux){
        
        String name="S40NLLHS374SPS_bitcell"+x+"x"+mux;
        Cell k=getCell(name);
        if(k!=null) return k;
        
        Cell a0=a_xNy2_ab(x);
        
        k=new Cell(name);
        for(int i=0;i<mux/2;i++){
            if(i%2==0)
                k.put(a0, k.width, 0, 0);
            else
                k.put(a0, k.width, 0, 6);
        }
        return addCell(k);
    }

    /**
     * Builds the x-row edge strip from pcap_st pieces. The 64/remainder split and its strap
     * placement follow a_xNy2_ab. The bottom edge uses 6 and the top edge 2, the P strap composite
     * is the strap, and two pcap_st leaves (the second with 4) take the place of the redundancy
     * tile.
     */
    private Cell a_xNy1_pcap_st(int x){
        assert(32<=x&&x<=256);
        assert(x%8==0);
        String name="S40NLLHS374SPS_pcap_edge_st_X"+x;
        Cell k=getCell(name);
        if(k!=null) return k;
        
        final int n=x/64; final int m=x%64;
        Cell a64=a_x64y1_pcap_st();
        Cell top=a_x64y1_pcap_st_top(m);
        Cell strap=Q374HP_STRAPx2_PG_P();
        Cell edge=Q374HP_TBDUMMY();
        Cell redun=Q374HP_cap_st();
        k=new Cell(name);

        k.put(edge, 0, k.height, 6);
        k.put(strap, 0, k.height, 0);
        k.put(redun, 0, k.height, 0);
        k.put(redun, 0, k.height, 4);

        if(m==0)
            for(int i=0;i<n;i++){
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        else if(n==0){
            k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
        }
        else{
            for(int i=0;i<n;i++){
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
            k.put(top, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
        }    
        k.put(edge, 0, k.height, 2);
        return addCell(k);
    }

    /**
     * Same layout as a_xNy1_pcap_st, built from pcap leaves with the pcap strap leaf. The bottom
     * edge uses 0 and the top edge 4.
     */
    private Cell a_xNy1_pcap(int x){
        assert(32<=x&&x<=256);
        assert(x%8==0);
        String name="S40NLLHS374SPS_pcap_edge_X"+x;
        Cell k=getCell(name);
        if(k!=null) return k;

        final int n=x/64; final int m=x%64;
        Cell a64=a_x64y1_pcap();
        Cell top=a_x64y1_pcap_top(m);
        Cell strap=Q374HP_cap_strap();
        Cell edge=Q374HP_TBDUMMY();
        Cell redun=Q374HP_cap();
        k=new Cell(name);

        k.put(edge, 0, k.height, 0);
        k.put(strap, 0, k.height, 0);
        k.put(redun, 0, k.height, 0);
        k.put(redun, 0, k.height, 4);

        if(m==0)
            for(int i=0;i<n;i++){
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
        else if(n==0){
            k.put(top, 0, k.height, 0);
            k.put(strap, 0, k.height, 0);
        }
        else{
            for(int i=0;i<n;i++){
                k.put(a64, 0, k.height, 0);
                k.put(strap, 0, k.height, 0);
            }
            k.put(top, 0, k.height, 0);
            k.put(strap, 0, k.height, 0);
        }
        k.put(edge, 0, k.height, 4);
        return addCell(k);
    }

     /**
      * Builds the array for one half: bits column groups placed left to right at k.width,
      * alternating fourth arguments 0 and 6, between two x-row edge strips.
      */
     private Cell cellarray_DR(int x, int mux, int bits){
         String name = "S40NLLHS374SPS_cellarray_X"+x+"Y"+mux+"D"+bits+"_R";
         Cell k = getCell(name);
         if(k != null) return k;

         Cell a1 = a_xNyN_ab(x, mux);
         Cell pcapst = a_xNy1_pcap_st(x);
         Cell pcap = a_xNy1_pcap(x);

         k = new Cell(name);
         // This half starts with the pcap_st strip on the left (with 6). The UR, UL and DL
         // builders use a pcap strip on both sides instead, placed with 0 on the left and 6 on the
         // right.
         k.put(pcapst, 0, 0, 6);
         for(int i=0;i<bits;i++)
             if(i%2 == 0)
                 k.put(a1, k.width, 0, 0);
             else
                 k.put(a1, k.width, 0, 6);
        k.put(pcap, k.width, 0, 6);
         return addCell(k);
     }

    /**
     * Same arrangement as cellarray_UL: pcap strips at both ends and bits alternating column
     * groups in between.
     */
    private Cell cellarray_UR(int x, int mux, int bits){
        String name = "S40NLLHS374SPS_cellarray_X"+x+"Y"+mux+"D"+bits+"_R";
        Cell k = getCell(name);
        if(k != null) return k;

        Cell a1 = a_xNyN_ab(x, mux);
        Cell pcap = a_xNy1_pcap(x);

        k = new Cell(name);
        k.put(pcap, 0, 0, 0);
        for(int i=0;i<bits;i++)
            if(i%2 == 0)
                k.put(a1, k.width, 0, 0);
            else
                k.put(a1, k.width, 0, 6);
        k.put(pcap, k.width, 0, 6);
        return addCell(k);
    }
    private Cell cellarray_UL(int x, int mux, int bits){
        String name = "S40NLLHS374SPS_cellarray_X"+x+"Y"+mux+"D"+bits+"_L";
        Cell k = getCell(name);
        if(k != null) return k;

        Cell a1 = a_xNyN_ab(x, mux);
        Cell pcap = a_xNy1_pcap(x);

        k = new Cell(name);
        k.put(pcap, 0, 0, 0);
        for(int i=0;i<bits;i++)
            if(i%2 == 0)
                k.put(a1, k.width, 0, 0);
            else
                k.put(a1, k.width, 0, 6);
        k.put(pcap, k.width, 0, 6);
        return addCell(k);
    }
    private Cell cellarray_DL(int x, int mux, int bits){
        String name = "S40NLLHS374SPS_cellarray_X"+x+"Y"+mux+"D"+bits+"_L";
        Cell k = getCell(name);
        if(k != null) return k;

        Cell a1 = a_xNyN_ab(x, mux);
        Cell pcap = a_xNy1_pcap(x);

        k = new Cell(name);
        k.put(pcap, 0, 0, 0);
        for(int i=0;i<bits;i++)
            if(i%2 == 0)
                k.put(a1, k.width, 0, 0);
            else
                k.put(a1, k.width, 0, 6);
        k.put(pcap, k.width, 0, 6);
        return addCell(k);
    }

    // places the predecoder connection cells along the row decoder, one per group of 8 rows
    private void XDEC_CON(Cell k, int x){
        // A connector cell is fetched only when x passes the threshold at which some guard below
        // can place it. For example, B2 is fetched for x>64 and its first placement needs i+64<x,
        // so a cell that stays null is never passed to k.add.
        Cell A0=XDEC_CON_PXA0_SRAM();
        Cell A1=x>8?XDEC_CON_PXA1_SRAM():null;
        Cell A2=x>16?XDEC_CON_PXA2_SRAM():null;
        Cell A3=x>24?XDEC_CON_PXA3_SRAM():null;

        Cell B0=XDEC_CON_PXB0_SRAM();
        Cell B1=x>32?XDEC_CON_PXB1_SRAM():null;
        Cell B2=x>64?XDEC_CON_PXB2_SRAM():null;
        Cell B3=x>96?XDEC_CON_PXB3_SRAM():null;

        Cell C0=XDEC_CON_PXC0_SRAM();
        Cell C1=x>128?XDEC_CON_PXC1_SRAM():null;
        Cell xdec4=LEAF_XDEC64_SRAM();
        // The per-block offset y below is a multiple of this leaf's height, so the fixed
        // coordinates only line up when the 64-row decoder leaf has the height asserted here.
        assert(xdec4.height==23760);



        // Fixed x and y coordinates for each connector within one decoder block; the loops add a
        // block offset to the y values.
        final int A0_x=10456; final int A0_y1=2397; final int A0_y2=13917;
        final int A1_x=10106; final int A1_y1=5277; final int A1_y2=16797;
        final int A2_x=9756; final int A2_y1=8157; final int A2_y2=19677;
        final int A3_x=9406; final int A3_y1=11037; final int A3_y2=22557;

        final int B0_x=13573; final int B0_y1=2217; final int B0_y2=5097; final int B0_y3=7977; final int B0_y4=10857;
        final int B1_x=13360; final int B1_y1=13737; final int B1_y2=16617; final int B1_y3=19497; final int B1_y4=22377;
        final int B2_x=11110; final int B2_y1=25953; final int B2_y2=28833; final int B2_y3=31713; final int B2_y4=34593;
        final int B3_x=10806; final int B3_y1=37333; final int B3_y2=40213; final int B3_y3=43093; final int B3_y4=45973;

        final int C0_x=13323; final int C0_y1=1997; final int C0_y2=4877; final int C0_y3=7757; final int C0_y4=10637; final int C0_y5=13517; final int C0_y6=16397; final int C0_y7=19277; final int C0_y8=22157;
        final int C0_y9=25757; final int C0_y10=28637; final int C0_y11=31517; final int C0_y12=34397; final int C0_y13=37277; final int C0_y14=40157; final int C0_y15=43037; final int C0_y16=45917;

        final int C1_x=13323; final int C1_y1=49517; final int C1_y2=52397; final int C1_y3=55277; final int C1_y4=58157; final int C1_y5=61037; final int C1_y6=63917; final int C1_y7=66797; final int C1_y8=69677;
        final int C1_y9=73277; final int C1_y10=76157; final int C1_y11=79037; final int C1_y12=81917; final int C1_y13=84797; final int C1_y14=87677; final int C1_y15=90557; final int C1_y16=93437;


        // Each 64-row block gets A0 to A3 twice, one per 8-row group, with y shifted by one
        // decoder height per block. For x=72, block 0 gets all eight and block 1 only A0, since
        // 64<72 but 72<72 fails.
        for(int i=0;i<x;i+=64){
            final int y=(i/64)*xdec4.height;
            if(i+0<x) k.add(A0, A0_x, A0_y1+y, 0);
            if(i+8<x) k.add(A1, A1_x, A1_y1+y, 0);
            if(i+16<x) k.add(A2, A2_x, A2_y1+y, 0);
            if(i+24<x) k.add(A3, A3_x, A3_y1+y, 0);
            if(i+32<x) k.add(A0, A0_x, A0_y2+y, 0);
            if(i+40<x) k.add(A1, A1_x, A1_y2+y, 0);
            if(i+48<x) k.add(A2, A2_x, A2_y2+y, 0);
            if(i+56<x) k.add(A3, A3_x, A3_y2+y, 0);
        }

        // B connectors repeat every 128 rows. This loop covers row groups 0 to 56 of each 128 with
        // B0 and B1, and the next loop covers groups 64 to 120 with B2 and B3. For x=72 that
        // places four B0, four B1 and one B2.
        for(int i=0;i<x;i+=128){
            final int y=(i/64)*xdec4.height;
            if(i+0<x) k.add(B0, B0_x, B0_y1+y, 0);
            if(i+8<x) k.add(B0, B0_x, B0_y2+y, 0);
            if(i+16<x) k.add(B0, B0_x, B0_y3+y, 0);
            if(i+24<x) k.add(B0, B0_x, B0_y4+y, 0);
            if(i+32<x) k.add(B1, B1_x, B1_y1+y, 0);
            if(i+40<x) k.add(B1, B1_x, B1_y2+y, 0);
            if(i+48<x) k.add(B1, B1_x, B1_y3+y, 0);
            if(i+56<x) k.add(B1, B1_x, B1_y4+y, 0);
        }
        for(int i=0;i<x;i+=128){
            final int y=(i/64)*xdec4.height;
            if(i+64<x) k.add(B2, B2_x, B2_y1+y, 0);
            if(i+72<x) k.add(B2, B2_x, B2_y2+y, 0);
            if(i+80<x) k.add(B2, B2_x, B2_y3+y, 0);
            if(i+88<x) k.add(B2, B2_x, B2_y4+y, 0);
            if(i+96<x) k.add(B3, B3_x, B3_y1+y, 0);
            if(i+104<x) k.add(B3, B3_x, B3_y2+y, 0);
            if(i+112<x) k.add(B3, B3_x, B3_y3+y, 0);
            if(i+120<x) k.add(B3, B3_x, B3_y4+y, 0);
        }
        // The i<128 bound limits this loop to its i=0 pass, so y is 0 and C0 is placed only in the
        // first 128 rows, one per 8-row group. For x=72 that gives C0_y1 to C0_y9.
        for(int i=0;i<x&&i<128;i+=128){
            final int y=(i/64)*xdec4.height;
            if(i+0<x)  k.add(C0, C0_x, C0_y1+y, 0);
            if(i+8<x)  k.add(C0, C0_x, C0_y2+y, 0);
            if(i+16<x)  k.add(C0, C0_x, C0_y3+y, 0);
            if(i+24<x)  k.add(C0, C0_x, C0_y4+y, 0);
            if(i+32<x)  k.add(C0, C0_x, C0_y5+y, 0);
            if(i+40<x)  k.add(C0, C0_x, C0_y6+y, 0);
            if(i+48<x)  k.add(C0, C0_x, C0_y7+y, 0);
            if(i+56<x)  k.add(C0, C0_x, C0_y8+y, 0);
            if(i+64<x)  k.add(C0, C0_x, C0_y9+y, 0);
            if(i+72<x)  k.add(C0, C0_x, C0_y10+y, 0);
            if(i+80<x)  k.add(C0, C0_x, C0_y11+y, 0);
            if(i+88<x)  k.add(C0, C0_x, C0_y12+y, 0);
            if(i+96<x)  k.add(C0, C0_x, C0_y13+y, 0);
            if(i+104<x)  k.add(C0, C0_x, C0_y14+y, 0);
            if(i+112<x)  k.add(C0, C0_x, C0_y15+y, 0);
            if(i+120<x)  k.add(C0, C0_x, C0_y16+y, 0);
        }
        // Likewise runs only its i=0 pass; C1 covers row groups 128 to 248 with its own absolute y
        // values.
        for(int i=0;i<x&&i<128;i+=128){
            final int y=(i/64)*xdec4.height;
            if(i+128<x)  k.add(C1, C1_x, C1_y1+y, 0);
            if(i+136<x)  k.add(C1, C1_x, C1_y2+y, 0);
            if(i+144<x)  k.add(C1, C1_x, C1_y3+y, 0);
            if(i+152<x)  k.add(C1, C1_x, C1_y4+y, 0);
            if(i+160<x)  k.add(C1, C1_x, C1_y5+y, 0);
            if(i+168<x)  k.add(C1, C1_x, C1_y6+y, 0);
            if(i+176<x)  k.add(C1, C1_x, C1_y7+y, 0);
            if(i+184<x)  k.add(C1, C1_x, C1_y8+y, 0);
            if(i+192<x)  k.add(C1, C1_x, C1_y9+y, 0);
            if(i+200<x)  k.add(C1, C1_x, C1_y10+y, 0);
            if(i+208<x)  k.add(C1, C1_x, C1_y11+y, 0);
            if(i+216<x)  k.add(C1, C1_x, C1_y12+y, 0);
            if(i+224<x)  k.add(C1, C1_x, C1_y13+y, 0);
            if(i+232<x)  k.add(C1, C1_x, C1_y14+y, 0);
            if(i+240<x)  k.add(C1, C1_x, C1_y15+y, 0);
            if(i+248<x)  k.add(C1, C1_x, C1_y16+y, 0);
        }
    }


    /**
     * Stacks m/8 eight-row decoder leaves for the remainder rows. For example, m=40 gives 5
     * leaves.
     */
    private Cell XDECN_top(int m){
        String name="XDEC_TOP_X"+m+"_B2";
        Cell k=getCell(name);
        if(k!=null) return k;

        Cell xdec8=LEAF_XDEC8_SRAM();

        k=new Cell(name);
        for(int i=0;i<m/8;i++)
            k.put(xdec8, 0, k.height, 0);
        return addCell(k);
    }
    /**
     * Builds the row decoder for x rows, using the same 64/remainder split as the bitcell strips.
     */
    private Cell XDECN(int x){
        assert(32<=x&&x<=256);
        assert(x%8==0);
        
        String name="S40NLLHS374SPS_XDEC_X"+x+"_B2";
        Cell k=getCell(name);
        if(k!=null) return k;
        
        final int n=x/64; final int m=x%64;
        Cell x32=LEAF_XDEC64_SRAM();
        Cell top=XDECN_top(m);
        Cell strap=LEAF_XDEC_SRAM_STRAP();
        k=new Cell(name);
        // The decoder strap leaf is added only with a remainder block. When m is 0, only the
        // 64-row leaves are stacked.
        if(m==0)
            for(int i=0;i<n;i++)
                k.put(x32, 0, k.height, 0);
        else if(n==0){
            k.put(top, 0, k.height, 0);
            k.put(strap, 0, k.height, 0);
        }
        else{
            for(int i=0;i<n;i++)
                k.put(x32, 0, k.height, 0);
            k.put(top, 0, k.height, 0);
            k.put(strap, 0, k.height, 0);
        }
        // The connectors are added to k before addCell registers it, so the cached decoder already
        // includes them.
        XDEC_CON(k,x);
        return addCell(k);
    }

    /**
     * Builds one mux/sense-write row: an end cap (fourth argument 6), bits copies of the per-bit
     * leaf alternating 0 and 6 left to right, then the same cap with 0.
     */
    private Cell MSAWR(int mux, int bits){
        String name = "S40NLLHS374SPS_M" + mux + "SAWR_BW_D" + bits + "_B2";
        Cell k = getCell(name);
        if(k != null) return k;

        Cell cap = YMUX_CAP(mux,bits);
        Cell ym = YMUXNSAWR(mux);

        k = new Cell(name);
        k.put(cap,0,0,6);
        for(int i=0;i<bits;i++) {
            if (i % 2 ==0)
                k.put(ym, k.width,0,0);
            else
                k.put(ym, k.width,0,6);
        }
        k.put(cap,k.width,0,0);

        return addCell(k);
    }

    /**
     * Builds the top cap for one column group from cap_p and cap_g leaves, mux cells in total.
     * mux=8 gives p, g,g, p,p, g,g, p and mux=4 gives p, g,g, p.
     */
    private Cell cellarray_cap_mux(int mux){
        String name="S40NLLHS374SPS_cellarray_cap_"+mux+"_B2";
        Cell k= getCell(name);
        if(k!=null) return k;

        Cell cap_p=Q374HP_cellarray_cap_p();
        Cell cap_g=Q374HP_cellarray_cap_g();

        k=new Cell(name);
        k.put(cap_p, k.width,0,6);
        // i advances by 2 and each pass places a pair, with g pairs where i is a multiple of 4.
        // The end caps fill the two remaining positions, so the loop stops at mux-2.
        for(int i=0;i<mux-2;){
            if(i%4==0){
                k.put(cap_g, k.width,0,0);
                k.put(cap_g, k.width,0,6);
            }
            else{
                k.put(cap_p, k.width,0,0);
                k.put(cap_p, k.width,0,6);
            }
            i+=2;
        }
        k.put(cap_p, k.width,0,0);
        return addCell(k);
    }


    /**
     * Builds one half's top cap: cap_p, bits copies of the per-group cap, then cap_p with 6. x
     * only affects the cell name.
     */
    private Cell cellarray_cap(int x,int bits, int mux){
        String name="S40NLLHS374SPS_cellarray_cap_X"+x+"Y"+mux+"D"+bits+"_B2";
        Cell k= getCell(name);
        if(k!=null) return k;

        Cell cap_p=Q374HP_cellarray_cap_p();
        Cell cap_mux=cellarray_cap_mux(mux);

        k=new Cell(name);
        k.put(cap_p, k.width, 0,0);
        for(int i=0;i<bits;i++)
            k.put(cap_mux, k.width,0,0);
        k.put(cap_p, k.width, 0,6);
        return addCell(k);

    }

    /**
     * Assembles the full macro from three columns laid out left to right: the left half array, the
     * decoder column and the right half array.
     */
    private Cell S65NLLSPSRAM_XNYNDN_1(int x, int mux, int bits){

        assert(64<=x&&x<=512);
        assert(x%8==0);
        assert(mux==4||mux==8||mux==16);
        if(mux==8){
            assert(2<=bits&&bits<=64);
        }
        else if(mux==16){
            assert(2<=bits&&bits<=32);
        }else if(mux==32){
            assert(2<=bits&&bits<=16);
        }
        String name="S40NLLHS374SPS_X"+x+"Y"+mux+"D"+bits+"B2";

        Cell k=getCell(name);
        if(k!=null) return k;

        // The right half takes the odd bit. For example, bits=5 gives 2 bits on the left and 3 on
        // the right.
        final int bits_l=bits/2;
        final int bits_r=bits/2+bits%2;

        int h=0;
        int h1=0;

        // Everything starts 179 units from the left edge, and the same amount is added on the
        // right at the end.
        int w=179;
        final Cell array_UL=cellarray_UL(x,mux,bits_l);
        final Cell xdec_RWL=LEAF_RWL_DEC();
        final Cell xdec=XDECN(x);
        final Cell muxsawr_l=MSAWR(mux, bits_l);
        final Cell muxsawr_r=MSAWR(mux, bits_r);
        final Cell sop=SOP_DC_XNYN();
        final Cell array_DR=cellarray_DR(x,mux,bits_r);
        final Cell array_cap_l=cellarray_cap(x,bits_l,mux);
        final Cell array_cap_r=cellarray_cap(x,bits_r,mux);
        final Cell predec=predec_ctrl(mux,x);
        k=new Cell(name);
        // The left column is stacked with k.height while k is still empty, giving the
        // mux/sense-write row at the bottom, the array above it and its top cap (placed with 4).
        k.put(muxsawr_l, w, k.height, 0);
        k.put(array_UL, w, k.height, 0);
        k.put(array_cap_l, w, k.height,4);
        // Moves w past the left column, taking the width of its top cap as the column width.
        w+=array_cap_l.width;
        // The middle and right columns are stacked with their own counters h and h1 from y=0.
        // k.height already holds the left column's height, so using it here would start these
        // columns above the left one.
        k.put(predec, w,h,0); h+=predec.height;
        k.put(xdec_RWL, w,h,0); h+=xdec_RWL.height;
        k.put(xdec, w,h,0); h+=xdec.height;
        k.put(sop, w, h, 4);
        w+=sop.width;
        // The right column starts at the decoder column's width past its left side and repeats the
        // left column's order with the right half's parts.
        k.put(muxsawr_r, w, h1, 0); h1+=muxsawr_r.height;
        k.put(array_DR, w, h1,0); h1+=array_DR.height;
        k.put(array_cap_r, w ,h1, 4); h1+=array_cap_r.height;
        w+=array_cap_r.width;
        // The width is set explicitly so the macro ends 179 units past the right column, matching
        // the left offset.
        k.width=w+179;
        return addCell(k);
    }
    
    /**
     * Places the assembled macro at the origin inside a cell with the final name. Like the other
     * builders, it returns any cell already built under that name.
     */
    private Cell S65NLLSPSRAM_XNYNDN(int x, int mux, int bits){
        assert(64<=x&&x<=512);
        assert(x%8==0);
        assert(mux==4||mux==8||mux==16);
        if(mux==8){
            assert(2<=bits&&bits<=64);
        }
        else if(mux==16){
            assert(2<=bits&&bits<=32);
        }else if(mux==32){
            assert(2<=bits&&bits<=16);
        }
        String name="S40NLLVHSSPR_X"+x+"Y"+mux+"D"+bits+"B2";
        
        Cell k=getCell(name);
        if(k!= null) return k;
        
        Cell top=S65NLLSPSRAM_XNYNDN_1(x, mux, bits);
        k=new Cell(name);
        k.put(top, 0, 0, 0);
        
        return addCell(k);
    }
    
    /**
     * The base class builds the layout through this entry point; x is the number of rows.
     */
    @Override
    protected Cell top(int x, int mux, int bits){
        return S65NLLSPSRAM_XNYNDN(x, mux, bits);
    }

    /**
     * Numbers DATA, DOUT and BWEN labels in array order with separate counters, and leaves other
     * names unchanged. For example, DATA, DOUT, DATA, BWEN becomes D[0], Q[0], D[1], BWEN[0].
     */
    @Override
    protected void indexPort(Text[] ports) {
        int d=0, q=0, bwen=0;
        for(int i=0;i<ports.length;i++) {
            if (ports[i].str.equals("DATA"))
                ports[i].str = "D[" + d++ + "]";
            else if (ports[i].str.equals("DOUT"))
                ports[i].str = "Q[" + q++ + "]";
            else if (ports[i].str.equals("BWEN"))
                ports[i].str = "BWEN[" + bwen++ + "]";
        }
    }

    @Override
    public boolean checkSize(int words, int mux, int bits) {
        // Any mux other than 4, 8 or 16 is refused before the word and bit ranges are checked.
        if(mux!=4 && mux!=8 && mux!=16)
            return false;
        // Mux 4 allows 256 to 1024 words, mux 8 512 to 2048 and mux 16 1024 to 4096. All work out
        // to 64 to 256 words per column: the top builder asserts 64 rows and up, and the strips,
        // the decoder and its connectors reach 256 rows. Bits are limited to 2 to 128, 2 to 64 and
        // 2 to 32 respectively.
        if(mux==4){
            if(words<256 || 1024<words|| bits<2|| 128<bits)
                return false;
        }else if(mux==8){
            if(words<512 || 2048<words|| bits<2|| 64<bits)
                return false;
        }else if(mux==16){
            // For example, words=1024, mux=16 and bits=32 pass, while bits=33 or words=4097 fail.
            if(words<1024 || 4096<words|| bits<2|| 32<bits)
                return false;
        } else if(mux==32){
            if(words<2048 || 16384<words|| bits<2|| 16<bits)
                return false;
        }

        return true;
    }
}
