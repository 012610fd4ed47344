/*
 * Mutable wrapper for one long, zero unless set through the constructor or setValue.
 */
package norririo.maruta.camera.model;

public class LongHolder{
    private long value = 0;

    public LongHolder(){
    }

    public LongHolder(long value){
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
