/*
 * Collects named text contents in memory and later writes them all as entries of one zip archive.
 * Callers add content directly or by reading a text file, then call writeZip or a write variant.
 * Nothing reaches disk before that call. The table is never cleared, so a second write repeats
 * every earlier entry.
 */
package ee.velvonor.sm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * Add file to zip. After that user calls method write() to write all files to disk. 
 * 
 */
public class ZipHandler {

	/**
	 * Maps each ZipEntry to its String content; a hash table keeps no insertion order, so the
	 * order of entries in the archive follows the table.
	 */
	Hashtable entries = new Hashtable();
	SalesModule parent=null;

	public ZipHandler(SalesModule parent) {
		this.parent = parent;
	}

	public ZipHandler() {
		
	}
	
	// Add file to zip
	public void addFile(String fileName, String content) {

		ZipEntry entry = new ZipEntry(fileName);
		this.entries.put(entry, content);

	}
	public void addFile(String fileName) {
		// Load file contents line by line
		FileReader fis = null;
		try {
			fis = new FileReader(fileName);
			BufferedReader in = new BufferedReader(fis);
			StringBuffer buf = new StringBuffer();
			String line = null;
			while (true) {
				line = in.readLine();
				if (line == null)
					break;
				// Lines are rejoined with the platform separator, so original line endings are
				// normalised and the last line always ends with a separator.
				buf.append(line + System.getProperty("line.separator"));
			}
			in.close();
			File file = new File(fileName);
			// Only the base name is used as the entry name, so the directory path is dropped.
			ZipEntry entry = new ZipEntry(file.getName());
			entries.put(entry, buf.toString());
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ce) {
				}
			}
		}
	}

	// Write all added entries to a zip file
	public void writeZip(String fileName) {

		FileOutputStream fos = null;
		try {

			fos = new FileOutputStream(fileName);

			ZipOutputStream zos = new ZipOutputStream(fos);

			Enumeration keys = entries.keys();
			Enumeration elems = entries.elements();

			// The n-th key is paired with the n-th element, both enumerated from the same
			// unchanged table.
			while (keys.hasMoreElements() && elems.hasMoreElements()) {

				ZipEntry entry = (ZipEntry) keys.nextElement();
				String content = (String) elems.nextElement();

				zos.putNextEntry(entry);
				// Content is encoded with the platform default charset.
				zos.write(content.getBytes());
				zos.closeEntry();
			}

			zos.finish();

			zos.close();
			fos = null;
		} catch (IOException e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ce) {
				}
				// The partly written archive is removed so no truncated zip stays on disk.
				new File(fileName).delete();
			}
			if (parent != null)
				parent.showError(e);
			else
				e.printStackTrace();
		}
	}
	public void write() {
		// This needs the SalesModule constructor, since it reads the agent from parent.
		writeZip(parent.getAgent() +".zip");
	}
	public void write(String agent) {
		writeZip(agent +".zip");
	}
}
