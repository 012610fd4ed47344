/*
 * Hosts the main menu: a ViewFlipper of pages with five menu buttons, switched by button taps,
 * start-page buttons and horizontal swipes. Which layout is inflated, and which form view class
 * the training page uses, both depend on AppKensyuuApplication.pendingCount being 20, 10 or
 * something else. Every page change goes through refreshCurrentPage, which highlights the matching
 * menu button and then prepares the page just shown, such as the file chooser settings or the
 * training form. The first layout hides the view, scales the top button bar by device factors on
 * the UI handler, and then shows it again.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import zallavan.kensyuu.control.ScrollView2;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.geodesy.CommonUtil;

public class MainMenuView extends LinearLayout implements View.OnClickListener{
    
    /**
     * Cleared by the first changed layout so that scaling is scheduled only once.
     */
    boolean firstLayout = true;
    
    /**
     * The MENU_ values are child positions in the flipper and match the order of the five menu
     * buttons; the PAGE_ values are the same positions under the names used by refreshCurrentPage.
     */
    public static final int MENU_START = 0;
    public static final int MENU_NEW = 1;
    public static final int MENU_OPEN = 2;
    public static final int MENU_KENSYUU = 3;
    public static final int MENU_SETTEI = 4;
    
    public static final int PAGE_NEW = 1;
    public static final int PAGE_OPEN = 2;
    public static final int PAGE_KENSYUU = 3;

    ActKensyuuSystemActivity activity = null;

    /**
     * Animations are swapped onto the flipper before each page change; animTest and animTest2 are
     * the pair used by the menu buttons.
     */
    ViewFlipper flipper;
    Animation animInFromRight;
    Animation animOutToLeft;
    Animation animInFromLeft;
    Animation animOutToRight;
    Animation animTest;
    Animation animTest2;

    
    public MainMenuView(Context context) {
        super(context);

        
    	activity = (ActKensyuuSystemActivity) context;
    		
		LayoutInflater inflater = activity.getLayoutInflater();
        LayoutInflater.from(activity);
		
		ScrollView2 scrollV =null;
		
		
	    int hinsyuhantei = AppKensyuuApplication.pendingCount;
	    // With 20, 10 or 30 a different layout variant is inflated, and its ScrollView2 gets this
	    // view through setContent; any other value inflates no layout.
	    if (hinsyuhantei == 20){
	    	inflater.inflate(R.layout.lay_menu_yokoscroll, this);
	    	ViewflipStart visf;
	    	visf =(ViewflipStart)findViewById(R.id.viewflipstart_accesssser);
	    	if(visf !=null){
	    		scrollV = (ScrollView2)visf.findViewById(R.id.kensyuu_startstartx_scrollview2);
	    		scrollV.setContent(this);
	    	}
	    }else if(hinsyuhantei==10){

		   	inflater.inflate(R.layout.lay_menu_yokoscroll_s, this);
	    	kensyuuinitialView_s ISV_s;
	    	ISV_s =(kensyuuinitialView_s) findViewById(R.id.kensyuuInitialView_accesssser);
	    	if(ISV_s!=null){
		    	scrollV = (ScrollView2)ISV_s.findViewById(R.id.kensyuu_start_scrollview2s);
		    	scrollV.setContent(this);
	    	}
	    } else if(hinsyuhantei==30){

	    	inflater.inflate(R.layout.lay_menu_yokoscroll_h, this);
	    	kensyuuinitialView_h ISV_h;
	    	ISV_h =(kensyuuinitialView_h) findViewById(R.id.kensyuuInitialView_accesssser);
	    	if(ISV_h!=null){
		    	scrollV = (ScrollView2)ISV_h.findViewById(R.id.kensyuu_start_scrollview2h);
		    	scrollV.setContent(this);
	    	}
	    }


        flipper = (ViewFlipper) findViewById(R.id.viewflipper);
        
        // The file chooser page gets this view as its anchor when that page is present in the
        // inflated layout.
        fileopenview foview = (fileopenview) findViewById(R.id.fileview_accesssser);
        if(foview != null){
        	foview.setAnchorView(this);
        }
    	
        animInFromRight = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
        animInFromLeft = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
        animOutToLeft = AnimationUtils.loadAnimation(context, R.anim.out_to_left);
        animOutToRight = AnimationUtils.loadAnimation(context, R.anim.out_to_right);
        animTest = AnimationUtils.loadAnimation(context, R.anim.ytest);
        animTest2 = AnimationUtils.loadAnimation(context, R.anim.ytest2);
        
        // ボタン押下イベント
        findViewById(R.id.scv_menuStart).setOnClickListener(this);
        findViewById(R.id.scv_menuNew).setOnClickListener(this);
        findViewById(R.id.scv_menuOpen).setOnClickListener(this);
        findViewById(R.id.scv_menuKensyuu).setOnClickListener(this);
        findViewById(R.id.scv_menuSettei).setOnClickListener(this);

        // ページ数を取得する
        flipper.getChildCount();
        
        // メニューを表示する
        updateMenuButtons();
        
    }
    
	// インデックスを取得する
	public int getCurrentIndex(){
	    // Finds the flipper position of the shown child and maps positions 0 to 4 to themselves;
	    // any other result, including no match, gives 0.
	    View currentView = flipper.getCurrentView();
	    int childen = flipper.getChildCount();
		int res = -1;
		for(int i=0; i<childen; i++){
			if(currentView == flipper.getChildAt(i)){
				res = i;
				break;
			}
		}
		if(res==MENU_SETTEI) return 4;
		if(res==MENU_KENSYUU) return 3;
		if(res==MENU_OPEN) return 2;
		if(res==MENU_NEW) return 1;
		return 0;
	}
	
	/**
	 * Each start button moves to its page with the right-to-left animation; direction 1 leaves
	 * those animations in place in showPage. The end button closes the activity instead.
	 */
	public void onStartButton(int resId){
		if(resId==R.id.startbtn0){
    		flipper.setInAnimation(animInFromRight);
    		flipper.setOutAnimation(animOutToLeft);
			this.showPage(MENU_NEW, 1);
		}
		if(resId==R.id.startbtn1){
    		flipper.setInAnimation(animInFromRight);
    		flipper.setOutAnimation(animOutToLeft);
			this.showPage(MENU_OPEN, 1);
		}
		if(resId==R.id.startbtn2){
    		flipper.setInAnimation(animInFromRight);
    		flipper.setOutAnimation(animOutToLeft);
			this.showPage(MENU_SETTEI, 1);
		}
	
		if(resId==R.id.startgamen_ending){
			activity.finish();
		}
		
	}
    //==========================================
    // ページ移動する
    //==========================================
    public void showPage(int index, int direction){
    	// メニューボタンの場合
        if(direction==3){
        	flipper.setInAnimation(null);
            flipper.setOutAnimation(null);
        } else if(direction==2){
        	flipper.setInAnimation(animTest);
        	flipper.setOutAnimation(animTest2);
        }
        
		switch(index){
			case MENU_START:
				flipper.setDisplayedChild(index);
				break;
			case PAGE_NEW:
				flipper.setDisplayedChild(index);
				break;
			case PAGE_OPEN:
				flipper.setDisplayedChild(index);
				break;
			case PAGE_KENSYUU:
				flipper.setDisplayedChild(index);
				break;
			default:
				flipper.setDisplayedChild(index);
				break;
		}
		refreshCurrentPage();
    }
    
    //==============================
    // ページのビュを取得する
    //==============================
    public View getCurrentView(){
    	return flipper.getCurrentView();
    }
    
    //==============================
    // メニューボタンの表示を更新する
    //==============================
    public void updateMenuButtons(){
    	// All five buttons are first reset to the inactive drawable with their indicator hidden,
    	// then the one for the current index gets the active drawable and a visible indicator, so
    	// exactly one is highlighted.
    	int currentPageIndex = this.getCurrentIndex();
    	findViewById(R.id.scv_menuStartcvff).setVisibility(View.INVISIBLE);
    	findViewById(R.id.scv_menuNewcvff).setVisibility(View.INVISIBLE);
    	findViewById(R.id.scv_menuOpencvff).setVisibility(View.INVISIBLE);
    	findViewById(R.id.scv_menuKensyuucvff).setVisibility(View.INVISIBLE);
    	findViewById(R.id.scv_menuSetteicvff).setVisibility(View.INVISIBLE);
	    	findViewById(R.id.scv_menuStart).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring2));
	    	findViewById(R.id.scv_menuNew).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring2));
	    	findViewById(R.id.scv_menuOpen).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring2));
	    	findViewById(R.id.scv_menuKensyuu).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring2));
	    	findViewById(R.id.scv_menuSettei).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring2));

    	if(currentPageIndex==0){
    		findViewById(R.id.scv_menuStart).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring1));
        	findViewById(R.id.scv_menuStartcvff).setVisibility(View.VISIBLE);
    	}
    	if(currentPageIndex==1){
    		findViewById(R.id.scv_menuNew).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring1));
        	findViewById(R.id.scv_menuNewcvff).setVisibility(View.VISIBLE);
    	}
    	if(currentPageIndex==2){
    		findViewById(R.id.scv_menuOpen).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring1));
        	findViewById(R.id.scv_menuOpencvff).setVisibility(View.VISIBLE);
    	}
    	if(currentPageIndex==3){
    		findViewById(R.id.scv_menuKensyuu).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring1));
        	findViewById(R.id.scv_menuKensyuucvff).setVisibility(View.VISIBLE);
    	}
    	if(currentPageIndex==4){
    		findViewById(R.id.scv_menuSettei).setBackgroundDrawable(getResources().getDrawable(R.drawable.buttoncoloring1));
        	findViewById(R.id.scv_menuSetteicvff).setVisibility(View.VISIBLE);
    	}
    }
    
    //==============================
    // 現在のページ情報を更新する
    //==============================
    public void refreshCurrentPage(){
    	// Runs after every page change, whether it came from a button or a swipe, so the menu
    	// highlight and page contents follow the shown page.
    	updateMenuButtons();
    	
        View currentView = this.getCurrentView();
        
        int index = this.getCurrentIndex();
        
        if(index==-1){ return; }
        
        // activity.checkInitialView runs for every page except the training page.
        if(index != PAGE_KENSYUU){
            activity.checkInitialView();
        }
        
        // プロジェクト選択画面
        if(index==PAGE_OPEN){
        	// The chooser is configured each time the page is shown: it lists csv and ksv files
        	// starting in the documents folder, with folder select mode "0" and the copy and
        	// rename flag set to "1".
        	fileopenview foview = (fileopenview) currentView;
        	 ConfigStore cs = new ConfigStore();
             cs.setString("m_CaptionTitle", "プロジェクト選択");
             cs.setString("m_ExtArray", "csv,ksv");
             String initPath =FilePaths.getStorageDocsDir();
             cs.setString("m_InitPath", initPath);
             cs.setString("m_FolderSelectMode", "0");
             cs.setString("COPY,RENAME許可", "1");
        	 foview.loadSettings(cs);
        }
        // 研修画面の場合
        if(index==PAGE_KENSYUU){
        	
            // Chooses the form view class with the same pendingCount test as the constructor, so
            // the cast matches the inflated layout; values other than 20 and 10 use the _h class.
            int hinsyuhantei = AppKensyuuApplication.pendingCount;
            if(hinsyuhantei==20){
                kensyuuinitialView isv =(kensyuuinitialView) currentView;
                // When activity.isTitleEmpty() is true the form's inputs are disabled and its
                // loader is passed true; otherwise inputs are enabled and the loader is passed
                // false.
                if(activity.isTitleEmpty()){
                	isv.setInputsEnabled(false);
                	isv.loadFormFields(true);
                } else {
                	isv.setInputsEnabled(true);
                	isv.loadFormFields(false);
                }
            }else if(hinsyuhantei==10){
            	
                kensyuuinitialView_s isv_s =(kensyuuinitialView_s) currentView;
                if(activity.isTitleEmpty()){
                	isv_s.setControlsEnabled(false);
                	isv_s.populateViews(true);
                } else {
                	isv_s.setControlsEnabled(true);
                	isv_s.populateViews(false);
                }
            }else{
            	
                kensyuuinitialView_h isv_h =(kensyuuinitialView_h) currentView;
                if(activity.isTitleEmpty()){
                	isv_h.setControlsEnabled(false);
                	isv_h.fillSpinners(true);
                } else {
                	isv_h.setControlsEnabled(true);
                	isv_h.fillSpinners(false);
                }
            }
        }
        // 設定画面
        if(index==MENU_SETTEI){
        	// The settings page is scrolled back to the top each time it is shown.
        	ScrollView setteiView = (ScrollView) currentView.findViewById(R.id.setteigamenviewLayout);
			setteiView.smoothScrollTo(0, 0);
        }
        if(index==PAGE_NEW){
        	((newfileview)currentView).updateVisibility();
        }
    }
    
    //========================================
    // メニューボタンの押下時に呼ばれる
    //========================================
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Menu buttons always use direction 2, the animTest pair.
		if(id==R.id.scv_menuStart){
			this.showPage(MENU_START, 2);
		}
		if(id==R.id.scv_menuNew){
			this.showPage(MENU_NEW, 2);
		}
		if(id==R.id.scv_menuOpen){
			this.showPage(MENU_OPEN, 2);
		}
		if(id==R.id.scv_menuKensyuu){
			this.showPage(MENU_KENSYUU, 2);
		}
		if(id==R.id.scv_menuSettei){
			this.showPage(MENU_SETTEI, 2);
		}
	}
	
	//====================================================
	// サイズ調整
	//====================================================
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
 
		// Scaling is applied only to the top button bar, and activity.traceFlickerActive is set
		// once that bar is visible again.
		if (changed && firstLayout) {

			// サイズの補正値の計算、サイズの補正
			firstLayout = false;
            final MainMenuView goyosyuView = this;
            goyosyuView.setVisibility(View.INVISIBLE);
			activity.uiHandler.post(new Runnable(){
                @Override
                public void run() {
                    NumberCodec sizeTextX = new NumberCodec();
                    NumberCodec sizeTextY = new NumberCodec();
                    DeviceInfo.applyScale(sizeTextX, sizeTextY);
            		double densityWidth = sizeTextX.getValue();
            		double densityHeight = sizeTextY.getValue();
            		
                    View gsv = goyosyuView.findViewById(R.id.lay_menu_topbuttons);
            		CommonUtil.scaleTextSize(gsv, (float)densityWidth);
            		CommonUtil.scaleLayout(gsv, (float)densityHeight);
            		
            		goyosyuView.setVisibility(View.VISIBLE);
            		
            		activity.traceFlickerActive = true;
                }
            });
		}
		super.onLayout(changed, l, t, r, b);
	}

    /**
     * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
     */
    private float m_touchStartX;
        @Override
         public boolean onTouchEvent(MotionEvent event) {
            // タッチイベントに応じて処理を呼び出す
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // タッチ開始位置を保存
                m_touchStartX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // タッチ終了位置を取得し、開始位置との差を計算
                final float x = event.getX();

                DisplayMetrics metrics = DeviceInfo.displayMetrics;
                int screenWidth = metrics.widthPixels;
                // A swipe must cover at least 40% of the screen width; on a 1080 px wide screen
                // that is 432 px. A shorter move changes nothing.
                double minFlip = screenWidth * 0.4;
                final float diffX = Math.abs(x - m_touchStartX);

                // 最低距離以上スワイプしていたら実行
                if (diffX >= minFlip) {
                    // Moving the finger leftward shows the next page and rightward the previous
                    // one; ViewFlipper wraps from the last page to the first and back.
                    if (m_touchStartX > event.getX()) {
                        // スワイプ（画面は右→左）
                        flipper.setInAnimation(animInFromRight);
                        flipper.setOutAnimation(animOutToLeft);
                        
                        flipper.showNext(); //アニメーションしながら表示

                        // 画面切り替え時の処理
                        this.refreshCurrentPage();
   
                    } else if (m_touchStartX < event.getX()) {
                        // スワイプ（画面は左→右）
                        flipper.setInAnimation(animInFromLeft);
                        flipper.setOutAnimation(animOutToRight);
                        
                        flipper.showPrevious(); //アニメーションしながら表示

                        // 画面切り替え時の処理
                        this.refreshCurrentPage();
                    }
                }
                break;
            default:
                break;
            }
             // Returning true for every event, ACTION_DOWN included, is what makes Android deliver
             // the matching ACTION_UP to this view.
             return true;
         }

}
