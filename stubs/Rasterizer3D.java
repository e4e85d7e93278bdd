/**
 * Stand-in for the client's software 3D rasterizer: only its centre, row offsets and trig
 * tables, which the icon drawing reads.
 */
public class Rasterizer3D {
	public static int centerX;
	public static int centerY;
	public static int[] lineOffsets;
	public static boolean restrictEdges = true;
	public static int[] sine = new int[2048];
	public static int[] cosine = new int[2048];

	static {
		for (int i = 0; i < 2048; i++) {
			sine[i] = (int) (65536 * Math.sin(i * 2 * Math.PI / 2048));
			cosine[i] = (int) (65536 * Math.cos(i * 2 * Math.PI / 2048));
		}
	}

	// Centres on the current raster target and sets each row's offset into its pixels.
	public static void setDefaultBounds(byte unused) {
		centerX = Raster.width / 2;
		centerY = Raster.height / 2;
		lineOffsets = new int[Raster.height];
		for (int y = 0; y < Raster.height; y++)
			lineOffsets[y] = y * Raster.width;
	}
}
