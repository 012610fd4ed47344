package norririo.maruta.camera.model;

/**
 * Mutable short box that can be changed through a shared reference. It defaults to 0.
 */
public class ShortHolder{
    private short value = 0;

    public ShortHolder(){
    }

    public ShortHolder(short value){
        this.value = value;
    }

    public short getValue() {
        return value;
    }

    public void setValue(short value) {
        this.value = value;
    }
}
