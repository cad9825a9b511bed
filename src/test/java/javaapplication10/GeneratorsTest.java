/*
 * Checks each memory generator by its class name: what Main writes for it, which pins each flag
 * adds, the sizes checkSize accepts and refuses, that a second build in the same session matches a
 * fresh build, and which leaves and groups land in the macro. Generators come from Macros, which
 * loads each class by name and reads its library with readLeafCell(null). Macros then sets
 * bytewrite, sop and rowredundancy from a flag string and calls generate. Results are read back
 * either as Cell objects with pins or as raw structure bytes for counting records.
 */
package javaapplication10;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Each generator started by name from its placeholder library, and its flags' pins. */
class GeneratorsTest {
    /**
     * Files that a test wrote into the working folder; they are removed after each test so that
     * later runs of Macros.runMain see only their own new file.
     */
    private final List<File> written = new ArrayList<>();

    @AfterEach
    void removeWritten() {
        // A file that was never written is simply not deleted; File.delete returns false without
        // throwing.
        written.forEach(File::delete);
    }

    /**
     * Each row gives the class name, WORDS, MUX, BITS and a pin spec. Address pins follow the word
     * count, so 1024 words give A[0]..A[9] (A:10) and 4096 give A:12. BWEN:0 and S:0 mean not even
     * index 0 exists, since no flag is set.
     */
    @ParameterizedTest
    @CsvSource({
        "S013EELPSP, 1024, 8, 16, D:16 Q:16 A:10 BWEN:0 S:0 CLK CEN WEN",
        "S013EELPSP_CM, 4096, 8, 8, D:8 Q:8 A:12 BWEN:0 S:0 CLK CEN WEN",
        "S013EELPSP_CM_TM3, 2048, 8, 32, D:32 Q:32 A:11 BWEN:0 S:0 CLK CEN WEN",
        "S013EELPSP_TC, 4096, 8, 64, D:64 Q:64 A:12 BWEN:0 S:0 CLK CEN WEN",
        "S013EELP2P_CM, 1024, 8, 16, QA:16 DB:16 AA:10 AB:10 DA:0 QB:0 BWENB:0 CLKA CLKB",
        "S013EELPDP_CM, 8192, 16, 36, DA:36 QA:36 DB:36 QB:36 AA:13 AB:13 BWENA:0 CLKA WENB",
        "S013EELPDP_TC, 256, 4, 144, DA:144 QA:144 DB:144 QB:144 AA:8 AB:8 BWENA:0 CLKA WENB",
        "S110HD2P_CM, 1024, 8, 16, QA:16 DB:16 AA:10 AB:10 DA:0 QB:0 BWENB:0 CLKA CENB",
        "S110HDDP_CM, 1024, 8, 16, DA:16 QA:16 DB:16 QB:16 AA:10 AB:10 BWENA:0 CLKA CENB",
        "S110HDDP_TC, 1024, 8, 16, none",
        "S130HD2P_CM, 8192, 16, 36, QA:36 DB:36 AA:13 AB:13 DA:0 QB:0 BWENB:0 CLKA CENB",
        "S130HDDP_CM, 256, 4, 144, DA:144 QA:144 DB:144 QB:144 AA:8 AB:8 BWENA:0 WENA WENB",
        "practice, 1024, 8, 16, none",
        "S40NLLHSSPSRAM_1, 1024, 4, 64, D:64 Q:64 BWEN:64 A:10 S:4 DELAY:2 CLK RDE TEST1",
        "S40NLLHSSPSRAM_CM, 4096, 16, 32, D:32 Q:32 BWEN:32 A:12 S:0 CLK CEN WEN !RDE",
        "S65NLLHSSRAM, 1024, 16, 36, D:36 Q:36 A:10 BWEN:0 S:0 CLK CEN WEN",
        "S65NLLDPSRAM, 512, 8, 16, DA:16 QA:16 DB:16 QB:16 AA:9 AB:9 BWENA:0 CLKA CENB",
        "S65NLLTPSRAM, 32, 1, 4, QA:4 DB:4 AA:5 AB:5 DA:0 QB:0 BWENB:0 CLKA CENB",
        "S65NLLSPRF, 128, 4, 16, none",
        "S65NLLSPRF_TC, 128, 4, 16, none",
        "S65NLLROM, 1024, 32, 16, Q:16 A:10 S:0 CLK CEN",
    })
    void startedByNameWritesWhatTopPlacesWithPinsForTheSize(String name, int words, int mux, int bits, String pins) throws Exception {
        // Main receives the size as strings; runMain compares the folder listing before and after,
        // and asserts that exactly one new file appeared.
        File file = Macros.runMain(name, "" + words, "" + mux, "" + bits);
        written.add(file);

        // Macros.read returns every structure of the file with the top cell last, so the last
        // entry is the macro itself.
        List<Cell> cells = Macros.read(file.getPath());
        Cell top = cells.get(cells.size() - 1);
        // The reference build uses an empty flag string, which sets none of the three flags, so
        // the size comparison below expects Main's by-name run to build without flags.
        S65NLLMemory same = Macros.build(name, "", words, mux, bits);
        // For the "none" rows, only the absence of texts is checked; width and height are not
        // compared there.
        if (pins.equals("none")) {
            // without pins the top cell gets no border and no IP tag
            assertEquals(List.of(), Macros.pins(top));
        } else {
            Macros.assertPins(Macros.pins(top), pins);
            assertEquals(same.topcell.width, top.width);
            assertEquals(same.topcell.height, top.height);
        }
        // The same file is read again as raw structure bytes, and the SREF records of the last one
        // are counted on any layer (-1). There must be one for each instance that the in-memory
        // top cell holds.
        List<byte[]> structures = same.readNewCell(file.getPath());
        assertEquals(same.topcell.instances.size(),
                Macros.elements(structures.get(structures.size() - 1), Macros.SREF, -1).size());
    }

