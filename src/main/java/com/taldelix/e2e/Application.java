/*
 * Runs an end-to-end test from the command line. It merges command-line options into properties
 * loaded from a file, then reads the tester YAML either from a cloned git repository or from the
 * first plain argument. The parsed config goes through validation, dependency resolution and
 * compose-file generation, and the generated stack is started and polled until its containers are
 * healthy; only then are the test commands run. After a key press on standard input the stack is
 * shut down, temp folders are removed unless keep_alive is true, and any failure from the test
 * commands is rethrown last. All state sits in static fields set during main.
 */
package com.taldelix.e2e;

import com.taldelix.e2e.command.git.GitCommandRunner;
import com.taldelix.e2e.dockerApi.DockerApi;
import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;
import com.taldelix.e2e.v2.Boostrap;
import com.taldelix.e2e.v2.CommandValidator;
import com.taldelix.e2e.v2.ComposerGenerator;
import com.taldelix.e2e.v2.DockerComposerRunner;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application {

    private static final Logger logger = LoggerFactory.getLogger(Application.class);
    /**
     * Options, parser and the parsed command line are static and filled once at the start of main.
     */
    private static Options options = new Options();
    private static CommandLineParser parser = new DefaultParser();
    private static CommandLine cmd = null;
    private static E2EConfig e2EConfig = null;


    /**
     * Program (input) arguments
     */

    private static String workingDirPath = null;
    /**
     * These hold the values of -w, -n, -p, -r and -c. Each stays null when its option is absent,
     * and only the non-null ones override the file properties.
     */
    private static String gitUserName = null;
    private static String gitPassword = null;
    private static String ripoLocation = null;
    private static String configFilePath = null;

    /**
     * Used when no -c is given; the path goes to Util.getPropertie as is.
     */
    private static String defaultConfigPath = "app.properties";


    public static void main(String[] args) throws Exception {


        options.addOption("w", "working dir long opt", true, "working dir desc");
        options.addOption("n", "git user name long opt", true, "git user name desc");
        options.addOption("p", "git password long opt", true, "git password desc");
        options.addOption("r", "Ripo long opt", true, "Ripo desc");
        options.addOption("c", "Config file long opt", true, "Config file desc");


        // The true flag stops option parsing at the first non-option token, so that token and
        // everything after it stay in getArgs(); for example "-w /tmp suite.yml -x" sets -w and
        // leaves [suite.yml, -x].
        cmd = parser.parse(options, args, true);


        if (cmd.hasOption("w")) {
            logger.info("azlog :: working directory is " + cmd.getOptionValue("w"));
            workingDirPath = cmd.getOptionValue("w");
        }

        if (cmd.hasOption("n")) {
            logger.info("azlog :: working directory is " + cmd.getOptionValue("n"));
            gitUserName = cmd.getOptionValue("n");
        }

        if (cmd.hasOption("p")) {
            logger.info("azlog :: git password provided");
            gitPassword = cmd.getOptionValue("p");
        }

        if (cmd.hasOption("r")) {
            logger.info("azlog :: working directory is " + cmd.getOptionValue("r"));
            ripoLocation = cmd.getOptionValue("r");
        }

        if (cmd.hasOption("c")) {
            logger.info("azlog :: working directory is " + cmd.getOptionValue("c"));
            configFilePath = cmd.getOptionValue("c");
        }



        // The default is applied after parsing, so an explicit -c always wins.
        if (configFilePath == null) {
            configFilePath = defaultConfigPath;
        }

        // The tester file is the first argument left after the options.
        String testerYML = null;
        if (cmd.getArgs().length > 0)
            testerYML = cmd.getArgs()[0];

        logger.info("azlog :: " + configFilePath);
        // File values are loaded first and the command-line values below overwrite matching keys,
        // so options take precedence over the properties file.
        Properties properties = Util.getPropertie(configFilePath);

        if (workingDirPath != null)
            properties.setProperty("working.directory", workingDirPath);

        if (gitUserName != null)
            properties.setProperty("git.username", gitUserName);

        if (gitPassword != null)
            properties.setProperty("git.password", gitPassword);

        if (ripoLocation != null)
            properties.setProperty("app.tester.file.repository", ripoLocation);





        // check if there is a remote tester yml file
        if (properties.getProperty("app.tester.file.repository") != null) {
            // A new folder per run under base.directory keeps clones apart; for example
            // base.directory /data gives /data/<epoch millis>, which is handed to
            // GitCommandRunner.fetch with the git username and password from the merged
            // properties.
            String uri = properties.getProperty("app.tester.file.repository");
            String baseDirectory = properties.getProperty("base.directory");
            String storePath = baseDirectory + "/" + new Date().getTime();
            String username = properties.getProperty("git.username");
            String password = properties.getProperty("git.password");
            GitCommandRunner gitCommandRunner = new GitCommandRunner(storePath, uri, username, password);
            gitCommandRunner.fetch();

            // Only a tester.yml at the top of the fetched folder is used. If it is absent,
            // e2EConfig stays null and the local argument is tried next, so a remote file wins
            // over a local one.
            if (new File(storePath + "/" + "tester.yml").exists())
                e2EConfig = Util.convertToTesterYML(storePath + "/" + "tester.yml");
        }


        // If neither source yields a config, the run stops here.
        if (e2EConfig == null && testerYML != null)
            e2EConfig = Util.convertToTesterYML(testerYML);
        if (e2EConfig == null)
            throw new Exception("No tester file found");


        killDockerContainers();



        //1. validate input
        CommandValidator commandValidator = new CommandValidator(e2EConfig);
        // The validator, bootstrap, generator and runner all take the same e2EConfig, and the
        // dependency tree from step 2 feeds both the compose generator and the runner.
        commandValidator.validate();

        //2. boostrap fetch services
        Boostrap boostrap = new Boostrap(e2EConfig);
        // The properties are passed through a static method; cleanTempDirs later reads
        // base.directory back through Boostrap.ENV_VARS().
        Boostrap.setProperties(properties);
        Map<String, List<Dependency>> dependencyTree = boostrap.validateInputs();
        logger.info("MHLOG:: " + dependencyTree.toString());

        //3 . generate compose file
        ComposerGenerator generator = new ComposerGenerator(e2EConfig);
        generator.generate(dependencyTree);



        //1. set container identifier

        List<String> identifiers = generator.getComposerIdentifiers();


        //2. set container identifier base path
        String basePath = generator.getBasePath();


         // The runner gets the identifiers before execute. The same basePath later locates
         // docker-compose.yml for the health check and is passed to shutdownContainers.
         DockerComposerRunner runner = new DockerComposerRunner(e2EConfig, dependencyTree, basePath);
         runner.setContainerIdentifiers(identifiers);

         for(String ids: identifiers){
             System.out.println(ids);
         }

         runner.execute();

        /**
         * docker health check property
         */
        String waittingTimeForEachContainer = null;
        String waittingTimeForAllContainer = null;
        String waittingTimeForEachSingleContainer = null;
        String waittingTimeForSingleContainerTotal = null;

        // Both keys of a pair must be present to be used; if only one is set, both fall back to
        // the defaults. Setting only the each-container key still yields 60000 and 600000. The
        // values stay strings and go to DockerApi unparsed.
        if(properties.getProperty("watting.time.to.run.for.each.container")!=null && properties.getProperty("watting.time.to.run.for.all.container")!=null){
            waittingTimeForEachContainer = properties.getProperty("watting.time.to.run.for.each.container");
            waittingTimeForAllContainer = properties.getProperty("watting.time.to.run.for.all.container");
        } else {
            waittingTimeForEachContainer = "60000"; // 1 minute
            waittingTimeForAllContainer = "600000"; // 10 minute
        }

        if(properties.getProperty("watting.time.to.run.for.each.single.container")!=null && properties.getProperty("watting.time.to.run.for.single.container.total")!=null){
            waittingTimeForEachSingleContainer = properties.getProperty("watting.time.to.run.for.each.single.container");
            waittingTimeForSingleContainerTotal = properties.getProperty("watting.time.to.run.for.single.container.total");
        } else {
            waittingTimeForEachSingleContainer = "15000"; // 15 seconds
            waittingTimeForSingleContainerTotal = "60000"; // 1 minute
        }


        /**
         * check if all containers which build from compose file are up and healthy
         */
        logger.info("azlog :: calling docker api (sptify) to check containers health");
        String dockerComposeFile = basePath + "/" + "docker-compose.yml";
        DockerApi dockerApi = new DockerApi(dockerComposeFile,
                waittingTimeForEachContainer,
                waittingTimeForAllContainer,
                waittingTimeForEachSingleContainer,
                waittingTimeForSingleContainerTotal);
        // DockerApi polls the containers using the four timeouts, and the test commands run only
        // when this returns true.
        boolean result = dockerApi.checkAllContainersAreUp();
        System.out.println("azlog :: result from all containers up is " + result);
        Exception testFailure = null;
        if(result){
            System.out.println("azlog :: all container are up and healthy");
            try {
                runner.runCommand();
            } catch (Exception e) {
                // Thrown once the stack is down, after Enter as in a passing run.
                testFailure = e;
            }
        } else {
            // Exiting here skips the shutdownContainers calls further down, so the stack goes down first.
            logger.info("azlog :: all container is not up, exit from the program");
            DockerComposerRunner.shutdownContainers(basePath);
            logger.info("azlog :: exiting program with exit code 1");
            System.exit(1);
        }



        /**
         * keep containers alive if keep alive flag is on
         */
        boolean keepAlive = false;
        // Boolean.parseBoolean yields true only for "true" in any letter case, so values such as
        // "yes" or "1" leave keepAlive false, and so does a missing key.
        Map<String, String > env = e2EConfig.getEnv();
        if(env.containsKey("keep_alive")){
            String s = env.get("keep_alive");
            keepAlive = Boolean.parseBoolean(s);
        }


        // Both branches wait for Enter and shut the stack down. Only the other branch also deletes
        // the temp folders, so with keep_alive they stay on disk.
        if(keepAlive){
            System.out.print("Press enter key to exit.");
            System.in.read();
            DockerComposerRunner.shutdownContainers(basePath); // shutdown containers
        } else {
            System.out.print("Press enter key to exit.");
            System.in.read();
            cleanTempDirs();
            DockerComposerRunner.shutdownContainers(basePath);
        }
        // The exception is rethrown only after shutdown, so main still ends with the command's
        // exception and the run is reported as failed.
        if (testFailure != null)
            throw testFailure;


    }

    /**
     * helper methods
     */

    private static void cleanTempDirs() {
        // Deletes each entry inside base.directory but keeps the folder itself. listFiles returns
        // null when the path is not an existing directory, and then nothing is deleted.
        File[] tempDirs = new File(Boostrap.ENV_VARS().getProperty("base.directory")).listFiles();
        if (tempDirs != null)
            for (File tempDir : tempDirs)
                Util.deleteDirectory(tempDir);
    }


    private static void killDockerContainers() {

    }

    public static void startTestSuit() {

    }

    private static void startJMXSuit() {

        ProcessBuilder pb = new ProcessBuilder("/home/user/IDE/apache-jmeter-5.1.1/bin/jmeter", "-n", "-t", "template_service.jmx");
        pb.directory(new File("/home/user/personal/e2e-test"));
        try {
            Process process = pb.start();
            process.waitFor();
            process.getInputStream();
            process.getErrorStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
