/*
 * Two adapters in unit A that depend on classes of the Orders unit, feeding the tests on
 * dependencies between units.
 */
package org.jmolecules.archunit.units.a.sub;

import org.jmolecules.architecture.hexagonal.PrimaryAdapter;
import org.jmolecules.archunit.units.order.Order;

/**
 * {@link Out} is a secondary adapter through the annotation of its package.
 */
public class Caller {

	static class Out {
		Order.In in;
		Order.Core core;
	}

	@PrimaryAdapter
	static class Peer {
		Order.In in;
	}
}
