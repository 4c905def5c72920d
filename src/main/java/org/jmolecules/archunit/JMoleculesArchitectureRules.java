package org.jmolecules.archunit;

import com.tngtech.archunit.core.domain.JavaClass;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * ArchUnit rules to verify hexagonal, layered and onion architecture.
 */
public final class JMoleculesArchitectureRules {

	private JMoleculesArchitectureRules() {}

	/**
	 * Determines whether a {@link JavaClass} carries a stereotype.
	 */
	@FunctionalInterface
	public interface StereotypeLookup {

		/**
		 * Returns a {@link StereotypeLookup} that considers a type to carry a stereotype if the type itself, a class
		 * enclosing it, its package or any parent package is annotated or meta-annotated with the stereotype annotation.
		 */
		static StereotypeLookup defaultLookup() {

			return (type, annotation) -> Stream.iterate(type, Objects::nonNull, it -> it.getEnclosingClass().orElse(null))
					.anyMatch(it -> it.isMetaAnnotatedWith(annotation))
					|| Stream.iterate(type.getPackage(), Objects::nonNull, it -> it.getParent().orElse(null))
							.anyMatch(it -> it.isMetaAnnotatedWith(annotation));
		}

		/**
		 * Returns whether the given type carries the stereotype expressed by the annotation of the given fully qualified
		 * type name.
		 *
		 * @param type must not be {@literal null}.
		 * @param annotation the fully qualified name of the stereotype annotation, must not be {@literal null}.
		 */
		boolean hasStereotype(JavaClass type, String annotation);
	}

	/**
	 * How thoroughly to verify hexagonal architecture.
	 */
	public enum VerificationDepth {

		/**
		 * Only verifies that the application and its ports do not depend on any adapter.
		 */
		LENIENT,

		/**
		 * Also verifies that the primary and the secondary side do not depend on each other.
		 */
		STRICT;
	}
}
