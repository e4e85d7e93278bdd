/**
 * Loads item definitions from the obj.idx and obj.dat files of an archive. It decodes them on
 * demand into a pool of ten reusable instances and builds models and 32x32 icon sprites from them.
 * loadDefinitions must run first: it builds the offset table that getDefinition uses to seek the
 * shared data buffer, and decode then reads opcodes from that position until it reaches opcode 0.
 * Because pool slots are reused, an instance returned by getDefinition is overwritten ten lookup
 * misses later. getModel and getIcon keep their results in LRU caches keyed by id, while worn and
 * head models are built fresh on each call.
 */
final class ObjectConfig {

   private static boolean toggleFlag = false;
   private static boolean smoothShading = true;
   private static boolean highDetail = false;
   /**
    * Passed as the first argument to applyShade in getWornModel; setDefaults does not reset it, so
    * it keeps its initial value of 8.
    */
   private int shadeLevel = 8;
   /**
    * Priority passed to both caches on every put.
    */
   private static byte cachePriority = 2;
   private static int objectCount;
   /**
    * Start position of each record within objectData, indexed by item id.
    */
   private static int[] objectOffsets;
   private static Buffer objectData;
   private static ObjectConfig[] configCache;
   /**
    * Slot that the most recent miss overwrote; the next miss uses (cacheIndex + 1) % 10, so the
    * first miss after loading fills slot 1.
    */
   private static int cacheIndex = 0;
   /**
    * A value of -1 marks a pool slot that has not been decoded yet, so a lookup for any
    * non-negative id never matches it.
    */
   public int objectId = -1;
   private int modelId;
   public String name;
   public byte[] description;
   private int[] colorFrom;
   private int[] colorTo;
   public int scale;
   public int rotation;
   public int tilt;
   private int lightModifier;
   private int offsetX;
   private int offsetY;
   private boolean flagOp9;
   public int alternateAnimId;
   public boolean isWide;
   /**
    * Read as a full int by opcode 12, unlike the other numeric fields, which are unsigned shorts.
    */
   public int zoom;
   public boolean flagOp16;
   /**
    * Both action arrays hold five entries and stay null until an opcode in their range appears;
    * slots that no opcode sets stay null.
    */
   public String[] actions;
   public String[] menuActions;
   private int maleModelId;
   private int maleModelIdAlt;
   private byte maleShade;
   private int femaleModelId;
   private int femaleModelIdAlt;
   private byte femaleShade;
   private int maleHeadModelId;
   public int maleHeadModelIdAlt;
   public int femaleHeadModelId;
   public int femaleHeadModelIdAlt;
   /**
    * modelCache holds lit, recolored models keyed by objectId, and iconCache holds finished 32x32
    * sprites keyed by item id.
    */
   public static LruCache modelCache = new LruCache(-947, 50);
   static LruCache iconCache = new LruCache(-947, 200);


   public static final void loadDefinitions(Archive archive) {
      objectData = new Buffer(archive.getFile(0, null, "obj.dat"), (byte)63);
      Buffer index = new Buffer(archive.getFile(0, null, "obj.idx"), (byte)63);
      objectCount = index.readUnsignedShort();
      objectOffsets = new int[objectCount];
      // Records in obj.dat start at byte 2 and lie back to back, so each offset is 2 plus the
      // lengths of all earlier records: lengths 10 and 7 give offsets 2, 12 and 19.
      int offset = 2;

      for(int i = 0; i < objectCount; ++i) {
         objectOffsets[i] = offset;
         offset += index.readUnsignedShort();
      }

      // The pool starts with ten blank instances whose objectId is -1, so no lookup hits before
      // something has been decoded.
      configCache = new ObjectConfig[10];

      for(int i = 0; i < 10; ++i) {
         configCache[i] = new ObjectConfig();
      }

   }


   /**
    * Drops the shared data, the offset table, the pool and both caches, so the other static and
    * model methods cannot run afterwards until these are set again.
    */
   public static final void release(int divisor) {
      modelCache = null;
      iconCache = null;
      objectOffsets = null;
      int quotient = 23 / divisor;
      configCache = null;
      objectData = null;
   }


