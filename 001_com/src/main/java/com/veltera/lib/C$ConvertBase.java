/*
 * Builds a typed view over a slice of another variable's memory and hands it, with the
 * destination, to a subclass's doJob. call checks for at least seven parameters and works out a
 * data compatibility level, either from an eighth parameter or from the caller class's compile
 * flags. It then resolves the type code from a number or a name and computes the absolute offset.
 * getVar picks a Factory constructor from the type code and the low nibble of that level. The type
 * constants and the static PARAMS table are shared by all subclasses, which supply only doJob.
 */
package com.veltera.lib;

import com.veltera.java.CobolVarHelperConst;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;
import com.veltera.types.PicX;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Converts an un-linked variable to an external variable.
 */
public abstract class C$ConvertBase extends ResourceLoader implements
		CobolVarHelperConst, RuntimeErrorsNumbers {

	/**
	 * Type codes accepted as the fifth call parameter, either as a number or through the names in
	 * PARAMS; getVar switches on them.
	 */
	public static final int NumEdited =0;
	public static final int NumUnsigned=1;
	public static final int NumSignSep=2;
	public static final int NumSigned=3;
	public static final int NumSepLead=4;
	public static final int NumLeading=5;
	public static final int CompSigned=6;
	public static final int CompUnsigned=7;
	public static final int PackedPositive=8;
	public static final int PackedSigned=9;
	public static final int PackedUnsigned=10;
	public static final int BinarySigned=11;
	public static final int BinaryUnsigned=12;
	public static final int NativeSigned=13;
	public static final int NativeUnsigned=14;
	public static final int Alphanum=16;
	public static final int JustAN=17;
	public static final int Alphbetic=18;
	public static final int JustAlpha=19;
	public static final int AlphaEdited=20;
	public static final int Group=22;
	public static final int Flt=23;
	public static final int Nat_type=24;
	public static final int JustNat=25;
	public static final int NatEdited=26;
	public static final int Wide_type=27;
	public static final int JustWide=28;
	public static final int WideEdited=29;
	public static final int NativeVSigned=30;
	public static final int NativeVUnsigned=31;

	/**
	 * Return codes of call, each a one-digit unsigned numeric literal: 0 when doJob was reached, 2
	 * for a missing or ill-typed parameter.
	 */
	protected static final CobolVar SUCCESS=
			Factory.getNumLiteral(0L, 1, 0, false);
	protected static final CobolVar ERROR=
			Factory.getNumLiteral(1L, 1, 0, false);
	protected static final CobolVar INVALID_PARAMETERS=
			Factory.getNumLiteral(2L, 1, 0, false);
	/**
	 * Maps upper-case type names to the codes above. call trims and upper-cases the caller's text
	 * before the lookup, so " packedsigned" yields 9. The national and wide types accept both a
	 * hyphen and an underscore spelling.
	 */
	private static final HashMap PARAMS=new HashMap();

	static {
		PARAMS.put("NUMEDITED",new Integer(NumEdited));
		PARAMS.put("NUMUNSIGNED",new Integer(NumUnsigned));
		PARAMS.put("NUMSIGNSEP",new Integer(NumSignSep));
		PARAMS.put("NUMSIGNED",new Integer(NumSigned));
		PARAMS.put("NUMSEPLEAD",new Integer(NumSepLead));
		PARAMS.put("NUMLEADING",new Integer(NumLeading));
		PARAMS.put("COMPSIGNED",new Integer(CompSigned));
		PARAMS.put("COMPUNSIGNED",new Integer(CompUnsigned));
		PARAMS.put("PACKEDPOSITIVE",new Integer(PackedPositive));
		PARAMS.put("PACKEDSIGNED",new Integer(PackedSigned));
		PARAMS.put("PACKEDUNSIGNED",new Integer(PackedUnsigned));
		PARAMS.put("BINARYSIGNED",new Integer(BinarySigned));
		PARAMS.put("BINARYUNSIGNED",new Integer(BinaryUnsigned));
		PARAMS.put("NATIVESIGNED",new Integer(NativeSigned));
		PARAMS.put("NATIVEUNSIGNED",new Integer(NativeUnsigned));
		PARAMS.put("ALPHANUM",new Integer(Alphanum));
		PARAMS.put("JUSTAN",new Integer(JustAN));
		PARAMS.put("ALPHBETIC",new Integer(Alphbetic));
		PARAMS.put("JUSTALPHA",new Integer(JustAlpha));
		PARAMS.put("ALPHAEDITED",new Integer(AlphaEdited));
		PARAMS.put("GROUP",new Integer(Group));
		PARAMS.put("FLT",new Integer(Flt));
		PARAMS.put("NAT-TYPE",new Integer(Nat_type));
		PARAMS.put("NAT_TYPE",new Integer(Nat_type));
		PARAMS.put("JUSTNAT",new Integer(JustNat));
		PARAMS.put("NATEDITED",new Integer(NatEdited));
		PARAMS.put("WIDE-TYPE",new Integer(Wide_type));
		PARAMS.put("WIDE_TYPE",new Integer(Wide_type));
		PARAMS.put("JUSTWIDE",new Integer(JustWide));
		PARAMS.put("WIDEEDITED",new Integer(WideEdited));
		PARAMS.put("NATIVEVSIGNED",new Integer(NativeVSigned));
		PARAMS.put("NATIVEVUNSIGNED",new Integer(NativeVUnsigned));
	}

	public C$ConvertBase() {
		super();
	}

	/**
	 * Returns a CobolVar laid over array from offset for length bytes, or null when the type code
	 * or compatibility level has no case here. Signed variants set signed and fall through to
	 * their unsigned case, so one constructor serves both.
	 */
	private CobolVar getVar(byte[] array,int offset,int length,int type,
			int digits,int decimals,boolean dpc, int comp_level) {
		CobolVar converted = null;
		boolean signed = false;
		boolean separate = false;
		boolean sign_left = false;
		boolean justified = false;
		// bit 0x40 of comp_level is set by the -dz compiler option
		boolean databg = (comp_level & 
				0x40) != 0? true : false;
		// the low nibble of comp_level selects the data compatibility mode
		switch(type) {
		case NumEdited:
			converted = Factory.getVarAlphanum(array, offset, length, false,
					null,null,null,"C$CONVERT",dpc,true);
			break;
		// The four signed display forms set signed and then fall into NumUnsigned. The inner
		// switch adds separate and sign_left from the same type, so NumSepLead gives a signed
		// value with a separate leading sign.
		case NumSigned:
		case NumSignSep:
		case NumSepLead:
		case NumLeading:
			signed = true;
		case NumUnsigned:
			switch(type) {
			case NumSignSep:
				separate = true; break;
			case NumSepLead:
				sign_left = true;
				separate = true; break;
			case NumLeading:
				sign_left = true; break;
			}
			// Chooses the display constructor by compatibility level. A level above 10 matches no
			// case and leaves converted null.
			switch(comp_level & 0xf){
			case 0:
			case 5:
			case 6:
				converted = Factory.getVarDisplayAcu(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,
						decimals, signed, separate, sign_left);
				break;
			case 1:
			case 4:
			case 7:
			case 10:
				converted = Factory.getVarDisplay1(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,
						decimals, signed, separate, sign_left);
				break;
			case 2:
			case 3:
				converted = Factory.getVarDisplayMF(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,
						decimals, signed, separate, sign_left);
				break;
			case 8:
				converted = Factory.getVarDisplayMBP(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,
						decimals, signed, separate, sign_left);
				break;
			case 9:
				converted = Factory.getVarDisplayRea(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,
						decimals, signed, separate, sign_left);
				break;
			}
			break;
		case CompSigned:
			signed = true;
		case CompUnsigned:
			switch(comp_level & 0xf){
			// For COMP types, a level outside 0 to 10 returns null at once.
			default:
				return null;
			case 0:
			case 5:
			case 6:
				converted = Factory.getVarDecimalStorageAcu(array, offset,
						length, false, null,null,null,"C$CONVERT",dpc,
						digits,decimals, signed, false, false);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
				converted = Factory.getVarDecimalStorageNoAcu(array, offset,
						length, false, null,null,null,"C$CONVERT",dpc,
						digits,decimals, signed, false, false);
				break;
			}
			break;
		case PackedSigned:
			signed = true;
		case PackedPositive:
			switch(comp_level & 0xf){
			default:
				return null;
			case 0:
			case 5:
			case 6:
				converted = Factory.getVarPackedAcu(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,decimals,
						signed, false, false);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 8:
			case 9:
				converted = Factory.getVarPackedNoAcu(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,decimals,
						signed, false, false);
				break;
			case 7:
				converted = Factory.getVarPackedNCR(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,decimals,
						signed, false, false);
				break;
			// Level 10 uses the NoAcu packed constructor with an extra argument of 5 in place of
			// the two false flags.
			case 10:
				converted = Factory.getVarPackedNoAcu(array, offset, length,
						false, null,null,null,"C$CONVERT",dpc,digits,decimals,
						signed, 5);
				break;
			}
			break;
		case PackedUnsigned:
			switch(comp_level & 0xf){
			default:
				return null;
			case 0:
			case 5:
			case 6:
				converted = Factory.getVarPackedUnsignedAcu(array, offset,
						length, false, null,null,null,"C$CONVERT",dpc,
						digits,decimals,signed, false, false);
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
				converted = Factory.getVarPackedUnsignedNoAcu(array, offset,
						length, false, null,null,null,"C$CONVERT",dpc,
						digits, decimals, signed, false, false);
				break;
			}
			break;
		case BinarySigned:
			signed = true;
		case BinaryUnsigned:
			// databg, taken from bit 0x40, is passed only to the binary and native binary
			// constructors.
			converted = Factory.getVarBinary(array, offset, length, false,
					null,null,null,"C$CONVERT",dpc,digits,decimals,signed,
					false, false,databg);
			break;
		case NativeSigned: signed = true;
		case NativeUnsigned:
			converted = Factory.getVarNativeBinary(array, offset, length, false,
					null,null,null,"C$CONVERT",dpc,digits,decimals,signed,
					false, false,databg);
			break;
		case Alphanum:
		case Alphbetic:
		case AlphaEdited:
		case Group:
			converted = Factory.getVarAlphanum(array, offset, length, false,
					null,null,null,"C$CONVERT",dpc,justified);
			break;
		case JustAlpha:
		case JustAN:
			justified = true;
			converted = Factory.getVarAlphanum(array, offset, length, false,
					null,null,null,"C$CONVERT",dpc,justified);
			break;
		case Flt:
			// More than four bytes selects a double view, so a length of 8 gives a double and 4
			// gives a float. The sign argument is true in both branches.
			if (length > 4) {
				converted = Factory.getVarDouble(array, offset, length, false,
						null,null,null,"C$CONVERT",dpc,digits,decimals,true,
						false, false);
			} else {
				converted = Factory.getVarFloat(array, offset, length, false,
						null,null,null,"C$CONVERT",dpc,digits,decimals,true,
						false, false);
			}
			break;
		case JustNat:
			justified = true;
		case Nat_type:
		case NatEdited:
			converted = Factory.getVarNational(array, offset, length, false,
					null, null, null,"C$CONVERT",dpc,justified);
			break;
		case Wide_type:
		case WideEdited:
			// Wide items are viewed as alphanumeric of twice the given length, so length 10 covers
			// 20 bytes.
			converted = Factory.getVarAlphanum(array, offset, length * 2, false,
					null, null, null, "C$CONVERT", dpc, justified);
			break;
		case JustWide:
			justified = true;
			converted = Factory.getVarAlphanum(array, offset, length * 2, false,
					null, null, null, "C$CONVERT", dpc, justified);
			break;
		// NativeVSigned returns null. NativeVUnsigned falls out of the switch with converted still
		// null, and so does any unlisted code such as 15.
		case NativeVSigned: return null;
		case NativeVUnsigned:
		}
		return converted;
	}

	/*
	 * (non-Javadoc)
	 * @see com.veltera.rts.VelteraCall#call(java.lang.Object[])
	 */
	public Object call(Object[] p) {
		// Fewer than seven parameters returns 2 before the caller is inspected.
		if(p == null || p.length < 7) {
			return INVALID_PARAMETERS;
		}
		// A null caller class throws a runtime error, even when an eighth parameter already
		// supplies the level.
		Class kl = getCallerClass();
		if (kl == null) {
			throw new VelteraRuntimeException(
					3,
					"Invalid call stack");
		}

		int comp_level = 0;
		// An eighth parameter replaces the caller's flags and may carry bit 0x40 itself.
		if (p.length > 7) {
			comp_level = ((CobolVar)p[7]).toint();
		} else {
			try {
				// Reads the caller's public static $comp_flags$ array. The last -dc option wins,
				// and -dz adds 0x40 afterwards. For example, {"-dcm","-dz"} gives 2 | 0x40 = 0x42,
				// which getVar treats as level 2 with databg set. If the field is missing or
				// inaccessible, the level stays 0.
				Field f= kl.getField ("$comp_flags$");
				if(f != null) {
					boolean zflag = false;
					String [] opts=(String [])f.get(kl);
					for (int i = 0; i < opts.length; i++) {
						if("-dcd".equals(opts[i])) {
							comp_level = 5;
						} else if("-dci".equals(opts[i])) {
							comp_level = 1;
						} else if("-dcii".equals(opts[i])) {
							comp_level = 4;
						} else if("-dcm".equals(opts[i])) {
							comp_level = 2;
						} else if("-dcmi".equals(opts[i])) {
							comp_level = 3;
						} else if("-dcdm".equals(opts[i])) {
							comp_level = 6;
						} else if("-dcn".equals(opts[i])) {
							comp_level = 7;
						} else if("-dcb".equals(opts[i])) {
							comp_level = 8;
						} else if("-dcr".equals(opts[i])) {
							comp_level = 9;
						} else if("-dz".equals(opts[i])) {
							zflag = true;
						} else if("-dcv".equals(opts[i])) {
							comp_level = 10;
						}
					}
					if(zflag) {
						comp_level |= 0x40;
					}
				}
			} catch(IllegalAccessException  ae) {
			} catch(NoSuchFieldException  ne) { }
		}
		// The destination must be a PicX. Its decimal-point-is-comma setting is reused for the
		// source view.
		if (!(p[0] instanceof PicX)) {
			return INVALID_PARAMETERS;
		}
		CobolVar var = (CobolVar) p[0];
		boolean dpc = var.isDecimalPointComma();
		CobolVar src = (CobolVar)p[1];
		// An object reference is replaced by the CobolVar it holds; any other held object gives 2.
		if(src instanceof ObjectVar) {
			Object o = ((ObjectVar)src).getId();
			if(o instanceof CobolVar) {
				src = (CobolVar)o;
			} else {
				return INVALID_PARAMETERS;
			}
		}
		// The third parameter is relative to src, so adding src's own offset turns it into an
		// index into src's whole backing memory. For example, 3 within a field at offset 10 reads
		// from byte 13.
		int offset = ((CobolVar)p[2]).toint() + src.getOffset();
		int length = ((CobolVar)p[3]).toint();
		int type = 0;
		// A numeric parameter gives the type directly. Otherwise its text is looked up in PARAMS,
		// and text not found there is converted as a number.
		if(p[4] instanceof NumericVar) {
			type = ((CobolVar)p[4]).toint();
		} else {
			Integer ipos = (Integer)PARAMS.get(p[4].
					toString().trim().toUpperCase());
			if(ipos != null) {
				type = ipos.intValue();
			} else {
				type = ((CobolVar)p[4]).toint();
			}
		}
		int digits = ((CobolVar)p[5]).toint();
		int decimals = ((CobolVar)p[6]).toint();
		// doJob receives null as fromVar when getVar has no matching case. call returns 0 whatever
		// doJob does, unless doJob throws.
		doJob(var, getVar(src.getMemory(), offset, length, type,
				digits,decimals, dpc, comp_level), dpc);
		return SUCCESS;
	}

	/**
	 * Subclasses define the transfer between the destination and the built source view; dpc is the
	 * destination's decimal-point-comma flag.
	 */
	protected abstract void doJob(CobolVar toVar,CobolVar fromVar,boolean dpc);

}
