package com.al.startv.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * This class provides the writting-to-file support for a picture buffer.
 */
public final class PictureFileWriter 
{
	/** The output stream to write the picture to */
	private ByteArrayOutputStream buffer;
	
	/**
	 * Creates a new instance.
	 */
	public PictureFileWriter()
	{
		buffer = new ByteArrayOutputStream();
	}
	
	/** 
	 * Writes the internal buffer data to a new file whose name is built from the given
	 * name followed by the first free number. Nothing is written if the device has no
	 * FileConnection support.
	 * 
	 * @param filename the name of the file to write to
	 * @param extension the file extension string to apply at the end of the file-name 
	 * 
	 * @throws IOException if any runtime exception occurs while opening the FILE Protocol Connection
	 */
	public final void writeToFile( String filename, String extension ) 
		throws IOException 
	{
		FileConnection fc = null;
		String sysInfo = System.getProperty( "microedition.io.file.FileConnection.version" );
		// If this property is absent, the device has no FileConnection API, and the method returns
		// without writing.
		if ( sysInfo == null ) return;

		String dirName = "file://localhost/c:/pictures/";
		fc = (FileConnection) Connector.open( dirName , Connector.READ );
		int fileNum = 0;

		try
		{
			/** Auto-generate file number */
			Enumeration e = fc.list();

			while ( e.hasMoreElements() ) 
			{
				String file = (String) e.nextElement();
				// Numbering example: with "pic0.bmp" and "pic1.bmp" present, fileNum ends at 2. The
				// listing restarts after each match because its order is not sorted.
				if ( file.startsWith( filename + fileNum ) ) 
				{
					fileNum++;
					/** Reload enumeration; do not use reset() */
					e = fc.list();
				}
			}
		}
		finally
		{
			/** Cleanup */
			fc.close();
		}

		/** Open single file for writing */
		fc = (FileConnection) Connector.open( dirName + filename + fileNum + 
				"." + extension, Connector.WRITE );
		OutputStream out = null;

		try
		{
			// This throws an IOException if the file already exists.
			fc.create();

			/** Write data to the file */
			out = fc.openOutputStream();
			out.write( buffer.toByteArray() );    

			out.flush();
		}
		finally
		{
			/** Free resources */
			if ( out != null ) out.close();
			fc.close();
		}

		// Closing a ByteArrayOutputStream has no effect on its contents.
		buffer.close();
	}

	/** @return the internal buffer of this instance */
	public final ByteArrayOutputStream getBuffer() { return buffer; }
}
