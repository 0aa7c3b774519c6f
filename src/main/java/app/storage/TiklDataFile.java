/*
 * Stores Java-serialized objects in a named file in the app's private files directory. A caller
 * opens the file for writing or reading, writes or reads objects one at a time in the same order,
 * then calls close. Every method swallows its own exceptions, so the only signs of failure are
 * false from openForReading and null from read.
 */
package app.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class TiklDataFile
{		
	public Context context;
	public String fileName;
	
	private static String defaultFileName =  "DataFile";
	private  FileOutputStream outputStream;
	private  FileInputStream inputStream;
	private  ObjectOutputStream objectOutput;
	private  ObjectInputStream objectInput;
	
	public TiklDataFile (Context context, String fileName)
	{
		this.context = context;
		this.fileName = fileName;
	}
	
	 	
	/**
	 * MODE_PRIVATE replaces any existing content. If opening fails, objectOutput stays null and
	 * later write calls do nothing.
	 */
	public final void openForWriting ()
	{
	    try
        {		
	 		// Creates the file in the app's private files directory
	 		outputStream = this.context.openFileOutput (fileName, Context.MODE_PRIVATE);
	 		
	 		File dirName = this.context.getFilesDir ();
	 		new StringBuilder("Storing TiklData.tkl at: ").append(dirName).toString();
	 		this.objectOutput = new ObjectOutputStream (this.outputStream);
        }
        catch (Exception ex)
        {
        }
	}
	
	/**
	 * Returns false when the file is missing or has no readable stream header; objectInput then
	 * stays null and read returns null.
	 */
	public final boolean openForReading ()
	{
		boolean success = true;
		try 
		{
			inputStream = this.context.openFileInput (fileName);
			this.objectInput = new ObjectInputStream (this.inputStream);		
		} 
		catch (Exception ex) 
		{
				success = false;
		}
		
		return success;
	}
	
	public final void write (Object data)
	{
		try
		{
			this.objectOutput.writeObject (data);
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Returns the next object, or null on any failure, such as reaching the end of the data. A
	 * stored null and a failure look the same.
	 */
	public final Object read ()
	{
		Object data = null;
		
		try
		{
			data = this.objectInput.readObject ();
		}
		catch (Exception ex)
		{}
		   
		return data;
	}
	
	
	/**
	 * Closes the object streams before the file streams under them, and closing the object output
	 * stream flushes buffered data to the file. An exception from one close skips the ones after
	 * it.
	 */
	public final void close ()
	{
		
		new StringBuilder("Closing data file...").append(this.fileName);
		
		try
		{
			if (this.objectInput!=null)
			{
				this.objectInput.close ();
				new StringBuilder("Closed object input stream for ").append(this.fileName).toString();
			}
			
			if (this.objectOutput!=null)
			{
				this.objectOutput.close ();
				new StringBuilder("Closed object output stream.. for").append(this.fileName).toString();
			}
			
			if (this.inputStream!=null)
			{
				new StringBuilder("Closed file input stream for ").append(this.fileName).toString();
				this.inputStream.close ();
			}
			
			if (this.outputStream!=null)
			{
				new StringBuilder("Closed file output stream for ").append(this.fileName).toString();
				outputStream.close ();
			}
		}
		catch (Exception ex)
		{
			new StringBuilder("Exception while closeing file ").append(ex.getMessage());
		}
	}
}