    /**
     * Each row builds with one flag word and gives the pins that must then appear or stay absent.
     * For example, bytewrite on a 16-bit macro expects BWEN[0]..BWEN[15]. On the two-port cells it
     * expects only BWENB, with no BWENA[0].
     */
    @ParameterizedTest
    @CsvSource({
        "S013LLLCSP_TM3_CM, sop, 1024, 8, 16, S:4",
        "S013LLLCSP_TM3_CM, bytewrite, 1024, 8, 16, BWEN:16",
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
        "S013EELP2P_CM, bytewrite, 1024, 8, 16, BWENB:16 BWENA:0",
        "S013EELP2P_CM, sop, 1024, 8, 16, SA:4 VMINEA VMINEB",
        "S013EELP2P_CM, rowredundancy, 1024, 8, 16, RDEA RDEB !VMINEA",
        "S013EELPDP_CM, bytewrite, 1024, 8, 16, BWENA:16 BWENB:16",
        "S013EELPDP_CM, sop, 1024, 8, 16, SA:4 SMA SMB",
        "S013EELPDP_CM, rowredundancy, 1024, 8, 16, RDEA RDEB !SMA",
        "S013EELPDP_TC, bytewrite, 1024, 8, 16, BWENA:16 BWENB:16",
        "S013EELPDP_TC, sop, 1024, 8, 16, SA:4 SB:4 VMINEB",
        "S013EELPDP_TC, rowredundancy, 1024, 8, 16, RDEA RDEB !VMINEB",
        "S110HD2P_CM, bytewrite, 1024, 8, 16, BWENB:16 BWENA:0",
        "S110HDDP_CM, bytewrite, 1024, 8, 16, BWENA:16 BWENB:16",
        "S130HD2P_CM, bytewrite, 1024, 8, 16, BWENB:16 BWENA:0",
        "S130HDDP_CM, bytewrite, 1024, 8, 16, BWENA:16 BWENB:16",
        "S65NLLHSSRAM, bytewrite, 1024, 16, 36, BWEN:36",
        "S65NLLHSSRAM, sop, 1024, 16, 36, S:4 !RDE",
        "S65NLLHSSRAM, rowredundancy, 1024, 16, 36, RDE S:0",
        "S65NLLDPSRAM, bytewrite, 512, 8, 16, BWENA:16 BWENB:16",
        "S65NLLDPSRAM, sop, 512, 8, 16, S:4 !RDE",
        "S65NLLDPSRAM, rowredundancy, 512, 8, 16, RDE S:0",
        "S65NLLTPSRAM, bytewrite, 64, 2, 72, BWENB:72 BWENA:0",
        "S65NLLTPSRAM, sop, 64, 2, 72, S:3 !RDE",
        "S65NLLTPSRAM, rowredundancy, 64, 2, 72, RDE S:0",
        "S65NLLROM, sop, 1024, 32, 16, S:2",
    })
    void aFlagAddsItsPins(String name, String flag, int words, int mux, int bits, String pins) throws Exception {
        // Macros.build tests the flag with contains, so the flag column sets just the named flag
        // and leaves the other two false.
        S65NLLMemory generator = Macros.build(name, flag, words, mux, bits);
        File file = new File(name + "_" + flag + ".gds");
        written.add(file);
        // A null name writes the top cell under the generator's own name.
        generator.output(file.getPath(), null);

        Macros.assertPins(Macros.pins(Macros.top(file.getPath())), pins);
    }

