package com.cymevel.cobol.rununit;

import com.cymevel.cobol.data.CobolDataReference;
import com.cymevel.cobol.exceptions.COBOLRuntimeException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The programs of one run: one instance of each, kept from its first load to the end of the run, so
 * a program called again finds its storage as it left it.
 */
public class RunUnit {
    private final String[] commandLine;
    private final Map<Class<? extends ICallable>, ICallable> instances = new HashMap<>();
    private final Map<String, ModuleInfo> modules = new HashMap<>();

    public RunUnit(String[] commandLine) {
        this.commandLine = commandLine;
    }

    public synchronized ICallable getInstance(Class<? extends ICallable> clazz) {
        ICallable instance = instances.get(clazz);
        if (instance == null) {
            try {
                instance = clazz.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new COBOLRuntimeException("Can't load cobol program " + clazz.getName());
            }
            instances.put(clazz, instance);
        }
        return instance;
    }

    /**
     * The program of a name: the class of that name, whose entry is its public method of the same
     * name taking the call's arguments.
     */
    public synchronized ModuleInfo getModuleInfo(String name) {
        ModuleInfo moduleInfo = modules.get(name);
        if (moduleInfo == null) {
            try {
                Class<? extends ICallable> clazz = Class.forName(name).asSubclass(ICallable.class);
                Method entry = clazz.getMethod(name, CobolDataReference[].class);
                moduleInfo = new ModuleInfo(getInstance(clazz), new EntryPoint(name, entry));
            } catch (ClassNotFoundException | ClassCastException | NoSuchMethodException e) {
                throw new COBOLRuntimeException("Cobol program " + name + " not found");
            }
            modules.put(name, moduleInfo);
        }
        return moduleInfo;
    }

    /**
     * Drops the program of a name, so that it is loaded anew when it is called again.
     */
    public synchronized void cancel(String name) {
        ModuleInfo moduleInfo = modules.remove(name);
        if (moduleInfo != null)
            instances.remove(moduleInfo.getInstance().getClass());
    }
}
