/*
 * A full-screen container that shows one panel at a time, chosen by an integer type. showType
 * first hides and detaches whichever panels it holds. It then builds the view for the requested
 * type with the owning activity, adds it at full size, and records the type in currentType.
 * getBroadcastCode and confirmBackIfEditing read currentType to decide what a leave or back action
 * should do. getBroadcastCode may also ask the grid panels for their titles.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;

public class PageContainer extends AbsoluteLayout{

    /**
     * Each panel field holds the view that showType created for its type; showType checks them for
     * null before removing.
     */
    AttributeSettingView panelType1 = null;
    AttributeSettingsView panelType0 = null;

    /**
     * The type codes 0 to 15 passed to showType and compared with currentType; each one picks a
     * panel class in showType.
     */
    public static final int VIEW_TYPE_0 = 0;
    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    public static final int VIEW_TYPE_3 = 3;
    public static final int VIEW_TYPE_4 = 4;
    public static final int VIEW_TYPE_5 = 5;
    public static final int VIEW_TYPE_6 = 6;
    public static final int VIEW_TYPE_7 = 7;
    public static final int VIEW_TYPE_8 = 8;
    public static final int VIEW_TYPE_9 = 9;
    public static final int VIEW_TYPE_10 = 10;
    public static final int VIEW_TYPE_11 = 11;
    public static final int VIEW_TYPE_12 = 12;
    public static final int VIEW_TYPE_13 = 13;
    public static final int VIEW_TYPE_14 = 14;
    public static final int VIEW_TYPE_15 = 15;

    TapCountLayout panelType8 = null;
    SetRenzokuItemView panelType3 = null;
    DataFilterLayout panelType4 = null;
    DataListLayout panelType7 = null;
    FileOpenView captionPickerFive = null;
    ImageGridFileSelectView panelType9 = null;
    ImageGridLayout panelType14 = null;
    ZokuSelectView panelType10 = null;
    RecordListView panelType11 = null;
    DateOfKensyuuDayView panelType12 = null;
    ChouhyouConfigView panelType15 = null;

    /**
     * The activity cast from the constructor context; every panel is constructed with it, and the
     * back dialog calls its setViewMode.
     */
    ActKensyuuSystemActivity activity = null;
    FtpSettingView panelType13 = null;
    /**
     * -1 means no panel is shown; it gets a real type only after a panel has been added.
     */
    private int currentType = -1;


    public  int getCurrentType(){
        return currentType;
    }

    /**
     * The context must be an ActKensyuuSystemActivity, or the cast throws ClassCastException here.
     */
    public PageContainer(Context context) {
        super(context);
        this.activity = (ActKensyuuSystemActivity) context;
    }


    //タイプによってコンテナにレイアウトをセットします
    public void showType(int type) {
        try {
            // Every held panel is made invisible and detached before anything new is created, so
            // the new panel is the only one added by this call.
            if (panelType1 != null){
                panelType1.setVisibility(INVISIBLE);
                removeView(panelType1);
            }
            if (panelType0 != null){
                panelType0.setVisibility(INVISIBLE);
                removeView(panelType0);
            }
            if (panelType8 != null){
                panelType8.setVisibility(INVISIBLE);
                removeView(panelType8);
            }
            if (panelType3 != null){
                panelType3.setVisibility(INVISIBLE);
                removeView(panelType3);
            }
            if (panelType4 != null){
                panelType4.setVisibility(INVISIBLE);
                removeView(panelType4);
            }
            if (panelType7 != null){
                panelType7.setVisibility(INVISIBLE);
                removeView(panelType7);
            }
            if (captionPickerFive != null){
                captionPickerFive.setVisibility(INVISIBLE);
                removeView(captionPickerFive);
            }
            if (panelType9 != null){
                panelType9.setVisibility(INVISIBLE);
                removeView(panelType9);
            }
            if (panelType14 != null){
                panelType14.setVisibility(INVISIBLE);
                removeView(panelType14);
            }
            if (panelType10 != null){
                panelType10.setVisibility(INVISIBLE);
                removeView(panelType10);
            }
            if (panelType11 != null){
                panelType11.setVisibility(INVISIBLE);
                removeView(panelType11);
            }
            if (panelType12 != null){
                panelType12.setVisibility(INVISIBLE);
                removeView(panelType12);
            }
            if (panelType13 != null){
                panelType13.setVisibility(INVISIBLE);
                removeView(panelType13);
            }
            if (panelType15 != null){
                panelType15.setVisibility(INVISIBLE);
                removeView(panelType15);
            }

            // Clearing the references means the null checks above skip panels that are already
            // gone on the next call.
            panelType1 = null;
            panelType8 = null;
            panelType0 = null;
            panelType3 = null;
            panelType4 = null;
            captionPickerFive = null;
            panelType9 = null;
            panelType14 = null;
            panelType10 = null;
            panelType11 = null;
            panelType12 = null;
            panelType13 = null;
            panelType15 = null;

            // Reset before building, so if a constructor throws, the catch leaves currentType at
            // -1 rather than at the previous type.
            currentType = -1;
            ViewGroup obj = null;
            ViewGroup.LayoutParams objlp = null;
            if (type == VIEW_TYPE_1) {
                panelType1 = new AttributeSettingView(activity);
                obj = panelType1;
                // -1 for width and height is MATCH_PARENT, so the panel fills the container; the
                // other branches use the same size.
                objlp = new ViewGroup.LayoutParams(-1, -1);
            } else if (type == VIEW_TYPE_0) {
                panelType0 = new AttributeSettingsView(activity);
                obj = panelType0;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            } else if (type == VIEW_TYPE_2) {
                // This branch ends in return without adding a view, so after showType(2) the
                // container is empty and currentType stays -1.
                if (AppKensyuuApplication.pendingCount == 20) {

                }else {
                    int cnt = AppKensyuuApplication.pendingCount;
                }
                return;
            } else if (type == VIEW_TYPE_8){
                panelType8 = new TapCountLayout(activity);
                obj = panelType8;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            } else if (type == VIEW_TYPE_3){
                panelType3 = new SetRenzokuItemView(activity);
                // This panel is filled from AppKensyuuApplication.pendingCount before it is
                // attached.
                panelType3.populateItems(AppKensyuuApplication.pendingCount);
                obj = panelType3;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            } else if (type == VIEW_TYPE_4){
                panelType4 = new DataFilterLayout(activity);
                obj = panelType4;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            } else if (type == VIEW_TYPE_7){
                panelType7 = new DataListLayout(activity);
                obj = panelType7;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            } else if (type == VIEW_TYPE_5){
                // Types 5 and 6 add the view and set currentType themselves, then return, skipping
                // the shared addView at the end; the view is attached before setup runs.
                captionPickerFive = new FileOpenView(activity);
                addView(captionPickerFive, new ViewGroup.LayoutParams(-1, -1));
                currentType = type;

                // flag is true for type 5 (the add variant) and false for type 6 (the
                // replace-default variant); the caption differs to match, and the rest of the
                // configuration is identical.
                captionPickerFive.flag = true;
                // The ConfigStore limits the picker to "dnz" files, starting at the storage
                // documents directory, with folder-select mode and copy/rename both set to "0".
                ConfigStore cfg = new ConfigStore();
                cfg.setString("m_CaptionTitle", "Dnzファイル選択(追加)");
                cfg.setString("m_ExtArray", "dnz");
                cfg.setString("m_InitPath", FilePaths.getStorageDocsDir());
                cfg.setString("m_FolderSelectMode", "0");
                cfg.setString("COPY,RENAME許可", "0");
                captionPickerFive.setup(cfg);
                return;
            } else if (type == VIEW_TYPE_6){
                captionPickerFive = new FileOpenView(activity);
                addView(captionPickerFive, new ViewGroup.LayoutParams(-1, -1));
                currentType = type;

                captionPickerFive.flag = false;
                ConfigStore cfg = new ConfigStore();
                cfg.setString("m_CaptionTitle", "Dnzファイル選択(ﾃﾞﾌｫﾙﾄ入れ替え)");
                cfg.setString("m_ExtArray", "dnz");
                cfg.setString("m_InitPath", FilePaths.getStorageDocsDir());
                cfg.setString("m_FolderSelectMode", "0");
                cfg.setString("COPY,RENAME許可", "0");
                captionPickerFive.setup(cfg);
                return;
            } else if (type == VIEW_TYPE_9){
                panelType9 = new ImageGridFileSelectView(activity);
                obj = panelType9;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            }else if (type == VIEW_TYPE_14){
                panelType14 = new ImageGridLayout(activity);
                obj = panelType14;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            }else if (type == VIEW_TYPE_10){
                panelType10 = new ZokuSelectView(activity);
                obj = panelType10;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            }else if (type == VIEW_TYPE_11){
                panelType11 = new RecordListView(activity);
                obj = panelType11;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            }else if (type == VIEW_TYPE_12){
                panelType12 = new DateOfKensyuuDayView(activity);
                obj = panelType12;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            }else if (type == VIEW_TYPE_13){
                panelType13 = new FtpSettingView(activity);
                obj = panelType13;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            }else if (type == VIEW_TYPE_15){
                panelType15 = new ChouhyouConfigView(activity);
                obj = panelType15;
                objlp = new ViewGroup.LayoutParams(-1, -1);
            }else {
                return;
            }

            // Shared tail for the ordinary types; currentType is set only once addView has
            // succeeded.
            addView(obj, objlp);
            currentType = type;

        } catch (Throwable e) {
            // Any Throwable is logged with the requested type and swallowed, so the caller gets no
            // signal that the panel is missing.
            Log.e("PageContainer", "showType(" + type + ") failed", e);
        }
    }

    /**
     * Maps currentType to a code. Most form panels give "BroadEND", types 2 and 8 give
     * "BroadM_QUIT", and the grids 9 and 14 give their own restoreTitle result. -1 and any other
     * value give "". Example: after showType(8) this returns "BroadM_QUIT"; after showType(2) it
     * returns "" because currentType was left at -1.
     */
    public String getBroadcastCode() {
        String ret = "";

        if  (currentType == VIEW_TYPE_0 || currentType == VIEW_TYPE_1 || currentType == VIEW_TYPE_3 || currentType == VIEW_TYPE_4 || currentType == VIEW_TYPE_7
                || currentType == VIEW_TYPE_5 || currentType == VIEW_TYPE_6 || currentType == VIEW_TYPE_10 || currentType == VIEW_TYPE_11
                || currentType == VIEW_TYPE_12 || currentType == VIEW_TYPE_13|| currentType == VIEW_TYPE_15) {
            ret = "BroadEND";
        }

        else if  (currentType == VIEW_TYPE_2 || currentType == VIEW_TYPE_8){
            ret = "BroadM_QUIT";
        }
        else if  (currentType == VIEW_TYPE_9){
            // panelType9 is non-null here, because currentType becomes 9 only after showType has
            // created and added it; the same holds for panelType14 below.
            ret = panelType9.restoreTitle();
        }
        else if (currentType == VIEW_TYPE_14){
            ret = panelType14.restoreTitle();
        }
        return ret;
    }

    /**
     * Returns true only for type 1, after showing a discard-changes dialog, to tell the caller
     * that the back press was handled here. Returns false for every other type without doing
     * anything.
     */
    public boolean confirmBackIfEditing() {
        if (currentType == VIEW_TYPE_1){
            ResultCallback rc = new ResultCallback() {
                @Override
                public void DissmasFunction(Bundle extras, boolean actionDone) {
                    // The view mode is reset to -1 only when the dialog's extras carry result
                    // true; null extras or a false result leave the panel in place.
                    if (extras != null) {
                        if (extras.getBoolean("result")) {
                            activity.setViewMode(-1);
                        }
                    }
                }
            };
            DialogHelper.showTwoButtons(activity, "確認", "保存せず戻ります。よろしいですか？", "はい", "キャンセル", rc);
            return true;
        }
        return false;
    }
}