    /** Each generator's own size rule: sizes that it accepts, then sizes that it refuses. */
    @ParameterizedTest
    @CsvSource({
        "S013LLLCSP_TM3_CM, 4096 8 64 | 512 8 2, 4097 8 64 | 4096 8 65 | 416 4 60 | 16384 32 16",
        "S013EELPSP, 512 8 64 | 8192 16 2, 511 8 64 | 8192 16 33 | 1024 4 2",
        "S013EELPSP_CM, 4096 8 2 | 512 8 64, 4097 8 2 | 2048 32 16 | 1024 64 2",
        "S013EELPSP_CM_TM3, 512 8 64 | 4096 8 2, 1024 16 32 | 512 8 1 | 100 2 2",
        "S013EELPSP_TC, 4096 8 2 | 512 8 64, 16384 32 2 | 4096 8 65 | 512 4 8",
        "S013EELP2P_CM, 1024 2 144 | 1024 4 144, 1025 2 144 | 64 2 145 | 1025 4 144 | 256 8 73 | 64 32 2",
        "S013EELPDP_CM, 64 2 2 | 8192 16 36, 63 2 2 | 8193 16 36 | 128 4 145 | 512 1 2",
        "S013EELPDP_TC, 128 4 2 | 4096 8 72, 1025 2 2 | 127 4 2 | 4096 8 73 | 512 32 2",
        "S110HD2P_CM, 256 8 72 | 512 16 2, 1025 2 2 | 255 8 72 | 1024 4 1 | 512 3 2",
        "S110HDDP_CM, 8192 16 2 | 1024 4 144, 512 2 145 | 8192 16 37 | 1024 4 145 | 2048 32 2",
        "S110HDDP_TC, 512 16 36 | 128 4 2, 2048 2 2 | 511 16 36 | 4097 8 2 | 100 1 2",
        "S130HD2P_CM, 1024 4 2 | 256 8 2, 1024 2 145 | 1024 4 145 | 8193 16 2 | 2048 64 2",
        "S130HDDP_CM, 4096 8 72 | 128 4 144, 63 2 8 | 4096 8 73 | 127 4 144 | 512 32 2",
        "practice, 1024 8 16 | 64 2 144, 5 2 7 | 255 8 16 | 1024 16 37 | 1024 32 8",
        "S40NLLHSSPSRAM_1, 512 8 64 | 1024 4 128, 4096 8 64 | 8192 16 32 | 70000 4 300 | 256 4 129 | 2048 32 16",
        "S40NLLHSSPSRAM_CM, 4096 16 2 | 256 4 2, 1023 16 2 | 2049 8 2 | 512 8 65 | 1 4 1 | 2048 32 16",
        "S65NLLHSSRAM, 512 8 128 | 16384 32 32, 511 8 128 | 16384 32 33 | 256 4 8",
        "S65NLLDPSRAM, 128 4 144 | 8192 16 2, 1025 4 144 | 8192 16 37 | 64 2 8",
        "S65NLLTPSRAM, 32 1 4 | 1024 4 36, 32 1 3 | 1025 4 36 | 512 8 8",
        "S65NLLSPRF, 256 1 256 | 64 2 2, 257 1 256 | 64 2 129 | 1024 8 8",
        "S65NLLSPRF_TC, 1024 4 64 | 32 1 4, 1024 4 65 | 31 1 4 | 1024 8 8",
        "S65NLLROM, 8192 16 64 | 32768 64 16, 8192 16 63 | 32769 64 16 | 1024 8 8",
    })
    void checkSizeAcceptsItsOwnRangeOnly(String name, String accepted, String refused) throws Exception {
        // A new instance is used without reading a library, since checkSize gets only the three
        // numbers.
        S65NLLMemory generator = Macros.generator(name);
        // Sizes are separated by " | ". The bar sits in a character class because a bare | in a
        // regex means alternation and would split on every space.
        for (String size : accepted.split(" [|] ")) {
            int[] s = Arrays.stream(size.split(" ")).mapToInt(Integer::parseInt).toArray();
            // The message names the generator and the size so a failing row can be found in the
            // table.
            assertTrue(generator.checkSize(s[0], s[1], s[2]), name + " refuses " + size);
        }
        for (String size : refused.split(" [|] ")) {
            int[] s = Arrays.stream(size.split(" ")).mapToInt(Integer::parseInt).toArray();
            assertFalse(generator.checkSize(s[0], s[1], s[2]), name + " accepts " + size);
        }
    }

