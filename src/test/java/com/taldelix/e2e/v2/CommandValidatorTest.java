/*
 * Checks that CommandValidator.validate stops a config holding one command by throwing, and that
 * the message names the first setting found missing; the three messages are matched exactly.
 */
package com.taldelix.e2e.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.taldelix.e2e.command.Command;
import com.taldelix.e2e.parser.E2EConfig;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommandValidatorTest {

    /**
     * Wraps one command of the given type and test file in a config with the given env map, then
     * returns the message of the exception validate throws; the test fails if it throws nothing.
     */
    private static String failure(Map<String, String> env, String type, String testFile) {
        Command command = new Command();
        command.setType(type);
        command.setTestFile(testFile);
        E2EConfig config = new E2EConfig();
        config.setCommands(List.of(command));
        config.setEnv(env);
        return assertThrows(Exception.class, new CommandValidator(config)::validate).getMessage();
    }

    @Test
    void stopsTheRunWithTheMessageOfTheFirstMissingSetting() {
        // Each case supplies one more setting than the last: no env map, then a map lacking the
        // command's type, then the type mapped but an empty test file.
        assertEquals("No environment is setup for testing", failure(null, "sh", "run.sh"));
        assertEquals("Error >> mvn :: NO env found", failure(Map.of("sh", "/tmp"), "mvn", "run.sh"));
        assertEquals("Error >> sh :: testFile parameter mission", failure(Map.of("sh", "/tmp"), "sh", ""));
    }
}
