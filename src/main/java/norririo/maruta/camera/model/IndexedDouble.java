/*
 * Adds an integer index to the double held by EndianDouble; the two-argument constructor stores
 * the value through setValue because that field is private in the superclass.
 */
package norririo.maruta.camera.model;

//EndianDoubleにインデックスを付与したクラス。シンプルな構造体として使える

public class IndexedDouble extends EndianDouble{
    private int index = 0;
    public IndexedDouble(){}
    public IndexedDouble(int index, double value){
        this.index = index;
        setValue(value);
    }
    public void setIndex(int index){
        this.index = index;
    }
    public int getIndex(){
        return index;
    }
}
