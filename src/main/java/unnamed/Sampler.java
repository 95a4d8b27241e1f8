/*
 * Turns a keyframed short table into values for its target. sampleData[0] is the key count, [1]
 * the values per key, [3] a shift, [4] 1 for linear blending and [5] the loop length, with key
 * times from index 6. render finds the key for the time, optionally blends it with the next key,
 * then tells the target's slot when the first four values change.
 */
package unnamed;

public final class Sampler extends AudioNode {
    public final void render(int time, int elapsed){
        if(this.target == null)
            return;
        short size = sampleData[1];
        short loopLength = sampleData[5];
        int samples[] = EngineUtil.scratch;
        int index = time;
        // A non-zero loop length wraps the time into 0 to loopLength-1, negative times included.
        if(loopLength != 0)
        {
            index = time % loopLength;
            if(index < 0)
                index += loopLength;
        }
        int j = EngineUtil.findIndex(index, sampleData);
        Engine.unpackSamples(j, samples, 0, sampleData);
        if(sampleData[4] == 1)
        {
            Engine.unpackSamples(j + 1, samples, 4, sampleData);
            int delta = 0;
            int samplePos = index;
            short keyTime = sampleData[6 + j];
            // Past the last key, the blend runs across the loop seam toward the first key.
            if(j + 1 >= (int)sampleData[0])
            {
                if(sampleData[5] != 0)
                {
                    delta = ((sampleData[5] - keyTime) + sampleData[6]);
                    if(index < keyTime)
                        samplePos += sampleData[5];
                }
            } else
            {
                short nextKey = sampleData[6 + j + 1];
                delta = nextKey - keyTime;
            }
            // Blend is a 16.16 fraction: keys 0 and 100 at time 25 give 16384, a quarter of the
            // way.
            int blend;
            if(delta == 0)
                blend = 65536;
            else
                blend = ((samplePos - keyTime) << 16) / delta;
            int shift = 16 - sampleData[3];
            int k = 0;
            for(; k < size; k++)
            {
                int left = samples[k] << shift;
                int right = samples[4 + k] << shift;
                values[k] = (int)(((long)left * (long)(65536 - blend)) >> 16) + (int)(((long)right * (long)blend) >> 16);
            }
        } else
        {
            for(int l = 0; l < size; l++)
            {
                values[l] = samples[l] << 16 - sampleData[3];
            }
        }
        if(this.target == null)
            return;
        // The first render after attach or setDirection announces the slot with false. After that,
        // the target is told with true whenever values 0-3 differ from the copy kept in 8-11, and
        // always on the first pass after attach.
        if(phase == 0)
        {
            this.target.notifySlot(slot, false, this);
            phase = 1;
        }
        boolean dirty = false;
        if(counter == 0)
        {
            dirty = true;
        } else
        {
            for(int m = 0; m < 4; m++)
            {
                dirty = values[8 + m] != values[m];
                if(dirty)
                    break;
            }

        }
        if(dirty)
        {
            this.target.notifySlot(slot, true, this);
            for(int n = 0; n < 4; n++)
            {
                values[8 + n] = values[n];
            }

            counter = 1;
        }
    }

    public final void load(Node stream){
        super.load(stream);
        sampleData = (short[])stream.readValue((short)7, false, false);
    }

    public short sampleData[];
}
