/*
 * Prepares a second, kept workspace. A new timestamp-named folder under working.directory receives
 * the project under test and every dependency in the tree, and ComposerBuilder then writes the
 * merged compose file for it. generate must run before getComposerIdentifiers or getBasePath
 * return useful values.
 */
package com.taldelix.e2e.v2;

import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComposerGenerator {

    private static Logger logger = LoggerFactory.getLogger(ComposerBuilder.class);

    private E2EConfig e2EConfig;

    private List<String> composerIdentifiers;

    String workingBasePath;
    String workingPath;

    public ComposerGenerator(E2EConfig e2EConfig) {
        this.e2EConfig = e2EConfig;
    }

    public void generate(Map<String, List<Dependency>> depdencyTree) {

        Dependency testingOn = e2EConfig.getTestingOn();


        logger.info("MHLOG:: Tree:: \n" + depdencyTree.toString());

        workingBasePath = Boostrap.ENV_VARS().getProperty("working.directory");
        workingPath = new Date().getTime() + "";

        // The last argument is false here, unlike the temporary clones Boostrap makes under
        // base.directory.
        Util.fetchGitRepositories(testingOn, Boostrap.ENV_VARS().getProperty("git.username"),
                Boostrap.ENV_VARS().getProperty("git.password"), workingBasePath, workingPath, false);

        TreeDependencyResolver dependencyResolver = new TreeDependencyResolver(depdencyTree, workingPath);
        dependencyResolver.process();

        String repoBasePath = workingBasePath + "/" + workingPath;
        ComposerBuilder composerBuilder = new ComposerBuilder(depdencyTree, e2EConfig, repoBasePath);
        composerBuilder.collectComposer();
        composerBuilder.generateComposer();

        composerIdentifiers = composerBuilder.getComposerIdentifiers();

    }

    public List<String> getComposerIdentifiers() {
        return composerIdentifiers;
    }


    /**
     * The same folder that generate passes to ComposerBuilder. Before generate both parts are
     * null, giving null/null.
     */
    public String getBasePath() {
        return workingBasePath + "/" + workingPath;
    }
}
