/*
 * Parses one FETCH statement in the constructor, then turns it into Java source in getCode; check
 * validates the host variables and, in SQLJ mode, registers an iterator declaration. The
 * constructor reads, in order: the orientation, an optional rowset clause, the cursor, an optional
 * FOR count, and either an INTO list or a descriptor. The cursor is either a named cursor looked
 * up in pc or a host-variable handle. The constructor also updates the shared SqlDeclareCursor: it
 * stores the first reusable INTO list on the cursor and clears changeBind when this fetch's list
 * differs from it. getCode looks the cursor up again and picks FETCH_INTO, FETCH, FETCH_DB2 or a
 * descriptor call from that shared state.
 */
package com.veltera.compiler;

import java.util.Vector;

/**
 * FETCH statement: optional orientation (NEXT, PRIOR, FIRST, LAST,
 * ROWSET STARTING AT ABSOLUTE/RELATIVE), cursor name or cursor handle,
 * optional FOR n ROWS on rowsets, then host variables or a descriptor.
 */
public class SqlFetch extends SqlStatement {
  /**
   * Orientation codes; the chosen value is written as a number into the generated fetch call.
   */
  public static final int SQL_FETCH_NEXT = 1;
  public static final int SQL_FETCH_FIRST = 2;
  public static final int SQL_FETCH_LAST = 3;
  public static final int SQL_FETCH_PRIOR = 4;
  public static final int SQL_FETCH_ABSOLUTE = 5;
  public static final int SQL_FETCH_RELATIVE = 6;
  
  /**
   * NEXT is the default when no orientation token is present.
   */
  private int fetchType = SQL_FETCH_NEXT;
  /**
   * Left null when there is no INTO list, which makes getCode emit a plain FETCH instead of
   * FETCH_INTO.
   */
  private Vector bindVars;
  private Vector bindInds;
  /**
   * When set, getCode takes the descriptor branch whatever else was parsed.
   */
  private VariableName descriptorVar = null;
  private boolean rowset = false;
  private boolean rowsetStartingType = false; //false = RELATIVE - true = ABSOLUTE
  private VariableName rowsetHostVar = null;
  /**
   * Holds the FOR n ROWS count, which the constructor copies into forVar/forVal so the inherited
   * FOR clause code repeats the fetch.
   */
  private int rowsetVal = 0;
  private VariableName rowsetStartingHostVar = null;
  /**
   * A value of -1 means no STARTING AT literal; getCode tests it together with
   * rowsetStartingHostVar before emitting ROWSET_STARTING.
   */
  private int rowsetStartingVal = -1;
  /**
   * Set only for named cursors; it stays null for a handle fetch, which skips all bind-sharing
   * logic.
   */
  private SqlDeclareCursor cursor; 
  
