/*
 * Writes a fixed set of eight circuits into the Firebase "elencoCircuiti" node when constructed.
 * For each circuit it takes a new push key and builds a list of starting coordinates. It then
 * creates a Circuit carrying that key and stores it under the same key. Every construction writes
 * another eight records, since each push produces a fresh key.
 */
package com.obnevel.paperrace2;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class ScrivoCircuiti
{
    FirebaseDatabase database;
    DatabaseReference databaseElencoCircuiti;

    //nomeUtenteRecord è sempre una stringa vuota perchè non c'è ancora qualcuno che ha fatto il record
    String nomeUtenteRecord = "";

    /**
     * After the constructor returns, this points to the last circuit's list.
     */
    public ArrayList<Coordinata> possibiliPuntiPartenza;

    //Si scrivono nel database i circuiti con i loro possibili punti di partenza
    public ScrivoCircuiti(Context context)
    {
        database = FirebaseDatabase.getInstance();
        databaseElencoCircuiti = database.getReference("elencoCircuiti");
        String keyCircuito;

        // The first circuit gets nine starting points, with the second value fixed at 9 and the
        // first running from 1 to 9.
        possibiliPuntiPartenza = new ArrayList<>();
        possibiliPuntiPartenza.add(new Coordinata(1,9));
        possibiliPuntiPartenza.add(new Coordinata(2,9));
        possibiliPuntiPartenza.add(new Coordinata(3,9));
        possibiliPuntiPartenza.add(new Coordinata(4,9));
        possibiliPuntiPartenza.add(new Coordinata(5,9));
        possibiliPuntiPartenza.add(new Coordinata(6,9));
        possibiliPuntiPartenza.add(new Coordinata(7,9));
        possibiliPuntiPartenza.add(new Coordinata(8,9));
        possibiliPuntiPartenza.add(new Coordinata(9,9));

        // push() generates a unique child key; the same key is passed into the Circuit and used as
        // the child path, so each stored record holds its own key.
        keyCircuito = databaseElencoCircuiti.push().getKey();
        Circuit circuito0 = new Circuit("Tutorial", keyCircuito, 1, 0, 30, 20, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 12);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito0);
        // Only the first circuit gets a toast. It appears once the write is issued, since the
        // result of setValue is not awaited.
        Toast.makeText(context, "circuit: " + circuito0.circuitName, Toast.LENGTH_SHORT).show();

        keyCircuito = databaseElencoCircuiti.push().getKey();
        // A new list for each circuit, so every Circuit is given a separate list object rather
        // than the one filled for the previous circuit.
        possibiliPuntiPartenza = new ArrayList<>();
        possibiliPuntiPartenza.add(new Coordinata(1,13));
        possibiliPuntiPartenza.add(new Coordinata(2,13));
        possibiliPuntiPartenza.add(new Coordinata(3,13));
        possibiliPuntiPartenza.add(new Coordinata(4,13));
        // The third constructor argument runs from 1 to 8 across the eight circuits, while names
        // repeat: Imola appears four times, Tutorial and Monza twice each.
        Circuit circuito1 = new Circuit("Monza", keyCircuito, 2, 0, 40, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 22);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito1);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        possibiliPuntiPartenza.add(new Coordinata(1,14));
        possibiliPuntiPartenza.add(new Coordinata(2,14));
        possibiliPuntiPartenza.add(new Coordinata(3,14));
        Circuit circuito2 = new Circuit("Imola", keyCircuito, 3, 0, 30, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 35);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito2);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        possibiliPuntiPartenza.add(new Coordinata(2,18));
        possibiliPuntiPartenza.add(new Coordinata(3,18));
        possibiliPuntiPartenza.add(new Coordinata(4,18));
        // circuito3 and circuito7 share the name Imola and the starting points from (2,18) to
        // (4,18), and differ in their fifth and last arguments.
        Circuit circuito3 = new Circuit("Imola", keyCircuito, 4, 0, 50, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 70);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito3);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        possibiliPuntiPartenza.add(new Coordinata(4,7));
        possibiliPuntiPartenza.add(new Coordinata(5,7));
        possibiliPuntiPartenza.add(new Coordinata(6,7));
        Circuit circuito4 = new Circuit("Tutorial", keyCircuito, 5, 0, 40, 20, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 37);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito4);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        // Same row of starting points as circuito1, without (4,13).
        possibiliPuntiPartenza.add(new Coordinata(1,13));
        possibiliPuntiPartenza.add(new Coordinata(2,13));
        possibiliPuntiPartenza.add(new Coordinata(3,13));
        Circuit circuito5 = new Circuit("Monza", keyCircuito, 6, 0, 40, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 30);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito5);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        possibiliPuntiPartenza.add(new Coordinata(1,14));
        possibiliPuntiPartenza.add(new Coordinata(2,14));
        possibiliPuntiPartenza.add(new Coordinata(3,14));
        Circuit circuito6 = new Circuit("Imola", keyCircuito, 7, 0, 45, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 26);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito6);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        possibiliPuntiPartenza.add(new Coordinata(2,18));
        possibiliPuntiPartenza.add(new Coordinata(3,18));
        possibiliPuntiPartenza.add(new Coordinata(4,18));
        Circuit circuito7 = new Circuit("Imola", keyCircuito, 8, 0, 50, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 33);
        // No completion listener is attached to any of these eight writes.
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito7);
    }
}
