/*
 * Declares an empty type with no fields, constructors or methods.
 */
package com.taldelix.e2e.parser;

public class DatabaseConfiguration {
}
