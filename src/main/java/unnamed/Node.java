package unnamed;

import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Every engine object; the type given to the constructor says what the slots hold. Type 11 is a
 * group (slots[0] its children), 62 the scene (slots[0] the root group, slots[4] the pending
 * jobs), 4 the engine core, 6 the sound manager (slots[0] its Player, where one plays), 1 a
 * stream over a file's bytes (slots[0] the nodes it has made).
 */
public class Node {
    public Node(int _type){
        type = _type;
        // Every type gets seven slots; the type decides which of them are used.
        slots = new Object[7];
        if(type == 11 || type == 1)
            slots[0] = new Vector();
        if(type == 62)
        {
            // The scene's root group.
            slots[0] = new Node(11);
            slots[4] = new Vector();
        }
    }

    public Node(int _params[], int _type){
        this(_type);
        params = _params;
    }

    public void attachChild(Node child){
        ((Vector)slots[0]).addElement(child);
    }

    public void removeChild(Node child){
        ((Vector)slots[0]).removeElement(child);
    }

    public final boolean containsChild(Node child){
        return ((Vector)slots[0]).contains(child);
    }

    public final Object getEntry(int i){
        return ((Vector)slots[0]).elementAt(i);
    }

    public void render(int time, int elapsed){
        advance(time, elapsed);
    }

    /**
     * Renders each child at the position; elapsed is the time since the last advance.
     */
    public void advance(int position, int elapsed){
        // A paused node keeps the position from before the pause, which is what synchronizeState
        // replays.
        if(paused)
            return;
        lastPosition = position;
        renderChildren(position, elapsed);
    }

    private void renderChildren(int position, int elapsed){
        // Only groups pass time on to children.
        if(type != 11)
            return;
        Vector v = (Vector)slots[0];
        for(int i = 0; i < v.size(); i++)
            ((Node)v.elementAt(i)).render(position, elapsed);
    }

    public final void setPaused(boolean _paused){
        paused = _paused;
    }

    public final void synchronizeState(){
        // Re-renders the children at the last position with no time elapsed.
        renderChildren(lastPosition, 0);
    }

    public final void setPosition(short x, short y){
        posX = x;
        posY = y;
    }

    // Slot 0 takes the source's first two values, 16.16 fixed point, as the position.
    public void notifySlot(int slot, boolean changed, Node source){
        if(changed && slot == 0)
        {
            // The source must be an AudioNode; any other type throws ClassCastException.
            int values[] = ((AudioNode)source).values;
            // The shift drops the fraction, rounding down: 0x00328000 gives 50, and -98304 (-1.5)
            // gives -2.
            setPosition((short)(values[0] >> 16), (short)(values[1] >> 16));
        }
    }

    /**
     * Reads posX, then posY; a group then reads a child count and each child as a new node.
     */
    public void load(Node stream){
        posX = stream.readShort();
        posY = stream.readShort();
        if(type == 11)
            for(int n = stream.readShort(); n > 0; n--)
                ((Vector)slots[0]).addElement(stream.readValue((short)-1, false, false));
    }

    public final short readShort(){
        // Big-endian. The low byte is masked so its sign does not spread: bytes 0x01, 0xFF give
        // 511.
        return (short)(data[readPos++] << 8 | data[readPos++] & 255);
    }

    public final int readInt(){
        // The low half is masked the same way: 0x0001 then 0xFFFF gives 0x0001FFFF, not -1.
        return readShort() << 16 | readShort() & 65535;
    }

    public final boolean readBoolean(){
        return data[readPos++] != 0;
    }

    public final short[] readShorts(int n){
        short result[] = new short[n];
        for(int i = 0; i < n; i++)
            result[i] = readShort();
        return result;
    }

    /**
     * Type 7 reads a short[]; type -1 a node, either by its index among the nodes this stream has
     * made (ref) or as a type tag followed by the node's own data.
     */
    public final Object readValue(short _type, boolean ref, boolean b){
        if(_type == 7)
            return readShorts(readShort());
        Vector made = (Vector)slots[0];
        if(ref)
            return made.elementAt(readShort());
        short tag = readShort();
        // Tag 11 makes a RangeGroup and tag 20 a Sampler; any other tag makes a plain node of that
        // type.
        Node node = tag == 11 ? new RangeGroup() : tag == 20 ? (Node)new Sampler() : new Node(tag);
        // Added before load, so a parent's index comes before its children's and the children can
        // refer back to it.
        made.addElement(node);
        node.load(this);
        return node;
    }

    /**
     * One start step of the engine core: app.bin, t.bin, the language, then the opening scene.
     */
    public void process(){
        // Every type but 4 counts as done at once. The core stops once state reaches 4.
        if(isDone())
            return;
        Engine engine = Engine.getInstance();
        switch(state)
        {
        case 0:
            Node stream = new Node(1);
            stream.data = EngineUtil.loadBundle((byte)0).data;
            for(int n = stream.readShort(); n > 0; n--)
            {
                // Each resource is preceded by its id as one raw byte, not a short.
                byte id = stream.data[stream.readPos++];
                engine.resources[id] = (Node)stream.readValue((short)-1, false, false);
            }
            break;

        case 1:
            EngineUtil.localizedStrings = readStrings(EngineUtil.loadBundle((byte)2).data);
            break;

        case 2:
            String locale = System.getProperty("microedition.locale");
            engine.settings[14] = EngineUtil.languageCode(locale == null ? "" : locale);
            // languageCode gives 1 for a locale it does not know. The player then picks, and form
            // index i becomes code 3 + i.
            if(engine.settings[14] == 1)
                engine.settings[14] = 3 + MainCanvas.chooseLanguage();
            break;

        case 3:
            ((Node)EngineUtil.scene.slots[0]).attachChild(engine.getResource((byte)0));
            break;
        }
        // Each call runs exactly one step, including the language step after its wait.
        state++;
    }

    // NUL-terminated strings; an empty one ends a row.
    private static String[][] readStrings(byte bytes[]){
        Vector rows = new Vector();
        Vector row = new Vector();
        for(int i = 0, end; i < bytes.length; i = end + 1)
        {
            // Every string needs a NUL after it, the last one included; otherwise the scan runs
            // past the end and throws.
            for(end = i; bytes[end] != 0; end++);
            if(end == i)
            {
                // A row not closed by an empty string is never added.
                rows.addElement(row);
                row = new Vector();
            } else
            {
                row.addElement(new String(bytes, i, end - i));
            }
        }
        String result[][] = new String[rows.size()][];
        for(int i = 0; i < result.length; i++)
        {
            row = (Vector)rows.elementAt(i);
            result[i] = new String[row.size()];
            row.copyInto(result[i]);
        }
        return result;
    }

    public boolean isDone(){
        return type != 4 || state >= 4;
    }

    public final void shutdown(){
        ((Node)EngineUtil.scene.slots[0]).removeChild(Engine.getInstance().getResource((byte)0));
        // 5 is past 4, so isDone stays true and process does nothing more.
        state = 5;
    }

    // Stops or starts the sound manager's player, if one is playing, to match the mute flag.
    public final void syncPlayback(){
        Player player = (Player)slots[0];
        if(player == null)
            return;
        try
        {
            // A nonzero stopped means muted.
            if(stopped != 0)
                player.stop();
            else
                player.start();
        }
        catch(MediaException _ex) { }
    }

    public int type;
    public Object slots[];
    public int params[];
    public int state;
    public short stopped;
    public short posX;
    public short posY;
    public boolean paused;
    public int lastPosition;
    public byte data[];
    public int readPos;
}
