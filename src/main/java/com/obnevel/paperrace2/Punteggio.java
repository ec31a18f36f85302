/*
 * Holds one score entry: a user, their country, a circuit, the score, and the key it is stored
 * under. The public fields and the empty constructor match what Firebase Realtime Database needs
 * to build the object from a snapshot.
 */
package com.obnevel.paperrace2;

public class Punteggio {

    public String nomeUtente;
    public String siglaNazione;
    public int idCircuito;
    public float punteggio;
    public String idUtente;
    public String keyPunteggio;

    public Punteggio() {

    }

    public Punteggio(String key, int idCircuito, float punteggio, String idUtente, String nomeUtente, String siglaNazione) {
        this.idCircuito = idCircuito;
        this.punteggio = punteggio;
        this.idUtente = idUtente;
        this.nomeUtente = nomeUtente;
        this.siglaNazione = siglaNazione;
        this.keyPunteggio = key;
    }
}
