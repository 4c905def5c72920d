package org.jmolecules.archunit;

import com.tngtech.archunit.base.DescribedPredicate;
import com.tngtech.archunit.core.domain.JavaClass;

import java.util.Set;

import org.jmolecules.architecture.layered.Layered;
import org.jmolecules.architecture.layered.Layered.Exposure;
import org.jmolecules.architecture.layered.Layered.Referrer;
import org.jmolecules.archunit.JMoleculesArchitectureRules.StereotypeLookup;
import org.jspecify.annotations.Nullable;

/**
 * Options for configuring verification of the canonical rules for layered architecture.
 *
 */
public final class LayeredVerificationOptions extends UnitAwareVerificationOptions<LayeredVerificationOptions> {

	/**
	 * Both sets name APPLICATION and DOMAIN as enum constant names. keys() stores Enum.name(), so
	 * these strings must match the Layered.Exposure and Layered.Referrer constants.
	 */
	private static final LayeredVerificationOptions DEFAULTS = new LayeredVerificationOptions(
			StereotypeLookup.defaultLookup(),
			null,
			Set.of("APPLICATION", "DOMAIN"),
			Set.of("APPLICATION", "DOMAIN"),
			null,
			false);

	/**
	 * Private, so instances come only from defaults() and from the with methods, each of which
	 * builds a new instance.
	 */
	private LayeredVerificationOptions(StereotypeLookup stereotypeLookup, @Nullable DescribedPredicate<JavaClass> scope,
			@Nullable Set<String> exposure, @Nullable Set<String> referrers, @Nullable ArchitecturalUnitResolver unitResolver,
			boolean directApplicationAccess) {

		super(stereotypeLookup, scope, exposure, referrers, unitResolver, directApplicationAccess);
	}

	/**
	 * Returns the default set of verification options.
	 *
	 */
	public static LayeredVerificationOptions defaults() {
		return DEFAULTS;
	}

	/**
	 * Configures the {@link Layered.Exposure}s to be interpreted when inspecting interactions into or between
	 * {@link Layered.Referrer}-classified applications and domain layer components. Defaults to
	 * {@code Exposure.APPLICATION} and {@code Exposure.DOMAIN}.
	 *
	 * @param exposure the {@link Layered.Exposure}s to be interpreted.
	 */
	public LayeredVerificationOptions withExposure(Exposure... exposure) {
		// Replaces the current exposure set entirely. An empty argument list is rejected by
		// keys().
		return withExposureKeys(exposure);
	}

	/**
	 * Configures the {@link Layered.Referrer}-classified components to be inspected to allow access to elements
	 * annotated or type-annotated with the {@link Layered.Exposure}s configured. Defaults to
	 * {@code Referrer.APPLICATION} and {@code Referrer.DOMAIN}.
	 *
	 * @param referrers the {@link Layered.Referrer}s to be inspected.
	 */
	public LayeredVerificationOptions withReferrers(Referrer... referrers) {
		return withReferrerKeys(referrers);
	}

	/**
	 * Adds additional {@link Layered.Exposure}s to the current set.
	 *
	 * @param exposure the {@link Layered.Exposure}s to be added to the current set.
	 */
	public LayeredVerificationOptions withAdditionalExposure(Exposure... exposure) {
		// Unioned with the current set. If the current set is null, the additions are dropped.
		return withAdditionalExposureKeys(exposure);
	}

	/**
	 * Adds additional {@link Layered.Referrer}-classified components to be inspected.
	 *
	 * @param referrers the {@link Layered.Referrer}s to be added to the current set.
	 */
	public LayeredVerificationOptions withAdditionalReferrers(Referrer... referrers) {
		return withAdditionalReferrerKeys(referrers);
	}

	/**
	 * Enables direct application access.
	 */
	public LayeredVerificationOptions withDirectApplicationAccess() {
		return withDirectApplicationAccess(true);
	}

	/**
	 * Disables direct application access again (default behavior).
	 */
	public LayeredVerificationOptions withoutDirectApplicationAccess() {
		return withDirectApplicationAccess(false);
	}

	/* (non-Javadoc)
	 * @see org.jmolecules.archunit.UnitAwareVerificationOptions#with(StereotypeLookup, DescribedPredicate, Set, Set, ArchitecturalUnitResolver, boolean)
	 */
	@Override
	LayeredVerificationOptions with(StereotypeLookup stereotypeLookup, @Nullable DescribedPredicate<JavaClass> scope,
			@Nullable Set<String> exposure, @Nullable Set<String> referrers, @Nullable ArchitecturalUnitResolver unitResolver,
			boolean directApplicationAccess) {

		// Layered options hold no state beyond the base class, so every field is passed straight
		// through.
		return new LayeredVerificationOptions(stereotypeLookup, scope, exposure, referrers, unitResolver,
				directApplicationAccess);
	}
}
