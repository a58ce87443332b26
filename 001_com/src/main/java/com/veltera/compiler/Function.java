/*
 * Recognises and checks intrinsic function calls of the source language, and turns them into Java
 * expression text that calls the runtime Functions class and a few other helpers. The main
 * constructor reads the function token. parse then picks an argument reader by token kind or by
 * word, enforces the argument count and kinds, and records the result usage in the inherited
 * numeric, national and class-name settings and in the local isInteger flag. The readers share the
 * token manager and fill either arguments (raw tokens and variable names) or expArgs (expressions
 * or ALL table items), along with numericArgs and hasArgsWithAll. getUnivoqueName later builds
 * code from that stored state through args, funcFixArgs, funcVarArgs and a few special builders,
 * so parse must have run before any code is requested.
 */
package com.veltera.compiler;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Vector;

/**
 * Intrinsic function.
 *
 */
public class Function extends VariableDeclaration {

    /**
     * Names accepted by is(). parse keeps its own dispatch, so a name that is in this set but has
     * no branch there falls through to the repository lookup and is reported as an unknown
     * function.
     */
    private static final java.util.Set<String> functionNames;
    static {
        // The set is filled once in the static initializer and then published only through an
        // unmodifiable view, so it cannot change after class loading.
        java.util.Set<String> tmpSet = new HashSet<String>();
        tmpSet.add("ABS");
        tmpSet.add("ABSOLUTE-VALUE");
        tmpSet.add("ACOS");
        tmpSet.add("ADDRESS");
        tmpSet.add("ANNUITY");
        tmpSet.add("ASIN");
        tmpSet.add("ATAN");
        tmpSet.add("BIN2DEC");
        tmpSet.add("BIT-OF");
        tmpSet.add("BIT-TO-CHAR");
        tmpSet.add("BOOLEAN-OF-INTEGER");
        tmpSet.add("BYTE-LENGTH");
        tmpSet.add("CAPACITY");
        tmpSet.add("CHAR");
        tmpSet.add("COMPILED-INFO");
        tmpSet.add("COS");
        tmpSet.add("CURRENT-DATE");
        tmpSet.add("DATE-OF-INTEGER");
        tmpSet.add("DATE-TO-YYYYMMDD");
        tmpSet.add("DAY-OF-INTEGER");
        tmpSet.add("DAY-TO-YYYYDDD");
        tmpSet.add("DEC2BIN");
        tmpSet.add("DEC2HEX");
        tmpSet.add("DEC2OCT");
        tmpSet.add("DISPLAY-OF");
        tmpSet.add("E");
        tmpSet.add("EXP");
        tmpSet.add("EXP10");
        tmpSet.add("FACTORIAL");
        tmpSet.add("FRACTION-PART");
        tmpSet.add("INTEGER");
        tmpSet.add("INTEGER-OF-BOOLEAN");
        tmpSet.add("INTEGER-OF-DATE");
        tmpSet.add("INTEGER-OF-DAY");
        tmpSet.add("INTEGER-PART");
        tmpSet.add("HANDLE-TYPE");
        tmpSet.add("HEX-OF");
        tmpSet.add("HEX-TO-CHAR");
        tmpSet.add("HEX2DEC");
        tmpSet.add("LENGTH");
        tmpSet.add("LOG");
        tmpSet.add("LOG10");
        tmpSet.add("LOWER-CASE");
        tmpSet.add("MAX");
        tmpSet.add("MEAN");
        tmpSet.add("MEDIAN");
        tmpSet.add("MIDRANGE");
        tmpSet.add("MIN");
        tmpSet.add("MOD");
        tmpSet.add("NATIONAL-OF");
        tmpSet.add("NUMVAL");
        tmpSet.add("NUMVAL-C");
        tmpSet.add("NUMVAL-F");
        tmpSet.add("PRESENT-VALUE");
        tmpSet.add("OCT2DEC");
        tmpSet.add("ORD");
        tmpSet.add("ORD-MAX");
        tmpSet.add("ORD-MIN");
        tmpSet.add("PI");
        tmpSet.add("RANDOM");
        tmpSet.add("RANGE");
        tmpSet.add("REM");
        tmpSet.add("REVERSE");
        tmpSet.add("SIGN");
        tmpSet.add("SIN");
        tmpSet.add("SQRT");
        tmpSet.add("STANDARD-DEVIATION");
        tmpSet.add("SUM");
        tmpSet.add("TAN");
        tmpSet.add("TEST-NUMVAL");
        tmpSet.add("TEST-NUMVAL-C");
        tmpSet.add("TEST-NUMVAL-F");
        tmpSet.add("TRIM");
        tmpSet.add("TRIML");
        tmpSet.add("TRIMR");
        tmpSet.add("UPPER-CASE");
        tmpSet.add("UUID4");
        tmpSet.add("VARIANCE");
        tmpSet.add("WHEN-COMPILED");
        tmpSet.add("YEAR-TO-YYYY");
        functionNames = Collections.unmodifiableSet(tmpSet);
    }

    /**
     * Query if a name is intrinsic function name.
     */
    public static boolean is(String name) {
        // Exact, case-sensitive lookup: a lower-case or padded name returns false, and so does a
        // null name, because HashSet.contains accepts null.
        return functionNames.contains(name);
    }

    /**
     * Base setup shared by both public constructors: the function becomes a parentless declaration
     * of level 78 with no dimension, and the given token becomes its name.
     */
    private Function(Pcc pcc, Token t, TokenManager tm) {
        super(pcc, t, tm);
        this.pc = pcc;
        parent = null;
        this.name = t;
        level = 78;
        dimension = 0;
    }

    /**
     * Constructor for functions with a preset numeric usage.
     */
    public Function(Pcc pcc, Token t, TokenManager tm,
            boolean generaDaVarOfLoc) {
        // This constructor reads no more tokens, so func stays null and getUnivoqueName falls back
        // to the inherited name.
        this(pcc,t,tm);
        // Numeric usage is set both through the inherited setter and through the isUsageNumeric
        // field; parse keeps this same pair in step for every numeric function.
        setNumeric(generaDaVarOfLoc);
        isUsageNumeric = generaDaVarOfLoc;
    }

    /**
     * Constructor for functions.
     */
    public Function(Pcc pcc, Token s, TokenManager tm, Errors e)
            throws EndOfProgramException,GeneralErrorException {
        this(pcc,s,tm);
        error = e;
        // The token after the one passed in becomes func. Its kind and word choose the parsing
        // branch here and, later, the generated call.
        func = tm.getToken();
        // findConcat is forced on while the arguments are read whenever pc.inProcedure is set. The
        // finally block puts the saved value back even when parse throws, so a rejected function
        // does not leave the token manager in the changed mode.
        boolean svFindConcat = tm.findConcat;
        if (pc.inProcedure) 
            tm.findConcat = true;
        try {
            parse();
        } finally {
            tm.findConcat = svFindConcat;
        }
    }

