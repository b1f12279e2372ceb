/*
 * Reads a YAML file into an InstructionSet or an E2EConfig through Jackson, with a new mapper per
 * call.
 */
package com.taldelix.e2e.parser;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;

public class YAMLParser {

  public static InstructionSet parse(String filepath) {
    ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

    InstructionSet instructionSet = null;
    // Missing, unreadable or unmappable files raise IOException, which is only printed, so the
    // caller gets null.
    try {
      instructionSet = mapper.readValue(new File(filepath), InstructionSet.class);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return instructionSet;
  }

  public static E2EConfig parseE2E(String filepath) {
    System.out.println("Parsing " + filepath);
    ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

    E2EConfig e2EConfig = null;
    try {
      // Same rule here: failure prints a stack trace and returns null.
      e2EConfig = mapper.readValue(new File(filepath), E2EConfig.class);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return e2EConfig;
  }
}
