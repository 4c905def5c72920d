/*
 * Builds ArchUnit rules that check each class's dependencies on other classes that carry an
 * architectural role. Each public factory passes three things to one ArchitectureCondition: a role
 * list, the matching stereotype annotation names and a predicate of forbidden role pairs. The
 * condition finds a class's role through the options' StereotypeLookup and its unit through
 * ArchitecturalUnits or the options' resolver, caching both for one evaluation. Dependencies
 * between two different units are judged by referrers and exposure alone; all others are judged by
 * the style's predicate.
 */
package org.jmolecules.archunit;

import com.tngtech.archunit.core.domain.Dependency;
import com.tngtech.archunit.core.domain.JavaClass;
import com.tngtech.archunit.lang.ArchCondition;
import com.tngtech.archunit.lang.ArchRule;
import com.tngtech.archunit.lang.ConditionEvents;
import com.tngtech.archunit.lang.SimpleConditionEvent;
import com.tngtech.archunit.lang.syntax.ArchRuleDefinition;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.stream.Stream;

import org.jmolecules.archunit.ArchitecturalUnits.ArchitecturalUnit;
import org.jmolecules.spring.util.Assert;
import org.jspecify.annotations.Nullable;

/**
 * ArchUnit rules to verify hexagonal, layered and onion architecture, configured by the corresponding
 * {@link VerificationOptions}.
 * <p>
 * A class takes the first role of the verified style whose stereotype annotation the options' {@link StereotypeLookup}
 * finds on it; classes without a role are not verified. A dependency between two classes of different
 * {@link ArchitecturalUnit}s is only allowed from a configured referrer to a configured exposure. Within a unit, the
 * rules of the style apply.
 */
public final class JMoleculesArchitectureRules {

	/**
	 * Roles and annotation names pair by index, since lookupRole tests annotation i to give role
	 * i, so both lists must keep the same order and length. That order is also the priority when a
	 * class carries several stereotypes, and the role strings must match the predicates below and
	 * the values in the options' referrers and exposure.
	 */
	private static final List<String> HEXAGONAL_ROLES = List.of("APPLICATION", "PRIMARY_PORTS", "SECONDARY_PORTS",
			"PRIMARY_ADAPTERS", "SECONDARY_ADAPTERS");
	private static final List<String> HEXAGONAL_ANNOTATIONS = annotations("org.jmolecules.architecture.hexagonal",
			"Application", "PrimaryPort", "SecondaryPort", "PrimaryAdapter", "SecondaryAdapter");

	// Top down: a layer must not depend on a layer listed before it.
	private static final List<String> LAYERS = List.of("INTERFACE", "APPLICATION", "DOMAIN", "INFRASTRUCTURE");
	private static final List<String> LAYER_ANNOTATIONS = annotations("org.jmolecules.architecture.layered",
			"InterfaceLayer", "ApplicationLayer", "DomainLayer", "InfrastructureLayer");

	// Inside out: a ring must not depend on a ring listed after it.
	private static final List<String> RINGS = List.of("DOMAIN", "APPLICATION", "INFRASTRUCTURE");
	private static final List<String> RING_ANNOTATIONS = annotations("org.jmolecules.architecture.onion",
			"DomainRing", "ApplicationRing", "InfrastructureRing");

	private JMoleculesArchitectureRules() {}

	/**
	 * Returns an {@link ArchRule} verifying hexagonal architecture: the application and its ports must not depend on
	 * adapters and, with {@link VerificationDepth#STRICT}, the primary and secondary side must not depend on each other.
	 *
	 * @param options must not be {@literal null}.
	 */
	public static ArchRule ensureHexagonal(HexagonalVerificationOptions options) {

		Assert.notNull(options, "HexagonalVerificationOptions must not be null!");

		var strict = options.getDepth() == VerificationDepth.STRICT;

		// The switch never sees null, because check skips classes without a role. Example:
		// PRIMARY_ADAPTERS to SECONDARY_PORTS is forbidden only when strict, while APPLICATION to
		// PRIMARY_ADAPTERS is always forbidden. A dependency on APPLICATION, or on the same role,
		// never is.
		return ensure("hexagonal", HEXAGONAL_ROLES, HEXAGONAL_ANNOTATIONS, options, (origin, target) -> switch (origin) {
			case "PRIMARY_ADAPTERS" -> strict && target.startsWith("SECONDARY_");
			case "SECONDARY_ADAPTERS" -> strict && target.startsWith("PRIMARY_");
			default -> target.endsWith("_ADAPTERS");
		});
	}

