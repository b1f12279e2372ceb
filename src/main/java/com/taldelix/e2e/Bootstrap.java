/*
 * Loads a tester config from a path and wraps it in a DependencyResolver. run then recreates the
 * base directory and asks the resolver to fetch the tested repository and resolve dependencies.
 * The properties are a static field shared by all instances: setProperties writes it, ENV_VARS
 * reads it, and it must be set before run, which reads base.directory from it.
 */
package com.taldelix.e2e;

import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.processor.impl.DependencyResolver;
import com.taldelix.e2e.utility.Util;

import java.io.File;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bootstrap {
    private static final Logger logger = LoggerFactory.getLogger(Bootstrap.class);

    private static Properties properties;

    private E2EConfig config;
    private DependencyResolver dependencyResolver;


    /**
     * Leaves config and dependencyResolver null, so run and fetchRootDependencies need the path
     * constructor.
     */
    public Bootstrap(){

    }
    public Bootstrap(String path){


        this.config = Util.convertToTesterYML(path);

        config.getDependencies();
        config.getCommands();
        config.getName();
        config.getServiceConfiguration();


        dependencyResolver = new DependencyResolver(this.config);
    }

    public void run(){
        // prerequisite for running
        File baseDirecotry = new File(ENV_VARS().getProperty("base.directory"));
        // if base directory already exists, first clear that
        if(Util.deleteDirectory(baseDirecotry)){
            logger.info( "Deleting Base Directory");
        }

        // GENERATE BASE DIRECTORY
       if( baseDirecotry.mkdir()){
           logger.info("MHLOG:: " +
                   "base directory created successfully");
       }

        dependencyResolver.fetchTestOnRepo(this.config.getTestingOn());

        // resolve dependencies
        this.dependencyResolver.resolve();



    }

    public static Properties ENV_VARS(){
        return properties;
    }

    public void setProperties(Properties properties){
        Bootstrap.properties = properties;
    }

    public void fetchRootDependencies(){
        Dependency rootDependency = this.config.getRootDependency();
        this.dependencyResolver.fetchFromRepo(rootDependency.getName(), rootDependency.getRepository());
    }


}
