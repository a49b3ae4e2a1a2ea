package com.nortafen.sharan.mlearn;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened by model_exam for an exam already submitted: shows the mark out of the total mark and
 * the validation.
 */
public class exam_submitted extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_submitted);
        Bundle s = getIntent().getExtras();
        ((TextView) findViewById(R.id.subject_name)).setText(s.getString("subject_name"));
        ((TextView) findViewById(R.id.mark)).setText(s.getString("mark") + " / " + s.getString("overmark"));
        ((TextView) findViewById(R.id.validation)).setText(s.getString("validation"));
    }
}
