package com.obnevel.paperrace2;

import android.content.Context;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

/**
 * Each construction writes eight circuits under fresh push keys, so building it twice stores every
 * circuit twice.
 */
public class ScrivoCircuiti
{
    FirebaseDatabase database;
    DatabaseReference databaseElencoCircuiti;

    //nomeUtenteRecord è sempre una stringa vuota perchè non c'è ancora qualcuno che ha fatto il record
    String nomeUtenteRecord = "";

    /**
     * Reassigned before each circuit so that every circuit keeps its own list. Afterwards it
     * refers to the last circuit's list.
     */
    public ArrayList<Coordinata> possibiliPuntiPartenza;

    //Si scrivono nel database i circuiti con i loro possibili punti di partenza
    public ScrivoCircuiti(Context context)
    {
        database = FirebaseDatabase.getInstance();
        databaseElencoCircuiti = database.getReference("elencoCircuiti");
        String keyCircuito;

        // The first circuit gets nine starting points, with the first value running from 1 to 9
        // and the second always 9.
        possibiliPuntiPartenza = new ArrayList<>();
        Coordinata partenza00 = new Coordinata(1,9);
        possibiliPuntiPartenza.add(partenza00);
        Coordinata partenza01 = new Coordinata(2,9);
        possibiliPuntiPartenza.add(partenza01);
        Coordinata partenza02 = new Coordinata(3,9);
        possibiliPuntiPartenza.add(partenza02);
        Coordinata partenza03 = new Coordinata(4,9);
        possibiliPuntiPartenza.add(partenza03);
        Coordinata partenza04 = new Coordinata(5,9);
        possibiliPuntiPartenza.add(partenza04);
        Coordinata partenza05 = new Coordinata(6,9);
        possibiliPuntiPartenza.add(partenza05);
        Coordinata partenza06 = new Coordinata(7,9);
        possibiliPuntiPartenza.add(partenza06);
        Coordinata partenza07 = new Coordinata(8,9);
        possibiliPuntiPartenza.add(partenza07);
        Coordinata partenza08 = new Coordinata(9,9);
        possibiliPuntiPartenza.add(partenza08);

        // push().getKey() creates a unique key on the device, and that key is also stored inside
        // the circuit so the record and its key match.
        keyCircuito = databaseElencoCircuiti.push().getKey();
        // Names repeat across circuits, such as Tutorial and Imola, but the third argument runs
        // from 1 to 8 and every entry has its own key.
        Circuit circuito0 = new Circuit("Tutorial", keyCircuito, 1, 0, 30, 20, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 12);
        // setValue is asynchronous, so the constructor returns before the writes are finished.
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito0);
        // Only the first circuit shows a toast.
        Toast.makeText(context, "circuit: " + circuito0.circuitName, Toast.LENGTH_SHORT).show();

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        Coordinata partenza10 = new Coordinata(1,13);
        possibiliPuntiPartenza.add(partenza10);
        Coordinata partenza11 = new Coordinata(2,13);
        possibiliPuntiPartenza.add(partenza11);
        Coordinata partenza12 = new Coordinata(3,13);
        possibiliPuntiPartenza.add(partenza12);
        Coordinata partenza13 = new Coordinata(4,13);
        possibiliPuntiPartenza.add(partenza13);
        Circuit circuito1 = new Circuit("Monza", keyCircuito, 2, 0, 40, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 22);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito1);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        Coordinata partenza20 = new Coordinata(1,14);
        possibiliPuntiPartenza.add(partenza20);
        Coordinata partenza21 = new Coordinata(2,14);
        possibiliPuntiPartenza.add(partenza21);
        Coordinata partenza22 = new Coordinata(3,14);
        possibiliPuntiPartenza.add(partenza22);
        Circuit circuito2 = new Circuit("Imola", keyCircuito, 3, 0, 30, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 35);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito2);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        Coordinata partenza30 = new Coordinata(2,18);
        possibiliPuntiPartenza.add(partenza30);
        Coordinata partenza31 = new Coordinata(3,18);
        possibiliPuntiPartenza.add(partenza31);
        Coordinata partenza32 = new Coordinata(4,18);
        possibiliPuntiPartenza.add(partenza32);
        Circuit circuito3 = new Circuit("Imola", keyCircuito, 4, 0, 50, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 70);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito3);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        Coordinata partenza40 = new Coordinata(4,7);
        possibiliPuntiPartenza.add(partenza40);
        Coordinata partenza41 = new Coordinata(5,7);
        possibiliPuntiPartenza.add(partenza41);
        Coordinata partenza42 = new Coordinata(6,7);
        possibiliPuntiPartenza.add(partenza42);
        Circuit circuito4 = new Circuit("Tutorial", keyCircuito, 5, 0, 40, 20, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 37);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito4);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        Coordinata partenza50 = new Coordinata(1,13);
        possibiliPuntiPartenza.add(partenza50);
        Coordinata partenza51 = new Coordinata(2,13);
        possibiliPuntiPartenza.add(partenza51);
        Coordinata partenza52 = new Coordinata(3,13);
        possibiliPuntiPartenza.add(partenza52);
        Circuit circuito5 = new Circuit("Monza", keyCircuito, 6, 0, 40, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 30);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito5);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        Coordinata partenza60 = new Coordinata(1,14);
        possibiliPuntiPartenza.add(partenza60);
        Coordinata partenza61 = new Coordinata(2,14);
        possibiliPuntiPartenza.add(partenza61);
        Coordinata partenza62 = new Coordinata(3,14);
        possibiliPuntiPartenza.add(partenza62);
        Circuit circuito6 = new Circuit("Imola", keyCircuito, 7, 0, 45, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 26);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito6);

        keyCircuito = databaseElencoCircuiti.push().getKey();
        possibiliPuntiPartenza = new ArrayList<>();
        Coordinata partenza70 = new Coordinata(2,18);
        possibiliPuntiPartenza.add(partenza70);
        Coordinata partenza71 = new Coordinata(3,18);
        possibiliPuntiPartenza.add(partenza71);
        Coordinata partenza72 = new Coordinata(4,18);
        possibiliPuntiPartenza.add(partenza72);
        Circuit circuito7 = new Circuit("Imola", keyCircuito, 8, 0, 50, 30, possibiliPuntiPartenza, 1, nomeUtenteRecord, "0", 33);
        databaseElencoCircuiti.child(keyCircuito).setValue(circuito7);
    }
}
