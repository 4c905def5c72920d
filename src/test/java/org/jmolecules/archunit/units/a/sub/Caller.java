package org.jmolecules.archunit.units.a.sub;

import org.jmolecules.architecture.hexagonal.PrimaryAdapter;
import org.jmolecules.architecture.hexagonal.SecondaryAdapter;
import org.jmolecules.archunit.units.order.Order;

public class Caller {

	@SecondaryAdapter
	static class Out {
		Order.In in;
		Order.Core core;
	}

	@PrimaryAdapter
	static class Peer {
		Order.In in;
	}
}
