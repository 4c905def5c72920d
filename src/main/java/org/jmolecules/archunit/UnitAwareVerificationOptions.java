/*
 * Holds the exposure keys, referrer keys, optional unit resolver and direct-application-access
 * flag shared by the layered, onion and hexagonal option classes, on top of the lookup and scope
 * kept by the base class. Instances are immutable: every with method here copies the current
 * values into the abstract six-argument with, which each subclass implements by calling its own
 * constructor, so callers must keep the returned instance. Enum arguments are stored only as their
 * constant names, so one storage shape serves each style's own Exposure and Referrer enums.
 */
package org.jmolecules.archunit;

import com.tngtech.archunit.base.DescribedPredicate;
import com.tngtech.archunit.core.domain.JavaClass;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jmolecules.archunit.JMoleculesArchitectureRules.StereotypeLookup;
import org.jmolecules.spring.util.Assert;
import org.jspecify.annotations.Nullable;

/**
 * Abstract base class for architectural styles that refer to {@link ArchitecturalUnits.ArchitecturalUnit}s.
 *
 */
public abstract class UnitAwareVerificationOptions<SELF extends UnitAwareVerificationOptions<SELF>>
		extends VerificationOptions<SELF> {

	/**
	 * Holds enum constant names such as APPLICATION rather than enum values.
	 */
	private final @Nullable Set<String> exposure;
	private final @Nullable Set<String> referrers;
	private final @Nullable ArchitecturalUnitResolver unitResolver;
	private final boolean directApplicationAccess;

	/**
	 * Package-private, so only subclasses in this package build instances, each passing its own
	 * defaults.
	 */
	UnitAwareVerificationOptions(StereotypeLookup stereotypeLookup, @Nullable DescribedPredicate<JavaClass> scope,
			@Nullable Set<String> exposure, @Nullable Set<String> referrers,
			@Nullable ArchitecturalUnitResolver unitResolver, boolean directApplicationAccess) {

		super(stereotypeLookup, scope);

		this.exposure = exposure;
		this.referrers = referrers;
		this.unitResolver = unitResolver;
		this.directApplicationAccess = directApplicationAccess;
	}

	/**
	 * Registers the given {@link ArchitecturalUnitResolver} to be consulted to determine the
	 * {@link ArchitecturalUnits.ArchitecturalUnit} that an arbitrary {@link JavaClass} belongs to if not explicitly
	 * declared in {@code package-info.java}s.
	 *
	 * @param unitResolver a resolver consulted for architectural unit determination. Must not be {@literal null}.
	 */
	public SELF withUnitResolver(ArchitecturalUnitResolver unitResolver) {

		Assert.notNull(unitResolver, "ArchitecturalUnitResolver must not be null!");

		return with(getStereotypeLookup(), getScope(), exposure, referrers, unitResolver, directApplicationAccess);
	}

	/**
	 * Creates a new instance of restricted {@link VerificationOptions}.
	 */
	abstract SELF with(StereotypeLookup stereotypeLookup, @Nullable DescribedPredicate<JavaClass> scope,
			@Nullable Set<String> exposure, @Nullable Set<String> referrers,
			@Nullable ArchitecturalUnitResolver unitResolver, boolean directApplicationAccess);

	/* (non-Javadoc)
	 * @see org.jmolecules.archunit.VerificationOptions#with(StereotypeLookup, DescribedPredicate)
	 */
	@Override
	SELF with(StereotypeLookup stereotypeLookup, @Nullable DescribedPredicate<JavaClass> scope) {

		// Changing lookup or scope through the base class keeps all four unit-aware settings, so
		// withScope does not reset exposure or referrers.
		return with(stereotypeLookup, scope, exposure, referrers, unitResolver, directApplicationAccess);
	}

	SELF withExposureKeys(Object[] values) {

		// Replaces the exposure set outright, dropping the previous keys, defaults included.
		return with(getStereotypeLookup(), getScope(), keys(values), referrers, unitResolver, directApplicationAccess);
	}

	SELF withReferrerKeys(Object[] values) {

		return with(getStereotypeLookup(), getScope(), exposure, keys(values), unitResolver,
				directApplicationAccess);
	}

	SELF withAdditionalExposureKeys(Object[] values) {

		return with(getStereotypeLookup(), getScope(), merge(exposure, keys(values)), referrers,
				unitResolver, directApplicationAccess);
	}

	SELF withAdditionalReferrerKeys(Object[] values) {

		return with(getStereotypeLookup(), getScope(), exposure, merge(referrers, keys(values)),
				unitResolver, directApplicationAccess);
	}

	/**
	 * A union of both sets with duplicates collapsed, e.g. {APPLICATION, DOMAIN} plus DOMAIN still
	 * yields two keys.
	 */
	private static @Nullable Set<String> merge(@Nullable Set<String> current, Set<String> additional) {

		// With no current set, null stays null and the added keys are discarded.
		if (current == null) {
			return null;
		}

		return Stream.concat(current.stream(), additional.stream())
				.collect(Collectors.toUnmodifiableSet());
	}

	/**
	 * Backs the public enable and disable methods of each subclass.
	 */
	SELF withDirectApplicationAccess(boolean enabled) {

		return with(getStereotypeLookup(), getScope(), exposure, referrers, unitResolver, enabled);
	}

	private static Set<String> keys(Object[] values) {

		// Rejects an empty array, so calling withExposure() with no arguments fails.
		Assert.notEmpty(values, "Values must not be null or empty!");

		return Arrays.stream(values)
				.map(it -> ((Enum<?>) it).name())
				.collect(Collectors.toUnmodifiableSet());
	}

	@Nullable
	Set<String> getExposure() {
		return exposure;
	}

	@Nullable
	Set<String> getReferrers() {
		return referrers;
	}

	@Nullable
	ArchitecturalUnitResolver getUnitResolver() {
		return unitResolver;
	}

	boolean isDirectApplicationAccess() {
		return directApplicationAccess;
	}
}
