/*
 * Front end over a ThumbnailCache. setPaths replaces the cache with a new one holding the given
 * paths, preload starts background loading, and getThumbnail polls a path's state. Every method
 * checks for a null cache, since a cache exists only after initCache, setPaths or cancelAndReset.
 */
package zallavan.kensyuu.thumbnail;

import android.graphics.Bitmap;

import zallavan.kensyuu.data2.IntHolder;
import zallavan.kensyuu.geodesy.Callback;

import java.util.ArrayList;

/**
 * サムネイルのキャッシュ管理と取得を担当する。
 */
public class ThumbnailLoader {

    ThumbnailCache cache = null;

    /** キャッシュを初期化（空の ThumbnailCache を生成） */
    public void initCache() {
        cache = new ThumbnailCache();
    }

    /** サムネイル一覧を設定してキャッシュをリセット */
    public void setPaths(ArrayList<String> paths) {
        cancelAndReset();
        if (cache != null) {
            cache.setEntries(paths);
        }
    }

    /** バックグラウンド読み込みを中止してキャッシュを再初期化 */
    public void cancelAndReset() {
        if (cache != null) {
            // Marks the old cache as cancelled, so its coordinator thread stops at its next batch
            // boundary; the new cache starts with no entries.
            cache.cancelled = true;
        }
        initCache();
    }

    /** 画像パスからサムネイルを取得（キャッシュ済みなら即座に返す） */
    public Bitmap getThumbnail(String path, IntHolder resultArg) {
        if (cache != null) {
            return cache.getCachedThumbnail(path, resultArg);
        }
        // -1 matches the cache's code for an unknown path.
        resultArg.setValue(-1);
        return null;
    }

    /**
     * バックグラウンドでサムネイルをバッチ読み込み。
     * @param threadcount 同時実行スレッド数
     * @param callback 完了後に呼ぶコールバック
     * @param arg コールバックに渡す値
     */
    public void preload(int threadcount, Callback callback, int arg) {
        if (cache != null) {
            cache.loadAsync(threadcount, callback, arg);
        }
    }
}
