/*
 * Checks Bootstrap against four local repositories: a is tested, b is a direct dependency whose
 * own file adds c, and r is the root dependency. run must empty base.directory, then clone a, b
 * and c under their plain names. r is left out until fetchRootDependencies is called.
 */
package com.taldelix.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootstrapTest {

    @Test
    void runResetsTheBaseDirectoryAndFetchesTheServiceUnderTestAndTheChain(@TempDir File tmp) throws Exception {
        TestRepos.commit(new File(tmp, "a"), "main", "e2e.yml", "name: a\n");
        TestRepos.commit(new File(tmp, "c"), "main", "e2e.yml", "name: c\n");
        // b's e2e.yml lists c, so c can only be reached by reading b's file after b is cloned.
        TestRepos.commit(new File(tmp, "b"), "main", "e2e.yml",
                "name: b\ndependencies:\n  - name: c\n    repository: " + tmp + "/c\n");
        TestRepos.commit(new File(tmp, "r"), "main", "e2e.yml", "name: r\n");
        Files.writeString(new File(tmp, "tester.yml").toPath(), "testingOn:\n  name: a\n  repository: " + tmp + "/a\n"
                + "rootDependency:\n  name: r\n  repository: " + tmp + "/r\n"
                + "dependencies:\n  - name: b\n    repository: " + tmp + "/b\n");
        // A stray folder that run must remove; otherwise left-over would appear in the sorted
        // listing.
        new File(tmp, "base/left-over").mkdirs();
        Properties properties = new Properties();
        properties.setProperty("base.directory", tmp + "/base");
        // app.yaml.file names e2e.yml as the file read inside each clone, while the tester file
        // itself goes to the constructor.
        properties.setProperty("app.yaml.file", "e2e.yml");

        Bootstrap bootstrap = new Bootstrap(tmp + "/tester.yml");
        bootstrap.setProperties(properties);
        bootstrap.run();
        String[] fetched = new File(tmp, "base").list();
        Arrays.sort(fetched);
        assertEquals("[a, b, c]", Arrays.toString(fetched));

        // r is absent after run, as the listing above shows, and this separate call clones it.
        bootstrap.fetchRootDependencies();
        assertEquals(true, new File(tmp, "base/r/e2e.yml").exists());
    }
}
