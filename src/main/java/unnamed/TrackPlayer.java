package unnamed;

/**
 * Plays a track; while active, rendering it plays the track on by the elapsed time.
 */
public final class TrackPlayer extends Node {
    public TrackPlayer(){
        super(24);
        // Starts stopped; render does nothing until setActive(true).
        stopped = 1;
    }

    public final void setActive(boolean active){
        stopped = (short)(active ? 0 : 1);
    }

    public final void seekTo(int time){
        // The track gets the new time and the step since the last seek.
        track.render(time, time - lastPosition);
        lastPosition = time;
    }

    public final void render(int time, int elapsed){
        if(stopped == 0)
            seekTo(lastPosition + elapsed);
    }

    public Node track;
    public int loopStart;
}
