/*
 * Judges one proposed move for the current player. Calcola snaps the touched pixel to the grid
 * relative to the previous arrival point, then checks speed, start direction, turning angle,
 * finish-line crossing, and whether the straight path between the points hits pure red pixels in a
 * bitmap snapshot of the drawing or lands on another player's last point. Pixel sampling is handed
 * to calcolaPuntiRossi and the turn angle to angleBetween2Lines. The results go into shared
 * DrawCircuit and singleRace state (dashboard flags, provisional lap count, highlighted cell,
 * last-segment colour and end), and then the dashboard is redrawn.
 */
package com.obnevel.paperrace2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;

/** Calcola se il punto di arrivo è valido oppure no
 *
 *
 */
public class CercaPuntoArrivoValido {
    DrawCircuit drawCircuit;
    ConvertiCoordinate convertiCoordinate;


    /**
     * Cells moved along the longer axis in the latest Calcola; copied to drawCircuit.speed and to
     * the dashboard only when the point is valid.
     */
    int speed = 0;
    int deltaSpeedPiu = 1;       // deltaSpeed, la differenza di velocità ammessa
    int deltaSpeedMeno = 1;
    int maxSpeed = 6;            // velocità massima consentita

    Coordinata coordinataArrivo;  // coordinata del punto di arrivo del segmento candidato
    Coordinata coordinataPartenza;  // coordinata del punto di partenza del  segmento candidato
    Coordinata coordinataValidaArrivo;   // Coordinata del punto di arrivo valida del segmento verde
    LinearLayout layoutPerCanvas;
    int currentPlayer;  // è il numero dell'ArrayList dei percorsi per il giocatore corrente

    int pixelQuadratoGriglia;

    /**
     * Copy of the layout's pixels taken once in the constructor, so every later Calcola tests
     * collisions against the drawing as it was then.
     */
    Bitmap bitmap;
    /**
     * True when the move is blocked: a red pixel on its path, a point off the canvas, or another
     * player's last point; reset by each Calcola.
     */
    Boolean intercetta;
    Boolean puntoValido;
    Boolean velocitaOK;
    Boolean angoloOK;
    Boolean direzioneOK;
    /**
     * Lowest red, blue and green channel values among the pixels sampled in the last scan; reset
     * to 255 before each scan.
     */
    int minRed,minBlue,minGreen;
    int numRossi;       // serve per localizzare se c'è un segmento intercettante il candidato
    int attraversamentoTraguardo;

    public CercaPuntoArrivoValido(DrawCircuit drawCircuit, int pixelQuadratoGriglia, LinearLayout layoutPerCanvas) {
        this.drawCircuit=drawCircuit;
        this.pixelQuadratoGriglia=pixelQuadratoGriglia;
        coordinataArrivo=new Coordinata();
        coordinataPartenza=new Coordinata();
        coordinataValidaArrivo=new Coordinata();
        this.layoutPerCanvas=layoutPerCanvas;
        convertiCoordinate =new ConvertiCoordinate(layoutPerCanvas);

        layoutPerCanvas.setDrawingCacheEnabled(true);
        layoutPerCanvas.buildDrawingCache(true);
        bitmap= Bitmap.createBitmap(layoutPerCanvas.getDrawingCache());

        // currentPlayer is fixed here, while the speed window, the lap counter and
        // angleBetween2Lines read singleRace.currentPlayer anew on each call.
        currentPlayer=drawCircuit.singleRace.currentPlayer;
    }


