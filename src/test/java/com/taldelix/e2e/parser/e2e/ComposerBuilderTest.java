/*
 * Checks that ComposerBuilder merges the docker-compose.yml of every subfolder of the given path,
 * plus composers added through addComposer. The result is one file written to a folder named dir
 * in the current working directory. The merge moves every volume under its owning folder and drops
 * restart. It skips compose files at the top level and adds nothing for a file without services.
 */
package com.taldelix.e2e.parser.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.taldelix.e2e.utility.Util;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComposerBuilderTest {

    @Test
    void mergesTheComposeFilesOneLevelBelowIntoDir(@TempDir File tmp) throws Exception {
        new File(tmp, "web").mkdir();
        new File(tmp, "db").mkdir();
        Files.writeString(new File(tmp, "web/docker-compose.yml").toPath(), "version: '2'\nservices:\n  web:\n"
                + "    image: nginx\n    restart: always\n    volumes:\n      - ./data:/d\n      - /var/x:/x\n      - conf:/c\n");
        Files.writeString(new File(tmp, "db/docker-compose.yml").toPath(), "services:\n  db:\n    image: mongo\n");
        // top.yml sits at the top level, not in a subfolder, so its service must not appear in the
        // merge.
        Files.writeString(new File(tmp, "top.yml").toPath(), "services:\n  top:\n    image: skipped\n");
        new File(tmp, "none").mkdir();
        // The compose file in none has a version but no services section.
        Files.writeString(new File(tmp, "none/docker-compose.yml").toPath(), "version: '2'\n");
        Files.writeString(new File(tmp, "extra.yml").toPath(), "services:\n  extra:\n    image: added\n");
        // dir is relative, so it resolves against the process's working directory, not tmp.
        File dir = new File("dir");
        // with no dir to write into, the merge fails
        assertThrows(UncheckedIOException.class, () -> new ComposerBuilder(null, tmp.getPath()).writeToASingleComposer());
        dir.mkdir();
        try {
            // a file without services adds none, and the composers after it are still merged
            ComposerBuilder builder = new ComposerBuilder(null, tmp.getPath());
            // extra.yml is outside any subfolder, so it enters the merge only through addComposer.
            builder.addComposer(Util.yamlToPojo(new File(tmp, "extra.yml").getPath()));
            builder.writeToASingleComposer();

            File merged = new File(dir, "docker-compose.yml");
            assertEquals("version: '2'", Files.readAllLines(merged.toPath()).get(0));
            Composer composer = Util.yamlToPojo(merged.getPath());
            assertEquals(List.of("db", "extra", "web"), composer.getServices().keySet().stream().sorted().toList());
            // Each volume is moved under ./web whatever its form: relative ./data, absolute /var/x
            // and named conf.
            assertEquals(List.of("./web/data:/d", "./web/var/x:/x", "./web/conf:/c"), composer.getServices().get("web").getVolumes());
            assertEquals(null, composer.getServices().get("web").getRestart());
            assertEquals("mongo", composer.getServices().get("db").getImage());
        } finally {
            // Removes dir even when an assertion fails, so the next run again starts without it,
            // as the first assertion needs.
            Util.deleteDirectory(dir);
        }
    }
}
