/*
 * Mutable wrapper for one byte, zero when made without an argument, read and changed through
 * getValue and setValue.
 */
package norririo.maruta.camera.model;

public class ByteHolder{
    private byte value;

    public ByteHolder(){
    }

    public ByteHolder(byte value){
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    public void setValue(byte value) {
        this.value = value;
    }
}
