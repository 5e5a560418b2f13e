/*
 * Builds each Initializer class's result once and caches it, first building that class's declared
 * dependencies depth-first. getInstance hands out one process-wide instance bound to the
 * application context. initialize holds the shared lock for the whole recursive walk. It uses the
 * caller's dependencies set as the stack of classes now being built, to detect cycles, and puts
 * each finished result into components so later calls return it directly.
 */
package app.startup;

import android.content.Context;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {
	public static final Object lock = new Object();
	public static volatile AppInitializer instance;

	public final Context appContext;
	public final Set<Class<? extends Initializer<?>>> initializers;
	public final Map<Class<?>, Object> components;

	public AppInitializer(Context context) {
		appContext = context.getApplicationContext();
		initializers = new HashSet<Class<? extends Initializer<?>>>();
		components = new HashMap<Class<?>, Object>();
	}

	/**
	 * Double-checked creation: only the first caller's context is used, and later contexts are
	 * ignored.
	 */
	public static AppInitializer getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new AppInitializer(context);
				}
			}
		}

		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> T initialize(Class<? extends Initializer<?>> component, Set<Class<?>> dependencies) {
		Object result;
		// Java monitors are reentrant, so the recursive calls below re-enter this lock on the same
		// thread.
		synchronized (lock) {
			boolean isTracingEnabled = Trace.isEnabled();
			try {
				if (isTracingEnabled) {
					Trace.beginSection(component.getSimpleName());
				}

				// Example: if A depends on B and B depends on A, initialize(A) adds A, recurses
				// into B and adds B, then finds A still in the set and throws.
				if (dependencies.contains(component)) {
					String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
					throw new IllegalStateException(message);
				}

				if (components.containsKey(component)) {
					result = components.get(component);
				} else {
					dependencies.add(component);
					try {
						// The class needs a no-argument constructor, and reflection failures end
						// up in the catch below.
						Initializer<?> initializer = component.getDeclaredConstructor().newInstance();

						List<Class<? extends Initializer<?>>> dependencyClasses = initializer.dependencies();

						if (!dependencyClasses.isEmpty()) {
							for (Class<? extends Initializer<?>> dependencyClass : dependencyClasses) {
								if (!components.containsKey(dependencyClass)) {
									initialize(dependencyClass, dependencies);
								}
							}
						}

						result = initializer.create(appContext);
						// The class leaves the stack only after a successful create, so reaching
						// it again later from another branch is not taken as a cycle.
						dependencies.remove(component);
						components.put(component, result);
					} catch (Throwable throwable) {
						// Nested failures pass through each enclosing level's catch, so they
						// arrive wrapped once per level.
						throw new StartupException(throwable);
					}
				}
			} finally {
				Trace.endSection();
			}

			return (T) result;
		}
	}
}
