// Stand-in for MPAndroidChart's Highlight: the type the selection listener names (the stand-in
// chart reports no selection).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
