/*
 * Keeps one child view per screen id and shows a screen by tearing down every managed view and
 * building the requested one. openPage first lets the PageContainer base handle the id. Only if
 * that fails does it clear all screens, move currentPage into savedPage, and create and add the
 * views for the target id. SCREEN_31 gets two stacked views, and SCREEN_OVERLAY can adopt a view
 * passed in by the caller. clearPage detaches and closes views, or only forgets them, and -1
 * targets every screen; getCurrentOverlay maps currentPage back to the view that openPage built.
 */
package norririo.maruta.screen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import norririo.maruta.CalcResultView;
import norririo.maruta.MenuView;
import norririo.maruta.NinshikiConfigView;
import norririo.maruta.OpenCvView;
import norririo.maruta.PictEditView;
import norririo.maruta.SousaPanelView;
import norririo.maruta.WoodSplitConfigView;
import norririo.maruta.selectpicture.PictureGridView;

public class ScreenManager extends PageContainer {
    /**
     * Screen ids, each matched by a case in openPage, clearPage and getCurrentOverlay; SCREEN_30
     * has no view of its own.
     */
    public static final int SCREEN_30 = 30;
    public static final int SCREEN_31 = 31;
    public static final int SCREEN_34 = 34;
    public static final int SCREEN_35 = 35;
    public static final int SCREEN_36 = 36;
    public static final int SCREEN_37 = 37;
    public static final int SCREEN_38 = 38;
    public static final int SCREEN_39 = 39;
    public static final int SCREEN_OVERLAY = 1000;

    /**
     * At most one instance of each view exists at a time, and null means that screen is not built.
     */
    protected PictEditView listView = null;
    protected SousaPanelView secondaryView = null;
    protected CalcResultView detailView = null;
    protected MenuView galleryView = null;
    protected OpenCvView settingsView = null;
    protected WoodSplitConfigView shareView = null;
    protected NinshikiConfigView helpView = null;
    protected PictureGridView pickerView = null;
    protected PictOverlayView overlayView = null;


    public ScreenManager(Activity context){
        super(context);
        // activity is an inherited field; openPage passes it to every view constructor.
        this.activity = context;
    }

    public SousaPanelView getSecondaryView() {
        return this.secondaryView;
    }


    @Override
    public void clearPage(int pageId, boolean inDelete) {
        // The base class clears its own state for the id first; the branches below then release
        // the views this class owns.
        super.clearPage(pageId, inDelete);

        // pageId -1 passes every check below, so one call clears all screens.
        if (pageId == SCREEN_30) {
            // SCREEN_30には管理するビューがない
        } else if (pageId == SCREEN_31 || pageId == -1) {
            // With inDelete the view is hidden, detached from this container and closed; without
            // it only the reference is dropped, and the view stays attached.
            if (listView!=null) {
                if (inDelete) {
                    listView.setVisibility(View.INVISIBLE);
                    this.removeView(listView);
                    listView.close();
                }
                listView = null;
            }
            if (secondaryView!=null) {
                if (inDelete) {
                    secondaryView.setVisibility(View.INVISIBLE);
                    this.removeView(secondaryView);
                    secondaryView.close();
                }
                secondaryView = null;
            }
        }
        // These are separate ifs rather than else-ifs, so -1 reaches every block.
        if (pageId == SCREEN_34 || pageId == -1) {
            if (detailView!=null) {
                if (inDelete) {
                    detailView.setVisibility(View.INVISIBLE);
                    this.removeView(detailView);
                    detailView.close();
                }
                detailView = null;
            }
        }
        if (pageId == SCREEN_35 || pageId == -1) {
            if (galleryView!=null) {
                if (inDelete) {
                    galleryView.setVisibility(View.INVISIBLE);
                    this.removeView(galleryView);
                    galleryView.close();
                }
                galleryView = null;
            }
        }
        if (pageId == SCREEN_36 || pageId == -1) {
            if (settingsView!=null) {
                if (inDelete) {
                    settingsView.setVisibility(View.INVISIBLE);
                    this.removeView(settingsView);
                    settingsView.close();
                }
                settingsView = null;
            }
        }
        if (pageId == SCREEN_37 || pageId == -1) {
            if (shareView!=null) {
                if (inDelete) {
                    shareView.setVisibility(View.INVISIBLE);
                    this.removeView(shareView);
                    shareView.close();
                }
                shareView = null;
            }
        }
        if (pageId == SCREEN_38 || pageId == -1) {
            if (helpView!=null) {
                if (inDelete) {
                    helpView.setVisibility(View.INVISIBLE);
                    this.removeView(helpView);
                    helpView.close();
                }
                helpView = null;
            }
        }
        if (pageId == SCREEN_39 || pageId == -1) {
            if (pickerView!=null) {
                if (inDelete) {
                    pickerView.setVisibility(View.INVISIBLE);
                    this.removeView(pickerView);
                    pickerView.close();
                }
                pickerView = null;
            }
        }
        if (pageId == SCREEN_OVERLAY || pageId == -1) {
            if (overlayView!=null) {
                if (inDelete) {
                    overlayView.setVisibility(View.INVISIBLE);
                    this.removeView(overlayView);
                    overlayView.close();
                }
                overlayView = null;
            }
        }
    }

