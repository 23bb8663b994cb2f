/*
 * Declares a runtime-retained Checker Framework type qualifier whose values the checker accepts
 * wherever NullableLocal is expected, its single direct supertype.
 */
package typeannotation;

import org.checkerframework.framework.qual.SubtypeOf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@SubtypeOf(NullableLocal.class)
public @interface NonNullLocal {}
