/*
 * Cell is a named layout structure that holds either raw GDSII bytes of its own (a leaf) or a list
 * of placed Instance children, plus optional text and port labels. Callers build a hierarchy with
 * one of two methods. add stores a placement exactly as given. put treats (x, y) as the lower-left
 * corner of the placed master, shifts the stored origin to suit the orientation, and grows this
 * cell's width and height to cover the master.
 */
package javaapplication10;

import java.util.ArrayList;

class Cell {
    public String name;
    public String newname;
    public int width;
    public int height;
    public ArrayList<Instance> instances;
    public ArrayList<Text> texts;
    public ArrayList<Text> ports;
    /**
     * Raw record bytes for a leaf cell. isLeafCell tests only whether this is non-null, so a cell
     * with instances but no bytes counts as non-leaf.
     */
    public byte[] gdsdata;

    public Cell(String nameIn) {
        this.name = nameIn;
    }

    public boolean isLeafCell() {
        return this.gdsdata != null;
    }

    public void add(Cell master, int x, int y, int orient) {
        Instance inst = new Instance();
        inst.master = master;
        inst.x = x;
        inst.y = y;
        inst.orient = orient;
        // The list is created on first use, so instances stays null until the first placement and
        // readers must check for null.
        if (this.instances == null) {
            this.instances = new ArrayList<Instance>();
        }
        this.instances.add(inst);
    }

    public void put(Cell master, int x, int y, int orient) {
        int x0 = x;
        int y0 = y;
        // Shifts the origin so the rotated or mirrored master's box starts at the given corner.
        // For example, a 10 by 4 master put at (0,0) with orient 1 gets its origin stored at
        // (4,0). Orients 0 and 5 need no shift.
        switch (orient) {
            case 1: {
                x += master.height;
                break;
            }
            case 2: {
                x += master.width;
                y += master.height;
                break;
            }
            case 3: {
                y += master.width;
                break;
            }
            case 4: {
                y += master.height;
                break;
            }
            case 6: {
                x += master.width;
                break;
            }
            case 7: {
                x += master.height;
                y += master.width;
            }
        }
        Instance inst = new Instance();
        inst.master = master;
        inst.x = x;
        inst.y = y;
        inst.orient = orient;
        if (this.instances == null) {
            this.instances = new ArrayList<Instance>();
        }
        this.instances.add(inst);
        // Orients 1, 3, 5 and 7 swap the footprint, so height is added along x and width along y.
        // The box grows from the unshifted corner and never shrinks.
        if (orient == 0 || orient == 2 || orient == 4 || orient == 6) {
            if (x0 + master.width > this.width) {
                this.width = x0 + master.width;
            }
            if (y0 + master.height > this.height) {
                this.height = y0 + master.height;
            }
        } else {
            if (x0 + master.height > this.width) {
                this.width = x0 + master.height;
            }
            if (y0 + master.width > this.height) {
                this.height = y0 + master.width;
            }
        }
    }
}
