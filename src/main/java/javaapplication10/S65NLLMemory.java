/*
 * Assembles a memory layout in GDS form from leaf cells. readLeafCell parses each structure of a
 * GDS file into a Cell with its name, border size and texts. A subclass's top arranges those cells
 * into instances, and generate gathers the leaf ports into top-cell coordinates for the subclass
 * to index. output then writes the tree either as a hierarchy or as one flattened structure, with
 * pin labels, border rectangles and an IP tag. Calls must go readLeafCell, then generate, then
 * output, because output needs topcell and the units record. The layer settings are static, so all
 * instances share them.
 */
package javaapplication10;

import static javaapplication10.GdsReader.DWORD;
import static javaapplication10.GdsReader.WORD;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Subclasses supply top to build the cell tree, indexPort to name the sorted ports, and checkSize
 * to validate a words/mux/bits request.
 */
public abstract class S65NLLMemory {

    public static int num1;
    public static int num;
    public static int num2;
    public boolean merge = false;// 是否需要合并成最外层GDS,仅NLLSPRF、NLLEDP需要
    public boolean bytewrite = false;
    public boolean rowredundancy = false;
    public boolean sop = false;
    public boolean sm = false;
    public boolean vmine = false;
    public boolean bistmux = false;// 是否合bist mux module成一个module
    public boolean ioredundancy = false;
    public boolean iptag = true;// 是否添加ip tag,默认需要添加
    /**
     * When true, output writes one structure with every leaf element transformed into it instead
     * of a hierarchy of structures.
     */
    public boolean flatten = false;//是否倒平
    /**
     * Both are appended to the IP tag lines in writeTopCell, which writes them only when iptag is
     * set and the top cell has ports.
     */
    public String version = null;// TSM65的IP tag
    public String ip_code = null;// TSM65的IP tag
    // 版图层参数
    public static int borderlayer = 127;
    /**
     * Minus one means not yet known. initialize replaces it with the DATATYPE of the first
     * border-layer boundary it reads, and because the field is static that value then holds for
     * every later instance.
     */
    public static int bordertype = -1;
    public static int polytxtlayer = 164;
    public static int m1txtlayer = 141;
    public static int m2txtlayer = 142;
    public static int m3txtlayer = 143;
    public static int m4txtlayer = 144;
    public static int dum91layer = 91;
    public static int dum92layer = 92;
    public static int dum1layer = 151;
    public static int dum2layer = 152;
    public static int dum3layer = 153;
    public static int dum91type = -1;
    public static int dum92type = -1;
    public static int dum1type = 1;
    public static int dum2type = 1;
    public static int dum3type = 1;
    public static int ttxtlayer = 87;
    public static int portmargin = 700;
    public static int iptaglayer = 63;
    /**
     * Text height of the IP tag lines; writeTopCell also multiplies it by 1000 to get the spacing
     * between lines, 50 at the default.
     */
    public static double iptagheight = 0.05;
    
    /**
     * Set by generate from top and read by output; null until generate has run.
     */
    protected Cell topcell;
    // 叶子单元和生成的宏单元都记录在这个数组中
    protected ArrayList<Cell> cells = new ArrayList<>();
    /**
     * Cells read by readNewCell; they are kept apart from cells, so getCell does not find them.
     */
    protected ArrayList<Cell> newcells = new ArrayList<>();
    /**
     * Count of cells read from the leaf file; entries of cells past this index are generated and
     * may be discarded by generate.
     */
    protected int leafCellNum;
    /**
     * The whole UNITS record, header included, as read from the leaf file; output passes it to
     * BGNLIB.
     */
    protected byte[] units;
    
