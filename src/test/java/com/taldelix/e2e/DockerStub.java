package com.taldelix.e2e;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Starts the serve mode of the Docker stand-in (stubs/docker_stub.py) on the port that DOCKER_HOST
 * names before a test class, and stops it after; surefire puts stubs/ first on PATH for the docker
 * and docker-compose commands.
 */
public class DockerStub implements BeforeAllCallback, AfterAllCallback {
    /**
     * Server process of the current test class: set in beforeAll and ended in afterAll, one per
     * class that registers the extension.
     */
    private Process server;

    /**
     * Writes the compose file and starts its services with the stand-in's docker-compose up -d.
     */
    public static File up(File compose, String yaml) throws Exception {
        Files.writeString(compose.toPath(), yaml);
        // A non-zero exit from docker-compose fails the calling test.
        assertEquals(0, new ProcessBuilder("docker-compose", "-f", compose.getPath(), "up", "-d").start().waitFor());
        return compose;
    }

    @Override
    public void beforeAll(ExtensionContext context) throws Exception {
        // DOCKER_HOST must be set to a URI with a host and a port; without a port, getPort returns
        // -1.
        URI host = URI.create(System.getenv("DOCKER_HOST"));
        // The server's output and errors go together to target/docker-stub-serve.log, relative to
        // the working directory of the test run.
        server = new ProcessBuilder("python3", "stubs/docker_stub.py", "serve", String.valueOf(host.getPort()))
                .redirectOutput(new File("target/docker-stub-serve.log")).redirectErrorStream(true).start();
        // Up to 100 attempts, 100 ms apart, gives the server about ten seconds to start listening.
        for (int i = 0; i < 100; i++) {
            // A successful connect means the server is listening, and the socket is closed
            // straight away.
            try (Socket socket = new Socket(host.getHost(), host.getPort())) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("Docker stand-in did not start");
    }

    @Override
    public void afterAll(ExtensionContext context) throws Exception {
        // destroy asks the process to end and waitFor blocks until it has, so the next class that
        // starts the server on the same port finds it free.
        server.destroy();
        server.waitFor();
    }
}
