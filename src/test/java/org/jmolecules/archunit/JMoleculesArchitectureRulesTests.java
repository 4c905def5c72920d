/*
 * Evaluates the rules on two imported fixture trees and compares the distinct ORIGIN > TARGET role
 * pairs they report. The fixture classes cover the style rules at both depths; the units classes
 * cover dependencies between units. Option variants are built from defaults with the with-methods,
 * and each expected set shows which pairs a setting adds or removes.
 */
package org.jmolecules.archunit;

import static org.jmolecules.archunit.JMoleculesArchitectureRules.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tngtech.archunit.base.DescribedPredicate;
import com.tngtech.archunit.core.domain.JavaClass;
import com.tngtech.archunit.core.domain.JavaClasses;
import com.tngtech.archunit.core.importer.ClassFileImporter;
import com.tngtech.archunit.lang.ArchRule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jmolecules.architecture.hexagonal.Hexagon.Exposure;
import org.jmolecules.architecture.hexagonal.Hexagon.Referrer;
import org.jmolecules.archunit.ArchitecturalUnits.ArchitecturalUnit;
import org.junit.jupiter.api.Test;

/**
 * Tests for {@link JMoleculesArchitectureRules}, on the classes of the {@code fixture} and {@code units} packages.
 */
class JMoleculesArchitectureRulesTests {

	/**
	 * Imported once and shared; the rules only read them.
	 */
	static final JavaClasses fixtures = new ClassFileImporter().importPackages("org.jmolecules.archunit.fixture");
	static final JavaClasses units = new ClassFileImporter().importPackages("org.jmolecules.archunit.units");

	@Test
	void hexagonalKeepsAdaptersOutOfTheCoreAndSidesApart() {

		var rule = ensureHexagonal(HexagonalVerificationOptions.defaults());
		var lenient = Set.of("APPLICATION > PRIMARY_ADAPTERS", "APPLICATION > SECONDARY_ADAPTERS",
				"PRIMARY_PORTS > PRIMARY_ADAPTERS", "PRIMARY_PORTS > SECONDARY_ADAPTERS", "SECONDARY_PORTS > PRIMARY_ADAPTERS",
				"SECONDARY_PORTS > SECONDARY_ADAPTERS");
		var strict = new HashSet<>(lenient);

		strict.addAll(List.of("PRIMARY_ADAPTERS > SECONDARY_ADAPTERS", "PRIMARY_ADAPTERS > SECONDARY_PORTS",
				"SECONDARY_ADAPTERS > PRIMARY_ADAPTERS", "SECONDARY_ADAPTERS > PRIMARY_PORTS"));

		assertTrue(rule.getDescription().contains("hexagonal"));
		// The defaults verify STRICT: beyond the six lenient pairs, the four pairs between primary
		// and secondary sides are reported. Pairs such as APPLICATION > PRIMARY_PORTS never are.
		assertEquals(strict, violations(rule, fixtures));
		assertEquals(lenient, violations(
				ensureHexagonal(HexagonalVerificationOptions.defaults().withDepth(VerificationDepth.LENIENT)), fixtures));
	}

	@Test
	void layeredForbidsDependenciesOnLayersAbove() {

		// Every dependency on a higher layer is reported, all six of them; downward ones pass.
		assertEquals(Set.of("APPLICATION > INTERFACE", "DOMAIN > INTERFACE", "DOMAIN > APPLICATION",
				"INFRASTRUCTURE > INTERFACE", "INFRASTRUCTURE > APPLICATION", "INFRASTRUCTURE > DOMAIN"),
				violations(ensureLayered(LayeredVerificationOptions.defaults()), fixtures));
	}

	@Test
	void onionForbidsDependenciesOnOuterRings() {

		assertEquals(Set.of("DOMAIN > APPLICATION", "DOMAIN > INFRASTRUCTURE", "APPLICATION > INFRASTRUCTURE"),
				violations(ensureOnion(OnionVerificationOptions.defaults()), fixtures));
	}

