/*
 * Tests Main's fixed run and its run by generator name, along with flattened output, output under
 * another top name, refusal of a size that checkSize rejects, and reading a library from the
 * classpath. Each test's output files in the working folder, and the example folder, are deleted
 * after it runs.
 */
package javaapplication10;

import static javaapplication10.Macros.assertIndexed;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainTest {
    private final File example = new File("example");
    /**
     * Main's run without arguments is expected to write this file inside the example folder.
     */
    private final File written = new File(example, "S013LLLCSP_TM3_X104Y4D60_BW.gds");
    private final File other = new File("other.gds");
    /**
     * The by-name run writes here: 1024 words over mux 8 give X128, with Y8 and D16.
     */
    private final File byName = new File("null_X128Y8D16.gds");

    @AfterEach
    void removeWritten() {
        // The file is deleted before its folder, because File.delete does not remove a folder that
        // is not empty.
        written.delete();
        example.delete();
        other.delete();
        byName.delete();
    }

    /** Main's own generator, library, flags and size. */
    private static S013LLLCSP_TM3_CM fixedBuild() throws IOException {
        S013LLLCSP_TM3_CM generator = new S013LLLCSP_TM3_CM();
        generator.readLeafCell("./lib/S013LLLCSP_leafcell.gds");
        generator.bytewrite = true;
        // This matches the fixed run's size, 416 words, mux 4, 60 bits, with bytewrite set. The
        // top cell is then named null_X104Y4D60_BW, where 416 / 4 = 104.
        generator.generate(416, 4, 60);
        return generator;
    }

    @Test
    void mainWritesItsFixedMacroWithPinsAndBorder() throws IOException {
        // The test creates the example folder for Main's output.
        example.mkdirs();
        Main.main(new String[0]);

        Cell top = Macros.top(written.getPath());
        List<String> pins = Macros.pins(top);
        assertIndexed(pins, "D", 60);
        assertIndexed(pins, "Q", 60);
        assertIndexed(pins, "BWEN", 60);
        // 416 words need nine address bits, because 2^8 = 256 is too few and 2^9 = 512 is enough.
        assertIndexed(pins, "A", 9);
        assertTrue(pins.containsAll(List.of("CLK", "CEN", "WEN", "& Product null")), pins.toString());
        S013LLLCSP_TM3_CM same = fixedBuild();
        assertEquals(same.topcell.width, top.width);
        assertEquals(same.topcell.height, top.height);
    }

    @Test
    void flattenWritesOneStructureWithLeafGeometryMovedIntoPlace() throws IOException {
        S013LLLCSP_TM3_CM generator = new S013LLLCSP_TM3_CM();
        generator.readLeafCell("./lib/S013LLLCSP_leafcell.gds");
        // the placeholder corner gets one shape, 10 square at its origin
        Cell corner = generator.getCell("S013LLLCSP_TM3_LEAFCELL_CORNER_power_ring");
        ByteArrayOutputStream leaf = new ByteArrayOutputStream();
        GdsWriter.BGNSTR(leaf, corner.name);
        // The first boundary covers the whole cell on the border layer, and the second is the 10
        // by 10 square on layer 1 that the test traces.
        GdsWriter.BOUNDARY(leaf, S65NLLMemory.borderlayer, 0, 0, 0, corner.width, corner.height);
        GdsWriter.BOUNDARY(leaf, 1, 0, 0, 0, 10, 10);
        GdsWriter.ENDSTR(leaf);
        corner.gdsdata = leaf.toByteArray();
        generator.bytewrite = true;
        generator.generate(416, 4, 60);
        generator.flatten = true;
        generator.output(other.getPath(), null);

        List<byte[]> structures = new practice().readNewCell(other.getPath());
        assertEquals(1, structures.size());
        byte[] flat = structures.get(0);
        assertEquals(0, Macros.elements(flat, Macros.SREF, -1).size());
        List<int[]> shapes = Macros.elements(flat, Gds.BOUNDARY, 1);
        // Four layer-1 boundaries are expected, one for each place the corner square lands.
        assertEquals(4, shapes.size());
        int w = generator.topcell.width, h = generator.topcell.height;
        // the top right corner is turned by 180 degrees, its shape into the macro's far corner
        assertTrue(shapes.stream().anyMatch(xy -> xy[0] == w && xy[1] == h && xy[4] == w - 10 && xy[5] == h - 10));
        // D[59] is the last of the 60 data pins, so the pin texts survive flattening.
        assertTrue(Macros.pins(Macros.read(other.getPath()).get(0)).contains("D[59]"));
    }

    @Test
    void outputUnderAnotherNameRestoresTheGeneratorsOwn() throws IOException {
        S013LLLCSP_TM3_CM generator = fixedBuild();
        generator.output(other.getPath(), "OTHER");

        assertEquals("OTHER", Macros.top(other.getPath()).name);
        // The written top cell carries the given name, while the generator keeps its own name for
        // later outputs.
        assertEquals("null_X104Y4D60_BW", generator.topcell.name);
    }

    @Test
    void mainStartsAGeneratorByNameFromItsOwnLibrary() throws IOException {
        Main.main(new String[] {"S013LLLCSP_TM3_CM", "1024", "8", "16"});

        List<String> pins = Macros.pins(Macros.top(byName.getPath()));
        assertIndexed(pins, "D", 16);
        assertIndexed(pins, "Q", 16);
        assertIndexed(pins, "A", 10);
        // Index 0 counts mean that neither BWEN[0] nor S[0] exists for this run.
        assertIndexed(pins, "BWEN", 0);
        assertIndexed(pins, "S", 0);
    }

    @Test
    void mainRefusesASizeThatCheckSizeRefuses() throws IOException {
        Main.main(new String[] {"S013LLLCSP_TM3_CM", "100", "8", "16"});

        // Only the absence of this one file name is checked.
        assertFalse(new File("null_X16Y8D16.gds").exists());
    }

    /** A library that is not on disk is read whole from the classpath, by either reader. */
    @Test
    void aLibraryFromTheClasspathIsReadWhole() throws Exception {
        byte[] library = GdsReader.class.getResourceAsStream("/reffile/rom_fla.gds").readAllBytes();

        // GdsReader.load and cleDes.readFile must both return the exact bytes of the classpath
        // resource when given only the file name.
        assertArrayEquals(library, GdsReader.load("rom_fla.gds"));
        assertArrayEquals(library, new cleDes().readFile("rom_fla.gds"));
    }
}
