package org.jmolecules.archunit;

import com.tngtech.archunit.base.DescribedPredicate;
import com.tngtech.archunit.core.domain.JavaClass;

import java.util.Set;

import org.jmolecules.architecture.hexagonal.Hexagon;
import org.jmolecules.architecture.hexagonal.Hexagon.Exposure;
import org.jmolecules.architecture.hexagonal.Hexagon.Referrer;
import org.jmolecules.archunit.JMoleculesArchitectureRules.StereotypeLookup;
import org.jmolecules.archunit.JMoleculesArchitectureRules.VerificationDepth;
import org.jmolecules.spring.util.Assert;
import org.jspecify.annotations.Nullable;

/**
 * Options for configuring verification of the canonical rules for hexagonal architecture.
 *
 */
public final class HexagonalVerificationOptions
		extends UnitAwareVerificationOptions<HexagonalVerificationOptions> {

	/**
	 * A single shared instance works because every with method returns a new instance and Set.of
	 * sets are unmodifiable. The set entries are enum constant names, matching what keys()
	 * produces from Exposure and Referrer values.
	 */
	private static final HexagonalVerificationOptions DEFAULTS = new HexagonalVerificationOptions(
			StereotypeLookup.defaultLookup(),
			null,
			Set.of("PRIMARY_ADAPTERS"),
			Set.of("SECONDARY_ADAPTERS"),
			null,
			false,
			JMoleculesArchitectureRules.VerificationDepth.STRICT);

	/**
	 * Depth is specific to hexagonal verification and is not part of the generic with signature,
	 * so the override below has to carry it over.
	 */
	private final VerificationDepth depth;

	private HexagonalVerificationOptions(StereotypeLookup stereotypeLookup,
			@Nullable DescribedPredicate<JavaClass> scope, @Nullable Set<String> exposure,
			@Nullable Set<String> referrers, @Nullable ArchitecturalUnitResolver unitResolver,
			boolean directApplicationAccess, VerificationDepth depth) {

		super(stereotypeLookup, scope, exposure, referrers, unitResolver, directApplicationAccess);

		this.depth = depth;
	}

	/**
	 * Returns the default set of verification options.
	 *
	 */
	public static HexagonalVerificationOptions defaults() {
		return DEFAULTS;
	}

	/**
	 * Returns the {@code VerificationOptions} using the given {@link VerificationDepth}.
	 */
	public HexagonalVerificationOptions withDepth(VerificationDepth depth) {

		Assert.notNull(depth, "VerificationDepth must not be null!");

		// Copies every other setting, so only the depth changes.
		return new HexagonalVerificationOptions(getStereotypeLookup(), getScope(), getExposure(),
				getReferrers(), getUnitResolver(), isDirectApplicationAccess(), depth);
	}

	/**
	 * Configures the {@link Hexagon.Exposure}s to be interpreted when inspecting interactions into or between
	 * {@link Hexagon.Referrer}-classified components. Defaults to {@code PRIMARY_ADAPTERS}.
	 *
	 * @param exposure the {@link Hexagon.Exposure}s to be interpreted.
	 */
	public HexagonalVerificationOptions withExposure(Exposure... exposure) {
		// Replaces the current exposure set instead of extending it. An empty argument list is
		// rejected by keys().
		return withExposureKeys(exposure);
	}

	/**
	 * Configures the {@link Hexagon.Referrer}-classified components to be inspected to allow access to elements
	 * annotated or type-annotated with the {@link Hexagon.Exposure}s configured. Defaults to
	 * {@code SECONDARY_ADAPTERS}.
	 *
	 * @param referrers the {@link Hexagon.Referrer}s to be inspected.
	 */
	public HexagonalVerificationOptions withReferrers(Referrer... referrers) {
		return withReferrerKeys(referrers);
	}

	/**
	 * Adds additional {@link Hexagon.Exposure}s to the current set.
	 *
	 * @param exposure the {@link Hexagon.Exposure}s to be added to the current set.
	 */
	public HexagonalVerificationOptions withAdditionalExposure(Exposure... exposure) {
		// Additions are unioned with the current set. If the current set is null, merge returns
		// null and the additions are dropped.
		return withAdditionalExposureKeys(exposure);
	}

	/**
	 * Adds additional {@link Hexagon.Referrer}-classified components to be inspected.
	 *
	 * @param referrers the {@link Hexagon.Referrer}s to be added to the current set.
	 */
	public HexagonalVerificationOptions withAdditionalReferrers(Referrer... referrers) {
		return withAdditionalReferrerKeys(referrers);
	}

	/**
	 * Enables direct application access.
	 */
	public HexagonalVerificationOptions withDirectApplicationAccess() {
		return withDirectApplicationAccess(true);
	}

	/**
	 * Disables direct application access again (default behavior).
	 */
	public HexagonalVerificationOptions withoutDirectApplicationAccess() {
		return withDirectApplicationAccess(false);
	}

	/* (non-Javadoc)
	 * @see org.jmolecules.archunit.UnitAwareVerificationOptions#with(StereotypeLookup, DescribedPredicate, Set, Set, ArchitecturalUnitResolver, boolean)
	 */
	@Override
	HexagonalVerificationOptions with(StereotypeLookup stereotypeLookup, @Nullable DescribedPredicate<JavaClass> scope,
			@Nullable Set<String> exposure, @Nullable Set<String> referrers,
			@Nullable ArchitecturalUnitResolver unitResolver, boolean directApplicationAccess) {

		// Passes the existing depth on, so changing any shared option keeps the configured depth.
		return new HexagonalVerificationOptions(stereotypeLookup, scope, exposure, referrers, unitResolver,
				directApplicationAccess, depth);
	}

	VerificationDepth getDepth() {
		return depth;
	}
}
