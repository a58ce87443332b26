/*
 * Implements the C$CONVERT entry point: it builds a typed view over a region of a caller-supplied
 * data area and passes that view, with the destination, to a subclass's doJob. call checks the
 * arguments and picks a storage-compatibility code, either from the eighth argument or from the
 * calling program's public $comp_flags$ string array. It then takes the area, the relative offset,
 * the size, the type and the digit and scale counts from the first seven arguments. getVar then
 * chooses a Factory constructor, first by the type code and then by the low four bits of that
 * compatibility code. PARAMS is a static name-to-code table that is filled once and then only
 * read.
 */
package com.veltera.lib_n;

import com.veltera.java.CobolVarHelperConst;
import com.veltera.lib.ResourceLoader;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;
import com.veltera.types_n.PicX;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Class that allows conversions between different data types.
 */
public abstract class C$ConvertBase extends ResourceLoader 
    implements CobolVarHelperConst, RuntimeErrorsNumbers {

    /**
     * Type codes for the fifth argument, given either as a number or as a name looked up in
     * PARAMS. getVar derives signedness as type > NumUnsigned, so the display codes 1 through 5
     * must keep this order.
     */
    public static final int NumEdited       = 0; 
    public static final int NumUnsigned     = 1; 
    public static final int NumSignSep      = 2; 
    public static final int NumSigned       = 3; 
    public static final int NumSepLead      = 4; 
    public static final int NumLeading      = 5; 
    public static final int CompSigned      = 6;
    public static final int CompUnsigned    = 7;
    public static final int PackedPositive  = 8;
    public static final int PackedSigned    = 9;
    public static final int PackedUnsigned  = 10;
    public static final int BinarySigned    = 11;
    public static final int BinaryUnsigned  = 12;
    public static final int NativeSigned    = 13;
    public static final int NativeUnsigned  = 14;
    public static final int Alphanum        = 16;
    public static final int JustAN          = 17;
    public static final int Alphbetic       = 18;
    public static final int JustAlpha       = 19;
    public static final int AlphaEdited     = 20;
    public static final int Group           = 22;
    public static final int Flt             = 23;
    public static final int Nat_type        = 24;
    public static final int JustNat         = 25;
    public static final int NatEdited       = 26;
    public static final int Wide_type       = 27;
    public static final int JustWide        = 28;
    public static final int WideEdited      = 29;
    /**
     * getVar builds no view for these two codes and returns null for them.
     */
    public static final int NativeVSigned   = 30;
    public static final int NativeVUnsigned = 31;
    
	/** SUCCESS = 0 */
	protected static final CobolVar SUCCESS = Factory.getNumLiteral(0L, 1, 0, false);
	/** ERROR = 1 */
	protected static final CobolVar ERROR   = Factory.getNumLiteral(1L, 1, 0, false);
    /** INVALID_PARAMETERS = 2 */
	protected static final CobolVar INVALID_PARAMETERS  =
		Factory.getNumLiteral(2L, 1, 0, false);

    /**
     * Upper-cased type names mapped to their codes. NAT and WIDE accept both a hyphen and an
     * underscore spelling, so "wide-type" and "WIDE_TYPE" both give 27.
     */
    private final static HashMap PARAMS = new HashMap();
    static {
        PARAMS.put("NUMEDITED",       new Integer(NumEdited));
        PARAMS.put("NUMUNSIGNED",     new Integer(NumUnsigned));
        PARAMS.put("NUMSIGNSEP",      new Integer(NumSignSep));
        PARAMS.put("NUMSIGNED",       new Integer(NumSigned));
        PARAMS.put("NUMSEPLEAD",      new Integer(NumSepLead));
        PARAMS.put("NUMLEADING",      new Integer(NumLeading));
        PARAMS.put("COMPSIGNED",      new Integer(CompSigned));
        PARAMS.put("COMPUNSIGNED",    new Integer(CompUnsigned));
        PARAMS.put("PACKEDPOSITIVE",  new Integer(PackedPositive));
        PARAMS.put("PACKEDSIGNED",    new Integer(PackedSigned));
        PARAMS.put("PACKEDUNSIGNED",  new Integer(PackedUnsigned));
        PARAMS.put("BINARYSIGNED",    new Integer(BinarySigned));
        PARAMS.put("BINARYUNSIGNED",  new Integer(BinaryUnsigned));
        PARAMS.put("NATIVESIGNED",    new Integer(NativeSigned));
        PARAMS.put("NATIVEUNSIGNED",  new Integer(NativeUnsigned));
        PARAMS.put("ALPHANUM",        new Integer(Alphanum));
        PARAMS.put("JUSTAN",          new Integer(JustAN));
        PARAMS.put("ALPHBETIC",       new Integer(Alphbetic));
        PARAMS.put("JUSTALPHA",       new Integer(JustAlpha));
        PARAMS.put("ALPHAEDITED",     new Integer(AlphaEdited));
        PARAMS.put("GROUP",           new Integer(Group));
        PARAMS.put("FLT",             new Integer(Flt));
        PARAMS.put("NAT-TYPE",        new Integer(Nat_type));
        PARAMS.put("NAT_TYPE",        new Integer(Nat_type));
        PARAMS.put("JUSTNAT",         new Integer(JustNat));
        PARAMS.put("NATEDITED",       new Integer(NatEdited));
        PARAMS.put("WIDE-TYPE",       new Integer(Wide_type));
        PARAMS.put("WIDE_TYPE",       new Integer(Wide_type));
        PARAMS.put("JUSTWIDE",        new Integer(JustWide));
        PARAMS.put("WIDEEDITED",      new Integer(WideEdited));
        PARAMS.put("NATIVEVSIGNED",   new Integer(NativeVSigned));
        PARAMS.put("NATIVEVUNSIGNED", new Integer(NativeVUnsigned));
    }

    /**
     * This method implements C$CONVERT library entry point.
     */
    public Object call(Object[] arg) {
    	// Any call that reaches doJob returns SUCCESS; earlier failures return INVALID_PARAMETERS
    	// or throw.
    	final CobolVar result = SUCCESS;

    	// Recupero la classe del programma chiamate
    	if (arg == null || arg.length < 7) {
			// A call with fewer than seven arguments is rejected before the caller lookup.
			return INVALID_PARAMETERS;
    	}
		// The caller class is read only for its compile flags, but a missing caller throws even
		// when an eighth argument supplies the code.
		final Class caller = getCallerClass();
		if (caller == null) {
			throw new VelteraRuntimeException(3,
											  "Invalid call stack");
		}

    	// Low four bits select the storage variant (0 to 10); bit 0x40 carries the "-dz" option.
    	// An explicit eighth argument replaces both parts with its own value.
    	int varCurUsage = 0;
		if (arg.length > 7) {
			varCurUsage = ((CobolVar)arg[7]).toint();
		} else {
			boolean diffOpt = false;
			try {
				// the caller's compile flags select the data compatibility (low 4 bits)
				Field f = caller.getField("$comp_flags$");
				// If the caller has no public $comp_flags$ field, getField throws
				// NoSuchFieldException. That exception is caught below and the code stays 0, which
				// takes the first group in each switch of getVar.
				if (f != null) {
					// The field is read through the class object, so it is treated as static data.
					String[] opts = (String[])f.get(caller);
					for (int i = 0; i < opts.length; i++) {
						// Options are scanned in order, so the last matching "-dc" option wins:
						// "-dci" followed by "-dcm" leaves 2. Unknown options are ignored, and
						// "-dz" does not touch the low bits.
						if ("-dcd".equals(opts[i]))
							varCurUsage = 5;
						else if ("-dci".equals(opts[i]))
							varCurUsage = 1;
						else if ("-dcii".equals(opts[i]))
							varCurUsage = 4;
						else if ("-dcm".equals(opts[i]))
							varCurUsage = 2;
						else if ("-dcmi".equals(opts[i]))
							varCurUsage = 3;
						else if ("-dcdm".equals(opts[i]))
							varCurUsage = 6;
						else if ("-dcn".equals(opts[i]))
							varCurUsage = 7;
						else if ("-dcb".equals(opts[i]))
							varCurUsage = 8;
						else if ("-dcr".equals(opts[i]))
							varCurUsage = 9;
						else if ("-dz".equals(opts[i]))
							diffOpt = true;
						else if ("-dcv".equals(opts[i]))
							varCurUsage = 10;
					}
					// Example: "-dcm" and "-dz" give 2 | 0x40 = 0x42. getVar masks this back to 2
					// for its variant switches and reads 0x40 as zero_opt.
					if (diffOpt) {
						// zero option flag
						varCurUsage |= 0x40;
					}
				}
			} catch (IllegalAccessException e) {
			} catch (NoSuchFieldException e) {
			}
		}

		// The destination must be a PicX. Its decimal-point-comma setting is used both for the
		// source view and by doJob.
		if (!(arg[0] instanceof PicX)) {
			return INVALID_PARAMETERS;
		}
		CobolVar dest = (CobolVar) arg[0];
		final boolean decimalPointComma = dest.isDecimalPointComma();
		CobolVar area = (CobolVar) arg[1];
		// When the area is an ObjectVar, its id must itself be a CobolVar. The memory and offset
		// of that wrapped variable are used instead.
		if (area instanceof ObjectVar) {
			Object id = ((ObjectVar) area).getId();
			if (!(id instanceof CobolVar)) {
				return INVALID_PARAMETERS;
			}
			area = (CobolVar) id;
		}
		// The second argument is relative to the area's own offset. Example: an area at offset 10
		// with a relative offset of 4 reads from position 14 of the area's memory.
		final int offset = ((CobolVar) arg[2]).toint() 
				+ area.getOffset();
		final int size = ((CobolVar) arg[3]).toint();
		int type;
		// A numeric type argument is used as the code directly.
		if (arg[4] instanceof NumericVar) {
			type = ((CobolVar) arg[4]).toint();
		} else {
			// A name is trimmed and upper-cased before lookup, so " packedSigned " gives 9. An
			// unknown name falls back to the argument's own integer value.
			Integer ord = (Integer)PARAMS.get((arg[4].toString().trim()).toUpperCase());
			type = (ord != null) ? ord.intValue() : ((CobolVar)arg[4]).toint();
		}
		final int digits = ((CobolVar) arg[5]).toint();
		final int scale = ((CobolVar) arg[6]).toint();
		// The view covers size bytes starting at the computed offset in the area's memory. It is
		// described by the given type, digits, scale and compatibility code.
		CobolVar src = getVar(area.getMemory()
							  , offset, size, type
							  , digits, scale, decimalPointComma
							  , varCurUsage);
		
		// The conversion itself is left to the subclass.
		doJob(dest, src, decimalPointComma);
        return result;
    }	

	/**
	 * Returns a variable for the given type code. Display, COMP, packed and packed-unsigned types
	 * also branch on the low four bits of varCurUsage. A code or variant with no matching case
	 * yields null.
	 */
	private CobolVar getVar(Memory mem, int offset, int size, int type
							, int digits, int scale, boolean decimalPointComma
							, int varCurUsage) {
		boolean signed = false;
		boolean separate = false;
		boolean leading = false;
		// zero_opt reaches only the binary and native-binary constructors.
		boolean zero_opt = (varCurUsage & 0x40) != 0;
		boolean justified = false;
		switch (type) {
		case NumEdited:
			return Factory.getVarAlphanum(mem, offset, size, false, 
										  null, null, null, "C$CONVERT", decimalPointComma, 
										  true);
		case NumLeading:
		case NumSepLead:
		case NumSignSep:
		case NumSigned:
		case NumUnsigned:
			// Example: NumSignSep (2) gives signed and separate but not leading. NumLeading (5)
			// gives signed and leading but not separate. NumUnsigned (1) leaves all three false.
			signed = type > NumUnsigned;
			separate = type == NumSignSep || type == NumSepLead;
			leading = type == NumSepLead || type == NumLeading;
			// Variant groups: 0, 5 and 6 (none, "-dcd", "-dcdm") use DisplayAcu; 1, 4, 7 and 10
			// use Display1; 8 uses DisplayMBP; 2 and 3 use DisplayMF; 9 uses DisplayRea.
			switch (varCurUsage & 0x000F) {
			case 0:
			case 5:
			case 6:
				return Factory.getVarDisplayAcu(mem, offset, size, false, 
												null, null, null, "C$CONVERT", decimalPointComma, 
												digits, scale, signed, separate, leading);
			case 1:
			case 4:
			case 7:
			case 10:
				return Factory.getVarDisplay1(mem, offset, size, false, 
											  null, null, null, "C$CONVERT", decimalPointComma, 
											  digits, scale, signed, separate, leading);
			case 8:
				return Factory.getVarDisplayMBP(mem, offset, size, false, 
												null, null, null, "C$CONVERT", decimalPointComma, 
												digits, scale, signed, separate, leading);
			case 2:
			case 3:
				return Factory.getVarDisplayMF(mem, offset, size, false, 
											   null, null, null, "C$CONVERT", decimalPointComma, 
											   digits, scale, signed, separate, leading);
			case 9:
				return Factory.getVarDisplayRea(mem, offset, size, false, 
												null, null, null, "C$CONVERT", decimalPointComma, 
												digits, scale, signed, separate, leading);
			}
			return null;
		// Sets signed, then falls through so that both COMP codes share one constructor switch.
		case CompSigned:
			signed = true;
		case CompUnsigned:
		{
			switch (varCurUsage & 0x000F) {
			case 0:
			case 5:
			case 6:
				return Factory.getVarDecimalStorageAcu(mem, offset, size, false,
													   null, null, null, "C$CONVERT", decimalPointComma,
													   digits, scale, signed, false, false);
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
				return Factory.getVarDecimalStorageNoAcu(mem, offset, size, false,
														 null, null, null, "C$CONVERT", decimalPointComma,
														 digits, scale, signed, false, false);
			}
			return null;
		}
		// PackedSigned sets signed and falls into the PackedPositive branch, which leaves signed
		// false.
		case PackedSigned:
			signed = true;
		case PackedPositive:
		{
			switch (varCurUsage & 0x000F) {
			case 0:
			case 5:
			case 6:
				return Factory.getVarPackedAcu(mem, offset, size, false,
											   null, null, null, "C$CONVERT", decimalPointComma,
											   digits, scale, signed, false, false);
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				return Factory.getVarPackedNoAcu(mem, offset, size, false, 
												 null, null, null, "C$CONVERT", decimalPointComma, 
												 digits, scale, signed, false, false);
			// Variant 10 ("-dcv") calls a different getVarPackedNoAcu overload, with a trailing 5
			// in place of the two false flags.
			case 10:
				return Factory.getVarPackedNoAcu(mem, offset, size, false, 
												 null, null, null, "C$CONVERT", decimalPointComma, 
												 digits, scale, signed, 5);
			// Variant 7 ("-dcn") has its own packed constructor.
			case 7:
				return Factory.getVarPackedNCR(mem, offset, size, false, 
											   null, null, null, "C$CONVERT", decimalPointComma,
											   digits, scale, signed, false, false);
			}
			return null;
		}
		// signed is still false here, because no case above falls through into this one.
		case PackedUnsigned:
			switch (varCurUsage & 0x000F) {
			case 0:
			case 5:
			case 6:
				return Factory.getVarPackedUnsignedAcu(mem, offset, size, false,
													   null, null, null, "C$CONVERT", decimalPointComma,
													   digits, scale, signed, false, false);
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
				return Factory.getVarPackedUnsignedNoAcu(mem, offset, size, false,
														 null, null, null, "C$CONVERT", decimalPointComma,
														 digits, scale, signed, false, false);
			}
			return null;
		// Binary and native-binary views ignore the low four bits; of the compatibility code, only
		// zero_opt reaches them.
		case BinarySigned: 
			signed = true;
		case BinaryUnsigned:
			return Factory.getVarBinary(mem, offset, size, false, 
										null, null, null, "C$CONVERT", decimalPointComma,
										digits, scale, signed, false, false, zero_opt);
		case NativeSigned: 
			signed = true;
		case NativeUnsigned:
			return Factory.getVarNativeBinary(mem, offset, size, false, 
										null, null, null, "C$CONVERT", decimalPointComma,
										digits, scale, signed, false, false, zero_opt);
		// JustAN and JustAlpha set justified and fall through. The other alphanumeric, edited and
		// group codes build an unjustified alphanumeric view.
		case JustAN:
		case JustAlpha:
			justified = true;
		case Alphanum:
		case Alphbetic:
		case AlphaEdited:
		case Group:
			return Factory.getVarAlphanum(mem, offset, size, false, 
										  null, null, null, "C$CONVERT", decimalPointComma, 
											  justified);
		case Flt:
		{
			// Sizes above 4 bytes read as a double and anything smaller as a float: size 8 is a
			// double, size 4 a float. Both are always built signed.
			if (size > 4) {
				return Factory.getVarDouble(mem, offset, size, false, 
							null, null, null, "C$CONVERT", decimalPointComma,
							digits, scale, true, false, false);
			}
			return Factory.getVarFloat(mem, offset, size, false, 
					null, null, null, "C$CONVERT", decimalPointComma,
					digits, scale, true, false, false);
		}
		case JustNat:
			justified = true;
		case Nat_type:
		case NatEdited:
			return Factory.getVarNational(mem, offset, size, false, 
										  null, null, null, "C$CONVERT", decimalPointComma, 
										  justified);
		case JustWide:
			justified = true;
		case Wide_type:
		case WideEdited:
			// Wide types take size as a character count and build an alphanumeric view of twice as
			// many bytes: size 5 covers 10 bytes.
			return Factory.getVarAlphanum(mem, offset, size * 2, false, 
									null, null, null, "C$CONVERT", decimalPointComma, 
									justified);
		case NativeVUnsigned:
		case NativeVSigned:
			return null;
		}
		return null;
	}

	/**
	 * Subclass hook that receives the destination, the built source view and the destination's
	 * decimal-point-comma setting.
	 */
	protected abstract void doJob(CobolVar dest, CobolVar source, boolean decimalPointComma);
}
