/*
 * Starts, checks and stops the containers of a merged compose file with docker-compose, and runs
 * the config's test commands once they are up. setContainerIdentifiers must be called before
 * runCommand. runCommand passes the names to ContainerManager and, only if checkStatus reports
 * them ready, runs each command in list order through CommandRunner.
 */
package com.taldelix.e2e.v2;

import com.taldelix.e2e.command.Command;
import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.ContainerManager;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DockerComposerRunner {

    private final static Logger logger = LoggerFactory.getLogger(DockerComposerRunner.class);

    private E2EConfig e2EConfig;

    Map<String, List<Dependency>> depdencyTree;


    List<String> containerIdentifiers;
    private String basePath;

    public DockerComposerRunner(E2EConfig e2EConfig, Map<String, List<Dependency>> depdencyTree, String basePath) {
        this.e2EConfig = e2EConfig;
        this.depdencyTree = depdencyTree;
        this.basePath = basePath;
    }

    public void execute() throws Exception {
        logger.info("Running docker file " + basePath + "/docker-compose.yml");

        String dockerComposeFile = basePath + "/docker-compose.yml";
        // -d returns once the containers start in the background, and --force-recreate replaces
        // any existing containers for this file even when nothing changed.
        ProcessBuilder pb = new ProcessBuilder("docker-compose", "-f", dockerComposeFile, "up", "-d", "--force-recreate");


        try {
            // If start fails, the trace is printed and the failure ends the run.
            pb.start();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }


        // start() does not wait for docker-compose, so a fixed 20-second pause gives the
        // containers time before they are checked.
        Thread.sleep(20000);
    }


    /**
     * Static, so it can be called with only the folder holding docker-compose.yml and without a
     * runner.
     */
    public static void shutdownContainers(String basePath) throws Exception {


        logger.info("SHUTDOWN:: Compose file path " + basePath + "/docker-compose.yml");
        List<String> command = Arrays.asList("docker-compose", "-f", basePath + "/docker-compose.yml", "down");
        ProcessBuilder pb = new ProcessBuilder(command);
        Process start = pb.start();

        // Blocks until docker-compose down exits. Its exit code is not checked.
        start.waitFor();

        logger.info("Containers shutdown and cleanup process initiated and will be executed soon");
    }

    public void runCommand() throws Exception {
        List<String> images = containerIdentifiers;
        ContainerManager manager = new ContainerManager(images);

        manager.printContainerNames();
        try {
            manager.exec("docker ps -a");
            // When this check fails, no command runs and no exception is raised. A command that
            // throws stops every command after it.
            if (manager.checkStatus(containerIdentifiers)) {

                CommandRunner runner = new CommandRunner(e2EConfig, basePath);
                List<Command> commands = e2EConfig.getCommands();
                for (Command cmd : commands) {
                    runner.run(cmd);
                }

            } else {
                logger.info("All containers are not up yet");
            }
        } catch (Exception e) {
            // Any failure is printed and passed on to the caller.
            e.printStackTrace();
            throw e;
        }
    }

    public List<String> getContainerIdentifiers() {
        return containerIdentifiers;
    }

    public void setContainerIdentifiers(List<String> containerIdentifiers) {
        this.containerIdentifiers = containerIdentifiers;
    }

    /**
     * Runs docker-compose pull in the builder's fixed folder and forwards its output. An
     * IOException is printed and not rethrown.
     */
    public static void updateImages(List<String> identifiers) {




        if (identifiers != null) {
            List<String> commands = new ArrayList<>();
            commands.add("docker");
            commands.add("pull");

            commands.addAll(identifiers);

        }
        List<String> commands = new ArrayList<>();

        commands.add("docker-compose");
        commands.add("pull");


        ProcessBuilder processBuilder = new ProcessBuilder(commands);
        processBuilder.directory(new File("/tmp/e2e/1569772998036/"));
        try {
            Process start = processBuilder.start();
            InputStream inputStream = start.getInputStream();
            Util.outputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
