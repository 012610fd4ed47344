package zallavan.kensyuu.geodesy;

/**
 * DrawingState.itemsに並ぶ一筆分の描画。DrawingStateは一覧を持つだけで、中身を読む所はない。
 */
public class Stroke {
}
