package com.veltera.java;

public interface CobolVarHelperConst {
	/** Define the type of <code>OF DISPLAY</code> clause */
	int _DCA = 0x00; // OF DISPLAY-ADJUSTED
	int _DCI = 0x01; // OF DISPLAY-IDX
	int _DCM = 0x02; // OF DISPLAY-MODIFIED
	int _DCMI = 0x03; // OF DISPLAY-MODIFIED-IDX
	int _DCII = 0x04; // OF DISPLAY-IDX-INVERTED
	int _DCD = 0x05; // OF DISPLAY
	int _DCDM = 0x06; // OF DISPLAY-MODIFIED-DAT
	/**
	 * _DCN is the default display code when no OF clause is given.
	 */
	int _DCN = 0x07; // default

	/** Define the type of <code>OF BASIC</code> clause */
	int _DCB = 0x08; // OF BASIC

	/** Define the type of <code>OF NATIVE</code> clause */
	int _DCR = 0x09; // OF NATIVE
	int _DCV = 0x0A; // OF NATIVE-SIGN-LEAD
	/**
	 * _DC_MASK covers the low four bits that hold one of the OF DISPLAY, OF BASIC or OF NATIVE
	 * codes (0x00 to 0x0A); the flags from 0x10 upward lie above it and can be ORed in.
	 */
	int _DC_MASK = 0x0F;
	
	/**
	 * These flags are single bits, so they combine with each other and with a display code, for
	 * example _DCR | _CP gives 0x19.
	 */
	int _CP = 0x10; // nontrunc comp
	int _CV = 0x20; // convert
	int _DZ = 0x40; // no display zero
	int _DPNTCO = 0x80; // conversion to Cobol needed
	int _D64 = 0x100; // 64 bit field

	
	/* Various types that are used by different objects */
	/** Group */
	int T_GROUP = 1;
	/** PICX */
	int T_PICX = 2;
	/** PICN */
	int T_PICN = 3;
	/** PIC9 DISPLAY */
	int T_PIC9DISPLAY = 4;
	/** PIC9 COMP-1 */
	int T_PIC9COMP1 = 5;
	/** PIC9 COMP-2 */
	int T_PIC9COMP2 = 6;
	/** PIC9 COMP-3 */
	int T_PIC9COMP3 = 7;
	/** PIC9 COMP-4 */
	int T_PIC9COMP4 = 8;
	/** PIC9 COMP-5 */
	int T_PIC9COMP5 = 9;
	/** PIC9 COMP-6 */
	int T_PIC9COMP6 = 10;
	/** PIC9 COMP-9 */
	int T_PIC9COMP9 = 11;
	/** PIC9 COMP-N */ 
	int T_PIC9COMPN = 12;
	/** PIC9 COMP-X */
	int T_PIC9COMPX = 13;
	/** Alphanumeric Edited */
	int T_PICALPEDIT = 14;
	/** Numeric Edited */
	int T_PICNUMEDIT = 15;
	/** PICX ANY LEN */
	int T_PICXANYLEN = 16;
	/** PICN ANY LEN */
	int T_PICNANYLEN = 17;
	/** COMP-1 float */
	int T_FLOAT = 18;
	/** COMP-2 double */
	int T_DOUBLE = 19;
    /** COMP-5 short */
    int T_SHORT = 20;
    /** COMP-5 int */
    int T_INT = 21;
    /** COMP-5 long */
    int T_LONG = 22;
    /** Native COMP short */
    int T_NATIVESHORT = 23;
    /** Native COMP int */
    int T_NATIVEINT = 24;
    /** Native COMP long */
    int T_NATIVELONG = 25;
    /** PIC G */
    int T_PICG = 26;
    /** PIC G ANY LEN */
    int T_PICGANYLEN = 27;
    /** Object reference */
    int T_OBJECTVAR = 28;
    /** Pointer reference */
    int T_POINTER = 29;
    /** PIC 1 */
    int T_PIC1 = 30;
    /** PIC 1 BIT ARRAY */
    int T_PIC1BIT = 31;
}
