/*
 * Tests quitting with the right soft key and how J2MEApp.getMoreGamesMode reads the JAD. The quit
 * test expects the JAD used by Host to give a WAP mode with a localhost URI. The key should then
 * set the exit URL, end the game thread and leave the core at 5, the state Node.shutdown sets. The
 * mode test edits the emulator's parsed JAD attributes in place through reflection and restores
 * them afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.jar.Attributes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

import ca.lanredex.flight.J2MEApp;

public class QuitTest {
    static J2MEApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = Host.start();
        assertTrue(Host.waitFor(() -> EngineUtil.engineCore.state == 4));
    }

    @Test
    public void rightSoftKeyOpensTheWapPageAndEnds() throws Exception {
        // -7 becomes -9997 in toKey and code 18 in keyToCode, the quit code in
        // MainCanvas.onKeyDown.
        EngineUtil.screen.keyPressed(-7);
        app.gameThread.join(5000);
        assertFalse(app.gameThread.isAlive());
        assertTrue(app.openUrlOnExit);
        assertEquals("http://localhost:8080/more-games", app.exitUrl);
        assertEquals(5, EngineUtil.engineCore.state);
    }

    @Test
    public void moreGamesModeFollowsTheJad() throws Exception {
        // The emulator keeps the parsed JAD in a private field of Common.
        Field field = Common.class.getDeclaredField("jad");
        field.setAccessible(true);
        Attributes jad = ((JadProperties)field.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
        Object impl = jad.getValue("MoreGames-Impl");
        Object uri = jad.getValue("MoreGames-WAP-URI");
        // Each row is the Impl value, the URI (null for none) and the expected mode. "WAP" matches
        // regardless of case, a blank URI gives 0, and wapstatic without a URI falls back to 1.
        String cases[][] = {
            {"static", null, "1"}, {"WAP", "http://localhost/", "2"}, {"wap", " ", "0"},
            {"wapstatic", "http://localhost/", "3"}, {"wapstatic", null, "1"}, {"web", "http://localhost/", "0"}
        };
        try
        {
            for(int i = 0; i < cases.length; i++)
            {
                jad.putValue("MoreGames-Impl", cases[i][0]);
                // The URI is removed first so that a null row really has none.
                jad.remove(new Attributes.Name("MoreGames-WAP-URI"));
                if(cases[i][1] != null)
                    jad.putValue("MoreGames-WAP-URI", cases[i][1]);
                assertEquals(cases[i][0], Integer.parseInt(cases[i][2]), app.getMoreGamesMode());
            }
            jad.remove(new Attributes.Name("MoreGames-Impl"));
            // With no Impl attribute the mode is 0.
            assertEquals(0, app.getMoreGamesMode());
        } finally
        {
            // Restores the original attributes so later tests see the real JAD.
            jad.putValue("MoreGames-Impl", (String)impl);
            jad.putValue("MoreGames-WAP-URI", (String)uri);
        }
    }
}
