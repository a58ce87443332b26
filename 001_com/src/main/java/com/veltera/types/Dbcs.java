/*
 * Builds, once at class load, a 256-entry table that maps each single byte value to a double-width
 * character and to that character's two-byte encoding. The static block first fills dbcs_str by
 * hand. It then runs every entry through stringToByte, which encodes it with CobolVar.encoding and
 * falls back to two ASCII spaces when the result is not exactly two bytes. The fill, zero, quote
 * and slash byte pairs are taken straight from the finished table, so they depend on that loop
 * having run first.
 */
package com.veltera.types;

import java.io.UnsupportedEncodingException;

public class Dbcs
{
	/**
	 * Char form of the double-width fill; it equals the table entry for the ASCII space (0x20),
	 * which is where fillBA comes from.
	 */
	public static final char fillCh  = '\u3000';
	public static final char zeroCh  = '\uff10';
	public static final char quoteCh = '\u201d';
	public static final char slashCh = '\uff0f';

	/**
	 * Fallback pair returned by stringToByte; every table slot whose encoding fails or is not two
	 * bytes refers to this same array.
	 */
	public static final byte[] defBA   = { (byte)' ', (byte)' ' };
	/**
	 * Blank finals: Java requires each to be assigned exactly once in the static block, and that
	 * happens only after dbcs is complete.
	 */
	public static final byte[] fillBA;
	public static final byte[] zeroBA;
	public static final byte[] quoteBA;
	public static final byte[] slashBA;
	/**
	 * Two zero bytes, fixed here rather than produced through the encoding.
	 */
	public static final byte[] lwBA    = new byte[] { (byte)'\0', (byte)'\0' };
	/**
	 * '\377' is octal 255, so each byte is 0xFF (-1 as a signed Java byte).
	 */
	public static final byte[] hwBA    = new byte[] { (byte)'\377', (byte)'\377' };

	/**
	 * Encoded pair for each index 0..255, indexed by the unsigned byte value and filled from
	 * dbcs_str by the loop below.
	 */
	public static final byte dbcs[][] = new byte[256][2];
	/**
	 * Source characters for dbcs, one String per byte value; each is meant to encode to exactly
	 * two bytes.
	 */
	public static final String dbcs_str[] = new String[256];

