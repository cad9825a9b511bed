package javaapplication10;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Each generator started by name from its placeholder library, and its flags' pins. */
class GeneratorsTest {
    private final List<File> written = new ArrayList<>();

    @AfterEach
    void removeWritten() {
        written.forEach(File::delete);
    }

    @ParameterizedTest
    @CsvSource({
        "S013EELPSP, 1024, 8, 16, D:16 Q:16 A:10 BWEN:0 S:0 CLK CEN WEN",
        "S013EELPSP_CM, 8192, 32, 8, D:8 Q:8 A:13 BWEN:0 S:0 CLK CEN WEN",
        "S013EELPSP_CM_TM3, 2048, 16, 32, D:32 Q:32 A:11 BWEN:0 S:0 CLK CEN WEN",
        "S013EELPSP_TC, 4096, 8, 64, D:64 Q:64 A:12 BWEN:0 S:0 CLK CEN WEN",
    })
    void startedByNameWritesWhatTopPlacesWithPinsForTheSize(String name, int words, int mux, int bits, String pins) throws Exception {
        File file = Macros.runMain(name, "" + words, "" + mux, "" + bits);
        written.add(file);

        List<Cell> cells = Macros.read(file.getPath());
        Cell top = cells.get(cells.size() - 1);
        Macros.assertPins(Macros.pins(top), pins);
        S65NLLMemory same = Macros.build(name, "", words, mux, bits);
        assertEquals(same.topcell.width, top.width);
        assertEquals(same.topcell.height, top.height);
        List<byte[]> structures = same.readNewCell(file.getPath());
        assertEquals(same.topcell.instances.size(),
                Macros.elements(structures.get(structures.size() - 1), Macros.SREF, -1).size());
    }

    @ParameterizedTest
    @CsvSource({
        "S013EELPSP, bytewrite, 1024, 8, 16, BWEN:16",
        "S013EELPSP, sop, 1024, 8, 16, S:3",
        "S013EELPSP, rowredundancy, 1024, 8, 16, RDE",
        "S013EELPSP_CM, bytewrite, 1024, 8, 16, BWEN:16",
        "S013EELPSP_CM, sop, 1024, 8, 16, S:4",
        "S013EELPSP_CM, rowredundancy, 1024, 8, 16, RDE",
        "S013EELPSP_CM_TM3, bytewrite, 1024, 8, 16, BWEN:16",
        "S013EELPSP_CM_TM3, sop, 1024, 8, 16, S:4",
        "S013EELPSP_TC, bytewrite, 1024, 8, 16, BWEN:16",
        "S013EELPSP_TC, sop, 1024, 8, 16, S:4 RDE VMINE",
        "S013EELPSP_TC, rowredundancy, 1024, 8, 16, RDE !VMINE",
    })
    void aFlagAddsItsPins(String name, String flag, int words, int mux, int bits, String pins) throws Exception {
        S65NLLMemory generator = Macros.build(name, flag, words, mux, bits);
        File file = new File(name + "_" + flag + ".gds");
        written.add(file);
        generator.output(file.getPath(), null);

        Macros.assertPins(Macros.pins(Macros.top(file.getPath())), pins);
    }
}
