// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves:
// it keeps what the app sets and answers what it reads; written from the app's own calls.
package com.github.mikephil.charting.formatter;

/** Shortens large values with a suffix: 1500 gives "1.5k". */
public class LargeValueFormatter extends ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        String[] suffixes = {"", "k", "M", "G"};
        int i = 0;
        while (Math.abs(value) >= 1000 && i < suffixes.length - 1) {
            value /= 1000;
            i++;
        }
        return new java.text.DecimalFormat("###.#").format(value) + suffixes[i];
    }
}
