/*
 * Runner for an InstructionSet that keeps the command through AbstractCommandRunner's constructor,
 * so execute can reach it as the inherited field.
 */
package com.taldelix.e2e.command.mongo;

import com.taldelix.e2e.command.AbstractCommandRunner;
import com.taldelix.e2e.parser.InstructionSet;

public class MongoDBCommandRunner extends AbstractCommandRunner{

    public MongoDBCommandRunner(InstructionSet command) {
        super(command);
    }

    @Override
    public void execute() throws Exception {

    }
}
