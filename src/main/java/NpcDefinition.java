/**
 * Loads NPC definitions from an archive: the index file yields each record's byte offset in a
 * shared data buffer, and getDefinition decodes records on demand into a 20-slot ring of recently
 * used definitions. loadDefinitions must run before getDefinition, which reads the static buffer
 * and offset table; unload clears them. Each definition builds its world model once per cacheKey
 * into a shared LRU model cache, then returns a new Model with animation, scaling and shading
 * applied. Chathead models are built on every call and not cached.
 */
final class NpcDefinition {
	public static int npcCount;
	private static NpcDefinition[] cache;
	private static int cacheIndex;
	private long cacheKey = -1L;
	public String name;
	public byte[] description;
	public byte size = 1;
	private int[] modelIds;
	private int[] chatheadModelIds;
	public int standAnimation = -1;
	public int walkAnimation = -1;
	public int turnAroundAnimation = -1;
	public int turnRightAnimation = -1;
	public int turnLeftAnimation = -1;
	private boolean clipped = false;
	private int[] recolorFrom;
	private int[] recolorTo;
	public String actions[];
	private static boolean hasAlpha;
	public int widthScale = -1;
	public int heightScale = -1;
	public int depthScale = -1;
	public boolean isMinimapVisible = true;
	public int lightIntensity = -1;
	private int horizontalScale = 128;
	private int verticalScale = 128;
	private static int rotationOffset = -612;
	private static byte cachePriority = 2;

	public static LruCache modelCache = new LruCache(-947, 30);
	private static int[] indexOffsets;
	private static Buffer dataBuffer;

	public static final void loadDefinitions(Archive archive) {
		// The data buffer is kept for later lookups, and its single position is shared by every
		// getDefinition call.
		dataBuffer = new Buffer(archive.getFile(0, null, "npc.dat"), (byte) 63);
		Buffer buffer = new Buffer(archive.getFile(0, null, "npc.idx"), (byte) 63);
		npcCount = buffer.readUnsignedShort();
		indexOffsets = new int[npcCount];
		// Offsets start at 2, skipping the data file's first two bytes, and each record length is
		// added in turn; lengths 10 and 7 give offsets 2, 12 and 19.
		int offset = 2;
		for (int i = 0; i < npcCount; i++) {
			indexOffsets[i] = offset;
			offset += buffer.readUnsignedShort();
		}
		// The ring starts with placeholders whose cacheKey is -1, which no index-based id matches,
		// so the first lookup of any id misses.
		cache = new NpcDefinition[20];
		for (int i = 0; i < 20; i++)
			cache[i] = new NpcDefinition();

	}

	public static final void unload(int i) {
		modelCache = null;
		indexOffsets = null;
		cache = null;
		if (i <= 0) {
			for (int j = 1; j > 0; j++) {

			}
		}
		dataBuffer = null;
	}

	public static final NpcDefinition getDefinition(int id) {
		for (int i = 0; i < 20; i++) {
			if (cache[i].cacheKey == id) {
				return cache[i];
			}
		}
		// Replacement is round-robin, and the index advances before writing, so the first miss
		// after loading fills slot 1 rather than slot 0.
		cacheIndex = (cacheIndex + 1) % 20;
		NpcDefinition definition = cache[cacheIndex] = new NpcDefinition();
		// The shared buffer is moved to the record's start, and decode consumes bytes from there
		// until it reads opcode 0.
		dataBuffer.position = indexOffsets[id];
		definition.cacheKey = id;
		definition.decode((byte) 4, dataBuffer);
		return definition;
	}

