/*
 * Holds a list of strokes with a pan offset and a scale. The constructor and reset both zero the
 * offset and scale and empty the list.
 */
package zallavan.kensyuu.geodesy;

import java.util.ArrayList;

public class DrawingState
{
    public ArrayList<Stroke> items = new ArrayList<Stroke>();
    public double offsetX;
    public double offsetY;
    public double scale;
    public DrawingState()
    {
        reset();
    }
    public void reset()
    {
        offsetX = 0;
        offsetY = 0;
        scale = 0;
        items.clear();
    }
}
