package javaapplication10;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.api.Test;

/** The ROM's code file: a via for each 0 bit. 512 words, mux 16, 2 bits: 32 rows of 16 lines. */
class RomTest {
    private final File codefile = new File("codefile512x16x2");
    private final File written = new File("rom.gds");

    @AfterEach
    void removeWritten() {
        codefile.delete();
        written.delete();
    }

    /** All ones, but for the given lines. */
    private void writeCodefile(int line, String code, int line2, String code2) throws IOException {
        List<String> lines = new ArrayList<>(Collections.nCopies(32 * 16, "11"));
        lines.set(line, code);
        lines.set(line2, code2);
        Files.write(codefile.toPath(), lines);
    }

    @Test
    void aViaForEachZeroBitOfTheCodeFile() throws Exception {
        // word 0 has both bits 0; row 9, column 3 has bit 0 at 0
        writeCodefile(0, "00", 9 * 16 + 3, "10");
        S65NLLROM rom = new S65NLLROM();
        rom.readLeafCell(null);
        rom.generate(512, 16, 2, codefile.getPath());
        rom.output(written.getPath(), null);

        List<byte[]> structures = rom.readNewCell(written.getPath());
        List<int[]> srefs = Macros.elements(structures.get(structures.size() - 1), Macros.SREF, -1);
        // the decoder and the array, then the three vias
        assertEquals(2 + 3, srefs.size());
        int x0 = 690 + rom.getCell("LOGIC_LEAFCELL_X32Y16_ROM").width + rom.getCell("array_ymux_leftdummy_32r_HSVM").width;
        int y0 = 1015 + rom.getCell("YMUX64SA_ROM").height;
        // rows 8..15 run in reverse, so row 9 is the second row of pair 7; column 3 is 3 pitches in
        assertTrue(srefs.stream().anyMatch(xy -> xy[0] == x0 + 3 * 310 && xy[1] == y0 + 7 * 870),
                "no via at the place of row 9, column 3, bit 0");
    }

    @ParameterizedTest
    @CsvSource({"012", "1x"})
    void aBadLineThrowsNamingIt(String code) throws Exception {
        writeCodefile(0, "11", 37, code);
        S65NLLROM rom = new S65NLLROM();
        rom.readLeafCell(null);

        NumberFormatException bad = assertThrows(NumberFormatException.class,
                () -> rom.generate(512, 16, 2, codefile.getPath()));
        assertEquals("#line: 37", bad.getMessage());
    }
}