    // 读叶子单元的版图.
    // 文件名为空时按类名取默认文件
    public void readLeafCell(String filename) throws IOException { // 文件中的单元全部读入,且必须是叶子单元
        // Leaves must go into an empty list so that the first leafCellNum entries of cells are the
        // leaves.
        assert cells.isEmpty();
        if (filename == null || filename.isEmpty()) {
            String clsname = getClass().toString();
            // getClass().toString() gives "class " plus the full name. Dropping the 24 characters
            // of "class javaapplication10." from "class javaapplication10.X" leaves X, so the file
            // read is X.gds.
            assert clsname.startsWith("class javaapplication10.");
            filename = clsname.substring(24) + ".gds";
        }
        byte[] gds = GdsReader.load(filename);
        int i, off = 0;
        // Per the GDSII stream format, each record starts with a two-byte length that counts its
        // own four-byte header, followed by a two-byte record type, so adding the length steps to
        // the next record.
        for (i = 0; i < gds.length; i += WORD(gds, i)) {
            int type = WORD(gds, i + 2);
            if (type == Gds.ENDLIB) {
                break;
            } else if (type == Gds.UNITS) {
                int len = WORD(gds, i);
                assert len == 20;
                units = new byte[len];
                System.arraycopy(gds, i, units, 0, len);
            } else if (type == Gds.BGNSTR) {
                // Remembers where the open structure begins; GDS structures do not nest, so one
                // offset is enough.
                off = i;
            } else if (type == Gds.ENDSTR) {
                // Adds the four bytes of the ENDSTR record itself, so the copy runs from BGNSTR
                // through ENDSTR inclusive: a structure starting at byte 100 whose ENDSTR sits at
                // 300 copies 204 bytes.
                int size = i + 4 - off;
                Cell cell = new Cell(null);
                cell.gdsdata = new byte[size];
                System.arraycopy(gds, off, cell.gdsdata, 0, size);
                // initialize parses the copied bytes to fill in the cell's name, width, height and
                // texts.
                initialize(cell);
                cells.add(cell);
            }
        }
        assert units != null;
        assert !cells.isEmpty();
        leafCellNum = cells.size();
        // Keeps the leaf count below the 2000 threshold that generate uses to decide when to
        // discard generated cells.
        assert leafCellNum < 2000;
    }

    //用于读取新创建的单元，用于合问题GDS
    public ArrayList<byte[]> readNewCell(String filename) throws IOException { // 文件中的单元全部读入,且必须是叶子单元
        // Parses structures the same way as readLeafCell, but adds the cells to newcells and also
        // returns a separate byte copy of every structure in file order. The UNITS record is
        // skipped, so units and the leaf list stay as they were.
        int i, off;
        ArrayList<byte[]> datalist = new ArrayList<>();
        byte[] gds = GdsReader.load(filename);
        off = 0;
        for (i = 0; i < gds.length; i += WORD(gds, i)) {
            int type = WORD(gds, i + 2);
            if (type == Gds.ENDLIB) {
                break;
            } else if (type == Gds.UNITS) {
                continue;
            } else if (type == Gds.BGNSTR) {
                off = i;
            } else if (type == Gds.ENDSTR) {
                int size = i + 4 - off;
                // This copy goes to the caller while the cell keeps its own array, so a change to
                // one does not reach the other.
                byte[] gdsdata = new byte[size];
                System.arraycopy(gds, off, gdsdata, 0, size);
                Cell cell = new Cell(null);
                cell.gdsdata = new byte[size];
                System.arraycopy(gds, off, cell.gdsdata, 0, size);
                initialize(cell);
                newcells.add(cell);
                datalist.add(gdsdata);
            }
        }
        return datalist;
    }
    
