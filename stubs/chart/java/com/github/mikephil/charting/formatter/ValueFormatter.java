// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves:
// it keeps what the app sets and answers what it reads; written from the app's own calls.
package com.github.mikephil.charting.formatter;

/** Turns axis values into labels; the stand-in lays out no labels, so it only keeps the choice. */
public abstract class ValueFormatter {
}
