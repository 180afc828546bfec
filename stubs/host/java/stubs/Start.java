// Stand-in for the phone's launcher (an Android app has no main): runs StartRun under Robolectric
// through JUnitCore, e.g. mvn -q test-compile exec:exec@start -Dlevel=80 -Dcharging=true -Dversion=TR2204R007-238
package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // the app leaves its executors running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
