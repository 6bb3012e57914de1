/*
 * Stand-in for com.google.mygson, a renamed copy of Gson that no registry serves: the Expose
 * field annotation, kept at run time.
 */
package com.google.mygson.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Expose {
}
