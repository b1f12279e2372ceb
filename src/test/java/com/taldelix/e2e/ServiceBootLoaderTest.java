/*
 * Checks that ServiceBootLoader parses a tester file into TesterYML: the testing-on branch, a
 * dependency's tag, a command's argument list and the env entries.
 */
package com.taldelix.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServiceBootLoaderTest {

    @Test
    void readsTheTesterFile(@TempDir File tmp) throws Exception {
        File file = new File(tmp, "tester.yml");
        // env is written here as a list of maps, so getEnv().get(0) is the first entry; the flow
        // list [sh, -e] becomes two arguments.
        Files.writeString(file.toPath(), "name: a\ntestingOn:\n  name: a\n  branch: main\n"
                + "dependencies:\n  - name: b\n    repository: /repos/b\n    tag: v2\n"
                + "commands:\n  - type: sh\n    args: [sh, -e]\n    testFile: run.sh\n"
                + "env:\n  - sh: /tmp\n");

        TesterYML tester = new ServiceBootLoader(file.getPath(), List.of()).getTesterYML();

        assertEquals("main", tester.getTestingOn().getBranch());
        assertEquals("v2", tester.getDependencies().get(0).getTag());
        assertEquals(List.of("sh", "-e"), tester.getCommands().get(0).getArgs());
        assertEquals("/tmp", tester.getEnv().get(0).get("sh"));
    }
}
