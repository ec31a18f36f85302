/*
 * Builds a confirmation panel with forward and back buttons inside a given ViewGroup, and makes
 * its behaviour depend on an integer code. The constructor chosen sets the owner (SingleRace,
 * GestioneTutorial or Options), and then gestisciIstruzioni inflates the panel, sets its message
 * and hides the screen-blocking view. The code decides which button is hidden, which image is
 * added, and which owner method the forward button calls. The back button closes the panel and,
 * for tutorial codes, steps the tutorial back.
 */
package com.obnevel.paperrace2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class PopupChiediConferma {

    ImageView avanti, indietro;
    TextView testoConferma;
    Context context;
    String messaggioPopup;
    View pannelloMenu, viewBloccaSchermo;
    ViewGroup viewGroup;
    LayoutInflater inflater;
    /**
     * Each constructor sets at most one of these three owners, and the others stay null.
     */
    SingleRace singleRace;
    GestioneTutorial gestioneTutorial;
    Options options;

    /**
     * Builds nothing; gestisciIstruzioni must be called before any view field can be used.
     */
    public PopupChiediConferma() {

    }

    public PopupChiediConferma(Context context, ViewGroup viewGroup, String messaggioPopup, SingleRace singleRace, View viewBloccaSchermo, int i) {
        // Shows the owner's blocking view; gestisciIstruzioni then hides the passed
        // viewBloccaSchermo once the panel has been added.
        singleRace.viewBloccaSchermo.setVisibility(View.VISIBLE);
        this.viewBloccaSchermo = viewBloccaSchermo;
        this.viewGroup = viewGroup;
        this.singleRace = singleRace;
        gestisciIstruzioni(i, context, viewGroup, messaggioPopup);
    }

    public PopupChiediConferma(Context context, ViewGroup viewGroup, String messaggioPopup, GestioneTutorial gestioneTutorial, View viewBloccaSchermo, int i) {
        gestioneTutorial.viewBloccaSchermo.setVisibility(View.VISIBLE);
        this.viewBloccaSchermo = viewBloccaSchermo;
        this.viewGroup = viewGroup;
        this.gestioneTutorial = gestioneTutorial;
        gestisciIstruzioni(i, context, viewGroup, messaggioPopup);
    }

    public PopupChiediConferma(Context context, ViewGroup viewGroup, String messaggioPopup, View viewBloccaSchermo, int i, Options options) {
        options.viewBloccaSchermo.setVisibility(View.VISIBLE);
        this.viewBloccaSchermo = viewBloccaSchermo;
        this.viewGroup = viewGroup;
        this.options = options;
        gestisciIstruzioni(i, context, viewGroup, messaggioPopup);
    }

    /**
     * Has no owner and uses code 99, which hides the forward button, so the only action left is
     * closing with back.
     */
    public PopupChiediConferma(Context context, ViewGroup viewGroup, String messaggioPopup, View viewBloccaSchermo) {
        viewBloccaSchermo.setVisibility(View.VISIBLE);
        this.viewBloccaSchermo = viewBloccaSchermo;
        this.viewGroup = viewGroup;
        gestisciIstruzioni(99, context, viewGroup, messaggioPopup);
    }


    public void gestisciIstruzioni(int i, Context context, ViewGroup viewGroup, String messaggioPopup) {

        this.viewGroup = viewGroup;
        this.context = context;
        this.messaggioPopup = messaggioPopup;


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false and then calling addView gives the panel layout params
        // from viewGroup and adds it above the existing children.
        pannelloMenu = inflater.inflate(R.layout.layout_popup_chiedi_conferma, viewGroup, false);
        viewGroup.addView(pannelloMenu);


        avanti = pannelloMenu.findViewById(R.id.bottoneAvanti);
        indietro = pannelloMenu.findViewById(R.id.bottoneIndietro);
        testoConferma = pannelloMenu.findViewById(R.id.testoConferma);
        testoConferma.setText(messaggioPopup);
        viewBloccaSchermo.setVisibility(View.GONE);

        // Code 1 leaves only the forward button, while codes 24 and 99 further down leave only the
        // back button.
        if (i == 1) {
            indietro.setVisibility(View.GONE);
        }
        if (i == 24) {
            avanti.setVisibility(View.GONE);
        }


        // Codes 15, 16 and 17 each add one illustration below the message in layoutPerTesto.
        if (i == 15) {

            ImageView puntatore = new ImageView(context);
            puntatore.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resized_crash));

            LinearLayout layoutPerTesto = pannelloMenu.findViewById(R.id.layoutPerTesto);
            layoutPerTesto.addView(puntatore);
        }

        if (i == 16) {

            ImageView puntatore = new ImageView(context);
            puntatore.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resized_speed));

            LinearLayout layoutPerTesto = pannelloMenu.findViewById(R.id.layoutPerTesto);
            layoutPerTesto.addView(puntatore);

        }

        if (i == 17) {

            ImageView puntatore = new ImageView(context);
            puntatore.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.resized_angle));

            LinearLayout layoutPerTesto = pannelloMenu.findViewById(R.id.layoutPerTesto);
            layoutPerTesto.addView(puntatore);

        }

        if (i == 99) {
            avanti.setVisibility(View.GONE);
        }


        avanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new BottonePremuto(avanti, context);
                // The panel is hidden but stays in viewGroup.
                pannelloMenu.setVisibility(View.GONE);

                // Codes 0, 1, 2 and 24 need the SingleRace constructor, code 3 needs the Options
                // one, and codes 14 to 23 need the GestioneTutorial one, because each branch calls
                // its owner without a null check.
                if (i == 0) {
                    singleRace.confermaUscita();
                }


                if (i == 1) {
                    singleRace.mostraAd();
                }


                if (i == 2) {
                    singleRace.emergencyBrake();
                }


                if (i == 3) {
                    options.reset();
                }


                if (i == 14) {
                    gestioneTutorial.cinque();
                }


                if (i == 15) {
                    gestioneTutorial.sei();
                }


                if (i == 16) {
                    gestioneTutorial.sette();
                }


                if (i == 17) {
                    gestioneTutorial.otto();
                }

                if (i == 20) {
                    gestioneTutorial.undici();
                }


                if (i == 23) {
                    gestioneTutorial.quattordici();
                }

                if (i == 24) {
                    singleRace.confermaUscita();
                }

            }
        });


        indietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(indietro, context);
                pannelloMenu.setVisibility(View.GONE);
                // Back always hides the blocking view as well, so the screen under the panel is
                // usable again.
                viewBloccaSchermo.setVisibility(View.GONE);
                // Codes above 10, except 99, also step the tutorial back when the tutorial owns the
                // popup; all other codes just close the popup.
                if (i > 10 && i != 99 && gestioneTutorial != null) {
                    gestioneTutorial.indietro();
                }
            }
        });
    }
}
