/*
 * Declares a runtime-retained Checker Framework type qualifier for type uses and type parameters,
 * directly below TypeQualifierTarget in this package's hierarchy.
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
@SubtypeOf(TypeQualifierTarget.class)
public @interface NullableField {}
