/*
 * Stand-in for the architecture annotation library that this project builds on, which is not taken from a
 * registry here. Only what the project uses is declared.
 */
package org.jmolecules.stereotype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the annotated package an architectural unit, either directly or through an annotation meta-annotated with
 * it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PACKAGE, ElementType.ANNOTATION_TYPE })
public @interface ArchitecturalUnit {

	String value() default "";

	String id() default "";

	String name() default "";

	String description() default "";
}
