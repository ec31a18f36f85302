/*
 * Holds one track's data: name, key, number, record time and its holder, par, maxX and maxY, start
 * positions and race direction. The empty constructor leaves every field at its default.
 */
package com.obnevel.paperrace2;

import java.util.ArrayList;

public class Circuit {
    public String circuitName;
    public String keyCircuito;
    public int circuitNumber;
    public float worldRecord;
    public int maxX;
    public int maxY;
    /**
     * Start positions in grid units; CercaPuntoArrivoValido builds the finish line from the first
     * and last entries.
     */
    public ArrayList<Coordinata> possibiliPuntiPartenza;
    /**
     * CercaPuntoArrivoValido checks this against the values 1 to 4.
     */
    public int direzione;
    public String nomeUtenteRecord;
    public String codiceNazioneRecord;
    public float par;


    public Circuit(){}

    public Circuit(String circuitName, String keyCircuito, int circuitNumber, float worldRecord, int maxX, int maxY,
                   ArrayList<Coordinata> possibiliPuntiPartenza, int direzione, String nomeUtenteRecord,
                   String codiceNazioneRecord, float par){
        this.circuitName=circuitName;
        this.keyCircuito=keyCircuito;
        this.circuitNumber=circuitNumber;
        this.worldRecord=worldRecord;
        this.maxX=maxX;
        this.maxY=maxY;
        this.possibiliPuntiPartenza=possibiliPuntiPartenza;
        this.direzione=direzione;
        this.nomeUtenteRecord=nomeUtenteRecord;
        this.codiceNazioneRecord=codiceNazioneRecord;
        this.par=par;
    }
}
