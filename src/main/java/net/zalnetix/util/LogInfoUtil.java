/*
 * Gates diagnostic output behind one static switch, off by default. While it is off, writeLogFile,
 * print and printError all do nothing, and setShowUtilInfo turns them on for the whole process.
 */
package net.zalnetix.util;

import android.content.Context;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogInfoUtil {
	private static boolean IsShowUtilInfo = false;
	
	public static void writeLogFile(Context context,String content)
	{
		try {
			if(!IsShowUtilInfo)
				return;
			// Appends one line per call to Log.txt in the app's private files directory, stamped
			// with the local date and time; write errors are logged, not thrown.
			FileOutputStream out = context.openFileOutput("Log.txt",              
					Context.MODE_APPEND);              
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss"); 
				String date = simpleDateFormat.format(new Date(System.currentTimeMillis())); 
				out.write((date+":"+content+"\r\n").getBytes());              
				out.close();           

			} catch (FileNotFoundException e) {     

				Log.d("TestFile", "File not found.");  

			} catch (IOException e) {           
				Log.d("TestFile", "File write error.");     
			} 
	}
	
	public static void setShowUtilInfo(boolean op){
		IsShowUtilInfo = op;
	}
	
	
	public static void print(String print) {
		if(IsShowUtilInfo)
		Log.i("lazyerInfo", print);
	}
	public static void printError(String print) {
		if(IsShowUtilInfo)
			Log.e("lazyerError",print);
	}
}
