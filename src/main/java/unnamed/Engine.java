package unnamed;

public final class Engine {
    /**
     * Made on the first call and then kept for the rest of the run.
     */
    public static Engine getInstance(){
        if(instance == null)
            instance = new Engine();
        return instance;
    }

    /**
     * The id indexes the array directly, so only 0 to 127 work; a negative byte throws.
     */
    public final Node getResource(byte id){
        return resources[id];
    }

    public static int[] newIntArray(int n){
        return new int[n];
    }

    /**
     * The inverse of EngineUtil.packSamples: reads key index's data[1] samples into out, sign
     * extended and shifted back by -data[3]. An index past the last key wraps to the first.
     */
    public static void unpackSamples(int index, int out[], int outOffset, short data[]){
        if(index >= data[0])
            index = 0;
        // Samples start after a six-short header and one key time per key. With 2 keys, they start
        // at short 8.
        int offset = 6 + data[0];
        short format = data[2];
        // format is bytes per sample. For format 4, 2 samples and key 1, this is 1 * 8 = 8 bytes,
        // which halves to 4 shorts.
        int sampleOffset = index * (format * data[1]);
        if(format > 1)
        {
            sampleOffset = (sampleOffset >> 1) + offset;
        }
        for(int l = 0; l < data[1]; l++)
        {
            int value;
            if(format == 4)
            {
                // The high short comes first. The low one is masked so its sign does not spread
                // into the high half.
                value = data[sampleOffset++] << 16 | data[sampleOffset] & 65535;
            } else
            if(format == 2)
            {
                value = data[sampleOffset];
            } else
            {
                // Single-byte samples: even offsets hold the high byte, odd offsets the low byte.
                short word = data[offset + (sampleOffset >> 1)];
                value = (sampleOffset & 1) == 0 ? word >> 8 : (byte)word;
            }
            // The shift is by -data[3], so a data[3] of -2 multiplies by 4.
            out[outOffset + l] = value << -data[3];
            sampleOffset++;
        }
    }

    private static Engine instance;
    public int settings[] = new int[16];
    public Node resources[] = new Node[128];
}
