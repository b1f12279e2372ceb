/*
 * Names the action kinds; DatabaseCommandRunner compares an instruction's action type string
 * against DATABASE.name().
 */
package com.taldelix.e2e.command;

public enum ActionType {
    GIT_CLONE,
    SVN_CHECKOUT,
    RUN_JMETER,
    DATABASE,
    RUN_SELENIUM,
}
