/*
 * Handles FTP and HTTP file transfer for an Android app. A single static FTPClient and the
 * connected and loggedIn flags back the connect, login, changeDir, readDir, existsFile and upload
 * helpers. Callers must connect, and usually log in, before using the others, and each new connect
 * first tears down the previous session. Download is an AsyncTask that opens its own client or URL
 * connection in the background and streams the data to a local file. It reports progress in
 * kilobytes through an FtpProgress or through GEN's progress display, and it unzips .zip downloads
 * on the UI thread.
 */
package tordetia.libs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.rallalia.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

@SuppressLint("DefaultLocale")
public final class FILftp {
	
	/**
	 * Shared by every static helper and null until the first connect, so connect must run before
	 * changeDir, readDir, existsFile or upload.
	 */
	private static FTPClient ftpClient=null;
	/**
	 * These flags let disconnect skip the logout or disconnect step when that step never
	 * succeeded.
	 */
	private static Boolean connected=false;
	private static Boolean loggedIn=false;
		
	/**
	 * Type tags that Download uses to choose its transfer path from the number of arguments it
	 * receives.
	 */
	public static final Integer FTP=1;
	public static final Integer HTTP=2;
		
	/**
	 * The && short-circuits, so login runs only after a successful socket connect. A refused login
	 * still leaves the connection open with connected set to true.
	 */
	public static boolean connect(String server,String user,String password){
		return (connect(server) && login(user,password));
	}
	public static boolean connect(String server){
		// Resets any earlier session so the static flags describe only the new client.
		disconnect();
		ftpClient = new FTPClient();
		try {
			  ftpClient.connect(server);
			  Log.i("FILftp","Connect "+server);
			  connected=true;
			  return true;
	    }catch (SocketException e) {
		  Log.e("FILftp/connect",e.getMessage());	
	    }catch (IOException e) {
	      Log.e("FILftp/connect",e.getMessage());   
	    }
		return false;
	}
	/**
	 * loggedIn takes the server's reply, so a refused login leaves it false and keeps the
	 * connection, while an IOException tears the whole session down.
	 */
	public static boolean login(String user,String password){
		Boolean ok=false;
		try {
		  ok=ftpClient.login(user,password);
		  Log.i("FILftp","Login "+ok+": "+user);
		  loggedIn=ok;
		}catch (IOException e) {
	      Log.e("FILftp/login",e.getMessage());
	      disconnect();
	    }
		return ok;
	}
	/**
	 * Logout and disconnect errors are swallowed, and the flags are cleared either way so the next
	 * connect starts fresh.
	 */
	public static void disconnect(){
		if (loggedIn) {
			try{ ftpClient.logout(); Log.i("FILftp","Logout");}catch (IOException e) {}
			loggedIn=false;
		}
		if (connected) {
			try{ ftpClient.disconnect(); connected=false;}catch (IOException e) {}
			connected=false;
		}
	}
	public static boolean changeDir(String dir){
		Boolean ok=false;
		try {
			ok=ftpClient.changeWorkingDirectory(dir);
			Log.i("FILftp","Changedir "+dir);
		}catch (IOException e) {
			Log.e("FILftp/changeDir",e.getMessage());
		}
		return ok;
	}
	/**
	 * Lists the current working directory. A null result means the listing failed, which is
	 * distinct from an empty array.
	 */
	public static FTPFile[] readDir(){	
		try {
			return ftpClient.listFiles();
		}catch (IOException e) {
			Log.e("FILftp/readDir",e.getMessage());
		}
		return null;
	}
	/**
	 * Uses the MLST command, and any exception is treated the same as "not found".
	 */
	public static boolean existsFile(String file){
		try {
			FTPFile f=ftpClient.mlistFile(file);
		    return f!=null;
		}catch (IOException e) {
		}catch (Exception e) {
		}
		return false;
	}
	/**
	 * Stores the file under its bare name in the current remote directory, using binary type and
	 * passive mode. Any exception makes the result false.
	 */
	public static boolean upload(File file){	
		Log.i("FILftp/upload","file: "+file.getPath());	
		Boolean ok=true;
		BufferedInputStream bufIn=null;
		try	{
		  bufIn = new BufferedInputStream(new FileInputStream(file));
		  FILinput input=new FILinput(bufIn,null);
		  ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
		  ftpClient.enterLocalPassiveMode();	
		  ok=ftpClient.storeFile(file.getName(), input);
		}catch(FileNotFoundException e1){
		  ok=false;
		}catch(IOException e2){
		  ok=false;
		}catch (Exception e3) {
		  ok=false;
		}
		// bufIn is still null when the file could not be opened, and the catch-all absorbs the
		// failed close.
		try{ bufIn.close(); }catch(Exception e4){}
		return ok;
	}
	/**
	 * Outcomes are carried in the err and msg fields, not in the Boolean result. Execute it with
	 * either three arguments for HTTP or seven for FTP.
	 */
	public static class Download extends AsyncTask<Object,Object,Boolean> {
		Boolean err;
		File file;
		String msg;
		FtpProgress progress;
		
