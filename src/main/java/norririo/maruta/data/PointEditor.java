/*
 * Turns touch drags into edits of one selected point and redraws the secondary panel. Callers
 * first pick a target with setSearchType or setSearchTypeById plus setSelectedIndex, and seed the
 * working position with setCurrentPoint. Each dragPoint call moves currentPoint, clamps it to the
 * image and shape bounds in edit mode, and writes it into the point that searchType and
 * selectedIndex name. commitEdit then re-sorts polygon vertices or recomputes circle data, and
 * resetSearch sets selectedIndex back to −1 and searchType to SEARCH_DATA_NULL. All data is
 * reached through parent.getDataStore().getCoordManage(mode).
 */
package norririo.maruta.data;

import android.content.Context;

import java.util.ArrayList;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.base.primitiv.JDCircle;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.base.primitiv.JFPoint2;
import norririo.maruta.camera.model.SavablePoint;

public class PointEditor {

	/**
	 * Set from the constructor's Context cast. It supplies the config store (current mode) and the
	 * data store that every edit writes into.
	 */
	private SousekiApplication parent = null;
	
	//下部エディットモード
	private ShowEditMode showEditMode = ShowEditMode.SHOW_EDIT_NONE;

	//ポイント編集中か
	private boolean pointEditing = false;
	
	//編集種類
	
	
	private DrawMode drawMode = DrawMode.DRAW_MODE_NONE;
	
	//検索結果タイプ
	private SearchType searchType = SearchType.SEARCH_DATA_NULL;
	
	//選択したアイテムのインデックス
	private int selectedIndex = -1;
	
	//スタート入力ポイント
	private JFPoint2 startPoint = new JFPoint2();
	
	//カレントポイント
	private JFPoint2 currentPoint = new JFPoint2();
	
	public static final String LABEL_LOWER_BASE_LINE = "下底線";
	public static final String LABEL_ADD_VERTEX_SPACED = " 頂点追加 ";
	public static final String LABEL_ADD_VERTEX = "頂点追加";
	public static final String LABEL_EDIT = "編集";
	public static final String LABEL_EDIT_SPACED = " 編集 ";
	public static final String LABEL_CANCEL = "取消";
	public static final String LABEL_SPLIT_DONE = "分割完了";
	public static final String LABEL_SPECIES_SPLIT = "樹種分割";
	public static final String LABEL_KIJUN_LINE = "基準線";
	public static final String LABEL_KIJUN_KEIKYUU = "基準径級";
	public static final String LABEL_TAP_CIRCLE = "円をタップ";
	
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_100 = 100;
	public static final int CODE_101 = 101;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	
	public enum ShowEditMode{
		SHOW_EDIT_LEFT(1),     //左
		SHOW_EDIT_RIGHT(2),    //右
		SHOW_EDIT_NONE(100);   //なし
		   private final int code;
		    ShowEditMode(int i) {
		        this.code = i;
		    }
		    public int getCode() { return code; }
	}
	
	public enum DrawMode{
		DRAW_MODE_BASELINE(1),
		DRAW_MODE_TAKAKU(2),
		DRAW_MODE_EDIT(3),
		DRAW_MODE_MANUAL_ADD(4),
		DRAQ_MODE_MANUAL_DELETE(5),
		DRAW_MODE_AUTO_EDIT_ADD(6),
		DRAW_MODE_AUTO_EDIT_DELETE(7),
		DRAW_MODE_AUTO_EDIT_MOVE(8),
		DRAW_MODE_CIRCLE_MIN(9),
		DRAW_MODE_CIRCLE_MAX(10),
		DRAW_MODE_KIJUNLINE(11),
		DRAW_MODE_JUSHU_SPLIT(12),
		DRAW_MODE_KIJUN_KEIKYUU(13),
		DRAW_MODE_AREA_LIMIT(14),
		DRAW_MODE_FREE(15),
		DRAW_MODE_NONE(100);
		   private final int code;
		    DrawMode(int i) {
		        this.code = i;
		    }
		    public int getCode() { return code; }
	}
	