	static
	{
		/*
		 * DBCS [0x0000 .. 0x007F]
		 */
		dbcs_str[0x0000] = "\0\0";
		dbcs_str[0x0001] = "\u3000";
		dbcs_str[0x0002] = "\u3000";
		dbcs_str[0x0003] = "\u3000";
		dbcs_str[0x0004] = "\u3000";
		dbcs_str[0x0005] = "\u3000";
		dbcs_str[0x0006] = "\u3000";
		dbcs_str[0x0007] = "\u3000";
		dbcs_str[0x0008] = "\u3000";
		dbcs_str[0x0009] = "\u3000";
		dbcs_str[0x000A] = "\u3000";
		dbcs_str[0x000B] = "\u3000";
		dbcs_str[0x000C] = "\u3000";
		dbcs_str[0x000D] = "\u3000";
		dbcs_str[0x000E] = "\u3000";
		dbcs_str[0x000F] = "\u3000";
		dbcs_str[0x0010] = "\u3000";
		dbcs_str[0x0011] = "\u3000";
		dbcs_str[0x0012] = "\u3000";
		dbcs_str[0x0013] = "\u3000";
		dbcs_str[0x0014] = "\u3000";
		dbcs_str[0x0015] = "\u3000";
		dbcs_str[0x0016] = "\u3000";
		dbcs_str[0x0017] = "\u3000";
		dbcs_str[0x0018] = "\u3000";
		dbcs_str[0x0019] = "\u3000";
		dbcs_str[0x001A] = "\u3000";
		dbcs_str[0x001B] = "\u3000";
		dbcs_str[0x001C] = "\u3000";
		dbcs_str[0x001D] = "\u3000";
		dbcs_str[0x001E] = "\u3000";
		dbcs_str[0x001F] = "\u3000";
		dbcs_str[0x0020] = "\u3000";
		dbcs_str[0x0021] = "\uff01";
		dbcs_str[0x0022] = "\u2033";
		dbcs_str[0x0023] = "\uff03";
		dbcs_str[0x0024] = "\uff04";
		dbcs_str[0x0025] = "\uff05";
		dbcs_str[0x0026] = "\uff06";
		dbcs_str[0x0027] = "\u2032";
		dbcs_str[0x0028] = "\uff08";
		dbcs_str[0x0029] = "\uff09";
		dbcs_str[0x002A] = "\uff0a";
		dbcs_str[0x002B] = "\uff0b";
		dbcs_str[0x002C] = "\uff0c";
		dbcs_str[0x002D] = "\u2212";
		dbcs_str[0x002E] = "\uff0e";
		dbcs_str[0x002F] = "\uff0f";
		dbcs_str[0x0030] = "\uff10";
		dbcs_str[0x0031] = "\uff11";
		dbcs_str[0x0032] = "\uff12";
		dbcs_str[0x0033] = "\uff13";
		dbcs_str[0x0034] = "\uff14";
		dbcs_str[0x0035] = "\uff15";
		dbcs_str[0x0036] = "\uff16";
		dbcs_str[0x0037] = "\uff17";
		dbcs_str[0x0038] = "\uff18";
		dbcs_str[0x0039] = "\uff19";
		dbcs_str[0x003A] = "\uff1a";
		dbcs_str[0x003B] = "\uff1b";
		dbcs_str[0x003C] = "\uff1c";
		dbcs_str[0x003D] = "\uff1d";
		dbcs_str[0x003E] = "\uff1e";
		dbcs_str[0x003F] = "\uff1f";
		dbcs_str[0x0040] = "\uff20";
		dbcs_str[0x0041] = "\uff21";
		dbcs_str[0x0042] = "\uff22";
		dbcs_str[0x0043] = "\uff23";
		dbcs_str[0x0044] = "\uff24";
		dbcs_str[0x0045] = "\uff25";
		dbcs_str[0x0046] = "\uff26";
		dbcs_str[0x0047] = "\uff27";
		dbcs_str[0x0048] = "\uff28";
		dbcs_str[0x0049] = "\uff29";
		dbcs_str[0x004A] = "\uff2a";
		dbcs_str[0x004B] = "\uff2b";
		dbcs_str[0x004C] = "\uff2c";
		dbcs_str[0x004D] = "\uff2d";
		dbcs_str[0x004E] = "\uff2e";
		dbcs_str[0x004F] = "\uff2f";
		dbcs_str[0x0050] = "\uff30";
		dbcs_str[0x0051] = "\uff31";
		dbcs_str[0x0052] = "\uff32";
		dbcs_str[0x0053] = "\uff33";
		dbcs_str[0x0054] = "\uff34";
		dbcs_str[0x0055] = "\uff35";
		dbcs_str[0x0056] = "\uff36";
		dbcs_str[0x0057] = "\uff37";
		dbcs_str[0x0058] = "\uff38";
		dbcs_str[0x0059] = "\uff39";
		dbcs_str[0x005A] = "\uff3a";
		dbcs_str[0x005B] = "\uff3b";
		dbcs_str[0x005C] = "\uffe5";
		dbcs_str[0x005D] = "\uff3d";
		dbcs_str[0x005E] = "\uff3e";
		dbcs_str[0x005F] = "\uff3f";
		dbcs_str[0x0060] = "\uff40";
		dbcs_str[0x0061] = "\uff41";
		dbcs_str[0x0062] = "\uff42";
		dbcs_str[0x0063] = "\uff43";
		dbcs_str[0x0064] = "\uff44";
		dbcs_str[0x0065] = "\uff45";
		dbcs_str[0x0066] = "\uff46";
		dbcs_str[0x0067] = "\uff47";
		dbcs_str[0x0068] = "\uff48";
		dbcs_str[0x0069] = "\uff49";
		dbcs_str[0x006A] = "\uff4a";
		dbcs_str[0x006B] = "\uff4b";
		dbcs_str[0x006C] = "\uff4c";
		dbcs_str[0x006D] = "\uff4d";
		dbcs_str[0x006E] = "\uff4e";
		dbcs_str[0x006F] = "\uff4f";
		dbcs_str[0x0070] = "\uff50";
		dbcs_str[0x0071] = "\uff51";
		dbcs_str[0x0072] = "\uff52";
		dbcs_str[0x0073] = "\uff53";
		dbcs_str[0x0074] = "\uff54";
		dbcs_str[0x0075] = "\uff55";
		dbcs_str[0x0076] = "\uff56";
		dbcs_str[0x0077] = "\uff57";
		dbcs_str[0x0078] = "\uff58";
		dbcs_str[0x0079] = "\uff59";
		dbcs_str[0x007A] = "\uff5a";
		dbcs_str[0x007B] = "\uff5b";
		dbcs_str[0x007C] = "\uff5c";
		dbcs_str[0x007D] = "\uff5d";
		dbcs_str[0x007E] = "\uffe3";
		dbcs_str[0x007F] = "\u3000";
		
		
		/*
		 * SBCS_HIGH [0x0080 .. 0x00FF]
		 */		
		dbcs_str[0x0080] = "\u3000";
		// The upper half follows no arithmetic pattern, so each code is listed on its own and any
		// change must be made entry by entry.
		dbcs_str[0x0081] = "\u2260";
		dbcs_str[0x0082] = "\u30e4";
		dbcs_str[0x0083] = "\ufffd";
		dbcs_str[0x0084] = "\ufffd";
		dbcs_str[0x0085] = "\u708e";
		dbcs_str[0x0086] = "\u65e7";
		dbcs_str[0x0087] = "\u514b";
		dbcs_str[0x0088] = "\u7f72";
		dbcs_str[0x0089] = "\u846c";
		dbcs_str[0x008A] = "\u706f";
		dbcs_str[0x008B] = "\u6953";
		dbcs_str[0x008C] = "\u5229";
		dbcs_str[0x008D] = "\u5292";
		dbcs_str[0x008E] = "\u5c46";
		dbcs_str[0x008F] = "\u64bc";
		dbcs_str[0x0090] = "\u6cdb";
		dbcs_str[0x0091] = "\u3002";
		dbcs_str[0x0092] = "\u300c";
		dbcs_str[0x0093] = "\u300d";
		dbcs_str[0x0094] = "\u3001";
		dbcs_str[0x0095] = "\u30fb";
		dbcs_str[0x0096] = "\u30f2";
		dbcs_str[0x0097] = "\u30a1";
		dbcs_str[0x0098] = "\u30a3";
		dbcs_str[0x0099] = "\u30a5";
		dbcs_str[0x009A] = "\u30a7";
		dbcs_str[0x009B] = "\u30a9";
		dbcs_str[0x009C] = "\u30e3";
		dbcs_str[0x009D] = "\u30e5";
		dbcs_str[0x009E] = "\u30e7";
		dbcs_str[0x009F] = "\u30c3";
		dbcs_str[0x00A0] = "\u30fc";
		dbcs_str[0x00A1] = "\u30a2";
		dbcs_str[0x00A2] = "\u30a4";
		dbcs_str[0x00A3] = "\u30a6";
		dbcs_str[0x00A4] = "\u30a8";
		dbcs_str[0x00A5] = "\u30aa";
		dbcs_str[0x00A6] = "\u30ab";
		dbcs_str[0x00A7] = "\u30ad";
		dbcs_str[0x00A8] = "\u30af";
		dbcs_str[0x00A9] = "\u30b1";
		dbcs_str[0x00AA] = "\u30b3";
		dbcs_str[0x00AB] = "\u30b5";
		dbcs_str[0x00AC] = "\u30b7";
		dbcs_str[0x00AD] = "\u30b9";
		dbcs_str[0x00AE] = "\u30bb";
		dbcs_str[0x00AF] = "\u30bd";
		dbcs_str[0x00B0] = "\u30bf";
		dbcs_str[0x00B1] = "\u30c1";
		dbcs_str[0x00B2] = "\u30c4";
		dbcs_str[0x00B3] = "\u30c6";
		dbcs_str[0x00B4] = "\u30c8";
		dbcs_str[0x00B5] = "\u30ca";
		dbcs_str[0x00B6] = "\u30cb";
		dbcs_str[0x00B7] = "\u30cc";
		dbcs_str[0x00B8] = "\u30cd";
		dbcs_str[0x00B9] = "\u30ce";
		dbcs_str[0x00BA] = "\u30cf";
		dbcs_str[0x00BB] = "\u30d2";
		dbcs_str[0x00BC] = "\u30d5";
		dbcs_str[0x00BD] = "\u30d8";
		dbcs_str[0x00BE] = "\u30db";
		dbcs_str[0x00BF] = "\u30de";
		dbcs_str[0x00C0] = "\u30df";
		dbcs_str[0x00C1] = "\u30e0";
		dbcs_str[0x00C2] = "\u30e1";
		dbcs_str[0x00C3] = "\u30e2";
		dbcs_str[0x00C4] = "\u30e4";
		dbcs_str[0x00C5] = "\u30e6";
		dbcs_str[0x00C6] = "\u30e8";
		dbcs_str[0x00C7] = "\u30e9";
		dbcs_str[0x00C8] = "\u30ea";
		dbcs_str[0x00C9] = "\u30eb";
		dbcs_str[0x00CA] = "\u30ec";
		dbcs_str[0x00CB] = "\u30ed";
		dbcs_str[0x00CC] = "\u30ef";
		dbcs_str[0x00CD] = "\u30f3";
		dbcs_str[0x00CE] = "\u309b";
		dbcs_str[0x00CF] = "\u309c";
		dbcs_str[0x00D0] = "\u73ee";
		dbcs_str[0x00D1] = "\u7ca4";
		dbcs_str[0x00D2] = "\u849f";
		dbcs_str[0x00D3] = "\u8dda";
		dbcs_str[0x00D4] = "\u97dc";
		dbcs_str[0x00D5] = "\ufffd";
		dbcs_str[0x00D6] = "\ufffd";
		dbcs_str[0x00D7] = "\ufffd";
		dbcs_str[0x00D8] = "\ufffd";
		dbcs_str[0x00D9] = "\ufffd";
		dbcs_str[0x00DA] = "\ufffd";
		dbcs_str[0x00DB] = "\ufffd";
		dbcs_str[0x00DC] = "\ufffd";
		dbcs_str[0x00DD] = "\ufffd";
		dbcs_str[0x00DE] = "\u3000";
		dbcs_str[0x00DF] = "\u3000";
		dbcs_str[0x00E0] = "\u3000";
		dbcs_str[0x00E1] = "\ufffd";
		dbcs_str[0x00E2] = "\u3000";
		dbcs_str[0x00E3] = "\u3000";
		dbcs_str[0x00E4] = "\u3000";
		dbcs_str[0x00E5] = "\u3000";
		dbcs_str[0x00E6] = "\u3000";
		dbcs_str[0x00E7] = "\u3000";
		dbcs_str[0x00E8] = "\u3000";
		dbcs_str[0x00E9] = "\u3000";
		dbcs_str[0x00EA] = "\u3000";
		dbcs_str[0x00EB] = "\u3000";
		dbcs_str[0x00EC] = "\u3000";
		dbcs_str[0x00ED] = "\u3000";
		dbcs_str[0x00EE] = "\u3000";
		dbcs_str[0x00EF] = "\u3000";
		dbcs_str[0x00F0] = "\u3000";
		dbcs_str[0x00F1] = "\u3000";
		dbcs_str[0x00F2] = "\u3000";
		dbcs_str[0x00F3] = "\u3000";
		dbcs_str[0x00F4] = "\u3000";
		dbcs_str[0x00F5] = "\u3000";
		dbcs_str[0x00F6] = "\u3000";
		dbcs_str[0x00F7] = "\u3000";
		dbcs_str[0x00F8] = "\u3000";
		dbcs_str[0x00F9] = "\u3000";
		dbcs_str[0x00FA] = "\u3000";
		dbcs_str[0x00FB] = "\u3000";
		dbcs_str[0x00FC] = "\u3000";
		dbcs_str[0x00FD] = "\u3000";
		dbcs_str[0x00FE] = "\u3000";
		dbcs_str[0x00FF] = "\u3000";

		// Must run after every dbcs_str slot is set, since a null entry would make s.getBytes
		// throw a NullPointerException inside stringToByte.
		for( int i=0;i<dbcs_str.length;i++)
		{
			dbcs[i] = stringToByte(dbcs_str[i]);
		}
		// These refer to the same array objects stored in dbcs, so writing into fillBA also
		// changes dbcs[0x20].
		fillBA  = dbcs[0x0020];
		zeroBA  = dbcs[0x0030];
		quoteBA = dbcs[0x0022];
		slashBA = dbcs[0x002F];
	}

	public static byte[] stringToByte(final String s)
	{
		byte[] tmpBA;

		try 
		{
			tmpBA = s.getBytes(CobolVar.encoding);
		}
		catch (UnsupportedEncodingException e)
        {
			// Null marks failure, so the single return below handles both the exception and a
			// wrong length.
			tmpBA = null;
		}
		
		return (tmpBA == null || tmpBA.length != 2) ? defBA : tmpBA;
	}
}
