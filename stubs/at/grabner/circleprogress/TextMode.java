/*
 * Stand-in for the circle progress library (stubs/): what CircleProgressView writes in its middle.
 */
package at.grabner.circleprogress;

public enum TextMode {
    TEXT, VALUE
}
