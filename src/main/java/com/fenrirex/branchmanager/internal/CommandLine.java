/*
 * Wraps the raw argument array and answers whether an option is present and which token follows
 * it.
 */
package com.fenrirex.branchmanager.internal;

import java.util.Arrays;
import java.util.List;

public class CommandLine {
    private List<String> args;

    CommandLine(String[] args) {
        this.args = Arrays.asList(args);
    }

    public boolean contains(String option) {
        return args.contains(option);
    }

    public String getValue(String option) {
        int index = args.indexOf(option);
        // For ["-checkout","X"], getValue("-checkout") gives "X". It gives null for
        // ["-checkout","-output"] or when the option is the last token, and only the first
        // occurrence counts.
        if (index < 0 || index + 1 >= args.size()) {
            return null;
        }

        String value = args.get(index + 1);
        if (value == null || value.length() == 0 || value.charAt(0) == '-') {
            return null;
        }
        return value;
    }
}
