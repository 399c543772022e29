/*
 * Field marker annotation with no elements, retained at runtime so reflection can find it.
 */
package cn.veltanix.netmaster.entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface JsonIgnore {
}