    /**
     * Scans the structure as a small state machine. Outside any element it reads STRNAME and
     * watches for BOUNDARY or TEXT. Inside a boundary it collects the vertices of border-layer
     * polygons, and inside a text it fills a Text until ENDEL adds it to cell.texts. Afterwards
     * the first border gives the width and height.
     */
    private void initialize(Cell cell) { // 把所有数据转成变量,并设置高度和宽度
        byte[] gds = cell.gdsdata;
        assert WORD(gds, 2) == Gds.BGNSTR;
        assert WORD(gds, gds.length - 2) == Gds.ENDSTR;
        boolean boundary = false;
        ArrayList<Polygon> borders = new ArrayList<>();// 可能有多个边界，都取出来
        Text text = null;
        boolean reflex = false; // 用于判断镜像时，orient的解释
        for (int i = 0; i < gds.length; i += WORD(gds, i)) {
            int type = WORD(gds, i + 2);
            if (!boundary && text == null) { // 当不在边界内或匹配字符型内的时候
                if (type == Gds.STRNAME) {
                    int len = WORD(gds, i);
                    // GDS pads strings to an even length with a zero byte, and dropping it keeps
                    // it out of the name. For the name ABC the record length is 8 and its last
                    // byte is zero, so len becomes 7 and three characters are read from offset 4.
                    if (gds[i + len - 1] == 0) // pad zero
                    {
                        len--;
                    }
                    cell.name = new String(gds, i + 4, len - 4);
                } else if (type == Gds.BOUNDARY) {
                    boundary = true;
                } else if (type == Gds.TEXT) {//检查到text时才new Text对象
                    text = new Text();
                    reflex = false;//每个文字开始时镜像初始化为false
                }
            } else if (boundary) {//在边界内时取出边界的坐标并存储
                if (type == Gds.LAYER) {
                    int layer = WORD(gds, i + 4);
                    // A boundary on any other layer is ignored: clearing the flag sends its
                    // remaining records to the outer branch, where none of them match.
                    if (layer != borderlayer) { // 不是边界层的boundary不处理
                        boundary = false;
                    }
                } else if (type == Gds.DATATYPE) {
                    // Only the first border seen sets the type; later borders with other datatypes
                    // do not change it.
                    if (bordertype == -1) {
                        bordertype = WORD(gds, i + 4);
                    }
                } else if (type == Gds.XY) {//检查到边界才把边界的坐标找到，并存到poly中
                    Polygon poly = new Polygon();
                    // The record holds four header bytes and eight bytes per point, and GDS
                    // repeats the first point to close a boundary, so that last point is dropped.
                    // A rectangle's 44-byte XY record gives (44 - 4) / 8 - 1 = 4 corners.
                    int n = (WORD(gds, i) - 4) / 8 - 1;
                    poly.x = new int[n];
                    poly.y = new int[n];
                    for (int j = 0; j < n; j++) {
                        poly.x[j] = DWORD(gds, i + 4 + j * 8);
                        poly.y[j] = DWORD(gds, i + 4 + j * 8 + 4);
                    }
                    borders.add(poly);
                } else if (type == Gds.ENDEL) {
                    boundary = false;
                }
            } else if (text != null) {
                if (type == Gds.XY) {
                    // A text has a single point, so a 12-byte record gives n = 1.
                    int n = (WORD(gds, i) - 4) / 8;
                    assert n == 1;
                    text.x = DWORD(gds, i + 4);
                    text.y = DWORD(gds, i + 4 + 4);
                } else if (type == Gds.STRING) {
                    int len = WORD(gds, i);
                    if (gds[i + len - 1] == 0) // pad zero
                    {
                        len--;
                    }
                    String str = new String(gds, i + 4, len - 4);
                    text.str = str;
                } else if (type == Gds.PRESENTATION) {
                    // PRESENTATION, MAG and TEXTTYPE are kept as raw bytes with their four-byte
                    // headers, not decoded.
                    int len = WORD(gds, i);
                    text.justify = new byte[len];
                    System.arraycopy(gds, i, text.justify, 0, len);
                } else if (type == Gds.MAG) {//TEXT magnification
                    int len = WORD(gds, i);
                    text.mag = new byte[len];
                    System.arraycopy(gds, i, text.mag, 0, len);
                } else if (type == Gds.LAYER) {
                    text.layer = WORD(gds, i + 4);
                        } else if (type == Gds.TEXTTYPE) {
                    int len = WORD(gds, i);
                    text.texttype = new byte[len];
                    System.arraycopy(gds, i, text.texttype, 0, len);
                } else if (type == Gds.STRANS) {//镜像
                    // The top bit of the STRANS flags word marks reflection. It has to be seen
                    // before ANGLE so that the orient mapping below picks codes 4 to 7.
                    int w = WORD(gds, i + 4);
                    if ((w & 0x8000) != 0) {
                        reflex = true;
                    }
                } else if (type == Gds.ANGLE) {
                    // Only the first two bytes of the eight-byte angle are compared, against zero
                    // and three fixed values. This gives orient 0 to 3, or 4 to 7 when reflected;
                    // any other angle leaves orient at its previous value, which is 0 for a new
                    // Text.
                    int w = WORD(gds, i + 4);
                    if (reflex) {
                        if (w == 0) {
                            text.orient = 4;
                        }
                        if (w == 0x425A) {
                            text.orient = 5;
                        }
                        if (w == 0x42B4) {
                            text.orient = 6;
                        }
                        if (w == 0x4310) {
                            text.orient = 7;
                        }
                    } else {
                        if (w == 0) {
                            text.orient = 0;
                        }
                        if (w == 0x425A) {
                            text.orient = 1;
                        }
                        if (w == 0x42B4) {
                            text.orient = 2;
                        }
                        if (w == 0x4310) {
                            text.orient = 3;
                        }
                    }
                } else if (type == Gds.ENDEL) {
                    // Every text must carry a string. Texts reach cell.texts only at ENDEL, and
                    // the list is created on first use, so a cell without texts keeps null.
                    assert text.str.length() > 0;
                    if (cell.texts == null) {
                        cell.texts = new ArrayList<>();
                    }
                    cell.texts.add(text);
                    text = null;
                }
            }
        }

        // Only the first border polygon is used. It must have four corners starting at the origin,
        // or the program prints an error and exits. The third corner, opposite the origin, gives
        // the size: corners (0,0), (0,800), (1200,800), (1200,0) give width 1200 and height 800.
        Iterator<Polygon> iter = borders.iterator();
        while (iter.hasNext()) {
            Polygon poly = iter.next();
            if (poly.x.length != 4 || poly.x[0] != 0 || poly.y[0] != 0) {
                System.out.println("Error: the border is not origin " + cell.name);
                System.exit(0);
            }
            assert poly.x[2] != 0 && poly.y[2] != 0;
            assert poly.x[1] == 0 || poly.y[1] == 0;
            assert poly.x[3] == 0 || poly.y[3] == 0;
            cell.width = poly.x[2];
            cell.height = poly.y[2];
            break;
        }

        // A structure without a STRNAME record leaves the name null and fails here.
        assert cell.name != null;
        // 以下几个单元没有边界，所以就不会检查
        if (!cell.name.endsWith("_TOP")
                && !cell.name.equals("TOP_leaf_65n_DP")
                && !cell.name.equals("xdec32r_connect")
                && !cell.name.equals("LEAF_CON_SOP_Y4")
                && !cell.name.equals("LEAF_CON_SOP_Y8Y16")
                && !cell.name.equals("LEAF_CON_SOP_Y4_FIX")
                && !cell.name.equals("LEAF_CON_SOP_Y8Y16_FIX")
                && !cell.name.equals("LEAF_CON_SOP_PORT_Y4")
                && !cell.name.equals("LEAF_CON_SOP_PORT_Y8Y16")) {
            // Catches any cell outside the list above whose border did not yield a positive size.
            int w = cell.width;
            int h = cell.height;
            assert w > 0 && h > 0;
        }
    }
    
