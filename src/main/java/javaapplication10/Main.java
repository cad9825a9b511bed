/*
 * Command-line entry that builds a memory layout with a generator class and writes it as GDSII.
 * With four arguments, it creates the named generator by reflection, validates words, mux and bits
 * with checkSize, then calls readLeafCell, generate and output in that order. Otherwise it runs a
 * fixed configuration chosen by the SP and DP_SP_test flags.
 */
package javaapplication10;

import java.io.IOException;

public class Main {

    public static void main(String[] args) throws IOException {
        String proj_name = "S013LLLCSP_TM3";

        // GENERATOR WORDS MUX BITS: that generator, from its default library into TOPCELL.gds.
        if (args.length == 4) {
            S65NLLMemory gen;
            try {
                // The class is looked up by simple name in this package. It needs a no-argument
                // constructor and must be a subtype of S65NLLMemory, or the cast throws
                // ClassCastException, which this catch does not cover.
                gen = (S65NLLMemory) Class.forName("javaapplication10." + args[0]).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                System.out.println("there is no generator " + args[0]);
                return;
            }
            // Integer.parseInt throws NumberFormatException on non-numeric input, and that
            // exception propagates out of main.
            int words = Integer.parseInt(args[1]), mux = Integer.parseInt(args[2]), bits = Integer.parseInt(args[3]);
            if (!gen.checkSize(words, mux, bits)) {
                System.out.println(args[0] + " does not accept words " + words + ", mux " + mux + ", bits " + bits);
                return;
            }
            // The nulls pass no explicit paths for the leaf library or the output file.
            gen.readLeafCell(null);
            gen.generate(words, mux, bits);
            gen.output(null, null);
            return;
        }

        // Both flags are fixed to true, so without four arguments the DP_SP_test SP branch runs
        // with hard-coded sizes.
        boolean SP = true, DP_SP_test = true;
        try {
            if (!DP_SP_test) {
                if (SP) {
                    S013EELPSP_TC bcSP = new S013EELPSP_TC();
                    bcSP.readLeafCell("./reffile/S013EE_leafcell.gds");
                    bcSP.bytewrite = true;
                    bcSP.rowredundancy = false;
                    bcSP.sop = true;
                    bcSP.iptag = true;
                    bcSP.version = "v0p1p1";
                    // args[3] overrides the bytewrite value set just above, while args[0], args[1]
                    // and args[2] feed countW, countM and count_block.
                    bcSP.bytewrite = Boolean.parseBoolean(args[3]);
                    int countM = Integer.parseInt(args[1]), row, count_block = Integer.parseInt(args[2]), countW = Integer.parseInt(args[0]);
                    // Integer division: 416 with countM 4 gives 104. The result appears only in
                    // the output file name.
                    row = countW / countM;
                    bcSP.generate(countW, countM, count_block);
                    if (bcSP.bytewrite) {
                        // update is read only after generate and selects between the two versioned
                        // file names.
                        if (bcSP.update) {
                            bcSP.output("./example/S013EELPSP_X" + row + "Y" + countM + "D" + count_block + "_BW_S_V0P11.gds", null);
                        } else {
                            bcSP.output("./example/S013EELPSP_X" + row + "Y" + countM + "D" + count_block + "_BW_S_V0P10.gds", null);
                        }

                    } else {
                        bcSP.output("./example/S013EELPSP_X" + row + "Y" + countM + "D" + count_block + ".gds", null);
                    }
                    System.out.println("SP");

                } else {
                    S013EELPDP_TC bcDP = new S013EELPDP_TC();
                    bcDP.readLeafCell("./lib/S013EEDP_leafcell.gds");
                    bcDP.bytewrite = true;
                    bcDP.rowredundancy = false;
                    bcDP.sop = true;
                    bcDP.iptag = true;
                    bcDP.version = "v0p1p1";
                    bcDP.bytewrite = Boolean.parseBoolean(args[3]);
                    int countM = Integer.parseInt(args[1]), row, count_block = Integer.parseInt(args[2]), countW = Integer.parseInt(args[0]);
                    row = countW / countM;
                    bcDP.generate(countW, countM, count_block);
                    if (bcDP.bytewrite) {
                        if (bcDP.update) {
                            bcDP.output("./example/S013EELPDP_X" + row + "Y" + countM + "D" + count_block + "_BW_S_V0P2.gds", null);
                        } else {
                            bcDP.output("./example/S013EELPDP_X" + row + "Y" + countM + "D" + count_block + "_BW_S_V0P1.gds", null);
                        }

                    } else {
                        bcDP.output("./example/S013EELPDP_X" + row + "Y" + countM + "D" + count_block + ".gds", null);
                    }
                    System.out.println("DP");
                }

            } else {

                if (SP) {
                    S013LLLCSP_TM3_CM bcSP = new S013LLLCSP_TM3_CM();
                    bcSP.readLeafCell("./lib/S013LLLCSP_leafcell.gds");
                    bcSP.bytewrite = true;
                    bcSP.rowredundancy = false;
                    bcSP.sop = false;
                    bcSP.iptag = true;
                    bcSP.version = "v0p1p1";
                    // 416 split by 4 gives the X104 used in the file name.
                    bcSP.generate(416, 4, 60);
                    bcSP.output("./example/" + proj_name + "_X104Y4D60_BW.gds", null);
                    System.out.println("SP X104Y4D48 test");

                } else {
                    S013EELPDP_CM bcDP = new S013EELPDP_CM();
                    bcDP.readLeafCell("./lib/S013EEDP_leafcell.gds");
                    bcDP.bytewrite = true;
                    bcDP.rowredundancy = false;
                    bcDP.sop = true;
                    bcDP.iptag = true;
                    bcDP.version = "v0p1p1";
                    bcDP.generate(1536, 4, 2);
                    bcDP.output("./example/S013EELPDP_X384Y4D2.gds", null);
                    System.out.println("DP X384Y4D2 test");
                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

}
