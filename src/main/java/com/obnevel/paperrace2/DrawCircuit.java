/*
 * Renders the race grid, the track bitmap, the start line, each player's path and the move being
 * dragged, and turns touches into either panning or a move attempt. Path points are kept in grid
 * squares: xLayout and yLayout multiply them by pixelQuadratoGriglia and add the pan offset
 * coordinataCanvas, so a zoom change or a pan only needs a redraw. A touch within one square of
 * the current player's last point, or of a start point before the first move, begins a move. Any
 * other touch pans the view. On release, a move flagged by hoTerminatoSuUnPuntoValido is handed to
 * singleRace, and the dashboard shows its confirm button.
 */
package com.obnevel.paperrace2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Vista del circuito: disegna pista, griglia, partenza, traguardo e percorsi, e raccoglie le mosse
 * del giocatore. I punti dei percorsi sono in quadratini; il disegno è spostato di coordinataCanvas
 * (canvas = layout - coordinataCanvas).
 */
public class DrawCircuit extends View {
    Context context;
    SingleRace singleRace;
    LinearLayout layoutPerCanvas;
    Circuit circuit;
    ArrayList<PercorsoInGara> percorsiInGara;

    int speed = 0;
    boolean hoIniziatoADisegnare = false;
    /**
     * When false, the whole gesture is swallowed until its ACTION_UP, which sets it back to true.
     */
    boolean possoMuovereSchermo = true;
    boolean hoTerminatoSuUnPuntoValido = false;
    /**
     * Pan offset in pixels, added to every drawn coordinate.
     */
    Coordinata coordinataCanvas = new Coordinata(0, 0);
    /**
     * Side of one grid square in pixels; every square-to-pixel conversion in this class scales by
     * it.
     */
    int pixelQuadratoGriglia;
    int quadrXPrecedenti, quadrYPrecedenti;
    Paint paintUltimoTratto = new Paint();
    /**
     * End of the dragged segment in canvas pixels, without the pan; onDraw adds coordinataCanvas
     * when drawing it.
     */
    Coordinata coordinataMovimentoUltimoSegmento = new Coordinata();
    /**
     * rigaEvidenziata is used as the x square and colonnaEvidenziata as the y square, both in
     * onDraw and when saved as puntoAttuale.
     */
    int rigaEvidenziata, colonnaEvidenziata;

    Bitmap immaginePista;
    Paint paintPista = new Paint();
    Paint paintGriglia = new Paint();
    Paint paintPercorso = new Paint();
    Coordinata puntoInizioMossa;    // punto (in quadratini) da cui parte la mossa in corso
    CercaPuntoArrivoValido cercaPuntoArrivoValido;
    ConvertiCoordinate convertiCoordinate;
    /**
     * Last touch position, used to compute pan deltas between move events.
     */
    float xPrecedente, yPrecedente;

    /**
     * Indexed by circuitNumber - 1, so only circuit numbers 1 to 8 have an image.
     */
    int[] immaginiCircuiti = {R.drawable.resized_circuito_1, R.drawable.resized_circuito_2, R.drawable.resized_circuito_3,
            R.drawable.resized_circuito_4, R.drawable.resized_circuito_5, R.drawable.resized_circuito_6,
            R.drawable.resized_circuito_7, R.drawable.resized_circuito_8};

    public DrawCircuit(Context context, SingleRace singleRace, LinearLayout layoutPerCanvas, Circuit circuit, ArrayList<PercorsoInGara> percorsiInGara) {
        super(context);
        this.context = context;
        this.singleRace = singleRace;
        this.layoutPerCanvas = layoutPerCanvas;
        this.circuit = circuit;
        this.percorsiInGara = percorsiInGara;
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        convertiCoordinate = new ConvertiCoordinate(layoutPerCanvas);

        immaginePista = BitmapFactory.decodeResource(getResources(), immaginiCircuiti[circuit.circuitNumber - 1]);
        // niente filtro nel ridimensionamento: il rosso puro dei muri resta puro
        paintPista.setFilterBitmap(false);
        paintGriglia.setColor(Color.rgb(190, 190, 190));
        paintGriglia.setStrokeWidth(1);
        paintPercorso.setStrokeWidth(4);
        paintUltimoTratto.setStrokeWidth(4);

        // The initial square size in dp is the seek bar progress plus singleRace.minDim.
        calcolaDimesioniGriglia(singleRace.seekBarDimQuadratini.getProgress() + singleRace.minDim);
    }

