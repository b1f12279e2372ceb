/*
 * Checks how the -r option chooses the tester file. The tester.yml committed on main in the
 * repository at that path replaces the local file given as the last argument. The remote file has
 * no env section while the local one has, so ending with the environment error proves the remote
 * file was read.
 */
package com.taldelix.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationRemoteTesterTest {

    @Test
    void theTesterFileOfTheRepositoryGivenByRTakesThePlaceOfTheLocalOne(@TempDir File tmp) throws Exception {
        // The testers repository holds a tester.yml with a name and nothing else; its path is what
        // -r receives.
        String testers = TestRepos.commit(new File(tmp, "testers"), "main", "tester.yml", "name: remote\n");
        Files.writeString(new File(tmp, "tester.yml").toPath(), "name: local\nenv:\n  sh: /tmp\n");
        Files.writeString(new File(tmp, "test.properties").toPath(), "base.directory=" + tmp + "/base/\n");

        // with neither -r nor a tester file the run stops before anything else
        assertEquals("No tester file found", assertThrows(Exception.class, () -> Application.main(
                new String[]{"-c", tmp + "/test.properties"})).getMessage());

        // the remote tester.yml has no env, the local one has
        Exception e = assertThrows(Exception.class, () -> Application.main(
                new String[]{"-c", tmp + "/test.properties", "-r", testers, tmp + "/tester.yml"}));
        assertEquals("No environment is setup for testing", e.getMessage());
        // A tester.yml sits in the first folder under base, so the remote file was fetched there
        // before the env check failed.
        assertTrue(new File(tmp, "base").listFiles()[0].toPath().resolve("tester.yml").toFile().exists());
    }
}