    //主函数调用的顶层接口
    public void generate(int words, int mux, int bits) {
        if (cells.size() > 2000) { // 为节约内存去除一部分单元
            // Drops every generated cell after the leaves, so a repeated generate starts from the
            // leaf list alone; trimToSize and the gc request then release the freed capacity.
            while (cells.size() > leafCellNum) {
                cells.remove(cells.size() - 1);
            }
            cells.trimToSize();
            System.gc();
        }
        
        // Rows are words divided by mux, rounded up, then raised to a multiple of 8. For example,
        // 1000 words with mux 8 gives 125 rows, raised to 128, while 1024 words with mux 16 gives
        // 64, left unchanged.
        int x = words / mux;// 行数向上取整到8的倍数
        if (words % mux != 0) {
            x++;
        }
        if (x % 8 != 0) {
            x += 8 - x % 8;
        }
        // The subclass builds the whole instance tree here from the rounded row count, with mux
        // and bits passed through unchanged.
        topcell = top(x, mux, bits);
        
        if (topcell.ports == null) {// 有些设计(如dp)需要自己定义port,其它的由程序自动生成
            // port
            ArrayList<Text> ports = new ArrayList<>();// 单元内的端口,全局坐标
            // Starting from the identity transform, each leaf port comes back in top-cell
            // coordinates.
            port(topcell, new Transform(0, 0, 0), ports);
            if (ports.isEmpty()) {
                // With no ports found, topcell.ports stays null, and writeTopCell then writes
                // neither labels, border nor IP tag.
                return;
            }
            int n = ports.size();
            Text[] sorted = ports.toArray(new Text[n]);
            // 所有port按x坐标排序
            for (int i = 0; i < n - 1; i++) {
                for (int j = 0; j < n - 1 - i; j++) {
                    if (sorted[j + 1].x < sorted[j].x) {
                        Text tmp = sorted[j];
                        sorted[j] = sorted[j + 1];
                        sorted[j + 1] = tmp;
                    }
                }
            }
            // port 索引.由子类实现
            indexPort(sorted);
            // port分配给单元
            topcell.ports = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                topcell.ports.add(sorted[i]);
            }
        }
    }
    
    // 获取底层子单元
    protected Cell leaf(String cellname) {
        // Looks the name up among all registered cells. A missing name prints a message and fails
        // the assertion; with assertions off, null goes back to the caller.
        Cell cell = getCell(cellname);
        if (cell == null) {
            System.out.println("there is no" + cellname);
        }
        assert cell != null;
        return cell;
    }
    
    // 产生父单元,具体由继承类去实现
    protected abstract Cell top(int x, int mux, int bits);
    
    // 收集叶子单元的port,转换到全局坐标
    private void port(Cell cell, Transform tran, ArrayList<Text> ports) {
        // Leaves emit copies of their ports. Parents recurse into each instance with the
        // instance's own transform composed before the accumulated one, so a leaf point is placed
        // within its instance first and then moved outward.
        if (cell.isLeafCell()) { // 叶子单元输出port
            if (cell.ports != null) {
                // One single-point polygon is reused for every port, since its coordinates are
                // read back into the copy right after translation.
                Polygon poly = new Polygon();
                poly.x = new int[1];
                poly.y = new int[1];
                for (Iterator<Text> t = cell.ports.iterator(); t.hasNext();) {
                    Text text = t.next();
                    Text newtext = new Text(text);
                    poly.x[0] = newtext.x;
                    poly.y[0] = newtext.y;
                    tran.translate(poly);
                    newtext.x = poly.x[0];
                    newtext.y = poly.y[0];
                    // Orientation is set to 0 rather than transformed, so every exported port text
                    // is unrotated.
                    newtext.orient = 0;
                    ports.add(newtext);
                }
            }
        } else { // 父单元
            assert cell.instances != null;
            for (Iterator<Instance> i = cell.instances.iterator(); i.hasNext();) {
                Instance inst = i.next();
                Transform t = new Transform(inst.x, inst.y, inst.orient);
                t.concat(tran);
                port(inst.master, t, ports);
            }
        }
    }
    
    // 子类实现,对port进行索引
    protected abstract void indexPort(Text[] texts);
    
    
