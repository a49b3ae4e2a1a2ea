/*
 * Lists the model exams and the elective exams for the user's class in two stacked lists, and on a
 * tap asks the server whether the user may take that exam. onCreate reads class_code and roll_no
 * through MainActivity and starts modelexam. Its onPostExecute fills the first list and only then
 * starts elective, which fills the second, so the two loads run one after the other. A tap copies
 * the row's exam id, subject id and name into static fields and looks up the question link in
 * check or check1. examcheck or examcheck1 then posts the check, and depending on the reply's
 * error code opens the question list, opens the submitted-result screen, or shows a message.
 */
package com.nortafen.sharan.mlearn;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nortafen.sharan.mlearn.service.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class model_exam extends AppCompatActivity {

    /**
     * All four tasks post to this one endpoint; the "action" key in each body (getmodel,
     * getelective, checkexam, checkelective) selects what the server returns.
     */
    public static String url = utils.base+"/modelexam.php";

    /**
     * Read in onCreate from MainActivity with the login_name key and sent with every request.
     */
    public static String class_code;
    /**
     * contactList and check hold the model-exam rows and a map from exam id to question link;
     * contactList1 and check1 do the same for electives.
     */
    ArrayList<HashMap<String, String>> contactList;
    /**
     * When two exams share an id, the later one's question link replaces the earlier one here.
     */
    HashMap<String,String> check;
    ArrayList<HashMap<String, String>> contactList1;
    HashMap<String,String> check1;

    /**
     * model shows model exams and model1 shows electives; each is resized to its full content
     * after binding.
     */
    ListView model,model1;
    /**
     * These static fields hold the last tapped row. Each check task copies them when it is made, so
     * it sends and opens the row that was tapped for it.
     */
    public static String roll_no = "";
    /**
     * subject_id starts as null, while qlink and the other statics start empty.
     */
    public static String subject_id,qlink = "";
    public static String subject_name = "";
    public static String examid = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_exam);

        MainActivity main = new MainActivity();
        class_code = main.get(MainActivity.login_name);

        // Sent as roll_no with both check requests.
        roll_no = main.getr();

        contactList = new ArrayList<>();
        contactList1 = new ArrayList<>();
        model=findViewById(R.id.model);
        model1=findViewById(R.id.model1);

        check = new HashMap<>();
        check1 = new HashMap<>();
        // Only the model-exam load starts here; the elective load is started from modelexam's
        // onPostExecute.
        new modelexam().execute();
        model.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Values are read back from the tapped row's TextViews, which SimpleAdapter filled
                // from the row's "sid", "subid" and "subname".
                TextView examid_text = view.findViewById(R.id.examid);
                TextView subject_id_text = view.findViewById(R.id.subid);


                TextView subject_name_text = view.findViewById(R.id.subname);

                examid = examid_text.getText().toString();
                subject_id = subject_id_text.getText().toString();
                subject_name = subject_name_text.getText().toString();
                // The examid text is the row's "id", the same key put into check, so this finds
                // that row's question link.
                qlink = check.get(examid);
                // A new task is made on each tap, because an AsyncTask runs only once; its field
                // initializers copy the statics just set.
                new examcheck().execute();



            }
        });

        model1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView examid_text = view.findViewById(R.id.examid);
                TextView subject_id_text = view.findViewById(R.id.subid);


                TextView subject_name_text = view.findViewById(R.id.subname);

                examid = examid_text.getText().toString();
                subject_id = subject_id_text.getText().toString();
                subject_name = subject_name_text.getText().toString();
                // The elective list uses check1, and its check is sent with the checkelective
                // action.
                qlink = check1.get(examid);
                new examcheck1().execute();


            }
        });
    }

    /**
     * Sets the list's height to the sum of its rows' measured heights plus one divider between
     * each pair of rows, so the whole list shows at once. Each row is built through the adapter,
     * passing the previous view back as convertView. For example, rows of 100, 120 and 80 px with
     * a 2 px divider give 300 + 2 × 2 = 304 px. With no adapter it returns without change.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;
        // Rows are measured at most as wide as the list, so long text wraps as it will when shown,
        // and with no height limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            // Only the first view built gets params of the list's width and wrap-content height;
            // later rows reuse that view.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(listView.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers are counted as rows minus one, because one sits between each adjacent pair.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Applying the params makes the list lay out again at the new height.
        listView.setLayoutParams(params);
    }



    public class modelexam  extends AsyncTask<Void,Void,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }



        /**
         * Sends {"action":"getmodel","class_code":...} as a POST through JSONParser; if building
         * the JSON fails, result stays null, which onPostExecute treats as no data.
         */
        protected String doInBackground(Void... params) {


            JSONParser parser;
            JSONObject jGroup = new JSONObject();
            String result = null;
            try {
                jGroup.put("action", "getmodel");
                jGroup.put("class_code", class_code);


                parser = new JSONParser(url, "POST", jGroup);
                result = parser.makeReq();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // result is null when the server could not be reached; there is nothing to show.
            if (result == null) return;
            Log.e("Res",result);
            try {
                // The reply must be a top-level array; each of the seven keys read below must be
                // present, or getString throws and the list is never bound.
                JSONArray jArry = new JSONArray(result);
                for (int i = 0; i < jArry.length(); i++) {
                    JSONObject c = jArry.getJSONObject(i);
                    String id=c.getString("id");
                    String subid=c.getString("subject_id");
                    String name=c.getString("SubjectName");

                    String sid=c.getString("staff_id");
                    String url=c.getString("question");
                    String time=c.getString("time");
                    String title=c.getString("title");


                    HashMap<String, String> contact = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    contact.put("sid", ""+id);

                    contact.put("subid", ""+subid);
                    contact.put("subname", ""+name);

                    contact.put("title", ""+title);

                    // adding contact to contact list
                    contactList.add(contact);
                    // Keyed by the same id that the row shows, so a tap can find the question
                    // link.
                    check.put(id,url);

                }

                /**
                 * Updating parsed JSON data into ListView
                 * */
                ListAdapter adapter = new SimpleAdapter(
                        model_exam.this, contactList,
                        R.layout.examlist, new String[]{"sid", "subid", "subname", "title"},
                        new int[]{R.id.examid, R.id.subid, R.id.subname,
                                R.id.title});

                model.setAdapter(adapter);
                // Called after setAdapter because the height is measured from the adapter's rows.
                model_exam.setListViewHeightBasedOnChildren(model);

                // The elective load starts only after the model list parsed without error; a null
                // result or a parsing error leaves both lists as they were.
                new elective().execute();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }



    public class elective  extends AsyncTask<Void,Void,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }



        protected String doInBackground(Void... params) {


            JSONParser parser;
            JSONObject jGroup = new JSONObject();
            String result = null;
            try {
                // Same request as modelexam with the getelective action; the reply is handled the
                // same way and fills model1.
                jGroup.put("action", "getelective");
                jGroup.put("class_code", class_code);


                parser = new JSONParser(url, "POST", jGroup);
                result = parser.makeReq();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // result is null when the server could not be reached; there is nothing to show.
            if (result == null) return;
            Log.e("Res",result);
            try {
                JSONArray jArry = new JSONArray(result);
                for (int i = 0; i < jArry.length(); i++) {
                    JSONObject c = jArry.getJSONObject(i);
                    String id=c.getString("id");
                    String subid=c.getString("subject_id");
                    String name=c.getString("SubjectName");

                    String sid=c.getString("staff_id");
                    String url=c.getString("question");
                    String time=c.getString("time");
                    String title=c.getString("title");


                    HashMap<String, String> contact = new HashMap<String, String>();

                    // adding each child node to HashMap key => value
                    contact.put("sid", ""+id);

                    contact.put("subid", ""+subid);
                    contact.put("subname", ""+name);

                    contact.put("title", ""+title);

                    // adding contact to contact list
                    contactList1.add(contact);
                    // Electives get their own map, so an elective id never looks up a model exam's
                    // link.
                    check1.put(id,url);

                }

                /**
                 * Updating parsed JSON data into ListView
                 * */
                ListAdapter adapter = new SimpleAdapter(
                        model_exam.this, contactList1,
                        R.layout.examlist, new String[]{"sid", "subid", "subname", "title"},
                        new int[]{R.id.examid, R.id.subid, R.id.subname,
                                R.id.title});

                model1.setAdapter(adapter);
                // Called after setAdapter because the height is measured from the adapter's rows.
                model_exam.setListViewHeightBasedOnChildren(model1);




            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public class examcheck  extends AsyncTask<Void,Void,String> {
        /**
         * These run when the task is made on a tap, copying the current selection; the request and
         * the screen opened afterwards use these copies, not later values of the statics.
         */
        final String examid = model_exam.examid, subject_id = model_exam.subject_id,
                subject_name = model_exam.subject_name, qlink = model_exam.qlink;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }



        protected String doInBackground(Void... params) {


            JSONParser parser;
            JSONObject jGroup = new JSONObject();
            String result = null;
            try {
                // Body holds the checkexam action with the exam id, class code, roll number and
                // subject id.
                jGroup.put("action", "checkexam");
                jGroup.put("exam_id",examid);
                jGroup.put("class_code",class_code);

                jGroup.put("roll_no",roll_no);

                jGroup.put("subject_id",subject_id);


                parser = new JSONParser(url, "POST", jGroup);
                result = parser.makeReq();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // result is null when the server could not be reached; there is nothing to show.
            if (result == null) return;
            Log.e("Res",result);
            try {
                // The reply must be an object with an int "error" and a "msg", both read before
                // the code is examined.
                JSONObject jArry = new JSONObject(result);
                int error =jArry.getInt("error");
                String msg =jArry.getString("msg");

                // Code 0: the exam can be taken, so model_question_list opens with the question
                // link, subject, exam id and the reply's file_type, sid and instruction.
                if(error==0){

                    Intent q_order=new Intent(model_exam.this,model_question_list.class);
                    Bundle od_bun = new Bundle();
                    od_bun.putString("qpath", qlink);
                    od_bun.putString("subject_name",""+subject_name);
                    od_bun.putString("subject", subject_id);
                    od_bun.putString("exam_id",""+examid);
                    od_bun.putString("file_type",""+jArry.getString("file_type"));
                    od_bun.putString("sid",""+jArry.getString("sid"));
                    od_bun.putString("instruction",""+jArry.getString("instruction"));
                    q_order.putExtras(od_bun);
                    startActivity(q_order);


                }else if(error==1){

                    // Code 1: the exam was already submitted, so exam_submitted opens with the
                    // reply's mark, total_mark, validation and sid.
                    Intent sub = new Intent(model_exam.this , exam_submitted.class);
                    Bundle s = new Bundle();
                    s.putString("subject_name",subject_name);
                    s.putString("subject",subject_id);
                    s.putString("mark",""+jArry.getString("mark"));
                    s.putString("overmark",""+jArry.getString("total_mark"));
                    s.putString("validation",jArry.getString("validation"));
                    s.putString("sid",jArry.getString("sid"));
                    s.putString("exam_id",examid);
                    sub.putExtras(s);
                    startActivity(sub);


                }else if(error==2){
                    // Code 2 shows the server's msg; any other code does nothing.
                    Toast.makeText(model_exam.this , msg , Toast.LENGTH_SHORT).show();
                }


            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    }

    public class examcheck1  extends AsyncTask<Void,Void,String> {
        final String examid = model_exam.examid, subject_id = model_exam.subject_id,
                subject_name = model_exam.subject_name, qlink = model_exam.qlink;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }



        protected String doInBackground(Void... params) {


            JSONParser parser;
            JSONObject jGroup = new JSONObject();
            String result = null;
            try {
                // Same as examcheck except for the checkelective action; its qlink came from
                // check1.
                jGroup.put("action", "checkelective");
                jGroup.put("exam_id",examid);
                jGroup.put("class_code",class_code);

                jGroup.put("roll_no",roll_no);

                jGroup.put("subject_id",subject_id);


                parser = new JSONParser(url, "POST", jGroup);
                result = parser.makeReq();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // result is null when the server could not be reached; there is nothing to show.
            if (result == null) return;
            Log.e("Res",result);
            try {
                JSONObject jArry = new JSONObject(result);
                int error =jArry.getInt("error");
                String msg =jArry.getString("msg");

                if(error==0){

                    // Code 0 opens the question list with the elective's link and the reply's file
                    // details.
                    Intent q_order=new Intent(model_exam.this,model_question_list.class);
                    Bundle od_bun = new Bundle();
                    od_bun.putString("qpath", qlink);
                    od_bun.putString("subject_name",""+subject_name);
                    od_bun.putString("subject", subject_id);
                    od_bun.putString("exam_id",""+examid);
                    od_bun.putString("file_type",""+jArry.getString("file_type"));
                    od_bun.putString("sid",""+jArry.getString("sid"));
                    od_bun.putString("instruction",""+jArry.getString("instruction"));
                    q_order.putExtras(od_bun);
                    startActivity(q_order);


                }else if(error==1){

                    // Code 1 opens the submitted-result screen for the elective.
                    Intent sub = new Intent(model_exam.this , exam_submitted.class);
                    Bundle s = new Bundle();
                    s.putString("subject_name",subject_name);
                    s.putString("subject",subject_id);
                    s.putString("mark",""+jArry.getString("mark"));
                    s.putString("overmark",""+jArry.getString("total_mark"));
                    s.putString("validation",jArry.getString("validation"));
                    s.putString("sid",jArry.getString("sid"));
                    s.putString("exam_id",examid);
                    sub.putExtras(s);
                    startActivity(sub);


                }else if(error==2){
                    // Code 2 shows the server's msg; any other code does nothing.
                    Toast.makeText(model_exam.this , msg , Toast.LENGTH_SHORT).show();
                }


            }catch (JSONException e){
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this activity; login is started so that back leads
        // to the login screen.
        startActivity(new Intent(this, login.class));
        finish();
    }
}
