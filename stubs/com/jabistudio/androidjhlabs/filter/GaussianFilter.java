// Stand-in for androidjhlabs' GaussianFilter on int[] pixels: hands the blur to com.jhlabs:filters.
package com.jabistudio.androidjhlabs.filter;

import com.jhlabs.image.ConvolveFilter;
import java.awt.image.Kernel;
import java.util.Arrays;

public class GaussianFilter {
    /**
     * The radius starts at 0 here, so an unset filter only copies; the library's starts at 2.
     */
    private float radius;

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /** Returns a new width*height array of ARGB pixels blurred with the set radius (a copy if it is 0 or less). */
    public int[] filter(int[] pixels, int width, int height) {
        if (radius <= 0) {
            return Arrays.copyOf(pixels, width * height);
        }
        Kernel kernel = com.jhlabs.image.GaussianFilter.makeKernel(radius);
        int[] tmp = new int[width * height];
        int[] out = new int[width * height];
        int edges = ConvolveFilter.CLAMP_EDGES;
        // Blur the rows into tmp, transposed; then the rows of tmp (the columns) back into out.
        com.jhlabs.image.GaussianFilter.convolveAndTranspose(kernel, pixels, tmp, width, height, true, true, false, edges);
        com.jhlabs.image.GaussianFilter.convolveAndTranspose(kernel, tmp, out, height, width, true, false, true, edges);
        return out;
    }
}
