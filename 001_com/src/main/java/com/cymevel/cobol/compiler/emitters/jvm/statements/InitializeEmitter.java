package com.cymevel.cobol.compiler.emitters.jvm.statements;

import com.cymevel.cobol.compiler.IStatement;
import com.cymevel.cobol.compiler.emitters.jvm.JvmCode;
import com.cymevel.cobol.compiler.stmts.Initialize;

/**
 * The INITIALIZE statement sets selected fields to predetermined values.
 */
public abstract class InitializeEmitter extends BaseEmitter {

  /**
   * Handles the INITIALIZE statement. No bytecode is produced for it yet.
   *
   * @param emitter the bytecode emitter
   * @param stmt    the statement
   */
  public static void emit(JvmCode emitter, IStatement stmt) {
    // The cast throws ClassCastException when the statement is not an Initialize, even though the
    // result is not used yet.
    Initialize initialize = (Initialize) stmt;
  }
}
