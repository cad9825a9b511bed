/*
 * Vertex list as parallel coordinate arrays, where index i gives point (x[i], y[i]).
 */
package javaapplication10;

class Polygon {
    int[] x;
    int[] y;
}