   /**
    * Scans all ten slots for a matching objectId, and on a miss decodes into the next slot in
    * turn. The id must lie in 0 to objectCount - 1, because it indexes objectOffsets directly.
    * After ten misses cacheIndex wraps from 9 back to 0, and the eleventh miss reuses slot 1.
    */
   public static final ObjectConfig getDefinition(int id) {
      for(int i = 0; i < 10; ++i) {
         if(configCache[i].objectId == id) {
            return configCache[i];
         }
      }

      cacheIndex = (cacheIndex + 1) % 10;
      ObjectConfig config = configCache[cacheIndex];
      // Seeks the shared buffer to this record; decode consumes bytes from here, so the position
      // is only meaningful during this call.
      objectData.position = objectOffsets[id];
      config.objectId = id;
      // The reset must come before decode, because decode only sets the fields whose opcodes
      // appear; without it, a reused slot would keep the previous item's values.
      config.setDefaults();
      config.decode((byte)4, objectData);
      return config;
   }


   /**
    * Restores the values a record has when none of its opcodes set them. The -1 model ids are what
    * getWornModel and getWornHeadModel treat as having no model.
    */
   public final void setDefaults() {
      this.modelId = 0;
      this.name = null;
      this.description = null;
      this.colorFrom = null;
      this.colorTo = null;
      this.scale = 2000;
      this.rotation = 0;
      this.tilt = 0;
      this.lightModifier = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.flagOp9 = false;
      this.alternateAnimId = -1;
      this.isWide = false;
      this.zoom = 1;
      this.flagOp16 = false;
      this.actions = null;
      this.menuActions = null;
      this.maleModelId = -1;
      this.maleModelIdAlt = -1;
      this.maleShade = 0;
      this.femaleModelId = -1;
      this.femaleModelIdAlt = -1;
      this.femaleShade = 0;
      this.maleHeadModelId = -1;
      this.maleHeadModelIdAlt = -1;
      this.femaleHeadModelId = -1;
      this.femaleHeadModelIdAlt = -1;
   }


   public final void decode(byte check, Buffer buffer) {
      if(check != 4) {
         toggleFlag = !toggleFlag;
      }

      while(true) {
         // Each property starts with a one-byte opcode followed by its operands; opcodes that no
         // branch lists read no operand bytes.
         int opcode = buffer.readUnsignedByte();
         if(opcode == 0) {
            return;
         }

         if(opcode == 1) {
            this.modelId = buffer.readUnsignedShort();
         } else {
            if(opcode == 2) {
               this.name = buffer.readString();
            } else {
               if(opcode == 3) {
                  this.description = buffer.readBytes((byte)2);
               } else if(opcode == 4) {
                  this.scale = buffer.readUnsignedShort();
               } else if(opcode == 5) {
                  this.rotation = buffer.readUnsignedShort();
               } else if(opcode == 6) {
                  this.tilt = buffer.readUnsignedShort();
               } else if(opcode == 7) {
                  // Converts the unsigned 16-bit value to a signed one: 65535 becomes -1, 32768
                  // becomes -32768, and 32767 stays as it is.
                  this.offsetX = buffer.readUnsignedShort();
                  if(this.offsetX > 32767) {
                     this.offsetX -= 65536;
                  }
               } else if(opcode == 8) {
                  this.offsetY = buffer.readUnsignedShort();
                  if(this.offsetY > 32767) {
                     this.offsetY -= 65536;
                  }
               } else if(opcode == 9) {
                  this.flagOp9 = true;
               } else if(opcode == 10) {
                  this.alternateAnimId = buffer.readUnsignedShort();
               } else if(opcode == 11) {
                  this.isWide = true;
               } else if(opcode == 12) {
                  this.zoom = buffer.readInt();
               } else if(opcode == 16) {
                  this.flagOp16 = true;
               } else if(opcode == 23) {
                  this.maleModelId = buffer.readUnsignedShort();
                  // The shade byte is read signed; a value of 0 means getWornModel skips shading.
                  this.maleShade = buffer.readByte();
               } else if(opcode == 24) {
                  this.maleModelIdAlt = buffer.readUnsignedShort();
               } else if(opcode == 25) {
                  this.femaleModelId = buffer.readUnsignedShort();
                  this.femaleShade = buffer.readByte();
               } else if(opcode == 26) {
                  this.femaleModelIdAlt = buffer.readUnsignedShort();
               } else if(opcode >= 30 && opcode < 35) {
                  if(this.actions == null) {
                     this.actions = new String[5];
                  }

                  // Opcodes 30 to 34 map to indexes 0 to 4, so opcode 32 sets actions[2].
                  this.actions[opcode - 30] = buffer.readString();
               } else if(opcode >= 35 && opcode < 40) {
                  if(this.menuActions == null) {
                     this.menuActions = new String[5];
                  }

                  this.menuActions[opcode - 35] = buffer.readString();
               } else if(opcode == 40) {
                  // The count is an unsigned byte (0 to 255) and the colors follow as interleaved
                  // from/to pairs. A count of 0 gives empty arrays, so no recolor calls run.
                  int count = buffer.readUnsignedByte();
                  this.colorFrom = new int[count];
                  this.colorTo = new int[count];

                  for(int i = 0; i < count; ++i) {
                     this.colorFrom[i] = buffer.readUnsignedShort();
                     this.colorTo[i] = buffer.readUnsignedShort();
                  }
               } else if(opcode == 90) {
                  this.maleHeadModelId = buffer.readUnsignedShort();
               } else if(opcode == 91) {
                  this.femaleHeadModelId = buffer.readUnsignedShort();
               } else if(opcode == 92) {
                  this.maleHeadModelIdAlt = buffer.readUnsignedShort();
               } else if(opcode == 93) {
                  this.femaleHeadModelIdAlt = buffer.readUnsignedShort();
               } else if(opcode == 95) {
                  this.lightModifier = buffer.readUnsignedShort();
               }
            }
         }
      }
   }




