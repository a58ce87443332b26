/*
 * Parses a paragraph of configuration clauses from the token stream, all inside the constructor,
 * one clause per loop pass. It stops at token 10006, or pushes back a word it does not recognize
 * and stops there. Most clauses store their result in fields here or pass it at once to the shared
 * Pcc and TokenManager. Currencies and switches are gathered during the loop and committed after
 * it. Names that refer to data items are only parsed at construction, and check later resolves
 * them and registers them with Pcc. getCode and getSwitchesCode then emit source text for the
 * switch variables, symbolic characters and class definitions, and the getters expose what was
 * parsed.
 */
package com.veltera.compiler;

import com.veltera.interfaces.compiler.ISpecialNames;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the parsed clauses; after the constructor returns only the name resolution done by check
 * is left.
 */
public class SpecialNames
  implements CobolToken, ErrorsNumbers, ISpecialNames
{
  /**
   * Switch numbers run from FIRST_SWITCH to MAX_SWITCH inclusive, so the switches array has 27
   * slots indexed directly by switch number.
   */
  final static int FIRST_SWITCH=0;
  final static int MAX_SWITCH=26;
  /**
   * Characters rejected as a currency symbol; isValidCurrencyChar compares against this list after
   * upper-casing, so the lower-case forms of the listed letters are rejected too.
   */
  final static char[]invalidCurrencyChars={
    '0','1','2','3','4','5','6','7','8','9',
    'A','B','C','D','E','G','N','P','R','S','U','V','X','Z',
    ' ','*','+','-',',','.',':',';','/','\'','(',')','"','='
  };
  private TokenManager tm;
  private Errors error;
  private boolean decimalPointIsComma = false;
  /**
   * Keeps the single default entry unless at least one currency clause is accepted; getCurrency
   * and getCurrencySign read only the first entry.
   */
  String[][] currency={{"$","$"}};	// each entry: { currency string, picture symbol }
  /**
   * Created on the first switch clause with MAX_SWITCH+1 slots; it stays null when the paragraph
   * has no switch, which is what hasSwitches tests.
   */
  private Switch[] switches;
  /**
   * Constants made by the symbolic-character clause, in reverse declaration order.
   */
  private VariableDeclarationList symChars;
  /**
   * These names are parsed by their clauses but only resolved to declarations in check.
   */
  private VariableName screenControl;
  private VariableName eventStatus;
  private VariableName crtStatus;
  private VariableName cursor;
  private VariableName eventObject;
  private VariableName eventSource;
  /**
   * Word that follows the console clause; empty when no such clause is read.
   */
  String consName = "";
  /**
   * Parallel arrays from XML-SCHEMA clauses: xmlSchemaFile[i] is either a VariableName or the
   * literal Token given for xmlSchema[i].
   */
  Token[] xmlSchema;
  Object[] xmlSchemaFile;
  /**
   * Alphabet objects in declaration order; null until the first alphabet clause.
   */
  private Vector alphabets;
  private final Pcc pcc;
  private Token firstToken;

  /**
   * Same as the five-argument constructor with no first token, so getFirstToken returns null.
   */
  public SpecialNames(Pcc pcc, TokenManager tm,
		      Errors error, Token collatingSeq) 
    throws GeneralErrorException, EndOfProgramException
  {
    this(pcc, tm, error, collatingSeq, null);
  }

  /**
   * Reads the whole paragraph from tm at once; a thrown exception leaves the object partly filled,
   * while errors that are only built and not thrown let parsing go on.
   */
  public SpecialNames(Pcc pcc, TokenManager tm,
		      Errors error, Token collatingSeq, Token firstToken)
    throws GeneralErrorException, EndOfProgramException
  {
    this.firstToken = firstToken;
    this.pcc = pcc;
    this.error = error;
    this.tm = tm;

    // -cv enables the CSP, C01 to C12 and AFP-5A words below; without it such a word ends the
    // paragraph.
    final boolean cv =
        pcc.getOption("-cv")!=null;
    // Inside an interface child, the cursor, alphabet, screen-control, crt-status, event and
    // switch clauses throw error 246.
    boolean isInterfaceChild = pcc.isInterfaceChild();

    Token t = null;
    // The paragraph header must be followed by token 10006; if it is not, error 188 is printed and
    // the token is pushed back so the clause loop still sees it.
    if ((t=this.tm.getToken()).getToknum()!=10006) {
      this.error.print(188,3,t,"'.'");
      this.tm.ungetToken();
    }
    ArrayList currencies = new ArrayList();
    // Each pass reads one clause keyword; the label lets the nested word switch end the whole
    // loop.
    loop:
    while ((t=this.tm.getToken()).getToknum()!=10006) {
      switch(t.getToknum()) {
      case 325:	// class
        // Each following token 10009 starts one class definition, which SpecialNamesClass reads
        // itself; a duplicate that putSpecialNamesClass refuses gets error 63 built but not
        // thrown.
        while ((t=this.tm.getToken()).getToknum()==10009) {
          if (!pcc.putSpecialNamesClass(new SpecialNamesClass(pcc, tm, error, t))) {
            new GeneralErrorException(63, 4, t, t.getWord(), error);
          }
        }
        // Pushes back the first token that did not start a class, so the outer loop reads it as
        // the next clause.
        this.tm.ungetToken();
        break;
      case 368:	// console
        t = this.tm.getToken();
        // Token 547 is skipped here as an optional word, as in most clauses below.
        if (t.getToknum() == 547) 
          t = this.tm.getToken();
        // Token 383, which the clause loop handles as crt-status, marks the console as the screen;
        // its word is still kept in consName.
        if (t.getToknum() == 383)
          pcc.consoleIsCrt = true;
        consName = t.getWord();
        break;
      case 385:	// currency
        String symbol = null;
        boolean picture = false;
        Token currencySym = null;
        // Tokens 726 and then 547 are each optional before the currency literal.
        if ((t=this.tm.getToken()).getToknum()==726)
          t = this.tm.getToken();
        if (t.getToknum()==547)
          t = this.tm.getToken();
        // A literal word of at least three characters is required, and its first and last
        // characters are stripped: a word of length 5 yields the 3 characters between them.
        if (t.getToknum()==10001 && t.getWord().length()>=3) {
          currencySym = t;
          symbol = t.getWord().substring(1, t.getWord().length()-1);
          t = this.tm.getToken();
          // Token 815 must be followed by token 636, and 636 alone is also accepted; either way a
          // SYMBOL part follows, otherwise the token is pushed back.
          if (t.getToknum()==815) {
            t = this.tm.getToken();
            if (t.getToknum()!=636) {
              throw new ExpectedFoundException(t, error, "PICTURE");
            }
            picture = true;
          } else if (t.getToknum()==636) {
            picture = true;
          } else {
            this.tm.ungetToken();
          }
          if (picture) {
            t = this.tm.getToken();
            if (!"SYMBOL".equals(t.getWord())) {
              throw new ExpectedFoundException(t, error, "SYMBOL");
            }
            t = this.tm.getToken();
            // The picture symbol literal must be exactly three characters long, and its middle
            // character must pass isValidCurrencyChar; that middle character is stored beside the
            // currency string.
            if (t.getToknum()!=10001 ||
                t.getWord().length()!=3 ||
                !isValidCurrencyChar(t.getWord().charAt(1))) {
              new GeneralErrorException(16, 4, t, "<" + t.getWord() + ">", error);
            } else {
              currencies.add(new String[] {symbol, t.getWord().substring(1, 2)});
            }
          } else if (symbol.length()!=1 ||
        		  !isValidCurrencyChar(symbol.charAt(0))) {
            // Without a picture symbol the currency string serves as its own symbol, so it must be
            // exactly one valid character; otherwise error 16 names the whole literal.
            new GeneralErrorException(16, 4, currencySym, "<" + currencySym.getWord() + ">", error);
          } else {
            currencies.add(new String[] {symbol, symbol});
          }
        } else {
          // No literal, or one shorter than three characters, is also error 16, and the clause
          // then adds nothing.
          new GeneralErrorException(16, 4, t, "<" + t.getWord() + ">", error);
        }
        break;
      case 386:	// cursor
        // The cursor item is parsed from the pushed-back name and only resolved in check.
        if (isInterfaceChild)
          throw new GeneralErrorException(246,4,t,t.getWord(),this.error);
        t = this.tm.getToken();
        if (t.getToknum() == 547)
          t = this.tm.getToken();
        if (t.getToknum() == 10009) {
          this.tm.ungetToken();
          cursor = VariableName.get(this.tm, this.error);
        }
        else
          new UnexpectedTokenException(t,this.error);
        break;
      case 394: // decimal-point
          t = this.tm.getToken();
          if (t.getToknum() == 547)
            t = this.tm.getToken();
          // Only token 339 is accepted; the token manager is told as well, so both it and
          // isDecimalPointIsComma see the setting.
          if (t.getToknum() == 339) {
            decimalPointIsComma = true;
            this.tm.setDecimalPointIsComma();
          }
          else
            new UnexpectedTokenException(t,error);
        break;
      case 265:	// alphabet
        if (isInterfaceChild)
          throw new GeneralErrorException(246,4,t,t.getWord(),this.error);
        if (alphabets==null)
          alphabets = new Vector(); 
        // Alphabet reads its own clause from the token stream.
        Alphabet alphabet = new Alphabet(pcc, this.tm, this.error);
        alphabets.addElement(alphabet);
        // the alphabet named by the given token supplies the low and high values
        if (collatingSeq!=null && collatingSeq.getCode().equals(alphabet.getName().getCode()))
          this.tm.setLowHighValues(alphabet.getLowValue(), alphabet.getHighValue());
        break;
      case 707:	// screen-control
        if (isInterfaceChild)
          throw new GeneralErrorException(246,4,t,t.getWord(),this.error);
        t = this.tm.getToken();
        // screen-control needs token 373 next, then an optional 547 and a name; any other token is
        // reported and the clause ends.
        if (t.getToknum() == 373) {
          t = this.tm.getToken();
          if (t.getToknum() == 547)
            t = this.tm.getToken();
          if (t.getToknum() == 10009) {
            this.tm.ungetToken();
            screenControl = VariableName.get(this.tm, this.error);
          }
          else
            new UnexpectedTokenException(t,this.error);
        }
        else
          new UnexpectedTokenException(t,this.error);
        break;
      case 383:	// crt-status
        if (isInterfaceChild)
          throw new GeneralErrorException(246,4,t,t.getWord(),this.error);
        t = this.tm.getToken();
        // crt-status needs token 744 before the optional 547 and the name.
        if (t.getToknum() == 744) {
          t = this.tm.getToken();
          if (t.getToknum() == 547)
            t = this.tm.getToken();
          if (t.getToknum() == 10009) {
            this.tm.ungetToken();
            crtStatus = VariableName.get(this.tm, this.error);
          }
          else
            new UnexpectedTokenException(t,this.error);
        }
        else
          new UnexpectedTokenException(t,this.error);
        break;
      case 470:	// event
        if (isInterfaceChild)
          throw new GeneralErrorException(246,4,t,t.getWord(),this.error);
        t = this.tm.getToken();
        // Three forms follow event: token 744 leads to eventStatus, token 608 to eventObject, and
        // the identifier SOURCE to eventSource; the last two are parsed as object references, and
        // a null result gets error 75.
        if (t.getToknum() == 744) {
          t = this.tm.getToken();
          if (t.getToknum() == 547)
            t = this.tm.getToken();
          if (t.getToknum() == 10009) {
            this.tm.ungetToken();
            eventStatus = VariableName.get(this.tm, this.error);
          } else
            new UnexpectedTokenException(t,this.error); 
        } else if (t.getToknum() == 608) {
          t = this.tm.getToken();
          if (t.getToknum() == 547)
            t = this.tm.getToken();
          if (t.getToknum() == 10009) {
            this.tm.ungetToken();
            eventObject = VariableName.getObject(this.tm, this.error, null, null);
            if (eventObject == null)
              new GeneralErrorException(75, 4, t, t.getWord(), this.error);
          } else
            new UnexpectedTokenException(t,this.error); 
        } else if (t.getToknum() == 10009 && t.getWord().equalsIgnoreCase("SOURCE")) {
          t = this.tm.getToken();
          if (t.getToknum() == 547)
        	  t = this.tm.getToken();
          if (t.getToknum() == 10009) {
            this.tm.ungetToken();
            eventSource = VariableName.getObject(this.tm, this.error, null, null);
            if (eventSource == null)
              new GeneralErrorException(75, 4, t, t.getWord(), this.error);
          } else
            new UnexpectedTokenException(t,this.error);
        } else
          new UnexpectedTokenException(t,this.error);
        break;
      case 752:	// symbolic chars
        ArrayList definitionList = new ArrayList();
        ArrayList valueList = new ArrayList();
        // Token 324 after the clause keyword is optional.
        if ((t=this.tm.getToken()).getToknum()==324) t=this.tm.getToken();
        // Each pass reads one group of names and then their number tokens; the two lists are not
        // cleared between groups, so the size check compares running totals across all groups so
        // far.
        while (true) {
          while (t.getToknum()==10009) {
            definitionList.add(t.getWord());
            t=this.tm.getToken();
          }
          // A group without any name is error 17.
          if (definitionList.size()==0)
            throw new GeneralErrorException(17,4,t,t.getWord(),this.error);

          // Either token 547 or token 277 may sit between the names and the values.
          if (t.getToknum()==547||t.getToknum()==277) t=this.tm.getToken();
          while (t.getToknum()==10002) {
            valueList.add(t);
            t=this.tm.getToken();
          }
          // Example: two names with one value throws error 129.
          if (definitionList.size()!=valueList.size())
            throw new GeneralErrorException(129,4,t,"",this.error);
          // A name after the values starts another group, so the loop repeats; anything else ends
          // the clause and is pushed back.
          if (t.getToknum()!=10009) {
            this.tm.ungetToken();
            if (symChars==null) symChars = new VariableDeclarationList();
            // Constants are created from the last name to the first across all groups; each is
            // added to symChars, loaded into pcc and registered with the token manager.
            for (int i=definitionList.size()-1; i>=0; i--) {
              VariableDeclaration v = VariableDeclaration.getConstant(
        				  pcc, this.tm,
        				  (String)definitionList.get(i), "");
              // a figurative constant: ALL of its one character, as ALL X"hh"
              v.getValueToken().setHexAll(getSymChar((Token)valueList.get(i)));
              symChars.addItem(v);
              pcc.loadVariable(v);
              this.tm.addConstVar(v);
            }
            // Leaves only the while(true) loop, not the outer clause loop.
            break;
          }
        }
        break;
      case 751:	// UPSI switch
        // -1 tells parseSwitch to read the switch number or letter from the next token.
        this.parseSwitch(t, isInterfaceChild, -1);
        break;
      case 605:	// numeric sign
        t = this.tm.getToken();
        // Only the full form is accepted: tokens 726, optional 547, 778 and 717 in that order, and
        // a missing part is thrown as the keyword it expects.
        if (t.getToknum() != 726) {
          throw new ExpectedFoundException(t, this.error, "SIGN");
        }
        t = this.tm.getToken();
        if (t.getToknum() == 547) {
          t = this.tm.getToken();
        }
        if (t.getToknum() != 778) {
          throw new ExpectedFoundException(t, this.error, "TRAILING");
        }
        t = this.tm.getToken();
        if (t.getToknum() != 717) {
          throw new ExpectedFoundException(t, this.error, "SEPARATE");
        }
        pcc.setNumericSignTrailingSeparate(true);
        break;
      default:
        // Clauses with no token number of their own are matched by their word.
        switch (t.getWord()) {
        case "CSP":
        case "C01":
        case "C02":
        case "C03":
        case "C04":
        case "C05":
        case "C06":
        case "C07":
        case "C08":
        case "C09":
        case "C10":
        case "C11":
        case "C12":
        case "AFP-5A":
          // With -cv, the next name after an optional 547 is recorded by putSNFunc as the mnemonic
          // for this word; a token that is not a name throws.
          if (cv) {
            String word = t.getWord();
            t = this.tm.getToken(); if (t.getToknum()==547) t = this.tm.getToken();
            if (t.getToknum()==10009) {
              pcc.putSNFunc(t.getWord(),word);
            } else {
              throw new UnexpectedTokenException(t,error);
            }
          } else {
            // Without -cv the word is not a clause here, so it is pushed back and parsing stops.
            this.tm.ungetToken();
            break loop;
          }
          break;
        case "SYSIN":
        case "SYSOUT":
        case "SYSERR":
        case "SYSOUT-FLUSH":
        case "CONSOLE":
        case "SYSLST":
        case "SYSLIST":
          String cod = t.getWord();
          // The token after the optional 547 is taken as the mnemonic whatever its kind; it is not
          // checked.
          t = this.tm.getToken(); if (t.getToknum()==547) t = this.tm.getToken();
          pcc.putMnemonicSystem(t.getWord(), cod); 
          break;
        case "SWITCH-0":
        case "SWITCH-1":
        case "SWITCH-2":
        case "SWITCH-3":
        case "SWITCH-4":
        case "SWITCH-5":
        case "SWITCH-6":
        case "SWITCH-7":
        case "SWITCH-8":
        case "SWITCH-9":
        case "SWITCH-10":
        case "SWITCH-11":
        case "SWITCH-12":
        case "SWITCH-13":
        case "SWITCH-14":
        case "SWITCH-15":
        case "SWITCH-16":
        case "SWITCH-17":
        case "SWITCH-18":
        case "SWITCH-19":
        case "SWITCH-20":
        case "SWITCH-21":
        case "SWITCH-22":
        case "SWITCH-23":
        case "SWITCH-24":
        case "SWITCH-25":
        case "SWITCH-26":

          String cod2 = t.getWord();
          // The number after the hyphen selects the slot: SWITCH-12 gives 12, so parseSwitch does
          // not read a number token.
          int n = Integer.parseInt(cod2.substring(cod2.indexOf('-') + 1));
          parseSwitch(t, isInterfaceChild, n);
          break;
        case "XML-SCHEMA": // xml-schema
          Vector xmlSchemaNames = new Vector();
          Vector xmlSchemaDetails = new Vector();
          int cnt = 0;
          // Each pass reads a schema name, an optional 547, and either a data name or a literal,
          // then reads one more token; the loop repeats only while that token's word is
          // XML-SCHEMA.
          do {
            t = this.tm.getToken();
            if (t.getToknum() == 10009) {
              xmlSchemaNames.addElement(t);
              t = this.tm.getToken();
              if (t.getToknum() == 547) {
                t = this.tm.getToken();
              }
              if (t.getToknum() == 10009) {
                this.tm.ungetToken();
                xmlSchemaDetails.addElement(VariableName.get(this.tm, this.error));
              } else if (t.getToknum() == 10001) {
                xmlSchemaDetails.addElement(t);
              } else {
                throw new UnexpectedTokenException(t, error);
              }
              t = this.tm.getToken();
              cnt ++;
            } else {
              throw new GeneralErrorException(17, 4, t, t.getWord(), this.error);
            }
          } while (t.getWord().equals("XML-SCHEMA"));
          // take back last token read (first one after xml-schema sequence)
          this.tm.ungetToken();
          // A later XML-SCHEMA clause that is not adjacent rebuilds these arrays and replaces the
          // earlier ones.
          if (cnt > 0) {
            this.xmlSchema = new Token[xmlSchemaNames.size()];
            this.xmlSchemaFile = new Object[xmlSchemaNames.size()];
            for (int i = 0; i < xmlSchemaNames.size(); i++) {
              this.xmlSchema[i] = (Token)xmlSchemaNames.elementAt(i);
              this.xmlSchemaFile[i] = xmlSchemaDetails.elementAt(i);
            }
          }
          break;
        case "ENVIRONMENT-VALUE":
          t = this.tm.getToken();
          if (t.getToknum() == 547) {
            t = this.tm.getToken();
          }
          // The name's word is handed to the token manager; any other token is reported and
          // ignored.
          if (t.getToknum() == 10009) {
            this.tm.setEnvValue(t.getWord());
          } else {
            new UnexpectedTokenException(t,this.error);
          }
          break;
        case "ENVIRONMENT-NAME":
          t = this.tm.getToken();
          if (t.getToknum() == 547) {
            t = this.tm.getToken();
          }
          // Same shape as ENVIRONMENT-VALUE, for the name setting.
          if (t.getToknum() == 10009) {
            this.tm.setEnvName(t.getWord());
          } else {
            new UnexpectedTokenException(t,this.error);
          }
          break;
        default:
          // not a special-names clause: end of paragraph
          this.tm.ungetToken();
          break loop;
        }
        break;
      }
    }
    // Accepted currencies replace the default only after the loop, in clause order, so the first
    // accepted one is what getCurrency returns.
    if (currencies.size() > 0) {
      this.currency = (String[][])currencies.toArray(new String[currencies.size()][]);
      this.pcc.setSdcsIgnored();
    }
    // Switch variables are created only now, after every switch clause has set its mnemonic and
    // condition names; s.var is set here because getCode and getSwitchesCode read it.
    if (hasSwitches()) {
      for(int i=FIRST_SWITCH; i<=MAX_SWITCH; i++) {
        Switch s = switches[i];
        if (s==null) continue;
        pcc.loadVariable(s.var = VariableDeclaration.getSwitchVar(
          pcc, s.mnemonic, s.condNameOn, s.condNameOff, false,
          this.tm, this.error));
      }
    }
  } //  SpecialNames 

//--------------------------------------------------------------------------
  private void parseSwitch(Token t, boolean isInterfaceChild, int n) 
    throws GeneralErrorException, EndOfProgramException {
    // Fills switch slot n, reading the number first when n is negative; switches are refused in an
    // interface child and, with error 19, in a class.
    if (isInterfaceChild) throw new GeneralErrorException(246,4,t,t.getWord(),error);
    if (pcc.getRoot().getIdentificationDivision().getClassId()!=null) {
      throw new GeneralErrorException(19,4,t, ": switch in cobol class",error);
    }
    if (n<0) {
      String w;
      // A one-character literal from A to Z maps to 1 to 26: 'A' gives 1 + 0 + 0 = 1 and 'C' gives
      // 3; any other character throws.
      if ((t = tm.getToken()).getToknum()==10001 && (w=t.getPlain()).length()==1) {
        char c = w.charAt(0);
        if (c<'A' || c>'Z') 
          throw new UnexpectedTokenException(t,error);
        n = 1 + (c-'A') + FIRST_SWITCH;
      } else if (t.getToknum()==10002) {
        // A number token is used as the switch number itself and must lie in 0..26, or error 30 is
        // thrown.
        n = Integer.parseInt(t.getWord());
        if (n<FIRST_SWITCH || n>MAX_SWITCH) 
          throw new GeneralErrorException(30,4,t,n+"",error);
      } else {
          throw new UnexpectedTokenException(t,error);
      }
    }
    // A switch clause repeated for the same number reuses its slot, so later mnemonic or condition
    // names overwrite earlier ones.
    if (switches==null) switches = new Switch[MAX_SWITCH+1];
    Switch s = switches[n];
    if (s==null) s = switches[n] = new Switch(n);
    if ((t=tm.getToken()).getToknum()==547) t=tm.getToken();
    // The mnemonic name is optional; without it, s.mnemonic keeps any earlier value.
    if (t.getToknum()==10009) {
      s.mnemonic = t.getWord();
      t=tm.getToken();
    }
    // Any number of condition parts may follow: token 615 sets the on-condition name and 612 the
    // off one, each with optional 744 and 547 before a required name.
    while (t.getToknum()==615 || t.getToknum()==612) {
      Token t2 = t;
      t = tm.getToken();
      if (t.getToknum()==744) t = tm.getToken();
      if (t.getToknum()==547) t = tm.getToken();
      if (t.getToknum()!=10009) 
        throw new GeneralErrorException(17,4,t,t.getWord(),error);
      if (t2.getToknum()==615) s.condNameOn  = t.getWord();
      else                     s.condNameOff = t.getWord();
      t = tm.getToken();
    }
    // Pushes back the first token that does not belong to the switch clause.
    tm.ungetToken();
  }

//--------------------------------------------------------------------------
  private char getSymChar(Token t) throws GeneralErrorException {
    // The value token's code is an ordinal from 1 to 256, and the character is one less: 66 gives
    // char 65 and 1 gives char 0; outside that range error 235 is thrown, and a code that is not a
    // number yields char 0.
    char ret = 0;
    try {
      int n  = Integer.parseInt(t.getCode());
      if (n<1 || n>256) throw new GeneralErrorException(235,4,t,"",error);
      ret = (char)(n-1);
    } catch (NumberFormatException ne) {
      // not a number: char 0
    }
    return ret;
  }

//--------------------------------------------------------------------------
  public void check(Pcc pcc) throws GeneralErrorException {
    // Resolves each name stored by the constructor against the declared items, marks each item
    // used and registers it with pcc.
    VariableDeclaration v=null;
    
    if (screenControl!=null) {
      screenControl.check(pcc);
      v = screenControl.getVarDecl();
      v.setUsed();
      pcc.setSNScreenControl(v);
    }
    if (crtStatus!=null) {
      crtStatus.check(pcc);
      v = crtStatus.getVarDecl();
      v.setUsed();
      pcc.setSNCrtStatus(v);
    }
    if (cursor!=null) {
      cursor.check(pcc);
      v = cursor.getVarDecl();
      v.setUsed();
      pcc.setSNCursor(v);
    }
    if (eventStatus!=null) {
      eventStatus.check(pcc);
      v = eventStatus.getVarDecl();
      v.setUsed();
      pcc.setSNEventStatus(v);
    }
    if (eventObject!=null) {
      eventObject.checkObject(pcc);
      // The event object's type name must be exactly java.util.EventObject; a mismatch gets error
      // 75 built, and processing goes on.
      if (!eventObject.getType().getName().equals("java.util.EventObject")) {
        new GeneralErrorException(75,4,eventObject.getNameToken(),eventObject.getName(),error);
      }
      v = eventObject.getVarDecl();
      if (v != null) { // no item of the name: the error above only
        v.setUsed();
        pcc.setSNEventObject(v);
      }
    }
    if (eventSource!=null) {
        eventSource.checkObject(pcc);
        // The same rule applies to the event source, with the GUI bean class name.
        if (!eventSource.getType().getName().equals("com.veltera.gui.server.CobolGUIJavaBean")) {
          new GeneralErrorException(75,4,eventSource.getNameToken(),eventSource.getName(),error);
        }
        v = eventSource.getVarDecl();
        if (v != null) { // no item of the name: the error above only
          v.setUsed();
          pcc.setSNEventSource(v);
        }
      }
    if (xmlSchemaFile != null) {
      for (int i = 0; i < xmlSchemaFile.length; i++) {          
        // Only data-name entries are checked, and literal entries need nothing here; a numeric
        // item, or one for which isPic1 is true, gets error 316 but is still marked used.
        if (xmlSchemaFile[i] instanceof VariableName) {
          VariableName vnm = (VariableName)xmlSchemaFile[i];
          vnm.check(pcc);
          if (vnm.isNumeric() || vnm.getVarDecl().isPic1()) {
            new GeneralErrorException(316, 4, vnm.getNameToken(), vnm.getName(), error);
          }
          vnm.getVarDecl().setUsed();
        }
      }
    }
  }

  //

  private boolean isValidCurrencyChar(char currencyChar) {
    // Example: 'f' upper-cases to 'F', which is not listed, so it is valid; 'x' becomes 'X', which
    // is listed, so it is rejected.
    char upperCase = Character.toUpperCase(currencyChar);
    for (int i = 0; i < invalidCurrencyChars.length; i++) {
      if (upperCase == invalidCurrencyChars[i]) {
        return false;
      }
    }
    return true;
  }

  //

  @Override
  public boolean hasSwitches() { return switches!=null; }

  /**
   * Builds the declaration text in order: two comment lines, the switch variables unless optionMS
   * is set, the symbolic-character constants, then one SNClass construction per registered class.
   */
  public String getCode(StringBuffer scopeCode) {
    final StringBuffer r = new StringBuffer();
    r.append("/* currency = [" + currency + "] */"+eol);
    r.append("/* decimalPointIsComma = [" + decimalPointIsComma + "] */"+eol);
    if (!pcc.optionMS && hasSwitches()) for (int i=SpecialNames.FIRST_SWITCH;i<=SpecialNames.MAX_SWITCH;i++) {
      if (switches[i] != null) {
        r.append(switches[i].var.getCode(scopeCode));
      }
    }
    if (symChars!=null) {
      for(VariableDeclaration v=symChars.getFirst(); v!=null; v=symChars.getNext()) {
        r.append(v.getCode(scopeCode));
      }
    }
    Hashtable classes = pcc.getSpecialNamesClasses(); 
    if (classes != null && classes.size() > 0) {
      SpecialNamesClass snc;
      for (Enumeration e = classes.elements(); e.hasMoreElements();) {
        snc = (SpecialNamesClass)e.nextElement();
        Vector values = snc.getValues();
        int valueSize = 0;
        // The capacity passed to SNClass adds a single value's word length minus two, and one for
        // each range: a single value of word length 5 adds 3, and a range adds 1.
        for (int i = values.size() - 1; i >= 0; i--) {
          SpecialNamesClass.Values value = (SpecialNamesClass.Values)values.elementAt(i);
          if (value.thruValue == null) {
            valueSize += value.fromValue.getWord().length() - 2;
          } else {
            valueSize += 1;
          }
        }
        r.append("SNClass " + snc.uniqueName + "= new SNClass (" + valueSize + ")");
        // Values are appended from last to first, as in the size pass, with add for national
        // classes and addB otherwise; a range passes its end as a second argument.
        for (int i = values.size() - 1; i >= 0; i--) {
          SpecialNamesClass.Values value = (SpecialNamesClass.Values)values.elementAt(i);
          if (snc.isNational()) {
            r.append(".add ( ");
          } else {
            r.append(".addB ( ");
          }
          r.append(tm.getCodeLiteral(value.fromValue));
          if (value.thruValue != null) {
            r.append(",");
            r.append(tm.getCodeLiteral(value.thruValue));
          }
          r.append(")");
          r.append(eol);
        }
        r.append(";");
        r.append(eol);
      }
    }
    return r.toString();
  }

  /**
   * Emits one array element per slot from FIRST_SWITCH to MAX_SWITCH, 27 in all, with null where
   * no switch was declared, so each element's position equals its switch number.
   */
  public String getSwitchesCode(StringBuffer scopeCode) {
    if (!hasSwitches()) return "";
    StringBuffer r = new StringBuffer();
    r.append("Factory.setSwitches (new NumericVar[] {");
    r.append(eol);
    for(int i=FIRST_SWITCH; true; i++) {
      r.append("            ");
      if (switches[i]!=null) r.append(switches[i].var.getUnivoqueName());
      else                   r.append("null");
      if (i==MAX_SWITCH) {
        r.append("});");
        r.append(eol);
        break;
      }
      r.append(",");
      r.append(eol);
    }
    return r.toString();
  }

	
  // metodi pubblici
  @Override
  public Alphabet getAlphabets()[] {
    if (alphabets!=null && alphabets.size()>0) {
      // Returns null rather than an empty array when no alphabet was declared.
      Alphabet[] ret = new Alphabet[alphabets.size()];
      alphabets.toArray(ret);
      return ret;
    } else return null;
  }
		
  public Alphabet getAlphabet(Token t) {
    final String name = t.getCode();
    Alphabet a;
    // Searches from the last alphabet back and compares names by code, so of two alphabets with
    // the same code the later one is returned.
    if (alphabets!=null) for(int i=alphabets.size()-1; i>=0; i--) {
      a = (Alphabet)alphabets.elementAt(i);
      if (a.getName().getCode().equals(name)) 
        return a;
    }
    return null;
  }
		
  @Override
  public Switch[] getSwitches() { return switches; }
		
  /**
   * Only the first currency entry counts; by default that is '$'.
   */
  @Override
  public char getCurrency() { return currency[0][1].charAt(0); }

  /** The text the CURRENCY SIGN clause writes for its picture symbol. */
  public String getCurrencySign() { return currency[0][0]; }
		
  @Override
  public boolean isDecimalPointIsComma() { return decimalPointIsComma; }

  @Override
  public Token getFirstToken() {
    return firstToken;
  }

} // SpecialNames
