/*
 * Sets up one folder per service under a temp directory, each with its own docker-compose.yml. It
 * then runs ComposerBuilder over them, calling collectComposer before generateComposer. The test
 * checks that only a dependency whose compose file defines a service under its own name ends up in
 * the identifiers. It also checks that the same service is the only one in the merged file written
 * at the base path.
 */
package com.taldelix.e2e.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComposerBuilderTest {

    /**
     * Writes the given YAML to tmp/name/docker-compose.yml and returns a Dependency carrying just
     * that name, so the builder finds the file from the base path and the dependency's name.
     */
    private static Dependency service(File tmp, String name, String compose) throws Exception {
        new File(tmp, name).mkdir();
        Files.writeString(new File(tmp, name + "/docker-compose.yml").toPath(), compose);
        Dependency dependency = new Dependency();
        dependency.setName(name);
        return dependency;
    }

    @Test
    void aComposeFileWithoutTheServiceOfItsNameAddsNothing(@TempDir File tmp) throws Exception {
        E2EConfig config = new E2EConfig();
        config.setTestingOn(service(tmp, "a", "services:\n  web:\n    image: img-a\n"));
        List<Dependency> dependencies = new ArrayList<>();
        // b has no services section, c defines a service named c, and d defines one under another
        // name, so c is the only match.
        dependencies.add(service(tmp, "b", "version: '2.1'\n"));
        dependencies.add(service(tmp, "c", "services:\n  c:\n    image: img-c\n"));
        dependencies.add(service(tmp, "d", "services:\n  other:\n    image: img-d\n"));
        config.setDependencies(dependencies);

        // The map keys the testingOn name a to the dependency list, and the temp directory serves
        // as the base path for both reading and writing.
        ComposerBuilder builder = new ComposerBuilder(Map.of("a", dependencies), config, tmp.getPath());
        builder.collectComposer();
        builder.generateComposer();

        assertEquals(List.of("c"), builder.getComposerIdentifiers());
        // The generated file at the base path is parsed back, and its service keys must equal the
        // identifiers: just c.
        assertEquals(List.of("c"), List.copyOf(Util.yamlToPojo(tmp + "/docker-compose.yml").getServices().keySet()));
    }
}
