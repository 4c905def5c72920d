package org.jmolecules.archunit;

import com.tngtech.archunit.base.DescribedPredicate;
import com.tngtech.archunit.core.domain.JavaClass;

import java.util.Set;

import org.jmolecules.architecture.onion.Onion;
import org.jmolecules.architecture.onion.Onion.Exposure;
import org.jmolecules.architecture.onion.Onion.Referrer;
import org.jmolecules.archunit.JMoleculesArchitectureRules.StereotypeLookup;
import org.jspecify.annotations.Nullable;

/**
 * Options for configuring verification of the canonical rules for onion architecture.
 *
 */
public final class OnionVerificationOptions extends UnitAwareVerificationOptions<OnionVerificationOptions> {

	/**
	 * Exposure and referrers both default to the INFRASTRUCTURE constant name. The sets are
	 * unmodifiable, so this shared instance never changes.
	 */
	private static final OnionVerificationOptions DEFAULTS = new OnionVerificationOptions(
			StereotypeLookup.defaultLookup(),
			null,
			Set.of("INFRASTRUCTURE"),
			Set.of("INFRASTRUCTURE"),
			null,
			false);

	/**
	 * Private, so instances come only from defaults() and the with methods.
	 */
	private OnionVerificationOptions(StereotypeLookup stereotypeLookup,
			@Nullable DescribedPredicate<JavaClass> scope, @Nullable Set<String> exposure,
			@Nullable Set<String> referrers, @Nullable ArchitecturalUnitResolver unitResolver,
			boolean directApplicationAccess) {

		super(stereotypeLookup, scope, exposure, referrers, unitResolver, directApplicationAccess);
	}

	/**
	 * Returns the default set of verification options.
	 *
	 */
	public static OnionVerificationOptions defaults() {
		return DEFAULTS;
	}

	/**
	 * Configures the {@link Onion.Exposure}s to be interpreted when inspecting interactions into or between
	 * {@link Onion.Referrer}-classified components. Defaults to {@code Exposure.INFRASTRUCTURE}.
	 *
	 * @param exposure the {@link Onion.Exposure}s to be interpreted.
	 */
	public OnionVerificationOptions withExposure(Exposure... exposure) {
		// Replaces the current exposure set. An empty argument list is rejected by keys().
		return withExposureKeys(exposure);
	}

	/**
	 * Configures the {@link Onion.Referrer}-classified components to be inspected to allow access to elements
	 * annotated or type-annotated with the {@link Onion.Exposure}s configured. Defaults to
	 * {@code Referrer.INFRASTRUCTURE}.
	 *
	 * @param referrers the {@link Onion.Referrer}s to be inspected.
	 */
	public OnionVerificationOptions withReferrers(Referrer... referrers) {
		return withReferrerKeys(referrers);
	}

	/**
	 * Adds additional {@link Onion.Exposure}s to the current set.
	 *
	 * @param exposure the {@link Onion.Exposure}s to be added to the current set.
	 */
	public OnionVerificationOptions withAdditionalExposure(Exposure... exposure) {
		// Unioned with the current set. A null current set stays null and the additions are
		// dropped.
		return withAdditionalExposureKeys(exposure);
	}

	/**
	 * Adds additional {@link Onion.Referrer}-classified components to be inspected.
	 *
	 * @param referrers the {@link Onion.Referrer}s to be added to the current set.
	 */
	public OnionVerificationOptions withAdditionalReferrers(Referrer... referrers) {
		return withAdditionalReferrerKeys(referrers);
	}

	/**
	 * Enables direct application access.
	 */
	public OnionVerificationOptions withDirectApplicationAccess() {
		return withDirectApplicationAccess(true);
	}

	/**
	 * Disables direct application access again (default behavior).
	 */
	public OnionVerificationOptions withoutDirectApplicationAccess() {
		return withDirectApplicationAccess(false);
	}

	/* (non-Javadoc)
	 * @see org.jmolecules.archunit.UnitAwareVerificationOptions#with(StereotypeLookup, DescribedPredicate, Set, Set, ArchitecturalUnitResolver, boolean)
	 */
	@Override
	OnionVerificationOptions with(StereotypeLookup stereotypeLookup,
			@Nullable DescribedPredicate<JavaClass> scope,
			@Nullable Set<String> exposure,
			@Nullable Set<String> referrers,
			@Nullable ArchitecturalUnitResolver unitResolver,
			boolean directApplicationAccess) {

		// Onion options hold no extra state, so every value is passed straight through to a new
		// instance.
		return new OnionVerificationOptions(stereotypeLookup, scope, exposure, referrers, unitResolver,
				directApplicationAccess);
	}
}
