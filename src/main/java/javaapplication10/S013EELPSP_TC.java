/*
 * Builds the layout of a memory macro from named leaf cells. top asks S013EELPSP_XNYNDN for a
 * macro of x rows, a mux and a bit count; that method names the macro from its size and the
 * bytewrite, rowredundancy, sop and update flags, stores the name plus "_" in instname, and then
 * assembles pcap edges, a left and a right bit array and a central decoder block. Each
 * intermediate builder first looks up its instname-prefixed name with getCell and only builds and
 * registers the cell with addCell when it is absent, so instname must be set before any of them
 * runs, and sub-cells are shared within one macro. Leaf fetchers pick ports from a leaf's text
 * labels by layer, by position against portmargin and by label string. indexPort later numbers the
 * DATA, DOUT and BWEN ports, and checkSize limits the sizes accepted.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Relies on S65NLLMemory for leaf, getCell, addCell, the option flags, the text layers and
 * portmargin; the three overridden methods at the end are the entry points the base class calls.
 */
public class S013EELPSP_TC extends S65NLLMemory {
    /**
     * When true, the XDEC leaf is fetched under its _V0P11 name and the macro name ends in _V0P11
     * instead of _V0P10, so the two variants never share a cached cell.
     */
    public boolean update=true;//v0p11 update
    /** This build's macro name and "_", the prefix of every sub-cell that it caches. */
    private String instname;
    /**
     * Every connector slot in XDEC_CON takes its cell from this one leaf name.
     */
    private Cell XDEC_CON_PXA0() {
        return leaf("S013HDSP_LEAFCELL_XDEC_CON");
    }

