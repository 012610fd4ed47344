/*
 * Holds one parsed Excel style: its ID and name, one alignment, a list of borders and one font,
 * each starting from empty strings or zeros. The parser builds a style with the no-argument
 * constructor and fills it through the setters and through the nested objects the getters return,
 * which are the held objects themselves, so changes made through them stay in the style.
 */
package zallavan.kensyuu;

import java.util.ArrayList;

//文字スタイル検索用のクラス
public class Style {
    protected String					id;		//このID
    protected String					name;	//スタイル名

    protected Alignment       			alignment;		//配置
    protected ArrayList<Border>			borders; 		//罫線
    protected Font 						font;		     //フォント

    /**
     * Every field starts non-null, so applyStyle can call getFont().getUnderline() or
     * getAlignment().getHorizontal() on a style whose XML lacked those child elements.
     */
    public Style(){
        id = "";
        name = "";
        alignment   = new Alignment();
        borders = new ArrayList<Border>();
        font = new Font();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public int getBorderCount(){ return borders.size(); }

    /**
     * -1 means the last border appended, which readBorder fills while reading attributes; with no
     * borders it throws IndexOutOfBoundsException, and any other value is a plain list position.
     */
    public Border getBorder(int index){
        if(index == -1) {
            return borders.get(borders.size() - 1);
        }
        return borders.get(index);
    }

    public Font getFont() {
        return font;
    }

    public void setAlignment( Alignment    alignment){
        this.alignment = alignment;
    }

    /**
     * -1 appends; any other index replaces an existing entry and must already be in range.
     */
    public void setBorder(int	borderIndex, Border border){
        if(borderIndex == -1) {
            borders.add(border);
        }
        else{
            borders.set(borderIndex, border);
        }
    }

    public void setFont(Font    font){
        this.font = font;
    }

    public static class Font{
        protected String	fontName;
        /**
         * Parsed from x:CharSet as a float; 0 when the attribute is absent.
         */
        protected float		charSet;
        protected String	family;
        /**
         * Parsed from ss:Size as a float; 0 when absent.
         */
        protected float		size;
        protected String    color;
        /**
         * ss:Bold parsed as an integer; 0 when absent.
         */
        protected int       bold;
        protected int 		flags;
        /**
         * Compared with "Single" by applyStyle; the empty default means no underline.
         */
        protected String 	underline;

        public Font(){
            fontName = "";
            charSet = 0;
            family = "";
            size = 0;
            color = "";
            bold = 0;
            flags = 0;
            underline = "";
        }

        public String getFontName() {
            return fontName;
        }

        public float getCharSet() {
            return charSet;
        }

        public String getFamily() {
            return family;
        }

        public float getSize() {
            return size;
        }

        public String getColor() {
            return color;
        }

        public int getBold() {
            return bold;
        }

        public int getFlags() {
            return flags;
        }

        public String getUnderline() {
            return underline;
        }
        public void setFontName(String    fontName){
            this.fontName = fontName;
        }

        public void setCharSet(float    charSet){
            this.charSet = charSet;
        }

        public void setFamily(String    family){ this.family = family; }

        public void setSize(float    size){
            this.size = size;
        }

        public void setColor(String    color){
            this.color = color;
        }

        public void setBold(int    bold){
            this.bold = bold;
        }

        public void setFlags(int    flags){
            this.flags = flags;
        }

        public void setUnderline(String    underline){
            this.underline = underline;
        }
    }

    //縦横の配置を指定するための構造体
    public static class Alignment{
        /**
         * Raw ss:Vertical and ss:Horizontal strings, empty when absent; applyStyle reads only
         * horizontal.
         */
        protected String		vertical;
        protected String		horizontal;

        public Alignment(){
            vertical = "";
            horizontal = "";
        }

        public Alignment( String	vertical, String	horizontal){
            this.vertical = vertical;
            this.horizontal = horizontal;
        }

        public String getVertical() {
            return vertical;
        }
        public void setVertical(String    vertical){
            this.vertical = vertical;
        }

        public String getHorizontal() {
            return horizontal;
        }
        public void setHorizontal(String    horizontal){
            this.horizontal = horizontal;
        }
    }

    public static class Border{
        /**
         * ss:Position value such as Bottom, Left, Right or Top, matched exactly by applyBorders.
         */
        protected String		position;
        protected String		lineStyle;
        /**
         * Raw ss:Weight, 0 when absent; applyBorders truncates it to int and treats only 1 as a
         * thin line.
         */
        protected float		    weight;

        public Border(){
            position = "";
            lineStyle = "";
            weight = 0;
        }

        public Border( String	position, String	lineStyle, float	weight){
            this.position = position;   this.lineStyle = lineStyle;  this.weight = weight;
        }

        public String getPosition() {
            return position;
        }
        public String getLineStyle() {
            return lineStyle;
        }
        public float getWeight() {
            return weight;
        }

        public void setPosition(String    position){
            this.position = position;
        }

        public void setLineStyle(String    lineStyle){
            this.lineStyle = lineStyle;
        }

        public void setWeight(float    weight){
            this.weight = weight;
        }

    }
}
