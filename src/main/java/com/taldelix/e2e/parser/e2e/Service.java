/*
 * Holds one compose service entry, with fields named after compose keys; Lombok @Data gives
 * ComposerBuilder the accessors it uses to rewrite volumes and clear restart.
 */
package com.taldelix.e2e.parser.e2e;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Service {
    private String container_name;
    private List<String> dns;
    private Map<String,String> environment;
    private List<String> extra_hosts;
    private String image;
    private List<String> ports;
    private String restart;
    private List<String> volumes;
    private Map<String, Map<String,String>> depends_on;
}