// 输出版图
    public void output(String gdsfile, String topcellname) throws IOException {
        // Needs generate to have run first. libname keeps the top cell's own name, which names the
        // library, the default file and, when flattened, the single structure, even if topcellname
        // renames the top cell.
        assert topcell != null;
        String libname = topcell.name;
        if (gdsfile == null || gdsfile.equals("")) {
            gdsfile = libname + ".gds";
        }
        Message.print("write gds file '" + gdsfile + "' ...");
        // 提供一次修改顶层单元名字的机会
        if (topcellname != null && topcellname.length() > 0) {
            topcell.name = topcellname;
        }

        // 打开文件
        OutputStream os = new BufferedOutputStream(new FileOutputStream(gdsfile));
        GdsWriter.HEADER(os);
        GdsWriter.BGNLIB(os, libname, units);

        // Flat output puts every leaf element, transformed, into one structure and then appends
        // the top-cell labels, border and tag; hierarchical output writes structures bottom-up
        // instead.
        if (flatten) {
            GdsWriter.BGNSTR(os, libname);
            flat(os, topcell, new Transform(0, 0, 0));
            writeTopCell(os, topcell);
            GdsWriter.ENDSTR(os);
        } else {
            hier(os, topcell, new HashSet<Cell>());
        }

        GdsWriter.ENDLIB(os);

        // 关闭文件
        os.close();
        // 还原名字
        if (topcellname != null && topcellname.length() > 0) {
            // Restoring the name lets a later output call see the generated name again.
            topcell.name = libname;
        }
    }

    // 输出层次版图
    private void hier(OutputStream os, Cell cell, HashSet<Cell> hashset) throws IOException {
        // Depth-first and post-order: the set records each master as it is visited, so every
        // distinct master is written once, before any structure that references it.
        if (cell.isLeafCell()) {
            assert cell.gdsdata != null;
            // Leaf structures are copied byte for byte as read, including their own BGNSTR and
            // ENDSTR.
            GdsWriter.copy(os, cell.gdsdata);
        } else {
            // Only the outermost call sees an empty set, because the top cell itself is never
            // added; only that call adds labels, border and tag.
            boolean top = hashset.isEmpty();
            assert cell.instances != null;
            for (Iterator<Instance> iter = cell.instances.iterator(); iter.hasNext();) {
                Cell subcell = iter.next().master;
                if (!hashset.contains(subcell)) {
                    hashset.add(subcell);
                    hier(os, subcell, hashset);
                }
            }

            // 写出父单元
            GdsWriter.BGNSTR(os, cell.name);

            for (Iterator<Instance> iter = cell.instances.iterator(); iter.hasNext();) {
                Instance inst = iter.next();
                GdsWriter.SREF(os, inst);
            }

            if (top) {
                writeTopCell(os, cell);
            }

            GdsWriter.ENDSTR(os);
        }
    }

    /**
     * Recurses like port, composing each instance's transform with its parent's, and writes each
     * leaf's elements at the composed placement; a master used several times is written once per
     * use.
     */
    private void flat(OutputStream os, Cell cell, Transform tran) throws IOException {
        if (cell.isLeafCell()) {
            assert cell.gdsdata != null;
            writeLeafCell(os, cell, tran);
        } else {
            assert cell.instances != null;
            for (Iterator<Instance> i = cell.instances.iterator(); i.hasNext();) {
                Instance inst = i.next();
                Transform t = new Transform(inst.x, inst.y, inst.orient);
                t.concat(tran);
                flat(os, inst.master, t);
            }
        }
    }
    
    // 变换后输出叶子单元的内容
    private void writeLeafCell(OutputStream os, Cell cell, Transform t) throws IOException {
        assert cell.gdsdata != null;
        byte[] gds = cell.gdsdata;
        // Skips the structure header (BGNSTR, STRNAME and an optional STRCLASS), then copies
        // element records up to ENDSTR, rewriting every XY through the transform.
        int i = 0;
        assert WORD(gds, i + 2) == Gds.BGNSTR;
        i += WORD(gds, i);
        assert WORD(gds, i + 2) == Gds.STRNAME;
        i += WORD(gds, i);
        if (WORD(gds, i + 2) == Gds.STRCLASS) {
            i += WORD(gds, i);
        }
        {
            // While set, records are dropped until the ENDEL that closes the current element.
            boolean skiprecord = false;
            while (i < gds.length) {
                int len = WORD(gds, i);
                int type = WORD(gds, i + 2);
                if (type == Gds.ENDSTR) {
                    break;
                }
                if (skiprecord) {
                    if (type == Gds.ENDEL) {
                        skiprecord = false;
                    }
                } else {
                    if (type == Gds.XY) {
                        Polygon poly = new Polygon();
                        // Unlike in initialize, every point is kept, including a closing repeat,
                        // since the record is rewritten whole.
                        int n = (len - 4) / 8;
                        poly.x = new int[n];
                        poly.y = new int[n];
                        for (int j = 0; j < n; j++) {
                            poly.x[j] = DWORD(gds, i + 4 + j * 8);
                            poly.y[j] = DWORD(gds, i + 4 + j * 8 + 4);
                        }
                        t.translate(poly);
                        GdsWriter.XY(os, poly);
                    } else if (type == Gds.TEXT) {
                        // Leaf texts are dropped from flat output; the top-level labels come from
                        // the ports in writeTopCell.
                        skiprecord = true;
                    } else if (type == Gds.BOUNDARY) {
                        // Peeks at the next record, which must be LAYER, so that boundaries on the
                        // border layer or the poly text layer are dropped; the top cell gets its
                        // own border in writeTopCell.
                        int j = i + len;
                        assert WORD(gds, j + 2) == Gds.LAYER;
                        int layer = WORD(gds, j + 4);
                        if (layer == borderlayer || layer == polytxtlayer )
                        {
                            skiprecord = true;
                        } else {
                            GdsWriter.copy(os, gds, i, len);
                        }
                    } else {
                        // Any other record, such as an element header, passes through as read.
                        GdsWriter.copy(os, gds, i, len);
                    }
                }
                i += len;
            }//while
        }
    }
    
    // 输出顶层单元
    private void writeTopCell(OutputStream os, Cell cell) throws IOException {
        // Labels, border and IP tag are all written only when the cell has ports.
        if (cell.ports != null) {
            double h ;
            int x0,y0,layer,r,t;
            
            for (Iterator<Text> i = cell.ports.iterator(); i.hasNext();) {
                Text text = i.next();
                // Angle brackets become square brackets in the stored Text itself, so later output
                // calls see the bracketed form.
                if (text.str.contains("<")) {
                    text.str = text.str.replace("<", "[");
                }
                if (text.str.contains(">")) {
                    text.str = text.str.replace(">", "]");
                }
                // Names in this list are labelled on m2 only. For an S65NLLSPRF instance the other
                // names go to m1 through m3, and other subclasses put them on m2 and m3. Each
                // write reuses the same Text with its layer changed, so the Text ends on the last
                // layer written.
                if(text.str.startsWith("DA[") || text.str.startsWith("QA[") || text.str.startsWith("BWENA[") || text.str.startsWith("SA[") ||
                   text.str.equals("VMINEA") || text.str.startsWith("AA[") || text.str.equals("CENA") || text.str.equals("RDEA") ||
                   text.str.equals("CLKA") || text.str.equals("WENA") || text.str.equals("SMA") ||
                   text.str.startsWith("DB[") || text.str.startsWith("QB[") || text.str.startsWith("BWENB[") || text.str.startsWith("SB[") ||
                   text.str.equals("VMINEB") || text.str.startsWith("AB[") || text.str.equals("CENB") || text.str.equals("RDEB") ||
                   text.str.equals("CLKB") || text.str.equals("WENB") || text.str.equals("SMB") ||
                   text.str.startsWith("D[") || text.str.startsWith("Q[") || text.str.startsWith("BWEN[") || text.str.startsWith("S[") ||
                   text.str.equals("VMINE") || text.str.startsWith("A[") || text.str.equals("CEN") || text.str.equals("RDE") ||
                   text.str.equals("CLK") || text.str.equals("WEN") || text.str.equals("SM")){
                    text.layer = m2txtlayer;
                        GdsWriter.TEXT(os, text);
                }else if(this instanceof S65NLLSPRF){//SP
                    if(!text.str.startsWith("S[")){
                        text.layer = m1txtlayer;
                        GdsWriter.TEXT(os, text);
                        text.layer = m2txtlayer;
                        GdsWriter.TEXT(os, text);
                        text.layer = m3txtlayer;
                        GdsWriter.TEXT(os, text);
                    }else{
                        text.layer = m1txtlayer;
                        GdsWriter.TEXT(os, text);
                        text.layer = m2txtlayer;
                        GdsWriter.TEXT(os, text);
                        text.layer = m3txtlayer;
                        GdsWriter.TEXT(os, text);
                        text.layer = m4txtlayer;
                        GdsWriter.TEXT(os, text);                        
                    }
                }else{//DP
                        text.layer = m2txtlayer;
                        GdsWriter.TEXT(os, text);
                        text.layer = m3txtlayer;
                        GdsWriter.TEXT(os, text);                  
                }
            }
            
            // 加边界
            r = cell.width;
            t = cell.height;
            // Six rectangles from the origin to the cell's width and height, one per border and
            // dummy layer; dum91 and dum92 take bordertype as their datatype.
            GdsWriter.BOUNDARY(os,borderlayer,bordertype,0,0,r,t);
            GdsWriter.BOUNDARY(os,dum91layer,bordertype,0,0,r,t);
            GdsWriter.BOUNDARY(os,dum92layer,bordertype,0,0,r,t);
            GdsWriter.BOUNDARY(os,dum1layer,dum1type,0,0,r,t);
            GdsWriter.BOUNDARY(os,dum2layer,dum2type,0,0,r,t);
            GdsWriter.BOUNDARY(os,dum3layer,dum3type,0,0,r,t);
            
            
            // add ip tag
            if (iptag) {
                // The four tag lines start at the origin and step down by iptagheight times 1000:
                // at the default 0.05 that is 50, so the lines sit at y 0, -50, -100 and -150. The
                // layer value is passed twice to TEXT.
                x0 = 0;
                y0 = (int) (iptagheight*1000);
                h = iptagheight;
                layer = iptaglayer;

                String corp = "Northwind Chipworks Inc";
                
                GdsWriter.TEXT(os,"& Vendor "  + corp,  x0,  0*y0, h, layer, layer);
                GdsWriter.TEXT(os,"& Version " + version,x0, -1*y0, h, layer, layer);
                GdsWriter.TEXT(os,"& Metric 1000"       ,x0, -2*y0, h, layer, layer);
                GdsWriter.TEXT(os,"& Product " + ip_code ,x0, -3*y0, h, layer, layer);
                
            }
        }
    }
    
    // 取得各级单元
    protected Cell getCell(String cellname) {
        // Linear search by name returning the first match or null. Leaves come first in the list,
        // so a generated cell reusing a leaf's name is never found.
        for (Iterator<Cell> i = cells.iterator(); i.hasNext();) {
            Cell cell = i.next();
            if (cell.name.equals(cellname)) {
                return cell;
            }
        }
        return null;
    }
    
    // 添加单元
    protected Cell addCell(Cell cell) {
        // Appends with no name check and returns the same cell, so a caller can register and use a
        // new cell in one expression; added cells count toward the 2000 limit in generate.
        cells.add(cell);
        return cell;
    }

    
    // 检查输入参数是否有效
    public abstract boolean checkSize(int words, int mux, int bits);
}
