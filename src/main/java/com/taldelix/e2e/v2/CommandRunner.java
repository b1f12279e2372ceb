/*
 * Runs one test command as a child process. The process works in the folder that the config's env
 * map gives for the command's type, takes the resolved test file as its last argument, and fails
 * when it exits non-zero.
 */
package com.taldelix.e2e.v2;

import com.taldelix.e2e.command.Command;
import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.utility.Util;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class CommandRunner {

    private String basePath;

    private E2EConfig e2EConfig;

    public CommandRunner(E2EConfig e2EConfig,  String basePath) {
        this.e2EConfig = e2EConfig;
        this.basePath = basePath;
    }


    public void run(Command command) throws Exception {
        String type = command.getType();
        List<String> args = command.getArgs();
        String testFile = command.getTestFile();

        // For basePath /w/123, testing-on repo svc and testFile a.js, the appended argument
        // becomes /w/123/svc/a.js.
        if (testFile != null) testFile = basePath + File.separator + e2EConfig.getTestingOn().getName() + File.separator + testFile ;
        args.add(testFile);


        ProcessBuilder pb = new ProcessBuilder(args);
        pb.redirectErrorStream(true);

        pb.directory(new File(e2EConfig.getEnv().get(type)));


        try {
            Process process = pb.start();

            InputStream is = process.getInputStream();
            process.getErrorStream();

            // Standard error is merged into standard output, which is forwarded.
            Util.outputStream(is);
            // waitFor blocks until the process ends. Any non-zero exit code becomes an Exception,
            // which the catch below prints and rethrows.
            if (process.waitFor() != 0)
                throw new Exception("Command " + args + " exited with " + process.exitValue());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }
}
