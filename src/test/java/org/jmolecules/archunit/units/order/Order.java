/*
 * Classes of the Orders unit: In inherits the primary adapter role from Order, and Core's own
 * Application role ranks first.
 */
package org.jmolecules.archunit.units.order;

import org.jmolecules.architecture.hexagonal.Application;
import org.jmolecules.architecture.hexagonal.PrimaryAdapter;

/**
 * {@link In} is a primary adapter through the annotation of its enclosing class.
 */
@PrimaryAdapter
public class Order {

	public static class In {}

	@Application
	public static class Core {}
}
