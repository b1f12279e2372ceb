/*
 * Runs the whole program with keep_alive set to true and checks that the clones under
 * base.directory are still there afterwards.
 */
package com.taldelix.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

@ExtendWith(DockerStub.class)
class ApplicationKeepAliveTest {

    @Test
    void keepAliveLeavesTheClonesInPlace(@TempDir File tmp) throws Exception {
        ApplicationRun.run(tmp, "true");

        // The first folder under base is the run's folder; its entries are sorted because listing
        // order is not fixed, and each clone is named service_branch.
        String[] clones = new File(tmp, "base").listFiles()[0].list();
        Arrays.sort(clones);
        assertEquals("[a_main, b_dev]", Arrays.toString(clones));
    }
}
