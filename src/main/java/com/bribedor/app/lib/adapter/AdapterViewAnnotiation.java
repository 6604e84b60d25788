/*
 * Runtime-visible marker for fields and methods that names a resource and whether the member sets
 * or gets, so code can read it by reflection.
 */
package com.bribedor.app.lib.adapter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterViewAnnotiation {
    public enum MethodType {SET, GET};
    String resName();
    MethodType methodType();
}
