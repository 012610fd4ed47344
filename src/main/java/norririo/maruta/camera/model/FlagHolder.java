/*
 * Mutable wrapper for one boolean, false unless set through the constructor or setFlag.
 */
package norririo.maruta.camera.model;

public class FlagHolder {
    private boolean flag;
    public FlagHolder(){}
    public FlagHolder(boolean bFlag){
        flag = bFlag;
    }
    public void setFlag(boolean bFlag){
        flag = bFlag;
    }
    public boolean getFlag(){
        return flag;
    }
}
