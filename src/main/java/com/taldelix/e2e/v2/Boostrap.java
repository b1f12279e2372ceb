/*
 * Sets up a run's workspace and turns the project's dependency chain into a map of which service
 * brings which dependencies. validateInputs first clones the project under test into a new
 * timestamp-named folder under base.directory, then uses DependencyResolverImpl to clone every
 * dependency down the chain into the same folder. It then reads each tester.yml found there,
 * checks for conflicting versions and builds the map. The Properties in one static field are
 * shared by the other classes through ENV_VARS, so setProperties must be called before anything
 * reads it.
 */
package com.taldelix.e2e.v2;

import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;
import com.taldelix.e2e.v2.exceptions.DependencyConflictsException;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Boostrap {

    private static Logger logger = LoggerFactory.getLogger(Boostrap.class);

    private E2EConfig e2EConfig;

    /**
     * Shared by all instances and by other classes through ENV_VARS. Until setProperties is called
     * it is null, so any getProperty call on it throws NullPointerException.
     */
    private static Properties properties;

    private String basePath;

    private String currentPath;


    public Boostrap(E2EConfig e2EConfig) {
        this.e2EConfig = e2EConfig;
    }

    public Map<String, List<Dependency>> validateInputs() throws DependencyConflictsException {
        // Milliseconds since the epoch as a string, so each call gets its own subfolder under
        // base.directory. getCurrentPath hands this name to later steps.
        currentPath = new Date().getTime() + "";
        basePath = Boostrap.ENV_VARS().getProperty("base.directory");
        File baseDirecotry = new File(basePath + "/" + currentPath);
        // mkdir returns false rather than throwing when the folder already exists or its parent is
        // missing, so only success is logged.
        if (baseDirecotry.mkdir()) {
            logger.info("MHLOG:: base directory created successfully into " + basePath);
        }

        // Clone the testOn git repository
        Dependency testingOn = e2EConfig.getTestingOn();
        Util.fetchGitRepositories(testingOn, Boostrap.ENV_VARS().getProperty("git.username"),
                Boostrap.ENV_VARS().getProperty("git.password"), basePath, currentPath, true);


        // Clone all of its dependency deep down to the chain
        DependencyResolver dependencyResolver = new DependencyResolverImpl(e2EConfig, true);
        dependencyResolver.resolve(currentPath, e2EConfig.getDependencies());


        logger.info("MHLOG:: Fetched all repositories successfully, Now we will validate");

        /**
         *  Gathering all of the tester.yml file to validate the chain
         *  If any conflict is in there, System will raise Exception. At that moment,
         *  whole E2E process will directly shutdown
         *
         */
        // All test file
        List<String> testerFiles = Util.gatherFiels(basePath + "/" + currentPath, "tester.yml");

        List<E2EConfig> e2EConfigs = new LinkedList<E2EConfig>();

        Map<String, List<Dependency>> dependencyTree = new HashMap<String, List<Dependency>>();
        // Dependencies already placed in the tree for any service. A dependency that
        // dependencyFulfilledAready finds here is not placed again.
        List<Dependency> actualDep = new ArrayList<>();

        // Parse all tester.yml into java in-memory structure
        for (String tf : testerFiles) {
            logger.info("MHLOG Tester file :: " + tf);
            E2EConfig e = Util.convertToTesterYML(tf);
            e2EConfigs.add(e);
        }

        // Validate the tree is valid
        for (E2EConfig e : e2EConfigs) {
            if (e == null) continue;
            String s = e.getName();
            logger.info("MHLOG:: service name is order " + s);

            List<Dependency> ds = e.getDependencies();
            List<Dependency> cp = new ArrayList<>();

            // This will check if there are two distinct versions of same dependency throughout the chain
            Util.checkConflicts(actualDep, ds);


            // For A listing [X, Y] and then B listing [Y, Z], A maps to [X, Y] and B to [Z]. A
            // service whose list is null or empty gets no key, while one whose entries were all
            // taken earlier gets an empty list. A later config with the same name replaces the
            // earlier entry.
            if (ds != null && ds.size() > 0) {
                for (Dependency cd : ds) {
                    if (!Util.dependencyFulfilledAready(actualDep, cd)) {
                        actualDep.add(cd);
                        cp.add(cd);
                    }
                }
                dependencyTree.put(s, cp);
            }
        }

        return dependencyTree;
    }


    /**
     * Empties base.directory by deleting and recreating it. A failure in either step raises
     * nothing; it only leaves out that step's log line.
     */
    public void run() {
        File baseDirecotry = new File(Boostrap.ENV_VARS().getProperty("base.directory"));


        if (Util.deleteDirectory(baseDirecotry)) {
            logger.info("Deleting Base Directory");
        }

        if (baseDirecotry.mkdir()) {
            logger.info("MHLOG:: base directory created successfully");
        }
    }


    public static void setProperties(Properties properties) {
        Boostrap.properties = properties;
    }

    public static Properties ENV_VARS() {
        return Boostrap.properties;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getCurrentPath() {
        return currentPath;
    }
}
