package com.veltera.types;

import com.veltera.rts.IObjectVar;
import com.veltera.rts.UserHandles;

/**
 * <p>
 * Native binary variable of 4 bytes that holds the id of an object registered
 * in the pool of handles managed by UserHandles.
 * </p>
 * <p>The class also offers free methods based on UserHandles class to
 * release the handles.</p>
 * 
 * @see com.veltera.rts.IObjectVar
 * @see com.veltera.rts.UserHandles
 * 
 */
public class ObjectVar extends PicNativeBinary implements IObjectVar
{
	private static final long serialVersionUID = 123L;

	/**
	 * Creates an instance starting from an existing CobolVar.
	 * @param parent The parent CobolVar.
	 * @param offset The offset to skip.
	 * @param dimensions A array of dimensions (max 3).
	 * @param name A String with the name of the variable.
	 */
	public ObjectVar(CobolVar parent, int offset, int[] dimensions, int[] dimensionsSize, String name)
	{
		// Fixed at 4 bytes with scale 0, so every handle id fits one int; lenInBytes marks the
		// length as counted in bytes.
		super(parent, offset, 4, false, 9, 0, dimensions, dimensionsSize, name, false);
		lenInBytes = true;
	}

	/**
	 * Creates an instance associating it with a memory area.
	 * @param memory A memory area in common with other instances.
	 * @param off An offset which limits the memory area.
	 * @param name A String with the name of the variable.
	 * @param dimensions A array of dimensions (max 3).
	 */
	public ObjectVar(byte[] memory, int off, int[] dimensions, int[] dimensionsSize, String name)
	{
		// Same fixed 4-byte layout as the parent-based constructor.
		super(memory, off, 4, false, 9, 0, dimensions, dimensionsSize, name, false);
		lenInBytes = true;
	}

	@Override
	void updateMemory(byte[] memCache, CobolNum number)
	{
		internalSet(memCache, number.getUnscaledLong());
	}

	@Override
	void updateMemory(byte[] memCache)
	{
		internalSet(memCache, num().getUnscaledLong());
	}

	/**
	 * Writes the id into 4 bytes at curOffset in the byte order given by isBigEndian(). Example:
	 * 0x01020304 is stored as 01 02 03 04 big-endian and as 04 03 02 01 little-endian.
	 */
	private void internalSet(byte[] memCache, int newValue)
	{
		int off = curOffset;
		if (isBigEndian())
		{
			memCache[off++] = (byte) ( newValue >>> 24); 
			memCache[off++] = (byte) ( newValue >>> 16); 
			memCache[off++] = (byte) ( newValue >>> 8); 
			memCache[off  ] = (byte) ( newValue & 0xFF); 
		} 
		else 
		{
			memCache[off++] = (byte) ( newValue & 0xFF); 
			memCache[off++] = (byte) ( newValue >>> 8); 
			memCache[off++] = (byte) ( newValue >>> 16); 
			memCache[off  ] = (byte) ( newValue >>> 24); 
		}

	}
	
	@Override
	void updateCache(byte[] memCache, CobolNum number)
	{
		number.set(getFromMem(memCache), 0);
	}
	
	private int getFromMem(byte[] memCache)
	{
		int off = curOffset;
		int val = 0;
		if (isBigEndian())
		{
			// Each byte is masked with 0xFF so its sign does not spread into the upper bits; a top
			// byte of 0x80 or more still gives a negative id.
			val = (( memCache[off++] & 0xFF) << 24 )
			    | (( memCache[off++] & 0xFF) << 16)
			    | (( memCache[off++] & 0xFF) << 8)
			    |  ( memCache[off  ] & 0xFF);
		}
		else
		{
			val =  ( memCache[off++] & 0xFF)
			    | (( memCache[off++] & 0xFF) << 8)
			    | (( memCache[off++] & 0xFF) << 16)
			    | (( memCache[off  ] & 0xFF) << 24);
		}
		return val;
	}
	
	
		static int ssetId(Object obj)
		{
			return UserHandles.ssetId(obj);
		}
	
		static Object getId(int id)
		{
			return UserHandles.getId(id);
		}
	
		/**
		 * Releases the handle held by the variable and resets its value.
		 */
		public void free()
		{
			// The variable is reset to 0 after the release so it no longer holds the freed id.
			UserHandles.free((int)getLong());
			set(0L,0, false, false);			
		}
		
		static void free(int id)
		{
			UserHandles.free(id);
		}
		
		
	   /**
	    * Find all occurrences of obj in the static pool of handles 
	    * and releases them
	    * @param obj
	    */
	   static public void free(Object obj)
	   {
		   // For a table, every handle whose registered object is a CobolVar sharing the same
		   // memory array (compared by reference) is released, so handles to any of its elements
		   // go too. Ids from 1 to getIdCount()-1 are scanned.
		   if (obj instanceof CobolVar && ((CobolVar) obj).getDimensions() != null)
		   {
			   byte [] memory = ((CobolVar) obj).getMemory();
			   Object iObj = null;
			   int count = UserHandles.getIdCount();
			   for (int i = 1; i <count ; i++)
			   {
				   if ( (iObj = UserHandles.getId(i)) instanceof CobolVar)
				   {
					   if ( memory == ((CobolVar) iObj).getMemory())
						   UserHandles.free(i);
				   }
			   }	   
		   }
		   else
			   UserHandles.free(obj);
	   }

	   public static void main(String[] args)
      {
      	new ObjectVar(new byte[4], 0, null, null, "pippo");
      	ObjectVar [] ovs = {
      			new ObjectVar(new  byte[4], 0, null, null, "pippo"),
      			new  ObjectVar(new  byte[4], 0, null, null, "pippo"),
      			new ObjectVar(new  byte[4], 0, null, null, "pippo"),
      			new  ObjectVar(new  byte[4], 0, null, null, "pippo"),
      			new ObjectVar(new  byte[4], 0, null, null, "pippo")
      	};
      	ovs[0].setId("Jane ");
      	ovs[1].setId("Sample ");
      	ovs[2].setId("Road ");
      	ovs[3].setId("Example ");
      	ovs[4].setId("42");
         System.out.println("[" + ovs[0].getId()
      			+ovs[1].getId()
      			+ovs[2].getId()
      			+ovs[3].getId()
      			+ovs[4].getId()
      			+ "]");
      }
	      

	/**
	 * The object whose handle the variable holds (null when none).
	 */
	public Object getObject()
	{
		return getId(toint());
	}

	/** The table element at the 1-based subscript(s). */
	public ObjectVar at(int i)
	{
		return (ObjectVar) intAt(i);
	}

	public ObjectVar at(int[] i)
	{
		return (ObjectVar) intAt(i);
	}
}
