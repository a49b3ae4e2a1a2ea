/*
 * Lists the current user's saved questions from a local SQLite database, with each question's four
 * options and its answer. The roll number from MainActivity selects the table named "u" followed
 * by that number, and a cursor over that table feeds a SimpleCursorAdapter that fills one list row
 * per question.
 */
package com.nortafen.sharan.mlearn;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;

public class markedquiz extends AppCompatActivity {


    ListView listmarked;

    sqllitehelper sql;
    String roll_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markedquiz);

        MainActivity main = new MainActivity();
        roll_no = main.getr();
        listmarked = findViewById(R.id.listmarked);
        sql = new sqllitehelper(this, "mdb.sqlite" , null, 1);
        // Id is aliased as _id because SimpleCursorAdapter needs a column of that name; the table
        // name is built from roll_no.
        String sql1 = "select Id As _id , * from u"+roll_no;
        Cursor cc = sql.getD(sql1);
        // Ties the cursor to the activity's lifecycle, so it is deactivated and requeried along
        // with the activity.
        startManagingCursor(cc);

        String[] from = {"ques", "op1", "op2", "op3", "op4", "ans"};
        int[] to = {R.id.markques, R.id.markop1, R.id.markop2, R.id.markop3, R.id.markop4, R.id.markans};

        SimpleCursorAdapter s = new SimpleCursorAdapter(this, R.layout.markedquizlist, cc, from, to);
        listmarked.setAdapter(s);

    }
}