    public void calcolaDimesioniGriglia(int dim) {
        pixelQuadratoGriglia = new DpToPx().dpToPx(dim);
        invalidate();
    }

    // da quadratini a coordinate del layout (quelle della vista)
    float xLayout(int quadratini) {
        // Example: with 40 px squares and a pan of -100, square 3 lands at 3 * 40 - 100 = 20.
        return quadratini * pixelQuadratoGriglia + coordinataCanvas.xP;
    }

    float yLayout(int quadratini) {
        return quadratini * pixelQuadratoGriglia + coordinataCanvas.yP;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int p = pixelQuadratoGriglia;

        // Draws maxX + 1 vertical lines, so the squares run from 0 to maxX inclusive; the next
        // loop does the same along y.
        for (int i = 0; i <= circuit.maxX; i++) {
            canvas.drawLine(xLayout(i), yLayout(0), xLayout(i), yLayout(circuit.maxY), paintGriglia);
        }
        for (int j = 0; j <= circuit.maxY; j++) {
            canvas.drawLine(xLayout(0), yLayout(j), xLayout(circuit.maxX), yLayout(j), paintGriglia);
        }
        // la pista sopra la griglia: i muri restano rosso puro anche sulle linee
        canvas.drawBitmap(immaginePista, null, new RectF(xLayout(0), yLayout(0), xLayout(circuit.maxX), yLayout(circuit.maxY)), paintPista);

        // traguardo e punti di partenza
        ArrayList<Coordinata> partenze = circuit.possibiliPuntiPartenza;
        paintPercorso.setColor(Color.BLACK);
        // The finish line sits on the first start point's row and runs from one square left of the
        // first start point to one square right of the last; the start list must not be empty.
        canvas.drawLine(xLayout(partenze.get(0).xP - 1), yLayout(partenze.get(0).yP),
                xLayout(partenze.get(partenze.size() - 1).xP + 1), yLayout(partenze.get(0).yP), paintPercorso);
        for (Coordinata c : partenze) {
            // Start points are drawn as circles with a radius of a quarter square.
            canvas.drawCircle(xLayout(c.xP), yLayout(c.yP), p / 4f, paintPercorso);
        }

        for (int i = 0; i < percorsiInGara.size(); i++) {
            ArrayList<Coordinata> punti = percorsiInGara.get(i).puntiDelPercorso;
            // Path i takes colour i, so elencoColorePercorsi needs at least as many entries as
            // percorsiInGara.
            paintPercorso.setColor(singleRace.elencoColorePercorsi.get(i));
            for (int k = 0; k < punti.size(); k++) {
                canvas.drawCircle(xLayout(punti.get(k).xP), yLayout(punti.get(k).yP), p / 4f, paintPercorso);
                if (k > 0) {
                    canvas.drawLine(xLayout(punti.get(k - 1).xP), yLayout(punti.get(k - 1).yP),
                            xLayout(punti.get(k).xP), yLayout(punti.get(k).yP), paintPercorso);
                }
            }
        }

        if (hoIniziatoADisegnare) {
            // The line goes from the move's start square to the finger, converting the
            // canvas-pixel end back to view coordinates.
            canvas.drawLine(xLayout(puntoInizioMossa.xP), yLayout(puntoInizioMossa.yP),
                    coordinataMovimentoUltimoSegmento.xP + coordinataCanvas.xP,
                    coordinataMovimentoUltimoSegmento.yP + coordinataCanvas.yP, paintUltimoTratto);
            if (hoTerminatoSuUnPuntoValido) {
                // The valid end point gets a larger circle, with a radius of a third of a square.
                canvas.drawCircle(xLayout(rigaEvidenziata), yLayout(colonnaEvidenziata), p / 3f, paintUltimoTratto);
            }
        }
    }

