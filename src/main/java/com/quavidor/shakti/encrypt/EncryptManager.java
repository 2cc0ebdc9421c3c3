/*
 * Scrambles and unscrambles media files by XORing only their first 512 bytes with the current
 * user's id, encoded as UTF-8 and repeated as needed. Because XOR with the same key undoes itself,
 * encryptDecryptVideo and encrypt rewrite the header in place and then rename the file. decrypt
 * leaves the source untouched and writes a restored copy to a temporary file. A separate helper
 * deletes dot-prefixed files from a folder.
 */
package com.quavidor.shakti.encrypt;

import android.content.Context;

import com.quavidor.shakti.util.Log;
import com.quavidor.shakti.util.PreferenceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptManager {
	private static final String TAG = EncryptManager.class.getSimpleName();

	private static final String ENCRYPT_EXCEPTION = "Encrypt_";

	/**
	 * Returns true once the header is rewritten, and the rename done when moveFile is set does not
	 * change the result. Any I/O error, memory error or an empty user id (rejected in xor) is
	 * printed and yields false.
	 */
	public static boolean encryptDecryptVideo(Context context, boolean moveFile, String input, String output) {
		String key = PreferenceUtils.getUserId(context);
		try {
			byte[] data = key.getBytes("UTF-8");

			byte[] buf = new byte[512];
			File file = new File(input);
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			
			raf.read(buf);
			byte[] edata = xor(buf, data);
			raf.seek(0);
			raf.write(edata);
			raf.close();
			if(moveFile) {
				file.renameTo(new File(output));
			}
			return true;
		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	
	public static boolean encrypt(Context context, String input, String output) {
		boolean success = false;
		String key = PreferenceUtils.getUserId(context);
		try {
			byte[] data = key.getBytes("UTF-8");

			byte[] buf = new byte[512];
			File file = new File(input);
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			
			raf.read(buf);
			byte[] edata = xor(buf, data);
			raf.seek(0);
			raf.write(edata);
			raf.close();
			
			file.renameTo(new File(output));
			
			success = true;
		} catch (OutOfMemoryError oe) {
			oe.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}

	/**
	 * Unlike the other methods, this one passes I/O errors and the empty-key
	 * IllegalArgumentException on to the caller. The returned file sits in the app cache directory
	 * and is marked for deletion when the VM exits.
	 */
	public static File decrypt(String prefix, String input, Context context) throws IOException {
		String key = PreferenceUtils.getUserId(context);

		File tempFile =  File.createTempFile(prefix, ".mp3", context.getCacheDir());
		tempFile.deleteOnExit();

		byte[] data = key.getBytes("UTF-8");

		byte[] buf = new byte[512];
		File file = new File(input);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		// Reading the 512-byte header leaves the file pointer at offset 512, so the copy loop
		// below continues with the unchanged remainder right after the restored header.
		raf.read(buf);
		byte[] edata = xor(buf, data);

		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempFile));
		out.write(edata);

		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = raf.read(buffer)) != -1) {
			out.write(buffer, 0, len);

		}
		out.flush();
		out.close();
		raf.close();

		return tempFile;
	}

	/**
	 * Cycles the key over the input. With key bytes {0x61, 0x62}, in[0] is XORed with 0x61, in[1]
	 * with 0x62, in[2] with 0x61 again, and so on. The output is always the same length as the
	 * input.
	 */
	private static byte[] xor(byte[] in, byte[] key) throws OutOfMemoryError {
		byte[] out = new byte[in.length];

		if (key.length == 0) {
			throw new IllegalArgumentException("empty security key");
		}

		int k = 0;
		for (int j = 0; j < in.length; ++j) {
			out[j] = (byte) (in[j] ^ key[k]);
			k += 1;

			if (k >= key.length) {
				k = 0;
			}
		}
		return out;
	}

	/**
	 * Deletes any entry in path whose name is filename with a leading dot, so filename a.mp4
	 * matches .a.mp4. listFiles returns null when path is not a readable directory, and then
	 * nothing happens. The method is synchronized on the class, so concurrent calls run one at a
	 * time.
	 */
	public static synchronized void deleteHiddenFileFromPath(String filename, String path) {
		File hiddenFolder = new File(path);
		File[] files1 = hiddenFolder.listFiles();
		if (files1 != null) {
			Log.d(TAG,"Size: " + files1.length);
		    for(int i=0;i<files1.length;i++) {
		    	Log.d(TAG,"FileName: " + files1[i].getName());
		    	String hiddenFileName = "." + filename;
		    	if(files1[i].getName() != null && files1[i].getName().equals(hiddenFileName)) {
		    		files1[i].delete();
		    	}
		    }
		}
	}
}