	/**
	 * Returns an {@link ArchRule} verifying layered architecture: a layer must not depend on a layer above it.
	 *
	 * @param options must not be {@literal null}.
	 */
	public static ArchRule ensureLayered(LayeredVerificationOptions options) {

		Assert.notNull(options, "LayeredVerificationOptions must not be null!");

		// A target earlier in LAYERS is forbidden: DOMAIN (index 2) to APPLICATION (1) is
		// reported, while INTERFACE (0) to DOMAIN (2) and a layer to itself pass.
		return ensure("layered", LAYERS, LAYER_ANNOTATIONS, options,
				(origin, target) -> LAYERS.indexOf(target) < LAYERS.indexOf(origin));
	}

	/**
	 * Returns an {@link ArchRule} verifying onion architecture: a ring must not depend on a ring further out.
	 *
	 * @param options must not be {@literal null}.
	 */
	public static ArchRule ensureOnion(OnionVerificationOptions options) {

		Assert.notNull(options, "OnionVerificationOptions must not be null!");

		// A target later in RINGS is forbidden: DOMAIN (0) to INFRASTRUCTURE (2) is reported,
		// while INFRASTRUCTURE to DOMAIN and a ring to itself pass.
		return ensure("onion", RINGS, RING_ANNOTATIONS, options,
				(origin, target) -> RINGS.indexOf(target) > RINGS.indexOf(origin));
	}

	private static ArchRule ensure(String style, List<String> roles, List<String> annotations,
			UnitAwareVerificationOptions<?> options, BiPredicate<String, String> forbidden) {

		// Every imported class reaches the condition; classes without a role are skipped inside
		// check rather than filtered out here.
		return ArchRuleDefinition.classes()
				.should(new ArchitectureCondition(style, roles, annotations, options, forbidden));
	}

	private static List<String> annotations(String pkg, String... types) {
		// Keeps the order of types, so index i still matches role i; for example, the onion
		// package plus DomainRing gives org.jmolecules.architecture.onion.DomainRing.
		return Stream.of(types).map(it -> pkg + "." + it).toList();
	}

	/**
	 * Reports every dependency of a class that breaks the rules of the given style or crosses
	 * {@link ArchitecturalUnit}s in a way the options do not allow.
	 */
	private static class ArchitectureCondition extends ArchCondition<JavaClass> {

		private final List<String> roles;
		private final List<String> annotations;
		private final UnitAwareVerificationOptions<?> options;
		private final BiPredicate<String, String> forbidden;

		// Units and roles are resolved lazily and cached, so both caches are started anew for every evaluation.
		private ArchitecturalUnits units = new ArchitecturalUnits();
		/**
		 * Optional values let computeIfAbsent cache a missing role too, because a null from the
		 * mapping function would not be stored and the lookup would repeat for every dependency on
		 * that class.
		 */
		private final Map<JavaClass, Optional<String>> rolesByType = new HashMap<>();

		ArchitectureCondition(String style, List<String> roles, List<String> annotations,
				UnitAwareVerificationOptions<?> options, BiPredicate<String, String> forbidden) {

			super("follow " + style + " architecture");

			this.roles = roles;
			this.annotations = annotations;
			this.options = options;
			this.forbidden = forbidden;
		}

		/*
		 * (non-Javadoc)
		 * @see com.tngtech.archunit.lang.ArchCondition#init(java.util.Collection)
		 */
		@Override
		public void init(Collection<JavaClass> allObjectsToTest) {
			// ArchUnit calls init before it checks the classes of an evaluation, so fresh caches
			// keep roles and units from an earlier evaluation of this rule out of this one.
			this.units = new ArchitecturalUnits();
			this.rolesByType.clear();
		}