	public enum SearchType{
		SEARCH_DATA_BASE(1),
		SEARCH_DATA_TAKAKU(2),
		SEARCH_DATA_KIJUNLINE(3),
		SEARCH_DATA_AUTO_CIRCLE(4),
		SEARCH_DATA_NULL(100);
		   private final int code;
		    SearchType(int i) {
		        this.code = i;
		    }
		    public int getCode() { return code; }
	}
	
	/**
	 * Each constant's code is compared with dragPoint's int nMoveType. Any other value leaves
	 * currentPoint unmoved.
	 */
	public enum MoveType{
		MOVE_TYPE_UPDOWN(1),     //上下移動
		MOVE_TYPE_LEFTRIGHT(2),  //左右移動
		MOVE_TYPE_DRAG(3),       //ドラッグ移動
		MOVE_TYPE_NULL(100);     //移動なし
		   private final int code;
		    MoveType(int i) {
		        this.code = i;
		    }
		    public int getCode() { return code; }
	}
	
	
	/**
	 * ctxt must be a SousekiApplication, or the cast throws ClassCastException.
	 */
	public PointEditor(Context ctxt){
		parent = (SousekiApplication)ctxt;
		initState();
	}
	
	private void initState(){
        
	}
	
	//選択した点を移動する
	public void dragPoint(int nMoveType, JFPoint pnt, Context ctxt, DrawMode drawMode){
		
		// ctxt must be an ActFreedPictActivity. The drawMode parameter, not the field, decides
		// both the early return and the redraw choice.
		ActFreedPictActivity freed = (ActFreedPictActivity)ctxt;
		
		//データの種類を選択しているか
		if(searchType == SearchType.SEARCH_DATA_NULL
				|| (drawMode != DrawMode.DRAW_MODE_EDIT && drawMode != DrawMode.DRAW_MODE_KIJUNLINE && drawMode != DrawMode.DRAW_MODE_AUTO_EDIT_MOVE)) return;
		
		// UPDOWN and LEFTRIGHT treat pnt as a delta on one axis. For example, y = 100 with pnt.y =
		// −5 gives 95.
		if(nMoveType == MoveType.MOVE_TYPE_UPDOWN.getCode()){
			//上下移動
			currentPoint.y += (float)pnt.y;
		} else
		if(nMoveType == MoveType.MOVE_TYPE_LEFTRIGHT.getCode()){
			//左右移動
			currentPoint.x += (float)pnt.x;
		} else
		if(nMoveType == MoveType.MOVE_TYPE_DRAG.getCode()){
			// DRAG treats pnt as an absolute position and replaces both coordinates.
			currentPoint.x = (float)pnt.x;
			currentPoint.y = (float)pnt.y;
		}
		
		// Clamping happens only in DRAW_MODE_EDIT. Kijun-line and auto-circle moves are written
		// unclamped.
		if(drawMode == DrawMode.DRAW_MODE_EDIT)
			clampPoint(nMoveType, freed);
		
		//選択した点を変更する
		applyPointEdit();
		
		
		// Without a secondary view the data is still updated, but nothing is redrawn.
		if(freed.drawView.getSecondaryView() != null){
			if(drawMode == DrawMode.DRAW_MODE_EDIT)
				freed.drawView.getSecondaryView().getPanel().drawBaseLines();
			else
			if(drawMode == DrawMode.DRAW_MODE_KIJUNLINE)
				freed.drawView.getSecondaryView().getPanel().drawKijunLine();
			else
			if(drawMode == DrawMode.DRAW_MODE_AUTO_EDIT_MOVE){
				if(freed.getPictureSelector() != null) freed.getPictureSelector().drawAutoResult();
			}
			freed.drawView.getSecondaryView().getPanel().invalidate();
		}
		
		
	}
	
