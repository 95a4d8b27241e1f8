package unnamed;

public final class DataBlock {
    public DataBlock(){
    }

    public DataBlock(DataBlock other){
        data = other.data;
    }

    public final void load(byte bytes[]){
        data = bytes;
    }

    public byte data[];
}
