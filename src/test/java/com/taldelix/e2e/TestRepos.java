/*
 * Builds git repositories on disk for the tests, so every clone in them goes through a local path.
 * commit creates or extends a repository and returns the absolute path that tests put into tester
 * files as the repository value. tag marks the commit HEAD points to.
 */
package com.taldelix.e2e;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jgit.api.Git;

/**
 * Local git repositories for the tests, made with JGit and cloned by path.
 */
public class TestRepos {

    /**
     * Commits the files (name, content, name, content ...) on the branch, creating the repository
     * and the branch when they do not exist yet.
     */
    public static String commit(File dir, String branch, String... files) throws Exception {
        // An existing directory is opened as a repository; a new one is initialised with the
        // requested branch as its first branch.
        try (Git git = dir.exists() ? Git.open(dir) : Git.init().setDirectory(dir).setInitialBranch(branch).call()) {
            // An existing branch is checked out. With history but no such branch, the branch is
            // created from the current HEAD, so dev in GitCommandRunnerTest starts from main's
            // last commit. A fresh repository has no HEAD commit and needs neither, and its first
            // commit lands on the initial branch.
            if (git.getRepository().resolve(branch) != null) {
                git.checkout().setName(branch).call();
            } else if (git.getRepository().resolve("HEAD") != null) {
                git.checkout().setCreateBranch(true).setName(branch).call();
            }
            // files alternate name and content, so an odd count fails at files[i + 1].
            for (int i = 0; i < files.length; i += 2) {
                Files.writeString(new File(dir, files[i]).toPath(), files[i + 1]);
                git.add().addFilepattern(files[i]).call();
            }
            // Author and committer are given explicitly, so the commit does not depend on the
            // machine's git identity.
            git.commit().setMessage("test").setAuthor("test", "test@localhost").setCommitter("test", "test@localhost").call();
        }
        return dir.getAbsolutePath();
    }

    public static void tag(File dir, String tag) throws Exception {
        try (Git git = Git.open(dir)) {
            // Tags the commit HEAD points to, so call it right after the commit that should carry
            // the tag.
            git.tag().setName(tag).call();
        }
    }
}
