/*
 * End-to-end tests that start the MIDlet once in the headless host and wait for the engine core to
 * finish its four start steps. They check that the canvas shows and the opening scene moves, and
 * that keys travel through the app's event queue into MainCanvas.keysHeld. They check that pause
 * mutes sound, freezes game time and drops releases of keys held from before it, and that the
 * queue caps presses. The tests share one running app and static state, so they poll with
 * Host.waitFor instead of assuming timings.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.lanredex.flight.J2MEApp;

public class GameTest {
    static J2MEApp app;
    static Node square;

    @BeforeClass
    public static void start() throws Exception {
        app = Host.start();
        assertTrue(Host.waitFor(() -> EngineUtil.engineCore.state == 4));
        // This is the node that the opening scene's sampler moves, as EngineTest.dataFilesReadBack
        // shows.
        square = (Node)Engine.getInstance().getResource((byte)0).getEntry(0);
    }

    @Test
    public void startShowsTheCanvasAndPlaysTheOpeningScene() throws Exception {
        assertSame(EngineUtil.screen, Display.getDisplay(app).getCurrent());
        // Once the core has run, no job is left pending.
        assertTrue(((Vector)EngineUtil.scene.slots[4]).isEmpty());
        Node opening = Engine.getInstance().getResource((byte)0);
        assertTrue(opening instanceof RangeGroup);
        assertTrue(((Node)EngineUtil.scene.slots[0]).containsChild(opening));
        short x = square.posX;
        // A changing position shows that the game thread keeps advancing the scene.
        assertTrue(Host.waitFor(() -> square.posX != x));
    }

    @Test
    public void keysReachTheGameThroughTheQueue() throws Exception {
        int bit = 1 << EngineUtil.keyToCode(Canvas.KEY_NUM5);
        EngineUtil.screen.keyPressed(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> (MainCanvas.keysHeld & bit) != 0));
        EngineUtil.screen.keyReleased(Canvas.KEY_NUM5);
        assertTrue(Host.waitFor(() -> (MainCanvas.keysHeld & bit) == 0));
    }

    @Test
    public void pauseMutesAndFreezesResumeRestores() throws Exception {
        Node sound = Platform.getSoundManager();
        String[] lastCall = new String[1];
        // The proxy Player records the name of the last method called, so stop and start can be
        // checked without real audio.
        sound.slots[0] = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, (player, method, args) -> {
            lastCall[0] = method.getName();
            return null;
        });
        int held = 1 << EngineUtil.keyToCode(Canvas.KEY_NUM9);
        // The key is pressed before the pause so that its release can be tested after resume.
        EngineUtil.screen.keyPressed(Canvas.KEY_NUM9);
        assertTrue(Host.waitFor(() -> (MainCanvas.keysHeld & held) != 0));
        app.pauseApp();
        // pauseApp sets the mute flag and stops the player at once, before the game thread reacts.
        assertEquals(1, sound.stopped);
        assertEquals("stop", lastCall[0]);
        assertTrue(Host.waitFor(() -> app.inGame));
        short x = square.posX;
        // This is the game time at the moment of the pause.
        long frozen = app.pauseTimeMillis - app.startTime;
        Thread.sleep(1000);
        // A second later the square has not moved, so the scene is frozen.
        assertEquals(x, square.posX);
        // Holding EngineUtil.lock keeps the queue still while its size is read.
        synchronized(EngineUtil.lock)
        {
            app.startApp();
            app.startApp();
            assertEquals("a second resume waits for the first", 1, app.queueSize);
        }
        assertTrue(Host.waitFor(() -> !app.inGame));
        // Game time resumes near where it froze, so the second spent paused is not counted.
        assertTrue(System.currentTimeMillis() - app.startTime - frozen < 500);
        assertEquals(0, sound.stopped);
        assertEquals("sound that played before the pause plays again", "start", lastCall[0]);
        // The key was pressed before the pause: its release is dropped.
        EngineUtil.screen.keyReleased(Canvas.KEY_NUM9);
        Thread.sleep(200);
        // The bit stays set because the release was dropped.
        assertTrue((MainCanvas.keysHeld & held) != 0);
    }

    @Test
    public void pressesStopAtFiveQueued() throws Exception {
        synchronized(EngineUtil.lock)
        {
            // Seven presses are offered, but only five are kept.
            for(int i = 0; i < 7; i++)
                app.enqueueEvent(Canvas.KEY_NUM1, 0);
            assertEquals(5, app.queueSize);
            // Releases are not held to the five-press cap, yet two of them raise the size only to
            // 6.
            app.enqueueEvent(Canvas.KEY_NUM1, 1);
            app.enqueueEvent(Canvas.KEY_NUM1, 1);
            assertEquals(6, app.queueSize);
        }
    }
}
