/*
 * Base for the runners: it stores the InstructionSet that each subclass reads inside execute.
 */
package com.taldelix.e2e.command;

import com.taldelix.e2e.parser.InstructionSet;

public abstract class AbstractCommandRunner implements CommandRunner{
    protected InstructionSet command;

    public AbstractCommandRunner(InstructionSet command) {
        this.command = command;
    }
}
