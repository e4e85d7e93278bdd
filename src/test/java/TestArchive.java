/*
 * Builds definition records with chained writers and zips each table as two entries. The idx entry
 * holds the record count, then each record's length, as big-endian shorts; the dat entry holds a
 * zero short and then the records back to back.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes definition records and zips them into a config archive, laid out as the README says.
 */
final class TestArchive {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	TestArchive bytes(int... values) {
		for (int value : values)
			out.write(value);
		return this;
	}

	TestArchive shorts(int... values) {
		for (int value : values)
			bytes(value >> 8, value);
		return this;
	}

	TestArchive text(String text) {
		// The newline ends each string, and Buffer.readString stops at it and skips it.
		out.writeBytes((text + "\n").getBytes(StandardCharsets.ISO_8859_1));
		return this;
	}

	byte[] end() {
		// A zero byte after the last opcode ends each record.
		return bytes(0).out.toByteArray();
	}

	static byte[] zip(byte[][] npcs, byte[][] objs) throws IOException {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			put(zip, "npc", npcs);
			put(zip, "obj", objs);
		}
		return zipped.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, byte[][] records) throws IOException {
		TestArchive idx = new TestArchive().shorts(records.length);
		// The dat entry starts with a zero short, so the first record begins at offset 2.
		TestArchive dat = new TestArchive().shorts(0);
		for (byte[] record : records) {
			// Each length is one short, so a record must fit in 65535 bytes.
			idx.shorts(record.length);
			dat.out.writeBytes(record);
		}
		zip.putNextEntry(new ZipEntry(name + ".idx"));
		zip.write(idx.out.toByteArray());
		zip.putNextEntry(new ZipEntry(name + ".dat"));
		zip.write(dat.out.toByteArray());
	}

	/** The NPCs and items that every test loads; the model caches are shared, so all use these. */
	static final byte[][] NPCS = {
			new TestArchive().bytes(1, 2).shorts(100, 200).bytes(2).text("Guard").bytes(3).text("A guard.")
					.bytes(12, 2, 13).shorts(808).bytes(14).shorts(819).bytes(17).shorts(820, 821, 822, 823)
					.bytes(30).text("Talk-to").bytes(32).text("Attack").bytes(40, 1).shorts(200, 300)
					.bytes(60, 2).shorts(7, 200).bytes(97).shorts(64).bytes(98).shorts(192).end(),
			new TestArchive().bytes(1, 1).shorts(50).bytes(2).text("Rat").bytes(16).end() };

	/**
	 * Eleven items, so the reuse test can fetch ten ids besides 1.
	 */
	static final byte[][] OBJS = new byte[11][];
	static {
		// The byte 5 after opcode 23 and -3 after opcode 25 are the worn shades.
		OBJS[0] = new TestArchive().bytes(1).shorts(400).bytes(2).text("Sword").bytes(3).text("Sharp.")
				.bytes(7).shorts(65535).bytes(8).shorts(32768).bytes(11, 12).shorts(0x0102, 0x0304)
				.bytes(30).text("Wield").bytes(35).text("Use").bytes(40, 2).shorts(400, 500, 601, 602)
				.bytes(23).shorts(600).bytes(5, 24).shorts(601).bytes(25).shorts(700).bytes(-3, 26).shorts(701)
				.bytes(90).shorts(800).bytes(92).shorts(801).bytes(91).shorts(900).end();
		OBJS[1] = new TestArchive().bytes(1).shorts(42).bytes(2).text("Coins").end();
		// Ids 2 to 10 hold only the end byte.
		for (int id = 2; id < OBJS.length; id++)
			OBJS[id] = new TestArchive().end();
	}

	static Archive load() throws IOException {
		// Each call builds a new Archive from freshly zipped bytes.
		return new Archive(zip(NPCS, OBJS));
	}
}
