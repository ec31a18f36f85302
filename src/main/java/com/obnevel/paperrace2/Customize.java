/*
 * Lets the player spend bonus points on five car upgrades and on repainting three cars, then saves
 * the result to the default shared preferences. onCreate loads the saved colours, points and
 * upgrade flags, draws the cars through preparaLeAuto, and attaches listeners that change a
 * working balance (bonusTemporaneo) and the flag fields. Every change calls controllaBonus to
 * refresh the counter and enable or disable controls. Nothing is written until the forward button
 * copies the working balance into bonusPoint and applies all keys; the back button returns home
 * without saving. A bound MusicService plays music, which lifecycle callbacks and a HomeWatcher
 * pause and resume.
 */
package com.obnevel.paperrace2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import yuku.ambilwarna.AmbilWarnaDialog;

public class Customize  extends AppCompatActivity{
    Context context;
    Activity activity;
    View viewBloccaSchermo;
    ImageView imageQm;
    RelativeLayout relativeLayout;
    ImageView bottoneIndietro;
    ImageView bottoneAvanti;
    Boolean sprintBooster;
    Boolean highPerfBrake;
    Boolean windTunnelAerod;
    Boolean electEmergBrake;
    Boolean highPerfSuspension;
    TextView testoPuntiBonus;
    /**
     * Balance as last saved; it only changes when the forward button commits bonusTemporaneo into
     * it.
     */
    int bonusPoint;
    Switch checkBoxBooster;
    Switch checkBoxBrake;
    Switch checkBoxAerodinamica;
    Switch checkBoxEmergBrake;
    Switch checkBoxSuspensions;
    /**
     * Working balance during this visit: each upgrade switch subtracts its cost when checked and
     * refunds it when unchecked, and each confirmed repaint subtracts one.
     */
    int bonusTemporaneo;
    ImageView imageCar1;
    ImageView imageCar2;
    ImageView imageCar3;
    /**
     * Colours of the three cars as ARGB ints, used both to tint each car image and as the picker's
     * starting colour.
     */
    int selectedColorRGB1;
    int selectedColorRGB2;
    int selectedColorRGB3;
    /**
     * Scratch value holding the starting colour for the picker that is about to open.
     */
    int selectedColorRGB = 0;
    /**
     * Only assigned in the forward button handler; onCreate reads preferences through a local
     * variable of the same name.
     */
    SharedPreferences sharedPref;
    /**
     * True from the moment a bind is requested until doUnbindService undoes it; it guards the call
     * to unbindService.
     */
    private boolean mIsBound = false;
    /**
     * Set when the service connects and cleared on disconnect, so every use checks it for null
     * first.
     */
    private MusicService mServ;
    private HomeWatcher mHomeWatcher;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //schermo intero
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSupportActionBar().hide();
        //mette il layout
        setContentView(R.layout.activity_customize);
        //Inizializzo stuff
        context = this;
        activity = this;
        viewBloccaSchermo = findViewById(R.id.viewBloccaSchermo);
        imageQm = findViewById(R.id.imageQm);
        relativeLayout = findViewById(R.id.relativeLayout);
        bottoneIndietro = findViewById(R.id.bottoneIndietro);
        testoPuntiBonus = findViewById(R.id.testoPuntiBonus);
        checkBoxBooster = findViewById(R.id.checkBoxBooster);
        checkBoxBrake = findViewById(R.id.checkBoxBrake);
        checkBoxAerodinamica = findViewById(R.id.checkBoxAerodinamica);
        checkBoxEmergBrake = findViewById(R.id.checkBoxEmergBrake);
        checkBoxSuspensions = findViewById(R.id.checkBoxSuspensions);
        imageCar1 = findViewById(R.id.imageCar1);
        imageCar2 = findViewById(R.id.imageCar2);
        imageCar3 = findViewById(R.id.imageCar3);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A car never painted takes its track colour, the one that reset stores.
        selectedColorRGB1 = sharedPref.getInt("selectedColorRGB1", ContextCompat.getColor(this, R.color.col_pista_1));
        selectedColorRGB2 = sharedPref.getInt("selectedColorRGB2", ContextCompat.getColor(this, R.color.col_pista_2));
        selectedColorRGB3 = sharedPref.getInt("selectedColorRGB3", ContextCompat.getColor(this, R.color.col_pista_3));
        // A missing key means no points yet, so the balance starts at zero.
        bonusPoint = sharedPref.getInt("bonusPoint", 0);
        // Must run after the three colours are read, because it tints the cars with them.
        preparaLeAuto();

