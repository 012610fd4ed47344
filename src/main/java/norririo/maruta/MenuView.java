/*
 * Shows a menu overlay whose buttons either switch the drawing view to another mode or run a
 * one-off action, and whose check boxes and radio group edit display settings held in the
 * application's calculation config. The controls are loaded from that config when the view is
 * built and written back in onCancel. Every closing path in this class ends there before the page
 * is popped: onOk, switchView and the confirmed delete dialog. Switching through the manual and
 * auto buttons first asks for confirmation when stored data of the other kind exists, and clears
 * that data only on a positive answer.
 */
package norririo.maruta;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.MemoryChecker;
import norririo.maruta.data.PictureSaver;
import norririo.maruta.dialog.AlertDialogHelper;
import norririo.maruta.dialog.ResultCallback;
import norririo.maruta.screen.OverlayView;
import norririo.maruta.screen.PageContainer;
import norririo.maruta.screen.PageContainer.ViewMode;

public class MenuView extends OverlayView implements View.OnClickListener{

    /**
     * Cast from the constructor's context, so this view can only be built from an
     * ActFreedPictActivity; any other context fails with ClassCastException. Its drawView receives
     * the mode changes and page pops.
     */
    private ActFreedPictActivity activity8 = null;
    /**
     * The activity's application, which supplies the calculation config, data store and config
     * store used below.
     */
    private SousekiApplication app = null;
	public MenuView(Context familyStoneContents) {
		super(familyStoneContents);
        activity8 = (ActFreedPictActivity) familyStoneContents;
        app = (SousekiApplication) activity8.getApplication();
		initViews(familyStoneContents);
	}

	/**
	 * Kept as a field because onCancel reads its checked button to store the reference type.
	 */
	private RadioGroup kijunGroup;

    private void initViews(Context familyStoneContents) {
        LayoutInflater layoutInflater = (LayoutInflater) familyStoneContents
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the layout's children become children of this view
        // and the findViewById calls below search them.
        layoutInflater.inflate(
                R.layout.br_menu, this, true);

        View btn0 = findViewById(R.id.btn_CalcResult);
        btn0.setOnClickListener(this);

        View btn = findViewById(R.id.btn_ChangeManual);
        btn.setOnClickListener(this);

        View btnAuto = findViewById(R.id.btn_ChangeAuto);
        btnAuto.setOnClickListener(this);

        View btnOpenCV = findViewById(R.id.btn_OpenCV);
        btnOpenCV.setOnClickListener(this);

        View btnBack = findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);

        View btn3 = findViewById(R.id.btn_Mail);
        btn3.setOnClickListener(this);

        View btn4 = findViewById(R.id.btn_SaveBitmap);
        btn4.setOnClickListener(this);

        View btn5 = findViewById(R.id.btn_MemoryCheck);
        btn5.setOnClickListener(this);

        // The three check boxes start from the stored config values; onCancel reads them back by
        // id rather than through kept references.
        CheckBox chk = (CheckBox) findViewById(R.id.chk_GaugeFlg);
        chk.setChecked(app.getCalcConfig().GetSekisaiGauge());

        CheckBox chkKeikyuu = (CheckBox) findViewById(R.id.chk_Keikyuu);
        chkKeikyuu.setChecked(app.getCalcConfig().GetShowKeikyuu());

        CheckBox chkKeikyuuShousuu = (CheckBox)findViewById(R.id.chk_KeikyuuShousuuFlg);
        chkKeikyuuShousuu.setChecked(app.getCalcConfig().GetKeikyuuShousuu());

