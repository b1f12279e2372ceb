/*
 * Checks getDependencyName: the name alone, then the name with the branch appended, then with the
 * tag in place of the branch once a tag is set.
 */
package com.taldelix.e2e.processor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.taldelix.e2e.parser.e2e.Dependency;

import org.junit.jupiter.api.Test;

class DependencyValidatorTest {

    @Test
    void namesADependencyByItsTagElseItsBranch() {
        Dependency dependency = new Dependency();
        dependency.setName("svc");
        assertEquals("svc", new DependencyValidator().getDependencyName(dependency));
        dependency.setBranch("dev");
        assertEquals("svcdev", new DependencyValidator().getDependencyName(dependency));
        // With both set the tag wins: svc and v1 give svcv1, not svcdev.
        dependency.setTag("v1");
        assertEquals("svcv1", new DependencyValidator().getDependencyName(dependency));
    }
}
