/*
 * Wraps an input stream and, after each read that returns data, reports the running total of bytes
 * read so far, in whole kilobytes, to the progress listener when one was given.
 */
package tordetia.libs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

// input stream that tells FtpProgress the Kb read, if there is one
public class FILinput extends FilterInputStream {
	
	private FILftp.FtpProgress progress;
	private int total=0;
	
	public FILinput(InputStream input,FILftp.FtpProgress progress){
		super(input);
		this.progress=progress;
	}
	@Override
	public int read() throws IOException {
		int data=super.read();
		if (data>=0) advance(1);
		return data;
	}
	@Override
	public int read(byte[] buffer,int offset,int length) throws IOException {
		int count=super.read(buffer,offset,length);
		if (count>0) advance(count);
		return count;
	}
	private void advance(int count){
		total+=count;
		// Integer division: 1500 bytes read so far reports 1, so progress moves in whole KB steps.
		if (progress!=null) progress.advance(total/1024,null);
	}
}
