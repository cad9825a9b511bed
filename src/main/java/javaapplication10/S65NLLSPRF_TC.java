/*
 * Builds a memory layout by tiling named leaf cells into larger cells. Small helpers fetch leaves
 * with leaf(). Builders stack leaves and earlier results with Cell.put into bit columns, dummy
 * columns, power overlays, decoder strips and edge-capped arrays, then pass each result to
 * addCell. Builders that first look up their generated name with getCell return the stored cell,
 * so repeated calls with equal parameters share it. Generated names encode word, mux, align and
 * the bytewrite, rowredundancy and sop flags. top() hands its sizes to S65NLLSPRF_XNYNDN,
 * checkSize limits the accepted sizes, and indexPort renames data ports into indexed bus names.
 */
package javaapplication10;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fills in three S65NLLMemory overrides (top, indexPort and checkSize); the private builders use
 * the inherited leaf, getCell and addCell helpers, and some read the bytewrite, rowredundancy and
 * sop flags.
 */
public class S65NLLSPRF_TC extends S65NLLMemory{
    /**
     * Wraps the Q374HP_2x2 leaf at the origin, orientation 0, in a cell named Q374_bitcell; there
     * is no getCell lookup, so each call hands a fresh Cell to addCell.
     */
    private Cell Q374HP_2x2_cell(){
        String name = "Q374_bitcell";
        Cell b1b = leaf("Q374HP_2x2");
        Cell cell = new Cell(name);
        cell.put(b1b, 0, 0, 0);
        return addCell(cell);
    }

    /**
     * Returns the strap leaf itself rather than a wrapper, so its width is the leaf's own width;
     * Q374HP_top_620 asserts that width equals the bit cell's.
     */
    private Cell Q374HP_STRAPX2_PG_cell(){
        Cell b1b = leaf("Q374HP_STRAPX2_PG");
        return b1b;
    }

    private Cell Q374HP_TBDUMMYX2_PG_cell(){
        Cell b1b = leaf("Q374HP_TBDUMMYX2_PG");
        return b1b;
    }

