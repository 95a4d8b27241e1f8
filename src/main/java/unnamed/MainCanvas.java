/*
 * Full-screen canvas that drives the scene's root group, draws it and feeds key input to the game.
 * The constructor queues the engine core on the scene's pending-job list. tick hands the root the
 * time since the previous tick. Because lastTick starts at 0, the first tick's elapsed equals its
 * time. Raw key events are mapped by toKey and queued on the app. onKeyDown and onKeyUp keep the
 * shared static keysHeld bitmask, with one bit per code from EngineUtil.keyToCode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import ca.lanredex.flight.J2MEApp;

public final class MainCanvas extends Canvas {
    public MainCanvas(){
        setFullScreenMode(true);
        ((Vector)EngineUtil.scene.slots[4]).addElement(EngineUtil.engineCore);
    }

    public final void tick(long time){
        ((Node)EngineUtil.scene.slots[0]).advance((int)time, (int)(time - lastTick));
        lastTick = time;
    }

    // The game's art is not here: each leaf node shows as a blank square at its position.
    protected final void paint(Graphics g){
        g.setColor(0);
        // Clears the whole screen so squares from the last frame do not linger.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        paintChildren(g, (Node)EngineUtil.scene.slots[0]);
    }

    private static void paintChildren(Graphics g, Node group){
        Vector children = (Vector)group.slots[0];
        for(int i = 0; i < children.size(); i++)
        {
            Node child = (Node)children.elementAt(i);
            // Null entries and AudioNode children draw nothing.
            if(child == null || child instanceof AudioNode)
                continue;
            // Only a non-empty group recurses; an empty group falls through and is drawn as a
            // square of its own.
            if(child.type == 11 && !((Vector)child.slots[0]).isEmpty())
                paintChildren(g, child);
            else
                g.fillRect(child.posX, child.posY, 16, 16);
        }
    }

    protected final void keyPressed(int keyCode){
        EngineUtil.appRef.enqueueEvent(toKey(keyCode), 0);
    }

    protected final void keyReleased(int keyCode){
        EngineUtil.appRef.enqueueEvent(toKey(keyCode), 1);
    }

    // Digits, '*' and '#' stay; the soft keys become -9996 and -9997; the rest their game action.
    private int toKey(int keyCode){
        // 48 to 57 are the digit key codes, 42 is '*' and 35 is '#'.
        if(keyCode >= 48 && keyCode <= 57 || keyCode == 42 || keyCode == 35)
            return keyCode;
        // -6 becomes -9996 and -7 becomes -9997.
        if(keyCode == -6 || keyCode == -7)
            return keyCode - 9990;
        return getGameAction(keyCode);
    }

    public static void onKeyDown(int key){
        byte code = EngineUtil.keyToCode(key);
        // Unmapped keys give code 0, so they set bit 0.
        keysHeld |= 1 << code;
        // The right soft key quits, opening the "more games" page where the JAD asks for it.
        if(code == 18)
        {
            J2MEApp app = EngineUtil.appRef;
            int mode = app.getMoreGamesMode();
            // Modes 2 and 3 both have a WAP URI in the JAD; mode 1 or 0 quits without a page.
            if(mode == 2 || mode == 3)
            {
                app.openUrlOnExit = true;
                app.exitUrl = app.getAppProperty("MoreGames-WAP-URI");
            }
            app.exit();
        }
    }

    public static void onKeyUp(int key){
        keysHeld &= ~(1 << EngineUtil.keyToCode(key));
    }

    /**
     * Shows the language form and waits until J2MEApp.commandAction wakes the game thread; gives
     * the index chosen.
     */
    public static int chooseLanguage(){
        ChoiceGroup choice = new ChoiceGroup("", Choice.EXCLUSIVE);
        for(int i = 0; i < EngineUtil.localizedStrings.length; i++)
            choice.append(EngineUtil.localizedStrings[i][0], null);
        Form form = new Form(EngineUtil.bytesToString(EngineUtil.loadBundle((byte)1)));
        form.append(choice);
        form.addCommand(new Command("OK", Command.OK, 1));
        form.setCommandListener(EngineUtil.midletRef);
        // The form is shown while the monitor is held, so a notify sent under the same lock cannot
        // come before wait starts.
        synchronized(EngineUtil.localizedStrings)
        {
            Display.getDisplay(EngineUtil.midletRef).setCurrent(form);
            try
            {
                EngineUtil.localizedStrings.wait();
            }
            catch(InterruptedException _ex) { }
        }
        // If the wait is interrupted, this still returns whatever is selected at that moment.
        // Node.process adds 3 to the result to get a language setting.
        return choice.getSelectedIndex();
    }

    public static int keysHeld;
    public long lastTick;
}
