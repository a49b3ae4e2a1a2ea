// Stand-in for androidx.appcompat's AppCompatActivity, which no registry reachable here serves:
// the screens use nothing of it beyond a plain Activity.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {}
