/*
 * Runtime field annotation read by DbHelper to rename a column or mark it not null.
 */
package org.dralara.homebuddy.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Column
{
    String name() default "";
    
    boolean notNull() default false;
}
