package com.nortafen.sharan.mlearn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: the user gives a login name (the class code) and a roll number. A tap keeps both
 * for the screens and opens the home screen.
 */
public class login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText name = findViewById(R.id.login_name);
        final EditText roll = findViewById(R.id.roll_no);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String n = name.getText().toString().trim();
                String r = roll.getText().toString().trim();
                if (n.isEmpty() || r.isEmpty()) {
                    Toast.makeText(login.this, "Enter your login name and roll number", Toast.LENGTH_SHORT).show();
                    return;
                }
                MainActivity.user.put(MainActivity.login_name, n);
                MainActivity.user.put(MainActivity.roll_no, r);
                // markedquiz lists this user's table, which stays empty until questions are marked.
                new sqllitehelper(login.this, "mdb.sqlite", null, 1).getWritableDatabase().execSQL("create table if not exists u" + r
                        + " (Id integer primary key, ques text, op1 text, op2 text, op3 text, op4 text, ans text)");
                startActivity(new Intent(login.this, MainActivity.class));
            }
        });
    }
}
