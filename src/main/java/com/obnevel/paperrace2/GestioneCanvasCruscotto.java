/*
 * Draws a car dashboard as a custom Android view and turns taps on it into calls on the owning
 * SingleRace. Each onDraw reads the size of the container layout, recomputes every centre and
 * radius as a fraction of it, and rebuilds the eight dial-number positions. It then paints the
 * background panel, two dials, the needle, the buttons and the status lights in a fixed
 * back-to-front order. The needle and highlighted number follow speed and speedTemporanea, the
 * light colours follow the Ok and Blu flags, and the confirm panel follows
 * mostroBottoneConfermaSpostamento; this class only reads all of these. Touch handling reuses the
 * centres and radii stored by the last draw, so hit tests are meaningful only after at least one
 * frame.
 */
package com.obnevel.paperrace2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GestioneCanvasCruscotto extends View {

    /**
     * Supplies the width and height used for all geometry. The view's own size is never consulted,
     * so the drawing lines up with the view only when the view fills this container.
     */
    LinearLayout layoutPerCruscotto;

    /**
     * Used for colours, record texts, the current player's path, the tutorial state and the button
     * callbacks. It must be assigned before preparaVernici runs.
     */
    SingleRace singleRace;
    Context context;

    float canvasWidth;
    float canvasHeight;

    /**
     * These centres are recomputed on every onDraw and read by onTouchEvent for hit tests. Their
     * pixel values are truncated by int casts.
     */
    Coordinata centroTachimetro;
    Coordinata coordinataNumero;
    Coordinata centroBottoneUscita;
    Coordinata centroBottoneBrake;
    Coordinata centroBottoneCrash;
    Coordinata centroBottoneSpeed;
    Coordinata centroBottoneAngolo;
    Coordinata centroBottoneConfermaSpostamento;
    Paint paintBordoTachimetro;
    Paint paintNumeriTachimetro;

    Paint paintOk;
    Paint paintNg;

    /**
     * Field initializers run before the constructor body, so preparaVernici sees 35. It derives 28
     * for the info text and 45 for the highlighted number and the Ok/Ng paints.
     */
    int dimensioneTestoCruscotto = 35;

    int raggioTachimetro;
    /**
     * Holds eight entries, where the index is the dial number 0..7. speed indexes into this list
     * while drawing, so a speed outside that range throws IndexOutOfBoundsException.
     */
    ArrayList<Coordinata> posizioneNumeriTachimetro = new ArrayList<>();

    Path lancetta;
    Boolean mostroBottoneConfermaSpostamento;

    int raggioBottoneUscita;
    int raggioBottoneBrake;
    Paint paintNumeroEvidenziato;

    Paint paintBottoneConferma;
    /**
     * Status lights default to true, so each starts green until it is set otherwise. A matching
     * Blu flag overrides either colour.
     */
    Boolean speedOk = true;
    Boolean angoloOk = true;
    Boolean circuitoOk = true;
    Paint paintBottoni;
    Paint paintSfondoTachimetro;
    Paint paintBordino;
    Paint paintBordinoAngoloStretto;
    Paint paintBordinoNoAngolo;
    Paint paintSfondoCruscotto;
    Paint paintInfoCruscotto;
    Paint paintTracce;

    Bitmap resizedVel;
    Bitmap resizedAng;
    Bitmap resizedCra;
    int raggioBottoniAvvert;
    int raggioBottoneConfermaSpostamento;

    int speed = 0;
    /**
     * -1 matches no dial index, so by default no number is highlighted.
     */
    int speedTemporanea = -1;
    Paint paintVaria;

    /**
     * These public flags switch the lights and the brake button to the conferma_spostamento
     * colour. The speed light switches if either velocitaBlu or frenoBlu is true.
     */
    public Boolean angoloBlu = false;
    public Boolean velocitaBlu = false;
    public Boolean frenoBlu = false;
    public Boolean emerBlu = false;
    public Boolean incidBlu = false;

    public GestioneCanvasCruscotto(Context context, SingleRace singleRace, LinearLayout layoutPerCruscotto){
        super(context);
        this.context=context;
        this.singleRace = singleRace;
        this.layoutPerCruscotto = layoutPerCruscotto;
        // Must follow the assignment of singleRace, because the paints read their colours through
        // its resources.
        preparaVernici();
        centroTachimetro = new Coordinata();
        coordinataNumero = new Coordinata();

        centroBottoneUscita = new Coordinata();
        centroBottoneBrake = new Coordinata();
        centroBottoneCrash = new Coordinata();
        centroBottoneSpeed = new Coordinata();
        centroBottoneAngolo = new Coordinata();
        centroBottoneConfermaSpostamento = new Coordinata();

        // Icons are scaled to a fixed 60x60 pixels whatever the screen size; disegnaBottoni
        // positions them relative to the light radius.
        resizedVel = getResizedBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.velicona),60,60);
        resizedAng = getResizedBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.angoloicona),60,60);
        resizedCra = getResizedBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.icocrash),60,60);

        // A single Path is reused for the needle and reset on each draw rather than allocated per
        // frame.
        lancetta = new Path();
    }

    /**
     * Stretches each axis independently to the requested size, so the aspect ratio is lost when
     * the proportions differ; for example, a 120x80 source gets scales 0.5 and 0.75. The source
     * bitmap is recycled here, so callers must not use it afterwards.
     */
    public Bitmap getResizedBitmap(Bitmap image,int bitmapWidth, int bitmapHeight) {  //Questa funzone ridimensiona una bitmap
        int width = image.getWidth();
        int height = image.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float)bitmapWidth / width, (float)bitmapHeight / height);
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        image.recycle();
        return resizedBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry is read from the container on every frame, so a resize takes effect at the next
        // draw.
        canvasHeight = layoutPerCruscotto.getHeight();
        canvasWidth = layoutPerCruscotto.getWidth();

        // Worked example for a 1000x300 container: the tachometer centre is (280,165) with radius
        // 90, the exit button is at (90,150) with radius 30, the brake is at (910,150), and the
        // confirm centre is (500,210) with radius 60.
        centroTachimetro.xP = (int) (canvasWidth*.28);
        centroTachimetro.yP = (int) (canvasHeight*.55);
        raggioTachimetro = (int) (canvasHeight*.3);

        centroBottoneUscita.xP = (int) (canvasWidth*.09);
        centroBottoneUscita.yP = (int) (canvasHeight*.5);
        raggioBottoneUscita = (int) (canvasHeight*.1);

        centroBottoneBrake.xP = (int) (canvasWidth*.91);
        centroBottoneBrake.yP = (int) (canvasHeight*.5);
        raggioBottoneBrake = raggioBottoneUscita;

        centroBottoneConfermaSpostamento.xP = (int) (canvasWidth*.5);
        centroBottoneConfermaSpostamento.yP = (int) (canvasHeight*.7);
        raggioBottoneConfermaSpostamento = raggioBottoneUscita*2;

        // The second dial is mirrored at canvasWidth minus centroTachimetro.xP (720 in the
        // example). The speed and crash lights sit at 93% and 107% of that x (669 and 770) and at
        // 78% of the dial's y (128); the angle light sits below at 122% (201).
        centroBottoneSpeed.xP = (int) ((canvasWidth-centroTachimetro.xP)*.93);
        centroBottoneSpeed.yP = (int) (centroTachimetro.yP*.78);

        centroBottoneCrash.xP = (int) ((canvasWidth-centroTachimetro.xP)*1.07);
        centroBottoneCrash.yP = (int) (centroTachimetro.yP*.78);

        centroBottoneAngolo.xP = (int) ((canvasWidth-centroTachimetro.xP)*1.0);
        centroBottoneAngolo.yP = (int) (centroTachimetro.yP*1.22);
        raggioBottoniAvvert = raggioBottoneUscita;

        // Depends on raggioTachimetro and centroTachimetro from the lines above, so it must stay
        // after them.
        calcolaPosizioneNumeriTachimetro();

        super.onDraw(canvas);

        // Painted first so the dial discs and buttons appear on top of the dark panel.
        preparoCruscotto(canvas);

        canvas.drawCircle(centroTachimetro.xP,centroTachimetro.yP,raggioTachimetro,paintSfondoTachimetro);
        // The mirrored disc gets no numbers or needle; it only frames the three status lights
        // placed around its centre.
        canvas.drawCircle((canvasWidth-centroTachimetro.xP),centroTachimetro.yP,raggioTachimetro,paintSfondoTachimetro);

        // Numbers are drawn after the disc fill and before the border stroke, so the fill does not
        // hide them.
        for(int ii=0;ii<8;ii++){
            if(ii==speedTemporanea){
                canvas.drawText(String.valueOf(ii),posizioneNumeriTachimetro.get(ii).xP,posizioneNumeriTachimetro.get(ii).yP,paintNumeroEvidenziato); // COORDINATE DEL NUMERO IN QUADRANTE TACHIMETRO
            }else{
                canvas.drawText(String.valueOf(ii),posizioneNumeriTachimetro.get(ii).xP,posizioneNumeriTachimetro.get(ii).yP,paintNumeriTachimetro); // COORDINATE DEL NUMERO IN QUADRANTE TACHIMETRO
            }
        }

        canvas.drawCircle(centroTachimetro.xP,centroTachimetro.yP,raggioTachimetro,paintBordino);
        canvas.drawCircle((canvasWidth-centroTachimetro.xP),centroTachimetro.yP,raggioTachimetro,paintBordino);

        canvas.drawCircle(centroBottoneUscita.xP,centroBottoneUscita.yP,raggioBottoneUscita,paintBottoni);
        canvas.drawCircle(centroBottoneUscita.xP,centroBottoneUscita.yP,raggioBottoneUscita,paintBordinoAngoloStretto);

        if(!emerBlu) {
            canvas.drawCircle(centroBottoneBrake.xP, centroBottoneBrake.yP, raggioBottoneBrake, paintBottoni);
        }else{
            canvas.drawCircle(centroBottoneBrake.xP, centroBottoneBrake.yP, raggioBottoneBrake, paintBottoneConferma);
        }
        canvas.drawCircle(centroBottoneBrake.xP,centroBottoneBrake.yP,raggioBottoneBrake,paintBordinoAngoloStretto);

        // A thin red line runs from the hub to the number under speed; the triangular needle built
        // below is drawn over it.
        canvas.drawLine(centroTachimetro.xP,centroTachimetro.yP,posizioneNumeriTachimetro.get(speed).xP,posizioneNumeriTachimetro.get(speed).yP,paintBordoTachimetro);

        // The two base corners lie 0.1 radius from the centre, 90 degrees either side of the
        // needle direction, giving a base 0.2 radius wide. For speed 0, angoloA is +90 degrees,
        // giving (cx + 0.1r, cy), and angoloB is -90, giving (cx - 0.1r, cy): a horizontal base
        // for a needle pointing straight down.
        Coordinata rettoA = new Coordinata();
        double angoloA = 0.0 - ((speed * 40) - 90.0) * Math.PI * 2 / 360;
        rettoA.xP = (int) (0.1 * raggioTachimetro * Math.sin(angoloA) + centroTachimetro.xP );
        rettoA.yP = (int) (0.1 * raggioTachimetro * Math.cos(angoloA) + centroTachimetro.yP);

        Coordinata rettoB = new Coordinata();
        double angoloB = 0.0 - ((speed * 40) + 90.0) * Math.PI * 2 / 360;
        rettoB.xP = (int) (0.1 * raggioTachimetro * Math.sin(angoloB) + centroTachimetro.xP );
        rettoB.yP = (int) (0.1 * raggioTachimetro * Math.cos(angoloB) + centroTachimetro.yP);

        // Builds a closed triangle tip, A, B, tip, which is filled red and then outlined grey.
        lancetta.reset();
        lancetta.moveTo(posizioneNumeriTachimetro.get(speed).xP, posizioneNumeriTachimetro.get(speed).yP);
        lancetta.lineTo(rettoA.xP, rettoA.yP);
        lancetta.lineTo(rettoB.xP, rettoB.yP);
        lancetta.lineTo(posizioneNumeriTachimetro.get(speed).xP, posizioneNumeriTachimetro.get(speed).yP);

        canvas.drawPath(lancetta, paintNg);
        canvas.drawPath(lancetta, paintBordinoNoAngolo);

        // A hub disc of one seventh of the radius covers the needle's base.
        canvas.drawCircle(centroTachimetro.xP,centroTachimetro.yP,(float) (raggioTachimetro/7.0),paintBordoTachimetro);
        canvas.drawCircle(centroTachimetro.xP,centroTachimetro.yP,(float) (raggioTachimetro/7.0),paintBordinoNoAngolo);

        // Icons and central panels go last so they sit above everything drawn before.
        disegnaBottoni(canvas);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();
        float hypotenusa;

        // Set to true on every event and cleared only when the tap lands on an active button
        // below.
        singleRace.drawCircuit.possoMuovereSchermo = true;

        // Only ACTION_DOWN is handled. Because the method returns false, Android delivers no
        // further events of the same gesture to this view.
        switch(event.getAction()){

            case MotionEvent.ACTION_DOWN:
                // Computes the distance from the tap to the button centre. The hit zone is 1.2
                // times the drawn radius, so radius 30 accepts taps within 36 pixels. The exit
                // button has no tutorial gate.
                hypotenusa = (float) Math.pow((Math.pow((x-centroBottoneUscita.xP),2.0)+Math.pow((y-centroBottoneUscita.yP),2.0)),(0.5));
                if(hypotenusa<(raggioBottoneUscita*1.2)){
                    singleRace.clicBottoneUscita();
                    singleRace.drawCircuit.possoMuovereSchermo = false;
                }
                hypotenusa = (float) Math.pow((Math.pow((x-centroBottoneBrake.xP),2.0)+Math.pow((y-centroBottoneBrake.yP),2.0)),(0.5));
                // Brake is ignored during tutorial states 2 through 10 inclusive; any other value,
                // such as 0, 1 or 11, lets the tap through.
                if(hypotenusa<(raggioBottoneBrake*1.2) && singleRace.statoTutorial!=2 && singleRace.statoTutorial!=3 && singleRace.statoTutorial!=4 && singleRace.statoTutorial!=5 && singleRace.statoTutorial!=6 && singleRace.statoTutorial != 7 && singleRace.statoTutorial != 8 && singleRace.statoTutorial != 9 && singleRace.statoTutorial != 10){
                    singleRace.clicBottoneBrake();
                    singleRace.drawCircuit.possoMuovereSchermo = false;
                }

                hypotenusa = (float) Math.pow((Math.pow((x-centroBottoneConfermaSpostamento.xP),2.0)+Math.pow((y-centroBottoneConfermaSpostamento.yP),2.0)),(0.5));

                // Confirm reacts only while its panel is shown and the tutorial state is not 2, 4,
                // 5, 6, 7, 9, 10 or 11, so within that span only states 3 and 8 let the tap
                // through. The distance test comes first, so the other conditions are evaluated
                // only for taps inside the zone.
                if(hypotenusa<(raggioBottoneConfermaSpostamento*1.2) && mostroBottoneConfermaSpostamento && singleRace.statoTutorial != 2 && singleRace.statoTutorial != 4 && singleRace.statoTutorial != 5 && singleRace.statoTutorial != 6 && singleRace.statoTutorial != 7  && singleRace.statoTutorial != 9 && singleRace.statoTutorial != 10 && singleRace.statoTutorial != 11){
                    singleRace.confermaSpostamento();
                    singleRace.drawCircuit.possoMuovereSchermo = false;
                }

                break;
        }

        return false;
    }

    /**
     * Builds every Paint once; onDraw and disegnaBottoni only choose among them. Colours come from
     * app resources reached through singleRace.
     */
    public void preparaVernici(){

        paintBordinoNoAngolo = new Paint();
        paintBordinoNoAngolo.setColor(singleRace.getResources().getColor(R.color.grigio_bordino));
        paintBordinoNoAngolo.setStrokeWidth(3);
        paintBordinoNoAngolo.setStyle(Paint.Style.STROKE);

        paintSfondoTachimetro = new Paint();
        paintSfondoTachimetro.setColor(singleRace.getResources().getColor(R.color.sfondo_tachimetro));
        paintSfondoTachimetro.setStyle(Paint.Style.FILL);

        paintInfoCruscotto = new Paint();
        paintInfoCruscotto.setTextSize((float) (dimensioneTestoCruscotto*.8));
        paintInfoCruscotto.setColor(singleRace.getResources().getColor(R.color.grigio_bordino));

        paintBordinoAngoloStretto = new Paint();
        paintBordinoAngoloStretto.setColor(singleRace.getResources().getColor(R.color.grigio_bordino));
        paintBordinoAngoloStretto.setStyle(Paint.Style.STROKE);
        // Rounds the corners of outlined panel polygons with a 20 pixel radius.
        paintBordinoAngoloStretto.setPathEffect(new CornerPathEffect(20));
        paintBordinoAngoloStretto.setStrokeWidth(3);

        // Only a holder: disegnaBottoni points it at paintOk, paintNg or paintBottoneConferma
        // before each light is drawn.
        paintVaria = new Paint();

        paintBottoni = new Paint();
        paintBottoni.setColor(singleRace.getResources().getColor(R.color.red_ng));
        paintBottoni.setStyle(Paint.Style.FILL);

        paintTracce = new Paint();
        paintTracce.setColor(Color.rgb(150,150,150));
        paintTracce.setStyle(Paint.Style.STROKE);
        paintTracce.setStrokeWidth(8);

        paintBordino = new Paint();
        paintBordino.setColor(singleRace.getResources().getColor(R.color.grigio_bordino));
        paintBordino.setStyle(Paint.Style.STROKE);
        paintBordino.setPathEffect(new CornerPathEffect(50f));
        paintBordino.setStrokeWidth(3);

        paintNumeroEvidenziato = new Paint();
        paintNumeroEvidenziato.setColor(singleRace.getResources().getColor(R.color.conferma_spostamento));
        paintNumeroEvidenziato.setTextSize(dimensioneTestoCruscotto+10);
        paintNumeroEvidenziato.setTextAlign(Paint.Align.CENTER);

        paintOk = new Paint();
        paintOk.setColor(singleRace.getResources().getColor(R.color.green_ok));
        paintOk.setStyle(Paint.Style.FILL);
        paintOk.setTextSize(dimensioneTestoCruscotto+10);

        paintNg = new Paint();
        paintNg.setColor(singleRace.getResources().getColor(R.color.red_ng));
        paintNg.setStyle(Paint.Style.FILL);
        paintNg.setTextSize(dimensioneTestoCruscotto+10);

        // A thick 25 pixel stroke plus fill, with 50 pixel rounded corners, makes the background
        // panel reach past its polygon edges with soft corners.
        paintSfondoCruscotto = new Paint();
        paintSfondoCruscotto.setColor(Color.rgb(50,50,50));
        paintSfondoCruscotto.setStyle(Paint.Style.FILL_AND_STROKE);
        paintSfondoCruscotto.setStrokeWidth(25);
        paintSfondoCruscotto.setPathEffect(new CornerPathEffect(50));

        paintBordoTachimetro = new Paint();
        paintBordoTachimetro.setColor(singleRace.getResources().getColor(R.color.red_ng));
        paintBordoTachimetro.setStyle(Paint.Style.FILL_AND_STROKE);
        paintBordoTachimetro.setStrokeWidth(2);

        // Centre alignment lets each computed position serve as the horizontal centre of its
        // number.
        paintNumeriTachimetro = new Paint();
        paintNumeriTachimetro.setColor(Color.WHITE);
        paintNumeriTachimetro.setTextSize(dimensioneTestoCruscotto);
        paintNumeriTachimetro.setTextAlign(Paint.Align.CENTER);

        paintBottoneConferma = new Paint();
        paintBottoneConferma.setPathEffect(new CornerPathEffect(20));
        paintBottoneConferma.setColor(singleRace.getResources().getColor(R.color.conferma_spostamento));
        paintBottoneConferma.setStyle(Paint.Style.FILL);

    }

    /**
     * Numbers 0..7 are spaced 40 degrees apart at 0.8 radius, starting straight below the centre
     * and turning clockwise on screen, since y grows downward. So 0 is at the bottom, 1 is
     * lower-left and 7 is just right of and below the centre, leaving an 80 degree gap at the
     * bottom right.
     */
    public void calcolaPosizioneNumeriTachimetro(){

        // Le posizioni vengono ricalcolate a ogni disegno
        posizioneNumeriTachimetro.clear();

        for(int ii=0; ii<8; ii++){  // Qui calcolo le coordinate all'interno del quadrante del tachimetro dove posizionare le scritte
            // A new object on each iteration; reusing one would make all eight entries refer to
            // the same coordinate.
            coordinataNumero = new Coordinata();

            // For ii=1 the angle is -40 degrees (sin -0.643, cos 0.766), so with radius 90 the
            // point lands about 46 pixels left of and 55 below the centre.
            double angolo = (0-((ii*40)-0.0)*Math.PI*2/360);
            coordinataNumero.xP = (int) (0.8*raggioTachimetro*Math.sin(angolo)+centroTachimetro.xP);
            // Ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down by about half the text height, centring the glyph vertically on the point.
            coordinataNumero.yP = (int) (0.8*raggioTachimetro*Math.cos(angolo)+centroTachimetro.yP-(paintNumeriTachimetro.descent() + paintNumeriTachimetro.ascent()) / 2);

            posizioneNumeriTachimetro.add(coordinataNumero);
        }

    }

    /**
     * Draws the dark panel behind the whole dashboard as a closed polygon symmetric about the
     * vertical centre line. It starts at the bottom middle at 90% of the height, passes out
     * through the left corners, rises to a peak at 10% and comes back down the mirrored right
     * side. The fill goes first, then the grey outline.
     */
    public void preparoCruscotto(Canvas canvas){

        float centrox = canvasWidth * .5f;
        float centroy = canvasHeight * .9f;

        float C1_5= canvasHeight * .15f;

        float C2_5 = canvasHeight * .2f;

        float C4x5 = canvasHeight * .8f;

        float B = canvasHeight * .98f;

        float X1 = canvasWidth * .4f;

        float X2 = canvasWidth * .05f;
        float X3 = canvasWidth * .25f;

        float X5 = canvasWidth * .35f;

        float X6 = canvasWidth * .65f;

        float X7 = canvasWidth * .75f;
        float X8 = canvasWidth * .95f;
        float X9 = canvasWidth * .6f;

        float C3 = canvasHeight * .4f;
        float X10 = canvasWidth * .02f;
        float X11 = canvasWidth * .98f;

        float C = canvasHeight * .1f;

        float X18 = canvasWidth * .8f;
        float X19 = canvasWidth * .2f;

        Path sfondoCruscotto = new Path();
        sfondoCruscotto.reset();
        sfondoCruscotto.moveTo(centrox, centroy);
        sfondoCruscotto.lineTo(X1, centroy);
        sfondoCruscotto.lineTo(X3, B);
        sfondoCruscotto.lineTo(X2, C4x5);
        sfondoCruscotto.lineTo(X10, C3);
        sfondoCruscotto.lineTo(X19, C2_5);
        sfondoCruscotto.lineTo(X5, C1_5);
        sfondoCruscotto.lineTo(centrox, C);
        sfondoCruscotto.lineTo(X6, C1_5);
        sfondoCruscotto.lineTo(X18, C2_5);
        sfondoCruscotto.lineTo(X11, C3);
        sfondoCruscotto.lineTo(X8, C4x5);
        sfondoCruscotto.lineTo(X7, B);
        sfondoCruscotto.lineTo(X9, centroy);
        sfondoCruscotto.lineTo(centrox, centroy);

        canvas.drawPath(sfondoCruscotto, paintSfondoCruscotto);
        canvas.drawPath(sfondoCruscotto, paintBordino);

    }

    /**
     * Adds icons over the exit and brake discs, colours and labels the three status lights, and
     * draws the two central panels with the record texts and the player label.
     */
    public void disegnaBottoni(Canvas canvas){
        // Two diagonals reaching half the radius each way form an X on the exit button.
        canvas.drawLine(centroBottoneUscita.xP-raggioBottoneUscita*.5f,centroBottoneUscita.yP-raggioBottoneUscita*.5f,centroBottoneUscita.xP+raggioBottoneUscita*.5f,centroBottoneUscita.yP+raggioBottoneUscita*.5f,paintTracce);
        canvas.drawLine(centroBottoneUscita.xP+raggioBottoneUscita*.5f,centroBottoneUscita.yP-raggioBottoneUscita*.5f,centroBottoneUscita.xP-raggioBottoneUscita*.5f,centroBottoneUscita.yP+raggioBottoneUscita*.5f,paintTracce);

        // A vertical bar from 0.85 radius above to 0.4 below, plus a small dot lower down, forms
        // an exclamation mark on the brake button. It uses raggioBottoneUscita, which equals
        // raggioBottoneBrake after onDraw.
        canvas.drawLine(centroBottoneBrake.xP,centroBottoneBrake.yP-raggioBottoneUscita*.85f,centroBottoneBrake.xP,centroBottoneBrake.yP+raggioBottoneUscita*.4f,paintTracce);
        canvas.drawCircle(centroBottoneBrake.xP,centroBottoneBrake.yP+raggioBottoneUscita*.65f,raggioBottoneBrake*.1f,paintTracce);

        // Colour priority: the Blu flag wins; otherwise the light is green when ok and red when
        // not.
        if(speedOk){ paintVaria = paintOk; }else{ paintVaria = paintNg; };
        if(velocitaBlu || frenoBlu){ paintVaria = paintBottoneConferma; }
        canvas.drawCircle(centroBottoneSpeed.xP, centroBottoneSpeed.yP, raggioBottoniAvvert, paintVaria); //Indicatore STATO VELOCITA'

        // The icon's top-left corner is 0.67 radius up and left of the centre. With the fixed 60
        // pixel icon, it is centred only when the radius is about 45 pixels.
        canvas.drawBitmap(resizedVel,centroBottoneSpeed.xP-raggioBottoniAvvert*.67f,centroBottoneSpeed.yP-raggioBottoniAvvert*.67f,paintNumeriTachimetro);
        canvas.drawCircle(centroBottoneSpeed.xP, centroBottoneSpeed.yP, raggioBottoniAvvert, paintBordinoAngoloStretto); //Stampiamo bordino

        if(angoloOk){paintVaria = paintOk; }else{paintVaria = paintNg;};
        if(angoloBlu){ paintVaria = paintBottoneConferma; }
        canvas.drawCircle(centroBottoneAngolo.xP, centroBottoneAngolo.yP, raggioBottoniAvvert, paintVaria); //Indicatore STATO ANGOLO

        canvas.drawBitmap(resizedAng,centroBottoneAngolo.xP-raggioBottoniAvvert*.67f,centroBottoneAngolo.yP-raggioBottoniAvvert*.67f,paintNumeriTachimetro);
        canvas.drawCircle(centroBottoneAngolo.xP, centroBottoneAngolo.yP, raggioBottoniAvvert, paintBordinoAngoloStretto); //Stampiamo bordino

        if(circuitoOk){paintVaria = paintOk; }else{paintVaria = paintNg;};
        if(incidBlu){ paintVaria = paintBottoneConferma; }
        canvas.drawCircle(centroBottoneCrash.xP, centroBottoneCrash.yP, raggioBottoniAvvert, paintVaria); //Indicatore STATO INCIDENTE

        canvas.drawBitmap(resizedCra,centroBottoneCrash.xP-raggioBottoniAvvert*.67f,centroBottoneCrash.yP-raggioBottoniAvvert*.67f,paintNumeriTachimetro);
        canvas.drawCircle(centroBottoneCrash.xP, centroBottoneCrash.yP, raggioBottoniAvvert, paintBordinoAngoloStretto); //Stampiamo bordino

        float centrox = canvasWidth * .5f;
        float C3x6 = canvasHeight * .45f;
        float X14 = canvasWidth * .45f;
        float Y15 = canvasHeight * .3f;
        float X15 = canvasWidth * .4f;
        float X5 = canvasWidth * .35f;
        float C2_5 = canvasHeight * .2f;
        float C2 = canvasHeight * .16f;
        float X6 = canvasWidth * .65f;
        float X17 = canvasWidth * .6f;
        float X16 = canvasWidth * .55f;

        // The upper central panel is an outline only, symmetric about the centre line, spanning
        // 16% to 45% of the height.
        Path cruscottoLimitatoX = new Path();
        cruscottoLimitatoX.reset();
        cruscottoLimitatoX.moveTo(centrox, C3x6);
        cruscottoLimitatoX.lineTo(X14, C3x6);
        cruscottoLimitatoX.lineTo(X15, Y15);
        cruscottoLimitatoX.lineTo(X5, C2_5);
        cruscottoLimitatoX.lineTo(centrox, C2);
        cruscottoLimitatoX.lineTo(X6, C2_5);
        cruscottoLimitatoX.lineTo(X17, Y15);
        cruscottoLimitatoX.lineTo(X16, C3x6);
        cruscottoLimitatoX.lineTo(centrox, C3x6);

        canvas.drawPath(cruscottoLimitatoX,paintBordinoAngoloStretto);

        float Y26 = canvasHeight * .26f;

        // paintInfoCruscotto sets no alignment, so these texts start at the given x and extend to
        // the right.
        canvas.drawText("WR: "+singleRace.testoWorldRecord,canvasWidth*.39f,Y26,paintInfoCruscotto);
        canvas.drawText("PR: "+singleRace.testoRecordPersonale,canvasWidth*.51f,Y26,paintInfoCruscotto);
        // CT shows the size of the current player's puntiDelPercorso list; currentPlayer must be a
        // valid index into percorsiInGara.
        canvas.drawText("CT: "+singleRace.percorsiInGara.get(singleRace.currentPlayer).puntiDelPercorso.size(),canvasWidth*.46f,canvasHeight*.38f,paintInfoCruscotto);

        float C3x5 = canvasHeight * .55f;
        float C4x6 = canvasHeight * .75f;
        float C5x6 = canvasHeight * .86f;
        float X12 = canvasWidth * .41f;
        float X13 = canvasWidth * .59f;
        float C96 = canvasHeight * .84f;

        // The lower central panel spans 55% to 86% of the height and frames the confirm button,
        // whose hit zone onTouchEvent centres at 50% width and 70% height.
        Path cruscottoLimitato = new Path();
        cruscottoLimitato.reset();
        cruscottoLimitato.moveTo(centrox, C3x5);
        cruscottoLimitato.lineTo(X14, C3x5);
        cruscottoLimitato.lineTo(X12, C4x6);
        cruscottoLimitato.lineTo(X5, C5x6);
        cruscottoLimitato.lineTo(centrox, C96);
        cruscottoLimitato.lineTo(X6, C5x6);
        cruscottoLimitato.lineTo(X13, C4x6);
        cruscottoLimitato.lineTo(X16, C3x5);
        cruscottoLimitato.lineTo(centrox, C3x5);

        // Filled with the confirm colour only while the confirm button is active; the outline
        // below is drawn either way.
        if(mostroBottoneConfermaSpostamento) {
            canvas.drawPath(cruscottoLimitato, paintBottoneConferma);
        }

        if(singleRace.numeroPlayers>0){
            // Player numbers are shown 1-based, and nothing is written when numeroPlayers is not
            // positive.
            canvas.drawText("Player "+String.valueOf(singleRace.currentPlayer+1),X14,C4x6,paintInfoCruscotto);
        }

        canvas.drawPath(cruscottoLimitato,paintBordinoAngoloStretto);

    }
}
