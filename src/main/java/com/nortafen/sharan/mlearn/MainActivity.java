package com.nortafen.sharan.mlearn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

/**
 * The home screen, opened by login: one button for each screen. It keeps the logged-in user, which
 * the screens read through get and getr.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The key of the login name (the class code).
     */
    public static final String login_name = "login_name";
    static final String roll_no = "roll_no";
    /**
     * Set by login. It is static, since the screens read it through a new MainActivity().
     */
    static final HashMap<String, String> user = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        opens(R.id.live, live.class);
        opens(R.id.model_exam, model_exam.class);
        opens(R.id.markedquiz, markedquiz.class);
    }

    private void opens(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    public String get(String key) {
        return user.get(key);
    }

    public String getr() {
        return user.get(roll_no);
    }
}