    /** Avvia la ricerca del punto di arrivo valido
     * Il punto di partenza, riceve la coordinata PIXEL del mouse in coordinate grafiche, per cui non è allineato alla griglia
     *
     * @param coordinataPartenza pos del precedente punto di arrivo verde
     * @param coordinataArrivo pos del punto attuale nel quale è stato premuto il tasto
     */
    public void Calcola(Coordinata coordinataPartenza, Coordinata coordinataArrivo){

        this.coordinataPartenza=coordinataPartenza;
        this.coordinataArrivo=coordinataArrivo;

        // Integer division truncates toward zero, so the move counts whole cells from the start
        // point: with 20-pixel cells a 47-pixel drag gives 2, a -47-pixel drag gives -2, and a
        // drag under one cell gives 0.
        int deltaX = (coordinataArrivo.xP-coordinataPartenza.xP)/pixelQuadratoGriglia;
        int deltaY = (coordinataArrivo.yP-coordinataPartenza.yP)/pixelQuadratoGriglia;

        // Coordinata del punto di arrivo valido del segmento verde
        coordinataValidaArrivo.xP=coordinataPartenza.xP+(deltaX)*pixelQuadratoGriglia;
        coordinataValidaArrivo.yP=coordinataPartenza.yP+(deltaY)*pixelQuadratoGriglia;

        // Starts true so a point off the canvas, or with no sample inside it, stays invalid; only
        // calcolaPuntiRossi can clear it.
        intercetta=true;
        // Each check starts failed and only its own block below can set it true; puntoValido turns
        // true at the end only if all of them pass.
        puntoValido=false;
        velocitaOK=false;
        angoloOK=false;
        direzioneOK=false;
        attraversamentoTraguardo=0;

        //Calcolo la velocità
        int quadratoDeltaX= deltaX*deltaX;
        int quadratoDeltaY= deltaY*deltaY;
        // The square root of a square is the absolute value, so speed is the larger absolute
        // delta: deltaX 3 and deltaY -1 give speed 3, and a diagonal move costs no more than a
        // straight one.
        if (quadratoDeltaX>quadratoDeltaY){
            this.speed= (int)Math.sqrt(quadratoDeltaX);
        }
        else {
            this.speed= (int)Math.sqrt(quadratoDeltaY);
        }

        // With a non-empty path the move must span at least one cell, stay within one of the
        // path's recorded speed and not exceed maxSpeed; e.g. a previous speed of 4 accepts 3, 4
        // or 5.
        if (drawCircuit.singleRace.percorsiInGara.get(currentPlayer).puntiDelPercorso.size()>0) {
            if (deltaX >= 1 || deltaY >= 1 || deltaX <= -1 || deltaY <= -1) {
                if (this.speed <= drawCircuit.singleRace.percorsiInGara.get(
                        drawCircuit.singleRace.currentPlayer).speed + deltaSpeedPiu &&
                        this.speed >= drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).speed - deltaSpeedMeno
                        && this.speed <= maxSpeed) {
                    velocitaOK = true;
                }

                //NITROUSOXIDE
                if (drawCircuit.singleRace.sprintBooster && this.speed <= drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).speed + deltaSpeedPiu &&
                        this.speed >= drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).speed - deltaSpeedMeno
                        && this.speed == maxSpeed + 1) {
                    // With the sprint booster, exactly maxSpeed+1 (7) is also accepted when it is
                    // within one of the previous speed, and the dashboard shows the speed in blue;
                    // any other case clears that flag.
                    velocitaOK = true;
                    drawCircuit.singleRace.gestioneCanvasCruscotto.velocitaBlu=true;
                }else{
                    drawCircuit.singleRace.gestioneCanvasCruscotto.velocitaBlu=false;
                }

