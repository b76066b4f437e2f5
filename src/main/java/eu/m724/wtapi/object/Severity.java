/*
 * Three levels whose ordinals rise from LIGHT through MODERATE to HEAVY.
 */
package eu.m724.wtapi.object;

public enum Severity {
    LIGHT, MODERATE, HEAVY
}