    @Override
    public boolean showPage(int pageId) {
        return openPage(pageId, null);
    }

    @Override
    public boolean openPage(int pageId, OverlayView page)
    {
        // When the base class handles the id, this class builds nothing and returns that result
        // directly.
        boolean result = super.openPage(pageId, page);
        if (result) {
            return result;
        }

        try {
            // Every managed screen, including the one now shown, is torn down before building, so
            // reopening the same id creates fresh views.
            clearPage(SCREEN_30, true);
            clearPage(SCREEN_31, true);
            clearPage(SCREEN_34, true);
            clearPage(SCREEN_35, true);
            clearPage(SCREEN_36, true);
            clearPage(SCREEN_37, true);
            clearPage(SCREEN_38, true);
            clearPage(SCREEN_39, true);
            clearPage(SCREEN_OVERLAY, true);

            // currentPage stays -1 until a case below sets it, so an unknown id or a thrown
            // exception leaves no page selected and makes the method return false.
            this.savedPage = this.currentPage;
            this.currentPage = -1;

            switch (pageId) {
                case SCREEN_31:
                    if (listView == null) {
                        listView = new PictEditView(this.activity);
                        // MATCH_PARENT makes each screen fill the container.
                        this.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    this.currentPage = pageId;

                    // SCREEN_31 adds a second full-size view after listView, so it draws on top of
                    // it; getSecondaryView exposes this view.
                    if (secondaryView == null) {
                        secondaryView = new SousaPanelView(this.activity);
                        this.addView(secondaryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    break;
                case SCREEN_34:
                    if (detailView == null) {
                        detailView = new CalcResultView(this.activity);
                        this.addView(detailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    this.currentPage = pageId;
                    break;
                case SCREEN_35:
                    if (galleryView == null) {
                        galleryView = new MenuView(this.activity);
                        this.addView(galleryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    this.currentPage = pageId;
                    break;
                case SCREEN_36:
                    if (settingsView == null) {
                        settingsView = new OpenCvView(this.activity);
                        this.addView(settingsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    this.currentPage = pageId;
                    break;
                case SCREEN_37:
                    if (shareView == null) {
                        shareView = new WoodSplitConfigView(this.activity);
                        this.addView(shareView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    this.currentPage = pageId;
                    break;
                case SCREEN_38:
                    if (helpView == null) {
                        helpView = new NinshikiConfigView(this.activity);
                        this.addView(helpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    this.currentPage = pageId;
                    break;
                case SCREEN_39:
                    if (pickerView == null) {
                        pickerView = new PictureGridView(this.activity);
                        this.addView(pickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    this.currentPage = pageId;
                    break;
                case SCREEN_OVERLAY:
                    // A supplied page is cast to PictOverlayView, and a different OverlayView type
                    // throws, which is caught below. Here the supplied page is neither added nor
                    // given a container; a newly created overlay gets this as its container and is
                    // added.
                    if (page != null) {
                        overlayView = (PictOverlayView)page;
                    } else {
                        overlayView = new PictOverlayView(this.activity);
                        overlayView.container = this;
                        this.addView(overlayView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    this.currentPage = pageId;
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            // 画面生成に失敗した場合はページ未選択のままにする
        }

        // True only when a case above set currentPage.
        return (this.currentPage != -1);
    }

    @Override
    public int getCurrentPage() {
        return this.currentPage;
    }

    @Override
    public OverlayView getCurrentOverlay() {
        // An overlay known to the base class takes precedence over the screen views.
        OverlayView ret = super.getCurrentOverlay();
        if (ret != null) {
            return ret;
        }

        int current = getCurrentPage();
        // SCREEN_31 maps to listView, not secondaryView; SCREEN_30 and unknown ids give null.
        switch (getCurrentPage()) {
            case SCREEN_31:
                ret = listView;
                break;
            case SCREEN_34:
                ret = detailView;
                break;
            case SCREEN_35:
                ret = galleryView;
                break;
            case SCREEN_36:
                ret = settingsView;
                break;
            case SCREEN_37:
                ret = shareView;
                break;
            case SCREEN_38:
                ret = helpView;
                break;
            case SCREEN_39:
                ret = pickerView;
                break;
            case SCREEN_OVERLAY:
                ret = overlayView;
                break;
            default:
                break;
        }
        return ret;
    }

    public boolean isDismissable() {
        return false;
    }
}
