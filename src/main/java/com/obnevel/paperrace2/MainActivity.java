/*
 * Launch screen. On every start it reads "elencoCircuiti" once and writes the circuits through
 * ScrivoCircuiti if that node has no children. This check runs before the sign-in check, so
 * returning users trigger it too. If a Firebase user already exists, it opens HomePage and
 * finishes. Otherwise the forward button signs in anonymously, sets the nickname as the display
 * name, and stores the default car colours and the chosen country code before opening HomePage.
 */
package com.obnevel.paperrace2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;

/**
 * Schermata di avvio: scrive i circuiti se il database non li ha ancora, registra un nuovo
 * giocatore (nickname e nazione) oppure passa subito alla HomePage se è già registrato.
 */
public class MainActivity extends AppCompatActivity {
    EditText editTextNickname;
    CountryCodePicker ccp;
    ImageView bottoneAvanti;
    Context context;
    FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        context = this;

        // i circuiti si scrivono una volta sola, finché "elencoCircuiti" è vuoto
        FirebaseDatabase.getInstance().getReference("elencoCircuiti").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.hasChildren()) {
                    new ScrivoCircuiti(context);
                }
            }

            // On a read error nothing is written; the check runs again at the next launch.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        mAuth = FirebaseAuth.getInstance();
        // A user remains from an earlier anonymous sign-in; finishing means back does not return
        // here.
        if (mAuth.getCurrentUser() != null) {
            startActivity(new Intent(MainActivity.this, HomePage.class));
            finish();
            // Returning early leaves the view fields unset for a returning user.
            return;
        }

        editTextNickname = findViewById(R.id.editTextNickname);
        ccp = findViewById(R.id.ccp);
        bottoneAvanti = findViewById(R.id.bottoneAvanti);

        bottoneAvanti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottonePremuto(bottoneAvanti, context);
                // Trimming means a nickname made only of spaces counts as empty.
                String nickname = editTextNickname.getText().toString().trim();
                if (nickname.isEmpty()) {
                    Toast.makeText(context, "Please enter a nickname", Toast.LENGTH_SHORT).show();
                } else {
                    registraGiocatore(nickname);
                }
            }
        });
    }

    void registraGiocatore(String nickname) {
        // The account is anonymous; the nickname exists only as its display name.
        mAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // On failure the screen stays, so the user can press forward again.
                if (!task.isSuccessful()) {
                    Toast.makeText(context, "Sign-in failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                UserProfileChangeRequest profilo = new UserProfileChangeRequest.Builder().setDisplayName(nickname).build();
                // This callback does not check the task's result, so the preferences are written
                // and HomePage opens whether or not the profile update worked.
                mAuth.getCurrentUser().updateProfile(profilo).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // colori delle auto come in Options.reset(): con il default 0 i percorsi non si vedrebbero
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        editor.putInt("selectedColorRGB1", ContextCompat.getColor(context, R.color.col_pista_1));
                        editor.putInt("selectedColorRGB2", ContextCompat.getColor(context, R.color.col_pista_2));
                        editor.putInt("selectedColorRGB3", ContextCompat.getColor(context, R.color.col_pista_3));
                        // The country saved is the picker's name code for the chosen country.
                        editor.putString("countryCode", ccp.getSelectedCountryNameCode());
                        // apply() writes asynchronously; the in-memory values can be read at once.
                        editor.apply();

                        startActivity(new Intent(MainActivity.this, HomePage.class));
                        finish();
                    }
                });
            }
        });
    }
}
