/*
 * Reads DES-encrypted files and decrypts them. gdsData decrypts a whole file at once: readFile
 * loads the bytes and decryptByDES decrypts them. getCipherinputstream instead returns a stream
 * that decrypts as it is read. Every cipher comes from getKey, so all files share the one static
 * key.
 */
package javaapplication10;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class cleDes {

    String se = System.getProperty("file.separator");
    /**
     * Key bytes passed to DESKeySpec, which uses the first 8; changing them changes the key for
     * every path in this class.
     */
    private static byte[] keyCode = {0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Builds a new DES cipher in decrypt mode on each call; if any step throws, it prints the
     * stack trace and returns null.
     */
    private Cipher getKey() {

        Cipher cip = null;

        try {

            DESKeySpec desKS = new DESKeySpec(keyCode);
            SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
            SecretKey sk = skf.generateSecret(desKS);
            cip = Cipher.getInstance("DES");
            cip.init(Cipher.DECRYPT_MODE, sk);
        } catch (Exception e) {

            e.printStackTrace();

        }

        return cip;
    }

    private byte[] decryptByDES(byte[] bytE)
            throws Exception {

        Cipher cip = getKey();
        return cip.doFinal(bytE);
    }

    /**
     * Opens libpath + "lib" + separator + path, so libpath must already end with a separator; the
     * caller must close the stream.
     */
    CipherInputStream getCipherinputstream(String libpath, String path)
            throws FileNotFoundException {

        File fl = new File(libpath + "lib" + se + path);
        FileInputStream fis = new FileInputStream(fl);
        CipherInputStream cis = new CipherInputStream(fis, getKey());

        return cis;
    }

    /**
     * Returns null instead of throwing when reading or decryption fails.
     */
    byte[] gdsData(String file) {

        byte[] bytDec = null;

        try {

            byte[] bytEnc = readFile(file);
            bytDec = decryptByDES(bytEnc);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return bytDec;
    }

    byte[] readFile(String path)
            throws FileNotFoundException, IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {

        BufferedInputStream fis = null;
        File fileIn = new File(path);

        if (fileIn.exists()) {

            fis = new BufferedInputStream(new FileInputStream(path));

        } else {

            // Falls back to a classpath resource under /reffile/ using only the file name, so any
            // directory part of path is dropped.
            fis = new BufferedInputStream(GdsReader.class.getResourceAsStream("/reffile/" + fileIn.getName()));

        }

        byte[] bytIn = fis.readAllBytes();
        fis.close();

        return bytIn;
    }
}
