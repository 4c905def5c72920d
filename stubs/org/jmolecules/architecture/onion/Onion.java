/*
 * Stand-in for the architecture annotation library that this project builds on, which is not taken from a
 * registry here. Only what the project uses is declared.
 */
package org.jmolecules.architecture.onion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jmolecules.stereotype.ArchitecturalUnit;

/**
 * Declares the annotated package an architectural unit following onion architecture.
 */
@ArchitecturalUnit
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PACKAGE)
public @interface Onion {

	String value() default "";

	String id() default "";

	String name() default "";

	String description() default "";

	enum Exposure {
		DOMAIN, APPLICATION, INFRASTRUCTURE
	}

	enum Referrer {
		DOMAIN, APPLICATION, INFRASTRUCTURE
	}
}
