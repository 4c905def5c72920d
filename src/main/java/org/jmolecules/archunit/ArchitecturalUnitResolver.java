package org.jmolecules.archunit;

import com.tngtech.archunit.core.domain.JavaClass;

import org.jspecify.annotations.Nullable;

/**
 * SPI to determine the {@link ArchitecturalUnits.ArchitecturalUnit} a {@link JavaClass} belongs to in case the
 * {@link org.jmolecules.stereotype.ArchitecturalUnit} annotations in the {@code package-info.java}s of the analyzed
 * packages do not cover determination requirements.
 * <p>
 * The verification rules in {@link JMoleculesArchitectureRules} consult a resolver instance to get notified about
 * architectural units a certain class belongs to.
 */
@FunctionalInterface
public interface ArchitecturalUnitResolver {

	/**
	 * A resolver that always returns {@code null} and thus makes verification rules use exclusively the architectural
	 * units declared via {@link org.jmolecules.stereotype.ArchitecturalUnit}-annotations.
	 */
	static ArchitecturalUnitResolver none() {
		// Every class maps to null, so this resolver never adds a unit of its own. Callers must
		// treat the null return as "no unit determined" and not as an error.
		return it -> null;
	}

	/**
	 * Returns the architectural unit that the given type belongs to or {@code null} if the unit cannot be determined.
	 */
	ArchitecturalUnits.@Nullable ArchitecturalUnit getUnitFor(JavaClass type);
}
