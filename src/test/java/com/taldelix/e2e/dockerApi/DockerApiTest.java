package com.taldelix.e2e.dockerApi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldelix.e2e.DockerStub;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(DockerStub.class)
class DockerApiTest {

    private static String compose(File tmp, String file, String... names) throws Exception {
        StringBuilder yaml = new StringBuilder("version: '2.1'\nservices:\n");
        // Every service gets container_name equal to its name and the image img-name, so a check
        // by name finds exactly the containers started here.
        for (String name : names)
            yaml.append("  ").append(name).append(":\n    container_name: ").append(name).append("\n    image: img-").append(name).append("\n");
        File compose = new File(tmp, file);
        Files.writeString(compose.toPath(), yaml);
        return compose.getPath();
    }

    @Test
    void reportsTrueOnceEveryNamedContainerRunsHealthy(@TempDir File tmp) throws Exception {
        String file = compose(tmp, "docker-compose.yml", "api-one", "api-two");
        // --force-recreate starts both containers afresh even when an earlier run left them
        // behind.
        assertEquals(0, new ProcessBuilder("docker-compose", "-f", file, "up", "-d", "--force-recreate").start().waitFor());

        assertTrue(new DockerApi(file, "100", "2000", "100", "1000").checkAllContainersAreUp());
    }

    @Test
    void reportsFalseWhenAContainerNeverStartsWithinItsRounds(@TempDir File tmp) throws Exception {
        String started = compose(tmp, "started.yml", "api-started");
        // Only api-started is brought up, from a separate file, so the checked file names one
        // running container and one never started.
        assertEquals(0, new ProcessBuilder("docker-compose", "-f", started, "up", "-d").start().waitFor());

        // The checked compose file also names api-never-started, which no command starts.
        assertFalse(new DockerApi(compose(tmp, "docker-compose.yml", "api-started", "api-never-started"),
                "100", "1000", "100", "1000").checkAllContainersAreUp());

        // a running container with no health check is not healthy
        File noHealth = DockerStub.up(new File(tmp, "no-health.yml"), "services:\n  api-no-health:\n    container_name: api-no-health\n"
                + "    image: img-no-health\n    healthcheck:\n      disable: true\n");
        assertFalse(new DockerApi(noHealth.getPath(), "100", "1000", "100", "1000").checkAllContainersAreUp());

        // a compose file that cannot be read names no container to count as done
        assertFalse(new DockerApi(tmp + "/missing.yml", "100", "1000", "100", "1000").checkAllContainersAreUp());
    }
}
