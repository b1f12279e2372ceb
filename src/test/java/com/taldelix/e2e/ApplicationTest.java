package com.taldelix.e2e;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(DockerStub.class)
class ApplicationTest {

    @Test
    void runsTheTestCommandsAgainstTheMergedStackThenShutsItDownAndRemovesTheClones(@TempDir File tmp) throws Exception {
        // keep_alive false, so the run removes the clones once Enter is read.
        File envDir = ApplicationRun.run(tmp, "false");

        // -w overrides working.directory of the -c file
        File[] runs = new File(tmp, "working").listFiles();
        // A single run leaves exactly one folder under the -w directory, which holds the merged
        // compose file.
        assertEquals(1, runs.length);
        String compose = Files.readString(new File(runs[0], "docker-compose.yml").toPath());
        // The service under test comes first, with container_name set to its service name and a
        // depends_on entry that waits for b to turn healthy.
        assertTrue(compose.startsWith("version: '2.1'\nservices:\n  a:\n    container_name: a\n    depends_on:\n"
                + "      b:\n        condition: service_healthy\n"), compose);
        // A relative volume is moved under its service's clone folder: ./data becomes ./a/data.
        assertTrue(compose.contains("- ./a/data:/data"), compose);
        assertTrue(compose.contains("  b:\n    container_name: b\n"), compose);
        // Absolute and named volumes go under ./b too: /var/lib/b becomes ./b/var/lib/b and conf
        // becomes ./b/conf.
        assertTrue(compose.contains("- ./b/var/lib/b:/data\n    - ./b/conf:/conf"), compose);
        // restart is dropped from every service in the merged file.
        assertFalse(compose.contains("restart"), compose);

        // the command ran the clone's run.sh in the env folder, while both containers were up
        assertEquals(envDir.getCanonicalPath(), Files.readString(new File(envDir, "where.txt").toPath()).trim());
        // where.txt shows that run.sh ran in the env folder, and ps.txt shows that a and b were
        // both up while it ran.
        assertTrue(Files.readAllLines(new File(envDir, "ps.txt").toPath()).containsAll(List.of("a", "b")));

        // Enter shut the stack down and removed the clones under base.directory
        Process ps = new ProcessBuilder("docker", "ps", "--format", "{{.Names}}").start();
        List<String> names = List.of(new String(ps.getInputStream().readAllBytes()).split("\n"));
        assertFalse(names.contains("a") || names.contains("b"), names.toString());
        // base ends up empty, with both clones and their run folder gone.
        assertArrayEquals(new String[0], new File(tmp, "base").list());
    }

    @Test
    void containersThatNeverTurnHealthyAreShutDownAndTheRunFails(@TempDir File tmp) throws Exception {
        // A child JVM with the test's class path lets the test set DOCKER_HOST for the program
        // alone and read its exit status.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), Application.class.getName()));
        command.addAll(List.of(ApplicationRun.prepare(tmp, "false")));
        // The child's output and errors go together to run.log under tmp.
        ProcessBuilder run = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(tmp, "run.log"));
        // no engine answers there, so the health wait runs out of rounds
        run.environment().put("DOCKER_HOST", "tcp://127.0.0.1:1");

        // Exit status 1 marks the failed run.
        assertEquals(1, run.start().waitFor());
        Process ps = new ProcessBuilder("docker", "ps", "--format", "{{.Names}}").start();
        List<String> names = List.of(new String(ps.getInputStream().readAllBytes()).split("\n"));
        assertFalse(names.contains("a") || names.contains("b"), names.toString());
    }
}
