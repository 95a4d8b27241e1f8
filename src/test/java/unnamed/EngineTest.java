/*
 * Unit tests for the scene nodes. They cover sampled motion across a loop, ranged child timing and
 * slot reuse, channel binding and configuration, and reading a resource back from the bundled
 * data. Probe records the last time and elapsed it was rendered with; -1 means it was never
 * rendered. Some tests read bundle 0, and one runs a type-4 node's first start step, which fills
 * the shared Engine resources, so they need the data files on the classpath.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class EngineTest {
    static class Probe extends Node {
        int time = -1;
        int elapsed = -1;

        Probe(){
            super(3);
        }

        public void render(int _time, int _elapsed){
            time = _time;
            elapsed = _elapsed;
        }
    }

    /**
     * Both voices and the player are needed by every Channel test here.
     */
    static Channel newChannel(){
        Channel channel = new Channel(0, 0);
        channel.voice = new Sampler();
        channel.altVoice = new Sampler();
        channel.player = new TrackPlayer();
        return channel;
    }

    @Test
    public void samplerInterpolatesAndBlendsAcrossTheLoop(){
        Node target = new Node(3);
        Sampler sampler = new Sampler();
        // Keys at 1000 and 3000, (0, 0) and (100, 40), looping every 4000.
        sampler.sampleData = new short[] {2, 2, 2, 0, 1, 4000, 1000, 3000, 0, 0, 100, 40};
        // Slot 0 is the one Node.notifySlot reads as a 16.16 position.
        sampler.attach(target, 0);
        sampler.render(2000, 0);
        // 2000 is halfway from 1000 to 3000, so x = 0 + 100 / 2 = 50 and y = 40 / 2 = 20.
        assertEquals(50, target.posX);
        assertEquals(20, target.posY);
        // 500 into the next loop, before the first key: three quarters of the way back.
        sampler.render(4500, 0);
        // From the key at 3000 back to the first key at 1000 + 4000 = 5000, 4500 is 1500 of 2000
        // along: 100 - 75 = 25 and 40 - 30 = 10.
        assertEquals(25, target.posX);
        assertEquals(10, target.posY);
    }

    @Test
    public void rangeGroupPlaysAChildOnlyInsideItsRange(){
        RangeGroup group = new RangeGroup(2);
        Probe bounded = new Probe();
        Probe open = new Probe();
        // The arguments are a start and a length, so this child's range is 100 to 300.
        group.addChild(bounded, 100, 200);
        group.addChild(open, 0, 32767);
        group.advance(50, 50);
        assertEquals(-1, bounded.time);
        assertEquals(50, open.time);
        group.advance(200, 150);
        // The local time is 200 - 100 = 100, and the 150 elapsed is cut to the 100 spent inside
        // the range.
        assertEquals(100, bounded.time);
        assertEquals(100, bounded.elapsed);
        group.advance(400, 200);
        assertEquals("stops at its end, 300", 200, bounded.time);
        // 400 is clamped to the end, 300, so the step is the 100 from local 100 to 200.
        assertEquals(100, bounded.elapsed);
        // Resetting the probe lets the next check see whether it was rendered again.
        bounded.time = -1;
        group.advance(600, 200);
        assertEquals(-1, bounded.time);
        assertEquals(600, open.time);
    }

    @Test
    public void rangeGroupSlotsKeepTheirIndices(){
        RangeGroup group = new RangeGroup(2);
        Node first = new Node(3);
        Node second = new Node(3);
        Node third = new Node(3);
        group.addChild(first, 0, 10);
        group.addChild(second, 20, 10);
        // Removing the first child leaves a hole at index 0 instead of shifting the second down.
        group.removeChild(first);
        assertSame(second, group.getEntry(1));
        group.addChild(third, 40, 10);
        // The new child fills the hole, so ranges holds start and length pairs by slot: 40, 10 at
        // slot 0 and 20, 10 at slot 1.
        assertSame(third, group.getEntry(0));
        assertArrayEquals(new short[] {40, 10, 20, 10}, group.ranges);
    }

    @Test
    public void channelBindsItsVoicesAndTrack(){
        Channel channel = newChannel();
        RangeGroup target = new RangeGroup(2);
        short move[] = {1, 2, 2, 0, 0, 0, 0, 10, 20};
        assertTrue(channel.configure(3, move, move));
        channel.bind(target);
        assertTrue(target.containsChild(channel.voice));
        assertTrue(target.containsChild(channel.altVoice));
        new Node(4).process(); // the engine core's first step reads app.bin
        channel.setTrack(0);
        assertSame(Engine.getInstance().getResource((byte)15).getEntry(10), channel.player.track);
        assertEquals(0, channel.player.stopped);
        // reset unbinds both voices and puts the channel back to state -1.
        channel.reset();
        assertFalse(target.containsChild(channel.voice));
        assertFalse(target.containsChild(channel.altVoice));
        assertEquals(-1, channel.state);
    }

    @Test
    public void channelConfigureAndAccumulateRules(){
        Channel channel = newChannel();
        channel.accumulate(1, 2, 30);
        assertTrue(channel.configure(5, null, null));
        assertFalse("a lower state", channel.configure(4, null, null));
        // Made after configure, this call leaves every total as the first call set it; minOffset
        // stays 30, not 10.
        channel.accumulate(1, 2, 10);
        assertEquals(1, channel.accumulatedA);
        assertEquals(2, channel.accumulatedB);
        assertEquals(30, channel.minOffset);
        channel.player.setActive(true);
        assertFalse("a playing player", channel.configure(6, null, null));
    }

    @Test
    public void dataFilesReadBack(){
        // Bundle 1 holds the title text that the language form also uses.
        assertEquals("Flight", EngineUtil.bytesToString(EngineUtil.loadBundle((byte)1)));
        Node stream = new Node(1);
        stream.data = EngineUtil.loadBundle((byte)0).data;
        stream.readPos = 3; // past the count and resource 0's id
        // Type -1 reads a tag first; tag 11 yields a RangeGroup, which then loads its children
        // from the stream.
        RangeGroup scene = (RangeGroup)stream.readValue((short)-1, false, false);
        assertEquals(2, ((Vector)scene.slots[0]).size());
        // Both children get the open range, 0 to 32767.
        assertArrayEquals(new short[] {0, 32767, 0, 32767}, scene.ranges);
        // Loading links the sampler to the first child it moves.
        assertSame(scene.getEntry(0), ((Sampler)scene.getEntry(1)).target);
    }
}
