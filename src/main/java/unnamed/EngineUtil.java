/*
 * Holds the engine's shared static state, set up by J2MEApp, plus stateless helpers for locale and
 * key mapping, keyframe search, sample packing, rectangle tests, layout and bundle loading.
 * scene.slots serves as a registry: slot 0 is the root node, slot 1 the MIDlet, slot 3 the overlay
 * and slot 4 a Vector of pending nodes.
 */
package unnamed;

import ca.lanredex.flight.J2MEApp;

public final class EngineUtil {
    public static byte languageCode(String languageTag){
        // Each code takes three characters in the list, so the index divided by 3 is its position:
        // "fr" is found at 6, giving 3 + 2 = 5; an unknown tag gives 1.
        languageTag = languageTag.toLowerCase();
        String availLangStr = "en-es-fr-da-de-it-pt-nl-zh-ja-no-sv-fi-sc-tc";
        int idx = availLangStr.indexOf(languageTag);
        byte lang = 1;
        if(idx != -1)
            lang = (byte)(3 + idx / 3);
        return lang;
    }

    // Binary search over the key times stored from index 6; wraps around for looping data.
    public static int findIndex(int searchVal, short array[]){
        // array[0] holds the key count and keys start at index 6; the result is the last key not
        // above searchVal. E.g. keys 0, 10, 20 with searchVal 15: 10 < 15 moves lo to 1 and i to
        // 2; 20 > 15 sets hi to 1, so 1 is returned. A value before the first key retries with
        // array[5] when that is non-zero, else gives -1.
        int lo = 0;
        int hi = array[0] - 1;
        int i = array[0] >> 1;
        while(hi != lo)
        {
            short key = array[6 + i];
            if(key < searchVal)
            {
                lo = i;
                int step = (hi - lo) >> 1;
                if(step <= 0)
                    step = 1;
                i += step;
                continue;
            }
            if(key <= searchVal)
                return i;
            hi = i - 1;
            i = hi - ((hi - lo) >> 1);
        }
        if(lo == 0 && array[6] > searchVal)
        {
            if(array[5] != 0)
            {
                return findIndex(array[5], array);
            } else
            {
                return -1;
            }
        }
        return lo;
    }

    public static short scaleDelta(byte mode, short current, short previous){
        // Mode 0 gives 0, mode 1 gives half the difference (an arithmetic shift, so -5 becomes
        // -3), and any other mode gives the full difference, all truncated to short.
        short result = 0;
        if(mode != 0)
        {
            result = (short)(current - previous);
            if(mode == 1)
            {
                result = (short)(result >> 1);
            }
        }
        return result;
    }

    public static byte keyToCode(int key){
        // Digit characters '0' to '9' (48 to 57) map to 1 to 10, '*' to 11 and '#' to 12. The
        // listed small and special values map to 13 to 19, with 8 and -9996 both giving 17;
        // anything else gives 0.
        if(key < 32)
        {
            if(key < 0)
            {
                if(key == -9996)
                    return 17;
                if(key == -9997)
                    return 18;
            } else
            {
                switch(key)
                {
                case 1:
                    return 15;

                case 2:
                    return 13;

                case 5:
                    return 14;

                case 6:
                    return 16;

                case 8:
                    return 17;
                }
            }
        } else
        if(key < 48)
        {
            if(key == 42)
                return 11;
            if(key == 35)
                return 12;
        } else
        if(key <= 57)
        {
            return (byte)((1 + key) - 48);
        }
        if(key == 9998)
            return 19;
        return 0;
    }

    public static boolean isReachable(byte currentState, byte goalState){
        // Follows nextState from currentState; reaching -1 before goalState means the goal is
        // unreachable.
        for(; currentState != goalState; currentState = nextState[currentState])
            if(currentState == -1)
                return false;
        return true;
    }

    public static int positionItems(Node itemList, int minY, int maxY, int yOffset){
        Node itemContainerA = (Node)itemList.slots[6];
        // E.g. minY 20, maxY 100 and yOffset 0 give yA = 40 - 14 = 26 and yB = 26 + 20 + 18 = 64,
        // and 48 is returned. These values go into the first coordinate of setPosition, while each
        // container keeps its posY.
        int yA = (maxY - minY) / 2 - 10 - 4 + yOffset;
        int yB = yA + minY + 10 + 8;
        itemContainerA.setPosition((short)yA, itemContainerA.posY);
        Node itemContainerB = (Node)itemList.slots[5];
        itemContainerB.setPosition((short)yB, itemContainerB.posY);
        return minY + 28;
    }

