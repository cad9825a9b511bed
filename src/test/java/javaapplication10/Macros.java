package javaapplication10;

import static javaapplication10.GdsReader.DWORD;
import static javaapplication10.GdsReader.WORD;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test helper: reads a written macro back with the project's own reader (readNewCell), and looks
 * at its records.
 */
final class Macros {
    static final int SREF = 0x0A00;

    /** Every structure of the file, read by readNewCell; the top cell comes last. */
    static ArrayList<Cell> read(String file) throws IOException {
        S65NLLMemory reader = new practice();
        reader.readNewCell(file);
        return reader.newcells;
    }

    static Cell top(String file) throws IOException {
        ArrayList<Cell> cells = read(file);
        return cells.get(cells.size() - 1);
    }

    static List<String> pins(Cell cell) {
        List<String> pins = new ArrayList<>();
        if (cell.texts != null) {
            for (Text text : cell.texts) {
                pins.add(text.str);
            }
        }
        return pins;
    }

    /** NAME[0]..NAME[n-1] are pins, NAME[n] is not. */
    static void assertIndexed(List<String> pins, String name, int n) {
        for (int i = 0; i < n; i++) {
            assertTrue(pins.contains(name + "[" + i + "]"), name + "[" + i + "] in " + pins);
        }
        assertFalse(pins.contains(name + "[" + n + "]"), name + "[" + n + "] in " + pins);
    }

    /**
     * Pins as a spec: NAME:n for NAME[0]..NAME[n-1] and no NAME[n], NAME for a plain pin, !NAME
     * for a plain pin that must not be there.
     */
    static void assertPins(List<String> pins, String spec) {
        for (String pin : spec.split(" ")) {
            if (pin.contains(":")) {
                assertIndexed(pins, pin.split(":")[0], Integer.parseInt(pin.split(":")[1]));
            } else if (pin.startsWith("!")) {
                assertFalse(pins.contains(pin.substring(1)), pin + " in " + pins);
            } else {
                assertTrue(pins.contains(pin), pin + " not in " + pins);
            }
        }
    }

    /** Main's start by name; returns the one file it writes into the working folder. */
    static File runMain(String... args) throws IOException {
        Set<String> before = new HashSet<>(Arrays.asList(new File(".").list()));
        Main.main(args);
        List<String> written = new ArrayList<>(Arrays.asList(new File(".").list()));
        written.removeAll(before);
        assertEquals(1, written.size(), "written: " + written);
        return new File(written.get(0));
    }

    /** The generator by name with the flags named in flags, built as a caller does. */
    static S65NLLMemory generator(String name) throws Exception {
        return (S65NLLMemory) Class.forName("javaapplication10." + name).getDeclaredConstructor().newInstance();
    }

    static S65NLLMemory build(String name, String flags, int words, int mux, int bits) throws Exception {
        S65NLLMemory generator = generator(name);
        generator.readLeafCell(null);
        return build(generator, flags, words, mux, bits);
    }

    /** One more build by a generator that has its library, with the flags named in flags. */
    static S65NLLMemory build(S65NLLMemory generator, String flags, int words, int mux, int bits) {
        generator.bytewrite = flags.contains("bytewrite");
        generator.sop = flags.contains("sop");
        generator.rowredundancy = flags.contains("rowredundancy");
        generator.generate(words, mux, bits);
        return generator;
    }

    /** The names of the leaves placed anywhere under a cell. */
    static Set<String> leaves(Cell cell) {
        Set<String> leaves = new HashSet<>();
        for (Instance instance : cell.instances) {
            if (instance.master.isLeafCell()) {
                leaves.add(instance.master.name);
            } else {
                leaves.addAll(leaves(instance.master));
            }
        }
        return leaves;
    }

    /** The generator's macro as written to file, with the dates of the library and structures zeroed. */
    static byte[] written(S65NLLMemory generator, File file) throws IOException {
        generator.output(file.getPath(), null);
        byte[] gds = Files.readAllBytes(file.toPath());
        for (int i = 0; WORD(gds, i + 2) != Gds.ENDLIB; i += WORD(gds, i)) {
            if (WORD(gds, i + 2) == Gds.BGNSTR || WORD(gds, i + 2) == 0x0102) {
                Arrays.fill(gds, i + 4, i + 28, (byte) 0);
            }
        }
        return gds;
    }

    /** The points of each element of a kind (Gds.BOUNDARY, SREF, ...) on a layer, -1 for any. */
    static List<int[]> elements(byte[] gds, int kind, int layer) {
        List<int[]> found = new ArrayList<>();
        int element = -1, elementLayer = -1;
        for (int i = 0; i < gds.length; i += WORD(gds, i)) {
            int type = WORD(gds, i + 2);
            if (type == Gds.BOUNDARY || type == Gds.TEXT || type == SREF) {
                element = type;
                elementLayer = -1;
            } else if (type == Gds.LAYER) {
                elementLayer = WORD(gds, i + 4);
            } else if (type == Gds.XY && element == kind && (layer < 0 || elementLayer == layer)) {
                int[] xy = new int[(WORD(gds, i) - 4) / 4];
                for (int j = 0; j < xy.length; j++) {
                    xy[j] = DWORD(gds, i + 4 + j * 4);
                }
                found.add(xy);
            }
        }
        return found;
    }
}
