package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only fillPolygon, the
 * one member the game calls. The polygon is filled row by row with drawRGB, so the colour keeps its
 * alpha.
 */
public class DirectGraphics {
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void fillPolygon(int[] xs, int xOff, int[] ys, int yOff, int n, int argb) {
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            top = Math.min(top, ys[yOff + i]);
            bottom = Math.max(bottom, ys[yOff + i]);
        }
        for (int y = top; y < bottom; y++) {
            // the pixel row is sampled at its centre; each edge it crosses gives one x
            int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
            for (int i = 0; i < n; i++) {
                int x0 = xs[xOff + i], y0 = ys[yOff + i];
                int x1 = xs[xOff + (i + 1) % n], y1 = ys[yOff + (i + 1) % n];
                if ((y0 <= y && y < y1) || (y1 <= y && y < y0)) {
                    int x = x0 + (2 * (y - y0) + 1) * (x1 - x0) / (2 * (y1 - y0));
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
            // Spans leftmost to rightmost crossing, filling concave gaps, unlike Nokia's
            // fillPolygon.
            if (right > left) {
                int[] row = new int[right - left];
                for (int i = 0; i < row.length; i++)
                    row[i] = argb;
                g.drawRGB(row, 0, row.length, left, y, row.length, 1, true);
            }
        }
    }
}