	@Test
	void allowsDependenciesAcrossUnitsOnlyFromReferrersToExposure() {

		var defaults = HexagonalVerificationOptions.defaults();
		var fromSecondaryAdapterToApplication = "SECONDARY_ADAPTERS > APPLICATION";
		var betweenPrimaryAdapters = "PRIMARY_ADAPTERS > PRIMARY_ADAPTERS";

		// The full detail joins ArchUnit's dependency description with each role and its unit's
		// toString.
		assertTrue(ensureHexagonal(defaults).evaluate(units).getFailureReport().getDetails().contains(
				"Field <org.jmolecules.archunit.units.a.sub.Caller$Peer.in> has type <org.jmolecules.archunit.units.order.Order$In> in (Caller.java:0): "
						+ "PRIMARY_ADAPTERS in Alpha (A) must not depend on PRIMARY_ADAPTERS in Orders (org.jmolecules.archunit.units.order)"));
		// By default Caller.Out to Order.Core and Caller.Peer to Order.In fail. Caller.Out to
		// Order.In passes across units, although STRICT forbids that pair within one unit.
		assertEquals(Set.of(fromSecondaryAdapterToApplication, betweenPrimaryAdapters),
				violations(ensureHexagonal(defaults), units));
		// withExposure replaces the exposure rather than adding to it: Out to In now fails and Out
		// to Core passes.
		assertEquals(Set.of("SECONDARY_ADAPTERS > PRIMARY_ADAPTERS", betweenPrimaryAdapters),
				violations(ensureHexagonal(defaults.withExposure(Exposure.APPLICATION)), units));
		// Adding PRIMARY_ADAPTERS as a referrer lets Peer to In pass.
		assertEquals(Set.of(fromSecondaryAdapterToApplication),
				violations(ensureHexagonal(defaults.withAdditionalReferrers(Referrer.PRIMARY_ADAPTERS)), units));
		assertEquals(Set.of(betweenPrimaryAdapters),
				violations(ensureHexagonal(defaults.withDirectApplicationAccess()), units));
		// withoutDirectApplicationAccess undoes withDirectApplicationAccess.
		assertEquals(Set.of(fromSecondaryAdapterToApplication, betweenPrimaryAdapters), violations(
				ensureHexagonal(defaults.withDirectApplicationAccess().withoutDirectApplicationAccess()), units));
	}

	@Test
	void unitResolverPutsUnannotatedClassesIntoUnits() {

		// Every class becomes a unit of its own, so only the default referrer may reach the default exposure.
		var options = HexagonalVerificationOptions.defaults().withUnitResolver(
				type -> ArchitecturalUnit.of(type.getName(), type.getSimpleName(), null, type.getPackage(), null));
		var violations = violations(ensureHexagonal(options), fixtures);

		// The count is of distinct role pairs, since violations collapses repeated dependencies
		// into one set entry.
		assertEquals(19, violations.size());
		// A pair the style allows within a unit fails once every class is its own unit.
		assertTrue(violations.contains("PRIMARY_ADAPTERS > APPLICATION"));
		assertFalse(violations.contains("SECONDARY_ADAPTERS > PRIMARY_ADAPTERS"));
	}

	@Test
	void scopeLeavesOutDependenciesFromAndToOtherClasses() {

		var options = HexagonalVerificationOptions.defaults()
				.withScope(DescribedPredicate.not(JavaClass.Predicates.simpleName("Web")));

		// Excluding Web drops every dependency from or to it, both ways; no pair with
		// PRIMARY_ADAPTERS is left.
		assertEquals(Set.of("APPLICATION > SECONDARY_ADAPTERS", "PRIMARY_PORTS > SECONDARY_ADAPTERS",
				"SECONDARY_PORTS > SECONDARY_ADAPTERS", "SECONDARY_ADAPTERS > PRIMARY_PORTS"),
				violations(ensureHexagonal(options), fixtures));
	}

	@Test
	void stereotypeLookupClassifiesClasses() {

		// Classifies by class name alone: a class gets the ring whose annotation's simple name
		// equals its own, whatever annotations it has.
		StereotypeLookup byName = (type, annotation) -> annotation.endsWith("." + type.getSimpleName());

		assertEquals(Set.of("DOMAIN > APPLICATION"),
				violations(ensureOnion(OnionVerificationOptions.defaults().withStereotypeLookup(byName)), fixtures));
	}

	/**
	 * Returns the role pairs ({@code ORIGIN > TARGET}) of the violations that the rule reports.
	 */
	static Set<String> violations(ArchRule rule, JavaClasses classes) {

		// Greedy matching finds the last ": " before the roles, which skips ArchUnit's
		// description. The unit parts are dropped, so the message at the top of the units test
		// becomes PRIMARY_ADAPTERS > PRIMARY_ADAPTERS.
		return rule.evaluate(classes).getFailureReport().getDetails().stream()
				.map(it -> it.replaceAll(".*: (\\w+)(?: in .*)? must not depend on (\\w+).*", "$1 > $2"))
				.collect(Collectors.toSet());
	}
}
