// Small stand-in for ORMDroid's @Column annotation, which no registry serves: the column name and
// primary-key flag that the app's models carry.
package com.garralia.ormdroid;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name() default "";

	boolean primaryKey() default false;
}
