/*
 * Holds a single mutable name behind a getter and setter.
 */
package com.mellevia.fashionbaby;

public class Category {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