    /**
     * A generator builds a second macro in one session as a new one does: its sub-cells and its
     * leaves' pins follow the second size and flags, not the first.
     */
    @ParameterizedTest
    @CsvSource({
        "S013LLLCSP_TM3_CM, 4096 8 64 bytewrite sop, 4096 8 64",
        "S013LLLCSP_TM3_CM, 512 8 16, 4096 8 64",
        "S013EELPSP, 4096 8 64 rowredundancy, 4096 8 64 sop",
        "S013EELPSP_CM, 4096 8 64 sop rowredundancy, 4096 8 64",
        "S013EELPSP_CM_TM3, 512 8 16, 4096 8 64 bytewrite",
        "S013EELPSP_TC, 512 8 16 bytewrite, 4096 8 64",
        "S013EELP2P_CM, 1024 8 16 sop, 1024 8 16",
        "S013EELPDP_CM, 1024 8 16 bytewrite, 1024 8 16",
        "S013EELPDP_TC, 256 4 8, 1024 8 16 sop",
        "S110HD2P_CM, 1024 8 16 bytewrite, 1024 8 16",
        "S130HD2P_CM, 1024 8 16 bytewrite, 1024 8 16",
        "S40NLLHSSPSRAM_1, 512 8 16, 2048 8 64",
        "S40NLLHSSPSRAM_CM, 512 8 16, 2048 8 64",
        "S65NLLROM, 8192 16 64 sop, 8192 16 64",
    })
    void aSecondBuildInOneSessionIsTheMacroOfANewGenerator(String name, String first, String second) throws Exception {
        // The first size string also carries its flag words, and they switch flags on for the
        // first build only. The second build resets each flag from its own string.
        S65NLLMemory generator = build(name, first, null);
        File again = new File(name + "_again.gds"), fresh = new File(name + "_fresh.gds");
        written.add(again);
        written.add(fresh);

        // The fresh generator is built and written first, because Java evaluates the arguments
        // left to right; then the reused one builds its second macro. Macros.written zeroes the
        // date fields so that the two writes compare equal byte for byte.
        assertArrayEquals(Macros.written(build(name, second, null), fresh),
                Macros.written(build(name, second, generator), again));
    }

