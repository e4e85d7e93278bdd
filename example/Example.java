/*
 * Reads a config archive from the path in the first argument and loads both definition tables from
 * it. It then prints the NPC whose id is the second argument, with the face colours of its model.
 * Last it prints the item whose id is the third argument, with its icon drawn as a 32 by 32 grid
 * of characters.
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Loads a config archive and prints one NPC's and one item's definition, the item's icon drawn
 * as characters: . empty, o outline, s shadow, # drawn.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Archive archive = new Archive(Files.readAllBytes(Paths.get(args[0])));
		// Both tables must be loaded before any getDefinition call; the tests show lookups throw
		// NullPointerException once definitions are dropped.
		NpcDefinition.loadDefinitions(archive);
		ObjectConfig.loadDefinitions(archive);
		NpcDefinition npc = NpcDefinition.getDefinition(Integer.parseInt(args[1]));
		System.out.println("NPC " + npc.name + ": " + text(npc.description));
		System.out.println("  actions " + Arrays.toString(npc.actions));
		// Frames -1 and -1 ask for no animation, so these are the faces of the plain, recoloured
		// model.
		System.out.println("  model faces " + Arrays.toString(npc.getModel(-1, -1, null).faceColors));
		int itemId = Integer.parseInt(args[2]);
		ObjectConfig item = ObjectConfig.getDefinition(itemId);
		System.out.println("Item " + item.name + ": " + text(item.description));
		System.out.println("  actions " + Arrays.toString(item.actions));
		int[] pixels = ObjectConfig.getIcon(itemId, -25063).imagePixels;
		for (int y = 0; y < 32; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < 32; x++) {
				// Pixels run row by row, 32 to a row, so x 3, y 2 reads index 67.
				int pixel = pixels[x + y * 32];
				row.append(pixel == 0 ? '.' : pixel == 1 ? 'o' : pixel == 3153952 ? 's' : '#');
			}
			System.out.println(row);
		}
	}

	private static String text(byte[] description) {
		// A missing description prints as empty text; the bytes are decoded with the platform
		// default charset.
		return description == null ? "" : new String(description);
	}
}
