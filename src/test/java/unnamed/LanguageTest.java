package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

import ca.lanredex.flight.J2MEApp;

public class LanguageTest {
    @Test
    public void unknownLocaleAsksForTheLanguage() throws Exception {
        // With the system class loader the MIDlet reads the JVM's own properties.
        System.setProperty("microedition.locale", "xx");
        J2MEApp app = Host.start();
        // The game thread makes the display first; the host does not guard two threads doing so.
        assertTrue(Host.waitFor(() -> EngineUtil.engineCore.state == 2));
        Display display = Display.getDisplay(app);
        assertTrue(Host.waitFor(() -> display.getCurrent() instanceof Form));
        Form form = (Form)display.getCurrent();
        // Bundle 1 is the form's title.
        assertEquals("Flight", form.getTitle());
        ((ChoiceGroup)form.get(0)).setSelectedIndex(1, true);
        // OK wakes the game thread waiting in chooseLanguage.
        app.commandAction(new Command("OK", Command.OK, 1), form);
        assertTrue(Host.waitFor(() -> EngineUtil.engineCore.state == 4));
        assertSame(EngineUtil.screen, display.getCurrent());
        assertEquals(4, Engine.getInstance().settings[14]);
    }
}
