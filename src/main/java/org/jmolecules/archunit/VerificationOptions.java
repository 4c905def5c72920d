package org.jmolecules.archunit;

import com.tngtech.archunit.base.DescribedPredicate;
import com.tngtech.archunit.core.domain.JavaClass;

import org.jmolecules.archunit.JMoleculesArchitectureRules.StereotypeLookup;
import org.jmolecules.spring.util.Assert;
import org.jspecify.annotations.Nullable;

/**
 * {@code VerificationOptions} are used to configure verification of architecture style.
 * <p>
 * It makes the following configuration knobs available:
 *
 * <ul>
 * <li>Stereotype meta annotations: provide an alternative {@link StereotypeLookup} to consult when determining
 * stereotyped classes.
 * <li>Types in Scope ({@link #withScope(DescribedPredicate)}): restrict the classes the verification rule
 * should be applied to by declaring a {@link JavaClass}-predicate. This is useful to exclude certain classes from
 * verification right at the beginning.
 * </ul>
 *
 */
public abstract class VerificationOptions<T extends VerificationOptions<T>> {

	/**
	 * Fields are final and every with method returns a new instance, so options can be shared and
	 * reused.
	 */
	private final StereotypeLookup stereotypeLookup;
	private final @Nullable DescribedPredicate<JavaClass> scope;

	VerificationOptions(StereotypeLookup stereotypeLookup, @Nullable DescribedPredicate<JavaClass> scope) {

		this.stereotypeLookup = stereotypeLookup;
		// Scope may be null here, but withScope rejects null, so a null scope can only come from a
		// constructor.
		this.scope = scope;
	}

	/**
	 * Registers the given {@link StereotypeLookup} to be consulted when determining the stereotyped types to rules need
	 * to be validated for.
	 *
	 * @param stereotypeLookup must not be {@literal null}.
	 */
	public T withStereotypeLookup(StereotypeLookup stereotypeLookup) {

		Assert.notNull(stereotypeLookup, "StereotypeLookup must not be null!");

		// Delegates to the subclass with so subclass-specific settings are preserved; the current
		// scope is kept.
		return with(stereotypeLookup, scope);
	}

	/**
	 * Returns a new instance of this {@link VerificationOptions} with the given {@link DescribedPredicate} declared as
	 * scope, effectively restricting rule validation to matching classes. This is useful to e.g. exclude all types that
	 * are located in the given scope from validation by using {@link DescribedPredicate#not(DescribedPredicate)}.
	 *
	 * @param scope a {@link DescribedPredicate} to validate classes upfront to the validation of rules.
	 */
	public T withScope(DescribedPredicate<JavaClass> scope) {

		Assert.notNull(scope, "Scope must not be null!");

		// Replaces any earlier scope rather than combining with it.
		return with(stereotypeLookup, scope);
	}

	/**
	 * Creates a new instance of restricted {@link VerificationOptions}.
	 */
	abstract T with(StereotypeLookup stereotypeLookup, @Nullable DescribedPredicate<JavaClass> scope);

	/**
	 * Returns the {@link StereotypeLookup} to consult when determining stereotyped classes.
	 */
	StereotypeLookup getStereotypeLookup() {
		return stereotypeLookup;
	}

	/**
	 * Returns a predicate to filter only the types to have verification rules applied to.
	 */
	@Nullable
	DescribedPredicate<JavaClass> getScope() {
		return scope;
	}
}
