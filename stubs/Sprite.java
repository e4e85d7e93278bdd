/**
 * Stand-in for the client's sprite class, part of its renderer: a pixel array and a width.
 */
public class Sprite {
	public int[] imagePixels;
	public int maxWidth;

	public Sprite(int width, int height, int unused) {
		imagePixels = new int[width * height];
		maxWidth = width;
	}
}
