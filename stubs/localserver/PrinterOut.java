// Output file of the printer stand-ins (iMin, Sunmi): appends lines to the file named by System property "printer.out" (default java.io.tmpdir/printer-out.txt).
package localserver;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class PrinterOut {

    private PrinterOut() {
    }

    /** Appends each line and a '\n', in UTF-8. */
    public static void append(String... lines) {
        String path = System.getProperty("printer.out", System.getProperty("java.io.tmpdir") + "/printer-out.txt");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                w.write(line);
                w.write('\n');
            }
        } catch (IOException e) {
            throw new IllegalStateException("printer output " + path, e);
        }
    }
}
