/*
 * Lists the entries of one folder, filtered by extension and by whether each entry is a directory,
 * and gathers name, size and modification time for the listed files. It also splits path strings
 * into drive, folder, base name and extension. GetFileList stores the lowercased extensions and
 * the mode in instance fields that its filter callback reads, so the two share state for the
 * length of a call. FileCutter3 builds every result from splitPath, and GetFileData uses it to
 * keep only the name plus extension.
 */
package be.solvifen.mailsousin.base;

import java.io.File;
import java.io.FilenameFilter;

public class JFileSearch {

public static final int FCCUT3_PATHONLY = 0;
public static final int FCCUT3_FILEONLY = 1;
public static final int FCCUT3_EXTONLY = 2;
public static final int FCCUT3_FILEEXT = 3;
public static final int FCCUT3_CUTEXT = 4;
public static final int FCCUT3_DRIVEONLY = 5;

public JFileSearch() {
	m_GetFileList_Ext2 = null;
	m_directry_mode = 0;
}


/**
 * directry_mode 0 keeps only non-directories, 2 keeps only directories, and any other value keeps
 * both. A null ext2 accepts every extension. Returns an empty array when the folder cannot be
 * listed.
 */
public String[] GetFileList(String findfolder,String[] ext2,int directry_mode) {
	m_GetFileList_Ext2 = null;
	m_directry_mode = directry_mode;
	if(ext2 != null) {
		m_GetFileList_Ext2 = new String[ext2.length];
		int i = 0;
		for(String element2 : ext2){
			m_GetFileList_Ext2[i] = new String(element2.toLowerCase());
			i++;
		}
	}
	File dir = new File( findfolder );
	String[] filelist = dir.list(new FilenameFilter() {
		@Override
		public boolean accept(File filepass, String filename){
			String ext2 = FileCutter3(filename, FCCUT3_EXTONLY);
			boolean bb;
			if( m_GetFileList_Ext2 != null ) {
				bb = false;
				for (String element : m_GetFileList_Ext2) {
					// Extensions are compared with their leading dot, so a stored "txt" matches
					// "report.TXT", whose extension part is ".TXT". A name with no dot has an
					// empty extension and matches no listed extension.
					if(ext2.compareToIgnoreCase("." + element) == 0){
						bb = true;break;
					}
				}
			}else bb = true;
			if(bb == true) {
				if( m_directry_mode == 0 ) {
					String files = filepass.toString() + "/" + filename;
					File work			= new File( files );
					boolean isFolder	= work.isDirectory();
					if( isFolder == false ) return true;
					else return false;
				}else if( m_directry_mode == 2 ) {
					String files = filepass.toString() + "/" + filename;
					File work			= new File( files );
					boolean isFolder	= work.isDirectory();
					if(isFolder == true) return true;
					else return false;
				}else{
					return true;
				}
			}else return false;
		}
	});
	if( filelist == null ) return new String[0];
	return filelist;
}

/**
 * Returns null for a mode outside 0 to 5. Example: "C:/a/b.txt" gives "C:" for mode 5, "/a/" for
 * 0, "b" for 1, ".txt" for 2, "b.txt" for 3 and "C:/a/b" for 4.
 */
public static String FileCutter3(String pFullPath, int filemode) {
	String[] str = splitPath(pFullPath);
	if		(filemode == FCCUT3_DRIVEONLY)	return str[0];
	else if (filemode == FCCUT3_EXTONLY)		return str[3];
	else if (filemode == FCCUT3_PATHONLY)	return str[1];
	else if (filemode == FCCUT3_FILEONLY)	return str[2];
	else if (filemode == FCCUT3_FILEEXT)		return str[2] +str[3];
	else if (filemode == FCCUT3_CUTEXT)		return str[0] +str[1] +str[2];
	else											return null; // mode ERROR!
}
/**
 * Splits at the first colon, then at the last slash or backslash, then at the last dot. Each part
 * keeps its separator and missing parts are empty strings, so the four parts always join back to
 * the input, and a dot inside a folder name stays in the path part.
 */
public static String[] splitPath(String pFullPath)
{
	String	p = pFullPath;
	int		i;
	String	sdrv = "", spath = "", sfname = "", sext = "";

	if((i = p.indexOf(':')) != -1) {
		sdrv = p.substring(0,i+1);
		p = p.substring(i+1);
	}
	i = Math.max(p.lastIndexOf('\\'), p.lastIndexOf('/'));
	if(i != -1) {
		spath = p.substring(0,i+1);
		p = p.substring(i+1);
	}
	i = p.lastIndexOf('.');
	if(i != -1) {
		sext = p.substring(i);
		p = p.substring(0, i);
	}
	sfname = p;
	return new String[]{sdrv,spath,sfname,sext};
}
/**
 * File.length and lastModified report 0 when the file does not exist.
 */
public JFileStruct2 GetFileData(String pFilePath, String pFullFileName) {
	File f = new File( pFilePath + "/" + pFullFileName );
	JFileStruct2 r = new JFileStruct2();
	r.m_filename = FileCutter3(pFullFileName, FCCUT3_FILEEXT);
	r.m_filesize = f.length();
	r.m_lastDate = f.lastModified();
	return r;
}
/**
 * Any exception or error inside the loop yields an empty array rather than a partial one.
 */
public JFileStruct2[] GetFileDatas( String pFilePath, String[] pFullFileNames ) {
	int fcount	 = pFullFileNames.length;
	try {
		JFileStruct2[] r = new JFileStruct2[fcount];
		for( int loop1 = 0 ; loop1 < fcount ; loop1++ ) {
			r[loop1] = GetFileData(pFilePath, pFullFileNames[loop1]);
		}
		return r;
	} catch (Exception e0) {
		return new JFileStruct2[0];
	} catch (Throwable t) {
		return new JFileStruct2[0];
	}
}
/**
 * Non-static inner class, so each instance needs an enclosing JFileSearch. m_lastDate holds the
 * lastModified value in epoch milliseconds.
 */
public class JFileStruct2 {
	public String	m_filename;
	public long		m_lastDate;
	public long		m_filesize;
};

/**
 * Overwritten by each GetFileList call and read by its filter; null means no extension filter.
 */
private String[]	m_GetFileList_Ext2;
private int			m_directry_mode;

}
