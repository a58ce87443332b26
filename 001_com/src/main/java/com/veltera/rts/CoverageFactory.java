package com.veltera.rts;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Factory that creates the instance used at runtime to manage the program coverage.
 */
public class CoverageFactory  {

    /**
     * Returns an instance of class com.veltera.coverage.Coverage
     * @param fileName name of the file that contains all covarge data
     * @param mode the coverage mode
     * @return an instance of class com.veltera.coverage.Coverage
     */
    public static ICoverage getCoverageInstance(String fileName, int mode) {
        // The coverage module is loaded by reflection so this class has no compile-time dependency
        // on it.
        ICoverage coverage = null;
        try {
            Class cls = Class.forName("com.veltera.coverage.Coverage");
            Method method = cls.getMethod("getSharedInstance", new Class[] { String.class, Integer.TYPE });
            // The mode is boxed to match the primitive int parameter declared in the lookup above.
            coverage = (ICoverage) method.invoke(null, new Object[] { fileName, Integer.valueOf(mode) });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return coverage;
    }

    /**
     * Returns an instance of class com.veltera.coverage.Coverage. 
     * @param name fully qualified name of the main program
     * @param outputDirectory directory of the coverage XML file
     * @param coverDirectory directory of the coverage file
     * @param productCode main product code
     * @param version main product compiled version
     * @param userName coverage user name
     * @param hostIP coverage host IP
     * @param operatingSystem operating system where coverage is opened
     * @return an instance of class com.veltera.coverage.Coverage
     */
    public static ICoverage getCoverageInstance(String name, File outputDirectory, File coverDirectory, 
            String productCode, String version, String userName, String hostIP, String operatingSystem) {
        ICoverage coverage = null;
        try {
            Class cls = Class.forName("com.veltera.coverage.Coverage");
            // The reflective signature must match exactly; changing the parameter list here or in
            // Coverage breaks the lookup at runtime.
            Method method = cls.getMethod("getCoverageInstance", new Class[] { 
                            String.class, File.class, File.class, 
                            String.class, String.class, String.class, String.class, String.class });
            coverage = (ICoverage) method.invoke(null, new Object[] { name, outputDirectory, coverDirectory, 
                            productCode, version, userName, hostIP, operatingSystem });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return coverage;
    }

}
