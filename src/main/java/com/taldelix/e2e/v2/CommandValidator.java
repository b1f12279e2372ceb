/*
 * Checks a config before any command runs. The env map must exist, every command's type must have
 * an entry in it, and every command needs a non-empty testFile.
 */
package com.taldelix.e2e.v2;

import com.taldelix.e2e.command.Command;
import com.taldelix.e2e.parser.E2EConfig;

import java.util.List;
import java.util.Map;

public class CommandValidator {

    private E2EConfig e2EConfig;

    public CommandValidator(E2EConfig e2EConfig) {
        this.e2EConfig = e2EConfig;
    }


    public void validate() throws Exception{
        List<Command> commands = e2EConfig.getCommands();
        Map<String, String> env = e2EConfig.getEnv();
        System.out.println("LK " + env);

        if(env == null) throw new Exception("No environment is setup for testing");


        String commandName = "";
        boolean satisfy = true;
        // The first command whose type has no env entry is the one named in the message.
        for(Command cmd : commands) {
            if(!env.containsKey(cmd.getType())) {
                satisfy = false;
                commandName = cmd.getType();
                break;
            }
        }

        if(!satisfy)
            throw new Exception("Error >> " + commandName + " :: NO env found");


        // Reached only when every type passed, so satisfy is still true here. The first command
        // lacking a testFile is the one named in the message.
        for(Command cmd : commands) {
            if(cmd.getTestFile() == null || "".equals(cmd.getTestFile())) {
                satisfy = false;
                commandName = cmd.getType();
                break;
            }
        }

        if(!satisfy)
            throw new Exception("Error >> " + commandName + " :: testFile parameter mission");
    }
}
