package com.taldelix.e2e.v2;

import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;

import java.util.List;

/**
 * Depth-first. Clones each dependency, then reads its tester.yml and resolves the dependencies
 * listed there.
 */
public class DependencyResolverImpl implements DependencyResolver {

    private E2EConfig e2EConfig;
    /**
     * Passed unchanged to both the fetch and the tester.yml path lookup.
     */
    private boolean temporary;

    public DependencyResolverImpl(E2EConfig e2EConfig, boolean temporary) {
        this.e2EConfig = e2EConfig;
        this.temporary = temporary;
    }

    @Override
    public void resolve(String currentPath, List<Dependency> dependencies) {
        String basePath = Boostrap.ENV_VARS().getProperty("base.directory");

        if (dependencies != null && dependencies.size() > 0) {
            for (Dependency dp : dependencies) {
                // A clone already in this run has had its chain followed, or is being followed, so
                // only a new clone is followed, right after cloning: a dependency's whole subchain
                // is fetched before its next sibling.
                if (Util.fetchGitRepositories(dp, Boostrap.ENV_VARS().getProperty("git.username"),
                        Boostrap.ENV_VARS().getProperty("git.password"),
                        basePath,
                        currentPath,
                        temporary))
                    queryForMoreDependency(dp, currentPath);
            }
        }

    }


    @Override
    public void queryForMoreDependency(Dependency dp, String currentPath) {

        // Construct the file path for tester.yml

        // Prepare the path for parsing
        String testFilePath = Util.createPathFromDependency(dp,
                Boostrap.ENV_VARS().getProperty("base.directory"), currentPath, temporary);


        // Convert the tester.yml to E2EConfig
        E2EConfig e2EConfig = Util.convertToTesterYML(testFilePath + "/tester.yml");
        // A dependency whose tester.yml yields no config ends its branch.
        if (e2EConfig != null) {
            resolve(currentPath, e2EConfig.getDependencies());
        }

    }
}
