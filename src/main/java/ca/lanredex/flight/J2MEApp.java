/*
 * Runs the MIDlet on one game thread and feeds system callbacks into it through a small queue of
 * packed events. The events are key down (0), key up (1), pause (2) and resume (4). The first
 * startApp builds the shared engine objects in EngineUtil and starts the thread; pauseApp and
 * later startApp calls only queue events. About every 10 ms the loop drains the queue under
 * EngineUtil.lock, then ticks the canvas with elapsed game time, repaints and steps pending scene
 * nodes. A pause freezes game time, and the resume shifts startTime by the paused span.
 */
package ca.lanredex.flight;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.EngineUtil;
import unnamed.MainCanvas;
import unnamed.Node;
import unnamed.Platform;

public class J2MEApp extends MIDlet implements Runnable, CommandListener{
    /**
     * Registers this instance in EngineUtil; lastEventType -1 marks that nothing has been queued
     * yet.
     */
    public J2MEApp() {
        openUrlOnExit = false;
        exitUrl = "";
        ticking = true;
        lastEventType = -1;
        starting = true;
        EngineUtil.midletRef = this;
        EngineUtil.appRef = this;
    }

    public final void startApp(){
        startGame();
    }

    /**
     * Ignored during startup, during teardown or while a pause is already active (inGame); setting
     * pendingPause arms the orphan key-up filter in enqueueEvent.
     */
    public final void pauseApp(){
        if(!inGame && !starting && !destroying){
            pendingPause = true;
            enqueueEvent(-1, 2);
        }
    }

    /**
     * Only the first call acts, and the engine core is shut down only when its state is 4.
     */
    public final void destroyApp(boolean unconditional){
        if(destroying)
            return;
        destroying = true;
        if(EngineUtil.engineCore.state != 4)
            return;
        EngineUtil.engineCore.shutdown();
    }

    /**
     * Setting destroying also ends the run loop; a failure to open exitUrl is swallowed, so
     * notifyDestroyed is still reached.
     */
    public final void exit(){
        destroying = true;
        if(EngineUtil.engineCore.state == 4)
            EngineUtil.engineCore.shutdown();
        System.gc();
        Platform.getSoundManager().syncPlayback();
        if(openUrlOnExit)
            try
            {
                platformRequest(exitUrl);
            }
            catch(Exception _ex) { }
        notifyDestroyed();
    }

    /**
     * starting stays true until the canvas is shown, so pauseApp cannot queue a pause before the
     * canvas exists.
     */
    public final void run(){
        EngineUtil.screen = new MainCanvas();
        EngineUtil.ready = true;
        Display.getDisplay(this).setCurrent(EngineUtil.screen);
        starting = false;
        while(!destroying){
            try
            {
                Thread.sleep(10L);
            }
            catch(Exception _ex) { }
            synchronized(EngineUtil.lock)
            {
                // If EngineUtil.paused is set, queued events wait for the next pass; the flag is
                // cleared below either way.
                while(queueSize > 0 && !EngineUtil.paused)
                {
                    int argument;
                    int event;
                    synchronized(eventQueue)
                    {
                        // Each entry is split back into its two words, e.g. argument -1 with event
                        // 2 is stored as 0x00000002FFFFFFFF; the rest of the queue then shifts
                        // down one place.
                        long entry = eventQueue[0];
                        argument = (int)(entry & 0xffffffffL);
                        event = (int)(entry >> 32);
                        if(queueSize > 1)
                        {
                            for(int k = 0; k < 7; k++)
                                eventQueue[k] = eventQueue[k + 1];

                        }
                        queueSize--;
                    }
                    switch(event)
                    {
                    case 0:
                        MainCanvas.onKeyDown(argument);
                        break;

                    case 1:
                        MainCanvas.onKeyUp(argument);
                        break;

                    case 2:
                        suspended = false;
                        inGame = true;
                        ticking = false;
                        // Only the first pause before a resume records its moment.
                        if(pauseTimeMillis == 0L)
                            pauseTimeMillis = System.currentTimeMillis();
                        Node pausedRoot = (Node)EngineUtil.scene.slots[0];
                        pausedRoot.synchronizeState();
                        pausedRoot.setPaused(true);
                        pendingPause = true;
                        break;

                    case 4:
                        resumeQueued = false;
                        if(inGame)
                        {
                            // Moving startTime forward by the paused span keeps game time
                            // continuous: start 1000, pause at 5000 and resume at 8000 give
                            // startTime 4000, so game time is 4000 on both sides.
                            if(pauseTimeMillis != 0L)
                            {
                                startTime += System.currentTimeMillis() - pauseTimeMillis;
                                pauseTimeMillis = 0L;
                            } else
                            {
                                startTime = System.currentTimeMillis();
                            }
                            ((Node)EngineUtil.scene.slots[0]).synchronizeState();
                            Node resumedRoot = (Node)EngineUtil.scene.slots[0];
                            resumedRoot.synchronizeState();
                            resumedRoot.setPaused(false);
                            Node sound = Platform.getSoundManager();
                            // Restores the sound stopped flag saved when the pause was queued;
                            // playback is resynced only if sound was playing.
                            int stoppedState = savedSoundStopped ? 1 : 0;
                            sound.stopped = (short)stoppedState;
                            if(stoppedState == 0)
                                sound.syncPlayback();
                            try
                            {
                                Thread.sleep(1L);
                            }
                            catch(InterruptedException _ex) { }
                            inGame = false;
                            ticking = true;
                        }
                        break;
                    }
                }
                EngineUtil.paused = false;
            }
            if(ticking)
            {
                synchronized(EngineUtil.lock)
                {
                    EngineUtil.screen.tick(pauseTimeMillis == 0L ? System.currentTimeMillis() - startTime : pauseTimeMillis - startTime);
                }
                if(destroying)
                    return;
                if(EngineUtil.ready)
                {
                    if(EngineUtil.currentBank.params[2] > 0)
                    {
                        EngineUtil.screen.repaint();
                        EngineUtil.screen.serviceRepaints();
                    }
                }
                synchronized(EngineUtil.lock)
                {
                    // Pending nodes in scene slot 4 run in order; one that is not done stays at
                    // the head and holds back the rest until the next pass.
                    Vector vector = (Vector)EngineUtil.scene.slots[4];
                    while(!vector.isEmpty())
                    {
                        Node pending = (Node)vector.elementAt(0);
                        pending.process();
                        if(!pending.isDone())
                            break;
                        vector.removeElement(pending);
                    }

                }
            }
        }
    }

