/*
 * Tracks one sound channel that moves from idle (state -1) to a numbered state, attaching its two
 * samplers to a target node. While idle, accumulate gathers totals; configure picks a state and
 * sample data, bind attaches voices by state, and reset detaches them and returns to idle.
 */
package unnamed;

public final class Channel {
    public final boolean configure(int _state, short otherData[], short soundData[]){
        // Accepts only a state higher than the current one, and only while the player is stopped.
        if(_state > state && player.stopped != 0)
        {
            if(state != -1)
            {
                reset();
            }
            state = _state;
            if(otherData != null)
            {
                altVoice.sampleData = otherData;
                // Calling setDirection(true) then (false) leaves flipState at 1 and phase at 0
                // whatever they held, so the render at time 0 re-announces the voice's slot.
                altVoice.setDirection(true);
                altVoice.setDirection(false);
                altVoice.render(0, 0);
            }
            if(soundData != null)
            {
                voice.sampleData = soundData;
                voice.setDirection(true);
                voice.setDirection(false);
                voice.render(0, 0);
            }
            return true;
        } else
        {
            return false;
        }
    }

    public final void setTrack(int _trackId){
        player.setActive(_trackId != -1);
        if(_trackId != -1)
        {
            // Track entries start at index 10 of resource 15, so track 0 reads entry 10.
            player.track = (Node)Engine.getInstance().getResource((byte)15).getEntry(10 + _trackId);
            player.seekTo(player.loopStart);
            player.seekTo(0);
        }
    }

    public Channel(int _trackId, int _index){
        trackId = _trackId;
        index = _index;
        state = -1;
        startOffset = 32767;
    }

    public final void reset(){
        if(target != null)
        {
            int pos = 0;
            // In these states the alternate voice is rendered at 32767 before removal; in all
            // others it is rendered at 0.
            if(state == 11 || state == 12 || state == 9 || state == 0 || state == 5)
                pos = 32767;
            if(target.containsChild(altVoice))
            {
                altVoice.render(pos, 0);
                target.removeChild(altVoice);
            }
            if(voice != null && target.containsChild(voice))
            {
                player.seekTo(0);
                target.removeChild(voice);
            }
        }
        accumulatedB = 0;
        accumulatedA = 0;
        minOffset = 32767;
        startOffset = 32767;
        target = null;
        state = -1;
    }

    public final void accumulate(int a, int b, int offset){
        // Totals build up only while idle; the smallest offset seen is kept for use by state 8.
        if(state == -1)
        {
            accumulatedA += a;
            accumulatedB += b;
            if(offset < minOffset)
                minOffset = offset;
        }
    }

    public final void bind(Node _target){
        target = _target;
        // Ranged states need a RangeGroup target and attach with an open-ended range (32767);
        // states 1, 2, 11 and 12 use plain attachChild, and state 8 starts at the smallest
        // accumulated offset.
        switch(state)
        {
        case 0:
        case 6:
        case 10:
            ((RangeGroup)_target).addChild(voice, startOffset, 32767);
            break;

        case 1:
        case 2:
            _target.attachChild(voice);
            break;

        case 3:
        case 5:
            ((RangeGroup)_target).addChild(voice, startOffset, 32767);
            ((RangeGroup)_target).addChild(altVoice, startOffset, 32767);
            break;

        case 4:
        case 7:
        case 9:
            ((RangeGroup)_target).addChild(altVoice, startOffset, 32767);
            break;

        case 8:
            ((RangeGroup)_target).addChild(altVoice, minOffset, 32767);
            minOffset = 32767;
            break;

        case 11:
        case 12:
            _target.attachChild(altVoice);
            break;
        }
        accumulatedB = 0;
        accumulatedA = 0;
        startOffset = 32767;
    }

    public Sampler voice;
    public Sampler altVoice;
    public int accumulatedA;
    public int accumulatedB;
    public int state;
    public int minOffset = 32767;
    public int trackId;
    public int index;
    public int startOffset;
    public TrackPlayer player;
    public Node target;
}
