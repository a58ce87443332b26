package com.veltera.debugger.commands;

import com.veltera.debugger.VarName;
import com.veltera.interfaces.debugger.IVariableCommand;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command LetCommand
 */
public class LetCommand implements DebugCommand, IVariableCommand {
    
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 6;

	public static final String SHORT_DESCRIPTION = " : assign new value to variable";

	public static final String STRING_ID = "let";

	public static final String HELP_PAGE = "let.html";

	/**
	 * The three usage forms correspond to the three value constructors: variable, control property
	 * and -env.
	 */
	public static final String USAGE = 
			" usage:"+eol+
		      "   let "+
		      "["+"-x"+"] "+
		      "[-c class-name[:>method-name]] "+
			   "variable-name = value"+eol+
			"or let "+
		      "[-c class-name[:>method-name]] "+
		      "control-name|control-handle|window-handle "+
            "prop"+"|"+
            "property"+
		      " property-name = property-value"+eol+
			"or let "+
		      "-env"+
         " env-name = value";
	
    /**
     * Exactly one of three forms applies: a variable (varname plus hexadecimal), a control
     * property (varname plus propertyName) or an environment variable (envName only). The fields
     * of the other forms stay null or false.
     */
    private VarName varname;
    private String propertyName;
    private String envName;
    private boolean hexadecimal;
    private String value;
    private String className; 
     
    /**
     * Constructor of the command.
     */
    public LetCommand() {
    }
    
    /**
     * Constructs a LetCommand object 
     *
     * @param varname the variable name
     * @param className the name of the class
     * @param hexadecimal specifies if the value that has to be assigned should be handled as an hexadecimal value
     * @param value the new variable value
     */
    public LetCommand(VarName varname, String className, boolean hexadecimal, String value) {
        this.varname = varname;
        this.hexadecimal = hexadecimal;
        this.value = value;
        this.className = className;
    }
    
    /**
     * Constructs a LetCommand object for a property name
     *
     * @param varname the control name
     * @param className the name of the class
     * @param propertyName the property name
     * @param value the new variable value
     */
    public LetCommand(VarName varname, String className, String propertyName, String value) {
        this.varname = varname;
        this.propertyName = propertyName;
        this.value = value;
        this.className = className;
    }
    
    /**
     * In the environment form varname, className and propertyName stay null, so writeExternal
     * sends the absent flag for varname.
     */
    public LetCommand(String envName, String value) {
        this.envName = envName;
        this.value = value;
    }
    
    public String getEnvName() {
        return envName;
    }
        
    public String getClassName() {
		return className;
	}
    
    public VarName getVarName() {
		return varname;
	}
    
    public String getPropertyName() {
		return propertyName;
	}
    
	/**
     * returns true if the value of the variable has to be assigned as an hexadecimal value.
     *
     * @return true if the value must be assigned as an hexadecimal value
     */
    public boolean acceptAsHex() {
        return hexadecimal;
    }

    /**
     * returns the new variable value
     *
     * @return a string containing the new variable value
     */
    public String getNewValue() {
        return value;
    }
    public int getId() {
        return ID;
    }
    public String getStringId() {
    	return STRING_ID;
    }
    public String getShortDescription() {
        return SHORT_DESCRIPTION;
    }
    public String getUsage() {
        return USAGE;
    }
    public String getHelpPage() {
        return HELP_PAGE;
    }
    public boolean isWholeWord() {
        return false;
    }

	/**
	 * Field order here is the wire format. readExternal reads the same fields in the same order
	 * with the same write/read variant, so any change must be made in both.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
		// This presence flag lets a null varname be sent. VarName's own bytes follow only when the
		// flag is true.
		dataOutput.writeBoolean(varname!=null);
		if (varname!=null) {
			varname.writeExternal(dataOutput);
		}
		RtsUtil.writeUTFOptmz(propertyName, dataOutput);
		RtsUtil.writeUTFOptmz(envName, dataOutput);
		dataOutput.writeBoolean(hexadecimal);
		// value uses writeUTF, not writeUTFOptmz, so the reader must use readUTF for this field.
		RtsUtil.writeUTF(value, dataOutput);
		RtsUtil.writeUTFOptmz(className, dataOutput);
	}

	public void readExternal(DataInput dataInput) throws IOException {
		// When the flag is false, varname is restored as null and no further bytes are consumed
		// for it.
		if (dataInput.readBoolean()) {
			varname = new VarName();
			varname.readExternal(dataInput);
		} else {
			varname = null;
		}
		propertyName = RtsUtil.readUTFOptmz(dataInput);
		envName = RtsUtil.readUTFOptmz(dataInput);
		hexadecimal = dataInput.readBoolean();
		value = RtsUtil.readUTF(dataInput);
		className = RtsUtil.readUTFOptmz(dataInput);
	}

}
