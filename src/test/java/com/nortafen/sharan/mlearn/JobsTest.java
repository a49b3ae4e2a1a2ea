/*
 * Runs the app end to end under Robolectric against a Python server on port 8642, started once for
 * the class. Each test logs in through the launcher screen, waits for the intent a screen asks to
 * start, and starts that screen itself through the helpers at the bottom. The server process is
 * shared by all tests, and one test stops and restarts it. Background results are awaited by
 * polling a condition while draining the main looper, and every activity controller a test builds
 * is closed after it.
 */
package com.nortafen.sharan.mlearn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The jobs of JOBS.md, each run from the launcher against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Shared by every test; startServer replaces it, so after the down-server test restarts it,
     * stopServer at the end destroys the new process.
     */
    private static Process server;
    /**
     * Collects the controller of every activity built through start, including those started by
     * next, so close can tear each one down after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Output is discarded, so nothing has to read the server's pipe.
        server = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls until a socket connects: at most 201 attempts 50 ms apart, about ten seconds,
        // after which the last connection failure is rethrown.
        for (int tries = 0; ; tries++) {
            try (Socket s = new Socket("127.0.0.1", 8642)) {
                // A connection only proves the port is listening; try-with-resources closes it at
                // once.
                return;
            } catch (IOException e) {
                if (tries == 200) throw e;
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        // Waiting for the process to exit means the server is gone before the caller goes on, as
        // the down-server test needs.
        server.waitFor();
    }

    @After
    public void close() {
        for (ActivityController<?> c : controllers) c.close();
    }

    @Test
    public void startOpensHomeAndEachScreen() throws Exception {
        // With both fields empty the click shows the toast and returns before starting anything,
        // so no intent is queued.
        login empty = start(login.class, null);
        empty.findViewById(R.id.login).performClick();
        assertEquals("Enter your login name and roll number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        MainActivity home = login("CS1", "7");
        // A fresh MainActivity reads the static user map, so it sees what login stored without the
        // home instance.
        assertEquals("CS1", new MainActivity().get(MainActivity.login_name));
        assertEquals("7", new MainActivity().getr());
        open(home, R.id.live, live.class);
        open(home, R.id.model_exam, model_exam.class);
        open(home, R.id.markedquiz, markedquiz.class);
    }

    @Test
    public void liveRecordsAViewAndOpensEachRowsUrl() throws Exception {
        // The count is read before opening live, so the later check proves that opening it adds
        // exactly one view on the server.
        int views = liveViews();
        live screen = open(login("CS1", "7"), R.id.live, live.class);
        final ListView list = screen.findViewById(R.id.livelist);
        // The adapter appears only once the fetch has finished; await drains the main looper until
        // then.
        await(() -> list.getAdapter() != null);
        assertEquals(views + 1, liveViews());
        String[] topics = {"Algebra", "Algebra", "Optics"};
        String[] urls = {"algebra-1", "algebra-2", "optics"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Each tap returns the row and also fires its item click, which queues the ACTION_VIEW
            // intent read next in the same order.
            assertEquals(topics[i], text(tap(list, i), R.id.vlname));
            Intent view = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://videos.example.org/" + urls[i], view.getDataString());
        }
    }

    @Test
    public void withTheServerDownLiveShowsAToastAndTheExamsStayEmpty() throws Exception {
        // Calls the class teardown directly so the server is down for this test; the finally block
        // restarts it for the tests after.
        stopServer();
        try {
            live screen = open(login("CS1", "7"), R.id.live, live.class);
            // The adapter is set even when the fetch fails, which marks the point where the toast
            // has been shown.
            await(() -> ((ListView) screen.findViewById(R.id.livelist)).getAdapter() != null);
            assertEquals("Couldn't get json from server. Check LogCat for possible errors!",
                    ShadowToast.getTextOfLatestToast());

            model_exam exams = open(login("CS1", "7"), R.id.model_exam, model_exam.class);
            // With no adapter to wait for, a countdown is queued on AsyncTask's serial executor;
            // it runs only after the tasks already queued there, and the looper is then drained to
            // deliver their results.
            CountDownLatch tasksDone = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
            tasksDone.await();
            shadowOf(Looper.getMainLooper()).idle();
            // A null adapter shows that the failed fetch left the exam list unset.
            assertNull(((ListView) exams.findViewById(R.id.model)).getAdapter());
        } finally {
            startServer();
        }
    }

    @Test
    public void modelExamsListBothListsAsTallAsTheirRows() throws Exception {
        model_exam screen = exams();
        ListView model = screen.findViewById(R.id.model);
        ListView model1 = screen.findViewById(R.id.model1);
        assertEquals(3, model.getAdapter().getCount());
        assertEquals("Chemistry", text(model.getAdapter().getView(2, null, model), R.id.subname));
        assertEquals(1, model1.getAdapter().getCount());
        assertEquals("Elective exam", text(model1.getAdapter().getView(0, null, model1), R.id.title));
        assertTrue(model1.getLayoutParams().height > 0);
        // Both heights come from the rows, so three rows must measure more than twice the height
        // of one.
        assertTrue(model.getLayoutParams().height > 2 * model1.getLayoutParams().height);

        // A row wider than the list wraps: 600px of text in 50px lines takes two at the list's 320px.
        model1.setAdapter(new ArrayAdapter<String>(screen, 0, new String[]{"row"}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new View(screen) {
                    @Override
                    protected void onMeasure(int width, int height) {
                        // Under UNSPECIFIED the row takes its full 600px on one line; otherwise it
                        // takes the offered width and needs ceil(600 / w) lines of 50px, so at
                        // 320px (600 + 319) / 320 = 2 lines, 100px.
                        int w = MeasureSpec.getMode(width) == MeasureSpec.UNSPECIFIED ? 600 : MeasureSpec.getSize(width);
                        setMeasuredDimension(w, 50 * ((600 + w - 1) / w));
                    }
                };
            }
        });
        // The 100px expected below depends on this 320px width.
        assertEquals(320, model1.getWidth());
        model_exam.setListViewHeightBasedOnChildren(model1);
        // Unspecified measuring would give 50, so 100 shows the rows are measured at the list's
        // width.
        assertEquals(100, model1.getLayoutParams().height);
    }

    @Test
    public void checkedExamsOpenTheirQuestionsOrTheirResult() throws Exception {
        model_exam screen = exams();
        ListView model = screen.findViewById(R.id.model);
        tap(model, 0);
        // next starts model_question_list with the very intent model_exam sent, so its extras
        // reach the screen.
        model_question_list questions = next(screen, model_question_list.class);
        assertEquals("T4", questions.getIntent().getStringExtra("sid"));
        assertEquals("Mathematics", text(questions.getWindow().getDecorView(), R.id.subject_name));
        assertEquals("Answer all questions.", text(questions.getWindow().getDecorView(), R.id.instruction));
        questions.findViewById(R.id.qpath).performClick();
        assertEquals("https://exams.example.org/11.pdf", shadowOf(questions).getNextStartedActivity().getDataString());

        tap(model, 1);
        // The second exam is already submitted, so it opens exam_submitted, which joins mark and
        // overmark as "42 / 50".
        exam_submitted result = next(screen, exam_submitted.class);
        assertEquals("42 / 50", text(result.getWindow().getDecorView(), R.id.mark));
        assertEquals("Passed", text(result.getWindow().getDecorView(), R.id.validation));

        tap(screen.findViewById(R.id.model1), 0);
        questions = next(screen, model_question_list.class);
        assertEquals("https://exams.example.org/21.doc", text(questions.getWindow().getDecorView(), R.id.qpath));
    }

    @Test
    public void anExamThatIsNotOpenShowsTheServersMessage() throws Exception {
        model_exam screen = exams();
        tap(screen.findViewById(R.id.model), 2);
        // No screen opens for this exam; only the toast carrying the server's text shows that the
        // request came back.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This exam is not open yet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void backFromTheExamsOpensLogin() throws Exception {
        model_exam screen = exams();
        screen.onBackPressed();
        assertEquals(login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void markedQuizListsTheUsersRows() throws Exception {
        MainActivity home = login("CS1", "7");
        // Opens the same database file that login used; logging in as roll 7 created table u7, so
        // the inserts have a table to go into.
        sqllitehelper db = new sqllitehelper(home, "mdb.sqlite", null, 1);
        for (String q : new String[]{"2+2?", "3*3?"}) {
            // Bound arguments fill the six columns; the answer is "4" for the question starting
            // with "2", otherwise "9".
            db.getWritableDatabase().execSQL("insert into u7 (ques, op1, op2, op3, op4, ans) values (?, ?, ?, ?, ?, ?)",
                    new Object[]{q, "4", "6", "9", "12", q.startsWith("2") ? "4" : "9"});
        }
        ListView list = open(home, R.id.markedquiz, markedquiz.class).findViewById(R.id.listmarked);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("3*3?", text(row, R.id.markques));
        assertEquals("12", text(row, R.id.markop4));
        assertEquals("9", text(row, R.id.markans));

        // Logging in as roll 8 makes an empty table u8, so none of u7's rows appear.
        list = open(login("CS1", "8"), R.id.markedquiz, markedquiz.class).findViewById(R.id.listmarked);
        assertEquals(0, list.getAdapter().getCount());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup drives the activity from creation through resume to visible before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Starts the screen that from has asked for, once it has. */
    private <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // The intent is held in an array because a lambda can only capture effectively final
        // locals.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it must be kept from the call
        // that found it.
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return start(type, started[0]);
    }

    private MainActivity login(String name, String roll) throws InterruptedException {
        login screen = start(login.class, null);
        ((EditText) screen.findViewById(R.id.login_name)).setText(name);
        ((EditText) screen.findViewById(R.id.roll_no)).setText(roll);
        screen.findViewById(R.id.login).performClick();
        return next(screen, MainActivity.class);
    }

    private <T extends Activity> T open(MainActivity home, int button, Class<T> type) throws InterruptedException {
        home.findViewById(button).performClick();
        return next(home, type);
    }

    /** Logs in to class CS1 as roll number 7 and opens the exams, once both lists are shown. */
    private model_exam exams() throws InterruptedException {
        model_exam screen = open(login("CS1", "7"), R.id.model_exam, model_exam.class);
        await(() -> ((ListView) screen.findViewById(R.id.model1)).getAdapter() != null);
        return screen;
    }

    private static View tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The position doubles as the row id.
        list.performItemClick(row, position, position);
        return row;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int liveViews() throws Exception {
        // Throws if the request fails, since a null body cannot be parsed, so a missing server
        // fails the test here.
        return new JSONObject(new HttpHandler().makeServiceCall(utils.base + "/views.php")).getInt("live");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to ten seconds, draining the main looper on each pass so posted
        // results can run, and fails with "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
