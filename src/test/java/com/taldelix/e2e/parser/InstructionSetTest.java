/*
 * Checks the path of one instruction file. YAMLParser reads it into an InstructionSet,
 * InstructionSetValidator checks it, and CommandRunnerFactory picks a runner by actionType. SHELL
 * runs its command line and DATABASE yields a DatabaseCommandRunner that needs a reachable Oracle
 * server. GIT yields no runner at all.
 */
package com.taldelix.e2e.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldelix.e2e.command.CommandRunner;
import com.taldelix.e2e.command.database.DatabaseCommandRunner;
import com.taldelix.e2e.parser.validator.InstructionSetValidator;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstructionSetTest {

    /**
     * Parse, validate, then build: validation errors surface here, before any runner exists.
     */
    private static CommandRunner runner(File tmp, String yaml) throws Exception {
        File file = new File(tmp, "instruction.yml");
        Files.writeString(file.toPath(), yaml);
        InstructionSet instructionSet = YAMLParser.parse(file.getPath());
        InstructionSetValidator.validate(instructionSet);
        return new CommandRunnerFactory(instructionSet).getCommand();
    }

    @Test
    void shellInstructionRunsItsCommand(@TempDir File tmp) throws Exception {
        // The touch creates a file under tmp, which proves the command line ran.
        runner(tmp, "name: prepare\nactionType: SHELL\ncommand: touch " + tmp + "/made\n").execute();

        assertTrue(new File(tmp, "made").exists());
        // The method reference builds the runner before assertThrows runs, so the missing program
        // fails at execute with UncheckedIOException, not while building.
        assertThrows(UncheckedIOException.class, runner(tmp, "name: broken\nactionType: SHELL\ncommand: " + tmp + "/missing\n")::execute);
    }

    @Test
    void databaseInstructionFailsWithoutAnOracleServer(@TempDir File tmp) throws Exception {
        Files.writeString(new File(tmp, "script.sql").toPath(), "insert into t values (1);\n");
        // The url points at localhost port 1, where the test expects no Oracle server to answer.
        CommandRunner runner = runner(tmp, "name: seed\nactionType: DATABASE\nfilename: " + tmp + "/script.sql\n"
                + "dbConfig:\n  url: jdbc:oracle:thin:@//localhost:1/XE\n  username: u\n  password: p\n");

        assertInstanceOf(DatabaseCommandRunner.class, runner);
        // the connection's own error, not one from closing a connection that was never opened
        assertInstanceOf(SQLException.class, assertThrows(Exception.class, runner::execute));
    }

    @Test
    void anInstructionNeedsANameAndGitHasNoRunner(@TempDir File tmp) throws Exception {
        // A GIT instruction parses and validates, but the factory returns null instead of a
        // runner.
        assertNull(runner(tmp, "name: clone\nactionType: GIT\ngitConfig: {}\n"));
        // A missing name fails during validation with a NullPointerException that carries this
        // message.
        NullPointerException e = assertThrows(NullPointerException.class, () -> runner(tmp, "actionType: SHELL\n"));
        assertEquals("You should provide a name for your instruction", e.getMessage());
    }
}
