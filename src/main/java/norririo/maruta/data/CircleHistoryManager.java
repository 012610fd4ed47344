/*
 * Keeps recognition snapshots and applies one of them, a merge of them, or a group from the
 * verification file to the current wood's coordinate manager. selectStep maps an index to a
 * source: 0 to 5 pick a single snapshot, 6 and 7 call buildCircles with and without its stricter
 * pass, and 8 and 9 load the two groups from the verification file. It then passes the circles to
 * applyCircles and refreshes the activity after 100 ms. buildCircles rejects circles through
 * hasOverlap, which measures overlap depth with findOverlaps. The wood is the one given by the
 * configuration store's mode.
 */
package norririo.maruta.data;

import android.widget.Toast;

import java.util.ArrayList;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.GeometryUtil;
import norririo.maruta.base.primitiv.Candidate;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;

public class CircleHistoryManager {
    private ArrayList<Record> snapshots = new ArrayList<>();
    private ActFreedPictActivity activity   = null;
    private SousekiApplication app = null;
    /**
     * The last chosen source index. A negative argument to selectStep leaves it as it is, so that
     * call reapplies the previous choice.
     */
    private int currentIndex = 0;

    // 隣接円で半径を再計算する
    private boolean radiusByRinsetu = false;
    public CircleHistoryManager(ActFreedPictActivity act){
        activity = act;
        app = (SousekiApplication)activity.getApplication();
    }

    /**
     * Overlap depth is the sum of the radii minus the centre distance. Radii 10 and 8 with centres
     * 15 apart give 3, which is listed with its index; 20 apart gives -2, which is skipped. An
     * identical circle is skipped only when ignoreRadius is true. Otherwise a target that is
     * itself in the list overlaps itself by twice its radius.
     */
    private ArrayList<Candidate> findOverlaps(ArrayList<JDCircleKeikyuu> circles,
                                              JDCircleKeikyuu target, boolean ignoreRadius) {
        ArrayList<Candidate> candidates = new ArrayList<>();
        for (int i = 0; i < circles.size(); i++) {
            JDCircleKeikyuu otherCircle = circles.get(i);
            if (otherCircle.x == target.x &&
                    otherCircle.y == target.y &&
                    otherCircle.radius == target.radius & ignoreRadius)
                continue;
            double distance = GeometryUtil.distance(otherCircle.x, otherCircle.y, target.x, target.y);
            double overlap = otherCircle.radius + target.radius - distance;
            if (overlap > 0.0) {
                Candidate cand = new Candidate();
                cand.setDistance(overlap);
                cand.setIndex(i);
                candidates.add(cand);
            }
        }
        return candidates;
    }

    /**
     * A null list does nothing. Otherwise both makers are reset, then the list goes to the
     * default-index maker, radii are optionally recomputed, CalcJushuSplit runs and the Keikyuu
     * values for the mode's wood are updated.
     */
    private void applyCircles(ArrayList<JDCircleKeikyuu> circles){
        if(circles != null){
            int defIdx = app.getConfigStore().getMode();
            CCoordinateManage coordManage = app.getDataStore().getCoordManage(defIdx);
            CoordMakerHolder[] maker = coordManage.GetCoordMakeManage();
            maker[0].getCoordMakeAuto().SetInitialize();
            maker[1].getCoordMakeAuto().SetInitialize();
            CCoordMakeAuto coordAuto = maker[SousekiApplication.defaultIndex()].getCoordMakeAuto();
            coordAuto.SetCircleList(circles);

            if (radiusByRinsetu) {
                // 隣接円で全円の半径再計算
                coordManage.ChangeCircleRadiusByRinsetuCircle(null, true);
            }
            coordManage.CalcJushuSplit(defIdx);
            app.getDataStore().updateCircleKeikyuuByIndex(defIdx,-1, false);
        }
    }

    /**
     * True when any overlap is deeper than radius × marginRatio. With ratio 0.4 and radius 10 the
     * limit is 4, so a depth of 5 counts and a depth of 4 does not. Ratio 0.0 counts any overlap.
     */
    private boolean hasOverlap(ArrayList<JDCircleKeikyuu> circles, JDCircleKeikyuu candidate1,
                                              double marginRatio, boolean ignoreRadius) {
        ArrayList<Candidate> keyCandidate = findOverlaps(circles, candidate1, ignoreRadius);
        if(keyCandidate.size() > 0) {
            boolean infringe = false;
            for (Candidate candKey : keyCandidate) {
                if(candKey.getDistance() > (candidate1.radius * marginRatio)){
                    infringe = true;
                    break;
                }
            }
            if(infringe) return true;
        }
        return false;
    }

    // 記録を消す
    public void clear(){
        snapshots.clear();
    }