    /**
     * Adds decoder connector cells to the xdec column k in three tiers, A, B and C, one cell per
     * tier for each 8-row slot. Within a tier, the copy used moves left by xmove as the slot index
     * grows in steps of 1, 4 or 16 slots. For x=64 (8 slots), A cycles A0..A3 over slots 0-3 and
     * 4-7, B0 fills slots 0-3 and B1 slots 4-7, and C0 fills all 8 slots.
     */
    private void XDEC_CON(Cell k, int x, int mux){
        Cell A0 = XDEC_CON_PXA0();
        // Each extra connector is fetched only when x exceeds the first row its loop starts at (8,
        // 16, 24, 32, 64, 96, 128, 256 or 384), so a null cell is never passed to add.
        Cell A1 = (x > 8) ? XDEC_CON_PXA0() : null;
        Cell A2 = (x > 16) ? XDEC_CON_PXA0() : null;
        Cell A3 = (x > 24) ? XDEC_CON_PXA0() : null;
        Cell B0 = XDEC_CON_PXA0();
        Cell B1 = (x > 32) ? XDEC_CON_PXA0() : null;
        Cell B2 = (x > 64) ? XDEC_CON_PXA0() : null;
        Cell B3 = (x > 96) ? XDEC_CON_PXA0() : null;
        Cell C0 = XDEC_CON_PXA0();
        Cell C1 = (x > 128) ? XDEC_CON_PXA0() : null;
        Cell C2 = (x > 256) ? XDEC_CON_PXA0() : null;
        Cell C3 = (x > 384) ? XDEC_CON_PXA0() : null;

        // xdec serves as the y pitch of one 8-row slot; xdec4_h spans four slots, the period of
        // tier A.
        int xdec = 14600;
        int xdec4_h = 4*xdec;
        int xmove = -500;
        int xplus = 4915;
        int A0_x = 0;
        int B0_x = 0;
        int C0_x = 0;
        // Mux 8 shifts all three tiers right by xplus. In both cases B sits 2000 left of A and C
        // sits 2000 left of B, so mux 8 gives A0_x 41780, B0_x 39780 and C0_x 37780.
        if (mux == 4){
            A0_x = 36865;
            B0_x = A0_x - 2000;
            C0_x = B0_x - 2000;
        }
        else if (mux == 8){
            A0_x = 36865 + xplus;
            B0_x = A0_x - 2000;
            C0_x = B0_x - 2000;
        }
        // Base y per tier, by integer division: 2125 for A, 1345 for B and 735 for C. Each later
        // copy in a tier also sits a further xmove (-500) to the left.
        int A0_y1 = 8500/4;
        int A1_x = A0_x + xmove;
        int A1_y1 = A0_y1+xdec;
        int A2_x = A0_x + 2*xmove;
        int A2_y1 = A0_y1+2*xdec;
        int A3_x = A0_x + 3*xmove;
        int A3_y1 = A0_y1+3*xdec;

        int B0_y1 = 5380/4;
        int B1_x = B0_x + xmove;
        int B1_y1 = B0_y1+4*xdec;
        int B2_x = B0_x + 2*xmove;
        int B2_y1 = B0_y1+8*xdec;
        int B3_x = B0_x + 3*xmove;
        int B3_y1 = B0_y1+12*xdec;

        int C0_y1 = 2940/4;
        int C1_x = C0_x + xmove;
        int C1_y1 = C0_y1+16*xdec;
        int C2_x = C0_x + 2*xmove;
        int C2_y1 = C0_y1+32*xdec;
        int C3_x = C0_x + 3*xmove;
        int C3_y1 = C0_y1+48*xdec;

        // Slot s = i/8 gets A(s mod 4) at y A0_y1 + s*xdec, because each A*_y1 already holds its
        // offset of 1 to 3 slots and j adds whole 4-slot periods. For example, A1 at i=40 lands at
        // slot 5.
        for (int i=0;i<x;i+=32){
            int j = i/32;
            int A0_y = A0_y1+j*xdec4_h;
            k.add(A0,A0_x,A0_y,0);
        }
        for (int i=8;i<x;i+=32){
            int j = i/32;
            int A1_y = A1_y1+j*xdec4_h;
            k.add(A1,A1_x,A1_y,0);
        }
        for (int i=16;i<x;i+=32){
            int j = i/32;
            int A2_y = A2_y1+j*xdec4_h;
            k.add(A2,A2_x,A2_y,0);
        }
        for (int i=24;i<x;i+=32){
            int j = i/32;
            int A3_y = A3_y1+j*xdec4_h;
            k.add(A3,A3_x,A3_y,0);
        }
        // Each pass of i (step 128) covers four consecutive slots with B0 at y B0_y1 + s*xdec. The
        // i+8, i+16 and i+24 guards stop the group at x, so for x=64 only the pass i=0 runs and it
        // fills slots 0-3.
        for (int i=0;i<x;i+=128){
            int j0 = i/8;
            int B0_y = B0_y1+j0*xdec;
            if (i+0<x){
                k.add(B0,B0_x,B0_y,0);
            }
            int j1 = (i+8)/8;
            B0_y = B0_y1+j1*xdec;
            if(i+8<x){
                k.add(B0,B0_x,B0_y,0);
            }
            int j2 = (i+16)/8;
            B0_y = B0_y1+j2*xdec;
            if(i+16<x){
                k.add(B0,B0_x,B0_y,0);
            }
            int j3 = (i+24)/8;
            B0_y = B0_y1+j3*xdec;
            if(i+24<x){
                k.add(B0,B0_x,B0_y,0);
            }
        }
        // Subtracting 32 from i cancels the 4*xdec already folded into B1_y1, so y still equals
        // B0_y1 + (i/8)*xdec. B2 and B3 below do the same with 64 and 96, giving slot s the
        // connector B((s/4) mod 4).
        for (int i=32;i<x;i+=128){
            int j0 = (i-32)/8;
            int B1_y = B1_y1+j0*xdec;
            if (i+0<x){
                k.add(B1,B1_x,B1_y,0);
            }
            int j1 = (i+8-32)/8;
            B1_y = B1_y1+j1*xdec;
            if(i+8<x){
                k.add(B1,B1_x,B1_y,0);
            }
            int j2 = (i+16-32)/8;
            B1_y = B1_y1+j2*xdec;
            if(i+16<x){
                k.add(B1,B1_x,B1_y,0);
            }
            int j3 = (i+24-32)/8;
            B1_y = B1_y1+j3*xdec;
            if(i+24<x){
                k.add(B1,B1_x,B1_y,0);
            }
        }
        for (int i=64;i<x;i+=128){
            int j0 = (i-64)/8;
            int B2_y = B2_y1+j0*xdec;
            if (i+0<x){
                k.add(B2,B2_x,B2_y,0);
            }
            int j1 = (i+8-64)/8;
            B2_y = B2_y1+j1*xdec;
            if(i+8<x){
                k.add(B2,B2_x,B2_y,0);
            }
            int j2 = (i+16-64)/8;
            B2_y = B2_y1+j2*xdec;
            if(i+16<x){
                k.add(B2,B2_x,B2_y,0);
            }
            int j3 = (i+24-64)/8;
            B2_y = B2_y1+j3*xdec;
            if(i+24<x){
                k.add(B2,B2_x,B2_y,0);
            }
        }
        for (int i=96;i<x;i+=128){
            int j0 = (i-96)/8;
            int B3_y = B3_y1+j0*xdec;
            if (i+0<x){
                k.add(B3,B3_x,B3_y,0);
            }
            int j1 = (i+8-96)/8;
            B3_y = B3_y1+j1*xdec;
            if(i+8<x){
                k.add(B3,B3_x,B3_y,0);
            }
            int j2 = (i+16-96)/8;
            B3_y = B3_y1+j2*xdec;
            if(i+16<x){
                k.add(B3,B3_x,B3_y,0);
            }
            int j3 = (i+24-96)/8;
            B3_y = B3_y1+j3*xdec;
            if(i+24<x){
                k.add(B3,B3_x,B3_y,0);
            }
        }
        // Slot s gets C(s/16). Each loop is capped at 16 slots by its upper bound, and
        // C1_y1..C3_y1 already hold 16, 32 and 48 slots, so y is C0_y1 + s*xdec throughout. For
        // x=200, C0 covers slots 0-15 and C1 covers slots 16-24.
        for (int i=0;i<128 && i<x;i+=8){
            int j = i/8;
            int C0_y = C0_y1+j*xdec;
            k.add(C0,C0_x,C0_y,0);
        }
        for (int i=128;i<256 && i<x;i+=8){
            int j = (i-128)/8;
            int C1_y = C1_y1+j*xdec;
            k.add(C1,C1_x,C1_y,0);
        }
        for (int i=256;i<384&& i<x;i+=8){
            int j = (i-256)/8;
            int C2_y = C2_y1+j*xdec;
            k.add(C2,C2_x,C2_y,0);
        }
        for (int i=384;i<512&& i<x;i+=8){
            int j = (i-384)/8;
            int C3_y = C3_y1+j*xdec;
            k.add(C3,C3_x,C3_y,0);
        }
    }

