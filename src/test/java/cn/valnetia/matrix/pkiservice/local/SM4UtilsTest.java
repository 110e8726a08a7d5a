/*
 * Encrypts a file with SM4Utils and decrypts it back in CBC and ECB with block sizes 8 and 16,
 * then checks that an unknown mode or block size is rejected.
 */
package cn.valnetia.matrix.pkiservice.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SM4UtilsTest {

    /**
     * Both are 32 hex characters, 16 bytes if read as hex, the size of an SM4 key and block.
     */
    private static final String KEY = "0123456789abcdeffedcba9876543210";
    private static final String IV = "000102030405060708090a0b0c0d0e0f";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptsAndDecryptsAFileInEachModeAndPadding() throws Exception {
        byte[] plain = new byte[3000];
        // Seed 7 makes the plaintext the same on every run.
        new Random(7).nextBytes(plain);
        File source = tmp.newFile();
        Files.write(source.toPath(), plain);
        for (String mode : new String[]{"CBC", "ECB"}) {
            for (int blockSize : new int[]{8, 16}) {
                File encrypted = tmp.newFile();
                File decrypted = tmp.newFile();
                SM4Utils.encryptFile(source.getPath(), encrypted.getPath(), mode, blockSize, KEY, IV);
                // The expected 3008 fits both block sizes: 3000 is a multiple of 8, so 8-byte
                // padding adds a whole 8-byte block, and 3000 mod 16 is 8, so 16-byte padding also
                // adds 8.
                assertEquals(3008, encrypted.length());
                SM4Utils.decryptFile(encrypted.getPath(), decrypted.getPath(), mode, blockSize, KEY, IV);
                // The message names the mode and block size, so a failure shows which combination
                // broke.
                assertArrayEquals(mode + blockSize, plain, Files.readAllBytes(decrypted.toPath()));
            }
        }
    }

    @Test
    public void refusesAnUnsupportedModeOrBlockSize() throws Exception {
        File source = tmp.newFile();
        String target = tmp.getRoot() + "/out";
        // The target need not exist because both calls are expected to throw: CTR is not an
        // accepted mode and 12 is not an accepted block size.
        assertThrows(IllegalArgumentException.class, () -> SM4Utils.encryptFile(source.getPath(), target, "CTR", 16, KEY, IV));
        assertThrows(IllegalArgumentException.class, () -> SM4Utils.encryptFile(source.getPath(), target, "CBC", 12, KEY, IV));
    }
}
