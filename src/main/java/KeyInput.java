/**
 * Turns key bitmasks into per-frame states: keyToMask maps a key code to a bit, enqueueKey buffers
 * masks in a small ring, and update, called once per frame, takes the next mask, or latestKeys
 * when the ring is empty. From that it derives keys held, keys newly down since the last update,
 * and a repeated press of the same key within a few updates. The query methods only read those
 * fields, so they reflect the last update; reset clears all of them and the ring.
 */
public final class KeyInput {
    public KeyInput() {
    }

    public static void reset() {
        heldKeys = 0;
        pressedKeys = 0;
        tappedKeys = 0;
        lastKey = 0;
        tapCounter = 0;
        latestKeys = 0;
        int i = 0;
        do {
            if (i >= keyQueue.length) {
                break;
            }
            keyQueue[i] = 0;
            i++;
        } while (true);
        queueHead = 0;
        queueTail = 0;
    }

    public static boolean enqueueKey(int keys) {
        // One slot always stays empty so a full ring differs from an empty one, so at most five
        // masks wait; when full the mask is dropped and false returned.
        if ((queueTail + 1) % keyQueue.length == queueHead) {
            return false;
        } else {
            keyQueue[queueTail] = keys;
            queueTail = (queueTail + 1) % keyQueue.length;
            return true;
        }
    }

    private static int dequeueKey() {
        if (queueTail == queueHead) {
            // When the queue is empty, latestKeys is returned as the key state.
            return latestKeys;
        } else {
            int keys = keyQueue[queueHead];
            queueHead = (queueHead + 1) % keyQueue.length;
            return keys;
        }
    }

    public static void update() {
        int keys = dequeueKey();
        // Bits set now that were not set in the previous update.
        pressedKeys = (~heldKeys) & keys;
        heldKeys = keys;
        tapCounter++;
        if (pressedKeys != 0) {
            // A second press of the same mask before tapCounter reaches 4 counts as a tap: pressed
            // on update n and again on n + 3 gives tapCounter 3 and sets tappedKeys; lastKey is
            // cleared so a third press starts over.
            if (lastKey != 0 && tapCounter < 4 && lastKey == pressedKeys) {
                tappedKeys = pressedKeys;
                lastKey = 0;
            } else {
                tapCounter = 0;
                tappedKeys = 0;
                lastKey = pressedKeys;
            }
        } else if (tappedKeys != 0) {
            // A tap lasts only until the next update with no new press.
            tappedKeys = 0;
        }
    }

    public static boolean isHeld(int mask) {
        if ((heldKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean hasPressed() {
        if (pressedKeys != 0) {
            return true;
        }
        return false;
    }

    public static boolean isTapped(int mask) {
        if ((tappedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isJustPressed(int mask) {
        if ((pressedKeys & mask) != 0) {
            return true;
        }
        return false;
    }

    public static int keyToMask(int keyCode) {
        // Negative codes map the same as their positive values; unlisted codes give 0.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        switch (keyCode) {
            default:
                break;

            case 49: // '1'
            case 101: // 'e'
            case 114: // 'r'
                return 32;

            case 51: // '3'
            case 105: // 'i'
            case 117: // 'u'
                return 64;

            case 3: // '\003'
            case 52: // '4'
            case 100: // 'd'
            case 102: // 'f'
                return 4;

            case 5: // '\005'
            case 53: // '5'
            case 103: // 'g'
            case 104: // 'h'
                return 0x4000;

            case 4: // '\004'
            case 54: // '6'
            case 106: // 'j'
            case 107: // 'k'
                return 8;

            case 55: // '7'
            case 99: // 'c'
            case 120: // 'x'
                return 256;

            case 57: // '9'
            case 109: // 'm'
            case 110: // 'n'
                return 512;

            case 48: // '0'
            case 32: // ' '
                return 16;

            case 2: // '\002'
            case 56: // '8'
            case 98: // 'b'
            case 118: // 'v'
                return 2;

            case 1: // '\001'
                return 1;

            case 6: // '\006'
                return 4096;

            case 7: // '\007'
                return 8192;

            case 35: // '#'
                return 2048;

            case 42: // '*'
                return 1024;

            case 11: // '\013'
                // Code 11 maps to the same bit as code 6 except while GameWorld.gameState is 4.
                if (GameWorld.gameState != 4) {
                    return 4096;
                }
                else return 0;
            case 116: // 't'
            case 121: // 'y'
                return 1;

            case 50: // '2'
                return 1;
        }
        return 0;
    }

    public static int heldKeys;
    public static int pressedKeys;
    public static int tappedKeys;
    public static int lastKey;
    public static int tapCounter;
    public static int latestKeys;
    private static int keyQueue[] = new int[6];
    private static int queueTail;
    private static int queueHead;
}
