/*
 * Builds and probes file paths on the device. getFile resolves a storage root through getPath,
 * creates the directory chain and returns the target File without creating the file itself.
 * findDir and findFiles walk the file system recursively within fixed depth limits. The remaining
 * methods are thin helpers for free space, existence checks, deletion and writing text.
 */
package tordetia.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

@SuppressLint("SdCardPath")
public final class FILphone {
	
	/**
	 * Defaults to EXTERNAL memory and a millisecond timestamp as the name. ext is appended after a
	 * dot, so the arguments ("logs", "a", "txt") give <root>/logs/a.txt.
	 */
	public static File getFile(Context context,GEN.Memory memory,String directory,String fileName,String ext){
		String pathFile="";

		if (memory==null) memory=GEN.Memory.EXTERNAL;	 
		if (fileName==null) fileName=""+System.currentTimeMillis();
		if (ext!=null) fileName+="."+ext;

		pathFile=getPath(context,memory);
		if (directory!=null) pathFile+="/"+directory;
		
		// mkdirs creates only the directory; creating the file is left to the caller.
		File f=new File(pathFile); f.mkdirs();
		Log.e("FILphone/getFile",pathFile);
		
		if (fileName!=null) pathFile+="/"+fileName;
    	f=new File(pathFile);
    	return f;
	}
	public static File findDir(Context context,String dirName){
		return FILphone.findDir(context,dirName,null,0);
	}
	/**
	 * index becomes 1 at "/" and the search returns null once it passes 3, so it matches
	 * directories at most three levels below the root. The first match found in depth-first
	 * listing order wins.
	 */
	private static File findDir(Context context,String dirName,File root,int index){
		index++;
		if (index>3) return null;
		if (root==null) root=new File("/");
		if (root.listFiles()!=null){
			for (File dir:root.listFiles()){
				if (dir!=null && dir.isDirectory()){	
					String dirStr=dir.getName();
					// Skips names shorter than three characters, names starting with a dot, and
					// names whose first three letters appear in the list, such as "system" and
					// "product".
					if (dirStr.length()<3 || ("etc pro sys lib dev".contains(dirStr.substring(0,3)) || ".".contains(dirStr.substring(0,1)))){
						continue;
					}
					if (dir.getName().compareTo(dirName)==0) return dir;
					dir=FILphone.findDir(context,dirName,dir,index);	
					if (dir!=null) return dir;
				}
			}
		}
		return null;
	}
	/**
	 * Searches /mnt first, and searches /storage only when /mnt yields nothing.
	 */
	public static ArrayList<File> findFiles(Context context,String text) {
		ArrayList<File> files=new ArrayList<File>();
		files=FILphone.findFile(context, text, new File("/mnt"),0,files);
		if (files.size()==0) files=FILphone.findFile(context, text, new File("/storage"),0,files);
		Log.e("FIND FILES TOTAL","="+files.size());
		return files;
	}
	/**
	 * Matches names that begin or end with text, so "jpg" matches "photo.jpg". It collects files
	 * at most four levels below root, appending to the same list through every recursive call.
	 */
	private static ArrayList<File> findFile(Context context,String text, File root,int index,ArrayList<File> files) {
		index++;
		if (index>4) return files;
		if (root.listFiles()!=null){
			for (File file:root.listFiles()){
				if (file==null) continue;
				if (file.isDirectory()){	
					files=FILphone.findFile(context,text,file,index,files);
				}else if (file.getName().startsWith(text) || file.getName().endsWith(text)){
					files.add(file);
					Log.e("FIND FILE "+files.size()+" "+root.getPath(),file.getName());
				}
			} 
		}
		return files;
	}
	/**
	 * Internal paths are built by hand under the data directory. EXTERNAL yields null when the
	 * storage folder does not exist.
	 */
	private static String getPath(Context context,GEN.Memory memory){
		String pathFile=null;
		
		switch (memory){
			case INTERNAL:
				pathFile = Environment.getDataDirectory()+"/data/"+context.getPackageName()+"/files"; 
				break;
			case INTERNALDB:
				pathFile = Environment.getDataDirectory()+"/data/"+context.getPackageName()+"/databases"; 
				break;
			case EXTERNAL:
				pathFile=Environment.getExternalStorageDirectory().getPath();
				if (pathFile!=null && !(new File(pathFile).exists())) pathFile=null;
				break;
		}	
		return pathFile;
	}
	public static int getAvailableMemory(Context context,String path){
		int memory=0;
		try {
			if (path==null) return 0;
			StatFs rootFs = new StatFs(path);
			// Multiplies available blocks by block size and converts the result to megabytes, so
			// 1,000,000 blocks of 4,096 bytes gives 3,906. The product is computed as long before
			// the int cast, and a null path or any error gives 0.
			memory = (int) (((long)rootFs.getAvailableBlocks() * (long)rootFs.getBlockSize()) / 1024L / 1024L);
			return memory; 
		}catch(Exception e){
			return 0;
		}
	}	
	/**
	 * Looks in the app's private files directory via getFileStreamPath, not at an arbitrary path.
	 */
	public static boolean exists(Context context,String fileName){
	    File file = context.getFileStreamPath(fileName);
	    return file.exists();
	}
	public static boolean exists(File file){
		if (file==null) return false;
	    return file.exists();
	}
	public static void remove(Context context,String fileName){
		context.deleteFile(fileName);
	}	 
	/**
	 * Overwrites the file rather than appending, using the platform default charset. Errors are
	 * logged rather than thrown, and the final close releases fOut when the write failed.
	 */
	public static void saveString(File file,String text){
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file,false);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
        	myOutWriter.write(text);

        	myOutWriter.close();
        	fOut.close();
        }catch(FileNotFoundException e){
        	Log.e("FILphone/1",e.getMessage());
        }catch (IOException e) {
        	Log.e("FILphone/2",e.getMessage());
        }
        try{ fOut.close(); }catch(Exception e){}
	}	
}