    // il punto del giocatore corrente più vicino al tocco, entro un quadratino; null se non c'è
    Coordinata puntoPremuto(float x, float y) {
        ArrayList<Coordinata> punti = percorsiInGara.get(singleRace.currentPlayer).puntiDelPercorso;
        // Before the first move every start point is a candidate; afterwards only the path's last
        // point is, so a move can only continue the path.
        ArrayList<Coordinata> candidati = circuit.possibiliPuntiPartenza;
        if (punti.size() > 0) {
            candidati = new ArrayList<>();
            candidati.add(punti.get(punti.size() - 1));
        }
        Coordinata scelto = null;
        // A touch is accepted only when strictly closer than one square. With 40 px squares, a
        // touch 30 px away is picked and one 40 px away is not. On a tie the earlier candidate
        // wins.
        double distanzaMinima = pixelQuadratoGriglia;
        for (Coordinata c : candidati) {
            double distanza = Math.hypot(x - xLayout(c.xP), y - yLayout(c.yP));
            if (distanza < distanzaMinima) {
                distanzaMinima = distanza;
                scelto = c;
            }
        }
        return scelto;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // il cruscotto ha già usato questo tocco per un suo bottone
        if (!possoMuovereSchermo) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                possoMuovereSchermo = true;
            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                puntoInizioMossa = puntoPremuto(x, y);
                hoIniziatoADisegnare = puntoInizioMossa != null;
                hoTerminatoSuUnPuntoValido = false;
                if (hoIniziatoADisegnare) {
                    if (percorsiInGara.get(singleRace.currentPlayer).puntiDelPercorso.size() == 0) {
                        // The first move also records its start point, as a new Coordinata, as the
                        // start of the segment in singleRace.
                        singleRace.puntoPartenzaSegmento = new Coordinata(puntoInizioMossa.xP, puntoInizioMossa.yP);
                    }
                    quadrXPrecedenti = 0;
                    quadrYPrecedenti = 0;
                    // The dragged end starts at the start point itself, in canvas pixels.
                    coordinataMovimentoUltimoSegmento = new Coordinata(puntoInizioMossa.xP * pixelQuadratoGriglia, puntoInizioMossa.yP * pixelQuadratoGriglia);
                    // A new finder is made for each move gesture.
                    cercaPuntoArrivoValido = new CercaPuntoArrivoValido(this, pixelQuadratoGriglia, layoutPerCanvas);
                }
                // Saved on every press; only a pan gesture reads these values later.
                xPrecedente = x;
                yPrecedente = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (hoIniziatoADisegnare) {
                    // The start square is converted to canvas pixels and then, with the pan, to
                    // graph coordinates. The finger goes from view coordinates to graph
                    // coordinates.
                    Coordinata partenzaCanvas = new Coordinata(puntoInizioMossa.xP * pixelQuadratoGriglia, puntoInizioMossa.yP * pixelQuadratoGriglia);
                    cercaPuntoArrivoValido.Calcola(convertiCoordinate.fromCanvasToGraph(partenzaCanvas, coordinataCanvas),
                            convertiCoordinate.fromLayoutToGraph(new Coordinata((int) x, (int) y)));
                } else {
                    // Each delta is truncated to whole pixels before it is added, while the float
                    // position is kept, so fractions of a pixel are dropped at every step.
                    coordinataCanvas.xP += (int) (x - xPrecedente);
                    coordinataCanvas.yP += (int) (y - yPrecedente);
                    xPrecedente = x;
                    yPrecedente = y;
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // A move counts only if it began on a valid point and ended on one.
                if (hoIniziatoADisegnare && hoTerminatoSuUnPuntoValido) {
                    singleRace.puntoAttuale = new Coordinata(rigaEvidenziata, colonnaEvidenziata);
                    singleRace.gestioneCanvasCruscotto.mostroBottoneConfermaSpostamento = true;
                    singleRace.gestioneCanvasCruscotto.invalidate();
                    // In the tutorial, the first valid move drawn at step 2 advances to step 3.
                    if (singleRace.statoTutorial == 2) {
                        singleRace.gestioneTutorial.tre();
                    }
                } else {
                    // An invalid or aborted move is discarded and the confirm button hidden.
                    hoIniziatoADisegnare = false;
                    singleRace.gestioneCanvasCruscotto.mostroBottoneConfermaSpostamento = false;
                    singleRace.gestioneCanvasCruscotto.invalidate();
                }
                invalidate();
                break;
        }
        // Every event is consumed, so this view receives the rest of each gesture.
        return true;
    }
}
