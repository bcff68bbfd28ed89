// Stand-in for the store's expansion zip reader: finds where each stored (uncompressed) entry's
// data lies inside the zip, using commons-compress, so it can be read in place.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ZipResourceFile {
	private final File file;
	/** Entry name to its data offset and length. */
	private final Map<String, long[]> entries = new HashMap<String, long[]>();

	/**
	 * Only this one zip is indexed, while the library's class can also lay patch files over it.
	 */
	public ZipResourceFile(String zipFileName) throws IOException {
		file = new File(zipFileName);
		try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
			for (Enumeration<ZipArchiveEntry> e = zip.getEntries(); e.hasMoreElements();) {
				ZipArchiveEntry entry = e.nextElement();
				if (entry.getMethod() == ZipArchiveEntry.STORED)
					entries.put(entry.getName(), new long[] { entry.getDataOffset(), entry.getSize() });
			}
		}
	}

	/** Null for a missing or compressed entry. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
		long[] entry = entries.get(assetPath);
		if (entry == null)
			return null;
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry[0], entry[1]);
		} catch (IOException e) {
			return null;
		}
	}
}
