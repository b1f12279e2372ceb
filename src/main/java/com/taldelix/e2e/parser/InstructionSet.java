/*
 * One YAML-mapped step with optional nested pre and post steps; Lombok @Data generates its
 * accessors.
 */
package com.taldelix.e2e.parser;

import lombok.Data;

import java.util.List;

@Data
public class InstructionSet {
  private int order;
  private String actionType;
  private String name;
  private String scriptRunner;
  private String filename;
  private List<InstructionSet> pre;
  private String command;
  private DBConfig dbConfig;
  private GitConfig gitConfig;
  private String baseDirectory;
  private DBConfig mongoConfig;
  private List<InstructionSet> post;

  /**
   * Null and empty lists both count as no pre steps; hasPostJob uses the same rule.
   */
  public boolean hasPreJob() {
    return pre != null && pre.size() > 0;
  }

  public boolean hasPostJob() {
    return post != null && post.size() > 0;
  }
}
