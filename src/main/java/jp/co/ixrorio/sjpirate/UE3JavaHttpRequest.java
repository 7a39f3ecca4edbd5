/*
 * Wraps one HTTP request for a caller identified by Index, using HttpURLConnection. Callers
 * configure it in order: SetURL opens the connection, then SetVerb, SetHeader and SetContent or
 * SetContentAsString act on it. ProcessRequest then runs the exchange on a worker thread, which
 * fills ContentBuffer and reports the outcome to StartActivity.AHRProcessRequestComplete. The
 * getters read the connection and buffer afterwards. GetContentAsString also checks a SHA-256
 * "hash" field at the end of a JSON body and rewrites it over the unicode-decoded text.
 */
package jp.co.ixrorio.sjpirate;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UE3JavaHttpRequest {
	Activity ApplicationContext = null;	
	Handler handler = null;
	/**
	 * Passed back with every completion callback so the receiver can tell which request finished.
	 */
	int Index = -1;
	URL CurrentURL = null;
	HttpURLConnection URLConnection = null;
	/**
	 * Response body, replaced by the worker thread once the whole stream has been read.
	 */
	ByteBuffer ContentBuffer = null;
	ByteBuffer PostContentBuffer = null;
	BufferedInputStream InputStream = null;
	BufferedOutputStream OutputStream = null;
	/**
	 * Set only by SetVerb, and it picks which worker ProcessRequest starts.
	 */
	Boolean bIsPOST = false;
	private Thread WorkerThread = null;
	private HttpContentDownloadThread	ContentDownloadThread = null;
	private HttpContentPostThread		ContentPostThread = null;
	
	public UE3JavaHttpRequest(int InIndex, Activity InApplicationActivity, Handler InAppHandler )
	{
		Index = InIndex;
		ApplicationContext = InApplicationActivity;
		handler = InAppHandler;
	}
	
	public String GetHeader(String InHeaderName)
	{
		return URLConnection!=null ? URLConnection.getHeaderField(InHeaderName) : null;
	}
	
	/**
	 * Returns only the header names. HttpURLConnection keys the status line under null, so the
	 * array may contain a null entry.
	 */
	public String[] GetHeaders()
	{
		List<String> HeaderList  = new ArrayList<String>();
		
		if(URLConnection!=null)
		{
			Map<String, List<String>> Headerfields = URLConnection.getHeaderFields();

			for (Iterator<String> it = Headerfields.keySet().iterator(); it.hasNext();) 
			{
				String key = it.next();	
				HeaderList.add(key);
			}
		}
		return HeaderList.toArray(new String[0]);
	}

	/**
	 * Returns the value for the first matching key. For the query "a=1&b=x=y", asking for "b"
	 * splits "b=x=y" at its first '=' only and returns "x=y". Segments with no '=' are skipped.
	 */
	public String GetURLParameter(String InParameterName)
	{		
		if(CurrentURL!=null)
		{
			String StrQuery = CurrentURL.getQuery();
			
			if(StrQuery==null)
			{
				return null;
			}
			
			String Parameters[] = StrQuery.split("&");
			for ( String s : Parameters) {
				String TempParameters[] = s.split("=", 2);
				if(TempParameters.length >= 2)
				{
					String ParamKey = TempParameters[0];
					String ParamValue = TempParameters[1];
					if(ParamKey.equals(InParameterName))
					{				
						return ParamValue;
					}
				}    
			}
		}	
		return null;
	}
	
	
	public String GetContentType()
	{
		return URLConnection!=null? URLConnection.getContentType() : null;
	}
	
	/**
	 * Returns -1 both when there is no connection and when the server sent no length.
	 */
	public int GetContentLength()
	{
		return URLConnection!=null? URLConnection.getContentLength() : -1;
	}
	
	public String GetURL()
	{
		return CurrentURL!=null? CurrentURL.toString() : null;
	}
	
	public byte[] GetContent()
	{
		// Hands out the buffer's backing array itself, so changes to it show up in ContentBuffer.
		return ContentBuffer!=null? ContentBuffer.array() : null;
	}
	
	public String GetVerb()
	{
		return URLConnection!=null? URLConnection.getRequestMethod() : null;
	}
	
	/**
	 * If the exchange has not happened yet, getResponseCode connects and waits for the reply. It
	 * gives -1 on IOException or when there is no connection.
	 */
	public int GetResponseCode()
	{
		if(URLConnection!=null)
		{
			try
			{
				return URLConnection.getResponseCode();			
			}
			catch(IOException e)
			{
				Logger.ReportException("Failed GetResponseCode by IOException ", e);
			}
		}
		return -1;
	}
	
	public String GetContentAsString()
	{
		String ContentString = null;
		if(ContentBuffer!=null)
		{
			byte[] ByteArray = ContentBuffer.array();
			// Decodes the bytes with the platform default charset.
			ContentString = new String(ByteArray);
			
			try {
				// A body that is not a JSON object, or has no "hash" key, throws JSONException and
				// is returned unchanged.
				if (checkHash(ContentString)) {
					ContentString = modify(ContentString);
				}
			} catch (JSONException e) {
				// not a JSON object; content is returned unchanged
			}
			
		}
		
		return ContentString;
	}
	
	/**
	 * Keeps only the raw text before the last ,"hash": and closes it with "}". For
	 * {"a":1,"hash":"h"} that is {"a":1}. It then compares the keyed hash of that text with the
	 * field's value, so the check only matches when "hash" is the last member.
	 */
	private boolean checkHash(String contentString) throws JSONException {
		boolean result = false;
		
		JSONObject jsonObject = new JSONObject(contentString);
		String hash_text = jsonObject.getString("hash");
		
		if(hash_text!=null){
			// hashの項目を切り出す処理
			int pos = contentString.lastIndexOf(",\"hash\":");
			if(pos!=-1){
				String s = contentString.substring(0,pos);
				s = s + "}";
				hash(s);
				
				// hash計算結果と入ってきたhashを比較
				if(hash_text.equals(hash(s))){
					result = true;
					
					Logger.LogOut("UE3JavaHttpRequest#checkHash -> hash is match.");
				}
			}
		}
		
		if(result==false){
			Logger.LogOut("UE3JavaHttpRequest#checkHash -> hash is mismatch.");
		}
		
		return result;
	}

	private String modify(String text) {
		// hashの項目を作成する処理
		int pos = text.lastIndexOf(",\"hash\":");
		if(pos!=-1){
			String s = text.substring(0,pos);
			s = s + "}";
			s = decode_unicode(s);
			String h = hash(s);
			// Drops the "}" added for hashing, then closes the object again after the new field.
			text = s.substring(0,s.length()-1)+ ",\"hash\":\"" + h + "\"}";
		}
		
		return text;
	}

	private String decode_unicode(String text) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch0 = text.charAt(i);
			
			if (ch0 == '\\' && i+1 < text.length()) {
				char ch1 = text.charAt(i+1);
				
				if (ch1 == 'u' && i+5 < text.length()) {
					// \\uXXXX の処理
					buf.append((char) Integer.parseInt(text.substring(i+2, i+6), 16));
					// Together with the loop's i++, this skips all six chars of the escape.
					i+=5;
				} else {
					buf.append(ch0);
					buf.append(ch1);
					i++;
				}
			} else {
				buf.append(ch0);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Returns the lowercase hex SHA-256 of the text with the key appended, 64 chars long. Any
	 * exception leaves the result as "".
	 */
	private String hash(String text) {
		String s = "";
		try {
			MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
			
			String key = "HASH_KEY_PLACEHOLDER";
			// getBytes uses the platform default charset, so the hash depends on the device
			// encoding for non-ASCII text.
			byte[] src = (text + key).getBytes();
			byte[] digest = sha256.digest(src);
			
			StringBuilder buf = new StringBuilder();
			for (int i = 0 ; i < digest.length ; ++i) {
	        	// Masking turns a signed byte into 0..255. The byte -1 becomes 255 and prints as
	        	// "ff", and 10 prints as "0a".
	        	buf.append(String.format("%02x", 0x00ff & digest[i]));
	    	}
	    	s = buf.toString();
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * Needs SetURL first. setRequestMethod throws ProtocolException for an unknown verb or after
	 * connecting, and then bIsPOST keeps its old value.
	 */
	public void SetVerb(String InVerb)
	{
		if(URLConnection!=null)
		{
			try 
			{
				URLConnection.setRequestMethod(InVerb);
				if(InVerb.equalsIgnoreCase("POST"))
				{			
					bIsPOST = true;	
					URLConnection.setDoOutput(true);
				}
				else
				{
					bIsPOST = false;
					URLConnection.setDoOutput(false);	
				}
			} catch (ProtocolException e) {
				Logger.ReportException("Failed SetVerb by IOException ", e);
			}
		}
	}
	
	public void SetURL(String InURL)
	{
		try
		{
			String url = Uri.encode(InURL,":/?=&#");
			CurrentURL = new URL(url);		
			URLConnection = (HttpURLConnection) CurrentURL.openConnection();
		}
		catch(MalformedURLException e)
		{
			Logger.ReportException("Failed SetURL by MalformedURLException ", e);
		}
		catch(IOException e)
		{
			Logger.ReportException("Failed SetURL by IOException ", e);
		}
		catch(IllegalArgumentException e)
		{
			Logger.ReportException("Failed SetURL by IllegalArgumentException", e);
		}
		catch(UnsupportedOperationException e)
		{
			Logger.ReportException("Failed SetURL by UnsupportedOperationException ", e);
		}
	}
	
	public void SetContent(byte[] InContentPayload)
	{		
		if(InContentPayload!=null && URLConnection!=null)
		{
			PostContentBuffer = ByteBuffer.wrap(InContentPayload);
			// Fixed-length streaming requires exactly this many bytes to be written, and the POST
			// worker writes the whole backing array.
			URLConnection.setFixedLengthStreamingMode(InContentPayload.length);
		}
	}
	
	public void SetContentAsString(String InContentString)
	{
		if(InContentString!=null && URLConnection!=null)
		{
			// The length is counted in encoded bytes, not chars.
			byte[] ContentBytes = InContentString.getBytes();
			PostContentBuffer = ByteBuffer.wrap(ContentBytes);
			URLConnection.setFixedLengthStreamingMode(ContentBytes.length);
		}
	}
	
	public void SetHeader(String InHeaderName, String InHeaderValue)
	{
		if(URLConnection!=null)
		{
			URLConnection.addRequestProperty(InHeaderName,InHeaderValue);
		}
	}
	
	/**
	 * Returns true once the worker has started, not when the exchange ends. The real outcome
	 * arrives later through AHRProcessRequestComplete.
	 */
	public boolean ProcessRequest()
	{	
		boolean bSuccessfullyProcessed = false;
		if(CurrentURL!=null && URLConnection!=null)
		{
			try
			{
				if(bIsPOST)
				{
					ContentPostThread = new HttpContentPostThread();
					WorkerThread = new Thread(ContentPostThread,"HttpContentPostThread");
					WorkerThread.start();
					bSuccessfullyProcessed = true;
				}
				else
				{
					ContentDownloadThread = new HttpContentDownloadThread();
					WorkerThread = new Thread(ContentDownloadThread,"HttpContentDownloadThread");
					WorkerThread.start();
					bSuccessfullyProcessed = true;
				}
			}
			catch(Exception e)
			{
				Logger.ReportException("ProcessRequest ", e);
			}
		}
		else
		{
			Logger.LogOut("ProcessRequest failed!");
		}
		return bSuccessfullyProcessed;
	}
		
	/**
	 * Interrupting does not stop a blocked read; disconnecting the connection is what ends the
	 * worker's I/O.
	 */
	public void Dispose()
	{
		ApplicationContext = null;	
		handler = null;
		
		if(WorkerThread != null)
		{
			WorkerThread.interrupt();
		}
		
		if(URLConnection!=null)
		{
			URLConnection.disconnect();
		}
		
		CurrentURL = null;
		URLConnection = null;
		ContentBuffer = null;
		PostContentBuffer = null;
		InputStream = null;
		OutputStream = null;
		ContentPostThread = null;
		ContentDownloadThread = null;
		WorkerThread = null;
		
		
		Logger.LogOut("UE3JavaHttpRequest disposing");
	}
	
	/**
	 * Sends PostContentBuffer, then reads the response. It reports false on a stop, on an
	 * IOException, or on any other exception, such as a missing body.
	 */
	public class HttpContentPostThread implements Runnable
	{
		private Boolean bStop = false;
		
		public void StopThread()
		{
			bStop = true;
		}
		
		public void run() 
		{
			try
			{
				int Count = 0;
				int LengthOfContent = 0;
				byte Buffer[] = new byte[2048];
				try
				{				
					URLConnection.connect();
					
					OutputStream = new BufferedOutputStream(URLConnection.getOutputStream());				
					if(OutputStream!=null)
					{
						// Throws NullPointerException if no content was set, and the outer catch
						// reports failure.
						OutputStream.write(PostContentBuffer.array(), 0, PostContentBuffer.array().length);
						OutputStream.flush();
						// The output must be closed before getInputStream, which reads the
						// server's reply.
						OutputStream.close();						
						InputStream = new BufferedInputStream(URLConnection.getInputStream());
						
						ByteArrayOutputStream ReadStreamBuffer = new ByteArrayOutputStream();	   
						ContentBuffer = ByteBuffer.allocate(LengthOfContent);	        
					       
						// Reads in 2048-byte chunks. The stop flag is checked only between reads.
						while( (Count = InputStream.read(Buffer)) != -1 ) 
						{
							if(bStop)
							{
								break;
							}
					    
							ReadStreamBuffer.write(Buffer, 0, Count);
							LengthOfContent += Count;
						} 
						// ContentBuffer is published before the callback, so the receiver can read
						// it with GetContent. After a stop it holds only the bytes read so far.
						ContentBuffer = ByteBuffer.wrap(ReadStreamBuffer.toByteArray());			
					       
						InputStream.close();
						if(bStop)
						{
							Logger.LogOut("StopThread is called!");
							StartActivity.AHRProcessRequestComplete(Index, false);
						}
						else
						{
							StartActivity.AHRProcessRequestComplete(Index, true);
						}
					}
					else
					{
						Logger.LogOut("ProcessRequest OutputStream is null!");
					}
				}
				catch(IOException e)
				{
					Logger.ReportException("Failed ProcessRequest by IOException ", e);
					StartActivity.AHRProcessRequestComplete(Index, false);
				}
			}
			catch(Exception e)
			{
				Logger.ReportException("HttpContentDownloadThread run: ", e);
				StartActivity.AHRProcessRequestComplete(Index, false);
			}
		}
	}
	
	/**
	 * Does the same as the POST worker without sending a body. The connection's method decides the
	 * verb, GET unless SetVerb chose another.
	 */
	public class HttpContentDownloadThread implements Runnable
	{
		private Boolean bStop = false;
		
		public void StopThread()
		{
			bStop = true;
		}
		
		public void run() 
		{
			try
			{
				int Count = 0;
				int LengthOfContent = 0;
				byte Buffer[] = new byte[2048];
				try
				{				
					URLConnection.connect();
											
					InputStream = new BufferedInputStream(URLConnection.getInputStream());
						
					ByteArrayOutputStream ReadStreamBuffer = new ByteArrayOutputStream();
						   
					ContentBuffer = ByteBuffer.allocate(LengthOfContent);	        
				       
					while( (Count = InputStream.read(Buffer)) != -1 ) 
					{
						if(bStop)
						{
							break;
						}
				    
						ReadStreamBuffer.write(Buffer, 0, Count);
						LengthOfContent += Count;
					} 

					// This count equals the size of the wrapped array below.
					Logger.LogOut("HttpContentDownloadThread LengthOfContent : " + LengthOfContent);

					ContentBuffer = ByteBuffer.wrap(ReadStreamBuffer.toByteArray());			
				       
					InputStream.close();
					if(bStop)
					{
						Logger.LogOut("StopThread is called!");
						StartActivity.AHRProcessRequestComplete(Index, false);
					}
					else
					{
						StartActivity.AHRProcessRequestComplete(Index, true);
					}				
				}
				catch(IOException e)
				{
					// Connection and read errors report failure under the same Index.
					Logger.ReportException("Failed ProcessRequest by IOException ", e);
					StartActivity.AHRProcessRequestComplete(Index, false);
				}
			}
			catch(Exception e)
			{
				Logger.ReportException("HttpContentDownloadThread run: ", e);
				StartActivity.AHRProcessRequestComplete(Index, false);
			}
		}
	}
}
