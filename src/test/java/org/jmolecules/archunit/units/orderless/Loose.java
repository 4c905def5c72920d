/*
 * A class in no annotated package, so it has no unit.
 */
package org.jmolecules.archunit.units.orderless;

public class Loose {}