    /**
     * Stacks word/2 Q374_bitcell instances, each put at the cell's current height, and caps the
     * column with one strap. For word 16 that is 8 bit cells and then the strap; word 34 gives 17
     * bit cells. The width assert keeps the strap aligned with the column.
     */
    private Cell Q374HP_top_620(int word){
        assert(word == 8 || word == 16 || word == 24 || word == 32 || word == 34);
        String str = "Q374HP_" + word + "_top_HS1P";
        Cell bit_cell = Q374HP_2x2_cell();
        Cell strap_cell = Q374HP_STRAPX2_PG_cell();
        assert(bit_cell.width == strap_cell.width);
        Cell cell = new Cell(str);
        for(int x = 0; x < word/2; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(strap_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Fixed-size form of Q374HP_top_620: 32 Q374_bitcell instances (the count word 64 would give,
     * 64/2) and then one strap, in a cell named Q374HP_64x2_HS1P.
     */
    private Cell Q374HP_64x2_cell(){
        String name = "Q374HP_64x2_HS1P";
        Cell bit_cell = Q374HP_2x2_cell();
        Cell strap_cell = Q374HP_STRAPX2_PG_cell();
        Cell cell = new Cell(name);
        for(int x = 0; x < 32; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(strap_cell, 0, cell.height, 0);
        return addCell(cell);
    }
    
    /**
     * Two dummy leaves stacked vertically, the lower with orientation 0 and the upper with
     * orientation 4; bitcell_dummy_lr_2B_620 uses the opposite order. This pair is the repeat unit
     * of the A-type dummy columns.
     */
    private Cell bitcell_dummy_lr_2A_620(){
        String str = "bitcell_dummy_lr_2A_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null){
            return cell;
        }
        Cell b1b = smic_062swl_hvt_dummycell_v0p0();
        cell = new Cell(str);
        // The upper instance starts exactly one leaf height above the lower, so the pair is two
        // leaf rows tall.
        int y=b1b.height;
        cell.put(b1b, 0, 0*y, 0);
        cell.put(b1b, 0, 1*y, 4);
        return addCell(cell);
    }

    /**
     * These wrappers only map a method name to a leaf name and add nothing else.
     */
    private Cell smic_062swl_hvt_bitcell_v0p0(){
        return leaf("65smic_062swl_hvt_bitcell_v0p0");
    }
    private Cell smic_062swl_hvt_edge_v0p0(){
        return leaf("65smic_062swl_hvt_edge_v0p0");
    }
    private Cell smic_062swl_hvt_strap_v0p0(){
        return leaf("65smic_062swl_hvt_strap_v0p0");
    }
    private Cell smic_062swl_hvt_dummycell_v0p0(){
        return leaf("65smic_062swl_hvt_dummycell_v0p0");
    }
    private Cell smic_062swl_hvt_dummycell_v0p0_st(){
        return leaf("65smic_062swl_hvt_dummycell_v0p0_st");
    }
    
    /**
     * Leaf names come straight from the parameters: mux 4 gives Y4_TOP_POWER, and
     * A_POWER_XNYN_620(32, 2) gives A_POWER_X32Y2_620.
     */
    private Cell YN_TOP_POWER(int mux){
        String str = "Y" + mux + "_TOP_POWER";
        return leaf(str);
    }
    private Cell A_POWER_XNYN_620(int word, int mux){
        String str = "A_POWER_X" + word + "Y" + mux + "_620";
        return leaf(str);
    }
    private Cell CN_DM_RF(){
        return leaf("CN_DM_RF");
    }
    
    /**
     * Resolves the per-mux leaf, for example YMX1SAWRx2_BW for mux 1 with bytewrite set, and fills
     * its ports list. A leaf whose ports list is already non-null is returned untouched, so the
     * text scan runs only while ports is null.
     */
    private Cell YMXNSAWR(int mux){
        String str = "YMX" + mux + "SAWR";
        if (mux == 1) str += "x2";
        if(bytewrite) str += "_BW";
        Cell cell = leaf(str);
        if(cell.ports != null) return cell;
        cell.ports = new ArrayList<>();
        assert(cell.texts != null);
        // Port rule: texts on m4txtlayer become ports only if named VDD or VSS. Texts on any other
        // layer must lie below portmargin in y and start with DATA or DOUT, or with BWEN when
        // bytewrite is set. BWEN texts are skipped when bytewrite is false.
        for(Iterator<Text> i = cell.texts.iterator(); i.hasNext();){
            Text text = i.next();
            if(text.layer == m4txtlayer){
                if(text.str.equals("VDD") || text.str.equals("VSS")){
                    cell.ports.add(text);
                }
            }else if(text.y < portmargin){
                if(bytewrite && text.str.startsWith("BWEN")){
                    cell.ports.add(text);
                }
                if(text.str.startsWith("DATA")
                   || text.str.startsWith("DOUT")
                   ){
                    cell.ports.add(text);
                }
            }
        }
        return cell;
    }
    private Cell YMUXN_CAP_LEFT(int mux){
        String str = "YMUX" + mux + "_CAP_LEFT";
        return leaf(str);
    }
    private Cell YMUXN_CAP_RIGHT(int mux){
        String str = "YMUX" + mux + "_CAP_RIGHT";
        return leaf(str);
    }

    /**
     * Picks the logic leaf for the smallest row count w that covers word: 32 only when word is
     * exactly 32, otherwise 64, 128 or 256. For word 40 with mux 2 and no flags, w is 64 and the
     * leaf is Logic_leafcell_X64Y2. Above 256, w stays 0.
     */
    private Cell Logic_leafcell_XNYN(int word, int mux){
        int w = 0;
        if     (word ==  32) w =  32;
        else if(word <=  64) w =  64;
        else if(word <= 128) w = 128;
        else if(word <= 256) w = 256;
        String str="";
        // Suffix rule: both flags give _RD_S, rowredundancy alone gives _RD, sop alone gives _S,
        // and neither gives no suffix. XDECNYN_RF builds its own name with the same rule.
        if(rowredundancy == true && sop == true){
            str = "Logic_leafcell_X" + w + "Y" + mux + "_RD_S";
        }else
        if(rowredundancy == true){
            str = "Logic_leafcell_X" + w + "Y" + mux + "_RD";
        }else
        if(sop == true){
            str = "Logic_leafcell_X" + w + "Y" + mux + "_S";
        }else{
            str = "Logic_leafcell_X" + w + "Y" + mux;
        }
        Cell cell = leaf(str);
        if(cell.ports != null) return cell;
        cell.ports = new ArrayList<>();
        assert(cell.texts != null);
        // Same lazy port fill as YMXNSAWR. Power comes from m4txtlayer. Below portmargin it takes
        // CEN, CLK, WEN and every text starting with A[, plus RDE when rowredundancy is set and
        // S[0] to S[2] when sop is set. Other S[ indices are not taken.
        for(Iterator<Text> i = cell.texts.iterator(); i.hasNext();){
            Text text = i.next();
            if(text.layer == m4txtlayer){
                if(text.str.equals("VDD") || text.str.equals("VSS")){
                    cell.ports.add(text);
                }
            }else if(text.y < portmargin){
                if(rowredundancy == true && text.str.equals("RDE")){
                    cell.ports.add(text);
                }
                if(sop == true){
                    if     (text.str.equals("S[0]")){
                        cell.ports.add(text);
                    }else if(text.str.equals("S[1]")){
                        cell.ports.add(text);
                    }else if(text.str.equals("S[2]")){
                        cell.ports.add(text);
                    }
                }
                if(text.str.equals("CEN" )
                   || text.str.equals("CLK" )
                   || text.str.equals("WEN" )
                   || text.str.startsWith("A[")
                   ){
                    cell.ports.add(text);
                }
            }
        }
        return cell;
    }
    /**
     * XDECNYN_RF places this leaf on top of every decoder strip, whether or not sop is set.
     */
    private Cell SOP_DC_RF(){
        String str="";
        str = "SOP_DC_RF";
        return leaf(str);
    }
    
    /**
     * XDECN_RF uses XDEC1 to XDEC3 for a trailing 8, 16 or 24 words and XDEC4 for each full
     * 32-word block.
     */
    private Cell LEAF_XDEC1_RF(){return leaf("LEAF_XDEC1_RF");}
    private Cell LEAF_XDEC2_RF(){return leaf("LEAF_XDEC2_RF");}
    private Cell LEAF_XDEC3_RF(){return leaf("LEAF_XDEC3_RF");}
    private Cell LEAF_XDEC4_RF(){return leaf("LEAF_XDEC4_RF");}
    
    /**
     * The methods are named XDEC_CON but fetch leaves named LEAF_CON_...; XDEC_CON_RF overlays
     * them on the decoder stack.
     */
    private Cell XDEC_CON_PXA0_RF(){return leaf("LEAF_CON_PXA0_RF");}
    private Cell XDEC_CON_PXA1_RF(){return leaf("LEAF_CON_PXA1_RF");}
    private Cell XDEC_CON_PXA2_RF(){return leaf("LEAF_CON_PXA2_RF");}
    private Cell XDEC_CON_PXA3_RF(){return leaf("LEAF_CON_PXA3_RF");}
    private Cell XDEC_CON_PXB0_RF(){return leaf("LEAF_CON_PXB0_RF");}
    private Cell XDEC_CON_PXB1_RF(){return leaf("LEAF_CON_PXB1_RF");}
    private Cell XDEC_CON_PXB2_RF(){return leaf("LEAF_CON_PXB2_RF");}
    private Cell XDEC_CON_PXB3_RF(){return leaf("LEAF_CON_PXB3_RF");}
    private Cell XDEC_CON_PXC0_RF(){return leaf("LEAF_CON_PXC0_RF");}
    private Cell XDEC_CON_PXC1_RF(){return leaf("LEAF_CON_PXC1_RF");}

    /**
     * Two-by-two tile of the bit cell leaf: the bottom row has orientations 0 then 6, the top row
     * 4 then 2, and each leaf is offset by its own width and height. The tile is two leaf rows
     * tall, so word/2 tiles give word rows in the column builders.
     */
    private Cell smic_062_bitcellx4a(){
        String str = "smic_062_bitcellx4a_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell b1b = smic_062swl_hvt_bitcell_v0p0();
        cell = new Cell(str);
        int x=b1b.width;
        int y=b1b.height;
        cell.put(b1b, 0  , 0  , 0);
        cell.put(b1b, 0+x, 0  , 6);
        cell.put(b1b, 0  , 0+y, 4);
        cell.put(b1b, 0+x, 0+y, 2);
        return addCell(cell);
    }
    
    /**
     * The same 2x2 tile with each row's orientations swapped (6 then 0 below, 2 then 4 above). The
     * B-type segments use it, so stacked segments alternate between the two tiles.
     */
    private Cell smic_062_bitcellx4b(){
        String str = "smic_062_bitcellx4b_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell b1b = smic_062swl_hvt_bitcell_v0p0();
        cell = new Cell(str);
        int x=b1b.width;
        int y=b1b.height;
        cell.put(b1b, 0  , 0  , 6);
        cell.put(b1b, 0+x, 0  , 0);
        cell.put(b1b, 0  , 0+y, 2);
        cell.put(b1b, 0+x, 0+y, 4);
        return addCell(cell);
    }

    /**
     * Two edge leaves side by side with orientations 0 then 6; smic_062_edge_x2b swaps them. The
     * column builders assert that the pair's width equals a bit tile's width.
     */
    private Cell smic_062_edge_x2a(){
        String str = "smic_062_edge_x2a_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell b1b = smic_062swl_hvt_edge_v0p0();
        cell = new Cell(str);
        int x=b1b.width;
        cell.put(b1b, 0  , 0  , 0);
        cell.put(b1b, 0+x, 0  , 6);
        return addCell(cell);
    }

    private Cell smic_062_edge_x2b(){
        String str = "smic_062_edge_x2b_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell b1b = smic_062swl_hvt_edge_v0p0();
        cell = new Cell(str);
        int x=b1b.width;
        cell.put(b1b, 0  , 0  , 6);
        cell.put(b1b, 0+x, 0  , 0);
        return addCell(cell);
    }

    /**
     * Two strap leaves side by side with orientations 0 then 6, as wide as a bit tile.
     */
    private Cell smic_062_strap_x2(){
        String str = "smic_062_strap_x2_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell b1b = smic_062swl_hvt_strap_v0p0();
        cell = new Cell(str);
        int x=b1b.width;
        cell.put(b1b, 0  , 0  , 0);
        cell.put(b1b, 0+x, 0  , 6);
        return addCell(cell);
    }

    /**
     * A-type segment closed at both ends: strap (orientation 0) at the bottom, edge row (4),
     * word/2 bit tiles, edge row (0), and strap (4) on top. a_xNy2_ab_620 uses it as the topmost
     * segment and passes 34 only to this A variant.
     */
    private Cell a_xNy2_a_top_620(int word){
        assert(word == 8 || word == 16 || word == 24 || word == 32 || word == 34);
        String str = "a_x" + word + "y2_a_top_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = smic_062_bitcellx4a();
        Cell edge_cell = smic_062_edge_x2a();
        Cell strap_cell = smic_062_strap_x2();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < word/2; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        cell.put(strap_cell, 0, cell.height, 4);
        return addCell(cell);
    }

    /**
     * B-type top segment: x4b tiles and x2b edges, with the strap at orientation 4 below and 0
     * above. Word 34 is excluded because a_xNy2_ab_620 picks a B top only for an odd segment
     * count, which never happens with a 34-row top.
     */
    private Cell a_xNy2_b_top_620(int word){
        assert(word == 8 || word == 16 || word == 24 || word == 32);
        String str = "a_x" + word + "y2_b_top_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = smic_062_bitcellx4b();
        Cell edge_cell = smic_062_edge_x2b();
        Cell strap_cell = smic_062_strap_x2();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 4);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < word/2; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        cell.put(strap_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Interior 32-row A segment: strap, edge, 16 tiles and edge, with no strap above; the next
     * segment stacked on it starts with its own strap.
     */
    private Cell a_x32y2_a_620(){
        String str = "a_x32y2_a_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = smic_062_bitcellx4a();
        Cell edge_cell = smic_062_edge_x2a();
        Cell strap_cell = smic_062_strap_x2();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < 16; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Interior 32-row B segment of 16 x4b tiles; a_xNy2_ab_620 places it at odd segment indices.
     */
    private Cell a_x32y2_b_620(){
        String str = "a_x32y2_b_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = smic_062_bitcellx4b();
        Cell edge_cell = smic_062_edge_x2b();
        Cell strap_cell = smic_062_strap_x2();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 4);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < 16; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Base segment of every column that has at least one full segment: like a_x32y2_a_620 but with
     * 17 tiles, which is 34 rows.
     */
    private Cell a_x34y2_a_620(){
        String str = "a_x34y2_a_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = smic_062_bitcellx4a();
        Cell edge_cell = smic_062_edge_x2a();
        Cell strap_cell = smic_062_strap_x2();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < 17; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Builds the full bit column as a stack of segments: a 34-row A base, then 32-row segments
     * alternating B, A, B…, then a top segment closed by straps. Odd indices get B and even
     * indices get A. The top takes index x, so the alternation carries on into it.
     */
    private Cell a_xNy2_ab_620(int word){
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        String str = "a_x" + word + "y2_ab_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        // Splits word into x full 32-row segments and a remainder y, which is 0, 8, 16 or 24
        // because word % 8 is 0.
        int x = word/32;
        int y = word%32;
        // With no remainder, the last full segment becomes the top: x drops by one and the top
        // holds 32 rows, or 34 if no segment is left. Traces: word 32 gives x 0 and one A top of
        // 34 rows; word 64 gives a 34 base and a B top of 32; word 104 gives 34, B 32, A 32 and a
        // B top of 8.
        if(y == 0){
            y = --x > 0 ? 32 : 34;
        }
        Cell a_xNy2_2_top_cell = x%2 == 1 ? a_xNy2_b_top_620(y) : a_xNy2_a_top_620(y);
        // Each interior cell is fetched only when the loop uses it: index 0 needs x ≥ 1, index 1
        // needs x ≥ 2 and index 2 needs x ≥ 3. The null placeholders are therefore never placed.
        Cell a_xNy2_2_32_cell = x >= 3 ? a_x32y2_a_620() : null;
        Cell a_xNy2_2_bw_cell = x >= 2 ? a_x32y2_b_620() : null;
        Cell a_xNy2_2_34_cell = x >= 1 ? a_x34y2_a_620() : null;
        cell = new Cell(str);
        for(int i = 0; i < x; i++){
            Cell cell_a;
            if(i == 0){
                cell_a = a_xNy2_2_34_cell;
            }else if((i % 2) == 1){
                cell_a = a_xNy2_2_bw_cell;
            }else{
                cell_a = a_xNy2_2_32_cell;
            }
            cell.put(cell_a, 0, cell.height, 0);
        }
        cell.put(a_xNy2_2_top_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Mirror of bitcell_dummy_lr_2A_620, with orientation 4 below and 0 above; it is the repeat
     * unit of the B-type dummy columns.
     */
    private Cell bitcell_dummy_lr_2B_620(){
        String str = "bitcell_dummy_lr_2B_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell b1b = smic_062swl_hvt_dummycell_v0p0();
        cell = new Cell(str);
        int y=b1b.height;
        cell.put(b1b, 0, 0*y, 4);
        cell.put(b1b, 0, 1*y, 0);
        return addCell(cell);
    }
    /**
     * Dummy counterpart of a_xNy2_a_top_620, with the same strap/edge/units/edge/strap stack. It
     * uses the 2A dummy pair and single edge and strap leaves instead of x2 pairs, and each pair
     * is two rows tall, so word/2 pairs give word rows.
     */
    private Cell bitcellNx1A_dummy_top_620(int word){
        assert(word == 8 || word == 16 || word == 24 || word == 32 || word == 34);
        String str = "bitcell" + word + "x1A_dummy_top_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_lr_2A_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < word/2; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        cell.put(strap_cell, 0, cell.height, 4);
        return addCell(cell);
    }

    /**
     * B-type dummy top: the edges use orientations 2 and 6 here instead of 4 and 0, and the straps
     * flip to 4 below and 0 above. Word 34 is excluded for the same reason as in a_xNy2_b_top_620.
     */
    private Cell bitcellNx1B_dummy_top_620(int word){
        assert(word == 8 || word == 16 || word == 24 || word == 32);
        String str = "bitcell" + word + "x1B_dummy_top_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_lr_2B_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 4);
        cell.put(edge_cell, 0, cell.height, 2);
        for(int x = 0; x < word/2; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 6);
        cell.put(strap_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Interior 32-row A dummy segment with 16 pairs and no closing strap.
     */
    private Cell bitcell32x1A_dummy_620(){
        String str = "bitcell32x1A_dummy_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_lr_2A_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < 16; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * Interior 32-row B dummy segment, with the 2 and 6 edge orientations of the B side.
     */
    private Cell bitcell32x1B_dummy_620(){
        String str = "bitcell32x1B_dummy_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_lr_2B_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 4);
        cell.put(edge_cell, 0, cell.height, 2);
        for(int x = 0; x < 16; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 6);
        return addCell(cell);
    }
    /**
     * 34-row dummy base segment with 17 pairs.
     */
    private Cell bitcell34x1A_dummy_620(){

        String str = "bitcell34x1A_dummy_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_lr_2A_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < 17; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * The same two-leaf stacking as the lr_2A pair but built from the _st dummy leaf. These pairs
     * feed the _st columns, which only the left edge of array_XNYNDN_right_RF uses.
     */
    private Cell bitcell_dummy_left_2A_st_620(){
        String str = "bitcell_dummy_left_2A_st_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell b1b = smic_062swl_hvt_dummycell_v0p0_st();
        cell = new Cell(str);
        int y=b1b.height;
        cell.put(b1b, 0, 0*y, 0);
        cell.put(b1b, 0, 1*y, 4);
        return addCell(cell);
    }
    /**
     * _st mirror pair, with orientation 4 below and 0 above.
     */
    private Cell bitcell_dummy_left_2B_st_620(){
        String str = "bitcell_dummy_left_2B_st_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell b1b = smic_062swl_hvt_dummycell_v0p0_st();
        cell = new Cell(str);
        int y=b1b.height;
        cell.put(b1b, 0, 0*y, 4);
        cell.put(b1b, 0, 1*y, 0);
        return addCell(cell);
    }
    /**
     * _st version of the A dummy top segment.
     */
    private Cell bitcellNx1A_dummy_st_top_620(int word){
        assert(word == 8 || word == 16 || word == 24 || word == 32 || word == 34);
        String str = "bitcell" + word + "x1A_dummy_st_top_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_left_2A_st_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < word/2; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        cell.put(strap_cell, 0, cell.height, 4);
        return addCell(cell);
    }

    /**
     * _st version of the B dummy top segment; word 34 is excluded as in the other B tops.
     */
    private Cell bitcellNx1B_dummy_st_top_620(int word){
        assert(word == 8 || word == 16 || word == 24 || word == 32);
        String str = "bitcell" + word + "x1B_dummy_st_top_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_left_2B_st_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 4);
        cell.put(edge_cell, 0, cell.height, 2);
        for(int x = 0; x < word/2; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 6);
        cell.put(strap_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * _st interior A segment with 16 pairs.
     */
    private Cell bitcell32x1A_dummy_st_620(){
        String str = "bitcell32x1A_dummy_st_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_left_2A_st_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < 16; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * _st interior B segment with 16 pairs.
     */
    private Cell bitcell32x1B_dummy_st_620(){
        String str = "bitcell32x1B_dummy_st_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_left_2B_st_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 4);
        cell.put(edge_cell, 0, cell.height, 2);
        for(int x = 0; x < 16; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 6);
        return addCell(cell);
    }
    /**
     * _st 34-row base segment with 17 pairs.
     */
    private Cell bitcell34x1A_dummy_st_620(){

        String str = "bitcell34x1A_dummy_st_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell bit_cell = bitcell_dummy_left_2A_st_620();
        Cell edge_cell = smic_062swl_hvt_edge_v0p0();
        Cell strap_cell = smic_062swl_hvt_strap_v0p0();
        assert(bit_cell.width == edge_cell.width);
        assert(bit_cell.width == strap_cell.width);
        cell = new Cell(str);
        cell.put(strap_cell, 0, 0, 0);
        cell.put(edge_cell, 0, cell.height, 4);
        for(int x = 0; x < 17; x++){
            cell.put(bit_cell, 0, cell.height, 0);
        }
        cell.put(edge_cell, 0, cell.height, 0);
        return addCell(cell);
    }


    /**
     * Dummy column that follows the same segment plan as a_xNy2_ab_620: a 34-row base, alternating
     * B/A 32-row segments, and a parity-chosen top with the same remainder fold. Its segment
     * sequence therefore matches the bit column's for the same word.
     */
    private Cell bitcellN_dummy_620(int word){
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        String str = "bitcell" + word + "_dummy_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        int x = word/32;
        int y = word%32;
        if(y == 0){
            y = --x > 0 ? 32 : 34;
        }
        Cell top_cell = x%2 == 1 ? bitcellNx1B_dummy_top_620(y) : bitcellNx1A_dummy_top_620(y);
        Cell dummy_32_cell = x >= 3 ? bitcell32x1A_dummy_620() : null;
        Cell dummy_bw_cell = x >= 2 ? bitcell32x1B_dummy_620() : null;
        Cell dummy_34_cell = x >= 1 ? bitcell34x1A_dummy_620() : null;
        cell = new Cell(str);
        for(int i = 0; i < x; i++){
            Cell cell_a;
            if(i == 0){
                cell_a = dummy_34_cell;
            }else if((i % 2) == 1){
                cell_a = dummy_bw_cell;
            }else{
                cell_a = dummy_32_cell;
            }
            cell.put(cell_a, 0, cell.height, 0);
        }
        cell.put(top_cell, 0, cell.height, 0);
        return addCell(cell);
    }
    /**
     * Same plan as bitcellN_dummy_620, built from the _st dummy segments.
     */
    private Cell bitcellN_dummy_st_620(int word){
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        String str = "bitcell" + word + "_dummy_st_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        int x = word/32;
        int y = word%32;
        if(y == 0){
            y = --x > 0 ? 32 : 34;
        }
        Cell top_cell = x%2 == 1 ? bitcellNx1B_dummy_st_top_620(y) : bitcellNx1A_dummy_st_top_620(y);
        Cell dummy_32_cell = x >= 3 ? bitcell32x1A_dummy_st_620() : null;
        Cell dummy_bw_cell = x >= 2 ? bitcell32x1B_dummy_st_620() : null;
        Cell dummy_34_cell = x >= 1 ? bitcell34x1A_dummy_st_620() : null;
        cell = new Cell(str);
        for(int i = 0; i < x; i++){
            Cell cell_a;
            if(i == 0){
                cell_a = dummy_34_cell;
            }else if((i % 2) == 1){
                cell_a = dummy_bw_cell;
            }else{
                cell_a = dummy_32_cell;
            }
            cell.put(cell_a, 0, cell.height, 0);
        }
        cell.put(top_cell, 0, cell.height, 0);
        return addCell(cell);
    }
    /**
     * Power overlay for a bit column, split into segments but without the remainder fold: x
     * segments (the first a 34 variant, the rest 32) plus a y-row top only when y > 0. Word 64
     * gives a 34 piece and a 32 piece with no top; word 72 adds an 8-row top. Mux 1 is treated as
     * 2, and the cell name uses 2 as well.
     */
    private Cell AN_POWER_XN_1_620(int mux, int word){
        assert(mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16);
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        if(mux == 1) mux = 2;
        String str = "A" + mux + "_POWER_X" + word + "_1_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        int x = word/32;
        int y = word%32;
        // Each leaf is fetched only in the cases that place it, so the null ones are never put.
        Cell a_xNyM_top_cell = y > 0 ? A_POWER_XNYN_620(y,  mux) : null;
        Cell a_xNyM_32_cell  = x > 1 ? A_POWER_XNYN_620(32, mux) : null;
        Cell a_xNyM_34_cell  = x > 0 ? A_POWER_XNYN_620(34, mux) : null;
        cell = new Cell(str);
        for(int i = 0; i < x; i++){
            Cell cell_a;
            if(i==0){
                cell_a = a_xNyM_34_cell;
            }else{
                cell_a = a_xNyM_32_cell;
            }
            cell.put(cell_a, 0, cell.height, 0);
        }
        if(y != 0){
            cell.put(a_xNyM_top_cell, 0, cell.height, 0);
        }
        return addCell(cell);
    }

    /**
     * Column group: the bit column at the origin, a second copy to its right with orientation 6
     * only for mux 4, the power overlay at the origin over them, and the top power strip stacked
     * above. The width assert ties the overlay to mux/2 bit columns, so mux 4 needs two. The
     * height assert keeps the overlay below the top of the bit column.
     */
    private Cell YN_XN_1_620(int mux, int word){
        assert(mux == 2 || mux == 4 || mux == 8 || mux == 16);
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        String str = "Y" + mux + "_X" + word + "_1_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell YN_TOP_POWER  = YN_TOP_POWER(mux);
        Cell A2_XN_1_cell = a_xNy2_ab_620(word);
        Cell A2_POWER_1_cell = AN_POWER_XN_1_620(mux, word);
        assert(A2_POWER_1_cell.width == YN_TOP_POWER.width);
        assert(A2_POWER_1_cell.width == A2_XN_1_cell.width*mux/2);
        assert(A2_POWER_1_cell.height < A2_XN_1_cell.height);
        cell = new Cell(str);
        cell.put(A2_XN_1_cell, 0, 0, 0);
        if(mux == 4){
            cell.put(A2_XN_1_cell, cell.width, 0, 6);
        }
        cell.put(A2_POWER_1_cell, 0, 0, 0);
        cell.put(YN_TOP_POWER, 0, cell.height, 0);
        return addCell(cell);
    }
    /**
     * Mux leaf at the origin with the column group stacked on it. Mux 1 reuses the mux-2 group and
     * is named D2 instead of D1. Bytewrite builds get _BW in the name and the _BW mux leaf, so the
     * two variants cache separately.
     */
    private Cell YN_XN_D1_620(int mux, int word){
        assert(mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16);
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        String str = "Y" + mux + "_X" + word + "_D" + (mux == 1 ? 2 : 1);
        str += bytewrite ? "_BW_620_HS1P" : "_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell YMXN_cell    = YMXNSAWR(mux);
        Cell YN_XN_1_cell = YN_XN_1_620(mux == 1 ? 2: mux, word);
        assert(YMXN_cell.width == YN_XN_1_cell.width);
        cell = new Cell(str);
        cell.put(YMXN_cell, 0, 0, 0);
        cell.put(YN_XN_1_cell, 0, cell.height, 0);
        return addCell(cell);
    }
    /**
     * Two D1 units side by side, the right one with orientation 6. The name reads D4 for mux 1 and
     * D2 otherwise, twice the D1 unit's count.
     */
    private Cell YN_XN_D2_620(int mux, int word){
        assert(mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16);
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        String str = "Y" + mux + "_X" + word + "_D" + (mux == 1 ? 4 : 2);
        str += bytewrite ? "_BW_620_HS1P" : "_620_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell YD1 = YN_XN_D1_620(mux, word);
        cell = new Cell(str);
        cell.put(YD1, 0, 0, 0);
        cell.put(YD1, cell.width, 0, 6);
        return addCell(cell);
    }
    
    /**
     * Right-half array: a left edge column (cap, _st dummy column, CN_DM_RF), the data units, and
     * a right edge column (cap, normal dummy column, CN_DM_RF). x is the align count of one
     * YN_XN_D2_620 unit, so align/x full units are placed and one D1 unit covers any remainder.
     */
    private Cell array_XNYNDN_right_RF(int word, int mux, int align){
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        assert(mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16);
        assert(1 <= align && align <= 128);
        if(mux == 1) assert(2 <= align && align % 2 == 0);
        String str;
        if(bytewrite){
            str = "array_X" + word + "Y" + mux + "D" + align + "_right_BW_RF_HS1P";
        }else{
            str = "array_X" + word + "Y" + mux + "D" + align + "_right_RF_HS1P";
        }
        Cell cell = getCell(str);
        if(cell != null) return cell;
        // Mux 2 with align 5 gives x 2, two D2 units and one D1. Mux 1 with align 6 gives x 4, one
        // D2 (named D4) and one D1 (named D2). YD1 or YD2 is null only when its count is zero, so
        // it is never placed.
        int x = mux==1 ? 4 : 2;
        Cell YD1 = align/x > 0 ? YN_XN_D2_620(mux, word) : null;
        Cell YD2 = align%x > 0 ? YN_XN_D1_620(mux, word) : null;
        Cell CAPSIN1 = YMUXN_CAP_LEFT(mux);
        // Odd align puts YMUXN_CAP_RIGHT at the right edge; even align reuses the left cap there.
        // The right cap is placed with orientation 6 either way.
        Cell CAPSIN2 = align%2 > 0 ? YMUXN_CAP_RIGHT(mux) : YMUXN_CAP_LEFT(mux);
        Cell TOP  = bitcellN_dummy_620(word);
        Cell STOP = bitcellN_dummy_st_620(word);
        Cell CNDM = CN_DM_RF();
        assert(CNDM.width == TOP.width );
        assert(CNDM.width == STOP.width);
        assert(CNDM.width == CAPSIN1.width);
        assert(CNDM.width == CAPSIN2.width);
        assert(CAPSIN1.height == CAPSIN2.height);
        
        cell = new Cell(str);
        int y = 0;
        // left edge column
        cell.put(CAPSIN1, 0, y, 0);y += CAPSIN1.height;
        cell.put(STOP, 0, y, 6);y += STOP.height;
        cell.put(CNDM, 0, y, 6);y += CNDM.height;
        for(int i = 0; i < align/x; i++){
            cell.put(YD1, cell.width, 0, 0);
            // Every data unit starts at y 0 beside the edge column and must be exactly as tall as
            // that column, which y now holds.
            assert(YD1.height == y);
        }
        if(align % x > 0){
            cell.put(YD2, cell.width, 0, 0);
            assert(YD2.height == y);
        }
        // right edge column
        int X = cell.width;
        // X is the width after the data units. y restarts at the cap height because the right edge
        // column also starts at y 0.
        cell.put(CAPSIN2, X, 0, 6);y = CAPSIN2.height;
        cell.put(TOP, X, y, 0);y += TOP.height;
        cell.put(CNDM, X, y, 0);y += CNDM.height;
        return addCell(cell);
    }
    /**
     * Left-half array: the same as array_XNYNDN_right_RF, except that both edge columns use the
     * normal dummy column (bitcellN_dummy_620) and no _st variant.
     */
    private Cell array_XNYNDN_left_RF(int word, int mux, int align){
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        assert(mux == 1 || mux == 2 || mux == 4 || mux == 8 || mux == 16);
        assert(1 <= align && align <= 128);
        if(mux == 1) assert(2 <= align && align % 2 == 0);
        String str;
        if(bytewrite){
            str = "array_X" + word + "Y" + mux + "D" + align + "_left_BW_RF_HS1P";
        }else{
            str = "array_X" + word + "Y" + mux + "D" + align + "_left_RF_HS1P";
        }
        Cell cell = getCell(str);
        if(cell != null) return cell;
        int x = mux==1 ? 4 : 2;
        Cell YD1 = align/x > 0 ? YN_XN_D2_620(mux, word) : null;
        Cell YD2 = align%x > 0 ? YN_XN_D1_620(mux, word) : null;
        Cell CAPSIN1 = YMUXN_CAP_LEFT(mux);
        Cell CAPSIN2 = align%2 > 0 ? YMUXN_CAP_RIGHT(mux) : YMUXN_CAP_LEFT(mux);
        Cell TOP = bitcellN_dummy_620(word);
        Cell CNDM = CN_DM_RF();
        assert(CNDM.width == TOP.width);
        assert(CNDM.width == CAPSIN1.width);
        assert(CNDM.width == CAPSIN2.width);
        assert(CAPSIN1.height == CAPSIN2.height);
        
        cell = new Cell(str);
        int Y = 0;
        // left edge column
        cell.put(CAPSIN1, 0, Y, 0);Y += CAPSIN1.height;
        cell.put(TOP, 0, Y, 6);Y += TOP.height;
        cell.put(CNDM, 0, Y, 6);Y += CNDM.height;
        for(int i = 0; i < align/x; i++){
            cell.put(YD1, cell.width, 0, 0);
            assert(YD1.height == Y);
        }
        if(align % x > 0){
            cell.put(YD2, cell.width, 0, 0);
            assert(YD2.height == Y);
        }
        // right edge column
        int X = cell.width;
        cell.put(CAPSIN2, X, 0, 6);Y = CAPSIN2.height;
        cell.put(TOP, X, Y, 0);Y += TOP.height;
        cell.put(CNDM, X, Y, 0);Y += CNDM.height;
        return addCell(cell);
    }
    /**
     * Overlays connection leaves on a stack from XDECN_RF with cell.add at fixed offsets inside
     * each 32-word block. j shifts each block by its index times the XDEC4 height, which is
     * asserted to be 17200. Inside a block, placements cover word offsets 0, 8, 16 and 24, and
     * each is skipped when that 8-word group lies past word.
     */
    private void XDEC_CON_RF(Cell cell, int word){
        int i = 0; // word index
        int j = 0; // y offset of the 32-word decoder block
        Cell A0 = XDEC_CON_PXA0_RF();
        // Each leaf is fetched exactly when a loop below can place it: A1 for word > 8, B1 for
        // word > 32, C1 for word > 128 and so on, matching the loop bounds, so no null is added.
        Cell A1 = word > 8 ? XDEC_CON_PXA1_RF() : null;
        Cell A2 = word > 16 ? XDEC_CON_PXA2_RF() : null;
        Cell A3 = word > 24 ? XDEC_CON_PXA3_RF() : null;
        Cell B0 = XDEC_CON_PXB0_RF();
        Cell B1 = word > 32 ? XDEC_CON_PXB1_RF() : null;
        Cell B2 = word > 64 ? XDEC_CON_PXB2_RF() : null;
        Cell B3 = word > 96 ? XDEC_CON_PXB3_RF() : null;
        Cell C0 = XDEC_CON_PXC0_RF();
        Cell C1 = word > 128 ? XDEC_CON_PXC1_RF() : null;
        Cell xdec4 = LEAF_XDEC4_RF();
        assert(xdec4.height==17200);

        // A leaves, four per 32-word block. With word 40, block 0 gets A0 to A3, and block 1 (j =
        // 17200) gets only A0 because 32 + 8 is not below 40.
        for(i = 0; i < word; i += 32){j = i/32*xdec4.height;if((i + 0) < word){cell.add(A0, 11380, 3460+j, 0);}if((i + 8) < word){cell.add( A1, 11780, 5740+j, 4);}if((i + 16) < word){cell.add(A2, 10980, 11460+j, 0);}if((i + 24) < word){cell.add( A3, 10580, 13740+j, 4);}}

        // B leaves rotate with the block index, since a stride of 128 words is 4 blocks: B0 on
        // blocks 0 and 4, B1 on 1 and 5, B2 on 2 and 6, B3 on 3 and 7. Each block gets up to four
        // copies of its B leaf at one x, under the same 8-word guards.
        for(i = 0;  i < word; i += 128){j = i/32*xdec4.height;if((i + 0) < word){cell.add( B0, 15440, 3750+j,  0);}if((i + 8) < word){cell.add( B0, 15440, 5450+j,  4);}if((i + 16) < word){cell.add( B0, 15440, 11750+j, 0);}if((i + 24) < word){cell.add( B0, 15440, 13450+j, 4);}}
        for(i = 32; i < word; i += 128){j = i/32*xdec4.height;if((i + 0) < word){cell.add( B1, 15840, 3750+j,  0);}if((i + 8) < word){cell.add( B1, 15840, 5450+j,  4);}if((i + 16) < word){cell.add( B1, 15840, 11750+j, 0);}if((i + 24) < word){cell.add( B1, 15840, 13450+j, 4);}}
        for(i = 64; i < word; i += 128){j = i/32*xdec4.height;if((i + 0) < word){cell.add( B2, 12580, 3750+j,  0);}if((i + 8) < word){cell.add( B2, 12580, 5450+j,  4);}if((i + 16) < word){cell.add( B2, 12580, 11750+j, 0);}if((i + 24) < word){cell.add( B2, 12580, 13450+j, 4);}}
        for(i = 96; i < word; i += 128){j = i/32*xdec4.height;if((i + 0) < word){cell.add( B3, 12180, 3750+j,  0);}if((i + 8) < word){cell.add( B3, 12180, 5450+j,  4);}if((i + 16) < word){cell.add( B3, 12180, 11750+j, 0);}if((i + 24) < word){cell.add( B3, 12180, 13450+j, 4);}}

        // C0 serves blocks 0 to 3 (the first 128 words) and C1 serves blocks 4 to 7.
        for(i = 0;   i < 128 && i < word; i += 32){j = i/32*xdec4.height;if((i + 0) < word){cell.add( C0, 16640, 4040+j,  0);}if((i + 8) < word){cell.add( C0, 16640, 5160+j,  4);}if((i + 16) < word){cell.add( C0, 16640, 12040+j, 0);}if((i + 24) < word){cell.add( C0, 16640, 13160+j, 4);}}
        for(i = 128; i < 256 && i < word; i += 32){j = i/32*xdec4.height;if((i + 0) < word){cell.add( C1, 16240, 4000+j,  0);}if((i + 8) < word){cell.add( C1, 16240, 5120+j,  4);}if((i + 16) < word){cell.add( C1, 16240, 12000+j, 0);}if((i + 24) < word){cell.add( C1, 16240, 13120+j, 4);}}
    }
    /**
     * Decoder column: x full-block XDEC4 leaves stacked, then one XDEC1/2/3 leaf for a remainder
     * of 8/16/24 words, then the connection overlay. Unlike the bit column, nothing is folded when
     * the remainder is 0: word 64 gives two XDEC4 leaves and nothing above, and word 72 adds
     * XDEC1.
     */
    private Cell XDECN_RF(int word){
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        String str = "XDEC" + word + "_RF_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        int x = word/32;
        int y = word%32;
        // XDEC1~3 for the remaining 8/16/24 words
        Cell XDECN_cell = null;
        if   (y == 8 ){XDECN_cell = LEAF_XDEC1_RF();}
        else if(y ==16 ){XDECN_cell = LEAF_XDEC2_RF();}
        else if(y ==24 ){XDECN_cell = LEAF_XDEC3_RF();}
        //X32
        Cell Xdec_32_cell = x > 0 ? LEAF_XDEC4_RF() : null;
        cell = new Cell(str);
        for(int i = 0; i < x; i++){
            cell.put(Xdec_32_cell, 0, cell.height, 0);
        }
        if(y != 0){
            cell.put(XDECN_cell, 0, cell.height, 0);
        }
        XDEC_CON_RF(cell, word);
        return addCell(cell);
    }

    /**
     * Row-decoder strip: the logic leaf at the bottom, the decoder column stacked on it and
     * SOP_DC_RF on top, all asserted to share one width. The name carries the same suffix rule as
     * the logic leaf, so each flag combination caches separately.
     */
    private Cell XDECNYN_RF(int word, int mux){
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        assert(mux == 1 || mux == 2 || mux == 4);

        String str = "XDEC" + word + "Y" + mux;
        if(rowredundancy == true && sop == true){
            str += "_RD_S";
        }else
        if(rowredundancy == true){
            str += "_RD";
        }else
        if(sop == true){
            str += "_S";
        }
        str += "_RF_HS1P";
        Cell cell = getCell(str);
        if(cell != null) return cell;
        Cell SOP_DC = SOP_DC_RF();
        Cell XDECN_cell = XDECN_RF(word);
        Cell LOGIC_cell = Logic_leafcell_XNYN(word, mux);
        assert(LOGIC_cell.width==XDECN_cell.width);
        assert(LOGIC_cell.width==SOP_DC.width);

        cell = new Cell(str);
        cell.put(LOGIC_cell, 0, 0, 0);
        cell.put(XDECN_cell, 0, cell.height, 0);
        cell.put(SOP_DC, 0, cell.height, 0);
        return addCell(cell);
    }

    /**
     * The asserts check word, mux and align against per-mux ranges: for align, mux 1 allows even 4
     * to 256, mux 2 allows 2 to 128 and mux 4 allows 2 to 64. The placement below does not use
     * these arguments. The loop runs once and places a single Q374HP_64x2_HS1P instance in a cell
     * named Q374HP64x2CELL, with no getCell lookup.
     */
    private Cell S65NLLSPRF_XNYNDN(int word, int mux, int align){
        assert(32 <= word && word <= 256);
        assert(word % 8 == 0);
        assert(mux == 1 || mux == 2 || mux == 4);
        if(mux == 1) assert(4 <= align && align <= 256 && align % 2 == 0);
        if(mux == 2) assert(2 <= align && align <= 128);
        if(mux == 4) assert(2 <= align && align <= 64 );
        String str = "Q374HP64x2CELL";
        Cell leaf = Q374HP_64x2_cell();
        Cell cell = new Cell(str);
        for(int i = 0; i < 1; i++){
            cell.put(leaf, 0, cell.height, 0);
        }
        return addCell(cell);
    }

    /**
     * Passes the requested sizes unchanged to S65NLLSPRF_XNYNDN and returns its cell.
     */
    @Override protected Cell top(int word, int mux, int align){
        return S65NLLSPRF_XNYNDN(word, mux, align);
    }
    
    /**
     * Renames ports in array order with one counter per kind: DATA… becomes D[n], DOUT… becomes
     * Q[n] and BWEN… becomes BWEN[n]. Other names, such as VDD or CLK, are left as they are. For
     * example, DATA_x, DOUT_y, DATA_z become D[0], Q[0], D[1], so bit numbers follow the array
     * order.
     */
    @Override protected void indexPort(Text[] port){
        int d=0, q=0, bwen=0;
        for(int i = 0; i < port.length; i++){
            if(port[i].str.startsWith("DATA")){
                port[i].str = "D[" + d++ + "]";
            }else if(port[i].str.startsWith("DOUT")){
                port[i].str = "Q[" + q++ + "]";
            }else if(port[i].str.startsWith("BWEN")){
                port[i].str = "BWEN[" + bwen++ + "]";
            }
        }
    }

    /**
     * Accepts only mux 1, 2 or 4, with word and align ranges that depend on mux. Mux 1 takes word
     * 32 to 256 and even align 4 to 256; mux 2 takes word 64 to 512 and align 2 to 128; mux 4
     * takes word 128 to 1024 and align 2 to 64. Bounds are inclusive, and word % 8 is not tested
     * here.
     */
    @Override public boolean checkSize(int word, int mux, int align){
        
        // mux 1, 2, 4
        if(mux != 1 && mux != 2 && mux != 4){
            return false;
        }

        // word/align
        if(mux == 1){
            if    (word <  32 || 256 < word){
                return false;
            } else if(align <  4 || 256 < align){
                return false;
            } else if(align%2 != 0){
                return false;
            }
        } else if(mux == 2){
            if    (word <  64 || 512 < word){
                return false;
            } else if(align <  2 || 128 < align){
                return false;
            }
        } else if(mux == 4){
            if    (word < 128 || 1024 < word){
                return false;
            } else if(align <  2 || 64 < align){
                return false;
            }
        }
        // Reached only when mux is one of the three values and its branch found no bound outside
        // range.
        return true;
    }

}
