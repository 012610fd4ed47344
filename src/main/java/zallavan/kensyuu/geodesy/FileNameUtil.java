/*
 * Splits path strings into drive, directory, base name and extension, and lists directory entries
 * filtered by a wildcard pattern or an extension list. It also reads file size and modification
 * time, and builds numbered file names. The two listing methods store their filter settings in
 * instance fields before calling File.list, because the anonymous filters read those fields.
 * getPathPart picks or joins the four pieces that splitPathParts returns.
 */
package zallavan.kensyuu.geodesy;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameUtil {

    private String[] extensions=null;
    private int filterMode=0;

    public static final int PART_DRIVE=0;
    public static final int PART_DIRECTORY=1;
    public static final int PART_NAME=2;
    public static final int PART_EXTENSION=3;
    public static final int PART_BASE_NAME=4;
    public static final int PART_FULL_NAME=5;


    /**
     * Maps the constants onto the pieces as written. PART_FULL_NAME gives the drive prefix,
     * PART_DRIVE the directory, PART_DIRECTORY the base name, PART_NAME the extension with its
     * dot, PART_EXTENSION the base name plus extension, and PART_BASE_NAME the path without
     * extension. Any other value gives null; for "C:/a/b.txt", PART_NAME returns ".txt".
     */
    public static String getPathPart(String strPath,int iType){


        String pathPart[]=splitPathParts(strPath);



        if(iType==PART_FULL_NAME)
            return pathPart[0];
        if(iType==PART_NAME)
            return pathPart[3];
        if(iType==PART_DRIVE)
            return pathPart[1];
        if(iType==PART_DIRECTORY)
            return pathPart[2];
        if(iType==PART_EXTENSION)
            return pathPart[2]+pathPart[3];
        if(iType==PART_BASE_NAME)
            return pathPart[0]+pathPart[1]+pathPart[2];

        return null;
    }

    /**
     * Lowercased wildcard pattern read by the listFilesBySuffix filter; it must be set before
     * File.list runs.
     */
    protected String targetSuffix="";

    /**
     * Lists files in the directory from CommonUtil.getPathPart(..., PART_DRIVE) that match the
     * name up to its last 'c' plus "*.jpg". It takes the largest number CommonUtil.extractAbsInt
     * finds in their names and appends that plus one and strExt; with no matches the number is 1.
     * sbError is cleared first, and on any exception it receives a message while the method
     * returns an empty string.
     */
    public static String generateSequentialName(String strOrigFileName,StringBuilder sbError){



        sbError.setLength(0);


        String nameOnly=CommonUtil.getPathPart(strOrigFileName,PART_DIRECTORY).toLowerCase();
        String strExt=CommonUtil.getPathPart(strOrigFileName,PART_NAME).toLowerCase();
        int index=nameOnly.lastIndexOf("c");


        // With no 'c', or with '_' right after it, the name is rebuilt with "c1" appended and run
        // through the method again.
        if(index==-1)
            return generateSequentialName( CommonUtil.getPathPart(strOrigFileName,PART_DRIVE)+nameOnly+"c1"+strExt,sbError );

        try{
            // If 'c' is the last character this substring throws, and the catch turns that into
            // the empty-string result.
            String strNumberPortion=nameOnly.substring( index+1,index+2 );

            if(strNumberPortion.compareTo("_")==0)
                return generateSequentialName( CommonUtil.getPathPart(strOrigFileName,PART_DRIVE)+nameOnly+"c1"+strExt,sbError );



            String strTmpl= nameOnly.substring( 0,index+1 ) + "*.jpg";
            String strHeader= nameOnly.substring( 0,index+1 );
            int maxId=0;

            FileNameUtil fUtil=new FileNameUtil();
            String sameHeaderList[]=fUtil.listFilesBySuffix( CommonUtil.getPathPart(strOrigFileName,PART_DRIVE), strTmpl );


            for(String strSame:sameHeaderList){
                int nId=0;

                nId= CommonUtil.extractAbsInt( CommonUtil.getPathPart( strSame,PART_BASE_NAME ));
                if(nId>maxId)
                    maxId=nId;
            }

            String strNewFullPath=CommonUtil.getPathPart(strOrigFileName,PART_DRIVE)+strHeader+String.valueOf( 1+maxId )+strExt;
            return strNewFullPath;



        }
        catch(Throwable ex){
            sbError.append( "ファイル名決定においてエラーが発生しました" );
        }


        return "";
    }


    /**
     * Takes everything through the first ':' as drive, through the last slash or backslash as
     * directory (separator kept), and from the last '.' as extension (dot kept). "C:/a/b.txt"
     * gives ["C:", "/a/", "b", ".txt"], and a missing piece is an empty string. A dot in a
     * directory name is ignored because the directory is removed first.
     */
    public static String[] splitPathParts( String strPath ){



        String strFolderName ="";
        String strExt="";
        String strBase="";

        int idx = strPath.indexOf( ':' );
        if(idx!=-1) {
            strBase = strPath.substring( 0, idx + 1 );
            strPath = strPath.substring( idx + 1 );
        }


        idx = Math.max( strPath.lastIndexOf( '\\' ),strPath.lastIndexOf( '/' ) );
        if(idx!=-1) {
            strFolderName = strPath.substring( 0, idx  + 1 );
            strPath = strPath.substring( idx  + 1 );
        }
        idx = strPath.lastIndexOf( '.' );
        if(idx!=-1) {
            strExt = strPath.substring( idx );
            strPath = strPath.substring( 0, idx );
        }

        String[] parts=new String[4];
        parts[0]=strBase;
        parts[1]=strFolderName;
        parts[2]=strPath;
        parts[3]=strExt;
        return parts;


    }


    /**
     * Inner non-static class, so each instance needs an enclosing FileNameUtil, which getFileInfo
     * supplies.
     */
    public class FileInfo{
        public String path;
        public long size;
        public long lastModified;
    }

    //指定パスの中にある、指定の名前のファイルの情報一覧を取得します
    public FileInfo[] listFileInfos(String strPath,String[] extentions){
        // Each entry of extentions is a file name passed to getFileInfo with strPath. Its length
        // is read before the try, so a null array throws. Any failure inside the loop returns an
        // empty array rather than a partial one.
        int nCount=extentions.length;


        try{
            FileInfo[] infoList=new FileInfo[nCount];
            for(int idx=0;idx<nCount;idx++){
                infoList[idx]=getFileInfo(strPath,extentions[idx]);
            }

            return infoList;
        }
        catch(Exception ex){}
        catch(Throwable ex){}

        return new FileInfo[0];

    }


    //指定パスの中にある、指定のパターンとマッチするファイルの名前一覧を取得します（ディレクトリは除きます）
    public String[] listFilesBySuffix(String strPath,final String strSuff){
        // Clears the extension list and stores the lowercased pattern for the filter. Entry names
        // are lowercased too, so matching ignores case.
        extensions=null;
        targetSuffix=strSuff.toLowerCase();


        File file=new File(strPath);
        String nameList[]=file.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                boolean bExists=false;
                try{
                    // Any exception from the matcher counts as no match.
                    bExists= WildcardMatcher.matchWildcard( s.toLowerCase(),  targetSuffix);
                }
                catch(Throwable ex){}

                if(!bExists)
                    return false;
                // The filter's file argument is the directory being listed, so the entry path is
                // rebuilt here to exclude subdirectories.
                String strFullPath=file.toString()+"/"+s;

                File subFile=new File(strFullPath);
                return !(subFile.isDirectory());


            }
        });
        // File.list returns null when the path is not a readable directory; callers get an empty
        // array instead.
        if(nameList==null)
            return new String[0];
        return nameList;
    }


    //指定パスの中にある、指定の拡張子とマッチするファイルの名前一覧を取得します
    public String[] listFilesByExtensions(String strPath,String[] extentions,int nMode){
        // Stores lowercased copies of the extensions and the mode for the filter; a null list
        // accepts every name. nMode 0 keeps only files, 2 only directories, and any other value
        // keeps every entry that passes the extension test.
        extensions=null;
        filterMode=nMode;
        if(extentions!=null){
            extensions=new String[extentions.length];
            int nCount=extentions.length;
            for(int idx=0;idx<nCount;idx++){
                extensions[idx]=new String( extentions[idx].toLowerCase());
            }
        }



        File file=new File(strPath);
        String nameList[]=file.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // PART_NAME yields the extension with its dot, compared case-insensitively with
                // "." plus each entry, so "IMG.JPG" matches "jpg". A name without a dot has an
                // empty extension and matches no entry.
                String strExt=getPathPart( s,PART_NAME );
                boolean bExists=false;
                if(extensions!=null){
                    int nCount=extensions.length;
                    for(int idx=0;idx<nCount;idx++){
                        if(strExt.compareToIgnoreCase( "."+extensions[idx] )==0){
                            bExists=true;
                            break;
                        }
                    }
                }
                else
                    bExists=true;
                if(!bExists)
                    return false;


                if(filterMode==0){
                    String strFullPath=file.toString()+"/"+s;

                    File subFile=new File(strFullPath);
                    return !(subFile.isDirectory());
                }
                if(filterMode==2){
                    String strFullPath=file.toString()+"/"+s;

                    File subFile=new File(strFullPath);
                    return (subFile.isDirectory());

                }
                else{
                    return true;
                }

            }
        });
        if(nameList==null)
            return new String[0];
        return nameList;

    }

    //指定ファイル名のファイルサイズを取得します
    public FileInfo getFileInfo(String strPath,String strName){

        // path is set to the name with extension but no directory, via PART_EXTENSION. File.length
        // and lastModified return 0 for a missing file, so a missing file is not an error here.
        File file=new File(strPath+"/"+strName);

        FileInfo fInfo=new FileInfo();
        fInfo.path=getPathPart( strName,PART_EXTENSION );
        fInfo.size=file.length();
        fInfo.lastModified=file.lastModified();
        return fInfo;

    }

}