   /**
    * Builds the model only on a cache miss. It applies each color pair in order and then lights
    * the model once before storing it, so a cache hit returns an already lit model without
    * lighting it again.
    */
   public final Model getModel() {
      Model model = (Model)modelCache.get(this.objectId);
      if(model != null) {
         return model;
      } else {
         model = new Model(this.modelId, highDetail);
         if(this.colorFrom != null) {
            for(int i = 0; i < this.colorFrom.length; ++i) {
               model.recolor(this.colorFrom[i], this.colorTo[i]);
            }
         }

         model.applyLighting(64, 768, -50, -10, -50, true);
         modelCache.put(model, this.objectId, cachePriority);
         return model;
      }
   }


   /**
    * Renders the item into a new 32x32 sprite by pointing the global raster and rasterizer state
    * at the sprite's pixels. It then adds an outline and a shadow and restores the saved state.
    * Without that restore, later drawing would land in the icon.
    */
   public static final Sprite getIcon(int id, int check) {
      Sprite icon = (Sprite)iconCache.get(id);
      if(icon != null) {
         return icon;
      } else {
         ObjectConfig config = getDefinition(id);
         icon = new Sprite(32, 32, 0);
         int savedCenterX = Rasterizer3D.centerX;
         int savedCenterY = Rasterizer3D.centerY;
         int[] savedLineOffsets = Rasterizer3D.lineOffsets;
         int[] savedPixels = Raster.pixels;
         int savedWidth = Raster.width;
         int savedHeight = Raster.height;
         Rasterizer3D.restrictEdges = false;
         Raster.setTarget(smoothShading, 32, icon.imagePixels, 32);
         // Clears the target to 0, which the outline and shadow passes treat as an empty pixel.
         Raster.fillRect(0, 32, 0, false, 32, 0);
         Rasterizer3D.setDefaultBounds((byte) -111);
         Model model = config.getModel();
         // Fixed-point products of the table entry for the rotation and the scale, shifted right
         // by 16. A table entry of 16384 with the default scale of 2000 gives 16384 * 2000 >> 16 =
         // 500.
         int sineOffset = Rasterizer3D.sine[config.rotation] * config.scale >> 16;
         int cosineOffset = Rasterizer3D.cosine[config.rotation] * config.scale >> 16;
         model.renderAtPoint(sineOffset + model.modelHeight / 2 + config.offsetY, cosineOffset + config.offsetY, config.offsetX, 0, 0, config.lightModifier, config.rotation, config.tilt);

         // Outline: empty pixels next to a drawn pixel become 1
         for(int x = 31; x >= 0; --x) {
            for(int y = 31; y >= 0; --y) {
               if(icon.imagePixels[x + y * 32] == 0) {
                  // Only pixels above 1 count as drawn, so outline pixels set to 1 in this pass do
                  // not spread the outline any further.
                  if(x > 0 && icon.imagePixels[x - 1 + y * 32] > 1) {
                     icon.imagePixels[x + y * 32] = 1;
                  } else if(y > 0 && icon.imagePixels[x + (y - 1) * 32] > 1) {
                     icon.imagePixels[x + y * 32] = 1;
                  } else if(x < 31 && icon.imagePixels[x + 1 + y * 32] > 1) {
                     icon.imagePixels[x + y * 32] = 1;
                  } else if(y < 31 && icon.imagePixels[x + (y + 1) * 32] > 1) {
                     icon.imagePixels[x + y * 32] = 1;
                  }
               }
            }
         }

         // Drop shadow towards the lower right
         for(int x = 31; x >= 0; --x) {
            for(int y = 31; y >= 0; --y) {
               // Copies any non-empty pixel, outline included, one step down and to the right.
               // Because x and y run downwards, a newly shadowed pixel could only feed the pixel
               // at x+1, y+1, which has already been visited, so the shadow stays one pixel wide.
               if(icon.imagePixels[x + y * 32] == 0 && x > 0 && y > 0 && icon.imagePixels[x - 1 + (y - 1) * 32] > 0) {
                  icon.imagePixels[x + y * 32] = 3153952;
               }
            }
         }

         iconCache.put(icon, id, cachePriority);
         Raster.setTarget(smoothShading, savedWidth, savedPixels, savedHeight);
         Rasterizer3D.centerX = savedCenterX;
         Rasterizer3D.centerY = savedCenterY;
         Rasterizer3D.lineOffsets = savedLineOffsets;
         // Set back to true whatever value it held before the call.
         Rasterizer3D.restrictEdges = true;
         if(check != -25063) {
            // Spins until the counter overflows
            for(int spin = 1; spin > 0; ++spin) {
            }
         }

         // Wide items report a maxWidth of 33 instead of 32.
         if(config.isWide) {
            icon.maxWidth = 33;
         } else {
            icon.maxWidth = 32;
         }

         return icon;
      }
   }


