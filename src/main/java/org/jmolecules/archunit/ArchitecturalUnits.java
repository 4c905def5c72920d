package org.jmolecules.archunit;

import com.tngtech.archunit.core.domain.JavaAnnotation;
import com.tngtech.archunit.core.domain.JavaClass;
import com.tngtech.archunit.core.domain.JavaClasses;
import com.tngtech.archunit.core.domain.JavaPackage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.jmolecules.spring.util.Assert;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Provides access to the {@link org.jmolecules.stereotype.ArchitecturalUnit} defined in the {@code package-info.java}s
 * of the analyzed packages.
 * <p>
 * An architectural unit is determined by looking up the {@link org.jmolecules.stereotype.ArchitecturalUnit} annotation
 * with the package itself and all of its parent packages being consulted. A package without such an annotation is
 * considered part of the unit of its closest annotated parent package.
 *
 * @see org.jmolecules.stereotype.ArchitecturalUnit
 * @see ArchitecturalUnitResolver
 */
@NullMarked
public class ArchitecturalUnits implements Iterable<ArchitecturalUnits.ArchitecturalUnit>, ArchitecturalUnitResolver {

	/**
	 * Matched by fully qualified name through ArchUnit's string-based annotation queries, so no
	 * Class reference to the annotation type is needed here.
	 */
	static final String ARCHITECTURAL_UNIT_ANNOTATION = "org.jmolecules.stereotype.ArchitecturalUnit";

	/**
	 * Null values are stored on purpose. A package with no unit anywhere up its hierarchy is
	 * cached as null, so a later lookup does not walk the parents again.
	 */
	private final Map<JavaPackage, @Nullable ArchitecturalUnit> cache;
	/**
	 * Units are kept in the order they were first found. Parents resolve before children, so a
	 * parent unit is added before any unit nested in it. Equality is by id only, so a second unit
	 * with an already seen id is not added.
	 */
	private final Set<ArchitecturalUnit> units;

	ArchitecturalUnits() {

		this.cache = new HashMap<>();
		this.units = new LinkedHashSet<>();
	}

	static public ArchitecturalUnits of(JavaClasses classes) {

		Assert.notNull(classes, "JavaClasses must not be null!");

		var result = new ArchitecturalUnits();

		// Resolves every package eagerly so that units is complete before stream() or iterator()
		// is used. distinct() only avoids repeated calls; the cache would also stop repeated work.
		classes.stream()
				.map(JavaClass::getPackage)
				.distinct()
				.forEach(result::getUnitFor);

		return result;
	}

	/* (non-Javadoc)
	 * @see org.jmolecules.archunit.ArchitecturalUnitResolver#getUnitFor(com.tngtech.archunit.core.domain.JavaClass)
	 */
	@Override
	@Nullable
	public ArchitecturalUnit getUnitFor(JavaClass type) {

		Assert.notNull(type, "JavaClass must not be null!");

		return getUnitFor(type.getPackage());
	}

	/**
	 * Returns the {@link ArchitecturalUnit} the given {@link JavaPackage} is part of. Beyond the annotation on the
	 * {@link JavaPackage}, the lookup walks upwards in the package hierarchy, considering the annotation of the first
	 * parent package annotated, an enclosing architectural unit.
	 *
	 * @param pkg the {@link JavaPackage} to find the {@link ArchitecturalUnit} for.
	 * @return an {@link ArchitecturalUnit}. Might be {@literal null}.
	 */
	@Nullable
	public ArchitecturalUnit getUnitFor(JavaPackage pkg) {

		Assert.notNull(pkg, "JavaPackage must not be null!");

		// containsKey rather than get, because a cached null means "resolved to no unit" and must
		// not count as a cache miss.
		if (cache.containsKey(pkg)) {
			return cache.get(pkg);
		}

		// Resolving the parent first caches every ancestor on the way. For example, with only
		// package a annotated, a resolves to unit A, and a.b and a.b.c both resolve to A.
		// Recursion depth equals the package depth.
		ArchitecturalUnit parent = pkg.getParent()
				.map(this::getUnitFor)
				.orElse(null);

		var annotation = unitAnnotation(pkg);
		// A package without its own annotation inherits its parent's unit, which may be null.
		var result = parent;

		if (annotation != null) {
			// An annotated package starts a new unit nested in the parent's unit. Only annotated
			// packages are registered in units.
			result = DefaultArchitecturalUnit.of(pkg, annotation, parent);
			units.add(result);
		}

		cache.put(pkg, result);

		return result;
	}

	/**
	 * Streams the declared {@link ArchitecturalUnit}s.
	 */
	public Stream<ArchitecturalUnit> stream() {
		return this.units.stream();
	}

	/* (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<ArchitecturalUnit> iterator() {
		return units.iterator();
	}

	@Nullable
	private static JavaAnnotation<JavaPackage> unitAnnotation(JavaPackage pkg) {

		// Returns early when the package carries the annotation at no level. The loop below then
		// picks out which annotation on the package is the unit annotation.
		if (!pkg.isMetaAnnotatedWith(ARCHITECTURAL_UNIT_ANNOTATION)) {
			return null;
		}

		// The first matching annotation wins. The annotation returned is the one placed on the
		// package, so its own id, name and description attributes are read later.
		for (JavaAnnotation<JavaPackage> annotation : pkg.getAnnotations()) {

			var type = annotation.getRawType();

			if (type.getName().equals(ARCHITECTURAL_UNIT_ANNOTATION) || type.isAnnotatedWith(ARCHITECTURAL_UNIT_ANNOTATION)
					|| type.isMetaAnnotatedWith(ARCHITECTURAL_UNIT_ANNOTATION)) {
				return annotation;
			}
		}

		return null;
	}

	/**
	 * An architectural unit consists of all elements in a package and its sub-packages. A unit is identified via a
	 * id/name combination and may optionally declare a {@link ArchitecturalUnit#getParent()} one.
	 */
	public interface ArchitecturalUnit {

