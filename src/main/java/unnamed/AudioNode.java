/*
 * Base for nodes that compute values into a 12-entry int array and report them to a slot of a
 * target node. attach and load set the target and slot, and subclasses supply render.
 */
package unnamed;

public abstract class AudioNode extends Node {
    public final void setLimits(short low, short high){
        // Limits are stored in 16.16 fixed point in entries 4 and 5.
        values[4] = low << 16;
        values[5] = high << 16;
    }

    public final void setDirection(boolean direction){
        if(direction != (flipState == 0))
        {
            flipState = 1;
            phase = 0;
        }
    }

    public final void attach(Node _target, int _slot){
        target = _target;
        slot = _slot;
        phase = 0;
        counter = 0;
    }

    public abstract void render(int time, int elapsed);

    public AudioNode(){
        super(20);
        values = Engine.newIntArray(12);
    }

    public void load(Node stream){
        target = (Node)stream.readValue((short)-1, true, false);
        slot = stream.readInt();
        setDirection(stream.readBoolean());
    }

    public Node target;
    public int slot;
    public int values[];
    public byte phase;
    public byte flipState;
    public byte counter;
}
