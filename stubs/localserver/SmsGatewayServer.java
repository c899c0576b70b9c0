// Local SMS gateway: the SendSMS GET endpoint; every (number, text) it is asked to send goes to SmsOutbox.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

class SmsGatewayServer implements LocalServers.Handler {

    private static final String PATH = "/SMSServices/Clients/Prof/RestSingleSMS_General/SendSMS";

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!PATH.equals(ex.getRequestURI().getPath())) {
            LocalServers.send(ex, 404, "text/plain", "Not found");
            return;
        }
        Map<String, String> q = LocalServers.query(ex);
        String numbers = q.get("numbers");
        String msg = q.get("msg");
        if (numbers == null || numbers.trim().isEmpty() || msg == null || msg.isEmpty()) {
            LocalServers.send(ex, 400, "text/plain", "Missing numbers or msg");
            return;
        }
        int sent = 0;
        for (String number : numbers.split(",")) {
            if (number.trim().isEmpty()) continue;
            SmsOutbox.add(number.trim(), msg);
            sent++;
        }
        LocalServers.send(ex, 200, "text/plain", "Sent " + sent + " message(s)");
    }
}