        sprintBooster = sharedPref.getBoolean("sprintBooster", false);
        highPerfBrake = sharedPref.getBoolean("highPerfBrake", false);
        windTunnelAerod = sharedPref.getBoolean("windTunnelAerod", false);
        electEmergBrake = sharedPref.getBoolean("electEmergBrake", false);
        highPerfSuspension = sharedPref.getBoolean("highPerfSuspension", false);

        bottoneAvanti = findViewById(R.id.bottoneAvanti);

        //Se i bonus sono selezionati, spunta la checkbox corrispondente
        if (sprintBooster) checkBoxBooster.setChecked(true); else checkBoxBooster.setChecked(false) ;
        if (highPerfBrake) checkBoxBrake.setChecked(true); else checkBoxBrake.setChecked(false) ;
        if (windTunnelAerod) checkBoxAerodinamica.setChecked(true); else checkBoxAerodinamica.setChecked(false) ;
        if (electEmergBrake) checkBoxEmergBrake.setChecked(true); else checkBoxEmergBrake.setChecked(false) ;
        if (highPerfSuspension) checkBoxSuspensions.setChecked(true); else checkBoxSuspensions.setChecked(false) ;

        // The same text is written again by controllaBonus below, once the working balance is set.
        testoPuntiBonus.setText("Bonus points: " + bonusPoint);
        // The working copy starts equal to the saved balance; controllaBonus then greys out
        // whatever it cannot pay for.
        bonusTemporaneo = bonusPoint;
        controllaBonus();
        imageQm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Anima il bottone
                new BottonePremuto(imageQm, context);
                //Crea popup qm
                new PopupChiediConferma(context, relativeLayout,
                        context.getResources().getString(R.string.qm_customize), viewBloccaSchermo);
            }
        });

        //Bottone indietro
        bottoneIndietro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Bottone premuto
                new BottonePremuto(bottoneIndietro, context);
                //Intent
                Intent intent = new Intent(Customize.this,HomePage.class);
                // No preferences are written here, so upgrades and colours changed during this
                // visit are dropped.
                startActivity(intent);
            }
        });

        bottoneAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Bottone premuto
                new BottonePremuto(bottoneAvanti, context);
                // Commit step: the working balance becomes the saved one, and all nine values go
                // through one editor so they are stored together; apply writes them
                // asynchronously.
                bonusPoint = bonusTemporaneo;
                Customize.this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = Customize.this.sharedPref.edit();
                editor.putInt("bonusPoint", bonusPoint);
                editor.putInt("selectedColorRGB1", selectedColorRGB1);
                editor.putInt("selectedColorRGB2", selectedColorRGB2);
                editor.putInt("selectedColorRGB3", selectedColorRGB3);
                editor.putBoolean("sprintBooster",sprintBooster);
                editor.putBoolean("highPerfBrake",highPerfBrake);
                editor.putBoolean("windTunnelAerod",windTunnelAerod);
                editor.putBoolean("electEmergBrake",electEmergBrake);
                editor.putBoolean("highPerfSuspension",highPerfSuspension);
                editor.apply();
                //Intent
                Intent intent = new Intent(Customize.this,HomePage.class);
                startActivity(intent);
            }
        });
        // Costs are 2 here, 2 for the brake, 4 for aerodynamics, 8 for the emergency brake and 20
        // for suspensions. Unchecking refunds the same amount, so switching an upgrade on and off
        // leaves the balance unchanged.
        checkBoxBooster.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                new BottonePremuto(checkBoxBooster, context);
                if (checkBoxBooster.isChecked()) {
                    sprintBooster = true;
                    bonusTemporaneo -= 2;
                } else {
                    sprintBooster = false;
                    bonusTemporaneo += 2;
                }
                controllaBonus();
            }
        });

        checkBoxBrake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                new BottonePremuto(checkBoxBrake, context);
                if (checkBoxBrake.isChecked()) {
                    highPerfBrake = true;
                    bonusTemporaneo -= 2;
                } else {
                    highPerfBrake = false;
                    bonusTemporaneo += 2;
                }
                controllaBonus();
            }
        });

        checkBoxAerodinamica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                new BottonePremuto(checkBoxAerodinamica, context);
                if (checkBoxAerodinamica.isChecked()) {
                    windTunnelAerod = true;
                    bonusTemporaneo -= 4;
                } else {
                    windTunnelAerod = false;
                    bonusTemporaneo += 4;
                }
                controllaBonus();
            }
        });

        checkBoxEmergBrake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                new BottonePremuto(checkBoxEmergBrake, context);
                if (checkBoxEmergBrake.isChecked()) {
                    electEmergBrake = true;
                    bonusTemporaneo -= 8;
                } else {
                    electEmergBrake = false;
                    bonusTemporaneo += 8;
                }
                controllaBonus();
            }
        });

        checkBoxSuspensions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                new BottonePremuto(checkBoxSuspensions, context);
                if (checkBoxSuspensions.isChecked()) {
                    highPerfSuspension = true;
                    bonusTemporaneo -= 20;
                } else {
                    highPerfSuspension = false;
                    bonusTemporaneo += 20;
                }
                controllaBonus();
            }
        });

        imageCar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(imageCar1, context);
                // The number selects which of the three colour fields the picker reads and writes.
                cliccatoColorPicker(1);
            }
        });

        imageCar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(imageCar2, context);
                cliccatoColorPicker(2);
            }
        });

        imageCar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(imageCar3, context);
                cliccatoColorPicker(3);
            }
        });

        //CODICE PER IL TASTO HOME
        mHomeWatcher = new HomeWatcher(this);
        // A home press or long press pauses music; mServ is null until the service connects.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if(mServ != null){mServ.pauseMusic();}
            }
            @Override
            public void onHomeLongPressed() {
                if(mServ != null){mServ.pauseMusic();}
            }
        });
        mHomeWatcher.startWatch();

        // Music defaults to on. When it is off, doUnbindService does nothing unless a bind was
        // made earlier, which mIsBound tracks.
        Boolean musica = sharedPref.getBoolean("musica", true);
        if (musica) doBindService(); else doUnbindService();
    }

    /**
     * Rebuilds all three car images from the drawable each time, so a repaint starts from the
     * original red areas and not from an earlier tint. Each car needs its own bitmap because
     * replaceBitmapColor writes into the bitmap it is given.
     */
    public void preparaLeAuto(){
        //Prepara i tre bitmap
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.car);
        //Ridimensiona
        bitmap1 = getResizedBitmap(bitmap1, 300, 150);
        bitmap2 = getResizedBitmap(bitmap2, 300, 150);
        bitmap3 = getResizedBitmap(bitmap3, 300, 150);
        //Colora
        bitmap1 = replaceBitmapColor(bitmap1, selectedColorRGB1);
        bitmap2 = replaceBitmapColor(bitmap2, selectedColorRGB2);
        bitmap3 = replaceBitmapColor(bitmap3, selectedColorRGB3);
        //Mette
        imageCar1.setImageBitmap(bitmap1);
        imageCar2.setImageBitmap(bitmap2);
        imageCar3.setImageBitmap(bitmap3);
    }

    //Gestisce i diversi stati delle checkbox in base al bonus
    public void controllaBonus(){
        testoPuntiBonus.setText("Bonus points: " + bonusTemporaneo);  //AGGIORNA IL TESTO
        //I CASE VANNO AL CONTRARIO
        if (bonusTemporaneo > 19) {
            //Abilita le macchine e tutti i checkbox
            imageCar1.setEnabled(true);
            imageCar2.setEnabled(true);
            imageCar3.setEnabled(true);
            checkBoxBooster.setEnabled(true);
            checkBoxBrake.setEnabled(true);
            checkBoxAerodinamica.setEnabled(true);
            checkBoxEmergBrake.setEnabled(true);
            checkBoxSuspensions.setEnabled(true);
        } else  if (bonusTemporaneo > 7) {
            //Abilita le macchine e i primi 4 checkbox, disabilita checkBoxSuspensions se non spuntato
            imageCar1.setEnabled(true);
            imageCar2.setEnabled(true);
            imageCar3.setEnabled(true);
            checkBoxBooster.setEnabled(true);
            checkBoxBrake.setEnabled(true);
            checkBoxAerodinamica.setEnabled(true);
            checkBoxEmergBrake.setEnabled(true);
            if (!checkBoxSuspensions.isChecked()) checkBoxSuspensions.setEnabled(false);
        } else  if (bonusTemporaneo > 3) {
            //Abilita le macchine e i primi 3 checkbox, disabilita gli ultimi 2 se non spuntati
            imageCar1.setEnabled(true);
            imageCar2.setEnabled(true);
            imageCar3.setEnabled(true);
            checkBoxBooster.setEnabled(true);
            checkBoxBrake.setEnabled(true);
            checkBoxAerodinamica.setEnabled(true);
            if (!checkBoxEmergBrake.isChecked()) checkBoxEmergBrake.setEnabled(false);
            if (!checkBoxSuspensions.isChecked()) checkBoxSuspensions.setEnabled(false);
        } else  if (bonusTemporaneo > 1) {
            //Abilita le macchine e i primi 2 checkbox, disabilita gli ultimi 3 se non spuntati
            imageCar1.setEnabled(true);
            imageCar2.setEnabled(true);
            imageCar3.setEnabled(true);
            checkBoxBooster.setEnabled(true);
            checkBoxBrake.setEnabled(true);
            if (!checkBoxAerodinamica.isChecked()) checkBoxAerodinamica.setEnabled(false);
            if (!checkBoxEmergBrake.isChecked()) checkBoxEmergBrake.setEnabled(false);
            if (!checkBoxSuspensions.isChecked()) checkBoxSuspensions.setEnabled(false);
        } else  if (bonusTemporaneo > 0) {
            //Abilita le macchine, disabilita tutti i checkbox non spuntati
            imageCar1.setEnabled(true);
            imageCar2.setEnabled(true);
            imageCar3.setEnabled(true);
            if (!checkBoxBooster.isChecked()) checkBoxBooster.setEnabled(false);
            if (!checkBoxBrake.isChecked()) checkBoxBrake.setEnabled(false);
            if (!checkBoxAerodinamica.isChecked()) checkBoxAerodinamica.setEnabled(false);
            if (!checkBoxEmergBrake.isChecked()) checkBoxEmergBrake.setEnabled(false);
            if (!checkBoxSuspensions.isChecked()) checkBoxSuspensions.setEnabled(false);
        } else {
            //Disabilita le macchine e i checkbox non spuntati
            imageCar1.setEnabled(false);
            imageCar2.setEnabled(false);
            imageCar3.setEnabled(false);
            if (!checkBoxBooster.isChecked()) checkBoxBooster.setEnabled(false);
            if (!checkBoxBrake.isChecked()) checkBoxBrake.setEnabled(false);
            if (!checkBoxAerodinamica.isChecked()) checkBoxAerodinamica.setEnabled(false);
            if (!checkBoxEmergBrake.isChecked()) checkBoxEmergBrake.setEnabled(false);
            if (!checkBoxSuspensions.isChecked()) checkBoxSuspensions.setEnabled(false);

        }
    }

    public void cliccatoColorPicker(final int player){
        // Reset first, so a player number outside 1 to 3 opens the picker at 0.
        selectedColorRGB = 0;
        if(player == 1) selectedColorRGB = selectedColorRGB1;
        if(player == 2) selectedColorRGB = selectedColorRGB2;
        if(player == 3) selectedColorRGB = selectedColorRGB3;
        // Cancelling leaves colours and balance untouched; OK stores the colour, charges a point
        // and redraws the cars.
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, selectedColorRGB, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                    //Il rosso puro viene sostituito con una tonalità leggermente diversa
                    if(color==Color.RED){
                        color = -786432;
                    }
                    if(player == 1) selectedColorRGB1 = color;
                    if(player == 2) selectedColorRGB2 = color;
                    if(player == 3) selectedColorRGB3 = color;
                    // Charged on every OK, even when the chosen colour equals the old one.
                    bonusTemporaneo -= 1;
                    controllaBonus();
                    // Runs after the field update, so the redraw uses the new colour.
                    preparaLeAuto(); //Colora le macchine
            }
        });
        dialog.show();
    }

    //Ridimensiona bitmap
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // Create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // Resize the bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        // Recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        // The source is recycled, so the caller must use only the returned bitmap from here on.
        bm.recycle();
        return resizedBitmap;
    }

    //Colora bitmap
    public Bitmap replaceBitmapColor(Bitmap originalImage, int replacementColour){
        //The bitmap is modified in place
        //Create a list of the pixels on the bitmap
        int[] pixels = new int[ originalImage.getHeight() * originalImage.getWidth()];
        //Populate the list with the pixels in our image
        originalImage.getPixels( pixels, 0, originalImage.getWidth(), 0, 0,
                originalImage.getWidth(), originalImage.getHeight());
        // Used for looping through the pixels and a variable to store the current pixel.
        int i;
        int pixelColour;
        //Find the red in the image and convert it to use the replacement colour
        for(i = 0; i < pixels.length; i++){
            pixelColour = pixels[i];
            int r = Color.red(pixelColour);
            int b = Color.blue(pixelColour);
            int g = Color.green(pixelColour);
            if(r > 140 && b < 35 && g < 35){
                pixels[i] = replacementColour;
            }
        }
        //Write the new pixels back to the bitmap
        originalImage.setPixels(pixels, 0, originalImage.getWidth(), 0, 0, originalImage.getWidth(),
                originalImage.getHeight());
        //Return the recoloured image
        return originalImage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only once the service is connected; on first start, the connection callback
        // starts playback instead.
        if(mServ != null){mServ.resumeMusic();}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher is stopped, the binding dropped, and then the service is asked to stop.
        mHomeWatcher.stopWatch();
        doUnbindService();
        Intent music = new Intent(); music.setClass(this,MusicService.class);
        stopService(music);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen off, so the music is paused in that case too.
        boolean isScreenOn = pm != null ? pm.isScreenOn() : false;
        if (!isScreenOn) {if(mServ != null){mServ.pauseMusic();}} //Metti in pausa quando blocchi il telefono
    }

    //FUNZIONI PER LA MUSICA
    private ServiceConnection Scon =new ServiceConnection(){
        // Playback starts here, on connection, because mServ only exists once the binder arrives.
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((MusicService.ServiceBinder)binder).getService();
            mServ.mPlayer.start();
        }
        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    void doBindService(){
        // BIND_AUTO_CREATE creates the service if it is not already running.
        bindService(new Intent(this,MusicService.class), Scon,Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnbindService()  {
        // unbindService throws for a connection that is not bound, so the flag makes repeated or
        // early calls do nothing.
        if(mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }
}