    /** WORDS MUX BITS and flags, built by the given generator or, for null, a new one. */
    private static S65NLLMemory build(String name, String size, S65NLLMemory generator) throws Exception {
        // Only the first three tokens are parsed as WORDS MUX BITS. Flag words after them are
        // skipped here but still reach Macros.build through the whole string.
        int[] s = Arrays.stream(size.split(" ")).limit(3).mapToInt(Integer::parseInt).toArray();
        // A null generator means a new one that reads its library, while a given generator is
        // reused with the library it already holds.
        return generator == null ? Macros.build(name, size, s[0], s[1], s[2]) : Macros.build(generator, size, s[0], s[1], s[2]);
    }

    /** The leaves that a size and the generator's settings choose, and those they don't. */
    @ParameterizedTest
    @CsvSource({
        // without sop, LogicB lays the s3s2 leaves over its base
        "S013EELPDP_CM, S013HDDP2P_LEAFCELL_LOGICB_SA11XX_Y8 S013HDDP2P_LEAFCELL_LOGICB_SB11XX_Y8",
        // the same leaves, with the same default settings
        "S013EELP2P_CM, S013HDDP2P_LEAFCELL_LOGICA_SAXX01_Y8 S013HDDP2P_LEAFCELL_LOGICB_SA11XX_Y8",
        // mux 8 takes the Y8 mid cell
        "S013EELPSP, S013HDSP_STWL_bitcell4x2_MID_Y8 !S013HDSP_STWL_bitcell4x2_MID_Y4",
    })
    void theMacroPlacesTheLeavesItsSettingsChoose(String name, String leaves) throws Exception {
        // The macro is built at 1024 words, mux 8, 16 bits with no flags, and leaves gathers the
        // names of leaf masters at any depth under the top cell.
        Set<String> placed = Macros.leaves(Macros.build(name, "", 1024, 8, 16).topcell);
        for (String leaf : leaves.split(" ")) {
            // A leading "!" makes the expected presence false, and the name is looked up without
            // it. For example, "!S013HDSP_STWL_bitcell4x2_MID_Y4" passes only when that leaf is
            // absent.
            assertEquals(!leaf.startsWith("!"), placed.contains(leaf.replace("!", "")), leaf);
        }
    }

    /** The mid group of the left array holds mux/2 strips, as a plain group does. */
    @ParameterizedTest
    @CsvSource({"S013EELP2P_CM, null_X128Y8D16_", "S013EELPDP_CM, null_X128Y8D16_", "S013EELPDP_TC, S013EELPDP_X128Y8D16_V0P2_"})
    void theMidGroupHoldsAsManyStripsAsAPlainGroup(String name, String prefix) throws Exception {
        // The cell names in the table carry the row count as words over mux: 1024 / 8 gives X128.
        // Mux 8 and 16 bits give Y8D16.
        S65NLLMemory generator = Macros.build(name, "", 1024, 8, 16);

        // With mux 8, both the plain group and the mid group must hold 8 / 2 = 4 instances.
        assertEquals(8 / 2, generator.getCell(prefix + "array").instances.size());
        assertEquals(8 / 2, generator.getCell(prefix + "array_mid").instances.size());
    }

    /** S110HDDP_CM's border holds its decoder column, which stands right of the left half. */
    @Test
    void theBorderHoldsTheDecoderColumn() throws Exception {
        Cell top = Macros.build("S110HDDP_CM", "", 1024, 8, 16).topcell;

        // get() throws if no instance's master name starts with xdec_sopAB, so a missing decoder
        // column also fails the test.
        Instance xdec = top.instances.stream().filter(part -> part.master.name.startsWith("xdec_sopAB")).findFirst().get();
        // The check compares the column's right edge, its x plus its master's width, with the top
        // cell's width.
        assertTrue(xdec.x + xdec.master.width <= top.width, xdec.x + xdec.master.width + " past " + top.width);
    }
}
