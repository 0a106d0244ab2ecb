/*
 * Runtime-visible field annotation naming a unit group, system unit and default unit, each
 * defaulting to the same "NONE" text as the constant.
 */
package org.teldetia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Unit {
    final static String NONE = "NONE";

    String group() default "NONE";
    String systemUnit() default "NONE";
    String defaultUnit() default "NONE";
}
