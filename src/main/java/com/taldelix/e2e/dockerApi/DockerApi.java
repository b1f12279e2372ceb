/*
 * Waits for the containers named in a docker-compose file to become running and healthy, by
 * polling the local Docker daemon through the Spotify docker-client. The constructor scrapes
 * container_name values from the compose file, fixes the target count, builds the client from the
 * environment and parses four wait times in milliseconds. ChaeckAllContainerStatusAndHealth polls
 * until the target count of named containers has been seen healthy or the overall budget runs out.
 * As each one turns healthy, its name moves from containersName to
 * runningAndHealthyContainersName. After each newly healthy container the earlier ones are
 * rechecked, which can prompt on stdin to restart one and can end the JVM.
 */
package com.taldelix.e2e.dockerApi;

import com.taldelix.e2e.v2.DockerComposerRunner;
import com.spotify.docker.client.DefaultDockerClient;
import com.spotify.docker.client.DockerClient;
import com.spotify.docker.client.exceptions.DockerCertificateException;
import com.spotify.docker.client.exceptions.DockerException;
import com.spotify.docker.client.messages.Container;
import com.spotify.docker.client.messages.ContainerInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DockerApi {
    private static final Logger logger = LoggerFactory.getLogger(DockerComposerRunner.class);
    private final String CONTAINER_HEALTH_STATUS_HEALTHY = "healthy";
    private final String CONTAINER_CONTAINER_NAME_KEY = "container_name";
    private final String SPLIT_CHAR = ":";
    /**
     * Sleep in milliseconds before each poll of all containers. It is also the divisor for the
     * poll limit, so a value of 0 makes that division throw ArithmeticException.
     */
    private long timeForEachContainer;
    /**
     * Overall budget in milliseconds. The poll limit is this divided by timeForEachContainer, for
     * example 60000 / 5000 gives 12 polls.
     */
    private long timeForAllContainer;
    /**
     * Sleep in milliseconds between polls after one container has been restarted.
     */
    private long timeForEachSingleContainer;
    /**
     * Budget in milliseconds for one restarted container. Divided by timeForEachSingleContainer,
     * it gives that container's poll count.
     */
    private long timeForSingleContainerTotal;
    /**
     * Left null when the constructor catches DockerCertificateException, because that catch only
     * logs.
     */
    private DockerClient docker;
    /**
     * Last container listing, shared by both polling methods. When a later listContainers call
     * throws, the field keeps the previous listing.
     */
    private List<Container> containers;
    /**
     * Names still awaited. Entries are removed as they turn healthy, so the list shrinks during
     * polling.
     */
    private List<String> containersName = new ArrayList<>();
    /**
     * Names already seen healthy, in the order they turned healthy; the whole list is handed to
     * checkPrevContainerStatusIsUp for rechecking.
     */
    private List<String> runningAndHealthyContainersName = new ArrayList<>();
    private int totalUpContainerSize = -1;

    /**
     * Wait times arrive as strings and are parsed as ints. One that fails to parse stops the run
     * with its NumberFormatException.
     */
    public DockerApi(String composeFilePath, String waittingTimeForEachContainer,
                     String waittingTimeForAllContainer, String waittingTimeForEachSingleContainer,
                     String waittingTimeForSingleContainerTotal) {
        try {
            logger.info("azlog :: creating docker client");
            // A missing or unreadable file is only logged inside getAllContainerName, so
            // construction goes on with whatever names were read.
            containersName = getAllContainerName(composeFilePath);
            System.out.println("azlog :: containers name from compose file");
            for (String name : containersName) {
                logger.info("azlog :: container name " + name);
            }
            // Removes every null element in place, since removeAll drops each element found in the
            // singleton collection.
            this.containersName.removeAll(Collections.singleton(null));
            // Fixed here because containersName shrinks during polling and can no longer give the
            // target. It stays -1, never reached, when the compose file cannot be read.
            if (new File(composeFilePath).isFile())
                this.totalUpContainerSize = containersName.size();
            // fromEnv takes the Docker host and certificate settings from environment variables; a
            // bad certificate setup raises DockerCertificateException.
            this.docker =
                    DefaultDockerClient.fromEnv().build();
            logger.info("azlog :: docker client has created");
        } catch (DockerCertificateException e) {
            logger.info("azlog :: docker api initialization failed " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        try {
            // Each value is parsed as an int and widened to long, so anything above 2147483647 ms
            // fails to parse even though the fields are long.
            this.timeForEachContainer = Integer.parseInt(waittingTimeForEachContainer);
            this.timeForAllContainer = Integer.parseInt(waittingTimeForAllContainer);
            this.timeForEachSingleContainer = Integer.parseInt(waittingTimeForEachSingleContainer);
            this.timeForSingleContainerTotal = Integer.parseInt(waittingTimeForSingleContainerTotal);

            logger.info("azlog :: timeForEachContainer : " + timeForEachContainer);
            logger.info("azlog :: timeForAllContainer : " + timeForAllContainer);
            logger.info("azlog :: timeForEachContainer : " + timeForEachSingleContainer);
            logger.info("azlog :: timeForAllContainer : " + timeForSingleContainerTotal);
        } catch (Exception e) {
            logger.info("azlog :: time conversion error " + e.getMessage());
            throw e;
        }
    }

    /**
     * Returns exactly what ChaeckAllContainerStatusAndHealth returns, blocking for the same
     * polling.
     */
    public boolean checkAllContainersAreUp() {
        return ChaeckAllContainerStatusAndHealth();
    }

    /**
     * Returns true once workingContainerCount equals totalUpContainerSize, and false after
     * timeForAllContainer / timeForEachContainer unsuccessful polls. Each pass sleeps before it
     * looks, so even a stack that is already healthy costs one sleep. An InterruptedException
     * during that sleep is logged and polling carries on. If the target stayed -1 the count can
     * never match, so the loop can end only with false.
     */
    public boolean ChaeckAllContainerStatusAndHealth() {
        int workingContainerCount = 0;
        int waitCount = 0;
        boolean result = false;
        // Each pass is one poll. waitCount rises on every pass that does not finish the wait,
        // whether or not any containers were listed.
        while (true) {
            try {
                logger.info("azlog :: thread sleep starts ");
                Thread.sleep(this.timeForEachContainer);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.info("azlog :: thread sleep failed " + e.getMessage());
            }

            try {
                // On failure the field keeps the previous listing, so that older list is inspected
                // again.
                containers = docker.listContainers();
            } catch (Exception e) {
                logger.info("azlog :: error in getting all containers");
                logger.info("azlog :: error : " + e.getMessage());
            }

            // An empty listing, or one that was never filled, counts as a failed poll in the else
            // branch below.
            if (containers != null && containers.size() > 0) {
                for (Container container : containers) {
                    ContainerInfo containerInfo = null;
                    try {
                        containerInfo = docker.inspectContainer(container.id());
                    } catch (DockerException e) {
                        e.printStackTrace();
                        logger.info("azlog :: error in getting docker info for " + container.names());
                        logger.info("azlog :: error  " + e.getMessage());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        logger.info("azlog :: error in getting docker info for " + container.names());
                        logger.info("azlog :: error  " + e.getMessage());
                    }

                    // Docker reports names with a leading slash, such as /infotrac. Dropping it
                    // makes the name match the compose container_name value.
                    // A container removed since the listing is skipped.
                    if (containerInfo == null) continue;
                    String containerName = containerInfo.name().substring(1);
                    System.out.println(containerName + " is running perfectly");

                    // Containers not named in the compose file, or already moved to the healthy
                    // list, are passed over.
                    if (containersName.contains(containerName)) {
                        // Both conditions are required: the container must be running and its
                        // health status must be exactly healthy. A status of starting, or no health
                        // check at all, does not count.
                        if (containerInfo.state().running() && containerInfo.state().health() != null && containerInfo.state().health().status().equals(this.CONTAINER_HEALTH_STATUS_HEALTHY)) {
                            boolean isRemove = false;
                            try {
                                // remove drops only the first matching entry and reports whether
                                // one was found; only then is the container counted.
                                isRemove = containersName.remove(containerName);
                                if (isRemove) {
                                    logger.info("azlog ::" + containerName + " id : " + containerInfo.id());
                                    this.runningAndHealthyContainersName.add(containerName);
                                    workingContainerCount++;
                                    System.out.println("azlog :: working container count " + workingContainerCount);
                                    // After each newly healthy container, every earlier one is
                                    // rechecked, which may block on stdin or end the JVM.
                                    this.checkPrevContainerStatusIsUp(runningAndHealthyContainersName);
                                    // This break leaves only the for loop; the identical check
                                    // after the loop then sets the result to true.
                                    if (workingContainerCount == this.totalUpContainerSize) {
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                logger.info("azlog :: error in removing container name from list " + container.names());
                                logger.info("azlog :: error  " + e.getMessage());
                            }
                        }

                        logger.info("azlog :: Remaining containers are : ");
                        for (String cName : containersName) {
                            logger.info("azlog :: name : " + cName);
                        }

                        logger.info("azlog :: Running and healthy containers are : ");
                        for (String cName : runningAndHealthyContainersName) {
                            logger.info("azlog :: name : " + cName);
                        }
                    }
                }
                // Example: with three names in the compose file the target is 3, so the wait ends
                // with true on the poll where the third one is counted.
                if (workingContainerCount == this.totalUpContainerSize) {
                    result = true;
                    break;
                } else {
                    waitCount++;
                    // The limit uses integer division of longs: 60000 / 7000 gives 8 polls, not
                    // 8.57. A budget smaller than the interval gives 0, so the first unsuccessful
                    // poll already ends the wait.
                    if (waitCount >= this.timeForAllContainer / this.timeForEachContainer) {
                        result = false;
                        break;
                    }
                }
            } else {
                // The same limit as above, applied when no containers were listed on this pass.
                waitCount++;
                if (waitCount >= this.timeForAllContainer / this.timeForEachContainer) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Restarts the given container, then polls until it is running and healthy or the poll count
     * runs out, for example 30000 / 3000 = 10 polls. A failed restart is only printed, so polling
     * goes ahead either way. The do-while always polls at least once, even when the division gives
     * 0.
     */
    public boolean singleContainerUpAndCheck(ContainerInfo containerInformation) {

        String containerName = containerInformation.name().substring(1);
        try {
            docker.restartContainer(containerInformation.name());
        } catch (DockerException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int count = 0;
        boolean result = false;
        do {
            try {
                logger.info("azlog :: thread sleep starts ");
                Thread.sleep(this.timeForEachSingleContainer);
            } catch (InterruptedException e) {
                e.printStackTrace();
                logger.info("azlog :: thread sleep failed " + e.getMessage());
            }

            try {
                containers = docker.listContainers();
            } catch (Exception e) {
                logger.info("azlog :: error in getting all containers");
                logger.info("azlog :: error : " + e.getMessage());
            }

            // Iterates the shared containers field; if this pass's listing threw, it still holds
            // an earlier listing.
            for (Container container : containers) {
                ContainerInfo containerInfo = null;
                try {
                    containerInfo = docker.inspectContainer(container.id());
                } catch (DockerException e) {
                    e.printStackTrace();
                    logger.info("azlog :: error in getting docker info for " + container.names());
                    logger.info("azlog :: error  " + e.getMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logger.info("azlog :: error in getting docker info for " + container.names());
                    logger.info("azlog :: error  " + e.getMessage());
                }
                // The container is matched by name without the leading slash, not by the id of the
                // ContainerInfo passed in.
                if (containerInfo != null && containerInfo.name().substring(1).equals(containerName)) {
                    if (containerInfo.state().running() && containerInfo.state().health().status().equals(this.CONTAINER_HEALTH_STATUS_HEALTHY)) {
                        result = true;
                        // This break leaves only the for loop; the result check below then returns
                        // true.
                        break;
                    }
                }

            }
            if (result) {
                return result;
            }
            count++;
        } while (count < this.timeForSingleContainerTotal / this.timeForEachSingleContainer);
        return false;
    }

    /**
     * If a container seen healthy earlier has stopped or lost health, the user is asked to restart
     * it. Declining, or a restart that never becomes healthy, ends the JVM with exit code 1.
     */
    public void checkPrevContainerStatusIsUp(List<String> previouslyUpAndRunningContainers) {
        List<Container> containerList = null;
        try {
            // Fetches a local listing instead of the shared containers field, so the caller's poll
            // state is not replaced by this call.
            containerList = docker.listContainers();
        } catch (Exception e) {
            logger.info("azlog :: error is getting container list");
            logger.info("azlog :: error is " + e.getMessage());
        }

        // A failed or empty listing skips the recheck, and the method returns without prompting.
        if (containerList != null && containerList.size() > 0) {
            for (Container container : containerList) {
                ContainerInfo containerInfo = null;
                try {
                    containerInfo = docker.inspectContainer(container.id());
                } catch (DockerException e) {
                    e.printStackTrace();
                    logger.info("azlog :: error in getting docker info for " + container.names());
                    logger.info("azlog :: error  " + e.getMessage());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    logger.info("azlog :: error in getting docker info for " + container.names());
                    logger.info("azlog :: error  " + e.getMessage());
                }
                if (containerInfo == null) continue;
                String containerName = containerInfo.name().substring(1);
                System.out.println(containerName + " is running perfectly");

                // Only containers already recorded as healthy are rechecked here; others are left
                // to the main poll.
                if (previouslyUpAndRunningContainers.contains(containerName)) {
                    if (!containerInfo.state().running() || !containerInfo.state().health().status().equals(this.CONTAINER_HEALTH_STATUS_HEALTHY)) {
                        boolean userWantsToUpContainer = this.getUserInputResult();
                        if (userWantsToUpContainer) {
                            boolean singleContainerIsUp = this.singleContainerUpAndCheck(containerInfo);
                            // A successful restart needs no further action, and the loop moves on
                            // to the next container.
                            if (singleContainerIsUp) {

                            } else {
                                logger.info("azlog :: exiting program with exit code 1");
                                System.exit(1);
                            }
                        } else {
                            logger.info("azlog :: exiting program with exit code 1");
                            System.exit(1);
                        }
                    }
                }

            }
        }
    }

    /**
     * Reads a line from stdin, and only one starting with y or Y returns true; the rest of the line
     * is dropped so that it is not read as the next answer. End of stream (-1) casts to a char that
     * matches neither, so it returns false.
     */
    public boolean getUserInputResult() {
        logger.info("To restart the container please press y");
        logger.info("Press any key to exit");
        try {
            char keyboardInput = (char) System.in.read();
            // rest starts from the char value, where end of stream shows up as 65535 rather than
            // -1, hence the MAX_VALUE test; later reads return -1 directly.
            for (int rest = keyboardInput; rest != '\n' && rest != -1 && rest != Character.MAX_VALUE; )
                rest = System.in.read();
            if (keyboardInput == 'y' || keyboardInput == 'Y')
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scans line by line instead of parsing YAML. Any line containing container_name, even a
     * commented one, contributes the trimmed text between its first colon and any second colon,
     * with quotes kept. For example, "container_name: infotrac" gives infotrac. A matching line
     * with no colon throws ArrayIndexOutOfBoundsException, which neither catch handles.
     */
    public List<String> getAllContainerName(String dockerComposeFilePath) {
        logger.info("azlog :: reading container name from compose file");
        List<String> containersName = new ArrayList<>();

        File file = new File(dockerComposeFilePath);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String eachLine;
            while ((eachLine = br.readLine()) != null) {
                if (eachLine.contains(CONTAINER_CONTAINER_NAME_KEY)) {
                    eachLine = eachLine.trim();
                    String[] parts = eachLine.split(this.SPLIT_CHAR);
                    containersName.add(parts[1].trim());
                }
            }
        } catch (FileNotFoundException e) {
            logger.info("azlog :: file not found " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            logger.info("azlog :: file not found" + e.getMessage());
            e.printStackTrace();
        }
        // If the file cannot be read, this returns whatever names were gathered, possibly none; the
        // constructor then leaves the target at -1.
        return containersName;
    }

}
