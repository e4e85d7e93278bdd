/**
 * Stand-in for the client's 2D drawing target, part of its renderer: a pixel array and its size.
 */
public class Raster {
	public static int[] pixels;
	public static int width;
	public static int height;

	public static void setTarget(boolean unused, int width, int[] pixels, int height) {
		Raster.width = width;
		Raster.pixels = pixels;
		Raster.height = height;
	}

	public static void fillRect(int x, int width, int y, boolean unused, int height, int colour) {
		for (int row = y; row < y + height; row++)
			java.util.Arrays.fill(pixels, row * Raster.width + x, row * Raster.width + x + width, colour);
	}
}
