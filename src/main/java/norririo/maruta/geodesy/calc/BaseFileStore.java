/*
 * Wraps java.io.File existence checks and deletion, and hands text reading to FileUtil.
 */
package norririo.maruta.geodesy.calc;

import android.content.Context;

import java.io.File;

import norririo.maruta.base.FileUtil;

/**
 * ファイルの削除・存在確認・読み込みです. FileStoreがアプリのファイル領域のパスを付けて使います.
 */
public class BaseFileStore {
    public Context context = null;

    public void deleteFile(String path) {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
    }

    public boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * テキストファイルを読みます. dstがnullなら読めるかどうかだけを返します.
     */
    public boolean readTextFile(String path, StringBuilder dst) {
        // A null dst is replaced with a throwaway buffer, so the call reads the file only for its
        // success result.
        return FileUtil.readTextFile(path, dst != null ? dst : new StringBuilder());
    }
}
