package com.nortafen.sharan.mlearn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by model_exam for an exam that may be taken: shows its subject, instruction and question
 * file. Tapping the file opens it with ACTION_VIEW.
 */
public class model_question_list extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_question_list);
        final Bundle exam = getIntent().getExtras();
        ((TextView) findViewById(R.id.subject_name)).setText(exam.getString("subject_name"));
        ((TextView) findViewById(R.id.instruction)).setText(exam.getString("instruction"));
        TextView qpath = findViewById(R.id.qpath);
        qpath.setText(exam.getString("qpath"));
        qpath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(exam.getString("qpath"))));
            }
        });
    }
}
