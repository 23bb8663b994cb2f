/*
 * Declares a runtime-retained Checker Framework type qualifier for type uses and type parameters,
 * a direct subtype of both NonNullLocal and NullableReturn.
 */
package typeannotation;

import org.checkerframework.framework.qual.SubtypeOf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SubtypeOf({NonNullLocal.class, NullableReturn.class})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface NonNullArrayElement {}