	  	@Override
		protected void onPreExecute() {
			
		}
	  	// HTTP: file, url, progress; FTP: file, host, port, user, password, remote path, progress
	  	@Override
		protected Boolean doInBackground(Object... data) {
	  	  Integer type;
 	  	  String url=null;
 	  	  String host=null;
 	  	  Integer port=null;
	 	  String user=null;
	 	  String psw=null;
		  String fileStr=null;
	 	  // Exactly three arguments select HTTP, and any other count is read using the
	 	  // seven-argument FTP layout.
	 	  if (data.length==3){
	 	      type=HTTP;
	    	  file=(File)data[0];
	    	  url=(String)data[1];
	    	  progress=(FtpProgress)data[2];
	 	  }else {
		      type=FTP;
	 	      file=(File)data[0];
	    	  host=(String)data[1];
	    	  port=(Integer)data[2];
	    	  user=(String)data[3];
	    	  psw=(String)data[4];
	    	  fileStr=(String)data[5];
	    	  progress=(FtpProgress)data[6];
 	  	  }
		  FTPClient ftpClient=null;
	 	  InputStream input = null;
	 	  FileOutputStream output = null;
	 	  try{ 		
 		    // Reset here because onPostExecute and onError read err and msg after the background
 		    // work ends.
 		    err=false;
 		    msg="";
 		  
 		    int total=0;
 		    if (type==HTTP){
				URL u=new URL(url);
				URLConnection urlConnection=u.openConnection();
				urlConnection.connect();
		        // getContentLength gives -1 when the server sends no length, and getFileSize gives
		        // 0 when the size lookup fails.
		        total=urlConnection.getContentLength();
				input =urlConnection.getInputStream();
 		    }else {
 		    	ftpClient=new FTPClient();
				ftpClient.connect(host,port);
				ftpClient.login(user,psw);
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
				total=FILftp.getFileSize(ftpClient,fileStr);
				input = ftpClient.retrieveFileStream(fileStr);
 		    }
  	        output = new FileOutputStream(file);
			// Progress is counted in whole kilobytes. For example, a 5,000-byte file gives a total
			// of 4, and updates fire only when the kilobyte count changes, such as after 1,024 and
			// 2,048 bytes, not after every buffer.
			total=total/1024;
			byte buffer[] = new byte[1024];
    		int count=0;
    		int lastSize=0;
    		int last=0;
	 		if (progress!=null) progress.total(total,null);
    	    // The loop stops at end of stream or on a zero-length read. A cancel request breaks
    	    // out after the current chunk, leaving a partial file that onCancelled deletes.
    	    while (( count = input.read(buffer)) >0) {
    	    	output.write(buffer, 0, count);
    	    	lastSize+=count;
    	    	int advance=lastSize/1024;
    	    	if (advance!=last){
    	    		last=advance;
	    	    	// publishProgress passes the kilobyte count and a message to onProgressUpdate
	    	    	// on the UI thread.
	    	    	publishProgress(advance,GEN.getContext().getString(R.string._Downloading)+"...");
    	    	}
		  		if (isCancelled()) break;
		  	}
		    publishProgress(lastSize/1024,"Ending...");
 		 
 		}catch(MalformedURLException e1){ 	
 	 	  	err=true;
			msg=GEN.getContext().getString(R.string._URLNotFound);
 		}catch(FileNotFoundException e2){ 		
 	 	  	err=true;
			msg=GEN.getContext().getString(R.string._FileNotFound);
 		}catch (IOException e3) {
		    err=true;
			msg=GEN.getContext().getString(R.string._NoCommunicationWithTheServer)+"\n"+e3.getMessage();		           		         
 		}catch (Exception e4) {
 	 	 	err=true;
			msg=GEN.getContext().getString(R.string._ThereWasAnError)+"\n"+e4.getMessage();		           		        
 		}
 		// Each close is guarded because any of the three objects may still be null if an early
 		// step failed; ftpClient is always null on the HTTP path.
 		try{ input.close(); }catch(Exception e5){}
 		try{ output.close(); }catch(Exception e6){}
		try{ ftpClient.disconnect(); }catch(Exception e7){}
		
		return null;
 	}
 	@Override
 	protected void onProgressUpdate(Object... progress){
 		// The arguments arrive as Object and are cast back to the Integer and String given to
 		// publishProgress.
 		if (this.progress!=null) this.progress.advance((Integer)progress[0],(String)progress[1]);
 	}
 	@Override
	protected void onPostExecute(Boolean result) {
 		
 		if (err) onError();
		else {
		    InputStream fis=null;
	     	ZipInputStream zin=null;
	     	FileOutputStream fos=null;
	 		// Any path that contains ".zip", not only one ending in it, triggers extraction into
	 		// the download's parent folder.
	 		if (file.getPath().toLowerCase().contains(".zip")){
	 	       try {
 			      String fileName;
			      fis = new FileInputStream(file);
 			      zin = new ZipInputStream(fis);
			      ZipEntry entry=zin.getNextEntry();
			      byte[] buffer = new byte[1024];
			      // The base path is made canonical with a trailing separator so that the prefix
			      // test below rejects entries such as "../x". It also rejects a sibling folder
			      // whose name merely begins with the same text.
			      String basePath=new File(file.getParent()+File.separator).getCanonicalPath()+File.separator;
				  while(entry!=null){ 
							
				    fileName = entry.getName();
				    File wFile=new File(file.getParent()+File.separator+fileName);
				    if (!wFile.getCanonicalPath().startsWith(basePath)) {
				    	throw new IllegalStateException("Zip entry outside of target directory: "+fileName);
				    }
				    Log.i("FILftp/downloadURL","unzip: "+wFile.getPath());
				    // Directory entries only create folders. File entries also create any missing
				    // parent folders before writing.
				    if (entry.isDirectory()) { wFile.mkdirs(); entry=zin.getNextEntry(); continue; }
				    wFile.getParentFile().mkdirs();
					fos = new FileOutputStream(wFile);
					
					int bufferLength;
					while ((bufferLength = zin.read(buffer)) > 0) {
						fos.write(buffer, 0, bufferLength);
					}
					fos.close();
					entry=zin.getNextEntry();
	 	   	      }
 	            }catch(FileNotFoundException e2){ 		
 	        	  	err=true;
       			    msg=GEN.getContext().getString(R.string._FileNotFound);
 	            }catch (IOException e3) {
 	        	    err=true;
 	                msg=GEN.getContext().getString(R.string._NoCommunicationWithTheServer);  		    
 	            }catch (Exception e4) {
 	           	    err=true;
 	                msg=GEN.getContext().getString(R.string._ThereWasAnError);		           		        
 	            }
			    try{ zin.closeEntry(); }catch(Exception e0){}
			    try{ zin.close(); }catch(Exception e5){}
			    try{ fos.close(); }catch(Exception e6){}
 	            // The archive is deleted after extraction, whether or not extraction succeeded.
 	            file.delete();  
	 	        if (err){
	 	        	onError();
	 	        	return;
	 	        }		
	 	     }
        	 // Without a callback, GEN shows the success message; otherwise end receives error
        	 // false and msg, which is empty on this path.
        	 if (progress==null) GEN.progressEnd(GEN.getContext().getString(R.string._TheDownloadCompletedSuccessfully));
        	 else progress.end(err=false,msg);
 		}
 		
 	}
 	/**
 	 * Runs instead of onPostExecute after a cancel and removes the partial file.
 	 */
 	@Override
 	protected void onCancelled(){
		file.delete();
 		if (progress==null) GEN.progressEnd(GEN.getContext().getString(R.string._TheDownloadCouldNotBeCompleted)+".\n"+GEN.getContext().getString(R.string._CanceledByTheUser));
  	    else progress.end(err=true,GEN.getContext().getString(R.string._CanceledByTheUser));
 	}
 	/**
 	 * Shared failure path for download and unzip errors. It deletes the local file and reports
 	 * msg.
 	 */
 	protected void onError(){
		file.delete();
 		if (progress==null) GEN.progressEnd(GEN.getContext().getString(R.string._TheDownloadCouldNotBeCompleted)+".\n"+msg);
  	    else progress.end(err=true,msg);
 	}
	}	
	/**
	 * Returns 0 when MLST fails or finds no entry, because a null entry's exception lands in the
	 * generic catch.
	 */
	public static int getFileSize(FTPClient ftpClient , String filePath){
		int fSize=0;
		try {
			FTPFile fTPFile=ftpClient.mlistFile(filePath);
			fSize=(int)fTPFile.getSize();
		}catch (IOException e) {
			Log.e("FILftp/getFileSize","Error1: "+e.getMessage());
		}catch (Exception e) {
			Log.e("FILftp/getFileSize","Error2: "+e.getMessage());
		}
		return fSize; 
	}
	/**
	 * Callback that the caller supplies to Download, with values in kilobytes. total is called on
	 * the background thread, while advance and end are called on the UI thread.
	 */
	public abstract static class FtpProgress {
		public abstract void total(Integer total,String msg);
		public abstract void advance(Integer value,String msg);
		public abstract void end(Boolean error,String msg);
	}
	/**
	 * Returns true when Wi-Fi is connected or connecting, false when only mobile data is, and null
	 * when neither is.
	 */
	public static Boolean verifyInternet() {
	    ConnectivityManager con=(ConnectivityManager)GEN.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean wifi=con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting ();
	    NetworkInfo movil=con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    boolean datos=movil!=null && movil.isConnectedOrConnecting ();
	    if (!wifi && !datos) return null;
        else return (wifi);
	}
}
