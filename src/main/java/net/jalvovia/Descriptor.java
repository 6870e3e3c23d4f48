package net.jalvovia;

/** Header-describable HTTP resource descriptor marker. */
public interface Descriptor extends HeaderSource {
}
