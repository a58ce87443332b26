/*
 * Sequential variant of the indexed file support that describes no keys and picks its
 * implementation class at run time. Each constructor derives varLen from the record limits.
 * getClazz uses varLen to choose a fixed or variable sequential class unless a class was already
 * set. isSeqInConfig lets a configuration entry keyed by the file's name supply the implementation
 * instead.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.DynamicFile;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.KeyDescription;

import java.io.File;

public class SequentialDFile extends IndexFile {

    private final boolean varLen;

    public SequentialDFile(String logicName, int minRecLen, ICobolVar recVar,
                           int maxRecLen, boolean isVariable, int fInfo) {
        super(logicName, minRecLen, recVar, maxRecLen, isVariable, fInfo);
        // Variable length only when a maximum is given and differs from the minimum: limits 10 and
        // 80 give true, while 80 and 80, or a maximum of 0, give false.
        varLen = (maxRecLen != 0 && minRecLen != maxRecLen);
    }

    public SequentialDFile(String logicName, int minRecLen, ICobolVar recVar,
                           int maxRecLen, boolean isVariable, int fInfo,
                           Class dFIOClass) {
        super(logicName, minRecLen, recVar, maxRecLen, isVariable, fInfo,
            dFIOClass);
        varLen = (maxRecLen != 0 && minRecLen != maxRecLen);
    }

    public SequentialDFile(String logicName, int minRecLen, ICobolVar recVar,
               int maxRecLen, boolean isVariable, int fInfo,
               String dFIOClassName) {
        super(logicName, minRecLen, recVar, maxRecLen, isVariable, fInfo,
            dFIOClassName);
        varLen = (maxRecLen != 0 && minRecLen != maxRecLen);
    }

    protected Class getClazz() {
        if (_clazz == null)
            return FileTypeManager.getSequential(varLen);
        else
            return super.getClazz();
    }
    protected KeyDescription[] getKeys() {
        return KEYS;
    }
    /**
     * getKeys returns this shared empty array, so no key is described for the file.
     */
    public static final KeyDescription[] KEYS = new KeyDescription[] {};

    /**
     * The issys flag is not used; the lookup is the same as in the one-argument form.
     */
    public static final DynamicFile isSeqInConfig(String logicName, boolean issys) {
        return isSeqInConfig(logicName);
    }
    public static final DynamicFile isSeqInConfig(String logicName) {
        DynamicFile dFile= null;
        if (logicName != null) {
            // Only the final path component is used. For "/data/CUST-FILE" the setting looked up
            // is ".file.sequential.cust_file".
            logicName = new File(logicName).getName();
            String cLass = Config.a(".file.sequential." + logicName.toLowerCase().replace('-', '_'),
                                    (String)null);
            // With no setting, or with a null name, null is returned. Reflection failures while
            // creating the instance are wrapped in a VelteraRuntimeException.
            if (cLass != null) {
                try {
                    dFile = (DynamicFile)FileTypeManager.getSequential(cLass).newInstance();
                } catch (IllegalAccessException e) {
                    throw new VelteraRuntimeException(e);
                } catch (InstantiationException e) {
                    throw new VelteraRuntimeException(e);
                }
            }
        }
        return dFile;
    }

    protected DynamicFile isInConfig(String logicName) {
        return isSeqInConfig(logicName);
    }

    public static DynamicFile getDefaultSeqDynamicFile(String file,
                                                       boolean variable) {
        return getDefaultDynamicFile(file, FileTypeManager.getSequential(variable));
    }
}
