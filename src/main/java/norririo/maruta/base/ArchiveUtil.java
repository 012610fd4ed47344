/*
 * Writes a zip archive of the given files and directory trees, naming each entry relative to the
 * parent of the source it came from. archiveFiles sets the shared static base length for each
 * source before addEntry walks that source recursively.
 */
package norririo.maruta.base;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ArchiveUtil {
  private static int basePathLength;

  private static String relativePath(File file) {
	  // Swapping backslashes for slashes keeps the length, so the base length measured on the raw
	  // path still applies.
	  return file.getPath().replaceAll("\\\\", "/").substring(basePathLength);
  }

  public static void archiveFiles(String destpath, String[] srcFiles) throws IOException {
    ZipOutputStream tout = new ZipOutputStream(new FileOutputStream(destpath));
	boolean done = false;
	try {
	tout.setEncoding("MS932");
    for (int i = 0; i < srcFiles.length; i++) {
		File file = new File(srcFiles[i]);
		// For /data/x/logs the parent /data/x/ is 8 characters, so /data/x/logs/a.txt becomes
		// entry logs/a.txt.
		basePathLength = file.getPath().length() - file.getName().length();
		addEntry(tout,file);
	}
	done = true;
	} finally {
	tout.close();
	// a failed run leaves no partial archive
	if (!done) new File(destpath).delete();
	}
  }

	private static void addEntry(ZipOutputStream tout, File file) throws IOException {
	  if (file.isDirectory()) {
		  File[] files = file.listFiles();
		  for (int i = 0; i < files.length; i++)
			addEntry(tout, files[i]);
	  } else {
		tout.putNextEntry(new ZipEntry(relativePath(file)));

		byte[] buffer = new byte[1024];
		BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file));
		int read;
		try {
		while ((read = fin.read(buffer, 0, 1024)) != -1) {
		  tout.write(buffer,0,read);
		}
		} finally {
		fin.close();
		}
		tout.closeEntry();
	  }
	}
}
