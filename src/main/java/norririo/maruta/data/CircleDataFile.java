/*
 * Reads and writes a text file of circle recognition results, split into sections by header lines:
 * the OpenCV minimum and maximum circles, the reference circle with its Keikyuu, the circles
 * before user edits and the final circles. save builds the text from the coordinate manager's
 * makers 0 and 1 and from the list that collectCircles fills. That list starts empty, so
 * collectCircles must run before save for the pre-edit section to hold any circles. load sorts the
 * lines by header, hands the min/max lines to maker 0's OpenCV parameters, rebuilds groups and
 * copies the final circles into maker 0. The reference circle is written into and read from the
 * object that coordManager returns.
 */
package norririo.maruta.data;

import java.util.ArrayList;

import norririo.maruta.R;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;

public class CircleDataFile {
    /**
     * Supplies the makers and the reference circle. load, save, collectCircles and the text
     * builders use it without a null check.
     */
    CCoordinateManage coordManager = null;
    /**
     * Filled only by load: index 0 holds the pre-edit circles and index 1 the final ones. It stays
     * empty until load runs.
     */
    private ArrayList<CircleKeikyuuList> groups = new ArrayList<>();
    /**
     * Holds clones of the circles in makers 0 and 1, refilled by collectCircles. circlesText and
     * getCircleCount read it, and load leaves it alone.
     */
    private ArrayList<JDCircleKeikyuu> circles=new ArrayList<>();
    /**
     * Section bits for load's loadMode. loadMode holds one bit at a time, so each line lands in at
     * most one section.
     */
    private final int flagMinMax = 1;
    private final int flagUserBefore = 2;
    private final int flagFinal = 4;
    private final int flagKijun = 8;
    private final int flagReserved = 16;
    private final int flagUnknownComment = 32;

    public CircleDataFile(CCoordinateManage coordManager) {
        this.coordManager = coordManager;
    }

    /**
     * Writes one "x, y, radius" line per circle: (12.5, 40.0, 7.0) gives "12.5, 40.0, 7.0\r\n". An
     * empty list gives "".
     */
    private String circlesToText(ArrayList<JDCircleKeikyuu> circles) {
        String output = "";
        for(JDCircleKeikyuu circle : circles)
        {
            output += circle.x + ", " + circle.y + ", " + circle.radius + "\r\n";
        }
        return output;
    }

    private void parseCircles(ArrayList<String> source, ArrayList<JDCircleKeikyuu> retCircle) {
        // Clearing first makes a repeated load replace the list rather than append to it.
        retCircle.clear();
        for(String line : source){
            String[] params = line.split(",");
            // Only lines with exactly three fields are kept, and blank lines split into one field.
            // parseDouble trims whitespace, so the ", " written by circlesToText parses. A
            // non-numeric field throws NumberFormatException out through load. Keikyuu starts at
            // 0.0.
            if(params.length == 3) {
                retCircle.add(new JDCircleKeikyuu(
                        Double.parseDouble(params[0]),
                        Double.parseDouble(params[1]),
                        Double.parseDouble(params[2]),
                        0.0));
            }
        }
    }

    /**
     * Accepts exactly four fields, such as "3.0, 4.0, 5.0,30.0". An empty string (no section) or
     * the "not set" text has one field and leaves the reference unchanged. Any throwable is
     * swallowed, including a null reference, so a bad third value can leave x and y already
     * updated.
     */
    private void parseKijun(String source) {
        try {
            String[] params = source.split(",");
            if(params.length == 4) {
                JDCircleKeikyuu circleKijun = coordManager.GetKijunKeikyuu();
                circleKijun.x = Double.parseDouble(params[0]);
                circleKijun.y = Double.parseDouble(params[1]);
                circleKijun.radius = Double.parseDouble(params[2]);
                // kijunToTextは径級を小数表記で書き出す
                circleKijun.Keikyuu = Double.parseDouble(params[3]);
            }
        } catch (Throwable e) {
            e.toString();
        }
    }

    /**
     * idRadio is either the radio button id or 1 for the reference-Keikyuu choice. Any other value
     * writes only the reference-line header, which load does not recognise, so lines under it are
     * ignored.
     */
    public String kijunToText(int idRadio) {
        String output = "";
        if(idRadio == R.id.radioKeikyuuUI || idRadio == 1) {
            output += "<!--基準径級-->\r\n";
            JDCircleKeikyuu circleKijun = coordManager.GetKijunKeikyuu();
            if(circleKijun != null) {
                output += circleKijun.x + ", " + circleKijun.y + ", " + circleKijun.radius + "," + circleKijun.Keikyuu + "\r\n";
            }
            else{
                // This text has no line ending; save trims the section and adds "\r\n". On load it
                // is one field, so parseKijun skips it.
                output += "基準径級設定なし";
            }
        }
        else {
            output += "<!--基準線を使用-->\r\n";
        }
        return output;
    }

    public ArrayList<CircleKeikyuuList> getGroups() {
        return groups;
    }