		/**
		 * Returns an {@link ArchitecturalUnit} instance using the given id.
		 *
		 * @param id must not be {@literal null} or empty.
		 * @param pkg must not be {@literal null}.
		 */
		static ArchitecturalUnit of(String id, String name, @Nullable String description, JavaPackage pkg,
				@Nullable ArchitecturalUnit parent) {

			// Id and name must contain text. Description may be null, and parent is null for a
			// top-level unit.
			Assert.hasText(id, "Id must not be null or empty!");
			Assert.hasText(name, "Name must not be null or empty!");
			Assert.notNull(pkg, "JavaPackage must not be null!");

			return new DefaultArchitecturalUnit(pkg, id, name, description, parent);
		}

		/**
		 * Returns the identifier of the {@link ArchitecturalUnit}.
		 */
		String getId();

		/**
		 * Returns the name of the {@link ArchitecturalUnit}.
		 */
		String getName();

		/**
		 * Returns the free-text description explaining the architectural unit.
		 */
		@Nullable
		String getDescription();

		/**
		 * Returns the package the architectural unit is located in.
		 */
		JavaPackage getPackage();

		/**
		 * Returns the architectural unit the current one is tied into.
		 */
		@Nullable
		ArchitecturalUnit getParent();

		/**
		 * Returns whether the given type is within the unit.
		 */
		default boolean contains(JavaClass type) {

			var packageName = type.getPackageName();
			var unitPackage = getPackage().getName();

			// The trailing dot stops plain prefix matches. A unit in com.acme contains
			// com.acme.shop.Foo but not com.acmeshop.Foo.
			return packageName.equals(unitPackage) || packageName.startsWith(unitPackage + ".");
		}

		/**
		 * Returns whether the given type is exposed by the unit. Exposes all types by default.
		 */
		default boolean exposes(JavaClass type) {
			return true;
		}
	}

	private static class DefaultArchitecturalUnit implements ArchitecturalUnit {

		private final JavaPackage pkg;
		private final String id;
		private final String name;
		private final @Nullable String description;
		private final @Nullable ArchitecturalUnit parent;

		DefaultArchitecturalUnit(JavaPackage pkg, String id, String name, @Nullable String description,
				@Nullable ArchitecturalUnit parent) {

			this.pkg = pkg;
			this.id = id;
			this.name = name;
			this.description = description;
			this.parent = parent;
		}

		static ArchitecturalUnit of(JavaPackage pkg, JavaAnnotation<?> annotation, @Nullable ArchitecturalUnit parent) {

			// Missing, blank or non-String attributes come back as null, which triggers the
			// fallbacks below.
			var id = attribute(annotation, "id");
			var name = attribute(annotation, "name");

			// Fall back to value() reference
			if (name == null) {
				// Only name falls back to value(). The id has no such fallback.
				name = attribute(annotation, "value");
			}

			// Example: an unannotated id and name on package com.acme.order give the id
			// "com.acme.order" and the relative package name as the name.
			return new DefaultArchitecturalUnit(pkg,
					id == null ? pkg.getName() : id, // Use package name as id if unset
					name == null ? pkg.getRelativeName() : name, // Use relative name as name if unset
					attribute(annotation, "description"), parent);
		}

		/* (non-Javadoc)
		 * @see org.jmolecules.archunit.ArchitecturalUnits.ArchitecturalUnit#getId()
		 */
		@Override
		public String getId() {
			return id;
		}

		/* (non-Javadoc)
		 * @see org.jmolecules.archunit.ArchitecturalUnits.ArchitecturalUnit#getName()
		 */
		@Override
		public String getName() {
			return name;
		}

		/* (non-Javadoc)
		 * @see org.jmolecules.archunit.ArchitecturalUnits.ArchitecturalUnit#getDescription()
		 */
		@Override
		public @Nullable String getDescription() {
			return description;
		}

		/* (non-Javadoc)
		 * @see org.jmolecules.archunit.ArchitecturalUnits.ArchitecturalUnit#getPackage()
		 */
		@Override
		public JavaPackage getPackage() {
			return pkg;
		}

		/* (non-Javadoc)
		 * @see org.jmolecules.archunit.ArchitecturalUnits.ArchitecturalUnit#getParent()
		 */
		@Override
		@Nullable
		public ArchitecturalUnit getParent() {
			return parent;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(@Nullable Object obj) {
			return isEqual(this, obj);
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return hash(this);
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return describe(this);
		}

		private static @Nullable String attribute(JavaAnnotation<?> annotation, String name) {

			var value = annotation.get(name).orElse(null);

			// Blank text is treated the same as an absent attribute, so an empty id never replaces
			// the package-name default.
			return value instanceof String text && !text.isBlank() ? text : null;
		}
	}

	static boolean isEqual(ArchitecturalUnit unit, @Nullable Object obj) {
		// Equality ignores name, package and parent. Two units in different packages that declare
		// the same id are equal.
		return unit == obj || (obj instanceof ArchitecturalUnit other && unit.getId().equals(other.getId()));
	}

	static int hash(ArchitecturalUnit unit) {
		// Hashes only the id so that the hash stays consistent with isEqual.
		return Objects.hash(unit.getId());
	}

	static String describe(ArchitecturalUnit unit) {

		var name = unit.getName();
		var id = unit.getId();

		// Example: name "Order" with id "com.acme.order" gives "Order (com.acme.order)". When the
		// name equals the id, only the name is shown.
		return name.equals(id) ? name : name + " (" + id + ")";
	}
}
