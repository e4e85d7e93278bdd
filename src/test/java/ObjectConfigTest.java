/*
 * Reloads the item table before each test. The tests then check record decoding and signed
 * offsets, reuse of definition objects, release and reload, and model and icon caching. They also
 * check icon outline and shadow, and the worn and head models chosen by gender.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class ObjectConfigTest {
	@Before
	public void load() throws Exception {
		ObjectConfig.loadDefinitions(TestArchive.load());
	}

	/**
	 * Reads a non-public int field of config by reflection.
	 */
	private static int privateInt(ObjectConfig config, String name) throws Exception {
		Field field = ObjectConfig.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(config);
	}

	@Test
	public void decodesARecordWithSignedOffsets() throws Exception {
		ObjectConfig sword = ObjectConfig.getDefinition(0);
		assertEquals("Sword", sword.name);
		assertArrayEquals("Sharp.".getBytes(), sword.description);
		assertTrue(sword.isWide);
		// Opcode 11 sets isWide; opcode 12 reads four bytes as one int, 0x0102 as the high half.
		assertEquals(0x01020304, sword.zoom);
		assertArrayEquals(new String[] { "Wield", null, null, null, null }, sword.actions);
		assertEquals("Use", sword.menuActions[0]);
		// Opcodes 7 and 8 carry 65535 and 32768, which come back as -1 and -32768, so values above
		// 32767 read as negative.
		assertEquals(-1, privateInt(sword, "offsetX"));
		assertEquals(-32768, privateInt(sword, "offsetY"));
		assertSame(sword, ObjectConfig.getDefinition(0));
	}

	@Test
	public void reusedSlotKeepsNoFieldsOfTheEarlierItem() throws Exception {
		ObjectConfig sword = ObjectConfig.getDefinition(0);
		// After ten other ids, 0 and 2 to 10, id 1 gets the sword's object back, so each field
		// must be reset before a record is decoded.
		for (int id = 2; id <= 10; id++)
			ObjectConfig.getDefinition(id);
		ObjectConfig coins = ObjectConfig.getDefinition(1);
		assertSame(sword, coins);
		assertEquals("Coins", coins.name);
		assertNull(coins.description);
		assertNull(coins.actions);
		assertFalse(coins.isWide);
		assertEquals(0, privateInt(coins, "offsetX"));
		// Coins has no worn-model opcodes, so there is no worn model.
		assertNull(coins.getWornModel(0, (byte) 1));
	}

	@Test
	public void releaseDropsTheDefinitionsUntilLoadedAgain() throws Exception {
		// Both caches are saved and restored, since release sets them to null and later tests
		// share them.
		LruCache models = ObjectConfig.modelCache;
		LruCache icons = ObjectConfig.iconCache;
		ObjectConfig.release(1);
		assertNull(ObjectConfig.iconCache);
		assertThrows(NullPointerException.class, () -> ObjectConfig.getDefinition(0));
		ObjectConfig.loadDefinitions(TestArchive.load());
		assertEquals("Coins", ObjectConfig.getDefinition(1).name);
		ObjectConfig.modelCache = models;
		ObjectConfig.iconCache = icons;
	}

	@Test
	public void modelIsRecolouredAndCached() {
		Model model = ObjectConfig.getDefinition(0).getModel();
		assertArrayEquals(new int[] { 500 }, model.faceColors);
		assertSame(model, ObjectConfig.getDefinition(0).getModel());
	}

	@Test
	public void iconHasOutlineAndShadowAndRestoresTheTarget() {
		int[] pixels = new int[4];
		int[] lineOffsets = { 0, 2 };
		// The test sets up a 2 by 2 target with its own centre and row offsets, so it can check
		// that getIcon puts each of them back.
		Raster.setTarget(false, 2, pixels, 2);
		Rasterizer3D.centerX = 1;
		Rasterizer3D.centerY = 1;
		Rasterizer3D.lineOffsets = lineOffsets;
		Sprite icon = ObjectConfig.getIcon(1, -25063);
		int[] expected = new int[32 * 32];
		// Coins' single model 42 lands at the icon centre, 16,16, of the 32 by 32 sprite.
		expected[16 + 16 * 32] = 42;
		// Empty pixels beside a drawn one become outline 1.
		expected[15 + 16 * 32] = expected[17 + 16 * 32] = expected[16 + 15 * 32] = expected[16 + 17 * 32] = 1;
		// Shadow goes on each empty pixel one down and one right of a drawn or outline pixel:
		// 16,16 gives 17,17; outline 17,16 gives 18,17; and 16,17 gives 17,18.
		expected[17 + 17 * 32] = expected[18 + 17 * 32] = expected[17 + 18 * 32] = 3153952;
		assertArrayEquals(expected, icon.imagePixels);
		assertEquals(32, icon.maxWidth);
		assertSame(pixels, Raster.pixels);
		assertEquals(2, Raster.width);
		assertEquals(2, Raster.height);
		assertEquals(1, Rasterizer3D.centerX);
		assertSame(lineOffsets, Rasterizer3D.lineOffsets);
		assertTrue(Rasterizer3D.restrictEdges);
		// The icon is cached, so the second call returns the same sprite.
		assertSame(icon, ObjectConfig.getIcon(1, -25063));
		assertEquals(33, ObjectConfig.getIcon(0, -25063).maxWidth);
	}

	@Test
	public void wornModelTakesTheGendersPartsAndShade() {
		ObjectConfig sword = ObjectConfig.getDefinition(0);
		Model male = sword.getWornModel(0, (byte) 1);
		// Gender 0 takes models 600 and 601 from opcodes 23 and 24. The recolour of 601 to 602
		// gives 600, 602, and shade 5 comes from the byte after opcode 23.
		assertArrayEquals(new int[] { 600, 602 }, male.faceColors);
		assertEquals(5, male.shade);
		Model female = sword.getWornModel(1, (byte) 1);
		// Gender 1 takes opcodes 25 and 26 with shade -3; 701 has no recolour.
		assertArrayEquals(new int[] { 700, 701 }, female.faceColors);
		assertEquals(-3, female.shade);
		Model other = sword.getWornModel(2, (byte) 1);
		// Any other gender gets gender 0's parts but shade 0.
		assertArrayEquals(new int[] { 600, 602 }, other.faceColors);
		assertEquals(0, other.shade);
	}

	@Test
	public void wornHeadModelTakesTheGendersParts() {
		ObjectConfig sword = ObjectConfig.getDefinition(0);
		// Opcodes 90 and 92 give gender 0's head parts, 800 and 801, and opcode 91 gives gender
		// 1's, 900.
		assertArrayEquals(new int[] { 800, 801 }, sword.getWornHeadModel(0, -39571).faceColors);
		assertArrayEquals(new int[] { 900 }, sword.getWornHeadModel(1, -39571).faceColors);
		assertNull(ObjectConfig.getDefinition(1).getWornHeadModel(0, -39571));
	}
}
