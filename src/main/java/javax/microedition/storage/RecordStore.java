/*
 * Saves byte records as private app files, one file per record id, named prefix plus id. Each file
 * holds the id as writeUTF, the data length as writeInt, then the bytes; getRecord skips the id,
 * reads the length and returns that many bytes. open only replaces the static prefix, so the name
 * passed to the last open decides which files every instance reads and writes. Both reading and
 * writing need MIDlet.context to be set.
 */
package javax.microedition.storage;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

/**
 * Stores each record in its own private file named by prefix and record id.
 */
public class RecordStore {
	/**
	 * Static and shared by all instances; open overwrites it.
	 */
	public static String prefix = "DB_N73";

	public static RecordStore open(final String name, final boolean b) {
		final RecordStore store = new RecordStore();
		prefix = name;
		return store;
	}

	public int getVersion() {
		return 2;
	}

	/**
	 * Only numBytes is returned; data and offset are not used.
	 */
	public int getRecordSize(final byte[] data, final int offset,
			final int numBytes) {
		return numBytes;
	}

	public void setRecord(final int recId, final byte[] newData,
			final int offset, final int numBytes) {
		// Only the slice is stored: offset 4 with numBytes 3 stores bytes 4 to 6; the id becomes a
		// decimal string, so id 7 goes to file prefix + "7".
		final byte[] data = new byte[numBytes];
		System.arraycopy(newData, offset, data, 0, numBytes);
		putRecord(String.valueOf(recId), data);
	}

	/**
	 * A failed write throws, so putRecord reports it; the file is closed either way.
	 */
	public void writeFile(final String name, final byte[] data) throws IOException {

		FileOutputStream stream;
		stream = MIDlet.context.openFileOutput(name,
				Context.MODE_PRIVATE);
		try {
			stream.write(data);
			stream.flush();
		} finally {
			stream.close();
		}
	}

	public byte[] getRecordById(final int recordId) {
		return getRecord(String.valueOf(recordId));
	}

	/**
	 * Reads in 1024-byte chunks until read gives -1. An IOException, such as a missing file, is
	 * printed, and the bytes gathered so far are returned, which is an empty array for a missing
	 * file.
	 */
	public byte[] readFile(final String name) {
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		final byte[] b = new byte[1024];
		int len = 0;
		FileInputStream stream;
		try {
			stream = MIDlet.context.openFileInput(name);
			while (true) {
				len = stream.read(b);
				if (len == -1)
					break;
				outputStream.write(b, 0, len);
			}
			stream.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return outputStream.toByteArray();
	}

	public void close() {
	}

	public boolean putRecord(final String recordId, final byte[] data) {
		boolean success = true;
		// Null data throws here, before the try, instead of returning false.
		if (data == null) {
			throw new NullPointerException();
		}
		try {
			final ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
			final DataOutputStream stream = new DataOutputStream(byteOS);
			stream.writeUTF(recordId);
			stream.writeInt(data.length);
			stream.write(data, 0, data.length);
			final byte[] bbb = byteOS.toByteArray();
			writeFile(prefix + recordId, bbb);
		} catch (final Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public byte[] getRecord(final String recordId) {
		final byte[] result = null;
		try {
			final byte[] file = readFile(prefix + recordId);

			final DataInputStream stream = new DataInputStream(
					new ByteArrayInputStream(file));
			// On a byte array stream this is the count of bytes left, so 0 means an empty or
			// missing file and the method returns null.
			final int length = stream.available();
			if (length > 0) {
				// The stored id is read only to move past it.
				stream.readUTF();
				final int len = stream.readInt();
				final byte[] datas = new byte[len];
				stream.read(datas);
				stream.close();
				return datas;
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
