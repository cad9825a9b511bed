/*
 * Global console switches: print writes only when on is set, and trace also needs verbose. The
 * writer's element tracing therefore stays silent unless both are true.
 */
package javaapplication10;

public class Message {
    public static boolean on = false;
    public static boolean verbose = false;

    public static void print(String s) {
        if (on) {
            System.out.println(s);
        }
    }

    public static void trace(String s) {
        if (on && verbose) {
            System.out.println(s);
        }
    }
}