        //基準
        kijunGroup = (RadioGroup) findViewById(R.id.rg_KijunType);
        // The stored type is matched against both the radio button id and 1, while onCancel only
        // ever stores 0 or 1. So 1 selects the Keikyuu button, and 0 or any other value except
        // that id selects the Kijun button.
        if(app.getCalcConfig().GetKijunType() == R.id.radioKeikyuuUI || app.getCalcConfig().GetKijunType()==1) {
            kijunGroup.check(R.id.radioKeikyuuUI);
        }else{
            // 基準
            kijunGroup.check(R.id.radioKijunUI);
        }

    }

    private void showDeleteConfirm(String msg, final PageContainer.ViewMode mode) {
        final String title = "データ削除確認";
        // The mode passed to SingleResult travels with the callback and is read back as this.value
        // inside onResult.
        AlertDialogHelper.showChoiceDialog(activity8,
                        title, msg, "はい", "いいえ", new ResultCallback.SingleResult(mode) {
            @Override
            public void onResult(Bundle data, boolean isCancel) {
                // When the dialog returns no data or result is not true, nothing happens: the menu
                // stays open and the stored data is kept.
                if (data != null && data.getBoolean("result")) {
                    PageContainer.ViewMode m = (PageContainer.ViewMode)this.value;
                    if (m == PageContainer.ViewMode.VIEW_ACT_THREE) {
                        // For VIEW_ACT_THREE the auto-made coordinates are reset in slots 0 and 1
                        // of coordinate managers 0, 1 and 2, six resets in all.
                        app.getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto().SetInitialize();
                        app.getDataStore().getCoordManage(1).GetCoordMakeManage()[0].getCoordMakeAuto().SetInitialize();
                        app.getDataStore().getCoordManage(2).GetCoordMakeManage()[0].getCoordMakeAuto().SetInitialize();

                        app.getDataStore().getCoordManage(0).GetCoordMakeManage()[1].getCoordMakeAuto().SetInitialize();
                        app.getDataStore().getCoordManage(1).GetCoordMakeManage()[1].getCoordMakeAuto().SetInitialize();
                        app.getDataStore().getCoordManage(2).GetCoordMakeManage()[1].getCoordMakeAuto().SetInitialize();
                    } else if (m == PageContainer.ViewMode.VIEW_ACT_FOUR) {
                        // For VIEW_ACT_FOUR the same six positions have their manual-made
                        // coordinates reset instead.
                        app.getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeManual().SetInitialize();
                        app.getDataStore().getCoordManage(1).GetCoordMakeManage()[0].getCoordMakeManual().SetInitialize();
                        app.getDataStore().getCoordManage(2).GetCoordMakeManage()[0].getCoordMakeManual().SetInitialize();

                        app.getDataStore().getCoordManage(0).GetCoordMakeManage()[1].getCoordMakeManual().SetInitialize();
                        app.getDataStore().getCoordManage(1).GetCoordMakeManage()[1].getCoordMakeManual().SetInitialize();
                        app.getDataStore().getCoordManage(2).GetCoordMakeManage()[1].getCoordMakeManual().SetInitialize();

                    }
                    // Runs after the resets, so the data is already cleared by the time the mode
                    // changes and onCancel saves the settings and closes the menu.
                    switchView(m);
                }
            }
        });
    }

    /**
     * Changes the drawing view's mode, then closes the menu through onCancel so the settings are
     * saved as well.
     */
    private void switchView(ViewMode vm) {
        activity8.drawView.setViewMode(vm);
        onCancel();
    }

	/**
	 * Copies the three check boxes and the reference type back into the calculation config before
	 * popping the page, so the settings persist whichever way this menu closes. Returns 1.
	 */
	@Override
	public int onCancel() {
        // 積載ゲージの表示状態を設定する
        app.getCalcConfig().SetSekisaiGauge(((CheckBox)findViewById(R.id.chk_GaugeFlg)).isChecked());
        app.getCalcConfig().SetShowKeikyuu(((CheckBox)findViewById(R.id.chk_Keikyuu)).isChecked());
        app.getCalcConfig().SetKeikyuuShousuu(((CheckBox)findViewById(R.id.chk_KeikyuuShousuuFlg)).isChecked());
        // 基準
        if(kijunGroup.getCheckedRadioButtonId() == (R.id.radioKijunUI)){
            // Only the Kijun button stores 0; anything else, including no checked button (id -1),
            // stores 1.
            app.getCalcConfig().SetKijunType(0);
        }else{
            app.getCalcConfig().SetKijunType(1);
        }

        // The page is popped only after all settings are written.
        activity8.drawView.popPage();
		return 1;
	}

	/**
	 * OK behaves exactly like cancel: it saves the settings and closes.
	 */
	@Override
	public void onOk() {
        onCancel();
	}

	@Override
	public void onClick(View view) {
        // Clicks rejected by the global click guard are ignored entirely.
        if (!AppGlobals.ClickGuard.isAllowed()) return;

        // Default target mode; every branch that reaches switchView below assigns its own mode,
        // and every other branch returns early.
        ViewMode vm = ViewMode.VIEW_ACT_THREE;
        final String msg;
        int id = view.getId();
        if (id == R.id.btn_ChangeManual) {
            // 自動作成データをアプリで保持している場合は確認ダイアログを表示
            if (app.getDataStore().hasCircleData()) {
                msg = "自動作成したデータが消えます。\n宜しいでしょうか?";
                vm = ViewMode.VIEW_ACT_THREE;
                // Returning here leaves the switch to the dialog callback, which clears the
                // auto-made data first; with no such data the mode changes at once.
                showDeleteConfirm(msg, vm);
                return;
            } else {
                vm = ViewMode.VIEW_ACT_THREE;
            }
        } else if (id == R.id.btn_ChangeAuto) {
            // 手動で作成したデータがある場合は確認ダイアログを表示
            if (app.getDataStore().hasBasePoints()) {
                msg = "手動作成したデータが消えます。\n宜しいでしょうか?";
                // VIEW_ACT_FOUR is the mode whose confirmation resets the manual-made data in
                // showDeleteConfirm.
                vm = ViewMode.VIEW_ACT_FOUR;
                showDeleteConfirm(msg, vm);
                return;
            } else {
                vm = ViewMode.VIEW_ACT_FOUR;
            }
        } else if (id == R.id.btn_OpenCV) {
            vm = ViewMode.VIEW_ACT_FIVE;
        } else if (id == R.id.btn_Mail) {
            vm = ViewMode.VIEW_ACT_TWO;
        } else if (id == R.id.btn_Back) {
            vm = ViewMode.VIEW_ACT__OTHER;
        } else if (id == R.id.btn_SaveBitmap) {
            // Saves the bitmap cached for the current mode index, passing the config store's
            // bitmap value as the second argument. With no cached bitmap nothing is saved, and in
            // both cases the menu stays open.
            final PictureSaver saver = new PictureSaver(activity8);
            if (activity8.getSetupCache().bitmaps[app.getConfigStore().getMode()] != null) {
                saver.save(activity8.getSetupCache().bitmaps[app.getConfigStore().getMode()], app.getConfigStore().getBitmap());
            }
            return;
        } else if (id == R.id.btn_MemoryCheck) {
            // Reports the available memory and stays on the menu.
            new MemoryChecker(activity8).reportAvailableMemory();
            return;
        } else {
            // Ids not handled above do nothing.
            return;
        }

        // Reached by the mode-switch buttons, and by the manual and auto buttons only when no data
        // would be lost.
        switchView(vm);
	}

    /**
     * Each layout pass calls show2 and makes the view clickable; a clickable view consumes the
     * touches it receives.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        show2();
        this.setClickable(true);
    }
}
