/*
 * Declares an empty final class with no members.
 */
package ch.velrerio.expomelfapp.application;

public final class ExpomELFApplication_ComponentTreeDeps {
}
