package au.com.calmerio.cafpg.save;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

public class HSSave {
	/**
	 * creates every missing directory along the given path
	 * @param dirPath path where the new directory is to be created
	 * @return if the last attempted creation succeeded
	 */
	private static boolean createDirectory(String dirPath) {
		//init return value
		boolean retVal = false;
	    // an absolute path splits with a leading empty part, so building starts at "/"; "/a/b/"
	    // gives "/", "/a/", "/a/b/"
	    String[] dir = dirPath.split("/");
	    String newDirPath = "";
	    for (String d:dir) {
	    	newDirPath += d + "/";
	    	File f = new File(newDirPath);
	    	if (!f.exists() && !f.isDirectory()) {
	    		retVal = f.mkdirs();
	    	}
	    }
		// only the last mkdirs call counts, and it is false when every directory already existed
		return retVal;
	}
	/**
	 * deletes a file from the app's folder on the SD Card
	 * @param filename filename to be deleted
	 * @param ctx context
	 * @return if file was deleted
	 */
	public static boolean deleteFile(Context ctx, String filename) {
		//get SD card path
		File f = new File(Environment.getExternalStorageDirectory().getPath() + "/." + ctx.getPackageName() + "/" + filename);
    	return f.delete();
	}
	/**
	 * saves to SD card
	 * @param ctx context for getting externalpath plus location for Toast
	 * @param tosave HashMap of where to save and what to save
	 * @return always an empty String
	 */
	public static String saveToSdCard(Context ctx, HashMap<String,Object> tosave) {
		//init return value as empty
		String retVal = "";
		// one failing entry stops the loop, and files written before it stay on the card
		try {
			//get SD card path
			String sdPath = Environment.getExternalStorageDirectory().getPath() + "/." + ctx.getPackageName() + "/";
			//verify file path exists, if not create it
			HSSave.createDirectory(sdPath);
			//loop through hashmap key paths and individually save to SD card
			for (String fPath:tosave.keySet()) {
				//create new file
				File newFile = new File(sdPath + fPath);
				//create new directory based on fPath
				String[] tFPath = fPath.split("/");
				String nDir = "";
				// keeps every part but the last, so "x/y/data.txt" gives "x/y/" and a bare file
				// name gives ""
				for (int i=0;i<tFPath.length;i++) {
					if (i < tFPath.length-1) {
						nDir += tFPath[i] + "/";
					}
				}
		    	HSSave.createDirectory(sdPath + nDir);
				//create new file
				newFile.createNewFile();
				//setup FileOutputStream
		        FileOutputStream fOut = new FileOutputStream(newFile);
		        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
		        try {
		        	// a null value is written as the text "null", using the platform default charset
		        	myOutWriter.append(String.valueOf(tosave.get(fPath)));
		        } finally {
		        	//close the streams, whether or not the write failed
		        	myOutWriter.close();
		        	fOut.close();
		        }
			}
		} catch (Exception e) {
			//show error to user
			Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return retVal;
	}
	/** reads a file from the SD Card and returns the contents
	 * @param sdPath String of the path to access inside the app's folder on the SD Card
	 * @return all lines in the file as a String
	 */
	public static String readFromFile(String sdPath, Context ctx) {
		//init return
		String retVal = "";
		try {
			//setup reader
			BufferedReader br = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory().getPath() + "/." + ctx.getPackageName() + "/" + sdPath));
			String line;
		    StringBuilder text = new StringBuilder();		    
		    try {
		    	// readLine drops line endings, so each line gets '\n' and "\r\n" comes back as "\n"
		    	while ((line = br.readLine()) != null) {
		    		text.append(line);
		    		text.append('\n');
		    	}
		    } finally {
		    	br.close();
		    }
			//make return value the contents of the file
			retVal = text.toString();
		} catch (IOException e) {
			Log.d("hairstyler", String.valueOf(e.getMessage()));
		}
		// a missing or unreadable file returns "", the same as an empty file
		return retVal;
	}

}
