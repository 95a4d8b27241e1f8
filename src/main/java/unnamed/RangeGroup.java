/*
 * Keeps children in the Vector in slots[0], with a parallel ranges array holding a start and a
 * length for each child. advance renders each child whose range meets the interval from position -
 * elapsed to position. A length of 32767 leaves a range open-ended.
 */
package unnamed;

import java.util.Vector;

public final class RangeGroup extends Node {
    public final void addChild(Node child, int start, int end){
        Vector v = (Vector)slots[0];
        int idx = 0;
        // Takes the first null slot; if none is free, setElementAt throws because the index equals
        // the size.
        for(; idx < v.size() && v.elementAt(idx) != null; idx++);
        v.setElementAt(child, idx);
        ranges[idx * 2] = (short)start;
        ranges[idx * 2 + 1] = (short)end;
    }

    public RangeGroup(){
        super(11);
    }

    public final void attachChild(Node child){
    }

    public final void removeChild(Node child){
        Vector v = (Vector)slots[0];
        int idx = 0;
        // Nulls every slot holding the child, so other children keep their indices and ranges.
        for(; idx < v.size(); idx++)
        {
            if(v.elementAt(idx) == child)
            {
                v.setElementAt(null, idx);
            }
        }

    }

    public RangeGroup(int slots){
        super(11);
        ranges = new short[slots * 2];
        ((Vector)this.slots[0]).setSize(slots);
    }

    public final void clear(){
    }

    public final void advance(int position, int elapsed){
        if(ranges.length == 0)
        {
            super.advance(position, elapsed);
            return;
        }
        for(int idx = 0; idx < ((Vector)slots[0]).size(); idx++)
        {
            Node target = (Node)((Vector)slots[0]).elementAt(idx);
            if(target == null)
                continue;
            short startRange = ranges[idx * 2];
            short rangeLength = ranges[idx * 2 + 1];
            short endRange = (short)(rangeLength == 32767 ? 32767 : startRange + rangeLength);
            // E.g. start 100, length 50, position 120 and elapsed 30 give previous 90,
            // clippedStart 100 and end 120, so the child renders at time 20 with 20 elapsed.
            int previous = position - elapsed;
            if((position >= startRange && (previous <= endRange || endRange == 32767)) || (previous >= startRange && (position <= endRange || endRange == 32767)))
            {
                int clippedStart = startRange <= previous ? previous : startRange;
                int end = endRange != 32767 && endRange < position ? endRange : position;
                target.render(end - startRange, end - clippedStart);
            }
        }

    }

    public final void load(Node _stream){
        super.load(_stream);
        short rangeLength = _stream.readShort();
        ranges = _stream.readShorts(rangeLength);
        ((Vector)slots[0]).setSize(rangeLength / 2);
    }

    public short ranges[] = null;
}
