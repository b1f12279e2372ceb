package com.taldelix.e2e.parser.e2e;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldelix.e2e.DockerStub;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class ContainerManagerTest {

    @Test
    void findsStartedContainersByImageOrNameThroughDockerPs(@TempDir File tmp) throws Exception {
        DockerStub.up(new File(tmp, "docker-compose.yml"), "services:\n  manager-web:\n    image: img-manager:1\n");

        // Each ContainerManager gets the same list in its constructor and in checkStatus.
        assertTrue(new ContainerManager(List.of("img-manager:1")).checkStatus(List.of("img-manager:1")));
        // The service name matches too, although the compose file sets no container_name.
        assertTrue(new ContainerManager(List.of("manager-web")).checkStatus(List.of("manager-web")));
        assertFalse(new ContainerManager(List.of("img-never-started")).checkStatus(List.of("img-never-started")));
    }

    @Test
    @Timeout(value = 6, unit = TimeUnit.MINUTES)
    void givesUpAfterFiveMinutesWhileAListedImageHasNoContainer(@TempDir File tmp) throws Exception {
        DockerStub.up(new File(tmp, "docker-compose.yml"), "services:\n  manager-started:\n    image: img-manager-started:1\n");

        List<String> images = List.of("img-manager-started:1", "img-manager-missing:1");
        // One image runs and the other never does, and that one missing image is enough for false.
        assertFalse(new ContainerManager(images).checkStatus(images));
    }
}
