/*
 * Checks Boostrap.validateInputs, which clones the service under test and follows each clone's
 * tester.yml to clone its dependencies in turn. It returns a map from each service to the
 * dependencies it declares. Clones land in the folder given by getCurrentPath under
 * base.directory, each named service_branch or service_tag. A chain that comes back to a cloned
 * service stops there. One dependency asked for at two branches raises
 * DependencyConflictsException.
 */
package com.taldelix.e2e.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taldelix.e2e.TestRepos;
import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;
import com.taldelix.e2e.v2.exceptions.DependencyConflictsException;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BoostrapTest {

    private static Boostrap boostrap(File tmp, String dependencies) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("base.directory", tmp + "/base/");
        // Properties are set through a static method, so they apply to every Boostrap in the JVM;
        // here that happens before the instance is created.
        Boostrap.setProperties(properties);
        File tester = new File(tmp, "tester.yml");
        Files.writeString(tester.toPath(), "testingOn:\n  name: a\n  repository: " + tmp + "/a\n  branch: main\n"
                + "dependencies:\n" + dependencies);
        E2EConfig config = Util.convertToTesterYML(tester.getPath());
        return new Boostrap(config);
    }

    @Test
    void clonesTheChainAndReturnsTheTreeOfServicesToDependencies(@TempDir File tmp) throws Exception {
        // c is tagged v1 only after b's commit, but c has a single commit, so v1 marks that commit
        // either way.
        TestRepos.commit(new File(tmp, "c"), "main", "tester.yml", "name: c\n");
        TestRepos.commit(new File(tmp, "b"), "dev", "tester.yml",
                "name: b\ndependencies:\n  - name: c\n    repository: " + tmp + "/c\n    tag: v1\n");
        TestRepos.tag(new File(tmp, "c"), "v1");
        // a's own tester.yml lists b at dev, the same as the top file.
        TestRepos.commit(new File(tmp, "a"), "main", "tester.yml",
                "name: a\ndependencies:\n  - name: b\n    repository: " + tmp + "/b\n    branch: dev\n");
        Boostrap boostrap = boostrap(tmp, "  - name: b\n    repository: " + tmp + "/b\n    branch: dev\n");

        // The tree maps a to [b] from a's file and b to [c] from b's; c declares nothing and gets
        // no entry.
        Map<String, List<Dependency>> tree = boostrap.validateInputs();

        Map<String, List<String>> names = new TreeMap<>();
        tree.forEach((service, dependencies) -> names.put(service, dependencies.stream().map(Dependency::getName).toList()));
        assertEquals("{a=[b], b=[c]}", names.toString());
        // Clone folders are named service_branch or service_tag: a_main, b_dev and c_v1 under the
        // run's folder.
        for (String clone : List.of("a_main", "b_dev", "c_v1"))
            assertTrue(new File(tmp + "/base/" + boostrap.getCurrentPath(), clone + "/tester.yml").exists(), clone);
    }

    @Test
    void aChainThatComesBackToAClonedServiceEndsThere(@TempDir File tmp) throws Exception {
        // a and b list each other, so following b's file leads back to a, which is already cloned.
        TestRepos.commit(new File(tmp, "b"), "dev", "tester.yml",
                "name: b\ndependencies:\n  - name: a\n    repository: " + tmp + "/a\n    branch: main\n");
        TestRepos.commit(new File(tmp, "a"), "main", "tester.yml",
                "name: a\ndependencies:\n  - name: b\n    repository: " + tmp + "/b\n    branch: dev\n");

        Map<String, List<Dependency>> tree = boostrap(tmp, "  - name: b\n    repository: " + tmp + "/b\n    branch: dev\n").validateInputs();

        // Each service appears once, and validateInputs returns rather than following the loop
        // again.
        assertEquals("[a, b]", new TreeMap<>(tree).keySet().toString());
    }

    @Test
    void twoBranchesOfOneDependencyConflict(@TempDir File tmp) throws Exception {
        // b gets two branches, dev and other, both with the same tester.yml.
        TestRepos.commit(new File(tmp, "b"), "dev", "tester.yml", "name: b\n");
        TestRepos.commit(new File(tmp, "b"), "other", "tester.yml", "name: b\n");
        TestRepos.commit(new File(tmp, "c"), "main", "tester.yml",
                "name: c\ndependencies:\n  - name: b\n    repository: " + tmp + "/b\n    branch: other\n");
        TestRepos.commit(new File(tmp, "a"), "main", "tester.yml",
                "name: a\ndependencies:\n  - name: b\n    repository: " + tmp + "/b\n    branch: dev\n");
        // The top file asks for b at dev and for c, whose own file asks for b at other.
        Boostrap boostrap = boostrap(tmp, "  - name: b\n    repository: " + tmp + "/b\n    branch: dev\n"
                + "  - name: c\n    repository: " + tmp + "/c\n    branch: main\n");

        DependencyConflictsException e = assertThrows(DependencyConflictsException.class, boostrap::validateInputs);
        // Only the start of the message is fixed; what follows is not checked.
        assertTrue(e.getMessage().startsWith("Dependecy conflicts for b by branch "), e.getMessage());
    }
}