    /**
     * Steps x up to one of the sizes 8 to 512 to choose the logic leaf named by that size and y.
     * Its ports are then chosen from the leaf's labels, and the count of address ports follows
     * x*y.
     */
    private Cell Logic_leafcell_XNYN(int x,int y) {
        int n = 0;
        if (x==8){
            n = 8;
        }
        else if (x<=16){
            n = 16;
        }
        else if (x<=32){
            n = 32;
        }
        else if (x<=64){
            n = 64;
        }
        else if (x<=128){
            n = 128;
        }
        else if (x<=256){
            n = 256;
        }
        else if (x<=512){
            n = 512;
        }

        // number of address bits: log2(x*y), rounded up
        double add1 = Math.log(x*y)/Math.log(2);
        // The log passes through its decimal string into a float before Math.round; if the rounded
        // value falls below the double log, it is raised by one. For example, 1100 gives a log of
        // 10.10, rounds to 10 and becomes 11, while 1536 gives 10.58 and rounds straight to 11.
        String sadd = String.valueOf(add1);
        float add2 = Float.parseFloat(sadd);
        int address = Math.round(add2);
        if (address < add1){
            address++;
        }


        String name = "S013HDSP_LEAFCELL_Logic_X" +n+ "Y"+y;
        Cell logic = leaf(name);
        // Ports are chosen anew at each fetch, so a change of sop or rowredundancy between builds
        // alters the list.
        {
            logic.ports = new ArrayList<Text>();
            assert logic.texts != null;
            for (Iterator<Text> i = logic.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                // Power labels come only from the m4 text layer. Any other label counts only when
                // its y is below portmargin, and only there are the redundancy, sop, control and
                // address names matched.
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VSS")) {
                        logic.ports.add(text);
                    }
                }
                else if (text.y < portmargin) {
                    if (rowredundancy && text.str.equals("RDE")) {
                        logic.ports.add(text);
                    }
                    if (sop) {
                        if (text.str.equals("S<0>") || text.str.equals("S<1>") || text.str.equals("RDE") || text.str.equals("VMINE")) {
                            logic.ports.add(text);
                        }
                    }
                    if (text.str.equals("CEN") || text.str.equals("CLK") || text.str.equals("WEN") || text.str.equals("SM")) {
                        logic.ports.add(text);
                    }
                    // Each label is compared with A<0> through A<address-1>, so address alone
                    // decides how many address pins the logic block exposes.
                    for(int addr = 0; addr<address; addr++){
                        if(text.str.equals("A<"+addr+">")){
                            logic.ports.add(text);
                        }
                    }
                }
            }
        }
        return logic;
    }

    /**
     * Ports here are chosen only when the returned leaf has no list yet, so the bytewrite state at
     * that first fetch decides them. The _BW name suffix keeps the bytewrite and plain leaves
     * apart.
     */
    private Cell YMXNSAWR_leafcell_XNYN(int mux) {
        String name = "S013HDSP_LEAFCELL_YMX" + mux + "SAWR";
        if (bytewrite){
            name += "_BW";
        }
        Cell ymx = leaf(name);
        if (ymx.ports == null) {
            ymx.ports = new ArrayList<Text>();
            assert ymx.texts != null;
            Iterator<Text> i = ymx.texts.iterator();
            while (i.hasNext()) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
                        ymx.ports.add(text);
                    }
                }
                else if (text.y < portmargin) {
                    // BWEN, DATA and DOUT are matched by prefix, so any label below portmargin
                    // that starts with them becomes a port. indexPort later renumbers only labels
                    // named exactly DATA, DOUT or BWEN.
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

    /**
     * The name gains _V0P11 exactly when update is set, the same flag that picks the suffix of the
     * macro name.
     */
    private Cell XDEC_leafcell_XNYN(int mux) {
        String name = "S013HDSP_LEAFCELL_XDEC_Y" + mux;
        if (update){
            name += "_V0P11";
        }
        Cell xdec = leaf(name);
        return xdec;
    }

    /**
     * Rebuilds the port list at every fetch and takes only the S<2> and S<3> labels on the m2 text
     * layer, and only when sop is set. With sop off, the list comes back empty but not null.
     */
    private Cell SOP_leafcell_XNYN(int mux) {
        String name = "S013HDSP_SOP_Y" + mux;
        Cell sop1 = leaf(name);
        {
            sop1.ports = new ArrayList<Text>();
            assert sop1.texts != null;
            for (Iterator<Text> i = sop1.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m2txtlayer) {
                    if (sop && (text.str.equals("S<3>") || text.str.equals("S<2>"))) {
                        sop1.ports.add(text);
                    }
                }
            }
        }
        return sop1;
    }

    private Cell RWL_DEC_leafcell_XNYN(int mux) {
        String name = "S013HDSP_LEAFCELL_RWL_DEC_Y"+mux;
        Cell rwl = leaf(name);
        return rwl;
    }

    /**
     * Ports are the VDDP, VDDC and VSS labels on m4. They are set only once per leaf, and not at
     * all when the leaf has no texts, which leaves ports null.
     */
    private Cell Dummy_edge_leafcell_XNYN(int mux) {
        String name = "dummy_edge_Y"+mux;
        Cell dummy = leaf(name);
        if (dummy.ports == null && dummy.texts != null) {
            dummy.ports = new ArrayList<Text>();
            assert dummy.texts != null;
            for (Iterator<Text> i = dummy.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
                        dummy.ports.add(text);
                    }
                }
            }
        }
        return dummy;
    }

    /**
     * Uses the same power-port rule as Dummy_edge_leafcell_XNYN for the per-mux pickup that
     * strapcell_XN places at the base of each strap column.
     */
    private Cell S013HDSP_LEAFCELL_pickup(int mux) {
        String name = "S013HDSP_LEAFCELL_pickup_Y"+mux;
        Cell pickup= leaf(name);
        if (pickup.ports == null&&pickup.texts!=null) {
            pickup.ports = new ArrayList<Text>();
            assert pickup.texts != null;
            for (Iterator<Text> i = pickup.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
                        pickup.ports.add(text);
                    }
                }
            }
        }
        return pickup;
    }

    /**
     * The Y4_odd pickup has a fixed name, whatever the mux, and only strapcell_XN_odd uses it.
     */
    private Cell S013HDSP_LEAFCELL_pickup_odd() {
        String name = "S013HDSP_LEAFCELL_pickup_Y4_odd";
        Cell pickup_odd= leaf(name);
        if (pickup_odd.ports == null&&pickup_odd.texts!=null) {
            pickup_odd.ports = new ArrayList<Text>();
            assert pickup_odd.texts != null;
            for (Iterator<Text> i = pickup_odd.texts.iterator(); i.hasNext();) {
                Text text = i.next();
                if (text.layer == m4txtlayer) {
                    if (text.str.equals("VDDP") || text.str.equals("VDDC") || text.str.equals("VSS")) {
                        pickup_odd.ports.add(text);
                    }
                }
            }
        }
        return pickup_odd;
    }

    /**
     * This and the following fetchers return fixed leaf names and touch no ports.
     */
    private Cell strap_cellx2() {
        return leaf("strap_cellx2");
    }

    private Cell S013HDSP_pcap_STWLx4(){
        return leaf("S013HDSP_pcap_STWLx4");
    }

    private Cell S013HDSP_pcap_st_STWLx4(){
        return leaf("S013HDSP_pcap_st_STWLx4");
    }

    private Cell S013HDSP_pcap_bitcellx2(){
        return leaf("S013HDSP_pcap_bitcellx2");
    }

    private Cell S013HDSP_pcap_stx2(){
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

    /**
     * Cached under the macro's instname, so a build's first call builds it and its later calls
     * get that same cell. It stacks the dummy edge, n+1 pcap cells and the STWL
     * cap; rows=64 gives 33 pcap cells.
     */
    private Cell pcap_edge_XNYN(int rows, int mux){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        // n is half the rows. The loop lays n+1 pcap cells above the dummy edge, each at the
        // running height h, in orientation 6.
        int n = rows/2;
        String name = instname + "pcap_edge";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell=S013HDSP_pcap_bitcellx2();
        Cell dummy=Dummy_edge_leafcell_XNYN(mux);
        Cell stwl=S013HDSP_pcap_STWLx4();
        int w=0;
        int h=0;
        k = new Cell(name);
        k.put(dummy,w,h,0);
        h=h+dummy.height;
        for (int i=0;i<n+1;i++){
            k.put(bitcell,w,h,6);
            h=h+bitcell.height;
        }
        k.put(stwl,w,h,6);
        return addCell(k);
    }
    /**
     * Builds the same stack as pcap_edge_XNYN, using the st pcap cell and the st STWL cap, cached
     * under its own name. For example, rows=128 gives 65 st pcap cells.
     */
    private Cell pcap_st_edge_XNYN(int rows, int mux){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        int n = rows/2;
        String name = instname + "pcap_st_edge";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell=S013HDSP_pcap_stx2();
        Cell dummy=Dummy_edge_leafcell_XNYN(mux);
        Cell stwl_st=S013HDSP_pcap_st_STWLx4();
        int w=0;
        int h=0;
        k = new Cell(name);
        k.put(dummy,w,h,0);
        h=h+dummy.height;
        for (int i=0;i<n+1;i++){
            k.put(bitcell,w,h,6);
            h=h+bitcell.height;
        }
        k.put(stwl_st,w,h,6);
        return addCell(k);
    }
    /**
     * Stacks the per-mux pickup and then n+3 strap_cellx2 cells, two more than the n+1 cells in a
     * bit column. rows=64 gives 35 strap cells.
     */
    private Cell strapcell_XN(int rows, int mux){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        int n=rows/2;
        String name = instname + "strapcell";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell=strap_cellx2();
        Cell ymux_pickup=S013HDSP_LEAFCELL_pickup(mux);
        int w=0;
        int h=0;
        k = new Cell(name);
        k.put(ymux_pickup,w,h,0);
        h=h+ymux_pickup.height;
        for (int i=0;i<n+3;i++){
            k.put(bitcell,w,h,0);
            h=h+bitcell.height;
        }
        return addCell(k);
    }

    /**
     * Matches strapcell_XN except for the Y4_odd pickup at its base. The array builders use it as
     * the trailing strap when a mux-4 array ends with 1 or 3 spare slices.
     */
    private Cell strapcell_XN_odd(int rows, int mux){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        int n=rows/2;
        String name = instname + "strapcell_odd";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell=strap_cellx2();
        Cell ymux_pickup=S013HDSP_LEAFCELL_pickup_odd();
        int w=0;
        int h=0;
        k = new Cell(name);
        k.put(ymux_pickup,w,h,0);
        h=h+ymux_pickup.height;
        for (int i=0;i<n+3;i++){
            k.put(bitcell,w,h,0);
            h=h+bitcell.height;
        }
        return addCell(k);
    }

    /**
     * Builds one column of n+1 2x2a cells topped by the 4x2a STWL cell, with h tracking the top of
     * each cell. rows=64 gives 33 cells plus the cap.
     */
    private Cell bitcell_XNY2_a(int rows){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        int n=rows/2;
        String name = instname + "bitcell_2xa";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell_a = S013HDSP_bitcell2x2a();
        Cell bitcell_dbl_a = S013HDSP_STWL_bitcell4x2a();
        int h=0;
        k = new Cell(name);
        for (int i=0;i<n+1;i++){
            k.put(bitcell_a,0,h,0);
            h=h+bitcell_a.height;
        }
        k.put(bitcell_dbl_a,0,h,0);
        return addCell(k);
    }

    /**
     * Mux 4 stacks 2x2a cells under the MID_Y4 cap; any other mux stacks 2x2b cells under the
     * MID_Y8 cap. There is no local counter: each put takes k.height as its y.
     */
    private Cell bitcell_XNY2_mid(int rows, int mux){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        int n=rows/2;
        String name = instname + "bitcell_2xmid";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell_a = S013HDSP_bitcell2x2a();
        Cell bitcell_b = S013HDSP_bitcell2x2b();
        Cell bitcell_dbl_mid_y4 = S013HDSP_STWL_bitcell4x2_MID_Y4();
        Cell bitcell_dbl_mid_y8 = S013HDSP_STWL_bitcell4x2_MID_Y8();
        int w=0;
        k = new Cell(name);
        if(mux==4){
            for (int i=0;i<n+1;i++){
                k.put(bitcell_a,w,k.height,0);
            }
        }
        else{
            for (int i=0;i<n+1;i++){
                k.put(bitcell_b,w,k.height,0);
            }
        }
        if(mux==4){
            k.put(bitcell_dbl_mid_y4,w,k.height,0);
        }
        else{
            k.put(bitcell_dbl_mid_y8,w,k.height,0);
        }
        return addCell(k);
    }

    /**
     * Builds the b counterpart of bitcell_XNY2_a, also n+1 cells and a cap, and stacks by k.height
     * like the mid column.
     */
    private Cell bitcell_XNY2_b(int rows){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        int n = rows/2;
        String name = instname + "bitcell_2xb";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell_b = S013HDSP_bitcell2x2b();
        Cell bitcell_dbl_b = S013HDSP_STWL_bitcell4x2b();
        int w=0;
        k = new Cell(name);
        for (int i=0;i<n+1;i++){
            k.put(bitcell_b,w,k.height,0);
        }
        k.put(bitcell_dbl_b,0,k.height,0);
        return addCell(k);
    }

    /**
     * Pairs a b column at x=0 with an a column at x equal to the b column's width in orientation
     * 6. Both columns come from the cache if this build already made them.
     */
    private Cell bitcell_XNY4_ab(int rows){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        String name = instname + "bitcell_4xab";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell_a = bitcell_XNY2_a(rows);
        Cell bitcell_b = bitcell_XNY2_b(rows);
        int w=bitcell_b.width;
        int h=0;
        k = new Cell(name);
        k.put(bitcell_b,0,h,0);
        k.put(bitcell_a,w,h,6);
        return addCell(k);
    }

    /**
     * Places the YMX leaf at the bottom and mux/4 copies of the 4xab pair side by side above it,
     * the odd-numbered copies in orientation 6. Mux 8 gives two copies and mux 4 gives one.
     */
    private Cell bitcell_ymux_XNYN_ab(int rows, int mux){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        int m=mux/4;
        String name = instname + "bitcell_ymux_ab";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell_ab = null;
        bitcell_ab = bitcell_XNY4_ab(rows);
        Cell ymux=YMXNSAWR_leafcell_XNYN(mux);
        k = new Cell(name);
        int w=0;
        int h=0;
        k.put(ymux,w,0,0);
        h=h+ymux.height;
        for(int i=0;i<m;i++){
            if(i%2==0){
                k.put(bitcell_ab,w,h,0);
                w=w+bitcell_ab.width;
            }
            else{
                k.put(bitcell_ab,w,h,6);
                w=w+bitcell_ab.width;
            }
        }
        return addCell(k);
    }
    /**
     * Builds the slice that carries the mid column, above the YMX leaf: mux 4 gives b then mid;
     * any other mux gives ab, a, then mid. array_XNYNDN_right places it once.
     */
    private Cell bitcell_ymux_XNYN_ab_mid(int rows, int mux){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        String name = instname + "bitcell_ymux_ab_mid";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell_a = bitcell_XNY2_a(rows);
        Cell bitcell_b = bitcell_XNY2_b(rows);
        Cell bitcell_ab = bitcell_XNY4_ab(rows);
        Cell bitcell_mid = bitcell_XNY2_mid(rows,mux);
        Cell ymux=YMXNSAWR_leafcell_XNYN(mux);
        k = new Cell(name);
        int w=0;
        int h=0;
        k.put(ymux,w,0,0);
        h=h+ymux.height;
        if(mux==4){
            k.put(bitcell_b,w,h,0);
            w=w+bitcell_b.width;
            k.put(bitcell_mid,w,h,6);
        }
        else{
            k.put(bitcell_ab,w,h,0);
            w=w+bitcell_ab.width;
            k.put(bitcell_a,w,h,0);
            w=w+bitcell_a.width;
            k.put(bitcell_mid,w,h,6);
        }
        return addCell(k);
    }

    /**
     * Lays bits_l slices left to right after a leading strap, alternating orientation 0 and 6. A
     * strap follows every fourth slice for mux 4 and every second for mux 8. For mux 8 and
     * bits_l=5 the order is strap, S, S', strap, S, S', strap, S, then a final strap, since 5 is
     * odd.
     */
    private Cell array_XNYNDN_left(int rows, int mux, int bits_l){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        String name = instname + "array_left";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = bitcell_ymux_XNYN_ab(rows, mux);
        Cell strap=strapcell_XN(rows,mux);
        Cell strap_odd = strapcell_XN_odd(rows,mux);
        k = new Cell(name);
        int w=0;
        int h=0;
        k.put(strap,w,h,0);
        w=w+strap.width;
        for(int i=0;i<bits_l;i++){
            if(i%2==0){
                k.put(bitcell,w,h,0);
            }
            else{
                k.put(bitcell,w,h,6);
            }
            w=w+bitcell.width;
            if(mux==4){
                if((i+1)%4==0){
                    k.put(strap,w,h,0);
                    w=w+strap.width;
                }
            }
            else{
                if(mux==8){
                    if((i+1)%2==0){
                        k.put(strap,w,h,0);
                        w=w+strap.width;
                    }
                }
            }
        }
        // A trailing strap closes an array that did not end on a strap. For mux 4, a remainder of
        // 1 or 3 slices takes strap_odd and a remainder of 2 takes the plain strap. The trailing
        // put leaves w unchanged because nothing follows it.
        if(mux==4){
            if(bits_l%4!=0){
                if(bits_l%4%2==1){
                    k.put(strap_odd,w,h,0);
                }
                else{
                    k.put(strap,w,h,0);
                }
            }
        }
        else{
            if(mux==8){
                if(bits_l%2!=0){
                    k.put(strap,w,h,0);
                }
            }
        }
        return addCell(k);
    }

    /**
     * Follows the same strap and orientation rules as array_XNYNDN_left, but one even-numbered
     * slice is replaced by the mid slice.
     */
    private Cell array_XNYNDN_right(int rows, int mux, int bits_r){
        assert 8 <= rows && rows <= 512;
        assert rows % 8 == 0;
        String name = instname + "array_right";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = bitcell_ymux_XNYN_ab(rows, mux);
        Cell mid = bitcell_ymux_XNYN_ab_mid(rows, mux);
        Cell strap=strapcell_XN(rows,mux);
        Cell strap_odd = strapcell_XN_odd(rows,mux);
        k = new Cell(name);
        // mid_n = 2*(bits_r/4) is even and below bits_r for any bits_r of 1 or more, so exactly
        // one slice, always one in orientation 0, becomes the mid variant. bits_r=5 gives slice 2,
        // and bits_r=3 gives slice 0.
        int m=bits_r/4;
        int mid_n=m*2;
        int w=0;
        int h=0;
        k.put(strap,w,h,0);
        w=w+strap.width;
        for (int i=0;i<bits_r;i++){
            if(i%2==0){
                if(i==mid_n){
                    k.put(mid,w,h,0);
                }
                else{
                    k.put(bitcell,w,h,0);
                }
            }
            else{
                k.put(bitcell,w,h,6);
            }
            w=w+bitcell.width;
            if(mux==4){
                if((i+1)%4==0){
                    k.put(strap,w,h,0);
                    w=w+strap.width;
                }
            }
            else{
                if(mux==8){
                    if((i+1)%2==0){
                        k.put(strap,w,h,0);
                        w=w+strap.width;
                    }
                }
            }
        }
        if(mux==4){
            if(bits_r%4!=0){
                if(bits_r%4%2==1){
                    k.put(strap_odd,w,h,0);
                }
                else{
                    k.put(strap,w,h,0);
                }
            }
        }
        else{
            if(mux==8){
                if(bits_r%2!=0){
                    k.put(strap,w,h,0);
                }
            }
        }
        return addCell(k);
    }

    /**
     * Stacks rows/8 XDEC leaves (rows=64 gives 8), then has XDEC_CON add the connector cells with
     * the same rows. This happens before addCell registers the cell, so cached copies already
     * include the connectors.
     */
    private Cell xdec_XN(int rows, int mux){
        int m = rows/8;
        String name = instname + "xdec";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell bitcell = XDEC_leafcell_XNYN(mux);
        int h = 0;
        k = new Cell(name);
        for (int i=0;i<m;i++){
            k.put(bitcell,0,h,0);
            h +=bitcell.height;
        }
        XDEC_CON(k,rows,mux);
        return addCell(k);
    }

    /**
     * Steps rows up to a size for the logic leaf: rows=72 gives n=128, and rows=64 stays 64. It
     * then builds bottom to top: the logic leaf, an RWL pair, an xdec pair and the SOP leaf, each
     * pair placing its second copy at x equal to the RWL width in orientation 6.
     */
    private Cell Logic_xdec_sop_rwl_XN(int rows, int mux){
        int n=0;
        if (rows==8){
            n=8;
        }
        else if (rows<=16){
            n=16;
        }
        else if (rows<=32){
            n=32;
        }
        else if (rows<=64){
            n=64;
        }
        else if (rows<=128){
            n=128;
        }
        else if (rows<=256){
            n=256;
        }
        else if (rows<=512){
            n=512;
        }
        String name = instname + "Logic_xdec_sop_rwl";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        Cell xdec = xdec_XN(rows, mux);
        Cell rwl=RWL_DEC_leafcell_XNYN(mux);
        Cell sop=SOP_leafcell_XNYN(mux);
        // The logic leaf receives n and the mux, so its count of address ports follows n*mux, not
        // the exact row count.
        Cell logic=Logic_leafcell_XNYN(n, mux);
        k = new Cell(name);
        int h = 0;
        int w=rwl.width;
        k.put(logic,0,h,0);
        h = h+logic.height;
        k.put(rwl,0,h,0);
        k.put(rwl,w,h,6);
        h = h+rwl.height;
        k.put(xdec,0,h,0);
        k.put(xdec,w,h,6);
        h = h+xdec.height;
        k.put(sop,0,h,6);
        return addCell(k);
    }

    /**
     * The name encodes size and every option flag, so getCell reuses a macro only when it was
     * built with the same settings. The subcells below are cached under that name and "_" too.
     */
    private Cell S013EELPSP_XNYNDN(int x, int mux, int bits){
        assert 64 <= x && x <= 512;
        assert x % 8 == 0;
        assert mux == 8 ||mux == 16||mux == 32;
        if(mux==8){
            assert 2 <= bits && bits <= 64;
        }
        else if(mux==16){
            assert 2 <= bits && bits <= 32;
        }
        else if(mux==32){
            assert 2 <= bits && bits <= 16;
        }
        String name = "S013EELPSP_X" + x + "Y" + mux+"D" + bits;
        if (bytewrite) {
            name += "_BW";
        }
        if (rowredundancy){
            name += "_RD";
        }
        if (sop) {
            name += "_S";
        }
        if (update) {
            name += "_V0P11";
        }else{
            name += "_V0P10";
        }
        // instname is assigned before the cache lookup, so it changes even when the macro is
        // reused, and every builder below reads the prefix of this call.
        instname = name + "_";
        Cell k = null;
        k = getCell(name);
        if (k != null) {
            return k;
        }
        // Bits are split with the odd bit going right: bits=7 gives 3 slices on the left and 4 on
        // the right.
        Cell edge = pcap_edge_XNYN(x,mux);
        Cell left = array_XNYNDN_left(x,mux,bits/2);
        Cell right = array_XNYNDN_right(x,mux,bits/2+bits%2);
        Cell xdec = Logic_xdec_sop_rwl_XN(x,mux);
        Cell edge_st = pcap_st_edge_XNYN(x,mux);
        // Blocks go left to right, each at x = k.width, the width reached so far: edge at 220,
        // left array, mirrored edge, decoder block, st edge, right array, mirrored edge. The final
        // width adds 220 on the right to match the left offset, and the height gains 490.
        k = new Cell(name);
        k.put(edge,220,0,0);
        k.put(left,k.width,0,0);
        k.put(edge,k.width,0,6);
        k.put(xdec,k.width,0,0);
        k.put(edge_st,k.width,0,0);
        k.put(right,k.width,0,0);
        k.put(edge,k.width,0,6);
        k.width+=220;
        k.height+=490;
        return addCell(k);
    }

    @Override
    protected Cell top(int x, int mux, int bits) {
        Cell k = S013EELPSP_XNYNDN(x, mux, bits);
        return k;
    }

    @Override
    protected void indexPort(Text[] texts) {
        int d = 0, q = 0, bwen=0;
        for (int i = 0; i < texts.length; i++) {
            if (texts[i].str.equals("DATA")) {
                texts[i].str = "D[" + (d++) + "]";
            }
            else if (texts[i].str.equals("DOUT")) {
                texts[i].str = "Q[" + (q++) + "]";
            }
            else if (texts[i].str.equals("BWEN")) {
                texts[i].str = "BWEN[" + (bwen++) + "]";
            }
        }
    }

    /**
     * Word limits are 64 to 512 rows times mux, matching the row asserts in S013EELPSP_XNYNDN; mux
     * 8 allows 512..4096. Bit limits match those asserts as well, and words need not be a
     * multiple of mux here. Only mux 8 is accepted: the decoder connectors and the straps are
     * placed for mux 4 and 8 alone.
     */
    @Override
    public boolean checkSize(int words, int mux, int bits) {
        // The mux test comes first. For example, (2048, 8, 32) returns true, (256, 8, 32) returns
        // false for being under 512 words, and (2048, 16, 16) returns false at once.
        if (mux != 8) {
            return false;
        }
        else if(mux==8){
            if(words<512||4096<words||bits<2||64<bits){
                return false;
            }
        }
        else if(mux==16){
            if(words<1024||8192<words||bits<2||32<bits){
                return false;
            }
        }
        else if(mux==32){
            if(words<2048||16384<words||bits<2||16<bits){
                return false;
            }
        }
        return true;
    }
}
