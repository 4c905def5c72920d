/*
 * Checks how ArchitecturalUnits reads units from the annotated packages under units: a class falls
 * into the unit of its nearest annotated package, and units are compared by id. Also checks that
 * unit factories and option methods reject invalid arguments with exact messages.
 */
package org.jmolecules.archunit;

import static org.junit.jupiter.api.Assertions.*;

import com.tngtech.archunit.core.domain.JavaClasses;
import com.tngtech.archunit.core.importer.ClassFileImporter;

import java.util.Set;
import java.util.stream.Collectors;

import org.jmolecules.archunit.ArchitecturalUnits.ArchitecturalUnit;
import org.jmolecules.archunit.units.a.sub.Caller;
import org.jmolecules.archunit.units.order.Order;
import org.jmolecules.archunit.units.orderless.Loose;
import org.junit.jupiter.api.Test;

/**
 * Tests for {@link ArchitecturalUnits}.
 */
class ArchitecturalUnitsTests {

	/**
	 * The import and the units are built once and shared by all tests, which only read them.
	 */
	static final String UNITS = "org.jmolecules.archunit.units";
	static final JavaClasses classes = new ClassFileImporter().importPackages(UNITS);
	static final ArchitecturalUnits units = ArchitecturalUnits.of(classes);

	@Test
	void readsUnitsFromPackageAnnotations() {

		var a = units.getUnitFor(classes.getPackage(UNITS + ".a"));

		assertEquals("A", a.getId());
		assertEquals("Alpha", a.getName());
		assertEquals("First unit", a.getDescription());

		// Only a name is given here, so the id falls back to the package name, the description
		// stays null and the parent is unit A of the enclosing package.
		var nested = units.getUnitFor(classes.getPackage(UNITS + ".a.nested"));

		assertEquals(UNITS + ".a.nested", nested.getId());
		assertEquals("Nested", nested.getName());
		assertNull(nested.getDescription());
		assertEquals(a, nested.getParent());

		// The Orders unit comes from Hexagon, itself meta-annotated as a unit; its parent is null
		// because the package above has no unit.
		var order = units.getUnitFor(classes.get(Order.class));

		assertEquals(UNITS + ".order", order.getId());
		assertEquals("Orders", order.getName());
		assertNull(order.getParent());

		// a.sub carries only SecondaryAdapter, so Caller inherits unit A from its parent package.
		assertEquals(a, units.getUnitFor(classes.get(Caller.class)));
		assertNull(units.getUnitFor(classes.get(Loose.class)));
		// stream yields only the three declared units, not one per package.
		assertEquals(Set.of(a, nested, order), units.stream().collect(Collectors.toSet()));
	}

	@Test
	void unitsContainTheirPackagesAndAreIdentifiedById() {

		var a = units.getUnitFor(classes.get(Caller.class));
		var order = units.getUnitFor(classes.get(Order.class));

		assertTrue(order.contains(classes.get(Order.In.class)));
		assertFalse(order.contains(classes.get(Loose.class)));

		// Equality and hash code follow the id alone: the same id "A" with another name and
		// package equals unit A.
		var other = ArchitecturalUnit.of("A", "Other", null, classes.getPackage(UNITS), null);

		assertEquals(a, other);
		assertEquals(a.hashCode(), other.hashCode());
		assertNotEquals(order, other);
		// toString shows "name (id)", or just the id when both are equal.
		assertEquals("Alpha (A)", a.toString());
		assertEquals("A", ArchitecturalUnit.of("A", "A", null, classes.getPackage(UNITS), null).toString());
	}

	@Test
	void rejectsInvalidArguments() {

		// A blank id counts as empty.
		assertRejected(() -> ArchitecturalUnit.of(" ", "Name", null, classes.getPackage(UNITS), null),
				"Id must not be null or empty!");
		assertRejected(() -> ArchitecturalUnits.of(null), "JavaClasses must not be null!");

		var options = HexagonalVerificationOptions.defaults();

		assertRejected(() -> options.withScope(null), "Scope must not be null!");
		assertRejected(() -> options.withStereotypeLookup(null), "StereotypeLookup must not be null!");
		assertRejected(() -> options.withUnitResolver(null), "ArchitecturalUnitResolver must not be null!");
		assertRejected(() -> options.withDepth(null), "VerificationDepth must not be null!");
		// Calling the varargs methods with no values is rejected as empty.
		assertRejected(() -> options.withExposure(), "Values must not be null or empty!");
		assertRejected(() -> OnionVerificationOptions.defaults().withAdditionalReferrers(),
				"Values must not be null or empty!");
	}

	/**
	 * Checks both the exception type and its exact message.
	 */
	static void assertRejected(Runnable call, String message) {
		assertEquals(message, assertThrows(IllegalArgumentException.class, call::run).getMessage());
	}
}
