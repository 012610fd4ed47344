/*
 * Builds the point-edit control panel, sends its buttons to the coordinate editors held by the
 * application's data store, and keeps arrow and size actions going while a button is held. Taps on
 * Add, Choice, Delete and Free go through onClick, which commits or switches the editor's draw
 * mode for the current make type and then resets the activity's setup cache. Presses on the arrow
 * and Big/Small buttons go through onTouch, which applies one step at once and schedules
 * moveCallback. Once MSG_ARM has run, MSG_MOVE applies the same step with a five-times larger
 * offset until release. moveCallback, onClick and onTouch each re-read the mode index and editor
 * array whenever they run.
 */
package norririo.maruta.edit;

import norririo.maruta.R;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.DelayedTaskScheduler;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.base.primitiv.JFPoint;
import norririo.maruta.data.CDNZDataMaster;
import norririo.maruta.data.CoordMakerHolder;
import norririo.maruta.data.CoordSetManager;
import norririo.maruta.data.PointEditor;

public class EditControlPanel extends PanelContainer implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Application stores for the config mode and coordinate data, set in the constructor before
	 * anything else.
	 */
	SousekiApplication host = null;
	/**
	 * The hosting activity, cast from the constructor's context; used for toasts, UI posting, the
	 * edit-mode seek bar and the data for the size steps.
	 */
	ActFreedPictActivity activity5 = null;

	/**
	 * Message ids handled by moveCallback: MSG_MOVE applies the held step and MSG_ARM enables it.
	 */
	final static int MSG_MOVE = 100,
			MSG_ARM = 101;
	/**
	 * armed becomes 1 only when MSG_ARM runs and returns to 0 on release or cancel; pressedId
	 * holds the id from the latest ACTION_DOWN and tells MSG_MOVE which step to apply.
	 */
	private int armed = 0, pressedId = 0;
	/**
	 * MSG_MOVE is due 30 ms and MSG_ARM 300 ms after a press, so a MSG_MOVE handled before arming
	 * finds armed at 0 and does nothing, and a short tap gets only the single step done in
	 * onTouch. canRun returns true for both known ids and false for any other; what the scheduler
	 * does with that result is up to DelayedTaskScheduler.
	 */
	DelayedTaskScheduler moveCallback = new DelayedTaskScheduler(){
		@Override
		public boolean canRun(int msgId) {
			switch(msgId){
			case MSG_MOVE:{
				if(armed==1){
					// The move acts on the editor at getLastCode() but takes its draw mode from
					// the editor at defaultIndex(), the same pairing onTouch uses.
					int configIndex = host.getConfigStore().getMode();
					CoordMakerHolder[] coordMake = host.getDataStore().getCoordManage(configIndex).GetCoordMakeManage();
					// Selected circle index; a negative value means no selection, and the Big and
					// Small branches check that it is at least 0 before reading the circle list.
					int index = coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
					int coordListIndex = host.getConfigStore().getMode();
					// Held offsets are 5 units per step, against 1 unit for the first press in
					// onTouch; up and left use a negative y or x.
					if(pressedId == R.id.btn_up){
						coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
								.dragPoint(PointEditor.MoveType.MOVE_TYPE_UPDOWN.getCode(), new JFPoint(0.0f,-5.0f), activity5, 
										coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
					} else if(pressedId == R.id.btn_Left){
						coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
							.dragPoint(PointEditor.MoveType.MOVE_TYPE_LEFTRIGHT.getCode(), new JFPoint(-5.0f,0.0f), activity5, 
									coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
					} else if(pressedId == R.id.btn_Right){
						coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
								.dragPoint(PointEditor.MoveType.MOVE_TYPE_LEFTRIGHT.getCode(), new JFPoint(5.0f,0.0f), activity5, 
										coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
					} else if(pressedId == R.id.btn_down){
						coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
								.dragPoint(PointEditor.MoveType.MOVE_TYPE_UPDOWN.getCode(), new JFPoint(0.0f,5.0f), activity5, 
										coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
					} else if(pressedId== R.id.btn_Big && index >= 0){
						// The selected circle's radius is converted to an integer keikyuu, stepped
						// by GetKeikyuuUpDown in KEIKYUU_BIG mode, converted back to a radius and
						// written to the Seek_CircleEditSize seek bar. The list element must be a
						// JDCircleKeikyuu, or the cast throws.
						double radius =
							((JDCircleKeikyuu)coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(index)).radius;
						int keikyuu = host.getDataStore().getCoordManage(coordListIndex).CalcKeikyuuByRadius(radius);
						double new_keikyuu = activity5.getDnzData().GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG);
						int newRadius = host.getDataStore().getCoordManage(coordListIndex).CalcRadiusByKeikyuu(new_keikyuu);
						activity5.getEditMode().setSeekBarValue(true, R.id.Seek_CircleEditSize, newRadius);

					} else if(pressedId == R.id.btn_Small && index >= 0){
						// Same conversion as the Big branch, but the keikyuu is stepped in
						// KEIKYUU_SMALL mode.
						double radius =
							((JDCircleKeikyuu)coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(index)).radius;
						int keikyuu = host.getDataStore().getCoordManage(coordListIndex).CalcKeikyuuByRadius(radius);
						double new_keikyuu = activity5.getDnzData().GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_SMALL);
						int newRadius = host.getDataStore().getCoordManage(coordListIndex).CalcRadiusByKeikyuu(new_keikyuu);
						activity5.getEditMode().setSeekBarValue(true, R.id.Seek_CircleEditSize, newRadius);
					}
				}
			}
			// Reached for MSG_MOVE whether or not the panel is armed.
			return true;
			case MSG_ARM:
				armed = 1;
				return true;
			default:
				return false;
			}
		}};


	/**
	 * Requires the inflated layout to contain R.id.CloseButton.
	 */
	public void setCloseListener(View.OnClickListener listener){
		Button closeButton = (Button)findViewById(R.id.CloseButton);
		closeButton.setOnClickListener(listener);
	}

	/**
	 * The context must be an ActFreedPictActivity, and the layout is inflated into this container
	 * before any listener is attached. Any Throwable is caught, so if the cast or inflate fails,
	 * host stays set and every listener after the failing step stays unregistered.
	 */
	public EditControlPanel(SousekiApplication app, Context context, RelativeLayout parent) {
		super(context, parent);
		try {
			host = app;
			activity5 = (ActFreedPictActivity)context;
			activity5.getLayoutInflater().inflate(R.layout.modeless_of_vec_edit, this);
			//該当VIEWを取得
			findViewById(R.id.btn_Add).setOnClickListener(this);
			findViewById(R.id.btn_Choice).setOnClickListener(this);
			findViewById(R.id.btn_Delete).setOnClickListener(this);
			findViewById(R.id.btn_Free).setOnClickListener(this);
			// The size and arrow buttons get touch listeners instead of click listeners, so
			// onTouch sees both the press and the release that start and stop the held step.
			findViewById(R.id.btn_Big).setOnTouchListener(this);
			findViewById(R.id.btn_Small).setOnTouchListener(this);
			findViewById(R.id.btn_up).setOnTouchListener(this);
			findViewById(R.id.btn_Left).setOnTouchListener(this);
			findViewById(R.id.btn_Right).setOnTouchListener(this);
			findViewById(R.id.btn_down).setOnTouchListener(this);
		} catch(Throwable ex) {

		}
	}

	@Override
	public void onPanelAttached(FloatingPanel panel) {

	}

	/**
	 * Relabels the Delete button; with deleteMode true the label gains a second line. The change
	 * is posted through activity5.uiHandler, so it happens later on that handler's thread, and any
	 * Throwable there is caught.
	 */
	public void setDeleteMode(final boolean deleteMode){
		activity5.uiHandler.post(new Runnable(){

			@Override
			public void run() {
				try {
					if(deleteMode){
						((Button)findViewById(R.id.btn_Delete)).setText("削除\n戻す");
					} else {
						((Button)findViewById(R.id.btn_Delete)).setText("削除");
					}
				} catch(Throwable ex){
					ex.toString();
				}
			}});			
	}

	public void reset(){

	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean b) {
		int id = button.getId();
	}


	@Override
	public void onClick(View v) {
		// Does nothing when the global click guard refuses the click.
		if(AppGlobals.globalClickGuard.canClick()==false){
			return;
		}
		int coordListIndex = host.getConfigStore().getMode();
		CoordMakerHolder[] coordMake = host.getDataStore().getCoordManage(coordListIndex).GetCoordMakeManage();
		int index = coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
		int id = v.getId();
		// Adding or resizing requires scale reference data; without it a short toast asks for it
		// and nothing else changes, not even the point-editing state.
		if(id == R.id.btn_Add || id == R.id.btn_Big || id == R.id.btn_Small){
			if(host.getDataStore().getCoordManage(coordListIndex).CheckKijunDataByLineOrKeikyuu() == false){
				Toast toast=Toast.makeText(activity5, "基準スケールを指示してください", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
		}
		// Every button except Delete ends point editing and drops the saved deleted circle, so a
		// pending restore is lost once another action is taken; Delete keeps it so its next press
		// can restore it.
		if (id != R.id.btn_Delete){
			activity5.getEditMode().setPointEditing(false);
			coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().ClearDelUndoCircle();
		}
		// The manual branch commits through the defaultIndex() editor and the auto branch through
		// the getLastCode() editor; any other make type leaves the editor alone but still reaches
		// the setup-cache reset.
		if(id == R.id.btn_Add){
			if(host.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_MANUAL){
				coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity5);
				coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(PointEditor.DrawMode.DRAW_MODE_MANUAL_ADD);
				activity5.getEditMode().applyEditAction(10);
			} else if(host.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU){
				coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity5);
				coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll()
					.setDrawMode(PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_ADD);
			} else {

			}
		} else if(id == R.id.btn_Choice){
			// Choice clears the manual control state before choosing the edit or move draw mode.
			host.getDataStore().resetManualControl();
			if(host.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_MANUAL){
				coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll()
					.setDrawMode(PointEditor.DrawMode.DRAW_MODE_EDIT);
				activity5.getEditMode().applyEditAction(6);
			} else if(host.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU){
				coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll()
					.setDrawMode(PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_MOVE);
				
			} else {

			}
		} else if(id == R.id.btn_Delete){
			if(host.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_MANUAL){
				coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity5);
				coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(PointEditor.DrawMode.DRAQ_MODE_MANUAL_DELETE);
			} else if(host.getDataStore().getMakeType() == CoordSetManager.MakeType.MAKETYPE_AUTO_GAISHUU){	
				// In auto mode Delete also restores: when a deleted circle is saved, it is put
				// back into the circle list at its stored index, redrawn only if the draw view has
				// an overlay, and then cleared, so the next press enters delete mode instead.
				if(coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetDelUndoCircle().getCircle() != null){	
					coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().add(
							coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetDelUndoCircle().getIndex(),
							coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetDelUndoCircle().getCircle());
					if(activity5.drawView.getCurrentOverlay() != null){
						activity5.getPictureSelector().drawAutoResult();
					}
					activity5.getEditMode().setPointEditing(false);
					coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().ClearDelUndoCircle();
				} else {
					// With nothing to restore, commit the edit and switch to auto delete mode.
					coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity5);
					coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(PointEditor.DrawMode.DRAW_MODE_AUTO_EDIT_DELETE);
					coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().ClearDelUndoCircle();

				}
			} else {

			}
		} else if(id == R.id.btn_Free){
			// Free commits and switches to free drawing whatever the make type.
			coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().commitEdit(activity5);
			coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().setDrawMode(PointEditor.DrawMode.DRAW_MODE_FREE);
		} else if (id== R.id.btn_Big){
			// The size buttons need a selected circle; like unknown ids, they return before the
			// setup-cache reset.
			if(index < 0){
				return;
			}
			double radius =
				((JDCircleKeikyuu)coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(index)).radius;
			int keikyuu = host.getDataStore().getCoordManage(coordListIndex).CalcKeikyuuByRadius(radius);
			double new_keikyuu = activity5.getDnzData().GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG);
			int newRadius = host.getDataStore().getCoordManage(coordListIndex).CalcRadiusByKeikyuu(new_keikyuu);
			activity5.getEditMode().setSeekBarValue(true, R.id.Seek_CircleEditSize, newRadius);
			return;

		} else if(id == R.id.btn_Small){
			if(index < 0){
				return;
			}
			double radius =
				((JDCircleKeikyuu)coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(index)).radius;
			int keikyuu = host.getDataStore().getCoordManage(coordListIndex).CalcKeikyuuByRadius(radius);
			double new_keikyuu = activity5.getDnzData().GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_SMALL);
			int newRadius = host.getDataStore().getCoordManage(coordListIndex).CalcRadiusByKeikyuu(new_keikyuu);
			activity5.getEditMode().setSeekBarValue(true, R.id.Seek_CircleEditSize, newRadius);
			return;

		} else {
			return;
		}
		// Reached only by Add, Choice, Delete and Free, in every make-type branch.
		activity5.getSetupCache().reset();
	}


	/**
	 * Returns false in every case, so the touch is not consumed and the button's own touch
	 * handling, such as pressed state and click, still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int coordListIndex = host.getConfigStore().getMode();
		CoordMakerHolder[] coordMake = host.getDataStore().getCoordManage(coordListIndex).GetCoordMakeManage();
		int index = coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll().getSelectedIndex();
		int id = v.getId();
		// A Big or Small press without scale reference data shows the toast and returns before
		// pressedId or any schedule is set, so no held step starts.
		if(event.getAction() == MotionEvent.ACTION_DOWN && (id == R.id.btn_Small || id == R.id.btn_Big)){
			if(host.getDataStore().getCoordManage(coordListIndex).CheckKijunDataByLineOrKeikyuu() == false){
				Toast toast=Toast.makeText(activity5, "基準スケールを指示してください", Toast.LENGTH_SHORT);
				toast.show();
				return false;
			}
		}
		// A press applies one step at once: 1 unit for an arrow, one keikyuu step for size. For
		// example, Right moves the point by (1, 0) now and, once armed, by (5, 0) on each
		// MSG_MOVE.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			pressedId = id;
			if(id == R.id.btn_up){
				coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll()
					.dragPoint(PointEditor.MoveType.MOVE_TYPE_UPDOWN.getCode(), new JFPoint(0.0f,-1.0f), activity5, 
							coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
			} else if(id == R.id.btn_Left){
				coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll() 
					.dragPoint(PointEditor.MoveType.MOVE_TYPE_LEFTRIGHT.getCode(), new JFPoint(-1.0f,0.0f), activity5, 
							coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
			} else if(id == R.id.btn_Right){
				coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll() 
					.dragPoint(PointEditor.MoveType.MOVE_TYPE_LEFTRIGHT.getCode(), new JFPoint(1.0f,0.0f), activity5, 
							coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
			} else if(id == R.id.btn_down){
				coordMake[SousekiApplication.getLastCode()].getCoordMakeManual().GetCoordManualContoroll() 
					.dragPoint(PointEditor.MoveType.MOVE_TYPE_UPDOWN.getCode(), new JFPoint(0.0f,1.0f), activity5, 
							coordMake[SousekiApplication.defaultIndex()].getCoordMakeManual().GetCoordManualContoroll().getDrawMode());
			} else if(id== R.id.btn_Big){
				// With no selected circle nothing is resized, but the messages are still
				// scheduled, and MSG_MOVE skips the size branch through its own index check.
				if(index < 0){
					
				} else {
					double radius =
						((JDCircleKeikyuu)coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(index)).radius;
					int keikyuu = host.getDataStore().getCoordManage(coordListIndex).CalcKeikyuuByRadius(radius);
					double new_keikyuu = activity5.getDnzData().GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_BIG);
					int newRadius = host.getDataStore().getCoordManage(coordListIndex).CalcRadiusByKeikyuu(new_keikyuu);
					activity5.getEditMode().setSeekBarValue(true, R.id.Seek_CircleEditSize, newRadius);
				}
			} else if(id == R.id.btn_Small){
				if(index < 0){
					
				} else {
					double radius =
						((JDCircleKeikyuu)coordMake[SousekiApplication.getLastCode()].getCoordMakeAuto().GetCircleList().get(index)).radius;
					int keikyuu = host.getDataStore().getCoordManage(coordListIndex).CalcKeikyuuByRadius(radius);
					double new_keikyuu = activity5.getDnzData().GetKeikyuuUpDown(keikyuu, CDNZDataMaster.KeikyuuMode.KEIKYUU_SMALL);
					int newRadius = host.getDataStore().getCoordManage(coordListIndex).CalcRadiusByKeikyuu(new_keikyuu);
					activity5.getEditMode().setSeekBarValue(true, R.id.Seek_CircleEditSize, newRadius);
				}
			}
			// MSG_MOVE is due before MSG_ARM, so held stepping begins only after the 300 ms arm
			// delay.
			moveCallback.schedule(MSG_MOVE, 30);
			moveCallback.schedule(MSG_ARM, 300);
		} else 
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			moveCallback.cancelAll();
			armed = 0;
		}
		return false;
	}

}
