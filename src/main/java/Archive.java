import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A config archive: a zip file whose entries are read by name.
 */
final class Archive {
	private final Map<String, byte[]> files = new HashMap<>();

	public Archive(byte[] data) {
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				files.put(entry.getName(), zip.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// Returns the bytes of the named entry, or null where there is none.
	public final byte[] getFile(int unused, byte[] unusedBuffer, String name) {
		return files.get(name);
	}
}
