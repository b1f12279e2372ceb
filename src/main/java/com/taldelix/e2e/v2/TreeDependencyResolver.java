/*
 * Clones every dependency listed in an already built tree into one run folder. It does not read
 * their tester.yml files again, because the tree already holds the whole chain.
 */
package com.taldelix.e2e.v2;

import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;

import java.util.List;
import java.util.Map;

public class TreeDependencyResolver implements DependencyResolver {

    private final String workingDir;
    private Map<String, List<Dependency>> dependencyTree;

    public TreeDependencyResolver(Map<String, List<Dependency>> dependencyTree, String workingDir) {
        this.dependencyTree = dependencyTree;
        this.workingDir = workingDir;
    }

    public void process() {
        for (String name : dependencyTree.keySet()) { // service name
            System.out.println("MHLOG:: Fetching for " + name);

            List<Dependency> dependencies = dependencyTree.get(name);

            // working.directory is the base and workingDir is the run subfolder. Every list in the
            // tree must be non-null for resolve's loop.
            resolve(Boostrap.ENV_VARS().getProperty("working.directory"), dependencies);
        }
    }

    @Override
    public void resolve(String path, List<Dependency> dependencies) {

        for (Dependency dp : dependencies) {
            Util.fetchGitRepositories(dp,
                    Boostrap.ENV_VARS().getProperty("git.username"),
                    Boostrap.ENV_VARS().getProperty("git.password"),
                    path, workingDir, false);

        }
    }

    /**
     * Left empty because process already walks every entry of the tree.
     */
    @Override
    public void queryForMoreDependency(Dependency dp, String currentRoot) {

    }
}
