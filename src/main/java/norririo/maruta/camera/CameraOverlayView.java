/*
 * Sits above the camera preview as a RelativeLayout inflated from R.layout.main, with a shutter
 * button, a dropdown menu and three seek bars. The picture-size bar stores the chosen size in
 * CameraActivity.picWidth/picHeight and rebuilds the preview list to sizes of the same ratio; the
 * preview bar stores DeviceInfo.previewWidth/Height and restarts the preview after a one-second
 * pause. The pixel bar keeps a level 0 to 9 in the activity's prefs, which getPixelValue turns
 * into 10 to 100. onDraw paints a red circle for each marker in CameraActivity.previewState, and
 * the first layout hides the view until its text and views are rescaled.
 */
package norririo.maruta.camera;

import norririo.maruta.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import norririo.maruta.camera.model.EndianDouble;
import norririo.maruta.camera.model.PointL;
import norririo.maruta.camera.ui.DialogHelper;
import norririo.maruta.camera.util.CommonUtils;
import norririo.maruta.ui.spinner.DropdownButton;

public class CameraOverlayView extends RelativeLayout implements View.OnClickListener  {

    CameraActivity activity = null;
    /**
     * Level 0 to 9; the default 5 gives a pixel value of 60.
     */
    private int pixelLevel = 5;

    boolean firstTime = true;

    public int touchX = -1;
    public int touchY = -1;
    /**
     * Preview sizes matching the selected picture size's ratio; replaced each time showPictureSize
     * runs.
     */
    ArrayList<PointL> previews = new ArrayList<>();

