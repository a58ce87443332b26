package com.veltera.compiler.html;

import com.veltera.compiler.Block;
import com.veltera.compiler.EndOfProgramException;
import com.veltera.compiler.Errors;
import com.veltera.compiler.ExecHandlerIntf;
import com.veltera.compiler.GeneralErrorException;
import com.veltera.compiler.MalformedDataNameException;
import com.veltera.compiler.OptionList;
import com.veltera.compiler.Pcc;
import com.veltera.compiler.Token;
import com.veltera.compiler.TokenManager;
import com.veltera.compiler.Verb;

import java.io.Reader;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * ExecHandler. Handler of the HTML EXEC ?
 *
 */
public class ExecHandler implements ExecHandlerIntf
  {
  /**
   * Not referenced by the methods shown here.
   */
  private static String eol = System.getProperty("line.separator", "\n");

  
  /**
   * Return always true
   */  
  public boolean init(Pcc pc, TokenManager tm, boolean firstCall)
    {
    // There is no setup to do, so initialisation always succeeds.
    return true;
    }

  /**
   * Returns all reserved words used for this extension
   * @return the reserved word used by this extension.
   */
  public HashSet getAllMacros()
    {
    // An empty set: this extension adds no reserved words.
    HashSet result = new HashSet();

    return result;
    }

  /**
   * Return an empty string
   */  
  public String getMacro
    (Token s, 
     TokenManager tm, 
     Errors err) 
      throws 
      EndOfProgramException, 
      MalformedDataNameException, 
      GeneralErrorException
    {
    return "";
    }

  /**
   * Parses the Exec statement
   * @param s first token of the statement
   * @param up the containing block
   * @param pc the PreProcessor component
   * @param tm the TokenManager
   * @param err the Errors component
   * @return an instance of the <em>Exec</em> class
   * @throws GeneralErrorException on error condition.
   * @throws EndOfProgramException on premature end of file
   */
  public Verb parse
    (Token s, 
     Block up,
     Pcc pc, 
     TokenManager tm, 
     Errors err)
      throws GeneralErrorException, EndOfProgramException
    {
    return new Exec(s, up, pc, tm, err);
    }

	public Reader getReader(Reader sourceReader, OptionList optionList,
			LinkedList externalExecLines) {
		// Wraps the source so EXEC HTML blocks are commented out and their lines saved into
		// externalExecLines for Exec to read.
		return new HtmlPreProcessor(sourceReader, optionList, externalExecLines);
	}
  }
