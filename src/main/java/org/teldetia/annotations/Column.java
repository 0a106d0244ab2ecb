/*
 * Runtime-visible field annotation holding an optional column name and tooltip, where the NONE
 * string marks a value left unset.
 */
package org.teldetia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    final static String NONE = "NONE";

    String name() default NONE;
    String tooltip() default NONE;
}
