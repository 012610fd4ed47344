/*
 * Mutable wrapper for one char, zero when made without an argument, read and changed through
 * getValue and setValue.
 */
package norririo.maruta.camera.model;

public class CharHolder{
    private char value;

    public CharHolder(){
    }

    public CharHolder(char value){
        this.value = value;
    }

    public char getValue() {
        return value;
    }

    public void setValue(char value) {
        this.value = value;
    }
}
