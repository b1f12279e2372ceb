/*
 * Checked exception carrying only a message; BoostrapTest expects it when one dependency is asked
 * for at two branches.
 */
package com.taldelix.e2e.v2.exceptions;

public class DependencyConflictsException extends Exception {

    public DependencyConflictsException(String message) {
        super(message);
    }
}
