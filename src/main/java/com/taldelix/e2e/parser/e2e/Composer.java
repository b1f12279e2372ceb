/*
 * Maps each service name of a compose file to its Service settings.
 */
package com.taldelix.e2e.parser.e2e;

import java.util.Map;

import lombok.Data;

@Data
public class Composer {
    private Map<String, Service> services;
}
