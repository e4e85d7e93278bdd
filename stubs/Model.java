/**
 * Stand-in for the client's 3D model class, which belongs to its renderer and is not rebuilt
 * here. A model is a list of face colours: one face for each model id that went into it,
 * coloured with that id. The transforms only record what was asked of them.
 */
public class Model {
	public int[] faceColors;
	public int modelHeight;
	public int[] colorsFrom;
	public int[] colorsTo;
	public int frame = -1;
	public int nextFrame = -1;
	public int scaleX = 128;
	public int scaleY = 128;
	public int scaleZ = 128;
	public int shade;

	public Model(int modelId, boolean unused) {
		faceColors = new int[] { modelId };
	}

	public Model(int count, boolean unused, Model[] parts) {
		int faces = 0;
		for (int i = 0; i < count; i++)
			faces += parts[i].faceColors.length;
		faceColors = new int[faces];
		faces = 0;
		for (int i = 0; i < count; i++) {
			System.arraycopy(parts[i].faceColors, 0, faceColors, faces, parts[i].faceColors.length);
			faces += parts[i].faceColors.length;
		}
	}

	// A copy with faces of its own, so that changes to it leave source as it was.
	public Model(boolean unused, boolean unusedToo, Model source) {
		faceColors = source.faceColors.clone();
	}

	public void recolor(int from, int to) {
		for (int i = 0; i < faceColors.length; i++)
			if (faceColors[i] == from)
				faceColors[i] = to;
	}

	public void applyTransform(int frame, int nextFrame, int[] transforms, int unused) {
		this.frame = frame;
		this.nextFrame = nextFrame;
	}

	public void applyAnimation(boolean unused, int frame) {
		this.frame = frame;
	}

	public void scale(int y, int x, boolean unused, int z) {
		scaleY = y;
		scaleX = x;
		scaleZ = z;
	}

	public void applyShade(int level, int unused, int unusedToo, int shade) {
		this.shade = shade;
	}

	public void applyFrame(int frame) {
	}

	public void applyLighting(int ambient, int contrast, int x, int y, int z, boolean flat) {
	}

	public void applyShading(boolean unused) {
	}

	// Writes face i's colour i pixels right of the centre of the current raster target.
	public void renderAtPoint(int a, int b, int c, int d, int e, int f, int g, int h) {
		int offset = Rasterizer3D.lineOffsets[Rasterizer3D.centerY] + Rasterizer3D.centerX;
		for (int i = 0; i < faceColors.length; i++)
			Raster.pixels[offset + i] = faceColors[i];
	}
}
