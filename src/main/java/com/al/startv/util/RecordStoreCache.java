package com.al.startv.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * This class provides a data cache based on a MIDlet RecordStore.
 * Data put into the cache is kept pending in memory and written to the
 * record-store when flush() is called. The key index is loaded from the
 * store once the singleton instance is requested for the first time.<br>
 * Byte arrays must be provided and received for the put/get methods, and strings have
 * a dedicated put method.
 * 
 * @note Repeatedly storing data on persistent memory can rapidly exhaust 
 * the memory resources of the phone.<br> Use this utility class sparingly.
 * @note Pending data accumulates in-memory and is lost if the application is terminated
 * before flush() is called.<br>
 */
public final class RecordStoreCache 
{


	// CLASS Entry  //////////////////////////////////
	/** 
	 * Helper class to transport entry objects.
	 */
	private static final class Entry
	{
		/** Entry data-objects */
		private int id = Integer.MIN_VALUE;
		private String key = null;
		private byte[] data = null;

		/** @param id the Entity ID position in the store
		 * @param key the KEY label                 */
		Entry( int id, String key, byte[] data )
		{
			this.id = id;
			this.key = key;
			this.data = data;
		}

		/** @return the Entity ID position in the store */
		public final int getId() { return id; }

		/** @return the data KEY label */
		public final String getKey() { return key; }

		/** @return the data in byte array form */
		public final byte[] getData() 
		{
			// An empty array is returned so that getSize and writers never get null.
			if ( data == null ) return new byte[0];
			return data;
		}
		/** @return the size of the stored data */
		public final int getSize() { return getData().length; }

		/** Clears the entry. */
		public final void clear() 
		{    	
			key = null; data = null;
		}
	}
	// //////////////////////////////////// CLASS Entry

	/** The internal memory hasTable to maintain the entry index. */
	private Hashtable<String, Integer> recordIndex = new Hashtable<String, Integer>();

	/** The MIDlet RecordStore instance used for the caching. */
	private RecordStore recordStore;

	/** The pending Entries to be saved */
	private Vector<Entry> pendingEntries = new Vector<Entry>();
	
	/** The instance singleton */
	private static RecordStoreCache instance = null;

	/** 
	 * Returns the instance of the cache holder.
	 * @return the Instance of the class
	 */
	public static final RecordStoreCache getInstance()
	{
		// The instance is created on the first request, and that also loads the key index from the
		// store.
		if ( instance == null ) instance = new RecordStoreCache();
		return instance;
	}
	
	/**
	 * Loads the key index from the store.
	 */
	private RecordStoreCache() 
	{
		reload();
	}
	
	/**
	 * Reloads the key index of all the records in the store.
	 */
	public final void reload()
	{
		try
		{
			openStore();
			Entry entry = null;
			RecordEnumeration re = null;

			// The enumeration is unfiltered and unordered, and it is not kept updated, so the
			// record count is taken once before the loop.
			if ( (re = recordStore.enumerateRecords( null, null, false )) != null )
			{
				int count = re.numRecords();
				for ( int i = 0; i < count; i++ )
				{ 
					// Records whose key cannot be decoded come back as null and are skipped, so
					// they stay out of the index.
					if ( (entry = readRecord( re.nextRecordId(), false) ) != null ) 
					{
						/** Index the key only; the data is read on demand */
						recordIndex.put( entry.getKey(), new Integer( entry.getId() ) );
						entry.clear();
					}
				}
			}

			// The store is opened and closed around every operation, and recordStore is null
			// between calls.
			closeStore();
		}
		catch ( Exception e ) {}
		
	}
	
	/** Opens a recordStore */
	private void openStore() throws Exception
	{
		// The store named "RMS" is created if it does not exist yet.
		recordStore = RecordStore.openRecordStore( "RMS", true );
	}

	/** Closes the recordStore */
	private void closeStore() throws Exception
	{
		recordStore.closeRecordStore();
		recordStore = null;
	}

	/** 
	 * Reads a record index for an open store connection. If the "readData"
	 * parameter is FALSE, only the key-label of the object is read and
	 * no raw data is loaded-up into the object.
	 * 
	 * @param	recordIndex	the record ( entity ) index to read from the store
	 * @param	readData	TRUE if the entry bytes in the store should be read as well
	 * @return	the Entry instance read from the store, or NULL if it could not be decoded
	 * 
	 * @throws	Exception	if the record cannot be retrieved from the store
	 */
	private Entry readRecord( int recordIndex, boolean readData ) throws Exception
	{
		/** Retrieve the record data */
		byte[] b = recordStore.getRecord( recordIndex );

		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		Entry o = null;

		String str = null;
		byte[] data = null;

		try
		{	
			bis = new ByteArrayInputStream( b );
			dis = new DataInputStream( bis );

			/** Read the key label */
			str = dis.readUTF();

			if ( readData )
			{
				// The record layout is a UTF key, then an int length, then that many bytes,
				// matching the order used in writeRecord.
				data = new byte[ dis.readInt() ];
				dis.readFully( data );
			}

			/** Next create the object instance */
			o = new Entry( recordIndex, str, data );
		}
		catch ( Exception e ) { o = null; }
		finally
		{
			try { dis.close(); } catch ( Exception ex ) {}
			try { bis.close(); } catch ( Exception ex ) {}
		}

		/** Return the entry */
		return o;
	}

