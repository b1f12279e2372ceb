/*
 * Checks that GitCommandRunner clones at the tag when one is set and at the branch otherwise,
 * reading f.txt from each clone to tell which commit was checked out.
 */
package com.taldelix.e2e.command.git;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldelix.e2e.TestRepos;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitCommandRunnerTest {

    private static String cloned(File tmp, String clone, String branch, String tag) throws Exception {
        // Each call clones into its own folder under tmp, so two clones never share a target.
        GitCommandRunner runner = new GitCommandRunner(tmp + "/" + clone, tmp + "/repo", "user", "secret");
        runner.setBranchName(branch);
        runner.setTagName(tag);
        runner.fetch();
        return Files.readString(new File(tmp + "/" + clone, "f.txt").toPath());
    }

    @Test
    void clonesAtTheTagWhenOneIsSetElseAtTheBranch(@TempDir File tmp) throws Exception {
        // The history gives f.txt three contents: tagged at v1, then main on main, then dev on a
        // dev branch made from main.
        TestRepos.commit(new File(tmp, "repo"), "main", "f.txt", "tagged");
        TestRepos.tag(new File(tmp, "repo"), "v1");
        TestRepos.commit(new File(tmp, "repo"), "main", "f.txt", "main");
        TestRepos.commit(new File(tmp, "repo"), "dev", "f.txt", "dev");

        assertEquals("tagged", cloned(tmp, "at-tag", "dev", "v1"));
        // An empty tag counts as unset, so the branch decides.
        assertEquals("dev", cloned(tmp, "at-branch", "dev", ""));
    }
}
