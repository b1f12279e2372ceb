/*
 * Starts the instruction's shell command and pauses two seconds. It then asks ContainerManager
 * about a fixed list of images, and when the status check returns true it runs a JMeter test plan
 * in non-GUI mode and waits for it to finish. Both Runnables are invoked directly with run(), so
 * every step happens on the calling thread, in order.
 */
package com.taldelix.e2e.command.shell;

import com.taldelix.e2e.command.AbstractCommandRunner;
import com.taldelix.e2e.parser.InstructionSet;
import com.taldelix.e2e.parser.e2e.ContainerManager;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShellCommandRunner extends AbstractCommandRunner {
    public static final Logger logger = LoggerFactory.getLogger(ShellCommandRunner.class);
    Runtime run = Runtime.getRuntime();

    public ShellCommandRunner(InstructionSet command) {
        super(command);
    }

    @Override
    public void execute() throws Exception {
        Runnable startCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    // Runtime.exec starts the process and returns without waiting for it to
                    // finish, and the returned Process is not kept.
                    run.exec(command.getCommand());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Runnable.run cannot throw IOException, so it is wrapped as unchecked and
                    // propagates out of execute.
                    throw new UncheckedIOException(e);
                }

                logger.info("MHLOG:: command to be executed: > " + command.getCommand());

            }
        };

        startCommand.run();

        // The fixed pause gives the started command two seconds before container status is read.
        Thread.sleep(2000);

        Runnable checkContainers = new Runnable() {

            @Override
            public void run() {
                logger.info("MHLOG Command Executed successfully");

                List<String> images = Arrays.asList("mongo", "harbor.registry.example/e2e/templateservice:1.0.0", "harbor.registry.example/e2e/infotrac:1.0.0", "harbor.registry.example/e2e/notifyservice:1.0.0");
                ContainerManager manager = new ContainerManager(images);
                manager.printContainerNames();

                try {
                    manager.exec("docker ps -a");

                    boolean status = manager.checkStatus(Arrays.asList(""));
                    // When the status check returns false, only a message is printed and execute
                    // returns normally without running JMeter.
                    if (status) {
                        System.out.println("Now you can execute command");
                        startJMXSuit();
                    } else {
                        System.out.println("All containers are not up yet");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // exec and checkStatus can throw checked exceptions, so wrapping them as
                    // IllegalStateException lets them leave run() and execute.
                    throw new IllegalStateException(e);
                }


            }
        };
        checkContainers.run();
    }

    private static void startJMXSuit() throws Exception {
        // -n runs JMeter without its GUI, and -t names the test plan, which is resolved against
        // the working directory set below.
        ProcessBuilder pb = new ProcessBuilder("/home/user/IDE/apache-jmeter-5.1.1/bin/jmeter", "-n", "-t", "template_service.jmx");

        pb.directory(new File("/home/user/personal/e2e-test"));
        // JMeter's output goes to this program's, so a full pipe cannot block it.
        pb.inheritIO();

        try {
            Process process = pb.start();
            // Blocks the calling thread until JMeter exits; the exit code returned by waitFor is
            // not checked.
            process.waitFor();

            process.getInputStream();
            process.getErrorStream();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