    /**
     * Returns true whatever was read.
     */
    public boolean load(String fileName) {
        // テキストファイルのロード
        ArrayList<String> lines = new ArrayList<>();
        FileUtil.readLines(fileName, lines);
        ArrayList<String> linesMinMax = new ArrayList<>();
        ArrayList<String> linesUserBefore = new ArrayList<>();
        ArrayList<String> linesFinal = new ArrayList<>();
        String lineKijun = "";
        // 読み込み
        int loadMode = 0;
        for(String line : lines){
            // Any line containing "<!--" counts as a header, but only an exact match selects a
            // section. Others switch to flagUnknownComment, whose lines are dropped, as are lines
            // before the first header because 0 matches no bit.
            if(line.indexOf("<!--") >= 0){
                if(line.equals("<!--認識円最小最大-->")){
                    loadMode = flagMinMax;
                }
                else if(line.equals("<!--ユーザ修正前認識結果-->")){
                    loadMode = flagUserBefore;
                }
                else if(line.equals("<!--最終確定認識結果-->")){
                    loadMode = flagFinal;
                }
                else if(line.equals("<!--基準径級-->")){
                    loadMode = flagKijun;
                }
                else{
                    loadMode = flagUnknownComment;
                }
                continue;
            }
            if((loadMode & flagMinMax) != 0){
                linesMinMax.add(line);
            }
            else if((loadMode & flagUserBefore) != 0){
                linesUserBefore.add(line);
            }
            else if((loadMode & flagFinal) != 0){
                linesFinal.add(line);
            }
            else if((loadMode & flagKijun) != 0){
                // Only the last line of the reference section is kept.
                lineKijun = line;
            }
        }
        // openCVパラメータ
        CoordMakerHolder[] makers = coordManager.GetCoordMakeManage();
        CCoordMakeAuto maker = makers[0].getCoordMakeAuto();
        COpenCVParameter param = maker.GetOpenCVParameter();
        // Only maker 0's parameters receive the min/max lines.
        param.LoadCVParam(linesMinMax);
        // ここから認識データすべて読み込み
        int idxZero = 0;
        maker = makers[idxZero].getCoordMakeAuto();
        ArrayList<JDCircleKeikyuu> circles = null;
        groups.clear();
        groups.add(new CircleKeikyuuList());
        groups.add(new CircleKeikyuuList());
        parseCircles(linesUserBefore, groups.get(0).getKeikyuuList());
        parseCircles(linesFinal, groups.get(1).getKeikyuuList());

        // This local list shadows the field, so circles read by circlesText stays as
        // collectCircles left it.
        circles = maker.GetCircleList();
        circles.clear();
        // addAll puts the same circle objects held in group 1 into maker 0's list, not clones.
        circles.addAll(groups.get(1).getKeikyuuList());

        // 基準径級
        parseKijun(lineKijun);
        return true;
    }

    public int getCircleCount() {
        return circles.size();
    }

    // 円のデータを集める
    public void collectCircles(){
        // Maker 0's circles come first, then maker 1's. Cloning keeps later edits in the makers
        // out of this list.
        circles.clear();
        CoordMakerHolder[] makers = coordManager.GetCoordMakeManage();
        for(int i=0;i<2;i++) {
            ArrayList<JDCircleKeikyuu> pickCirclers = null;
            pickCirclers = makers[i].getCoordMakeAuto().GetCircleList();
            for (JDCircleKeikyuu circle : pickCirclers) circles.add(circle.clone());
        }
    }

    public String circlesText() {
        return circlesToText(circles);
    }

    /**
     * Writes the four sections load reads: min/max circles, the circles collected before the
     * user's edits (collectCircles), the final circles and the reference. The reference goes
     * second: load keeps the last line of its section, and the file ends with an empty line.
     */
    public boolean save(String fileName) {
        // trim drops the trailing "\r\n" from kijunToText, so exactly one line ending follows the
        // reference section.
        String output = "<!--認識円最小最大-->\r\n" + openCvParamText()
                + kijunToText(norririo.maruta.SousekiApplication.INSTANCE.getCalcConfig().GetKijunType()).trim() + "\r\n"
                + "<!--ユーザ修正前認識結果-->\r\n" + circlesText()
                + "<!--最終確定認識結果-->\r\n" + allCirclesText();
        return FileUtil.writeTextFile(fileName, output);
    }

    /**
     * Reads the makers' live lists at call time, maker 0 then maker 1, whereas circlesText uses
     * the copies from the last collectCircles.
     */
    public String allCirclesText() {
        ArrayList<JDCircleKeikyuu> dualCircles = coordManager.GetCoordMakeManage()[0].getCoordMakeAuto().GetCircleList();
        String output = circlesToText(dualCircles);

        dualCircles = coordManager.GetCoordMakeManage()[1].getCoordMakeAuto().GetCircleList();
        output += circlesToText(dualCircles);
        return output;
    }
    // OpenCVパラメータの最小・最大円をテキストへ
    public String openCvParamText() {
        String output = "";
        CoordMakerHolder[] makers = coordManager.GetCoordMakeManage();
        COpenCVParameter param = makers[0].getCoordMakeAuto().GetOpenCVParameter();
        // Writes the minimum line, then the maximum, in the circlesToText format that load passes
        // back to LoadCVParam.
        output += param.GetCircleMinData().x + ", " + param.GetCircleMinData().y + ", " + param.GetCircleMinData().radius + "\r\n";
        output += param.GetCircleMaxData().x + ", " + param.GetCircleMaxData().y + ", " + param.GetCircleMaxData().radius + "\r\n";
        return output;
    }
}
