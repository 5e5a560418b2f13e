/*
 * Empty final class in this package, declaring no fields or methods.
 */
package co.jalvanor.lib;

public final class R$string {
}