	/** 
	 * Returns the cached data for the given key. Each key-entry must be valid and can
	 * contain a binary array of any length. If the key is actually not found, a NULL data
	 * object is returned.
	 * 
	 * @note Data that is still pending for writing is not returned until flush() is called.
	 *   
	 * @param key the unique key label of the cached data
	 * @return a valid binary array, or NULL is the key is invalid
	 */
	public final byte[] get( String key )
	{
		/** Return object */
		byte[] data = null; Entry entry = null;
		try
		{
			openStore();

			int i = 0;
			try
			{
				// An unknown key makes intValue throw a NullPointerException, which is
				// caught, so get() returns null.
				if ( (i = recordIndex.get( key ).intValue() ) >= 0 )
				{
					entry = readRecord( i, true );
					// The data is read from the store again on every call and is never kept in
					// memory.
					data = entry.getData();
				}
			}
			catch ( NullPointerException ne ) {}
		}
		catch ( Exception e ) {}
		finally
		{ 
			try { closeStore(); } catch ( Exception e ) {}
		}

		return data;
	}

	/** 
	 * Stores the data item into the RecordStore cache. All storage will be deferred until
	 * flush() is called.
	 * 
	 * @param key the unique key label of the cached data
	 * @param data the data to store
	 * 
	 * @note Calling this method a second time with the same KEY and DATA combination overwrites 
	 * and destroys previous data.
	 */
	public final void put( String key, byte[] data )
	{
		// An id of -1 marks an entry as not yet stored. Repeated keys are all queued, and the one
		// written last wins.
		pendingEntries.addElement( new Entry( -1, key, data ) );
	}

	/** 
	 * Stores the string data-object into the RecordStore cache.
	 *   
	 * @param key the unique key label of the cached data
	 * @param data the string data object to store
	 * 
	 * @note Calling this method a second time with the same KEY and DATA combination overwrites 
	 * and destroys previous data.
	 */
	public final void putString( String key, String data )
	{
		// UTF-8 is used, so get() callers must decode with the same charset. A null string queues
		// nothing.
		try { put( key, data.getBytes( "UTF-8" ) ); }
		catch ( Exception e ) {}
	}
	
	/** 
	 * Stores the Entry object data to the store
	 * @param e the cache entry with the KEY and DATA fields
	 */
	private void writeRecord( Entry e )
	{
		try
		{
			ByteArrayOutputStream bos = null;
			DataOutputStream dos = null;

			try 
			{
				/** Write the object's fields in binary form: */
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream( bos );

				/* 1 - String key. */
				dos.writeUTF( e.getKey() );

				/* 2 - Data lenght */
				dos.writeInt( e.getSize() );

				/* 3 - Byte data */
				dos.write( e.getData(), 0, e.getSize() );

				/* Save data: */
				byte b[] = bos.toByteArray();
				// The index maps the key to the new record ID, not to the old one.
				int recordId = recordStore.addRecord( b, 0, b.length );

				// The old record for the key is removed once the new one is stored, so the store
				// keeps at most one record per key and a failed add keeps the old data.
				deleteRecord( e.getKey() );

				/* Put struct in hasTable.*/
				recordIndex.put( e.getKey(), new Integer( recordId ) );

				/* Clear entry. */
				e.clear();
			}
			finally
			{
				try { if ( dos != null ) dos.close(); } catch ( IOException ioe ) {}
				try { if ( bos != null ) bos.close(); } catch ( IOException ioe ) {}
			}
		}
		catch ( Exception e2 ) {}
	}

	/** 
	 * Deletes a cache object from the hasTable and recordStore.
	 * @param key the object's unique key
	 */
	private void deleteRecord( String key ) throws Exception
	{
		try
		{
			int i = Integer.MIN_VALUE;

			// A key that is not in the index throws inside the try and is ignored, so deleting an
			// unknown key does nothing.
			if ( (i = recordIndex.get( key ).intValue() ) != Integer.MIN_VALUE )
			{
				recordIndex.remove( key );
				recordStore.deleteRecord( i );
			}
		}
		catch ( Exception e ) { }
	}

	/** 
	 * Saves all pending cache-write operations to the RecordStore.
	 */
	public final void flush()
	{
		/** Copy the Entry elements */
		Entry[] entries = new Entry[ pendingEntries.size() ];

		// The queue is copied and emptied before writing, so entries queued after this point wait
		// for the next flush.
		pendingEntries.copyInto( entries );
		pendingEntries.removeAllElements();

		try
		{
			// One open connection serves the whole batch, because writeRecord needs the store to
			// be open already.
			openStore();

			/** Save all pending entries */
			for ( int i = 0; i < entries.length; i++ )
			{
				if ( entries[ i ] != null )
				{
					writeRecord( entries[ i ] );

					entries[ i ].clear();
					entries[ i ] = null;
				}
			}
		}
		catch ( Exception e ) {}
		finally { try { closeStore(); } catch ( Exception ex ) {} }
	}
}