    public CameraOverlayView(Context context ) {
        super(context);
        // A ViewGroup skips onDraw by default; this turns it on so the markers are painted.
        setWillNotDraw(false);
        // Any failure here, such as a context that is not a CameraActivity, ends setup silently
        // and leaves the rest unwired.
        try {
            activity = (CameraActivity) context;
            activity.getLayoutInflater();
            inflate(context, R.layout.main, this);

            ImageButton cameraButtton = (ImageButton) findViewById(R.id.cameraimageButton);
            cameraButtton.setAdjustViewBounds(true);
            cameraButtton.setScaleType(ImageView.ScaleType.FIT_XY);
            cameraButtton.setImageResource(R.drawable.camera);

            cameraButtton.setOnClickListener(this);
            findViewById(R.id.br_wk_menubtn).setOnClickListener(this);
            setupMenu();

            // Clickable panels consume taps on them instead of letting them fall through to views
            // below.
            findViewById(R.id.linearLayout_nontap1).setClickable(true);
            findViewById(R.id.linearLayout_nontap2).setClickable(true);
            findViewById(R.id.linearLayout_nontap3).setClickable(true);

            SeekBar seekBarPicsize = (SeekBar) findViewById(R.id.seekBarPicsize);
            SeekBar seekBarPrevsize = (SeekBar) findViewById(R.id.seekBarPrevsize);
            SeekBar seekBarPixel = (SeekBar) findViewById(R.id.seekMarutaPixBar);

            // The default "-1" is outside 0 to 9, so the level stays at 5; a non-numeric value
            // throws and ends setup.
            String spixelLevel = CameraActivity.prefs.getOr("marutapixcel" , "-1");
            int itemp = Integer.parseInt(spixelLevel);
            if(itemp >= 0 && itemp < 10){
                pixelLevel = itemp;
            }
            seekBarPixel.setMax(9);
            seekBarPixel.setProgress(pixelLevel);

            int numSizes = DeviceInfo.pictureSizes.size();

            if(numSizes == 0){
                seekBarPicsize.setVisibility(View.INVISIBLE);
            }else {
                // The maximum is size minus one so each progress value is a valid index into
                // pictureSizes.
                seekBarPicsize.setMax(numSizes - 1);

                // カメラビューのレイアウトが終わるまで待ってから解像度を表示します
                Runnable runnable = new Runnable(){
                    @Override
                    public void run() {
                        // Polls every 15 ms until the camera container has finished layout, then
                        // shows the first size and restarts the preview at once. cameraView exists
                        // here because initViews builds it before this view.
                        if (activity.cameraView.needsLayout) {
                            CameraActivity.uiHandler.postDelayed(this, 15);
                        } else {
                            showPictureSize(0, true);
                        }
                    }
                    };
                CameraActivity.uiHandler.postDelayed(runnable, 1);
            }


            // All three listeners share one body that branches on the bar's id, so each takes only
            // its own branch.
            seekBarPicsize.setOnSeekBarChangeListener(
                   new SeekBar.OnSeekBarChangeListener(){
                       @Override
                       public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                       try {
                           int id = seekBar.getId();

                           if(id == R.id.seekBarPicsize){
                               showPictureSize(progress, false);
                           }else if(id == R.id.seekBarPrevsize){
                               showPreview(progress, false);
                           }else {
                               // Pixel-bar branch: keeps the level, stores it as a string,
                               // refreshes the label and writes the store to file.
                               pixelLevel = progress;
                               CameraActivity.prefs.putString("marutapixcel" , String.valueOf(pixelLevel));
                               updatePixelText();
                               CameraActivity.clearInnerData();
                           }
                       }catch (Throwable txx){}
                       }

                       @Override
                       public void onStartTrackingTouch(SeekBar seekBar) {    }

                       @Override
                       public void onStopTrackingTouch(SeekBar seekBar) {  }
                   }
               );
            seekBarPrevsize.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener(){
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                            try {
                                int id = seekBar.getId();

                                if(id == R.id.seekBarPicsize){
                                    showPictureSize(progress, false);
                                }else if(id == R.id.seekBarPrevsize){
                                    showPreview(progress, false);
                                }else {
                                    pixelLevel = progress;
                                    CameraActivity.prefs.putString("marutapixcel" , String.valueOf(pixelLevel));
                                    updatePixelText();
                                    CameraActivity.clearInnerData();
                                }
                            }catch (Throwable txx){}
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {    }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {  }
                    }
            );
            seekBarPixel.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                            try {
                                int id = seekBar.getId();

                                if(id == R.id.seekBarPicsize){
                                    showPictureSize(progress, false);
                                }else if(id == R.id.seekBarPrevsize){
                                    showPreview(progress, false);
                                }else {
                                    pixelLevel = progress;
                                    CameraActivity.prefs.putString("marutapixcel" , String.valueOf(pixelLevel));
                                    updatePixelText();
                                    CameraActivity.clearInnerData();
                                }
                            }catch (Throwable txx){}
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {    }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {  }
                    }
            );

            updatePixelText();

        }catch (Throwable tx){}
    }

    /**
     * Rebuilt after each simulate-mode toggle so the label shows the current ON or OFF state.
     */
    private void setupMenu() {
        try {
            DropdownButton menu = (DropdownButton) findViewById(R.id.br_wk_menubtn);

            ArrayList<String> menuList = new ArrayList<>();
            menuList.add("設定");

            String mode = "SIMUモード切替";
            boolean btemp = CameraActivity.prefs.getBoolean("シミュレートモード");

            if(btemp == false){
                mode += "(現在OFF)";
            }else{
                mode += "(現在ON)";
            }
            menuList.add(mode);

            menuList.add("終わる");
            menu.setDirectSelect(true);
            menu.resetItems(menuList);
        }catch (Throwable tx){};
    }

    private void updatePixelText(){
        TextView textViewmaruta = (TextView) findViewById(R.id.textViewmaruta);
        textViewmaruta.setText(String.format("およその丸太pixcel値(%d)" , getPixelValue()));
    }

    public int getPixelValue(){
        // Maps level 0 to 9 onto 10 to 100, e.g. level 5 gives 10 * 6 = 60.
        int result =  10 * (pixelLevel + 1);
        return   result;
    }

    public void setTouchPoint(int x, int y){
        touchX = x;
        touchY = y;
    }

    /**
     * Restarts the preview rather than hiding it; posted with a delay by showPreview.
     */
    protected Runnable hidePreviewTask = new Runnable(){
        @Override
        public void run(){
            activity.restartPreview();
        }
    };

    /**
     * value must index previews; a value past its end throws here. The casts to int drop any
     * fraction before the megapixel and ratio math.
     */
    protected void showPreview(int value, boolean immediateShow){
        double dll;
        int il;
        il = (int) previews.get(value).x;
        dll = (int) previews.get(value).x;

        int il2 = (int) previews.get(value).y;
        double dll2 = (int) previews.get(value).y;

        TextView textPicText = (TextView) findViewById(R.id.textViewPrevText);
        // For 1920*1080 this reads "preview(1920*1080) 2.1M 比1.778".
        textPicText.setText(String.format("preview(%d*%d) %.1fM 比%.3f",
                        il, il2, ((dll * dll2) / 1e6), (dll / dll2)
        ));

        // プレビューのサイズを変更します
        DeviceInfo.previewWidth = il;
        DeviceInfo.previewHeight = il2;

        // プレビューを再起動します。
        CameraActivity.uiHandler.removeCallbacks(hidePreviewTask);

        // With any earlier pending restart removed first, a drag restarts the preview once, one
        // second after the last change; immediateShow skips the wait.
        if (immediateShow) {
            activity.restartPreview();
        } else {
            CameraActivity.uiHandler.postDelayed(hidePreviewTask, 1000);
        }

    }

     void initPreviewBar(ArrayList<PointL> previews){
        try {
            SeekBar sb = (SeekBar) findViewById(R.id.seekBarPrevsize);
            int numSizes = previews.size();

            if (numSizes == 0) {
                sb.setVisibility(View.INVISIBLE);
            } else {
                sb.setMax(numSizes - 1);
                // If progress changes here, the listener's showPreview(0, false) posts a restart;
                // the showPreview call that follows cancels it.
                sb.setProgress(0);
            }
        }catch (Throwable tx){}
    }

    /**
     * For 4000*3000 the label reads "解像度(4000*3000) 12.0M 比1.333". An index out of range throws
     * and is swallowed.
     */
    protected void showPictureSize(int value, boolean immediateShow){
        try {

            double dll;
            int il;
            TextView textPicText = (TextView) findViewById(R.id.textViewPicText);
            il = (int) DeviceInfo.pictureSizes.get(value).x;
            dll = DeviceInfo.pictureSizes.get(value).x;

            int il2 = (int) DeviceInfo.pictureSizes.get(value).y;
            double dll2 = DeviceInfo.pictureSizes.get(value).y;
            textPicText.setText(String.format("解像度(%d*%d) %.1fM 比%.3f",
                            il, il2, ((dll * dll2) / 1e6), (dll / dll2)
            ));

            CameraActivity.picWidth = il;
            CameraActivity.picHeight = il2;

            previews = DeviceInfo.getPreviewSizesMatchingRatio(il, il2);
            int s1 = previews.size();
            // With no preview of matching ratio, the preview bar and preview size keep their
            // previous values.
            if(s1 == 0){ return; }

            initPreviewBar(previews);
            showPreview(0, immediateShow);
        }catch (Throwable tx){}
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.cameraimageButton){
            // Plays tone 4, then isCameraReady takes the picture and a false result shows the
            // error toast.
            CommonUtils.playTone(4);
            if(activity.isCameraReady() == false){
                Toast.makeText(activity, "Camera Error(Shot)", Toast.LENGTH_LONG).show();
            }

        }else if(id == R.id.br_wk_menubtn){

            DropdownButton db = (DropdownButton) view;
            // A new listener is set on every tap before the list is shown.
            db.setListener(new DropdownButton.OnChoiceListener() {
                @Override
                public void onItemChosen(DropdownButton db2) {
                    String selected = db2.selectedValue;

                    if(selected.compareTo("設定") == 0){
                        DialogHelper.showMessage(activity, "設定", "現在、設定はありません。");
                    }
                    else if(selected.compareTo("終わる") == 0){
                        activity.finish();
                    }
                    else if(selected.indexOf("SIMUモード切替") == 0){
                        boolean btemp = false;
                        btemp = CameraActivity.prefs.getBoolean("シミュレートモード");

                        if(btemp == false){
                            CameraActivity.prefs.putBoolean("シミュレートモード" , true);
                            Toast.makeText(activity, "シミュモードONにしました", Toast.LENGTH_SHORT).show();
                        }else {
                            CameraActivity.prefs.putBoolean("シミュレートモード" , false);
                            Toast.makeText(activity, "シミュモードOFFにしました", Toast.LENGTH_SHORT).show();
                        }
			            // Writes the toggled flag to file, then rebuilds the menu so the label
			            // matches.
			            CameraActivity.clearInnerData();
                        setupMenu();
                    }
                }
            });
            db.showFor(view);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // With no markers nothing is drawn, and super.onDraw is skipped as well.
        if(CameraActivity.previewState.markers.size() == 0) {
            return;
        }

        Paint p = new Paint();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(200,0,0));
        paint.setStrokeWidth(3);

        int numCircles = CameraActivity.previewState.markers.size();
        for(int i=0; i<numCircles; i++){
            // Each marker's x and y give the centre and z the radius, drawn as a 3-pixel red
            // outline.
            canvas.drawCircle(CameraActivity.previewState.markers.get(i).x,
                    CameraActivity.previewState.markers.get(i).y,
                    CameraActivity.previewState.markers.get(i).z,
                    paint);
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // First layout only: the view is hidden and the posted task runs after this pass, scaling
        // text sizes by the first factor and the views by the second before showing the view
        // again.
        if(firstTime){
            setVisibility(View.INVISIBLE);
            CameraActivity.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    EndianDouble res1 = new EndianDouble();
                    EndianDouble res2 = new EndianDouble();
                    DeviceInfo.computeScaleFactors(res1, res2);

                    CommonUtils.scaleTextSizes(CameraOverlayView.this, (float) res1.getValue());
                    CommonUtils.scaleView(CameraOverlayView.this, (float) res2.getValue());
                    setVisibility(View.VISIBLE);
                }
            });
        }

        firstTime = false;
    }
}
