/*
 * Runs a shell test script that writes 100000 zero digits plus a newline to stderr and then exits
 * with 3. The script runs through DockerComposerRunner.runCommand against a container named
 * runner-a. The runner is built from a config whose env maps sh to the temp directory. The test
 * expects runCommand to throw with a message that lists the full command and its exit code.
 */
package com.taldelix.e2e.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.taldelix.e2e.DockerStub;
import com.taldelix.e2e.command.Command;
import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Dependency;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DockerComposerRunnerTest {

    @Test
    void aTestCommandThatFailsAfterMuchErrorOutputFailsTheRun(@TempDir File tmp) throws Exception {
        // Hands DockerStub a compose file in the temp directory with one service whose
        // container_name is runner-a, the same name given to the runner below.
        DockerStub.up(new File(tmp, "docker-compose.yml"), "services:\n  runner-a:\n    container_name: runner-a\n    image: img-runner\n");
        new File(tmp, "a").mkdir();
        // more than a pipe holds, on the error stream
        Files.writeString(new File(tmp, "a/fail.sh").toPath(), "printf '%0100000d\\n' 0 >&2\nexit 3\n");

        Dependency testingOn = new Dependency();
        testingOn.setName("a");
        Command command = new Command();
        command.setType("sh");
        // The first argument is the interpreter; the expected message shows the script path
        // following it as [sh, path].
        command.setArgs(new ArrayList<>(List.of("sh")));
        command.setTestFile("fail.sh");
        E2EConfig config = new E2EConfig();
        config.setTestingOn(testingOn);
        config.setCommands(List.of(command));
        // The script path is the env entry for sh, then the testingOn name, then the test file:
        // tmp/a/fail.sh.
        config.setEnv(Map.of("sh", tmp.getPath()));
        DockerComposerRunner runner = new DockerComposerRunner(config, Map.of(), tmp.getPath());
        // Container identifiers are set directly, so no compose collection step runs here.
        runner.setContainerIdentifiers(List.of("runner-a"));

        // The assertion is only reached once the script has exited, so runCommand must read stderr
        // while the process runs, or the large write would block it.
        Exception e = assertThrows(Exception.class, runner::runCommand);
        assertEquals("Command [sh, " + tmp + "/a/fail.sh] exited with 3", e.getMessage());
    }
}
