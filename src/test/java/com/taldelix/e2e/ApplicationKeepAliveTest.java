package com.taldelix.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationKeepAliveTest {

    @BeforeAll
    static void startDocker() throws Exception {
        DockerStub.start();
    }

    @AfterAll
    static void stopDocker() throws Exception {
        DockerStub.stop();
    }

    @Test
    void keepAliveLeavesTheClonesInPlace(@TempDir File tmp) throws Exception {
        ApplicationRun.run(tmp, "true");

        String[] clones = new File(tmp, "base").listFiles()[0].list();
        Arrays.sort(clones);
        assertEquals("[a_main, b_dev]", Arrays.toString(clones));
    }
}