   /**
    * Gender 1 selects the female ids and any other value selects the male ids. It returns null
    * when there is no primary model. When a secondary id is present, the two models are merged
    * into one before shading and recoloring.
    */
   public final Model getWornModel(int gender, byte check) {
      int primaryId = this.maleModelId;
      if(gender == 1) {
         primaryId = this.femaleModelId;
      }

      if(primaryId == -1) {
         return null;
      } else {
         int secondaryId = this.maleModelIdAlt;
         if(check == 1) {
            if(gender == 1) {
               secondaryId = this.femaleModelIdAlt;
            }

            Model model = new Model(primaryId, highDetail);
            if(secondaryId != -1) {
               Model secondary = new Model(secondaryId, highDetail);
               Model[] parts = new Model[]{model, secondary};
               // Merges the two parts into one model, with the primary part first.
               model = new Model(2, false, parts);
            }

            // Shading applies only for gender 0 or 1, and only when the stored shade byte is
            // non-zero.
            if(gender == 0 && this.maleShade != 0) {
               model.applyShade(this.shadeLevel, 0, 0, this.maleShade);
            }

            if(gender == 1 && this.femaleShade != 0) {
               model.applyShade(this.shadeLevel, 0, 0, this.femaleShade);
            }

            // Recoloring runs after the merge, so the color pairs apply to both parts.
            if(this.colorFrom != null) {
               for(int i = 0; i < this.colorFrom.length; ++i) {
                  model.recolor(this.colorFrom[i], this.colorTo[i]);
               }
            }

            return model;
         } else {
            throw new NullPointerException();
         }
      }
   }


   /**
    * Selects head ids by gender in the same way as getWornModel and merges an optional secondary
    * part. It applies recoloring but no shading, and returns null when there is no primary head
    * model.
    */
   public final Model getWornHeadModel(int gender, int check) {
      int primaryId = this.maleHeadModelId;
      if(check != -39571) {
         throw new NullPointerException();
      } else {
         if(gender == 1) {
            primaryId = this.femaleHeadModelId;
         }

         if(primaryId == -1) {
            return null;
         } else {
            int secondaryId = this.maleHeadModelIdAlt;
            if(gender == 1) {
               secondaryId = this.femaleHeadModelIdAlt;
            }

            Model model = new Model(primaryId, highDetail);
            if(secondaryId != -1) {
               Model secondary = new Model(secondaryId, highDetail);
               Model[] parts = new Model[]{model, secondary};
               model = new Model(2, false, parts);
            }

            if(this.colorFrom != null) {
               for(int i = 0; i < this.colorFrom.length; ++i) {
                  model.recolor(this.colorFrom[i], this.colorTo[i]);
               }
            }

            return model;
         }
      }
   }

}
