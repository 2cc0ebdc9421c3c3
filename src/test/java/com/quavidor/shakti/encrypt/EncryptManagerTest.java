/*
 * Checks the two scrambling paths of EncryptManager, both keyed by the userId preference. For
 * audio, encrypt moves the input to a new path and changes only the first 512 bytes. decrypt then
 * gives back the original for the same user but not for another. For video, encryptDecryptVideo
 * rewrites the file in place, and a second identical call restores the original bytes, so the
 * operation is its own inverse.
 */
package com.quavidor.shakti.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavidor.shakti.AppTest;
import com.quavidor.shakti.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** Downloaded media is scrambled with the user id as key and read back only with that key. */
public class EncryptManagerTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private File media(byte[] bytes) throws IOException {
        // The dot-prefixed name matches the download_path form a started download has in the
        // database test.
        File file = new File(context.getFilesDir(), ".s-gan-aarti");
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] someBytes() {
        byte[] bytes = new byte[3000];
        // The fixed seed 5 gives the same 3000 bytes on every run, so a failure repeats exactly.
        new Random(5).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void audioEncryptedForAUserDecryptsToTheOriginalForThatUserOnly() throws IOException {
        byte[] original = someBytes();
        PreferenceUtils.saveStringIntoSharedPreference(context, "userId", "user-1");
        File input = media(original);
        File output = new File(context.getFilesDir(), "s-gan-aarti_7");

        assertTrue(EncryptManager.encrypt(context, input.getPath(), output.getPath()));
        assertFalse("moved to the encrypted name", input.exists());
        byte[] stored = Files.readAllBytes(output.toPath());
        // Bytes 0 to 511 must differ while bytes 512 to 2999 must match, so only that prefix is
        // scrambled.
        assertFalse(Arrays.equals(Arrays.copyOf(original, 512), Arrays.copyOf(stored, 512)));
        assertArrayEquals(Arrays.copyOfRange(original, 512, 3000), Arrays.copyOfRange(stored, 512, 3000));

        // decrypt returns a File that is read here in full; the user-2 call below reads the same
        // stored file and must not get the original.
        assertArrayEquals(original, Files.readAllBytes(EncryptManager.decrypt("play", output.getPath(), context).toPath()));

        PreferenceUtils.saveStringIntoSharedPreference(context, "userId", "user-2");
        assertFalse(Arrays.equals(original, Files.readAllBytes(EncryptManager.decrypt("play", output.getPath(), context).toPath())));
    }

    @Test
    public void videoIsScrambledInPlaceAndTheSameCallRestoresIt() throws IOException {
        byte[] original = someBytes();
        PreferenceUtils.saveStringIntoSharedPreference(context, "userId", "user-1");
        File video = media(original);

        // The same arguments are passed both times; the second call undoes the first on the same
        // file.
        assertTrue(EncryptManager.encryptDecryptVideo(context, false, video.getPath(), ""));
        assertFalse(Arrays.equals(original, Files.readAllBytes(video.toPath())));
        assertTrue(EncryptManager.encryptDecryptVideo(context, false, video.getPath(), ""));
        assertArrayEquals(original, Files.readAllBytes(video.toPath()));
    }
}
