import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads big-endian values from a byte array, from position on.
 */
final class Buffer {
	private final byte[] data;
	public int position;

	public Buffer(byte[] data, byte unused) {
		this.data = data;
	}

	public final int readUnsignedByte() {
		return data[position++] & 0xff;
	}

	public final byte readByte() {
		return data[position++];
	}

	public final int readUnsignedShort() {
		position += 2;
		return ((data[position - 2] & 0xff) << 8) + (data[position - 1] & 0xff);
	}

	public final int readInt() {
		position += 4;
		return ((data[position - 4] & 0xff) << 24) + ((data[position - 3] & 0xff) << 16)
				+ ((data[position - 2] & 0xff) << 8) + (data[position - 1] & 0xff);
	}

	// One character a byte, up to the next byte 10, which is skipped.
	public final String readString() {
		return new String(readBytes((byte) 0), StandardCharsets.ISO_8859_1);
	}

	public final byte[] readBytes(byte unused) {
		int start = position;
		while (data[position++] != 10) {
		}
		return Arrays.copyOfRange(data, start, position - 1);
	}
}