    // Parses the function arguments and sets the result type
    private void parse()
            throws GeneralErrorException,EndOfProgramException {

        // Four token kinds have fixed handling here, and each matches a case in getUnivoqueName
        // (length, random, reverse and sign there). Every other function is dispatched by its word
        // in the default branch.
        switch (func.getToknum()) {
            case 560:
                // Exactly one raw argument is required, and the result is marked as an integer
                // number.
                getArguments();
                if (arguments != null && arguments.size()==1) {
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                }
                else
                    throw new GeneralErrorException(80,4,func,"",error);
                break;
            case 666:
                // Zero or one expression is accepted, and so is a call without parentheses,
                // because getExpArgs then leaves expArgs null.
                getExpArgs();
                if (expArgs != null && expArgs.size()!=1 && expArgs.size()!=0) {
                    throw new GeneralErrorException(80,4,func,"",error);
                }
                setNumeric(true);
                isUsageNumeric = true;
                break;
            case 697:
                // Exactly one raw argument is required. The empty then-branch means the result
                // usage stays as the base setup left it.
                getArguments();
                if (arguments != null && arguments.size()==1) {
                } else
                    throw new GeneralErrorException(80,4,func,"",error);
                break;
            case 726:
                // Exactly one expression is required, and the result is marked as an integer
                // number.
                getExpArgs();
                if (expArgs != null && expArgs.size()==1) {
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                }
                else
                    throw new GeneralErrorException(80,4,func,"",error);
                break;
            default:
                // Each branch below reads its arguments, checks their count, then sets the result
                // usage. A branch that sets nothing leaves the usage as the base setup made it.
                Token tkFunc = func;
                String s = tkFunc.getWord();
                // The case and trim functions take one raw argument and do not mark the result as
                // numeric.
                if ("UPPER-CASE".equals(s)) {
                    getArguments();
                    if (arguments == null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("LOWER-CASE".equals(s)) {
                    getArguments();
                    if (arguments == null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("TRIM".equals(s)) {
                    getArguments();
                    if (arguments == null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("TRIMR".equals(s)) {
                    getArguments();
                    if (arguments == null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("TRIML".equals(s)) {
                    getArguments();
                    if (arguments == null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("INTEGER-OF-BOOLEAN".equals(s)) {
                    getArguments();
                    if (arguments == null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    // A literal argument must be of token kind 10002. A variable must be declared
                    // integer or must satisfy isPic1. A rejected argument is reported with its own
                    // text, not only the function's.
                    Object arg = arguments.elementAt(0);
                    if (arg instanceof Token) {
                        Token tkArg = (Token)arg;
                        if (tkArg.getToknum() != 10002)
                            throw new GeneralErrorException(80,4,func,tkArg.getWord(),error);
                    }
                    else {
                        VariableName vn = (VariableName)arg;
                        if (!vn.getVarDecl().isInteger()
                        && !vn.getVarDecl().isPic1())
                            throw new GeneralErrorException(80,4,func,vn.getName(),error);
                    }
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("BOOLEAN-OF-INTEGER".equals(s)) {
                    // Exactly two expressions are required, and the usage is left unchanged.
                    getExpArgs();
                    if (expArgs == null || expArgs.size()!=2)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("INTEGER-OF-DATE".equals(s)) {
                    // The integer and date conversion functions each take exactly one expression
                    // and give a numeric result.
                    getExpArgs();
                    if (expArgs == null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("INTEGER-OF-DAY".equals(s)) {
                    getExpArgs();
                    if (expArgs == null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("DATE-OF-INTEGER".equals(s)) {
                    getExpArgs();
                    if (expArgs == null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("DAY-OF-INTEGER".equals(s)) {
                    getExpArgs();
                    if (expArgs == null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("DATE-TO-YYYYMMDD".equals(s)) {
                    getExpArgs();
                    // The year-window functions accept one or two expressions, so a count of 0 or
                    // 3 fails.
                    if (expArgs == null || expArgs.size()<1 || expArgs.size()>2)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("DAY-TO-YYYYDDD".equals(s)) {
                    getExpArgs();
                    if (expArgs == null || expArgs.size()<1 || expArgs.size()>2)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("YEAR-TO-YYYY".equals(s)) {
                    getExpArgs();
                    if (expArgs == null || expArgs.size()<1 || expArgs.size()>2)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("MIN".equals(s)) {
                    // getExpOrVarArgs looks at the first argument to choose expression or raw
                    // parsing. A list holding an ALL item passes even when the returned count is
                    // below one. The result is numeric only when every argument was numeric, so
                    // MIN over alphanumeric items gives an alphanumeric result.
                    if (getExpOrVarArgs(true) < 1 && !hasArgsWithAll)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(numericArgs);
                    isUsageNumeric = numericArgs;
                } else if ("ORD-MIN".equals(s)) {
                    // At least two arguments are needed unless ALL is used, and the result is
                    // marked as an integer.
                    if (getExpOrVarArgs(true) < 2 && !hasArgsWithAll)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("MAX".equals(s)) {
                    if (getExpOrVarArgs(true) < 1 && !hasArgsWithAll)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(numericArgs);
                    isUsageNumeric = numericArgs;
                } else if ("ORD-MAX".equals(s)) {
                    if (getExpOrVarArgs(true) < 2 && !hasArgsWithAll)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("ANNUITY".equals(s)) {
                    // Here getExpArgs() returns the count directly. Any count other than two
                    // fails, including 0 from a call without parentheses.
                    if (getExpArgs() != 2)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("MEAN".equals(s)) {
                    // getExpArgs(true) allows ALL table items but, through its overloads, still
                    // requires every argument to be numeric. An empty list or missing parentheses
                    // gives 0 and fails.
                    if (getExpArgs(true) < 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("MEDIAN".equals(s)) {
                    if (getExpArgs(true) < 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("RANGE".equals(s)) {
                    if (getExpArgs(true) < 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("MIDRANGE".equals(s)) {
                    if (getExpArgs(true) < 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("PRESENT-VALUE".equals(s)) {
                    // At least two expressions are required unless an ALL item is present.
                    if (getExpArgs(true) < 2 && !hasArgsWithAll)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("STANDARD-DEVIATION".equals(s)) {
                    if (getExpArgs(true) < 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("SUM".equals(s)) {
                    if (getExpArgs(true) < 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("VARIANCE".equals(s)) {
                    if (getExpArgs(true) < 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("MOD".equals(s)) {
                    // MOD and REM both require exactly two expressions.
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=2)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("NUMVAL".equals(s)) {
                    // The NUMVAL family reads raw arguments (literals or references), not general
                    // expressions.
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("NUMVAL-F".equals(s)) {
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("TEST-NUMVAL".equals(s)) {
                    // The TEST-NUMVAL variants add the integer flag to the numeric result.
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("TEST-NUMVAL-F".equals(s)) {
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("NUMVAL-C".equals(s)) {
                    getArguments();
                    // One or two raw arguments are accepted, so a count of 0 or 3 fails.
                    if (arguments==null
                     || !(arguments.size()==1 || arguments.size()==2) )
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("TEST-NUMVAL-C".equals(s)) {
                    getArguments();
                    if (arguments==null
                     || !(arguments.size()==1 || arguments.size()==2) )
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("HANDLE-TYPE".equals(s)) {
                    // Exactly one raw argument is required, and the result is an integer number.
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("CHAR".equals(s)) {
                    // Exactly one expression is required, and the usage is left unchanged.
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("ORD".equals(s)) {
                    getArguments();
                    // getArguments clears numericArgs only for a kind 10001 token or a non-numeric
                    // variable. A single numeric variable, or a token of kind 10002 or 10017,
                    // therefore leaves it true and is rejected here.
                    if (arguments==null || arguments.size()!=1 || numericArgs)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("DEC2HEX".equals(s)) {
                    // The DEC2 conversions take one expression and leave the usage unchanged.
                    // Their reverse forms take one raw argument and give an integer.
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("HEX2DEC".equals(s)) {
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if (    "HEX-OF".equals(s)
                            || "BIT-OF".equals(s)
                            || "HEX-TO-CHAR".equals(s)
                            || "BIT-TO-CHAR".equals(s) ) {
                    // These four functions take one raw argument with the plain reader:
                    // parentheses are required and ALL is not accepted.
                    getArguments(false,false);
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("DEC2OCT".equals(s)) {
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("OCT2DEC".equals(s)) {
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("DEC2BIN".equals(s)) {
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                } else if ("BIN2DEC".equals(s)) {
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("INTEGER".equals(s)) {
                    // INTEGER and INTEGER-PART take one expression and give an integer number.
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("INTEGER-PART".equals(s)) {
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("ABS".equals(s) || "ABSOLUTE-VALUE".equals(s)) {
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("ACOS".equals(s)) {
                    // The single-argument math functions all compare the count returned by
                    // getExpArgs, which is 0 when there are no parentheses.
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("ASIN".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("ATAN".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("COS".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("SIN".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("TAN".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("FACTORIAL".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("LOG".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("LOG10".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("SQRT".equals(s)) {
                    if (getExpArgs() != 1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("REM".equals(s)) {
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=2)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("CURRENT-DATE".equals(s)) {
                    // Only an optional empty pair of parentheses is read. Nothing is stored, so
                    // args() later yields empty text and the usage stays as the base setup made
                    // it.
                    getArguments(true,false);
                } else if ("BYTE-LENGTH".equals(s)) {
                    // Exactly one raw argument is required, and the result is an integer number.
                    getArguments();
                    if (arguments==null || arguments.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("LENGTH OF".equals(s)) {
                    // The operand is read here without any parentheses step. A kind 10009 token is
                    // pushed back so that VariableName.get can read the whole reference from it.
                    Token tk = tm.getToken();
                    if (tk.getToknum() == 10009) {
                        tm.ungetToken();
                        VariableName var = VariableName.get(tm, error, pc, false);
                        int dec = var.getVarDecl().getDimension();
                        // A table item must be given with all of its subscripts or with none.
                        // Example: for an item declared with dimension 2, a reference with one
                        // subscript gives inc 1, which is neither 2 nor 0, so it is rejected; zero
                        // or two subscripts pass.
                        if (dec > 0) {
                            int inc = var.getDimension();
                            if (inc != dec && inc != 0) {
                                throw new GeneralErrorException(189,4, var.getNameToken(),var.getNameToken().getWord(),error);
                            }
                        }
                        arguments = new Vector();
                        arguments.addElement(var);
                    } else if (tk.getToknum() == 10001) {
                        arguments = new Vector();
                        arguments.addElement(tk);
                    } else {
                        throw new GeneralErrorException(24,4,tm.getToken(),"",error);
                    }
                    // numericArgs is cleared for the operand, while the function result itself is
                    // marked as an integer number.
                    numericArgs = false;
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("ADDRESS OF".equals(s) || "ADDRESS".equals(s)) {
                    // Only a reference is accepted. The generated code later calls
                    // getAddressAsLong on it.
                    Token tk = tm.getToken();
                    if (tk.getToknum() == 10009) {
                        tm.ungetToken();
                        VariableName var = VariableName.get(tm, error, pc);
                        arguments = new Vector();
                        arguments.addElement(var);
                    } else {
                        throw new GeneralErrorException(24,4,tm.getToken(),"",error);
                    }
                    numericArgs = false;
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("E".equals(s)) {
                    // E and PI take no arguments, so a list holding any expression fails.
                    getExpArgs();
                    if (expArgs!=null && expArgs.size()!=0)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    // Without parentheses expArgs is still null. Setting an empty vector makes
                    // funcFixArgs take its expression path, so the call becomes Functions.e(flag)
                    // with the decimal-point flag as its only argument.
                    if (expArgs == null)
                        expArgs = new Vector();
                } else if ("EXP".equals(s)) {
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("EXP10".equals(s)) {
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("FRACTION-PART".equals(s)) {
                    getExpArgs();
                    if (expArgs==null || expArgs.size()!=1)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                } else if ("PI".equals(s)) {
                    getExpArgs();
                    if (expArgs!=null && expArgs.size()!=0)
                        throw new GeneralErrorException(80,4,func,"",error);
                    setNumeric(true);
                    isUsageNumeric = true;
                    if (expArgs == null)
                        expArgs = new Vector();
                } else if ("CAPACITY".equals(s)) {
                    // Here the parentheses are read by hand as token kinds 40 and 41, the same
                    // pair getArguments skips as '()'. The reference is read with options that
                    // allow a dynamic group.
                    Token tk = tm.getToken();
                    if (tk.getToknum() != 40)
                        throw new GeneralErrorException(80,4,func,"",error);
                    tk = tm.getToken();
                    if (tk.getToknum() == 10009) {
                        tm.ungetToken();
                        VariableName var = VariableName.get(tm, error, null, pc, false, true, true, true, GetVarOpts.DYN_GRP_ALLOW);
                        VariableDeclaration vd = var.getVarDecl();
                        // The item must belong to a dynamic structure, and its subscripts must
                        // cover every dynamic level except the last. Example: with
                        // getDyDimension() of 3, exactly 2 subscripts are required, and 1 or 3 are
                        // rejected.
                        if (!vd.isInDynamic())
                            throw new GeneralErrorException(255,4, var.getNameToken(), var.getName(), error);
                        if (var.getDimension() != vd.getDyDimension()-1)
                            throw new GeneralErrorException(189,4, var.getNameToken(),var.getName(),error);
                        arguments = new Vector();
                        arguments.addElement(var);
                    } else {
                        throw new GeneralErrorException(24,4,tm.getToken(),"",error);
                    }
                    // The closing parenthesis must come right after the single reference.
                    if ((tk=tm.getToken()).getToknum() != 41)
                        throw new GeneralErrorException(80,4,func,"",error);
                    numericArgs = false;
                    setNumeric(true);
                    isUsageNumeric = true;
                    isInteger = true;
                } else if ("DISPLAY-OF".equals(s)) {
                    getArguments();
                    // One or two raw arguments are accepted. The first must be national. A second
                    // one, if present, must not be a literal with a nonzero bit length or a
                    // variable for which isPic1 holds. The usage is left unchanged.
                    if (arguments==null || arguments.size()==0
                            || arguments.size()>2 )
                        throw new GeneralErrorException(80,4,func,"",error);
                    checkNational(0);
                    checkAlphanumericOrNumeric(1);
                } else if ("NATIONAL-OF".equals(s)) {
                    getArguments();
                    if (arguments==null || arguments.size()==0
                            || arguments.size()>2 )
                        throw new GeneralErrorException(80,4,func,"",error);
                    // The first argument must be a kind 10001 token or a variable that is not
                    // unedited numeric. The second, if present, must be national or plain numeric.
                    // The result is marked national.
                    checkAlphanumeric(0);
                    checkNationalOrNumeric(1);
                    setNational(true);
                } else if ("WHEN-COMPILED".equals(s)) {
                    getArguments(true,false); // allow non.mandatory (), but not mandatory
                    setNumeric(false);
                    isUsageNumeric = false;
                    // The timestamp is taken now, during parsing, and stored in compileTime.
                    // getUnivoqueName returns that same text on every call, so all code generated
                    // for this object shares one constant.
                    compileTime = whenCompiled();
                } else if ("UUID4".equals(s)) {
                    // Nothing is stored here. The generated code calls java.util.UUID.randomUUID
                    // each time it is evaluated.
                    getArguments(true,false); // allow non.mandatory (), but not mandatory
                    setNumeric(false);
                    isUsageNumeric = false;
                } else if ("COMPILED-INFO".equals(s)) {
                    // Only optional empty parentheses are read. The argument of the generated call
                    // is chosen in getUnivoqueName from the kind of pc.
                    getArguments(true,false); // allow non.mandatory (), but not mandatory
                    setNumeric(false);
                    isUsageNumeric = false;
                } else {
                    // user defined function declared in the repository
                    Repository repository = pc.getRoot().getRepository();
                    // If there is no repository, or no declared function has this exact name, the
                    // call is reported as unknown with the text FUNCTION followed by the name.
                    if (repository != null) {
                        VariableDeclarationList allFunctions = repository.getAllFunctions();
                        for (VariableDeclaration vdFunc = allFunctions.getFirst(); vdFunc != null;
                                vdFunc = allFunctions.getNext()) {
                            // The name must match exactly, and the first match wins.
                            if (vdFunc.getName().equals(s)) {
                                getExpArgs(false,false); // non si richiede che sia numeric.
                                userDefinedFunc = vdFunc.getClassName();
                                MyClass mc;
                                try {
                                    // The return type decides the usage. A numeric type makes the
                                    // function numeric; any other type for which velteRaVar is
                                    // false sets the class name; otherwise the usage is unchanged.
                                    // Any exception while resolving the type is swallowed and
                                    // leaves these settings as they were.
                                    mc = MyClass.getInstance(userDefinedFunc,vdFunc.pc).getFunctionReturnType();
                                    if (mc.isNumericVar()) {
                                        setNumeric(true);
                                        isUsageNumeric = true;
                                    } else if (!mc.velteRaVar())
                                        setClassName(mc.getName());
                                } catch (Exception ex){}
                                // Returning here skips both the unknown-function error below and
                                // the trailing break.
                                return;
                            }
                        }
                    }
                    throw new GeneralErrorException(19,4,func,
                            "FUNCTION " + s ,error);
                }
                break;
        }
    }

    /**
     * Argument argNo is checked only if it exists, so a shorter list passes. A literal must itself
     * be national and a variable must be declared national; any other kind of element is not
     * checked.
     */
    private void checkNational(int argNo) throws GeneralErrorException {
        if (argNo < arguments.size()) {
            Object obj = arguments.elementAt(argNo);
            if (obj instanceof Token) {
                Token arg0 = (Token)obj;
                if (!arg0.isNational())
                    throw new GeneralErrorException(80,4,arg0,
                            arg0.getWord(),error);
            } else if (obj instanceof VariableName) {
                VariableName vn = (VariableName) obj;
                if (!vn.getVarDecl().isNational())
                    throw new GeneralErrorException(80,4,vn.getNameToken(),vn.getName(),error);
            }
        }
    }

    /**
     * A literal passes if it is national, or if it is not of kind 10001 and has a zero bit length.
     * A variable passes if it is national, or if it is numeric, not edited and isPic1 is false.
     */
    private void checkNationalOrNumeric(int argNo) throws GeneralErrorException {
        if (argNo < arguments.size()) {
            Object obj = arguments.elementAt(argNo);
            if (obj instanceof Token) {
                Token arg1 = (Token)obj;
                if (arg1.isNational()) {
                    // ok
                } else if (arg1.getToknum() != 10001
                        && arg1.getBitLen()==0) {
                    // ok
                } else {
                    throw new GeneralErrorException(80,4,
                            arg1,arg1.getWord(),error);
                }
            } else if (obj instanceof VariableName) {
                VariableName vn = (VariableName) obj;
                if (!vn.getVarDecl().isNational()
                && (!vn.isNumeric() || vn.isEdited() || vn.getVarDecl().isPic1())) {
                    throw new GeneralErrorException(80,4,vn.getNameToken(),vn.getName(),error);
                }
            }
        }
    }

    /**
     * A literal passes only if it is of kind 10001. A variable fails only when it is numeric and
     * not edited.
     */
    private void checkAlphanumeric(int argNo) throws GeneralErrorException {
        if (argNo < arguments.size()) {
            Object obj = arguments.elementAt(argNo);
            if (obj instanceof Token) {
                Token arg1 = (Token)obj;
                if (arg1.getToknum() != 10001) {
                	// numeric literal is not allowed
                    throw new GeneralErrorException(80,4,
                            arg1,arg1.getWord(),error);
                }
            } else if (obj instanceof VariableName) {
                VariableName vn = (VariableName) obj;
                if (vn.isNumeric() && !vn.isEdited()) {
                	// numeric is not allowed
                    throw new GeneralErrorException(80,4,vn.getNameToken(),vn.getName(),error);
                }
            }
        }
    }

    /**
     * A literal fails only when its bit length is above zero, and a variable fails only when
     * isPic1 holds. As with the other checks, a missing argument passes.
     */
    private void checkAlphanumericOrNumeric(int argNo) throws GeneralErrorException {
        if (argNo < arguments.size()) {
            Object obj = arguments.elementAt(argNo);
            if (obj instanceof Token) {
                Token arg1 = (Token)obj;
                if (arg1.getBitLen() > 0) {
                    throw new GeneralErrorException(80,4,
                            arg1,arg1.getWord(),error);
                }
            } else if (obj instanceof VariableName) {
                VariableName vn = (VariableName) obj;
                if (vn.getVarDecl().isPic1()) {
                    throw new GeneralErrorException(80,4,vn.getNameToken(),vn.getName(),error);
                }
            }
        }
    }

    /**
     * Is the function INTEGER type?
     *
     * @return is the function INTEGER type?
     */
    @Override
    public boolean isInteger() {
        // parse sets this only for functions with an integer result. It stays false for the
        // preset-usage constructor and for every branch that does not set it.
        return isInteger;
    }

    /**
     * Plain expression list: ALL items are not allowed and every argument must be numeric.
     */
    private int getExpArgs() throws EndOfProgramException,GeneralErrorException {
        return getExpArgs(false);
    }
    /**
     * ALL items are allowed when acceptAll is true, but the list must still be entirely numeric.
     */
    private int getExpArgs(boolean acceptAll) throws EndOfProgramException,GeneralErrorException {
        return getExpArgs(acceptAll,true);
    }

//  Se la funzione accetta solo parametri numerici passa requireOnlyNumerics = true
    private int getExpArgs(boolean acceptAll,boolean requireOnlyNumerics) throws EndOfProgramException,GeneralErrorException {
        // Without an opening parenthesis the token is pushed back, expArgs keeps whatever it held,
        // and 0 is returned, so callers that compare counts treat the call as an empty list.
        Token t = tm.getToken();
        if (t.getToknum() != 40) {
            tm.ungetToken();
            numericArgs = false;
            return 0;
        }
        // numericArgs starts true and is ANDed with each argument, so one non-numeric argument
        // clears it for the whole list.
        numericArgs = true;
        Expression exp = null;
        VariableName vName = null;
        expArgs = new Vector();
        while (true) {
            // With acceptAll, a table reference with ALL is tried first; otherwise the argument is
            // parsed as a full expression. A void expression is not added to the list.
            if (acceptAll && (vName=VariableName.getTableItemWithAll(tm,error,pc))!=null) {
                numericArgs &= vName.isNumeric();
                expArgs.addElement(vName);
                hasArgsWithAll = true;
            } else {
                exp = new Expression(new int[] { 0 },null,null,pc,tm,error);
                if (!exp.isVoid()) {
                    numericArgs &= exp.isNumeric();
                    expArgs.addElement(exp);
                }
            }
            // Each argument ends where its parser stops. If the next token is not the closing
            // parenthesis it is pushed back and the loop reads another argument.
            t = tm.getToken();
            if (t.getToknum() == 41) {
                // Example: for MEAN with a numeric A and an alphanumeric B, both arguments are
                // parsed, and the call then fails here because numericArgs became false.
                if (requireOnlyNumerics && !numericArgs)
                    throw new GeneralErrorException(80,4,func,"",error);
                return expArgs.size();
            }
            tm.ungetToken();
            // If nothing could be read and the list is still open, the loop stops, because another
            // pass would start again at the same token; the list is then rejected below.
            if (vName == null && (exp == null || exp.isVoid() ))
                break;
        }
        throw new GeneralErrorException(80,4,func,"",error);
    }

    /**
     * Raw list with ALL items allowed. getExpOrVarArgs uses it for lists whose first argument is
     * not numeric.
     */
    private int getArgumentsAll() throws EndOfProgramException,GeneralErrorException {
        return getArguments(false,true);
    }

    /**
     * Raw list of literals and plain references. Parentheses are required, and ALL is not
     * accepted.
     */
    private int getArguments() throws EndOfProgramException,GeneralErrorException {
    	return getArguments(false,false);
    }

    private int getArguments(boolean allowNoParens, boolean acceptAll)
            throws EndOfProgramException,GeneralErrorException {
        // With allowNoParens, only an empty '()' or nothing at all is accepted. A non-empty list
        // is pushed back two tokens, so the caller sees the '(' again. Either way 0 is returned
        // and arguments is left untouched.
        if (allowNoParens) {
            // Skip an optional empty '()' pair.
            Token t = tm.getToken();
            if (t.getToknum() == 40) {
                t = tm.getToken();
                if (t.getToknum() != 41) {
                    tm.ungetToken();
                    tm.ungetToken();
                }
            } else
                tm.ungetToken();
            return 0;
        }
        Token t = tm.getToken();
        // Without '(' the call has no arguments: 0 is returned and arguments keeps its old value,
        // which is null for a new function, so callers test it for null.
        if (t.getToknum() != 40) {
            tm.ungetToken();
            numericArgs = false;
            return 0;
        }
        // In ALL mode numericArgs is not reset, so the value getExpOrVarArgs set during its
        // look-ahead is kept.
        if (!acceptAll)
            numericArgs = true;
        arguments = new Vector();
        while (true) {
            t = tm.getToken();
            switch (t.getToknum()) {
                // A closing parenthesis where an item should start is pushed back, so the check
                // after the switch returns; this is how an empty '()' list gives 0.
                case 41:
                    // salta sotto
                    tm.ungetToken();
                    break;
                // A kind 10001 token makes the whole list non-numeric.
                case 10001:
                    numericArgs = false;
                    arguments.addElement(t);
                    break;
                case 10009:
                    // The name token is pushed back so that the reference reader sees it. In ALL
                    // mode a table item with ALL is tried first.
                    tm.ungetToken();
                    VariableName vName;
                    if (acceptAll && (vName=VariableName.getTableItemWithAll(tm,error,pc))!=null)
                        hasArgsWithAll = true;
                    else    
                        vName = VariableName.get(tm,error,pc);
                    // A reference that cannot be read is reported on its first token.
                    if (vName == null)
                        throw new GeneralErrorException(24,4,t,"",error);
                    arguments.addElement(vName);
                    // In ALL mode, which serves only lists whose first argument was not numeric,
                    // any numeric variable is rejected. Outside that mode a non-numeric variable
                    // clears numericArgs.
                    if (vName.getVarDecl().isNumeric()) {
                        if (acceptAll)
                            throw new GeneralErrorException(80,4,func,"",error);
                    } else
                        numericArgs = false;
                    break;
                // Tokens of kind 10002 and 10017 are kept without changing numericArgs, but they
                // are refused in ALL mode.
                case 10002: case 10017:
                    if (acceptAll)
                        throw new GeneralErrorException(80,4,func,"",error);
                    arguments.addElement(t);
                    break;
	            // Any other token stops parsing with an error that names that token.
	            default:
	                throw new GeneralErrorException(15,4,t,t.getWord(),error);
	        }
            // Testa prossimo token
            t = tm.getToken();
            // After each item the next token must either close the list or begin the next item.
            if (t.getToknum() == 41) {
                return arguments.size();
            }
            // Il prossimo token non e' ')', va usato all'inizio
            // della iterazione successiva...
            tm.ungetToken();
        }
    }
    
    /**
     * Chooses between expression parsing and raw parsing from the first argument, then rewinds and
     * parses the whole list again with the chosen reader. Example: a MAX whose first argument is a
     * numeric variable is reparsed by getExpArgs, while one starting with an alphanumeric variable
     * goes to getArguments or getArgumentsAll.
     */
    private int getExpOrVarArgs(boolean allowAll)
            throws EndOfProgramException,GeneralErrorException {
        Token t = null;
        // memorizza la posizione del tokenManager; serve per riparsare
        // la lista dopo averne individuato il tipo
        TokenManager.Marker marker = tm.getMarker();
        // The marker is set before the look-ahead, so rewindToMarker also restores any tokens that
        // VariableName.get consumes below.
        tm.setMarker(marker);
        t = tm.getToken();
        // Without parentheses the result is 0 and the list counts as non-numeric.
        if (t.getToknum() != 40) {
            tm.ungetToken();
            numericArgs = false;
            return 0;
        }
        t = tm.getToken();
        // A kind 10001 token selects raw parsing. Kinds 10002 and 10017, or a nested '(', select
        // expression parsing. An empty '()' returns 0 at once without rewinding, so both tokens
        // stay consumed.
        switch (t.getToknum()) {
            case 10001:
                numericArgs = false;
                break;
            case 10002:
            case 10017:
                numericArgs = true;
                break;
            case 40:
                numericArgs = true;
                break;
            case 41:
                numericArgs = false;
                return 0;
            case 10009:
                tm.ungetToken();
                VariableName vName;
                // hasArgsWithAll can already be set by this look-ahead, before the real parse
                // runs.
                if (allowAll && (vName=VariableName.getTableItemWithAll(tm,error,pc))!=null)
                    hasArgsWithAll = true;
                else
                    vName = VariableName.get(tm,error,pc);
                if (vName == null)
                    throw new GeneralErrorException(24,4,t,t.getWord(),error);
                // For a reference, the declared numeric flag of the first variable decides for the
                // whole list.
                numericArgs = vName.getVarDecl().isNumeric();
                break;
	        default:
	            throw new GeneralErrorException(15,4,t,t.getWord(),error);
        }
        tm.rewindToMarker(marker);
        if (numericArgs) {
            return getExpArgs(allowAll);
        } else {
        	// Non-numeric lists go to the raw reader, which accepts ALL items only when allowAll
        	// is set.
        	if (allowAll)
        		return getArgumentsAll();
        	return getArguments();
        }
    }
    
    /**
     * An argument of a list with ALL: a table item is given as the item and its subscripts (0 for
     * ALL), from which FunctionArgs takes each occurrence meant.
     */
    private static String allArg(VariableName vn) {
        SubscriptList sl = vn.getIndexes();
        if (sl == null || sl.getItemNum() == 0)
            return vn.getCode(true, false, true, true);
        // The name code is followed by a 0 and then by the subscript codes written by getCodeNum.
        StringBuffer sb = new StringBuffer(vn.getNameCode()).append(", 0,");
        sl.getCodeNum(sb, true);
        return sb.toString();
    }

    /**
     * Builds the argument text from expArgs when it exists, otherwise from arguments. Plain lists
     * are joined with commas. Lists with ALL become a chain of .put(...) calls, which funcVarArgs
     * places after new FunctionArgs(). Example: two expressions give "e1,e2", and with ALL they
     * give ".put(e1).put(e2)".
     */
    private String args() {
        StringBuffer sb = new StringBuffer();
        if (expArgs != null) {
            // An empty expression list, as set for E and PI, gives empty text, so funcFixArgs can
            // emit the flag alone.
            if (expArgs.size() == 0)
                return "";
            if (!hasArgsWithAll) {
                int i = 0;
                for (;;) {
                    Object obj = expArgs.elementAt(i);
                    if (obj instanceof VariableName) {
                        sb.append(((VariableName)obj).getCode());
                    } else
                        sb.append(((Expression)obj).getCode());
                    // The index is advanced before the separator is written, so no comma follows
                    // the last item.
                    if (++i == expArgs.size())
                        break;
                    sb.append(",");
                }
                return sb.toString();
            }
            int i = 0;
            do {
                Object obj = expArgs.elementAt(i);
                sb.append(".put(");
                if (obj instanceof VariableName) {
                    sb.append(allArg((VariableName) obj));
                } else
                    sb.append(((Expression)obj).getCode());
                sb.append(")");
                ++i;
            } while (i != expArgs.size());
            return sb.toString();
        } 
        if (arguments == null || arguments.size() == 0)
            return "";
        if (!hasArgsWithAll) {
            int j = 0;
            for (;;) {
                Object obj = arguments.elementAt(j);
                if (obj instanceof VariableName) {
                	VariableName vn = (VariableName)obj;
                	// A national table item is cast to PicN in the generated text.
                	if (vn.getVarDecl().isNational() && vn.hasIndexes()) {
                		sb.append("((PicN) ");
                		sb.append(vn.getCode());
                		sb.append(")");
                	} else 
                		sb.append(vn.getCode());
                    if (userDefinedFunc != null)
                        sb.append(".byVal()");
                } else {
                    // Literal tokens are rendered by the token manager.
                    sb.append(tm.getCodeLiteral((Token)obj));
                }
                if (++j == arguments.size())
                    break;
                sb.append(",");
            }
            return sb.toString();
        }
        // Raw lists with ALL use the same .put(...) chain as expression lists.
        int i = 0;
        do {
            Object obj = arguments.elementAt(i);
            sb.append(".put(");
            if (obj instanceof VariableName) {
                sb.append(allArg((VariableName) obj));
            } else
                sb.append(tm.getCodeLiteral((Token)obj));
            sb.append(")");
            ++i;
        } while (i != arguments.size());
        return sb.toString();
    }

    private String displayOf() {
        StringBuffer sb = new StringBuffer();
        // The one or two raw arguments are passed straight through, with no decimal-point flag.
        sb.append("Functions.displayOf(");
        sb.append(args());
        sb.append(")");
        return sb.toString();
    }

    private String integerOfBoolean() {
        StringBuffer sb = new StringBuffer();
        sb.append("Functions.integerOfBoolean(");
        sb.append(args());
        // This call adds the decimal-point flag after the raw argument, which funcFixArgs would
        // not do for a raw list.
        sb.append(",");
        sb.append(tm.getDecimalPointIsComma());
        sb.append(")");
        return sb.toString();
    }

    private String booleanOfInteger() {
        StringBuffer sb = new StringBuffer();
        // Two expressions are passed with no flag, unlike funcFixArgs, which would append one to
        // an expression list.
        sb.append("Functions.booleanOfInteger(");
        sb.append(args());
        sb.append(")");
        return sb.toString();
    }

    private String nationalOf() {
        StringBuffer sb = new StringBuffer();
        sb.append("Functions.nationalOf(");
        sb.append(args());
        sb.append(")");
        return sb.toString();
    }

     private String capacity() {
        StringBuffer sb = new StringBuffer();
        sb.append("NumericVar.literal(");
        VariableName vn = (VariableName) arguments.elementAt(0);
        // The reference is rendered once without subscripts, to name the dynamic structure itself.
        // Its subscripts are restored right after, so the argument is left as parse built it.
        SubscriptList si = vn.getIndexes();
        vn.setIndexes(null);
        sb.append(vn.getCode());
        vn.setIndexes(si);
        sb.append(".getDynamicCapacity(new int[] { ");
        // Each subscript becomes one element of the int array passed to getDynamicCapacity; with
        // no subscripts the array is empty.
        if (si != null) {
        	boolean isFirst = true;
            for (Subscript ixd = si.getFirst(); ixd != null; ixd = si.getNext()) {
                if (isFirst) {
                	isFirst = false;
                }
                else {
                    sb.append(",");
                }
                sb.append(ixd.getCode());
            }
        }
        sb.append(" }, true), 10, 0, false)");
        return sb.toString();
       }

    private String funcFixArgs(String fName) {
        StringBuffer sb = new StringBuffer();
        // Raw lists (expArgs null) are passed unchanged. Expression lists get the token manager's
        // decimal-point flag as an extra last argument. Example: MOD with two expressions gives
        // Functions.mod(a,b,flag), while NUMVAL with one variable gives Functions.numVal(v).
        if (expArgs == null)
            sb.append("Functions." + fName + "(" + args() + ")");
        else {
            String a = args();
            // An empty expression list, as for E or PI, produces the flag alone with no leading
            // comma.
            if (a==null || a.length()==0)
                sb.append("Functions." + fName + "(" +
                            tm.getDecimalPointIsComma() + ")");
            else
                sb.append("Functions." + fName + "(" + a + ","
                        + tm.getDecimalPointIsComma() + ")");
        }
        return sb.toString();
    }

    private String funcVarArgs(String f_name,boolean numericArgs) {
        StringBuffer sb = new StringBuffer();
        // The call takes one of four shapes. Expression lists with ALL use a FunctionArgs chain
        // ending in nums(), and other expression lists become a CobolNum array. Raw numeric lists
        // become a NumericVar array, and other raw lists a CobolVar array or a FunctionArgs chain
        // ending in vars(). Only the expression shapes receive the decimal-point flag.
        if (expArgs != null) {
            if (hasArgsWithAll)
                sb.append("Functions."+f_name+"(new FunctionArgs()"+args()+".nums(),"+tm.getDecimalPointIsComma()+")");
            else {
                // A single item is a NumericVar: each expression goes in the array in CobolNum form.
                StringBuffer a = new StringBuffer();
                // Each element here is an Expression, because getExpArgs adds a VariableName only
                // when it also sets hasArgsWithAll.
                for (int i = 0; i < expArgs.size(); i++)
                    a.append(i == 0 ? "" : ",").append(((Expression)expArgs.elementAt(i)).getNumCode());
                sb.append("Functions."+f_name+"(new CobolNum[] {"+a+"},"+tm.getDecimalPointIsComma()+")");
            }
        } else {
            // The parameter shadows the field of the same name; every caller in getUnivoqueName
            // passes that field.
            if (numericArgs)
                sb.append("Functions." + f_name + "(new NumericVar[] {" +
                        args() + "})");
            else {
                if (hasArgsWithAll)
                    sb.append("Functions."+f_name+"(new FunctionArgs()"+args()+".vars())");
                else
                    sb.append("Functions." + f_name + "(new CobolVar[] {" +
                        args() + "})");
            }
        }
        return sb.toString();
    }

    private String whenCompiled() {
        GregorianCalendar gc = new GregorianCalendar();
        // Packs local date and time fields into one decimal number. Each field is scaled by a
        // power of ten that gives it its own digits, and milliseconds are cut to hundredths.
        // Example for the time part: hour 9, minute 5, second 7 and millisecond 340 add up to
        // 9000000 + 50000 + 700 + 34 = 9050734, so the lowest eight digits read 09050734.
        long x = gc.get(Calendar.YEAR) * 1000000000000L
        		+ (gc.get(Calendar.MONTH)+1) * 10000000000L
        		+ gc.get(Calendar.DATE) * 100000000L
        		+ gc.get(Calendar.HOUR_OF_DAY) * 1000000
        		+ gc.get(Calendar.MINUTE) * 10000
        		+ gc.get(Calendar.SECOND) * 100
        		+ gc.get(Calendar.MILLISECOND) /10
        		;
        // The number is emitted as a string literal followed by five literal zeros.
        StringBuffer sb = new StringBuffer("Factory.getStrLiteral(\"");
        sb.append(x);
        sb.append("00000\")");
        return sb.toString();
    }

    @Override
    public String getUnivoqueName() {
        // A Function built by the preset-usage constructor has no func and uses the inherited
        // name.
        if (func == null) {
            return super.getUnivoqueName();
        } else {
        	if(userDefinedFunc != null){
                // A user-defined function calls apply on getInstance() of its class, with all
                // arguments in an Object array.
                return userDefinedFunc + ".getInstance().apply(new Object[] {" + args() + "})"; 
        	}else{        		
        	
	            // Kinds 259 and 10009 dispatch by word, in step with the default branch of parse.
	            // The four fixed kinds map directly to their runtime calls.
	            switch (func.getToknum()) {
	                case 259:
	                case 10009:
	                    Token tkFunc = func;
	                    String s = tkFunc.getWord();
	                    if ("UPPER-CASE".equals(s))
	                        return funcFixArgs("upperCase");
	                    if ("LOWER-CASE".equals(s))
	                        return funcFixArgs("lowerCase");
	                    if ("TRIM".equals(s))
	                        return funcFixArgs("trim");
	                    if ("TRIMR".equals(s))
	                        return funcFixArgs("trimr");
	                    if ("TRIML".equals(s))
	                        return funcFixArgs("triml");
	                    if ("INTEGER-OF-DATE".equals(s))
	                        return funcFixArgs("integerOfDate");
	                    if ("INTEGER-OF-DAY".equals(s))
	                        return funcFixArgs("integerOfDay");
	                    if ("DATE-OF-INTEGER".equals(s))
	                        return funcFixArgs("dateOfInteger");
	                    if ("DAY-OF-INTEGER".equals(s))
	                        return funcFixArgs("dayOfInteger");
	                    if ("DATE-TO-YYYYMMDD".equals(s))
	                        return funcFixArgs("dateToYyyyMmDd");
	                    if ("DAY-TO-YYYYDDD".equals(s))
	                        return funcFixArgs("dayToYyyyDdd");
	                    if ("YEAR-TO-YYYY".equals(s))
	                        return funcFixArgs("yearToYyyy");
	                    if ("MIN".equals(s))
	                        return funcVarArgs("min",numericArgs);
	                    if ("MAX".equals(s))
	                        return funcVarArgs("max",numericArgs);
	                    if ("ORD-MIN".equals(s))
	                        return funcVarArgs("ordMin",numericArgs);
	                    if ("ORD-MAX".equals(s))
	                        return funcVarArgs("ordMax",numericArgs);
	                    if ("ANNUITY".equals(s))
	                        return funcFixArgs("annuity");
	                    if ("MEAN".equals(s))
	                        return funcVarArgs("mean",numericArgs);
	                    if ("MEDIAN".equals(s))
	                        return funcVarArgs("median",numericArgs);
	                    if ("RANGE".equals(s))
	                        return funcVarArgs("range",numericArgs);
	                    if ("MIDRANGE".equals(s))
	                        return funcVarArgs("midrange",numericArgs);
	                    if ("PRESENT-VALUE".equals(s))
	                        return funcVarArgs("presentValue",numericArgs);
	                    if ("STANDARD-DEVIATION".equals(s))
	                        return funcVarArgs("standardDeviation",numericArgs);
	                    if ("SUM".equals(s))
	                        return funcVarArgs("sum",numericArgs);
	                    if ("VARIANCE".equals(s))
	                        return funcVarArgs("variance",numericArgs);
	                    if ("MOD".equals(s))
	                        return funcFixArgs("mod");
	                    if ("NUMVAL".equals(s))
	                        return funcFixArgs("numVal");
	                    if ("NUMVAL-C".equals(s))
	                        return funcFixArgs("numValC");
	                    if ("NUMVAL-F".equals(s))
	                        return funcFixArgs("numValF");
	                    if ("TEST-NUMVAL".equals(s))
	                        return funcFixArgs("testNumVal");
	                    if ("TEST-NUMVAL-C".equals(s))
	                        return funcFixArgs("testNumValC");
	                    if ("TEST-NUMVAL-F".equals(s))
	                        return funcFixArgs("testNumValF");
	                    if ("HANDLE-TYPE".equals(s))
	                        return funcFixArgs("handleType");
	                    if ("CHAR".equals(s))
	                        return funcFixArgs("chr");
	                    if ("ORD".equals(s))
	                        return funcFixArgs("ord");
	                    if ("HEX2DEC".equals(s))
	                        return funcFixArgs("hex2Dec");
	                    if ("DEC2HEX".equals(s))
	                        return funcFixArgs("dec2Hex");
	                    if ("OCT2DEC".equals(s))
	                        return funcFixArgs("oct2Dec");
	                    if ("DEC2OCT".equals(s))
	                        return funcFixArgs("dec2Oct");
	                    if ("BIN2DEC".equals(s))
	                        return funcFixArgs("bin2Dec");
	                    if ("DEC2BIN".equals(s))
	                        return funcFixArgs("dec2Bin");
	                    if ("INTEGER".equals(s))
	                        return funcFixArgs("integer");
	                    if ("INTEGER-PART".equals(s))
	                        return funcFixArgs("integerPart");
	                    if ("HEX-OF".equals(s))
	                        return funcFixArgs("hexOf");
	                    if ("HEX-TO-CHAR".equals(s))
	                        return funcFixArgs("hexToChar");
	                    if ("BIT-OF".equals(s))
	                        return funcFixArgs("bitOf");
	                    if ("BIT-TO-CHAR".equals(s))
	                        return funcFixArgs("bitToChar");
	                    if ("ABS".equals(s) || "ABSOLUTE-VALUE".equals(s))
	                        return funcFixArgs("abs");
	                    if ("ACOS".equals(s))
	                        return funcFixArgs("acos");
	                    if ("ASIN".equals(s))
	                        return funcFixArgs("asin");
	                    if ("ATAN".equals(s))
	                        return funcFixArgs("atan");
	                    if ("COS".equals(s))
	                        return funcFixArgs("cos");
	                    if ("SIN".equals(s))
	                        return funcFixArgs("sin");
	                    if ("TAN".equals(s))
	                        return funcFixArgs("tan");
	                    if ("FACTORIAL".equals(s))
	                        return funcFixArgs("factorial");
	                    if ("LOG".equals(s))
	                        return funcFixArgs("log");
	                    if ("LOG10".equals(s))
	                        return funcFixArgs("log10");
	                    if ("SQRT".equals(s))
	                        return funcFixArgs("sqrt");
	                    if ("REM".equals(s))
	                        return funcFixArgs("rem");
	                    if ("CURRENT-DATE".equals(s))
	                        return funcFixArgs("currentDate");
	                    if ("BYTE-LENGTH".equals(s))
	                        return funcFixArgs("byteLength");
	                    if ("LENGTH OF".equals(s))
	                        return funcFixArgs(pc.getOption("-cm")!= null?"lengthComp_5":"length");
	                    if ("WHEN-COMPILED".equals(s))
	                        return compileTime;
	                    if ("UUID4".equals(s))
	                        return "Factory.getStrLiteral(java.util.UUID.randomUUID().toString())";
	                    if ("COMPILED-INFO".equals(s)) {
	                        String ret = "Functions.compiledInfo(";
	                        // The compiled info is bound to the program's own instance (this: its
	                        // class name is not set yet while it is parsed), otherwise the root
	                        // class. A factory uses the class literal because it has no instance.
	                        if (pc instanceof CobolProgram) {
	                            // The existing comment above explains the choice between this, the
	                            // root class literal and the root's outer instance.
	                            ret += "this";
	                        } else {
	                            ret += pc.getRoot().getFullClassName();
	                            if (pc.isFactory())
	                                ret += ".class";
	                            else
	                                ret += ".this";
	                        }
	                        return ret + ")";
	                    }
	                    if ("ADDRESS OF".equals(s) || "ADDRESS".equals(s))
	                        return "Factory.getNumLiteral(\"\"+" + args() + ".getAddressAsLong(),false)";
	                    if ("E".equals(s))
	                        return funcFixArgs("e");
	                    if ("EXP".equals(s))
	                        return funcFixArgs("exp");
	                    if ("EXP10".equals(s))
	                        return funcFixArgs("exp10");
	                    if ("FRACTION-PART".equals(s))
	                        return funcFixArgs("fractionPart");
	                    if ("PI".equals(s))
	                        return funcFixArgs("pi");
	                    if ("CAPACITY".equals(s))
	                        return capacity();
	                    if ("DISPLAY-OF".equals(s))
	                        return displayOf();
	                    if ("NATIONAL-OF".equals(s))
	                        return nationalOf();
	                    if ("BOOLEAN-OF-INTEGER".equals(s))
	                        return booleanOfInteger();
	                    if ("INTEGER-OF-BOOLEAN".equals(s))
	                        return integerOfBoolean();
	                    // A word that matches no branch breaks out to the marker text below; no
	                    // exception is thrown.
	                    break;
	                case 560 :
                        return funcFixArgs(pc.getOption("-cm")!= null?"lengthComp_5":"length");
	                case 697 :
                        return funcFixArgs("reverse");
	                case 726 :
                        return funcFixArgs("sign");
	                case 666 :
                        return funcFixArgs("random");
	                    
	            }
	            // Any other kind or word produces this marker text in place of code.
	            return "### " + func + " UNKNOWN FUNCTION";
        	}
        }
    }

    public Vector getArgumentList() {
        // Raw arguments; null unless a raw reader or the LENGTH OF, ADDRESS or CAPACITY branch
        // built the vector.
        return arguments;
    }

    @Override
    boolean notElementary() {
           // A function always counts as elementary.
           return false; 
    }

    public Vector getExpArgList() {
        // Expression arguments; null when none were read, except for E and PI, which always get at
        // least an empty vector.
        return expArgs;
    }

    public Token getFunc() {
        return func;
    }

    /**
     * This is a function
     * @return boolean
     */
    @Override
    boolean isNotXOptimizable(boolean withHandleOnElementary) {
    	// Returns true whatever the flag, so a function is never treated as optimizable.
    	return true;
    }
    
    @Override
    public boolean isLocal() {
    	// A function is always reported as local.
    	return true;
    }

    /**
     * Token that selects both the parsing branch and the generated call; null only with the
     * preset-usage constructor.
     */
    private Token func;
    /**
     * Raw argument list of Tokens and VariableNames, filled by getArguments or by the hand-read
     * branches.
     */
    private Vector arguments;
    /**
     * Expression argument list of Expressions, plus VariableNames when ALL is used.
     */
    private Vector expArgs;
    /**
     * True only when every argument read so far was numeric; the readers reset it and funcVarArgs
     * uses it to pick an array type.
     */
    private boolean numericArgs;
    private boolean isInteger;
    /**
     * Generated literal text for WHEN-COMPILED, set once during parse.
     */
    private String compileTime;
    /**
     * Set when any argument was a table item with ALL, which switches args and funcVarArgs to the
     * FunctionArgs chain form.
     */
    private boolean hasArgsWithAll;
    /**
     * Class name of the matching repository function; when set, getUnivoqueName emits an apply
     * call and args adds .byVal() to raw variables.
     */
    private String userDefinedFunc;
}
