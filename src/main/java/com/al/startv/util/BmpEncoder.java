package com.al.startv.util;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Encodes any Image Object to the BMP format. The output is still a byte array and
 * the intention is to use this data in order to write a file.
 */
public final class BmpEncoder 
{
	/** Data output stream */
	private DataOutputStream output;

	/**
	 * BitmapHeader Class
	 */
	public final class Header 
	{
		public int headerSize = 40;
		public int width = 0;
		public int height = 0;
		public short planes = 1;
		public short bitCount = 0;
		public int compression = 0;
		public int imageSize = 0;
		public int xPelsPerMeter = 0;
		public int yPelsPerMeter = 0;
		public int clrUsed = 0;
		public int clrImportant = 0;

		/** Writes the header to the stream */
		public final void write() 
			throws IOException 
		{
			writeInt( headerSize );
			writeInt( width );
			writeInt( height );
			writeShort( planes );
			writeShort( bitCount );
			writeInt( compression );
			writeInt( imageSize );
			writeInt( xPelsPerMeter );
			writeInt( yPelsPerMeter );
			writeInt( clrUsed );
			writeInt( clrImportant );
		}
	}
	
	/** 
	 * Saves an image to the BMP data format. The data is deferred to the PictureFileWriter
	 * which will do the job.
	 * 
	 * @param image the image to write
	 * @param name the filename to use
	 * @return true once the file is written
	 */
	public final boolean save( Image image, String name )
	{
		/** Create a Picture Writer */
		PictureFileWriter pfw = new PictureFileWriter();

		/** Output stream */
		output = new DataOutputStream( pfw.getBuffer() );
		Header header = createHeader( image );

		int rowSize = rowSize( header );
		int fileHeaderSize = 14;
		// The 14-byte file header plus the 40-byte info header put the pixels at offset 54.
		int offset = fileHeaderSize + header.headerSize;
		// Example: width 10 at 24 bits gives 30 bytes, padded to 32 per row. With height 5,
		// fileSize is 54 + 160 = 214.
		int fileSize = offset + rowSize * header.height;
		boolean saved = false;

		try
		{
			/** Write metadata */
			writeFileHeader( fileSize, offset );
			header.write();
			writePixels( image, rowSize );

			/** Write file */
			pfw.writeToFile( name, "bmp" );
			// The stream is closed only after the file has been written.
			output.close();
			saved = true;
		}
		catch ( Exception e ) {}

		/** Reduce memory */
		System.gc();
		return saved;
	}

	/** @return a new simple 24-bit colour BMP header for the given image */
	public final Header createHeader( Image image )
	{
		Header ciHeader = new Header();

		/* BitmapHeader. */
		{
			ciHeader.clrImportant = 0;
			ciHeader.clrUsed = 0;
			ciHeader.compression = 0;
			ciHeader.height = image.getHeight();
			ciHeader.width = image.getWidth();
			ciHeader.bitCount = 24;
			ciHeader.imageSize = 0;
		}

		return ciHeader;
	}

	/** 
	 * Writes the File Header data to the Stream.
	 */
	public final void writeFileHeader( int sizeBfSize, int offsetBfOffBits )
		throws IOException 
	{
		byte[] bytes;

		bytes = "BM".getBytes( "UTF-8" );
		output.write( bytes );

		writeInt( sizeBfSize );
		// These are the two reserved 16-bit fields, written as zero.
		writeInt( 0 );
		writeInt( offsetBfOffBits );
	}

	/** 
	 * Returns the row size for the given header.
	 */
	public final int rowSize( Header ciHeader ) 
	{
		/* Get row size.  */
		int size = ciHeader.width * ciHeader.bitCount / 8;

		/* Must be a multiple of 4. */
		if ( size % 4 != 0 ) size = ( size / 4 + 1 ) * 4;

		return size;
	}    

	/** 
	 * Writes the image pixels to the stream, bottom row first.
	 */
	public final void writePixels( Image image, int rowSize )
		throws IOException 
	{
		int i, j, red, green, blue;
		int[] rgbs = new int[ image.getWidth() * image.getHeight() ];

		// If getRGB fails, the array stays zeroed and the image is written as black.
		try { image.getRGB( rgbs, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight() ); }
		catch ( Exception e ) { }

		// Rows are written bottom-up, as a positive header height requires.
		for ( j = image.getHeight() - 1 ; j >= 0 ; j-- ) 
		{
			for ( i = 0; i < image.getWidth(); i++ ) 
			{
				// The byte cast keeps only the low 8 bits of each channel.
				red   = (byte) ( rgbs[ j * image.getWidth() + i ] >> 16 );
				green = (byte) ( rgbs[ j * image.getWidth() + i ] >> 8  );
				blue  = (byte) ( rgbs[ j * image.getWidth() + i ]       );

				output.writeByte( blue );
				output.writeByte( green );
				output.writeByte( red );
			}

			// Each row is filled with zero bytes up to the padded row size.
			for ( i = image.getWidth() * 3 ; i < rowSize ; i++ )
				output.writeByte( 0 );
		}
	}

	/** 
	 * Writes a Short Integer to the output.
	 */
	public final void writeShort( short i )
		throws IOException 
	{
		output.writeShort( swapShort( i ) );
	}


	/** 
	 * Writes an Integer to the output.
	 */
	public final void writeInt( int i )
		throws IOException 
	{
		// DataOutputStream writes big-endian, so the swap produces the little-endian order that
		// BMP uses.
		output.writeInt( swapInt( i ) );
	}

	/**
	 * Converts a short to Intel (Not Motorola) Format.
	 */
	public final short swapShort( short i ) 
	{
		// Example: 0x0102 becomes 0x0201.
		return (short) ( ((i & 0xff00) >> 8) | ((i & 0xff) << 8) );
	}

	/** 
	 * Converts an integer to Intel (Not Motorola) Format.
	 */
	public final int swapInt( int i ) 
	{
		// Example: 0x00000036 becomes 0x36000000.
		return ( ( i & 0xff000000 ) >> 24 )   |
		       ( ( i & 0xff0000 ) >> 8 )  |
		       ( ( i & 0xff00 ) << 8 )  |
		       ( ( i & 0xff ) << 24 );
	}
}
