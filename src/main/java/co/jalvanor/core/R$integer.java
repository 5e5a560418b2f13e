/*
 * Empty final class with an empty body: no fields, methods or types.
 */
package co.jalvanor.core;

public final class R$integer {
}
