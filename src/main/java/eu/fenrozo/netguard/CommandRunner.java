/*
 * Runs a command line as a child process and returns its combined output as one string.
 */
package eu.fenrozo.netguard;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandRunner {
    private static final String TAG = "CommandRunner";
    /**
     * 利用java执行linux命令
     * @param cmd 命令
     * @return 命令执行结果
     */
    public String runCommandUseJava(String cmd) {
        Process process = null;
        BufferedReader reader = null;
        BufferedReader inputReader = null;
        try {
            // stderr is merged into stdout, so a full pipe on either cannot stall the child.
            process = new ProcessBuilder(cmd.split("\\s+")).redirectErrorStream(true).start();
            StringBuilder result = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String line = "";
            inputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The error stream is empty, so the output comes in the order written, each line ending
            // in "\n".
            while ((line = reader.readLine()) != null) {
                // Reading stops at the first line that is exactly the text "null", and anything
                // after it is dropped from the result.
                if (TextUtils.equals("null", line)) {
                    break;
                }
                result.append(line).append("\n");
            }
            while ((line = inputReader.readLine()) != null) {
                if (TextUtils.equals("null", line)) {
                    break;
                }
                result.append(line).append("\n");
            }
            Log.d(TAG, "data = " + result.toString());
            // Output of "a" then "b" comes back as "a\nb\n", and a command that prints nothing
            // returns the empty string, not null.
            return result.toString();
        } catch (IOException e) {
            Log.e("SocketException===", e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("SocketException===", e.getMessage());
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    Log.e("SocketException===", e.getMessage());
                }
            }
        }
        // A null result therefore means the run failed, while an empty string means it succeeded
        // without output.
        return null;
    }
}