		/*
		 * (non-Javadoc)
		 * @see com.tngtech.archunit.lang.ArchCondition#check(java.lang.Object, com.tngtech.archunit.lang.ConditionEvents)
		 */
		@Override
		public void check(JavaClass type, ConditionEvents events) {

			var originRole = roleOf(type);

			// Both ends need a role and must be in scope; otherwise the dependency is ignored in
			// either direction. A null scope puts every class in scope.
			if (originRole == null || !inScope(type)) {
				return;
			}

			var originUnit = unitOf(type);

			// Each direct dependency is checked and reported on its own, so one target used twice
			// can give two events.
			for (Dependency dependency : type.getDirectDependenciesFromSelf()) {

				// Array types are reduced to their element type, so a field of type Order.In[]
				// counts as a dependency on Order.In.
				var target = dependency.getTargetClass().getBaseComponentType();
				var targetRole = roleOf(target);

				if (targetRole == null || !inScope(target)) {
					continue;
				}

				var targetUnit = unitOf(target);

				// The crossing check replaces the style predicate, and only when both ends have a
				// unit and the units differ. So SECONDARY_ADAPTERS to PRIMARY_ADAPTERS, forbidden
				// within a unit under STRICT, may pass across units. A class without a unit falls
				// back to the style rules.
				if (originUnit != null && targetUnit != null && !originUnit.equals(targetUnit)) {

					if (!isAllowedAcrossUnits(originRole, target, targetRole, targetUnit)) {
						// The test helper reads roles from this message with a regular expression,
						// so keep the " in " and "must not depend on" wording.
						events.add(SimpleConditionEvent.violated(dependency,
								String.format("%s: %s in %s must not depend on %s in %s", dependency.getDescription(), originRole,
										originUnit, targetRole, targetUnit)));
					}

				} else if (forbidden.test(originRole, targetRole)) {
					events.add(SimpleConditionEvent.violated(dependency,
							String.format("%s: %s must not depend on %s", dependency.getDescription(), originRole, targetRole)));
				}
			}
		}

		/**
		 * All three must hold: the origin role is a referrer; the target role is exposed, or is
		 * APPLICATION with direct application access; and the target's unit exposes that class.
		 * Because && binds tighter than ||, a null exposure still admits APPLICATION through
		 * direct access, while null referrers forbid every crossing.
		 */
		private boolean isAllowedAcrossUnits(String originRole, JavaClass target, String targetRole,
				ArchitecturalUnit targetUnit) {

			var referrers = options.getReferrers();
			var exposure = options.getExposure();

			return referrers != null && referrers.contains(originRole)
					&& (exposure != null && exposure.contains(targetRole)
							|| options.isDirectApplicationAccess() && "APPLICATION".equals(targetRole))
					&& targetUnit.exposes(target);
		}

		private boolean inScope(JavaClass type) {

			var scope = options.getScope();

			return scope == null || scope.test(type);
		}

		private @Nullable String roleOf(JavaClass type) {
			return rolesByType.computeIfAbsent(type, this::lookupRole).orElse(null);
		}

		/**
		 * Roles are tried in list order and the first hit wins, not the nearest annotation.
		 * Caller.Peer carries PrimaryAdapter itself and SecondaryAdapter through its package, and
		 * it gets PRIMARY_ADAPTERS because that role comes first.
		 */
		private Optional<String> lookupRole(JavaClass type) {

			var lookup = options.getStereotypeLookup();

			for (int i = 0; i < roles.size(); i++) {
				if (lookup.hasStereotype(type, annotations.get(i))) {
					return Optional.of(roles.get(i));
				}
			}

			return Optional.empty();
		}

		private @Nullable ArchitecturalUnit unitOf(JavaClass type) {

			var unit = units.getUnitFor(type);
			var resolver = options.getUnitResolver();

			// Units known to ArchitecturalUnits win; the resolver is asked only for classes
			// without one, and with no resolver such classes have no unit.
			return unit != null || resolver == null ? unit : resolver.getUnitFor(type);
		}
	}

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

			// Walks the type, then its enclosing classes outward, then its package and each parent
			// up to the root; each chain ends when the Optional is empty. isMetaAnnotatedWith also
			// matches meta-annotations, so Order.In takes PRIMARY_ADAPTERS from its enclosing
			// Order.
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
