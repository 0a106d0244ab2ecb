/*
 * Runtime-visible field annotation for a filter: a required type string, with DATE, TEXT and
 * CHOICE offered as constants, plus label, fill and dependence strings defaulting to NONE.
 */
package org.teldetia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Filter {
    final static String NONE = "NONE";
    final static String DATE = "DATE";
    final static String TEXT = "TEXT";
    final static String CHOICE = "CHOICE";

    String label() default NONE;
    String type();
    String fill() default NONE;
    String dependence() default NONE;
}
