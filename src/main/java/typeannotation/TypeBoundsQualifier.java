package typeannotation;

import qual.DefaultFor;
import qual.SubtypeOf;
import qual.TargetLocations;
import qual.TypeUseLocation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Bottom of the qualifier hierarchy in this package; the default for lower bounds. */
@DefaultFor(TypeUseLocation.LOWER_BOUND)
@SubtypeOf({NullableTypeArgument.class, NullableAnnotationSet.class, NonNullParameter.class, NonNullBound.class})
@TargetLocations({TypeUseLocation.EXPLICIT_LOWER_BOUND, TypeUseLocation.EXPLICIT_UPPER_BOUND})
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface TypeBoundsQualifier {}
