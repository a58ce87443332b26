/*
 * Parses one COBOL simple condition that follows its left operand, covering relations, sign and
 * class tests, LIKE and handle tests, then checks the operand types and emits Java source for it.
 * A constructor sets or parses the left operand and calls init, which reads the operator tokens
 * from the TokenManager and, for binary operators, parses the right operand. check() must run
 * before getCode(), because the static check may retype either operand, for example by turning a
 * null literal into a numeric or string type. getCode() picks one of several output paths: plain
 * boolean, object equality, a byte-level comparison behind the -cudc option, a direct memory
 * comparison, or a compareTo/ExprUtil fallback. Negation is kept as the OP_NOT bit inside op.
 */
package com.veltera.compiler;

public class SimpleCondition
  extends Verb implements CobolToken, ErrorsNumbers {
  /**
   * Operator codes kept in op. OP_NOT is OR'd on top of one of them, so op & ~OP_NOT still selects
   * the base operator; for example OP_GT | OP_NOT is 0x85.
   */
  public static final int OP_EQ = 1;
  public static final int OP_NE = 2;
  public static final int OP_GE = 3;
  public static final int OP_LE = 4;
  public static final int OP_GT = 5;
  public static final int OP_LT = 6;
  public static final int OP_C_POSITIVE = 7;
  public static final int OP_C_NEGATIVE = 8;
  public static final int OP_C_ZERO = 9;
  public static final int OP_C_NUMERIC = 10;
  public static final int OP_C_ALPHABETIC = 11;
  public static final int OP_C_ALPHABETIC_UPPER = 12;
  public static final int OP_C_ALPHABETIC_LOWER = 13;
  public static final int OP_C_UNSET = 14;
  public static final int OP_C_CLASS = 15;
  public static final int OP_LIKE = 16;
  public static final int OP_HANDLE = 17;
  public static final int OP_NOT = 0x80;
  /**
   * Left operand. init may replace it with the fallback expression handed to the second
   * constructor.
   */
  Expression left;
  /**
   * Right operand. It stays null for unary tests and for OP_C_UNSET unless the fallback swap in
   * init fills it.
   */
  Expression right;
  /**
   * Starts at 0 and stays 0 when init returns early for a type-1 left operand; isBoolean covers
   * that case.
   */
  int op;

  /**
   * True for the sign, class, NUMERIC and ZERO tests, which read no right operand. init sets it
   * false explicitly for LIKE.
   */
  private boolean isUnaryOp;
  /**
   * Set only when the operator token names a special-names class. getCode uses it for OP_C_CLASS.
   */
  private SpecialNamesClass snc;
  /**
   * Flags parsed right after the LIKE token. getCode and check() use them only when op is OP_LIKE.
   */
  private LikeFlags like;

  /**
   * Uses a left operand that is already parsed. No fallback expression is passed, so a type-0 left
   * operand makes init throw UnexpectedTokenException.
   */
  public SimpleCondition(Expression left, boolean isSign, Token token,
                         Block block, Pcc pc, TokenManager tm, Errors error) throws GeneralErrorException, EndOfProgramException {
    super(token, block, pc, tm, error);
    this.left = left;
    init(new int[] {
         0}, null, OP_C_UNSET, isSign);
  }

  /**
   * Parses the left operand from the token stream, sharing parenCount with the caller. right and
   * op are a fallback: init uses them instead when the parsed left is type 0, or when no operator
   * follows it.
   */
  public SimpleCondition(int[] parenCount, Expression right, int op, Token token,
                         Block block, Pcc pc, TokenManager tm, Errors error) throws GeneralErrorException, EndOfProgramException {
    super(token, block, pc, tm, error);
    left = new Expression(parenCount, keyWord, parent, this.pc, this.tm, this.error, true, true);
    init(parenCount, right, op, false);
  }

  /**
   * Returns true for exactly the token numbers that init treats as relational, LIKE or handle
   * operators, so callers can tell whether a binary operator comes next.
   */
  static boolean isBinaryOperator(Token aToken) {
    switch (aToken.getToknum()) {
    case 60:
    case 61:
    case 62:
    case 464:
    case 465:
    case 473:
    case 509:
    case 512:
    case 562:
    case 563:
    case 786:
      return true;
    default:
      return false;
    }
  }

  /**
   * Consumes the operator tokens after the left operand and sets op, isUnaryOp, snc or like. For
   * binary operators it also parses the right operand. Every check inside the switch sees op
   * without OP_NOT, because the negation is applied only at the very end.
   */
  private void init(int[] parenCount, Expression exp, int oo, boolean isSign) throws GeneralErrorException, EndOfProgramException {
    Token t, t2;

      // A type-1 left operand that is not an object reference is a complete condition by itself.
      // op stays 0 and no tokens are read.
      if (left.getType() == 1 && !left.isObjectReference())
        return;

      // A type-0 left operand is accepted only when the caller supplied both a fallback expression
      // and a non-zero operator, and that expression then becomes the left operand.
      if (left.getType() == 0) {
        if (exp == null || oo == 0)
          throw new UnexpectedTokenException(tm.getToken(), error);
        left = exp;
      }

      t = tm.getToken();
      // Token 547 is optional and skipped. Token 600 then sets isSign, which later ORs OP_NOT into
      // op and makes the default case assume OP_EQ.
      if (t.getToknum() == 547)
        t = tm.getToken();

      if (t.getToknum() == 600) {
        isSign = true;
        t = tm.getToken();
      }

      // Each sign and class test first checks that the left operand suits it. It then sets
      // isUnaryOp so that no right operand is parsed.
      switch (t.getToknum()) {
      case 605:
        op = OP_C_NUMERIC;
        // NUMERIC needs a single variable with no operator, because getCode calls isNumeric() on
        // left.firstVar.
        if (left.firstVar == null || left.hasOperator)
          throw new IllegalConditionException(t, error);
        isUnaryOp = true;
        break;

      case 644:
        op = OP_C_POSITIVE;
        if (!left.isNumeric())
          throw new IllegalConditionException(t, error);
        isUnaryOp = true;
        break;

      case 596:
        op = OP_C_NEGATIVE;
        if (!left.isNumeric())
          throw new IllegalConditionException(t, error);
        isUnaryOp = true;
        break;

      case 266:
        // The ALPHABETIC tests reject numeric operands and anything that is not a single plain
        // variable. getCode calls a method on left.firstVar, which must therefore be present.
        if (left.isNumeric() ||
            (left.firstVar == null || left.hasOperator))
          throw new IllegalConditionException(t, error);

        op = OP_C_ALPHABETIC;
        isUnaryOp = true;
        break;

      case 267:
        if (left.isNumeric() ||
            (left.firstVar == null || left.hasOperator))
          throw new IllegalConditionException(t, error);

        op = OP_C_ALPHABETIC_LOWER;
        isUnaryOp = true;
        break;

      case 268:
        if (left.isNumeric() ||
            (left.firstVar == null || left.hasOperator))
          throw new IllegalConditionException(t, error);

        op = OP_C_ALPHABETIC_UPPER;
        isUnaryOp = true;
        break;

      case 824:
        op = OP_C_ZERO;
        if (!left.isNumeric())
          throw new IllegalConditionException(t, error);
        isUnaryOp = true;
        break;

      // Equality operators. One optional 775 token after them is consumed; any other token is
      // pushed back for the right operand.
      case 61:
      case 464:
      case 465:
        op = OP_EQ;
        if ((t = tm.getToken()).getToknum() != 775)
          tm.ungetToken();
        break;

      case 60:
        // "<" immediately followed by ">" means not equal
        t2 = tm.getToken();
        if (t2.getToknum() == 62) {
          op = OP_NE;
          break;
        }

        tm.ungetToken();

      case 562:
      case 62:
      case 473:
      case 509:
        // Only 562 and 60 start as OP_LT; the other tokens in this group start as OP_GT. A
        // following 619 and/or 61, or 619 then 464, makes the operator inclusive. For example, 62
        // followed by 61 gives OP_GT and then OP_GE.
        if (t.getToknum() == 562 ||
            t.getToknum() == 60)
          op = OP_LT;
        else
          op = OP_GT;

        t = tm.getToken();
        if (t.getToknum() == 763)
          t = tm.getToken();

        if (t.getToknum() == 619 || t.getToknum() == 61) {
          if (t.getToknum() == 619)
            t = tm.getToken();
          if (t.getToknum() == 464 || t.getToknum() == 61) {
            // Only OP_LT or OP_GT can reach this switch, so the OP_GE and OP_LE cases never match
            // here.
            switch (op) {
            case OP_GE:
              op = OP_GT;
              break;
            case OP_LE:
              op = OP_LT;
              break;
            case OP_GT:
              op = OP_GE;
              break;
            case OP_LT:
              op = OP_LE;
              break;
            }
            t = tm.getToken();
            if (t.getToknum() != 775)
              tm.ungetToken();
          }
          break;
        }

        // There is no inclusive suffix, so the token is returned to the stream, where the right
        // operand's parse reads it.
        tm.ungetToken();
        break;

      case 786:
        // Token 786 always means OP_NE. One optional 775 token after it is consumed.
        op = OP_NE;
        t = tm.getToken();
        if (t.getToknum() != 775)
          tm.ungetToken();
        break;

      case 563:
        // LIKE needs a non-numeric left operand with no operator. LikeFlags is built from the
        // token manager at this point, before the right operand is parsed.
        if (left.isNumeric() || left.hasOperator)
          throw new IllegalConditionException(t, error);
        like = new LikeFlags(tm, error, pc);
        op = OP_LIKE;
        isUnaryOp = false;
        break;
      case 512:
        // The handle test needs the left operand to be a single variable declared as a handle.
        // isUnaryOp stays false, so a right operand is parsed after the optional 611 token.
        if (left.getAsVar() == null || !left.getAsVar().getVarDecl().isHandle())
          throw new IllegalConditionException(t, error);
        t = tm.getToken();
        if (t.getToknum() != 611)
          tm.ungetToken();
        op = OP_HANDLE;
        break;

      case 10002:
        // A 10002 token that is not a figurative zero falls through to the special-names class
        // lookup.
        if (t.isFigurativeZero()) {
          op = OP_C_ZERO;
          if (!left.isNumeric())
            throw new IllegalConditionException(t, error);
          isUnaryOp = true;
          break;
        }

      case 10009:
        // If no special-names class has this code, control falls through to the default case.
        snc = pc.getSpecialNamesClass(t.getCode());
        if (snc != null) {
          if (left.isNumeric() ||
              (left.firstVar == null || left.hasOperator))
            throw new IllegalConditionException(t, error);

          op = OP_C_CLASS;
          isUnaryOp = true;
          break;
        }

      default:
        // No operator was recognized. After a negation, EQUAL is assumed and a warning is printed,
        // so the right operand is parsed next. Without one, op becomes OP_C_UNSET. Either way the
        // token is pushed back.
        if (isSign) {
          op = OP_EQ;
          error.print(18, 3, t, "EQUAL assumed");
        }
        else
          op = OP_C_UNSET;
        tm.ungetToken();
        break;
      }

      Token t3;
      // A type-4 left operand that is not a Java String accepts only OP_EQ or OP_NE. The one
      // exception is a left operand that is itself a null-literal token.
      if (left.getType() == 4 &&
          !left.isJavaString() &&
          op != OP_EQ &&
          op != OP_NE &&
          ((t3 = left.getAsToken()) == null || !t3.isNull())) {
        throw new IllegalConditionException(t, error);
      }

      // A binary operator needs a right operand. The '(' tokens read here are counted into the
      // shared parenCount array, so the right operand's Expression can account for them; for
      // example, two '(' add 2. The first other token is pushed back.
      if (op != OP_C_UNSET && !isUnaryOp) {
        // count the opening parentheses preceding the right operand
        while ((t = tm.getToken()).getToknum() == 40)
          ++parenCount[0];
        tm.ungetToken();
  
        right = new Expression(parenCount, keyWord, parent, pc, tm, error,
                               true, true);
      }
      else if (op == OP_C_UNSET && exp != null && left != exp) {
        right = left;
        left = exp;
        op = oo;
      }

      if (isSign)
        op |= OP_NOT;
  }

  /**
   * True when left is a type-1 value used as is: either it is not an object reference, or it is
   * one with no right operand to compare against.
   */
  boolean isBoolean() {
    return
      left.getType() == 1 &&
      (!left.isObjectReference() ||
       right == null);
  }

  /**
   * True when the condition needs nothing more: a boolean, or a known operator with a left operand
   * and, for binary operators, a right operand.
   */
  boolean isFullCondition() {
    return
      isBoolean() ||
      (op != OP_C_UNSET &&
       left != null &&
       (isUnaryOp || (right != null)));
  }

  private String getCodeBoolean() {
      return left.getCode();
  }

  /**
   * Emits object equality and accepts only EQ or NE, with or without OP_NOT. NOT <> counts as
   * equal and NOT = as not equal; for example, op 2|0x80 sets isEqual true. Any other operator
   * raises InternalErrorException.
   */
  private String getCodeObject() {
    StringBuffer ret = new StringBuffer("(");
    boolean isEqual;
    switch (op) {
    case OP_EQ:
    case OP_NE | OP_NOT:
      isEqual = true;
      break;
    case OP_NE:
    case OP_EQ | OP_NOT:
      isEqual = false;
      break;
    default:
      throw new InternalErrorException("op=" + op);
    }

    int dl, dr;
    boolean sl, sr;
    dl = left.getType();
    dr = right.getType();
    sl = left.isJavaString() || dl == 2;
    sr = right.isJavaString() || dr == 2;
    boolean jnl = left.isJavaNumericWrapper();
    boolean jnr = right.isJavaNumericWrapper();

    // String pairs (Java String or type 2), and numeric wrappers compared with type 3 or with each
    // other, go through ExprUtil.eq, giving for example "(!ExprUtil.eq(a, b))". All other pairs
    // compare references with == or !=.
    if ((sl && sr) ||
        (jnl && dr == 3) ||
        (dl == 3 && jnr) ||
        (jnl && jnr)) {
      if (!isEqual)
        ret.append("!");
      ret.append("ExprUtil.eq(");
      ret.append(left.getCode());
      ret.append(", ");
      ret.append(right.getCode());
      ret.append("))");
    }
    else {
      // When both sides are primitive wrappers or null, both are switched to object form before
      // their code is read.
      if ( (left.isPrimitiveWrapper() || left.isNull()) &&
           (right.isPrimitiveWrapper() || right.isNull())) {
        left.setObject();
        right.setObject();
      }

      ret.append(objectCode(left));
      if (isEqual)
        ret.append("==");
      else
        ret.append("!=");
      ret.append(objectCode(right));
      ret.append(")");
    }

    return ret.toString();
  }

  /**
   * The object an OBJECT REFERENCE item holds, a DECLAREd item's Java variable, the code of any
   * other operand.
   */
  private static String objectCode(Expression e) {
    if (isDeclared(e))
      return e.getAsVar().getCode();
    return e.isObjectReference() && e.getAsVar() != null ? e.getCode() + ".getObject()" : e.getCode();
  }

  /** An OBJECT REFERENCE item holding a Java String compares as the text it holds. */
  private static String textCode(Expression e) {
    VariableName v = e.getAsVar();
    if (e.isJavaString() && v != null && v.getVarDecl() != null
        && !(v.getVarDecl() instanceof InlineInvoke) && !isDeclared(e))
      return "Factory.getStrLiteral(String.valueOf(" + objectCode(e) + "))";
    return e.getCode();
  }

  /** A DECLAREd item of a Java type (a Java variable; a String reads as a literal of its value). */
  private static boolean isDeclared(Expression e) {
    VariableName v = e.getAsVar();
    return v != null && v.getVarDecl() != null && v.getVarDecl().isJavaLocal();
  }

  private static void uDisplayGetCode(int op, StringBuffer ret) {
    // Closes the comparison call opened by the caller and compares its result with 0. The NOT bit
    // is ignored because getCode wraps the negation itself. Non-relational operators raise
    // InternalErrorException, which getCode catches on the -cudc path.
    switch (op & ~OP_NOT) {
    case OP_EQ:
      ret.append(")==0");
      break;
    case OP_NE:
      ret.append(")!=0");
      break;
    case OP_GE:
      ret.append(")>=0");
      break;
    case OP_LE:
      ret.append(")<=0");
      break;
    case OP_GT:
      ret.append(")>0");
      break;
    case OP_LT:
      ret.append(")<0");
      break;
    default:
      throw new InternalErrorException(
          "isUDisplayCond op=" + op);
    }
  }

  /**
   * One operand of a byte-level comparison: the generated storage name and its length, whether it
   * is numeric, and its decimals. A null name stands for a zero or space constant that compares as
   * a repeated fill byte.
   */
  static class NameAndLen {
    final String name;
    final int len;
    final boolean isNum;
    final int decimals;

    NameAndLen(String name, int len, boolean isNum, int decimals) {
      this.name = name;
      this.len = len;
      this.isNum = isNum;
      this.decimals = decimals;
    }

    /**
     * Returns an entry only for variables without a sub value that are X items or unsigned display
     * 9 items; otherwise it returns null. A level-88 item uses its code88 and takes its length and
     * picture from the parent declaration.
     */
    static NameAndLen get(VariableName vn) {
      VariableDeclaration vd = vn.getVarDecl();
      if (!vn.hasSubValue()) {
        String code;
        if (vd.level == 88) {
          code = vn.getCode88();
          vd = vd.parent;
        }
        else
          code = vn.getCode();
        int len = vd.getPhysicLen();
        if (vd.isX())
          return new NameAndLen(code, len, false, 0);
        if (vd.is9Display() && !vd.isSigned())
          return new NameAndLen(code, len, true, vd.getDecimals());
      }
      return null;
    }

    /**
     * A 10002 token gives a numeric entry and a 10001 token a non-numeric one. Their exact texts
     * "0" and " " give a null name; any other literal keeps its code, with its text length as the
     * length.
     */
    static NameAndLen get(TokenManager tm, Token t) {
      if (t.getToknum() == 10002) {
        if ("0".equals(t.getCode()))
          return new NameAndLen(null, 0, true, 0);
        return new NameAndLen(
            tm.getCodeLiteral(t), t.getCode().length(), true, 0);
      }
      if (t.getToknum() == 10001) {
        if (" ".equals(t.getCode()))
          return new NameAndLen(null, 0, false, 0);
        return new NameAndLen(
            tm.getCodeLiteral(t), t.getCode().length(), false, 0);
      }
      return null;
    }
  }

  private static NameAndLen
  isUDisplayExpr(TokenManager tm, Expression e) {
    VariableName vn = e.getAsVar();
    if (vn != null)
      return NameAndLen.get(vn);
    Token t = e.getAsToken();
    if (t != null)
      return NameAndLen.get(tm, t);
    return null;
  }

  static boolean getUDisplayCond(NameAndLen nl,
                                 NameAndLen nr,
                                 int op, StringBuffer ret, Alphabet al) {
    // Gives up, appending nothing, when either side is unsupported, when neither side is numeric,
    // or when two named operands have different decimals. The caller then falls back to the
    // general comparison.
    if (nl == null ||
        nr == null ||
        (!nl.isNum && !nr.isNum) ||
        nl.decimals != nr.decimals && nl.name != null && nr.name != null)
      return false;
    // Two numeric operands compare by value: the collating alphabet does not apply.
    if (nl.isNum && nr.isNum)
      al = null;

    if (nl.name == null) {
      // Two constants give a fixed result: zero against space counts as greater. For example, ZERO
      // > SPACE emits "(1)>0", which is true.
      if (nr.name == null) {
        if (nl.isNum) {
          if (nr.isNum)
            ret.append("(0");
          else
            ret.append("(1");
        }
        else {
          if (nr.isNum)
            ret.append("(-1");
          else
            ret.append("(0");
        }
        uDisplayGetCode(op, ret);
        return true;
      }

      // The left side is a constant, so its fill byte (the encoding of '0' or of a space) is
      // compared with the right operand's memory over the right operand's length.
      if (nl.isNum)
        ret.append("Factory.cmp((byte) " + Token.getEncByte('0') + ",");
      else
        ret.append("Factory.cmp((byte) " + Token.getEncByte(' ') + ",");
      ret.append(nr.name);
      ret.append(".getMemory(),");
      ret.append(nr.name);
      ret.append(".getOffset(),");
      ret.append(nr.len);

      if (al != null) {
        ret.append(',');
        ret.append(al.getDeclUnivoqueName());
      }

      uDisplayGetCode(op, ret);
      return true;
    }

    // The right side is a constant, so its fill byte is passed after the left operand's memory and
    // offset, over the left operand's length.
    if (nr.name == null) {
      ret.append("Factory.cmp(");
      ret.append(nl.name);
      ret.append(".getMemory(),");
      ret.append(nl.name);

      if (nr.isNum)
        ret.append(".getOffset(), (byte) " + Token.getEncByte('0') + ",");
      else
        ret.append(".getOffset(), (byte) " + Token.getEncByte(' ') + ",");

      ret.append(nl.len);

      if (al != null) {
        ret.append(',');
        ret.append(al.getDeclUnivoqueName());
      }

      uDisplayGetCode(op, ret);
      return true;
    }

    // Two named operands are compared byte by byte only when their lengths are equal. Unequal
    // lengths return false with nothing appended.
    if (nl.len == nr.len) {
      ret.append("Factory.cmp(");
      ret.append(nl.name);
      ret.append(".getMemory(),");
      ret.append(nl.name);
      ret.append(".getOffset(),");
      ret.append(nr.name);
      ret.append(".getMemory(),");
      ret.append(nr.name);
      ret.append(".getOffset(),");
      ret.append(nr.len);

      if (al != null) {
        ret.append(',');
        ret.append(al.getDeclUnivoqueName());
      }

      uDisplayGetCode(op, ret);
      return true;
    }

    return false;
  }

  /**
   * Static form of the byte-level test for callers holding separate operands. It refuses any
   * operand that contains an operator.
   */
  static boolean isUDisplayCond(Expression l, int op, Expression r, StringBuffer ret, Alphabet al, TokenManager tm) {
    if (l == null ||
        r == null ||
        l.hasOperator
        || r.hasOperator) {
      return false;
    }

    return getUDisplayCond(isUDisplayExpr(tm, l),
                           isUDisplayExpr(tm, r),
                           op, ret, al);
  }

  /**
   * Instance form of the same test over left, right and op. Its NOT bit is ignored in
   * uDisplayGetCode.
   */
  private boolean isUDisplayCond(StringBuffer ret, Alphabet al) {
    if (left == null ||
        right == null ||
        left.hasOperator ||
        right.hasOperator) {
      return false;
    }

    return getUDisplayCond(isUDisplayExpr(tm, left),
                           isUDisplayExpr(tm, right),
                           op, ret, al);
  }

  /**
   * General fallback. Numeric wrappers use ExprUtil.cmp; everything else uses compareTo on the
   * operands' text code, passing the collating alphabet only when neither side is numeric. The
   * result is compared with 0, for example "a.compareTo(b)<0".
   */
  private void compareStd(StringBuffer ret, String op, Alphabet alphabet) {
    if ( left.isJavaNumericWrapper() || right.isJavaNumericWrapper() ) {
      /* java.lang.Number */
      ret.append("ExprUtil.cmp(");
      ret.append(left.getCode());
      ret.append(", ");
      ret.append(right.getCode());
      ret.append(")");
    }
    else {
      ret.append(textCode(left));
      ret.append(".compareTo(");
      ret.append(textCode(right));

      if (!left.isNumeric()
          && !right.isNumeric()
          && alphabet != null) {
        ret.append("," + alphabet.getDeclUnivoqueName());
      }
      ret.append(")");
    }
    ret.append(op);
    ret.append("0");
  }
  
  /**
   * A variable allows a direct memory comparison unless the MS option is set, its declaration is a
   * one-position picture, its sub-value list has variable length, or it reports itself as not
   * optimizable.
   */
  private boolean isXOptimizable(VariableName vn) {
    if (pc.optionMS)
      return false;
    if (vn.getVarDecl().isPic1()) {
      return false;
    }
    SubValueList svl = vn.getSubValueList();
    if (svl != null) {
      if (svl.isVarLen()) {
        return false;
      }
    }
    boolean  ret = !vn.isNotXOptimizable(true);
    return (ret);
  }

  /**
   * A missing token does not block the optimization. Concatenations, ALL literals, figurative
   * constants (their byte repeated, not padded with spaces), national literals and resources do
   * block it.
   */
  private boolean isXOptimizable(Token t) {
    if (null == t) {
    	return (true);
    }
    
    if (t instanceof ConcatToken) {
    	return (false);
    }
    if (t.isAll() || t.isFigurative()) {
    	return( false );
    }
    if (t.isNational()) {
    	return( false );
    }
    if (t.isResource()) {
    	return( false );
    }
    return( true );       
  }

  private boolean compare(StringBuffer ret, String op, Alphabet alphabet) {
	// For the ordering operators, single bytes below are masked with &0xff; equality needs no
	// mask.
	final boolean  isEquality = (op.equals("==") || op.equals("!="));
    // When both operands could be native Java values, the operator is applied directly to their
    // native code.
    if (left.couldBeNative() && right.couldBeNative()) {
      ret.append(left.getCode(true));
      ret.append(op);
      ret.append(right.getCode(true));
      return true;
    }
    
    // The memory comparison is used only without a collating alphabet and when both sides are
    // strings. Any operand that blocks it sends the whole condition to compareStd.
    if (null == alphabet && left.isString() && right.isString()) {
      Token tleft = left.getAsToken();
      Token tright = right.getAsToken();
      
      if (false == isXOptimizable(tleft)) {
        compareStd(ret, op, alphabet);
        return(true);
      }
      if (false == isXOptimizable(tright)) {
        compareStd(ret, op, alphabet);
        return(true);
      }
      VariableName vnleft = left.getAsVar();
      VariableName vnright = right.getAsVar();
      if (null != vnleft) {
        if (false == isXOptimizable(vnleft)) {
          compareStd(ret, op, alphabet);
          return(true);
        }
      }
      if (null != vnright) {
        if (false == isXOptimizable(vnright)) {
          compareStd(ret, op, alphabet);
          return(true);
        }
      }
      
      String tmpLeftArg, tmpRightArg;
      int myLeftLen, myRightLen;
      String offset1;
      String offset2;

      // A length of -1 marks an operand that is not a variable, or one whose length
      // getVariableLength does not report; the length is then written out at run time further
      // below.
      if (null != vnleft) {
        myLeftLen = vnleft.getVariableLength();
      } else {
        myLeftLen = -1;
      }
      if (null != vnright) {
        myRightLen = vnright.getVariableLength();
      } else {
        myRightLen = -1;
      }

      /*- ----------------------------------------------------------------- */
      if (null != vnleft) {
        // Variables with a variable offset address their storage by name plus an OffsetHelper
        // expression. With a sub value the substring offset is added minus 1; for example, offset
        // o and substring offset 3 give "(o)+3-1".
        if (vnleft.getVarDecl().hasVariableOffset()) {
          tmpLeftArg = vnleft.getNameCode();
          OffsetHelper oh1 = new OffsetHelper(
                  vnleft.getVarDecl(),
                  vnleft.getIndexes()
                  );
          offset1 = oh1.toString();
          if (vnleft.hasSubValue() && myLeftLen != -1) {
            offset1 = '('+ offset1 + ")+" + vnleft.getSubstringOffs()+"-1";
          }
        } else {
          StringBuffer  buf = new StringBuffer();
          tmpLeftArg = vnleft.getCode(false, false, false);
          vnleft.getCodeOffset(buf, 0);
          offset1 = buf.toString();
        }
      } else {
        tmpLeftArg = left.getCode();
        offset1 = "0";
      }
      /*- ----------------------------------------------------------------- */
      if (null != vnright) {
        if (vnright.getVarDecl().hasVariableOffset()) {
          tmpRightArg = vnright.getNameCode();
          OffsetHelper oh2 = new OffsetHelper(
                  vnright.getVarDecl(),
                  vnright.getIndexes()
                  );
          offset2 = oh2.toString();
          if (vnright.hasSubValue() && myRightLen != -1) {
            offset2 = '('+ offset2 + ")+" + vnright.getSubstringOffs()+"-1";
          }
        } else {
          StringBuffer  buf = new StringBuffer();
          tmpRightArg = vnright.getCode(false, false, false);
          vnright.getCodeOffset(buf, 0);
          offset2 = buf.toString();
        }
      } else {
        tmpRightArg = right.getCode();
        offset2 = "0";
      }
      /*- ----------------------------------------------------------------- */

      if (myLeftLen == myRightLen && myLeftLen != -1) {
        // both operands have the same fixed length
        if (myLeftLen == 1) {
          // single byte: compare the memory bytes directly
          String openApice;
          String closeApice;
          
          // With the -xms option memory is read through .get(index); otherwise it is indexed as an
          // array.
          if (pc.getOption("-xms") != null) {
            openApice = ".get(";
            closeApice = ")";
          } else {
            openApice = "[";
            closeApice = "]";
          }
          // Java bytes are signed, so for ordering each byte is masked to 0..255. Without the
          // mask, byte 0xC1 would read as -63 and sort below 0x41.
          if (false == isEquality) {
            ret.append("(");            
          }
          ret.append(tmpLeftArg);
          ret.append(".getMemory()");
          ret.append(openApice);
          ret.append(offset1);
          ret.append(closeApice);
          if (false == isEquality) {
            ret.append("&0xff)");
          }
          ret.append(op);
          if (false == isEquality) {
            ret.append("(");            
          }
          ret.append(tmpRightArg);
          ret.append(".getMemory()");
          ret.append(openApice);
          ret.append(offset2);
          ret.append(closeApice);
          if (false == isEquality) {
            ret.append("&0xff)");
          }
          return(true);
        } else {
          // Equal lengths above 1: a single Factory.cmp over both memories with the shared length,
          // compared with 0.
          ret.append("Factory.cmp(");
          ret.append(tmpLeftArg);
          ret.append(".getMemory(),");
          ret.append(offset1);
          ret.append(",");
          ret.append(tmpRightArg);
          ret.append(".getMemory(),");
          ret.append(offset2);
          ret.append(",");
          ret.append(myLeftLen);
          ret.append(")");
          ret.append(op);
          ret.append("0");
          return true;
        }
      }

      // Different or unknown lengths: Factory.cmp gets each operand's own length. An unknown
      // length becomes a run-time expression, either the one appended by getSubstringLen or, when
      // it returns false, the name's length()+1 minus the substring offset; a non-variable uses
      // its code's length().
      ret.append("Factory.cmp(");
      ret.append(tmpLeftArg);
      ret.append(".getMemory(),");
      ret.append(offset1);
      ret.append(",");
      if (-1 == myLeftLen) {
        if (vnleft != null) {
          if (vnleft.getSubstringLen(ret, 0)) {

          } 
          else {
            ret.append(tmpLeftArg+".length()+1-"+vnleft.getSubstringOffs());
          }
      	} 
        else {
          ret.append(tmpLeftArg+".length()");
        }
      } 
      else {
        ret.append(myLeftLen);
      }

      ret.append(",");
      ret.append(tmpRightArg);
      ret.append(".getMemory(),");
      ret.append(offset2);
      ret.append(",");
      if (-1 == myRightLen) {
        if (vnright != null) {
          if (vnright.getSubstringLen(ret, 0)) {

          } 
          else {
            ret.append(tmpRightArg+".length()+1-"+vnright.getSubstringOffs());
          }
        } 
        else {
          ret.append(tmpRightArg+".length()");
        }
      } 
      else {
        ret.append(myRightLen);
      }
      ret.append(")");
      ret.append(op);
      ret.append("0");
      return(true);
    }
    else {
      compareStd(ret, op, alphabet);
      return true;
    }
  }

  /**
   * Tries the output paths in a fixed order: boolean, object equality, the optional byte-level
   * comparison, and then the switch over the base operator. The result is always wrapped in
   * parentheses, with "!(...)" inside them when OP_NOT is set.
   */
  public String getCode() {
    if (isBoolean())
      return getCodeBoolean();

    // Type-4 left operands use the object path for every operator, except Java Strings, which use
    // it only for equality.
    if (left.getType() == 4 &&
        (!left.isJavaString() ||
         (op & ~OP_NOT) == OP_EQ ||
         (op & ~OP_NOT) == OP_NE)) {
      return getCodeObject();
    }
    else if (right != null) {
      switch (op) {
      case OP_EQ:
      case OP_EQ | OP_NOT:
      case OP_NE:
      case OP_NE | OP_NOT: {
        // For equality, two object references always compare as objects. With only one object
        // reference, only a numeric wrapper against type 3 does; other mixes continue to the value
        // comparisons.
        if (!left.isObjectReference() || !right.isObjectReference()) {
          if (left.isJavaNumericWrapper()
              && right.getType() == 3
                ||
                (left.getType() == 3
                 && right.isJavaNumericWrapper())) {
            return getCodeObject();
          }
          break;
        }
        return getCodeObject();
      }
      default:
        break;
      }
    }

    StringBuffer ret = new StringBuffer("(");

    boolean n = (op & OP_NOT) == OP_NOT;

    Alphabet alphabet = null;
    if (pc != null) {
      alphabet = pc.getProgramCollatingSeq();
    }

    if (n) {
      ret.append("!(");
    }

    // The byte-level attempt writes into ret directly. ret is copied first because getUDisplayCond
    // may have appended part of a call before uDisplayGetCode throws, and the catch restores the
    // copy.
    if (pc.getOption("-cudc") != null) {
      StringBuffer tmp = new StringBuffer(ret);
      try {
        if (isUDisplayCond(ret, alphabet)) {
          ret.append(")");
          if (n) {
            ret.append(")");
          }
          return ret.toString();
        }
      }
      catch(InternalErrorException  e) {
        ret = tmp;
      }
    }


    switch (op & ~OP_NOT) {
    case OP_EQ:
      compare(ret, "==", alphabet);
      break;

    case OP_NE:
      compare(ret, "!=", alphabet);
      break;

    case OP_GE:
      compare(ret, ">=", alphabet);
      break;

    case OP_LE:
      compare(ret, "<=", alphabet);
      break;

    case OP_GT:
      compare(ret, ">", alphabet);
      break;

    case OP_LT:
      compare(ret, "<", alphabet);
      break;

    case OP_C_POSITIVE:
      // The sign tests call isPositive or isNegative on the single variable when there is one;
      // otherwise on the whole expression's code.
      if (left.firstVar != null &&
          !left.hasOperator)
        ret.append(left.firstVar.getCode());
      else
        ret.append(left.getCode());
      ret.append(".isPositive()");
      break;

    case OP_C_NEGATIVE:
      if (left.firstVar != null &&
          !left.hasOperator)
        ret.append(left.firstVar.getCode());
      else
        ret.append(left.getCode());
      ret.append(".isNegative()");
      break;

    case OP_C_ALPHABETIC:
      ret.append(left.firstVar.getCode());
      ret.append(".isAlphabetic()");
      break;

    case OP_C_ALPHABETIC_LOWER:
      ret.append(left.firstVar.getCode());
      ret.append(".isAlphabeticLower()");
      break;

    case OP_C_ALPHABETIC_UPPER:
      ret.append(left.firstVar.getCode());
      ret.append(".isAlphabeticUpper()");
      break;

    case OP_C_NUMERIC:
      ret.append(left.firstVar.getCode());
      ret.append(".isNumeric()");
      break;

    // The special-names class generates the whole test for the variable.
    case OP_C_CLASS:
      ret.append(snc.getCode(left.firstVar));
      break;

    case OP_C_ZERO:
      ret.append(left.getCode());
      ret.append(".signum()==0");
      break;
    case OP_LIKE:
      ret.append(left.getCode());
      ret.append(".isLike(");
      ret.append(right.getCode());
      ret.append(",");
      ret.append(like.getCode());
      ret.append(")");
      break;
    // Compares the left handle's id with the code of the right operand's first variable.
    case OP_HANDLE:
      ret.append(left.firstVar.getCode());
      ret.append(".getId()==");
      ret.append(right.firstVar.getCode());
      break;
    default:
      throw new InternalErrorException("op=" + op);
    }

    if (n)
      ret.append(")");
    ret.append(")");

    return ret.toString();
  }

  /**
   * Debug text only: both operands are joined with " & ", and the keyword is used when neither
   * operand is set.
   */
  public String toString() {
    if (left != null)
      if (right != null)
        return left.toString() + " & " + right.toString();
      else
        return left.toString();

    if (right != null)
      return right.toString();

    return keyWord.getWord();
  }

  /**
   * Checks a binary condition and may retype its operands so that getCode sees matching types. It
   * does nothing when r is null.
   */
  public static void check(Verb v, Expression l, int op, Expression r) throws GeneralErrorException {
    Errors error = v.error;

    Token t;

    if (r != null) {
      // A void right operand, or a type-1 one that is not an object reference, cannot be compared.
      if (r.isVoid())
        throw new IllegalConditionException(v.keyWord, error);
      if (r.getType() == 1 && !r.isObjectReference())
        throw new IllegalConditionException(v.keyWord, error);
      // against NULL a DECLAREd String is its Java variable
      if (r.isNull() && l.isString() && isDeclared(l))
        l.setObject();
      if (l.isNull() && r.isString() && isDeclared(r))
        r.setObject();
      // If only one side is an object reference, or one side is NULL, a null literal on the other
      // side takes on the other side's type. Any type mismatch still left is allowed only between a
      // string and a Java String, or between numeric types 3 and 5.
      if (l.isObjectReference() != r.isObjectReference() || l.isNull() || r.isNull()) {
        t = l.getAsToken();
        if (t != null && t.isNull()) {
          // A null literal on the left takes numeric type against type 3, null against an object
          // reference, and string type against a string. The right side gets the mirror treatment
          // next.
          if (r.getType() == 3) {
            l.setNumericType();
          }
          else if (r.isObjectReference()) {
            l.setNull();
            
          }
          else if (r.isString()) {
            l.setStringType();
          }
        }

        t = r.getAsToken();
        if (t != null && t.isNull()) {
          if (l.getType() == 3) {
            r.setNumericType();
          }
          else if (l.isObjectReference()) {
            r.setNull();
          }
          else if (l.isString()) {
            r.setStringType();
          }
        }

        if (l.getType() != r.getType()) {
          boolean err = true;
          // The mismatches allowed here are type 2 against a Java String, a type-4 Java String
          // against type 2, and any pair of types 3 and 5.
          switch (l.getType()) {
          case 2:
            if (r.isJavaString())
              err = false;
            break;

          case 4:
            if (l.isJavaString() &&
                r.getType() == 2)
              err = false;
            break;

          case 3:
          case 5:
            switch (r.getType()) {
            case 3:
            case 5:
              err = false;
              break;
            }
            break;
          }

          if (err) {
            throw new IllegalConditionException(v.keyWord, error);
          }
        }
      }

      // Remaining mismatches are resolved by converting the numeric side to string type. A
      // non-zero result prints message 43 when it is 4 and message 297 otherwise.
      if (l.getType() != r.getType()) {
        if (l.getType() == 3) {
          int rv = 0;
          switch (r.getType()) {
          case 2:
            rv = l.setStringType();
            break;
          }
          if (rv != 0) {
            error.print(rv == 4 ? 43 : 297,
                        rv, v.keyWord, v.toString());
          }
        }
        else if (l.getType() == 2) {
          int rv = 0;
          switch (r.getType()) {
          case 3:
            // LIKE needs a string pattern, so a type-3 right operand against a type-2 left operand
            // is refused instead of converted.
            if (op == OP_LIKE) {
              throw new IllegalConditionException(v.keyWord, error);
            }
            else if ( (rv = r.setStringType()) != 0) {
              error.print(rv == 4 ? 43 : 297,
                          rv, v.keyWord, v.toString());
            }
            break;
          }
        }
        else {
          // object
          MyClass cx = l.getCType();
          MyClass ry = r.getCType();
          // Object equality between two known classes that neither is assignable from is refused,
          // unless both sides are numeric wrappers.
          if ( (op == OP_EQ || op == OP_NE) &&
              cx != null && ry != null &&
              ( ! (l.isJavaNumericWrapper() && r.isJavaNumericWrapper()) ) &&
              !cx.isAssignableFrom(ry) &&
              !ry.isAssignableFrom(cx)) {
            throw new IllegalConditionException(v.keyWord, error);
            }
          }
      }
    }
  }

  /**
   * Checks the left operand and, for binary conditions, the right operand, then the pair. The LIKE
   * flags are checked last against the right operand's first token.
   */
  public void check() throws GeneralErrorException {

    left.check();

    if (right != null) {
      right.check();
      check(this, left, op, right);
      if(op==OP_LIKE) {
        like.check(right.getFirstToken());
      }
    }
  }

  public Expression getLeft()
  {
    return left;
  }

  public Expression getRight()
  {
    return right;
  }

  /**
   * The returned value includes the OP_NOT bit when the condition is negated.
   */
  public int getOperator()
  {
    return op;
  }

  /**
   * False for relational, LIKE and handle operators, which take a right operand.
   */
  public boolean isUnary()
  {
    return isUnaryOp;
  }

  public SpecialNamesClass getSpecialNamesClass()
  {
    return snc;
  }

}
