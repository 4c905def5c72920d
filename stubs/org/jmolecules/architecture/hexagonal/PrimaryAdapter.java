/*
 * Stand-in for the architecture annotation library that this project builds on, which is not taken from a
 * registry here. Only what the project uses is declared.
 */
package org.jmolecules.architecture.hexagonal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the annotated type or the types of the annotated package as a primary adapter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.PACKAGE })
public @interface PrimaryAdapter {}
