/*
 * Builds the layout hierarchy of a dual-port memory macro from named leaf cells. top() checks the
 * configuration with asserts and names the macro after rows, mux, bits and the option flags. It
 * then assembles two bit-cell arrays, their column-mux rows, a row-decoder column with a logic
 * block at each end, and four edge columns. Each sub-builder first looks up its cell by instname
 * plus a fixed suffix and returns the cached one if present, so instname must be set before any of
 * them run; the top builder sets it first. The column-mux and logic getters rebuild their leaf's
 * port list on each call from the bytewrite, rowredundancy and sop flags, and the column-mux
 * getters also record the height that indexPort uses to split data pins into A and B names.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

public class S013EELPDP_TC extends S65NLLMemory{
    /**
     * Height of the column-mux leaf most recently fetched by either YMX getter; indexPort treats
     * pin text with y below it as A-side. A top build returned from the cache runs no YMX getter,
     * so the value stays whatever the last build that fetched one left.
     */
    private int middle;
    /**
     * When true, the XDEC_A, XDEC_B and XDEC_B_EMCLKB leaf names get "_V0P2" appended and the
     * macro name ends in "_V0P2". When false those leaves keep their plain names and the macro
     * name ends in "_V0P1".
     */
    public boolean update=true;
    /** This build's macro name and "_", the prefix of every sub-cell that it caches. */
    private String instname;

    private Cell S013HDDP_bitcellx2_st(){
       return leaf("S013HDDP_bitcellx2_st");
    }
    
    /**
     * Fills the leaf's ports only while they are null, so the list from the first fetch is kept
     * for every later build: the power pins VDDP, VSS and VDDC on the m4 text layer.
     */
    private Cell  S013HDDP_LEAFCELL_EDGE_YMX4(){
        Cell logic=leaf("S013HDDP_LEAFCELL_EDGE_YMX4");
        if(logic.ports==null){
            logic.ports=new ArrayList<Text>();
            assert logic.texts!=null;
            Iterator<Text> i=logic.texts.iterator();
            while(i.hasNext()){
                Text text=i.next();
                if(text.layer==m4txtlayer){
                    if(text.str.equals("VDDP")||text.str.equals("VSS")||text.str.equals("VDDC")){
                        logic.ports.add(text);
                    }
                }
            }
        }
        return logic;
    }
    /**
     * Same one-time power-port fill as the YMX4 edge getter, for the mux-2 edge leaf.
     */
    private Cell  S013HDDP_LEAFCELL_EDGE_YMX2(){
        Cell logic=leaf("S013HDDP_LEAFCELL_EDGE_YMX2");
        if(logic.ports==null){
            logic.ports=new ArrayList<Text>();
            assert logic.texts!=null;
            Iterator<Text> i=logic.texts.iterator();
            while(i.hasNext()){
                Text text=i.next();
                if(text.layer==m4txtlayer){
                    if(text.str.equals("VDDP")||text.str.equals("VSS")||text.str.equals("VDDC")){
                        logic.ports.add(text);
                    }
                }
            }
        }
        return logic;
    }    
    
    private Cell S013HDDP_blstrap(){
      return leaf("S013HDDP_blstrap");
    }
    
    /**
     * With update set, the fetched leaf is "S013HDDP_LEAFCELL_XDEC_A_V0P2"; the XDEC_B and
     * XDEC_B_EMCLKB getters below follow the same rule.
     */
    private Cell S013HDDP_LEAFCELL_XDEC_A(){
        String name="S013HDDP_LEAFCELL_XDEC_A";
        if(update)name=name+"_V0P2";
        Cell cell=leaf(name);
        return cell;
    }
    private Cell S013HDDP_LEAFCELL_XDEC_B(){
        String name="S013HDDP_LEAFCELL_XDEC_B";
        if(update)name=name+"_V0P2";
        Cell cell=leaf(name);
        return cell;
    }
    private Cell S013HDDP_LEAFCELL_XDEC_STRAP_A(){
        return leaf("S013HDDP_LEAFCELL_XDEC_STRAP_A");
    }
    
    private Cell S013HDDP_LEAFCELL_XDEC_STRAP_B(){
        return leaf("S013HDDP_LEAFCELL_XDEC_STRAP_B");
    }
    
    private Cell S013HDDP_LEAFCELL_XDEC_B_EMCLKB(){
        String name="S013HDDP_LEAFCELL_XDEC_B_EMCLKB";
        if(update)name=name+"_V0P2";
        Cell cell=leaf(name);
        return cell;
    }
    
    
    /**
     * SOP and RWL leaves cap the two ends of each decoder column built in array_xdec_sopAB.
     */
    private Cell SOP_A(){
        return leaf("S013HDDP_SOP_A");
    }
    private Cell SOP_B(){
        return leaf("S013HDDP_SOP_B");
    }
    
    private Cell RWL_A(){
        return leaf("S013HDDP_LEAFCELL_RWL_DEC_A");
    }
    private Cell RWL_B(){
        return leaf("S013HDDP_LEAFCELL_RWL_DEC_B");
    }
  
    /**
     * Twelve connector leaves in three sets, A, B and C, of four each, all placed by XDEC_CON.
     */
    private Cell  XDEC_CON_PXA0(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXA0");
       return cell; 
    }
    private Cell  XDEC_CON_PXA1(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXA1");
       return cell; 
    }
    private Cell  XDEC_CON_PXA2(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXA2");
       return cell; 
    }
    private Cell  XDEC_CON_PXA3(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXA3");
       return cell; 
    }
    private Cell  XDEC_CON_PXB0(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXB0");
       return cell; 
    }
    private Cell  XDEC_CON_PXB1(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXB1");
       return cell; 
    }
    private Cell  XDEC_CON_PXB2(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXB2");
       return cell; 
    }
    private Cell  XDEC_CON_PXB3(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXB3");
       return cell; 
    }
    private Cell  XDEC_CON_PXC0(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXC0");
       return cell; 
    }
    private Cell  XDEC_CON_PXC1(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXC1");
       return cell; 
    }
    private Cell  XDEC_CON_PXC2(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXC2");
       return cell; 
    }
    private Cell  XDEC_CON_PXC3(){
       Cell cell=leaf("S013HDDP_LEAFCELL_PXC3");
       return cell; 
    }
  
    /**
     * Overlays connector leaves on decoder column k, one from each set per group of 8 rows. Group
     * g=i/8 gets A(g mod 4), B((g/4) mod 4) and C(g/16), each at x=0 with orientation 0. Every
     * loop lands group g at y = g*xdec + (i/48)*strap, so one strap height is added per 48 rows.
     * E.g. row 104 (g=13) gets A1, B3 and C0 at 13*9200+2*2020=123640.
     */
    private void XDEC_CON(Cell k,int x,int mux){
        Cell A0=XDEC_CON_PXA0();
        // Each optional connector is fetched exactly when its loop below runs at least once (A1
        // needs row 8 < x, B1 needs 32 < x, C1 needs 128 < x, and so on), so add never receives a
        // null.
        Cell A1=x>8?XDEC_CON_PXA1():null;
        Cell A2=x>16?XDEC_CON_PXA2():null;
        Cell A3=x>24?XDEC_CON_PXA3():null;
        
        Cell B0=XDEC_CON_PXB0();
        Cell B1=x>32?XDEC_CON_PXB1():null;
        Cell B2=x>64?XDEC_CON_PXB2():null;
        Cell B3=x>96?XDEC_CON_PXB3():null;
        
        Cell C0=XDEC_CON_PXC0();
        Cell C1=x>128?XDEC_CON_PXC1():null;
        Cell C2=x>256?XDEC_CON_PXC2():null;
        Cell C3=x>384?XDEC_CON_PXC3():null;
        // Each base y below is that same formula at the set's first group. E.g. B2 starts at row
        // 64, which is group 8 with 64/48=1 strap, giving 8*9200+2020=75620.
        int strap=2020;
        int xdec=9200;
        int xdec4_h=4*xdec;
        int A0_x=0,A0_y1=0;
        int A1_x=0,A1_y1=xdec;
        int A2_x=0,A2_y1=xdec*2;
        int A3_x=0,A3_y1=xdec*3;
        
        int B0_x=0,B0_y1=0;
        int B1_x=0,B1_y1=xdec*4;
        int B2_x=0,B2_y1=xdec*8+strap;
        int B3_x=0,B3_y1=xdec*12+strap*2;
        
        int C0_x=0,C0_y1=0;
        int C1_x=0,C1_y1=xdec*16+strap*2;
        int C2_x=0,C2_y1=xdec*32+strap*5;
        int C3_x=0,C3_y1=xdec*48+strap*8;
        
        // A0 serves groups 0, 4, 8 and so on; with j=i/32 each step adds 4*xdec. For i=64: j=2,
        // m=1, y=73600+2020=75620.
        for(int i=0;i<x;i=i+32){
            
            int j=i/32;
            int m=i/48;
            int A0_y=A0_y1+j*xdec4_h+m*strap;
            
            k.add(A0, A0_x, A0_y, 0);
        }
        
        // A1 to A3 repeat the pattern offset by one, two and three groups. E.g. A2 at i=48 gets
        // 18400+36800+2020=57220.
        for(int i=8;i<x;i=i+32){
            int j=i/32;
            int m=i/48;
            int A1_y=A1_y1+j*xdec4_h+m*strap;
            k.add(A1, A1_x, A1_y, 0);
        }
        for(int i=16;i<x;i=i+32){
            int j=i/32;
            int m=i/48;
            int A2_y=A2_y1+j*xdec4_h+m*strap;
            k.add(A2, A2_x, A2_y, 0);
        }
        for(int i=24;i<x;i=i+32){
            int j=i/32;
            int m=i/48;
            int A3_y=A3_y1+j*xdec4_h+m*strap;
            k.add(A3, A3_x, A3_y, 0);
        }
       
        
        // B0 serves groups 0 to 3 of each 128-row span. The if-guards skip groups at or past x
        // when x is not a multiple of 32. For i=128: 16*9200+2*2020=151240.
        for(int i=0;i<x;i=i+4*32){
            int m0=i/48;
            int j0=i/8;
            int B0_y=B0_y1+j0*xdec+m0*strap;
            
            if(i+0<x) k.add(B0, B0_x, B0_y, 0);
            
            int m1=(i+8)/48;
            int j1=(i+8)/8;
            B0_y=B0_y1+j1*xdec+m1*strap;
            if(i+8<x) k.add(B0, B0_x, B0_y, 0);
            
            int m2=(i+16)/48;
            int j2=(i+16)/8;
            B0_y=B0_y1+j2*xdec+m2*strap;
            if(i+16<x) k.add(B0, B0_x, B0_y, 0);
            
            int m3=(i+24)/48;
            int j3=(i+24)/8;
            B0_y=B0_y1+j3*xdec+m3*strap;
            if(i+24<x) k.add(B0, B0_x, B0_y, 0);
        }
        // B1 to B3 subtract their first row from the group count and their starting strap count
        // from m, so they keep the same absolute y as the formula. E.g. B1 at row 48 gets
        // 36800+2*9200+2020=57220, the same y as A2 there.
        for(int i=32;i<x;i=i+4*32){
            int m0=i/48;
            int j0=(i-32)/8;
            int B1_y=B1_y1+j0*xdec+m0*strap;
            
            if(i+0<x) k.add(B1, B1_x, B1_y, 0);
            
            int m1=(i+8)/48;
            int j1=(i+8-32)/8;
            B1_y=B1_y1+j1*xdec+m1*strap;
            if(i+8<x) k.add(B1, B1_x, B1_y, 0);
            
            int m2=(i+16)/48;
            int j2=(i+16-32)/8;
            B1_y=B1_y1+j2*xdec+m2*strap;
            if(i+16<x) k.add(B1, B1_x, B1_y, 0);
            
            int m3=(i+24)/48;
            int j3=(i+24-32)/8;
            B1_y=B1_y1+j3*xdec+m3*strap;
            if(i+24<x) k.add(B1, B1_x, B1_y, 0);
        }
        for(int i=64;i<x;i=i+4*32){
            int m0=i/48-1;
            int j0=(i-64)/8;
            int B2_y=B2_y1+j0*xdec+m0*strap;
            
            if(i+0<x) k.add(B2, B2_x, B2_y, 0);
            
            int m1=(i+8)/48-1;
            int j1=(i+8-64)/8;
            B2_y=B2_y1+j1*xdec+m1*strap;
            if(i+8<x) k.add(B2, B2_x, B2_y, 0);
            
            int m2=(i+16)/48-1;
            int j2=(i+16-64)/8;
            B2_y=B2_y1+j2*xdec+m2*strap;
            if(i+16<x) k.add(B2, B2_x, B2_y, 0);
            
            int m3=(i+24)/48-1;
            int j3=(i+24-64)/8;
            B2_y=B2_y1+j3*xdec+m3*strap;
            if(i+24<x) k.add(B2, B2_x, B2_y, 0);
        }
        for(int i=96;i<x;i=i+4*32){
            int m0=i/48-2;
            int j0=(i-96)/8;
            int B3_y=B3_y1+j0*xdec+m0*strap;
            
            if(i+0<x) k.add(B3, B3_x, B3_y, 0);
            
            int m1=(i+8)/48-2;
            int j1=(i+8-96)/8;
            B3_y=B3_y1+j1*xdec+m1*strap;
            if(i+8<x) k.add(B3, B3_x, B3_y, 0);
            
            int m2=(i+16)/48-2;
            int j2=(i+16-96)/8;
            B3_y=B3_y1+j2*xdec+m2*strap;
            if(i+16<x) k.add(B3, B3_x, B3_y, 0);
            
            int m3=(i+24)/48-2;
            int j3=(i+24-96)/8;
            B3_y=B3_y1+j3*xdec+m3*strap;
            if(i+24<x) k.add(B3, B3_x, B3_y, 0);
        }
        
        // C0 to C3 cover rows 0-127, 128-255, 256-383 and 384-511, one piece per group. E.g. C1 at
        // row 128 has m=2-2=0 and lands at C1_y1=147200+4040=151240.
        for(int i=0;i<128&&i<x;i+=8){
            int j=i/8;
            int m=i/48;
            int C0_y=C0_y1+j*xdec+m*strap;
            
            k.add(C0, C0_x, C0_y, 0);
        }
        
        for(int i=128;i<256&&i<x;i+=8){
            int j=(i-128)/8;
            int m=i/48-2;
            int C1_y=C1_y1+j*xdec+m*strap;
            k.add(C1, C1_x, C1_y, 0);
        }
        
        for(int i=256;i<384&&i<x;i+=8){
            int j=(i-256)/8;
            int m=i/48-5;
            int C2_y=C2_y1+j*xdec+m*strap;
            k.add(C2, C2_x, C2_y, 0);
        }
        
        for(int i=384;i<512&&i<x;i+=8){
            int j=(i-384)/8;
            int m=i/48-8;
            int C3_y=C3_y1+j*xdec+m*strap;
            k.add(C3, C3_x, C3_y, 0);
        }

    }
    
    /**
     * Cached under instname plus "xdec_a_top", so a later call of the same build returns the first
     * one whatever x is. The same holds for every getCell name in this class but the top cell's.
     * Builds x/8 decoder cells and one strap on top, e.g. x=24 gives 3 cells plus a strap.
     */
    private Cell xdec_xN_top_A(int x){

        assert x==8||x==16||x==24||x==32||x==40||x==48;
        int m=x/8;
        
        String name=instname+"xdec_a_top";

        Cell k=getCell(name);
       
        if(k!=null)return k;

        Cell bitcell=S013HDDP_LEAFCELL_XDEC_A();

        Cell strap=S013HDDP_LEAFCELL_XDEC_STRAP_A();
        
        // Both leaves are stacked at x=0, so the assert checks they share a width.
        assert bitcell.width==strap.width;

        k=new Cell(name);
            for(int i=0;i<m;i++){
              k.put(bitcell, 0, k.height, 0);
            }
            k.put(strap, 0, k.height, 0);

        return addCell(k);
        
    }
    
    /**
     * Full 48-row decoder block: six XDEC_A leaves stacked from k.height, then one strap, matching
     * the one strap per 48 rows in XDEC_CON's y formula.
     */
    private Cell xdec_xN_A(int x){
        assert x==48;
        
        int m=x/8;
        
        String name=instname+"xdec_a";

        Cell k=getCell(name);
       
        if(k!=null)return k;

        Cell bitcell=S013HDDP_LEAFCELL_XDEC_A();

        Cell strap=S013HDDP_LEAFCELL_XDEC_STRAP_A();
        
        assert bitcell.width==strap.width;

        k=new Cell(name);
            for(int i=0;i<m;i++){
              k.put(bitcell, 0, k.height, 0);
            }
            k.put(strap, 0, k.height, 0);

        return addCell(k); 
    }
    
    /**
     * Stacks rows/48 full blocks and, when rows%48 is nonzero, one shorter top block, then
     * overlays the connectors. E.g. rows=104 gives n=2 and m=8: two 48-row blocks, then a top
     * block with one decoder leaf and a strap. Under the top builder's asserts m is a multiple of
     * 8, as xdec_xN_top_A requires.
     */
    private Cell array_xdecA(int rows,int mux){
        int n=rows/48;
        int m=rows%48;
        
        String name=instname+"array_xdeca";   
        Cell k=getCell(name);
        if(k!=null)return k;

        Cell bitcell48=xdec_xN_A(48);

        Cell bitcelltop=m != 0 ? xdec_xN_top_A(m) : null;
      
        k=new Cell(name);
        
        // Three cases: both parts, top block only (rows under 48), or full blocks only. rows of 0
        // would leave k empty, but the top builder asserts at least 8.
        if(m!=0&&n!=0){
          for(int i=0;i<n;i++){
            k.put(bitcell48, 0, k.height, 0); 
          }
          k.put(bitcelltop, 0, k.height, 0);
        }
        
        if(m!=0&&n==0)k.put(bitcelltop, 0, k.height, 0);
        
        if(m==0&&n!=0){
            if(n==1)k.put(bitcell48, 0, k.height, 0);
            else{
                for(int i=0;i<n;i++){
                    k.put(bitcell48, 0, k.height, 0); 
                }
            }
        }
        XDEC_CON(k,rows,mux);
        return addCell(k); 
    }
    
    /**
     * Two decoder columns side by side. The A column stacks RWL_A, the A decoder array and SOP_A
     * from y=0. The B column starts at x=sop_a.width, with orientation 6 on each piece.
     */
    private Cell array_xdec_sopAB(int x,int mux){
        String name=instname+"xdec_sopAB";
   
        Cell k=getCell(name);
        if(k!=null)return k;
                
        Cell xdecA=array_xdecA(x,mux);
        
        Cell xdecB=array_xdecB(x,mux);
        
        Cell rwl_b=RWL_B();
        Cell sop_b=SOP_B();
        Cell rwl_a=RWL_A();
        Cell sop_a=SOP_A();
        
        int w=sop_a.width;
        // The B column's y values are summed from its own pieces, starting again at 0. sop_b goes
        // at rwl_b.height+xdecB.height.
        int h=rwl_b.height+xdecB.height; 
        
        k=new Cell(name);
        k.put(rwl_a, 0, 0, 0);
        k.put(xdecA, 0, k.height, 0);
        k.put(sop_a, 0, k.height, 0); 
      
        k.put(rwl_b, w, 0, 6);
        k.put(xdecB, w, rwl_b.height, 6);  
        k.put(sop_b, w, h, 6);
        
        return addCell(k); 
    }
    
    
    
    /**
     * One decoder leaf per 8 rows (n=rows/8), a strap before every sixth leaf and one more on top,
     * with the EMCLKB variant near the middle. E.g. rows=64 gives n=8 and m=4, which is even, so
     * leaf 3 is the middle one; straps go before leaf 6 and on top.
     */
    private Cell array_xdecB(int rows,int mux){
        int n=rows/8;
        int m=n/2;
        
        String name=instname+"array_xdecb";   
        Cell k=getCell(name);
        if(k!=null)return k;

        Cell bitcell=S013HDDP_LEAFCELL_XDEC_B();
      
        Cell xdec_mid=S013HDDP_LEAFCELL_XDEC_B_EMCLKB();

        Cell strap=S013HDDP_LEAFCELL_XDEC_STRAP_B();
        
        k=new Cell(name);
        
          for(int i=0;i<n;i++){
              if(i%6==0&&i!=0){
                  k.put(strap, 0, k.height, 0);
              }

              // For even n the middle leaf is m-1, the lower of the two centre leaves. For odd n
              // it is m, the exact centre: n=5 gives leaf 2, and n=1 gives leaf 0, the only one.
              if(n%2==0){
                  
                  if(i+1==m){
                      k.put(xdec_mid, 0, k.height, 0);
                  }else{
                      k.put(bitcell, 0, k.height, 0);
                  }
              }else{
                  if(i==m){
                      k.put(xdec_mid, 0, k.height, 0);
                  }else{
                      k.put(bitcell, 0, k.height, 0);
                  }                  
              }
          } 
          // Final strap, then connectors. A strap every six 8-row leaves is the same spacing as
          // XDEC_CON's one strap per 48 rows.
          k.put(strap, 0, k.height, 0);
          XDEC_CON(k,rows,mux);
        return addCell(k); 
    }
    
    /**
     * The leaf name carries the mux value; e.g. mux 8 gives "S013HDDP_LEAFCELL_YMX8SAWR_BW_A".
     */
    private Cell YMXNSAWR_013DP_A(int mux){
        Cell ymx=leaf("S013HDDP_LEAFCELL_YMX"+mux+"SAWR_BW_A");
    
        // Records this leaf's height for indexPort to compare pin y against.
        middle=ymx.height;

        // Fills ports anew at each call, so this build's bytewrite decides. Only power pins on the
        // m4 text layer count, plus DATA, DOUT and, with bytewrite, BWEN on the m2 text layer with
        // y below portmargin.
        {
            ymx.ports=new ArrayList<Text>();
            assert ymx.texts!=null;
            Iterator<Text> i=ymx.texts.iterator();
            while(i.hasNext()){
                Text text=i.next();
                if(text.layer==m4txtlayer){
                    if(text.str.equals("VDDP")||text.str.equals("VDDC")||text.str.equals("VSS"))
                        ymx.ports.add(text);
                }else if(text.layer==m2txtlayer){
                    if(text.y<portmargin){
                        if(bytewrite&&text.str.equals("BWEN"))
                            ymx.ports.add(text);
                        if(text.str.equals("DATA")||text.str.equals("DOUT"))
                            ymx.ports.add(text);
                    }
                }
            }
        }
        return ymx;
    }
    
    /**
     * B-side counterpart of the A getter: the same port rules applied to the "_B" leaf. It also
     * overwrites middle with that leaf's height.
     */
    private Cell YMXNSAWR_013DP_B(int mux){
        Cell ymx=leaf("S013HDDP_LEAFCELL_YMX"+mux+"SAWR_BW_B");
 
        middle=ymx.height;
        {
            ymx.ports=new ArrayList<Text>();
            assert ymx.texts!=null;
            Iterator<Text> i=ymx.texts.iterator();
            while(i.hasNext()){
                Text text=i.next();
                if(text.layer==m4txtlayer){
                    if(text.str.equals("VDDP")||text.str.equals("VDDC")||text.str.equals("VSS"))
                        ymx.ports.add(text);
                }else if(text.layer==m2txtlayer){
                    if(text.y<portmargin){
                        if(bytewrite&&text.str.equals("BWEN"))
                            ymx.ports.add(text);
                        if(text.str.equals("DATA")||text.str.equals("DOUT"))
                            ymx.ports.add(text);
                    }
                }
            }
        }
        return ymx;
    }
    /**
     * Row of bits copies of the A column-mux leaf, each placed at x=k.width, alternating
     * orientation 0 and 6 (bits=3 gives 0, 6, 0). The three other ymux row builders differ only in
     * cache name and A or B leaf.
     */
    private Cell array_ymux_left_a(int mux,int bits){
        String name=instname+"array_ymux_left_a";
        Cell k=getCell(name);
        if(k!=null)return k;
    
        Cell bitcell_a=YMXNSAWR_013DP_A(mux);

        k=new Cell(name);
        
        
            for(int i=0;i<bits;i++){
                if(i%2==0)
                    k.put(bitcell_a,k.width,0,0);
                else 
                    k.put(bitcell_a,k.width,0,6);
            }

        return addCell(k);
    }
    
    /**
     * Same row as the left A builder under its own cache name, so the two rows can differ in
     * count: the top builder passes bits/2 rounded up for the left and rounded down for the right.
     */
    private Cell array_ymux_right_a(int mux,int bits){
        
        String name=instname+"array_ymux_right_a";
        Cell k=getCell(name);
        if(k!=null)return k;

        Cell bitcell_a=YMXNSAWR_013DP_A(mux);
       
        k=new Cell(name);
        
        
        
            for(int i=0;i<bits;i++){
                if(i%2==0)
                    k.put(bitcell_a,k.width,0,0);
                else 
                    k.put(bitcell_a,k.width,0,6);
            }
 
        return addCell(k);
    }
    
    private Cell array_ymux_left_b(int mux,int bits){
        String name=instname+"array_ymux_left_b";
        Cell k=getCell(name);
        if(k!=null)return k;
        
        Cell bitcell_b=YMXNSAWR_013DP_B(mux);
  
        k=new Cell(name);
        
            for(int i=0;i<bits;i++){
                if(i%2==0)
                    k.put(bitcell_b,k.width,0,0);
                else 
                    k.put(bitcell_b,k.width,0,6);
            }

        return addCell(k);
    }
    
    private Cell array_ymux_right_b(int mux,int bits){
        String name=instname+"array_ymux_right_b";
        Cell k=getCell(name);
        if(k!=null)return k;
        
        Cell bitcell_b=YMXNSAWR_013DP_B(mux);
  
        k=new Cell(name);
        
            for(int i=0;i<bits;i++){
                if(i%2==0)
                    k.put(bitcell_b,k.width,0,0);
                else 
                    k.put(bitcell_b,k.width,0,6);
            }

        return addCell(k);
    }
  
    /**
     * Fetches the port-A logic leaf and refreshes its ports. n is x rounded up to a power of two
     * from 8 to 512 (x=80 gives 128), and the leaf name pairs n with y, which the caller passes as
     * mux.
     */
    private Cell LogicA_leafcell_XNYN_DP_LF(int x,int y){
        String name;
        int n=0,address=0;
        double add1=0;
        if(x==8)
            n=8;
        else if(x<=16)
            n=16;
        else if(x<=32)
            n=32;
        else if(x<=64)
            n=64;
        else if(x<=128)
            n=128;
        else if(x<=256)
            n=256;
        else if(x<=512)
            n=512;
 
        {
            // address comes out as log2(x*y) rounded up: the value is rounded through a float,
            // then incremented if that fell below the exact value. E.g. x=80, y=2: log2(160)=7.32
            // rounds to 7, then becomes 8. For x=96, y=4: log2(384)=8.58 rounds to 9 and stays 9.
            add1 = Math.log(x*y) / Math.log(2);
            String sadd=String.valueOf(add1);
            float add2=Float.parseFloat(sadd);
            address=Math.round(add2);           
        }
        
        if(address<add1)
            address++;
        
        name="S013HDDP_LEAFCELL_LOGICA_X"+n+"Y"+y;
        Cell logic=leaf(name);

        {
         
            // Rebuilt on every call from the current flags. The m4 layer keeps VDDP and VSS. m2
            // text below portmargin keeps CENA, CLKA, WENA and SMA always, RDEA with
            // rowredundancy, SA<0>, SA<1>, RDEA and VMINEA with sop, and AA<0> to AA<address-1>,
            // e.g. AA<0> to AA<7> for address 8.
            logic.ports=new ArrayList<Text>();
            assert logic.texts!=null;
            Iterator<Text> i=logic.texts.iterator();
            while(i.hasNext()){
                Text text=i.next();
                if(text.layer==m4txtlayer){
                    if(text.str.equals("VDDP")||text.str.equals("VSS"))
                        logic.ports.add(text);
                }

                else if(text.layer==m2txtlayer){
                    if(text.y<portmargin){
                        if(rowredundancy&&text.str.equals("RDEA"))
                            logic.ports.add(text); 
                        if(sop&&(text.str.equals("SA<0>")||text.str.equals("SA<1>")||text.str.equals("RDEA")||text.str.equals("VMINEA") ))
                                    logic.ports.add(text); 
                        if(text.str.equals("CENA")||text.str.equals("CLKA")||text.str.equals("WENA")||text.str.equals("SMA"))
                            logic.ports.add(text);
                       
                        for (int addr = 0; addr < address;addr++){
                                if (text.str.equals("AA<" + addr + ">"))
                                    logic.ports.add(text);
                            }
                    }

                }
            }
        }
        
        return logic;
    }
  
    /**
     * Calls the leaf getter before the cache check, so the leaf's ports follow this build's flags
     * even when the one-instance wrapper cell is already cached.
     */
    private Cell LogicA_leafcell_XNYN_DP(int rows,int mux){
        String name=instname+"logica_tc";

        Cell pre_1=LogicA_leafcell_XNYN_DP_LF(rows,mux);
        Cell pre=getCell(name);
        if(pre!=null)return pre;

        pre=new Cell(name);
        pre.put(pre_1, 0, 0, 0);
       
        return addCell(pre);
        
    }
  
    /**
     * Port-B twin of the A logic getter, with the same n and address rules. It keeps CENB, CLKB,
     * WENB, SMB and AB<k>, RDEB with rowredundancy, and with sop SA<2>, SA<3>, SB<0> to SB<3>,
     * RDEB and VMINEB.
     */
    private Cell LogicB_leafcell_XNYN_DP_LF(int x,int y){
        String name;
        int n=0,address=0;
        double add1=0;
        if(x==8)
            n=8;
        else if(x<=16)
            n=16;
        else if(x<=32)
            n=32;
        else if(x<=64)
            n=64;
        else if(x<=128)
            n=128;
        else if(x<=256)
            n=256;
        else if(x<=512)
            n=512;
        
        {
            add1 = Math.log(x*y) / Math.log(2);
            String sadd=String.valueOf(add1);
            float add2=Float.parseFloat(sadd);
            address=Math.round(add2);           
        }
       
        if(address<add1)
            address++;
        
        name="S013HDDP_LEAFCELL_LOGICB_X"+n+"Y"+y;
        Cell logic=leaf(name);

        {

            logic.ports=new ArrayList<Text>();
            assert logic.texts!=null;
            Iterator<Text> i=logic.texts.iterator();
            while(i.hasNext()){
                Text text=i.next();
                if(text.layer==m4txtlayer){
                    if(text.str.equals("VDDP")||text.str.equals("VSS"))
                        logic.ports.add(text);
                }else if(text.layer==m2txtlayer){
                    if(text.y<portmargin){
                        if(rowredundancy&&text.str.equals("RDEB"))
                            logic.ports.add(text); 
                        if(sop&&(text.str.equals("SA<2>")||text.str.equals("SA<3>")||text.str.equals("SB<0>")||text.str.equals("SB<1>")||text.str.equals("SB<2>")||text.str.equals("SB<3>")||text.str.equals("RDEB")||text.str.equals("VMINEB") ))
                                    logic.ports.add(text); 
                        if(text.str.equals("CENB")||text.str.equals("CLKB")||text.str.equals("WENB")||text.str.equals("SMB"))
                            logic.ports.add(text);
                       
                        for (int addr = 0; addr < address;addr++){
                                if (text.str.equals("AB<" + addr + ">"))
                                    logic.ports.add(text);
                            }
                    }
                }
            }
        }
       
        return logic;
    }
  
    /**
     * Same order as the A wrapper: the leaf's ports are refreshed before the cached wrapper can be
     * returned.
     */
    private Cell LogicB_leafcell_XNYN_DP(int rows,int mux){
        String name=instname+"logicb_tc";

        Cell pre_1=LogicB_leafcell_XNYN_DP_LF(rows,mux);
        Cell pre=getCell(name);
        if(pre!=null)return pre;

        pre=new Cell(name);
        pre.put(pre_1, 0, 0, 0);
       
        return addCell(pre);
        
   }
    
   private Cell S013HDDP_bitcell2x2(){
      return leaf("S013HDDP_bitcell2x2"); 
   }
   
   /**
    * Two strap leaves side by side, the second at x=w with orientation 6.
    */
   private Cell bitcell_strap1x2(){
       String name=instname+"bitcell_strap1x2";
       Cell k=getCell(name);
       if(k!=null)return k;
       
       Cell bitcell=S013HDDP_blstrap();
       
       k=new Cell(name);
       
       int w=bitcell.width;
       
       k.put(bitcell, 0,0,0);
       k.put(bitcell, w,0,6);
       
       return addCell(k);
   }
   
   
   private Cell S013HDDP_bitcell2x2_RD_hf(){
      return leaf("S013HDDP_bitcell2x2_RD_hf"); 
   }
   
   private Cell S013HDDP_STWL4x2_hf(){
       return leaf("S013HDDP_STWL4x2_hf");
   }
   private Cell S013HDDP_STWL4x2_MID_hf(){
       return leaf("S013HDDP_STWL4x2_MID_hf");
   }
   
   private Cell S013HDDP_STWLx4_hf_st(){
      return leaf("S013HDDP_STWLx4_hf_st");
   }
   
   private Cell S013HDDP_bitcell2x2_RD_hf_st(){
       return leaf("S013HDDP_bitcell2x2_RD_hf_st");
   }
   
   /**
    * Full 48-row bit-cell block: x/2 = 24 bitcell2x2 leaves stacked from k.height, then the double
    * strap.
    */
   private Cell a_xNy2(int x){
         assert x==48;
         String name=instname+"a_2xbitcell";
         
         Cell k=getCell(name);
         
         if(k!=null)return k;
            
            Cell bitcell=S013HDDP_bitcell2x2();

            Cell strap=bitcell_strap1x2();

            assert bitcell.width==strap.width;
            
            
            k=new Cell(name);
            for(int i=0;i<x/2;i++){
                k.put(bitcell, 0, k.height, 0);
            }
            k.put(strap, 0, k.height, 0);
            return addCell(k);
            
   }
   
   /**
    * Remainder block: x/2 leaves plus the double strap, e.g. x=40 gives 20 leaves.
    */
   private Cell a_xNy2_top(int x){
         assert x==8||x==16||x==24||x==32||x==40||x==48;
         String name=instname+"a_2xtop";
         
         Cell k=getCell(name);
       
         if(k!=null)return k;
            
            Cell bitcell=S013HDDP_bitcell2x2();

            Cell strap=bitcell_strap1x2();

            k=new Cell(name);
            for(int i=0;i<x/2;i++){
                k.put(bitcell, 0, k.height, 0);
            }
            k.put(strap, 0, k.height, 0);
            
            return addCell(k);
   }
   
   /**
    * Edge-column versions of the two block builders above, using the _st bit-cell leaf and a
    * single blstrap.
    */
   private Cell a_xNy2_st(int x){
         assert x==8||x==16||x==24||x==32||x==40||x==48;
         String name=instname+"a_2xst";
         
         Cell k=getCell(name);
       
         if(k!=null)return k;
            
            Cell bitcell=S013HDDP_bitcellx2_st();

            Cell strap=S013HDDP_blstrap();

            assert bitcell.width==strap.width;
            
            k=new Cell(name);
            for(int i=0;i<x/2;i++){
                k.put(bitcell, 0, k.height, 0);
            }
            k.put(strap, 0, k.height, 0);
            
            return addCell(k);
   }
   
   private Cell a_xNy2_st_top(int x){
         assert x==8||x==16||x==24||x==32||x==40||x==48;
         String name=instname+"a_2xst_top";
         
         Cell k=getCell(name);
       
         if(k!=null)return k;
            
            Cell strap=S013HDDP_blstrap();
            
            Cell bitcell=S013HDDP_bitcellx2_st();

            k=new Cell(name);
            for(int i=0;i<x/2;i++){
                k.put(bitcell, 0, k.height, 0);
            }
            k.put(strap, 0, k.height, 0);
            
            return addCell(k);
   }

   /**
    * One array column: the RD_hf cell at y=0, n=x/48 full blocks, the remainder block if x%48 is
    * nonzero, then the STWL4x2_hf cap. E.g. x=200 gives n=4 and m=8: four 24-leaf blocks and one
    * 4-leaf block between the end cells.
    */
   private Cell array_xNy2(int x){
        int n=x/48;
        int m=x%48;
        
        String name=instname+"array_2xbitcell";   
        Cell k=getCell(name);
        if(k!=null)return k;

        Cell bc_rd_hf=S013HDDP_bitcell2x2_RD_hf();
        Cell st_hf=S013HDDP_STWL4x2_hf();
        Cell bitcell48=a_xNy2(48);
        Cell bitcellm=m != 0 ? a_xNy2_top(m) : null;
        
      
        k=new Cell(name);
        
        k.put(bc_rd_hf, 0, 0, 0);
        
        // All four branches place n full blocks and then the remainder block when m is nonzero.
        // n=0 occurs only for x under 48, where the top builder's asserts make m at least 8.
        if(n==0)
            k.put(bitcellm, 0, k.height, 0);
        else if(n==1&&m==0)
            k.put(bitcell48, 0, k.height, 0);
        else if(n>1&&m==0){
            for(int i=0;i<n;i++){
                k.put(bitcell48, 0, k.height, 0); 
            }
        }else{
            for(int i=0;i<n;i++)
            k.put(bitcell48, 0, k.height, 0);
            if(m!=0)
                k.put(bitcellm, 0, k.height, 0);
        }
        
        k.put(st_hf, 0, k.height, 0);
        
        return addCell(k); 
        
    }
   
   /**
    * Edge column with a column-mux edge leaf at each end: YMX2 for mux 2 and YMX4 for every other
    * mux, the lower one at orientation 0 and the upper at 4. Between them sits the _st bit-cell
    * stack, all at orientation 6, sized by the same n and m split as the array column.
    */
   private Cell edge_xNy2_st(int x,int mux){
        int n=x/48;
        int m=x%48;
        
        String name=instname+"edge_2xst";   
        Cell k=getCell(name);
        if(k!=null)return k;

        Cell edge_ymux2=S013HDDP_LEAFCELL_EDGE_YMX2();
        Cell edge_ymux4=S013HDDP_LEAFCELL_EDGE_YMX4();
        
        Cell bc_hf_st=S013HDDP_bitcell2x2_RD_hf_st();
        Cell stwl_hf_st=S013HDDP_STWLx4_hf_st();
        Cell bitcell48=a_xNy2_st(48);
        Cell bitcellm=m != 0 ? a_xNy2_st_top(m) : null;
      
        k=new Cell(name);
        
        if(mux==2)
            k.put(edge_ymux2, 0, 0, 0);
        else
            k.put(edge_ymux4, 0, 0, 0);
        
        k.put(bc_hf_st, 0, k.height, 6);
        
        if(n==0)
            k.put(bitcellm, 0, k.height, 6);
        else if(n==1&&m==0)
            k.put(bitcell48, 0, k.height, 6);
        else if(n>1&&m==0){
            for(int i=0;i<n;i++){
                k.put(bitcell48, 0, k.height, 6); 
            }
        }else{
            for(int i=0;i<n;i++)
            k.put(bitcell48, 0, k.height, 6);
            if(m!=0)
                k.put(bitcellm, 0, k.height, 6);
        }
        
        k.put(stwl_hf_st, 0, k.height, 6);
        
        if(mux==2)
            k.put(edge_ymux2, 0, k.height, 4);
        else
            k.put(edge_ymux4, 0, k.height, 4);
        
        return addCell(k); 
    }
    
   /**
    * Middle variant of the array column: the same bottom cell and blocks, capped by STWL4x2_MID_hf
    * at orientation 0 for ymux 4 and 6 for ymux 2.
    */
   private Cell array_xNy2_mid(int x,int ymux){
        int n=x/48;
        int m=x%48;
        
        String name=instname+"bitcell_2xmid";   
        Cell k=getCell(name);
        if(k!=null)return k;

        Cell bc_rd_hf=S013HDDP_bitcell2x2_RD_hf();
        Cell st_mid_hf=S013HDDP_STWL4x2_MID_hf();
        Cell bitcell48=a_xNy2(48);
        Cell bitcellm=m != 0 ? a_xNy2_top(m) : null;
       
        assert bc_rd_hf.width==st_mid_hf.width;
        k=new Cell(name);
        
        k.put(bc_rd_hf, 0, 0, 0);
        
        if(n==0)
            k.put(bitcellm, 0, k.height, 0);
        else if(n==1&&m==0)
            k.put(bitcell48, 0, k.height, 0);
        else if(n>1&&m==0){
            
            for(int i=0;i<n;i++){
                k.put(bitcell48, 0, k.height, 0); 
            }
        }else{
            for(int i=0;i<n;i++)
            k.put(bitcell48, 0, k.height, 0);
            if(m!=0)
                k.put(bitcellm, 0, k.height, 0);
        }
        if(ymux==4)
            k.put(st_mid_hf, 0, k.height, 0);
        else if(ymux==2)
            k.put(st_mid_hf, 0, k.height, 6);
        return addCell(k); 
        
    }
    
    /**
     * ymux/2 array columns side by side, alternating orientation 0 and 6; ymux=8 gives four
     * columns at 0, 6, 0, 6.
     */
    private Cell array_xNyN(int x,int ymux){
        String name=instname+"array";   
        Cell k=getCell(name);
        if(k!=null)return k;
        
        Cell axny2=array_xNy2(x);
     
        k=new Cell(name);
        for(int i=0;i<ymux/2;i++){
            if(i%2==0)
                k.put(axny2, k.width, 0, 0);
            else
                k.put(axny2, k.width, 0, 6);
        }
        
        return addCell(k); 
        
    }
   
    private Cell array_xNyN_mid(int x,int ymux){
        String name=instname+"array_mid";   
        Cell k=getCell(name);
        if(k!=null)return k;
        
        Cell axny2=array_xNy2(x);
        Cell mid=array_xNy2_mid(x,ymux);
        
        k=new Cell(name);
        
        // The mid block replaces the last copy for ymux 4 and up, the copies alternating
        // orientation 0 and 6, and is the only block for ymux 2.
        if(ymux>=4){
            // E.g. ymux=8 places three copies at 0, 6, 0 and then the mid block at 6; ymux=4
            // places one copy and then the mid block.
            for(int i=0;i<ymux/2-1;i++){
                k.put(axny2, k.width, 0, i%2==0 ? 0 : 6);
            }
            k.put(mid, k.width, 0, 6);
        }else if(ymux==2){
            k.put(mid, k.width, 0, 0);
        }
        
        return addCell(k); 
        
    }
   
    /**
     * Row of bits column groups with the mid group at index m=2*(bits/4). E.g. bits=9 puts it at
     * index 4 of 0 to 8, and bits of 2 or 3 put it at index 0. m is even, so the mid group takes a
     * slot that would otherwise get orientation 0, and it is placed at 0 too; the others alternate
     * 0 and 6.
     */
    private Cell array_xNyNbN_left(int x,int ymux,int bits){
        int n=bits/4;
        int m=n*2;
        String name=instname+"array_left";   
        Cell k=getCell(name);
        if(k!=null)return k;
        
        Cell axnyn=array_xNyN(x,ymux);
        Cell mid=array_xNyN_mid(x,ymux);

        k=new Cell(name);
            for(int i=0;i<bits;i++){
                if(i==m){
                    
                    k.put(mid, k.width, 0, 0);
                }else{
  
                    if(i%2==0)
                        k.put(axnyn, k.width, 0, 0);
                    else
                        k.put(axnyn, k.width, 0, 6);
                        
                }
            }
        
            return addCell(k); 
    }
    
    /**
     * bits copies of the column group, all at orientation 0, with no mid group.
     */
    private Cell array_xNyNbN_right(int x,int ymux,int bits){
        
        String name=instname+"array_right";   
        Cell k=getCell(name);
        if(k!=null)return k;
        Cell axnyn=array_xNyN(x,ymux);
       
        k=new Cell(name);
        for(int i=0;i<bits;i++){
            k.put(axnyn, k.width, 0, 0);
        }
        return addCell(k);     
    }
   
   
   

    /**
     * Checks the configuration with asserts, names the macro, then places the columns left to
     * right. E.g. x=256, mux=4, bits=18 with only bytewrite and update set gives
     * "S013EELPDP_X256Y4D18_BW_V0P2".
     */
    private Cell S013EELPDP_XNYNDN(int x,int mux,int bits){
        assert 8<=x&&x<=512;
        assert x%8==0;
        assert mux==2||mux==4||mux==8||mux==16;
        if(mux==2)assert 2<=bits&&bits<=144;
        if(mux==4)assert 2<=bits&&bits<=144;
        if(mux==8)assert 2<=bits&&bits<=72;
        if(mux==16)assert 2<=bits&&bits<=36;
        String name;
       
        name="S013EELPDP_X"+x+"Y"+mux+"D"+bits;
   
        if(bytewrite)name=name+"_BW";
        if(rowredundancy)name=name+"_RD";
        if(sop)name=name+"_S";
        if(update)name=name+"_V0P2";
        else name=name+"_V0P1";
        // Set before any sub-builder runs, because each one caches under it. It is set even when
        // the top cell then comes from the cache.
        instname=name+"_";
        Cell k=getCell(name);
        if(k!=null)return k;
        
        // The left half gets bits/2 rounded up and the right half rounded down: bits=9 gives 5 and
        // 4.
        Cell left=array_xNyNbN_left(x,mux,bits/2+bits%2);
        Cell right=array_xNyNbN_right(x,mux,bits/2);
        Cell xdec=array_xdec_sopAB(x,mux);
        
        Cell logicA=LogicA_leafcell_XNYN_DP(x,mux);
        Cell logicB=LogicB_leafcell_XNYN_DP(x,mux);
        Cell ymuxA_left=array_ymux_left_a(mux,bits/2+bits%2);
        Cell ymuxB_left=array_ymux_left_b(mux,bits/2+bits%2);
        Cell ymuxA_right=array_ymux_right_a(mux,bits/2);
        Cell ymuxB_right=array_ymux_right_b(mux,bits/2);
        
        Cell edge=edge_xNy2_st(x,mux);
        k=new Cell(name);
        // x starts at 350. Each edge, the left half, the decoder column and the right half are
        // placed in turn, with w advancing by each one's width. The edge is placed four times:
        // orientation 0 left of each array half and 6 to its right.
        int h=0,w=350;
        k.put(edge, w, 0, 0);
        w=w+edge.width;//left
        // Each array half stacks the A column-mux row from y=0, the array above it, then the B row
        // at orientation 4. w then advances by the array's width alone.
        k.put(ymuxA_left,w,h,0);
        h=h+ymuxA_left.height;
        k.put(left,w,h,0);
        h=h+left.height;
        k.put(ymuxB_left,w,h,4);
        w=w+left.width;
        k.put(edge, w, 0, 6);
        w=w+edge.width;
        h=0;
        // Decoder column: logicA at y=0, the A/B decoder cell above it, then logicB at orientation
        // 2. The column advances w by logicA.width.
        k.put(logicA, w, 0, 0);
        h=h+logicA.height;
        k.put(xdec, w, h, 0);
        h=h+xdec.height;
        k.put(logicB, w, h, 2);
        w=w+logicA.width;
        h=0;
        k.put(edge, w, 0, 0);
        w=w+edge.width;
        k.put(ymuxA_right,w,h,0);
        h=h+ymuxA_right.height;
        k.put(right, w, h, 0);
        h=h+right.height;
        k.put(ymuxB_right,w,h,4);
        w=w+right.width;
        k.put(edge, w, 0, 6);
        w=w+edge.width;
        // Width is set directly to the running x plus 350, the same amount as the left offset.
        k.width=w+350;
        return addCell(k);
    }

    @Override
    protected Cell top(int x, int mux,int bits) {
        // Repeating a configuration returns the macro already cached under its name.
        return S013EELPDP_XNYNDN(x,mux,bits);
    }
    
    @Override
    protected void indexPort(Text texts[]){
            // Renames, in array order, each DATA, DOUT and BWEN text by comparing its y with
            // middle: below gives DA, QA or BWENA, otherwise DB, QB or BWENB, each with its own
            // counter. E.g. DATA texts below, above, then below become DA[0], DB[0], DA[1]. Other
            // texts are left unchanged, and the str fields of the given Text objects are replaced
            // in place.
            int da=0, db=0, qa=0, qb=0, bwena=0, bwenb=0;
            for (int i=0; i < texts.length; i++) {
                if (texts[i].str.equals("DATA")) {
                    if(texts[i].y<middle){
                        texts[i].str="DA["+da+"]";
                        da++;
                    }else{
                        texts[i].str="DB["+db+"]";
                        db++;
                    }
                } else if (texts[i].str.equals("DOUT")) {
                    if(texts[i].y<middle){
                        texts[i].str="QA["+qa+"]";
                        qa++;
                    }else{
                        texts[i].str="QB["+qb+"]";
                        qb++;
                    }
                }else if (texts[i].str.equals("BWEN")) {
                    if(texts[i].y<middle){
                        texts[i].str="BWENA["+bwena+"]";
                        bwena++;
                    }else{
                        texts[i].str="BWENB["+bwenb+"]";
                        bwenb++;
                    }
                }
            }
        }
    
    /**
     * The bounds give words/mux of 32 to 512 for mux 2, 32 to 256 for mux 4 and 32 to 512 for mux
     * 8 and 16; e.g. 4096/8=512.
     */
    @Override
    public boolean checkSize(int words, int mux,int bits) {
        // Any mux other than 2, 4, 8 or 16 is rejected. The bits limits match the builder's
        // asserts: at least 2 for every mux, at most 144 for mux 2 and 4, 72 for mux 8 and 36 for
        // mux 16.
        if(mux!=2&&mux!=4&&mux!=8&&mux!=16)
            return false;
        else if(mux==2){
            if(words<64||words>1024||bits<2||bits>144)
                return false;
        }else if(mux==4){
            if(words<128||words>1024||bits<2||bits>144)
                return false;
        }else if(mux==8){
            if(words<256||words>4096||bits<2||bits>72)
                return false;
        }else if(mux==16){
            if(words<512||words>8192||bits<2||bits>36)
                return false;
        }
   
    return true;
    }
}
