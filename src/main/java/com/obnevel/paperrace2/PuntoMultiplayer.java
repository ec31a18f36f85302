/*
 * Pairs a Coordinata with the number of the player it belongs to.
 */
package com.obnevel.paperrace2;

public class PuntoMultiplayer {

    public Coordinata coordinata;
    public int playerNumber;

    public PuntoMultiplayer(Coordinata coordinata, int playerNumber){
        this.coordinata = coordinata;
        this.playerNumber = playerNumber;

    }
}