	// Reads opcode-tagged attributes until opcode 0
	private final void decode(byte stage, Buffer buffer) {
		if (stage == 4) {
			while (true) {
				int opcode = buffer.readUnsignedByte();
				if (opcode == 0)
					return;
				if (opcode == 1) {
					int count = buffer.readUnsignedByte();
					modelIds = new int[count];
					for (int index = 0; index < count; index++)
						modelIds[index] = buffer.readUnsignedShort();
				}
				else if (opcode == 2)
					name = buffer.readString();
				else if (opcode == 3)
					description = buffer.readBytes((byte) 2);
				else if (opcode == 12)
					size = buffer.readByte();
				else if (opcode == 13)
					standAnimation = buffer.readUnsignedShort();
				else if (opcode == 14)
					walkAnimation = buffer.readUnsignedShort();
				else if (opcode == 16)
					clipped = true;
				else if (opcode == 17) {
					// Opcode 17 also sets walkAnimation, so whichever of opcodes 14 and 17 comes
					// later in the record wins.
					walkAnimation = buffer.readUnsignedShort();
					turnAroundAnimation = buffer.readUnsignedShort();
					turnRightAnimation = buffer.readUnsignedShort();
					turnLeftAnimation = buffer.readUnsignedShort();
				} else if (opcode >= 30 && opcode < 40) {
					if (actions == null)
						actions = new String[5];
					// The opcode picks the action slot: opcode 30 fills actions[0] and opcode 32
					// fills actions[2].
					actions[opcode - 30] = buffer.readString();
				} else if (opcode == 40) {
					int count = buffer.readUnsignedByte();
					// The two arrays are read pairwise, so recolorFrom[i] and recolorTo[i] always
					// describe the same colour swap.
					recolorFrom = new int[count];
					recolorTo = new int[count];
					for (int index = 0; index < count; index++) {
						recolorFrom[index] = buffer.readUnsignedShort();
						recolorTo[index] = buffer.readUnsignedShort();
					}
				}
				else if (opcode == 60) {
					int count = buffer.readUnsignedByte();
					chatheadModelIds = new int[count];
					for (int index = 0; index < count; index++)
						chatheadModelIds[index] = buffer.readUnsignedShort();
				}
				else if (opcode == 90)
					widthScale = buffer.readUnsignedShort();
				else if (opcode == 91)
					heightScale = buffer.readUnsignedShort();
				else if (opcode == 92)
					depthScale = buffer.readUnsignedShort();
				else if (opcode == 93)
					isMinimapVisible = false;
				else if (opcode == 95)
					lightIntensity = buffer.readUnsignedShort();
				else if (opcode == 97)
					horizontalScale = buffer.readUnsignedShort();
				else if (opcode == 98)
					verticalScale = buffer.readUnsignedShort();
			}
		}
		throw new NullPointerException();
	}

	public final Model getModel(int frame, int nextFrame, int[] transforms) {
		// The cache is keyed by definition id, so every NPC of one id shares this base model.
		Model model = (Model) modelCache.get(cacheKey);
		if (model == null) {
			Model[] models = new Model[modelIds.length];
			for (int i = 0; i < modelIds.length; i++)
				models[i] = new Model(modelIds[i], hasAlpha);
			// A single part is used as is; several parts are merged into one Model.
			if (models.length == 1)
				model = models[0];
			else
				model = new Model(models.length, false, models);
			if (recolorFrom != null) {
				for (int i = 0; i < recolorFrom.length; i++)
					model.recolor(recolorFrom[i], recolorTo[i]);
			}
			// Recolouring, the base frame and lighting are all applied before caching, so later
			// calls skip this work.
			model.applyFrame(0);
			model.applyLighting(64, 850, -30, -50, -30, true);
			modelCache.put(model, cacheKey, cachePriority);
		}
		// Animation, scaling and shading below act on this new Model rather than on the cached
		// instance.
		Model result = new Model(!clipped, false, model);
		// With both frames set the transform path is used; with only frame set, one animation
		// frame is applied; with frame -1 there is no animation.
		if (frame != -1 && nextFrame != -1)
			result.applyTransform(frame, nextFrame, transforms, rotationOffset);
		else if (frame != -1)
			result.applyAnimation(false, frame);
		// Scaling is skipped when both scales keep the default 128.
		if (horizontalScale != 128 || verticalScale != 128)
			result.scale(verticalScale, horizontalScale, false, horizontalScale);
		result.applyShading(false);
		result.colorsFrom = null;
		result.colorsTo = null;
		return result;
	}

	public final Model getChatheadModel(int i) {
		while (i >= 0) {
			for (int j = 1; j > 0; j++) {
			}
		}
		// Returns null when the record had no opcode 60.
		if (chatheadModelIds == null)
			return null;
		Model[] models = new Model[chatheadModelIds.length];
		for (int index = 0; index < chatheadModelIds.length; index++)
			models[index] = new Model(chatheadModelIds[index], hasAlpha);
		Model model;
		if (models.length == 1)
			model = models[0];
		else
			model = new Model(models.length, false, models);
		if (recolorFrom != null) {
			for (int index = 0; index < recolorFrom.length; index++)
				model.recolor(recolorFrom[index], recolorTo[index]);
		}
		return model;
	}
}
