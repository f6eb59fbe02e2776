// Stand-in for the installer host's API (not rebuilt here): holds the installer variables.
package com.zerog.ia.api.pub;

import java.util.Map;
import java.util.TreeMap;

public class InstallerProxy {

    private final Map<String, String> variables = new TreeMap<String, String>();

    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    /** Replaces each $NAME$ in text by that variable's value; a variable not set becomes empty. */
    public String substitute(String text) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        int start;
        int end;
        while ((start = text.indexOf('$', from)) != -1 && (end = text.indexOf('$', start + 1)) != -1) {
            out.append(text, from, start);
            String value = variables.get(text.substring(start + 1, end));
            out.append(value == null ? "" : value);
            from = end + 1;
        }
        return out.append(text.substring(from)).toString();
    }

    /** The variables set so far, sorted by name; the runner prints them. */
    public Map<String, String> getVariables() {
        return variables;
    }
}
