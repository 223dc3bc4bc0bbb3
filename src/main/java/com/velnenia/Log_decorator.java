/*
 * Marks a method for LogAspect to wrap with BEGIN and END log entries; runtime retention lets the
 * aspect's pointcut see it.
 */
package com.velnenia;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Log_decorator {
}
