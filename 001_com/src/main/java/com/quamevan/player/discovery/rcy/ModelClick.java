package com.quamevan.player.discovery.rcy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that handles clicks on list items of the given model class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModelClick {
    /**
     * Model class the handler serves. Runtime retention keeps this readable through reflection.
     */
    Class value();
}
