/*
 * Resolves configuration file names against the app's private files directory, which init sets,
 * before handing them to ConfigStore.
 */
package norririo.maruta.base;

import android.content.Context;

public class AppConfigStore extends ConfigStore {
  private static String baseDir="";

  public void init(Context context) {
    context.getFilesDir();
    baseDir=context.getFilesDir().toString()+"/";
    this.context=context;
  }

  @Override
  public boolean load(String conffile) {
    return super.load(baseDir+conffile);
  }

  @Override
  public void deleteFile(String conffile) {
    // Names that already carry the prefix are left alone, because ConfigStore.load passes its
    // prefixed name back into save when the file is missing.
    if(conffile.indexOf(baseDir)!=0) {
      conffile=baseDir+conffile;
    }
    super.deleteFile(conffile);
  }

  @Override
  public boolean save(String conffile) {
    if(conffile.indexOf(baseDir)!=0) {
      conffile=baseDir+conffile;
    }
    return super.save(conffile);
  }

}