  public SqlFetch (ExecSql execSql,
                   Token sTable,
                   Block block,
                   Pcc proCobCall,
                   TokenManager manager,
                   VariableName forVarName,
                   int forValue,
                   Errors error)   throws GeneralErrorException,   EndOfProgramException {
    
    super (execSql, sTable, block, proCobCall, manager, forVarName, forValue, error);
    // The first token after FETCH; if it is not an orientation, the default branch pushes it back
    // so it is read again as the cursor.
    Token t = getSqlToken();     
    // optional fetch orientation
    switch(t.getToknum()) {
      case 597:
        fetchType = SQL_FETCH_NEXT;
        break;
      case 645:
        fetchType = SQL_FETCH_PRIOR;
        break;
      case 491:
        fetchType = SQL_FETCH_FIRST;
        break;
      case 556:
        fetchType = SQL_FETCH_LAST;
        break;
      // Code 679 and the word ABSOLUTE are both rejected with error 95.
      case 679:
        throw new GeneralErrorException (95, 4, t, t.getWord(), error);
      default:
        // PRIOR is also accepted by spelling when it does not arrive as code 645.
        if (t.getWord().equals("PRIOR")) {
          fetchType = SQL_FETCH_PRIOR;
          break;
        }
        else
        if (t.getWord().equals("ABSOLUTE")) {
          throw new GeneralErrorException(95, 4, t, t.getWord(), error);
        }
        else
        if (t.getWord().equals("ROWSET")) {
          // Here only ROWSET STARTING AT followed by ABSOLUTE or RELATIVE and then a host variable
          // or integer literal is accepted; a second ROWSET word later raises
          // UnexpectedTokenException.
          rowset = true;
          
          Token t1 = getSqlToken();
          if (t1.getWord().equals("STARTING")){
            Token t2 = getSqlToken();
            if (t2.getToknum() != 284)
              throw new ExpectedFoundException(t2, error, "'AT'");
            t2 = getSqlToken();
            // ABSOLUTE sets the flag; RELATIVE leaves it false.
            if (t2.getWord().equals("ABSOLUTE")) 
              rowsetStartingType = true;
            if (t2.getWord().equals("ABSOLUTE") || t2.getWord().equals("RELATIVE")) {
              
              Token t3 = getSqlToken();
              if (t3.getToknum() == 58) {
                rowsetStartingHostVar = getHostVariable();
                  
              }
              else
              if (t3.getToknum() == 10002) {
                // The literal is parsed as a decimal int; one outside int range makes the Integer
                // constructor throw NumberFormatException.
                rowsetStartingVal = new Integer(t3.getWord()).intValue();
              }
              else
                throw new ExpectedFoundException(t3,error,"SQL HOST VARIABLE or Int literal");
            }
            else
              throw new ExpectedFoundException(t2,error,"'ABSOLUTE/RELATIVE'");
            
          }
          else
            throw new ExpectedFoundException(t1,error,"'STARTING'");
        }
        else
          ungetAllSqlToken();
    }
    
    // This token is in the cursor position; a bare ROWSET here is the other way to mark a rowset
    // fetch.
    t = getSqlToken();
    if (t.getWord().equals("ROWSET")){
      if (rowset)
        throw new UnexpectedTokenException (t, error);
      rowset = true;
      t = getSqlToken(); 
    }
    // Code 500 before the cursor is skipped when present.
    if (t.getToknum() == 500)
      t = getSqlToken();      
    // Code 58 leads to a host variable, which must be declared as a handle or error 11 is raised.
    if (t.getToknum() == 58) {
      cursHndl = getHostVariable();
      if (!cursHndl.getVarDecl().isHandle())
        throw new GeneralErrorException(11, 4, 
                                                  cursHndl.getNameToken(), cursHndl.getName(), error);                   
    }
    else {
      curName = t.getWord();    
      // The cursor must already be registered in pc when this FETCH is parsed; an unknown name
      // raises error 93.
      cursor = pc.getCursor(curName);
      if (cursor == null) 
        throw new GeneralErrorException(93, 
                                        4, 
                                        t,
                                        curName, error);
      // Taking the cursor's handle means both forms end with cursHndl set for getCode.
      cursHndl = cursor.cursHndl; 
    }
    t = getSqlToken();
    // The count is read only on rowset fetches; otherwise the token falls through to the
    // INTO/descriptor checks and is pushed back if it matches neither.
    if (rowset && t.getToknum() == 496) {
      Token t1 = getSqlToken();
      if (t1.getToknum() == 58) {
        rowsetHostVar = getHostVariable();
      }
      else {
        if (t1.getToknum() != 10002)
          throw new ExpectedFoundException(t1,error,"SQL HOST VARIABLE or Int literal");
        rowsetVal = new Integer(t1.getWord()).intValue();
      }
      // The rowset count replaces the FOR values given to the constructor. For example, FOR 10
      // ROWS gives forVar null and forVal 10, while FOR :n ROWS gives forVar set and forVal 0.
      forVar = rowsetHostVar;
      forVal = rowsetVal;
      t = getSqlToken();
      // The ROWS word is optional.
      if (t.getWord().equals("ROWS"))
        t = getSqlToken();
    }
    
    if (t.getToknum() == 544) {
      bindVars = new Vector();
      bindInds = new Vector();
      // into fills both vectors from the INTO list.
      into(bindVars, bindInds);
    } 
    else
    if (t.getToknum() == 804) {
      t = getSqlToken();
      if (!t.getWord().equals("DESCRIPTOR"))
        throw new ExpectedFoundException(t, error, " Variable-Name ");
      // In DB2 mode the descriptor must be introduced by code 58; otherwise error 196 is raised.
      if (db2Esql) {
        Token v = getSqlToken();
        if (v.getToknum() != 58)
          throw new GeneralErrorException(196, 4, v, v.getWord(), error);
      }
      descriptorVar = VariableName.get(tm, error,  pc);  
    } else ungetAllSqlToken();
    
    // A fetch driven by a FOR count never shares its binds with the cursor.
    if (cursor != null && (forVar != null || forVal != 0))
      cursor.changeBind = false;
    // Bind sharing: the first INTO list without subscripted or sub-valued variables is stored on
    // the cursor. A later fetch whose variable or indicator list differs (compared through
    // toString) clears changeBind, and nothing in this class sets it back to true.
    if (bindVars != null && cursor != null && cursor.changeBind){
      if (cursor.bindVars == null) { //la fetch non ha proprio nulla e devo impostarle...!
        for (int i = 0; i < bindVars.size(); i++) {
          Object obj = null;
          if ((obj = bindVars.elementAt(i)) instanceof VariableName) {
            // A subscripted or sub-valued variable keeps the list off the cursor by disabling
            // sharing.
            if (((VariableName)obj).hasIndexes() || ((VariableName)obj).hasSubValue())
              cursor.changeBind = false;
          }
        }
        if (cursor.changeBind) {
          cursor.bindVars = bindVars; //ci salvo anche il riferimento
          cursor.bindInds = bindInds;
        }
      }
      else
      if (!cursor.bindVars.toString().equals(bindVars.toString()))
        cursor.changeBind = false;
      else 
      if (cursor.bindVars.toString().equals(bindVars.toString())) {
        // With equal variable lists, sharing survives only if the indicator lists also match; a
        // null stored indicator list matches only a null or empty new one.
        if (!( (cursor.bindInds != null && !cursor.bindInds.toString().equals(bindInds.toString())) || 
               (cursor.bindInds == null && bindInds != null && bindInds.size() > 0)) ) { 
        } 
        else
          cursor.changeBind = false;
      }
    }
  }
  /**
   * Checks every INTO variable against pc; indicators are checked and marked as ESQL indicators
   * only in SQLJ mode.
   */
  public void check() throws GeneralErrorException  {
    if (bindVars != null) {
      for (int i = 0; i < bindVars.size(); i++) {
        ((VariableName)bindVars.elementAt(i)).check(pc);
      }
    }
    if (sqlj) 
      if (bindInds != null) {
      for (int i = 0; i < bindInds.size(); i++) {
        VariableName v = (VariableName)bindInds.elementAt(i);
        if (v != null) {
          v.check();
          v.getVarDecl().setEsqlIndicator();
        }
      }
    }
    if (sqlj) {
      // Builds an iterator declaration for an SQLJ cursor that has no prepared statement or
      // handle, with one column per INTO variable: long for numeric, String otherwise. For
      // example, INTO :A (numeric), :B gives "#sql iterator Xy(long, String);" when the iterator
      // name is "$Xy"; with no INTO list there is one String column.
      if (cursor != null && cursor.getPrepStat() == null && cursor.getPrepHndl() == null && cursor.isSqljStat) {
          iterator = cursor.getIterName();
          String s = "#sql iterator " + iterator.substring(1);
          if (cursor.getCurrentOf())
            s += " implements sqlj.runtime.ForUpdate ";            
          s += "(";       
          if (bindVars != null) {
            for (int i = 0; i < bindVars.size(); i++) {
              VariableName v = (VariableName)bindVars.elementAt(i);
              if (i > 0)
                s += ", ";
              if (v != null && v.isNumeric())
                s += "long";
              else
                s += "String";
            }
          }
          else
            s += "String";
          s += ");";
          if (!iterator.substring(1).equals("qljIter$"))
            pc.addIterator(s);
        }           
        else
          isSqljStat = false;       
    } 
  }
  /**
   * Emits one of three forms: SQLJ without a descriptor, a runtime fetch call without a
   * descriptor, or a descriptor fetch; each is followed by the WHENEVER handling.
   */
  public String getCode() {
    StringBuffer tempSb = new StringBuffer();
    tempSb.append(parent.getIndent());
    
    getCodeDebug(tempSb);
    
    // The local lookup by name shadows the field, so the generated code sees the cursor's state as
    // it is at generation time.
    SqlDeclareCursor cursor = pc.getCursor(curName);
    if (sqlj && isSqljStat && descriptorVar == null) {
      if (bindVars != null) {
        bindSqljVars(tempSb, bindVars, bindInds);
      }
      else {
        // With no INTO list, the SQLJ code only advances the iterator's result set; an exhausted
        // set becomes an SQLException, which fillSqlcaSqlj records in the SQLCA.
        tempSb.append(parent.getIndent());
        tempSb.append("clearSqlca(" + sqlcapfx + pc.sqlca.SQLCA + ");" + eol);          
        tempSb.append(parent.getIndent());
        tempSb.append("try {" + eol);
        tempSb.append(parent.getIndent());
        tempSb.append("if (automaticConnection && ctx" + pc.getClassName() + " == null)" + eol);
        tempSb.append(parent.getIndent());
        tempSb.append("   setSqljConnection();" + eol);
        tempSb.append(parent.getIndent());          
        tempSb.append("if (" + cursor.getIterName() + " != null)" + eol);
        tempSb.append(parent.getIndent());
        if (db2Esql)
          tempSb.append( "   rs = (DB2ResultSet)");
        else
          tempSb.append( "   rs = (ResultSet)");
        tempSb.append( cursor.getIterName());
        tempSb.append( ".getResultSet();");
        tempSb.append(eol);
        tempSb.append(parent.getIndent());
        tempSb.append( "if (rs == null || rs.next() == false)");
        tempSb.append(eol);
        tempSb.append(parent.getIndent());
        tempSb.append( "   throw new SQLException(\"VelteRaNotFound\");");
        tempSb.append(eol);
        tempSb.append(parent.getIndent());        
        tempSb.append("}" + eol);
        tempSb.append(parent.getIndent());
        tempSb.append("catch (SQLException e) {" + eol);
        tempSb.append(parent.getIndent());
        tempSb.append("   fillSqlcaSqlj(e, " + sqlcapfx + pc.sqlca.SQLCA + ");" + eol);
        tempSb.append(parent.getIndent());
        tempSb.append("}" + eol);
      }
      tempSb.append(parent.getIndent()); 
      // Logs the cursor name with the resulting SQLCODE and SQLERRMC after both SQLJ forms.
      tempSb.append( "Esql.LOG_SQLJ(\"SQLJStat: FETCH " + curName + " SQLCODE=\" + " + sqlcapfx + pc.sqlca.SQLCODE + ".toString() + \" SQLERRMC=\" + " + sqlcapfx + pc.sqlca.SQLERRMC + ".toString());" + eol); 
    }
    else if (descriptorVar == null) {
      // A STARTING AT position is emitted as a separate ROWSET_STARTING call ahead of the fetch,
      // passing the value and the ABSOLUTE flag.
      if (rowset && (rowsetStartingHostVar != null || rowsetStartingVal != -1 )) {
        tempSb.append(parent.getIndent() + getReturnCode() + ".set(Esql.ROWSET_STARTING(" + 
                         "new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ", " + cursHndl.getCode());
        tempSb.append(", Factory.getNumLiteral( ");
        if (rowsetStartingHostVar != null)
          tempSb.append(rowsetStartingHostVar.getCode() + ".toint()");
        else 
          tempSb.append(rowsetStartingVal);
        tempSb.append(", 4, 0, false), " + rowsetStartingType);
        tempSb.append("}));");
        tempSb.append(eol);
      }
      startForClause(tempSb);
      tempSb.append(parent.getIndent());
      // FETCH_INTO with bindCols is used when there is an INTO list and no named cursor, sharing
      // is off, or the cursor stores no list; otherwise a plain FETCH or FETCH_DB2 is emitted
      // without binding columns.
      if (bindVars != null &&  
            (cursor == null || (cursor != null && (!cursor.changeBind || cursor.bindVars == null)))){
        bindCols(pc, tempSb, bindVars, bindInds);  
        tempSb.append(getReturnCode()).append(".set(Esql.FETCH_INTO(");
      }
      else
      if (db2Esql) {
        tempSb.append(getReturnCode()).append(".set(Esql.FETCH_DB2(");
      } 
      else
        tempSb.append(getReturnCode()).append(".set(Esql.FETCH(");
      tempSb.append("new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ", ");
      tempSb.append(cursHndl.getCode());
      // For example, fetchType 1 inside a FOR count emits "j$j$j == 1 ? 1 : 0"; without a count it
      // emits just "1".
      tempSb.append(",Factory.getNumLiteral(");
      // in a FOR loop the rows after the first continue the rowset (0)
      tempSb.append(forVar != null || forVal != 0 ? "j$j$j == 1 ? " + fetchType + " : 0" : "" + fetchType);
      tempSb.append(", 4, 0, false)");
      // With option -xcsqc, the instance name is passed as an extra element.
      if (pc.getOption("-xcsqc") != null)
        tempSb.append(", " + getInstanceName());
      tempSb.append("}));");
      tempSb.append(eol);
      // Rowset fetches close the FOR clause with false, others with true.
      if (rowset)
        endForClause(tempSb, false);
      else
        endForClause(tempSb, true);
    }
    else {
      tempSb.append(parent.getIndent());
      tempSb.append(getReturnCode());
      if (db2Esql) {
        tempSb.append(".set(Esql.FETCH_DESCRIPTOR_DB2(");
      } 
      else
        tempSb.append(".set(Esql.FETCH_DESCRIPTOR(");
      tempSb.append("new Object[] {" + sqlcapfx + pc.sqlca.SQLCA + ", ");
      tempSb.append(cursHndl.getCode());
      tempSb.append(", ");
      tempSb.append(descriptorVar.getCode());
      tempSb.append(",Factory.getNumLiteral(");
      tempSb.append(fetchType);
      tempSb.append(", 4, 0, false)");
      // The D64 flag is appended only when optionCP and DB2 mode are both on.
      if (optionCP && db2Esql){
        tempSb.append(", ");
        tempSb.append("" + optionD64);
      }
      tempSb.append("}));");
      tempSb.append(eol);
    }  
    addWhenever(tempSb);
    getCodeDebugEnd(tempSb);
   
    return tempSb.toString();
  }
/**
 * Method getBindVars.
 * @return Vector
 */
public Vector getBindVars() {
  return bindVars;
}

/**
 * Method getBindInds.
 * @return Vector
 */
public Vector getBindInds() {
  return bindInds;
}

    /**
     * Gets the fetchType.
     * @return the fetchType
     */
    public int getFetchType() {
        return fetchType;
    }

    /**
     * Looks the cursor up by name on each call rather than returning the field set in the
     * constructor.
     */
    public SqlDeclareCursor getCursor() {
       return pc.getCursor(curName);
    }
}
