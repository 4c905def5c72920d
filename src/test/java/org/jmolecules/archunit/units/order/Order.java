package org.jmolecules.archunit.units.order;

import org.jmolecules.architecture.hexagonal.Application;
import org.jmolecules.architecture.hexagonal.PrimaryAdapter;

public class Order {

	@PrimaryAdapter
	public static class In {}

	@Application
	public static class Core {}
}
