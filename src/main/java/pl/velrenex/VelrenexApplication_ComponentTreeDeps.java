/*
 * Declares a public final class that has no fields, constructors or methods.
 */
package pl.velrenex;

public final class VelrenexApplication_ComponentTreeDeps {
}
