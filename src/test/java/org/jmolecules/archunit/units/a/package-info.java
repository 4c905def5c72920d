/**
 * Unit A, with explicit id, name and description.
 */
@ArchitecturalUnit(id = "A", name = "Alpha", description = "First unit")
package org.jmolecules.archunit.units.a;

import org.jmolecules.stereotype.ArchitecturalUnit;