	/**
	 * Applies only to TAKAKU and BASE targets. Other search types leave currentPoint as it is.
	 */
	private void clampPoint(int moveType, Context ctxt){
		ActFreedPictActivity freed = (ActFreedPictActivity)ctxt;
		int nCode = parent.getConfigStore().getMode();
		CoordMakerHolder [] coordMakeManages = parent.getDataStore().getCoordManage(nCode).GetCoordMakeManage();
		if(searchType == SearchType.SEARCH_DATA_TAKAKU){
			//枠からはみ出さないようにチェック
			GeometryUtil.angleDegrees(
					coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].x, coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].y,   
					coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].x, coordMakeManages[ SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].y);  
			
			// Projects currentPoint onto the line through the two base points, using the position
			// from before any clamping below.
			SavablePoint bpntPnt = GeometryUtil.projectPointOnLine(
					coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].x, coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].y, 
					coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].x, coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].y, 
					currentPoint.x, currentPoint.y); 
			
			// The y tests form one chain: the projection limit applies only when y is already
			// inside the bitmap. A y greater than the projection's y is pulled back to it, keeping
			// the vertex on or above the base line.
			if(currentPoint.y < 0){
				currentPoint.y = 0;
			} else
				if(currentPoint.y >= freed.getEditMode().getPhotoView().getCurrentBitmap().getHeight()){
					currentPoint.y = freed.getEditMode().getPhotoView().getCurrentBitmap().getHeight();
			} else
			if(bpntPnt.y < currentPoint.y){
				currentPoint.y = (float)bpntPnt.y;
			}
			
			if(currentPoint.x < 0){
				currentPoint.x = 0;
			} else
			if(currentPoint.x >= freed.getEditMode().getPhotoView().getCurrentBitmap().getWidth()){
				currentPoint.x = freed.getEditMode().getPhotoView().getCurrentBitmap().getWidth();
			}
			
			// x is bounded by where the projection falls. With base points (100,500) and
			// (400,500), the point (50,520) projects to (50,500): y becomes 500, and since 100 >
			// 50, x becomes 100.
			if(coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].x > bpntPnt.x){
				currentPoint.x = coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[0].x;
			} else
			if(coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].x < bpntPnt.x){
				currentPoint.x = coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[1].x;
			}
			
		} else
		if(searchType == SearchType.SEARCH_DATA_BASE){
			
			//頂点が無ければ移動不能とする
			if(coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().size() <= 0) return;
			
			//最大外形線を超えないように
			clampYToBase(currentPoint, freed);
			
			// y is clamped before x. Both run only when at least one polygon vertex exists, which
			// clampXToPolygon depends on.
			clampXToPolygon(currentPoint, freed);
		}
	}
	
	/**
	 * Keeps y inside the bitmap. Otherwise y may not go below the y of GetMaxYData, so the base
	 * point stays at or past that vertex.
	 */
	private void clampYToBase(JFPoint2 currentPoint, ActFreedPictActivity freed){
		//選択した点を変更する

		if(currentPoint.y < 0){
			currentPoint.y = 0;
		} else
			if(currentPoint.y >= freed.getEditMode().getPhotoView().getCurrentBitmap().getHeight()){
				currentPoint.y = freed.getEditMode().getPhotoView().getCurrentBitmap().getHeight();
		} else{
			//選択したデータによって移動範囲は変わる
			int nCode = parent.getConfigStore().getMode();
			
				// This limit is skipped whenever y had to be clamped to 0 or to the bitmap height.
				JFPoint dataPnt = parent.getDataStore().getCoordManage(nCode).GetCoordMakeManage()[SousekiApplication.defaultIndex()].getCoordMakeManual().GetMaxYData();
				if(currentPoint.y < dataPnt.y){
					currentPoint.y = dataPnt.y;
				}
		}
		
	}
	
	/**
	 * After clamping x to the bitmap width, the base point at index 0 may not move right of the
	 * first vertex, and the other base point may not move left of the last one.
	 */
	private void clampXToPolygon(JFPoint2 currentPoint, ActFreedPictActivity freed){
		if(currentPoint.x < 0){
			currentPoint.x = 0;
		} else
		if(currentPoint.x >= freed.getEditMode().getPhotoView().getCurrentBitmap().getWidth()){
			currentPoint.x = freed.getEditMode().getPhotoView().getCurrentBitmap().getWidth();
		}
		//選択したデータによって移動範囲は変わる
		int nCode = parent.getConfigStore().getMode();
		
		ArrayList<JFPoint2> pList = parent.getDataStore().getCoordManage(nCode).GetCoordMakeManage()[0].getCoordMakeManual().GetPolyPnt();
			// Reads the vertex list of holder 0 and relies on it being non-empty.
			if(selectedIndex == 0){
				if(currentPoint.x > pList.get(0).x){
					currentPoint.x = pList.get(0).x;
				}
			} else{
				if(currentPoint.x < pList.get(pList.size()-1).x){
					currentPoint.x = pList.get(pList.size()-1).x;
				}
			}
		
	}
	
	/**
	 * Writes currentPoint into the target chosen by searchType and selectedIndex. selectedIndex
	 * must be a valid index for that target, or the get or array access throws.
	 */
	private void applyPointEdit(){
			
			//選択したデータによって参照するクラスが異なる
			int nCode = parent.getConfigStore().getMode();
			
			CoordMakerHolder [] coordMakeManages = parent.getDataStore().getCoordManage(nCode).GetCoordMakeManage();
		
		if(searchType == SearchType.SEARCH_DATA_BASE)
		{
			coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[selectedIndex].SetPoint
			(currentPoint.x, currentPoint.y);
			//反対側は高さを合わせる
			int hisubi = (selectedIndex == 0) ? 1 : 0;
			// The base point not being dragged takes the same y, so the base line stays
			// horizontal. For selectedIndex 1, hisubi is 0.
			coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetBasePnt()[hisubi].y = currentPoint.y;
		} else
		if(searchType == SearchType.SEARCH_DATA_TAKAKU){
			
			// The vertex moves in place here. Its order in the list is restored only in
			// commitEdit.
			coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().get(selectedIndex).SetPoint
			(currentPoint.x, currentPoint.y);

		} else
		if(searchType == SearchType.SEARCH_DATA_KIJUNLINE){
			
			// Kijun points are stored on the coordinate manager itself, not on a holder.
			parent.getDataStore().getCoordManage(nCode).GetKijunPnt()[selectedIndex].SetPoint
			(currentPoint.x, currentPoint.y);

		} else
		if(searchType == SearchType.SEARCH_DATA_AUTO_CIRCLE){
			((JDCircleKeikyuu)coordMakeManages[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(selectedIndex)).SetPoint(currentPoint.x, currentPoint.y);
		}
	}
	
	//設定終了
	public void commitEdit(Context ctxt){
		// Finishes the edit started by dragPoint. It must run while searchType and selectedIndex
		// still point at the edited item, because resetSearch clears them near the end.
		ActFreedPictActivity freed = (ActFreedPictActivity)ctxt;
		//選択したデータによって参照するクラスが異なる
		int nCode = parent.getConfigStore().getMode();
		
		CoordMakerHolder [] coordMakeManages = parent.getDataStore().getCoordManage(nCode).GetCoordMakeManage();
		
		//選択したデータに反映
		if((searchType == SearchType.SEARCH_DATA_BASE) || 
				(searchType == SearchType.SEARCH_DATA_TAKAKU))
		{
		   
			// Base points need no reordering, so only UpdateSuisenData runs for them.
			if(searchType == SearchType.SEARCH_DATA_BASE)
			{
				
			} else
			if(searchType == SearchType.SEARCH_DATA_TAKAKU){
				//一旦削除
				coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetPolyPnt().remove(selectedIndex);
				// The vertex and its matching GetSuisenPnt entry are removed at the same index
				// before the reinsert, so the vertex is not duplicated.
				coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().GetSuisenPnt().remove(selectedIndex);
				//並び替えて挿入
				JFPoint2 pPri = new JFPoint2();
				pPri.SetPoint(currentPoint.x, currentPoint.y, currentPoint.nDataIndex);
				// The new point keeps the dragged point's nDataIndex. SortInsertPnt places it by
				// position instead of at the old index.
				coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().SortInsertPnt(pPri);
			}
			coordMakeManages[SousekiApplication.defaultIndex()].getCoordMakeManual().UpdateSuisenData();
		} else
		if(searchType == SearchType.SEARCH_DATA_AUTO_CIRCLE){
			((JDCircle)coordMakeManages[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(selectedIndex)).SetPoint(currentPoint.x, currentPoint.y);
			// Recomputes circle data for the edited circle once its final position is set. Circles
			// are read from the holder at getLastCode, not defaultIndex.
			coordMakeManages[SousekiApplication.getLastCode()].getCoordMakeAuto().UpdateCircleKeikyuuData(nCode, selectedIndex, true);
		}
		
		// Clears the selection before redrawing, so later drags return early until a new target is
		// chosen.
		resetSearch();
		
		if(freed.drawView.getSecondaryView() != null){
			
			// The redraw depends on the data store's make type. MAKETYPE_AUTO_TANBOKU and
			// MAKETYPE_OTHER only invalidate the panel.
			if(parent.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_MANUAL){
				if(freed.drawView.getSecondaryView() != null) freed.drawView.getSecondaryView().getPanel().drawBaseLines();
			}
			else if(parent.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU){
				if(freed.getPictureSelector() != null) freed.getPictureSelector().drawAutoResult();
			}
			
			freed.drawView.getSecondaryView().getPanel().invalidate();
		}
		
	}
	
	public void setStartPoint(JFPoint2 pnt){
		this.startPoint = pnt;
	}
	
	public void setDrawMode(DrawMode mode){
		this.drawMode = mode;
	}
	
	public void setSearchType(SearchType sType){
		this.searchType = sType;
	}
	
	public void setShowEditMode(ShowEditMode showMode){
		this.showEditMode = showMode;
	}
	
	public void setPointEditing(boolean value){
		this.pointEditing = value;
	}
	
	public void setSelectedIndex(int value){
		this.selectedIndex = value;
	}
	
	/**
	 * Stores the caller's object itself. Later drags and clamps change that same object.
	 */
	public void setCurrentPoint(JFPoint2 pnt){
		this.currentPoint = pnt;
	}
	
	
	public boolean isPointEditing(){
		return this.pointEditing;
	}
	
	public DrawMode getDrawMode(){
		return this.drawMode;
	}
	
	public ShowEditMode getShowEditMode(){
		return this.showEditMode;
	}
	
	public SearchType getSearchType(){
		return this.searchType;
	}
	
	public int getSelectedIndex(){
		return this.selectedIndex;
	}
	
	/**
	 * Maps codes 1–4 to their search types. Any other id, for example 7, gives SEARCH_DATA_NULL,
	 * which makes dragPoint ignore input.
	 */
	public void setSearchTypeById(int id){
		SearchType tp = (id == SearchType.SEARCH_DATA_BASE.getCode()) ? SearchType.SEARCH_DATA_BASE :
			 (id == SearchType.SEARCH_DATA_TAKAKU.getCode()) ? SearchType.SEARCH_DATA_TAKAKU :
				 (id == SearchType.SEARCH_DATA_KIJUNLINE.getCode()) ? SearchType.SEARCH_DATA_KIJUNLINE :
				 	(id == SearchType.SEARCH_DATA_AUTO_CIRCLE.getCode()) ?  SearchType.SEARCH_DATA_AUTO_CIRCLE :
				 		SearchType.SEARCH_DATA_NULL;
		this.searchType = tp;
	}
	
	public JFPoint2 getStartPoint(){
		return this.startPoint;
	}
	
	public JFPoint2 getCurrentPoint(){
		return this.currentPoint;
	}
	
	/**
	 * Returns to the no-selection state: index −1 and SEARCH_DATA_NULL.
	 */
	public void resetSearch(){
		this.selectedIndex = -1;
		this.searchType = SearchType.SEARCH_DATA_NULL;
	}
	
	
}
