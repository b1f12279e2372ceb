/*
 * Carries one command entry: its type, argument list and test file.
 */
package com.taldelix.e2e.command;

import java.util.List;

import lombok.Data;

@Data
public class Command {
    private String type;
    private List<String> args;
    private String testFile;
}
