package com.veltera.as.turborun;

import com.veltera.rts.ContextEnv;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A ContextEnv for the Turborun support.
 *
 */
public class TRContextEnv extends ContextEnv {
    private final Properties env;
    private final String workingDirectory;
    private final OutputStream sockOut;
    public TRContextEnv(String[] envView, OutputStream sockOut) {
        this.sockOut = sockOut;
        env = new Properties();
        String workingDirectory = null;
        for (int i=0; i<envView.length; i++) {
            String str = envView[i];
            int index = str.indexOf('=');
            if (index >= 0) {
                String propertyName = str.substring(0, index);
                String propertyValue = str.substring(index+1);
                if ("${user.dir}".equals(propertyName)) {
                    workingDirectory = propertyValue;
                } else {
                    env.setProperty(propertyName.toUpperCase(), propertyValue);
                }
            }
        }
        this.workingDirectory = workingDirectory;
    }
    public String getWorkingDirectory() {
        return workingDirectory;
    }
    public String getProperty(String name) {
        return env.getProperty(name);
    }
    public void displayUponSysErr(boolean noNewline, String text, boolean noErrorMessage) {
        if (noNewline) {
            text += "\n";
        }
        try {
            TRServer.writeString(sockOut, text, TRServer.ERR);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
