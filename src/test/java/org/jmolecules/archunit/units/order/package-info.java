/**
 * Declares the Orders unit through Hexagon, with the id left to the package name.
 */
@Hexagon("Orders")
package org.jmolecules.archunit.units.order;

import org.jmolecules.architecture.hexagonal.Hexagon;
