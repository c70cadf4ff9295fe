/*
 * Stand-in for the outside asset-encoding library CWAssetManager, which no registry serves.
 * It holds only the two members the launcher calls: loadTable() reads a 256-byte substitution
 * table (table.bin beside this class), and encode(bytes) rewrites every byte in place through it.
 */
package com.mat4dor.cwassetmanager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CWAssetManager {

	private static byte[] table;

	public static void loadTable() throws IOException {
		InputStream in = CWAssetManager.class.getResourceAsStream("table.bin");
		if (in == null)
			throw new IOException("table.bin not found");
		byte[] loaded = new byte[256];
		try {
			new DataInputStream(in).readFully(loaded);
		} finally {
			in.close();
		}
		table = loaded;
	}

	public static void encode(byte[] bytes) {
		if (table == null)
			throw new IllegalStateException("loadTable() was not called");
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = table[bytes[i] & 0xff];
	}
}
