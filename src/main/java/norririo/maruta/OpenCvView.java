/*
 * Shows an overlay with one back button, which switches the drawing view to VIEW_ACT__OTHER and
 * pops the page; onCancel and onOk pop the page without changing the mode.
 */
package norririo.maruta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import norririo.maruta.screen.OverlayView;
import norririo.maruta.screen.PageContainer;

public class OpenCvView extends OverlayView implements View.OnClickListener {
    /**
     * Cast from the constructor's context, so this view must be built from an
     * ActFreedPictActivity.
     */
    private ActFreedPictActivity activity9 = null;

    public OpenCvView(Context familyStoneContents) {
        super(familyStoneContents);
        activity9 = (ActFreedPictActivity) familyStoneContents;
        initViews(familyStoneContents);
    }

    private void initViews(Context familyStoneContents) {
        LayoutInflater layoutInflater = (LayoutInflater) familyStoneContents
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(
                R.layout.br_opencv, this, true);

        Button btnCVSet = (Button) findViewById(R.id.btn_back);
        btnCVSet.setOnClickListener(this);
    }

    @Override
    public int onCancel() {
        activity9.drawView.popPage();
        return 1;
    }

    @Override
    public void onOk() {
        activity9.drawView.popPage();
    }

    @Override
    public void onClick(View view) {
        // Clicks on other ids are ignored.
        if (view.getId() == R.id.btn_back) {
            activity9.drawView.setViewMode(PageContainer.ViewMode.VIEW_ACT__OTHER);
            activity9.drawView.popPage();
        }
    }

    /**
     * Each layout pass calls show2 and makes the view clickable, so it consumes the touches it
     * receives.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        show2();
        this.setClickable(true);
    }
}
