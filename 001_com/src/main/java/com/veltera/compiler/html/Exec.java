package com.veltera.compiler.html;

import com.veltera.compiler.Block;
import com.veltera.compiler.CobolToken;
import com.veltera.compiler.EmbeddedStatement;
import com.veltera.compiler.EndOfProgramException;
import com.veltera.compiler.Errors;
import com.veltera.compiler.ErrorsNumbers;
import com.veltera.compiler.GeneralErrorException;
import com.veltera.compiler.Pcc;
import com.veltera.compiler.PreProcessor;
import com.veltera.compiler.Token;
import com.veltera.compiler.TokenManager;
import com.veltera.compiler.UnexpectedTokenException;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Exec.
 * Implements the EXEC HTML implementation of the EXEC
 * Statement. Drops the EXEC ? specific statements and replaces
 * them with calls to the HTTPHandler. The EXEC text is taken
 * from the external exec lines collected by the preprocessor.
 *
 */
public class Exec extends EmbeddedStatement implements CobolToken, ErrorsNumbers
	{
  private final ArrayList code = new ArrayList();
  private static Pcc lastPcc;
  
  private final ArrayList lines;

	/**
	 * Parses the statement.
	 * @param startToken the startToken
	 * @param up the underlyibg block
	 * @param pc the root
	 * @param tm the token manager
	 * @param err the errors component
	 * @throws GeneralError
	 */
	public Exec(
      Token startToken,
      Block up,
      Pcc pc,
      TokenManager tm,
      Errors err) 
      throws GeneralErrorException, EndOfProgramException
		{
		super(startToken, up, pc, tm, err);
    // A static field, so the HTTPHandler import is added once per root program and not once per
    // EXEC statement; it is shared by all instances and threads.
    if(lastPcc != pc.getRoot())
      {
      lastPcc = pc.getRoot();
      if(pc.getOption("-cp") != null)
        pc.addImport("import com.veltera.rts.HTTPHandler;");
      }
    
    // The statement is followed by the index of its lines in the external exec lines
    Token t = tm.getToken();
    // The preprocessor puts the index of the block's lines right after EXEC HTML; any other token
    // is a syntax error.
    if(t.getToknum() != 10002)
      throw new UnexpectedTokenException(t, error);
    LinkedList externalExecs = pc.getExternalExecLines();
    int idx = t.longValue();
    // An index with no matching entry in the collected lines is reported as an unexpected token.
    if(externalExecs == null || externalExecs.size() <= idx)
      throw new UnexpectedTokenException(t, error);
    lines = (ArrayList)externalExecs.get(idx);
    // Skip to the end of the statement
    while((t = tm.getToken()).getToknum() != 434);
    
    for(int i = 0; i < lines.size(); i++)
    	{
    	String l = (String)lines.get(i);
      // A line made only of COPY "name" is replaced by the lines of that file, each handled the
      // same way as an inline line.
      if(l.matches("^[ \t]*(?i)copy[ \t]*\".*\"[. \t]*$"))
      	{
      	String fn = l.substring(l.indexOf('"') + 1, l.lastIndexOf('"'));
      	File f = PreProcessor.findFile(fn, tm.getOptionList());
      	if(f == null)
      		throw new GeneralErrorException(3, 4, keyWord, fn, error);
        StringBuffer out = new StringBuffer();
        try
					{
					LineNumberReader in = new LineNumberReader(new FileReader(f));
					String line;
					while((line = in.readLine()) != null)
						{
						processLine(line);
						}
					}
				catch (IOException e)
					{
					throw new GeneralErrorException(
							61,
							4,
							keyWord,
							e.toString(),
							error);
					}
      	}
      else
      	{
      	processLine(l);
      	}
       
      }
		}
  
  private void processLine(String l) throws GeneralErrorException
  	{
    int j = l.length();
    char c;
    StringBuffer line = new StringBuffer();
    for(int i = 0; i < j; i++)
      {
      switch(c = l.charAt(i))
        {
        case ':':
          // A colon after a letter, at the end of the line, or before a character that cannot
          // start a marker stays literal text.
          if(i > 0 && (Character.isLetter(l.charAt(i - 1)) ||
             i + 1 == j || !SubstitutionMarker.isValidChar(l.charAt(i + 1))))
            line.append(':');
          else
            {
            SubstitutionMarker sm = SubstitutionMarker.get(keyWord, pc, l, i + 1);
            if(sm != null)
              {
              sm.check(pc, error);
              code.add(line.toString());
              line.delete(0, line.length());
              code.add(sm);
              // Moves past the marker; the loop's i++ lands on the first character after it.
              i = sm.getNextCharPos() - 1;
              }
            else
              line.append(':');
            }
          break;
        case '"':
        case '\\':
          // Quotes and backslashes are escaped for a Java string literal; the case falls through
          // on purpose so that the character itself is appended next.
          line.append('\\');
        default:
          line.append(c);
        }
      }
    // Each source line ends with an escaped newline inside the generated literal.
    line.append("\\n");
    code.add(line);
  	}
	/**
	 * overridden from Verb. Nothing to check.
	 */
	public void check() throws GeneralErrorException
		{
		}

	/**
	 * Returns the generated source code
	 * @return the java source
	 */
	public String getCode()
		{
    StringBuffer sb = new StringBuffer();
    getCodeDebug(sb);
    for(int i = 0, j = code.size(); i < j; i++)
      {
      Object o = code.get(i);
      // One cgiDisplay call per piece: text chunks are emitted as string literals and substitution
      // markers as expressions.
      sb.append("      HTTPHandler.cgiDisplay (");
      if(o instanceof Token)
        {
        sb.append("\"");
        sb.append(((Token)o).getCode());
        sb.append("\");");
        }
      else if(o instanceof SubstitutionMarker)
        {
        sb.append(((SubstitutionMarker)o).getCode());
        sb.append(");");
        }
      else
        {
        sb.append('"');
        sb.append(o.toString());
        sb.append("\");");
        }
      sb.append(eol);
      }
    getCodeDebugEnd(sb);
    return sb.toString();
		}
	}
