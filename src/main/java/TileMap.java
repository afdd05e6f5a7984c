/*
 * Loads tile maps from the /bin/map.bin resource and draws them through a wrapping off-screen
 * image. load reads the sizes and sprite-set choices of a list of maps, plus the sprite sets those
 * maps use. loadLevel then reads one map's three byte layers, and selectTileSprites picks which
 * loaded sets the drawing code uses. updateView repaints only the tile strips newly exposed in the
 * 192x240 buffer, whose coordinates wrap at its edges, and paintView copies the visible 176x220
 * window out of it in up to four pieces. getTile, getTileAtPixel and fillRegion read and write the
 * third layer, which holds tile codes and flag bits rather than graphics; all state is static, so
 * initBuffer, load, loadLevel and selectTileSprites must run before drawing.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   public static int bufferWidth;
   public static int bufferHeight;
   public static Image buffer;
   public static Graphics bufferGraphics;
   /**
    * Tile-column and tile-row window, inclusive at both ends, that the buffer currently holds;
    * updateView compares the new window against it to find which strips to redraw.
    */
   public static int viewStartX;
   public static int viewEndX;
   public static int viewStartY;
   public static int viewEndY;
   /**
    * Set by loadLevel as widthInTiles * tileScaleX and heightInTiles * tileScaleY, truncated to
    * short.
    */
   public static int pixelWidth;
   public static int pixelHeight;
   public static int widthInTiles;
   public static int heightInTiles;
   public static int layerCount = 3;
   /**
    * One signed byte per cell, row-major with widthInTiles cells per row; layers 0 and 1 index
    * sprite parameters, and layer 2 holds tile codes with flag bits after remapTileIds.
    */
   public static byte[] layer0;
   public static byte[] layer1;
   public static byte[] layer2;
   /**
    * The sets chosen by selectTileSprites, which drawTileRange and drawLayerTiles read; they are
    * null until it has run.
    */
   private static SpritePart[] sprites0;
   private static byte[] spriteIds0;
   private static byte[] spriteParams0;
   private static SpritePart[] sprites1;
   private static byte[] spriteIds1;
   private static byte[] spriteParams1;
   public static int[] tileWidths;
   public static int[] tileHeights;
   public static int[] sourceWidths;
   public static int[] sourceHeights;
   /**
    * Per loaded map, the sprite-set index for layer 0 (originX) and layer 1 (originY); load
    * overwrites the raw file indices with positions in the dense tileSprites arrays.
    */
   public static byte[] originX;
   public static byte[] originY;
   private static byte[] spriteCounts0;
   /**
    * One entry per distinct sprite set that the loaded maps use, in ascending order of file set
    * index.
    */
   private static SpritePart[][] tileSprites0;
   private static byte[][] tileSpriteIds0;
   private static byte[][] tileSpriteParams0;
   private static byte[] spriteCounts1;
   private static SpritePart[][] tileSprites1;
   private static byte[][] tileSpriteIds1;
   private static byte[][] tileSpriteParams1;
   public static byte tileScaleX;
   public static byte tileScaleY;
   public static byte layerTerrain = 0;
   public static byte layerDetail = 1;
   public static byte layerDynamic = 2;
   /**
    * When true, paintView copies from the wrapping buffer; when false it draws layer 0 straight to
    * the screen.
    */
   public static boolean wrapView = true;
   /**
    * High nibble of the layer-2 byte last read by getTile; it is left unchanged when the
    * coordinates fall outside the map.
    */
   public static int lastTileFlags;

   /**
    * The stream only moves forward, so mapIds must be in ascending order with no duplicates, or a
    * relative skip goes negative. Any exception is printed and swallowed, leaving the arrays
    * partly filled.
    */
   public static void load(int[] mapIds) {
      DataInputStream in = null;

      try {
         InputStream resource = "".getClass().getResourceAsStream("/bin/map.bin");
         in = new DataInputStream(resource);
         // The leading count byte is one less than the number of int offsets that follow.
         int[] headerOffsets = new int[in.readByte() + 1];

         for(int i = 0; i < headerOffsets.length; ++i) {
            headerOffsets[i] = in.readInt();
         }

         allocateTiles(mapIds.length);
         int[] mapOffsets = new int[in.readByte() + 1];

         for(int i = 0; i < mapOffsets.length; ++i) {
            mapOffsets[i] = in.readInt();
         }

         for(int i = 0; i < mapIds.length; ++i) {
            if(i == 0) {
               // Offsets count from the byte just after the table, so the first map is reached
               // directly; each later skip starts where the previous map ended, which is the next
               // table entry after it.
               in.skip((long)mapOffsets[mapIds[i] & 255]);
            } else {
               in.skip((long)(mapOffsets[mapIds[i] & 255] - mapOffsets[(mapIds[i - 1] & 255) + 1]));
            }

            sourceWidths[i] = (short)(in.readByte() & 255);
            sourceHeights[i] = (short)(in.readByte() & 255);
            // The scale is shared, so the last map read sets it.
            tileScaleX = in.readByte();
            tileScaleY = in.readByte();
            tileWidths[i] = (short)(sourceWidths[i] * tileScaleX);
            tileHeights[i] = (short)(sourceHeights[i] * tileScaleY);
            // These two bytes are sprite-set numbers for layers 0 and 1, not positions.
            originX[i] = in.readByte();
            originY[i] = in.readByte();
            // Skips the three width*height layers, which loadLevel reads on its own.
            in.skip((long)(sourceWidths[i] * sourceHeights[i] * 3));
         }

         // The table's last entry marks the end of the map section, so this lands on the layer-0
         // set table.
         in.skip((long)(mapOffsets[mapOffsets.length - 1] - mapOffsets[(mapIds[mapIds.length - 1] & 255) + 1]));
         int[] setOffsets0 = new int[(in.readByte() & 255) + 1];

         for(int i = 0; i < setOffsets0.length; ++i) {
            setOffsets0[i] = in.readInt();
         }

         // Only the sets that the chosen maps name are read; set indices are used as signed bytes
         // here, so each must be a nonnegative table index.
         byte[] usedSets0 = distinctSorted(originX);
         allocateLayer0Sprites(usedSets0.length);

         for(int set = 0; set < usedSets0.length; ++set) {
            if(set == 0) {
               in.skip((long)setOffsets0[usedSets0[set]]);
            } else {
               in.skip((long)(setOffsets0[usedSets0[set]] - setOffsets0[usedSets0[set - 1] + 1]));
            }

            // Each set is a sprite count, that many SpritePart records, then a count of (part,
            // frame) byte pairs and a count of (entry, transform) byte pairs.
            spriteCounts0[set] = in.readByte();
            tileSprites0[set] = new SpritePart[spriteCounts0[set]];

            int count;
            for(count = 0; count < spriteCounts0[set]; ++count) {
               tileSprites0[set][count] = SpritePart.read(in);
               if(GameWorld.partMode) {
                  tileSprites0[set][count].setFlipped(true);
               }
            }

            count = in.readByte() & 255;
            tileSpriteIds0[set] = new byte[count << 1];
            in.readFully(tileSpriteIds0[set]);
            int paramCount = in.readByte() & 255;
            tileSpriteParams0[set] = new byte[paramCount << 1];
            in.readFully(tileSpriteParams0[set]);
         }

         // Moves to the layer-1 set table, which follows the end of the layer-0 sets.
         in.skip((long)(setOffsets0[setOffsets0.length - 1] - setOffsets0[usedSets0[usedSets0.length - 1] + 1]));
         // Rewrites the originX values into positions in tileSprites0 so that selectTileSprites
         // can index directly.
         remapIndices(originX, usedSets0);
         int[] setOffsets1 = new int[(in.readByte() & 255) + 1];

         for(int i = 0; i < setOffsets1.length; ++i) {
            setOffsets1[i] = in.readInt();
         }

         byte[] usedSets1 = distinctSorted(originY);
         allocateLayer1Sprites(usedSets1.length);

         for(int set = 0; set < usedSets1.length; ++set) {
            if(set == 0) {
               in.skip((long)setOffsets1[usedSets1[set]]);
            } else {
               in.skip((long)(setOffsets1[usedSets1[set]] - setOffsets1[usedSets1[set - 1] + 1]));
            }

            spriteCounts1[set] = in.readByte();
            tileSprites1[set] = new SpritePart[spriteCounts1[set]];

            int count;
            for(count = 0; count < spriteCounts1[set]; ++count) {
               tileSprites1[set][count] = SpritePart.read(in);
               if(GameWorld.partMode) {
                  tileSprites1[set][count].setFlipped(true);
               }
            }

            count = in.readByte() & 255;
            tileSpriteIds1[set] = new byte[count << 1];
            in.readFully(tileSpriteIds1[set]);
            int paramCount = in.readByte() & 255;
            tileSpriteParams1[set] = new byte[paramCount << 1];
            in.readFully(tileSpriteParams1[set]);
         }

         remapIndices(originY, usedSets1);
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * level is used directly as an index into the map offset table, so it is a file map number. On
    * failure the exception is printed and the layers may be left from the previous load or null.
    */
   public static void loadLevel(int level) {
      DataInputStream in = null;

      try {
         InputStream resource = "".getClass().getResourceAsStream("/bin/map.bin");
         in = new DataInputStream(resource);
         int[] headerOffsets = new int[in.readByte() + 1];

         for(int i = 0; i < headerOffsets.length; ++i) {
            headerOffsets[i] = in.readInt();
         }

         int[] mapOffsets = new int[in.readByte() + 1];

         for(int i = 0; i < mapOffsets.length; ++i) {
            mapOffsets[i] = in.readInt();
         }

         in.skip((long)mapOffsets[level]);
         widthInTiles = (short)(in.readByte() & 255);
         heightInTiles = (short)(in.readByte() & 255);
         tileScaleX = in.readByte();
         tileScaleY = in.readByte();
         pixelWidth = (short)(widthInTiles * tileScaleX);
         pixelHeight = (short)(heightInTiles * tileScaleY);
         // These two set-number bytes are already held in originX and originY from load.
         in.readByte();
         in.readByte();
         layer0 = new byte[widthInTiles * heightInTiles];
         in.readFully(layer0);
         layer1 = new byte[widthInTiles * heightInTiles];
         in.readFully(layer1);
         layer2 = new byte[widthInTiles * heightInTiles];
         in.readFully(layer2);
         // Only layer 2 holds tile codes that are remapped; layers 0 and 1 stay as read.
         remapTileIds(layer2);
         in.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void allocateTiles(int count) {
      tileWidths = new int[count];
      tileHeights = new int[count];
      sourceWidths = new int[count];
      sourceHeights = new int[count];
      originX = new byte[count];
      originY = new byte[count];
   }

   private static void allocateLayer0Sprites(int count) {
      spriteCounts0 = new byte[count];
      tileSprites0 = new SpritePart[count][];
      tileSpriteIds0 = new byte[count][];
      tileSpriteParams0 = new byte[count][];
   }

   private static void allocateLayer1Sprites(int count) {
      spriteCounts1 = new byte[count];
      tileSprites1 = new SpritePart[count][];
      tileSpriteIds1 = new byte[count][];
      tileSpriteParams1 = new byte[count][];
   }

   /**
    * Returns the distinct values sorted ascending as signed bytes, or null for a null or empty
    * array. Example: {3,1,3,0} keeps {3,1,0} in first-seen order, and the bubble sort then gives
    * {0,1,3}.
    */
   private static byte[] distinctSorted(byte[] values) {
      if(values != null && values.length != 0) {
         Vector distinct = new Vector(10);

         for(int i = 0; i < values.length; ++i) {
            if(!distinct.contains(new Integer(values[i]))) {
               distinct.addElement(new Integer(values[i]));
            }
         }

         byte[] result = new byte[distinct.size()];

         for(int i = 0; i < result.length; ++i) {
            result[i] = (byte)((Integer)distinct.elementAt(i)).intValue();
         }

         for(int pass = 0; pass < result.length - 1; ++pass) {
            for(int j = 0; j < result.length - pass - 1; ++j) {
               if(result[j + 1] < result[j]) {
                  byte swap = result[j];
                  result[j] = result[j + 1];
                  result[j + 1] = swap;
               }
            }
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * Replaces each value with its position in sorted. Example: values {3,1,3,0} with sorted
    * {0,1,3} become {2,1,2,0}.
    */
   private static void remapIndices(byte[] values, byte[] sorted) {
      for(int i = 0; i < values.length; ++i) {
         for(int j = 0; j < sorted.length; ++j) {
            if(values[i] == sorted[j]) {
               values[i] = (byte)j;
            }
         }
      }

   }

   /**
    * Clears level data and the selected sprite sets but keeps the loaded per-set tables, so a new
    * loadLevel followed by selectTileSprites can reuse them.
    */
   private static void release() {
      widthInTiles = 0;
      heightInTiles = 0;
      layer0 = null;
      layer1 = null;
      layer2 = null;
      sprites0 = null;
      spriteIds0 = null;
      spriteParams0 = null;
      sprites1 = null;
      spriteIds1 = null;
      spriteParams1 = null;
      System.gc();
   }

   /**
    * Drops everything that load built and then the level data through release.
    */
   public static void unload() {
      sourceWidths = null;
      sourceHeights = null;
      tileWidths = null;
      tileHeights = null;
      tileSprites0 = (SpritePart[][])null;
      tileSpriteIds0 = (byte[][])null;
      tileSpriteParams0 = (byte[][])null;
      spriteCounts0 = null;
      tileSprites1 = (SpritePart[][])null;
      tileSpriteIds1 = (byte[][])null;
      tileSpriteParams1 = (byte[][])null;
      spriteCounts1 = null;
      release();
      System.gc();
   }

   /**
    * Chooses the layer-0 and layer-1 sprite sets for one map. It needs load to have run with the
    * current level's id list, because indexOfTileId searches StageData.ids and uses the match
    * position as an index into originX and originY.
    */
   public static void selectTileSprites(int tileId) {
      int index = indexOfTileId(tileId);
      byte set0 = originX[index];
      sprites0 = tileSprites0[set0];
      spriteIds0 = tileSpriteIds0[set0];
      spriteParams0 = tileSpriteParams0[set0];
      byte set1 = originY[index];
      sprites1 = tileSprites1[set1];
      spriteIds1 = tileSpriteIds1[set1];
      spriteParams1 = tileSpriteParams1[set1];
   }

   /**
    * Linear search comparing against the ids as unsigned bytes; it returns the first match, and 0
    * when nothing matches.
    */
   public static int indexOfTileId(int tileId) {
      int result = 0;

      for(int i = 0; i < StageData.ids[GameWorld.currentLevel].length; ++i) {
         if(tileId == (StageData.ids[GameWorld.currentLevel][i] & 255)) {
            result = i;
            break;
         }
      }

      return result;
   }

   /**
    * 192x240 holds exactly the 12 columns and 15 rows of 16-pixel tiles that updateView keeps, one
    * row and column beyond the 176x220 screen.
    */
   public static void initBuffer() {
      bufferWidth = 192;
      bufferHeight = 240;
      buffer = Image.createImage(bufferWidth, bufferHeight);
      bufferGraphics = buffer.getGraphics();
   }

   /**
    * x and y are pixel positions of the view's top-left corner. Example: x=40 gives columns 2..13,
    * since startX is 40/16 = 2 and endX is 2+11. Only the strip that entered the window is drawn,
    * into buffer cells that wrap, so scrolling right by one column repaints column endX over the
    * cells that column startX-1 had used.
    */
   public static void updateView(int x, int y, boolean redrawAll) {
      if(!Checker.disabled) {
         int startX = x / 16;
         int endX = startX + 1 + 10;
         int startY = y / 16;
         int endY = startY + 13 + 1;
         int from;
         int to;
         // After a full redraw the stored window equals the new one, so the two strip checks below
         // do nothing.
         if(redrawAll) {
            drawTileRange(startX, startY, endX, endY);
            viewStartX = startX;
            viewStartY = startY;
            viewEndX = endX;
            viewEndY = endY;
         }

         // The column strip spans the new row range, and the row strip below spans the new column
         // range, so a diagonal move fills both strips.
         if(viewStartX != startX || viewEndX != endX) {
            if(viewStartX < startX) {
               from = viewEndX + 1;
               to = endX;
            } else {
               from = startX;
               to = viewStartX - 1;
            }

            drawTileRange(from, startY, to, endY);
            viewStartX = startX;
            viewEndX = endX;
         }

         if(viewStartY != startY || viewEndY != endY) {
            if(viewStartY < startY) {
               from = viewEndY + 1;
               to = endY;
            } else {
               from = startY;
               to = viewStartY - 1;
            }

            drawTileRange(startX, from, endX, to);
            viewStartY = startY;
            viewEndY = endY;
         }
      }

   }

   /**
    * Bounds are inclusive and are clamped to the map. Buffer positions are taken modulo the buffer
    * size, so tile (col,row) always lands at the same place, letting partial redraws line up with
    * earlier ones.
    */
   private static void drawTileRange(int startX, int startY, int endX, int endY) {
      int tile = 0;
      if(startX < 0) {
         startX = 0;
      }

      if(startY < 0) {
         startY = 0;
      }

      if(endX >= widthInTiles) {
         endX = widthInTiles - 1;
      }

      if(endY >= heightInTiles) {
         endY = heightInTiles - 1;
      }

      int bufY = startY * 16 % bufferHeight;

      for(int row = startY; row <= endY; ++row) {
         int bufX = startX * 16 % bufferWidth;

         for(int col = startX; col <= endX; ++col) {
            for(int layer = 0; layer < layerCount; ++layer) {
               int cell = widthInTiles * row + col;
               // Bytes below -1 are read as unsigned values 128..254, while -1 stays a marker for
               // an empty cell.
               if(layer == layerTerrain) {
                  tile = layer0[cell];
                  if(tile < -1) {
                     tile &= 255;
                  }
               } else if(layer == layerDetail) {
                  tile = layer1[cell];
                  if(tile < -1) {
                     tile &= 255;
                  }
               } else if(layer == layerDynamic) {
                  // getTile returns 0..127, but only layers 0 and 1 are drawn below, so this step
                  // only refreshes lastTileFlags.
                  tile = getTile(col, row);
               }

               if(tile >= 0) {
                  if(layer == 0) {
                     try {
                        // The cell value picks a pair in spriteParams; the pair's first byte picks
                        // a (part, frame) pair in spriteIds, and its second byte is the draw
                        // transform. Anchor 20 is Graphics.TOP | Graphics.LEFT.
                        int entry = spriteParams0[tile << 1] & 255;
                        byte transform = spriteParams0[(tile << 1) + 1];
                        tile = entry << 1;
                        byte part = spriteIds0[tile++];
                        int frame = spriteIds0[tile] & 255;
                        sprites0[part].draw(bufferGraphics, frame, bufX, bufY, 20, transform);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else if(layer == 1) {
                     int entry = spriteParams1[tile << 1] & 255;
                     byte transform = spriteParams1[(tile << 1) + 1];
                     tile = entry << 1;
                     byte part = spriteIds1[tile++];
                     int frame = spriteIds1[tile] & 255;
                     sprites1[part].draw(bufferGraphics, frame, bufX, bufY, 20, transform);
                  }
               } else if(layer == 0 && tile == -1) {
                  bufferGraphics.setColor(0);
                  bufferGraphics.setClip(bufX, bufY, 16, 16);
                  bufferGraphics.fillRect(bufX, bufY, 16, 16);
               }
            }

            // Steps to the next buffer column, wrapping at the right edge.
            bufX += 16;
            if(bufX >= bufferWidth) {
               bufX -= bufferWidth;
            }
         }

         bufY += 16;
         if(bufY >= bufferHeight) {
            bufY -= bufferHeight;
         }
      }

   }

   /**
    * Draws layer 0 straight onto g with (tileX, tileY) at the top-left, shifted up and left by the
    * pixel offsets; cells off the map are skipped. Unlike drawTileRange, bytes below -1 are not
    * made unsigned here.
    */
   private static void drawLayerTiles(Graphics g, int tileX, int tileY, int offsetX, int offsetY) {
      int rowStart = tileY;
      int colStart = tileX;
      int rowEnd = tileY + heightInTiles;
      int colEnd = tileX + widthInTiles;

      for(int row = rowStart; row < rowEnd; ++row) {
         if(row >= 0) {
            if(row >= heightInTiles) {
               break;
            }

            for(int col = colStart; col < colEnd; ++col) {
               if(col >= 0) {
                  if(col >= widthInTiles) {
                     break;
                  }

                  int drawX = (col - tileX) * 16 - offsetX;
                  int drawY = (row - tileY) * 16 - offsetY;
                  byte tile;
                  if((tile = layer0[row * widthInTiles + col]) > -1) {
                     byte entry = spriteParams0[tile << 1];
                     byte transform = spriteParams0[(tile << 1) + 1];
                     int idIndex = entry << 1;
                     byte part = spriteIds0[idIndex++];
                     byte frame = spriteIds0[idIndex];
                     sprites0[part].draw(g, frame, drawX, drawY, 20, transform);
                  }
               }
            }
         }
      }

   }

   /**
    * When the map is not ready, the 176x220 screen is filled black. Otherwise wrapX and wrapY are
    * where the window's far edges fall in the buffer; a far edge at or left of the near edge means
    * the window crosses the buffer edge on that axis.
    */
   public static void paintView(Graphics g, int x, int y) {
      if(!GameWorld.mapReady) {
         g.setColor(0);
         g.setClip(0, 0, 176, 220);
         g.fillRect(0, 0, 176, 220);
      } else {
         int srcX = x % bufferWidth;
         int srcY = y % bufferHeight;
         int wrapX = (x + 176) % bufferWidth;
         int wrapY = (y + 220) % bufferHeight;
         short tileRow = (short)(y / 16);
         short tileCol = (short)(x / 16);
         byte offsetY = (byte)(y % 16);
         byte offsetX = (byte)(x % 16);
         if(!wrapView) {
            drawLayerTiles(g, tileCol, tileRow, offsetX, offsetY);
         } else if(wrapX > srcX) {
            if(wrapY > srcY) {
               drawClipped(g, srcX, srcY, 176, 220, 0, 0);
            } else {
               drawClipped(g, srcX, srcY, 176, 220 - wrapY, 0, 0);
               drawClipped(g, srcX, 0, 176, wrapY, 0, 220 - wrapY);
            }
         } else if(wrapY > srcY) {
            drawClipped(g, srcX, srcY, 176 - wrapX, 220, 0, 0);
            drawClipped(g, 0, srcY, wrapX, 220, 176 - wrapX, 0);
         } else {
            drawClipped(g, srcX, srcY, 176 - wrapX, 220 - wrapY, 0, 0);
            drawClipped(g, srcX, 0, 176 - wrapX, wrapY, 0, 220 - wrapY);
            drawClipped(g, 0, srcY, wrapX, 220 - wrapY, 176 - wrapX, 0);
            drawClipped(g, 0, 0, wrapX, wrapY, 176 - wrapX, 220 - wrapY);
         }
      }

   }

   /**
    * Clips to the destination rectangle and offsets the whole buffer so that buffer point (srcX,
    * srcY) lands on (destX, destY).
    */
   private static void drawClipped(Graphics g, int srcX, int srcY, int width, int height, int destX, int destY) {
      g.setClip(destX, destY, width, height);
      g.drawImage(buffer, destX - srcX, destY - srcY, 20);
   }

   /**
    * Within the map it returns the low 7 bits of the layer-2 byte and saves its high nibble in
    * lastTileFlags. Off the map it returns 10 when GameWorld.hasMode(4) holds and 15 otherwise.
    */
   public static int getTile(int x, int y) {
      if(x >= 0 && x < widthInTiles && y >= 0 && y < heightInTiles) {
         byte value;
         lastTileFlags = (value = layer2[widthInTiles * y + x]) & 240;
         return value & 127;
      } else {
         return GameWorld.hasMode((byte)4)?10:15;
      }
   }

   /**
    * Coordinates carry 8 fraction bits. Example: x=8192 is pixel 32, which is tile column 2.
    */
   public static int getTileAtPixel(int x, int y) {
      return getTile((x >> 8) / 16, (y >> 8) / 16);
   }

   /**
    * Changes the caller's rect in place. Indices 0 and 2 act as left and right columns and 1 and 3
    * as top and bottom rows; columns stop before rect[2] while rows include rect[3]. Example:
    * after division, {2,3,4,4} fills columns 2..3 of rows 3..4.
    */
   public static void fillRegion(short[] rect, byte value) {
      GameUtils.moveRect(rect, 8, 8);
      rect[0] /= 16;
      rect[2] /= 16;
      rect[1] /= 16;
      rect[3] /= 16;
      int rowStart = widthInTiles * rect[1] + rect[0];

      for(int row = rect[1]; row <= rect[3]; ++row) {
         int cell = rowStart;

         for(int col = rect[0]; col < rect[2]; ++col) {
            layer2[cell++] = value;
         }

         rowStart += widthInTiles;
      }

   }

   /**
    * Codes are rewritten so that getTile's split gives the final code: 20 becomes -122, whose low
    * 7 bits are 6 and whose flag nibble is 128. Likewise 21→5, 22→4, 17→9, 18→8 and 19→12 with
    * flag 128, while 10 and 12 swap, 15 becomes 1 and 14 becomes 17.
    */
   private static void remapTileIds(byte[] tiles) {
      for(int i = 0; i < tiles.length; ++i) {
         if(tiles[i] == 6) {
            tiles[i] = 6;
         } else if(tiles[i] == 5) {
            tiles[i] = 5;
         } else if(tiles[i] == 4) {
            tiles[i] = 4;
         } else if(tiles[i] == 20) {
            tiles[i] = -122;
         } else if(tiles[i] == 21) {
            tiles[i] = -123;
         } else if(tiles[i] == 22) {
            tiles[i] = -124;
         }

         if(tiles[i] == 9) {
            tiles[i] = 9;
         } else if(tiles[i] == 8) {
            tiles[i] = 8;
         } else if(tiles[i] == 17) {
            tiles[i] = -119;
         } else if(tiles[i] == 18) {
            tiles[i] = -120;
         } else if(tiles[i] == 10) {
            tiles[i] = 12;
         } else if(tiles[i] == 19) {
            tiles[i] = -116;
         } else if(tiles[i] == 0) {
            tiles[i] = 0;
         } else if(tiles[i] == 12) {
            tiles[i] = 10;
         } else if(tiles[i] == 15) {
            tiles[i] = 1;
         } else if(tiles[i] == 7) {
            tiles[i] = 7;
         } else if(tiles[i] == 14) {
            tiles[i] = 17;
         }
      }

   }

   static {
      // Requests the plain system font at small size when the class first initializes.
      Font.getFont(0, 0, 8);
   }
}
