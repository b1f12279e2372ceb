/*
 * Chooses the runner for a parsed instruction set by its action type.
 */
package com.taldelix.e2e.parser;

import com.taldelix.e2e.command.CommandRunner;
import com.taldelix.e2e.command.database.DatabaseCommandRunner;
import com.taldelix.e2e.command.shell.ShellCommandRunner;

public class CommandRunnerFactory {
  private InstructionSet instructionSet;

  public CommandRunnerFactory(InstructionSet instructionSet) {
    this.instructionSet = instructionSet;
  }

  /**
   * Matching is exact and case-sensitive; a null action type throws NullPointerException, while
   * GIT or any other type returns null, so callers must check.
   */
  public CommandRunner getCommand() {
    if (instructionSet.getActionType().equals("DATABASE")) {
      return new DatabaseCommandRunner(instructionSet);
    } else if (instructionSet.getActionType().equals("GIT")) {
      // GIT actions have no runner
    } else if (instructionSet.getActionType().equals("SHELL")) {
      return new ShellCommandRunner(instructionSet);
    }
    return null;
  }
}
