/*
 * Extends Robolectric's runner only to change which classes its sandbox class loader takes over.
 * createClassLoaderConfig reads every field of the default InstrumentationConfiguration by
 * reflection and passes them to a subclass whose shouldAcquire also accepts javax.microedition
 * classes, except the khronos package. get relies on those private field names and wraps any
 * lookup failure in IllegalStateException.
 */
package com.game.core;

import java.lang.reflect.Field;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes in its sandbox, so the platform layer in
 * javax.microedition would see the plain android jar instead of the sandbox's. This runner loads
 * that package in the sandbox as well; everything else is Robolectric's own configuration.
 */
public class GameTestRunner extends RobolectricTestRunner {

	public GameTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration base = super.createClassLoaderConfig(method);
		// The arguments must follow the superclass constructor order exactly, because all but the
		// map and the string are raw collections and would compile in any order.
		return new Config(get(base, "classNameTranslations"), get(base, "interceptedMethods"), get(base, "instrumentedPackages"),
				get(base, "instrumentedClasses"), get(base, "classesToNotAcquire"), get(base, "packagesToNotAcquire"),
				get(base, "classesToNotInstrument"), get(base, "packagesToNotInstrument"), get(base, "classesToNotInstrumentRegex"));
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(InstrumentationConfiguration config, String name) {
		try {
			Field field = InstrumentationConfiguration.class.getDeclaredField(name);
			// The fields are private, so access is forced before reading.
			field.setAccessible(true);
			return (T) field.get(config);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static class Config extends InstrumentationConfiguration {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		Config(java.util.Map translations, java.util.Collection intercepted, java.util.Collection packages,
				java.util.Collection classes, java.util.Collection notAcquired, java.util.Collection packagesNotAcquired,
				java.util.Collection notInstrumented, java.util.Collection packagesNotInstrumented, String notInstrumentedRegex) {
			super(translations, intercepted, packages, classes, notAcquired, packagesNotAcquired, notInstrumented,
					packagesNotInstrumented, notInstrumentedRegex);
		}

		@Override
		public boolean shouldAcquire(String name) {
			// && binds before ||, so khronos classes fall back to Robolectric's own rule, as does
			// every class outside javax.microedition.
			return name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
					|| super.shouldAcquire(name);
		}
	}
}
