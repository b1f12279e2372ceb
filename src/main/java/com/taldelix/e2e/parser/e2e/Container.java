/*
 * Holds a container's image, status and name, set together by the all-arguments constructor.
 */
package com.taldelix.e2e.parser.e2e;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Container {
    private String image;
    private String status;
    private String name;
}
