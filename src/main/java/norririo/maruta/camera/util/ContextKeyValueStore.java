/*
 * Resolves store file names against the app's private files directory, kept in a static base path
 * shared by all instances; init must run first to set that path and the context that
 * KeyValueStore.save uses.
 */
package norririo.maruta.camera.util;

import android.content.Context;

public class ContextKeyValueStore extends KeyValueStore {

    private static String baseDir = "";

    public void init(Context context) {
        context.getFilesDir();
        baseDir = context.getFilesDir().toString() + "/";
        this.context = context;
    }

    @Override
    public void deleteFile(String path) {
        // A path that already starts with the base directory passes through unchanged, so load's
        // internal save of baseDir + path is not prefixed twice.
        String result = baseDir + path;
        if (path.indexOf(baseDir) == 0) {
            result = path;
        }

        super.deleteFile(result);
    }

    @Override
    public boolean save(String path) {
        String result = baseDir + path;
        if (path.indexOf(baseDir) == 0) {
            result = path;
        }
        boolean status = super.save(result);
        return status;
    }

    public boolean load(String path) {
        return super.load(baseDir + path, null);
    }
}
