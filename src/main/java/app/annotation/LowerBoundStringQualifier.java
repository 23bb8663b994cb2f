package app.annotation;

import j6.b0_2;
import j6.e_2;
import j6.f0_2;
import j6.i0_2;
import j6.s_2;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@b0_2(s_2.STRING)
@e_2(i0_2.LOWER_BOUND)
@f0_2(NonNullQualifier.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface LowerBoundStringQualifier {

}