    public long startTime;
    public volatile boolean ticking;
    public volatile boolean destroying;
    public boolean starting;
    public Thread gameThread;
    public int queueSize;
    public long pauseTimeMillis;
    public int lastEventType;
    /**
     * Returns 0 for a missing or unknown MoreGames-Impl (compared case-insensitively) and for wap
     * without a URI. Returns 1 for static or for wapstatic without a URI, 2 for wap with a URI and
     * 3 for wapstatic with a URI; a blank MoreGames-WAP-URI counts as missing.
     */
    public final int getMoreGamesMode(){
        String s = getAppProperty("MoreGames-Impl");
        if(s == null)
            return 0;
        s = s.toLowerCase();
        if(!s.equals("static") && !s.equals("wap") && !s.equals("wapstatic"))
            return 0;
        if(s.equals("static"))
            return 1;
        String s1 = getAppProperty("MoreGames-WAP-URI");
        if(s.equals("wap") && (s1 == null || s1.trim().equals("")))
            return 0;
        if(s.equals("wapstatic"))
            return s1 == null || s1.trim().equals("") ? 1 : 3;
        return 2;
    }

    // Each entry packs the event type in the high word and its argument in the low word.
    public long eventQueue[] = new long[8];
    public boolean pendingPause;
    public boolean resumeQueued;
    /**
     * While set, enqueueEvent accepts only a resume; it is set the moment a pause is queued and
     * cleared when that pause is handled.
     */
    public boolean suspended;
    public boolean inGame;
    public boolean savedSoundStopped;

    /**
     * Only the first call, made while starting, builds the engine objects and starts the thread;
     * later calls queue a resume if a pause is pending or active.
     */
    public final void startGame(){
        if(gameThread == null && starting){
            startTime = System.currentTimeMillis();
            gameThread = new Thread(this);
            EngineUtil.scene = new Node(62);
            EngineUtil.scene.slots[1] = this;
            EngineUtil.currentBank = new Node(new int[] {
                240, 320, 24
            }, 43);
            EngineUtil.engineCore = new Node(4);
            gameThread.start();
        } else
        if(suspended || inGame)
            enqueueEvent(-1, 4);
    }

    /**
     * Queueing a pause silences sound at once and discards queued events; once a resume is queued,
     * nothing is accepted until it is handled. Key downs stop at 5 queued and key ups at 6, so a
     * pause or resume always fits in the 8 entries.
     */
    public final void enqueueEvent(int argument, int event){
        if(suspended && event != 4)
            return;
        if(resumeQueued)
            return;
        if(event == 2)
        {
            suspended = true;
            savedSoundStopped = Platform.getSoundManager().stopped != 0;
            Node sound = Platform.getSoundManager();
            sound.stopped = 1;
            sound.syncPlayback();
            synchronized(eventQueue)
            {
                queueSize = 0;
            }
        }
        if(event == 4)
            resumeQueued = true;
        if(event == 0 || event == 1)
        {
            if(inGame)
                return;
            if(event == 0 && queueSize >= 5)
                return;
            if(queueSize == 6)
                return;
            // The first key event after a pause clears pendingPause; a key up there that does not
            // follow a key down, such as one right after a resume, is dropped.
            if(pendingPause)
            {
                pendingPause = false;
                if(event == 1 && lastEventType != 0)
                {
                    lastEventType = event;
                    return;
                }
            }
        }
        synchronized(eventQueue)
        {
            eventQueue[queueSize++] = (long)argument & 4294967295L | (long)event << 32;
        }
        lastEventType = event;
    }

    /**
     * Expects a Form whose first item is a ChoiceGroup; returns to the main canvas and wakes a
     * thread waiting on EngineUtil.localizedStrings.
     */
    public void commandAction(Command command, Displayable displayable){
        ((ChoiceGroup)((Form)displayable).get(0)).getSelectedIndex();
        Display.getDisplay(this).setCurrent(EngineUtil.screen);
        synchronized(EngineUtil.localizedStrings)
        {
            EngineUtil.localizedStrings.notify();
        }
    }

    public boolean openUrlOnExit;
    public String exitUrl;
}
