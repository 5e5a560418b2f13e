/*
 * Describes a class binding that reports its target class, its dependencies and a parent binding.
 */
package app.binding;

import app.dependency.Dependency;

public interface ClassBinding {
    Dependency[] getDependencies();

    ClassBinding getParent();

    Class<?> getTargetType();
}
