/*
 * Runs the tutorial as numbered steps. Each step method stores its number in
 * singleRace.statoTutorial and opens a confirmation popup whose code is the step plus ten. Other
 * screens call the next step method; for example, DrawCircuit calls tre when the state is 2.
 * Building the object immediately starts step 1. The step methods do not check the current state,
 * so calling one jumps straight to that step.
 */
package com.obnevel.paperrace2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Guide of the tutorial race. Each step N sets singleRace.statoTutorial to N and shows a popup
 * with code N + 10; the popup, the race screen and the dashboard call the next step.
 */
public class GestioneTutorial {

    Context context;
    RelativeLayout relativeLayout;
    SingleRace singleRace;
    public View viewBloccaSchermo;

    public GestioneTutorial(Context context, RelativeLayout relativeLayout, SingleRace singleRace, View viewBloccaSchermo) {
        this.context = context;
        this.relativeLayout = relativeLayout;
        this.singleRace = singleRace;
        this.viewBloccaSchermo = viewBloccaSchermo;
        // The first popup opens during construction, so the race layout must already exist.
        passo(1, "Welcome to the tutorial! First use the zoom bar to change the size of the grid.");
    }

    // imposta lo stato e mostra il popup del passo
    private void passo(int stato, String testo) {
        // The state is set before the popup is built, so anything reacting to the popup sees the
        // new step.
        singleRace.statoTutorial = stato;
        // Example: step 3 opens popup code 13.
        new PopupChiediConferma(context, relativeLayout, testo, this, viewBloccaSchermo, stato + 10);
    }

    public void due() {
        passo(2, "Well done! Now drag a move from the start point. The first move has speed 1: go one square upwards.");
    }

    public void tre() {
        passo(3, "Good move! Confirm it with the blue button on the dashboard.");
    }

    public void quattro() {
        passo(4, "This is the dashboard: it shows your speed and three lights that check every move you draw.");
    }

    public void cinque() {
        passo(5, "The track light turns red when the move leaves the track and crashes into the wall.");
    }

    public void sei() {
        passo(6, "The speed light turns red when the move changes your speed by more than 1.");
    }

    public void sette() {
        passo(7, "The angle light turns red when the move turns too sharply. The faster you go, the less you can turn.");
    }

    public void otto() {
        passo(8, "Now reach speed 2 and confirm the move.");
    }

    public void nove() {
        passo(9, "Now try a move that fails speed, track and angle at once, for example a long move backwards into the wall.");
    }

    public void dieci() {
        passo(10, "All three lights are red: such a move can't be made.");
    }

    public void undici() {
        passo(11, "When you are stuck, use the emergency brake: the red button with \"!\" on the right of the dashboard. You lose a move and restart from speed 0.");
    }

    public void dodici() {
        passo(12, "Now finish the lap!");
    }

    public void tredici(float time) {
        // The float time is joined into the text as is.
        passo(13, "Finish! Your time is " + time + ". The fewer moves you need, the better your time.");
    }

    public void quattordici() {
        passo(14, "Tutorial completed! You are ready to race. Good luck!");
    }

    // il tasto indietro di un popup del tutorial esce dal tutorial
    public void indietro() {
        // Leaving from a tutorial popup goes through the same exit confirmation as the race.
        singleRace.confermaUscita();
    }
}
