/*
 * Feeds a recorded page session to a fresh WebPage one message at a time and runs each to its end
 * before the next, so every reply prints right below the message that caused it.
 */
package cc.dortelor.teach;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the app and plays its web page: posts each line of the file named by -Dcalls (the JSON that
 * the page's JavaScript sends to androidBridge.postMessage), lets the engine's playback run to its end,
 * and prints every reply and event that comes back to the WebView.
 * Run: mvn test -Dtest=AppRun -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        WebPage page = new WebPage();
        int seen = 0;
        // Needs -Dcalls; without it, Paths.get receives null and the run fails before posting
        // anything.
        for (String message : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (message.isBlank()) {
                continue;
            }
            System.out.println("page -> " + message);
            page.post(message);
            page.runToEnd();
            List<String> scripts = WebPage.scripts();
            // seen counts the scripts already printed, so each pass prints only the new ones.
            for (String script : scripts.subList(seen, scripts.size())) {
                System.out.println("page <- " + script);
            }
            seen = scripts.size();
        }
    }
}
