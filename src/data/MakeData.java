import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;

import javax.imageio.ImageIO;

/**
 * Builds the game's data files in the layouts its readers expect, from the readable sources beside
 * this file and from the room table in StageData:
 * java -cp target/classes src/data/MakeData.java src/data target/classes/bin
 * The art is placeholder: plain shapes, one colour each.
 */
public class MakeData {
    static File src, out;

    public static void main(String[] args) throws Exception {
        src = new File(args[0]);
        out = new File(args[1]);
        out.mkdirs();
        writeMaps();
        writeSprites();
        writeClasses();
        writeFonts();
        // This must run before writeScripts, because it fills names and scripts.txt resolves every
        // actor name through it.
        writeActors();
        writeScripts();
        writeUi();
    }

    /**
     * uidata_n73.bin: short n; n sub-images {short k; short[k]}, an image part {picture, x, y, w,
     * h, transform} or a placeholder {-id, 0, 0, 0, w, h}; then the layouts group, state, frame,
     * each a list of (sub-image, x, y) from the screen's centre. uires.bin: short 1; short 1;
     * {short 0; int length; png}, the one picture all image parts are cut from. From ui.txt.
     */
    static void writeUi() throws IOException {
        List<short[]> subs = new ArrayList<>();
        List<Object[]> images = new ArrayList<>();     // {w, h, colour, alpha, glyph}
        TreeMap<Integer, List<Integer>> frames = new TreeMap<>();
        List<Integer> cur = null;
        int key = 0;
        for (String line : lines("ui.txt")) {
            String[] f = line.split("\\s+");
            if (f[0].equals("frame")) {
                // A frame key packs group, state and frame into bits 16, 8 and 0. State and frame
                // must stay below 256 or they spill into the next field. rect, box and shape lines
                // add to the frame opened last, so a frame line must come before them.
                key = Integer.parseInt(f[1]) << 16 | Integer.parseInt(f[2]) << 8 | Integer.parseInt(f[3]);
                frames.put(key, cur = new ArrayList<>());
            } else if (f[0].equals("rect")) {
                int[] v = ints(f, 1, 4);
                // A placeholder's first short is its negative id: -1 for the first sub-image, -2
                // for the second, and so on. Its position is the rectangle's centre less 88, 110,
                // the screen centre, so a 20 x 10 rect at 0, 0 sits at -78, -105.
                subs.add(new short[] {(short) -(subs.size() + 1), 0, 0, 0, (short) v[2], (short) v[3]});
                addPart(cur, subs.size() - 1, v[0] + v[2] / 2 - 88, v[1] + v[3] / 2 - 110);
            } else if (f[0].equals("box") || f[0].equals("shape")) {
                boolean box = f[0].equals("box");
                int[] v = ints(f, 1, box ? 4 : 2);
                int w = v[box ? 2 : 0], h = v[box ? 3 : 1];
                String c = f[box ? 5 : 3], alpha = f.length > (box ? 6 : 4) ? f[box ? 6 : 4] : "ff";
                images.add(new Object[] {w, h, c, alpha, null});
                // The picture x and y stay 0 here and are filled in after packing. A shape is
                // placed at 0, 0; a box is placed the way a rect is.
                subs.add(new short[] {0, 0, 0, (short) w, (short) h, 0});
                addPart(cur, subs.size() - 1, box ? v[0] + w / 2 - 88 : 0, box ? v[1] + h / 2 - 110 : 0);
            } else {
                // a state of generated frames: item icons of many colours, or the digits
                int n = f[0].equals("icons") ? Integer.parseInt(f[1]) : 10;
                for (int i = 0; i < n; i++) {
                    if (f[0].equals("icons"))
                        images.add(new Object[] {12, 12, String.format("%06x", java.awt.Color.HSBtoRGB(i * 0.137f, 0.6f, 0.95f) & 0xffffff), "ff", null});
                    else
                        images.add(new Object[] {5, 8, "ffe8a0", "ff", String.valueOf(i)});
                    Object[] im = images.get(images.size() - 1);
                    subs.add(new short[] {0, 0, 0, (short) (int) (Integer) im[0], (short) (int) (Integer) im[1], 0});
                    // Generated frames start at the key of the frame line before them and replace
                    // the empty list that line opened. They take the next frame numbers: the
                    // digits from frame 0 fill frames 0 to 9.
                    frames.put(key + i, cur = new ArrayList<>());
                    addPart(cur, subs.size() - 1, 0, 0);
                }
            }
        }
        // the picture: the image parts on shelves 256 wide
        int x = 0, y = 0, shelf = 0, k = 0;
        List<int[]> at = new ArrayList<>();
        for (Object[] im : images) {
            int w = (Integer) im[0], h = (Integer) im[1];
            // Shelf packing: an image that would pass x 256 starts a new shelf below the tallest
            // image of the current one. Widths 200 and 100 put the second image at 0, h of the
            // first.
            if (x + w > 256) {
                x = 0;
                y += shelf;
                shelf = 0;
            }
            at.add(new int[] {x, y});
            x += w;
            shelf = Math.max(shelf, h);
        }
        // At least 1 pixel high, because BufferedImage refuses a zero height when ui.txt gives no
        // images.
        BufferedImage pic = new BufferedImage(256, Math.max(1, y + shelf), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pic.createGraphics();
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
        for (int i = 0; i < images.size(); i++) {
            Object[] im = images.get(i);
            Color c = colour((String) im[2]);
            g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), Integer.parseInt((String) im[3], 16)));
            // A digit is drawn as text with its baseline 8 below the cell's top; every other image
            // is a filled rectangle.
            if (im[4] != null)
                g.drawString((String) im[4], at.get(i)[0], at.get(i)[1] + 8);
            else
                g.fillRect(at.get(i)[0], at.get(i)[1], (Integer) im[0], (Integer) im[1]);
        }
        // Only image parts (first short 0) get picture positions. k walks at in the order the
        // images were added, which is the same order as their sub-images.
        for (short[] sub : subs)
            if (sub[0] == 0) {
                sub[1] = (short) at.get(k)[0];
                sub[2] = (short) at.get(k++)[1];
            }

        DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(out, "uidata_n73.bin")));
        // The count is one more than the list, for the placeholder written after the loop.
        o.writeShort(subs.size() + 1);
        for (short[] sub : subs) {
            o.writeShort(sub.length);
            for (short v : sub)
                o.writeShort(v);
        }
        o.writeShort(6);            // the empty placeholder of the frames ui.txt leaves out
        for (int i = 0; i < 6; i++)
            o.writeShort(i == 0 ? -(subs.size() + 1) : 0);
        // Groups run up to the highest one in ui.txt. A group with no frames gets 0 states, and a
        // state with no frames still gets one frame.
        int groups = (frames.lastKey() >> 16) + 1;
        o.writeShort(groups);
        for (int gr = 0; gr < groups; gr++) {
            int states = 0;
            for (int id : frames.keySet())
                if (id >> 16 == gr)
                    states = Math.max(states, (id >> 8 & 255) + 1);
            o.writeShort(states);
            for (int st = 0; st < states; st++) {
                int n = 0;
                for (int id : frames.keySet())
                    if (id >> 16 == gr && (id >> 8 & 255) == st)
                        n = Math.max(n, (id & 255) + 1);
                o.writeShort(Math.max(1, n));
                for (int fr = 0; fr < Math.max(1, n); fr++) {
                    // A frame that ui.txt leaves out shows only the extra placeholder, sub-image
                    // subs.size(), at 0, 0.
                    List<Integer> parts = frames.getOrDefault(gr << 16 | st << 8 | fr, Arrays.asList(subs.size(), 0, 0));
                    o.writeShort(parts.size());
                    for (int v : parts)
                        o.writeShort(v);
                }
            }
        }
        o.close();
        o = new DataOutputStream(new FileOutputStream(new File(out, "uires.bin")));
        o.writeShort(1);
        o.writeShort(1);
        o.writeShort(0);
        byte[] p = png(pic);
        o.writeInt(p.length);
        o.write(p);
        o.close();
    }

    static void addPart(List<Integer> parts, int sub, int x, int y) {
        parts.add(sub);
        parts.add(x);
        parts.add(y);
    }

    static final int RECORD = 21;   // shorts in a level actor's record (Actor.getParam)
    static final Map<String, short[]> names = new HashMap<>();  // an actor's name: its room, then its id

    /**
     * scripts.bin: short groups; each {short starter; short tracks; each {short actor; short n;
     * n entries of 9 bytes: short time, action, text, short x, short y, flags}}, from
     * scripts.txt: "script name" (the actor that starts it), "track name" (the actor that plays
     * it) and "at time action text x y [right] [hide] [stop] [end]".
     */
    static void writeScripts() throws IOException {
        List<Object[]> groups = new ArrayList<>();     // {starter, list of {actor, entries}}
        List<Object[]> tracks = null;
        ByteArrayOutputStream entries = null;
        for (String line : lines("scripts.txt")) {
            String[] f = line.split("\\s+");
            if (f[0].equals("script")) {
                // An unknown name fails here. A track line must follow a script line, and an at
                // line must follow a track line.
                groups.add(new Object[] {names.get(f[1])[1], tracks = new ArrayList<>()});
            } else if (f[0].equals("track")) {
                tracks.add(new Object[] {names.get(f[1])[1], entries = new ByteArrayOutputStream()});
            } else {
                int[] v = ints(f, 1, 5);
                int flags = 0;
                for (int i = 6; i < f.length; i++)
                    flags |= 1 << Arrays.asList("right", "hide", "stop", "end").indexOf(f[i]);
                DataOutputStream e = new DataOutputStream(entries);
                // An entry is 9 bytes: time 2, action 1, text 1, x 2, y 2, flags 1. Action and
                // text keep only their low 8 bits.
                e.writeShort(v[0]);
                e.writeByte(v[1]);
                e.writeByte(v[2]);
                e.writeShort(v[3]);
                e.writeShort(v[4]);
                e.writeByte(flags);
            }
        }
        DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(out, "scripts.bin")));
        o.writeShort(groups.size());
        for (Object[] g : groups) {
            o.writeShort((Short) g[0]);
            List<Object[]> ts = (List<Object[]>) g[1];
            o.writeShort(ts.size());
            for (Object[] t : ts) {
                byte[] b = ((ByteArrayOutputStream) t[1]).toByteArray();
                o.writeShort((Short) t[0]);
                o.writeShort(b.length / 9);
                o.write(b);
            }
        }
        o.close();
    }

    /**
     * actors.bin: short n; short RECORD; n records; short rooms; by map id {short first; short
     * count}, from actors.txt: "map class x y action [p14 .. p20] [box=l,t,r,b] [hidden] [right]
     * [group=n] [state=n] [name=s]" (a name scripts.txt knows it by). A record: 0 class, 2 flags, 3 state, 5 group, 7 action, 8 x, 9 y,
     * 10-13 the world box, 14-20 the class's parameters (getParam(16398) to 16404).
     */
    static void writeActors() throws Exception {
        TreeMap<Integer, List<short[]>> rooms = new TreeMap<>();
        for (String line : lines("actors.txt")) {
            String[] f = line.split("\\s+");
            int[] a = ints(f, 0, 5);
            short[] r = new short[RECORD];
            r[0] = (short) a[1];
            // Flag 8 shows the actor; hidden clears it, and right sets bit 1.
            r[2] = 8;
            r[5] = -1;
            r[7] = (short) a[4];
            r[8] = (short) a[2];
            r[9] = (short) a[3];
            // The default world box is relative to x, y: 32 wide centred on x, 32 high ending at
            // y. An actor at 100, 200 gets 84, 168, 116, 200.
            int[] box = {-16, -32, 16, 0};
            // Parameter defaults are p14 1 and p15 to p17 -1, with the rest 0. Bare numbers
            // overwrite them in order from 14, and only seven fit.
            r[15] = r[16] = r[17] = -1;
            r[14] = 1;
            for (int i = 5, p = 14; i < f.length; i++) {
                if (f[i].startsWith("box="))
                    box = ints(f[i].substring(4).split(","), 0, 4);
                else if (f[i].equals("hidden"))
                    r[2] &= ~8;
                else if (f[i].equals("right"))
                    r[2] |= 1;
                else if (f[i].startsWith("group="))
                    r[5] = Short.parseShort(f[i].substring(6));
                else if (f[i].startsWith("state="))
                    r[3] = Short.parseShort(f[i].substring(6));
                else if (f[i].startsWith("name="))
                    names.put(f[i].substring(5), new short[] {(short) a[0], (short) rooms.getOrDefault(a[0], new ArrayList<>()).size()});
                else
                    r[p++] = Short.parseShort(f[i]);
            }
            for (int i = 0; i < 4; i++)
                r[10 + i] = (short) (box[i] + (i % 2 == 0 ? a[2] : a[3]));
            rooms.computeIfAbsent(a[0], k -> new ArrayList<>()).add(r);
        }
        int maxId = maxMapId();
        // the names as actor ids: the records of the rooms before, then the place in its room
        for (short[] name : names.values())
            for (int id : rooms.headMap((int) name[0]).keySet())
                name[1] += rooms.get(id).size();
        DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(out, "actors.bin")));
        int n = 0;
        for (List<short[]> l : rooms.values())
            n += l.size();
        o.writeShort(n);
        o.writeShort(RECORD);
        for (List<short[]> l : rooms.values())
            for (short[] r : l)
                for (short v : r)
                    o.writeShort(v);
        // One entry per map id up to the highest, so a room without actors gets count 0, with
        // first set to the running total.
        o.writeShort(maxId + 1);
        int first = 0;
        for (int id = 0; id <= maxId; id++) {
            int count = rooms.containsKey(id) ? rooms.get(id).size() : 0;
            o.writeShort(first);
            o.writeShort(count);
            first += count;
        }
        o.close();
    }

    /** classes.bin: short n; n x {short sprite; int flags; short z}, from classes.txt. */
    static void writeClasses() throws IOException {
        TreeMap<Integer, int[]> rows = new TreeMap<>();
        for (String line : lines("classes.txt")) {
            int[] v = ints(line.split("\\s+"), 0, 4);
            // Columns are id, sprite, flags and z. A later line with the same id replaces the
            // earlier one.
            rows.put(v[0], v);
        }
        DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(out, "classes.bin")));
        int n = rows.lastKey() + 1;
        o.writeShort(n);
        for (int i = 0; i < n; i++) {
            // An id with no line gets sprite -1, flags 0 and z 0.
            int[] r = rows.getOrDefault(i, new int[] {i, -1, 0, 0});
            o.writeShort(r[1]);
            o.writeInt(r[2]);
            o.writeShort(r[3]);
        }
        o.close();
    }

    /** The digit strips of the floating numbers (GameUtils.drawDigits): ten glyphs, 0 to 9. */
    static void writeFonts() throws IOException {
        String[][] fonts = {{"bigfont", "10", "14", "ff4020"}, {"midfont", "8", "11", "ffe040"}, {"smallfont", "7", "10", "ffffff"}};
        for (String[] f : fonts) {
            int w = Integer.parseInt(f[1]), h = Integer.parseInt(f[2]);
            // Ten cells, each w pixels wide, in one row, so bigfont is 100 x 14. Glyphs use a font
            // of size h with the baseline 2 above the bottom.
            BufferedImage img = new BufferedImage(w * 10, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colour(f[3]));
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, h));
            for (int d = 0; d < 10; d++)
                g.drawString(String.valueOf(d), d * w, h - 2);
            FileOutputStream o = new FileOutputStream(new File(out, f[0] + ".png"));
            o.write(png(img));
            o.close();
        }
    }

    // ---------------------------------------------------------------- images

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** A SpritePart record: short n; n x {x, y, w, h}; int length; png. */
    static void part(DataOutputStream o, BufferedImage img, List<int[]> cells) throws IOException {
        o.writeShort(cells.size());
        for (int[] c : cells)
            for (int v : c)
                o.writeShort(v);
        byte[] p = png(img);
        o.writeInt(p.length);
        o.write(p);
    }

    static Color colour(String hex) {
        // Parsed as 24-bit RGB, so the colour is opaque; where alpha is needed it is set
        // separately.
        return new Color(Integer.parseInt(hex.replace("#", ""), 16));
    }

    // ---------------------------------------------------------------- maps

    static final int SCREEN_W = 11, SCREEN_H = 14;   // one layout cell of StageData.entries, in tiles

    // tiles as the file holds them in layer 2 (TileMap.remapTileIds turns them into the runtime kinds)
    static final int EMPTY = 0, WATER = 3, SOLID = 12, PLATFORM = 14, HAZARD = 16, FILL = 7,
            EXIT = 0x8e;                             // runtime 14 with the flag bit: the way out to the map screen
    // slopes: file value -> (looks, the runtime kind's ground line)
    static final int[][] SLOPES = {
        // file, runtime kind, rising to the right
        {10, 12, 0}, {19, 12, 1}, {9, 9, 0}, {8, 8, 0}, {17, 9, 1}, {18, 8, 1},
        {4, 4, 0}, {5, 5, 0}, {6, 6, 0}, {22, 4, 1}, {21, 5, 1}, {20, 6, 1}
    };

    // layer-0 looks: index = drawn tile id
    static final String[] LOOK_COLOURS = {"203048", "808080", "a0602c", "2c6cd8", "ff8c00", "d00000", "40a040"};
    static final int L_BACK = 0, L_SOLID = 1, L_PLATFORM = 2, L_WATER = 3, L_HAZARD = 4, L_EXIT = 5, L_SLOPE = 6;

    /** The ground line of a runtime slope kind at x in a tile, in pixels from the tile's top. */
    static int groundY(int kind, boolean rising, int x) {
        // in is the distance from the slope's low side, so a falling tile is the rising one
        // mirrored.
        int in = rising ? x : 16 - x;
        if (kind >= 4 && kind <= 6)
            return 16 - ((6 - kind << 4) + in) / 3;
        if (kind == 8 || kind == 9)
            return 16 - ((9 - kind << 4) + in) / 2;
        // Kind 12, and any other kind, is the 45 degree line: 16 at the low side, 0 at the high
        // side.
        return 16 - in;
    }

    static void writeMaps() throws Exception {
        int[][] ids = (int[][]) stage("ids");
        int[][][] entries = (int[][][]) stage("entries");
        Map<Integer, List<String[]>> features = new HashMap<>();
        for (String line : lines("rooms.txt")) {
            String[] f = line.split("\\s+");
            features.computeIfAbsent(Integer.parseInt(f[0]), k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
        }
        // Indexed by map id. Every id from 1 to the highest must appear in StageData.ids, or its
        // slot has no record to write. Room 0 is an empty 0 x 0 room.
        byte[][] rooms = new byte[maxMapId() + 1][];
        rooms[0] = room(0, 0, new int[0][], new ArrayList<>(), null);
        for (int k = 0; k < ids.length; k++)
            for (int i = 0; i < ids[k].length; i++) {
                int[] e = entries[k][i];
                // e[0] and e[1] are the room's size in screens, so a 2 x 1 room is 22 x 14 tiles.
                rooms[ids[k][i] & 0xfff] = room(e[0] * SCREEN_W, e[1] * SCREEN_H, openings(entries[k], i),
                        features.getOrDefault(ids[k][i] & 0xfff, new ArrayList<>()), e);
            }

        DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(out, "map.bin")));
        o.writeByte(0);         // the header table the loader skips
        o.writeInt(0);
        // The room count is a single byte.
        o.writeByte(rooms.length);
        int at = 0;
        // Offsets count from the start of the first room's data, one per room and one more for the
        // end.
        for (byte[] r : rooms) {
            o.writeInt(at);
            at += r.length;
        }
        o.writeInt(at);
        for (byte[] r : rooms)
            o.write(r);
        tileSets(o, layer0Set());
        tileSets(o, layer1Set());
        o.close();
    }

    /** One block of tile sets: u8 count; int[count+1] offsets; the sets. */
    static void tileSets(DataOutputStream o, byte[] set) throws IOException {
        o.writeByte(1);
        o.writeInt(0);
        o.writeInt(set.length);
        o.write(set);
    }

    /** A tile set: byte parts; SpritePart[]; u8 n; (part, frame)[n]; u8 m; (entry, transform)[m]. */
    static byte[] tileSet(BufferedImage img, int cells, int[][] tiles) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        List<int[]> rects = new ArrayList<>();
        for (int i = 0; i < cells; i++)
            rects.add(new int[] {i * 16, 0, 16, 16});
        o.writeByte(1);
        part(o, img, rects);
        o.writeByte(cells);
        for (int i = 0; i < cells; i++) {
            o.writeByte(0);
            o.writeByte(i);
        }
        // These counts are bytes, so a set holds at most 255 frames and 255 tiles.
        o.writeByte(tiles.length);
        for (int[] t : tiles) {
            o.writeByte(t[0]);
            o.writeByte(t[1]);
        }
        return b.toByteArray();
    }

    // layer 0 tiles: the plain looks, each slope kind falling to the right, then the same slopes mirrored
    static final List<Integer> SLOPE_KINDS = Arrays.asList(12, 9, 8, 6, 5, 4);
    /**
     * 6 plain looks and 6 falling slopes make 12 drawn cells. Tile entries 12 to 17 reuse cells 6
     * to 11 with transform 4 for the rising slopes.
     */
    static final int CELLS = L_SLOPE + 6;

    static byte[] layer0Set() throws IOException {
        int n = CELLS;
        BufferedImage img = new BufferedImage(16 * n, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < n; i++) {
            g.setColor(colour(LOOK_COLOURS[L_BACK]));
            g.fillRect(i * 16, 0, 16, 16);
            // Every cell is filled with the background first, and all six slope cells share the
            // slope colour.
            g.setColor(colour(LOOK_COLOURS[Math.min(i, L_SLOPE)]));
            if (i == L_PLATFORM)
                g.fillRect(i * 16, 0, 16, 5);
            else if (i == L_HAZARD)
                for (int s = 0; s < 4; s++)
                    g.fillPolygon(new int[] {i * 16 + s * 4, i * 16 + s * 4 + 2, i * 16 + s * 4 + 4}, new int[] {16, 6, 16}, 3);
            else if (i >= L_SLOPE) {
                int kind = SLOPE_KINDS.get(i - L_SLOPE);
                Polygon p = new Polygon();
                for (int x = 0; x <= 16; x++)
                    p.addPoint(i * 16 + x, groundY(kind, false, x));
                // From the ground line down to the bottom corners, so the tile is solid below its
                // line.
                p.addPoint(i * 16 + 16, 16);
                p.addPoint(i * 16, 16);
                g.fillPolygon(p);
            } else if (i != L_BACK)
                g.fillRect(i * 16, 0, 16, 16);
        }
        int[][] tiles = new int[n + 6][];
        for (int i = 0; i < n; i++)
            tiles[i] = new int[] {i, 0};
        for (int i = 0; i < 6; i++)
            tiles[n + i] = new int[] {L_SLOPE + i, 4};
        return tileSet(img, n, tiles);
    }

    // layer 1 draws nothing in these rooms (-1 everywhere); its set holds one blank cell
    static byte[] layer1Set() throws IOException {
        return tileSet(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), 1, new int[][] {{0, 0}});
    }

    /** The drawn layer-0 tile of a file layer-2 tile. */
    static int look(int t) {
        switch (t) {
            case EMPTY: return L_BACK;
            case WATER: return L_WATER;
            case PLATFORM: return L_PLATFORM;
            case HAZARD: return L_HAZARD;
            case EXIT & 0xff: return L_EXIT;
        }
        for (int[] s : SLOPES)
            if (s[0] == t) {
                int i = SLOPE_KINDS.indexOf(s[1]);
                // A falling slope uses its drawn cell; a rising one uses the mirrored entry CELLS
                // + i. File 19 (kind 12, rising) gives tile 12.
                return s[2] == 0 ? L_SLOPE + i : CELLS + i;
            }
        // SOLID, FILL and any unlisted value are drawn as solid.
        return L_SOLID;
    }

    /**
     * The cells of a room's edges that lie against another room of the chapter: {side, cell} with
     * side 0 left, 1 right, 2 top, 3 bottom, and the cell counted along that side.
     */
    static int[][] openings(int[][] rooms, int i) {
        List<int[]> list = new ArrayList<>();
        int[] r = rooms[i];
        for (int j = 0; j < rooms.length; j++) {
            int[] q = rooms[j];
            // Entries of zero width or height are not rooms. Sizes and positions are in screens:
            // q[0] and q[1] give the size, q[2] and q[3] the place.
            if (j == i || q[0] == 0 || q[1] == 0)
                continue;
            // Each screen row of this room that the other room also spans counts when their left
            // or right edges meet. With r at 2, 0 of size 1 x 2 and q at 0, 1 of size 2 x 1, q's
            // right edge 2 meets r's left edge on row 1, which gives {0, 1}.
            for (int c = 0; c < r[1]; c++) {
                int y = r[3] + c;
                if (y >= q[3] && y < q[3] + q[1]) {
                    if (q[2] + q[0] == r[2]) list.add(new int[] {0, c});
                    if (q[2] == r[2] + r[0]) list.add(new int[] {1, c});
                }
            }
            for (int c = 0; c < r[0]; c++) {
                int x = r[2] + c;
                if (x >= q[2] && x < q[2] + q[0]) {
                    if (q[3] + q[1] == r[3]) list.add(new int[] {2, c});
                    if (q[3] == r[3] + r[1]) list.add(new int[] {3, c});
                }
            }
        }
        return list.toArray(new int[0][]);
    }

    /**
     * A room of w x h tiles: walls round it, a floor under each row of screens, one-way platforms
     * to climb between them, doors where the chapter's rooms meet, and the features rooms.txt
     * gives it. Record: u8 w; u8 h; scale 16, 16; set 0, 0; layer 0; layer 1; layer 2.
     */
    static byte[] room(int w, int h, int[][] doors, List<String[]> features, int[] entry) throws IOException {
        int[][] t = new int[h][w];
        int rows = h / SCREEN_H;
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                t[y][x] = x == 0 || x == w - 1 || y == 0 || y % SCREEN_H >= SCREEN_H - 2 ? SOLID : EMPTY;
        // a way up through each floor between two rows of screens: a shaft of one-way platforms
        for (int r = 0; r + 1 < rows; r++) {
            // Shafts alternate sides, at w - 6 under the first screen row and at 3 under the
            // second. top is the upper floor row of screen row r.
            int x0 = r % 2 == 0 ? w - 6 : 3, top = r * SCREEN_H + SCREEN_H - 2;
            for (int x = x0; x < x0 + 3; x++) {
                // This clears the lower floor row and puts platforms every 3 rows from the upper
                // floor row down into the screen below: rows top, top + 3 and so on to top + 12.
                t[top + 1][x] = EMPTY;
                for (int y = top; y < top + SCREEN_H; y += 3)
                    t[y][x] = PLATFORM;
            }
        }
        for (int[] d : doors) {
            if (d[0] < 2) {
                int x = d[0] == 0 ? 0 : w - 1;
                // A side door opens the wall on the screen's rows 1 to 11, between the ceiling and
                // the floor.
                for (int y = d[1] * SCREEN_H + 1; y < (d[1] + 1) * SCREEN_H - 2; y++)
                    t[y][x] = EMPTY;
            } else {
                // a gap to the room below with one-way platforms in it, or a gap to the room above with a stair of them
                int x0 = d[1] * SCREEN_W + 4;
                for (int x = x0; x < x0 + 3; x++) {
                    if (d[0] == 3) {
                        t[h - 2][x] = PLATFORM;
                        t[h - 1][x] = EMPTY;
                    } else {
                        t[0][x] = EMPTY;
                        // Platforms on rows 2, 5, 8 and 11 make the stair up to the gap in row 0.
                        for (int y = 2; y < SCREEN_H - 2; y += 3)
                            t[y][x] = PLATFORM;
                    }
                }
            }
        }
        // Features come last, so they overwrite walls, floors and doors.
        for (String[] f : features)
            feature(t, f);

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // w and h are bytes, so a room is at most 255 tiles on a side.
        o.writeByte(w);
        o.writeByte(h);
        o.writeByte(16);
        o.writeByte(16);
        o.writeByte(0);
        o.writeByte(0);
        for (int[] row : t)
            for (int v : row)
                o.writeByte(look(v));
        // Layer 1 is all 0xff, the -1 that draws nothing.
        for (int i = 0; i < w * h; i++)
            o.writeByte(-1);
        for (int[] row : t)
            for (int v : row)
                o.writeByte(v);
        return b.toByteArray();
    }

    /**
     * A feature on the room's lowest floor (its top row is h - 2), x in tiles from the left:
     * pool x w d (a basin on the floor), spikes x w, pit x w, platform x y w (y tiles above the floor), hill x, block x y w hgt.
     */
    static void feature(int[][] t, String[] f) {
        int floor = t.length - 2;
        int[] a = new int[f.length - 1];
        for (int i = 1; i < f.length; i++)
            a[i - 1] = Integer.parseInt(f[i]);
        switch (f[0]) {
            case "pool":        // a basin of water a[2] deep on the floor, walled on both sides
                for (int y = floor - a[2]; y < floor; y++)
                    for (int x = a[0] - 1; x <= a[0] + a[1]; x++)
                        t[y][x] = x < a[0] || x == a[0] + a[1] ? SOLID : WATER;
                break;
            case "spikes":      // the floor's top hurts where they are
                for (int x = a[0]; x < a[0] + a[1]; x++)
                    t[floor][x] = HAZARD;
                break;
            case "pit":         // a hole in the floor with the way out at its bottom
                for (int x = a[0]; x < a[0] + a[1]; x++) {
                    t[floor][x] = EMPTY;
                    t[floor + 1][x] = EXIT;
                }
                break;
            case "platform":
                for (int x = a[0]; x < a[0] + a[2]; x++)
                    t[floor - a[1]][x] = PLATFORM;
                break;
            case "block":       // its bottom y tiles above the floor
                // The block ends y rows above the floor: block 5 1 2 3 fills rows floor - 4 to
                // floor - 2.
                for (int y = floor - a[1] - a[3]; y < floor - a[1]; y++)
                    for (int x = a[0]; x < a[0] + a[2]; x++)
                        t[y][x] = SOLID;
                break;
            case "hill": {      // up a 45 degree slope, a half slope and a third slope, a top, and down again; under
                                // them the fill (7) that carries the feet but not the sides
                int x = a[0], y = floor - 1;
                // Each rise steps up one row: the 45 degree slope takes one tile, the half slope
                // two and the third slope three. The top is three tiles of fill, and the descent
                // mirrors the rise. A hill is 15 tiles wide and 3 high, from x to x + 14.
                int[][] up = {{19}, {17, 18}, {20, 21, 22}};
                int[][] down = {{4, 5, 6}, {8, 9}, {10}};
                for (int[] s : up) {
                    for (int v : s) {
                        t[y][x] = v;
                        for (int yy = y + 1; yy < floor; yy++)
                            t[yy][x] = FILL;
                        x++;
                    }
                    y--;
                }
                for (int i = 0; i < 3; i++, x++)
                    for (int yy = y + 1; yy < floor; yy++)
                        t[yy][x] = FILL;
                // y drops back one row before each group, so the descent ends on the row just
                // above the floor.
                for (int[] s : down) {
                    y++;
                    for (int v : s) {
                        t[y][x] = v;
                        for (int yy = y + 1; yy < floor; yy++)
                            t[yy][x] = FILL;
                        x++;
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown room feature " + f[0]);
        }
    }

    // ---------------------------------------------------------------- sprites

    /** A drawn rectangle of a sprite's part: its colour and size. */
    static final class Shape {
        final Color colour;
        final int w, h;
        final boolean body;         // a body marks the side it faces (left: the art faces left)

        Shape(Color colour, int w, int h, boolean body) {
            this.colour = colour;
            this.w = Math.max(1, w);
            this.h = Math.max(1, h);
            this.body = body;
        }

        public boolean equals(Object o) {
            Shape s = (Shape) o;
            return colour.equals(s.colour) && w == s.w && h == s.h && body == s.body;
        }

        public int hashCode() {
            return colour.hashCode() + w * 31 + h * 961 + (body ? 1 : 0);
        }
    }

    /** A sprite under construction: its part cells, composed cells, boxes, actions and keyframes. */
    static final class SpriteData {
        final Color colour;
        final List<Shape> shapes = new ArrayList<>();
        final List<int[]> spans = new ArrayList<>();         // per composed cell: ref, x, y ...
        final List<int[]> cellBoxes = new ArrayList<>();     // body box index, attack box index
        final List<int[]> bodies = new ArrayList<>(), attacks = new ArrayList<>();
        final TreeMap<Integer, int[][]> actions = new TreeMap<>();   // id -> frames {cell, ticks, hit}, then {keyframe}
        final List<int[]> keys = new ArrayList<>();

        SpriteData(Color colour) {
            this.colour = colour;
            // Attack box 0 is all zeros and stands for no attack; cell() writes 0 for a frame
            // without one.
            attacks.add(new int[4]);
        }

        /**
         * Returns the index of an equal array, appending it first if it is new, so equal boxes and
         * keyframes are stored once.
         */
        int index(List<int[]> list, int[] v) {
            for (int i = 0; i < list.size(); i++)
                if (Arrays.equals(list.get(i), v))
                    return i;
            list.add(v);
            return list.size() - 1;
        }

        int shape(Shape s) {
            int i = shapes.indexOf(s);
            if (i < 0) {
                shapes.add(s);
                i = shapes.size() - 1;
            }
            return i;
        }

        /** A composed cell: the body drawn at its box (or a library cell, or nothing where the box is empty), and the attack box if any. */
        int cell(int[] body, int[] attack, int lib) {
            List<Integer> span = new ArrayList<>();
            if (lib >= 0) {
                span.add(700 + lib);
                span.add(libs.get(lib)[0]);
                span.add(libs.get(lib)[1]);
            } else if (body[0] != body[2] && body[1] != body[3]) {
                span.add(shape(new Shape(colour, body[2] - body[0], body[3] - body[1], true)));
                span.add(body[0]);
                span.add(body[1]);
            }
            if (attack != null) {
                span.add(shape(new Shape(colour.brighter().brighter(), attack[2] - attack[0], attack[3] - attack[1], false)));
                span.add(attack[0]);
                span.add(attack[1]);
            }
            int[] sp = span.stream().mapToInt(Integer::intValue).toArray();
            int[] boxes = {index(bodies, body), attack == null ? 0 : index(attacks, attack)};
            // Equal spans with equal boxes share one cell.
            for (int i = 0; i < spans.size(); i++)
                if (Arrays.equals(spans.get(i), sp) && Arrays.equals(cellBoxes.get(i), boxes))
                    return i;
            spans.add(sp);
            cellBoxes.add(boxes);
            return spans.size() - 1;
        }

        void write(DataOutputStream o) throws IOException {
            o.writeByte(shapes.isEmpty() ? 0 : 1);
            if (!shapes.isEmpty())
                writePart(o, shapes);
            o.writeShort(shapes.size());
            for (int i = 0; i < shapes.size(); i++)
                o.writeShort(i);
            o.writeShort(spans.size());
            // Box indexes are bytes.
            for (int[] b : cellBoxes) {
                o.writeByte(b[0]);
                o.writeByte(b[1]);
            }
            for (int[] sp : spans)
                o.writeByte(sp.length / 3);
            int at = 0;
            for (int[] sp : spans) {
                o.writeShort(at);
                at += sp.length / 3;
            }
            o.writeShort(at);               // the end of the last cell, then the span count
            o.writeShort(at);
            for (int[] sp : spans)
                for (int i = 0; i < sp.length; i += 3)
                    o.writeInt(sp[i] << 18 | (sp[i + 1] & 0x1ff) << 9 | sp[i + 2] & 0x1ff);
            int count = actions.isEmpty() ? 0 : actions.lastKey() + 1;
            o.writeShort(count);
            for (int a = 0; a < count; a++)
                o.writeByte(action(a)[action(a).length - 1][0]);
            for (int a = 0; a < count; a++)
                o.writeByte(action(a).length - 1);
            int frames = 0;
            for (int a = 0; a < count; a++) {
                // Starts are counted in shorts, two per frame.
                o.writeShort(frames * 2);
                frames += action(a).length - 1;
            }
            o.writeShort(frames * 2);
            o.writeShort(frames);
            for (int a = 0; a < count; a++) {
                int[][] act = action(a);
                for (int f = 0; f < act.length - 1; f++) {
                    // The cell goes in the low 10 bits and the ticks above it. Cells must stay
                    // below 1024 and ticks below 64 to fit a short.
                    o.writeShort(act[f][0] | act[f][1] << 10);
                    o.writeShort(act[f][2]);
                }
            }
            o.writeShort(bodies.size());
            o.writeShort(attacks.size());
            for (int[] b : bodies)
                for (int v : b)
                    o.writeShort(v);
            for (int[] b : attacks)
                for (int v : b)
                    o.writeShort(v);
            o.writeShort(keys.size());
            for (int[] k : keys)
                for (int v : k)
                    o.writeByte(v);
        }

        // an action the source leaves out plays action 0
        int[][] action(int a) {
            // A missing id plays the lowest id the sprite has. The count is 0 for a sprite with no
            // actions, so this is never reached for one.
            return actions.containsKey(a) ? actions.get(a) : actions.firstEntry().getValue();
        }
    }

    static final List<int[]> libs = new ArrayList<>();     // library cell k: x, y offsets

    /** One part holding the shapes side by side. */
    static void writePart(DataOutputStream o, List<Shape> shapes) throws IOException {
        // h starts at 1 so the picture is never 0 high; write skips empty shape lists, whose width
        // would be 0.
        int w = 0, h = 1;
        for (Shape s : shapes) {
            w += s.w;
            h = Math.max(h, s.h);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        List<int[]> rects = new ArrayList<>();
        int x = 0;
        for (Shape s : shapes) {
            g.setColor(s.colour);
            g.fillRect(x, 0, s.w, s.h);
            // A body more than 2 wide gets a darker mark in its top-left corner, a quarter of its
            // width by a third of its height.
            if (s.body && s.w > 2) {
                g.setColor(s.colour.darker().darker());
                g.fillRect(x, 0, Math.max(1, s.w / 4), Math.max(1, s.h / 3));
            }
            rects.add(new int[] {x, 0, s.w, s.h});
            x += s.w;
        }
        part(o, img, rects);
    }

    static int[] ints(String[] f, int from, int n) {
        int[] v = new int[n];
        for (int i = 0; i < n; i++)
            v[i] = Integer.parseInt(f[from + i]);
        return v;
    }

    /**
     * sprites.txt: "lib k colour w h x y" adds cell k of the shared library (sprites[0]) drawn at
     * x, y; "sprite n colour" starts sprite n; "act id frames ticks l t r b [clauses]" gives it an
     * action whose frames show the body box l, t, r, b, with the clauses "key vx vy ax ay" (the
     * keyframe), "atk f l t r b hit" (frame f's attack box and hit word, in hex), "hit f hex" (a
     * hit word alone), "body f l t r b" (frame f's own body box) and "lib k" (draw library cell k
     * in place of the body).
     */
    static void writeSprites() throws Exception {
        TreeMap<Integer, SpriteData> sprites = new TreeMap<>();
        SpriteData library = new SpriteData(Color.WHITE), cur = null;
        sprites.put(0, library);
        for (String line : lines("sprites.txt")) {
            String[] f = line.split("\\s+");
            if (f[0].equals("lib")) {
                int[] v = ints(f, 3, 4);
                // The number after lib is not read: library cell k is the k-th lib line. So lib
                // lines must come in order, and before any act that names them.
                libs.add(new int[] {v[2], v[3]});
                library.shapes.add(new Shape(colour(f[2]), v[0], v[1], false));
            } else if (f[0].equals("sprite")) {
                cur = new SpriteData(colour(f[2]));
                sprites.put(Integer.parseInt(f[1]), cur);
            } else {
                int[] a = ints(f, 1, 7);
                int[] body = Arrays.copyOfRange(a, 3, 7), key = new int[5];
                int lib = -1;
                // One row per frame, plus a last row for the keyframe index.
                int[][] frames = new int[a[1] + 1][];
                int[][] attack = new int[a[1]][], bodies = new int[a[1]][];
                int[] hit = new int[a[1]];
                for (int i = 8; i < f.length; ) {
                    switch (f[i]) {
                        case "key":
                            System.arraycopy(ints(f, i + 1, 4), 0, key, 0, 4);
                            i += 5;
                            break;
                        case "atk": {
                            int fr = Integer.parseInt(f[i + 1]);
                            attack[fr] = ints(f, i + 2, 4);
                            hit[fr] = Integer.parseInt(f[i + 6], 16);
                            i += 7;
                            break;
                        }
                        case "hit":
                            hit[Integer.parseInt(f[i + 1])] = Integer.parseInt(f[i + 2], 16);
                            i += 3;
                            break;
                        case "lib":
                            lib = Integer.parseInt(f[i + 1]);
                            i += 2;
                            break;
                        case "body":
                            bodies[Integer.parseInt(f[i + 1])] = ints(f, i + 2, 4);
                            i += 6;
                            break;
                        default:
                            throw new IllegalArgumentException("unknown clause " + f[i] + " in " + line);
                    }
                }
                for (int fr = 0; fr < a[1]; fr++)
                    frames[fr] = new int[] {cur.cell(bodies[fr] != null ? bodies[fr] : body, attack[fr], lib), a[2], hit[fr]};
                frames[a[1]] = new int[] {cur.index(cur.keys, key)};
                cur.actions.put(a[0], frames);
            }
        }
        DataOutputStream o = new DataOutputStream(new FileOutputStream(new File(out, "sprites.bin")));
        int n = sprites.lastKey() + 1;
        // The sprite count is a byte. Ids with no sprite line get an empty sprite, and a "sprite
        // 0" line replaces the library.
        o.writeByte(n);
        for (int i = 0; i < n; i++)
            (sprites.containsKey(i) ? sprites.get(i) : new SpriteData(Color.WHITE)).write(o);
        o.close();
    }

    // ---------------------------------------------------------------- sources

    /** The highest map id of StageData.ids. */
    static int maxMapId() throws Exception {
        int max = 0;
        for (int[] row : (int[][]) stage("ids"))
            for (int id : row)
                max = Math.max(max, id & 0xfff);
        return max;
    }

    static Object stage(String field) throws Exception {
        // Read by reflection from StageData's public static field, so StageData must be on the
        // class path.
        return Class.forName("StageData").getField(field).get(null);
    }

    /** The lines of a source file, without comments and blank lines. */
    static List<String> lines(String name) throws IOException {
        List<String> list = new ArrayList<>();
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(new File(src, name)), "UTF-8"));
        for (String l; (l = r.readLine()) != null; ) {
            // Everything from '#' to the end of the line is dropped, so no value in a source file
            // can hold '#'.
            l = l.replaceAll("#.*", "").trim();
            if (!l.isEmpty())
                list.add(l);
        }
        r.close();
        return list;
    }
}
