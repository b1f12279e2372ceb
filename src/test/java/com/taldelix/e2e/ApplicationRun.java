/*
 * Gives the end-to-end tests one shared setup. prepare builds two local git repositories, a tester
 * file and a properties file under tmp, and returns the program's arguments. run passes those
 * arguments to Application.main with a single newline on standard input. The tests then read
 * results from the folders under tmp: env for the test command's output, working for the merged
 * compose file and base for the clones.
 */
package com.taldelix.e2e;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * One command-line run of the program, as its users start it, on two local repositories: the
 * service under test a (branch main) depending on b (branch dev), through the Docker stand-in.
 */
public class ApplicationRun {

    /**
     * Returns the env folder, where the test command writes its files; keepAlive goes verbatim
     * into the tester file's keep_alive entry.
     */
    public static File run(File tmp, String keepAlive) throws Exception {
        String[] args = prepare(tmp, keepAlive);
        InputStream in = System.in;
        // The newline stands for the Enter key that ends the run and shuts the stack down; the
        // finally block restores standard input even when main throws, so later tests get the real
        // stream.
        System.setIn(new ByteArrayInputStream("\n".getBytes()));
        try {
            Application.main(args);
        } finally {
            System.setIn(in);
        }
        return new File(tmp, "env");
    }

    /**
     * Writes the repositories, the tester file and the properties under tmp, and returns the
     * program's arguments.
     */
    public static String[] prepare(File tmp, String keepAlive) throws Exception {
        // b is committed first because both a's tester.yml and the top tester file embed b's
        // absolute path. Its compose file has an absolute host volume and a named volume, which
        // the merge rewrites under ./b.
        String b = TestRepos.commit(new File(tmp, "repos/b"), "dev",
                "docker-compose.yml", "version: '2.1'\nservices:\n  b:\n    container_name: bee\n    image: nginx:1\n"
                        + "    volumes:\n      - /var/lib/b:/data\n      - conf:/conf\n",
                "tester.yml", "name: b\n");
        // a sets restart: always and a relative volume so the merged file can be checked for their
        // removal and rewrite; run.sh records its working folder and the names of the running
        // containers.
        String a = TestRepos.commit(new File(tmp, "repos/a"), "main",
                "docker-compose.yml", "version: '2.1'\nservices:\n  a:\n    image: alpine:3\n    restart: always\n"
                        + "    volumes:\n      - ./data:/data\n",
                "tester.yml", "name: a\ndependencies:\n  - name: b\n    repository: " + b + "\n    branch: dev\n",
                "run.sh", "pwd > where.txt\ndocker ps --format '{{.Names}}' > ps.txt\n");
        File envDir = new File(tmp, "env");
        envDir.mkdirs();
        // keep_alive is quoted so YAML keeps it as a string rather than a boolean. The env entry
        // sh names the env folder, where the command then runs.
        Files.writeString(new File(tmp, "tester.yml").toPath(), "testingOn:\n  name: a\n  repository: " + a
                + "\n  branch: main\ndependencies:\n  - name: b\n    repository: " + b + "\n    branch: dev\n"
                + "commands:\n  - type: sh\n    args: [sh]\n    testFile: run.sh\n"
                + "env:\n  sh: " + envDir.getAbsolutePath() + "\n  keep_alive: \"" + keepAlive + "\"\n");
        // working.directory names a folder that stays unused, because the -w option in the
        // returned arguments overrides it.
        Files.writeString(new File(tmp, "test.properties").toPath(), "base.directory=" + tmp + "/base/\n"
                + "working.directory=" + tmp + "/unused\napp.yaml.file=tester.yml\n"
                + "watting.time.to.run.for.each.container=200\nwatting.time.to.run.for.all.container=5000\n");
        // Options come first, and the tester file path is the last argument.
        return new String[]{"-c", tmp + "/test.properties", "-w", tmp + "/working", tmp + "/tester.yml"};
    }
}
