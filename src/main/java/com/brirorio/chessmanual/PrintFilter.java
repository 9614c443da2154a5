/*
 * Decides for each leaf whether it is printed; Prograss hands it to each step.
 */
package com.brirorio.chessmanual;

public  interface PrintFilter {
    public abstract boolean printable(Leaf leaf);
}
