/*
 * Resolves file names against the app's internal files directory, then hands them to the
 * BaseFileStore operations. init must run before the other methods, since it sets the shared
 * prefix and the context.
 */
package norririo.maruta.geodesy.calc;

import android.content.Context;

public class FileStore extends BaseFileStore {

    /**
     * The field is static, so one init call sets the prefix for every instance.
     */
    private static String basePath = "";

    public void init(Context context){
        context.getFilesDir();
        basePath = context.getFilesDir().toString() + "/";
        this.context = context;
    }

    @Override
    public void deleteFile(String fileName) {

        String targetFileName = basePath + fileName;
        // A name that already starts with the base path is used as is, so it is not prefixed
        // twice.
        if (fileName.indexOf(FileStore.basePath) == 0) {
            targetFileName = fileName;
        }
        super.deleteFile(targetFileName);
    }

    @Override
    public boolean fileExists(String fileName) {
        String targetFileName = basePath + fileName;
        if (fileName.indexOf(FileStore.basePath) == 0) {
            targetFileName = fileName;
        }
        return super.fileExists(targetFileName);
    }

    public boolean readFile(String fileName) {
        // Applies the same prefix rule as deleteFile and fileExists, then reads the file as text
        // through the base class.
        return super.readTextFile(fileName.indexOf(FileStore.basePath) == 0 ? fileName : basePath + fileName, null);
    }
}
