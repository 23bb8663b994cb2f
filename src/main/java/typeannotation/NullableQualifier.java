/*
 * Declares a runtime-retained Checker Framework type qualifier for type uses and type parameters,
 * with three direct supertypes: NullableArrayElement, NonNullReturn and NonNullQualifier.
 */
package typeannotation;

import org.checkerframework.framework.qual.SubtypeOf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SubtypeOf({NullableArrayElement.class, NonNullReturn.class, NonNullQualifier.class})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface NullableQualifier {}
