package net.jalvovia;

/** HTTP header accessor interface. */
public interface HeaderSource {
    /**
     * Implementations decide case sensitivity and what a missing header yields.
     */
    boolean hasHeader(String name);
    String getHeader(String name);
}
