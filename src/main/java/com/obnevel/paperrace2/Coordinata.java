package com.obnevel.paperrace2;

/**
 * classe coordinate espresse in X e Y con interi e float
 *
 */

public class Coordinata {

    public float x;
    public float y;

    /**
     * Pixel or grid units depending on the caller; the float fields are unused here.
     */
    public int xP;
    public int yP;

    public Coordinata(){
    }

    public Coordinata(int xP1, int yP1){
        this.xP=xP1;
        this.yP=yP1;
    }
}
