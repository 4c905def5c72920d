/**
 * Makes the classes here secondary adapters, unless a role that comes earlier is found.
 */
@SecondaryAdapter
package org.jmolecules.archunit.units.a.sub;

import org.jmolecules.architecture.hexagonal.SecondaryAdapter;
