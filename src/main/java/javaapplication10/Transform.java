/*
 * Represents a placement as an offset plus one of eight orientation codes. concat composes two
 * placements through the lookup table, and translate applies a placement to polygon points in
 * place.
 */
package javaapplication10;

/**
 * 表示GDS中的平移加旋转/镜像变换，orient 0-3为旋转，4-7为镜像后旋转
 */
class Transform {

    public int xoff;
    public int yoff;
    public int orient;

    public Transform(int x, int y, int r) {
        xoff = x;
        yoff = y;
        orient = r;
    }
    // orient之间的转换

    private static final int[][] concatMat = {
        {0, 1, 2, 3, 4, 5, 6, 7},
        {1, 2, 3, 0, 7, 4, 5, 6},
        {2, 3, 0, 1, 6, 7, 4, 5},
        {3, 0, 1, 2, 5, 6, 7, 4},
        {4, 5, 6, 7, 0, 1, 2, 3},
        {5, 6, 7, 4, 3, 0, 1, 2},
        {6, 7, 4, 5, 2, 3, 0, 1},
        {7, 4, 5, 6, 1, 2, 3, 0}
    };

    // 变换复合: 先做本变换,再做t
    public void concat(Transform t) {
        // Composes this placement with t, the outer one, so the result maps a point first through
        // this and then through t: this offset is carried through t's orientation and added to t's
        // offset. For this = (10, 0, 0) and t = (100, 200, 1), case 1 gives x = 100 - 0 = 100 and
        // y = 200 + 10 = 210, with orient 1.
        int x2 = t.xoff;
        int y2 = t.yoff;
        switch (t.orient) {
            case 0:            
                x2 += xoff;
                y2 += yoff;
                break;
            case 1:
                x2 -= yoff;
                y2 += xoff;
                break;
            case 2:
                x2 -= xoff;
                y2 -= yoff;
                break;
            case 3:
                x2 += yoff;
                y2 -= xoff;
                break;

            case 4:
                x2 += xoff;
                y2 -= yoff;
                break;
            case 5:
                x2 += yoff;
                y2 += xoff;
                break;
            case 6:
                x2 -= xoff;
                y2 += yoff;
                break;
            case 7:
                x2 -= yoff;
                y2 -= xoff;
                break;
            default:
        }
        xoff = x2;
        yoff = y2;
        orient = concatMat[orient][t.orient];
    }

    /**
     * Maps every point in place: the orientation picks a rotation or reflection, then the offset
     * is added. Orient 1 sends (x, y) to (-y, x) and orient 4 to (x, -y); with offset (100, 210)
     * and orient 1, the point (0, 0) lands at (100, 210), matching the concat example.
     */
    public void translate(Polygon poly) {
        for (int i = 0; i < poly.x.length; i++) {
            int x = xoff;
            int y = yoff;
            switch (orient) {
                case 0:
                    x += poly.x[i];
                    y += poly.y[i];
                    break;
                case 1:
                    x -= poly.y[i];
                    y += poly.x[i];
                    break;
                case 2:
                    x -= poly.x[i];
                    y -= poly.y[i];
                    break;
                case 3:
                    x += poly.y[i];
                    y -= poly.x[i];
                    break;

                case 4:
                    x += poly.x[i];
                    y -= poly.y[i];
                    break;
                case 5:
                    x += poly.y[i];
                    y += poly.x[i];
                    break;
                case 6:
                    x -= poly.x[i];
                    y += poly.y[i];
                    break;
                case 7:
                    x -= poly.y[i];
                    y -= poly.x[i];
                    break;
                default:
            }
            poly.x[i] = x;
            poly.y[i] = y;
        }
    }
    /**
     * Looks up the orientation of r followed by this transform's orient, leaving this transform
     * unchanged.
     */
    public int rotate(int r) {
        return concatMat[r][orient];
    }
}
