/*
 * Double 2D point that is Serializable and has a static saveToFile, which formats a list of points
 * as text lines, passes them to CommonUtils.writeLines and returns that call's boolean result.
 */
package norririo.maruta.camera.model;

import java.io.Serializable;
import java.util.ArrayList;

import norririo.maruta.camera.util.CommonUtils;

/**
 * double型の2次元座標。
 * ファイル保存機能を持つ。
 */

public class SavablePoint implements Serializable {
    /**
     * A fixed ID stops Java serialization from deriving one from the class shape.
     */
    private static final long serialVersionUID = 1L;
    public double x;
    public double y;

    public SavablePoint() {
        this.x = 0;
        this.y = 0;
    }

    public SavablePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public SavablePoint(SavablePoint source) {
        this.x = source.x;
        this.y = source.y;
    }

    public static boolean saveToFile(String strPath, ArrayList<SavablePoint> pointList) {
        ArrayList<String> strList = new ArrayList<String>();
        int j;
        for (j = 0; j < pointList.size(); j++) {
            // Each line holds the five-digit zero-padded index and then x and y with four
            // decimals, ending in CRLF; index 3 at (1.5, -2) gives 00003,1.5000,-2.0000.
            strList.add(String.format("%05d,%.4f,%.4f\r\n", j, pointList.get(j).x, pointList.get(j).y));
        }
        return CommonUtils.writeLines(strPath, strList);

    }

    //X座標を取得する
    public double getX() {
        return x;
    }

    //Y座標を取得する
    public double getY() {
        return y;
    }

    public void translate(double x, double y) {
        this.x += x;
        this.y += y;
    }


    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

}
