/*
 * A Point2D that carries an optional name, null by default. The copy constructor copies x and y
 * and shares the same name reference.
 */
package zallavan.kensyuu.data2;

public class NamedPoint2D extends Point2D{
    public String name=null;
    public NamedPoint2D(){
        super();
    }
    public NamedPoint2D(double x, double y,String name) {
        super();
        this.x = x;
        this.y = y;
        this.name = name;
    }

    public NamedPoint2D(NamedPoint2D value) {
        super();
        this.x = value.x;
        this.y = value.y;
        this.name=value.name;
    }

    public void setName(String name){
        this.name=name;
    }
}
