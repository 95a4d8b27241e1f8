/*
 * Wraps a byte array; load stores the given reference rather than a copy.
 */
package unnamed;

public final class DataBlock {
    public final void load(byte bytes[]){
        data = bytes;
    }

    public byte data[];
}