                //HIGHPERFORMANCEBRAKES
                if (drawCircuit.singleRace.highPerfBrake &&
                        this.speed <= drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).speed + deltaSpeedPiu &&
                        this.speed == drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).speed - deltaSpeedMeno-1 && this.speed<=maxSpeed) {
                    // High-performance brakes also accept exactly two below the previous speed: a
                    // previous speed of 5 allows 3, which the normal window of 4 to 6 rejects, and
                    // the brake shows in blue.
                    velocitaOK = true;
                    drawCircuit.singleRace.gestioneCanvasCruscotto.frenoBlu=true;
                }else{
                    drawCircuit.singleRace.gestioneCanvasCruscotto.frenoBlu=false;
                }
            }
        }else {
            // The first move of a path must be exactly one cell.
            if (this.speed==1) {
                velocitaOK = true;
            }
        }


                //Direzione
                if (drawCircuit.singleRace.percorsiInGara.get(currentPlayer).puntiDelPercorso.size() == 0) {

                    // Only the first move is checked for direction: direzione 1 needs graph y to
                    // grow, 2 needs x to grow, 3 needs y to shrink and 4 needs x to shrink. Graph
                    // y counts upward because ConvertiCoordinate flips the layout's y. Any other
                    // direzione leaves direzioneOK false.
                    if (drawCircuit.circuit.direzione == 1 && coordinataValidaArrivo.yP>coordinataPartenza.yP) {
                        direzioneOK = true;
                    }
                    if (drawCircuit.circuit.direzione == 2 && coordinataValidaArrivo.xP>coordinataPartenza.xP) {
                        direzioneOK = true;
                    }
                    if (drawCircuit.circuit.direzione == 3 && coordinataValidaArrivo.yP<coordinataPartenza.yP) {
                        direzioneOK = true;
                    }
                    if (drawCircuit.circuit.direzione == 4 && coordinataValidaArrivo.xP<coordinataPartenza.xP) {
                        direzioneOK = true;
                    }
                }else{
                    direzioneOK = true;
                }


                //Angolo
                angoloOK=true;
                // Only a non-first move is angle-checked, and the faster the move the smaller the
                // turn allowed: 135° at speed 1, falling to 69° at speed 5 and above; a straight
                // continuation measures 0°.
                if (this.speed>0 && drawCircuit.singleRace.percorsiInGara.get(currentPlayer).puntiDelPercorso.size()>0 ) {
                    double angoloTra = angleBetween2Lines(convertiCoordinate.fromGraphToLayout(coordinataPartenza),convertiCoordinate.fromGraphToLayout(coordinataValidaArrivo));

                    if (this.speed == 1 && angoloTra > 135) angoloOK = false;
                    if (this.speed == 2 && angoloTra > 117) angoloOK = false;
                    if (this.speed == 3 && angoloTra > 90) angoloOK = false;
                    if (this.speed == 4 && angoloTra > 76) angoloOK = false;
                    if (this.speed == 5 && angoloTra > 69) angoloOK = false;
                    if (this.speed > 5 && angoloTra > 69) angoloOK = false;

                    //WINDTUNNEL AERODINAMICO
                    if (angoloTra<120.1 && angoloOK==false && drawCircuit.singleRace.windTunnelAerod){
                        // The wind tunnel rescues a turn rejected above if it is under 120.1°, and
                        // marks the angle in blue; e.g. a 100° turn at speed 4 passes only with
                        // it.
                        drawCircuit.singleRace.gestioneCanvasCruscotto.angoloBlu=true;
                        angoloOK=true;
                    }else{
                        drawCircuit.singleRace.gestioneCanvasCruscotto.angoloBlu=false;
                    }
                }


                //Verifica del traguardo passato
                Coordinata vertice1 = new Coordinata(drawCircuit.circuit.possibiliPuntiPartenza.get(0).xP-1, drawCircuit.circuit.possibiliPuntiPartenza.get(0).yP);
                // The finish line runs from one cell left of the first start position to one cell
                // right of the last, in grid units. Both ends are scaled to canvas pixels and then
                // converted to graph coordinates so they match coordinataPartenza.
                Coordinata vertice2 = new Coordinata(drawCircuit.circuit.possibiliPuntiPartenza.get(drawCircuit.circuit.possibiliPuntiPartenza.size()-1).xP+1, drawCircuit.circuit.possibiliPuntiPartenza.get(drawCircuit.circuit.possibiliPuntiPartenza.size()-1).yP);

                //Porto queste coordinate in coordinate CANVAS
                vertice1.xP=vertice1.xP*pixelQuadratoGriglia;
                vertice1.yP=vertice1.yP*pixelQuadratoGriglia;

                vertice2.xP=vertice2.xP*pixelQuadratoGriglia;
                vertice2.yP=vertice2.yP*pixelQuadratoGriglia;

                //Ora le porto in coordinate GRAFICHE
                Coordinata vertice1Graphics = convertiCoordinate.fromCanvasToGraph(vertice1,drawCircuit.coordinataCanvas);
                Coordinata vertice2Graphics = convertiCoordinate.fromCanvasToGraph(vertice2,drawCircuit.coordinataCanvas);

                // The provisional lap count starts at the player's recorded laps, so a move that
                // does not cross the line leaves it unchanged.
                if (drawCircuit.singleRace.percorsiInGara.size()>0) {
                    drawCircuit.singleRace.giriCompletatiProvvisori = drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).giriCompletati;
                }else {
                    drawCircuit.singleRace.giriCompletatiProvvisori = 0;
                }


                if (drawCircuit.singleRace.percorsiInGara.get(currentPlayer).puntiDelPercorso.size()>0) {
                    Boolean attraversamento = GFG.doIntersect(
                            new GFG.Point(vertice1Graphics.xP, vertice1Graphics.yP),
                            new GFG.Point(vertice2Graphics.xP, vertice2Graphics.yP),
                            new GFG.Point(coordinataPartenza.xP, coordinataPartenza.yP),
                            new GFG.Point(coordinataValidaArrivo.xP, coordinataValidaArrivo.yP));
                    Boolean risultatoApice=true;
                    // risultatoApice tells which side of the line's graph y the arrival lies on:
                    // false below, true above. Landing exactly on the line cancels the crossing.
                    if (attraversamento == true && coordinataValidaArrivo.yP <= vertice2Graphics.yP){
                        if (coordinataValidaArrivo.yP < vertice2Graphics.yP){
                            risultatoApice=false;
                        }else{
                            // arrivo esattamente sulla linea del traguardo: non conta come attraversamento
                            risultatoApice=true;
                            attraversamento=false;
                        }
                    }else{
                        risultatoApice=true;
                    }

                    // With direzione 1, crossing to above the line adds a lap and crossing back
                    // below removes one; direzione 3 mirrors this, and other directions never
                    // change the provisional count here.
                    if (drawCircuit.circuit.direzione == 1 && attraversamento == true && risultatoApice == false) {
                        drawCircuit.singleRace.giriCompletatiProvvisori =
                                drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).giriCompletati - 1;
                    }
                    if (drawCircuit.circuit.direzione == 1 && attraversamento == true && risultatoApice == true) {
                        drawCircuit.singleRace.giriCompletatiProvvisori =
                                drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).giriCompletati + 1;
                    }
                    if (drawCircuit.circuit.direzione == 3 && attraversamento == true && risultatoApice == false) {
                        drawCircuit.singleRace.giriCompletatiProvvisori =
                                drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).giriCompletati + 1;
                    }

                    if (drawCircuit.circuit.direzione == 3 && attraversamento == true && risultatoApice == true) {
                        drawCircuit.singleRace.giriCompletatiProvvisori =
                                drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).giriCompletati - 1;
                    }
                }



        if (coordinataValidaArrivo.xP<=0 || coordinataValidaArrivo.yP<=0 || coordinataValidaArrivo.xP>layoutPerCanvas.getWidth() || coordinataValidaArrivo.yP>=layoutPerCanvas.getHeight()){
            //In questo caso ho selezionato un punto fuori dal canvas. Non faccio nulla
        }else {
            // Verifica di valorizzare punto

            numRossi = 0;

            // The minimums start at the channel maximum of 255, so the first sampled pixel
            // replaces them.
            minRed = 255;
            minBlue = 255;
            minGreen = 255;

            // Non-vertical moves are traced as y = pendenza·x + intercetta. A vertical move (same
            // x) takes the last branch, which keeps the slope from dividing by zero.
            if (coordinataValidaArrivo.xP != coordinataPartenza.xP) {

                // partenza  x1,y1 coordinataPartenza
                // arrivo    x2,y2 coordinataArrivo
                //Calcolo della pendenza
                double pendenza = (coordinataValidaArrivo.yP - coordinataPartenza.yP) / (((coordinataValidaArrivo.xP - coordinataPartenza.xP)) * 1.0);
                //Equazione retta  y= a*x + b
                //calcola intercetta b della retta
                //b = (y1 * x2 - y2 * x1)/(x2 - x1)

                double intercetta = (coordinataPartenza.xP * coordinataValidaArrivo.yP - coordinataPartenza.yP * coordinataValidaArrivo.xP) * 1.0 / ((coordinataPartenza.xP - coordinataValidaArrivo.xP) * 1.0);

                // The local double intercetta above shadows the Boolean field within this block;
                // calcolaPuntiRossi still writes the field, and the final checks read it. Example
                // line: start (0,10) and end (20,30) give pendenza 1 and intercetta (0·30 −
                // 10·20)/(0 − 20) = 10.
                int distanzaX = (Math.abs(coordinataPartenza.xP - coordinataValidaArrivo.xP));
                int distanzaY = (Math.abs(coordinataPartenza.yP - coordinataValidaArrivo.yP));
                int flagDirezione1 = (coordinataValidaArrivo.xP - coordinataPartenza.xP);
                int flagDirezione2 = (coordinataValidaArrivo.yP - coordinataPartenza.yP);


                // per evitare di avere più pari passo nello scorrere la coordinata X e anche la Y, cerchiamo di normalizzare il differenziale
                // fra partenza ed arrivo in funzione della tangente
                // if (tangente=90) invertire X con Y

                if (distanzaY < distanzaX) {
                    // Stepping one pixel at a time along the longer axis covers every column or
                    // row of the line without gaps. The loops run from the start pixel up to but
                    // excluding the end: with flagDirezione1 at 40, offsets 0 to 39 are sampled.
                    if (flagDirezione1 > 0) {
                        for (int i = 0; i < flagDirezione1; i++) {
                            int puntox2 = (coordinataPartenza.xP + i);
                            int puntoy2 = (int) (puntox2 * pendenza + intercetta);
                            calcolaPuntiRossi(puntox2, puntoy2);
                        }
                    } else {
                        for (int i = 0; i > flagDirezione1; i--) {
                            int puntox2 = (coordinataPartenza.xP + i);
                            int puntoy2 = (int) (puntox2 * pendenza + intercetta);
                            calcolaPuntiRossi(puntox2, puntoy2);
                        }
                    }
                } else {
                    if (flagDirezione2 > 0) {
                        for (int i = 0; i < flagDirezione2; i++) {
                            int puntoy2 = (coordinataPartenza.yP + i);
                            // In this branch |dy| ≥ |dx| > 0, so pendenza is non-zero and x comes
                            // back as (y − intercetta)/pendenza.
                            int puntox2 = (int) ((puntoy2 * 1.0 - intercetta * 1.0) * 1.0 / (pendenza * 1.0));
                            calcolaPuntiRossi(puntox2, puntoy2);
                        }

                    } else {
                        for (int i = 0; i > flagDirezione2; i--) {
                            int puntoy2 = (coordinataPartenza.yP + i);
                            int puntox2 = (int) ((puntoy2 * 1.0 - intercetta * 1.0) * 1.0 / (pendenza * 1.0));
                            calcolaPuntiRossi(puntox2, puntoy2);
                        }
                    }
                }
            }else{

                // x stays fixed while y steps toward the end; a zero-length move runs no iteration
                // at all.
                int flagDirezione2 = (coordinataValidaArrivo.yP - coordinataPartenza.yP);
                if (flagDirezione2 > 0) {
                    for (int i = 0; i < flagDirezione2; i++) {
                        int puntoy2 = (coordinataPartenza.yP + i);
                        int puntox2 = coordinataPartenza.xP;
                        calcolaPuntiRossi(puntox2, puntoy2);
                    }

                } else {
                    for (int i = 0; i > flagDirezione2; i--) {
                        int puntoy2 = (coordinataPartenza.yP + i);
                        int puntox2 = coordinataPartenza.xP;
                        calcolaPuntiRossi(puntox2, puntoy2);
                    }
                }
            }

        }



        //INIZIO ANALISI CIRCUITO ALTRUI (se c'è)



        for (int i=0; i<drawCircuit.singleRace.percorsiInGara.size(); i=i+1) {
            // A move that ends within 4 pixels on both axes of another player's last path point is
            // blocked. That point is in grid units, so it is first scaled and converted to graph
            // coordinates; e.g. arrival (150,770) against (152,773) is blocked.
            if (i!=currentPlayer && drawCircuit.singleRace.percorsiInGara.get(i).puntiDelPercorso.size()>0){
                Coordinata altroCoordPlayer = drawCircuit.singleRace.percorsiInGara.get(i).puntiDelPercorso.get(drawCircuit.singleRace.percorsiInGara.get(i).puntiDelPercorso.size()-1);
                Coordinata coordPlayerCanvas= new Coordinata();
                coordPlayerCanvas.xP=(int)(altroCoordPlayer.xP*drawCircuit.pixelQuadratoGriglia);
                coordPlayerCanvas.yP=(int)(altroCoordPlayer.yP*drawCircuit.pixelQuadratoGriglia);

                Coordinata coordPlayerGraphics=convertiCoordinate.fromCanvasToGraph(coordPlayerCanvas,drawCircuit.coordinataCanvas);

                if (Math.abs(coordinataValidaArrivo.xP-coordPlayerGraphics.xP)<5 && Math.abs(coordinataValidaArrivo.yP-coordPlayerGraphics.yP)<5){
                    intercetta=true;
                }
            }
        }




        //FINE





        if (intercetta==false && velocitaOK && angoloOK && direzioneOK){
            puntoValido=true;
        }

        // circuitoOk is the inverse of intercetta, so it also turns false for an off-canvas point.
        drawCircuit.singleRace.gestioneCanvasCruscotto.speedOk=velocitaOK;
        drawCircuit.singleRace.gestioneCanvasCruscotto.circuitoOk=!intercetta;
        drawCircuit.singleRace.gestioneCanvasCruscotto.angoloOk=angoloOK;

        // In tutorial step 9, dieci() runs only when the speed, circuit and angle checks all fail
        // together.
        if (drawCircuit.singleRace.statoTutorial==9){
            if (!velocitaOK && intercetta && !angoloOK){
                drawCircuit.singleRace.gestioneTutorial.dieci();
            }
        }

        if (puntoValido==true){
            // PosizioneSuCoordinataValida is constructed only when the snapped cell offset differs
            // from the last valid one, so moving within the same cell does not repeat it.
            if (drawCircuit.quadrXPrecedenti != deltaX || drawCircuit.quadrYPrecedenti != deltaY) {
                // Aggiorno il quadratoPrecedente solo se è realmente cambiato il quadrato a disposizione del Mouse
                new PosizioneSuCoordinataValida(layoutPerCanvas, drawCircuit.context);
                drawCircuit.quadrXPrecedenti = deltaX;
                drawCircuit.quadrYPrecedenti = deltaY;
            }
            drawCircuit.speed=speed;
            drawCircuit.hoTerminatoSuUnPuntoValido=true;
            drawCircuit.paintUltimoTratto.setColor(drawCircuit.singleRace.elencoColorePercorsi.get(drawCircuit.singleRace.currentPlayer));
            // The last segment's end is stored in canvas coordinates, and the highlight indices
            // below are derived in canvas space too.
            drawCircuit.coordinataMovimentoUltimoSegmento=convertiCoordinate.fromGraphToCanvas(coordinataValidaArrivo,drawCircuit.coordinataCanvas);



            // The highlighted cell is the start's canvas cell plus the move, with deltaY
            // subtracted because canvas y runs opposite to graph y. With 20-pixel cells, a start
            // at canvas (100,200), deltaX 2 and deltaY 1 give rigaEvidenziata 7 and
            // colonnaEvidenziata 9.
            drawCircuit.rigaEvidenziata=deltaX+(convertiCoordinate.fromGraphToCanvas(coordinataPartenza,drawCircuit.coordinataCanvas).xP/pixelQuadratoGriglia);
            drawCircuit.colonnaEvidenziata=(0-deltaY + convertiCoordinate.fromGraphToCanvas(coordinataPartenza,drawCircuit.coordinataCanvas).yP/pixelQuadratoGriglia);


            drawCircuit.singleRace.gestioneCanvasCruscotto.speedTemporanea=speed;
        }else{

            // An invalid point still moves the last segment's end to the snapped point, but it is
            // drawn in red, with no highlighted cell and speedTemporanea at -1.
            drawCircuit.coordinataMovimentoUltimoSegmento=convertiCoordinate.fromGraphToCanvas(coordinataValidaArrivo,drawCircuit.coordinataCanvas);

            drawCircuit.paintUltimoTratto.setColor(drawCircuit.getResources().getColor(R.color.red_ng));
            drawCircuit.hoTerminatoSuUnPuntoValido=false;
            drawCircuit.rigaEvidenziata=0;
            drawCircuit.colonnaEvidenziata=0;
            drawCircuit.singleRace.gestioneCanvasCruscotto.speedTemporanea=-1;
        }
        // Redraws the dashboard so the flags set above appear.
        drawCircuit.singleRace.gestioneCanvasCruscotto.invalidate();
    }



    /** Questa funzione di calcolare i punti rossi e a determinare se c'è intercetta
     */
    public void calcolaPuntiRossi(int x, int y){


        // Samples outside the layout, including those on its 0 edges, are skipped and leave
        // intercetta unchanged.
        if (x>0 && x< layoutPerCanvas.getWidth() && y>0 && y< layoutPerCanvas.getHeight()) {


            // x and y are graph coordinates, so the bitmap row is height − y because graph y
            // counts up from the bottom.
            int pixel = bitmap.getPixel(x, layoutPerCanvas.getHeight() - y);

            int redValue = Color.red(pixel);
            int blueValue = Color.blue(pixel);
            int greenValue = Color.green(pixel);

            if (redValue<minRed) minRed=redValue;
            if (blueValue<minBlue) minBlue=blueValue;
            if (greenValue<minGreen) minGreen=greenValue;

            // Only pure red (255,0,0) counts as a hit; any other shade, however close, is ignored.
            if (blueValue==0 && greenValue==0 && redValue==255){
                numRossi=numRossi+1;
            }

            // numRossi is reset only before each scan, so after the first hit every later sample
            // keeps intercetta true.
            if (numRossi>0){
                intercetta=true;
            }else{
                intercetta=false;
            }

            // con le sospensioni ad alte prestazioni l'incidente viene ignorato e segnalato in blu sul cruscotto
            if (intercetta && drawCircuit.singleRace.highPerfSuspension){
                // Since numRossi stays above zero after a hit, every later sample in the scan sets
                // incidBlu true again and clears intercetta again.
                drawCircuit.singleRace.gestioneCanvasCruscotto.incidBlu=true;
                intercetta=false;
            }else{
                drawCircuit.singleRace.gestioneCanvasCruscotto.incidBlu=false;
            }

        }

    }




    /**
     * Returns the turn at the start point between the previous segment (penultimate path point to
     * start) and the new one, with both arguments in layout coordinates. It reads index size−2, so
     * the path needs at least two points. With vertex (0,0) and start (20,0), end (40,0) gives 0°
     * and end (20,20) gives 90°.
     */
    public double angleBetween2Lines(Coordinata puntoPartenzaCoordinataLayout, Coordinata puntoArrivoCoordinataLayout) {

        int sizeArray=drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).puntiDelPercorso.size();

        //a capo la coordinata del penultimo punto, che mi servirà per calcolare l'angolo
        Coordinata puntoVerticeCanvas=drawCircuit.singleRace.percorsiInGara.get(drawCircuit.singleRace.currentPlayer).puntiDelPercorso.get(sizeArray-2);
        // Path points are in grid units: scaling by the cell size gives canvas pixels, and adding
        // coordinataCanvas gives layout pixels.
        Coordinata puntoVerticeCoordinataCanvas=new Coordinata((int)(puntoVerticeCanvas.xP*drawCircuit.pixelQuadratoGriglia),(int)(puntoVerticeCanvas.yP*drawCircuit.pixelQuadratoGriglia));
        Coordinata puntoVerticeCoordinataLayout= convertiCoordinate.fromCanvasToLayout(puntoVerticeCoordinataCanvas,drawCircuit.coordinataCanvas);

        // angolo nel punto di partenza fra il segmento precedente e quello nuovo (teorema del coseno)
        double PQ = Math.sqrt(Math.pow(puntoPartenzaCoordinataLayout.xP-puntoVerticeCoordinataLayout.xP,2) + Math.pow(puntoPartenzaCoordinataLayout.yP-puntoVerticeCoordinataLayout.yP,2));
        double QR = Math.sqrt(Math.pow(puntoArrivoCoordinataLayout.xP-puntoVerticeCoordinataLayout.xP,2) + Math.pow(puntoArrivoCoordinataLayout.yP-puntoVerticeCoordinataLayout.yP,2));
        double PR = Math.sqrt(Math.pow(puntoArrivoCoordinataLayout.xP-puntoPartenzaCoordinataLayout.xP,2) + Math.pow(puntoArrivoCoordinataLayout.yP-puntoPartenzaCoordinataLayout.yP,2));
        // acos gives the interior angle at the start point in radians; converted to degrees and
        // subtracted from 180, a straight continuation becomes 0° and a full reversal 180°.
        double angoloGIRI = 180.0-Math.acos((PR * PR + PQ * PQ - QR * QR) / (PR * 2.0 * PQ)) * (180 / Math.PI);

        return angoloGIRI;

    }



}
