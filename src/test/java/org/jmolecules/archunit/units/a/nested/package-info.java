/**
 * A unit given only a name, nested inside unit A.
 */
@ArchitecturalUnit("Nested")
package org.jmolecules.archunit.units.a.nested;

import org.jmolecules.stereotype.ArchitecturalUnit;
