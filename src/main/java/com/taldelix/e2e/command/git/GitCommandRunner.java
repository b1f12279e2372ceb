/*
 * Clones one repository into a local directory through JGit. The directory, URI and credentials
 * are fixed at construction. Branch and tag are set afterwards through the generated setters and
 * read only when fetch runs, so they must be set before the call. A GitAPIException is logged and
 * its stack trace printed, and fetch returns normally either way.
 */
package com.taldelix.e2e.command.git;

import java.io.File;

import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lombok.Data;

/**
 * Clones a git repository into a directory, at the tag when one is set, else at the branch when one
 * is set.
 */
@Data
public class GitCommandRunner {
    private static final Logger logger = LoggerFactory.getLogger(GitCommandRunner.class);

    private final String directory;
    private final String uri;
    private final String username;
    private final String password;
    private String branchName;
    private String tagName;

    public void fetch() {
        CloneCommand clone = Git.cloneRepository().setURI(uri).setDirectory(new File(directory));

        // A set tag wins over a set branch: with tag v1 and branch dev, GitCommandRunnerTest gets
        // the v1 content. Null or empty counts as unset, and with neither set no branch is given
        // to the clone.
        if (tagName != null && !"".equals(tagName)) {
            clone.setBranch(tagName);
        } else if (branchName != null && !"".equals(branchName)) {
            clone.setBranch(branchName);
        }

        // A credentials provider is attached only when both values are non-null.
        if (username != null && password != null) {
            clone.setCredentialsProvider(new UsernamePasswordCredentialsProvider(username, password));
        }

        logger.info("MHLOG:: cloning " + uri + " into " + directory);
        // The try-with-resources closes the returned Git handle at once, so only the checked-out
        // files on disk remain.
        try (Git git = clone.call()) {
            logger.info("MHLOG:: cloned into " + directory);
        } catch (GitAPIException e) {
            logger.info("MHLOG:: clone failed " + e.getMessage());
            e.printStackTrace();
        }
    }
}
