/*
 * Unit tests that tie EngineUtil's lookup and arithmetic helpers to small, hand-worked inputs and
 * results, so a change to any table or formula shows up here. The selectCode test writes the
 * language into the shared Engine singleton's settings[14] and leaves it at 6. The last test
 * replaces EngineUtil.engineCore.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import ca.lanredex.flight.J2MEApp;

public class RulesTest {
    @Test
    public void findIndexBeforeTheFirstKey(){
        // Two keys of one sample each, at times 1000 and 3000, with data[5] 0 meaning no loop.
        short keys[] = {2, 1, 2, 0, 0, 0, 1000, 3000, 0, 0};
        assertEquals(-1, EngineUtil.findIndex(500, keys));
        // With a 4000 loop, 500 wraps back into the span after the last key.
        keys[5] = 4000;
        assertEquals("looping: the last key", 1, EngineUtil.findIndex(500, keys));
    }

    @Test
    public void keyToCode(){
        int keys[] = {'0', '9', '*', '#', -9996, -9997, 1, 2, 5, 6, 8, 9998, 100, -1};
        // Digits give 1 to 10, '*' 11 and '#' 12. Canvas game actions UP 1, LEFT 2, RIGHT 5, DOWN
        // 6 and FIRE 8 give 15, 13, 14, 16 and 17. FIRE shares 17 with the left soft key. Unmapped
        // values give 0.
        int codes[] = {1, 10, 11, 12, 17, 18, 15, 13, 14, 16, 17, 19, 0, 0};
        for(int i = 0; i < keys.length; i++)
            assertEquals("key " + keys[i], codes[i], EngineUtil.keyToCode(keys[i]));
    }

    @Test
    public void languageCode(){
        assertEquals(3, EngineUtil.languageCode("en"));
        assertEquals(7, EngineUtil.languageCode("DE"));
        // 1 is the result that makes Node.process show the language form.
        assertEquals(1, EngineUtil.languageCode("xx"));
    }

    @Test
    public void isReachableFollowsTheChain(){
        assertTrue(EngineUtil.isReachable((byte)5, (byte)20));
        assertFalse(EngineUtil.isReachable((byte)5, (byte)22));
    }

    @Test
    public void selectCodeByLanguage(){
        int settings[] = Engine.getInstance().settings;
        settings[14] = 3;
        assertEquals(30, EngineUtil.selectCode((byte)1));
        assertEquals(42, EngineUtil.selectCode((byte)4));
        settings[14] = 7;
        assertEquals(2, EngineUtil.selectCode((byte)2));
        assertEquals(3, EngineUtil.selectCode((byte)0));
        settings[14] = 6;
        // Language 6 has no code for this entry.
        assertEquals(-1, EngineUtil.selectCode((byte)1));
    }

    @Test
    public void rectsOverlapCountsTouchingEdges(){
        // A rectangle starting exactly where the first ends, at 10, counts as overlapping; one
        // starting at 11 does not.
        assertTrue(EngineUtil.rectsOverlap((short)0, (short)0, (short)10, (short)10, (short)10, (short)10, (short)5, (short)5));
        assertFalse(EngineUtil.rectsOverlap((short)0, (short)0, (short)10, (short)10, (short)11, (short)0, (short)5, (short)5));
    }

    @Test
    public void positionItemsAndScaleDelta(){
        Node list = new Node(3);
        Node a = new Node(3);
        Node b = new Node(3);
        list.slots[6] = a;
        list.slots[5] = b;
        assertEquals(48, EngineUtil.positionItems(list, 20, 100, 5));
        assertEquals(31, a.posX);
        assertEquals(69, b.posX);
        // Mode 0 gives 0, mode 1 the second value 3, and mode 2 the difference 10 - 3 = 7.
        assertEquals(0, EngineUtil.scaleDelta((byte)0, (short)10, (short)3));
        assertEquals(3, EngineUtil.scaleDelta((byte)1, (short)10, (short)3));
        assertEquals(7, EngineUtil.scaleDelta((byte)2, (short)10, (short)3));
    }

    @Test
    public void unpackSamplesInvertsPackSamples(){
        // Each row fits its format: format 1 within a byte, format 2 multiples of 4 for the shift,
        // and format 4 beyond 16 bits.
        int values[][] = {{-5, 7, 120, -1}, {-300, 8, 30000, -4}, {-70000, 7, 100000, -1}};
        short formats[] = {1, 2, 4};
        for(int f = 0; f < 3; f++)
        {
            int v[] = values[f];
            // Two keys of two samples; 16-bit samples are stored shifted down by 2.
            short data[] = new short[16];
            data[0] = 2;
            data[1] = 2;
            data[2] = formats[f];
            // unpackSamples shifts left by -data[3], so -2 multiplies by 4.
            data[3] = (short)(f == 1 ? -2 : 0);
            EngineUtil.packSamples(0, (short)0, new int[] {v[0], v[1]}, data);
            EngineUtil.packSamples(1, (short)10, new int[] {v[2], v[3]}, data);
            int out[] = new int[6];
            Engine.unpackSamples(0, out, 0, data);
            Engine.unpackSamples(1, out, 2, data);
            // Index 2 is past the last key, so it wraps to key 0 and out[4..5] repeat the first
            // pair.
            Engine.unpackSamples(2, out, 4, data);
            assertArrayEquals("format " + formats[f], new int[] {v[0], v[1], v[2], v[3], v[0], v[1]}, out);
        }
    }

    @Test
    public void destroyBeforeTheEngineRunsLeavesTheCoreAlone(){
        J2MEApp app = new J2MEApp();
        // A new type-4 core at state 0 lets the test see that destroyApp does not advance it.
        EngineUtil.engineCore = new Node(4);
        app.destroyApp(true);
        assertTrue(app.destroying);
        assertEquals(0, EngineUtil.engineCore.state);
    }
}