    public static byte selectCode(byte mode){
        byte result = -1;
        // Each supported value of settings[14] gives four codes, for mode 1, 2, 4 and anything
        // else; e.g. setting 4 with mode 2 gives 35. Other settings give -1.
        switch(Engine.getInstance().settings[14])
        {
        case 7:
            result = (byte)(mode != 1 ? mode != 2 ? mode != 4 ? 3 : 4 : 2 : 1);
            break;

        case 4:
            result = (byte)(mode != 1 ? mode != 2 ? mode != 4 ? 39 : 43 : 35 : 31);
            break;

        case 5:
            result = (byte)(mode != 1 ? mode != 2 ? mode != 4 ? 40 : 44 : 36 : 32);
            break;

        case 3:
            result = (byte)(mode != 1 ? mode != 2 ? mode != 4 ? 38 : 42 : 34 : 30);
            break;

        case 8:
            result = (byte)(mode != 1 ? mode != 2 ? mode != 4 ? 41 : 45 : 37 : 33);
            break;
        }
        return result;
    }

    public static boolean rectsOverlap(short srcX, short srcY, short srcW, short srcH, short destX, short destY, 
            short destW, short destH){
        // Edges are inclusive, so rectangles that only touch count as overlapping; the sums are
        // done in int.
        return destX + destW >= srcX && destY + destH >= srcY && srcX + srcW >= destX && srcY + srcH >= destY;
    }

    public static Node getOverlay(){
        if(scene.slots[3] == null)
            scene.slots[3] = new Node(2);
        return (Node)scene.slots[3];
    }

    public static DataBlock loadBundle(byte id){
        DataBlock b = new DataBlock();
        // Ids other than 0 to 2 return a DataBlock on which load was never called.
        switch(id)
        {
        case 0:
            b.load(Platform.readFile("app.bin"));
            break;

        case 1:
            b.load(Platform.readFile("n.bin"));
            break;

        case 2:
            b.load(Platform.readFile("t.bin"));
            break;
        }
        return b;
    }

    public static short[] makeShortArray(int valA, int valB, int valC){
        short result[] = new short[3];
        result[0] = (short)valA;
        result[1] = (short)valB;
        result[2] = (short)valC;
        return result;
    }

    public static String bytesToString(DataBlock byteString){
        char result[] = new char[Platform.strlen(byteString.data)];
        for(int i = 0; i < Platform.strlen(byteString.data); i++)
        {
            // Each byte is widened with sign extension, so bytes above 127 become chars from
            // U+FF80 up; only ASCII text comes through unchanged.
            result[i] = (char)byteString.data[i];
        }

        return new String(result);
    }

    /**
     * Stores a key time at buffer[6 + index] and writes buffer[1] samples for that key into the
     * data area after the keys, each taking buffer[2] bytes. For 2- and 4-byte formats the byte
     * offset is halved into short units: format 2 with 3 samples per key at index 2 gives byte 12,
     * which is short 6 past the data start.
     */
    public static final void packSamples(int index, short value, int samples[], short buffer[]){
        buffer[6 + index] = value;
        // The caller's samples array is shifted in place; Java uses only the low five bits of the
        // shift count.
        for(int j = 0; j < buffer[1]; j++)
        {
            samples[j] = samples[j] >> -buffer[3];
        }

        int offset = 6 + buffer[0];
        short format = buffer[2];
        int sampleOffset = index * (format * buffer[1]);
        if(format > 1)
        {
            sampleOffset = (sampleOffset >> 1) + offset;
        }
        for(int l = 0; l < buffer[1]; l++)
        {
            int value2 = samples[l];
            if(format == 4)
            {
                buffer[sampleOffset++] = (short)(value2 >> 16);
                buffer[sampleOffset] = (short)value2;
            } else
            if(format == 2)
            {
                buffer[sampleOffset] = (short)value2;
            } else
            {
                // Single-byte samples: even offsets fill the high byte, odd offsets the low byte.
                int k = offset + (sampleOffset >> 1);
                short word = buffer[k];
                if((sampleOffset & 1) == 0)
                    word = (short)(word & 255 | (value2 & 255) << 8);
                else
                    word = (short)(word & 65280 | value2 & 255);
                buffer[k] = word;
            }
            sampleOffset++;
        }

    }

    public static J2MEApp midletRef;
    public static MainCanvas screen;
    public static boolean ready = true;
    public static Node currentBank;
    public static Node engineCore;
    public static Node scene;
    public static String localizedStrings[][] = null;
    // Guards engine state shared between the game thread and the system callbacks.
    public static Object lock = new Object();
    /**
     * When set, the run loop leaves queued events for one pass and then clears the flag.
     */
    public static boolean paused = false;
    /**
     * Shared scratch for Sampler, which uses entries 0-3 and 4-7 for the two keys it blends.
     */
    public static int scratch[] = new int[8];
    public static byte nextState[] = {
        -1, -1, -1, -1, 59, 11, 29, -1, -1, -1, 
        29, 20, 44, 20, 22, -1, -1, 29, 20, 29, 
        -1, 31, 6, -1, 47, -1, -1, -1, 20, 28, 
        -1, -1, -1, -1, -1, -1, 22, -1, -1, 3, 
        17, 22, -1, 53, 66, 48, -1, 22, 28, 48, 
        -1, -1, -1, -1, 47, -1, -1, -1, -1, 29, 
        22, -1, -1, 22, -1, 22, -1, 45, -1
    };
    public static J2MEApp appRef;
}
