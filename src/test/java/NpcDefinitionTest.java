/*
 * Reloads the NPC table from the test archive before each test. The tests then check record
 * decoding, unloading and model building: merging, recolouring, scaling, frames, the cached base
 * model staying as it was, and the chathead model.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class NpcDefinitionTest {
	@Before
	public void load() throws Exception {
		NpcDefinition.loadDefinitions(TestArchive.load());
	}

	@Test
	public void loadsTheCountAndDecodesARecord() {
		assertEquals(2, NpcDefinition.npcCount);
		NpcDefinition guard = NpcDefinition.getDefinition(0);
		assertEquals("Guard", guard.name);
		assertArrayEquals("A guard.".getBytes(), guard.description);
		assertEquals(2, guard.size);
		// Walk is 820, the first of opcode 17's four shorts, not opcode 14's 819; turn-left is the
		// last of the four, 823.
		assertEquals(808, guard.standAnimation);
		assertEquals(820, guard.walkAnimation);
		assertEquals(823, guard.turnLeftAnimation);
		// Opcodes 30 and 32 fill slots 0 and 2, so the slot is the opcode minus 30.
		assertArrayEquals(new String[] { "Talk-to", null, "Attack", null, null }, guard.actions);
		assertEquals("Rat", NpcDefinition.getDefinition(1).name);
		// Repeat lookups return the same object.
		assertSame(guard, NpcDefinition.getDefinition(0));
	}

	@Test
	public void unloadDropsTheDefinitions() throws Exception {
		// The shared model cache is saved and put back, since unload sets it to null and later
		// tests use it.
		LruCache models = NpcDefinition.modelCache;
		NpcDefinition.unload(1);
		assertNull(NpcDefinition.modelCache);
		assertThrows(NullPointerException.class, () -> NpcDefinition.getDefinition(0));
		NpcDefinition.modelCache = models;
	}

	@Test
	public void modelMergesPartsRecoloursAndScales() {
		Model model = NpcDefinition.getDefinition(0).getModel(-1, -1, null);
		// Opcode 1 lists models 100 and 200, and opcode 40 recolours 200 to 300.
		assertArrayEquals(new int[] { 100, 300 }, model.faceColors);
		assertEquals(192, model.scaleY);
		// Opcode 97's 64 sets both the X and Z scale; opcode 98's 192 sets Y.
		assertEquals(64, model.scaleX);
		assertEquals(64, model.scaleZ);
		Model rat = NpcDefinition.getDefinition(1).getModel(-1, -1, null);
		// The rat has no scale opcodes, so its scales stay at the default 128.
		assertArrayEquals(new int[] { 50 }, rat.faceColors);
		assertEquals(128, rat.scaleY);
		assertEquals(128, rat.scaleX);
	}

	@Test
	public void modelTakesTwoFramesOneOrNone() {
		NpcDefinition guard = NpcDefinition.getDefinition(0);
		Model both = guard.getModel(5, 6, new int[0]);
		assertEquals(5, both.frame);
		assertEquals(6, both.nextFrame);
		Model one = guard.getModel(5, -1, null);
		assertEquals(5, one.frame);
		assertEquals(-1, one.nextFrame);
		// A next frame without a first frame applies nothing, so the frame stays -1.
		assertEquals(-1, guard.getModel(-1, 6, null).frame);
	}

	@Test
	public void baseModelIsBuiltOnceAndLeftAsItWas() {
		NpcDefinition guard = NpcDefinition.getDefinition(0);
		Model copy = guard.getModel(5, 6, null);
		// The base model is cached under the NPC's id, 0 here.
		Model cached = (Model) NpcDefinition.modelCache.get(0);
		copy.recolor(100, 1);
		assertNotSame(cached, copy);
		assertArrayEquals(new int[] { 100, 300 }, cached.faceColors);
		// The cached model keeps frame -1 and scale 128, so frames and scaling go only onto the
		// returned copy.
		assertEquals(-1, cached.frame);
		assertEquals(128, cached.scaleY);
		guard.getModel(-1, -1, null);
		assertSame(cached, NpcDefinition.modelCache.get(0));
	}

	@Test
	public void chatheadIsRecolouredAndAbsentWithoutOpcode60() {
		// Opcode 60 lists 7 and 200, and the recolour of 200 to 300 applies here too.
		assertArrayEquals(new int[] { 7, 300 }, NpcDefinition.getDefinition(0).getChatheadModel(-1).faceColors);
		assertNull(NpcDefinition.getDefinition(1).getChatheadModel(-1));
	}
}
