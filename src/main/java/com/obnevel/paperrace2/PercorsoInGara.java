/*
 * Bundles a list of route points with a speed and a count of completed laps; the list is stored by
 * reference.
 */
package com.obnevel.paperrace2;

import java.util.ArrayList;

public class PercorsoInGara {

    int speed, giriCompletati;
    ArrayList<Coordinata> puntiDelPercorso;

    public PercorsoInGara(ArrayList<Coordinata> puntiDelPercorso, int speed, int giriCompletati) {
        this.puntiDelPercorso = puntiDelPercorso;
        this.speed = speed;
        this.giriCompletati = giriCompletati;
    }

}
