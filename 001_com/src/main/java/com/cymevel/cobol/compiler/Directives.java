package com.cymevel.cobol.compiler;

import com.cymevel.cobol.compiler.directives.BaseDirective;
import com.cymevel.cobol.compiler.directives.DirectivesConstants;
import com.cymevel.cobol.compiler.directives.IDirectiveListener;
import com.cymevel.cobol.exceptions.InvalidDirectiveException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * The directives in force. Each directive is the class of its name in the directives package; the
 * ones present set their defaults here, and a name with no class is refused.
 */
public class Directives {
    private static final String PACKAGE = "com.cymevel.cobol.compiler.directives.";

    private final BaseDirective[] directives = new BaseDirective[DirectivesConstants.MAX_DIRECTIVES];
    private final ArrayList<IDirectiveListener> listeners = new ArrayList<>();

    public Directives() throws InvalidDirectiveException {
        for (Field field : DirectivesConstants.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getName().startsWith("MAX_"))
                continue;
            Class<?> directive = directiveClass(field.getName());
            if (directive == null)
                continue;
            try {
                Method setDefault = directive.getMethod("setDefault", Directives.class);
                setDefault.invoke(null, this);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof InvalidDirectiveException)
                    throw (InvalidDirectiveException) e.getCause();
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException ignored) {
                // a directive without default is not set until it is named
            }
        }
    }

    private static Class<?> directiveClass(String name) {
        try {
            Class<?> cls = Class.forName(PACKAGE + name);
            return BaseDirective.class.isAssignableFrom(cls) ? cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public void setDefault(String text) throws InvalidDirectiveException {
        parse(text);
    }

    public BaseDirective getDirective(int index) {
        return directives[index];
    }

    /**
     * Sets the directives of a text such as {@code NOECHO SOURCEFORMAT"FREE" EBC-COL-SEQ(2)}.
     */
    public void parse(String text) throws InvalidDirectiveException {
        int i = 0;
        int length = text.length();
        while (i < length) {
            char c = text.charAt(i);
            if (c == ' ' || c == '\t' || c == ',') {
                i++;
                continue;
            }
            int start = i;
            while (i < length && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '-' || text.charAt(i) == '_'))
                i++;
            if (i == start)
                throw new InvalidDirectiveException("Invalid directive syntax: " + text.substring(start));
            String name = text.substring(start, i).replace("-", "").toUpperCase();

            ArrayList<String> tokens = new ArrayList<>();
            while (i < length && (text.charAt(i) == '"' || text.charAt(i) == '\'' || text.charAt(i) == '(')) {
                char close = text.charAt(i) == '(' ? ')' : text.charAt(i);
                int end = text.indexOf(close, i + 1);
                if (end < 0)
                    throw new InvalidDirectiveException("Unterminated parameter of " + name);
                tokens.add(text.substring(i + 1, end));
                i = end + 1;
            }
            set(name, tokens);
        }
    }

    private void set(String name, ArrayList<String> tokens) throws InvalidDirectiveException {
        boolean no = false;
        Class<?> cls = directiveClass(name);
        if (cls == null && name.startsWith("NO")) {
            cls = directiveClass(name.substring(2));
            no = true;
        }
        if (cls == null)
            throw new InvalidDirectiveException("Unknown directive " + name);

        BaseDirective directive;
        try {
            directive = (BaseDirective) cls.getConstructor(boolean.class).newInstance(no);
        } catch (ReflectiveOperationException e) {
            throw new InvalidDirectiveException("Unknown directive " + name);
        }
        if (no && !directive.isNoAllowed())
            throw new InvalidDirectiveException(directive.getName() + " has no NO form");
        if (!tokens.isEmpty() && (no || !directive.hasParameters()))
            throw new InvalidDirectiveException(name + " takes no parameters");

        directive.setTokens(tokens);
        directive.setValues();
        directives[directive.getIndex()] = directive;

        if (directive.getImplied() != null)
            parse(directive.getImplied());

        for (IDirectiveListener listener : new ArrayList<>(listeners)) {
            if (listener.getSubscribedDirectivesFlags()[directive.getIndex()])
                listener.onDirectiveChanged(directive);
        }
    }

    public void addListener(IDirectiveListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IDirectiveListener listener) {
        listeners.remove(listener);
    }

    /**
     * The directives in force, one text each, in index order.
     */
    public ArrayList<String> getSettingsTexts() {
        ArrayList<String> texts = new ArrayList<>();
        for (BaseDirective directive : directives)
            if (directive != null)
                texts.add(directive.getText());
        return texts;
    }
}