    // スナップショットを選択状態にする　selectedIdx<0の場合はcurrentIndexを変更しない
    public void selectStep(int selectedIdx){
        int defIdx = app.getConfigStore().getMode();
        // Indexes 8 and 9 read the file, so they work with no snapshots. Any other call with no
        // snapshots shows the toast and returns before the refresh.
        if(selectedIdx == 8 || selectedIdx == 9 || snapshots.size() > 0) {
            ArrayList<JDCircleKeikyuu> circles = new ArrayList<>();
            if(selectedIdx >= 0)
                currentIndex = selectedIdx;
            if(currentIndex <= 5){
                // An index past the snapshot count gives null, so applyCircles does nothing, but
                // the refresh below still runs. A found snapshot is cloned so applying it leaves
                // the record unchanged.
                Record record = currentIndex < snapshots.size() ? snapshots.get(currentIndex) : null;
                if(currentIndex >= snapshots.size())
                    circles = null;
                if(record != null){
                    for(JDCircleKeikyuu circle : record.getKeikyuuList()){
                        circles.add(circle.clone());
                    }
                }
            }
            else if(currentIndex == 6) {
                // 全スナップショットを合成
                circles = buildCircles(true);
            }
            else if(currentIndex == 7){
                // 全スナップショットを合成（用済み円を消さない）
                circles = buildCircles(false);
            }
            else if(currentIndex == 8 || currentIndex == 9){
                CCoordinateManage coordManage = app.getDataStore().getCoordManage(defIdx);
                // The file name is a part taken from the current wood's file path, with ".txt"
                // added, inside VERIFY_DATA_PATH.
                coordManage.GetVerification().load(SousekiApplication.VERIFY_DATA_PATH + "/" + norririo.maruta.base.FileUtil.getPathPart(app.getCalcConfig().GetWoodMaster().get(defIdx).GetFilePath(), 1) + ".txt");
                ArrayList<CircleKeikyuuList> keyCirclePairs = coordManage.GetVerification().getGroups();
                // If there are not exactly two groups, circles stays the empty list and an empty
                // list is applied. The same happens for indexes above 9. Unlike indexes 0 to 5,
                // groups are applied without cloning.
                if(keyCirclePairs.size() == 2) {
                    CircleKeikyuuList foundCircles = null;
                    if(currentIndex == 8)
                        foundCircles = keyCirclePairs.get(0);
                    else
                        foundCircles = keyCirclePairs.get(1);
                    circles = foundCircles.getKeikyuuList();
                }
            }
            applyCircles(circles);
        }
        else{
            Toast.makeText(activity, "認識を行ってください", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.getEditMode().applyToOtherWoods(defIdx,100);

        // 更新
        activity.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.getPictureSelector().drawAutoResult();
                activity.getSetupCache().refresh();
            }
        }, 100);
    }

    // スナップショットを追加する
    public void addSnapshot(Record record){
        // Stores a new Record built from the argument rather than the argument itself.
        snapshots.add(new Record(record));
    }

    public void setRadiusByRinsetu(boolean radiusByRinsetu) {
        this.radiusByRinsetu = radiusByRinsetu;
    }

    public int getSnapshotCount() {
        return snapshots.size();
    }

    // 合成
    public ArrayList<JDCircleKeikyuu> buildCircles(boolean completeMode) {
        ArrayList<JDCircleKeikyuu> finalList = new ArrayList<>();
        ArrayList<JDCircleKeikyuu> finalTmp = new ArrayList<>();

        int s = snapshots.size();
        // The loop stops before the last snapshot, so with 0 or 1 snapshots the result is empty.
        // With 5 snapshots, i runs from 0 to 3 and the stricter test applies at i = 2.
        for (int i = 0; i < s - 1; i++) {
            Record record = snapshots.get(i);
            if (record != null) {
                finalTmp.clear();
                for (JDCircleKeikyuu keyCircle : record.getKeikyuuList()) {
                    // 用済み判定（一周目は無条件で追加)
                    if (i == 0
                            || (
                            !hasOverlap(finalList, keyCircle, 0.4, false)
                                    &&
                                    (
                                            !completeMode ||
                                                    (i != s - 3 ||
                                                            (!hasOverlap(finalList, keyCircle, 0.0, false)
                                                                    && !hasOverlap(record.getKeikyuuList(), keyCircle, 0.0, true))
                                                    )
                                    ))
                            ) {
                        // Circles are held back until the whole snapshot is checked, so circles
                        // from one snapshot are tested only against earlier snapshots.
                        finalTmp.add(keyCircle);
                    }
                }
                for (JDCircleKeikyuu keyCircle : finalTmp) {
                    finalList.add(keyCircle.clone());
                }
            }
        }
        return finalList;
    }
}
