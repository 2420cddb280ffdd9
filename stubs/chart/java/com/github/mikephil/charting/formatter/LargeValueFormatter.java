// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves:
// it keeps what the app sets and answers what it reads; written from the app's own calls.
package com.github.mikephil.charting.formatter;

/** Shortens large axis values (1500 as 1.5k). */
public class LargeValueFormatter extends ValueFormatter {
}
